package io.rong.common.rlog;

import android.util.Log;

import java.util.function.Consumer;

/**
 * Console log of the library: every call at or above the set level goes to {@link android.util.Log}
 * and to the app's log listener.
 */
public class RLog {
    /** Levels: 0 none, 1 error, 2 warning, 3 info, 4 debug, 5 verbose (all). */
    private static volatile int level = 5;
    private static volatile Consumer<String> listener;

    protected RLog() {}

    public static void setLevel(int level) {
        RLog.level = level;
    }

    /** Hears each line written; null to stop. */
    public static void setListener(Consumer<String> listener) {
        RLog.listener = listener;
    }

    private static boolean write(int lineLevel, String tag, String msg) {
        if (lineLevel > level) {
            return false;
        }
        Consumer<String> current = listener;
        if (current != null) {
            current.accept(tag + ": " + msg);
        }
        return true;
    }

    public static void v(String tag, String msg) {
        if (write(5, tag, msg)) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (write(4, tag, msg)) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (write(3, tag, msg)) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (write(2, tag, msg)) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (write(1, tag, msg)) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (write(1, tag, msg)) {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }
}
