/*
 * Checks the two parts of the player bridge the engine uses. After `loadPlayerLibrary`,
 * `PlayerUtil` reports a JSON map from library names to files in the native library directory. A
 * `SurfaceTextureWrapper` must run its callback once for each frame drawn onto a surface built
 * from it. `drawFrame` draws and posts one frame, then idles the main looper so frame callbacks
 * have run.
 */
package com.velreren.vr.service.player;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Surface;

import com.iqiyi.vr.systemservice.SystemInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The player bridge as the engine uses it: the native libraries' paths after loadPlayerLibrary,
 * and a video texture that tells the engine of each new frame the player draws.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerBridgeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void libraryPathsAreHandedOutOnceTheLibrariesAreLoaded() throws Exception {
        // Clears the `PlayerUtil` singleton so `getInstance` starts with no loaded libraries,
        // whatever earlier tests did.
        ReflectionHelpers.setStaticField(PlayerUtil.class, "instance", null);
        // the installer's native library directory, which Robolectric leaves unset
        ApplicationInfo info = app.getApplicationInfo();
        info.nativeLibraryDir = new File(info.dataDir, "lib").getPath();
        // Before any library is loaded, the library string is empty rather than an empty JSON
        // object.
        assertEquals("", PlayerUtil.getInstance().getQiyiLibraryStr());

        SystemInfo.getInstance().loadPlayerLibrary();
        JSONObject libraries = new JSONObject(PlayerUtil.getInstance().getQiyiLibraryStr());
        // Seventeen libraries are listed. Keys are library names and values are full paths, which
        // can name a different file, as `libcurl.so` does.
        assertEquals(17, libraries.length());
        assertEquals(info.nativeLibraryDir + "/libmctocurl.so", libraries.getString("libcurl.so"));
        assertEquals(info.nativeLibraryDir + "/libcupid.so", libraries.getString("libcupid.so"));
        assertEquals(info.nativeLibraryDir + "/libWasabiJni.so", libraries.getString("libWasabiJni.so"));
    }

    /**
     * Posting a frame through a `Surface` on the texture is what triggers its frame-available
     * callback. Releasing the surface afterwards lets the next call create a new one on the same
     * texture.
     */
    private static void drawFrame(SurfaceTextureWrapper texture) {
        Surface surface = new Surface(texture);
        Canvas canvas = surface.lockCanvas(null);
        canvas.drawColor(Color.BLUE);
        surface.unlockCanvasAndPost(canvas);
        surface.release();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void eachFrameThePlayerDrawsReachesTheEngine() {
        List<String> frames = new ArrayList<>();
        SurfaceTextureWrapper texture = new SurfaceTextureWrapper(7);
        texture.setSurfaceSize(640, 360);
        texture.setSurfaceTextureWrapperCallback(() -> frames.add("frame"));
        drawFrame(texture);
        drawFrame(texture);
        // Two drawn frames give two callbacks.
        assertEquals(2, frames.size());
        // The transform matrix is a 4×4 float matrix, so it holds 16 values.
        assertEquals(16, texture.getTransformMatrixArray().length);

        // A wrapper built with the extra `true` argument must not run its callback for the drawn
        // frame, so `frames` still holds only the first two entries.
        SurfaceTextureWrapper single = new SurfaceTextureWrapper(8, true);
        single.setSurfaceTextureWrapperCallback(() -> frames.add("single"));
        drawFrame(single);
        assertEquals(2, frames.size());
    }
}
