/*
 * Exactly one of two roles is fixed at construction: connection and service for the asking side,
 * or remote for the answering side. Whether remote is non-null is the test the methods use to pick
 * the role. The three callbacks are plain fields set before an answer arrives. A handled code
 * whose callback is unset is still consumed and still ends the exchange.
 */
package com.iqiyi.passportsdk.interflow.core;

import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.iqiyi.passportsdk.interflow.InterflowConstants;
import com.iqiyi.passportsdk.interflow.callback.AuthLoginTokenCallback;
import com.iqiyi.passportsdk.interflow.callback.AuthUserInfoBundleCallback;
import com.iqiyi.passportsdk.interflow.callback.GameSignCheckCallback;
import com.iqiyi.passportsdk.interflow.safe.DataEncryptor;
import com.iqiyi.psdk.base.PB;
import com.iqiyi.psdk.base.utils.PBExceptionUtils;

/**
 * The binder through which the other app answers an interflow request. On the asking side it
 * takes answer 20 (token, encrypted with the request id), 24 (game sign, code 200 = registered)
 * or 26 (user info), tells the service it is done (code 21) and unbinds. On the answering side
 * (made from the remote binder) it forwards each answer to that binder.
 */
public class InterflowCallback extends Binder implements IInterface {
    public static final int CODE_TOKEN = 20;
    public static final int CODE_FINISH = 21;
    public static final int CODE_GAME_SIGN = 24;
    public static final int CODE_USER_INFO = 26;
    /**
     * Asking side only; these stay null on the answering side, where finish() is never reached.
     */
    private final ServiceConnection connection;
    private final IBinder service;
    /**
     * The key for decrypting the token; the two-argument constructor uses 0.
     */
    private final long requestId;
    private final IBinder remote;
    private AuthLoginTokenCallback tokenCallback;
    private GameSignCheckCallback gameSignCallback;
    private AuthUserInfoBundleCallback userInfoCallback;

    public InterflowCallback(ServiceConnection connection, IBinder service) {
        this(connection, service, 0L);
    }

    public InterflowCallback(ServiceConnection connection, IBinder service, long requestId) {
        this.connection = connection;
        this.service = service;
        this.requestId = requestId;
        this.remote = null;
    }

    /**
     * Answering side: connection, service and request id are unset, and onTransact forwards before
     * it would read them.
     */
    public InterflowCallback(IBinder remote) {
        this.connection = null;
        this.service = null;
        this.requestId = 0L;
        this.remote = remote;
    }

    public void setGetTokenCallback(AuthLoginTokenCallback callback) {
        tokenCallback = callback;
    }

    public void setGameRegisterSignCallback(GameSignCheckCallback callback) {
        gameSignCallback = callback;
    }

    public void setUserInfoWithIqiyiAuthCallback(AuthUserInfoBundleCallback callback) {
        userInfoCallback = callback;
    }

    @Override
    public IBinder asBinder() {
        // Lets this object be written into a Parcel as the remote binder itself when it stands for
        // another app.
        return remote != null ? remote : this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (remote != null) {
            return remote.transact(code, data, reply, flags);
        }
        // Reading with InterflowObj's class loader lets the Bundle unmarshal the InterflowObj
        // stored under KEY_INTERFLOW_OBJ.
        Bundle bundle = data.readBundle(InterflowObj.class.getClassLoader());
        switch (code) {
            case CODE_TOKEN:
                InterflowObj obj = bundle == null ? null : bundle.getParcelable(InterflowConstants.KEY_INTERFLOW_OBJ);
                String token = obj == null ? null : DataEncryptor.decrypt(obj.interflowToken, requestId);
                if (tokenCallback != null) {
                    // A missing object, a null decrypt result and an empty string all end in
                    // onFail.
                    if (token == null || token.isEmpty()) {
                        tokenCallback.onFail();
                    } else {
                        tokenCallback.onGetToken(token);
                    }
                }
                break;
            case CODE_GAME_SIGN:
                if (gameSignCallback != null) {
                    // Only a code of exactly 200 counts as registered; with no bundle, the message
                    // passed to onFail is null.
                    if (bundle != null && bundle.getInt("code") == 200) {
                        gameSignCallback.onSuccess();
                    } else {
                        gameSignCallback.onFail(bundle == null ? null : bundle.getString("msg"));
                    }
                }
                break;
            case CODE_USER_INFO:
                if (userInfoCallback != null) {
                    if (bundle == null) {
                        userInfoCallback.onFail();
                    } else {
                        userInfoCallback.onGetUserInfo(bundle);
                    }
                }
                break;
            default:
                // Unknown codes go to Binder's default handling and do not end the exchange.
                return super.onTransact(code, data, reply, flags);
        }
        // Runs for each of the three handled codes, even when no callback was set.
        finish();
        return true;
    }

    /** One answer per request: the service forgets this binder and the connection ends. */
    private void finish() {
        Parcel data = Parcel.obtain();
        try {
            // Sends this binder so the service can tell which waiting callback is done;
            // FLAG_ONEWAY returns without waiting for the service.
            data.writeStrongBinder(this);
            service.transact(CODE_FINISH, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException | RuntimeException e) {
            PBExceptionUtils.printStackTrace(e);
        } finally {
            data.recycle();
        }
        try {
            // unbindService throws IllegalArgumentException when the connection is no longer
            // bound, so a repeated finish() only logs.
            PB.app().unbindService(connection);
        } catch (IllegalArgumentException e) {
            PBExceptionUtils.printStackTrace(e);
        }
    }
}
