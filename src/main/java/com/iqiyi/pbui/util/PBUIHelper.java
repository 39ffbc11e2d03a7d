package com.iqiyi.pbui.util;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.config.PsdkUIBean;
import com.iqiyi.passportsdk.config.PsdkUIController;
import com.iqiyi.passportsdk.utils.PsdkUtils;
import com.iqiyi.psdk.base.db.PBSP;
import com.iqiyi.psdk.base.utils.PBSpUtil;
import com.iqiyi.psdk.base.utils.PBUtils;

import org.velreren.android.video.ui.account.R;

/**
 * Helpers of the login pages: the server's switches of the new page styles, the protocol text,
 * the keyboard, backgrounds by type.
 */
public class PBUIHelper {
    private PBUIHelper() {
    }

    /** The new SMS page (coloured "get code", login as soon as a whole code is pasted). */
    public static boolean isSmsLoginNew() {
        return PBSP.getValue("psdk_sms_login_new", false, PBSpUtil.SP_NAME);
    }

    /** The new row of third-party logins (LiteOtherLoginView) instead of LiteOwvView. */
    public static boolean isThirdLoginTypeNew() {
        return PBSP.getValue("psdk_third_login_type_new", false, PBSpUtil.SP_NAME);
    }

    public static void hideSoftkeyboard(Activity activity) {
        if (activity != null && activity.getCurrentFocus() != null) {
            PBUtils.hideKeyboard(activity.getCurrentFocus());
        }
    }

    /** Shakes the protocol row when the user has not agreed yet. */
    public static void protocolShakeAnimator(View view) {
        if (view != null) {
            ObjectAnimator.ofFloat(view, "translationX", 0, 20, -20, 10, -10, 0).setDuration(400).start();
        }
    }

    /** The protocol sentence, its documents in the protocol colour. */
    public static void buildDefaultProtocolText(Activity activity, TextView textView) {
        if (activity != null && textView != null) {
            PsdkUtils.buildLinkText(textView, activity.getString(R.string.psdk_default_protocol),
                    PBUtils.parseColor(PsdkUIController.getInstance().getUIBean().protocolTextColor));
        }
    }

    /** The number with its middle hidden: 13800000000 as 138****0000. */
    public static String getFormatNumber(String areaCode, String phone) {
        if (phone == null || phone.length() < 8) {
            return phone;
        }
        String masked = phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
        return PBUtils.isEmpty(areaCode) ? masked : "+" + areaCode + " " + masked;
    }

    /** Background by type: 1 the page's colour, 2 a dividing line's, 3 an input line's; 0 none. */
    public static void showBgByType(View view, int type) {
        showBgByType(view, type, 0);
    }

    public static void showBgByType(View view, int type, int radiusPx) {
        PsdkUIBean bean = PsdkUIController.getInstance().getUIBean();
        String color = type == 1 ? bean.bgColor : type == 2 ? bean.devideLineColor : type == 3 ? bean.editTextLineColor : null;
        if (color == null) {
            return;
        }
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(PBUtils.parseColor(color));
        bg.setCornerRadius(radiusPx);
        view.setBackground(bg);
    }
}
