/*
 * Drives QR-code scan login and the authorization screen hand-off. doOptLogin gates doOptLoginReal
 * with two static fields, so only one token-login request runs at a time and a new one starts only
 * after 1200 ms have passed since the last failure. When the token-login code is A00000, the
 * scanned terminal is cached in MdeviceCache, and doOPTLoginDirect later reads that terminal's
 * deviceId to confirm the login. The authorization methods store an AuthorizationCall in LoginFlow
 * and launch AuthorizationActivity for a result; onAuthorizationResult reads the same stored call
 * back to decide what to report.
 */
package com.iqiyi.passportsdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.mdevice.MdeviceCache;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PassportPingback;
import com.iqiyi.passportsdk.utils.PsdkUtils;
import com.iqiyi.psdk.base.utils.PBUtils;

import org.velreren.android.video.ui.account.extraapi.PassportExtraApi;
import org.velreren.video.module.icommunication.Callback;

public class ScanOpt {
    private static final String TAG = "ScanOpt";

    /**
     * Back-off window in milliseconds, measured from lastFailedTime, that doOptLogin enforces
     * after a failure or a P00908 result.
     */
    private static final long FAILED_WAIT_TIME = 1200;

    /**
     * False while a doOptLoginReal request is pending; every branch of that request's callback
     * sets it back to true, which reopens the gate.
     */
    private static boolean  isOnceStuffEnd = true;
    /**
     * Starts at 0, so the first call passes the back-off check.
     */
    private static long lastFailedTime;

    private ScanOpt() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * A call is dropped without touching the callback while a request is pending or until more
     * than 1200 ms have passed since the last failure; a failure at t=5000 blocks a call at t=6200
     * (difference 1200, not greater) and admits one at t=6201.
     */
    public static void doOptLogin(String qrcode, Callback callback) {
        long timeStamp = System.currentTimeMillis();
        if(isOnceStuffEnd) {
            if(timeStamp - lastFailedTime > FAILED_WAIT_TIME) {
                isOnceStuffEnd = false;
                doOptLoginReal(qrcode, callback);
            }
        }
    }

    public static void doOptLoginReal(String qrcode, Callback<String> callback) {
        PassportExtraApi.qrTokenLogin(qrcode, new ICallback<ScannerParser.ScannedTerminal>() {
            @Override
            public void onSuccess(ScannerParser.ScannedTerminal terminal) {
                // Only an A00000 result caches the terminal that doOPTLoginDirect needs; the
                // callback receives null, not a message.
                if (terminal != null && "A00000".equals(terminal.code)) {
                    MdeviceCache.get().setScannedTerminal(terminal);
                    callback.onSuccess(null);
                    isOnceStuffEnd = true;
                } else if (terminal != null && "P00908".equals(terminal.code)) {
                    // P00908 reaches the caller through onSuccess with the server message, but it
                    // still starts the back-off window like a failure.
                    callback.onSuccess(terminal.msg);
                    lastFailedTime = System.currentTimeMillis();
                    isOnceStuffEnd = true;
                } else {
                    String errorMsg = terminal != null ? terminal.msg : null;
                    // Calls this anonymous callback's own onFailed, so the caller's onFail runs
                    // and the gate and failure time are reset there too.
                    onFailed(errorMsg);
                }
            }

            @Override
            public void onFailed(Object obj) {
                callback.onFail(obj);
                lastFailedTime = System.currentTimeMillis();
                isOnceStuffEnd = true;
            }
        });
    }

