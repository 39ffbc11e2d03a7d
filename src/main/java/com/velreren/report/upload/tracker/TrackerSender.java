/*
 * Builds tracker forms from the context LogManager holds and POSTs them to the server's /tracker
 * path. update then sends the gzipped logs to /tracker/upload and reports the outcome to a
 * callback.
 */
package com.velreren.report.upload.tracker;

import com.velreren.report.log.LogManager;
import com.velreren.report.upload.UploadResult;
import com.velreren.report.upload.config.TrackerConfig;

import java.io.OutputStream;

/**
 * Sends a tracker form to the report server (TrackerConfig._SERVER), then the gzipped logs or
 * file that go with it.
 */
public class TrackerSender {

    private static final TrackerSender instance = new TrackerSender();

    public static TrackerSender getInstance() {
        return instance;
    }

    public TrackerForm getForm(Tracker tracker) {
        return new TrackerForm(LogManager.getInstance().getContext(), tracker);
    }

    public UploadResult sendTrackerForm(TrackerForm form) {
        // The body is url-encoded, so its bytes are plain ASCII under the default charset.
        return UploadResult.post(TrackerConfig._SERVER + "/tracker",
                "application/x-www-form-urlencoded", form.toString().getBytes());
    }

    public void update(OutputStream gzipOut, OutputStream byteOut, ITrackerCallback callback) {
        UploadResult res = UploadResult.upload(TrackerConfig._SERVER + "/tracker/upload", gzipOut, byteOut);
        if (res.isSuccess()) {
            callback.onSuccess(res.getCode());
        } else {
            // Also reached with NETWORK_ERROR when the upload got no usable answer.
            callback.onFail(res.getCode());
        }
    }
}
