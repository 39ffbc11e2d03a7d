/*
 * Lets this app use the login of another installed app that exposes an interflow service. It picks
 * a peer package, talks to that peer's bound service through raw Binder transactions, and turns
 * the peer's answer into a local login. The chosen package is stored in PBLoginFlow by
 * setSilentLoginApp or silentLoginForPage and read later by bindInterflowService and
 * startAuthAppLoginActivity, so selection must happen before those calls. Silent login runs
 * silentLogin, then getIqiyiInfo, then getIqiyiUserInfo. It then either starts the local interflow
 * activity or fetches a token and exchanges it through HttpAuthRequest.optLogin.
 */
package com.iqiyi.passportsdk.interflow;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.interflow.api.HttpAuthRequest;
import com.iqiyi.passportsdk.interflow.callback.AuthLoginTokenCallback;
import com.iqiyi.passportsdk.interflow.callback.AuthUserInfoBundleCallback;
import com.iqiyi.passportsdk.interflow.callback.GameSignCheckCallback;
import com.iqiyi.passportsdk.interflow.core.CallerInfo;
import com.iqiyi.passportsdk.interflow.core.InterflowCallback;
import com.iqiyi.passportsdk.interflow.core.InterflowObj;
import com.iqiyi.passportsdk.interflow.safe.DataEncryptor;
import com.iqiyi.passportsdk.interflow.safe.SignChecker;
import com.iqiyi.passportsdk.login.OnLoginSuccessListener;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.psdk.base.PB;
import com.iqiyi.psdk.base.db.PBSP;
import com.iqiyi.psdk.base.login.PBLoginFlow;
import com.iqiyi.psdk.base.utils.PBExceptionUtils;
import com.iqiyi.psdk.base.utils.PBLog;
import com.iqiyi.psdk.base.utils.PBSpUtil;
import com.iqiyi.psdk.base.utils.PBUtils;
import com.velreren.baselib.utils.StringUtils;

import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;

import org.velreren.android.corejar.debug.DebugLog;

public class InterflowSdk {
    public static final String TAG = "InterflowSdk: ";
    /**
     * Sent to the peer as EXTRA_INTERFLOW_VERSION in both transfer-activity intents.
     */
    public static final int VERSION = 5;
    public static final String TOKEN_FAILED = "TOKEN_FAILED";
    public static final String KEY_SKIPINTERFLOW = "key_skip_iqiyi_auth";

    public static final String KEY_SHOW_AUTH_PAGE = "KEY_SHOW_AUTH_PAGE";

    public static final String KEY_NO_SEARCH_ACCREDIT_APP = "KEY_NO_SEARCH_ACCREDIT_APP";

    /**
     * 无UI调用静默登录时是否抛出异常
     */
    public static boolean throwSilentLoginException = true;
    
    /**
     * Throwing here blocks instantiation even through reflection; every member of the class is
     * static.
     */
    private InterflowSdk() {throw new IllegalStateException("Utility class");}

    /**
     * Delegates to isSupportByPkg for the fixed package QIYI_PACKAGE_NAME, so the self-package,
     * signature and service checks all apply.
     */
    public static boolean isIqiyiSupport(Context context) {
        return isSupportByPkg(context, InterflowConstants.QIYI_PACKAGE_NAME);
    }

    /**
     * Checks run cheapest first: empty name, own package, signing certificate, then a
     * PackageManager query. The first one that fails returns false.
     */
    public static boolean isSupportByPkg(Context context, String pkg) {
        //空包名
        if (StringUtils.isEmpty(pkg)) {
            return false;
        }
        //自己的包名
        if (isSelfPackage(context, pkg)) {
            PBLog.d(TAG, "is self package ,so return false");
            return false;
        }
        //证书验证失败
        if (!SignChecker.checkAppSign(context, pkg)) {
            PBLog.d(TAG, pkg + " package is not release sign ,so return false");
            return false;
        }
        boolean isSupport = false;
        Intent iqiyiIntent = getInterflowServiceIntentByPkgName(pkg);
        // The package counts as supported only when PackageManager resolves the explicit intent
        // built for it to at least one service. A null or empty result leaves isSupport false.
        List<ResolveInfo> infos =
                context.getPackageManager().queryIntentServices(iqiyiIntent, PackageManager.GET_RESOLVED_FILTER);
        if (infos != null && infos.size() > 0) {
            isSupport = true;
        }
        if (!isSupport) {
            PBLog.d(TAG, "getInterflowServiceIntent is not match ,so return false");
        }
        return isSupport;
    }



