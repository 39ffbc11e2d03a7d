package com.velreren.baselib.privacy;

import android.content.Context;

/**
 * What the host app tells the privacy library: how long cached values live, whether the user has
 * agreed to the privacy policy, and its process and context.
 */
public interface IPrivacyLogic {

    long getInterval(int type);

    boolean isLicensed();

    boolean isMainProcess(Context context);

    Context getContext();
}
