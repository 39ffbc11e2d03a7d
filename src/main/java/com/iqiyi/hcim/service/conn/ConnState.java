package com.iqiyi.hcim.service.conn;

import android.content.Context;

import com.iqiyi.hcim.utils.NumUtils;
import com.iqiyi.hcim.utils.PrefHelper;

/**
 * The login state, kept across restarts: INIT before any login and after logout, LOGIN while
 * logged in, OFFLINE when a login was lost with its connection (a relogin may restore it).
 */
public enum ConnState {
    INSTANCE;

    public static final int STATE_INIT = 6000;
    public static final int STATE_LOGIN = 6001;
    public static final int STATE_OFFLINE = 6002;

    private Context context;
    private volatile int state = STATE_INIT;

    public static ConnState getInstance() {
        return INSTANCE;
    }

    /** Reads the stored state; a login of an earlier process counts as OFFLINE. */
    public static void initConnState(Context context) {
        INSTANCE.context = context;
        int stored = NumUtils.parseInteger(PrefHelper.getString(context, "conn_state", String.valueOf(STATE_INIT)));
        INSTANCE.state = stored == STATE_LOGIN ? STATE_OFFLINE : stored;
    }

    public boolean isInitState() {
        return state == STATE_INIT;
    }

    public boolean isOtherState() {
        return state != STATE_INIT && state != STATE_LOGIN && state != STATE_OFFLINE;
    }

    public int getState() {
        return state;
    }

    public static String getStateContent(int state) {
        switch (state) {
            case STATE_INIT:
                return "INIT";
            case STATE_LOGIN:
                return "LOGIN";
            case STATE_OFFLINE:
                return "OFFLINE";
            default:
                return "UNKNOWN(" + state + ")";
        }
    }

    public void setConnState(int state) {
        this.state = state;
        if (context != null) {
            PrefHelper.putString(context, "conn_state", String.valueOf(state));
        }
    }
}
