package com.iqiyi.passportsdk.login;

/**
 * Login listener of the Baidu account bridge, which names its failure onLoginFail.
 */
public interface IOnLoginForBaiduListener extends OnLoginSuccessListener<Object> {
    void onLoginFail();

    @Override
    default void onLoginFailed() {
        onLoginFail();
    }
}
