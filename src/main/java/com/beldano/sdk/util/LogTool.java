/*
 * Debug-only logging to logcat under one tag. Every public method checks isDebug before any work,
 * builds one line from the caller's location followed by each argument's text separated by spaces,
 * and hands it to android.util.Log at the matching priority.
 */
package com.beldano.sdk.util;

import android.util.Log;

/**
 * SDK log output. Nothing is printed unless {@link #isDebug} is on; each line names the calling
 * method so that a bare marker such as "aw_method" still tells where it came from.
 */
public class LogTool {

    /**
     * Public so that CrashHandler can log under the same tag without going through the debug
     * switch.
     */
    public static final String TAG_PUBLIC = "AwSDK";

    /**
     * Toggled at run time by tapping the logo in the login dialogs.
     */
    public static volatile boolean isDebug = false;

    public static void d(Object... msg) {
        print(Log.DEBUG, msg);
    }

    public static void v(Object... msg) {
        print(Log.VERBOSE, msg);
    }

    public static void w(Object... msg) {
        print(Log.WARN, msg);
    }

    public static void e(Object... msg) {
        print(Log.ERROR, msg);
    }

    /**
     * A single Throwable argument picks this overload over e(Object...), because Java prefers the
     * non-varargs match; the stack trace goes into Log's throwable slot.
     */
    public static void e(Throwable tr) {
        if (isDebug) {
            Log.e(TAG_PUBLIC, caller(), tr);
        }
    }

    private static void print(int priority, Object... msg) {
        if (!isDebug) {
            return;
        }
        StringBuilder sb = new StringBuilder(caller());
        // msg is null only when a caller passes a null array explicitly; then only the caller's
        // location is printed.
        if (msg != null) {
            for (Object o : msg) {
                sb.append(' ').append(o);
            }
        }
        Log.println(priority, TAG_PUBLIC, sb.toString());
    }

    /**
     * The first stack frame outside this class, as "Class.method(File:line)".
     */
    private static String caller() {
        // Walks a fresh stack trace and skips every frame of LogTool itself, so the first frame
        // left is whoever called d, v, w or e.
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            if (!element.getClassName().equals(LogTool.class.getName())) {
                String className = element.getClassName();
                // Keeps the class name after its last dot, so a nested class keeps its $ suffix,
                // as in Kits$Package, followed by file and line in brackets.
                return className.substring(className.lastIndexOf('.') + 1) + "." + element.getMethodName()
                        + "(" + element.getFileName() + ":" + element.getLineNumber() + ")";
            }
        }
        return "";
    }
}
