package com.velreren.report.upload.config;

/**
 * Which logs go with an upload: the app's own (iqiyi) log, logcat, the ANR traces.
 */
public class UploadOption {

    private final boolean uploadIqiyiBuffer;
    private final boolean uploadLogcat;
    private final boolean uploadTrace;

    public UploadOption(boolean uploadIqiyiBuffer, boolean uploadLogcat, boolean uploadTrace) {
        this.uploadIqiyiBuffer = uploadIqiyiBuffer;
        this.uploadLogcat = uploadLogcat;
        this.uploadTrace = uploadTrace;
    }

    public boolean isUploadIqiyiBuffer() {
        return uploadIqiyiBuffer;
    }

    public boolean isUploadLogcat() {
        return uploadLogcat;
    }

    public boolean isUploadTrace() {
        return uploadTrace;
    }
}
