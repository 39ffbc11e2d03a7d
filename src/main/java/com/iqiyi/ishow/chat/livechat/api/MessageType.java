/*
 * Byte tags for message kinds: system 1, user 2, keepalive 5.
 */
package com.iqiyi.ishow.chat.livechat.api;

final class MessageType {

    public static byte SYS_TYPE = 1;

    public static byte USER_TYPE = 2;

    public static byte KEEPALIVE_TYPE = 5;
}
