/*
 * Chains onto the default uncaught-exception handler that was current when the constructor ran.
 * Each crash is first written as a log file holding the thread name and stack trace, then passed
 * on. Any failure while writing is swallowed, so the chained handler still runs.
 */
package com.ixnetro.lot.crash;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception to crash/&lt;time&gt;.log in the app's files directory, then
 * hands it to the handler that was installed before, which ends the process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Context context) {
        // Keeps the application context where one exists, so the handler does not hold a
        // short-lived context such as an Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            File dir = new File(context.getFilesDir(), "crash");
            if (dir.exists() || dir.mkdirs()) {
                // Names have one-second resolution, so two crashes in the same second share a file
                // name, and the second write replaces the first.
                String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                try (PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, name + ".log")))) {
                    writer.println("thread: " + t.getName());
                    e.printStackTrace(writer);
                }
            }
        } catch (Exception ignored) {
        }
        // With no earlier handler, the method just returns after logging.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
