/*
 * Callback for a location request: whether it succeeded, a message and the Android Location.
 */
package com.velreren.baselib.privacy.permission;

import android.location.Location;

/** @deprecated use QYLocationCallback */
@Deprecated
public interface LocationCallback {
    void onResult(boolean isSuccess, String message, Location location);
}
