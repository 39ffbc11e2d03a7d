/*
 * Stand-in for the APM agent's native memory monitor (the native memstats library can't be had
 * here): dump() reads this process's memory figures from /proc/self/status (Linux), in kB, one
 * "name:value" a line; null where there is no such file.
 */
package com.velreren.qyapm.agent.android.jni;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class NativeMemoryMonitor {

    public static boolean init(int delay) {
        return true;
    }

    public static String dump() {
        StringBuilder stats = new StringBuilder();
        try {
            for (String line : Files.readAllLines(Paths.get("/proc/self/status"))) {
                String[] field = line.split(":");
                if (field.length == 2 && field[1].trim().endsWith(" kB")) {
                    stats.append(field[0]).append(':').append(field[1].trim().split(" ")[0]).append('\n');
                }
            }
        } catch (IOException e) {
            return null;
        }
        return stats.toString();
    }
}
