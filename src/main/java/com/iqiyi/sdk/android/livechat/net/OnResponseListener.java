/*
 * Receives the outcome of a chat server HTTP request.
 */
package com.iqiyi.sdk.android.livechat.net;

public interface OnResponseListener {

    void onResponse(HttpResult result);
}
