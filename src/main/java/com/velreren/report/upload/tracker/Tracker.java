package com.velreren.report.upload.tracker;

/**
 * A tracker report: the app's own account of a problem.
 */
public class Tracker {

    private final String content;

    public Tracker(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
