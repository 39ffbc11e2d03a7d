/*
 * Checks that Qyctx.ecX and dcX round-trip strings and that both yield "" on bad input. It also
 * checks that the context string from getQyctx, once decoded, carries the Android ID in field b
 * only after the user agrees through LicenseUtil.
 */
package com.velreren.baselib.privacy.ctx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.provider.Settings;

import com.unity3d.player.UnityPlayerActivity;
import com.velreren.vr.privacy.LicenseUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QyctxTest {

    @Test
    public void ecXThenDcXGivesEachStringBack() {
        Application app = RuntimeEnvironment.getApplication();
        // The second string mixes ASCII, '&' and '=' with non-ASCII characters.
        for (String plain : new String[]{"9774d56d682e549c", "aid=1&名=值"}) {
            String encrypted = Qyctx.ecX(app, plain);
            assertNotEquals(plain, encrypted);
            assertEquals(plain, Qyctx.dcX(app, encrypted));
        }
        // Text that can't be decoded, and a null context when encoding, both give an empty string
        // rather than an exception.
        assertEquals("", Qyctx.dcX(app, "not a cipher text"));
        assertEquals("", Qyctx.ecX(null, "x"));
    }

    @Test
    public void qyctxCarriesTheAndroidIdOnlyAfterTheUserAgrees() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Robolectric.buildActivity(UnityPlayerActivity.class).create();
        // Before agreement, the decoded context has keys a to d, all of them empty.
        assertEquals("a=&b=&c=&d=", Qyctx.dcX(app, Qyctx.getQyctx(app)));

        LicenseUtil.saveLicenseValue(app);
        assertEquals("a=&b=9774d56d682e549c&c=&d=", Qyctx.dcX(app, Qyctx.getQyctx(app)));
    }
}
