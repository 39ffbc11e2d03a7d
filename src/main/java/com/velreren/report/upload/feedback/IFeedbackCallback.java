package com.velreren.report.upload.feedback;

/**
 * The result of a feedback log upload, with the server's code.
 */
public interface IFeedbackCallback {

    void onSuccess(String code);

    void onFail(String code);
}
