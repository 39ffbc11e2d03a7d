/*
 * Re-fetches the signed-in user's profile through the passport module and publishes a
 * display-ready summary to observers. A screen subscribes with subscribeUserInfo and then calls
 * initDataByIntent; each call ends in one new UserShowInfo, either filled from the stored login
 * response or marked as failed.
 */
package com.iqiyi.pexui.viewmodel;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.psdk.base.PB;

import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.icommunication.ModuleManager;

public class UserInfoViewModel extends ViewModel {

    /**
     * Display copy of the profile; when userSuccess is false every text field stays null.
     */
    public static class UserShowInfo {

        public boolean userSuccess;

        public String userIcon;

        public String userNickName;

        public String userGender;

        public String userSign;

        public String userBirth;

        public String userLocal;
    }

    private MutableLiveData<UserShowInfo> userInfo = new MutableLiveData<>();

    public void subscribeUserInfo(LifecycleOwner lifecycleOwner, Observer<UserShowInfo> userInfoObserver) {
        userInfo.observe(lifecycleOwner, userInfoObserver);
    }

    /**
     * Logs in again with the user's auth cookie (action 204) and publishes the fresh profile, or a
     * failure.
     */
    public void initDataByIntent() {
        PassportExBean bean = PassportExBean.obtain(204);
        // The request is built from the auth cookie of the user already held by PB, so it
        // refreshes the current account rather than signing in a new one.
        bean.authcookie = PB.user().getAuth();
        ModuleManager.getInstance().getPassportModule().sendDataToModule(bean, new Callback<UserInfo.LoginResponse>() {
            @Override
            public void onFail(Object data) {
                super.onFail(data);
                UserShowInfo info = new UserShowInfo();
                info.userSuccess = false;
                userInfo.setValue(info);
            }

            @Override
            public void onSuccess(UserInfo.LoginResponse data) {
                // Fields are read from the login response PB now stores for the user, not from the
                // callback's data argument.
                UserInfo.LoginResponse r = PB.user().getLoginResponse();
                UserShowInfo info = new UserShowInfo();
                info.userSuccess = true;
                info.userIcon = r.icon;
                info.userNickName = r.uname;
                info.userGender = r.gender;
                info.userSign = r.self_intro;
                info.userBirth = r.birthday;
                // Province and city are joined with one space, so province "A" and city "B" show
                // as "A B".
                info.userLocal = r.province + " " + r.city;
                userInfo.setValue(info);
            }
        });
    }
}
