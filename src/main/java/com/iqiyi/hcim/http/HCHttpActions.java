package com.iqiyi.hcim.http;

import android.os.Message;

import com.iqiyi.hcim.utils.L;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Calls of the IM HTTP servers: log upload, and the POST that the API calls share. */
public final class HCHttpActions {

    private HCHttpActions() {
    }

    /** Uploads one log file; what = the HTTP status (200 = stored), obj = the answer or error text. */
    public static Message uploadLogInfo(File file) {
        try {
            return post(EnvironmentHelper.getHost("log") + "/log/upload?name="
                    + URLEncoder.encode(file.getName(), "UTF-8"), "text/plain", Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            Message message = Message.obtain();
            message.obj = e.toString();
            return message;
        }
    }

    /** Reports why a log upload failed. */
    public static void uploadLogError(String text) {
        Message answer = post(EnvironmentHelper.getHost("log") + "/log/error", "text/plain; charset=utf-8",
                text.getBytes(StandardCharsets.UTF_8));
        L.d("HCHttpActions uploadLogError: " + answer.what);
    }

    /** POSTs a body; what = the HTTP status (0 without an answer), obj = the answer's text or the error. */
    static Message post(String url, String contentType, byte[] body) {
        Message message = Message.obtain();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            message.what = connection.getResponseCode();
            InputStream in = message.what < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
                in.close();
            }
            message.obj = text.toString("UTF-8");
        } catch (IOException e) {
            message.what = 0;
            message.obj = e.toString();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return message;
    }
}
