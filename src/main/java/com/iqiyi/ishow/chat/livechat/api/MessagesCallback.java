/*
 * Receives connection state changes and each incoming message as a non-null string.
 */
package com.iqiyi.ishow.chat.livechat.api;

import androidx.annotation.NonNull;

public interface MessagesCallback {

    void onConnectionStateChanged(ConnectionState state);

    void onReceiveMessage(@NonNull String msg);

}
