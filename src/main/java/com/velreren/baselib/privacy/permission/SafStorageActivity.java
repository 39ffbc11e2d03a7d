/*
 * Runs one Storage Access Framework request described by its launch extras and reports the
 * outcome. onCreate parses the extras through onNewIntent, finishes at once when they are
 * incomplete, and otherwise starts either ACTION_OPEN_DOCUMENT for a read or
 * ACTION_CREATE_DOCUMENT for a write. onActivityResult then records the opened document's name and
 * type, or copies an internal file's bytes into the created document, and finishes. The success
 * flag, Uri, message, name and type fields carry that outcome to onDestroy, which packs them into
 * the broadcast.
 */
package com.velreren.baselib.privacy.permission;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.velreren.baselib.privacy.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.utils.ExceptionUtils;

/**
 * Short-lived SAF proxy. It either opens a document or creates one and copies an internal file
 * into it, then finishes. onDestroy reports the outcome by broadcast within this package, unless the
 * system destroys it without finishing it, as on a configuration change.
 */
public class SafStorageActivity extends Activity {
    // 打开系统 fileManager 时传入的 mimeType参数，配置 Intent.setType()
    public static final String KEY_MIME_TYPE = "mime_type";

    // 保存文件到外部存储需要参数
    public static final String KEY_ACTION = "action";
    public static final String KEY_SAVED_FILE_TITLE = "saved_file_title"; // 显示的文件名称
    public static final String KEY_SAVED_FILE_PATH = "saved_file_path";   // 应用内部的源文件路径

    // 业务参数
    public static final String KEY_SCENE_TYPE = "scene_type";
    public static final String KEY_BIZ_PARAMS_BIZ_NAME = "biz_name";
    public static final String KEY_BIZ_PARAMS_MODULE_NAME = "module_name";

    /**
     * Marks the single request this page starts; onActivityResult ignores results carrying any
     * other request code.
     */
    private static int REQUEST_CODE = 1234;
    private String mSceneType;
    private String mBizName;
    private String mModuleName;
    private int mAction;
    private String mMimeType;
    private String mSavedFileTitle;
    private String mSavedFilePath;
    private String mReadName; // 文件名
    private String mReadMimeType; // 文件mineType
    private Uri mUri;

    private boolean mIsSuccess;
    private String mReadMessage; // 读取文件过程的提示信息
    private String mWriteMessage; // 写入文件过程的提示信息

    private final String[] PROJECTION = {
            OpenableColumns.DISPLAY_NAME, // 文件名
            "mime_type",                  // 文件mineType
            "_id"
    };

    /**
     * These starting values matter: a page that finishes before any result, such as on invalid
     * extras, broadcasts failure with this placeholder message.
     */
    public SafStorageActivity() {
        mReadMessage = "unkown";
        mWriteMessage = "unkown";
        mIsSuccess = false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_scene_permission);

        // Fills the fields from the launching intent before isDataValid checks them.
        onNewIntent(getIntent());
        // Finishing here still runs onDestroy, so the caller gets a failure broadcast, for example
        // for a read request with no mime type.
        if (!isDataValid()) {
            finish();
            return;
        }
        // After a configuration change the picker is still open, and its result comes to this page.
        if (savedInstanceState != null) {
            return;
        }

        if (isRead()) {
            Intent openIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            openIntent.setType(mMimeType);
            if (StorageConfig.MIME_TYPE_IMAGE_OR_VIDEO.equals(mMimeType)) {
                openIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{
                        StorageConfig.MIME_TYPE_IMAGE, StorageConfig.MIME_TYPE_VIDEO
                });
            }

