/*
 * Drives login, relogin, a timed relogin loop and logout against the IM server, with all server
 * work run as tasks on the SDK executor. login checks and fills the caller's login info and
 * device, then loginImServer times negoAndAuth, records a pingback and remaps some results;
 * processLoginResult turns each Connector.LoginResult into a Callback call carrying a ResultCode.
 * relogin rebuilds the info and device from stored preferences instead of caller input. Once login
 * registers this enum with SocketBinder, a socket reconnect starts setTimeReLogin, which retries
 * until it succeeds or gives up. Giving up hands off to HCRestart; needToRelogin,
 * autoLoginRepeatCount and reloginFuture hold that loop's state.
 */
package com.iqiyi.hcim.core.im;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.iqiyi.hcim.connector.Connector;
import com.iqiyi.hcim.constants.Category;
import com.iqiyi.hcim.entity.ImDevice;
import com.iqiyi.hcim.entity.ImLoginInfo;
import com.iqiyi.hcim.manager.IMPingBackManager;
import com.iqiyi.hcim.manager.QuillHelper;
import com.iqiyi.hcim.service.SocketBinder;
import com.iqiyi.hcim.service.conn.ConnState;
import com.iqiyi.hcim.utils.HCPrefUtils;
import com.iqiyi.hcim.utils.HCTools;
import com.iqiyi.hcim.utils.L;
import com.iqiyi.hcim.utils.LoginException;
import com.iqiyi.hcim.utils.PrefHelper;
import com.iqiyi.hcim.utils.StandardTimeUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录/注销
 */
public enum HCLogin implements SocketBinder.Callback {
    INSTANCE;

    /**
     * Step selectors for negotiate; negoAndAuth passes only WANT_AUTH, which performs no server
     * call and reports success.
     */
    private static final int WANT_AUTH = 0;
    private static final int WANT_NEGO = 1;
    private static final int WANT_TLS = 2;

    public static HCLogin getInstance() {
        return INSTANCE;
    }

    /**
     * Cached on first use by getExecutor, so HCSDK must be able to supply an executor before any
     * login, relogin or logout call.
     */
    private ExecutorService singleThread;
    /**
     * True while the timed relogin loop runs; it is set inside the submitted task and cleared by
     * the loop when it decides to stop, and setTimeReLogin returns early while it is true.
     */
    private boolean needToRelogin = false;

    /**
     * Handle of the timed relogin task, kept so resetAutoLoginRepeatCount can cancel it.
     */
    private Future reloginFuture;

    private static final int INIT_INTERVAL_POW = -1;
    /**
     * Retry counter for the timed loop: from -1 it goes 0, 1, 2, 3, 4 over five retryable
     * failures, and the sixth retryable failure stops the loop and triggers a restart.
     */
    private int autoLoginRepeatCount = INIT_INTERVAL_POW;

    private ExecutorService getExecutor() {
        if (singleThread == null) {
            singleThread = HCSDK.getInstance().getExecutor();
        }
        return singleThread;
    }

    /**
     * 全局初始化方法
     */
    public static void init(Context ctx, String resource) {
        // Static and only writes a preference, so it can run before the SDK executor or context is
        // used.
        HCPrefUtils.setResource(ctx, resource);
    }


