package com.iqiyi.homeai.core.tts;

import com.iqiyi.homeai.core.net.bytes.TtsLogger;

/**
 * The offline TTS side: the base model version that offline packages are built for, and the
 * package states that the update checks (OfflineTtsPkgLoader) report.
 */
public class TtsManager {
    private final int modelVersion;

    public TtsManager(int modelVersion) {
        this.modelVersion = modelVersion;
    }

    public int getModelVersion() {
        return modelVersion;
    }

    /** State 1: a newer package file is ready at filePath; state 0: the installed one is current. */
    public void onPackageState(String packageName, int state, String filePath, int versionCode, String versionName) {
        TtsLogger.log("TtsManager", "package " + packageName + " state " + state + ": " + filePath
                + " " + versionCode + " " + versionName);
    }
}
