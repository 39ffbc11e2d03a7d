/*
 * Starts a one-tap sign-in for a game host by borrowing the login of another installed app through
 * InterflowSdk, and otherwise falls back to the phone-number account screen. sso first checks that
 * interflow is supported, then reads the other app's user info. If that user is logged in, it
 * fetches an interflow token and exchanges it for a local login through HttpAuthRequest.optLogin,
 * reporting each outcome with a toast. If the info cannot be read and registering is allowed, it
 * registers the game's signature and calls itself once more with registering turned off.
 */
package com.iqiyi.pexui.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.iqiyi.passportsdk.PL;
import com.iqiyi.passportsdk.interflow.InterflowConstants;
import com.iqiyi.passportsdk.interflow.InterflowSdk;
import com.iqiyi.passportsdk.interflow.api.HttpAuthRequest;
import com.iqiyi.passportsdk.interflow.callback.AuthLoginTokenCallback;
import com.iqiyi.passportsdk.interflow.callback.AuthUserInfoBundleCallback;
import com.iqiyi.passportsdk.interflow.callback.GameSignCheckCallback;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.passportsdk.utils.PToast;
import com.iqiyi.psdk.base.utils.PBUserBehavior;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;

public class GameDemo {

    /**
     * Private constructor, so the class is used only through its static method.
     */
    private GameDemo() {
    }

    /**
     * The register flag allows at most one signature-registration attempt; every path ends in a
     * toast, the phone account screen, or, on an info failure without register, no visible result.
     */
    public static void sso(boolean register, Activity activity) {
        if (InterflowSdk.isIqiyiSupport(PL.app())) {
            InterflowSdk.getIqiyiUserInfo(new AuthUserInfoBundleCallback() {
                @Override
                public void onGetUserInfo(Bundle userInfo) {
                    // A readable but logged-out user cannot supply a token, so the user is sent to
                    // the phone account screen instead.
                    if (userInfo.getBoolean(InterflowConstants.KEY_INFO_ISLOGIN)) {
                        InterflowSdk.getInterflowToken(new AuthLoginTokenCallback() {
                            @Override
                            public void onGetToken(String token) {
                                HttpAuthRequest.optLogin(token, new RequestCallback() {
                                    @Override
                                    public void onSuccess() {
                                        PToast.toast(activity, activity.getString(R.string.psdk_login_success));
                                        // Records the way of the last login so later screens can
                                        // tell this login came through the auth path.
                                        PBUserBehavior.setLastLoginWay("login_last_by_auth");
                                    }

                                    @Override
                                    public void onFailed(String errorCode, String errorMessage) {
                                        PToast.toast(activity, activity.getString(R.string.psdk_login_failure));
                                    }

                                    @Override
                                    public void onNetworkError() {
                                        PToast.toast(activity, activity.getString(R.string.psdk_net_err));
                                    }
                                });
                            }

                            @Override
                            public void onFail() {
                                PToast.toast(activity, activity.getString(R.string.psdk_net_err));
                            }
                        });
                    } else {
                        activity.startActivity(new Intent(activity, PhoneAccountActivity.class));
                    }
                }

                @Override
                public void onFail() {
                    // With register false, an info failure is silently dropped, which is what ends
                    // the retry started below.
                    if (register) {
                        InterflowSdk.gameRegisterSign(new GameSignCheckCallback() {
                            @Override
                            public void onSuccess() {
                                // Retrying with false means a second info failure cannot trigger
                                // another registration, so the recursion stops after one level.
                                sso(false, activity);
                            }

                            @Override
                            public void onFail(String msg) {
                                activity.startActivity(new Intent(activity, PhoneAccountActivity.class));
                            }
                        });
                    }
                }
            });
        } else {
            // Without interflow support no borrowed login is possible, so the phone account screen
            // is the only route.
            activity.startActivity(new Intent(activity, PhoneAccountActivity.class));
        }
    }
}
