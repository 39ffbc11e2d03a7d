package com.iqiyi.hcim.manager;

import android.content.Context;

import com.iqiyi.hcim.utils.HCPrefUtils;

/** Readies the IM pingbacks at SDK start for the stored user; each login sets the user again. */
public enum PingbackStore {
    INSTANCE;

    public void init(Context context) {
        IMPingBackManager.getInstance().init(HCPrefUtils.getUid(context));
    }
}
