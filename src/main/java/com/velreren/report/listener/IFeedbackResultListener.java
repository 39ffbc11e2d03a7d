package com.velreren.report.listener;

/**
 * The result of a feedback or tracker send. "A00000" is the server's only success code; a
 * failure gets the code the server or the sender gave.
 */
public interface IFeedbackResultListener {

    void sendReportSuccess(String idOrCode, String reportPath);

    void sendReportFailed(String code);
}
