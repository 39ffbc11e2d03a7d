/*
 * Collects the uuid of each pingback in list order. Duplicates and null values are kept as they
 * are, and an empty list gives an empty list.
 */
package org.velreren.android.pingback.utils;

import java.util.ArrayList;
import java.util.List;

import org.velreren.android.pingback.Pingback;

public final class PingbackHelper {
    private PingbackHelper() {
    }

    public static List<String> getPingbackUuids(List<Pingback> pingbacks) {
        List<String> uuids = new ArrayList<>();
        for (Pingback pingback : pingbacks) {
            uuids.add(pingback.getUuidValue());
        }
        return uuids;
    }
}
