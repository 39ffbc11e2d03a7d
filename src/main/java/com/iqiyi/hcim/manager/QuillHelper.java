package com.iqiyi.hcim.manager;

import android.content.Context;

import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.utils.L;

/** The SDK's way to its file log (Quill): write lines, upload the files of a day. */
public final class QuillHelper {

    private QuillHelper() {
    }

    public static void init(Context context) {
        Quill.INSTANCE.init(context);
    }

    public static void write(String line) {
        Quill.INSTANCE.write(line);
    }

    /** Writes the line to the log cat as well. */
    public static void writeLog(String line) {
        L.d(line);
        Quill.INSTANCE.write(line);
    }

    /** Uploads the log files whose names hold fileDate (yyMMdd..., as the server's signal gives it). */
    public static void uploadLog(String fileDate) {
        Quill.INSTANCE.batchUpload(HCSDK.INSTANCE.getSDKContext(), fileDate);
    }
}
