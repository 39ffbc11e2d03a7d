package com.velreren.report.file;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The time of a record line, in logcat's form: "MM-dd HH:mm:ss.SSS", local time.
 */
public class TimeFormatter {

    public static String format(Date date) {
        return new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(date);
    }
}
