/*
 * Picks a chat backend by type and forwards calls to it. SetEnv parses a JSON config into the
 * static env that both backends read, so it must succeed before init. Listeners are handed to the
 * backend when init creates it, so they must be set first; release drops the backend and
 * listeners, and init must run again before connect does anything.
 */
package com.velreren.vr.service.livechat.service;

import android.text.TextUtils;

import com.velreren.vr.log.Logger;
import com.velreren.vr.service.livechat.ChatEnv;
import com.velreren.vr.service.livechat.listener.ChatConnectListener;
import com.velreren.vr.service.livechat.listener.ChatMessageListener;

import org.json.JSONObject;

public class ChatService implements IChatService {

    private static final String TAG = "ChatService";

    private static final int PPC = 0;
    private static final int QISHOW = 1;

    private int mChatType;
    private ChatMessageListener mMessageListener;
    private ChatConnectListener mConnectListener;

    private static ChatService service;

    static ChatEnv env;

    private IChatService mChatService;

    public static ChatService getInstance() {
        if (service == null) {
            synchronized (ChatService.class) {
                if (service == null) {
                    service = new ChatService();
                }
            }
        }
        return service;
    }

    public static void SetEnv(String jsonEnv) {
        try {
            JSONObject jsonObject = new JSONObject(jsonEnv);
            // env is replaced only after the JSON parses, so invalid JSON leaves the previous env,
            // or null, in place.
            env = new ChatEnv();
            env.appKey = jsonObject.optString("appKey");
            env.ppcSignKey = jsonObject.optString("ppcSignKey");
            env.qishowSignKey = jsonObject.optString("qishowSignKey");
            env.packageName = jsonObject.optString("packageName");
            env.appVersion = jsonObject.optString("appVersion");
            env.qiyiVersion = env.appVersion;
            env.agentType = jsonObject.optString("agentType");
            // A missing or non-numeric "debug" makes parseInt throw; the catch then keeps the new
            // env with every other field set and debug false.
            env.debug = Integer.parseInt(jsonObject.optString("debug")) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setConnectListener(ChatConnectListener l) {
        mConnectListener = l;
    }

    public void setMessageListener(ChatMessageListener l) {
        mMessageListener = l;
    }

    /**
     * Any type other than 1 selects the Ppc backend, for example 0 or 5. The new backend captures
     * the listeners set now, so setter calls made after this do not reach it.
     */
    public void init(int type, String authCookie, String uid, String nickName, String avatar, String deviceId) {
        mChatType = type;
        if (type == QISHOW) {
            mChatService = new QishowChatService(mConnectListener, mMessageListener);
        } else {
            mChatService = new PpcChatService(mConnectListener, mMessageListener);
        }
        mChatService.init(authCookie, uid, nickName, avatar, deviceId);
    }

    @Override
    public void init(String authCookie, String uid, String nickName, String avatar, String deviceId) {
        // This form creates no backend, so after calling only this, connect, sendMessage and
        // disconnect just log and return.
        Logger.e(TAG, "please call another: void init(int type, String authCookie, String uid, String nickName, String avatar, String deviceId)");
    }

    @Override
    public void connect(String roomId) {
        if (mChatService == null) {
            Logger.e(TAG, "connect: mChatService is null");
            return;
        }

        // A null or empty room id is rejected here, before any backend sees it.
        if (TextUtils.isEmpty(roomId)) {
            Logger.e(TAG, "connect: roomId is null");
            return;
        }

        mChatService.connect(roomId);
    }

    @Override
    public void sendMessage(String message, String roomId) {
        if (mChatService == null) {
            Logger.e(TAG, "sendMessage: mChatService is null");
            return;
        }
        mChatService.sendMessage(message, roomId);
    }

    @Override
    public void disconnect() {
        if (mChatService == null) {
            Logger.e(TAG, "disconnect: mChatService is null");
            return;
        }
        mChatService.disconnect();
    }

    @Override
    public void release() {
        if (mChatService != null) {
            mChatService.release();
        }
        // Resets to the default type and drops the backend, so init is needed again before any
        // call is forwarded.
        mChatType = PPC;
        mChatService = null;
        mMessageListener = null;
        mConnectListener = null;
    }
}
