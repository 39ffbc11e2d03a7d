package com.qualafen.crashreporter.utils;

import android.content.Context;

import java.io.File;

public class CommonUtils {

    /** The block monitor's directory, beside the crash logs ("files/app/crash"). */
    public static String getBlockDirectory(Context context) {
        return new File(context.getFilesDir(), "app/block").getPath();
    }
}
