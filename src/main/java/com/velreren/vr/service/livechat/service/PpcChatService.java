/*
 * Ppc backend. init stores the user data, connect sets up the room manager for one room and starts
 * it, and disconnect stops it. As a LiveChatMessageReceive subclass it gets the SDK's callbacks
 * and forwards them to the two listeners; release clears the listeners, so later callbacks are
 * dropped. Messages are sent as an HTTP request whose result comes back through
 * mOnResponseListener.
 */
package com.velreren.vr.service.livechat.service;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.sdk.android.livechat.LiveChatMessageReceive;
import com.iqiyi.sdk.android.livechat.api.LiveRoomHttpRequest;
import com.iqiyi.sdk.android.livechat.api.iQiyiChatRoomManager;
import com.iqiyi.sdk.android.livechat.net.HttpResult;
import com.iqiyi.sdk.android.livechat.net.OnResponseListener;
import com.velreren.vr.app.VRApplication;
import com.velreren.vr.log.Logger;
import com.velreren.vr.service.livechat.listener.ChatConnectListener;
import com.velreren.vr.service.livechat.listener.ChatMessageListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class PpcChatService extends LiveChatMessageReceive implements IChatService {

    private static final String TAG = "PpcChatService";


    private String mAuthCookie;
    private String mDeviceId;
    private String mRoomId;
    private String mNickName;
    private String mAvatar;

    private ChatConnectListener mConnectListener;
    private ChatMessageListener mMessageListener;

    public PpcChatService(ChatConnectListener connectListener, ChatMessageListener messageListener) {
        mConnectListener = connectListener;
        mMessageListener = messageListener;
    }

    @Override
    public void init(String authCookie, String uid, String nickName, String avatar, String deviceId) {
        Logger.d(TAG, "init: authCookie = [" + authCookie + "], uid = [" + uid + "], nickName = [" + nickName + "], avatar = [" + avatar + "], deviceId = [" + deviceId + "]");
        mAuthCookie = authCookie;
        mDeviceId = deviceId;
        mNickName = nickName;
        mAvatar = avatar;
        // Reads ChatService.env, so SetEnv must have succeeded before init.
        iQiyiChatRoomManager.enableDebugMode(ChatService.env.debug);
    }

    @Override
    public void connect(String roomId) {
        Logger.d(TAG, "connect: roomId=" + roomId);
        // The room manager is set up again only when the room id changes: calling connect twice
        // for room "42" initializes it once but registers and starts work both times. After
        // release mRoomId is null, so the next connect initializes again.
        if (mRoomId == null || !mRoomId.equals(roomId)) {
            mRoomId = roomId;
            // Without an auth cookie the device id is the user id, with user type 3; with a
            // cookie, the cookie is the user id, with type 2.
            String userId = TextUtils.isEmpty(mAuthCookie) ? mDeviceId : mAuthCookie;
            int userType = TextUtils.isEmpty(mAuthCookie) ? 3 : 2;
            // roomId must be numeric, because it is parsed as a long here.
            iQiyiChatRoomManager.init(VRApplication.getInstance().getApplicationContext(), ChatService.env.appId, ChatService.env.appKey, ChatService.env.packageName, ChatService.env.appVersion, Long.parseLong(roomId),
                    userId, userType, ChatService.env.qiyiVersion, null, ChatService.env.agentType, ChatService.env.ppcSignKey);
        }
        iQiyiChatRoomManager.registerMsgRevLis(this);
        iQiyiChatRoomManager.startWork(VRApplication.getInstance());
    }

    @Override
    public void sendMessage(String message, String roomId) {
        // The roomId argument is not the target room: it is sent as msg_ext, while room_id is the
        // room last passed to connect.
        Logger.d(TAG, "sendMessage: roomId=" + mRoomId + ", message=" + message + ", ext=" + roomId);
        Map<String, String> params = new HashMap<>();
        params.put("authcookie", mAuthCookie);
        params.put("nickname", mNickName);
        params.put("icon", mAvatar);
        params.put("passport_id", "");
        params.put("device_id", mDeviceId);
        params.put("room_id", mRoomId);
        params.put("content", message);
        params.put("msg_ext", roomId);
        params.put("media_type", Integer.toString(1));
        LiveRoomHttpRequest.sendChatMsg(VRApplication.getInstance().getApplicationContext(), params, mOnResponseListener);
    }

    @Override
    public void disconnect() {
        Logger.d(TAG, "disconnect: roomId=" + mRoomId);
        // mRoomId is kept, so reconnecting to the same room skips the re-init in connect.
        iQiyiChatRoomManager.unregisterMsgRevLis();
        iQiyiChatRoomManager.stopWork(VRApplication.getInstance());
    }

    @Override
    public void release() {
        Logger.d(TAG, "release: roomId=" + mRoomId);
        // Clearing mRoomId forces a full re-init on the next connect, and the null listeners
        // silence SDK callbacks that arrive later.
        mAuthCookie = null;
        mDeviceId = null;
        mRoomId = null;
        mConnectListener = null;
        mMessageListener = null;
    }

    @Override
    public void onMessageCallBack(Context context, int messageId, int messageType, long connectID, String message) {

    }

    @Override
    public void onMessage(Context context, int userID, String data, long roomID) {
        if (mMessageListener != null) {
            // data is a JSON array and each element is forwarded as its own string, so
            // [{"a":1},{"b":2}] gives two onReceive calls. A parse error, or an element that is
            // not an object, ends the loop in the catch, and later elements are not delivered.
            if (!TextUtils.isEmpty(data)) {
                //接口返回的是一个List
                try {
                    JSONArray array = new JSONArray(data);
                    for (int i = 0; i < array.length(); i++) {
                        // Logs the whole payload once for each element.
                        Logger.d(TAG, "LiveChatMessageReceive: roomId=" + mRoomId + ", message=" + data);
                        mMessageListener.onReceive(array.optJSONObject(i).toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onConnect(Context context, int connectId, String mResult) {
        if (mConnectListener != null) {
            Logger.i(TAG, "LiveChatMessageReceive: onConnected, mRoomId=" + mRoomId);
            mConnectListener.onConnected();
        }
    }

    @Override
    public void onConnectLost(Context context, int errorType, String data) {
        if (mConnectListener != null) {
            Logger.e(TAG, "LiveChatMessageReceive: onConnectLost, mRoomId=" + mRoomId + ", msg=" + data);
            // A lost connection reports the fixed text "onConnectLost" as the error and the SDK
            // data as the message. onConnectFailure below instead puts the data in the error and
            // leaves the message empty.
            mConnectListener.onError("onConnectLost", data);
        }
    }

    @Override
    public void onConnectFailure(Context context, int errorType, String data) {
        if (mConnectListener != null) {
            Logger.e(TAG, "LiveChatMessageReceive: onError, mRoomId=" + mRoomId + ", errorCode=" + data);
            mConnectListener.onError(data, "");
        }
    }

    @Override
    public void onRoomClosed(Context context) {
        if (mConnectListener != null) {
            Logger.i(TAG, "LiveChatMessageReceive: onRoomClosed, mRoomId=" + mRoomId);
            mConnectListener.onRoomClosed();
        }
    }

    /**
     * Reads the outer fields when a response arrives, so a response that comes after release
     * produces no onSend and no log.
     */
    private OnResponseListener mOnResponseListener = new OnResponseListener() {
        @Override
        public void onResponse(HttpResult httpResult) {
            if (httpResult == null) {
                Logger.e(TAG, "OnResponseListener: onResponse, httpResult is null, mRoomId=" + mRoomId);
                return;
            }
            if (mMessageListener != null) {
                // onSend runs before the log, on success and on failure alike; a null result is
                // only logged and never reaches the listener.
                mMessageListener.onSend(httpResult.isSuccess(), httpResult.getCode(), httpResult.getMsg());
                if (httpResult.isSuccess()) {
                    Logger.d(TAG, "OnResponseListener: onResponse, success, mRoomId=" + mRoomId + ", data=" + httpResult.getData());
                } else {
                    Logger.e(TAG, "OnResponseListener: onResponse, error, mRoomId=" + mRoomId + ", code=" + httpResult.getCode() + ", subCode=" + httpResult.getSubCode() + ", msg=" + httpResult.getMsg() + ", error=" + httpResult.getError() + ", data=" + httpResult.getData());
                }
            }
        }
    };


}
