package com.iqiyi.passportsdk.register;

/**
 * Result of a passport request that returns a value: the value, the server's failure code and
 * message, or no answer (with its cause, which may be null).
 */
public interface INetReqCallback<T> {
    void onSuccess(T result);

    void onFailed(String code, String msg);

    void onNetworkError(Throwable error);
}
