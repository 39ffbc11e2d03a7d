package org.velreren.video.module.v2;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry of typed module APIs: a module registers its implementation under its name, and
 * callers look it up by name and interface.
 */
public class ModuleManager {
    private static final Map<String, Object> MODULES = new ConcurrentHashMap<>();

    private static Context sContext;

    private ModuleManager() {
    }

    public static void init(Context context, String processName) {
        sContext = context;
    }

    public static void registerModule(String name, Object module) {
        MODULES.put(name, module);
    }

    /** Null when no module of that name implements the type. */
    public static <T> T getModule(String name, Class<T> type) {
        Object module = MODULES.get(name);
        return type.isInstance(module) ? type.cast(module) : null;
    }
}
