/*
 * Sends feedback and tracker reports through LogRecord to a local ReportServer and checks what
 * arrives. Each report first posts a form. When logs are requested, the id the server returns
 * leads a second upload built from a header, the user info as JSON and the chosen log sections.
 * The listener stores the outcome and the thread that delivered it, and awaitResult runs the main
 * looper until the outcome is set. setUp points TrackerConfig at the server and writes one app log
 * line and one logcat line, so the uploads have known content.
 */
package com.velreren.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.velreren.report.listener.IFeedbackResultListener;
import com.velreren.report.log.LogManager;
import com.velreren.report.log.logcat.LogcatRecordingService;
import com.velreren.report.log.logcat.messenger.LogcatMessenger;
import com.velreren.report.setting.LogRecordSetting;
import com.velreren.report.upload.config.TrackerConfig;
import com.velreren.report.upload.config.UploadExtraInfo;
import com.velreren.report.upload.config.UploadOption;
import com.velreren.report.upload.feedback.Feedback;
import com.velreren.report.upload.tracker.Tracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import reportserver.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class LogRecordSenderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ReportServer server;
    /**
     * Both fields are volatile because the callback can run on a sender thread while the test
     * thread polls them.
     */
    private volatile String result;
    private volatile Thread resultThread;

    private final IFeedbackResultListener listener = new IFeedbackResultListener() {
        @Override
        public void sendReportSuccess(String idOrCode, String reportPath) {
            resultThread = Thread.currentThread();
            result = "success " + idOrCode + " " + reportPath;
        }

        @Override
        public void sendReportFailed(String code) {
            resultThread = Thread.currentThread();
            result = "failed " + code;
        }
    };

    @Before
    public void setUp() throws Exception {
        // Resets the static preferences field so no value from an earlier test remains in it.
        LogRecordSetting.preferences = null;
        server = ReportServer.start();
        // Every report request now goes to the local server's port.
        TrackerConfig._SERVER = "http://localhost:" + server.getPort();
        LogRecord.init(app);
        LogRecord.i("Player", "the app's line");
        LogManager.getInstance().getLogcatController().write("a logcat line");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits (bounded) for the result, running the main looper that log uploads post it to. */
    private String awaitResult() throws InterruptedException {
        // At most 300 rounds of 20 ms plus looper idling. If the result is still null, the
        // equality assertions that follow fail.
        for (int i = 0; i < 300 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result;
    }

    private static UploadOption allLogs() {
        // All three options are on, so the upload carries every log section checked below.
        return new UploadOption(true, true, true);
    }

    @Test
    public void feedbackSendsTheFormThenTheLogsUnderItsReportId() throws Exception {
        LogRecord.sendFeedback(new UploadExtraInfo("uid 7"), allLogs(), new Feedback("no sound", "me@home"), listener);

        // When logs follow the form, success carries the log upload's response, "A00000", together
        // with the form's report path. The form id "fe1" instead leads the upload body.
        assertEquals("success A00000 /feedback/fe1", awaitResult());
        // A report with logs answers on the main thread.
        assertEquals(Looper.getMainLooper().getThread(), resultThread);
        Map<String, String> form = server.forms.get(0);
        assertEquals("no sound", form.get("content"));
        assertEquals(app.getPackageName(), form.get("app"));
        String upload = server.uploads.get(0);
        // The body starts with the form id, the literal "speed_test" and the extra info as JSON,
        // joined by "&=fb=&".
        assertTrue(upload, upload.startsWith("fe1&=fb=&speed_test&=fb=&{\"userInfo\":\"uid 7\",\"cdnInfo\":\"localhost\\/127.0.0.1\"}"));
        assertTrue(upload, upload.matches("(?s).*Iqiyi Log Begin\\*+\n.*Player  : the app's line\n.*Iqiyi Log End.*"));
        assertTrue(upload, upload.matches("(?s).*Logcat Begin\\*+\na logcat line\n\\*+Logcat End.*"));
        // no ANR traces here: the section stays empty and the upload goes on
        assertTrue(upload, upload.endsWith("Trace Begin*************************\n\n*************************Trace End*************************"));
    }

    @Test
    public void aRefusedFormUploadsNoLogs() throws Exception {
        // An empty content makes the server refuse the form. The failure code comes back, and no
        // log upload is attempted.
        LogRecord.sendFeedback(new UploadExtraInfo("uid 7"), allLogs(), new Feedback("", "me@home"), listener);
        assertEquals("failed E00001", awaitResult());
        assertEquals(0, server.uploads.size());

        // Clearing result makes awaitResult wait for the second send instead of returning the
        // first outcome.
        result = null;
        // With the server stopped, the form post fails and the listener gets NETWORK_ERROR.
        server.stop();
        LogRecord.sendFeedback(new Feedback("no sound", "me@home"), listener);
        assertEquals("failed NETWORK_ERROR", awaitResult());
    }

    @Test
    public void aFeedbackFormAloneIsAnsweredOnTheSendersThread() throws Exception {
        LogRecord.sendFeedback(new Feedback("no sound", "me@home"), listener);
        // Without logs, the reported id is the form id itself.
        assertEquals("success fe1 /feedback/fe1", awaitResult());
        // A form-only report answers on the sender's worker thread, named "Tracker1/1", and not on
        // the main looper.
        assertEquals("Tracker1/1", resultThread.getName());
        assertEquals(0, server.uploads.size());
    }

    @Test
    public void trackerSendsTheFormThenTheChosenLogs() throws Exception {
        LogRecord.sendTracker(new UploadExtraInfo("uid 7"), new UploadOption(true, false, false), new Tracker("stalls"), listener);

        assertEquals("success A00000 /tracker/tr1", awaitResult());
        // Tracker forms carry biztype "vr". The same value leads the upload body, joined by
        // "&=naja=&".
        assertEquals("vr", server.forms.get(0).get("biztype"));
        String upload = server.uploads.get(0);
        assertTrue(upload, upload.startsWith("vr&=naja=&tr1&=naja=&log_content&=naja=&{\"userInfo\":\"uid 7\"}"));
        assertTrue(upload, upload.contains("Player  : the app's line\n"));
        // With only the first option on, the upload contains the app log line but no logcat
        // section.
        assertTrue(upload, !upload.contains("Logcat"));
    }

    @Test
    public void aTrackerFormAloneGetsItsReportId() throws Exception {
        LogRecord.sendTracker(new Tracker("stalls"), listener);
        assertEquals("success tr1 /tracker/tr1", awaitResult());
    }

    @Test
    public void trackerSendsAFileAfterTheHeaderAndInfo() throws Exception {
        File file = new File(app.getCacheDir(), "dump.txt");
        Files.write(file.toPath(), "file body".getBytes());
        LogRecord.sendTracker(new Tracker("stalls"), file, new UploadExtraInfo("uid 7"), allLogs(), listener);

        assertEquals("success A00000 /tracker/tr1", awaitResult());
        // With a file, the body is exactly the header and the info followed by the file's bytes.
        // No log sections are added, even though allLogs was passed.
        assertEquals("vr&=naja=&tr1&=naja=&log_content&=naja=&{\"userInfo\":\"uid 7\"}file body", server.uploads.get(0));
    }

    @Test
    public void aSecondProcessSendsItsFeedbackOnceTheFirstHasWrittenItsLogcat() throws Exception {
        // this process plays the first one: it keeps the logcat and runs the recording service
        LogRecord.init(app, false, true, false);
        LogManager.getInstance().getLogcatController().write("first process logcat");
        // Binding to LogcatRecordingService returns the binder of a service built in-process, so
        // LogcatMessenger gets a working connection.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LogcatRecordingService.class),
                Robolectric.buildService(LogcatRecordingService.class).create().get().onBind(null));
        LogcatMessenger.init(app);
        // Nothing is awaited until the flush below. After it, the success arrives and the upload
        // holds the first process's logcat line.
        LogRecordSender.getInstance().setUploadParams(new UploadExtraInfo("uid 7"), allLogs(), new Feedback("no sound", ""), listener);

        LogcatMessenger.getInstance().flush();
        assertEquals("success A00000 /feedback/fe1", awaitResult());
        assertTrue(server.uploads.get(0).contains("Logcat Begin*************************\nfirst process logcat\n"));
    }

    @Test
    public void aMissingFileEndsInAFailureCallback() throws Exception {
        File missing = new File(app.getCacheDir(), "missing.txt");
        // The file is never created, so the listener gets some failure code and the server
        // receives no upload.
        LogRecord.sendTracker(new Tracker("stalls"), missing, new UploadExtraInfo("uid 7"), allLogs(), listener);

        String r = awaitResult();
        assertTrue(String.valueOf(r), r != null && r.startsWith("failed "));
        assertEquals(0, server.uploads.size());
    }
}
