/*
 * Base for login pages that, after the login, ask whether to offer the user's other accounts.
 * isSatisfyMultiAccount shows loading and starts a presenter. The presenter answers through
 * popSelectBox, which either shows MultiAccountDialog or ends the login. A switch chosen in the
 * dialog comes back through onSwitchLogin.
 */
package com.iqiyi.pui.login;

import com.iqiyi.passportsdk.multiaccount.IMultiAccountContract;
import com.iqiyi.passportsdk.multiaccount.MultiAccountPresenter;
import com.iqiyi.passportsdk.multiaccount.MultiAccountResult;
import com.iqiyi.pui.base.AccountBaseUIPage;
import com.iqiyi.pui.multiAccount.MultiAccountDialog;
import com.iqiyi.pui.multiAccount.MultiAccountHandler;

import org.velreren.android.video.ui.account.R;

/**
 * A login page that, after the login, offers the user's other accounts when the server
 * recommends switching; the login ends (endLogin) when it does not, or the user declines.
 */
public abstract class AbsMultiAccountUI extends AccountBaseUIPage implements IMultiAccountContract.IView {
    /**
     * Created anew for each check and shared with the dialog and MultiAccountHandler, so
     * onSwitchLogin needs isSatisfyMultiAccount to have run first.
     */
    private IMultiAccountContract.IPresenter presenter;

    protected void isSatisfyMultiAccount() {
        mActivity.showLoginLoadingBar(getString(R.string.psdk_loading_wait));
        presenter = new MultiAccountPresenter(this);
        presenter.isMultiAccount();
    }

    @Override
    public void popSelectBox(MultiAccountResult result) {
        mActivity.dismissLoadingBar();
        // A null result, no recommendation or a detached page all end the login by finishing the
        // activity; cancelling the dialog ends it the same way.
        if (result != null && result.isRecommend && isAdded()) {
            MultiAccountDialog dialog = new MultiAccountDialog();
            dialog.setOnCanclClickListener(v -> endLogin());
            dialog.setData(presenter, result);
            dialog.show(getChildFragmentManager(), "multiAccount");
        } else {
            endLogin();
        }
    }

    @Override
    public void onSwitchLogin(String phone, String uid, String pwd) {
        new MultiAccountHandler(mActivity, presenter, getRpage()).onSwitchLogin(phone, uid, pwd);
    }

    protected void endLogin() {
        mActivity.finish();
    }
}
