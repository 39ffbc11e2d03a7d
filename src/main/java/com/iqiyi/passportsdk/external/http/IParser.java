package com.iqiyi.passportsdk.external.http;

import org.json.JSONObject;

/**
 * Turns a server answer into the request's result type; null means the answer is a failure.
 */
public interface IParser<T> {
    T parse(JSONObject json);
}
