/*
 * Plays TTS audio through TtsPlayer on Robolectric's MediaPlayer and AudioTrack shadows, moving
 * the main looper forward by hand. A file must complete only after its full duration of playing
 * time, with paused time not counted. Raw bytes must go to an AudioTrack whose pause, resume and
 * completion states follow the player. A file that cannot be opened must throw to the caller and
 * leave the player stopped.
 */
package com.iqiyi.homeai.core.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Looper;

import com.iqiyi.homeai.core.engine.speech.tts.TtsContract.PlayCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** TTS playback on the device's players (Robolectric's MediaPlayer and AudioTrack). */
@RunWith(RobolectricTestRunner.class)
public class TtsPlayerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Each callback is appended as text, so a test can compare the whole sequence at once.
     */
    private final List<String> played = new CopyOnWriteArrayList<>();
    private final PlayCallback callback = new PlayCallback() {
        @Override
        public void onComplete() {
            played.add("complete");
        }

        @Override
        public void onError(int error, String message) {
            played.add("error " + error);
        }
    };

    @Test
    public void aFilePlaysToItsEndWithPauseAndResume() throws Exception {
        File file = new File(app.getCacheDir(), "answer.mp3");
        // The file is never created; the shadow plays the 1000 ms duration registered for its URI.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(file)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        TtsPlayer player = new TtsPlayer(app);
        player.play(null, file, callback);
        // Timing: 600 ms are played, then 2000 paused ms do not count. Another 399 ms reach 999 ms
        // with no callback, and the last 1 ms reaches 1000 ms and completes.
        idle(600);
        player.pause();
        idle(2000);
        assertTrue(played.isEmpty());
        player.resume();
        idle(399);
        assertTrue(played.isEmpty());
        idle(1);

        assertEquals(List.of("complete"), played);
        assertFalse(player.isPlaying());
    }

    @Test
    public void pcmDataPlaysOnAnAudioTrackUntilItsLastFrame() throws Exception {
        TtsPlayer player = new TtsPlayer(app);
        // 32000 zero bytes as data, with a null file, select the AudioTrack path.
        player.play(new byte[32000], null, callback);
        // Reads the private audioTrack field by reflection to check its play state directly.
        AudioTrack track = ReflectionHelpers.getField(player, "audioTrack");
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
        player.pause();
        assertEquals(AudioTrack.PLAYSTATE_PAUSED, track.getPlayState());
        player.resume();
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());

        // the device reports the marker frame played
        ReflectionHelpers.callStaticMethod(AudioTrack.class, "postEventFromNative",
                ClassParameter.from(Object.class, new WeakReference<>(track)), ClassParameter.from(int.class, 3),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
        // Runs the work the event posted to the main looper without moving time forward.
        // Afterwards the track has been released, so its state reads uninitialized.
        idle(0);
        assertEquals(List.of("complete"), played);
        assertFalse(player.isPlaying());
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
    }

    @Test
    public void aFileThePlayerCannotOpenLeavesItNotPlaying() throws Exception {
        File file = new File(app.getCacheDir(), "broken.mp3");
        // Makes opening this URI throw the given IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.fromFile(file)), new IOException("cannot open"));
        TtsPlayer player = new TtsPlayer(app);
        try {
            player.play(null, file, callback);
            // Reached only if play returns normally.
            fail("the IOException reaches the caller");
        } catch (IOException expected) {
        }
        assertFalse(player.isPlaying());
    }

    /**
     * Moves the main looper's clock forward by millis and runs every task due by then; 0 runs only
     * what is already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
