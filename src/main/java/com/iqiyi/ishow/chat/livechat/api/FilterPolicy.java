/*
 * Picks whether the listed message types are the only ones passed or the only ones dropped.
 */
package com.iqiyi.ishow.chat.livechat.api;

public enum FilterPolicy {
    /**
     * 只通过指定消息
     */
    INCLUDE,

    /**
     * 只过滤掉指定消息
     */
    EXCLUDE
}
