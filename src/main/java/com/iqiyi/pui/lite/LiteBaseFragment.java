/*
 * Abstract base for lite login pages that adds shared actions: finishing with the self-info guide
 * callback, fingerprint one-tap login entry points, and switching to another login page.
 */
package com.iqiyi.pui.lite;

import com.iqiyi.passportsdk.login.IOnSelfInfoGuideListener;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.utils.PToast;
import com.iqiyi.pbui.lite.LiteSmsLoginUI;
import com.iqiyi.pbui.lite.PBLiteBaseFragment;
import com.iqiyi.pui.login.finger.FingerLoginHelper;
import com.iqiyi.pui.login.mobile.MobileLoginHelper;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PBActivity;

public abstract class LiteBaseFragment extends PBLiteBaseFragment {

    public void finishActivityAndCallback() {
        // The activity is finished before the listener runs, and the listener receives null; with
        // no listener set, only the finish happens.
        finishActivity();
        /**
         * 提供启动方式 登录后回掉方式
         */
        IOnSelfInfoGuideListener onSelfInfoGuideListener = LoginFlow.get().getOnSelfInfoGuideListener();
        if (onSelfInfoGuideListener != null) {
            onSelfInfoGuideListener.onSuccess(null);
        }
    }

    /**是否需要指纹登录lite*/
    public boolean isMatchLoginByFinger(){
        return FingerLoginHelper.matchFingerLoginWithoutCheckShow(mActivity);
    }
    /**请求一键登录*/
    public void requestFingerLoginDirect(PBActivity activity){
        // When the network check fails this method goes no further and, unlike the method below,
        // shows no toast of its own.
        if (checkNetworkAvailable()) {
            FingerLoginHelper.requestFingerLoginDirect(activity,true);
        }
    }

    /**
     * 一键登录且无论手机什么状态均转入到后台
     */
    public void requestFingerLoginDirectWithoutCheckHasShow(PBActivity activity){
        if(!checkNetworkAvailable()){
            PToast.toast(mActivity, R.string.psdk_net_err);
            return;
        }
        FingerLoginHelper.requestFingerLoginDirectWithoutCheckHasShow(activity,true,true);
    }
    /**更换其他登录方式lite*/
    protected void changeAccount() {
        // Goes to the one-tap mobile page only when MobileLoginHelper.isMobilePrefechSuccess()
        // reports success; otherwise it goes to the SMS page.
        if(MobileLoginHelper.isMobilePrefechSuccess()){
           LiteMobileLoginUI.show(mActivity);
        }else{
            LiteSmsLoginUI.show(mActivity);
        }
    }
}
