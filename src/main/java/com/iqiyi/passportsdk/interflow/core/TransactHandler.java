/*
 * Answers cross-app requests about this app's login state. Each package-visible method takes the
 * parcels of one incoming binder call. The version and login-info calls write their answer
 * straight into the reply parcel. getToken, getIqiyiUserInfoWithIfNeedAuth and gameRegisterSign
 * instead wrap the caller's binder in an InterflowCallback and register it in getTokenCallbacks.
 * They then post a Message whose obj is an Object[], and handleMessage later answers on the main
 * thread by transacting on that callback with a result code. Callers must write the request bundle
 * before their binder, because the methods read them in that order.
 */
package com.iqiyi.passportsdk.interflow.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.iqiyi.passportsdk.interflow.InterflowConstants;
import com.iqiyi.passportsdk.interflow.QYInterflow;
import com.iqiyi.passportsdk.interflow.api.HttpAuthRequest;
import com.iqiyi.passportsdk.interflow.callback.AuthLoginTokenCallback;
import com.iqiyi.passportsdk.interflow.safe.DataEncryptor;
import com.iqiyi.passportsdk.interflow.safe.SignChecker;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.psdk.base.PB;
import com.iqiyi.psdk.base.PBUtil;
import com.iqiyi.psdk.base.utils.PBLog;
import com.iqiyi.psdk.base.utils.PBSpUtil;
import com.iqiyi.psdk.base.utils.PBUtils;

public class TransactHandler extends Handler {

    public static final String TAG = "TransactHandler: ";

    /**
     * The message codes pair with the Object[] layouts read in handleMessage's targets: 1 carries
     * {Long reqCode, callback}, 2 carries {String package, callback} and 3 carries {Bundle,
     * callback}.
     */
    private static final int MSG_GET_TOKEN = 1;
    private static final int MSG_GAME_REGISTER_SIGN = 2;
    private static final int MSG_GET_USER_INFO_WITH_IQIYI_AUTH = 3;

    /**
     * Callbacks of callers still waiting for an asynchronous answer. Three methods register into
     * it, interflowCallbackFinish removes one entry, and kill ends the whole list.
     */
    private final RemoteCallbackList<InterflowCallback> getTokenCallbacks = new RemoteCallbackList<>();

    TransactHandler() {
        // Binding to the main looper makes handleMessage run on the main thread, whichever binder
        // thread posted the message.
        super(Looper.getMainLooper());
    }

    /**
     * get sdk version code
     */
    void getVersion(@SuppressWarnings("unused") Parcel in, Parcel out) {
        // The same version number 5 is put into the bundle in getCurrentLoginInfo, so the two must
        // change together.
        out.writeInt(5);
    }

    /**
     * get reqCode from callapp
     */
    void getCurrentLoginInfo(Parcel in, Parcel out) {
        // The request id is later used as the cipher IV, so the caller decrypts the name with the
        // same id it sent.
        long reqCode = in.readBundle(InterflowObj.class.getClassLoader())
                .getLong(InterflowConstants.KEY_INTERFLOW_REQUEST_ID);
        InterflowObj interflowObj = new InterflowObj();
        interflowObj.isIqiyiLogin = PB.isLogin();
        // An empty or null user name is sent as "" rather than encrypted. Any other name is
        // encrypted with the caller's request id.
        if (PBUtils.isEmpty(PBUtil.getUserName())) {
            interflowObj.iqiyiLoginName = "";
        } else {
            interflowObj.iqiyiLoginName = DataEncryptor.encrypt(PBUtil.getUserName(), reqCode);
        }
        Bundle bundle = new Bundle();
        bundle.putInt(InterflowConstants.KEY_INTERFLOW_VERSION, 5);
        bundle.putParcelable(InterflowConstants.KEY_INTERFLOW_OBJ, interflowObj);
        out.writeBundle(bundle);
    }

    /**
     * iqiyi get login verification code
     */
    void getToken(Parcel in) {
        long reqCode = in.readBundle(InterflowObj.class.getClassLoader())
                .getLong(InterflowConstants.KEY_INTERFLOW_REQUEST_ID);
        // The binder is read after the bundle, matching the order the caller wrote them.
        IBinder binder = in.readStrongBinder();
        InterflowCallback callback = new InterflowCallback(binder);
        getTokenCallbacks.register(callback);
        // The token is fetched later on the main thread. The array order {reqCode, callback} must
        // match the casts in getLoginOptToken.
        Message.obtain(this, MSG_GET_TOKEN, new Object[]{reqCode, callback}).sendToTarget();
    }

    /**
     * unregister getToken callback
     */
    void interflowCallbackFinish(Parcel in) {
        IBinder binder = in.readStrongBinder();
        InterflowCallback callback = new InterflowCallback(binder);
        // A new wrapper is built around the binder the caller passes, and that wrapper is what
        // gets unregistered.
        getTokenCallbacks.unregister(callback);
    }

