/*
 * Routes inter-module requests for the passport component through one shared instance. A
 * PassportExBean goes to the V1 paths, and any other ModuleBean goes to PassportModuleV2. Queries
 * run through getData, which maps an integer action code to a getter of login state. Commands run
 * through doAction, which maps codes to login, logout, binding and listener operations and mostly
 * reports back through the given Callback. The bean's module id must match a fixed value first, a
 * few send actions are handed to the passport_extra module instead, and beans handled locally are
 * released to PassportExBean afterwards.
 */
package com.iqiyi.passportsdk;

import android.app.Activity;
import android.os.Bundle;

import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.http.CommonParams;
import com.iqiyi.passportsdk.interflow.safe.SignChecker;
import com.iqiyi.passportsdk.login.IOnLoginForBaiduListener;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.psdk.base.PB;
import com.iqiyi.psdk.base.db.PBUserTable;
import com.iqiyi.pui.PLUI;

import java.util.TreeMap;

import org.velreren.android.video.ui.account.dialog.GuideReLoginActivity;
import org.velreren.android.video.ui.account.interflow.InterflowActivity;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.icommunication.ICommunication;
import org.velreren.video.module.icommunication.ModuleBean;
import org.velreren.video.module.icommunication.ModuleManager;

/**
 * {@link ModuleBean}工具类，用于模块间获取/发送数据
 */
public class PassportModule extends PassportModuleV2 {

    // 线程安全的单例类
    private static class SingletonHolder {
		/**
		 * Created the first time get() loads the holder class, and the JVM's class initialization
		 * makes that creation happen once.
		 */
		private static PassportModule instance = new PassportModule();
	}


    public static PassportModule get() {
        return SingletonHolder.instance;
    }


    /**
     * Private, so get() is the only way to obtain the instance.
     */
    private PassportModule() {

    }

	/**
	 * Returns null when the bean fails the module check or the action has no getter. The result is
	 * cast unchecked to the caller's V, so a wrong expected type fails only where the caller uses
	 * the value.
	 */
	public <V> V getDataFromModuleV1(PassportExBean bean) {
        try {
            if (!checkActionModule(bean)) {
                return null;
            }

            return (V) getData(bean);
        } finally {
            // Runs on every path, including the early null return, so the bean is released when
            // the call ends and must not be read afterwards.
            PassportExBean.release(bean);
        }
    }

     /**
      * Each case reads one value from the current login state. Only the vcode URL cases read
      * bean.isStatic, and cases 125 and 128 read a string from bean.bundle, which must then be
      * non-null.
      */
     private Object getData(PassportExBean bean) {
         final int action = bean.getAction();

         switch (action) {
             case 302:
                 return cloneUserInfo();
             case 102:
                 return getAuthcookie();
             case 100:
                 return isLogin();
             case 126:
                 return isInsecure_account();
             case 239:
                 return getGender();
             case 123:
                 return getRequestCode();
             case 129:
                 return getLogs();
             case 130:
                 return getLogQueue();
             case 132:
                 return isBaiduSdkLogin();
             case 121:
                 return getSendSmsVcodeUrl(bean.isStatic);
             case 104:
                 return getUserName();
             case 106:
                 return getUserPhone();
             case 308:
                 return getQC005();
             case 120:

                 return getPwdLoginVcodeUrl(bean.isStatic);

             case 1200:
                 return getLoginVcodeUrl(bean.isStatic);
             case 1211:
                 return getRegisterVcodeUrl(bean.isStatic);
             case 105:
                 return getUserIcon();
             case 103:
                 return getUserId();
             case 309:
                 return getApi();
             case 119:
                 return getVipDeadline();
             case 113:

                 return isVipSuspended();
             case 114:

                 return isVipSuspendedNow();
             case 115:

                 return isVipSuspendedForever();
             case 116:
                 return isVipExpired();

             case 117:
                 return isNeedBindPhone();
             case 118:
                 return isEmailActivite();

             case 101:
                 return getCurrentUser();
             case 127:
                 return getLogoutCode();

             case 112:

                 return isBaijinVip();
             case 111:

                 return isBaiyinVip();
             case 108:

                 return isHuangjinVip();
             case 110:

                 return isMainlandVip();
             case 109:

                 return isTaiwanVip();

             case 107:


                 return isVipValid();
             case 131:

                 return getPtid();
             case 122:
                 return getLoginType();
             case 124:
                 return getVerificationState();
             case 125:
                 return ifgoAuthrization(bean.bundle.getString("action"));

             case 241:
                 return isFunVip();
             case 242:
                 return isFunVipExpired();
             case 243:
                 return getFunVipDeadline();
             case 244:
                 return isFunVipSuspended();
             case 245:
                 return isFunVIPSuspendedTem();
             case 246:
                 return isFunVipSuspendedForever();
             case 247:
                 return isReThirdLoginLast();

             case 314:
                 return getFromPlug();
             case 128:
                 return appendForH5(bean.bundle.getString("url"));

             case 133:
                 return isStudentVip();

             case 250:
                 return isSportVip();
             case 251:
                 return isSportVipExpired();
             case 252:
                 return getSportVipDeadline();
             case 256:
                 return getSportVipSurplus();
             case 257:
                 return isSportVipAutoRenew();
             case 254:
                 return isSportVIPSuspendedTem();
             case 253:
                 return isSportVipSuspended();
             case 255:
                 return isSportVipSuspendedForever();
             case 227:
                 return isTennisVip();
             case 228:
                 return isTennisVipExpired();
             case 229:
                 return getTennisVipDeadline();
             case 230:
                 return isTennisVipSuspended();
             case 231:
                 return isTennisVIPSuspendedTem();
             case 232:
                 return isTennisVipSuspendedForever();
             case 233:
                 return isGetVipFailed();
             case 258:
                 return getAllVipTypes();

             default: {
                 // do nothing
             }
         }

         // Unknown codes fall through the empty default and yield null, the same result as a
         // failed module check.
         return null;
     }

