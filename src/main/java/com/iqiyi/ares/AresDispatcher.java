/*
 * Pairs gateway responses with waiting callbacks by request id in a concurrent map. expect
 * registers a callback, and the first response with that id removes it and calls it, so each
 * registration is answered at most once.
 */
package com.iqiyi.ares;

import com.iqiyi.commom.log.LogUtils;
import com.iqiyi.impushservice.proto.nano.PushPacket;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Hands gateway responses arriving over the push channel to whoever waits for their request id. */
public final class AresDispatcher {

    public interface AresCallback {
        void onResponse(PushPacket.QGatewayResponse response, long[] nettime);
    }

    private static final Map<String, AresCallback> WAITING = new ConcurrentHashMap<>();

    private AresDispatcher() {
    }

    public static void expect(String requestId, AresCallback callback) {
        // Registering the same id again replaces the earlier callback, which then never hears.
        WAITING.put(requestId, callback);
    }

    public static void onAresResponse(PushPacket.QGatewayResponse response, long[] nettime) {
        AresCallback callback = WAITING.remove(response.requestId);
        if (callback == null) {
            LogUtils.logd("AresDispatcher", "no one waits for ", response.requestId);
        } else {
            callback.onResponse(response, nettime);
        }
    }
}
