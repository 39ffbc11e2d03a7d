package org.velreren.basecore.io.sp;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A store for values too big for SharedPreferences: one file per key under the app's files
 * directory "big_sp".
 */
public class SPBigStringFileFactory {
    private final File dir;

    private SPBigStringFileFactory(Context context) {
        dir = new File(context.getFilesDir(), "big_sp");
    }

    public static SPBigStringFileFactory getInstance(Context context) {
        return new SPBigStringFileFactory(context);
    }

    /** The value saved under key, read now; defValue when there is none or it can't be read. */
    public String getKeySync(String key, String defValue) {
        File file = new File(dir, key);
        synchronized (SPBigStringFileFactory.class) {
            try {
                return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : defValue;
            } catch (IOException e) {
                return defValue;
            }
        }
    }

    /** Saves value under key before it returns; an error is thrown as IllegalStateException. */
    public void addKeySync(String key, String value) {
        synchronized (SPBigStringFileFactory.class) {
            try {
                dir.mkdirs();
                Files.write(new File(dir, key).toPath(), value.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
