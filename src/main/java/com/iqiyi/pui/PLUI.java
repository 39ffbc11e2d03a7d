package com.iqiyi.pui;

import com.iqiyi.psdk.base.utils.PBLog;

/**
 * Start-up of the passport's login pages, run by Passport.init in the main process.
 */
public class PLUI {
    private static volatile boolean sInited;

    private PLUI() {
    }

    public static void init() {
        sInited = true;
        PBLog.d("PLUI", "login pages ready");
    }

    public static boolean isInited() {
        return sInited;
    }
}
