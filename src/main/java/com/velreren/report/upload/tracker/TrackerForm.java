package com.velreren.report.upload.tracker;

import android.content.Context;

import com.velreren.report.upload.UploadForm;
import com.velreren.report.upload.config.TrackerConfig;

/**
 * The form of a tracker report, as the tracker server takes it.
 */
public class TrackerForm extends UploadForm {

    public TrackerForm(Context context, Tracker tracker) {
        super(context);
        put("biztype", TrackerConfig._BIZTYPE);
        put("content", tracker.getContent());
    }
}
