/*
 * Builds, and acts on, the list of other login channels shown at the bottom of lite login pages.
 * addLoginChannel reads a stored JSON array of channel names. For each name it runs a check that
 * appends an OtherLoginConst key to the caller's list only when that channel is enabled. With no
 * stored value, or with unparseable JSON, it uses a fixed default order instead. The other helpers
 * pull the protocol checkbox and layout out of whichever lite page is showing, and onClickAuth
 * hands an authorized app to the interflow page and then closes the lite activity.
 */
package com.iqiyi.pui.lite;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.iqiyi.passportsdk.PL;
import com.iqiyi.passportsdk.interflow.InterflowConstants;
import com.iqiyi.passportsdk.interflow.InterflowSdk;
import com.iqiyi.passportsdk.interflow.callback.AuthUserInfoBundleCallback;
import com.iqiyi.passportsdk.interflow.core.CallerInfo;
import com.iqiyi.passportsdk.interflow.safe.SignChecker;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.utils.PassportSpUtils;
import com.iqiyi.passportsdk.utils.PsdkUtils;
import com.iqiyi.pbui.lite.LiteSmsLoginUI;
import com.iqiyi.psdk.base.PB;
import com.iqiyi.psdk.base.login.PBLoginFlow;
import com.iqiyi.psdk.base.utils.PBExceptionUtils;
import com.iqiyi.psdk.base.utils.PBLog;
import com.iqiyi.psdk.base.utils.PBPingback;
import com.iqiyi.psdk.base.utils.PBSpUtil;
import com.iqiyi.psdk.base.utils.PBUtils;
import com.iqiyi.pui.login.OtherWayViewUtil;

import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.velreren.android.video.ui.account.interflow.InterflowActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

import psdk.v.PCheckBox;
import psdk.v.PLL;

public class BottomThirdLoginMethod {
    public static final String TAG = "OTHER_LOGIN_BOTTOM";

    /**
     * Picks the protocol layout by testing the fragment against each lite page type in turn.
     * LiteEmailPwdLoginUI is caught by the AbsLiteSuperPwdLoginUI branch, and any other fragment,
     * or null, yields null.
     */
    public static PLL getProtocolLayout(Fragment fragment){
        if(fragment instanceof LiteSmsLoginUI){
            return  ((LiteSmsLoginUI) fragment).getProtocolLayout();
        } else
        if(fragment instanceof  AbsLiteSuperPwdLoginUI){
            return  ((AbsLiteSuperPwdLoginUI) fragment).getProtocolLayout();
        } else
        if(fragment instanceof  LiteQrLoginUI){
            return  ((LiteQrLoginUI) fragment).getProtocolLayout();
        } else
        if(fragment instanceof  LiteNoValidateLoginUI){
            return  ((LiteNoValidateLoginUI) fragment).getProtocolLayout();
        } else
        if(fragment instanceof  LiteMobileLoginUI){
            return  ((LiteMobileLoginUI) fragment).getProtocolLayout();
        }
        return  null;
    }

    /**
     * Copies the box's checked state into PBLoginFlow so later protocol checks see it; a null
     * view, or any view that is not a PCheckBox, leaves the flag unchanged.
     */
    public static void initCheckBoxInfo(View checkBox){
        if (checkBox instanceof PCheckBox) {
            PCheckBox pCheckBox = ((PCheckBox) checkBox);
            PBLoginFlow.get().setSelectProtocol(pCheckBox.isChecked());
        }
    }

    /**
     * Uses the same dispatch as getProtocolLayout but returns the page's protocol checkbox, or
     * null for fragments outside the five listed types.
     */
    public static View getCheckboxView(Fragment fragment){
        if(fragment instanceof  LiteSmsLoginUI){
            return  ((LiteSmsLoginUI) fragment).getCheckBox();
        } else
        if(fragment instanceof  AbsLiteSuperPwdLoginUI){
            return  ((AbsLiteSuperPwdLoginUI) fragment).getCheckBox();
        } else
        if(fragment instanceof  LiteQrLoginUI){
            return  ((LiteQrLoginUI) fragment).getCheckBox();
        } else
        if(fragment instanceof  LiteNoValidateLoginUI){
            return  ((LiteNoValidateLoginUI) fragment).getCheckBox();
        } else
        if(fragment instanceof  LiteMobileLoginUI){
            return  ((LiteMobileLoginUI) fragment).getCheckBox();
        }
        return  null;
    }

