/*
 * A single-method listener that receives its result as a Bundle.
 */
package com.iqiyi.vr.passport.sdklogin;

import android.os.Bundle;

public interface QiyiVRCallback {

    void callback(Bundle bundle);
}