    /**
     * 开始授权打开登录页
     *
     * @param activity 当前Activity
     * @return 是否成功打开
     */
    public static boolean startAuthAppLoginActivity(Activity activity, long requestId, boolean needCheckAuth) {
        // The target is whatever package PBLoginFlow currently holds. A failed signature check
        // returns false and starts nothing.
        if (!SignChecker.checkAppSign(activity, PBLoginFlow.get().getPkgName())) {
            PBLog.d(TAG, "startIqiyiLoginActivity > checkIqiyiSign failed");
            return false;
        }

        Intent intent = new Intent();
        intent.setPackage(PBLoginFlow.get().getPkgName());
        // Setting both the package and the class name makes the intent explicit, so only the
        // peer's transfer activity can receive it.
        intent.setClassName(PBLoginFlow.get().getPkgName(), InterflowConstants.CLASSNAME_INTERFLOW_TRANSFER_ACTIVITY);
        intent.putExtra(InterflowConstants.EXTRA_INTERFLOW_VERSION, VERSION);
        intent.putExtra(InterflowConstants.EXTRA_INTERFLOW_PACKAGE, activity.getPackageName());
        intent.putExtra(InterflowConstants.EXTRA_INTERFLOW_REQUEST_ID, requestId);
        intent.putExtra(InterflowConstants.EXTRA_INTERFLOW_ENTRY, activity.getComponentName().getClassName());
        intent.putExtra(InterflowConstants.EXTRA_INTERFLOW_AGENTTYPE, PB.getter().getAgentType());
        intent.putExtra(InterflowConstants.KEY_NEED_CHECK_IQIYI_AUTH, needCheckAuth);
        // The result comes back to the caller's onActivityResult under request code 11, which the
        // caller must match there.
        activity.startActivityForResult(intent, CODE_TRANSFER_ACTIVITY_CODE);
        return true;
    }

    /**
     * Kept distinct from CODE_GAME_TRANSFER_ACTIVITY_CODE (12), so results of the auth flow and
     * the game flow can be told apart.
     */
    public static final int CODE_TRANSFER_ACTIVITY_CODE = 11;

    /**
     * Unlike startAuthAppLoginActivity, this ignores PBLoginFlow and always targets
     * QIYI_PACKAGE_NAME. It tags the request with BIZ_GAME and passes the caller's entry string
     * instead of the activity class name. It returns nothing when the signature check fails.
     */
    public static void startIqiyiLoginActivityForGame(Activity activity, long requestId, String entry) {
        if(!SignChecker.checkIqiyiSign(activity)) {
            return;
        }
        Intent intent = new Intent();
        intent.setPackage(InterflowConstants.QIYI_PACKAGE_NAME);
        intent.setClassName(InterflowConstants.QIYI_PACKAGE_NAME, InterflowConstants.CLASSNAME_GAME_TRANSFER_ACTIVITY);
        intent.putExtra(InterflowConstants.EXTRA_INTERFLOW_VERSION, VERSION);
        intent.putExtra(InterflowConstants.EXTRA_INTERFLOW_PACKAGE, activity.getPackageName());
        intent.putExtra(InterflowConstants.EXTRA_INTERFLOW_REQUEST_ID, requestId);
        intent.putExtra(InterflowConstants.EXTRA_INTERFLOW_BIZ, InterflowConstants.BIZ_GAME);
        intent.putExtra(InterflowConstants.EXTRA_INTERFLOW_ENTRY, entry);
        intent.putExtra(InterflowConstants.EXTRA_INTERFLOW_AGENTTYPE, PB.getter().getAgentType());
        activity.startActivityForResult(intent, CODE_GAME_TRANSFER_ACTIVITY_CODE);
    }

    private static final int CODE_GAME_TRANSFER_ACTIVITY_CODE = 12;

    public static boolean isQiyiPackage(Context context) {
        String pkg = context.getPackageName();
        return InterflowConstants.QIYI_PACKAGE_NAME.equals(pkg);
    }

