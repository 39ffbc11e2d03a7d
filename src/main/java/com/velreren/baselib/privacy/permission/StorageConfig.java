/*
 * Describes one Storage Access Framework request, either a read (picking a document) or a write
 * (saving an internal file under a chosen name), together with a scene tag, extra parameters and
 * two result callbacks. The constructor is private, so instances come only from the nested
 * Builder, which writes into one object that build() returns; setters called afterwards still
 * change it. Defaults are a read with the image-only mime type, and the write fields stay null
 * until set. The action and mime constants are the values SafStorageActivity compares against.
 */
package com.velreren.baselib.privacy.permission;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.IntDef;
import androidx.annotation.StringDef;

import java.util.Map;

/**
 * 外部存储权限(基于SAF机制)的配置类
 */
public class StorageConfig {
    public static final String MIME_TYPE_IMAGE_OR_VIDEO = "*/*"; // 允许选择(公用)图片和视频
    public static final String MIME_TYPE_IMAGE = "image/*"; // 允许选择(公用)图片
    public static final String MIME_TYPE_VIDEO = "video/*";  // 允许选择(公用)视频

    public static final int ACTION_READ = 1;
    public static final int ACTION_WRITE = 2;

    @StringDef(value = {
            MIME_TYPE_IMAGE_OR_VIDEO,
            MIME_TYPE_IMAGE,
            MIME_TYPE_VIDEO
    })
    public @interface MimeType {
    }

    @IntDef(value = {
            ACTION_READ,
            ACTION_WRITE
    })
    public @interface ActionFlag {
    }

    private Context context;
    private String sceneType; // 业务场景标识
    private Map<String, String> bizParams; // 业务外部传入的业务参数

    /**
     * Any int can still be stored; SafStorageActivity treats every value other than ACTION_READ as
     * a write.
     */
    @ActionFlag
    private int action = ACTION_READ; // 读or写

    private String mimeType = MIME_TYPE_IMAGE; // 能选择的文件mineType,默认只读取(公用)图片

    private String savedFileTitle; // 保存到外部存储的文件名，例如：1234.jpg
    private String savedFilePath;  // 应用内部文件的完整路径，例如：/data/data/com.velreren.video/files/1234.jpg

    /**
     * Both callbacks are stored independently; nothing here ties either one to the chosen action.
     */
    private StorageWriteCallback storageWriteCallback;
    private StorageReadCallback storageReadCallback;

    private StorageConfig() {
    }

    public Context getContext() {
        return context;
    }

    public String getSceneType() {
        return sceneType;
    }

    public Map<String, String> getBizParams() {
        return bizParams;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getAction() {
        return action;
    }

    public String getSavedFileTitle() {
        return savedFileTitle;
    }

    public String getSavedFilePath() {
        return savedFilePath;
    }

    public StorageWriteCallback getStorageWriteCallback() {
        return storageWriteCallback;
    }

    public StorageReadCallback getStorageReadCallback() {
        return storageReadCallback;
    }

    /**
     * 读取外部文件内容的回调接口
     */
    public interface StorageReadCallback {
        /**
         * 读取外部文件内容的回调接口
         *
         * @param isSuccess 是否读取成功
         * @param uri    读取内容的Uri
         * @param fileName  文件名
         * @param mimeType  文件mimeType
         * @param message   结果的描述信息，可能是一些提示信息
         */
        void onResult(boolean isSuccess, Uri uri, String fileName, String mimeType, String message);
    }

    /**
     * 写内容到外部存储的回调接口
     */
    public interface StorageWriteCallback {
        /**
         * 写内容到外部存储的回调接口
         *
         * @param isSuccess 是否保存成功
         * @param uri    保存的Uri
         * @param message   结果的描述信息，可能是一些提示信息
         */
        void onResult(boolean isSuccess, Uri uri, String message);
    }

    public static final class Builder {
        private final StorageConfig storageConfig;

        public Builder(Context context) {
            this.storageConfig = new StorageConfig();

            storageConfig.context = context;
        }

        public Builder setSceneType(String sceneType) {
            storageConfig.sceneType = sceneType;
            return this;
        }

        /**
         * Stores the caller's map itself, not a copy.
         */
        public Builder setBizParams(Map<String, String> bizParams) {
            storageConfig.bizParams = bizParams;
            return this;
        }

        public Builder setMimeType(@MimeType String mimeType) {
            storageConfig.mimeType = mimeType;
            return this;
        }

        public Builder setAction(@ActionFlag int action) {
            storageConfig.action = action;
            return this;
        }

        public Builder setSavedFileTitle(String savedFileTitle) {
            storageConfig.savedFileTitle = savedFileTitle;
            return this;
        }

        public Builder setSavedFilePath(String savedFilePath) {
            storageConfig.savedFilePath = savedFilePath;
            return this;
        }

        public Builder setStorageWriteCallback(StorageWriteCallback storageWriteCallback) {
            storageConfig.storageWriteCallback = storageWriteCallback;
            return this;
        }

        public Builder setStorageReadCallback(StorageReadCallback storageReadCallback) {
            storageConfig.storageReadCallback = storageReadCallback;
            return this;
        }

        /**
         * No validation happens here; a missing title, path or mime type is caught only by later
         * checks, such as SafStorageActivity.isDataValid on its extras.
         */
        public StorageConfig build() {
            return storageConfig;
        }
    }
}
