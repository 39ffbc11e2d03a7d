package com.velreren.report.log.logcat.reader;

import com.velreren.report.log.logcat.process.LogcatProcess;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Reads the lines of a running logcat, started on construction.
 */
public class LogcatReader {

    private final BufferedReader reader;

    public LogcatReader() throws IOException {
        reader = LogcatProcess.exec(LogcatProcess.createLogcatArgs());
    }

    /**
     * Blocks for the next line; null once logcat has ended.
     */
    public String readLine() throws IOException {
        return reader.readLine();
    }

    public void close() throws IOException {
        LogcatProcess.destroy();
        reader.close();
    }
}
