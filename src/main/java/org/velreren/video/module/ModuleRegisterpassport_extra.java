package org.velreren.video.module;

import android.content.Context;

/**
 * Registers the passport_extra module's API implementations (module v2). This app has none: the
 * third-party account data it would give (WeChat, QQ) belongs to logins the app turns off.
 */
public class ModuleRegisterpassport_extra {
    private ModuleRegisterpassport_extra() {
    }

    public static void registerModules(Context context, String processName) {
    }
}
