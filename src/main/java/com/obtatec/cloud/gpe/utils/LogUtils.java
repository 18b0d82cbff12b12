package com.obtatec.cloud.gpe.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log front for every class. The global tag prefixes each tag; a line reaches logcat only at or
 * above the adb logcat priority, and with file logging on it is also appended to the local log
 * file. LogConfig sets it up once per process.
 */
public final class LogUtils {
    private static final String TAG = LogUtils.class.getSimpleName();

    /**
     * Action of the broadcast that carries an APC log line, in the extra EXTRA_LOG.
     */
    public static final String ACTION_APC_LOG = "com.obtatec.cloud.gpe.APC_LOG";
    public static final String EXTRA_LOG = "log";

    private static Context sContext;
    private static String sGlobalTag = "";
    // Warnings and errors reach logcat until a marker lowers this to 0.
    private static int sAdbLogcatPriority = Log.WARN;
    private static boolean sFileLogEnabled = false;
    private static String sLocalLogFileName;
    private static boolean sApcLogEnabled = false;

    private LogUtils() {
    }

    public static void setContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void setGlobalTag(String globalTag) {
        sGlobalTag = globalTag;
    }

    public static void setAdbLogcatPriority(int priority) {
        sAdbLogcatPriority = priority;
    }

    public static void setFileLogEnabled(boolean enabled) {
        sFileLogEnabled = enabled;
    }

    public static void setLocalLogFileName(String fileName) {
        sLocalLogFileName = fileName;
    }

    public static void setApcLogEnabled(boolean enabled) {
        sApcLogEnabled = enabled;
    }

    public static void trace() {
        trace(null);
    }

    /**
     * Logs the calling class and method, with the message when one is given.
     */
    public static void trace(String msg) {
        StackTraceElement caller = getCaller();
        String className = caller.getClassName();
        String method = caller.getMethodName() + "()";
        log(Log.VERBOSE, className.substring(className.lastIndexOf('.') + 1),
                msg == null ? method : method + " " + msg);
    }

    public static void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void w(Throwable t) {
        log(Log.WARN, getCallerTag(), Log.getStackTraceString(t));
    }

    public static void e(Throwable t) {
        log(Log.ERROR, getCallerTag(), Log.getStackTraceString(t));
    }

    /**
     * Logs a warning and, while the APC log is enabled, also broadcasts the line.
     */
    public static void wApcLog(String tag, String msg) {
        w(tag, msg);
        if (sApcLogEnabled && sContext != null) {
            Intent intent = new Intent(ACTION_APC_LOG);
            intent.putExtra(EXTRA_LOG, sGlobalTag + tag + ": " + msg);
            sContext.sendBroadcast(intent);
        }
    }

    private static StackTraceElement getCaller() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        for (StackTraceElement element : stack) {
            if (!LogUtils.class.getName().equals(element.getClassName())) {
                return element;
            }
        }
        return stack[stack.length - 1];
    }

    private static String getCallerTag() {
        String className = getCaller().getClassName();
        return className.substring(className.lastIndexOf('.') + 1);
    }

    private static void log(int priority, String tag, String msg) {
        String fullTag = sGlobalTag + tag;
        if (priority >= sAdbLogcatPriority) {
            Log.println(priority, fullTag, msg);
        }
        if (sFileLogEnabled && sLocalLogFileName != null) {
            writeFile(priority, fullTag, msg);
        }
    }

    private static synchronized void writeFile(int priority, String tag, String msg) {
        String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(sLocalLogFileName, true)) {
            writer.write(time + " " + "VDIWEA".charAt(priority - Log.VERBOSE) + "/" + tag + ": "
                    + msg + "\n");
        } catch (IOException e) {
            Log.w(TAG, "Write log file fail: " + e);
        }
    }
}
