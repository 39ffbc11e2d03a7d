package org.velreren.net.adapter;

/**
 * What came back for a request: its length and its body as text.
 */
public class NetworkResponse {
    public long contentLength;
    public String stringContent;

    public NetworkResponse(long contentLength, String stringContent) {
        this.contentLength = contentLength;
        this.stringContent = stringContent;
    }
}
