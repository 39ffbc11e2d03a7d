/*
 * Sends chat messages over HTTP: sendChatMsg builds a form POST, enqueues it on one shared
 * OkHttpClient and turns either outcome into an HttpResult for the listener.
 */
package com.iqiyi.sdk.android.livechat.api;

import android.content.Context;

import com.iqiyi.sdk.android.livechat.net.HttpResult;
import com.iqiyi.sdk.android.livechat.net.OnResponseListener;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The chat server's HTTP API. The listener is called on a background thread.
 */
public final class LiveRoomHttpRequest {

    static final String SEND_CHAT_MSG = "https://" + iQiyiChatRoomManager.SERVER + "/api/chat/sendChatMsg";

    /**
     * One client for all calls, so requests share its connection pool and dispatcher threads.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    private LiveRoomHttpRequest() {
    }

    /** Posts a chat message (the params as a form; null values are left out) to the room. */
    public static void sendChatMsg(Context context, Map<String, String> params, OnResponseListener listener) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                form.add(param.getKey(), param.getValue());
            }
        }
        Request request = new Request.Builder().url(SEND_CHAT_MSG).post(form.build()).build();
        HTTP.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure becomes code "-1" with empty msg, data and subCode, and the
                // exception text as error.
                listener.onResponse(new HttpResult("-1", "", "", "", e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the response once the body is read; a body that is not
                // a JSON object reaches the listener as null.
                try (Response answer = response) {
                    listener.onResponse(HttpResult.parse(answer.body().string()));
                } catch (IOException e) {
                    // A body read error takes the same path as a network failure.
                    onFailure(call, e);
                }
            }
        });
    }
}
