/*
 * Runs the session lifecycle. An SMS login returns an auth cookie. loginByAuthReal turns a cookie
 * into a profile through fetchProfile and ProfileParser, then installs a new current UserInfo
 * through UserManager. Logout, profile refresh and cookie renewal replace the current user the
 * same way. Every notification waits for setCurrentUser's completion runnable, and each event goes
 * first to the host callback, then to the registered listeners. fail maps any failure to a server
 * code and message, to "not login", or to a network error.
 */
package com.iqiyi.psdk.base.login;

import com.iqiyi.passportsdk.bean.PsdkLoginInfoBean;
import com.iqiyi.passportsdk.external.PassportCallback;
import com.iqiyi.passportsdk.external.http.HttpRequest;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.external.http.IParser;
import com.iqiyi.passportsdk.iface.IPassportApi;
import com.iqiyi.passportsdk.internal.UserManager;
import com.iqiyi.passportsdk.login.OnLoginSuccessListener;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.register.LoginOrRegisterCallback;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.passportsdk.utils.NoValidateUserManager;
import com.iqiyi.psdk.base.PB;
import com.iqiyi.psdk.base.PBUtil;
import com.iqiyi.psdk.base.db.PBSP;
import com.iqiyi.psdk.base.internal.HttpParamsEncrypt;
import com.iqiyi.psdk.base.utils.PBLog;
import com.iqiyi.psdk.base.utils.PBModules;
import com.iqiyi.psdk.base.utils.PBSpUtil;
import com.iqiyi.psdk.base.utils.PBUtils;
import com.iqiyi.psdk.base.verify.PsdkLoginSecVerifyManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Login, logout and session upkeep against the passport server. A login fetches the profile for
 * the auth cookie and makes that user current; the host's callback and the added listeners hear
 * of logins, logouts and profile changes.
 */
public class PBLoginMgr {
    private static final String TAG = "PBLoginMgr";
    /**
     * The two profile blocks requested; ProfileParser reads data.userinfo and data.qiyi_vip to
     * match.
     */
    private static final String PROFILE_FIELDS = "userinfo,qiyi_vip";
    private static final PBLoginMgr INSTANCE = new PBLoginMgr();
    /**
     * A copy-on-write list lets a listener add or remove listeners while a notification loop runs;
     * the loop keeps iterating its own snapshot.
     */
    private final List<PassportCallback> listeners = new CopyOnWriteArrayList<>();

    public static PBLoginMgr getInstance() {
        return INSTANCE;
    }

    /**
     * The same device id that renewAuthcookie sends as its qyid.
     */
    public String getQC005() {
        return PBUtils.getQyId();
    }

    public void addLoginChangeListener(PassportCallback listener) {
        // Null is ignored and a listener already present is not added twice, so each one is called
        // once per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeLoginChangeListener(PassportCallback listener) {
        // Removing a listener that is not present does nothing.
        listeners.remove(listener);
    }

    public void clearLoginChangeListenerList() {
        listeners.clear();
    }

    private List<PassportCallback> callbacks() {
        // A fresh copy on each call puts the host callback in front without changing the
        // registered list; with listeners [A, B] and host H the order is [H, A, B].
        List<PassportCallback> all = new CopyOnWriteArrayList<>(listeners);
        if (PB.callback() != null) {
            all.add(0, PB.callback());
        }
        return all;
    }

    /** The app shows no logged-in web pages, so there is no browser cookie to sync. */
    public void tryToSyncCookie(String lastCookie, UserInfo user, boolean sync, SimpleEndCallback callback) {
        // The callback runs at once on the calling thread, so it must not be null.
        callback.onEnd();
    }

    public void onLoginUserInfoChanged() {
        for (PassportCallback c : callbacks()) {
            c.onLoginUserInfoChanged();
        }
    }

    public void onLoginUserSwitch() {
        // Only logs; no listener is told here.
        PBLog.d(TAG, "login user switched to " + PBUtil.getUserId());
    }