    //直接登录
    public static void doOPTLoginDirect(String qrcode, Callback callback) {
        // Uses the deviceId of the terminal cached by a successful doOptLoginReal, and sends an
        // empty string when nothing has been cached.
        PassportApi.qrTokenLoginConfirm(qrcode, MdeviceCache.get().getScannedTerminal() != null ? MdeviceCache.get().getScannedTerminal().deviceId : "", new ICallback<Void>() {
            @Override
            public void onSuccess(Void obj) {
                PassportPingback.show("accguard_scan_suc");
                if(null != callback){
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailed(Object obj) {
                if(null != callback){
                    callback.onFail(obj);
                }
            }
        });
    }

    public static void ott_token_bind(String ott_token, RequestCallback requestCallback) {
        PassportExtraApi.ott_token_bind(ott_token, requestCallback);
    }

    /**
     * Adapts RequestCallback to Callback: a server failure passes only its message, a network
     * error passes an empty string, and a null callback is skipped.
     */
    public static void ott_token_bind(String ott_token, final Callback callback) {
        PassportExtraApi.ott_token_bind(ott_token, new RequestCallback() {
            @Override
            public void onSuccess() {
                if(null != callback){
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailed(String code, String msg) {
                if(null != callback){
                    callback.onFail(msg);
                }
            }

            @Override
            public void onNetworkError() {
                if(null != callback){
                    callback.onFail("");
                }
            }
        });
    }

    /**
     * Converts the string action with getAuthorizationCallAction and stores the call in LoginFlow
     * for onAuthorizationResult as well as in the intent; a context that is not an Activity starts
     * nothing.
     */
    public static void startAuthorizaActivityForResult(Context context, String callAction, String data, int requestCode, String msg) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;

            AuthorizationCall loginCall = new AuthorizationCall();
            loginCall.action = getAuthorizationCallAction(callAction);

            loginCall.data = data;
            loginCall.msg = msg;
            LoginFlow.get().setAuthorizationCall(loginCall);

            Intent serviceloginIntent = new Intent();
            serviceloginIntent.setClassName(activity.getPackageName(), "org.velreren.android.video.ui.account.interflow.AuthorizationActivity");
            serviceloginIntent.putExtra("INTENT_LOGINCALL", loginCall);
            activity.startActivityForResult(serviceloginIntent, requestCode);
        }
    }

    public static void startAuthorizaActivityForResult(Context context, int action, String title, String iconUrl) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;

            AuthorizationCall loginCall = new AuthorizationCall();
            loginCall.action = action;
            loginCall.title = title;
            loginCall.iconUrl = iconUrl;
            LoginFlow.get().setAuthorizationCall(loginCall);

            Intent serviceloginIntent = new Intent();
            serviceloginIntent.setClassName(activity.getPackageName(), "org.velreren.android.video.ui.account.interflow.AuthorizationActivity");
            serviceloginIntent.putExtra("INTENT_LOGINCALL", loginCall);
            activity.startActivityForResult(serviceloginIntent, 20180816);
        }
    }


    /**
     * When the value equals Activity.RESULT_OK and the stored call has action 2 or 0, the listener
     * gets the call's data; with no stored call or no match it gets null, and for any other action
     * it is not called.
     */
    public static void onAuthorizationResult(int requestCode, Callback listener) {
        if (requestCode == Activity.RESULT_OK) {
            //授权或者被拒绝
            AuthorizationCall call = LoginFlow.get().getAuthorizationCall();
            if (null != call) {
                if (call.action == 2 || call.action == 0) {
                    listener.onSuccess(call.data);
                }
            } else {
                listener.onSuccess(null);
            }
        } else {
            listener.onSuccess(null);
        }
    }

    /**
     * A null or empty type maps to action 0 and returns true; "2" returns true, and "1" returns
     * false.
     */
    public static boolean ifgoAuthrization(String type) {
        int login_action = getAuthorizationCallAction(type);
        return login_action == 2 || login_action == 0;
    }

    /**
     * 判断客户端是否走授权流程
     */
    private static int getAuthorizationCallAction(String type) {
        int loginAction = 0;
        if (!PsdkUtils.isEmpty(type)) {
            loginAction = PBUtils.parseInt(type);
            PassportLog.d(TAG,"getAuthorizationCallAction : " + loginAction);
        }
        return loginAction;
    }
}
