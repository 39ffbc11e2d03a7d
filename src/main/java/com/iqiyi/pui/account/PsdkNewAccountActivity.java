/*
 * Lists the accounts saved by NoValidateUserManager and is the presenter that its
 * SwitchListAdapter calls back into. A switch runs a two-step token login; a delete prunes the
 * saved store and drops the server's token; selection changes relabel the top-right button. The
 * adapter is built in onCreate, so every callback assumes onCreate has run.
 */
package com.iqiyi.pui.account;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.bean.PsdkLoginInfoBean;
import com.iqiyi.passportsdk.register.INetReqCallback;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.passportsdk.utils.NoValidateUserManager;
import com.iqiyi.passportsdk.utils.PToast;
import com.iqiyi.psdk.base.PB;
import com.iqiyi.pui.account.change.SwitchItemDecoration;
import com.iqiyi.pui.account.change.SwitchListAdapter;
import com.iqiyi.pui.account.change.mvp.PSdkSwitchContract;

import java.util.List;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

/**
 * Switches between the accounts saved with a switch token: a tap logs one in, a long press
 * starts deleting ("manage" at the top right deletes the picked ones).
 */
public class PsdkNewAccountActivity extends PBActivity implements PSdkSwitchContract.IPresenter {
    private TextView topRightTv;
    private SwitchListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.psdk_new_account);
        topRightTv = findViewById(R.id.psdk_top_right_tv);
        RecyclerView list = findViewById(R.id.switch_account_recycle);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new SwitchItemDecoration(this));
        adapter = new SwitchListAdapter(this, NoValidateUserManager.getUserData(), this);
        list.setAdapter(adapter);
        // With at most one saved account there is nothing to manage, so the button is hidden.
        topRightTv.setVisibility(adapter.getDataList().size() <= 1 ? View.GONE : View.VISIBLE);
        topRightTv.setOnClickListener(v -> {
            // While any row is picked, the button deletes the picked rows; otherwise it opens the
            // edit state.
            if (adapter.getToDelDataSize() > 0) {
                adapter.delSelectedLoginInfo();
            } else {
                onEnterEditState(true);
            }
        });
    }

    public TextView getTopRightTv() {
        return topRightTv;
    }

    @Override
    public void updateCacheLoginInfo(List<PsdkLoginInfoBean> infos) {
        // Removes from the store each saved account missing from infos, matched by the bean's
        // equals: saved A, B, C with infos A, C drops B.
        for (PsdkLoginInfoBean info : NoValidateUserManager.getUserData()) {
            if (!infos.contains(info)) {
                NoValidateUserManager.removeInfoByUid(info.getUserId());
            }
        }
    }

    @Override
    public void deleteOldOptKey(String token) {
        PassportApi.deleteSwitchToken(token);
    }

    @Override
    public void switchLogin(String token) {
        // The loading bar stays up through both requests; every failure path goes through failed,
        // which dismisses it.
        showLoginLoadingBar(getString(R.string.psdk_loading_login));
        PassportApi.loginBySwitchToken(token, new INetReqCallback<String>() {
            @Override
            public void onSuccess(String authcookie) {
                // The switch token is first exchanged for an auth cookie, and that cookie then
                // logs the user in through PB.
                PB.loginByAuth(authcookie, new RequestCallback() {
                    @Override
                    public void onSuccess() {
                        PToast.toast(PsdkNewAccountActivity.this, R.string.psdk_login_success);
                        doLogicAfterLoginSuccess();
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        failed(msg);
                    }

                    @Override
                    public void onNetworkError() {
                        failed(getString(R.string.psdk_net_err));
                    }
                });
            }

            @Override
            public void onFailed(String code, String msg) {
                failed(msg);
            }

            @Override
            public void onNetworkError(Throwable e) {
                failed(getString(R.string.psdk_net_err));
            }
        });
    }

    private void failed(String msg) {
        dismissLoadingBar();
        PToast.toast(this, msg);
    }

    @Override
    public void openLoginPageForAdd() {
        LiteAccountActivity.show(this, 1);
    }

    @Override
    public void onNumChange(int selected, int deletable) {
        // Example: 2 picked gives the delete label followed by "(2)"; none picked gives the edit
        // label.
        topRightTv.setText(selected > 0 ? getString(R.string.psdk_delete) + "(" + selected + ")" : getString(R.string.psdk_edit));
    }

    @Override
    public void onEnterEditState(boolean edit) {
        // The adapter shows or hides the pick boxes of its rows.
        adapter.showSelectLayout(edit);
    }
}
