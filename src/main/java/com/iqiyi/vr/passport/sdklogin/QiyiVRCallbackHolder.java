/*
 * A process-wide singleton that holds one replaceable QiyiVRCallback, which starts out null.
 */
package com.iqiyi.vr.passport.sdklogin;

public class QiyiVRCallbackHolder {

    private static QiyiVRCallbackHolder callbackHolder = new QiyiVRCallbackHolder();

    public static QiyiVRCallbackHolder get() {
        return callbackHolder;
    }

    public QiyiVRCallback callback;
}
