/*
 * Hooks that the host app implements so the passport layer can reach host features: pingback
 * statistics, dialogs and pages, region modes, WeChat share and mini-app results, and, through
 * sdkLogin(), the third-party login SDKs with their switches and display options.
 * ThirdLoginStrategy and PsdkUIController check PB.client() and sdkLogin() for null before each
 * use, so a host may leave either one absent. The three default methods at the end let a host
 * leave out the big-size, elder-model and QR-icon options, which then read as false.
 */
package com.iqiyi.passportsdk.external;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import com.iqiyi.passportsdk.config.PsdkContantsBean;
import com.iqiyi.passportsdk.config.PsdkUIBean;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.thirdparty.ThirdLoginContract;
import com.iqiyi.passportsdk.thirdparty.baidu.BaiduBindCallback;

import java.lang.ref.WeakReference;

import org.velreren.video.module.icommunication.Callback;

/**
 * Hooks of the host app that the passport calls: region, statistics, pages and third-party SDKs.
 */
public interface IClient {
    void pingback(String pingback);

    void showBillboard(Activity activity);

    void showTipsDialog(Activity activity, String msg, int type);

    void startOnlineServiceActivity(Activity activity);

    /**
     * IListener declares no members, so any implementation satisfies it.
     */
    IListener listener();

    /**
     * This may return null: PsdkUIController then uses its own light PsdkUIBean, and
     * ThirdLoginStrategy.showQQSdkLogin returns false.
     */
    ISdkLogin sdkLogin();

    void clientAction(Bundle bundle);

    boolean isMainlandIP();

    boolean isTaiwanMode();

    boolean isGlobalMode();

    void handleWeixinShareReq(Activity activity, String req);

    void handleWeixinShareResp(int code);

    boolean handleLaunchWxMiniAppResp(Bundle bundle);

    /** Listener hooks of the host (none used yet). */
    interface IListener {
    }

    /** Third-party login SDKs, their switches and display modes of the host. */
    interface ISdkLogin {
        boolean isOpenSdk();

        int thirdLoginType();

        boolean isWxLoginEnable();

        boolean isWeiboLoginEnable();

        boolean isQQLoginEnable();

        boolean isIqiyiLoginEnable();

        boolean isQrLoginEnable();

        boolean isMobileLoginEnable();

        boolean isBaiduSdkLoginEnable();

        boolean isFingerLoginEnable();

        boolean isHuaweiSdkLoginEnable(Context context);

        boolean isFacebookSdkLoginEnable(Context context);

        boolean isWeiboSdkEnable(Context context);

        /**
         * ThirdLoginStrategy.showQQSdkLogin calls this with PB.app() as the context, and only
         * after PB.client(), PB.app() and sdkLogin() are all non-null. A true result here is what
         * shows the QQ SDK login.
         */
        boolean isQQSdkEnable(Context context);

        boolean isXiaomiSdkLoginEnable();

        boolean isPassportPluginEnable();

        boolean isBaiduSdkLogin();

        boolean isImproveInfoAferRegister();

        boolean isShareLoginPluginInstalled(Context context);

        boolean hideWxImportAccount();

        boolean hideWxImportInfo();

        boolean hideQQImportAccount();

        boolean hideQQImportInfo();

        void doWeiboSDKLogin(Context context, ThirdLoginContract.View view, ThirdLoginContract.Presenter presenter);

        /**
         * This variant is driven by the presenter; the overload below hands the raw QQ answer to
         * an ICallback instead.
         */
        void doQQSDKLogin(Context context, ThirdLoginContract.View view, ThirdLoginContract.Presenter presenter);

        /** The QQ answer (uid, access_token, expires_in) as it comes, null when there is none. */
        void doQQSDKLogin(Context context, ICallback<Bundle> callback);

        void doFacebookLogin(Fragment fragment);

        void facebook_init(ThirdLoginContract.View view, ThirdLoginContract.Presenter presenter);

        void onFacebookLoginResult(int requestCode, int resultCode, Intent data);

        String getWeixinAppid();

        void initBaiduSapi();

        void logout_baidu();

        void logout_huawei();

        void logout_xiaomi();

        void logout_facebook();

        void doOtherStuf(int reasonCode, Callback callback);

        /**
         * A null return makes PsdkUIController.getUIBean fall back to its single default
         * PsdkUIBean, so returning a PsdkDarkThemeUIBean instance is enough to switch the passport
         * views to the dark colours.
         */
        PsdkUIBean getPsdkUIBean();

        /**
         * The returned bean's loginWays is final, so the login ways offered are fixed when the
         * host builds the bean.
         */
        PsdkContantsBean getPsdkContantsBean();

        void startPassportPluginActivity(String action, boolean hasCK, int resQdcPlatform, Callback<String> callback);

        void sendBaiduAtoken(String atoken);

        void baiduSSO(String appId, String dcid, String sign, Bundle args, WeakReference<Context> context, BaiduBindCallback callback);

        void onBaiduSSOSuccess(BaiduBindCallback callback);

        void baiduCustomLogin(String accessToken, String bduss, Bundle extra, BaiduBindCallback callback);

        void baiduSyncInfo(int type, PassportExBean bean, ICallback<PassportExBean> callback);

        /** The Xiaomi account app answers the handler (token or failure). */
        void xiaomiSSO(long appId, String redirectUri, Activity activity, Handler handler);

        void prefetchMobilePhone(Context context, int phoneArea, Callback resultCallBack);

        void mobileAuthorize(Context context, int windowORecognize, String authenticData, int phoneArea,
                             ThirdLoginContract.Presenter presenter, Callback resultCallBack);

        void sendDataToFido(String baseEncodeData, boolean isPswEnable, int optType, Callback<String> callback);

        /**
         * Defaults to false, as do isElderModel and openQrLoginIcon below, so a host that
         * implements only the other members still satisfies this interface.
         */
        default boolean matchBigSize() {
            return false;
        }

        default boolean isElderModel() {
            return false;
        }

        default boolean openQrLoginIcon() {
            return false;
        }
    }
}