    @Override
    public <V> V getDataFromModule(ModuleBean bean) {
        // Only PassportExBean uses the V1 dispatch; every other bean type keeps the parent's
        // behavior, here and in sendDataToModule.
        if (bean instanceof PassportExBean) {
            return getDataFromModuleV1((PassportExBean) bean);
        }
        return super.getDataFromModule(bean);
    }

    @Override
    public <V> void sendDataToModule(ModuleBean bean, Callback<V> callback) {
        if (bean instanceof PassportExBean) {
            sendDataToModuleV1((PassportExBean) bean, callback);
        } else {
            super.sendDataToModule(bean, callback);
        }
    }

	/**
	 * Actions 218, 2180 and 313 leave through sendToExtraModule before the try, so for them this
	 * method neither checks the module id nor releases the bean. For the other actions, a bean
	 * that fails the check gets onFail(null) when a callback exists. The bean is released after
	 * doAction returns or throws.
	 */
	public <V> void sendDataToModuleV1(PassportExBean bean, Callback<V> callback) {
        if (sendToExtraModule(bean, callback)) {
            return;
        }
        try {
            if (checkActionModule(bean)) {
                doAction(bean, callback);
            }
            else if (callback != null) {
                callback.onFail(null);
            }
        } finally {
            PassportExBean.release(bean);
        }
    }

     /**
      * Returns true when the action was consumed here, which stops sendDataToModuleV1 from running
      * doAction.
      */
     private <V> boolean sendToExtraModule(PassportExBean bean, Callback<V> callback) {
         final int action = bean.getAction();
         switch (action) {
             case 218:
             case 2180:
                 // The module fetched here is used without a null check, so 218 and 2180 depend on
                 // passport_extra being present.
                 ModuleManager.getInstance().getModule("passport_extra", false).sendDataToModule(bean, callback);
                 return true;
             case 313:
                 // For 313, when no passport_extra module is returned, PL and then PLUI are
                 // initialized locally from the bean's context, config, callback and plug. That
                 // branch never calls the callback.
                 ICommunication module = ModuleManager.getInstance().getModule("passport_extra", true);
                 if (module == null) {
                     PL.init(bean.context, bean.passportConfig, bean.passportCallback, bean.plug);
                     PLUI.init();
                 } else {
                     module.sendDataToModule(bean, callback);
                 }
                 return true;
             default: {
                 // do nothing
             }
         }

         return false;
    }

