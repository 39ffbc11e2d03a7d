package com.qualafen.crashreporter.core.block;

import android.app.Activity;

public interface IAppSessionListener {

    /** The app's last started activity stopped. */
    void onForegroundToBackground(Activity activity);

    /** An activity started while none was; hasForeground: the app was in the foreground before. */
    void onBackgroundToForeground(Activity activity, Boolean hasForeground);
}
