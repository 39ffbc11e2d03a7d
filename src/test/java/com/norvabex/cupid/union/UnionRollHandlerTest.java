/*
 * Tests UnionRollHandler against ShadowCupidJni. The shadow's lists record what the handler sends
 * to the native engine, and its adnInfo table answers the handler's ADN lookups. The token tests
 * feed the same CONFIG array in two ways: directly, and through a slot's azt and adpvid. The
 * episode tests follow one order: initEpisode, then noticeAdnServerAdm with an array of ad objects
 * built by ad(), then view binding, clicks and video reports, and last shutDownEpisode, after
 * which the episode refuses more markup.
 */
package com.norvabex.cupid.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import com.norvabex.cupid.AdSlotBean;
import com.norvabex.cupid.Cupid;
import com.norvabex.cupid.ShadowCupidJni;
import com.norvabex.unionsdk.QiNativeAd;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnionRollHandlerTest {
    /**
     * Three ADN entries: two of type 3 with codes c1 and c2 and ad types 1 and 2, and a type 5
     * entry whose codeId is empty, which the token tests expect to be left out.
     */
    private static final String CONFIG = "[{\"adnType\":3,\"adnAdType\":1,\"codeId\":\"c1\"},"
            + "{\"adnType\":3,\"adnAdType\":2,\"codeId\":\"c2\"},{\"adnType\":5,\"adnAdType\":1,\"codeId\":\"\"}]";
    private static final int EPISODE = 0x10000;
    private static final int AD1 = 0x10001;
    private static final int AD2 = 0x10002;
    /**
     * End of the event line the shadow records for an impression: event 0 with the properties the
     * handler attaches, after the ad id.
     */
    private static final String IMPRESSION = " 0 {\"appInstallStatus\":\"-1\",\"imFromAdn\":\"1\"}";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> statuses = new ArrayList<>();
    private final List<QiNativeAd> ads = new ArrayList<>();
    /**
     * Records each status the handler reports, with its ad, so a test can tell which actions reach
     * the app's listener and can fetch the ad they concern.
     */
    private final Cupid.CupidAdEventListener listener = (adId, status, ad) -> {
        statuses.add(adId + " " + status);
        ads.add(ad);
    };

    @Before
    public void setUp() {
        // Clears the shadow's static lists and table, which would otherwise carry over between
        // tests in the same JVM.
        ShadowCupidJni.reset();
    }

    /**
     * Builds one markup entry as noticeAdnServerAdm reads it; adnAdType is fixed at 1, and
     * identifier links the ad to views added earlier with addViewForInteraction.
     */
    private static String ad(int adId, int adnType, String codeId, String adm, String identifier) {
        return "{\"adnType\":" + adnType + ",\"adId\":" + adId + ",\"codeId\":\"" + codeId + "\",\"adnAdType\":1,\"adm\":\""
                + adm + "\",\"identifier\":\"" + identifier + "\"}";
    }

    private static View click(View view) {
        view.performClick();
        return view;
    }

    @Test
    public void tokensOfEachNetworkWithACodeId() throws Exception {
        assertEquals("", UnionRollHandler.getToken(""));
        JSONArray tokens = new JSONArray(UnionRollHandler.getToken(CONFIG));
        assertEquals(2, tokens.length());
        // Each token joins adnType, codeId and adnAdType with '|', so the first entry gives
        // 3|c1|1.
        assertEquals("3|c1|1", tokens.getJSONObject(0).getString("token"));
        assertEquals("c2", tokens.getJSONObject(1).getString("codeId"));
        assertEquals("3|c2|2", tokens.getJSONObject(1).getString("token"));
    }

    @Test
    public void tokensOfSlotsByTheirPageViewsAdnInfo() {
        ShadowCupidJni.adnInfo.put("azt1 pv1", CONFIG);
        AdSlotBean slot = new AdSlotBean();
        slot.azt = "azt1";
        slot.adpvid = "pv1";
        AdSlotBean other = new AdSlotBean();
        other.azt = "azt2";
        other.adpvid = "pv1";
        // Only slot's key "azt1 pv1" is in adnInfo, so other adds nothing. Tokens are grouped
        // under the azt and then the adnType 3, each written as codeId:token with '|' URL-encoded
        // as %7C, and the pairs are joined by ';'.
        assertEquals("{\"adnToken\":{\"azt1\":{\"3\":\"c1:3%7Cc1%7C1;c2:3%7Cc2%7C2\"}}}",
                UnionRollHandler.getToken(Arrays.asList(slot, other)));
        // Null comes back when no slot has ADN info, and also for an empty list.
        assertNull(UnionRollHandler.getToken(Collections.singletonList(other)));
        assertNull(UnionRollHandler.getToken(Collections.emptyList()));
    }

    @Test
    public void episodeLoadsBindsShowsClicksAndShutsDown() {
        UnionRollHandler.initEpisode(EPISODE, app);
        assertEquals(0, UnionRollHandler.noticeAdnServerAdm(EPISODE, "[" + ad(AD1, 3, "c1", "m1", "") + ","
                + ad(AD2, 5, "c9", "m2", "") + "]"));
        // Each ad with markup is answered as loaded, with a JSON of its type, code id, ad type and
        // markup; the type 5 ad is accepted as well.
        assertEquals(Arrays.asList(
                AD1 + " true {\"adnType\":3,\"codeId\":\"c1\",\"adType\":1,\"adm\":\"m1\"}",
                AD2 + " true {\"adnType\":5,\"codeId\":\"c9\",\"adType\":1,\"adm\":\"m2\"}"), ShadowCupidJni.adnCallbacks);

        View clickView = new View(app);
        View downloadView = new View(app);
        UnionRollHandler.registerViewForInteraction(AD1, new FrameLayout(app), Collections.singletonList(downloadView),
                Collections.singletonList(clickView), null, listener);
        click(clickView);
        // A click on a click view reports the impression first and then event 1 with empty
        // properties, without calling the listener.
        assertEquals(Arrays.asList(AD1 + IMPRESSION, AD1 + " 1 "), ShadowCupidJni.adEvents);
        assertTrue(statuses.isEmpty());
        // the download view is the ad's button: it starts the app's download
        click(downloadView);
        assertEquals(Collections.singletonList(AD1 + " " + QiNativeAd.STATUS_DOWNLOAD_STARTED), statuses);
        QiNativeAd ad1 = ads.get(0);
        assertEquals(Collections.singletonList(clickView), ad1.clickViews);

        UnionRollHandler.reportAdVideoStatus(AD1, 1, 0);
        UnionRollHandler.reportAdVideoStatus(AD1, 3, 1500);
        UnionRollHandler.reportAdVideoStatus(AD1, 4, 20);
        UnionRollHandler.reportAdVideoStatus(AD1, 9, 0);
        // Status 1 gives start, 3 a break at the given position and 4 an error with the given
        // value; status 9 adds no report.
        assertEquals(Arrays.asList("start", "break 1500", "error 20 0 0"), ad1.getCustomizeVideo().reports);

        // Event count so far, used to show that the click after shutdown records nothing new.
        int events = ShadowCupidJni.adEvents.size();
        UnionRollHandler.shutDownEpisode(EPISODE);
        assertTrue(ad1.destroyed);
        click(clickView);
        assertEquals(events, ShadowCupidJni.adEvents.size());
        // After shutdown the episode is unknown, so its markup is refused with -1.
        assertEquals(-1, UnionRollHandler.noticeAdnServerAdm(EPISODE, "[" + ad(AD1, 3, "c1", "m1", "") + "]"));
    }

    @Test
    public void viewsAddedBeforeTheAdAreBoundWhenItLoads() {
        UnionRollHandler.initEpisode(EPISODE, app);
        View clickView = new View(app);
        UnionRollHandler.addViewForInteraction(EPISODE, "e1", "p1", "slot1", new FrameLayout(app),
                Collections.singletonList(new View(app)), Collections.singletonList(clickView));
        // The identifier is the three keys passed to addViewForInteraction followed by "ad", which
        // is how the views added earlier find this ad.
        UnionRollHandler.noticeAdnServerAdm(EPISODE, "[" + ad(AD1, 3, "c1", "m1", "e1p1slot1ad") + "]");
        click(clickView);
        assertEquals(Arrays.asList(AD1 + IMPRESSION, AD1 + " 1 "), ShadowCupidJni.adEvents);
        UnionRollHandler.shutDownEpisode(EPISODE);
    }

    @Test
    public void failedLoadsAndBadResponsesAreReported() {
        UnionRollHandler.initEpisode(EPISODE, app);
        assertEquals(0, UnionRollHandler.noticeAdnServerAdm(EPISODE, "[" + ad(AD2, 3, "c3", "", "") + "]"));
        // An ad with empty markup still makes the call return 0, but it is reported as failed,
        // with an error code and a URL-encoded message.
        assertEquals(Collections.singletonList(AD2 + " false errCode:20001;errMsg:no+ad+markup+for+code+id+c3"),
                ShadowCupidJni.adnCallbacks);
        // Empty text, an array holding a non-object, and an episode that was never initialised
        // each make the call return -1.
        assertEquals(-1, UnionRollHandler.noticeAdnServerAdm(EPISODE, ""));
        assertEquals(-1, UnionRollHandler.noticeAdnServerAdm(EPISODE, "[1]"));
        assertEquals(-1, UnionRollHandler.noticeAdnServerAdm(EPISODE + 1, "[" + ad(AD1, 3, "c1", "m1", "") + "]"));
        UnionRollHandler.shutDownEpisode(EPISODE);
    }
}
