package com.iqiyi.homeai.updater.client;

/**
 * One update check of one package; it holds the server's offer once there is one.
 */
public class UpdateTask {
    final PackageInfo packageInfo;
    private UpdateInfo updateInfo;

    UpdateTask(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    void setUpdateInfo(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }
}