    public static void onClickAuth(String pkgName, final LiteAccountActivity activity, String rpage) {
        // Nothing happens, not even the click pingback, unless pkgName is non-empty and registered
        // in SignChecker's auth list.
        if(!PBUtils.isEmpty(pkgName)&& SignChecker.getAuthLists().containsKey(pkgName)){
            PBPingback.click("iqauth_btn", "iqauth", rpage);
            AuthUserInfoBundleCallback callback = new AuthUserInfoBundleCallback() {
                @Override
                public void onGetUserInfo(Bundle bundle) {
                    boolean isLogin = bundle.getBoolean(InterflowConstants.KEY_INFO_ISLOGIN);
                    boolean showAuthDialog = false;
                    // The auth dialog is wanted only for a logged-in user whose caller has a
                    // non-empty agent type that is not already in the stored auth agent list. A
                    // caller type missing from that list gives true; an empty caller type gives
                    // false.
                    if (isLogin){
                        CallerInfo callerInfo = SignChecker.getAuthLists().get(pkgName);
                        String authAgentType = PBSpUtil.getAuthAgentType(2);
                        if (callerInfo != null
                                && !PBUtils.isEmpty(callerInfo.agentType)
                                && !PBUtils.isContainsAgentType(authAgentType, callerInfo.agentType)) {
                            showAuthDialog = true;
                        }
                    }
                    startAuthActivity(showAuthDialog,activity);
                }

                @Override
                public void onFail() {
                    // A failed user-info lookup still opens the interflow page, just without the
                    // auth dialog.
                    startAuthActivity(false,activity);
                }
            };
            InterflowSdk.getIqiyiUserInfo(callback);
        }
    }
    private static void startAuthActivity(boolean showAuthDialog,final LiteAccountActivity activity){
        Bundle bundle = new Bundle();
        LoginFlow flow = LoginFlow.get();
        // The flow's S2, S3 and S4 values are forwarded as rpage, block and rseat, so the
        // interflow page reports under the same pingback fields.
        bundle.putString("rpage", flow.getS2());
        bundle.putString("block", flow.getS3());
        bundle.putString("rseat", flow.getS4());
        bundle.putBoolean("key_landscape", activity.isLandscapeMode());
        bundle.putBoolean(InterflowSdk.KEY_SHOW_AUTH_PAGE, showAuthDialog);
        bundle.putBoolean(InterflowSdk.KEY_NO_SEARCH_ACCREDIT_APP,true);
        InterflowActivity.start(activity, bundle, null);
        // The lite activity is finished right after InterflowActivity starts, so both callback
        // outcomes of onClickAuth leave the lite flow.
        activity.finish();
    }


    public static void addLoginChannel(LiteAccountActivity activity, List<String> dataList) {
        // Both arguments are required; with either one null, the list is left as it is.
        if (activity == null || dataList == null) {
            return;
        }
        String loginSets = PassportSpUtils.getThirdLoginMsg();
        // An empty stored setting selects the default channel set.
        if(PBUtils.isEmpty(loginSets)){
            addLoginChannelDefault(activity,dataList);
            return;
        } else {
            try {
                JSONArray jsonArray = new JSONArray(loginSets);
                // Channels are added in the array's order, so the stored setting decides both
                // which channels are checked and their sequence.
                for (int i = 0; i < jsonArray.length(); i++) {
                    addLoginType(jsonArray.getString(i),activity,dataList);
                }
            } catch (JSONException e) {
                PBExceptionUtils.printStackTrace(e);
                addLoginChannelDefault(activity,dataList);
                return;
            }
        }
    }

    /**
     * The default order is QR, the authorized app, Xiaomi, WeChat, QQ, Weibo, Baidu, and each
     * channel still has to pass its own enable check.
     */
    private static void addLoginChannelDefault(LiteAccountActivity activity, List<String> dataList){
        checkAddQr(activity,dataList);
        checkAddAppLoginType(activity, dataList);
        checkAddXiaomi(activity, dataList);
        checkAddWx(activity, dataList);
        checkAddQQ(activity, dataList);
        checkAddSina(activity, dataList);
        checkAddBaidu(activity, dataList);
    }

