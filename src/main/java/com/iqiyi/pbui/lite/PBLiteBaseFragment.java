package com.iqiyi.pbui.lite;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

import com.iqiyi.passportsdk.thirdparty.ThirdLoginContract;
import com.iqiyi.psdk.base.login.PBLoginFlow;
import com.iqiyi.psdk.base.utils.PBUtils;

import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

import psdk.v.PCheckBox;
import psdk.v.PLL;

/**
 * A page of the lite login, shown in LiteAccountActivity, with the activity's third-party login
 * presenter.
 */
public abstract class PBLiteBaseFragment extends Fragment {
    protected LiteAccountActivity mActivity;
    protected ThirdLoginContract.Presenter mPresenter;

    /** Shows this page in the lite login in place of the current one. */
    public void show(LiteAccountActivity activity, String tag) {
        activity.showPage(this, tag);
    }

    public abstract View onCreateContentView(Bundle savedInstanceState);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (LiteAccountActivity) context;
        mPresenter = mActivity.getPresenter();
        mActivity.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBackKeyEvent();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateContentView(savedInstanceState);
    }

    /** The page's view as the lite login shows it. */
    protected View createContentView(View contentView) {
        return contentView;
    }

    /** Leaves the lite login without logging in. */
    protected void finishActivity() {
        mActivity.finish();
    }

    protected boolean checkNetworkAvailable() {
        return PBUtils.isNetworkAvailable(mActivity);
    }

    /** Takes the protocol box's state as the user's answer. */
    public void initSelectProtocolInfo() {
        PCheckBox box = getCheckBox();
        if (box != null) {
            PBLoginFlow.get().setSelectProtocol(box.isChecked());
        }
    }

    public void doLogicAfterLoginSuccess() {
        mActivity.doLogicAfterLoginSuccess();
    }

    public void showLoading() {
        mActivity.showLoginLoadingBar(null);
    }

    public void dismissLoading() {
        mActivity.dismissLoadingBar();
    }

    /** Back pressed on this page. */
    protected void onBackKeyEvent() {
        finishActivity();
    }

    /** The top close button pressed on this page. */
    public void onClickTopFinishBtn() {
    }

    public PCheckBox getCheckBox() {
        return null;
    }

    public PLL getProtocolLayout() {
        return null;
    }

    protected int getPageAction() {
        return 0;
    }

    protected String getRpage() {
        return "";
    }
}
