/*
 * Copies one file's bytes into another in 8 KB chunks and reports any I/O failure as false instead
 * of throwing.
 */
package com.qualafen.crashreporter.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utility {

    /** Copies src over dst; false if that fails. */
    public static boolean copyToFile(File src, File dst) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            // Only the n bytes actually read are written, so a short final read adds no leftover
            // buffer bytes. A failure partway leaves dst partly written.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
