/*
 * Sets up LogUtils for one of three process types. It stores the context and picks a global tag
 * prefix per Type. If external storage is mounted, it checks for two marker entries at the storage
 * root: one switches on broadcast logging and the other switches on file logging. Finally it
 * writes one summary line through LogUtils.wApcLog giving the type, version name and API level.
 */
package com.obtatec.cloud.gpe.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;


import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LogConfig {
    public enum Type {
        GPE,
        SDK,
        GPE_UI,
    }

    private static final String TAG = LogConfig.class.getSimpleName();

    public static final void init(Context context, Type type) {
        LogUtils.setContext(context);
        switch (type) {
            case GPE:
                LogUtils.setGlobalTag("PUSH.C.");
                break;
            case SDK:
                LogUtils.setGlobalTag("PUSH.S.");
                break;
            case GPE_UI:
                LogUtils.setGlobalTag("PUSH.U.");
            default:
                break;
        }

        // The markers can only be seen on mounted storage; otherwise neither logging mode is
        // changed here.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdcard = Environment.getExternalStorageDirectory();
            // Both checks run independently, so both modes can be switched on together, and either
            // one sets the adb logcat priority to 0.
            checkBroadcast(sdcard);
            checkSaveLog(context, sdcard, type);
        } else {
            Log.i(TAG, "Sdcard is not mount.");
        }

        // The summary has the form "GPE[VERSION NAME: 1.2, API VERSION: 28]", built by getAppInfo.
        LogUtils.wApcLog(TAG, getAppInfo(context, type));
    }

    private static final String getAppInfo(Context context, Type type) {
        StringBuilder builder = new StringBuilder(100);
        builder.append(type);
        builder.append("[");
        builder.append("VERSION NAME: ");
        String versionName = "";
        // GPE and GPE_UI report the running package's versionName. SDK reports the constant from
        // the SDK's Build class instead, because in that case the running package is the host app.
        switch (type) {
            case GPE:
                versionName = getAppVersionName(context);
                builder.append(versionName);
                break;
            case SDK:
                versionName = getSdkVersionName();
                builder.append(versionName);
                break;
            case GPE_UI:
                versionName = getAppVersionName(context);
                builder.append(versionName);
            default:
                break;
        }
        builder.append(", API VERSION: ");
        builder.append(Build.VERSION.SDK_INT);
        builder.append("]");
        return builder.toString();
    }

    private static String getSdkVersionName() {
        return com.obtatec.sdk.Build.RELEASE_VERSION_NAME;
    }

    private static String getAppVersionName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Fallback used when the package lookup fails, so the summary line always has a
            // version text.
            return "unknow version";
        }
    }

    // A marker directory on the sdcard turns on file logging.
    private static void checkSaveLog(Context context, File sdcard, Type type) {
        // The log file is placed inside the marker entry itself, at the path <storage
        // root>/<marker>/<generated name>.
        File fileLog = new File(sdcard, SAVELOG_FILE_NAME);
        if (fileLog.exists()) {
            Log.i(TAG, "Need save log.");
            LogUtils.setFileLogEnabled(true);
            File log = new File(fileLog, getFileName(context, type));
            LogUtils.setLocalLogFileName(log.getPath());
            LogUtils.setAdbLogcatPriority(0);
        } else {
            Log.i(TAG, "fileLog is not exists.");
        }
    }

    private static final String SAVELOG_FILE_NAME = "push1234567890savelog";

    /**
     * Produces names such as "GPE.<timestamp>.txt" or "SDK.<package name>.<timestamp>.txt". The
     * timestamp is in seconds, so every init that happens at least one second after the last gets
     * a fresh file.
     */
    private static String getFileName(Context context, Type type) {
        StringBuilder fileName = new StringBuilder();

        switch (type) {
            case GPE:
                fileName.append("GPE.");
                break;
            case SDK:
                fileName.append("SDK.");
                fileName.append(context.getPackageName());
                fileName.append(".");
                break;
            case GPE_UI:
                fileName.append("GPE.UI.");
                break;
            default:
                break;
        }

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss",
                Locale.getDefault());
        Date date = Calendar.getInstance().getTime();
        fileName.append(formatter.format(date));
        fileName.append(".txt");
        return fileName.toString();
    }

    // A marker file on the sdcard turns on broadcast logging.
    private static void checkBroadcast(File sdcard) {
        File broadcastLog = new File(sdcard, BROADCAST_LOG_FILE_NAME);
        if (broadcastLog.exists()) {
            Log.i(TAG, "Need broadcast log.");
            LogUtils.setApcLogEnabled(true);
            LogUtils.setAdbLogcatPriority(0);
        } else {
            Log.i(TAG, "broadcastLog is not exists.");
        }
    }

    private static final String BROADCAST_LOG_FILE_NAME = "push1234567890broadcast";

}
