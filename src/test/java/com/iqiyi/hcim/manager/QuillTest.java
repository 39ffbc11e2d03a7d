/*
 * Drives the logger end to end under Robolectric. A line written through QuillHelper must show up
 * in one of Quill's files. An upload of that day's files must then be refused on a mobile network,
 * accepted on Wi-Fi, and refused for a day with no file. The network helper changes the active
 * connection that the code under test sees, and each step waits on what the test server records.
 */
package com.iqiyi.hcim.manager;

import static com.iqiyi.hcim.ImTestEnv.await;
import static com.iqiyi.hcim.ImTestEnv.server;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.iqiyi.hcim.ImTestEnv;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class QuillTest {

    /**
     * Makes a connected network of the given ConnectivityManager type the active one, so the next
     * upload sees Wi-Fi or mobile as the test chooses.
     */
    private static void network(Application app, int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * True once any listed file's text holds the line; a file whose read returns null is skipped.
     */
    private static boolean logged(String line) {
        for (File file : Quill.INSTANCE.getFileList()) {
            String text = Quill.INSTANCE.read(file.getName());
            if (text != null && text.contains(line)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void linesAreLoggedAndADaysFilesUploadedOnWifiOnly() throws Exception {
        Application app = ImTestEnv.start(ImTestEnv.config());
        QuillHelper.write("hello quill");
        await(() -> logged("hello quill"));
        // Six digits, two each for year, month and day, the same form as the 000101 day used
        // below.
        String today = new SimpleDateFormat("yyMMdd", Locale.getDefault()).format(new Date());

        network(app, ConnectivityManager.TYPE_MOBILE);
        QuillHelper.uploadLog(today);
        await(() -> server.uploadErrors.contains("Upload log date: " + today + ", result: Failed for no wifi."));

        network(app, ConnectivityManager.TYPE_WIFI);
        QuillHelper.uploadLog(today);
        await(() -> server.uploads.values().stream().anyMatch(text -> text.contains(" hello quill")
                && text.startsWith("{") && text.contains("\"p\":\"2\"")));
        QuillHelper.uploadLog("000101");
        await(() -> server.uploadErrors.contains("Upload log date: 000101, result: Failed for un-existed file."));
    }
}
