/*
 * Adapts the passport SDK's external login hooks for this app, where the only login it actually
 * starts is QQ. Both doQQSDKLogin overloads follow the same order: they store a QiyiVRCallback in
 * the shared QiyiVRCallbackHolder singleton, then start QQAuthActivity. The callback slot must
 * therefore be filled before the activity runs, and each new call overwrites the previous one. The
 * presenter overload turns the returned Bundle into a third-party login request, while the
 * ICallback overload passes the Bundle straight through. The static helpers check whether the
 * WeChat, QQ and Weibo apps are installed.
 */
package com.iqiyi.vr.passport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.iqiyi.passportsdk.config.PsdkContantsBean;
import com.iqiyi.passportsdk.config.PsdkDarkThemeUIBean;
import com.iqiyi.passportsdk.config.PsdkUIBean;
import com.iqiyi.passportsdk.external.IClient;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.thirdparty.ThirdLoginContract;
import com.iqiyi.passportsdk.thirdparty.baidu.BaiduBindCallback;
import com.iqiyi.psdk.base.PB;
import com.iqiyi.psdk.base.utils.PBUtils;
import com.iqiyi.pui.login.third.QQAuthActivity;
import com.iqiyi.vr.passport.sdklogin.QiyiVRCallback;
import com.iqiyi.vr.passport.sdklogin.QiyiVRCallbackHolder;

import java.lang.ref.WeakReference;

import org.velreren.video.module.icommunication.Callback;

/**
 * Holds no instance fields, so every instance answers the same way; the only state it touches is
 * the callback written into QiyiVRCallbackHolder.
 */
public class QiyiVRSdkLogin implements IClient.ISdkLogin {

    //申请的APP ID
    public static final String WEIBO_APPID = "YOUR_WEIBO_APP_KEY";

    //申请的APP ID
    public static final String QQ_APPID = "YOUR_QQ_APP_ID";

    //申请的APP ID
    public static final String Weixin_APPID = "YOUR_WEIXIN_APP_ID";

    @Override
    public boolean isOpenSdk() {
        return true;
    }

    @Override
    public int thirdLoginType() {
        return 1;
    }

    /**
     * This switch and each one down to isQQSdkEnable return false without reading their arguments,
     * so WeChat, Weibo, QQ, iQiyi, QR, one-tap mobile, Baidu, fingerprint, Huawei and Facebook
     * entry points report as off, though getWeixinAppid still returns an ID.
     */
    @Override
    public boolean isWxLoginEnable() {
        return false;
    }

   /**
     * 是否开启微博登录
     */
    @Override
    public boolean isWeiboLoginEnable() {
        return false;
    }

    /**
     * 是否开启QQ登录
     */
    @Override
    public boolean isQQLoginEnable() {
        return false;
    }

    /**
     * 是否开启奇异果登录
     */
    @Override
    public boolean isIqiyiLoginEnable() {
        return false;
    }

    /**
     * 是否开启二维码登录
     */
    @Override
    public boolean isQrLoginEnable() {
        return false;
    }

    /**
     * 是否开启手机号一键登录
     */
    @Override
    public boolean isMobileLoginEnable() {
        return false;
    }

    @Override
    public boolean isBaiduSdkLoginEnable() {
        return false;
    }

    @Override
    public boolean isFingerLoginEnable() {
        return false;
    }

    @Override
    public boolean isHuaweiSdkLoginEnable(Context context) {
        return false;
    }

    @Override
    public boolean isFacebookSdkLoginEnable(Context context) {
        return false;
    }

    @Override
    public boolean isWeiboSdkEnable(Context context) {
        return false;
    }

    @Override
    public boolean isQQSdkEnable(Context context) {
        return false;
    }

    @Override
    public void doWeiboSDKLogin(Context context, ThirdLoginContract.View mLoginView2Container, ThirdLoginContract.Presenter mPresenter2Container) {

    }

