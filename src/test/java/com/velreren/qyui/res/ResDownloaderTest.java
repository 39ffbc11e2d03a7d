/*
 * Tests ResDownloaderManager loading a versioned Theme from four places: the ThemeServer, the
 * ThemeCenter and manager memory caches, the disk cache in files/qyui with its .version file, and
 * the built-in copy, version 1, from qyui/base_layout.json. A new manager stands for a restart,
 * since only disk survives it. Work finishes on other threads or on the main looper, so await
 * idles the looper until a condition holds. server.requests counts how often the server was asked.
 */
package com.velreren.qyui.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.velreren.qyui.context.UIContext;
import com.velreren.qyui.style.render.qyui.QyUi;
import com.velreren.qyui.style.theme.ResThemeParser;
import com.velreren.qyui.style.theme.Theme;
import com.velreren.qyui.style.theme.ThemeCenter;
import com.velreren.qyui.style.theme.ThemeFallback;
import com.velreren.qyui.style.theme.ThemeInitialization;
import com.velreren.qyui.util.RequestCallBack;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import themeserver.ThemeServer;

/** Versioned theme loading: server, memory cache, disk cache and the built-in fallback. */
@RunWith(RobolectricTestRunner.class)
public class ResDownloaderTest {
    /**
     * Version 2 of a theme with one style, btn, 10 px wide.
     */
    private static final String REMOTE = "{\"version\":\"2\",\"css\":{\"btn\":{\"width\":\"10px\"}}}";
    private Application app;
    private ThemeServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // UIContext is initialised once and reused by later tests.
        if (UIContext.getContext() == null) {
            UIContext.init(app);
        }
        // A new server per test, stopped in tearDown, so request counts start at zero.
        server = new ThemeServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Idles the main looper until done holds, at most 10 s. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms give the 10 s limit, and each round runs what was posted to the main
        // looper.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never held within the limit.
        assertTrue(done.getAsBoolean());
    }

    private ThemeInitialization remote(String name, String version) {
        // The built-in fallback is version 1 whatever version is requested.
        return new ThemeInitialization(new ThemeFallback(name, "1", "qyui/base_layout.json"), server.url(name), version);
    }

    /** The theme of that name and version from the server, on disk in files/qyui, built-in copy version 1. */
    private Res<Theme> withFallback(String name, String version) {
        Res<Theme> res = new Res<>(name, new ResVersion(version), server.url(name));
        // An empty anonymous subclass; the abstract request supplies the disk handling under
        // files/qyui.
        res.setResRequest(new AbsResRequest<Theme>(new File(app.getFilesDir(), "qyui")) { });
        res.setMFallback(new ThemeFallback(name, "1", "qyui/base_layout.json"));
        res.setResParser(new ResThemeParser());
        return res;
    }

    @Test
    public void themeDownloadedThenReadFromMemoryAndFromDisk() throws Exception {
        server.put("remote", REMOTE);
        QyUi.initialize(app, null, remote("remote", "2"), null, null);
        await(() -> ThemeCenter.INSTANCE.get("remote") != null);
        assertEquals("2", ThemeCenter.INSTANCE.get("remote").getVersion());
        // The first load went to the server exactly once.
        assertEquals(1, server.requests.size());
        // The disk copy is written separately, so the test waits for its version file before
        // relying on it.
        await(() -> new File(app.getFilesDir(), "qyui/remote.version").isFile());

        // memory: the same version again is answered from the cache
        ThemeCenter.INSTANCE.removeCache("remote");
        QyUi.initialize(app, null, remote("remote", "2"), null, null);
        await(() -> ThemeCenter.INSTANCE.get("remote") != null);
        // Still one request after the ThemeCenter entry was removed and the theme asked for again.
        assertEquals(1, server.requests.size());

        // disk: a new manager (as after a restart) reads version 2 from disk, not from the server
        Res<Theme> res = new Res<>("remote", new ResVersion("2"), server.url("remote"));
        res.setResRequest(new AbsResRequest<Theme>(new File(app.getFilesDir(), "qyui")) { });
        res.setResParser(new ResThemeParser());
        AtomicReference<Theme> loaded = new AtomicReference<>();
        // A new manager has no memory cache, so version 2 must come from the disk copy written
        // above.
        new ResDownloaderManager<Theme>().request(res, (e, theme) -> loaded.set(theme));
        await(() -> loaded.get() != null);
        assertEquals("2", loaded.get().getVersion());
        // The server count is unchanged, so the disk copy was used.
        assertEquals(1, server.requests.size());
    }

    @Test
    public void failedDownloadFallsBackToTheBuiltInTheme() throws Exception {
        // Nothing was put on the server under "missing", so the download fails.
        Res<Theme> res = withFallback("missing", "3");
        AtomicReference<Exception> error = new AtomicReference<>();
        AtomicReference<Theme> loaded = new AtomicReference<>();
        RequestCallBack<Theme> callBack = (e, theme) -> {
            error.set(e);
            loaded.set(theme);
        };
        ResDownloaderManager<Theme> manager = new ResDownloaderManager<>();
        manager.request(res, callBack);
        await(() -> loaded.get() != null);
        // The built-in copy, version 1, is loaded instead of the requested 3.
        assertEquals("1", loaded.get().getVersion());
        // The callback gets both the download error and the fallback theme.
        assertNotNull(error.get());
        // The server was tried once before falling back.
        assertEquals(1, server.requests.size());
        // cached under the version actually loaded
        assertEquals("1", manager.getCache("missing").getResVersion().getVersion());
    }

    @Test
    public void builtInThemeSavedAfterFailedDownloadLeavesTheRequestedVersionToTheServer() throws Exception {
        // first start: version 3 is asked for, the server has none, the built-in copy (1) is loaded
        QyUi.initialize(app, null, remote("later", "3"), null, null);
        // The fallback loaded on the first start is saved to disk with its version file.
        await(() -> new File(app.getFilesDir(), "qyui/later.version").isFile());

        // next start (a new manager, as after a restart): the server now has version 3, which is
        // fetched, not read from disk
        server.put("later", "{\"version\":\"3\",\"css\":{\"btn\":{\"width\":\"30px\"}}}");
        Res<Theme> res = withFallback("later", "3");
        AtomicReference<Theme> loaded = new AtomicReference<>();
        new ResDownloaderManager<Theme>().request(res, (e, theme) -> loaded.set(theme));
        await(() -> loaded.get() != null);
        // A second server request: the disk copy, saved as version 1, does not satisfy the
        // requested version 3.
        assertEquals(2, server.requests.size());
        assertEquals("3", loaded.get().getVersion());
        // The new theme's 30px width reaches the style as 30.
        assertEquals(30f, loaded.get().getStyleSet("btn").getWidth().getSize(), 0f);
    }
}
