package com.iqiyi.passportsdk.external.http;

/**
 * Result of a passport request: the parsed answer, or the failure (an error, or the answer the
 * parser refused).
 */
public interface ICallback<T> {
    void onSuccess(T result);

    void onFailed(Object error);
}
