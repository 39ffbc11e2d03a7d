package org.cyrivio.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Helpers of the RTC signalling. */
public final class AppRTCUtils {
  private AppRTCUtils() {}

  /** The time now, for log lines: "yyyy-MM-dd HH:mm:ss.SSS". */
  public static String getCurrentTime() {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
  }
}
