package com.iqiyi.passportsdk.external;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.iqiyi.passportsdk.config.PsdkUIBean;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.model.PassportExBean;

import org.velreren.video.module.icommunication.Callback;

/**
 * Hooks of the host app that the passport calls: region, statistics, pages and third-party SDKs.
 */
public interface IClient {
    void pingback(String pingback);

    void showBillboard(Activity activity);

    void showTipsDialog(Activity activity, String msg, int type);

    void startOnlineServiceActivity(Activity activity);

    IListener listener();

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

    /** Third-party login SDKs and display modes of the host. */
    interface ISdkLogin {
        String getWeixinAppid();

        void baiduSyncInfo(int type, PassportExBean bean, ICallback<PassportExBean> callback);

        void initBaiduSapi();

        void sendBaiduAtoken(String atoken);

        boolean isBaiduSdkLogin();

        boolean isQQSdkEnable(Context context);

        PsdkUIBean getPsdkUIBean();

        void prefetchMobilePhone(Context context, int phoneArea, Callback resultCallBack);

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
