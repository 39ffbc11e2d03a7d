/*
 * Covers LogRecord's local side: init and the logcat recording service, log lines at each level,
 * the bounded line queue, manual recording with its feedback and disk checks and its timeout, the
 * size and time settings, record-file rollover and LogFileHelper's front read. A proxy listener
 * notes the name of each callback in calls. Robolectric shadows stand in for started services,
 * disk stats and the main looper.
 */
package com.velreren.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.velreren.report.file.LogFileHelper;
import com.velreren.report.file.SharedPreferencesHelper;
import com.velreren.report.listener.ILogRecordListener;
import com.velreren.report.listener.listenerImpl.DefaultLogRecordListener;
import com.velreren.report.log.LogManager;
import com.velreren.report.log.logcat.LogcatController;
import com.velreren.report.log.logcat.LogcatRecordingService;
import com.velreren.report.setting.LogRecordSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LogRecordTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A CopyOnWriteArrayList, because callbacks may be added from a service thread while the test
     * reads the list.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        LogRecordSetting.preferences = null;
    }

    /** Registers a listener that notes which of its methods are called. */
    private void listen() {
        // A dynamic proxy implements every ILogRecordListener method by adding the method's name
        // to calls, so no method has to be listed by hand.
        LogRecord.registerLogRecordListener((ILogRecordListener) Proxy.newProxyInstance(
                ILogRecordListener.class.getClassLoader(), new Class<?>[]{ILogRecordListener.class},
                (proxy, method, args) -> calls.add(method.getName())));
    }

    private Intent nextStartedService() {
        // Each call takes the next recorded start intent, or null once none is left.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void initRecordsLogcatFromTheStartOnlyWhenAsked() {
        LogRecord.init(app);
        // Plain init starts no service and installs DefaultLogRecordListener.
        assertNull(nextStartedService());
        assertTrue(LogRecord.getLogRecordListener() instanceof DefaultLogRecordListener);

        // With the first flag true, init starts LogcatRecordingService with EXTRA_OPEN_LOG set to
        // true.
        LogRecord.init(app, true, false, false);
        Intent started = nextStartedService();
        assertEquals(LogcatRecordingService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra(LogcatRecordingService.EXTRA_OPEN_LOG, false));
    }

    @Test
    public void eachLineIsRecordedAtItsOwnLevelAndFlushedOnePerLine() {
        LogRecord.init(app);
        LogRecord.v("T", "m-V");
        LogRecord.d("T", "m-D");
        LogRecord.i("T", "m-I");
        LogRecord.w("T", "m-W");
        LogRecord.e("T", "m-E");
        String log = LogRecord.getIqiyiLog();
        for (String level : new String[]{"V", "D", "I", "W", "E"}) {
            // Expected line shape: level letter, two numbers, package name, tag followed by two
            // spaces, then the message.
            String line = " " + level + " \\d+ \\d+ " + app.getPackageName() + " T  : m-" + level + "\n";
            assertTrue(level, log.matches("(?s).*" + line + ".*"));
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        LogManager.getInstance().writeIqiyiLog(out);
        // Written to a stream, the W and E entries sit on consecutive lines, one line per entry.
        assertTrue(out.toString().matches("(?s).*T  : m-W\n[^\n]+T  : m-E\n.*"));
    }

    @Test
    public void aFullQueueDropsItsOldestLinesInsteadOfBlocking() {
        LogRecord.init(app);
        for (int i = 0; i <= 7000; i++) {
            LogRecord.i("T", "line " + i + ";");
        }
        String log = LogRecord.getIqiyiLog();
        assertFalse(log.contains("line 0;"));
        assertTrue(log.contains("line 1;"));
        assertTrue(log.contains("line 7000;"));
    }

    @Test
    public void aManualRecordingStartsOnceTheLastFeedbackIsDoneAndWithRoomOnDisk() {
        LogRecord.init(app);
        listen();
        File dir = LogFileHelper.getRecordDir(app);
        // Registers 100000 blocks for the record directory, all of them free and available.
        ShadowStatFs.registerStats(dir, 100_000, 100_000, 100_000);

        assertTrue(LogRecord.startRecord());
        // A manual start sends EXTRA_OPEN_LOG false, unlike the start that init makes when asked.
        assertFalse(nextStartedService().getBooleanExtra(LogcatRecordingService.EXTRA_OPEN_LOG, true));
        // A second start while the first is pending fails, calls feedbackIsNotComplete and starts
        // no service.
        assertFalse(LogRecord.startRecord());
        assertNull(nextStartedService());
        // Reset first, so the assertion below proves that stopRecord sets the flag.
        LogcatController.isKilled = false;
        LogRecord.stopRecord();
        assertTrue(LogcatController.isKilled);

        // Cancelling the report lets the next start pass the feedback check, which leaves the disk
        // check to decide.
        LogRecord.cancelSendReport();
        // Only 100 blocks are now free and available. That is too few, so the start fails with
        // noMemoryInDisk.
        ShadowStatFs.registerStats(dir, 100_000, 100, 100);
        assertFalse(LogRecord.startRecord());
        assertEquals("[feedbackIsNotComplete, noMemoryInDisk]", calls.toString());
    }

    @Test
    public void aManualRecordingEndsAtTheTimeoutAndDropsItsLines() throws Exception {
        LogRecord.init(app);
        // A 2000 ms timeout, so the 3 s idle of the main looper below passes it.
        LogRecord.setRecordTimeout(2000);
        listen();
        LogManager.getInstance().getLogcatController().write("a logcat line");
        assertTrue(LogRecord.getLogcat().contains("a logcat line"));

        // Built and started in-process with EXTRA_OPEN_LOG false, the way a manual start would
        // send it.
        ServiceController<LogcatRecordingService> service = Robolectric.buildService(LogcatRecordingService.class,
                new Intent().putExtra(LogcatRecordingService.EXTRA_OPEN_LOG, false)).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(LogcatController.isKilled);
        service.destroy();
        // A bounded wait of 100 rounds of 20 ms for the logServiceTimeout callback.
        for (int i = 0; i < 100 && !calls.contains("logServiceTimeout"); i++) {
            Thread.sleep(20);
        }
        // the timeout is told from the thread that ends the recording
        assertEquals("[logServiceOnCreate, onStartRecordShow]", calls.subList(0, 2).toString());
        assertTrue(calls.containsAll(Arrays.asList("onStopRecord", "logServiceTimeout")));
        // The timeout also discards the logcat lines written before the recording ended.
        assertFalse(LogRecord.getLogcat().contains("a logcat line"));
    }

    @Test
    public void settingsAreStoredInBytesAndMilliseconds() {
        LogRecord.init(app);
        LogRecord.setRecordFileMaxSize(40);
        LogRecord.setEachRecordFileMaxSize(5);
        LogRecord.setUploadIqiyiRecordMaxSize(512);
        LogRecord.setUploadLogcatRecordMaxSize(1024);
        LogRecord.setUploadTraceRecordMaxSize(64);
        LogRecord.setRecordTimeout(60_000);
        // Sizes given in MB are stored as bytes (40 << 20) and upload limits given in KB as bytes
        // (512 << 10). The timeout stays in milliseconds.
        assertEquals(40L << 20, LogRecordSetting.getRecordMaxSize(app));
        assertEquals(5L << 20, LogRecordSetting.getEachRecordMaxSize(app));
        assertEquals(512L << 10, LogRecordSetting.getIqiyiUploadRecordMaxSize(app));
        assertEquals(1024L << 10, LogRecordSetting.getLogcatUploadRecordMaxSize(app));
        assertEquals(64L << 10, LogRecordSetting.getTraceUploadRecordMaxSize(app));
        assertEquals(60_000, LogRecordSetting.getRecordTimeout(app));
    }

    /** An old record file of the given type and size, ending with 1 KB of 'b'. */
    private File oldRecord(String name, String pathKey) throws Exception {
        File file = new File(LogFileHelper.getRecordDir(app), "2000-01-01-00-00-00-" + name);
        // Exactly 1 MB: 1047552 'a' bytes followed by 1024 'b' bytes, which makes a 1 KB tail easy
        // to recognise.
        Files.write(file.toPath(), ("a".repeat((1 << 20) - 1024) + "b".repeat(1024)).getBytes());
        // The file's path is stored under the given key, which is what the append in the test
        // reads as the existing record of that type.
        SharedPreferencesHelper.getInstance(app).setString(pathKey, file.getPath());
        return file;
    }

    private String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void aFullRecordFileRollsOverKeepingTheUploadSizedTail() throws Exception {
        LogRecord.init(app);
        // Each file is capped at 1 MB and the type 2 upload limit at 1 KB, so the old file is
        // already full.
        LogRecord.setEachRecordFileMaxSize(1);
        LogRecord.setUploadIqiyiRecordMaxSize(1);
        File iqiyi = oldRecord("iqiyiLog.txt", "IQIYI_TXT_FILE_PATH");
        // Appending to the full type 2 file deletes it and starts a new one holding only the last
        // 1 KB, the 'b' bytes, plus the new text.
        assertTrue(LogFileHelper.appendLog(app, "new", 2));
        assertFalse(iqiyi.exists());
        String kept = read(LogFileHelper.getLogFileByType(app, 2));
        assertTrue("kept " + kept.length(), kept.equals("b".repeat(1024) + "new"));

        // the logcat upload size (2 MB) is larger than the file: all of it is kept
        File logcat = oldRecord("log.txt", "LOG_TXT_FILE_PATH");
        String all = read(logcat);
        // Type 0 rolls over as well, but with the 2 MB limit the whole old content is carried
        // over.
        assertTrue(LogFileHelper.appendLog(app, "new", 0));
        kept = read(LogFileHelper.getLogFileByType(app, 0));
        assertTrue("kept " + kept.length(), kept.equals(all + "new"));

        LogRecord.setUploadTraceRecordMaxSize(1);
        oldRecord("trace.txt", "TRACE_TXT_FILE_PATH");
        // With the trace upload limit now 1 KB, type 1 keeps only the 'b' tail, like type 2.
        assertTrue(LogFileHelper.appendLog(app, "new", 1));
        kept = read(LogFileHelper.getLogFileByType(app, 1));
        assertTrue("kept " + kept.length(), kept.equals("b".repeat(1024) + "new"));
    }

    @Test
    public void aFrontReadCopiesOnlyTheChunksWithinTheLimit() throws Exception {
        File file = new File(app.getCacheDir(), "front.txt");
        Files.write(file.toPath(), new byte[5000]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 5000-byte file read with 2048 and 0 as the size arguments copies exactly 2048 bytes,
        // so the copy stops at the limit.
        LogFileHelper.readToStream(file, 2048, 0, out);
        assertEquals(2048, out.size());
    }
}
