package com.iqiyi.passportsdk.multiaccount;

/**
 * After a login: are there other accounts of the user worth switching to.
 */
public interface IMultiAccountContract {
    interface IView {
        void popSelectBox(MultiAccountResult result);

        void onSwitchLogin(String phone, String uid, String pwd);
    }

    interface IPresenter {
        void isMultiAccount();
    }
}
