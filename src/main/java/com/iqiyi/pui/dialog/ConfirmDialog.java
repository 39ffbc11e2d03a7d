/*
 * Builds and shows the passport screens' modal dialogs: generic confirm prompts, multi-button
 * choice sheets, warnings, a fingerprint guide, logout confirmations and a protocol-agreement
 * prompt. Every entry point is a static method. Most of them replace an empty message with the
 * default sign-in-failure string, turn off cancel on outside touch, and wrap each button so it
 * dismisses the dialog before calling an optional caller listener, then record a pingback
 * impression or click. The titled two-button overloads all end in PBConfirmDialog.show. Logout
 * enters through showLogoutDialog, which picks one of two dialog styles from a stored flag; the
 * chosen button writes a per-user flag and then reports to the callback.
 */
package com.iqiyi.pui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.config.PsdkUIController;
import com.iqiyi.passportsdk.interflow.InterflowSdk;
import com.iqiyi.passportsdk.utils.PassportPingback;
import com.iqiyi.passportsdk.utils.PsdkUtils;
import com.iqiyi.pbui.dialog.PBConfirmDialog;
import com.iqiyi.psdk.base.PB;
import com.iqiyi.psdk.base.db.PBSP;
import com.iqiyi.psdk.base.font.FontUtils;
import com.iqiyi.psdk.base.utils.PBLog;
import com.iqiyi.psdk.base.utils.PBPingback;
import com.iqiyi.psdk.base.utils.PBSpUtil;
import com.iqiyi.psdk.base.utils.PBUtils;
import com.iqiyi.pui.login.helper.RegisterLoginHelper;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.util.PassportHelper;
import org.velreren.basecore.imageloader.ImageLoader;
import org.velreren.basecore.widget.dialog.AbstractAlertDialog;
import org.velreren.basecore.widget.dialog.AlertDialog1;
import org.velreren.basecore.widget.dialog.AlertDialog2;
import org.velreren.basecore.widget.dialog.AlertDialog3;
import org.velreren.basecore.widget.dialog.EmotionalConstance;
import org.velreren.basecore.widget.dialog.EmotionalDialog2;
import org.velreren.basecore.widget.dialog.EmotionalDialog3;
import org.velreren.video.module.icommunication.Callback;

/**
 * Static-only facade over the base confirm dialog; callers use the class methods directly and
 * never hold an instance.
 */
public class ConfirmDialog extends PBConfirmDialog{

    /**
     * Private so the helper cannot be instantiated; all behaviour is reached through static calls.
     */
    private ConfirmDialog(){
    }

    /**
     * Two-button variant without a title: it fills in the default message and forwards with a null
     * title to the seven-argument overload.
     */
    public static Dialog show(Activity activity, String text, String btnText1,
                              View.OnClickListener listener_btn1, String btnText2, View.OnClickListener listener_btn2)
    {
        if (PsdkUtils.isEmpty(text)) {
            text = activity.getString(R.string.psdk_member_sign_in_failed);
        }
        return show(activity, null, text, btnText1, listener_btn1, btnText2, listener_btn2);
    }

    /**
     * Single-button form: it passes null text and a null listener for the first slot and puts the
     * caller's button in the second slot. For example, show(a, "msg", "OK", l) becomes show(a,
     * "msg", null, null, "OK", l) and then show(a, null, "msg", null, null, "OK", l).
     */
    public static Dialog show(Activity activity, String text, String btnText,
                              View.OnClickListener listener_btn)
    {
        if (PsdkUtils.isEmpty(text)) {
            text = activity.getString(R.string.psdk_member_sign_in_failed);
        }
        return show(activity, text, null, null, btnText, listener_btn);
    }

    public static void show(Activity activity, String text, String showType, String isLogin) {
        show(activity, text, showType, isLogin, null);
    }

