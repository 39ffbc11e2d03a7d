package org.velreren.android.pingback;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.velreren.android.pingback.context.PingbackContextHolder;
import org.velreren.android.pingback.exception.PingbackRuntimeException;

/**
 * Holds the pingback managers by biz key.
 */
public final class PingbackManagerFactory {
    private static final Map<String, IPingbackManager> sManagers = new ConcurrentHashMap<>();

    private PingbackManagerFactory() {
    }

    /**
     * Sets pingback up with the app's context and creates the manager of the biz key (once).
     */
    public static synchronized IPingbackManager initPingbackManager(Context context, String bizKey) {
        PingbackContextHolder.setContext(context.getApplicationContext());
        IPingbackManager manager = sManagers.get(bizKey);
        if (manager == null) {
            manager = new PingbackManagerInternal(PingbackContextHolder.getContext());
            sManagers.put(bizKey, manager);
        }
        PingbackManager.setInitialized();
        return manager;
    }

    /**
     * The manager of the biz key, set up through the init checker when needed.
     *
     * @throws PingbackRuntimeException when there is none
     */
    public static IPingbackManager requirePingbackManager(String bizKey) {
        IPingbackManager manager = sManagers.get(bizKey);
        if (manager == null) {
            PingbackManager.ensureInitialization();
            manager = sManagers.get(bizKey);
        }
        if (manager == null) {
            throw new PingbackRuntimeException("No pingback manager for " + bizKey);
        }
        return manager;
    }

    public static IPingbackManager getPingbackManager(String bizKey) {
        return sManagers.get(bizKey);
    }
}