    /** Step one of SMS login: the server checks the code it sent and answers the auth cookie. */
    public void loginOrRegisterBySms(int requestType, String areaCode, String phone, String smsCode,
                                     final LoginOrRegisterCallback callback) {
        // The phone number goes out AES-encrypted; the area code and SMS code are sent as given.
        HttpRequest<JSONObject> request = PB.getBaseApi().smsLoginOrRegister(areaCode,
                HttpParamsEncrypt.encrypt(phone), smsCode, requestType, 1, PBModules.getEnvinfo(), "");
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                // Success needs both A00000 and a data object; A00000 without data is reported as
                // a failure with code A00000.
                if ("A00000".equals(json.optString("code")) && data != null) {
                    callback.onSuccess(data.optString("authcookie"), data.optBoolean("isNewUser"));
                } else {
                    // The failure's data goes to the verification manager first, so the next
                    // verification step has it before the callback reacts.
                    PsdkLoginSecVerifyManager.INSTANCE.parseData(json.optString("code"), data);
                    callback.onFailed(json.optString("code"), json.optString("msg"));
                }
            }

            @Override
            public void onFailed(Object error) {
                // A transport failure carries no server code.
                callback.onNetworkError();
            }
        });
        PB.getHttpProxy().request(request);
    }

    public void loginByAuth(String authcookie, RequestCallback callback) {
        // These defaults only feed the log line in loginByAuthReal.
        loginByAuthReal(authcookie, false, "", false, callback);
    }

    /**
     * Fetches the profile for the cookie and makes that user current; the host hears onLogin when
     * nobody was logged in before. The waiting login listener (PBLoginFlow) gets the outcome.
     */
    public void loginByAuthReal(final String authcookie, boolean fromLogin, String btype, boolean isNewUser,
                                final RequestCallback callback) {
        PBLog.d(TAG, "loginByAuth btype=" + btype + " new=" + isNewUser + " fromLogin=" + fromLogin);
        fetchProfile(authcookie, new ICallback<UserInfo.LoginResponse>() {
            @Override
            public void onSuccess(UserInfo.LoginResponse response) {
                // Read before the new user is installed. onLogin fires only when nobody was logged
                // in; if user A is logged in and B's cookie arrives, no callback hears onLogin.
                final boolean wasLogin = PB.isLogin();
                UserInfo user = new UserInfo();
                user.setUserStatus(UserInfo.USER_STATUS.LOGIN);
                user.setLoginResponse(response);
                user.setAuth(authcookie);
                // The account shown is the phone, or the email when the phone is empty.
                user.setUserAccount(PBUtils.isEmpty(response.phone) ? response.email : response.phone);
                user.setUserPhoneNum(response.phone);
                user.setUserEmail(response.email);
                user.setAreaCode(response.area_code);
                user.setLastIcon(response.icon);
                // Listeners run in the completion runnable, so they see the new user already in
                // place.
                UserManager.getInstance().setCurrentUser(user, true, () -> {
                    if (!wasLogin) {
                        for (PassportCallback c : callbacks()) {
                            c.onLogin();
                        }
                    }
                    // Cleared before it is called, so a listener that starts another login cannot
                    // be told twice.
                    OnLoginSuccessListener listener = PBLoginFlow.get().getOnLoginSuccessListener();
                    PBLoginFlow.get().setOnLoginSuccessListener(null);
                    if (listener != null) {
                        listener.onLoginSuccess();
                    }
                    // The caller's callback may be null, and it hears of success after the flow
                    // listener.
                    if (callback != null) {
                        callback.onSuccess();
                    }
                });
            }

            @Override
            public void onFailed(Object error) {
                // The same one-shot handoff as on success, but reporting failure.
                OnLoginSuccessListener listener = PBLoginFlow.get().getOnLoginSuccessListener();
                PBLoginFlow.get().setOnLoginSuccessListener(null);
                if (listener != null) {
                    listener.onLoginFailed();
                }
                // A JSONObject error gives the server's code and message; anything else non-null
                // counts as a network error.
                fail(error, callback);
            }
        });
    }

    /** Success when the user lets the app reach them with personalised ads (profile's user_reachable "1"). */
    public void checkAdInfo(final RequestCallback callback) {
        // Uses the current user's cookie.
        HttpRequest<JSONObject> request = PB.getBaseApi().authTask(PBUtil.getAuthcookie(), "user_reachable");
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                JSONObject info = data == null ? null : data.optJSONObject("userinfo");
                // All three checks must pass; an A00000 answer with user_reachable "0" fails with
                // code A00000.
                if ("A00000".equals(json.optString("code")) && info != null && "1".equals(info.optString("user_reachable"))) {
                    callback.onSuccess();
                } else {
                    callback.onFailed(json.optString("code"), json.optString("msg"));
                }
            }

            @Override
            public void onFailed(Object error) {
                callback.onNetworkError();
            }
        });
        PB.getHttpProxy().request(request);
    }

    /** Sets whether the user may be reached with personalised ads (1) or not (0). */
    public void updateUserTouch(int reachable, RequestCallback callback) {
        HttpRequest<JSONObject> request = PB.getBaseApi().updateInfoUserReach(PBUtil.getAuthcookie(), reachable);
        request.callback(new com.iqiyi.passportsdk.callback.JsonRequestCallback(callback));
        PB.getHttpProxy().request(request);
    }

    /** Reloads the logged-in user's profile and VIP state. */
    public void authAndUpdateUserInfo(final RequestCallback callback) {
        // Captured before the request so the answer can be matched to the session that asked for
        // it.
        final String authcookie = PBUtil.getAuthcookie();
        fetchProfile(authcookie, new ICallback<UserInfo.LoginResponse>() {
            @Override
            public void onSuccess(UserInfo.LoginResponse response) {
                // If the user logged out or the cookie changed while the request was in flight,
                // the answer is dropped and reported as "not login".
                if (!PB.isLogin() || !authcookie.equals(PBUtil.getAuthcookie())) {
                    fail(null, callback);
                    return;
                }
                // Builds on the current user and replaces only its login response.
                UserInfo user = new UserInfo(PB.user());
                user.setLoginResponse(response);
                UserManager.getInstance().setCurrentUser(user, true, () -> {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                });
            }

            @Override
            public void onFailed(Object error) {
                fail(error, callback);
            }
        });
    }

    /** Swaps the logged-in user's auth cookie for a new one; the old one stops working. */
    public void renewAuthcookie(String authcookie, final RequestCallback callback) {
        HttpRequest<JSONObject> request = PB.getBaseApi().renewAuthcookie(authcookie, PBModules.getEnvinfo(),
                PBUtils.getQyId(), PBUtils.getIqid());
        // A successful answer stores the new cookie on the current user.
        request.callback(new CookieCallback(callback));
        PB.getHttpProxy().request(request);
    }

    /** Turns a short-lived cookie of another app into this app's auth cookie. */
    public void upgradeAuthcookie(String tauthcookie) {
        HttpRequest<JSONObject> request = PB.getBaseApi().upgradeAuthcookie(PBUtil.getAuthcookie(), tauthcookie);
        // With no callback, a failure goes unreported because fail returns early.
        request.callback(new CookieCallback(null));
        PB.getHttpProxy().request(request);
    }

    /** Checks the auth cookie with the server; a refused one logs this device out. */
    public void authentication(boolean is2g3g, final RequestCallback callback) {
        HttpRequest<JSONObject> request = PB.getBaseApi().checkAuthStatus(PBUtil.getAuthcookie());
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                if ("A00000".equals(json.optString("code"))) {
                    callback.onSuccess();
                } else {
                    // A refused cookie logs out locally as a passive logout with no switch token;
                    // a network failure keeps the session.
                    logout(false, false);
                    callback.onFailed(json.optString("code"), json.optString("msg"));
                }
            }

            @Override
            public void onFailed(Object error) {
                callback.onNetworkError();
            }
        });
        PB.getHttpProxy().request(request);
    }

    /**
     * Ends the session on the server and locally; the account details stay for the next login.
     * A logout the user asked for is counted (it stops silent logins through other apps). With
     * saveValidateToken the account is first kept with a switch token, for a later login without
     * a code (NoValidateUserManager).
     */
    public void logout(final boolean isActive, boolean saveValidateToken) {
        // Already logged out means no request and no onLogout, so a repeated call fires nothing.
        if (!PB.isLogin()) {
            return;
        }
        if (saveValidateToken) {
            // Captured now because the current user is replaced once logout runs.
            final UserInfo.LoginResponse r = PB.user().getLoginResponse();
            HttpRequest<JSONObject> token = PB.getHttpApi(IPassportApi.class).genSwitchToken(PBUtil.getAuthcookie());
            token.callback(new ICallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject json) {
                    JSONObject data = json.optJSONObject("data");
                    if ("A00000".equals(json.optString("code")) && data != null) {
                        // The expiry is counted in seconds from now: an expire of 604800 gives now
                        // plus 604,800,000 ms.
                        long now = System.currentTimeMillis();
                        NoValidateUserManager.saveUserInfo(new PsdkLoginInfoBean(r.icon, r.uname, r.phone,
                                r.vip == null ? "" : r.vip.level, r.getUserId(), data.optString("switch_token"),
                                now, now + data.optLong("expire") * 1000, false, false));
                        // Records which uid has a saved switch token.
                        PBSP.saveKeyValue("LOGOUT_UID_LAST_SAVE", r.getUserId(), PBSpUtil.SP_NAME);
                    }
                    // Called again with saveValidateToken false, so the real logout runs once
                    // whatever the token answer was.
                    logout(isActive, false);
                }

                @Override
                public void onFailed(Object error) {
                    // A failed token request still logs out.
                    logout(isActive, false);
                }
            });
            PB.getHttpProxy().request(token);
            // Stops here; the logout itself happens in the token callback.
            return;
        }
        // Read before the user is replaced, so the server is sent the cookie being ended.
        String authcookie = PBUtil.getAuthcookie();
        if (isActive) {
            // The counter starts at 0 and grows only for logouts the user asked for.
            int count = PBSP.getValue("ACTIVE_LOGOUT_COUNT", 0, PBSpUtil.SP_NAME);
            PBSP.saveKeyValue("ACTIVE_LOGOUT_COUNT", count + 1, PBSpUtil.SP_NAME);
        }
        HttpRequest<JSONObject> request = PB.getBaseApi().logout(authcookie, isActive ? "1" : "0");
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                PBLog.d(TAG, "logout: " + json.optString("code"));
            }

            @Override
            public void onFailed(Object error) {
                PBLog.d(TAG, "logout: no answer");
            }
        });
        // Sent without waiting; the local session ends at once whatever the server answers.
        PB.getHttpProxy().request(request);
        UserInfo last = PB.user();
        // The new user keeps the contact fields and icon but gets an empty login response and no
        // auth cookie.
        UserInfo user = new UserInfo();
        user.setUserStatus(UserInfo.USER_STATUS.LOGOUT);
        user.setUserAccount(last.getUserAccount());
        user.setUserPhoneNum(last.getUserPhoneNum());
        user.setUserEmail(last.getUserEmail());
        user.setAreaCode(last.getAreaCode());
        user.setLastIcon(last.getLastIcon());
        user.setLoginResponse(new UserInfo.LoginResponse());
        // onLogout reaches the host callback and then the listeners, after the logged-out user is
        // in place.
        UserManager.getInstance().setCurrentUser(user, true, () -> {
            for (PassportCallback c : callbacks()) {
                c.onLogout();
            }
        });
    }

    private void fetchProfile(String authcookie, ICallback<UserInfo.LoginResponse> callback) {
        HttpRequest<UserInfo.LoginResponse> request = PB.getBaseApi().info(authcookie, 1, 1, PROFILE_FIELDS,
                PBUtils.getVersionName(PB.app()), "1", "1");
        // The parser turns the JSON into a LoginResponse that carries the cookie that was sent.
        request.parser(new ProfileParser(authcookie)).callback(callback);
        PB.getHttpProxy().request(request);
    }

    private static void fail(Object error, RequestCallback callback) {
        // With no callback the outcome is dropped.
        if (callback == null) {
            return;
        }
        // A JSONObject is a server answer with a code; null means "not login"; any other object is
        // a network error.
        if (error instanceof JSONObject) {
            JSONObject json = (JSONObject) error;
            callback.onFailed(json.optString("code"), json.optString("msg"));
        } else if (error == null) {
            callback.onFailed("", "not login");
        } else {
            callback.onNetworkError();
        }
    }

    /** Answers carrying a new auth cookie (data.authcookie): the current user takes it. */
    private class CookieCallback implements ICallback<JSONObject> {
        private final RequestCallback callback;

        CookieCallback(RequestCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(JSONObject json) {
            JSONObject data = json.optJSONObject("data");
            // The user must still be logged in; if not, even an A00000 answer is reported as a
            // failure with code A00000.
            if (!"A00000".equals(json.optString("code")) || data == null || !PB.isLogin()) {
                fail(json, callback);
                return;
            }
            UserInfo user = new UserInfo(PB.user());
            // The new cookie goes into both the login response and the user's auth value.
            user.getLoginResponse().cookie_qencry = data.optString("authcookie");
            user.setAuth(user.getLoginResponse().cookie_qencry);
            UserManager.getInstance().setCurrentUser(user, true, () -> {
                if (callback != null) {
                    callback.onSuccess();
                }
            });
        }

        @Override
        public void onFailed(Object error) {
            fail(error, callback);
        }
    }

    /**
     * The profile answer: data.userinfo (uid, uname, icon, phone, area_code, email, gender,
     * birthday, city, province, self_intro, activated) and data.qiyi_vip; the cookie is the one
     * asked with.
     */
    static class ProfileParser implements IParser<UserInfo.LoginResponse> {
        private final String authcookie;

        ProfileParser(String authcookie) {
            this.authcookie = authcookie;
        }

        @Override
        public UserInfo.LoginResponse parse(JSONObject json) {
            JSONObject data = json.optJSONObject("data");
            JSONObject info = data == null ? null : data.optJSONObject("userinfo");
            // Returns null for any code other than A00000 or a missing userinfo block.
            if (!"A00000".equals(json.optString("code")) || info == null) {
                return null;
            }
            UserInfo.LoginResponse r = new UserInfo.LoginResponse();
            // The cookie is the one sent with the request, because the profile answer does not
            // carry it.
            r.cookie_qencry = authcookie;
            r.setUserId(info.optString("uid"));
            r.uname = info.optString("uname");
            r.icon = info.optString("icon");
            r.phone = info.optString("phone");
            r.area_code = info.optString("area_code");
            r.email = info.optString("email");
            r.gender = info.optString("gender");
            r.birthday = info.optString("birthday");
            r.city = info.optString("city");
            r.province = info.optString("province");
            r.self_intro = info.optString("self_intro");
            r.activated = info.optString("activated");
            JSONObject vip = data.optJSONObject("qiyi_vip");
            // vip stays null when the answer has no qiyi_vip block, which is why logout checks
            // r.vip before reading its level.
            if (vip != null) {
                r.vip = new UserInfo.Vip();
                r.vip.status = vip.optString("status");
                r.vip.level = vip.optString("level");
                r.vip.type = vip.optString("type");
                r.vip.v_type = vip.optString("v_type");
                r.vip.deadline = vip.optString("deadline");
                r.vip.surplus = vip.optString("surplus");
                r.vip.autoRenew = vip.optString("autoRenew");
            }
            return r;
        }
    }
}
