package com.iqiyi.sdk.android.livechat;

import android.content.Context;

/**
 * The events of the chat room connection (iQiyiChatRoomManager), on its background thread.
 */
public abstract class LiveChatMessageReceive {

    /** Every packet of the room, as it arrives and before it is handled. */
    public abstract void onMessageCallBack(Context context, int messageId, int messageType, long connectID, String message);

    /** The chat messages of one packet, as a JSON array. */
    public abstract void onMessage(Context context, int userID, String data, long roomID);

    public abstract void onConnect(Context context, int connectId, String result);

    public abstract void onConnectLost(Context context, int errorType, String data);

    public abstract void onConnectFailure(Context context, int errorType, String data);

    public abstract void onRoomClosed(Context context);
}
