/*
 * Pins the values PlatformUtil derives for phone and pad clients. These cover pingback P1 parts,
 * platform ids and codes, agent types, player and payment platform values, and the signed security
 * header. Before each test, its static fields are cleared by reflection and the client type is
 * reset to GPHONE, so a value left in them by one test cannot answer in the next. A pad build is
 * then reached in three ways: a context with another package name, registered providers, or a
 * whitelist of channels.
 */
package org.velreren.context.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlatformUtilTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** The app seen under another package name, as another client build. */
    private Context build(final String packageName) {
        // Only getPackageName is overridden; every other call goes to the real application, so
        // resources and preferences stay those of the test app.
        return new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return packageName;
            }
        };
    }

    @Before
    public void resetPlatform() throws Exception {
        // These strings must match PlatformUtil's private static field names exactly; a renamed
        // field makes getDeclaredField throw NoSuchFieldException, which fails every test in
        // setup.
        for (String name : new String[]{"sPlatformProvider", "sPlatformId", "sAppT", "sThirdPartnerPlatformType"}) {
            Field field = PlatformUtil.class.getDeclaredField(name);
            field.setAccessible(true);
            // The receiver is null because the fields are static.
            field.set(null, null);
        }
        // The whitelist test switches to GPAD, and this reset returns the next test to the phone
        // client.
        PlatformUtil.setClientType(PlatformUtil.CLIENT_TYPE.GPHONE);
    }

    @Test
    public void phoneClientIds() {
        // The phone gives the three parts 2, 22 and 222. The pad below gives 2_21_212 as one
        // string, which is its own three parts joined by underscores.
        assertArrayEquals(new String[]{"2", "22", "222"}, PlatformUtil.getPingbackP1s(app));
        assertEquals("10", PlatformUtil.getPlatformId(app));
        assertEquals("GPhone", PlatformUtil.getPlatFormType(app));
        assertEquals(PlatformUtil.ZH_PHONE_QIYI_MODE, PlatformUtil.getPlatformCode(app));
        assertEquals("21", PlatformUtil.getAgentType(app));
        assertEquals("0", PlatformUtil.getAppT(app));
        assertEquals(PlatformUtil.PLAYER_ID_GPHONE, PlatformUtil.getPlayerId(app));
        assertEquals(PlatformUtil.PPS_PLATFORM_GPHONE_VALUE, PlatformUtil.getBossPlatform(app));
    }

    @Test
    public void padAndMainBuildsByPackage() {
        // The client type set in setup stays GPHONE, so every pad value below comes from the
        // package name alone.
        Context pad = build("com.velreren.video.pad");
        assertEquals("2_21_212", PlatformUtil.getPingbackP1(pad));
        assertEquals("11", PlatformUtil.getPlatformId(pad));
        assertEquals(PlatformUtil.ZH_PAD_QIYI_MODE, PlatformUtil.getPlatformCode(pad));
        assertEquals(PlatformUtil.ALIPAY_PLATFORM_PAD_VALUE, PlatformUtil.getBossPlatform(pad));
        // The main package gets the phone payment value, so the payment platform follows the
        // package name.
        assertEquals(PlatformUtil.ALIPAY_PLATFORM_GHONE_VALUE, PlatformUtil.getBossPlatform(build("com.velreren.video")));
    }

    @Test
    public void newestProviderFirstOlderOnesFillItsGaps() {
        // Two providers are registered. The later one answers first, and where it gives an empty
        // answer the earlier one is asked.
        PlatformUtil.setPlatformInfoProvider(new PadPlatformProvider());
        PlatformUtil.setPlatformInfoProvider(new PadPlatformProvider() {
            @Override
            public String getPlatformId(Context context) {
                return "99";
            }

            @Override
            public String getAgentType(Context context) {
                // An empty string counts as no answer, so the agent type 24 asserted below comes
                // from the first provider.
                return "";
            }
        });
        assertEquals("99", PlatformUtil.getPlatformId(app));
        assertEquals("24", PlatformUtil.getAgentType(app));
        // The newer provider inherits this method from PadPlatformProvider, so either provider
        // would give GPad.
        assertEquals("GPad", PlatformUtil.getPlatFormType(app));
    }

    @Test
    public void padWhitelistAnswersForItsChannelsOnThePadClient() {
        HashMap<Integer, String> whitelist = new HashMap<>();
        // Channel 7 is whitelisted and channel 8 is not.
        whitelist.put(7, "");
        PlatformUtil.initPadWhitelist(whitelist);
        // On the phone client the whitelist changes nothing, and channel 7 still gets 10. Under
        // GPAD, channel 7 gets the pad id 11 and the pad P1 parts, while channel 8 keeps 10.
        assertEquals("10", PlatformUtil.getPlatformId(app, 7));
        PlatformUtil.setClientType(PlatformUtil.CLIENT_TYPE.GPAD);
        assertEquals("11", PlatformUtil.getPlatformId(app, 7));
        assertArrayEquals(new String[]{"2", "21", "212"}, PlatformUtil.getPingbackP1s(app, 7));
        assertEquals("10", PlatformUtil.getPlatformId(app, 8));
    }

    @Test
    public void signedSecurityHeader() {
        // Seconds since the epoch, to compare with the header's t field.
        long now = System.currentTimeMillis() / 1000;
        Map<String, String> header = PlatformUtil.getSecurityHeaderInfo(app);
        // The t field may differ from now by at most two seconds, and sign must be 32 lowercase
        // hex digits.
        assertTrue(Math.abs(Long.parseLong(header.get("t")) - now) <= 2);
        assertTrue(header.get("sign").matches("[0-9a-f]{32}"));

        // After partner info is set, the platform type reads the partner's value, and the header
        // is still signed in the same shape.
        PlatformUtil.setThirdPartnerPlatformInfo(PlatformUtil.PARTNER_COMIC, "one", "two");
        assertEquals(PlatformUtil.PARTNER_COMIC, PlatformUtil.getPlatFormType(app));
        assertTrue(PlatformUtil.getSecurityHeaderInfo(app).get("sign").matches("[0-9a-f]{32}"));
    }
}