    /**
     * 登录
     */
    public void login(ImLoginInfo loginInfo, ImDevice imDevice, Callback callback) {
        // Registers for socket events so that a later reconnect starts the timed relogin loop
        // through onSocketConnected.
        SocketBinder.INSTANCE.addCallback(this);

        // 手动登录时重置 HCRestart 的重连计数
        if (ImLoginInfo.LoginType.manual.equals(loginInfo.getLoginType())) {
            // Only a manual login clears the HCRestart count; automatic logins leave it alone.
            HCRestart.INSTANCE.resetRepeatCount();
        }

        // Everything below runs on the executor, so login returns at once and the callback fires
        // on the executor thread.
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Connector.LoginResult result;
                try {
                    // 检查登录参数
                    checkLoginParams(loginInfo);
                    // 填充登录对象
                    fillLoginInfo(loginInfo);
                    // 填充设备信息
                    fillDevice(imDevice);

                    L.df("HCLogin loginOnThread, %s (%s)", loginInfo.getAccount(), loginInfo.getClientVersion());
                    result = loginImServer(loginInfo, imDevice);

                } catch (LoginException le) {
                    // checkLoginParams throws LoginException for a missing account or token,
                    // reported as AUTH_FAILED with that text.
                    L.e("HCLogin loginOnThread", le);
                    result = Connector.LoginResult.AUTH_FAILED.setMessage(le.getMessage());
                } catch (Exception e) {
                    L.e("HCLogin loginOnThread", e);
                    // Any other exception becomes OTHER_ERROR whose code is the exception's simple
                    // class name, e.g. a NullPointerException gives code "NullPointerException".
                    String code = e.getClass().getSimpleName();
                    result = Connector.LoginResult.OTHER_ERROR.setCode(code).setMessage(e.getMessage());
                }
                // Reached on both the success path and the exception paths, so the callback sees
                // whatever processLoginResult maps the result to.
                processLoginResult(result, callback);
            }
        });
    }
    
    /**
     * 重登录
     * 注意：这个方法会主动检查状态机，只有在已经调用过登录之后，才会向服务器发起请求。
     */
    public void relogin(final Callback callback) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The init state means login has never been run, so no stored credentials can be
                // assumed and the server is not contacted.
                Connector.LoginResult res = ConnState.INSTANCE.isInitState()
                        ? Connector.LoginResult.STATE_ERROR.setMessage("Current state hasn't login yet, please call login().")
                        : relogin();
                processLoginResult(res, callback);
            }
        });
    }

    /**
     * 重登录，返回结果
     */
    public Connector.LoginResult relogin() {
        // Shared by the callback relogin and the timed loop; it runs synchronously on the caller's
        // thread.
        Context ctx = HCSDK.INSTANCE.getSDKContext();
        Connector.LoginResult res;
        // The legacy check runs only when the stored auth token is empty, and when it finds a
        // token it copies it into the auth token preference before reloginInfo reads it.
        if (TextUtils.isEmpty(HCPrefUtils.getAuthToken(ctx)) && !isCompatibleToken(ctx)) {
            L.e("HCLogin reloginOnThread, error: auth token is null or empty.");
            res = Connector.LoginResult.AUTH_FAILED.setMessage("auth token is null or empty.");
        } else {
            if (ConnState.INSTANCE.isOtherState()) { // 处于其他状态时先重置状态
                L.e("HCLogin reloginOnThread, other state: " + ConnState.getStateContent(ConnState.getInstance().getState()));
                // Moves the connection state out of the "other" state before authenticating again.
                ConnState.getInstance().setConnState(6002);
            }
            L.d("reloginOnThread");
            // Credentials come from preferences, so this fails authentication after logout has
            // cleared them unless the legacy authcookie value is still present.
            res = loginImServer(reloginInfo(), reloginDevice());
        }
        return res;
    }

    /**
     * Used by the reconnect callback, which runs inside the loop task itself, so the cancel
     * interrupts that same task after the loop has already set needToRelogin to false.
     */
    private void resetAutoLoginRepeatCount() {
        autoLoginRepeatCount = INIT_INTERVAL_POW;
        if (null != reloginFuture) {
            reloginFuture.cancel(true);
        }
    }

    /**
     * 定时重连入口
     */
    public void setTimeReLogin(final Callback callback) {
        if (needToRelogin) {//已经处理重连
            return;
        }
        try {
            reloginFuture = getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    // Set inside the task rather than before submit, so two calls arriving before
                    // the task starts can both pass the check above.
                    needToRelogin = true;
                    L.d("HCLogin setTimeLogin, loop start.");
                    while (needToRelogin) {
                        Connector.LoginResult res = relogin();
                        // Null callback: this call only logs; the loop reports the outcome to the
                        // caller itself below.
                        processLoginResult(res, null);
                        // These results are treated as transient and retried, as long as the
                        // counter allows.
                        if (res == Connector.LoginResult.SESSION_TIMEOUT
                                || res == Connector.LoginResult.SERVER_UNKNOWN
                                || res == Connector.LoginResult.OTHER_ERROR
                                || res == Connector.LoginResult.STATE_ERROR) {
                            needToRelogin = true;
                            if (autoLoginRepeatCount < 4) {
                                autoLoginRepeatCount++;
                            } else {
                                needToRelogin = false;
                                // Retries exhausted: the loop stops, a full restart is requested
                                // and the caller sees TIMEOUT.
                                HCRestart.INSTANCE.asyncRestart();
                                if (callback != null) {
                                    callback.onFailure(ResultCode.TIMEOUT);
                                }
                            }
                        } else {
                            // Any of these results counts as logged in; it ends the loop and
                            // reports success.
                            if (res == Connector.LoginResult.OK ||
                                    res == Connector.LoginResult.ALREADY_CONNECTED ||
                                    res == Connector.LoginResult.NOT_LAST_DEVICE) {
                                L.d("HCLogin setTimeRelogin success.");
                                needToRelogin = false;
                                if (callback != null) {
                                    callback.onSuccess();
                                }
                            } else if (res == Connector.LoginResult.SOCKET_TIMEOUT) {
                                needToRelogin = false;
                                HCRestart.INSTANCE.asyncRestart();
                                if (callback != null) {
                                    callback.onFailure(ResultCode.TIMEOUT);
                                }
                            } else {
                                // Remaining results such as AUTH_FAILED stop the loop without a
                                // restart, since retrying with the same stored credentials would
                                // not change them.
                                L.d("HCLogin setTimeRelogin auth failed or information error.");
                                needToRelogin = false;
                                if (callback != null) {
                                    callback.onFailure(ResultCode.STATE_ERROR);
                                }
                            }
                        }
                        // Two-second pause between attempts; it also runs once after the final
                        // attempt before the loop condition is checked.
                        HCTools.sleep(2000, TimeUnit.MILLISECONDS);
                    }
                    L.d("HCLogin setTimeLogin, loop stop.");
                }
            });
        } catch (Exception e) {
            // Covers submit failing, e.g. a RejectedExecutionException from a shut-down executor;
            // no loop starts and the callback is never called.
            L.e("HCLogin setTimeRelogin catch error.");
            e.printStackTrace();
        }
    }

    private boolean isCompatibleToken(Context ctx) {
        // Falls back to an older preference key; an empty value means no compatible token exists.
        String token = PrefHelper.getString(ctx, "authcookie", "");
        if (!TextUtils.isEmpty(token)) {
            HCPrefUtils.setAuthToken(ctx, token);
            return true;
        }
        return false;
    }

    /**
     * 注销
     */
    public void logout(final Callback callback) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Server logout is skipped when login was never done, and in that case the
                // callback is not called.
                if (!ConnState.getInstance().isInitState()) {
                    Connector.INSTANCE.logout(callback);
                }
            }
        });

        // Runs on the calling thread, so stored uid and token are cleared before the queued server
        // logout executes.
        Context ctx = HCSDK.INSTANCE.getSDKContext();
        HCPrefUtils.setUid(ctx, "");
        HCPrefUtils.setAuthToken(ctx, "");
        L.d("HCLogin logout");
    }

    /**
     * 登录结果回调处理
     */
    private void processLoginResult(Connector.LoginResult res, Callback callback) {
        // NOT_LAST_DEVICE is a successful login (see shouldPingbackOkay); SERVER_UNKNOWN fails as
        // OTHER_ERROR.
        switch (res) {
            // There is no default branch: a result not listed here gives no callback at all, which
            // is why loginImServer remaps REPEAT_LOGIN and SOCKET_TIMEOUT first.
            case OK:
            case ALREADY_CONNECTED:
            case NOT_LAST_DEVICE:
                L.d("HCLogin processLoginResult, success");
                if (callback != null) {
                    callback.onSuccess();
                }
                break;
            case SESSION_TIMEOUT:
                L.d("HCLogin processLoginResult, timeout");
                if (callback != null) {
                    // ResultCode.setMessage changes the shared enum constant, so the message stays
                    // attached to TIMEOUT for later callers too.
                    callback.onFailure(ResultCode.TIMEOUT.setMessage(res.getMessage()));
                }
                break;
            case AUTH_FAILED:
                // Combines code and message, e.g. code "401" with message "bad token" gives "401 -
                // bad token".
                String msg = res.getCode() + " - " + res.getMessage();
                L.d("HCLogin processLoginResult, auth failed: " + msg);
                if (callback != null) {
                    callback.onFailure(ResultCode.AUTH_FAILED.setMessage(msg));
                }
                break;
            case STATE_ERROR:
                L.d("HCLogin processLoginResult, must HCSDK.init firstly.");
                if (callback != null) {
                    // Passed without setMessage, so it carries whatever message an earlier call
                    // left on STATE_ERROR.
                    callback.onFailure(ResultCode.STATE_ERROR);
                }
                break;
            case OTHER_ERROR:
            case SERVER_UNKNOWN:
                // Same format as AUTH_FAILED, e.g. code "IOException" with message "reset" gives
                // "IOException - reset".
                String msg2 = res.getCode() + " - " + res.getMessage();
                L.d("HCLogin processLoginResult, other error: " + msg2);
                if (callback != null) {
                    callback.onFailure(ResultCode.OTHER_ERROR.setMessage(msg2));
                }
                break;
        }
    }

    /**
     * 填充登录信息
     */
    private void fillLoginInfo(ImLoginInfo loginInfo) {
        // The client version is always overwritten from config, while extra is built only when the
        // caller left it empty and a qypid is configured.
        Context ctx = HCSDK.INSTANCE.getSDKContext();
        HCConfig config = HCSDK.INSTANCE.getConfig();
        loginInfo.setClientVersion(config.getClientVersion());
        if (TextUtils.isEmpty(loginInfo.getExtra()) && !TextUtils.isEmpty(config.getQypid())) {
            try {
                JSONObject ex = new JSONObject();
                ex.put("qypid", config.getQypid());
                ex.put("ts", StandardTimeUtils.getStandardTime());

                ImLoginInfo.Option option = loginInfo.getOption();
                if (option != null) {
                    // Option fields go into extra only when set, i.e. non-zero or non-empty.
                    if (option.anonymous != 0) {
                        ex.put("anon", option.anonymous);
                    }
                    if (!TextUtils.isEmpty(option.app)) {
                        ex.put("app", option.app);
                    }
                    if (option.multiterminal != 0) {
                        ex.put("mt", option.multiterminal);
                    }
                }
                // The IP is added only when the SDK context is available.
                if (ctx != null) {
                    ex.put("ip", HCTools.getIpAddress(ctx));
                }
                // An empty category string is sent when no categories are configured.
                if (config.getCategory() != null && config.getCategory().length > 0) {
                    ex.put("category", Category.toBase64(config.getCategory()));
                } else {
                    ex.put("category", "");
                }

                loginInfo.setExtra(ex.toString());
            } catch (JSONException e) {
                // On a JSON failure extra stays empty, because setExtra is never reached.
                e.printStackTrace();
            }
        }
    }


    /**
     * 填充设备信息
     */
    private void fillDevice(ImDevice device) {
        HCConfig config = HCSDK.INSTANCE.getConfig();
        // Overwrites the caller's device fields with config values; unlike reloginDevice, no
        // device name is set here.
        device.setDeviceId(config.getUniqueId());
        device.setPlatform(config.getResource());
        device.setDeviceModel(android.os.Build.MODEL);
        device.setOs("android");
        if (!TextUtils.isEmpty(config.getDeviceIdV1ForBaseOnly())) {
            device.setDeviceIdV1(config.getDeviceIdV1ForBaseOnly());
        }
    }

    /**
     * 重登录时的登录信息
     */
    private ImLoginInfo reloginInfo() {
        // The extra is the stored value as read, not rebuilt by fillLoginInfo, and LoginType.auto
        // marks this as a non-manual login.
        HCConfig config = HCSDK.INSTANCE.getConfig();
        Context ctx = HCSDK.INSTANCE.getSDKContext();
        String userId = HCPrefUtils.getUid(ctx);
        String authToken = HCPrefUtils.getAuthToken(ctx);
        String qimExtra = HCPrefUtils.getQimExtra(ctx);
        ImLoginInfo info = new ImLoginInfo(userId, authToken, ImLoginInfo.LoginType.auto);
        info.setExtra(qimExtra);
        info.setClientVersion(config.getClientVersion());
        String state = ConnState.getStateContent(ConnState.getInstance().getState());
        L.df("HCLogin reloginOnThread QIM, userId: %s, state: %s, extra: %s",
                info.getAccount(), state, info.getExtra());
        return info;
    }

    /**
     * 重登录时的设备信息
     */
    private ImDevice reloginDevice() {
        HCConfig config = HCSDK.INSTANCE.getConfig();
        Context ctx = HCSDK.INSTANCE.getSDKContext();
        // The device name comes from preferences, while the remaining fields match what fillDevice
        // sets.
        String deviceName = HCPrefUtils.getDeviceName(ctx);
        ImDevice device = new ImDevice();
        device.setDeviceId(config.getUniqueId());
        if (!TextUtils.isEmpty(config.getDeviceIdV1ForBaseOnly())) {
            device.setDeviceIdV1(config.getDeviceIdV1ForBaseOnly());
        }
        device.setPlatform(config.getResource());
        device.setDeviceName(deviceName);
        device.setDeviceModel(android.os.Build.MODEL);
        device.setOs("android");
        return device;
    }

    /**
     * 登录
     */
    protected Connector.LoginResult loginImServer(ImLoginInfo info, ImDevice device) {
        // elapsedRealtime is monotonic, so the measured duration in milliseconds is not affected
        // by wall-clock changes.
        long begin = SystemClock.elapsedRealtime();
        Connector.LoginResult res = negoAndAuth(info, device);
        long use = SystemClock.elapsedRealtime() - begin;

        // REPEAT_LOGIN counts as success here, and the pingback records the raw result before the
        // remapping below.
        boolean isSuccess = shouldPingbackOkay(res);
        String auth_code = res.getCode();
        String auth_info = getAuthPostscript(res.getMessage(), res.getMid());
        ImLoginInfo.Option option = info.getOption();
        String request_area = option != null ? option.app : null;
        IMPingBackManager.getInstance().addLoginPingBack(isSuccess, use, auth_code, auth_info, request_area);
        QuillHelper.write("Login result: " + res);

        if (isSuccess) {   // 只有在登录成功之后，才重置服务器重连
            HCRestart.INSTANCE.resetRepeatCount();
        }

        // REPEAT_LOGIN is reported as OK, and SOCKET_TIMEOUT becomes SESSION_TIMEOUT carrying the
        // original code and message, which the timed loop treats as retryable.
        switch (res) {
            case REPEAT_LOGIN:
                res = Connector.LoginResult.OK;
                break;
            case SOCKET_TIMEOUT:
                res = Connector.LoginResult.SESSION_TIMEOUT.setCode(res.getCode()).setMessage(res.getMessage());
                break;
        }

        return res;
    }

    private boolean shouldPingbackOkay(Connector.LoginResult res) {
        return Connector.LoginResult.OK.equals(res)
                || Connector.LoginResult.ALREADY_CONNECTED.equals(res)
                || Connector.LoginResult.NOT_LAST_DEVICE.equals(res)
                || Connector.LoginResult.REPEAT_LOGIN.equals(res);
    }

    /**
     * 协商和登录
     */
    private Connector.LoginResult negoAndAuth(ImLoginInfo info, ImDevice device) {
        // Because only WANT_AUTH is passed, this check always succeeds and authenticate always
        // runs.
        if (!negotiate(WANT_AUTH)) {
            return Connector.LoginResult.OTHER_ERROR;
        }

        L.d("HCLogin negoAndAuth, prepare authenticate.");
        return Connector.INSTANCE.authenticate(info, device);
    }

    /**
     * Any step value other than the three constants yields false.
     */
    private boolean negotiate(int step) {
        boolean ok = true;
        switch (step) {
            case WANT_AUTH:
                break;
            case WANT_NEGO:
                L.d("HCLogin negoAndAuth, prepare n egotiate");
                ok = Connector.INSTANCE.negotiate();

                L.d("HCLogin negoAndAuth, negotiate result: " + ok);
                break;
            case WANT_TLS:
                L.d("HCLogin negoAndAuth, prepare tls");
                ok = Connector.INSTANCE.testTls();
                break;
            default:
                ok = false;
                break;
        }
        return ok;
    }

    /**
     * 登录附言
     */
    public String getAuthPostscript(String msg, String id) {
        // Builds {"info": msg, "mid": id}; org.json drops a key whose value is null, so a null mid
        // leaves only info.
        JSONObject o = new JSONObject();
        try {
            o.put("info", msg);
            o.put("mid", id);
        } catch (JSONException e) {
            L.e("HCTools getAuthPostscript", e);
        }
        return o.toString();
    }

    private void checkLoginParams(ImLoginInfo info) {
        // Account is checked before token, so when both are empty only the account message is
        // reported.
        if (TextUtils.isEmpty(info.getAccount())) {
            throw new LoginException("auth account is null or empty.");
        } else if (TextUtils.isEmpty(info.getToken())) {
            throw new LoginException("auth token is null or empty.");
        }
    }

    /**
     * 返回代码
     */
    public enum ResultCode {
        /**
         * value() exposes these numbers; the comment on each constant gives its meaning.
         */
        OK(200), // 成功
        TIMEOUT(201), // 超时
        AUTH_FAILED(202), // 无权限
        STATE_ERROR(203), // 非法的状态
        OTHER_ERROR(204); // 其他错误

        @Deprecated
        ResultCode(int value) {
            this.codeValue = value;
        }

        ResultCode() {
            this.codeValue = -1;
        }

        /**
         * Mutable per constant and shared by every user of that constant.
         */
        String message;
        int codeValue;

        public String getMessage() {
            return message;
        }

        /**
         * Returns the same constant so the call can be chained, as processLoginResult does.
         */
        public ResultCode setMessage(String message) {
            this.message = message;
            return this;
        }

        public int value() {
            return codeValue;
        }
    }

    /**
     * 回调
     */
    public interface Callback {
        // 成功
        void onSuccess();

        // 失败
        void onFailure(ResultCode code);
    }


    @Override
    public int getBiz() {
        return 0;
    }

    @Override
    public void onSocketConnected() {
        L.d("HCLogin", "go relogin while socket reconnected.");
        // Whatever the outcome, the callback resets the retry counter and cancels the finished
        // loop task, so the next reconnect starts again from -1.
        setTimeReLogin(new Callback() {
            @Override
            public void onSuccess() {
                resetAutoLoginRepeatCount();
            }

            @Override
            public void onFailure(ResultCode code) {
                resetAutoLoginRepeatCount();
            }
        });
    }

    /**
     * Only reconnects matter to login; received data and socket closes need no action here.
     */
    @Override
    public void onDataReceived(byte[] data, long[] nettime) {

    }

    @Override
    public void onSocketClosedOnError(Throwable e) {

    }

    @Override
    public void onSocketClosed() {

    }
}
