package org.velreren.android.video.ui.account.lite;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.iqiyi.passportsdk.thirdparty.ThirdLoginContract;
import com.iqiyi.passportsdk.thirdparty.ThirdLoginPresenter;
import com.iqiyi.passportsdk.utils.NoValidateUserManager;
import com.iqiyi.passportsdk.utils.UserBehavior;
import com.iqiyi.pbui.lite.LiteSmsLoginUI;
import com.iqiyi.pbui.lite.PBLiteBaseFragment;
import com.iqiyi.psdk.base.PB;
import com.iqiyi.psdk.base.login.PBLoginFlow;
import com.iqiyi.pui.lite.LiteMobileLoginUI;
import com.iqiyi.pui.lite.LiteNoValidateLoginUI;
import com.iqiyi.pui.lite.LiteReSnsLoginUI;
import com.iqiyi.pui.lite.LiteThirdLoginContractView;
import com.iqiyi.pui.login.mobile.MobileLoginHelper;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.context.QyContext;
import org.velreren.video.module.api.passport.IPassportApiV2;
import org.velreren.video.module.icommunication.Callback;

/**
 * The lite login: a small screen that shows one lite page at a time. It opens on the quick login
 * of a saved account when there is one, else on the default login (re-login with the last
 * third-party way, the carrier's one-tap login, or SMS).
 */
public class LiteAccountActivity extends PBActivity {
    /** Waits for the outcome of a lite login opened through the passport module. */
    private static Callback<String> sLiteCallback;
    private ThirdLoginContract.View thirdLoginView;
    private ThirdLoginContract.Presenter presenter;
    private View contentView;
    private boolean protocolReset;

    public static void show(Context context, int action) {
        start(context, new Intent(context, LiteAccountActivity.class).putExtra("actionid", action));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = View.inflate(this, R.layout.psdk_lite_account, null);
        setContentView(contentView);
        thirdLoginView = new LiteThirdLoginContractView(this);
        presenter = new ThirdLoginPresenter(thirdLoginView);
        if (savedInstanceState == null) {
            if (!NoValidateUserManager.getUserData().isEmpty()) {
                LiteNoValidateLoginUI.show(this);
            } else {
                jumpToDefaultLogin(false);
            }
        }
    }

    /** Without smsOrMobileOnly the last third-party way (WeChat, QQ) is offered first. */
    public void jumpToDefaultLogin(boolean smsOrMobileOnly) {
        int lastWay = UserBehavior.getLastThirdLogin();
        if (!smsOrMobileOnly && (lastWay == 29 || lastWay == 4) && !PB.isLogin()) {
            LiteReSnsLoginUI.show(this);
        } else if (MobileLoginHelper.isMobilePrefechSuccess()) {
            LiteMobileLoginUI.show(this);
        } else {
            LiteSmsLoginUI.show(this);
        }
    }

    public void showPage(PBLiteBaseFragment page, String tag) {
        getSupportFragmentManager().beginTransaction().replace(R.id.psdk_lite_container, page, tag)
                .commitAllowingStateLoss();
    }

    public ThirdLoginContract.Presenter getPresenter() {
        return presenter;
    }

    public ThirdLoginContract.View getThirdLoginView() {
        return thirdLoginView;
    }

    public View getContentView() {
        return contentView;
    }

    public Fragment getCurentLiteDialog() {
        return getSupportFragmentManager().findFragmentById(R.id.psdk_lite_container);
    }

    public void finishShowingDialog() {
        Fragment page = getCurentLiteDialog();
        if (page != null) {
            getSupportFragmentManager().beginTransaction().remove(page).commitAllowingStateLoss();
        }
    }

    /** A lite login starts with the protocol not agreed; within it the pages share the box's state. */
    public void resetProtocol() {
        if (!protocolReset) {
            protocolReset = true;
            PBLoginFlow.get().setSelectProtocol(false);
        }
    }

    public boolean isLandscapeMode() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** In landscape the pages sit in the centre of the screen. */
    public boolean isCenterView() {
        return isLandscapeMode();
    }

    /** This app has no degraded (low-end) mode of the pages. */
    public boolean isDegrade() {
        return false;
    }

    /** This app has no transparent (over another app) mode of the pages. */
    public boolean isTransUi() {
        return false;
    }

    @Override
    public void doLogicAfterLoginSuccess() {
        report("success");
        super.doLogicAfterLoginSuccess();
    }

    /** Closing without a login is the lite login's "cancel". */
    @Override
    public void finish() {
        report(PB.isLogin() ? "success" : "cancel");
        super.finish();
    }

    private static void report(String result) {
        Callback<String> callback = sLiteCallback;
        sLiteCallback = null;
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    /** The passport module's lite login API (IPassportApiV2). */
    public static class LiteLoginApi implements IPassportApiV2 {
        @Override
        public void openLiteWithSuccessCancelCallback(Context context, Bundle bundle, Callback<String> callback) {
            sLiteCallback = callback;
            Context c = context != null ? context : QyContext.getAppContext();
            Intent intent = new Intent(c, LiteAccountActivity.class).putExtra("actionid", 1);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            start(c, intent);
        }
    }
}
