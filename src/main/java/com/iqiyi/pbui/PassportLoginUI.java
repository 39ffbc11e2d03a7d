package com.iqiyi.pbui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.iqiyi.passportsdk.thirdparty.ThirdLoginContract;
import com.iqiyi.pbui.lite.LiteSmsLoginUI;
import com.iqiyi.psdk.base.PB;
import com.iqiyi.psdk.base.utils.PBUtils;
import com.iqiyi.pui.lite.LiteEmailPwdLoginUI;
import com.iqiyi.pui.lite.LiteMobileLoginUI;
import com.iqiyi.pui.login.mobile.MobileLoginHelper;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.basecore.widget.dialog.AlertDialog1;

/**
 * The lite SMS page's parts that depend on the host: its "other ways" entry, the new user's
 * welcome, and the pasted SMS code.
 */
public class PassportLoginUI {
    private static final PassportLoginUI INSTANCE = new PassportLoginUI();

    public static PassportLoginUI get() {
        return INSTANCE;
    }

    /** "Other ways": the carrier's one-tap login when the number is known, else e-mail and password when the host offers it. */
    public void initLiteSmsOtherLoginUI(final LiteAccountActivity activity, View contentView,
                                        ThirdLoginContract.Presenter presenter, final LiteSmsLoginUI page) {
        View other = contentView.findViewById(R.id.psdk_other_login);
        final boolean email = PB.client().sdkLogin().getPsdkContantsBean().isShowEmailLoginOnLite;
        if (!MobileLoginHelper.isMobilePrefechSuccess() && !email) {
            other.setVisibility(View.GONE);
            return;
        }
        other.setOnClickListener(v -> {
            if (MobileLoginHelper.isMobilePrefechSuccess()) {
                page.onClickMobileLogin();
                LiteMobileLoginUI.show(activity);
            } else {
                page.onClickPwdLogin();
                LiteEmailPwdLoginUI.show(activity);
            }
        });
    }

    /** The host asks new users to complete their profile. */
    public boolean showSelfIntroLite() {
        return PB.uiConfig() != null && PB.uiConfig().isToModifyPersonalInfoAfterRegister();
    }

    /** Welcomes a new user; the login ends when it is closed. */
    public void showNewUserDialog(final LiteAccountActivity activity) {
        new AlertDialog1.Builder(activity).setMessage(R.string.psdk_phone_my_account_reg_success)
                .setPositiveButton(R.string.psdk_btn_OK, null)
                .setOnDismissListener(d -> activity.doLogicAfterLoginSuccess()).show();
    }

    /** A code field's menu: a paste goes to the SMS page as its code. */
    public boolean onSETTextContextMenuItem(int id, Context context) {
        if (id != android.R.id.paste || !(context instanceof LiteAccountActivity)) {
            return false;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
        Fragment page = ((LiteAccountActivity) context).getCurentLiteDialog();
        if (clip == null || clip.getItemCount() == 0 || !(page instanceof LiteSmsLoginUI)) {
            return false;
        }
        String code = PBUtils.getDesenPhone(String.valueOf(clip.getItemAt(0).coerceToText(context)));
        ((LiteSmsLoginUI) page).onPasteSms(code);
        return true;
    }
}
