package com.iqiyi.homeai.updater.client;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the update server whether a newer package exists (GET on the package's update info URL
 * with its type, name, versions and base model version). The server answers JSON: code 0 with the
 * newer package's versionCode, versionName, url and md5, or another code (1: up to date) with a
 * msg. A newer package is downloaded, its MD5 checked and the file handed to the client to
 * install. Checks run one at a time on the checker's own thread, where the client hears them.
 */
public class UpdateChecker {
    /** Errors of the check and the download besides the server's own codes. */
    public static final int ERROR_NETWORK = -1;
    public static final int ERROR_MD5 = -2;
    /** Connect and read timeout of the query and the download. */
    private static final int TIMEOUT_MILLIS = 30000;

    private static UpdateChecker sInstance;
    private final Context context;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    private UpdateChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UpdateChecker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UpdateChecker(context);
        }
        return sInstance;
    }

    /**
     * Checks info's package delayMillis from now. downloadDir null: the app's files/updates;
     * extraParams (may be null) go along with the query.
     */
    public void start(final PackageInfo info, File downloadDir, final Map<String, String> extraParams,
                      final UpdateClient client, int delayMillis) {
        final File dir = downloadDir != null ? downloadDir : new File(context.getFilesDir(), "updates");
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                check(new UpdateTask(info), dir, extraParams, client);
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }

    private void check(UpdateTask task, File dir, Map<String, String> extraParams, UpdateClient client) {
        PackageInfo info = task.packageInfo;
        Uri.Builder query = Uri.parse(info.getUpdateInfoURL()).buildUpon()
                .appendQueryParameter("type", String.valueOf(info.getPackageType()))
                .appendQueryParameter("pkg", info.getPackageName())
                .appendQueryParameter("vc", String.valueOf(info.getVersionCode()))
                .appendQueryParameter("vn", info.getVersionName())
                .appendQueryParameter("base", String.valueOf(info.getBaseModelVersion()));
        if (extraParams != null) {
            for (Map.Entry<String, String> param : extraParams.entrySet()) {
                query.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        JSONObject answer;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(query.build().toString()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            try (InputStream in = connection.getInputStream()) {
                answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException | JSONException e) {
            client.onUpdateCheckFailed(task, ERROR_NETWORK, e.toString());
            return;
        }
        int code = answer.optInt("code", ERROR_NETWORK);
        if (code != 0) {
            client.onUpdateCheckFailed(task, code, answer.optString("msg"));
            return;
        }
        UpdateInfo update = new UpdateInfo(answer.optInt("versionCode"), answer.optString("versionName"),
                answer.optString("url"), answer.optString("md5"));
        task.setUpdateInfo(update);
        File file = new File(dir, info.getPackageName() + "-" + update.getVersionCode());
        String md5;
        try {
            download(update.url, file, task, client);
            md5 = md5(file);
        } catch (IOException e) {
            client.onDownloadFailed(task, ERROR_NETWORK, e.toString(), update.url);
            return;
        }
        if (!md5.equalsIgnoreCase(update.md5)) {
            file.delete();
            client.onDownloadFailed(task, ERROR_MD5, "md5 mismatch", update.url);
            return;
        }
        client.startInstall(task, file.getPath(), md5);
    }

    private static void download(String url, File file, UpdateTask task, UpdateClient client) throws IOException {
        file.getParentFile().mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        long total = connection.getContentLengthLong();
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long done = 0;
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                client.onDownloadProgress(task, done, total);
            }
        }
    }

    private static String md5(File file) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
