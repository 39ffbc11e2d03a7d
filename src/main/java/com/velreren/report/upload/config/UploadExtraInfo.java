package com.velreren.report.upload.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the app tells about the upload beside the logs: its own info and the CDN info (filled in
 * by the sender when left empty). toString is the form that goes into the upload's header.
 */
public class UploadExtraInfo {

    private final String userInfo;
    private String cdnInfo;

    public UploadExtraInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public String getCDNInfo() {
        return cdnInfo;
    }

    public void setCDNInfo(String cdnInfo) {
        this.cdnInfo = cdnInfo;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("userInfo", userInfo).put("cdnInfo", cdnInfo).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
