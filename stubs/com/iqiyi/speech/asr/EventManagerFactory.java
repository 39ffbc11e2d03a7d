// Stand-in for the speech engine's factory of event channels ("asr" recognition, "wp" wake word).
package com.iqiyi.speech.asr;

import android.content.Context;

public class EventManagerFactory {
    public static EventManager create(Context context, String type) {
        return new EventManager(type);
    }
}
