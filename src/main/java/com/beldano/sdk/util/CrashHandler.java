/*
 * Installs itself as the process-wide default handler for uncaught exceptions, remembering
 * whichever handler was there before. On a crash it always writes to logcat, queues an event with
 * the thread, message and stack through MMKVUtils, then passes the same thread and exception on,
 * so the earlier handler still decides what happens to the process.
 */
package com.beldano.sdk.util;

import android.util.Log;

import com.beldano.sdk.bean.EventData;

/**
 * Notes an uncaught exception as a "sys.exception" event for the next upload, then hands it to the
 * handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler INSTANCE = new CrashHandler();

    private Thread.UncaughtExceptionHandler previous;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Calling init again is a no-op; without this check previous would become this handler and
        // a crash would call itself forever.
        if (current == this) {
            return;
        }
        previous = current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Uses android.util.Log directly, so the crash is printed even while LogTool's debug
        // switch is off.
        Log.e(LogTool.TAG_PUBLIC, "uncaught exception in " + thread.getName(), ex);
        try {
            EventData.EventsBean bean = new EventData.EventsBean();
            bean.event = "sys.exception";
            bean.properties.put("thread", thread.getName());
            bean.properties.put("message", String.valueOf(ex));
            bean.properties.put("stack", Log.getStackTraceString(ex));
            MMKVUtils.saveEventData(bean);
        } catch (Throwable t) {
            Log.e(LogTool.TAG_PUBLIC, "could not save the exception event", t);
        }
        // With no earlier handler, nothing more is done here.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
