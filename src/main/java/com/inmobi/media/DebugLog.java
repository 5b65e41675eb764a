/*
 * Writes a message to Android's error log when level is 1, and to the debug log otherwise.
 */
package com.inmobi.media;

import android.util.Log;

public class DebugLog {
    public static void log(byte level, String tag, String message) {
        if (level == 1) {
            Log.e(tag, message);
        } else {
            Log.d(tag, message);
        }
    }
}
