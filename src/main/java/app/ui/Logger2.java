/*
 * Writes messages to logcat under the tag "DevLog" only after debug logging has been enabled.
 */
package app.ui;

import android.util.Log;

public class Logger2 {

    private static boolean debugEnabled = false;

    public static void log(String message) {
        if (debugEnabled) {
            Log.i("DevLog", message);
        }
    }

    public static void setDebugEnabled(boolean debugEnabled) {
        Logger2.debugEnabled = debugEnabled;
    }
}