     /**
      * Most actions pass the callback on, but some, such as 213, 221, 223, 301 and 306, ignore it,
      * and unknown codes call onFail(null). Cases 240, 226, 315 and 316 read bean.bundle without a
      * null check, so the sender must supply a bundle. Cases 216, 217, 219, 237 and 305 do nothing
      * when it is missing.
      */
     private <V> void doAction(PassportExBean bean, Callback<V> callback) {
         final int action = bean.getAction();
         switch (action) {
             case 240:
                 // The treemap extra must be a TreeMap, or the cast throws ClassCastException; its
                 // key and value types are not checked.
                 final TreeMap<String, String> qdscEntity = (TreeMap<String, String>) bean.bundle.getSerializable("treemap");
                 CommonParams.appendParamsForQdscPost(qdscEntity);
                 break;
             case 300:
                 setCurrentUser(bean.userInfo);
                 break;
             case 202:
                 checkAuthCookieAvailable(true, callback);
                 break;
             case 263:
                 checkAuthCookieAvailable(false, callback);
                 break;
             case 225: {
                 getDeviceProtectStatus(callback);
                 break;
             }
             case 213:
                 initBaiduSapi();
                 break;
             case 212:
                 loginAndBind(bean.authcookie, callback);
                 break;
             // 200 and 204 share one path, and 207 below reuses loginByAuth with the stored
             // authcookie and no callback.
             case 200:
             case 204:
                 loginByAuth(bean.authcookie, callback);
                 break;
             case 207:
                 loginByAuth(PassportUtil.getAuthcookie(), null);
                 break;
             case 209:
                 renewAuthcookie(bean.authcookie, callback);
                 break;
             case 201:
                 // Two flags pick one of four logout calls. isStatic makes the first argument
                 // false, and a bundle with save_validate_token true adds a second true argument.
                 // For example, a non-static bean with that flag calls PL.logout(true, true),
                 // while a static bean without a bundle calls PL.logout(false).
                 Bundle logoutBundle = bean.bundle;
                 if (logoutBundle != null && logoutBundle.getBoolean("save_validate_token")) {
                     if (bean.isStatic) {
                         PL.logout(false, true);
                     } else {
                         PL.logout(true, true);
                     }
                 } else {
                     if (bean.isStatic) {
                         PL.logout(false);
                     } else {
                         PL.logout(true);
                     }
                 }
                 break;
             case 203:
                 authAndUpdateUserInfo(callback);
                 break;
             case 205:
                 verifyStrangeLogin(callback);
                 break;
             case 206:
                 importContacts(bean.contacts, callback);
                 break;
             case 208:
                 getBindInfo(callback);
                 break;
             case 261:
                 logoutFinger();
                 break;
             case 215:
                 queryVerificationState(callback);
                 break;
             case 259:
                 registerCallbackForPaopao(callback);
                 break;
             case 238:
                 isMdevice(callback);
                 break;
             case 216:
                 if (bean.bundle != null) {
                     doOPTLoginDirect(bean.bundle.getString("token"), callback);
                 }
                 break;
             case 237:
                 if (bean.bundle != null) {
                     doOptLogin(bean.bundle.getString("token"), callback);
                 }
                 break;
             case 214:
                 showLogoutDialog(bean.context, callback);
                 break;
             case 226:
                 GuideReLoginActivity.show(bean.context, bean.bundle.getString("msg"), bean.bundle.getString("code"));
                 break;
             case 217:
                 if (bean.bundle != null) {
                     ott_token_bind(bean.bundle.getString("token"), callback);
                 }
                 break;
             case 211:
                 baiduBind(bean.bundle, callback);
                 break;
             case 221:
                 sendBaiduAtoken();
                 break;
             case 222:
                 queryVerificationStateLogic(bean.isStatic, callback);
                 break;
             case 223:
                 requestKeyValue();
                 break;
             case 234:
                 getVipInfoFromBoss(callback);
                 break;
             case 235:
                 getAtokenAndPhone(callback);
                 break;
             case 236:
                 customLogin(bean.bundle, callback);
                 break;
             case 219:
                 if (bean.bundle != null) {
                     onAuthorizationResult(bean.bundle.getInt("resultCode"), callback);
                 }
                 break;
             // Accepted but does nothing; unlike unknown codes, it does not call onFail.
             case 224:
                 break;
             case 210:
                 updateUserInfoAfterPay();
                 break;
             case 220:
                 setOnLoginSuccessListener(callback);
                 break;
             case 310:
                 // bean.context must be an Activity here, or the cast throws.
                 InterflowActivity.silentLogin((Activity) bean.context);
                 break;
             case 305:
                 if (bean.bundle != null) {
                     setVerificationState(bean.bundle.getInt("verify_status"));
                 }
                 break;
             case 306:
                 SignChecker.setSkipCheckSign(true);
                 break;
             case 307:
                 setModifyPwdCall();
                 break;
             case 301:
                 setVipSuspendNormal();
                 break;
             case 312:
                 PL.getHttpProxy().request(bean.httpRequest);
                 break;
             case 303:
                 setInsecure_account();
                 break;
             case 304:
                 upgradeAuthcookie(bean.authcookie);
                 break;
             case 311:
                 prefetchMobilePhone(bean.context, callback);
                 break;
             case 315:
                 addLog(bean.bundle.getString("log"));
                 break;
             case 316:
                 String requestUrl = bean.bundle.getString("uri");
                 String failType = bean.bundle.getString("fc");
                 String failSubType = bean.bundle.getString("sc");
                 String eventCode = bean.bundle.getString("ec");
                 String message = bean.bundle.getString("emsg");
                 abnormalPingback(requestUrl, failType, failSubType, eventCode, message);
                 break;
             case 317:
                 cancelAuthFromScan(bean.authcookie);
                 break;
             case 318:
                 // Only constructs the table object; the instance is not kept.
                 new PBUserTable(bean.context);
                 break;
             case 1318:
                 checkFingerLogin();
                 break;
             case 264:
                 checkCanGuideRegisterFigner(callback);
                 break;
             case 265:
                 // A context that is not an Activity skips the call without any report.
                 if (bean.context instanceof Activity) {
                     regFingerAndLogout((Activity) bean.context);
                 }
                 break;
             case 266:
                 checkIfNeedGuidForPaopaoAndCallback(bean, callback);
                 break;
             case 267:
                 getCurrentLoginWayAsync(bean.context, callback);
                 break;
             case 269:
                 getMobileLoginInfoAsync(bean.context, callback);
                 break;
             case 268:
                 showMobileLoginDialogAsync(bean.context);
                 break;
             //百度账号复用
             case 270:
                 syncInfoForBaiduSDK(bean);
                 break;
             case 271:
                 getLoginInfoFromBaiduSDK(bean, callback);
                 break;
             case 2202:
                 // Adapts the callback to a login listener set on LoginFlow. Both outcomes pass
                 // null, and a null callback makes both no-ops.
                 LoginFlow.get().setOnLoginSuccessListener(new IOnLoginForBaiduListener() {
                     @Override
                     public void onLoginFail() {
                         if (callback != null) {
                             callback.onFail(null);
                         }
                     }

                     @Override
                     public void onLoginSuccess() {
                         if (callback != null) {
                             callback.onSuccess(null);
                         }
                     }
                 });
                 break;
             case 2201:
                 setOnLoginSuccessListenerForScan(callback);
                 break;
             case 2203:
                 addLoginChangeListener(bean.passportCallback);
                 break;
             case 2204:
                 removeLoginChangeListener(bean.passportCallback);
                 break;
             case 2205:
                 clearLoginChangeListenerList();
                 break;
             case 2620: {
                 PB.unRegisterLogoutPushReceiver();
                 break;
             }
             case 262: {
                 // A null context returns from doAction before registering. A non-null context
                 // that is not an Activity makes the cast throw.
                 Activity topActivity = (Activity) bean.context;
                 if (topActivity == null) {
                     return;
                 }
                 PB.registerLogoutPushReceiver(topActivity);
                 break;
             }
             default: {
                 if (callback != null) {
                     callback.onFail(null);
                 }
                 break;
             }
         }
    }

