package org.velreren.video.module.icommunication;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry of modules by name.
 */
public class ModuleManager {
    public static final String PASSPORT = "passport";
    private static final ModuleManager INSTANCE = new ModuleManager();
    private final Map<String, ICommunication> modules = new ConcurrentHashMap<>();

    public static ModuleManager getInstance() {
        return INSTANCE;
    }

    public void registerModule(String name, ICommunication module) {
        modules.put(name, module);
    }

    /** Null when no module of that name is registered; the flag is the caller's, kept for it. */
    public ICommunication getModule(String name, boolean fromHostProcess) {
        return modules.get(name);
    }

    public ICommunication getPassportModule() {
        return getModule(PASSPORT, true);
    }
}