    /**
     * Returns silently when the activity is not available, so no dialog is built and the supplied
     * dismiss listener never runs.
     */
    public static void show(Activity activity, String text, final String showType, final String isLogin, DialogInterface.OnDismissListener onDismissListener) {
        if (!PBUtils.isActivityAvailable(activity)) {
            return;
        }
        if (PsdkUtils.isEmpty(text)) {
            text = activity.getString(R.string.psdk_member_sign_in_failed);
        }
        AlertDialog1 mDialog = (AlertDialog1) new AlertDialog1.Builder(activity)
                .setMessage(text)
                .setPositiveButton(R.string.psdk_btn_OK, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A pingback is recorded only when showType is non-null; "P00117" is
                        // logged as a click, and any other type is appended together with isLogin
                        // and the fixed "1/1" value.
                        if (showType != null) {
                            if ("P00117".equals(showType))
                                PassportPingback.click("psprt_ok", "al_ronpwd");
                            else
                                PassportPingback.append(isLogin, showType, "1/1");
                        }
                        // Dismissal comes after the pingback and is what triggers the
                        // onDismissListener passed into this method.
                        dialog.dismiss();
                    }
                }).setOnDismissListener(onDismissListener).setCanceledOnTouchOutside(false).show();
		// In elder mode, the message view and the positive button of the dialog already on screen
		// get larger sizes, 21 and 25, through setViewSize.
		if (FontUtils.isElderModel()) {
            setViewSize(mDialog.getMessageView(), 21);
            setViewSize(mDialog.getPositiveBtn(), 25);
		}
    }

    /**
     * Three-button prompt: btnText1 is the positive button, btnText2 the neutral one and btnText3
     * the negative one, each mapped to its own optional listener. Unlike show, it does not check
     * whether the activity is available.
     */
    public static void showRetrievePasswordDialog(Activity activity, String text,
                                                  String btnText1, final View.OnClickListener listener_btn1,
                                                  String btnText2, final View.OnClickListener listener_btn2,
                                                  String btnText3, final View.OnClickListener listener_btn3){
        if (PsdkUtils.isEmpty(text)) {
            text = activity.getString(R.string.psdk_member_sign_in_failed);
        }
        // The impression is logged before the dialog is built, so it is recorded even if building
        // fails.
        PassportPingback.show("psprt_pop");
        new AlertDialog3.Builder(activity).setImage(R.drawable.psdk_icon_dialog_question)
                .setTitle(text)
                .setPositiveButton(btnText1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each handler dismisses first and then forwards with a null View, so the
                        // listeners passed in must not rely on their view argument.
                        dialog.dismiss();
                        if (listener_btn1 != null)
                            listener_btn1.onClick(null);
                    }
                })
                .setNeutralButton(btnText2, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener_btn2 != null)
                            listener_btn2.onClick(null);
                    }
                })
                .setNegativeButton(btnText3, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener_btn3 != null)
                            listener_btn3.onClick(null);
                    }
                }).setCanceledOnTouchOutside(false)
                .show();
    }

    /**
     * Warning-icon variant with a separate title; only the message gets the default text, so a
     * null title is passed through unchanged.
     */
    public static void showInsecure(Activity activity, String title, String text,
                                    String btnText1, final View.OnClickListener listener_btn1,
                                    String btnText2, final View.OnClickListener listener_btn2) {
        if (!PBUtils.isActivityAvailable(activity)) {
            return;
        }
        if(PsdkUtils.isEmpty(text)) {
            text = activity.getString(R.string.psdk_member_sign_in_failed);
        }
        PassportPingback.show("psprt_pop");
        new AlertDialog2.Builder(activity).setImage(R.drawable.psdk_icon_dialog_warn).setTitle(title).setMessage(text)
                .setPositiveButton(btnText1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener_btn1 != null)
                            listener_btn1.onClick(null);
                    }
                }).setNegativeButton(btnText2, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (listener_btn2 != null)
                        listener_btn2.onClick(null);
                }
            }).setCanceledOnTouchOutside(false).show();
    }

    /**
     * Uses a custom inflated layout instead of the AlertDialog builders, showing two
     * caller-defined options plus a fixed cancel button.
     */
    public static void showChoice(Activity activity, String text,
                                  String btnText1, final View.OnClickListener listener_btn1, String btnText2,
                                  final View.OnClickListener listener_btn2) {
        final Dialog dialog = new Dialog(activity, R.style.psdk_Theme_dialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.psdk_confirm_dialog_choice, null);
        TextView tv_text = view.findViewById(R.id.tv_text);
        TextView tv_btn1 = view.findViewById(R.id.tv_btn1);
        TextView tv_btn2 = view.findViewById(R.id.tv_btn2);
        TextView tv_btn3 = view.findViewById(R.id.tv_btn3);
        TextView tv_btn4 = view.findViewById(R.id.tv_btn4);
        View v_divider3 = view.findViewById(R.id.v_divider3);
        // The layout's third button and its divider are always hidden here, which leaves button 1,
        // button 2 and the cancel button.
        tv_btn3.setVisibility(View.GONE);
        v_divider3.setVisibility(View.GONE);
        if (PsdkUtils.isEmpty(text)) {
            text = activity.getString(R.string.psdk_member_sign_in_failed);
        }
        tv_text.setText(text);
        tv_btn1.setText(btnText1);
        tv_btn2.setText(btnText2);
        // The fourth button always shows the cancel string and only dismisses, with no callback.
        tv_btn4.setText(activity.getString(R.string.psdk_btn_cancel));
        tv_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the clicked View is forwarded to the listener, unlike the builder-based
                // methods, which pass null.
                dialog.dismiss();
                if (listener_btn1 != null)
                    listener_btn1.onClick(v);
            }
        });
        tv_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener_btn2 != null)
                    listener_btn2.onClick(v);
            }
        });
        tv_btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The title is cleared and outside-touch cancel is turned off before the content view is
        // set and the dialog is shown.
        dialog.setTitle(null);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.show();
        // The impression is logged only after show() returns.
        PassportPingback.show("psprt_pop");
    }

    /**
     * Single acknowledgement dialog whose button label comes from the psdk_multieditinfo_exit_y
     * resource; the button only dismisses, so the caller reacts through onDismissListener.
     */
    public static void showKnow(Activity activity, String text, DialogInterface.OnDismissListener onDismissListener) {
        if(PsdkUtils.isEmpty(text)) {
            text = activity.getString(R.string.psdk_member_sign_in_failed);
        }
        PassportPingback.show("psprt_pop");
        new AlertDialog1.Builder(activity)
                .setMessage(text)
                .setPositiveButton(R.string.psdk_multieditinfo_exit_y, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setOnDismissListener(onDismissListener).setCanceledOnTouchOutside(false).show();
    }

    /**
     * Same as showKnow but with a title and the OK label; a null title is passed to the builder as
     * is.
     */
    public static void showWithTitle(Activity activity, String title, String text, DialogInterface.OnDismissListener onDismissListener) {
        if(PsdkUtils.isEmpty(text)) {
            text = activity.getString(R.string.psdk_member_sign_in_failed);
        }
        PassportPingback.show("psprt_pop");
        new AlertDialog1.Builder(activity).setTitle(title)
                .setMessage(text)
                .setPositiveButton(R.string.psdk_btn_OK, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setOnDismissListener(onDismissListener).setCanceledOnTouchOutside(false).show();
    }

    /**
     * 1.绑定新账号，2.登录新账号，3.注册新账号
     */
    public static void showVerificationChoice(Activity activity, String text,
                                              String btnText1, final View.OnClickListener listener_btn1, String btnText2,
                                              final View.OnClickListener listener_btn2, boolean isgone,
                                              String btnText3, final View.OnClickListener listener_btn3, boolean isrecommend,
                                              String btnText4, final View.OnClickListener listener_btn4) {
        // Uses the verification layout: buttons 1 to 3 are the actions described above and button
        // 4 gets the caller's text and listener.
        final Dialog dialog = new Dialog(activity, R.style.psdk_Theme_dialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.psdk_confirm_dialog_verification, null);
        TextView tv_text = view.findViewById(R.id.tv_text);
        TextView tv_btn1 = view.findViewById(R.id.tv_btn1);
        TextView tv_btn2 = view.findViewById(R.id.tv_btn2);
        TextView tv_btn3 = view.findViewById(R.id.tv_btn3);
        TextView tv_btn4 = view.findViewById(R.id.tv_btn4);
        final View v_divider3 = view.findViewById(R.id.v_divider3);
        final View v_divider2 = view.findViewById(R.id.v_divider2);
        if (PsdkUtils.isEmpty(text)) {
            text = activity.getString(R.string.psdk_member_sign_in_failed);
        }
        tv_text.setText(text);
        tv_btn1.setText(btnText1);
        tv_btn2.setText(btnText2);
        tv_btn3.setText(btnText3);
        tv_btn4.setText(btnText4);
        // Each of the first three buttons logs its own click key under the "new_account" block
        // before forwarding to its listener.
        tv_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                PassportPingback.click("bind_account", "new_account");
                if (listener_btn1 != null)
                    listener_btn1.onClick(v);
            }
        });
        tv_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                PassportPingback.click("login_account", "new_account");
                if (listener_btn2 != null)
                    listener_btn2.onClick(v);
            }
        });
        tv_btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                PassportPingback.click("register_account", "new_account");
                if (listener_btn3 != null)
                    listener_btn3.onClick(v);
            }
        });
        // When isgone is true, the second option and its divider are removed.
        if (isgone) {
            tv_btn2.setVisibility(View.GONE);
            v_divider2.setVisibility(View.GONE);
        }
        // When isrecommend is false, the third option and its divider are removed; with isgone
        // also true, only buttons 1 and 4 remain.
        if (!isrecommend) {
            v_divider3.setVisibility(View.GONE);
            tv_btn3.setVisibility(View.GONE);
        }
        // The fourth button logs no pingback and only dismisses and forwards.
        tv_btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener_btn4 != null)
                    listener_btn4.onClick(v);
            }
        });
        dialog.setTitle(null);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.show();
        // The impression for this dialog uses "new_account" rather than the "psprt_pop" key used
        // elsewhere.
        PassportPingback.show("new_account");
    }

    /**
     * Returns the shown dialog. btnText1 is always a dismiss-only negative button. The positive
     * button with listener_right is added only when isRight is true, so isRight false gives a
     * single-button dialog. No default text is applied here.
     */
    public static Dialog showdialogWhenVerifyPhone(Activity activity, String title, String text,
                                                   String btnText1, String btnText2, final View.OnClickListener listener_right,
                                                   boolean isRight) {
        AbstractAlertDialog.Builder builder = new AlertDialog2.Builder(activity);
        builder.setTitle(title).setMessage(text).setNegativeButton(btnText1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCanceledOnTouchOutside(false);
        // The builder is kept in a variable so the positive button can be added conditionally
        // before show().
        if (isRight) {
            builder.setPositiveButton(btnText2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (listener_right != null) {
                        listener_right.onClick(null);
                    }
                }
            });
        }
        return builder.show();
    }

    public static Dialog show(Activity activity, String title, String text, String btnText1, View.OnClickListener listener_btn1, String btnText2, View.OnClickListener listener_btn2) {
        return show(activity, title, text, btnText1, listener_btn1, btnText2, listener_btn2, null);
    }

    /**
     * Extended overload that passes confirmTitle through to the base class; the shorter overload
     * supplies null for it.
     */
    public static Dialog show(Activity activity, String title, String text, String btnText1, View.OnClickListener listener_btn1, String btnText2, View.OnClickListener listener_btn2, String confirmTitle) {
        return PBConfirmDialog.show(activity, title, text, btnText1, listener_btn1, btnText2, listener_btn2, confirmTitle);
    }

    /**
     * Checks for a null or finishing activity directly instead of using
     * PBUtils.isActivityAvailable, and returns without showing anything in those cases.
     */
    public static void showFingerRegisterGuideDialog(AccountBaseActivity activity,
                                                     final View.OnClickListener cancelListener, final View.OnClickListener okListener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View dialogContainer = LayoutInflater.from(activity).inflate(R.layout.psdk_dialog_finger_register_guide, null);
        ImageView image = dialogContainer.findViewById(R.id.psdk_iv_finger);

        String btnCancel = activity.getString(R.string.psdk_btn_cancel);
        String btnOpen = activity.getString(R.string.psdk_btn_open);

        PassportPingback.show("psprt_pop");

        // In dark mode, both the container background and the fingerprint image are swapped before
        // the view is handed to the builder.
        if (PBUtils.isDrakMode(activity)) {
            dialogContainer.setBackgroundColor(PsdkUtils.parseColor("#1E2126"));
            image.setImageResource(R.drawable.psdk_login_finger_logo_dark);
        }
        Dialog mDialog = new AlertDialog2.Builder(activity)
                .setContentView(dialogContainer)
                .setPositiveBtnCss("base_view_alert_n2_confirm_green")
                .setNegativeButton(btnCancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (cancelListener != null)
                            cancelListener.onClick(null);
                    }
                })
                .setPositiveButton(btnOpen, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        if (okListener != null)
                            okListener.onClick(null);
                    }
                }).show();

        // The key listener returns true only for the back key, consuming it so back presses cannot
        // close the guide; all other keys return false and are handled normally.
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                return i == KeyEvent.KEYCODE_BACK;
            }
        });
        // Outside-touch cancel is turned off on the shown dialog rather than through the builder,
        // so together with the key listener only the two buttons close it.
        mDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Logs a debug line and hands the whole flow to the RegisterLoginHelper singleton; this class
     * builds no dialog of its own here.
     */
    public static void showRegisterProtocolDialog(PBActivity activity) {
        PBLog.d("ConfirmDialog---->", "show register dialog");
        RegisterLoginHelper.getInstance().confirmRegister(activity);
    }

    /**
     * Three guards return silently without calling the callback: youth mode, a context that is not
     * an Activity, and an unavailable activity.
     */
    public static void showLogoutDialog(final Context context, final Callback<String> callback) {
        if (PassportHelper.checkYouthModel()) return;

        if (!(context instanceof Activity)) return;
        Activity activity = (Activity) context;
        if (!PBUtils.isActivityAvailable(activity)) {
            return;
        }
        // The stored flag defaults to "0". Only the exact value "1" selects the three-choice
        // dialog with its own impression pingback; any other value, including a missing one,
        // selects the older two-button dialog.
        final String logoutSave = PBSP.getValue("confirm_save_info_when_logout", "0", PBSpUtil.SP_NAME);
        if ("1".equals(logoutSave)) {
            PBPingback.showL("logout");
            showNoVerifyDialogNew(activity, callback);
        } else {
            showLogoutDialogOld(activity, callback);
        }
    }

    /**
     * Two-button logout prompt: confirming reports "save" to the callback, and cancelling only
     * dismisses. Auto-dismiss is off, so each handler closes the dialog itself.
     */
    public static void showLogoutDialogOld(Activity activity, final Callback<String> callback) {
        final EmotionalDialog2 mAlertDialog = (EmotionalDialog2) new EmotionalDialog2.Builder(activity).setMessage(R.string.psdk_log_off_alert_msgnew).setAutoDismiss(false).setPositiveButton(R.string.psdk_log_off_l, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (callback != null) {
                    // The flag is written under the current user's preference file and only when a
                    // callback exists; it needs a login response with a user id at that moment.
                    PBSP.saveKeyValue("LOGOUT_LAST_SAVE_CHECKED", "1", PBSpUtil.getSpNameUserId(PB.user().getLoginResponse().getUserId()));
                    callback.onSuccess("save");
                }
            }
        }).setNegativeButton(R.string.psdk_log_off_alert_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        // Shown before the message view and the icon are changed, so the text size and icon are
        // applied to the dialog that is already displayed.
        mAlertDialog.show();
        TextView messageView = mAlertDialog.getMessageView();
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);

        ImageView iconView = mAlertDialog.getIconView();
        // The icon source is stored on the view's tag and ImageLoader.loadImage is then called on
        // the view itself.
        iconView.setTag(EmotionalConstance.getLogOutIcon(activity));
        ImageLoader.loadImage(iconView);
    }

    /**
     * Three outcomes. The positive button reports "save" and stores "1". The neutral button
     * reports null and stores "0". The negative button only dismisses and never calls the
     * callback. The callback can tell the first two apart by the string argument.
     */
    public static void showNoVerifyDialogNew(final Activity context, final Callback<String> callback) {
        Dialog dialog = new EmotionalDialog3.Builder(context).setMessage(R.string.psdk_log_off_alert_msg_save)
                .setAutoDismiss(false)
                .setPositiveBtnCss("base_view_alert_q3_confirm_green")
                .setMessageCss("base_view_alert_q3_cancel_black")
                .setPositiveButton(R.string.psdk_log_off_top, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Order: click pingback, dismiss, write the per-user flag, then notify.
                        // The flag is written even when callback is null.
                        PBPingback.click("logout_keep_token", "logout_op", "logout");
                        dialog.dismiss();
                        PBSP.saveKeyValue("LOGOUT_LAST_SAVE_CHECKED", "1", PBSpUtil.getSpNameUserId(PB.user().getLoginResponse().getUserId()));
                        if (callback != null) {
                            callback.onSuccess("save");
                        }
                    }
                })
                .setNeutralButton(R.string.psdk_log_off_middle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PBPingback.click("logout_confirm", "logout_op", "logout");
                        // The neutral path writes "0" before dismissing, so the next logout reads
                        // this choice as not saved.
                        PBSP.saveKeyValue("LOGOUT_LAST_SAVE_CHECKED", "0", PBSpUtil.getSpNameUserId(PB.user().getLoginResponse().getUserId()));
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }
                })
                .setNegativeButton(R.string.psdk_log_off_alert_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PBPingback.click("logout_cancel", "logout_op", "logout");
                        dialog.dismiss();
                    }
                }).create();

        dialog.show();
        // The cast depends on this builder's create() returning an EmotionalDialog3, which the
        // typed getters below require.
        EmotionalDialog3 logoutDialog = (EmotionalDialog3) dialog;
        TextView messageView = logoutDialog.getMessageView();
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        messageView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // The message is bold and 18dp while the negative button is reset to the normal typeface.
        logoutDialog.getNegativeBtn().setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        ImageView iconView = logoutDialog.getIconView();
        iconView.setTag(EmotionalConstance.getLogOutIcon(context));
        ImageLoader.loadImage(iconView);
        // When InterflowSdk.isQiyiPackage returns false, the positive button's text colour is
        // overridden with a fixed ARGB value.
        if (!InterflowSdk.isQiyiPackage(context))
            ((EmotionalDialog3)dialog).getPositiveBtn().setTextColor(0xff00b32d);
    }

    /**
     * Agreement prompt: a null activity or an empty message is treated as a decline, so
     * listenerLeft runs with a null view and nothing is shown.
     */
    public static void showProtocolDialog(final Activity activity, final String message, final View.OnClickListener listenerLeft, final View.OnClickListener listenerRight, final String rpage, final int positive_Btn_id) {
        if (activity == null || PBUtils.isEmpty(message)) {
            if(listenerLeft != null){
                listenerLeft.onClick(null);
            }
            return;
        }
        // The block impression uses the caller's rpage, and the same rpage is reused in both
        // button click pingbacks.
        PassportPingback.showBlock(rpage,"pssdkhf-puw");
        // A fixed leading phrase in the message is rewritten before display; messages without that
        // phrase are shown unchanged.
        String strMessage = message.replace("我已阅读并", "请阅读并");
        // The positive label comes from the caller's resource id and the negative label is the
        // fixed cancel string. Auto-dismiss is off, so each handler dismisses itself.
        AlertDialog2 mDialog = (AlertDialog2) new AlertDialog2.Builder(activity).setMessage(strMessage).setAutoDismiss(false).setPositiveButton(positive_Btn_id, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismiss, then forward to the listener, then record the agree click, so the
                // pingback still runs after the listener's own work.
                dialog.dismiss();
                if (listenerRight != null)
                    listenerRight.onClick(null);
                PassportPingback.click("pssdkhf-puw-agree",
                        "pssdkhf-puw", rpage);
            }
        }).setNegativeButton(R.string.psdk_log_off_alert_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listenerLeft != null)
                    listenerLeft.onClick(null);
                PassportPingback.click("pssdkhf-puw-cancel",
                        "pssdkhf-puw", rpage);
            }
        }).show();

        TextView messageView = mDialog.getMessageView();
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);

        TextView btn = mDialog.getPositiveBtn();
        // The colour comes from the shared UI bean as a string; Color.parseColor throws
        // IllegalArgumentException if it cannot be parsed.
        String color = PsdkUIController.getInstance().getUIBean().protocolTextColor;
        btn.setTextColor(Color.parseColor(color));
        // Applies link styling to the rewritten message text in the same colour as the positive
        // button.
        PsdkUtils.buildLinkText(messageView, strMessage, Color.parseColor(color));
    }
}
