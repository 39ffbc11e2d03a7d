package com.iqiyi.sdk.android.livechat.net;

import org.json.JSONObject;

/**
 * A chat server answer: {"code", "msg", "data", "subCode", "error"}; code "A00000" is success.
 * A request that got no answer has code "-1" and the failure as its error.
 */
public class HttpResult {

    public static final String SUCCESS = "A00000";

    private final String code;
    private final String msg;
    private final String data;
    private final String subCode;
    private final String error;

    public HttpResult(String code, String msg, String data, String subCode, String error) {
        this.code = code;
        this.msg = msg;
        this.data = data;
        this.subCode = subCode;
        this.error = error;
    }

    /** Null if the answer is no JSON object. */
    public static HttpResult parse(String body) {
        try {
            JSONObject json = new JSONObject(body);
            return new HttpResult(json.optString("code"), json.optString("msg"), json.optString("data"),
                    json.optString("subCode"), json.optString("error"));
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isSuccess() {
        return SUCCESS.equals(code);
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }

    public String getSubCode() {
        return subCode;
    }

    public String getError() {
        return error;
    }
}
