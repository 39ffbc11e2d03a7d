/*
 * Holder of an IM HTTP answer whose fields are set once; success is decided by the code alone.
 */
package com.iqiyi.hcim.entity;

import android.text.TextUtils;

/** An IM HTTP API answer: its code ("0" is success), message and body. */
public class HttpResult<T> {

    private final String code;
    private final String message;
    private final T body;

    public HttpResult(String code, String message, T body) {
        this.code = code;
        this.message = message;
        this.body = body;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getBody() {
        return body;
    }

    public boolean isSuccess() {
        // TextUtils.equals accepts null, so a null code counts as failure, and only exactly "0"
        // succeeds, not "00".
        return TextUtils.equals("0", code);
    }
}
