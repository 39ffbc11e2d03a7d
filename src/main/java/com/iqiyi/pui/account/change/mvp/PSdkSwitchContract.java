package com.iqiyi.pui.account.change.mvp;

import com.iqiyi.passportsdk.bean.PsdkLoginInfoBean;

import java.util.List;

/**
 * The switch-account screen and what runs it.
 */
public interface PSdkSwitchContract {
    interface IPresenter {
        /** The accounts left after a delete. */
        void updateCacheLoginInfo(List<PsdkLoginInfoBean> infos);

        /** The server drops a deleted account's switch token. */
        void deleteOldOptKey(String token);

        void switchLogin(String token);

        void openLoginPageForAdd();

        void onNumChange(int selected, int deletable);

        void onEnterEditState(boolean edit);
    }
}
