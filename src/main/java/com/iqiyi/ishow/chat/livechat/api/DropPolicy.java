/*
 * Picks what a full queue discards: the oldest queued message or the newest submitted one.
 */
package com.iqiyi.ishow.chat.livechat.api;

public enum DropPolicy {
    /**
     * 丢弃队列中最老的消息
     */
    HEAD,
    /**
     * 丢弃新提交的消息
     */
    TAIL
}
