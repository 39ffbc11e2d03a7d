/*
 * Lists the connection outcomes that MessagesCallback.onConnectionStateChanged receives. Each
 * constant pairs a numeric code from Constants with a short Chinese description, and code() and
 * message() read them back.
 */
package com.iqiyi.ishow.chat.livechat.api;

import androidx.annotation.NonNull;

public enum ConnectionState {
    CONNECTION_SUCCEED(Constants.CONNECTION_SUCCEED,"连接成功"),
    IP_SCHEDULING_FAILED(Constants.IP_SCHEDULING_FAILED, "Ip 调度接口请求失败"),
    CLIENT_EXCEPTION(Constants.CLIENT_EXCEPTION, "客户端错误"),
    /**
     * The enum name and the constant name differ here (STOPPED_BY_CLIENT uses STOPPED_BY_USER), so
     * search for both when tracing code 900003.
     */
    STOPPED_BY_CLIENT(Constants.STOPPED_BY_USER, "用户主动断开"),
    ROOM_CLOSED(Constants.ROOM_CLOSED, "房间关闭"),
    BLACK_LIST(Constants.BLACK_LIST, "已在黑名单"),
    CLIENT_TIMEOUT(Constants.CLIENT_TIME_OUT, "连接超时"),
    MESSAGE_DECOMPRESSED_FAILED(Constants.MESSAGE_DECOMPRESSED_FAILED, "消息解压失败"),
    CONNECTION_LOST(Constants.CONNECTION_LOST, "连接丢失"),
    ILLEGAL_ARGUMENT_ROOM_ID(Constants.ILLEGAL_ARGUMENT_ROOM_ID, "roomId 为空"),
    ILLEGAL_ARGUMENT_UID(Constants.ILLEGAL_ARGUMENT_UID, "uid 为空"),
    /**
     * UNKNOWN uses 800000, outside the 900000–900010 run, so a range check on that run leaves it
     * out.
     */
    UNKNOWN(Constants.UNKNOWN_EXCEPTION, "未知错误")
    ;
    private final int code;
    private final String message;

    ConnectionState(int code, String msg) {
        this.code = code;
        this.message = msg;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints the code and message, not the constant name. For example, ROOM_CLOSED prints
        // ConnectionState{code=900004, message='房间关闭'}.
        return "ConnectionState{" +
                "code=" + code +
                ", message='" + message + '\'' +
                '}';
    }

    /**
     * These are compile-time int constants, so they work as switch labels. 900000 to 900010 rise
     * by one in the same order as the enum constants above.
     */
    public static class Constants {
        public static final int CONNECTION_SUCCEED = 900000;
        public static final int IP_SCHEDULING_FAILED = 900001;
        public static final int CLIENT_EXCEPTION = 900002;
        public static final int STOPPED_BY_USER = 900003;
        public static final int ROOM_CLOSED = 900004;
        public static final int BLACK_LIST = 900005;
        public static final int CLIENT_TIME_OUT = 900006;
        public static final int MESSAGE_DECOMPRESSED_FAILED = 900007;
        public static final int CONNECTION_LOST = 900008;
        public static final int ILLEGAL_ARGUMENT_ROOM_ID = 900009;
        public static final int ILLEGAL_ARGUMENT_UID = 900010;
        public static final int UNKNOWN_EXCEPTION = 800000;
    }

    /**
     * The reason codes 8 and 9 are kept apart from the 9000xx state codes, and no enum constant
     * uses them.
     */
    public static final class Error {
        public static final int BLACK_LIST_REASON_CODE = 8;
        public static final int FORCE_CLOSED_REASON_CODE = 9;
    }

}
