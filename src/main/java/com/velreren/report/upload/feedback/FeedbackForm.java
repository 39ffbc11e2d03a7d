package com.velreren.report.upload.feedback;

import android.content.Context;

import com.velreren.report.upload.UploadForm;

/**
 * The form of a feedback, as the feedback server takes it.
 */
public class FeedbackForm extends UploadForm {

    public FeedbackForm(Context context, Feedback feedback) {
        super(context);
        put("content", feedback.getContent());
        put("contact", feedback.getContact());
    }
}
