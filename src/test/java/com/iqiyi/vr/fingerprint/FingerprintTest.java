/*
 * Checks that the device fingerprint (dfp) is a 64-character lower-case hex string and that the VR
 * passport context returns the same value. It also checks that re-initialising with another cookie
 * and user id leaves the value unchanged and that the system info service reports a non-empty
 * device id. getDfp turns the callback API into a blocking call by storing the answer in an array
 * and running the main looper until that answer is set.
 */
package com.iqiyi.vr.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.iqiyi.vr.passport.QiyiVRContext;
import com.iqiyi.vr.passport.VrPassportHost;
import com.velreren.security.fingerprint.action.Callback;
import com.velreren.vr.service.VRServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {
    private static String getDfp() {
        // A one-element array lets the anonymous callback write a result that the enclosing method
        // can read; both outcomes set it, so await ends on failure too.
        String[] answer = new String[1];
        Fingerprint.getInstance().GetDfp(new Callback<String>() {
            @Override
            public void onSuccess(String dfp) {
                answer[0] = dfp;
            }

            @Override
            public void onFailed(String reason) {
                answer[0] = "failed: " + reason;
            }
        });
        VrPassportHost.await(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void dfpOfThisDeviceReachesTheEngineAndThePassport() throws Exception {
        VrPassportHost.start();
        Fingerprint.getInstance().InitWithParams("cookie-1", "1001");
        String dfp = getDfp();
        // The dfp itself is passed as the failure message, so a wrong format shows the value that
        // was returned.
        assertTrue(dfp, dfp.matches("[0-9a-f]{64}"));
        assertEquals(dfp, new QiyiVRContext().getDfp());
        Fingerprint.getInstance().InitWithParams("cookie-2", "1002");
        // Another cookie and user id must not change the value, which shows the fingerprint
        // depends on the device and not on the logged-in user.
        assertEquals("the device's, not the user's", dfp, getDfp());
        assertNotEquals("", VRServiceManager.getSystemInfoService().getDeviceId());
    }
}
