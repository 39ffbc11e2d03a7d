/*
 * Runs three server commands, message revoke, online device listing and kicking a device, as HTTP
 * calls on the SDK executor, and each one reports back through a BaseCallback. The singleton
 * captures the SDK context and executor once, when INSTANCE is first touched, so the SDK must
 * already be set up by then. Each public method reads the auth token and uid from preferences and
 * the business and version from the current config. It then calls CommandServiceImple, delivers
 * onNext or onError, and always ends with onComplete. A revoke also builds a JSON payload for the
 * revoked message and retries the request up to three times.
 */
package com.iqiyi.hcim.core.im;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.hcim.entity.BaseMessage;
import com.iqiyi.hcim.entity.HttpResult;
import com.iqiyi.hcim.entity.OnlineDevice;
import com.iqiyi.hcim.entity.RevokeCommand;
import com.iqiyi.hcim.http.CommandServiceImple;
import com.iqiyi.hcim.listener.BaseCallback;
import com.iqiyi.hcim.utils.CodeUtils;
import com.iqiyi.hcim.utils.HCPrefUtils;
import com.iqiyi.hcim.utils.HCTools;
import com.iqiyi.hcim.utils.L;
import com.iqiyi.hcim.utils.NumUtils;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hercules 命令管理模块，负责维护包括消息撤回、踢人、在线设备列表等功能；
 *
 */
public enum HCCommander {
    INSTANCE;

    private Context context;
    private ExecutorService executor;

    /**
     * Both values are read once, so later changes in HCSDK are not seen by this instance.
     */
    HCCommander() {
        context = HCSDK.INSTANCE.getSDKContext();
        executor = HCSDK.INSTANCE.getExecutor();
    }

    /**
     * Arguments are checked on the caller's thread, so a null command or an empty message id
     * throws at once and never reaches the callback. The request then runs on the executor, and
     * the callback, which may be null, receives the server code; that code is null when parameters
     * were invalid.
     */
    public void revokeMessage(final RevokeCommand cmd, final BaseCallback<String> callback) {
        Objects.requireNonNull(cmd, "消息不能为空");
        if (TextUtils.isEmpty(cmd.getRevokeMessageId())) {
            throw new NullPointerException("无效的 messageId");
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    CodeUtils.checkNotNull(context);
                    String code = revokeMessage(context, cmd);
                    if (callback != null) {
                        callback.onNext(code);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(e);
                    }
                } finally {
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            }
        });
    }


    public void onlineList(final BaseCallback<List<OnlineDevice>> completeCallback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HCConfig hcConfig = HCSDK.INSTANCE.getConfig();
                    String token = HCPrefUtils.getAuthToken(context);
                    String uid = HCPrefUtils.getUid(context);
                    int authType = HCTools.getAuthTypeParam();
                    String version = hcConfig.getClientVersion();
                    String business = hcConfig.getBusiness();
                    // If the service returns null, getBody throws and the catch below reports that
                    // through onError.
                    HttpResult<List<OnlineDevice>> result = CommandServiceImple.getInstance().onlineList(token, uid, authType, version, business);
                    if (completeCallback != null) {
                        completeCallback.onNext(result.getBody());
                    }
                } catch (Exception e) {
                    if (completeCallback != null) {
                        completeCallback.onError(e);
                    }
                } finally {
                    if (completeCallback != null) {
                        completeCallback.onComplete();
                    }
                }
            }
        });
    }

    public void kickoff(final String deviceId, final BaseCallback<Boolean> completeCallback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HCConfig hcConfig = HCSDK.INSTANCE.getConfig();
                    String token = HCPrefUtils.getAuthToken(context);
                    String uid = HCPrefUtils.getUid(context);
                    int authType = HCTools.getAuthTypeParam();
                    String version = hcConfig.getClientVersion();
                    String business = hcConfig.getBusiness();
                    String senderId = hcConfig.getUniqueId();
                    HttpResult<Boolean> result = CommandServiceImple.getInstance().kickOff(token, uid, authType, version, business, senderId, deviceId);
                    if (completeCallback != null) {
                        // Reports only whether the server marked the call successful; the body is
                        // not used.
                        completeCallback.onNext(result.isSuccess());
                    }
                } catch (Exception e) {
                    if (completeCallback != null) {
                        completeCallback.onError(e);
                    }
                } finally {
                    if (completeCallback != null) {
                        completeCallback.onComplete();
                    }
                }
            }
        });
    }

    /**
     * Returns the server's result code, or null when any required value is empty, including a
     * payload that failed to build.
     */
    private String revokeMessage(Context context, RevokeCommand command) {
        L.d("HCHttpActions revokeMessage, revoke messageId: " + command.getRevokeMessageId());
        String token = HCPrefUtils.getAuthToken(context);
        String business = HCSDK.INSTANCE.getConfig().getBusiness();
        String authId = String.valueOf(HCTools.getAuthTypeParam());
        String uid = HCPrefUtils.getUid(context);
        String targetId = command.getTo();
        String sessionType = command.isFromGroup() ? BaseMessage.SessionType.groupchat.name() : BaseMessage.SessionType.chat.name();
        String messageId = command.getRevokeMessageId();
        // The request parameter carries privacy as the upper-cased enum name, or an empty string
        // when unset, while the JSON payload carries its ordinal instead.
        String privacyType = command.getPrivacyType() != null ? command.getPrivacyType().name().toUpperCase() : "";
        String revokeMessage = buildRevokeMessage(command.getRevokeMessageId(), uid, command.getTo(), command.isFromGroup(), command.getPrivacyType());
        String clientVersion = HCSDK.getInstance().getConfig().getClientVersion();
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(targetId) || TextUtils.isEmpty(messageId)
                || TextUtils.isEmpty(revokeMessage) || TextUtils.isEmpty(clientVersion)) {
            L.e("HCHttpActions revokeMessage, invalid params.");
            return null;
        }
        HttpResult<Long> result = null;
        String code = null;
        //失败后重试机制
        int count = 0;
        // Loops until the code is "0" or three attempts are done. For example, codes "500" then
        // "0" stop after the second call with count 2, while three failures return the last code
        // or null. A null result counts as a failed attempt.
        while (!TextUtils.equals("0", code) && count < 3) {
            result = CommandServiceImple.getInstance().revokeMessage(uid, targetId, sessionType, messageId, revokeMessage, token, authId, clientVersion, privacyType, business);
            code = result != null ? result.getCode() : null;
            count++;
            try {
                // The pause follows every attempt, so even a first-try success waits 500 ms before
                // returning.
                TimeUnit.MILLISECONDS.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return code;
    }

    /**
     * Produces {"itype":"revoke","revoke":{...}}, where the inner object holds the privacy
     * ordinal, the message id, the sender, and either groupId or userId as a number parsed from
     * the target.
     */
    private String buildRevokeMessage(String revokeMessageId, String from, String to, boolean isGroupType, BaseMessage.PrivacyType privacyType) {
        JSONObject object = new JSONObject();
        try {
            object.put("itype", "revoke");

            JSONObject revokeObject = new JSONObject();
            // Putting null removes the key, so an unset privacy type leaves no privacy field.
            revokeObject.put("privacy", privacyType != null ? privacyType.ordinal() : null);
            revokeObject.put("messageId", revokeMessageId);
            revokeObject.put("from", from);
            long lto = NumUtils.parseLong(to);
            if (isGroupType) {
                revokeObject.put("groupId", lto);
            } else {
                revokeObject.put("userId", lto);
            }

            object.put("revoke", revokeObject);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException; the caller treats this null as an invalid parameter
        // and sends nothing.
        return null;
    }
}
