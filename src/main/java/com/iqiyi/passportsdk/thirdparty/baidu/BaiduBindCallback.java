package com.iqiyi.passportsdk.thirdparty.baidu;

/**
 * The caller of a Baidu account login, which the host's Baidu SDK answers (not part of this app).
 */
public interface BaiduBindCallback {
}
