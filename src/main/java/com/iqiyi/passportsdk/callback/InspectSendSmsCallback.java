package com.iqiyi.passportsdk.callback;

import com.iqiyi.passportsdk.register.RequestCallback;

/**
 * Result of sending a verification SMS; onVerifyUpSMS means the server wants an SMS sent up from
 * the phone instead.
 */
public interface InspectSendSmsCallback extends RequestCallback {
    void onVerifyUpSMS(String code, String msg);
}
