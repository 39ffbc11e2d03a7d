package com.velreren.report.upload.config;

/**
 * Set by the app before it sends feedback or tracker reports.
 */
public class TrackerConfig {

    /**
     * The app's business type, the first part of a tracker upload's header.
     */
    public static String _BIZTYPE = "vr";

    /**
     * Base URL of the report server (e.g. "http://host:port"): forms go to /feedback and
     * /tracker, the gzipped logs to /feedback/upload and /tracker/upload.
     */
    public static String _SERVER;
}
