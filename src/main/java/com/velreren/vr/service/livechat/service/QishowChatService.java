/*
 * Backend built on QishowChatManager. init stores the user data and builds the manager from a
 * Config; connect registers this object for callbacks and opens the room, and disconnect
 * unregisters it and closes the connection. Incoming messages and connection states arrive through
 * MessagesCallback and are passed to the two listeners, which release clears along with the
 * manager. Sending only logs.
 */
package com.velreren.vr.service.livechat.service;

import android.text.TextUtils;

import com.iqiyi.ishow.chat.livechat.api.AppID;
import com.iqiyi.ishow.chat.livechat.api.Config;
import com.iqiyi.ishow.chat.livechat.api.ConnectionState;
import com.iqiyi.ishow.chat.livechat.api.DropPolicy;
import com.iqiyi.ishow.chat.livechat.api.FilterPolicy;
import com.iqiyi.ishow.chat.livechat.api.HttpsSwitch;
import com.iqiyi.ishow.chat.livechat.api.LogLevel;
import com.iqiyi.ishow.chat.livechat.api.MessagesCallback;
import com.iqiyi.ishow.chat.livechat.api.QishowChatManager;
import com.velreren.vr.app.VRApplication;
import com.velreren.vr.log.Logger;
import com.velreren.vr.service.livechat.listener.ChatConnectListener;
import com.velreren.vr.service.livechat.listener.ChatMessageListener;

/**
 * 即秀chat sdk
 */

public class QishowChatService implements IChatService, MessagesCallback {

    private static final String TAG = "QishowChatService";

    private String mAuthCookie;
    private String mUid;
    private String mDeviceId;
    private String mRoomId;

    private QishowChatManager mChatManager;
    private ChatConnectListener mConnectListener;
    private ChatMessageListener mMessageListener;

    public QishowChatService(ChatConnectListener connectListener, ChatMessageListener messageListener) {
        mConnectListener = connectListener;
        mMessageListener = messageListener;
    }

    @Override
    public void init(String authCookie, String uid, String nickName, String avatar, String deviceId) {
        Logger.d(TAG, "init: authCookie = [" + authCookie + "], uid = [" + uid + "], deviceId = [" + deviceId + "]");
        mAuthCookie = authCookie;
        mUid = uid;
        // mDeviceId must be set before buildConfig, which copies it into the config.
        mDeviceId = deviceId;

        Config config = buildConfig();
        // Each init creates a new manager; buildConfig reads ChatService.env, so SetEnv must have
        // succeeded first.
        mChatManager = new QishowChatManager(VRApplication.getInstance(), config);
    }

    @Override
    public void connect(String roomId) {
        Logger.d(TAG, "connect: roomId=" + roomId);
        // Before init, or after release, the manager is null and connect only logs.
        if (mChatManager != null) {
            mRoomId = roomId;
            mChatManager.registerCallback(this);
            // Without an auth cookie only the room id is passed; with one, the cookie and uid are
            // added, with an empty string as the last argument.
            if (TextUtils.isEmpty(mAuthCookie)) {
                mChatManager.startConnection(roomId, true);
            } else {
                mChatManager.startConnection(roomId, true, mAuthCookie, mUid, "");
            }
        } else {
            Logger.e(TAG, "connect error, mChatManager is null");
        }
    }


    @Override
    public void sendMessage(String message, String roomId) {
        // No message is sent, so ChatMessageListener.onSend never fires for this backend.
        Logger.d(TAG, "sendMessage: do nothing");
    }

    @Override
    public void disconnect() {
        Logger.d(TAG, "disconnect: mRoomId=" + mRoomId);
        if (mChatManager != null) {
            mChatManager.unregisterCallback(this);
            mChatManager.stopConnection();
        } else {
            Logger.e(TAG, "disconnect error, mChatManager is null");
        }
    }

    @Override
    public void release() {
        Logger.d(TAG, "release: mRoomId=" + mRoomId);
        // The manager is dropped without stopConnection, so only disconnect closes the connection;
        // after this, connect and disconnect just log until init runs again.
        mChatManager = null;
        mAuthCookie = null;
        mUid = null;
        mDeviceId = null;
        mRoomId = null;
        mConnectListener = null;
        mMessageListener = null;
    }

    //--------------------------------- MessagesCallback -----------------------------------------
    @Override
    public void onReceiveMessage(String s) {
        if (mMessageListener != null) {
            if (!TextUtils.isEmpty(s)) {
                Logger.d(TAG, "onReceiveMessage: roomId=" + mRoomId + ", message=" + s);
                // Each non-empty payload is passed on unchanged as one message, unlike the Ppc
                // backend, which splits a JSON array.
                mMessageListener.onReceive(s);
            }
        }
    }

    @Override
    public void onConnectionStateChanged(ConnectionState state) {
        // After release the listener is null, so every state change is ignored.
        if (mConnectListener == null) {
            return;
        }

        switch (state) {
            case CONNECTION_SUCCEED:
                Logger.i(TAG, "onConnectionStateChanged: onConnected, mRoomId=" + mRoomId);
                mConnectListener.onConnected();
                break;

            case ROOM_CLOSED:
                Logger.i(TAG, "onConnectionStateChanged: onRoomClosed, mRoomId=" + mRoomId);
                mConnectListener.onRoomClosed();
                break;

            //其他状态均按错误回调
            default:
                // Every other state becomes onError, with the state's numeric code as a string for
                // the error and its message as msg.
                Logger.e(TAG, "onConnectionStateChanged: onError, mRoomId=" + mRoomId+ ", errorCode=" + state.code() + ", errorMsg=" + state.message());
                mConnectListener.onError(String.valueOf(state.code()), state.message());
        }
    }


    private Config buildConfig() {
        // Reads appVersion, qishowSignKey and debug from ChatService.env and the device id stored
        // by init; the sign key, not env.appKey, is passed as the app key.
        return Config.builder()
                .appVer(ChatService.env.appVersion)//业务应用版本号
                .appID(AppID.APP)//业务ID
                .keepAliveInterval(60)//设置心跳间隔，单位：秒
                .keepAliveLatency(2f)//设置心跳延迟阈值，单位：秒
                .port(7532)//通信端口
                .appKey(ChatService.env.qishowSignKey)//申请的key
                .retry(3)//长连接第一次建立失败之后的重试次数
                .logLevel(LogLevel.NONE)//设置日志的等级
                .enableDebug(ChatService.env.debug)//设置是否是debug模式
                .logTag(TAG)//设置log的前缀
                .deviceId(mDeviceId)//设置手机的唯一标识
                .shutdownStat(true)//设置是否关闭数据采集
                .httpsSwitch(HttpsSwitch.builder().whiteList(".*").conf("stats.example", true).build())//设置是否强制https
                .throttle(15)//设置中间层流控阈值
                .maxRate(15)//设置业务层流控阈值
                .cacheSize(Integer.MAX_VALUE)//超过缓存的大小后过滤，单位：条数
                .filterPolicy(FilterPolicy.EXCLUDE)//消息过滤模式，EXCLUDE为黑名单过滤模式，INCLUDE为白名单过滤模式
                .policy(DropPolicy.TAIL)//弹幕过滤规则
                .build();
    }
}
