/*
 * Configures a device-fingerprint SDK with this app's device id, auth cookie and user id, then
 * asks it for a fingerprint. InitWithParams must run before GetDfp: it caches the credentials and
 * the application context, then builds and registers the configuration. GetDfp passes that cached
 * context, which is null until InitWithParams has run. The anonymous info provider reads the
 * cached fields each time the SDK calls it, so a later InitWithParams call changes what it reports
 * and registers a fresh configuration.
 */
package com.iqiyi.vr.fingerprint;

import android.content.Context;
import android.util.Log;

import com.velreren.security.fingerprint.FingerPrintManager;
import com.velreren.security.fingerprint.action.Callback;
import com.velreren.security.fingerprint.constants.DfpServerUrlEnum;
import com.velreren.security.fingerprint.wrapper.FingerPrintDelegate;
import com.velreren.security.fingerprint.wrapper.FpConfigure;
import com.velreren.security.fingerprint.wrapper.info.IFingerPrintInfo;
import com.velreren.vr.app.VRApplication;
import com.velreren.vr.service.VRServiceManager;

public class Fingerprint {
    public static final String TAG = "Fingerprint";
    private String cachedAuthCookie = "";
    private String cachedUserId = "";
    private static Fingerprint instance;

    public static Fingerprint getInstance() {
        if (instance == null) {
            instance = new Fingerprint();
        }
        return instance;
    }

    private Context cacheContext = null;

    /**
     * Overwrites any earlier credentials, so the latest call wins.
     */
    public  void InitWithParams(String authcookie, String userId) {
        Log.i(TAG, "InitWithParams : userId = "+userId);
        cachedAuthCookie = authcookie;
        cachedUserId = userId;
        cacheContext = VRApplication.getInstance().getApplicationContext();
        initBuilder();
    }

    private void initBuilder() {
       FpConfigure.Builder configBult = new FpConfigure.Builder();
        // The getters read the outer instance's fields at call time, not copies taken here.
        IFingerPrintInfo iFingerPrintInfo =  new IFingerPrintInfo() {
            @Override
            public String getDeviceId(Context context) {
                // The context argument is ignored; the id comes from the system info service.
                return VRServiceManager.getSystemInfoService().getDeviceId() ;
            }

            @Override
            public String getAuthCookie() {
                return cachedAuthCookie;
            }

            @Override
            public String getOaid(Context context) {
                return  "" ;
            }

            @Override
            public String getIqid(Context context) {
                return "" ;
            }

            @Override
            public String getUserId() {
                return cachedUserId;
            }

            @Override
            public boolean isTv() {
                return false;
            }

            @Override
            public DfpServerUrlEnum getServerUrl() {
                return DfpServerUrlEnum.DEFAULT;
            }
        };

        configBult.fpDeviceInfo(iFingerPrintInfo);

        // Registered against the application context cached by InitWithParams.
        FingerPrintDelegate.getInstance().setFpConfig(cacheContext,configBult.build());

    }

    public void GetDfp(Callback<String> callback) {
        Log.i(TAG, "getDfp start"+callback);
        FingerPrintManager.getInstance().getCachedFingerPrintOrDoRequest(cacheContext, callback);
    }

}
