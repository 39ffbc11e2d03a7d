/*
 * Tests the back popup that returns the user to the app that opened this one, under Robolectric.
 * The @Before step registers a source package whose activity handles VIEW intents with the
 * sourceapp scheme, so goBackThirdParty has a target to start. popupFor builds the popup on a
 * fresh activity, wires back to goBackThirdParty and close to dismiss plus info.close, then shows
 * it at the info's Y offset. content() reads the newest popup's view so tests can click its
 * buttons and read its texts.
 */
package org.velreren.context.back;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.unity3d.player.UnityPlayerActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.velreren.context.R;

@RunWith(RobolectricTestRunner.class)
public class BackPopupWindowTest {

    private static final String SOURCE = "com.example.source";
    private Activity activity;

    @Before
    public void sourceAppInstalled() {
        ComponentName main = new ComponentName(SOURCE, SOURCE + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("sourceapp");
        // With the activity and filter in the shadow package manager, an intent for the source
        // package with a sourceapp URI resolves.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** What the back-popup manager does for an app that sent the user here. */
    private BackPopupWindow popupFor(final BackPopupInfo info) {
        // Kept in the field so tests can read the intents this activity starts.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        final BackPopupWindow popup = new BackPopupWindow(activity.getWindow().getDecorView(), info.mPackageName, false);
        popup.setContentText(info.mContent);
        popup.setBackClickListener(v -> info.goBackThirdParty(activity));
        // Close both dismisses the popup and clears the info, seen below as shouldShow and
        // hasAction turning false.
        popup.setCloseClickListener(v -> {
            popup.dismiss();
            info.close();
        });
        popup.show(0, info.getOffsetY());
        return popup;
    }

    private static View content() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void backGoesToTheSourceAppAndCloseDismisses() {
        BackPopupInfo info = new BackPopupInfo();
        info.setPackage(SOURCE);
        info.setAction("sourceapp://back?from=here");
        info.setContent("Back to source");
        // A package and an action make the info both showable and actionable.
        assertTrue(info.shouldShow() && info.hasAction());
        BackPopupWindow popup = popupFor(info);
        assertTrue(popup.isShowing());
        TextView text = content().findViewById(R.id.popup_content);
        assertEquals("Back to source", text.getText().toString());
        assertEquals(View.VISIBLE, text.getVisibility());

        content().findViewById(R.id.popup_back).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SOURCE, started.getPackage());
        assertEquals("sourceapp://back?from=here", started.getDataString());
        // The intent targets the source package, carries the action URI as data and has only
        // FLAG_ACTIVITY_NEW_TASK set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());

        content().findViewById(R.id.popup_close).performClick();
        assertFalse(popup.isShowing());
        assertFalse(info.shouldShow() || info.hasAction());
    }

    @Test
    public void actionOfNoOtherAppStartsNothing() {
        BackPopupInfo info = new BackPopupInfo();
        // An action for this app's own package is refused, and so is a package that is not
        // installed; neither starts an activity.
        info.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        info.setAction("sourceapp://back");
        assertFalse(info.goBackThirdParty(RuntimeEnvironment.getApplication()));
        info.setPackage("com.example.absent");
        assertFalse(info.goBackThirdParty(RuntimeEnvironment.getApplication()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void nightThemeTiebaTipsAndSlideGuide() {
        // The night qualifier selects the dark text color checked below.
        RuntimeEnvironment.setQualifiers("+night");
        BackPopupInfo info = new BackPopupInfo();
        // This package gets the tips layout: the content goes to popup_tips and popup_content is
        // hidden.
        info.setPackage("com.baidu.tieba");
        info.setContent("Back");
        popupFor(info).showSlideGuide();
        TextView tips = content().findViewById(R.id.popup_tips);
        assertEquals("Back", tips.getText().toString());
        assertEquals(View.GONE, content().findViewById(R.id.popup_content).getVisibility());
        assertEquals(activity.getColor(R.color.back_pop_text_color_dark), tips.getCurrentTextColor());

        View guide = content().findViewById(R.id.popup_guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // The slide guide hides itself within three seconds of main-looper time.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.GONE, guide.getVisibility());
    }
}
