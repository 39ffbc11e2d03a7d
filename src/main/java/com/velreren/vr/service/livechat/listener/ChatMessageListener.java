/*
 * Callbacks for incoming chat messages and for the result of sending one.
 */
package com.velreren.vr.service.livechat.listener;

public interface ChatMessageListener {

    void onReceive(String message);

    void onSend(boolean success, String code, String msg);
}
