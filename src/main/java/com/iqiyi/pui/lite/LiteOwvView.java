/*
 * Row of alternative login ways on a lite page. setInitDatas binds fragment, presenter and rpage
 * and clears old entries. It then adds WeChat, QQ, email and Weibo in that order, each only when
 * excludeType is not that way's constant and the host enables it. Each entry is a TextView whose
 * click passes its key to onClickChannel, which sends a pingback, syncs the protocol choice on the
 * fragment and dispatches. Subclasses reuse bind, addChannel and onClickChannel with another list
 * of keys.
 */
package com.iqiyi.pui.lite;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.iqiyi.passportsdk.thirdparty.ThirdLoginContract;
import com.iqiyi.pbui.lite.PBLiteBaseFragment;
import com.iqiyi.psdk.base.PB;
import com.iqiyi.psdk.base.utils.PBPingback;
import com.iqiyi.pui.login.OtherWayViewUtil;
import com.iqiyi.pui.util.XiaomiHandler;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

import psdk.v.OWV;

/**
 * The other login ways of a lite page (WeChat, QQ, e-mail, Weibo as the host allows), but the
 * one the page already is.
 */
public class LiteOwvView extends OWV {
    protected PBLiteBaseFragment fragment;
    protected ThirdLoginContract.Presenter presenter;
    protected String rpage;

    public LiteOwvView(Context context) {
        super(context);
    }

    public LiteOwvView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * excludeType is a single value matched against each way's LITE_LOGIN_WITHOUT_ constant; for
     * example, LITE_LOGIN_WITHOUT_QQ drops QQ and keeps whichever of WeChat, email and Weibo are
     * enabled.
     */
    public void setInitDatas(PBLiteBaseFragment fragment, ThirdLoginContract.Presenter presenter, int excludeType, String rpage) {
        bind(fragment, presenter, rpage);
        LiteAccountActivity activity = activity();
        if (excludeType != OtherLoginConst.LITE_LOGIN_WITHOUT_WX && OtherWayViewUtil.showWeixin(activity, false)) {
            addChannel(OtherLoginConst.PSDK_WECHAT, R.string.psdk_sns_title_weixin);
        }
        if (excludeType != OtherLoginConst.LITE_LOGIN_WITHOUT_QQ && OtherWayViewUtil.showQQLite(activity)) {
            addChannel(OtherLoginConst.PSDK_QQ, R.string.psdk_sns_title_qq);
        }
        if (excludeType != OtherLoginConst.LITE_LOGIN_WITHOUT_EMAIL
                && PB.client().sdkLogin().getPsdkContantsBean().isShowEmailLoginOnLite) {
            // The email entry uses the LITE_PWD_OTHER key, which opens the email password page. It
            // is gated only by the host flag, not by any installed app.
            addChannel(OtherLoginConst.LITE_PWD_OTHER, R.string.psdk_phone_my_account_email_hint2);
        }
        if (excludeType != OtherLoginConst.LITE_LOGIN_WITHOUT_SINA && OtherWayViewUtil.showWeiboLite(activity)) {
            addChannel(OtherLoginConst.PSDK_SINA, R.string.psdk_sns_title_weibo);
        }
    }

    /**
     * removeAllViews makes a repeat call replace entries instead of appending, so it must run
     * before addChannel. The fields must be set before any click, since onClickChannel reads
     * fragment and rpage.
     */
    protected void bind(PBLiteBaseFragment fragment, ThirdLoginContract.Presenter presenter, String rpage) {
        this.fragment = fragment;
        this.presenter = presenter;
        this.rpage = rpage;
        removeAllViews();
    }

    protected LiteAccountActivity activity() {
        // The cast requires the view's context to be a LiteAccountActivity; any other context
        // throws ClassCastException during setup or on click.
        return (LiteAccountActivity) getContext();
    }

    protected void addChannel(final String key, int nameRes) {
        TextView entry = new TextView(getContext());
        entry.setText(nameRes);
        // Padding is in raw pixels, not dp.
        entry.setPadding(16, 16, 16, 16);
        entry.setOnClickListener(v -> onClickChannel(key));
        addView(entry);
    }

    /** A login way picked: a PSDK_ key, LITE_PWD_OTHER or the package of an app to log in through. */
    protected void onClickChannel(String key) {
        // The pingback and protocol sync run for every key, including PSDK_BAIDU, which then does
        // nothing.
        PBPingback.click(key, "other_way", rpage);
        fragment.initSelectProtocolInfo();
        switch (key) {
            case OtherLoginConst.PSDK_WECHAT:
                onClickWx();
                break;
            case OtherLoginConst.PSDK_QQ:
                onClickQQ();
                break;
            case OtherLoginConst.PSDK_SINA:
                onClickSina();
                break;
            case OtherLoginConst.LITE_PWD_OTHER:
                LiteEmailPwdLoginUI.show(activity());
                break;
            case OtherLoginConst.PSDK_XIAOMI:
                new XiaomiHandler(activity()).doXiaomiLogin();
                break;
            case OtherLoginConst.PSDK_QR:
                LiteQrLoginUI.show(activity());
                break;
            case OtherLoginConst.PSDK_BAIDU:
                break;
            default:
                // Any other key, such as an app package, goes to BottomThirdLoginMethod for
                // authorization.
                BottomThirdLoginMethod.onClickAuth(key, activity(), rpage);
                break;
        }
    }

    public void onClickWx() {
        doWeixinLogin(activity(), true);
    }

    public void onClickQQ() {
        // QQ and Weibo use the activity's third login view and the presenter from bind; if bind
        // never ran, presenter is still null.
        PB.client().sdkLogin().doQQSDKLogin(activity(), activity().getThirdLoginView(), presenter);
    }

    public void onClickSina() {
        PB.client().sdkLogin().doWeiboSDKLogin(activity(), activity().getThirdLoginView(), presenter);
    }
}