    /**
     * get current user info，without auth verify
     */
    void getCurrentUserInfo(@SuppressWarnings("unused") Parcel in, Parcel out) {
        // Nothing is checked or encrypted here: the raw id, name and icon go straight into the
        // reply.
        Bundle bundle = new Bundle();
        bundle.putBoolean(InterflowConstants.KEY_INFO_ISLOGIN, PB.isLogin());
        bundle.putString(InterflowConstants.KEY_INFO_UID, PBUtil.getUserId());
        bundle.putString(InterflowConstants.KEY_INFO_UNAME, PBUtil.getUserName());
        bundle.putString(InterflowConstants.KEY_INFO_UICON, PBUtil.getUserIcon());

        out.writeBundle(bundle);
    }

    /**
     * get user info, with auth verify
     */
    void getIqiyiUserInfoWithIfNeedAuth(Parcel data, @SuppressWarnings("unused") Parcel reply) {
        Bundle bundle = data.readBundle(InterflowObj.class.getClassLoader());
        String callAppAgentType = PBUtils.getStringExtra(bundle, InterflowConstants.KEY_CALL_APP_AGENTTYPE);
        IBinder binder = data.readStrongBinder();
        InterflowCallback callback = new InterflowCallback(binder);
        getTokenCallbacks.register(callback);

        // 检测调用方是否已有权限，然后返回给游戏
        String authAgentType = PBSpUtil.getAuthAgentType(1);
        // Authorization is needed when no agent type is stored, or when isContainsAgentType
        // reports that the stored value lacks the caller's type.
        final boolean isNeedAuth = PBUtils.isEmpty(authAgentType) || !PBUtils.isContainsAgentType(authAgentType, callAppAgentType);
        // The reply parcel stays empty; the user data and the auth flag reach the caller only
        // through the callback.
        returnIfNeedAuthMsgToCallApp(isNeedAuth, callback);
    }

    /**
     * 获取当前爱奇艺账号数据，同时通知游戏，告诉游戏是否需要请求认证
     */
    private void returnIfNeedAuthMsgToCallApp(boolean needAuth, InterflowCallback callback) {
        PBLog.d(TAG, "returnIfNeedAuthMsgToCallApp: " + needAuth);

        Bundle bundle = new Bundle();
        bundle.putBoolean(InterflowConstants.KEY_INFO_ISLOGIN, PB.isLogin());
        bundle.putString(InterflowConstants.KEY_INFO_UID, PBUtil.getUserId());
        bundle.putString(InterflowConstants.KEY_INFO_UNAME, PBUtil.getUserName());
        bundle.putString(InterflowConstants.KEY_INFO_UICON, PBUtil.getUserIcon());
        bundle.putBoolean(InterflowConstants.KEY_NEED_IQIYI_AUTH, needAuth);

        // The bundle is delivered later on the main thread under CODE_USER_INFO.
        Message.obtain(this, MSG_GET_USER_INFO_WITH_IQIYI_AUTH, new Object[]{bundle, callback}).sendToTarget();
    }

    /**
     * game register signature
     *
     * @param in          request parameters
     * @param callerPkg from which source
     */
    void gameRegisterSign(Parcel in, String callerPkg) {
        IBinder binder = in.readStrongBinder();
        InterflowCallback callback = new InterflowCallback(binder);
        getTokenCallbacks.register(callback);
        // The package name comes from this method's caller, not from the parcel. The signature
        // check runs later, in registerGameSign.
        Message.obtain(this, MSG_GAME_REGISTER_SIGN, new Object[]{callerPkg, callback}).sendToTarget();
    }

    /*==============================================================================================
     * 		handle message
     *==============================================================================================*/
    @Override
    public void handleMessage(Message msg) {
        // Messages with any other code are ignored.
        switch (msg.what) {
            case MSG_GET_TOKEN:
                getLoginOptToken(msg);
                break;
            case MSG_GAME_REGISTER_SIGN:
                registerGameSign(msg);
                break;
            case MSG_GET_USER_INFO_WITH_IQIYI_AUTH:
                sendUserInfoToCallApp(msg);
                break;
            default:
        }
    }

    private void sendUserInfoToCallApp(Message msg) {
        Object[] args = (Object[]) msg.obj;
        Bundle result = (Bundle) args[0];
        InterflowCallback callback = (InterflowCallback) args[1];

        Parcel out = Parcel.obtain();
        // The parcel is written here and recycled in finally once the transact call has returned.
        out.writeBundle(result);

        try {
            sendRemoteCallback(callback, InterflowCallback.CODE_USER_INFO, out);
        } finally {
            out.recycle();
        }
    }

