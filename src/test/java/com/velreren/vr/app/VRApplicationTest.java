/*
 * Checks two things `VRApplication` exposes. First, that the extras of the intent starting
 * `UnityPlayerActivity` are turned into a JSON string by `getIntentInfo`. Second, that
 * `getDateTimeStamp` measures time from its own first call.
 */
package com.velreren.vr.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VRApplicationTest {

    /**
     * Runs the activity through create, start and resume with the given intent, so whichever of
     * these stages reads the extras has run before the caller checks.
     */
    private static void launch(Intent intent) {
        Robolectric.buildActivity(UnityPlayerActivity.class, intent).create().start().resume();
    }

    @Test
    public void launchExtrasBecomeIntentInfoAndALaunchWithoutIdsClearsIt() throws Exception {
        assertSame(RuntimeEnvironment.getApplication(), VRApplication.getInstance());
        launch(new Intent().putExtra("sub_id", "7").putExtra("video_id", "42").putExtra("title", "Hello"));

        JSONObject info = new JSONObject(VRApplication.getInstance().getIntentInfo());
        // Only the three extras passed in may appear, so any extra key in the JSON would fail this
        // length check.
        assertEquals(3, info.length());
        assertEquals("7", info.getString("sub_id"));
        assertEquals("42", info.getString("video_id"));
        assertEquals("Hello", info.getString("title"));

        // A launch with a title but neither `sub_id` nor `video_id` makes `getIntentInfo` null, so
        // the previous launch's info does not carry over.
        launch(new Intent().putExtra("title", "no ids"));
        assertNull(VRApplication.getInstance().getIntentInfo());
    }

    @Test
    public void dateTimeStampStartsAtZeroOnTheFirstCall() throws Exception {
        VRApplication app = VRApplication.getInstance();
        // The first call returns 0 and sets the starting point. After a 20 ms sleep the next value
        // must be at least 20, with 10 000 as a loose upper bound, so the values are treated as
        // milliseconds.
        assertEquals(0, app.getDateTimeStamp());
        Thread.sleep(20);
        long later = app.getDateTimeStamp();
        assertEquals(true, later >= 20 && later < 10_000);
    }
}
