package com.velreren.vr.service.livechat.service;

/**
 * Backend contract: init comes before connect, and release drops all state.
 */
public interface IChatService {

    void init(String authCookie, String uid, String nickName, String avatar, String deviceId);

    void connect(String roomId);

    void sendMessage(String message, String roomId);

    void disconnect();

    void release();
}