    /**
     * Maps a configured name to its check. Empty or unknown names add nothing, and a name listed
     * twice runs its check twice, so that channel can appear twice in the list.
     */
    private static void addLoginType(String type,LiteAccountActivity activity, List<String> dataList){
        if(PBUtils.isEmpty(type)){
            return;
        }
        switch (type){
            case "xiaomi":
                checkAddXiaomi(activity, dataList);
                break;
            case "wechat":
                checkAddWx(activity, dataList);
                break;
            case "qq":
                checkAddQQ(activity, dataList);
                break;
            case "weibo":
                checkAddSina(activity, dataList);
                break;
            case "iqiyi":
                checkAddAppLoginType(activity, dataList);
                break;
            case "baidu":
                checkAddBaidu(activity,dataList);
                break;
            case "iqqr":
                checkAddQr(activity,dataList);
                break;
        }
    }

    /**
     * 判断具有爱奇艺单设备登录的app是否存在，存在则添加第一个
     */
    private static void checkAddAppLoginType(LiteAccountActivity activity, List<String> authLists) {
        // A transparent UI gets no app login entry; a null activity does not stop the scan.
        if (activity != null && activity.isTransUi()) return;
        try {
            Set<Map.Entry<String, CallerInfo>> entrys = SignChecker.getAuthLists().entrySet();
            // Only the first caller that passes all three checks is added, and its package is also
            // stored in PBLoginFlow; the loop breaks right after that.
            for (Map.Entry<String, CallerInfo> entry : entrys) {
                CallerInfo callerInfo = entry.getValue();
                if (callerInfo != null) {
                    if (PL.client().sdkLogin().isIqiyiLoginEnable() && InterflowSdk.isSupportByPkg(activity, callerInfo.pkgName) && InterflowSdk.isAppVersionSupport(activity, callerInfo.pkgName))
                    {
                        authLists.add(callerInfo.pkgName);
                        PBLoginFlow.get().setPkgName(callerInfo.pkgName);
                        PBLog.d(TAG,"Auth app is:"+callerInfo.pkgName);
                        break;
                    }
                }
            }
        } catch (ConcurrentModificationException e) {
            PBExceptionUtils.printStackTrace(e);
        }
    }

    // 检查允许微信登录
    private static void checkAddWx(LiteAccountActivity activity, List<String> dataList) {
        if (OtherWayViewUtil.showWeixin(activity, false)) {
            dataList.add(OtherLoginConst.PSDK_WECHAT);
        }
    }

    // 检查允许QQ显示
    private static void checkAddQQ( LiteAccountActivity activity, List<String> dataList) {
        if (OtherWayViewUtil.showQQLite(activity)) {
            dataList.add(OtherLoginConst.PSDK_QQ);
        }
    }

    // 检查允许微博显示
    private static void checkAddSina(LiteAccountActivity activity,List<String> dataList) {
        if (OtherWayViewUtil.showWeiboLite(activity)) {
            dataList.add(OtherLoginConst.PSDK_SINA);
        }
    }


    /**
     * 是否显示百度登录
     */
    private static void checkAddBaidu(LiteAccountActivity activity,List<String> dataList) {
        boolean sdkLoginEnable = PL.client().sdkLogin().isBaiduSdkLoginEnable();
        boolean isAgreedAgrement = PBUtils.isProtocolAgreed();
        PBLog.d(TAG, "checkAddBaidu, isSdkEnable : " + sdkLoginEnable + "isProtocol : " + isAgreedAgrement);

        // Baidu needs both the SDK switch and prior protocol agreement; both flags are logged
        // before the check.
        if(sdkLoginEnable){
            if(isAgreedAgrement){
                dataList.add(OtherLoginConst.PSDK_BAIDU);
            }
        }
    }

    /**
     * 二维码登录
     */
    private static void checkAddQr(LiteAccountActivity activity, List<String> dataList) {
        // QR login needs a non-null activity, the QR icon switch, and a client agent type other
        // than "21".
        if (activity != null && PB.client().sdkLogin().openQrLoginIcon()&&!"21".equals(PB.getter().getAgentType())) {
            dataList.add(OtherLoginConst.PSDK_QR);
        }
    }

    private static void checkAddXiaomi(LiteAccountActivity activity, List<String> dataList) {
        // Xiaomi login is offered only when its SDK switch is on and the device runs MIUI.
        if (PL.client().sdkLogin().isXiaomiSdkLoginEnable() && PsdkUtils.isMIUI()) {
            dataList.add(OtherLoginConst.PSDK_XIAOMI);
        }
    }
}