    // 判断是否是自己的包名
    public static boolean isSelfPackage(Context context, String pkg) {
        // pkg must be non-null or equals throws NullPointerException; isSupportByPkg rules out
        // empty names before calling this.
        String selfPkg = context.getPackageName();
        return pkg.equals(selfPkg);
    }

    /**
     * The same explicit intent (action, package and CLASSNAME_INTERFLOW_SERVICE) is used both to
     * probe support and to start and bind the peer service.
     */
    private static Intent getInterflowServiceIntentByPkgName(String pkgName) {
        Intent intent = new Intent(InterflowConstants.ACTION_INTERFLOW_SERVICE);
        intent.setPackage(pkgName);
        intent.setClassName(pkgName, InterflowConstants.CLASSNAME_INTERFLOW_SERVICE);
        return intent;
    }

    /**
     * The answer arrives asynchronously through the InterflowCallback binder, never through a
     * reply parcel. Every failure path reports callback.onFail("fail").
     */
    public static void gameRegisterSign(GameSignCheckCallback callback) {
        boolean bound = bindInterflowService(new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Parcel data = Parcel.obtain();

                // The connection and the binder go to InterflowCallback together with the caller's
                // callback. Its binder is written into the request so the peer can call back.
                InterflowCallback interflowCallback = new InterflowCallback(this, service);
                interflowCallback.setGameRegisterSignCallback(callback);
                data.writeStrongBinder(interflowCallback);
                try {
                    // Transaction code 23 is sent without a reply parcel. A false return means the
                    // call was not delivered, so the failure exit unbinds and reports.
                    if (!service.transact(23, data, null, 0)) {
                        onCallbackFail();
                    }
                } catch (RemoteException e) {
                    PBExceptionUtils.printStackTrace(TAG, e);
                    onCallbackFail();
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                onCallbackFail();
            }

            // Shared failure exit. Unbinding may throw if the connection is already gone, so the
            // exception is logged and the finally block still reports failure to the caller.
            private void onCallbackFail() {
                try {
                    PB.app().unbindService(this);
                } catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
                    PBExceptionUtils.printStackTrace(TAG, e);
                } finally {
                    callback.onFail("fail");
                }
            }
        });
        // When binding never started, onServiceConnected will not run, so failure has to be
        // reported here directly.
        if (!bound) {
            callback.onFail("fail");
        }
    }


    /**
     * 获取授权应用的登录用户信息
     */
    public static void getIqiyiUserInfo(AuthUserInfoBundleCallback callback) {
        // The protocol depends on the version the peer reports. Below 1 fails. At 5 or higher it
        // sends code 25 and waits for an async callback. At 1 or 2 it sends code 18 with a request
        // id and decrypts the name locally. At 3 or 4 it sends code 22 and reads a finished bundle
        // from the reply.
        boolean bound = bindInterflowService(new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A failed or throwing version query yields 0, which lands in the below-1 branch.
                // For example, a peer replying 4 skips both the >= 5 and < 3 branches and uses
                // transaction 22.
                int iqiyiInterflowVersion = getIqiyiInterflowVersion(service);
                if (iqiyiInterflowVersion < 1) {
                    PBLog.d(TAG, "iqiyiInterflowVersion < 1, so failed");   //爱奇艺<1，表示不可用
                    onCallbackFail();
                    return;
                }

                Parcel data = Parcel.obtain();
                if (iqiyiInterflowVersion >= 5) {
                    // The agent-type bundle is written before the callback binder, so the parcel
                    // holds the bundle first and the binder second.
                    Bundle arg = new Bundle();
                    arg.putString(InterflowConstants.KEY_CALL_APP_AGENTTYPE, PB.getter().getAgentType());
                    data.writeBundle(arg);
                    InterflowCallback interflowCallback = new InterflowCallback(this, service);
                    interflowCallback.setUserInfoWithIqiyiAuthCallback(callback);
                    data.writeStrongBinder(interflowCallback);
                    try {
                        // No reply parcel is passed; the user info arrives later through
                        // interflowCallback.
                        if (!service.transact(25, data, null, 0)) {
                            PBLog.d(TAG, "transact failed, so return");
                            onCallbackFail();
                        }
                    } catch (RemoteException e) {
                        PBExceptionUtils.printStackTrace(e);
                        onCallbackFail();
                    } finally {
                        data.recycle();
                    }
                } else {
                    Parcel reply = Parcel.obtain();
                    Bundle bundle = null;
                    try {
                        // A fresh key for each request. On the version 1 or 2 path, the same value
                        // is sent to the peer and then used to decrypt the returned login name.
                        long requestId = DataEncryptor.generateRequestKey();
                        if (iqiyiInterflowVersion < 3) {
                            Bundle params = new Bundle();
                            params.putLong(InterflowConstants.KEY_INTERFLOW_REQUEST_ID, requestId);
                            data.writeBundle(params);
                            if (service.transact(18, data, reply, 0)) {
                                // The reply bundle is read with InterflowObj's class loader so its
                                // parcelable KEY_INTERFLOW_OBJ entry can be unmarshalled.
                                Bundle resultBundle = reply.readBundle(InterflowObj.class.getClassLoader());
                                InterflowObj loginInfo = null;
                                if (resultBundle != null) {
                                    loginInfo = resultBundle.getParcelable(InterflowConstants.KEY_INTERFLOW_OBJ);
                                }

                                // The old-style reply is reshaped into the bundle the newer paths
                                // deliver: the login flag under KEY_INFO_ISLOGIN and the decrypted
                                // name under KEY_INFO_UNAME.
                                if (loginInfo != null) {
                                    bundle = new Bundle();
                                    bundle.putBoolean(InterflowConstants.KEY_INFO_ISLOGIN, loginInfo.isIqiyiLogin);
                                    bundle.putString(InterflowConstants.KEY_INFO_UNAME,
                                            DataEncryptor.decrypt(loginInfo.iqiyiLoginName, requestId));
                                }
                            }
                        } else if (service.transact(22, data, reply, 0)) {
                            bundle = reply.readBundle(InterflowObj.class.getClassLoader());
                        }

                        // On these synchronous paths, success delivers the bundle and then unbinds
                        // here. A null bundle, whether from an undelivered transact or an empty
                        // reply, counts as failure.
                        if (bundle != null) {
                            callback.onGetUserInfo(bundle);
                            PB.app().unbindService(this);
                        } else {
                            onCallbackFail();
                        }
                    } catch (RemoteException e) {
                        PBExceptionUtils.printStackTrace(TAG, e);
                        onCallbackFail();
                    } catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
                        PBExceptionUtils.printStackTrace(TAG, e);
                    } finally {
                        // Both parcels come from Parcel.obtain and are recycled here whichever way
                        // the try block exits.
                        data.recycle();
                        reply.recycle();
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                onCallbackFail();
            }

            private void onCallbackFail() {
                try {
                    PB.app().unbindService(this);
                } catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
                    PBExceptionUtils.printStackTrace(TAG, e);
                } finally {
                    callback.onFail();
                }
            }
        });
        if (!bound) {
            PBLog.d(TAG, "bindInterflowService: unbind so failed");
            callback.onFail();
        }
    }

    /**
     * Sends code 17 with an empty request and reads the first int of the reply as the version. An
     * undelivered call or a RemoteException returns 0, which getIqiyiUserInfo treats as unusable.
     */
    private static int getIqiyiInterflowVersion(IBinder service) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            boolean result = service.transact(17, data, reply, 0);
            PBLog.d(TAG, "getIqiyiInterflowVersion result is " + result);
            if (!result) {
                return 0;
            }
            int iqiyiInterflowVersion = reply.readInt();
            return iqiyiInterflowVersion;
        } catch (RemoteException e) {
            PBExceptionUtils.printStackTrace(TAG, e);
            return 0;
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * 获取免授权Token
     */
    public static void getInterflowToken(AuthLoginTokenCallback callback) {
        // The token comes back asynchronously through InterflowCallback. Unlike the other flows,
        // that callback is also given the requestId sent in the request bundle.
        boolean bound = bindInterflowService(new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Parcel data = Parcel.obtain();

                long requestId = DataEncryptor.generateRequestKey();
                Bundle bundle = new Bundle();
                bundle.putLong(InterflowConstants.KEY_INTERFLOW_REQUEST_ID, requestId);
                data.writeBundle(bundle);

                InterflowCallback interflowCallback = new InterflowCallback(this, service, requestId);
                interflowCallback.setGetTokenCallback(callback);
                data.writeStrongBinder(interflowCallback);
                try {
                    // Code 19 is sent without a reply parcel. Only delivery failure and
                    // RemoteException are handled here; everything else is left to
                    // interflowCallback.
                    if (!service.transact(19, data, null, 0)) {
                        onCallbackFail();
                    }
                } catch (RemoteException e) {
                    PBExceptionUtils.printStackTrace(TAG, e);
                    onCallbackFail();
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                onCallbackFail();
            }

            private void onCallbackFail() {
                try {
                    PB.app().unbindService(this);
                } catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
                    PBExceptionUtils.printStackTrace(TAG, e);
                } finally {
                    callback.onFail();
                }
            }
        });
        if (!bound) {
            callback.onFail();
        }
    }

    /**
     * Returns false without binding when no peer package is selected. startService is tried first
     * and its failure is only logged, so binding still goes ahead; BIND_AUTO_CREATE lets the bind
     * create the service. Exceptions while building the intent or binding give false, and every
     * caller then reports failure itself.
     */
    private static boolean bindInterflowService(ServiceConnection mServiceConnection) {
        if(PBUtils.isEmpty(PBLoginFlow.get().getPkgName())) {
            return false;
        }
        boolean bound = false;
        try {
            Intent service = getInterflowServiceIntentByPkgName(PBLoginFlow.get().getPkgName());
            try {
                PB.app().startService(service);
            } catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
                PBExceptionUtils.printStackTrace(e);
            }
            bound = PB.app().bindService(service, mServiceConnection, Context.BIND_AUTO_CREATE);
            if (!bound) {
                PBLog.d(TAG, "getIqiyiLoginInfo: bindInterflowService failed-> unbind");
            }
        } catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
            PBLog.d(TAG, "bindInterflowService exception");
            PBExceptionUtils.printStackTrace(TAG, e);
        }
        return bound;
    }


    /**
     * Ends in silentLogin(null, true, null), which throws while throwSilentLoginException keeps
     * its default true.
     */
    public static void silentLogin() {
        silentLogin(null);
    }

    public static void silentLogin(ICallback<String> callback) {
        silentLogin(null, callback);
    }

    /**
     * Defaults checkLogout to true, so any recorded active logout blocks silent login.
     */
    public static void silentLogin(Activity activity, ICallback<String> callback) {
        silentLogin(activity, true, callback);
    }
    /**
     * <p>静默登录：选出可用的授权应用，获取其登录信息后进行登录</p>
     * @param activity   如果有值代表需要UI；为null且throwSilentLoginException为true时抛出异常
     * @param callback   结果回调
     * @param checkLogout 是否校验logout次数>0
     */
    public static void silentLogin(Activity activity, boolean checkLogout, ICallback<String> callback) {
        // The null-activity guard runs before every other check, so it fires even when the user is
        // already logged in. Setting throwSilentLoginException to false lets UI-less callers
        // through.
        if (activity == null && throwSilentLoginException) {
            throw new RuntimeException("法务要求静默要有UI，InterflowSdk.silentLogin()默认不能使用，请使用InterflowActivity.silentLogin(activity)");
        }
        if (PB.isLogin()) {
            callbackForFailed(callback, "already login");
            return;
        }
        // Peer selection must come before the empty check below, because it writes the chosen
        // package, or an empty string, into PBLoginFlow.
        setSilentLoginApp(activity);

        if (PBUtils.isEmpty(PBLoginFlow.get().getPkgName())) {
            callbackForFailed(callback, PBLoginFlow.get().getPkgName() + " not support");
            return;
        }
        if (checkLogout) {
            //有过主动登出，不再进行静默登录
            int activeLogoutCount = PBSP.getValue("ACTIVE_LOGOUT_COUNT", 0, PBSpUtil.SP_NAME);
            // A stored ACTIVE_LOGOUT_COUNT above 0 stops the flow. A missing value defaults to 0
            // and lets it continue.
            if (activeLogoutCount > 0) {
                callbackForFailed(callback, "user logout > 0, so not silentLogin");
                return;
            }
        }
        // The activity is passed on so getIqiyiInfo can take the UI path when the peer reports a
        // logged-in user.
        getIqiyiInfo(activity, callback);
    }

    /**
     * Stores QIYI_PACKAGE_NAME when it is supported. Otherwise it stores the first auth-list
     * package, in map iteration order, that passes both isSupportByPkg and isAppVersionSupport, or
     * an empty string if none does. A null activity falls back to PB.app() for these checks.
     */
    public static void setSilentLoginApp(Activity activity) {
        Context context = activity != null ? activity : PB.app();
        //初始 优先爱奇艺
        if (isIqiyiSupport(context)) {
            PBLoginFlow.get().setPkgName(InterflowConstants.QIYI_PACKAGE_NAME);
            return;
        }
        try {
            //遍历白名单列表
            for (Map.Entry<String, CallerInfo> entry : SignChecker.getAuthLists().entrySet()) {
                CallerInfo callerInfo = entry.getValue();
                // Null entries in the auth list are skipped rather than ending the scan.
                if (callerInfo == null) {
                    continue;
                }
                if (isSupportByPkg(context, callerInfo.pkgName)
                        && isAppVersionSupport(context, callerInfo.pkgName)) {
                    //在数据服务范围，且app的version支持
                    PBLoginFlow.get().setPkgName(callerInfo.pkgName);
                    return;
                }
            }
        } catch (ConcurrentModificationException ex) {
            // If the auth list changes during iteration, the selection is abandoned and cleared,
            // so silentLogin then reports the package as not supported.
            PBExceptionUtils.printStackTrace(ex);
            PBLoginFlow.get().setPkgName("");
            return;
        }
        // No candidate matched; the empty value makes later bindInterflowService calls return
        // false.
        PBLoginFlow.get().setPkgName("");
    }

    /**
     * 基于爱奇艺的静默登录，如需全局使用，請使用 {@link #silentLogin()}
     */
    public static void silentLoginForPage(ICallback<String> callback) {
        //从爱奇艺的无UI的登录方式 不支持其他包名
        if (PB.isLogin()) {
            if (callback != null) {
                callback.onFailed("aleardy login");
                PBLog.d(TAG, "current app is already login");
            }
            return;
        }
        // Only QIYI_PACKAGE_NAME is considered here, with no auth-list scan and no active-logout
        // check. The activity passed on is null, so a logged-in peer always leads to the token
        // path.
        if (!isIqiyiSupport(PB.app())) {
            callbackForFailed(callback, "iqiyi not support");
            PBLog.d(TAG, "iqiyi not support, check support failed");
            return;
        }
        PBLoginFlow.get().setPkgName(InterflowConstants.QIYI_PACKAGE_NAME);
        getIqiyiInfo(null, callback);
    }

    /**
     * Turns the peer's user-info bundle into a decision. Not logged in fails. Logged in, with an
     * activity and PBUtils.isNoNeedAuth() false, starts the local interflow activity. Otherwise it
     * fetches a token and logs in with it.
     */
    private static void getIqiyiInfo(final Activity activity, final ICallback<String> callback) {
        getIqiyiUserInfo(new AuthUserInfoBundleCallback() {
            @Override
            public void onGetUserInfo(Bundle bundle) {
                //获取用户的登陆信息，如果登录了，拉起授权页或向后台请求token，去走静默登录
                boolean isLogin = bundle.getBoolean(InterflowConstants.KEY_INFO_ISLOGIN);
                PBLog.d(TAG, "getIqiyiUserInfo success, and iqiyi login status is : " + isLogin);
                if (isLogin) {
                    if (activity != null && !PBUtils.isNoNeedAuth()) {
                        startInterflowActivity(activity, callback);
                    } else {
                        getInterflowToken(callback);
                    }
                } else {
                    //没登录，直接回调失败
                    callbackForFailed(callback, "iqiyiLogin failed");
                }
            }

            @Override
            public void onFail() {
                //爱奇艺获取信息失败，返回失败
                PBLog.d(TAG, "getIqiyiUserInfo onFail");
                // A null message is passed on this failure, so callers must accept onFailed(null).
                callbackForFailed(callback, null);
            }
        });
    }

    /**
     * Using the activity as the context targets CLASSNAME_INTERFLOW_ACTIVITY inside this app, not
     * the peer. The listener is registered on PBLoginFlow before the activity starts, so its
     * outcome reaches the callback; with a null callback no listener is set here.
     */
    private static void startInterflowActivity(Activity activity, final ICallback<String> callback) {
        Intent intent = new Intent();
        intent.setClassName(activity, InterflowConstants.CLASSNAME_INTERFLOW_ACTIVITY);
        if (callback != null) {
            PBLoginFlow.get().setOnLoginSuccessListener(new OnLoginSuccessListener<Object>() {
                @Override
                public void onLoginSuccess() {
                    callback.onSuccess(null);
                }

                @Override
                public void onLoginFailed() {
                    callbackForFailed(callback, null);
                }
            });
        }
        activity.startActivity(intent);
    }

    /**
     * Overload resolution sends the AuthLoginTokenCallback below to the public binder-based
     * getInterflowToken. This private version bridges that result to optLoginByToken.
     */
    private static void getInterflowToken(final ICallback callback) {
        PBLog.d(TAG, "getInterflowToken");
        getInterflowToken(new AuthLoginTokenCallback() {
            @Override
            public void onGetToken(String token) {
                PBLog.d(TAG, "getInterflowToken is : " + token);
                //获取到token了，则向后台请求登录
                optLoginByToken(callback, token);
            }

            @Override
            public void onFail() {
                callbackForFailed(callback, null);
                PBLog.d(TAG, "getInterflowToken onFail");
            }
        });
    }

    /**
     * Success reports null data, a server failure forwards failMsg, and a network error reports
     * the fixed text onNetworkError.
     */
    private static void optLoginByToken(final ICallback callback, String token) {
        HttpAuthRequest.optLogin(token, new RequestCallback() {
            @Override
            public void onSuccess() {
                PBLog.d(TAG, "optLogin success");
                callbackForSuccess(callback, null);
            }

            @Override
            public void onFailed(String code, String failMsg) {
                PBLog.d(TAG, "optLogin failed , code is : " + code + "failMsg is : " + failMsg);
                //没成功，直接回调失败
                callbackForFailed(callback, failMsg);
            }

            @Override
            public void onNetworkError() {
                PBLog.d(TAG, "onNetworkError");
                //没成功，直接回调失败
                callbackForFailed(callback, "onNetworkError");
            }
        });
    }

    /**
     * Both helpers make the callback optional: a null callback drops the result, which is how the
     * no-callback silentLogin overload finishes.
     */
    private static void callbackForFailed(ICallback callback, String msg) {
        if (callback != null) {
            callback.onFailed(msg);
        }
    }

    private static void callbackForSuccess(ICallback callback, String data) {
        if (callback != null) {
            callback.onSuccess(data);
        }
    }

    /**
     * 是否不低于授权白名单中的最小app版本号 爱奇艺特殊处理
     */
    public static boolean isAppVersionSupport(Context context, String pkg) {
        // QIYI_PACKAGE_NAME passes without any lookup. Other packages need an installed
        // versionName and an auth-list entry, and pass when PBUtils.compareVersion(versionName,
        // miniVersion) is non-negative. A package that is not installed raises
        // NameNotFoundException and gives false.
        if (InterflowConstants.QIYI_PACKAGE_NAME.equals(pkg)) {
            return true;
        }
        if (org.velreren.android.corejar.utils.StringUtils.isEmpty(pkg)) {
            return false;
        }
        PackageManager pkgManager = context.getPackageManager();
        try {
            PackageInfo packageInfo =
                    pkgManager.getPackageInfo(pkg, PackageManager.GET_META_DATA);
            if (packageInfo == null || StringUtils.isEmpty(packageInfo.versionName)) {
                return false;
            }
            //获取versionName和与miniVersion进行比较，如果大于等于最小版本则可以
            CallerInfo callerInfo = SignChecker.getAuthLists().get(pkg);
            return callerInfo != null &&
                    PBUtils.compareVersion(packageInfo.versionName, callerInfo.miniVersion) >= 0;
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.log(TAG, e);
            return false;
        }
    }
}
