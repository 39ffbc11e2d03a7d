/*
 * Three public string fields plus a copying constructor; the class is Serializable, so it can
 * travel in an Intent or Bundle.
 */
package com.iqiyi.passportsdk.model;

import java.io.Serializable;

/**
 * A third-party account bound to the user.
 */
public class SNSBindInfo implements Serializable {
    public String sns;
    public String nickname;
    public String uid;

    public SNSBindInfo() {
    }

    /**
     * Copies all three fields. A null source leaves them null, as the no-argument constructor
     * does.
     */
    public SNSBindInfo(SNSBindInfo other) {
        if (other != null) {
            sns = other.sns;
            nickname = other.nickname;
            uid = other.uid;
        }
    }
}
