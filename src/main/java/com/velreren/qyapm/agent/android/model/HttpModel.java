package com.velreren.qyapm.agent.android.model;

/** One HTTP request as the network monitor records it: its total time (ms) and protocol version. */
public class HttpModel {

    private final long totalTm;
    private final String protov;

    public HttpModel(long totalTm, String protov) {
        this.totalTm = totalTm;
        this.protov = protov;
    }

    public long getTotalTm() {
        return totalTm;
    }

    public String getProtov() {
        return protov;
    }
}
