package com.iqiyi.pexui;

import com.iqiyi.psdk.base.utils.PBLog;

/**
 * Start-up of the passport's extra pages (profile, devices, interflow), run by Passport.init in the main process.
 */
public class PEUI {
    private static volatile boolean sInited;

    private PEUI() {
    }

    public static void init() {
        sInited = true;
        PBLog.d("PEUI", "extra pages ready");
    }

    public static boolean isInited() {
        return sInited;
    }
}
