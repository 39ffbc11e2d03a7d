/*
 * Stand-in for the crash library xCrash (stubs/xcrash, see XCrash): the callback it makes after a
 * crash's tombstone is written.
 */
package xcrash;

public interface ICrashCallback {

    /**
     * logPath is the tombstone written for the crash; when it could not be written, logPath is
     * null and emergency holds the tombstone's text.
     */
    void onCrash(String logPath, String emergency);
}
