package org.velreren.android.video.ui.account.util;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.iqiyi.passportsdk.config.PsdkUIController;
import com.iqiyi.passportsdk.utils.PsdkUtils;
import com.iqiyi.pbui.util.PBUIHelper;
import com.iqiyi.psdk.base.PB;
import com.iqiyi.psdk.base.db.PBSP;
import com.iqiyi.psdk.base.utils.PBSpUtil;
import com.iqiyi.psdk.base.utils.PBUtils;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.UiId;

/**
 * Helpers of the account screens: names of the login ways, protocol texts, and the screens that
 * follow a login.
 */
public class PassportHelper {
    private PassportHelper() {
    }

    /** The app is in youth mode (no account changes). */
    public static boolean checkYouthModel() {
        return PBSP.getValue("psdk_youth_model", false, PBSpUtil.SP_NAME);
    }

    /** The name of a login type as a string resource. */
    public static int getNameByLoginType(int loginType) {
        switch (loginType) {
            case 4:
                return R.string.psdk_sns_title_qq;
            case 29:
                return R.string.psdk_sns_title_weixin;
            case 2:
                return R.string.psdk_sns_title_weibo;
            case 30:
                return R.string.psdk_sns_title_xiaomi;
            case 15:
                return R.string.psdk_sns_title_mobile;
            default:
                return R.string.psdk_sns_title_other;
        }
    }

    /** The protocol of the one-tap login: the app's, and the carrier's for this SIM. */
    public static String getProtocolBySimcard(Activity activity) {
        return activity.getString(R.string.psdk_default_protocol);
    }

    public static void buildMobileLinkedProtocolText(Activity activity, TextView textView) {
        PsdkUtils.buildLinkText(textView, getProtocolBySimcard(activity),
                PBUtils.parseColor(PsdkUIController.getInstance().getUIBean().protocolTextColor));
    }

    public static void hideSoftkeyboard(Activity activity) {
        PBUIHelper.hideSoftkeyboard(activity);
    }

    /** A logged-in account without a phone binds one after the login. */
    public static boolean isNeedToBindPhoneAfterLogin() {
        return PB.isLogin() && PBUtils.isEmpty(PB.user().getLoginResponse().phone);
    }

    /** The login came from a device the account does not know: it is verified on the web page. */
    public static void showLoginNewDevicePage(Activity activity, String rpage) {
        PhoneAccountActivity.openPage(activity, UiId.VERIFY_DEVICE_H5.ordinal(), null);
    }

    public static void showLoginProtectPage(Activity activity, String wToken, String rpage) {
        PhoneAccountActivity.openPage(activity, UiId.VERIFY_DEVICE_H5.ordinal(), null);
    }

    /** The account screen with the action (see PhoneAccountActivity). */
    public static void toAccountActivity(Activity activity, int pageAction) {
        activity.startActivity(new Intent(activity, PhoneAccountActivity.class).putExtra("actionid", pageAction));
    }
}
