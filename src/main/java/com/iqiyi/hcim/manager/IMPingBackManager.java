/*
 * Records instant-messaging pingback events (login, message send, cloud push, upload) and hands
 * each to sendSinglePingback, which adds device, user and network fields to its JSON. The add*
 * methods fill a Pingback and pass it to addIMPingBackInfo. That method checks the elapsed time,
 * then on the SDK executor compares the event with a stored aggregate in preferences. Consecutive
 * login failures with the same error code are merged into one stored record and emitted later as a
 * single averaged entry. init must run first to provide the executor and the identity fields.
 */
package com.iqiyi.hcim.manager;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.iqiyi.hcim.core.im.HCConfig;
import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.utils.HCPrefUtils;
import com.iqiyi.hcim.utils.HCTools;
import com.iqiyi.hcim.utils.L;
import com.iqiyi.hcim.utils.NumUtils;
import com.iqiyi.hcim.utils.StandardTimeUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 即时消息Pingback Manager
 *
 */
public class IMPingBackManager {

    @Deprecated
    public static final int MESSAGE_SEND = 100;
    @Deprecated
    public static final int MESSAGE_SEND_SUCCESS = 101;
    @Deprecated
    public static final int MESSAGE_SEND_FAILURE = 102;

    @Deprecated
    public static final int MESSAGE_RECEIVED = 103;

    public static final int MESSAGE_CLOUD_UPLOAD_SUCCESS = 105;
    public static final int MESSAGE_CLOUD_UPLOAD_FAILURE = 106;

    public static final int LOGIN_SUCCESS = 107;
    public static final int LOGIN_FAILURE = 108;

    public static final int MESSAGE_SENT_KEEP_ALIVE = 109;
    public static final int MESSAGE_SENT_HTTP = 110;

    public static final int MSG_FAILS = 111;
    public static final int MSG_FAILS_NO_NETWORK = 112;

    public static final int PUSH_MESSAGE_SEND_SUCCESS = 113;
    public static final int PUSH_MESSAGE_SEND_FAILURE = 114;

    public static final int MESSAGE_SEND_EXCEPTION = 116;
    public static final int MESSAGE_SEND_EXCEPTION_OTHER = 117;

    /**
     * Eager singleton created at class load; getInstance always returns this one object.
     */
    private static final IMPingBackManager INSTANCE = new IMPingBackManager();

    public static IMPingBackManager getInstance() {
        return INSTANCE;
    }

    /**
     * If reading the config throws, the fields keep their earlier values (null on first use), so
     * addIMPingBackInfo schedules nothing and sendSinglePingback returns early.
     */
    public void init(String userId) {
        try {
            HCConfig config = HCSDK.INSTANCE.getConfig();
            executor = HCSDK.INSTANCE.getExecutor();

            this.userId = userId;
            uniqueId = config.getUniqueId();
            clientVersion = config.getClientVersion();

            L.d("IMPingBackManager Init");
        } catch (Exception e) {
            L.d("IMPingBackManager Init error: " + e.getMessage());
        }
    }

    public void addLoginPingBack(boolean isSuccess, long time, String errorCode, String ps,String from) {
        Pingback pingback = new Pingback();
        // Only these two login actions take part in the failure aggregation in addIMPingBackInfo.
        pingback.action = isSuccess ? LOGIN_SUCCESS : LOGIN_FAILURE;
        pingback.elapsed = time;
        pingback.errorCode = errorCode;
        pingback.postscript = ps;
        pingback.app = from;

        addIMPingBackInfo(pingback);
    }

    public void addMessagePingBack(int action, String msgId, String itypeText,
                                   boolean isGroup, long time, String errorCode, String ps) {
        try {
            Pingback pingback = new Pingback();
            pingback.action = action;
            pingback.msgId = msgId;
            pingback.itypeText = itypeText;
            // Group maps to 1 and one-to-one to 0; the default -1 means "unset" and leaves "s" out
            // of the JSON.
            pingback.sessionType = isGroup ? 1 : 0;
            pingback.elapsed = time;
            pingback.errorCode = errorCode;
            pingback.postscript = ps;

            addIMPingBackInfo(pingback);
        } catch (Throwable e) {
            L.e("IMPingBackManager addMessagePingBack", e);
        }
    }

    public void addCloudPushPingBack(int action, String ps) {
        Pingback pingback = new Pingback();
        pingback.action = action;
        // Cloud push events always use the fixed itypeText "cp".
        pingback.itypeText = "cp";
        pingback.postscript = ps;

        addIMPingBackInfo(pingback);
    }

