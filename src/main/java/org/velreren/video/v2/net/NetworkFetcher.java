package org.velreren.video.v2.net;

import java.util.Map;

/**
 * Performs an SDK request on the calling thread, adding the given headers (null for none). It
 * never returns null and never throws: a failure comes back as Response.error.
 */
public interface NetworkFetcher {
    Response performRequest(Request request, Map<String, String> headers);
}