    /**
     * register signature
     *
     * @param msg request parameters
     */
    private void registerGameSign(Message msg) {
        Object[] args = (Object[]) msg.obj;
        final String callerPackageName = (String) args[0];
        final InterflowCallback callback = (InterflowCallback) args[1];
        // The signature is looked up through SignChecker for the package that made the request.
        final String callerSignature = SignChecker.getPackageSign(PB.app(), callerPackageName);

        // A package and signature pair that SignChecker already accepts is answered at once with
        // code 200, with no network request.
        if (SignChecker.isAuthorized(callerPackageName, callerSignature)) {
            PBLog.d("registerGameSign", "isAuthorized");
            // 返回注册结果 code等于200表示注册成功
            Parcel out = Parcel.obtain();
            Bundle bundle = new Bundle();
            bundle.putInt("code", 200);
            out.writeBundle(bundle);
            try {
                sendRemoteCallback(callback, InterflowCallback.CODE_GAME_SIGN, out);
            } finally {
                out.recycle();
            }
            return;
        }

        // Otherwise the pair is verified remotely, and each outcome is reported under
        // CODE_GAME_SIGN.
        QYInterflow.verifyGameSign(callerPackageName, callerSignature, new RequestCallback() {
            @Override
            public void onSuccess() {
                // Recording the pair as authorized means a later call that isAuthorized accepts
                // can take the immediate branch above.
                SignChecker.addAuthorizedCaller(callerPackageName, callerSignature, true);

                Parcel parcel = Parcel.obtain();
                Bundle bundle = new Bundle();
                bundle.putInt("code", 200);
                parcel.writeBundle(bundle);
                try {
                    sendRemoteCallback(callback, InterflowCallback.CODE_GAME_SIGN, parcel);
                } finally {
                    parcel.recycle();
                }
            }

            @Override
            public void onFailed(String code, String msg) {
                // With the skip flag set, a failure is routed through onSuccess. That also records
                // the caller as authorized and answers with 200.
                if (SignChecker.isSkipCheckSign()) {
                    PBLog.d("registerGameSign", "skipCheckSign");
                    onSuccess();
                    return;
                }

                Parcel parcel = Parcel.obtain();
                Bundle bundle = new Bundle();
                // The server's code string is parsed to an int and sent along with its message,
                // while success uses the fixed code 200.
                bundle.putInt("code", PBUtils.parseInt(code));
                bundle.putString("msg", msg);
                parcel.writeBundle(bundle);
                try {
                    sendRemoteCallback(callback, InterflowCallback.CODE_GAME_SIGN, parcel);
                } finally {
                    parcel.recycle();
                }
            }

            @Override
            public void onNetworkError() {
                if (SignChecker.isSkipCheckSign()) {
                    PBLog.d("registerGameSign", "skipCheckSign");
                    onSuccess();
                    return;
                }

                Parcel parcel = Parcel.obtain();
                Bundle bundle = new Bundle();
                // A network error sends only "msg" set to "neterr" with no "code" key, so the
                // caller has to check for the message.
                bundle.putString("msg", "neterr");
                parcel.writeBundle(bundle);
                try {
                    sendRemoteCallback(callback, InterflowCallback.CODE_GAME_SIGN, parcel);
                } finally {
                    parcel.recycle();
                }
            }
        });
    }

    /**
     * get iqiyi login verification code
     *
     * @param msg reqcode in msg
     */
    private void getLoginOptToken(Message msg) {
        Object[] args = (Object[]) msg.obj;
        final long requestKey = (Long) args[0];
        final InterflowCallback callback = (InterflowCallback) args[1];

        // Asks for a login token, which is encrypted with the caller's request key before it is
        // sent back under CODE_TOKEN.
        HttpAuthRequest.generateOptKey(new AuthLoginTokenCallback() {
            @Override
            public void onGetToken(String token) {
                // requestKey is the id read in getToken, so the caller decrypts the token with the
                // key it supplied.
                String encryptToken = DataEncryptor.encrypt(token, requestKey);

                Bundle bundle = new Bundle();
                InterflowObj interflowObj = new InterflowObj();
                interflowObj.interflowToken = encryptToken;
                bundle.putParcelable(InterflowConstants.KEY_INTERFLOW_OBJ, interflowObj);
                Parcel parcel = Parcel.obtain();
                parcel.writeBundle(bundle);
                try {
                    sendRemoteCallback(callback, InterflowCallback.CODE_TOKEN, parcel);
                } finally {
                    parcel.recycle();
                }
            }

            @Override
            public void onFail() {
                Parcel parcel = Parcel.obtain();
                Bundle bundle = new Bundle();
                // A failure uses the key "failMsg", not the "msg" key used by the game-sign
                // replies.
                bundle.putString("failMsg", "neterr");
                parcel.writeBundle(bundle);
                try {
                    sendRemoteCallback(callback, InterflowCallback.CODE_TOKEN, parcel);
                } finally {
                    parcel.recycle();
                }
            }
        });
    }

    private void sendRemoteCallback(InterflowCallback callback, int callbackCode, Parcel parcel) {
        try {
            // Flags 0 makes the call synchronous and the reply is null, so callers may recycle the
            // parcel as soon as this returns. A RemoteException is only logged, and the main
            // thread carries on.
            callback.transact(callbackCode, parcel, null, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void kill() {
        if (getTokenCallbacks != null) {
            // RemoteCallbackList.kill unregisters every callback and makes later register calls
            // fail.
            getTokenCallbacks.kill();
        }
    }

}
