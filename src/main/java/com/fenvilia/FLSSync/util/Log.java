package com.fenvilia.FLSSync.util;

/**
 * Error logging that takes a null message (callers pass e.getMessage(), which can be null).
 */
public class Log {

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg != null ? msg : "");
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg != null ? msg : "", tr);
    }

}
