package com.velreren.report.upload.tracker;

/**
 * The result of a tracker log upload, with the server's code.
 */
public interface ITrackerCallback {

    void onSuccess(String code);

    void onFail(String code);
}
