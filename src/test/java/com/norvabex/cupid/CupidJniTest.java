/*
 * Tests how CupidJni loads its native libraries, with ShadowCupidJni recording the status strings
 * sent after a successful load. Every library path points at a copy of target/native/libcupid.so.
 * reset before each test empties the recorded lists. loadAllLibCupid loads helper libraries before
 * libcupid, and when any of them fails, it returns false and records nothing. The "2" variants
 * throw instead of returning false.
 */
package com.norvabex.cupid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norvabex.cupid.exception.CupidLoadException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CupidJniTest {
    private static final String ABSENT = "/nonexistent/libcupid.so";

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Before
    public void setUp() {
        ShadowCupidJni.reset();
    }

    /** A copy of the stand-in library under the given name (one library belongs to one class loader). */
    private String standIn(String name) throws Exception {
        // A fresh folder per call lets one test load libcupid.so several times under the same file
        // name without the copies colliding.
        File copy = new File(dir.newFolder(), name);
        Files.copy(new File("target/native/libcupid.so").toPath(), copy.toPath());
        return copy.getPath();
    }

    @Test
    public void loadsTheEngineAndItsCurlAndProbesIt() throws Exception {
        Map<String, String> libs = new HashMap<>();
        // An empty path for this helper does not fail the load. The curl library's path is the one
        // reported in the JSON recorded in sdkStatus.
        libs.put("libgnustl_shared.so", "");
        libs.put("libmctocurl.so", standIn("libmctocurl.so"));
        libs.put("libcupid.so", standIn("libcupid.so"));
        assertTrue(CupidJni.loadAllLibCupid(libs));
        assertEquals(Collections.singletonList("{\"libcurl_path\":\"" + libs.get("libmctocurl.so") + "\"}"),
                ShadowCupidJni.sdkStatus);
        // One successful loadAllLibCupid records exactly one entry in each list.
        assertEquals(Collections.singletonList("0  "), ShadowCupidJni.memberStatus);

        assertTrue(CupidJni.loadLibCupid(standIn("libcupid.so")));
        assertTrue(CupidJni.loadLibCurl(standIn("libcurl.so")));
        assertTrue(CupidJni.loadOpenssl(standIn("libssl.so")));
        assertTrue(CupidJni.loadBaselib(standIn("libbaselib.so")));
        CupidJni.loadLibCupid2(standIn("libcupid.so"));
        CupidJni.loadLibCurl2(standIn("libcurl.so"));
        CupidJni.loadOpenssl2(standIn("libssl.so"));
    }

    @Test
    public void absentLibrariesFailAndStopTheLoads() throws Exception {
        assertFalse(CupidJni.loadLibCupid(ABSENT));
        assertFalse(CupidJni.loadLibCurl(ABSENT));
        assertFalse(CupidJni.loadOpenssl(ABSENT));
        assertFalse(CupidJni.loadBaselib(ABSENT));
        assertFalse(CupidJni.loadAllLibCupid(Collections.singletonMap("libcupid.so", ABSENT)));
        // With no libcupid.so entry in the map there is nothing to load, and the call returns
        // false.
        assertFalse(CupidJni.loadAllLibCupid(new HashMap<>()));

        // a helper library that fails stops the loads before libcupid
        Map<String, String> libs = new HashMap<>();
        libs.put("libc++_shared.so", ABSENT);
        libs.put("libmctocurl.so", standIn("libmctocurl.so"));
        libs.put("libcupid.so", standIn("libcupid.so"));
        assertFalse(CupidJni.loadAllLibCupid(libs));
        assertTrue(ShadowCupidJni.sdkStatus.isEmpty());
        assertTrue(ShadowCupidJni.memberStatus.isEmpty());

        // loadLibCupid2 reports a missing file by throwing CupidLoadException with the
        // UnsatisfiedLinkError as its cause.
        try {
            CupidJni.loadLibCupid2(ABSENT);
            fail();
        } catch (CupidLoadException e) {
            assertTrue(e.getCause() instanceof UnsatisfiedLinkError);
        }
    }
}
