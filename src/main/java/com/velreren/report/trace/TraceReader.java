package com.velreren.report.trace;

import com.velreren.report.log.LogManager;
import com.velreren.report.setting.LogRecordSetting;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class TraceReader {
    /**
     * 读堆栈信息
     *
     * @return stackStr by tracelog
     */
    public static String readTraces() {
        // The system ANR trace file is read by running cat. If the command throws, the method
        // returns an empty string: a missing trace leaves the upload's trace section empty.
        String[] cmds = new String[]{"/system/bin/cat", "/data/anr/traces.txt"};
        String runtimeCmd = "";
        try {
            runtimeCmd = execCommand(cmds, "/system/bin");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return runtimeCmd;
    }

    // 执行命令并读取其输出，超过 trace 上传上限后不再追加
    private static String execCommand(String[] cmd, String dir) throws IOException, Exception {
        StringBuilder stringBuilder = new StringBuilder();
        ProcessBuilder processBuilder = new ProcessBuilder(cmd);
        if (dir != null) {
            processBuilder.directory(new File(dir));
        }
        processBuilder.redirectErrorStream(true);
        InputStream inputStream = null;
        try {
            Process process = processBuilder.start();
            inputStream = process.getInputStream();
            int read = 0;
            byte[] buffer = new byte[1024];
            while ((read = inputStream.read(buffer)) != -1) {
                // The limit is checked before each append, so the result can exceed it by up to
                // one 1024-byte chunk. Chunks past the limit are still read and dropped, so the
                // process output is always read to the end.
                if (stringBuilder.length() < LogRecordSetting.getTraceUploadRecordMaxSize(LogManager.getInstance().getContext())) {
                    stringBuilder.append(new String(buffer, 0, read, "UTF-8"));
                }
            }

        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }

        return stringBuilder.toString();
    }
}
