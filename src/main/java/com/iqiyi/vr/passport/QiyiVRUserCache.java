/*
 * Persists the passport SDK's user record through UserRecordOperator. load returns the full latest
 * record when its status is LOGIN, first copying the login response's cookie_qencry into auth.
 * Otherwise it returns a fresh UserInfo carrying only account, last icon, area code, phone and
 * email. save first makes sure it runs on a thread with a Looper, then hands the write to
 * DbOperationWrapper as a task, so save returns before the record is written.
 */
package com.iqiyi.vr.passport;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.iqiyi.passportsdk.external.UserCache;
import com.iqiyi.passportsdk.model.UserInfo;

import org.velreren.basecore.db.AbstractTask;
import org.velreren.basecore.db.DbOperationWrapper;

/**
 * 用户信息本地的存储
 */
public class QiyiVRUserCache implements UserCache {

    private static final String TAG = "PBNewUserCache-->";
    /**
     * Static and bound to the main looper, so it is shared by all instances; save uses it to move
     * calls off threads that have no Looper.
     */
    public static Handler sUIHandler = new Handler(Looper.getMainLooper());

    @Override
    public UserInfo load() {
        Log.i("Passport_SDK", " load user from PBNewUserCache");
        UserInfo pbUserInfoFromCache = UserRecordOperator.getLatestActiveUser();
        if (pbUserInfoFromCache.getUserStatus() == UserInfo.USER_STATUS.LOGIN) {
            if (pbUserInfoFromCache.getLoginResponse() != null) {
                String cookie = pbUserInfoFromCache.getLoginResponse().cookie_qencry;
                pbUserInfoFromCache.setAuth(cookie);
            }
            return pbUserInfoFromCache;
        } else {
            UserInfo user = new UserInfo();
            //只存这几项
            user.setUserAccount(pbUserInfoFromCache.getUserAccount());
            user.setLastIcon(pbUserInfoFromCache.getLastIcon());
            user.setAreaCode(pbUserInfoFromCache.getAreaCode());
            user.setUserPhoneNum(pbUserInfoFromCache.getUserPhoneNum());
            user.setUserEmail(pbUserInfoFromCache.getUserEmail());
            return user;
        }
    }

    @Override
    public void save(final UserInfo userInfo) {
        Log.i(TAG, "save user to PBNewUserCache");
        // Only threads without a Looper are redirected; a call from any looper thread, main or
        // not, goes straight to save_.
        if (Looper.myLooper() == null) {
            sUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    save_(userInfo);
                }
            });
        } else {
            save_(userInfo);
        }
    }

    private void save_(final UserInfo userInfo) {
        // saveOrUpdate runs inside the task's doInBackground rather than in this call, so a load
        // made right after save may still read the previous record.
        DbOperationWrapper.addDBTask(new AbstractTask(null) {
            @Override
            protected void doInBackground() {
                UserRecordOperator.saveOrUpdate(userInfo);
            }
        });
    }

}