    /**
     * 文件上传 Pingback
     */
    @Deprecated
    public void addCloudUploadPingBack(int action, String iType, long time, long length) {
        Pingback pingback = new Pingback();
        pingback.action = action;
        pingback.itypeText = iType;
        pingback.elapsed = time;
        pingback.fileSize = length;

        addIMPingBackInfo(pingback);
    }

    /**
     * Stays null until init succeeds.
     */
    private ExecutorService executor;

    private String uniqueId;
    private String clientVersion;
    private String userId;

    /**
     * Rejects implausible elapsed values on the caller's thread, then does all preference I/O and
     * aggregation on the executor.
     */
    public void addIMPingBackInfo(final Pingback pingback) {
        // -1 is the "not measured" default and passes; any other negative, such as -5, is dropped.
        if (pingback.elapsed != -1 && pingback.elapsed < 0) {
            L.e("IMPingBackManager addIMPingBackInfo error, elapsed < 0: " + pingback.elapsed);
            return;
        }

        // 30 s is 30000 ms: 30000 is kept and 30001 is dropped.
        if (pingback.elapsed > TimeUnit.SECONDS.toMillis(30)) {
            L.e("IMPingBackManager addIMPingBackInfo error, elapsed > 30s: " + pingback.elapsed);
            return;
        }

        try {
            if (executor != null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Context context = HCSDK.INSTANCE.getSDKContext();
                        // A missing record is replaced by an empty Pingback whose action 0 means
                        // "nothing collected yet".
                        Pingback saved = getStorePingback(context);

                        if (saved == null) {
                            saved = new Pingback();
                        }

                        if (shouldCollect(saved, pingback)) {
                            L.d("IMPingBackManager addIMPingBackInfo, collect: " + saved.stp());

                            // Example: stored count 2 and allElapsed 3000, new failure elapsed
                            // 1200, giving count 3 and allElapsed 4200.
                            pingback.count = saved.count + 1;
                            pingback.allElapsed = saved.allElapsed + pingback.elapsed;

                            // The current event, carrying the running totals, replaces the stored
                            // record and is not sent now.
                            HCPrefUtils.setBadPingback(context, pingback.toJson().toString());

                            return;
                        }

                        if (shouldDeliverCollection(saved, pingback)) {
                            L.d("IMPingBackManager addIMPingBackInfo, deliver: " + saved.stp());

                            // Continuing the example, the delivered record gets elapsed 4200 / 3 =
                            // 1400 ms.
                            saved.elapsed = saved.allElapsed / saved.count;

                            sendSinglePingback(saved);
                            // Clearing the preference makes the next run start from an empty
                            // aggregate.
                            HCPrefUtils.setBadPingback(context, "");
                        }

                        // Reached by every event that was not collected, after any aggregate it
                        // released.
                        sendSinglePingback(pingback);
                    }
                });
            }
        } catch (Throwable e) {
            L.e("IMPingBackManager addIMPingBackInfo", e);
        }
    }

    /**
     * Collect when the event is a login failure and either nothing is stored or the stored error
     * code matches; TextUtils.equals treats two nulls as equal.
     */
    private boolean shouldCollect(Pingback saved, Pingback current) {
        if (saved.action == 0) {
            return current.action == LOGIN_FAILURE;
        } else {
            return current.action == LOGIN_FAILURE
                && TextUtils.equals(current.errorCode, saved.errorCode);
        }
    }

    /**
     * Release a stored aggregate on a login success or on a failure with a different code; that
     * failure is then sent singly and does not start a new aggregate.
     */
    private boolean shouldDeliverCollection(Pingback saved, Pingback current) {
        return (saved.action != 0)
            && (current.action == LOGIN_SUCCESS
                || (current.action == LOGIN_FAILURE
                    && !TextUtils.equals(current.errorCode, saved.errorCode)));
    }

    /**
     * Returns null for an empty preference, malformed JSON, or a stored action of 0.
     */
    private Pingback getStorePingback(Context context) {
        try {
            String pingback = HCPrefUtils.getBadPingback(context);
            if (!TextUtils.isEmpty(pingback)) {
                return Pingback.fillStore(new JSONObject(pingback));
            }
        } catch (JSONException e) {
            L.w(e);
        }

        return null;
    }

    public void checkIMPingBackLog() {
    }

    private void sendSinglePingback(Pingback pingback) {
        // Skips the empty placeholder record (action 0).
        if (pingback.action == 0) { return; }

        // These values come from init and stop the build when it has not succeeded.
        if (TextUtils.isEmpty(uniqueId)
            || TextUtils.isEmpty(clientVersion)
            || TextUtils.isEmpty(userId)) {
            return;
        }

        try {
            String business = HCSDK.INSTANCE.getConfig().getBusiness();
            // Example: business "im" and app "live" give "im-live".
            if (!TextUtils.isEmpty(pingback.app)){
                business = business+"-"+pingback.app;
            }

            JSONObject json = pingback.toJson();
            json.put("du", uniqueId);

            json.put("v", clientVersion);
            json.put("pu", userId);
            json.put("pf", "android");
            json.put("dev", android.os.Build.MODEL);
            json.put("bd", android.os.Build.BRAND);
            json.put("kv", "v4.1.19");
            json.put("b", business);
            json.put("local_ip", HCTools.getIp(HCSDK.INSTANCE.getSDKContext()));
            json.put("ov", Build.VERSION.SDK_INT);
            json.put("n", HCTools.getNetworkStatus(HCSDK.INSTANCE.getSDKContext()));

            // Server-aligned time converted from milliseconds to whole seconds.
            long time = TimeUnit.MILLISECONDS.toSeconds(StandardTimeUtils.getStandardTime());
            json.put("d", time);

            // Drop the total collected elapsed time.
            json.remove("ae");

            L.d("IMPingBackManager sendSinglePingback, ignore -> " + pingback.stp());
        } catch (Exception e) {
            L.e("IMPingBackManager sendSinglePingback", e);
        }
    }

    /**
     * Sentinels mark unset fields: -1 for sessionType, elapsed and fileSize, null for strings, 0
     * for count and allElapsed.
     */
    private static class Pingback {

        int action;
        String msgId;
        String itypeText;
        int sessionType = -1;
        long elapsed = -1;
        long fileSize = -1;
        String errorCode;
        String postscript;
        String app;

        /** 收集的当前的总时间. */
        long allElapsed;
        /** 所有的统计总次数. */
        long count;

        /**
         * Numbers are written as strings, and unset fields are omitted. elapsed is written only
         * when positive, so 0 is dropped as well as -1.
         */
        private JSONObject toJson() {
            JSONObject json = new JSONObject();

            try {
                json.put("a", String.valueOf(action));

                if (!TextUtils.isEmpty(msgId)) {
                    json.put("m", msgId);
                }

                if (!TextUtils.isEmpty(itypeText)) {
                    json.put("i", itypeText);
                }

                if (!TextUtils.isEmpty(postscript)) {
                    json.put("ps", postscript);
                }

                if (!TextUtils.isEmpty(errorCode)) {
                    json.put("ec", errorCode);
                }

                if (sessionType != -1) {
                    json.put("s", String.valueOf(sessionType));
                }

                if (elapsed > 0) {
                    json.put("e", String.valueOf(elapsed));
                }

                if (fileSize != -1) {
                    json.put("fs", String.valueOf(fileSize));
                }

                // Non-zero only on an aggregated login-failure record.
                if (count != 0) {
                    json.put("ct", String.valueOf(count));
                }
                if (allElapsed != 0) {
                    json.put("ae", String.valueOf(allElapsed));
                }
            } catch (JSONException e) {
                L.w(e);
            }

            return json;
        }

        private static Pingback fillStore(JSONObject json) {
            // optInt also parses the string form written by toJson, so "108" reads as 108. A
            // missing key gives 0, and the method returns null.
            int action = json.optInt("a");

            if (action != 0) {
                Pingback pb = new Pingback();
                pb.action = action;

                if (json.has("m")) {
                    pb.msgId = json.optString("m");
                }

                if (json.has("i")) {
                    pb.itypeText = json.optString("i");
                }

                if (json.has("ps")) {
                    pb.postscript = json.optString("ps");
                }

                if (json.has("s")) {
                    pb.sessionType = NumUtils.parseInteger(json.optString("s"));
                }

                if (json.has("ec")) {
                    pb.errorCode = json.optString("ec");
                }

                if (json.has("e")) {
                    pb.elapsed = NumUtils.parseLong(json.optString("e"));
                }

                if (json.has("fs")) {
                    pb.fileSize = NumUtils.parseLong(json.optString("fs"));
                }

                if (json.has("ct")) {
                    pb.count = NumUtils.parseLong(json.optString("ct"));
                }

                if (json.has("ae")) {
                    pb.allElapsed = NumUtils.parseLong(json.optString("ae"));
                }

                return pb;
            } else {
                return null;
            }
        }

        /**
         * Log summary such as "[108] * 3 --- null" (action, count, error code).
         */
        private String stp() {
            return String.format("[%s] * %s --- %s",
                    action, count, errorCode);
        }
    }
}
