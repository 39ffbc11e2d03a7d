package org.velreren.video.module.icommunication;

import android.app.Application;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.velreren.video.module.fingerprint.FingerPrintModule;

/**
 * The registry of modules by name.
 */
public class ModuleManager {
    public static final String PASSPORT = "passport";
    public static final String FINGERPRINT = "fingerprint";
    private static final ModuleManager INSTANCE = new ModuleManager();
    private final Map<String, ICommunication> modules = new ConcurrentHashMap<>();
    private Application application;
    private boolean hostProcess = true;
    private boolean useEventMetroForBiz;

    public static ModuleManager getInstance() {
        return INSTANCE;
    }

    /** Business events go over the event bus (set before init). */
    public void setUseEventMetroForBiz(boolean use) {
        useEventMetroForBiz = use;
    }

    public void registerLifecycle(Application application) {
        this.application = application;
    }

    /** Starts the modules of this process; the app's built-in fingerprint module is one. */
    public void init(Application application, String packageName, boolean isHostProcess, int threads, boolean debug) {
        this.application = application;
        this.hostProcess = isHostProcess;
        if (!modules.containsKey(FINGERPRINT)) {
            registerModule(FINGERPRINT, new FingerPrintModule());
        }
    }

    public void registerModule(String name, ICommunication module) {
        modules.put(name, module);
    }

    /** Null when no module of that name is registered; the flag is the caller's, kept for it. */
    public ICommunication getModule(String name, boolean fromHostProcess) {
        return modules.get(name);
    }

    public ICommunication getFingerPrintModule() {
        return getModule(FINGERPRINT, true);
    }

    public ICommunication getPassportModule() {
        return getModule(PASSPORT, true);
    }
}
