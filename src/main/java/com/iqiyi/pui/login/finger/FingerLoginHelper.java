/*
 * Static helpers for fingerprint login through the host's FIDO SDK. Offering the login needs the
 * host switch and device support, plus a registered finger.
 * requestFingerLoginDirectWithoutCheckHasShow asks the SDK for an auth cookie and logs in with it
 * through LoginResultCallback. showFingerGuideDialog runs after a login, offers registration using
 * the current user's auth, and closes the activity in every outcome. The two SDK calls differ in
 * the numeric argument and in whether an auth value is sent.
 */
package com.iqiyi.pui.login.finger;

import android.app.Activity;

import com.iqiyi.passportsdk.thirdparty.finger.FingerSDKLoginHelper;
import com.iqiyi.passportsdk.utils.PToast;
import com.iqiyi.psdk.base.PB;
import com.iqiyi.psdk.base.utils.PBUtils;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.login.LoginResultCallback;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.video.module.icommunication.Callback;

/**
 * Fingerprint login: the host's FIDO SDK checks the finger and answers the auth cookie of the
 * account the finger was registered for.
 */
public class FingerLoginHelper {
    private FingerLoginHelper() {
    }

    private static boolean isFingerAvailable() {
        return PB.client().sdkLogin().isFingerLoginEnable() && FingerSDKLoginHelper.isSupportFinger();
    }

    /** Fingerprint login can be offered: available, and a finger registered. */
    public static boolean matchFingerLoginWithoutCheckShow(Activity activity) {
        return isFingerAvailable() && FingerSDKLoginHelper.isFingerRegistered();
    }

    /**
     * Does nothing when the finger login cannot be offered, and passes showToast false, so a
     * failure stays silent.
     */
    public static void requestFingerLoginDirect(PBActivity activity, boolean showLoading) {
        if (matchFingerLoginWithoutCheckShow(activity)) {
            requestFingerLoginDirectWithoutCheckHasShow(activity, showLoading, false);
        }
    }

    public static void requestFingerLoginDirectWithoutCheckHasShow(final PBActivity activity, boolean showLoading,
                                                                   boolean showToast) {
        if (showLoading) {
            // The bar is dismissed here on an SDK failure or by LoginResultCallback on a login
            // failure; on success it stays up for the steps after login.
            activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_login));
        }
        PB.client().sdkLogin().sendDataToFido("", false, 1, new Callback<String>() {
            @Override
            public void onSuccess(String authcookie) {
                PB.loginByAuth(authcookie, new LoginResultCallback(activity));
            }

            @Override
            public void onFail(Object error) {
                activity.dismissLoadingBar();
                if (showToast) {
                    PToast.toast(activity, R.string.psdk_login_failure);
                }
            }
        });
    }

    /** After a login: offers to register the finger where it can be, else the screen closes. */
    public static void showFingerGuideDialog(final Activity activity) {
        // Unavailable, already registered, a non-AccountBaseActivity or an unavailable activity
        // each close the activity at once, so callers can rely on this method ending the screen
        // either way.
        if (!isFingerAvailable() || FingerSDKLoginHelper.isFingerRegistered() || !(activity instanceof AccountBaseActivity)
                || !PBUtils.isActivityAvailable(activity)) {
            activity.finish();
            return;
        }
        // Cancel closes the activity, and so does the registration call on both success and
        // failure; a failed registration is not reported.
        ConfirmDialog.showFingerRegisterGuideDialog((AccountBaseActivity) activity, v -> activity.finish(),
                v -> PB.client().sdkLogin().sendDataToFido(PB.user().getAuth(), false, 0, new Callback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        activity.finish();
                    }

                    @Override
                    public void onFail(Object error) {
                        activity.finish();
                    }
                }));
    }
}