    /**
     * 跳转到qq登录界面 sdk
     */
    @Override
    public void doQQSDKLogin(Context context, ThirdLoginContract.View mLoginView2Container, ThirdLoginContract.Presenter mPresenter2Container) {
        Log.i("QQAuthActivity:","doQQSDKLogin");
        // Weak references stop the callback held in QiyiVRCallbackHolder from keeping the login
        // view and presenter in memory; if they have been collected when the callback runs, the
        // result is dropped.
        final WeakReference<ThirdLoginContract.View> viewWeakReference = new WeakReference<>(mLoginView2Container);
        final WeakReference<ThirdLoginContract.Presenter> presenterWeakReference = new WeakReference<>(mPresenter2Container);
        // Assigned before startActivity so the holder already carries this attempt's handler when
        // QQAuthActivity starts; it replaces any callback left by an earlier attempt, including
        // one set by the ICallback overload.
        QiyiVRCallbackHolder.get().callback = new QiyiVRCallback() {
            @Override
            public void callback(Bundle values) {
                if (values != null) {
                    String uid = values.getString("uid");
                    String access_token = values.getString("access_token");
                    String expires_in = values.getString("expires_in");
                    // Stays 0 when the Bundle has no expires_in, so the presenter then receives
                    // the string "0".
                    long expiresTime = 0;
                    if (expires_in != null) {
                        // expires_in is treated as seconds and turned into an absolute time in
                        // milliseconds: for "3600" the result is now plus 3,600,000. A non-numeric
                        // value makes parseLong throw NumberFormatException.
                        long expiredTime = Long.parseLong(expires_in);
                        expiresTime = System.currentTimeMillis() + expiredTime * 1000;
                    }
                    ThirdLoginContract.Presenter presenter = presenterWeakReference.get();
                    if (null != presenter) {
                        // Only the uid, access token and computed expiry are forwarded, with an
                        // empty third argument; nothing is sent when the presenter has been
                        // collected.
                        presenter.thirdpartyLogin(4, uid, "", access_token, String.valueOf(expiresTime));
                    }
                } else {
                    ThirdLoginContract.View mLoginView2Abstract = viewWeakReference.get();
                }
            }
        };
        // FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity context such as the application
        // context, which Android would otherwise reject in startActivity.
        Intent intent = new Intent(context, QQAuthActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void doFacebookLogin(Fragment fragment) {

    }

    @Override
    public String getWeixinAppid() {
        return Weixin_APPID;
    }

    @Override
    public void facebook_init(ThirdLoginContract.View mLoginView2Container, ThirdLoginContract.Presenter mPresenter2Container) {

    }

    @Override
    public void onFacebookLoginResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void initBaiduSapi() {

    }

    @Override
    public void logout_baidu() {

    }

    @Override
    public void logout_huawei() {

    }

    @Override
    public void logout_xiaomi() {

    }

    @Override
    public void logout_facebook() {

    }

    @Override
    public boolean isImproveInfoAferRegister() {
        return true;
    }

    @Override
    public void doOtherStuf(int reasonCode, Callback callback) {

    }

    @Override
    public PsdkUIBean getPsdkUIBean() {
        // Reads the application's dark-mode state on every call and returns a new bean each time.
        if (PBUtils.isDrakMode(PB.app())) {
            return new PsdkDarkThemeUIBean();
        } else {
            return new PsdkUIBean();
        }
    }

    @Override
    public boolean isShareLoginPluginInstalled(Context context) {
        return true;
    }

    @Override
    public void startPassportPluginActivity(String action, boolean hasCK, int resQdcPlatform, Callback<String> callback) {

    }

    @Override
    public void sendBaiduAtoken(String aToken) {

    }

    @Override
    public PsdkContantsBean getPsdkContantsBean() {
        // Builds a new bean on each call, turning on email login in the lite view and handing the
        // QQ app ID and Weibo app key to the SDK.
        QiyiVRPsdkContantsBean bean = new QiyiVRPsdkContantsBean("ALL");
        bean.isShowEmailLoginOnLite = true;
        bean.psdkQQAppId = QQ_APPID;
        bean.psdkWeiboAppKey = WEIBO_APPID;
        return bean;
    }

    /**
     * Unlike the presenter overload, this one does no parsing: whatever Bundle reaches the holder
     * callback, null included, goes to iCallback.onSuccess, the only callback method used here.
     */
    @Override
    public void doQQSDKLogin(Context context, ICallback<Bundle> iCallback) {
        QiyiVRCallbackHolder.get().callback = new QiyiVRCallback() {
            @Override
            public void callback(Bundle values) {
                if (null != iCallback) {
                    iCallback.onSuccess(values);
                }

            }
        };
        // Same launch as the other overload; the holder callback set just above must already be in
        // place.
        Intent intent = new Intent(context, QQAuthActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void baiduSSO(String appId, String dcid, String sign, Bundle args, WeakReference<Context> mContainer, BaiduBindCallback baiduBindCallback) {

    }

    @Override
    public void onBaiduSSOSuccess(BaiduBindCallback baiduBindCallback) {

    }

    @Override
    public void baiduCustomLogin(final String accessToken, final String bduss, final Bundle bundleExtra, final BaiduBindCallback baiduBindCallback) {

    }

    @Override
    public void baiduSyncInfo(int actionType, PassportExBean passportExBean, ICallback<PassportExBean> onLoadListener) {

    }

    @Override
    public void xiaomiSSO(long appid, String key, final Activity mActivity, Handler handler) {

    }

    @Override
    public void prefetchMobilePhone(final Context context, final int phoneArea, final Callback resultCallBack) {

    }

    @Override
    public void mobileAuthorize(Context context, int windowORecognize, String authenticData, int phoneArea, ThirdLoginContract.Presenter presenter, Callback resultCallBack) {

    }

    @Override
    public void sendDataToFido(String baseEncodeData, boolean isPswEnable, int optType, Callback<String> callback) {

    }

    @Override
    public boolean hideWxImportAccount() {
        return false;
    }

    @Override
    public boolean hideWxImportInfo() {
        return false;
    }

    @Override
    public boolean hideQQImportAccount() {
        return false;
    }

    @Override
    public boolean hideQQImportInfo() {
        return false;
    }

    @Override
    public boolean isPassportPluginEnable() {
        return false;
    }

    @Override
    public boolean isBaiduSdkLogin() {
        return false;
    }

    @Override
    public boolean isXiaomiSdkLoginEnable()
    {
        return false;
    }

    /**
     * True only when the package manager finds the WeChat package; the NameNotFoundException
     * thrown for a missing package is caught and leaves the result false.
     */
    public static boolean isWechatInstalled(Context context) {
        boolean installed = false;

        try {
            installed = context.getPackageManager().getPackageInfo("com.tencent.mm", 64) != null;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return installed;
    }

    /**
     * Same lookup as isWechatInstalled, for the QQ package.
     */
    public static boolean isQQAppInstalled(Context context) {
        boolean installed = false;

        try {
            installed = context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 64) != null;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return installed;
    }

    /**
     * Same lookup as isWechatInstalled, for the Weibo package.
     */
    public static boolean isSinaAppInstalled(Context context) {
        boolean installed = false;

        try {
            installed = context.getPackageManager().getPackageInfo("com.sina.weibo", 64) != null;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return installed;
    }
}
