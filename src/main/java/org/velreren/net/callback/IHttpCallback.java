package org.velreren.net.callback;

/**
 * The answer to Request.sendRequest: the converted body of a successful response, or the failure.
 */
public interface IHttpCallback<T> {
    void onResponse(T response);

    void onErrorResponse(Exception e);
}
