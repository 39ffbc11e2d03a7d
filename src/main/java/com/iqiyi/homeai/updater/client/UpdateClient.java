package com.iqiyi.homeai.updater.client;

/**
 * Hears how an update check goes. onUpdateCheckFailed's error 1 means the package is up to date.
 */
public interface UpdateClient {

    void startInstall(UpdateTask task, String filePath, String md5);

    void requestPermissionToUseMobileNetwork(UpdateTask task);

    void onUpdateCheckFailed(UpdateTask task, int error, String info);

    void onDownloadProgress(UpdateTask task, long downloaded, long total);

    void onDownloadFailed(UpdateTask task, int error, String message, String url);
}
