package com.torrora.android.sdk.utils.log;

import android.util.Log;

/**
 * The SDK's log: debug and error lines, and a caught exception with its stack trace.
 */
public class QGLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * The tag is always "QGLog", whichever class caught the exception; the stack trace is the
     * message.
     */
    public static void LogException(Exception e) {
        Log.e("QGLog", Log.getStackTraceString(e));
    }
}
