/*
 * Four logging levels, declared in order from NONE through BASIC and HEADERS to BODY.
 */
package com.iqiyi.ishow.chat.livechat.api;

public enum LogLevel {
    NONE, BASIC, HEADERS, BODY
}
