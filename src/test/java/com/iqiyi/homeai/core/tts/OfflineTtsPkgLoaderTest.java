/*
 * Checks one offline voice package against the update server twice: first with nothing newer
 * published, then after version 6 is published. Each check reports through the state callback of a
 * TtsManager subclass, which queues one line per report.
 */
package com.iqiyi.homeai.core.tts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import example.update.UpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The offline TTS package check against the update server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTtsPkgLoaderTest {

    @Test
    public void upToDateThenANewerPackageIsDownloaded() throws Exception {
        UpdateServer.start();
        Context app = RuntimeEnvironment.getApplication();
        BlockingQueue<String> states = new LinkedBlockingQueue<>();
        // The 3 given here goes out as the check's base parameter, as the first recorded query
        // shows.
        TtsManager manager = new TtsManager(3) {
            @Override
            public void onPackageState(String pkg, int state, String filePath, int versionCode, String versionName) {
                states.add(pkg + " " + state + " " + filePath + " " + versionCode + " " + versionName);
            }
        };

        new OfflineTtsPkgLoader(manager, app, "tts_female", 5, "1.5").run();
        // State 0 with no path, version -1 and an empty name means no update. If no state arrives
        // within 10 seconds, poll yields null and the assertion fails instead of hanging.
        assertEquals("tts_female 0 null -1 ", states.poll(10, TimeUnit.SECONDS));
        assertEquals("type=2&pkg=tts_female&vc=5&vn=1.5&base=3", UpdateServer.checks.get(0));

        byte[] model = "offline voice model 1.6".getBytes(StandardCharsets.UTF_8);
        UpdateServer.publish("tts_female", 6, "1.6", 3, model);
        new OfflineTtsPkgLoader(manager, app, "tts_female", 5, "1.5").run();
        // The download is expected under the files directory as updates/NAME-VERSIONCODE.
        File file = new File(app.getFilesDir(), "updates/tts_female-6");
        assertEquals("tts_female 1 " + file.getPath() + " 6 1.6", states.poll(10, TimeUnit.SECONDS));
        assertArrayEquals(model, Files.readAllBytes(file.toPath()));
        // Replaces the published entry with a version-0 one that carries no data.
        UpdateServer.publish("tts_female", 0, null, 0, null);
    }
}
