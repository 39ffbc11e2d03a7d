package org.velreren.android.pingback.biz;

/**
 * The signature keys of the pingbacks PingbackMaker makes: the parameters that identify each kind.
 */
public final class Constants {
    public static final String[] SIG_DEFAULT = {"t"};
    public static final String[] SIG_ACT = {"t", "rpage", "block", "rseat"};
    public static final String[] SIG_EVT = {"t", "ct"};
    public static final String[] SIG_QOS = {"t", "ct"};

    private Constants() {
    }
}
