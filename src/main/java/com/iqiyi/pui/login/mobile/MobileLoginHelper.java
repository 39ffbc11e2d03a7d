/*
 * Static helpers for the carrier's one-tap login. prefetchMobilePhone fetches the masked number
 * and keeps it in PBLoginFlow as the security phone. A non-empty value there is what
 * isMobilePrefechSuccess counts as a fetched number. clearMobileCacheMsg empties it along with the
 * access code, so the next flow fetches again. obtainPhoneNumAndJump reuses the kept number or
 * fetches one before opening LiteMobileLoginUI.
 */
package com.iqiyi.pui.login.mobile;

import android.app.Activity;
import android.content.Context;

import com.iqiyi.passportsdk.utils.PToast;
import com.iqiyi.pbui.lite.PBLiteBaseFragment;
import com.iqiyi.psdk.base.PB;
import com.iqiyi.psdk.base.login.PBLoginFlow;
import com.iqiyi.psdk.base.utils.PBPingback;
import com.iqiyi.psdk.base.utils.PBUtils;
import com.iqiyi.pui.lite.LiteMobileLoginUI;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.video.module.icommunication.Callback;

/**
 * The carrier's one-tap login: the host's carrier SDK fetches this phone's (masked) number first,
 * then logs it in.
 */
public class MobileLoginHelper {
    private MobileLoginHelper() {
    }

    public static boolean isMobileSdkEnable(Activity activity) {
        return PB.client().sdkLogin().isMobileLoginEnable();
    }

    /** The number was fetched (and not used up yet). */
    public static boolean isMobilePrefechSuccess() {
        // An empty value, as left by clearMobileCacheMsg, means the number must be fetched again.
        return !PBUtils.isEmpty(PBLoginFlow.get().getSecurityphone());
    }

    public static void clearMobileCacheMsg() {
        PBLoginFlow.get().setSecurityphone("");
        PBLoginFlow.get().setAccessCode("");
    }

    /** Fetches the number; the callback gets it, or a failure. */
    public static void prefetchMobilePhone(Context context, final Callback<String> callback) {
        // With the switch off, this fails at once with a null error and never calls the SDK, so
        // callers handle it on the same onFail path.
        if (!PB.client().sdkLogin().isMobileLoginEnable()) {
            callback.onFail(null);
            return;
        }
        PB.client().sdkLogin().prefetchMobilePhone(context, 1, new Callback<String>() {
            @Override
            public void onSuccess(String securityPhone) {
                // Stored before the callback runs, so the page opened from the callback finds the
                // number in PBLoginFlow.
                PBLoginFlow.get().setSecurityphone(securityPhone);
                callback.onSuccess(securityPhone);
            }

            @Override
            public void onFail(Object error) {
                callback.onFail(error);
            }
        });
    }

    /** The one-tap page, once the number is known; the page stays when it can't be fetched. */
    public static void obtainPhoneNumAndJump(final LiteAccountActivity activity, PBLiteBaseFragment fragment) {
        // A kept number skips both the fetch and the loading bar.
        if (isMobilePrefechSuccess()) {
            LiteMobileLoginUI.show(activity);
            return;
        }
        activity.showLoginLoadingBar(null);
        prefetchMobilePhone(activity, new Callback<String>() {
            @Override
            public void onSuccess(String result) {
                activity.dismissLoadingBar();
                LiteMobileLoginUI.show(activity);
            }

            @Override
            public void onFail(Object error) {
                // On failure only a toast appears and the current page stays.
                activity.dismissLoadingBar();
                PToast.toast(activity, R.string.psdk_login_failure);
            }
        });
    }

    public static void sendShowMobilePagePingback() {
        PBPingback.showBlock("pssdkhf-oc", "mobile_page");
    }

    public static void sendChangeAccountMobilePingback() {
        PBPingback.click("pssdkhf-oc-sw", "mobile_page", "pssdkhf-oc");
    }
}