    /**
     * Uses mode 2 with no callback, so nothing is reported back to the caller, unlike
     * getLoginInfoFromBaiduSDK, which uses mode 1.
     */
    private void syncInfoForBaiduSDK(PassportExBean bean) {
        PassportLog.d("PassportModuleV2-->", "syncInfoForBaiduSDK, time is : ", System.currentTimeMillis());
        PL.client().sdkLogin().baiduSyncInfo(2, bean, null);
    }

    private void getLoginInfoFromBaiduSDK(PassportExBean bean, final Callback callback) {
        PassportLog.d("PassportModuleV2-->", "getLoginInfoFromBaiduSDK, start time is : ", System.currentTimeMillis());
        // A failure is logged and reported to a non-null callback.
        PL.client().sdkLogin().baiduSyncInfo(1, bean, new ICallback<PassportExBean>() {
            @Override
            public void onSuccess(PassportExBean passportExBean) {
                PassportLog.d("PassportModuleV2-->", "getLoginInfoFromBaiduSDK  onSuccess, time is : ", System.currentTimeMillis());
                // The bean returned by the SDK is forwarded to the caller as the success value.
                if (callback != null) {
                    callback.onSuccess(passportExBean);
                }
            }

            @Override
            public void onFailed(Object obj) {
                PassportLog.d("PassportModuleV2-->", "getLoginInfoFromBaiduSDK  onFailed : ", System.currentTimeMillis());
                if (callback != null) {
                    callback.onFail(null);
                }
            }
        });
    }

    /**
     * is2g3g is true for action 202 and false for 263. Both result paths call the callback without
     * a null check, so senders of these actions must pass one.
     */
    private void checkAuthCookieAvailable(boolean is2g3g, final Callback callback) {
        PL.authentication(is2g3g, new RequestCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess(null);
            }

            @Override
            public void onFailed(String code, String warningMsg) {
                // The failure code is stored on LoginFlow before the callback runs, so code that
                // reads the logout code inside onFail already sees it.
                LoginFlow.get().setLogoutCode(code);
                callback.onFail(warningMsg);
            }

            // A network error reaches neither onSuccess nor onFail, so the callback gets no answer
            // in that case.
            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * Both the get and send paths require this exact module id. A null bean returns false here
     * instead of throwing.
     */
    private boolean checkActionModule(PassportExBean bean) {
        return bean != null
                && bean.getModule() == 8388608;
    }

    private boolean checkEvent(PassportExBean bean) {
        return bean != null
                && bean.getModule() == 12582912;
    }

    @Override
    public String getModuleName() {
        return "passport";
    }
}
