package com.iqiyi.passportsdk.login;

import com.iqiyi.passportsdk.register.RequestCallback;

/**
 * Result of a password login.
 */
public interface PwdLoginCallback extends RequestCallback {
}
