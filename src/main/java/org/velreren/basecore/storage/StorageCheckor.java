package org.velreren.basecore.storage;

import android.content.Context;

import java.io.File;

/**
 * Folders of the app's internal storage.
 */
public class StorageCheckor {
    private StorageCheckor() {
    }

    /** The folder of that name under the app's files folder, made if missing. */
    public static File getInternalStorageFilesDir(Context context, String dir) {
        File file = new File(context.getFilesDir(), dir == null ? "" : dir);
        if (!file.exists() && !file.mkdirs()) {
            return context.getFilesDir();
        }
        return file;
    }
}
