/*
 * Answers binder calls from other apps by call code. Each code's parcels go to a single
 * TransactHandler that lives as long as the service: it is created in onCreate, before any bind
 * can reach onTransact, and stopped in onDestroy.
 */
package com.iqiyi.passportsdk.interflow.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

/**
 * The interflow service other apps bind to (action iqiyi.intent.action.passport.InterflowService):
 * each call code goes to this app's TransactHandler. 17 version, 18 login info (old apps),
 * 19 login token, 21 answer received, 22 user info, 23 game signature, 25 user info with the
 * authorisation state.
 */
public class InterflowService extends Service {
    private TransactHandler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new TransactHandler();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Handled codes return true. Any other code returns false, which tells the binder
                // layer the call was not handled. Codes 19 and 21 pass only the data parcel, so
                // their reply stays empty.
                switch (code) {
                    case 17:
                        handler.getVersion(data, reply);
                        return true;
                    case 18:
                        handler.getCurrentLoginInfo(data, reply);
                        return true;
                    case 19:
                        handler.getToken(data);
                        return true;
                    case InterflowCallback.CODE_FINISH:
                        handler.interflowCallbackFinish(data);
                        return true;
                    case 22:
                        handler.getCurrentUserInfo(data, reply);
                        return true;
                    case 23:
                        // Binder.getCallingUid gives the caller's uid only while this transaction
                        // is being served. The caller's package name must therefore be looked up
                        // here, on the binder thread, before the handler runs.
                        handler.gameRegisterSign(data, getPackageManager().getNameForUid(Binder.getCallingUid()));
                        return true;
                    case 25:
                        handler.getIqiyiUserInfoWithIfNeedAuth(data, reply);
                        return true;
                    default:
                        return false;
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        handler.kill();
        super.onDestroy();
    }
}
