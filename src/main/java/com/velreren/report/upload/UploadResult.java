/*
 * Sends a body to the report server with HttpURLConnection and turns the JSON answer into a
 * result. post sends raw bytes; upload first finishes a gzip stream over a byte buffer. Any
 * failure comes back as a NETWORK_ERROR result rather than an exception, so callers only check
 * isSuccess and getCode.
 */
package com.velreren.report.upload;

import android.util.Log;

import com.velreren.report.file.LogFileHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A report server's answer: {"code", "reportId", "reportPath"}. "A00000" is its only success
 * code; a send that got no answer has the code NETWORK_ERROR.
 */
public class UploadResult {

    public static final String SUCCESS = "A00000";
    public static final String NETWORK_ERROR = "NETWORK_ERROR";

    private final String code;
    private final String reportId;
    private final String reportPath;

    public UploadResult(String code, String reportId, String reportPath) {
        this.code = code;
        this.reportId = reportId;
        this.reportPath = reportPath;
    }

    public String getCode() {
        return code;
    }

    public String getReportId() {
        return reportId;
    }

    public String getReportPath() {
        return reportPath;
    }

    public boolean isSuccess() {
        return SUCCESS.equals(code);
    }

    /**
     * POSTs body to url and reads the answer; never null.
     */
    public static UploadResult post(String url, String contentType, byte[] body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                // Turning on output makes HttpURLConnection send the request as a POST.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                // HttpURLConnection throws an IOException here for an error status such as 404 or
                // 500, so those answers also end as NETWORK_ERROR.
                LogFileHelper.copyStream(connection.getInputStream(), answer);
                JSONObject json = new JSONObject(answer.toString("UTF-8"));
                // A missing "code" throws JSONException and becomes NETWORK_ERROR, while a missing
                // reportId or reportPath only gives null.
                return new UploadResult(json.getString("code"), json.optString("reportId", null),
                        json.optString("reportPath", null));
            } finally {
                // Runs whether the answer was read or an exception is leaving the block.
                connection.disconnect();
            }
        } catch (IOException | JSONException e) {
            Log.v("LogRecord/UploadResult", "no answer from " + url, e);
            return new UploadResult(NETWORK_ERROR, null, null);
        }
    }

    /**
     * Ends the gzip stream that writes into bytes, then POSTs what it wrote.
     */
    public static UploadResult upload(String url, OutputStream gzip, OutputStream bytes) {
        try {
            // Closing writes the gzip trailer into bytes, and the buffer is read only after that,
            // so the upload holds a complete gzip stream.
            gzip.close();
        } catch (IOException e) {
            Log.v("LogRecord/UploadResult", "gzip failed", e);
            return new UploadResult(NETWORK_ERROR, null, null);
        }
        // bytes must be a ByteArrayOutputStream; any other stream fails this cast with a
        // ClassCastException that nothing here catches.
        return post(url, "application/gzip", ((ByteArrayOutputStream) bytes).toByteArray());
    }
}
