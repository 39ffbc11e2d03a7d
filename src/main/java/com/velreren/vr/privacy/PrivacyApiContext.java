/*
 * Registers an IPrivacyLogic with PrivacyApi whose answers come from this app. Intervals are
 * PrivacyApi's own defaults, the agreement state comes from LicenseUtil, and the process check and
 * context come from QyContext.
 */
package com.velreren.vr.privacy;

import android.content.Context;

import com.velreren.baselib.privacy.IPrivacyLogic;
import com.velreren.baselib.privacy.PrivacyApi;

import org.velreren.context.QyContext;

public class PrivacyApiContext {

    private static final long DEFAULT_INTERVAL = -1;
    private static final long NORMAL_INTERVAL = 0;
    private static long sMajorInterval = DEFAULT_INTERVAL - 1;
    private static long sNormalInterval = DEFAULT_INTERVAL - 1;
    private static long sBlockInterval = DEFAULT_INTERVAL - 1;
    private static boolean sHasLicensed;

    private PrivacyApiContext() {

    }

    public static void init() {
        PrivacyApi.initPrivacyConfig(new IPrivacyLogic() {
            @Override
            public long getInterval(int type) {
                // Passes the type straight back to PrivacyApi's default, so no interval is
                // overridden here.
                return PrivacyApi.getDefaultInterval(type);
            }

            @Override
            public boolean isLicensed() {
                // Reads the flag saved by LicenseUtil.saveLicenseValue on every call, so agreeing
                // takes effect without calling init again.
                return LicenseUtil.isLicensed(QyContext.getAppContext());
            }

            @Override
            public boolean isMainProcess(Context context) {
                return QyContext.isMainProcess(context);
            }

            @Override
            public Context getContext() {
                return QyContext.getAppContext();
            }
        });
    }
}
