/*
 * One call wires the lite login pages into the module system, binding a new
 * LiteAccountActivity.LiteLoginApi to the key "passport" whatever context or process name is
 * passed.
 */
package org.velreren.video.module;

import android.content.Context;

import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.video.module.v2.ModuleManager;

/**
 * Registers the passport module's API implementations (module v2).
 */
public class ModuleRegisterpassport {
    private ModuleRegisterpassport() {
    }

    public static void registerModules(Context context, String processName) {
        ModuleManager.registerModule("passport", new LiteAccountActivity.LiteLoginApi());
    }
}
