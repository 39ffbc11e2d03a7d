/*
 * Runs the SDK's startup on a separate thread against a local id service and checks the fetched
 * id, where it is kept, and when a fetch is retried. Before each test, the service's records and
 * switches are cleared and NetworkProcessor's certificate flag is reset. initFromEngineThread
 * stands for one app start, and the models the service records count the fetches sent.
 */
package org.velreren.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import example.Loopback;
import example.idservice.IdService;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velreren.video.security.MD5Util;
import org.velreren.video.util.oaid.OaidCertManager;
import org.velreren.video.v2.IParamProvider;
import org.velreren.video.v2.net.NetworkProcessor;
import org.velreren.video.v2.net.impl.OkHttpFetcher;
import org.velreren.video.v2.util.PrefUtil;

/**
 * The iQID SDK as the app starts it (SystemInfoService.initIQIDSDK: its params, the OkHttp fetcher,
 * from the engine's thread) against the id-service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startService() throws Exception {
        IdService.models.clear();
        IdService.certRequests.clear();
        // failing and cert are set per test, so both are cleared before the service starts.
        IdService.failing = false;
        IdService.cert = null;
        IdService.start();
        // each test is a new process of the app: the once-per-process certificate fetch may run again
        Field done = NetworkProcessor.class.getDeclaredField("fetchOaidCertDone");
        done.setAccessible(true);
        done.set(null, false);
    }

    @After
    public void stopService() {
        Loopback.stop();
    }

    private void initFromEngineThread() throws InterruptedException {
        // The qyid vr_device given here is what the service records as the model's qyid and what
        // getQiyiId reads back.
        Config config = new Config.Builder(app).paramProvider(new IParamProvider() {
            @Override
            public String getOpenUdid(Context context) {
                return "";
            }

            @Override
            public Map<String, String> getCommonParams(Context context) {
                Map<String, String> map = new LinkedHashMap<>();
                map.put("platform_id", "4_42_422");
                map.put("app_v", "1.0.0");
                map.put("qyid", "vr_device");
                return map;
            }

            @Override
            public String getQiyiId(Context context) {
                return "vr_device";
            }

            @Override
            public String getChannelKey() {
                return "notset";
            }

            @Override
            public String getQyIdV2(Context context) {
                return "";
            }
        }).networkFetcher(new OkHttpFetcher()).build();
        // join waits at most 30 seconds and does not fail on timeout, so a hung init surfaces as
        // failed assertions afterwards.
        Thread engine = new Thread(() -> SecIQ.init(config));
        engine.start();
        engine.join(30000);
    }

    @Test
    public void idIsFetchedOnceThenReadBackFromBothStores() throws Exception {
        // With a certificate on offer, the first start fetches it; its MD5 is compared with the
        // cert manager's value below.
        IdService.cert = "oaid certificate";
        initFromEngineThread();

        // One start sends one model, and its localIqid matches DeviceId's local value.
        assertEquals(1, IdService.models.size());
        JSONObject model = IdService.models.get(0);
        assertEquals(DeviceId.getLocalIQID(app), model.getString("localIqid"));
        assertEquals("vr_device", model.getString("qyid"));
        String iqid = SecIQ.getIQID(app);
        // The fetched id is 32 characters and differs from the base id, so getIQID returns the
        // fetched value rather than the base one.
        assertEquals(32, iqid.length());
        assertNotEquals(SecIQ.getBaseIQID(app), iqid);
        assertEquals("vr_device", SecIQ.getQiyiId(app));
        // Kept to compare after the restart.
        String rid = SecIQ.getRID(app);
        assertEquals(MD5Util.toMd5("oaid certificate"), OaidCertManager.getCertMd5(app));

        // restart with the SharedPreferences lost: the backup store answers and refills them
        app.getSharedPreferences("iqid_v2", Context.MODE_PRIVATE).edit().clear().commit();
        initFromEngineThread();

        // Both counts stay at one, so the second start sent neither a fetch nor a certificate
        // request, yet the same id and RID come back.
        assertEquals(1, IdService.models.size());
        assertEquals(1, IdService.certRequests.size());
        assertEquals(iqid, SecIQ.getIQID(app));
        assertEquals(iqid, app.getSharedPreferences("iqid_v2", Context.MODE_PRIVATE).getString("cloud_iqid", ""));
        assertEquals(rid, SecIQ.getRID(app));
    }

    @Test
    public void failedFetchLeavesTheBaseIdAndIsTriedAgain() throws Exception {
        // Even with the service failing, one fetch goes out.
        IdService.failing = true;
        initFromEngineThread();

        assertEquals(1, IdService.models.size());
        // After the failure getIQID falls back to the base id and no fetch time is stored. The
        // next start therefore fetches again, as the model count of 2 shows.
        assertEquals(SecIQ.getBaseIQID(app), SecIQ.getIQID(app));
        assertTrue(PrefUtil.getLastFetchTime(app) <= 0);

        IdService.failing = false;
        initFromEngineThread();
        assertEquals(2, IdService.models.size());
        assertNotEquals(SecIQ.getBaseIQID(app), SecIQ.getIQID(app));
    }

    @Test
    public void oaidCheckSendsOnceMoreTheFetchThatHadNoOaid() throws Exception {
        // At the first start no OAID is saved, so the first model's oaid is empty.
        initFromEngineThread();
        PrefUtil.saveOaid(app, "oaid-1"); // the vendor's OAID service has answered since
        // Called twice, yet only one more model arrives: the fetch is resent once after an OAID
        // has appeared, and the second call sends nothing.
        SecIQ.fetchIqidForOaidCheck(app);
        SecIQ.fetchIqidForOaidCheck(app);

        assertEquals(2, IdService.models.size());
        assertEquals("", IdService.models.get(0).optString("oaid"));
        assertEquals("oaid-1", IdService.models.get(1).getString("oaid"));
    }
}
