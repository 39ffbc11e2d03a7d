package com.velreren.report.upload.feedback;

import android.net.Uri;
import android.util.Log;

import com.velreren.report.log.LogManager;
import com.velreren.report.upload.UploadResult;
import com.velreren.report.upload.config.TrackerConfig;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Sends a feedback form to the report server (TrackerConfig._SERVER), then the gzipped logs that
 * go with it.
 */
public class FeedbackSender {

    private static final FeedbackSender instance = new FeedbackSender();

    public static FeedbackSender getInstance() {
        return instance;
    }

    public FeedbackForm getForm(Feedback feedback) {
        return new FeedbackForm(LogManager.getInstance().getContext(), feedback);
    }

    public UploadResult sendFeedbackForm(FeedbackForm form) {
        return UploadResult.post(TrackerConfig._SERVER + "/feedback",
                "application/x-www-form-urlencoded", form.toString().getBytes());
    }

    /**
     * The server's host and the address it resolves to here, the CDN node the upload goes to.
     */
    public String getCDNInfo() {
        String host = Uri.parse(String.valueOf(TrackerConfig._SERVER)).getHost();
        try {
            return host + "/" + InetAddress.getByName(host).getHostAddress();
        } catch (UnknownHostException e) {
            Log.v("LogRecord/FeedbackSender", "unknown host " + host);
            return host;
        }
    }

    public void update(OutputStream gzipOut, OutputStream byteOut, IFeedbackCallback callback) {
        UploadResult res = UploadResult.upload(TrackerConfig._SERVER + "/feedback/upload", gzipOut, byteOut);
        if (res.isSuccess()) {
            callback.onSuccess(res.getCode());
        } else {
            callback.onFail(res.getCode());
        }
    }
}
