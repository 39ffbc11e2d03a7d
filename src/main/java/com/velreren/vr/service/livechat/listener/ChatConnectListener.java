/*
 * Callbacks through which both chat backends report a connection, errors and a closed room.
 */
package com.velreren.vr.service.livechat.listener;

public interface ChatConnectListener {

    void onConnected();

    void onError(String error, String msg);

    void onRoomClosed();
}