            startActivityForResult(openIntent, REQUEST_CODE);
        } else {
            Intent createIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            createIntent.setType(mMimeType);
            // EXTRA_TITLE only proposes the file name; the user can still change it before the
            // document is created.
            createIntent.putExtra(Intent.EXTRA_TITLE, mSavedFileTitle);
            startActivityForResult(createIntent, REQUEST_CODE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (null == intent) return;

        mSceneType = intent.getStringExtra(KEY_SCENE_TYPE);
        mBizName = intent.getStringExtra(KEY_BIZ_PARAMS_BIZ_NAME);
        mModuleName = intent.getStringExtra(KEY_BIZ_PARAMS_MODULE_NAME);

        // A missing action extra means read; any value other than ACTION_READ is then handled as a
        // write by isRead and isDataValid.
        mAction = intent.getIntExtra(KEY_ACTION, StorageConfig.ACTION_READ);
        mMimeType = intent.getStringExtra(KEY_MIME_TYPE);
        mSavedFileTitle = intent.getStringExtra(KEY_SAVED_FILE_TITLE);
        mSavedFilePath = intent.getStringExtra(KEY_SAVED_FILE_PATH);
        if (DebugLog.isDebug()) {
            DebugLog.i("PrivacyPermission", "StorageConfig, action=", mAction,
                    " mimeType=", mMimeType,
                    " savedFileTitle=", mSavedFileTitle,
                    " savedFilePath=", mSavedFilePath);
        }
    }

    private boolean isDataValid() {
        // Read needs only a mime type; every other action needs title, source path and mime type,
        // and an empty string counts as missing.
        switch (mAction) {
            case StorageConfig.ACTION_READ:
                return !TextUtils.isEmpty(mMimeType);
            default:
                return !TextUtils.isEmpty(mSavedFileTitle) &&
                        !TextUtils.isEmpty(mSavedFilePath) &&
                        !TextUtils.isEmpty(mMimeType);
        }
    }

    private boolean isRead() {
        return mAction == StorageConfig.ACTION_READ;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE) return;

        // do/while(false) lets each failure branch break to the single finish() at the end, so
        // every result path closes the page.
        do {
            if (data == null) {
                String errMsg = "onActivityResult, data is NULL";
                if (isRead()) {
                    setReadResultData(false, null, null, errMsg);
                } else {
                    setWriteResultData(false, errMsg);
                }
                break;
            }

            // Stored in the field so onDestroy can send it; it stays set even if the read or copy
            // below fails.
            mUri = data.getData();
            if (mUri == null) {
                String errMsg = "onActivityResult, uri is NULL";
                if (isRead()) {
                    setReadResultData(false, null, null, errMsg);
                } else {
                    setWriteResultData(false, errMsg);
                }
                break;
            }

            if (isRead()) {
                try {
                    // Reads only the first row's display name and mime type; any exception here
                    // becomes a read failure carrying the exception message.
                    Cursor cursor = getContentResolver().query(mUri, PROJECTION, null, null, null, null);
                    cursor.moveToFirst();
                    setReadResultData(true,
                            cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[0])),
                            cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[1])),
                            "onActivityResult, read success");
                    cursor.close();
                } catch (Exception e) {
                    ExceptionUtils.printStackTrace(e);
                    setReadResultData(false, null, null, "onActivityResult, read exception:" + e.getMessage());
                }
            } else {
                try {
                    byte[] bytes;
                    // API 26 and later read the whole file with Files.readAllBytes; older releases
                    // size a buffer from File.length and fill it from a FileInputStream.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        bytes = Files.readAllBytes(new File(mSavedFilePath).toPath());
                    } else {
                        File file = new File(mSavedFilePath);
                        bytes = new byte[(int) file.length()];
                        FileInputStream fis = new FileInputStream(file);
                        fis.read(bytes);
                        fis.close();
                    }

                    // The whole source file sits in memory before the write, and the success flag
                    // is set only if saveFile returns without throwing.
                    saveFile(mUri, bytes);
                    setWriteResultData(true, "onActivityResult, write success");
                } catch (Exception e) {
                    ExceptionUtils.printStackTrace(e);
                    setWriteResultData(false, "onActivityResult, write exception:" + e.getMessage());
                }
            }
        } while (false);

        finish();
    }

    private void setWriteResultData(boolean isSuccess, String message) {
        mIsSuccess = isSuccess;
        mWriteMessage = message;
    }

    /**
     * A failed read passes null for name and type, and those nulls go into the broadcast extras.
     */
    private void setReadResultData(boolean isSuccess,
                                   String fileName,
                                   String fileMimeType,
                                   String message) {
        mIsSuccess = isSuccess;
        mReadName = fileName;
        mReadMimeType = fileMimeType;
        mReadMessage = message;
    }

    /**
     * Opens the chosen document in "w" mode through the content resolver and writes all bytes in
     * one call; an IOException from opening or writing reaches onActivityResult, which records a
     * write failure.
     */
    public void saveFile(Uri targetUri, byte[] content) throws IOException {
        ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(targetUri, "w");
        FileDescriptor fd = pfd.getFileDescriptor();
        FileOutputStream fileOutputStream = new FileOutputStream(fd);
        fileOutputStream.write(content);
        fileOutputStream.close();
        pfd.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A page the system destroys without finishing it (on a configuration change, say) is
        // created again, and that page reports once the user has chosen.
        if (!isFinishing()) {
            return;
        }

        // Keeps the broadcast consistent: success is never sent together with the empty Uri
        // placeholder used below.
        if (mIsSuccess && mUri == null) {
            mIsSuccess = false; // 正常情况，不会走这里
        }

        boolean isRead = isRead();

        Intent intent = new Intent("qiyi.receiver.storage.permission.listener");
        intent.putExtra("key_is_success", mIsSuccess);
        // Uri.EMPTY replaces a missing Uri so the extra is never null.
        intent.putExtra("key_uri", mUri == null ? Uri.EMPTY : mUri);
        intent.putExtra("key_is_read", isRead);
        // Only the message for the requested direction is sent, and file name and type are added
        // only for reads.
        intent.putExtra("key_message", isRead ? mReadMessage : mWriteMessage);
        if (isRead) {
            intent.putExtra("key_file_name", mReadName);
            intent.putExtra("key_mime_type", mReadMimeType);
        }

        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
