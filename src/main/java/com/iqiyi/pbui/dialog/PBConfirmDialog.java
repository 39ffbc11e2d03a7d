/*
 * Builds and shows the passport's alert dialogs on the AlertDialog1 and AlertDialog2 builders,
 * none of which closes on a touch outside it. The general two-button show is the base that
 * showWithRightGreenBtn reuses, and the remote-switch message reuses the one-button show. Every
 * View.OnClickListener a caller passes is adapted by forward into the dialog's own listener type.
 * Callers therefore write ordinary view listeners that receive a null view.
 */
package com.iqiyi.pbui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.config.PsdkUIController;
import com.iqiyi.passportsdk.utils.PsdkUtils;
import com.iqiyi.psdk.base.utils.PBPingback;
import com.iqiyi.psdk.base.utils.PBUtils;

import org.velreren.android.video.ui.account.R;
import org.velreren.basecore.widget.dialog.AlertDialog1;
import org.velreren.basecore.widget.dialog.AlertDialog2;

/**
 * The passport's confirm dialogs. A button's listener gets a null view, after the dialog closed.
 */
public class PBConfirmDialog {
    /**
     * Protected, so only subclasses or this package can construct it; every member is static.
     */
    protected PBConfirmDialog() {
    }

    /**
     * Unlike the other entry points, this one does not check that the activity is still available
     * before showing.
     */
    public static Dialog show(Activity activity, String title, String text, String btnText1, View.OnClickListener listener1,
                              String btnText2, View.OnClickListener listener2, String confirmTitle) {
        AlertDialog2.Builder builder = new AlertDialog2.Builder(activity);
        // A non-empty confirmTitle replaces title: title "Log out" with confirmTitle "" shows "Log
        // out", with "Sure?" shows "Sure?".
        builder.setTitle(PBUtils.isEmpty(confirmTitle) ? title : confirmTitle).setMessage(text);
        // A null button text leaves that button out entirely; an empty string still adds an empty
        // button.
        if (btnText1 != null) {
            builder.setNegativeButton(btnText1, forward(listener1));
        }
        if (btnText2 != null) {
            builder.setPositiveButton(btnText2, forward(listener2));
        }
        // Returns the shown dialog so callers can restyle or dismiss it.
        return builder.setCanceledOnTouchOutside(false).show();
    }

    /** The message with an OK button. */
    public static void show(Activity activity, String msg, DialogInterface.OnDismissListener onDismissListener) {
        // A gone activity means no dialog, so the dismiss listener is never called in that case.
        if (!PBUtils.isActivityAvailable(activity)) {
            return;
        }
        new AlertDialog1.Builder(activity).setMessage(msg).setPositiveButton(R.string.psdk_btn_OK, null)
                .setOnDismissListener(onDismissListener).setCanceledOnTouchOutside(false).show();
    }

    /** The account has switched off logins from this device (P00180, P00182). */
    public static void showWhenRemoteSwiterOff(Activity activity, String msg, DialogInterface.OnDismissListener onDismissListener) {
        // An empty or null message falls back to the default remote-switch-off string.
        show(activity, PBUtils.isEmpty(msg) ? activity.getString(R.string.psdk_remote_switch_off) : msg, onDismissListener);
    }

    /** Two buttons, the right one green; nothing when the activity is gone. */
    public static Dialog showWithRightGreenBtn(Activity activity, String title, String msg, String leftBtn,
                                               View.OnClickListener leftListener, String rightBtn,
                                               View.OnClickListener rightListener, String rpage) {
        // Callers must handle the null result.
        if (!PBUtils.isActivityAvailable(activity)) {
            return null;
        }
        // Passing a null confirmTitle makes the plain title be used.
        Dialog dialog = show(activity, title, msg, leftBtn, leftListener, rightBtn, rightListener, null);
        // The cast relies on AlertDialog2.Builder having built the dialog in show.
        TextView right = ((AlertDialog2) dialog).getPositiveBtn();
        // An opaque ARGB green.
        right.setTextColor(0xff00b32d);
        return dialog;
    }

    /** The user must agree to the protocol to register through another account. */
    public static void showRegisterProtocolDialog(Activity activity, View.OnClickListener cancelListener,
                                                  View.OnClickListener okListener) {
        // The same text is the message and the source that buildLinkText turns into coloured
        // links.
        String text = activity.getString(R.string.psdk_default_protocol);
        AlertDialog2 dialog = (AlertDialog2) new AlertDialog2.Builder(activity).setMessage(text)
                .setNegativeButton(R.string.psdk_btn_cancel, forward(cancelListener))
                .setPositiveButton(R.string.psdk_btn_OK, forward(okListener)).setCanceledOnTouchOutside(false).show();
        // Runs after show, once the message view exists; the link colour comes from the host's UI
        // config string.
        PsdkUtils.buildLinkText(dialog.getMessageView(), text,
                Color.parseColor(PsdkUIController.getInstance().getUIBean().protocolTextColor));
        // Records a display of the register block with an empty rpage.
        PBPingback.showBlock("", "pssdkhf-register");
    }

    /** Text size in dp. */
    protected static void setViewSize(View view, int sizeDp) {
        // Views that are not TextViews are left unchanged.
        if (view instanceof TextView) {
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
        }
    }

    /**
     * A null listener yields a click that does nothing; a non-null one gets a null view, so it
     * must not use its argument.
     */
    private static DialogInterface.OnClickListener forward(final View.OnClickListener listener) {
        return (dialog, which) -> {
            if (listener != null) {
                listener.onClick(null);
            }
        };
    }
}
