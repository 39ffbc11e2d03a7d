/*
 * Runs the push channel over a shared IM socket: it registers a callback with SocketBinder, sends
 * a connect request built from stored preferences, waits for the server's connect response and
 * decodes every incoming PushOneMessage packet. startWork needs a context from setContext or from
 * HCSDK, and onSocketConnected calls startWork itself, so each socket (re)connect triggers a
 * connect attempt. A failed attempt starts a Timer that retries on its own thread. The static
 * flags mStart and mConnect and the monitor RESPONSE_LOCK are shared between the thread waiting
 * for the connect response and the socket thread that receives it. Push messages are acked,
 * filtered against already dispatched ids and passed to KPush, dual messages are held until a
 * confirm response arrives, and gateway responses and device signals go to their own handlers.
 */
package com.iqiyi.impushservice.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.iqiyi.ares.AresDispatcher;
import com.iqiyi.commom.KPush;
import com.iqiyi.commom.log.LogUtils;
import com.iqiyi.commom.manager.MessageFilterManager;
import com.iqiyi.commom.net.NetUtils;
import com.iqiyi.commom.sharepreference.QiyiPrefUtils;
import com.iqiyi.commom.utils.PushUtils;
import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.entity.SignalMessage;
import com.iqiyi.hcim.manager.QuillHelper;
import com.iqiyi.hcim.service.IMBinder;
import com.iqiyi.hcim.service.IMService;
import com.iqiyi.hcim.service.SocketBinder;
import com.iqiyi.hcim.utils.HCPrefUtils;
import com.iqiyi.hcim.utils.L;
import com.iqiyi.impushservice.dual.ImPushDualConfirm;
import com.iqiyi.impushservice.proto.nano.PushPacket;
import com.iqiyi.pushservice.PushType;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ImPushServiceManager {
    private static final String TAG = "ImPushServiceManager";
    /**
     * Created eagerly; every static entry point works through this one instance and its callback.
     */
    private static ImPushServiceManager mInstance = new ImPushServiceManager();
    /**
     * 10000 ms serves twice: as the minimum gap between self-started connects and as the longest
     * wait for a connect response in connectImPush.
     */
    private final int CONNECT_ALLOW_MIN_INTERVAL_MILLISECOND = 10000;
    /**
     * Set true only after a connect response with the success code; stopWork clears it, and while
     * it is true connect ignores calls that are not self-started.
     */
    private static boolean mStart = false;
    /**
     * Held weakly, so get() can return null at any time; that is why almost every method checks
     * it, and connect refills it from HCSDK when it is empty.
     */
    private static WeakReference<Context> context = new WeakReference<>(null);
    /**
     * Written true by the socket thread in onMsgArrived and read by the thread waiting in
     * connectImPush.
     */
    private static boolean mConnect = false;
    private ImPushMessageManager mImPushMessageManager = new ImPushMessageManager();
    /**
     * Monitor pairing the wait in connectImPush with the notifyAll sent when a successful connect
     * response arrives.
     */
    private final Object RESPONSE_LOCK = new Object();
    /**
     * Non-null only while the retry loop is scheduled; it is read and written only inside the
     * synchronized start and stop methods.
     */
    private Timer mConnectTimer = null;
    /**
     * Created lazily by the close and dual-message paths, and replaced with a fresh instance on
     * every connect response.
     */
    private ImPushDualConfirm imPushDualConfirm;
    /**
     * Time of the last connect that passed the checks; 0 means none yet, which disables the
     * throttle.
     */
    private long latestConnectTime = 0;
    private static boolean isDebug = false;
    /**
     * Business id of a device signal that is answered by uploading logs instead of being forwarded
     * to the signal callback.
     */
    private static final String ARES_DEV_LOG_UPLOAD = "AresDevLogUpload";

    /**
     * Because connectImPush clears the flag at the start of each attempt, this reads false while
     * an attempt is pending, even if an earlier one succeeded.
     */
    public static boolean hasConnected() {
        return mConnect;
    }

    private ImPushServiceManager() {
    }


    /**
     * A null context is logged and ignored, keeping whatever reference was stored before.
     */
    public static synchronized void setContext(final Context context) {
        if (context == null) {
            LogUtils.loge(TAG, "context is null");
            return;
        }
        ImPushServiceManager.context = new WeakReference<>(context);
    }


    /**
     * Non-self-started calls do nothing once connected; self-started calls from onSocketConnected
     * get through but are throttled. With latestConnectTime 1000 and now 8000, 1000 + 10000 >
     * 8000, so the call is ignored; at 12000 it proceeds.
     */
    private void connect(boolean isSelfStart) {
        if (mStart && !isSelfStart) {
            LogUtils.logd(TAG, "connect mStart true");
            return;
        }

        if (context.get() == null) {
            if (HCSDK.getInstance().getSDKContext() == null) {
                return;
            }
            context = new WeakReference<>(HCSDK.getInstance().getSDKContext());
        }

        final String deviceId = QiyiPrefUtils.getImToken(context.get());
        final int appId = QiyiPrefUtils.getAppId(context.get());
        LogUtils.logd(TAG, "connect  deviceId = " + deviceId + " appId = " + appId);
        // Without an IM token or with an app id of 0 or less nothing is sent and no retry is
        // scheduled.
        if (!TextUtils.isEmpty(deviceId) && appId > 0) {
            long currentTimeMilliSecond = System.currentTimeMillis();
            LogUtils.logd(TAG, "connect mStart = " + mStart + " isSelfStart = " + isSelfStart + " latestConnectTime = " + latestConnectTime + " currentTimeMilliSecond = " + currentTimeMilliSecond);
            if (mStart && isSelfStart && latestConnectTime > 0 && (latestConnectTime + CONNECT_ALLOW_MIN_INTERVAL_MILLISECOND) > currentTimeMilliSecond) {
                LogUtils.logd(TAG, "connect frequently, ignore this");
                return;
            }
            // Recorded before the asynchronous attempt, so a second self-started call within 10 s
            // is throttled even while this attempt is still waiting.
            latestConnectTime = currentTimeMilliSecond;

            //这里只执行一次尝试连接，失败后再通过startTryConnectTask重复尝试
            HCSDK.INSTANCE.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Clears any running retry timer first, because startTryConnectTask returns
                    // early while a timer exists and a later failure could not start a fresh loop.
                    stopTryConnectTask();
                    boolean result = connectImPush();
                    LogUtils.logd(TAG, "connect connectImPush result = " + result);
                    if (result) {
                        mStart = true;
                        stopTryConnectTask();
                        LogUtils.logd(TAG, "onImPushConnected pushType = " + PushType.TIGASE_PUSH.name());
                    } else {
                        // Passing false makes the first retry run at once on the timer thread,
                        // then every 5 minutes.
                        startTryConnectTask(false, deviceId, appId);
                    }
                }
            });
        }
    }

    /**
     * Blocks the calling thread: after the connect is sent it waits up to 10 s for onMsgArrived to
     * set mConnect and notify, then returns the flag. A timeout or early wake-up with no response
     * returns false, as does any exception from the wait.
     */
    private boolean connectImPush() {
        // Cleared on every attempt, before the connect is sent, so that a success from an earlier
        // session is not counted for this one and a fast response is not lost.
        mConnect = false;
        boolean result = sendImConnect();
        LogUtils.logd(TAG, "connectImPush result = " + result);
        if (result) {
            try {
                synchronized (RESPONSE_LOCK) {
                    // Checking the flag inside the lock skips the wait when the response was
                    // handled between sending and taking the lock; the notifier sets the flag
                    // before taking the same lock.
                    if (!mConnect) {
                        RESPONSE_LOCK.wait(CONNECT_ALLOW_MIN_INTERVAL_MILLISECOND);
                    }
                }
                LogUtils.logd(TAG, "connectImPush mConnect = " + mConnect);

                return mConnect;
            } catch (Exception e) {
                LogUtils.logd(TAG, "connectImPush Exception = " + e);
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * At most one retry timer exists at a time. The first try runs at once, or after 5 minutes
     * when searchRegion is set, and then every 5 minutes (300000 ms) until a try succeeds or
     * stopWork stops it.
     */
    private synchronized void startTryConnectTask(boolean searchRegion, final String deviceId, final int appId) {
        if (mConnectTimer != null) {
            return;
        }
        LogUtils.logd(TAG, "startTryConnectTask");

        // Runs on the Timer's own thread, so each retry blocks that thread for up to 10 s inside
        // connectImPush.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                LogUtils.logd(TAG, "startTryConnectTask run deviceId = " + deviceId + " appid = " + appId);
                // deviceId and appId are the values captured when the loop was scheduled, not
                // re-read from preferences on each run.
                if (!TextUtils.isEmpty(deviceId) && appId > 0) {
                    boolean result = connectImPush();
                    LogUtils.logd(TAG, "startTryConnectTask connectImPush result = " + result);
                    if (result) {
                        mStart = true;
                        stopTryConnectTask();
                        LogUtils.logd(TAG, "onImPushConnected pushType = " + PushType.TIGASE_PUSH.name());
                    }
                } else {
                    stopTryConnectTask();
                }
            }
        };

        mConnectTimer = new Timer();
        long interval = 1000 * 60 * 5; //5分钟
        long delay = 0;
        if (searchRegion) {
            delay = interval;
        }
        // Timer.schedule with a period is fixed-delay: each run is timed from when the previous
        // one actually ran.
        mConnectTimer.schedule(task, delay, interval);
    }

    /**
     * Cancelling ends the timer thread, and clearing the field lets the next startTryConnectTask
     * create a new timer.
     */
    private synchronized void stopTryConnectTask() {
        if (mConnectTimer == null) {
            return;
        }
        try {
            LogUtils.logd(TAG, "stopTryConnectTask");
            mConnectTimer.cancel();
        } catch (Exception ignored) {
        }
        mConnectTimer = null;
    }

    /**
     * Returns false without sending when the context or the SDK unique id is missing. Otherwise it
     * fills the option from preferences and SDK config and returns the result of
     * sendConnectMessage, which only reports the send, not the server's answer.
     */
    private boolean sendImConnect() {
        if (context.get() == null) {
            return false;
        }

        if (HCSDK.INSTANCE.getConfig() == null || HCSDK.INSTANCE.getConfig().getUniqueId() == null) {
            return false;
        }

        ImPushMessageManager.PushConnectOption option = new ImPushMessageManager.PushConnectOption();
        option.uid = HCPrefUtils.getUid(context.get());
        // The option's deviceId is the SDK unique id, whereas the token is the IM token that
        // connect checks under its local name deviceId.
        option.deviceId = HCSDK.INSTANCE.getConfig().getUniqueId();
        option.token = QiyiPrefUtils.getImToken(context.get());
        option.appId = QiyiPrefUtils.getAppId(context.get());
        option.appVer = QiyiPrefUtils.getPushStringParam(context.get(), "appVer");
        option.platform = 21;
        option.netType = NetUtils.getNetType(context.get());
        option.gid = QiyiPrefUtils.getMsgId(context.get());
        // 渠道号
        option.channel = QiyiPrefUtils.getPushStringParam(context.get(), "kepler_push_channel");
        option.osVersion = QiyiPrefUtils.getPushStringParam(context.get(), "kepler_push_os_version");
        option.region = QiyiPrefUtils.getPushStringParam(context.get(), "kepler_push_region");
        option.ua = QiyiPrefUtils.getPushStringParam(context.get(), "kepler_push_ua");
        option.osPlatform = QiyiPrefUtils.getPushOsPlatform(context.get());
        option.deviceIdentifier = QiyiPrefUtils.getPushStringParam(context.get(), "kepler_push_device_identifier");

        return mImPushMessageManager.sendConnectMessage(option);
    }

    /**
     * Adds the singleton's callback; startWork calls this on every start before connecting.
     */
    public static void setPushCallback() {
        LogUtils.logd(TAG, "setPushCallback");
        SocketBinder.INSTANCE.addCallback(mInstance.imCallback);
    }

    private void resetPushCallback() {
        LogUtils.logd(TAG, "resetPushCallback");
        SocketBinder.INSTANCE.removeCallback(imCallback);
    }

    /**
     * Requires a stored context plus a non-empty IM token and a positive app id; only then does it
     * register the callback and connect. Passing true lets an already started manager reconnect,
     * subject to the 10 s throttle.
     */
    public synchronized static void startWork(boolean isSelfStart) {
        LogUtils.logd(TAG, "startWork");

        if (context == null || context.get() == null) {
            LogUtils.logd(TAG, "startWork error mContext = null");
            return;
        }

        String deviceID = QiyiPrefUtils.getImToken(context.get());
        int appId = QiyiPrefUtils.getAppId(context.get());

        if (TextUtils.isEmpty(deviceID) || appId <= 0) {
            return;
        }

        setPushCallback();
        mInstance.connect(isSelfStart);
    }

    /**
     * Clears mStart so the next startWork(false) connects again, cancels retries and unregisters
     * the callback; mConnect is left as it was.
     */
    public static synchronized void stopWork() {
        LogUtils.logd(TAG, "stopWork");
        mStart = false;
        mInstance.stopTryConnectTask();
        mInstance.resetPushCallback();
    }


    private SocketBinder.Callback imCallback = new SocketBinder.Callback() {
        public void onStartSocketConnect() {
        }

        @Override
        public void onSocketConnected() {
            LogUtils.loge(TAG, "onSocketConnected" + " connect");
            setContext(HCSDK.INSTANCE.getSDKContext());
            ImPushServiceManager.startWork(true);
        }


        @Override
        public void onDataReceived(byte[] data, long[] nettime) {
            // Exceptions from decoding are logged here so they do not propagate back into the
            // socket callback.
            try {
                onMsgArrived(data, nettime);
            } catch (Exception e) {
                LogUtils.loge("onDataReceived msg broadcast error = " + e.toString());
            }
        }

        public void onSocketConnectFailed() {
        }

        @Override
        public void onSocketClosed() {
            // Both close paths notify the dual-confirm helper, creating it first if no connect
            // response has arrived yet.
            if (imPushDualConfirm == null) {
                imPushDualConfirm = new ImPushDualConfirm(context.get(), mImPushMessageManager);
            }
            imPushDualConfirm.onConnectClose();
        }

        @Override
        public void onSocketClosedOnError(Throwable throwable) {
            if (imPushDualConfirm == null) {
                imPushDualConfirm = new ImPushDualConfirm(context.get(), mImPushMessageManager);
            }
            imPushDualConfirm.onConnectClose();
        }

        @Override
        public int getBiz() {
            return ImPushMessageManager.BIZ_PUSH;
        }
    };

    /**
     * Drops the packet when it is empty, when no context is held or when the SDK unique id is
     * missing; otherwise it parses a PushOneMessage and switches on the element case. Parse errors
     * and any other exception are logged instead of thrown.
     */
    private void onMsgArrived(final byte[] msg, long[] nettime) {
        if (msg == null || msg.length == 0) {
            QuillHelper.writeLog("[Exception] onMsgArrived: msg empty");
            return;
        }

        if (context.get() == null) {
            QuillHelper.writeLog("[Exception] onMsgArrived: msg empty");
            return;
        }

        if (HCSDK.INSTANCE.getConfig() == null || HCSDK.INSTANCE.getConfig().getUniqueId() == null) {
            QuillHelper.writeLog("[Exception] onMsgArrived: msg empty");
            return;
        }

        // Read once per packet and used for the acks sent below.
        String token = QiyiPrefUtils.getImToken(context.get());
        String deviceId = HCSDK.INSTANCE.getConfig().getUniqueId();

        try {
            PushPacket.PushOneMessage oneMessage = PushPacket.PushOneMessage.parseFrom(msg);

            // When isDebug is true, a text form of every parsed packet is broadcast with a
            // timestamp before it is handled.
            if (isDebug) {
                String printMesaage = "onMsgArrived oneMessage = " + oneMessage.toString();
                final String format = "yyyy-MM-dd HH:mm:ss:SSS";
                SimpleDateFormat dateFormat = new SimpleDateFormat(format);
                String formatTime = dateFormat.format(new Date(System.currentTimeMillis()));
                Intent intent = new Intent("com.iqiyi.sdk.android.test.action.MESSAGE");
                intent.putExtra("message", "\n\n" + formatTime + "\n" + printMesaage + "\n");
                context.get().sendBroadcast(intent);
            }

            switch (oneMessage.getElementCase()) {
                case 3: { // push_connect_resp
                    final PushPacket.PushConnectResp connResp = oneMessage.getPushConnectResp();
                    String printMesaage = "onMsgArrived oneMessage = " + oneMessage.toString();
                    QuillHelper.writeLog("onMsgArrived: [push_connect_resp] " + printMesaage);

                    String code = "";
                    if (connResp != null) {
                        code = connResp.code;
                    }

                    // Replaces any earlier helper on every connect response, successful or not.
                    imPushDualConfirm = new ImPushDualConfirm(context.get(), mImPushMessageManager);
                    // On the code A00000 the flag is set before notifyAll, so the thread woken in
                    // connectImPush sees true and returns success.
                    if (TextUtils.equals("A00000", code)) {
                        mConnect = true;
                        synchronized (RESPONSE_LOCK) {
                            RESPONSE_LOCK.notifyAll();
                        }
                        imPushDualConfirm.onConnectSuccess();
                    } else {
                        LogUtils.logd(TAG, "code: " + code + " message: " + connResp.msg);
                    }
                    break;
                }
                case 4: { // push_message
                    final PushPacket.PushMessage pushMessage = oneMessage.getPushMessage();
                    LogUtils.logd(TAG, "onMsgArrived oneMessage = " + oneMessage.toString());
                    QuillHelper.writeLog("onMsgArrived: [push_message] " + pushMessage.pushid + "-" + pushMessage.bizContentId);
                    if (pushMessage != null) {
                        int qos = pushMessage.qos;
                        long msgId = pushMessage.pushid;
                        long createTime = pushMessage.createTimestampInSeconds;
                        boolean isInstant = pushMessage.isInstant;
                        boolean isHighPriority = pushMessage.isHighPriority;
                        // 回执
                        if (qos == 1) {
                            String imei = HCPrefUtils.getUid(context.get());
                            mImPushMessageManager.sendPushAck(token, msgId, imei, deviceId);
                        }
                        // 消息去重
                        String filterKey = PushUtils.getPushMsgId(pushMessage.pushid, "");
                        if (MessageFilterManager.getInstance().filterPushMessage(context.get(), filterKey)) {
                            return;
                        }
                        dispatchMsg(pushMessage.pushid, pushMessage.appid, pushMessage.payload, pushMessage.ts, createTime, isInstant, isHighPriority);
                        // Stored after dispatchMsg even when dispatchMsg dropped an empty payload,
                        // so that message is filtered from then on.
                        storeMsgId(filterKey);
                    }
                    break;
                }
                case 10: { // dual_push_message
                    final PushPacket.DualPushMessage dualPushMessage = oneMessage.getDualPushMessage();
                    String printMesaage = "onMsgArrived oneMessage = " + oneMessage.toString();
                    LogUtils.logd(TAG, printMesaage);
                    QuillHelper.writeLog("onMsgArrived: [dual_push_message] " + dualPushMessage.pushid + "-" + dualPushMessage.bizContentId);
                    if (dualPushMessage != null) {
                        int qos = dualPushMessage.qos;
                        long msgId = dualPushMessage.pushid;
                        if (qos == 1) {
                            String imei = null;
                            if (context != null && context.get() != null) {
                                imei = HCPrefUtils.getUid(context.get());

                            }
                            mImPushMessageManager.sendPushAck(token, msgId, imei, deviceId);
                        }

                        // Dual messages are keyed by pushid together with bizContentId, the same
                        // key the confirm-response case rebuilds from the held message.
                        String filterKey = PushUtils.getPushMsgId(dualPushMessage.pushid, dualPushMessage.bizContentId);
                        if (MessageFilterManager.getInstance().filterPushMessage(context.get(), filterKey)) {
                            L.d("[FILTER] true 1：" + filterKey);
                            return;
                        }

                        if (imPushDualConfirm == null) {
                            imPushDualConfirm = new ImPushDualConfirm(context.get(), mImPushMessageManager);
                        }
                        // The message is not dispatched here; the helper holds it with the raw
                        // bytes until the matching confirm response arrives.
                        imPushDualConfirm.onReceivePushMessage(dualPushMessage, msg);
                    }
                    break;
                }
                case 9: { // dual_confirm_resp
                    final PushPacket.PushDualConfirmResp dualConfirmResp = oneMessage.getDualConfirmResp();
                    String printMessage = "onMsgArrived oneMessage = " + oneMessage.toString();
                    LogUtils.logd(TAG, printMessage);
                    QuillHelper.writeLog("onMsgArrived: [dual_push_resp] " + dualConfirmResp.bizContentId);
                    // A confirm response is ignored when no helper exists, for example if none was
                    // created since the last connect response.
                    if (dualConfirmResp != null && imPushDualConfirm != null) {
                        // Looked up by bizContentId from the helper that received the dual
                        // message.
                        PushPacket.DualPushMessage heldMessage = imPushDualConfirm.getPushMessage(dualConfirmResp.bizContentId);

                        String filterKey = PushUtils.getPushMsgId(heldMessage.pushid, heldMessage.bizContentId);
                        if (MessageFilterManager.getInstance().filterPushMessage(context.get(), filterKey)) {
                            L.d("[FILTER] true 2: " + filterKey);
                            return;
                        }

                        // Only a valid confirm dispatches and stores the held message; the helper
                        // is told about the response either way.
                        if (dualConfirmResp.valid) {
                            dispatchMsg(heldMessage.pushid, heldMessage.appid, heldMessage.payload, heldMessage.ts, heldMessage.createTimestampInSeconds, heldMessage.isInstant, heldMessage.isHighPriority);
                            storeMsgId(filterKey);
                        }
                        imPushDualConfirm.onReceivePushDualResp(dualConfirmResp.bizContentId);
                    }
                    break;
                }
                case 12: { // gateway_response
                    final PushPacket.QGatewayResponse gatewayResponse = oneMessage.getGatewayResponse();
                    QuillHelper.writeLog("onMsgArrived: [gateway_response] " + msg.length + ", " + gatewayResponse.requestId);
                    if (gatewayResponse != null) {
                        // Gateway responses go to AresDispatcher together with the socket's timing
                        // array.
                        AresDispatcher.onAresResponse(gatewayResponse, nettime);
                    }
                    break;
                }
                case 13: { // device signal
                    final PushPacket.DeviceSignal deviceSignal = oneMessage.getSignal();
                    String printMessage = "onMsgArrived oneMessage = " + oneMessage.toString();
                    LogUtils.logd(TAG, printMessage);
                    QuillHelper.writeLog("onMsgArrived: [deviceId-signal] " + deviceSignal.messageId);
                    if (deviceSignal != null) {
                        // A response is sent for every signal, before checking whether the signal
                        // is addressed to this device.
                        new DeviceSignalRespSender().sendMessage(deviceSignal);
                        SignalMessage signalMessage = convertSignal(deviceSignal);
                        // Only signals whose deviceId equals the KPush device id go further: the
                        // log-upload business uploads logs with the signal content, any other is
                        // passed to the IM signal callback if one is set.
                        if (deviceSignal.deviceId.equals(KPush.INSTANCE.getDeviceId())) {
                            if (signalMessage.getBid().equals(ARES_DEV_LOG_UPLOAD)) {
                                QuillHelper.uploadLog(signalMessage.getContent());
                            } else {
                                IMBinder.SignalCallback callback = IMService.getImBinder().getSignalCallback();
                                if (callback != null) {
                                    callback.onSignalReceive(signalMessage);
                                }
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (InvalidProtocolBufferNanoException e) {
            QuillHelper.writeLog("[Exception] onMsgArrived InvalidProtocolBufferNanoException e = " + e);
        } catch (Exception e) {
            QuillHelper.writeLog("[Exception] onMsgArrived e = " + e);
        }
    }

    /**
     * nettime is only logged; senderTime is what reaches KPush. An empty payload is logged and
     * dropped.
     */
    private void dispatchMsg(long msgId, int appId, String message, long nettime, long senderTime, boolean isInstant, boolean isHighPriority) {
        LogUtils.logd(TAG, "dispatchMsg appId = " + appId + " message " + message + " msgID " + msgId + " netTime = " + nettime);

        if (TextUtils.isEmpty(message)) {
            LogUtils.logd(TAG, "dispatchMsg message null");
            return;
        }

        KPush.INSTANCE.dispatchMessage(msgId, appId, message, senderTime, isInstant, isHighPriority);
    }

    /**
     * Copies six fields into a SignalMessage; the signal's deviceId is not carried over.
     */
    private SignalMessage convertSignal(PushPacket.DeviceSignal signal) {
        SignalMessage msg = new SignalMessage();
        msg.setMessageId(signal.messageId);
        msg.setBid(signal.business);
        msg.setContent(signal.content);
        msg.setCreateTime(signal.createTime);
        msg.setDomain(signal.domain);
        msg.setTtl(signal.ttl);
        return msg;
    }


    /**
     * Records the key with MessageFilterManager so a later copy of the same message is filtered;
     * without a context nothing is stored.
     */
    private void storeMsgId(String msgId) {
        if (context.get() == null) {
            LogUtils.logd(TAG, "storeMessage error appId = " + msgId);
            return;
        }

        MessageFilterManager.getInstance().storeDispatchedMessage(context.get(), msgId);
    }
}
