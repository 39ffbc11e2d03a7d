// Stand-in for the media engine's log: its lines go to android.util.Log.
package org.cyrivio;

import android.util.Log;

public class Logging {
  public static void d(String tag, String message) {
    Log.d(tag, message);
  }
}
