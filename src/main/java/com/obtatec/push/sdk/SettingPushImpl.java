/*
 * Reads and writes push switches stored as rows of a content provider. There is one row per
 * package, plus a row whose package column is "notify_push_switch" and holds the global switch,
 * with the "switch" column as 1 or 0. Setters update rows through the ContentResolver and report
 * success by the affected row count, while getters query a single row. All listeners share one
 * ContentObserver: the first registration snapshots every row into mLastRegisterInfo and starts
 * observing, and each change is diffed against that snapshot before the listeners are called. The
 * last unregistration clears the snapshot and stops observing.
 */
package com.obtatec.push.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.obtatec.cloud.gpe.constants.Providers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class SettingPushImpl implements SettingPush {

    /**
     * 消息中心的包名
     */
    private static final String PUSH_PACKAGENAME = "com.obtatec.cloud.gpe";
    private static final String TAG = "SettingPush";

    private static final boolean DEBUG = false;

    // isSupportSetting 需要2.4.0及以上版本
    private static final int NEED_VERSION_CODE_2_4_0 = 20400000;

    // 需要2.4.3版本以上兼容app应用旧免打扰开关
    private static final int NEED_VERSION_CODE_2_4_3 = 20403000;

    /**
     * Set from getApplicationContext, so the singleton keeps the application context rather than
     * the caller's.
     */
    private Context mContext;
    /**
     * Guarded by the SettingPushImpl class lock in register, unregister and both notify methods.
     */
    private ArrayList<OnSwitchChangedListener> mListeners = new ArrayList<OnSwitchChangedListener>();
    /**
     * Built during construction, so its Handler binds to the thread that first calls getInstance.
     */
    private ContentObserver mContentObserver = new MyContentObserver();

    /**
     * Last known switch state per package, global row included; filled only while at least one
     * listener is registered, and replaced wholesale after each change callback.
     */
    private final HashMap<String, AppPushSwitch> mLastRegisterInfo = new HashMap<String, AppPushSwitch>();

    private static SettingPush sInstance;

    /**
     * 获得推送设置接口对象
     */
    public static synchronized SettingPush getInstance(Context context) {
        // The first context passed wins; later calls return the same object whatever context they
        // give.
        if (sInstance == null) {
            sInstance = new SettingPushImpl(context);
        }
        return sInstance;
    }

    private SettingPushImpl(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public boolean isSupportSetting() {
        // Needs an installed version code of at least 20400000 and a four-part version name of 2.4
        // or higher; a missing package gives -1 and null, so this returns false.
        return checkVersionCode(NEED_VERSION_CODE_2_4_0) && checkVersionName();
    }

    @Override
    public boolean setNotificationEnable(boolean enable) {
        try {
            ContentValues values = new ContentValues();
            values.put("switch", enable ? 1 : 0);// (Boolean)true:1 false:0
            values.put("dlg_show_time", 1);
            // Updates only the global row; returns false when no row matched or the provider
            // throws.
            int row = mContext.getContentResolver().update(Providers.CONTENT_URI,
                    values,
                    "package=?",
                    new String[] {
                        "notify_push_switch"
                    });
            Log.d(TAG, "setNotificationEnable success " + enable);
            return row > 0;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "setNotificationEnable fail:" + e.getLocalizedMessage());
            return false;
        }
    }

    @Override
    public boolean isNotificationEnable() {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(Providers.CONTENT_URI,
                    new String[] {
                        "switch"
                    }, "package=?", new String[] {
                        "notify_push_switch"
                    }, null);
            // A missing or empty result reads as switched off rather than throwing.
            if (cursor == null || cursor.getCount() <= 0) {
                return false;
            }
            // Throws IllegalArgumentException if the column is absent; the finally block still
            // closes the cursor.
            final int indexSwitch = cursor.getColumnIndexOrThrow("switch");
            cursor.moveToFirst();
            return cursor.getInt(indexSwitch) != 0;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    @Override
    public boolean isAppPushSwitchEnable(String packageName) {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(Providers.CONTENT_URI,
                    new String[] {
                        "switch"
                    }, "package=?", new String[] {
                        packageName
                    }, null);
            // A package with no row reads as disabled.
            if (cursor == null || cursor.getCount() <= 0) {
                return false;
            }
            final int indexSwitch = cursor.getColumnIndexOrThrow("switch");
            cursor.moveToFirst();
            return cursor.getInt(indexSwitch) != 0;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    @Override
    public boolean setAppPushSwitchEnable(String packagename, boolean enable) {
        if (TextUtils.isEmpty(packagename)) {
            return false;
        }
        // From 2.4.3 on, the per-app setting goes to app_notification_state instead of switch, and
        // exceptions from that update are not caught here.
        if (checkVersionCode(NEED_VERSION_CODE_2_4_3)) {
            return notifyAppNotificationSwitch(packagename, enable);
        }
        try {
            ContentValues values = new ContentValues();
            values.put("switch", enable ? 1 : 0);// (Boolean)true:1 false:0
            values.put("dlg_show_time", 1);
            // Older message centers keep the per-app flag in the switch column of the package's
            // row.
            int row = mContext.getContentResolver().update(Providers.CONTENT_URI, values,
                    "package=?", new String[] {
                        packagename
                    });
            Log.d(TAG, "setAppPushSwitchEnable success " + packagename + " " + enable);
            return row > 0;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "setAppPushSwitchEnable fail " + packagename + " " + e.getLocalizedMessage());
            return false;
        }
    }

    @Override
    public boolean isAppRegistered(String packagename) {
        Cursor cursor = null;
        try {
            // A package counts as registered only when its row exists with seen = 1; the null
            // projection fetches all columns just to count rows.
            cursor = mContext.getContentResolver().query(Providers.CONTENT_URI, null,
                    "package=? and seen =1 ", new String[] {
                        packagename
                    }, null);
            return cursor != null && cursor.getCount() > 0;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    @Override
    public String pushVersionName() {
        try {
            final PackageManager pm = mContext.getPackageManager();
            final PackageInfo packageInfo = pm.getPackageInfo(PUSH_PACKAGENAME, 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing message center yields null, which checkVersionName treats as unsupported.
            return null;
        }
    }

    @Override
    public int pushVersionCode() {
        try {
            final PackageManager pm = mContext.getPackageManager();
            final PackageInfo packageInfo = pm.getPackageInfo(PUSH_PACKAGENAME, 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing message center yields -1, which fails any positive threshold in
            // checkVersionCode.
            return -1;
        }
    }

    @Override
    public void registerSwitchChangedListener(OnSwitchChangedListener observer) {
        if (observer == null) {
            throw new IllegalArgumentException("The observer is null.");
        }
        synchronized (SettingPushImpl.class) {
            // Duplicate registration throws IllegalStateException rather than being ignored.
            if (mListeners.contains(observer)) {
                throw new IllegalStateException("Observer " + observer + " is already registered.");
            }
            mListeners.add(observer);
            // Only the first listener takes the snapshot and registers the observer;
            // notifyForDescendants is true, so changes under child URIs also arrive.
            if (mListeners.size() == 1) {
                final List<AppPushSwitch> appPushSwitches = queryAllRegisterAppInfo();
                for (AppPushSwitch switchData : appPushSwitches) {
                    mLastRegisterInfo.put(switchData.getPackagename(), switchData);
                }
                mContext.getContentResolver().registerContentObserver(
                        Providers.CONTENT_URI, true, mContentObserver);
            }
        }
    }

    @Override
    public void unRegisterSwitchChangedListener(OnSwitchChangedListener observer) {
        if (observer == null) {
            throw new IllegalArgumentException("The observer is null.");
        }
        synchronized (SettingPushImpl.class) {
            int index = mListeners.indexOf(observer);
            if (index == -1) {
                throw new IllegalStateException("Observer " + observer +
                        " was not registered.");
            }
            mListeners.remove(index);
            // When the last listener leaves, the snapshot is dropped and observing stops, so a
            // later first registration takes a fresh snapshot.
            if (mListeners.size() == 0) {
                if (mLastRegisterInfo != null && mLastRegisterInfo.size() > 0) {
                    mLastRegisterInfo.clear();
                }
                mContext.getContentResolver().unregisterContentObserver(mContentObserver);
            }
        }
    }

    @Override
    public boolean closeAllPushSwitch() {
        try {
            // The global row is written before the app rows; if the second update throws, the
            // global change stays and false is returned.
            setGlobal(mContext, false);
            openAll(mContext, false);
            Log.d(TAG, "closeAllPushSwitch success");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "closeAllPushSwitch fail " + e.getLocalizedMessage());
            return false;
        }
    }

    @Override
    public boolean openAllPushSwitch() {
        try {
            setGlobal(mContext, true);
            openAll(mContext, true);
            Log.d(TAG, "openAllPushSwitch success");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "openAllPushSwitch fail " + e.getLocalizedMessage());
            return false;
        }
    }

    @Override
    public boolean notifyAppNotificationSwitch(String packageName, boolean switchValue) {
        // Empty or null package names return false without touching the provider.
        if (TextUtils.isEmpty(packageName) || mContext == null) {
            return false;
        }
        final ContentValues values = new ContentValues();
        values.put("app_notification_state", switchValue ? 1 : 0);
        final int rowNum = mContext.getContentResolver().update(
                Providers.CONTENT_URI, values, "package=?", new String[] {
                    packageName
                });
        Log.d(TAG, "notifyAppNotificationSwitch success " + packageName + " " + switchValue);
        return rowNum > 0;
    }

    /**
     * Writes the switch to every row with seen = 1 in one update; the affected row count is
     * ignored.
     */
    private void openAll(Context context, boolean open) {
        final ContentValues values = new ContentValues();
        values.put("switch", open ? 1 : 0);
        values.put("dlg_show_time", 1);
        context.getContentResolver().update(
                Providers.CONTENT_URI, values, "seen=?", new String[] {
                    "1"
                });
    }

    private void setGlobal(Context context, boolean value) {
        set(context, "notify_push_switch", value);
    }

    /**
     * Exceptions propagate to the caller, which turns them into a false result.
     */
    private void set(Context context, String packagename, boolean value) {
        ContentValues values = new ContentValues();
        values.put("switch", value ? 1 : 0);// (Boolean)true:1 false:0
        values.put("dlg_show_time", 1);
        context.getContentResolver().update(
                Providers.CONTENT_URI, values, "package=?", new String[] {
                    packagename
                });
    }

    private ArrayList<AppPushSwitch> queryAllRegisterAppInfo() {
        // Reads every row with no selection, so the global row comes back as an ordinary entry;
        // seen is projected but never read.
        Cursor cursor = mContext.getContentResolver().query(Providers.CONTENT_URI, new String[] {
                "package", "switch", "seen"
        }, null, null, null);
        String packagename = null;
        boolean enable = false;
        final ArrayList<AppPushSwitch> appPushSwitches = new ArrayList<AppPushSwitch>();
        if (cursor == null) {
            return appPushSwitches;
        }
        int indexPackage = cursor.getColumnIndexOrThrow("package");
        int indexSwitch = cursor.getColumnIndexOrThrow("switch");

        // On an empty cursor isAfterLast is already true, so an empty list is returned.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            packagename = cursor.getString(indexPackage);
            enable = cursor.getInt(indexSwitch) == 0 ? false : true;
            final AppPushSwitch switchData = new AppPushSwitch(packagename, enable);
            appPushSwitches.add(switchData);
        }
        cursor.close();
        return appPushSwitches;
    }

    private class MyContentObserver extends ContentObserver {
        public MyContentObserver() {
            // new Handler() uses the current thread's Looper and throws if there is none, so the
            // first getInstance call needs a Looper thread; onChange then runs on that thread.
            super(new Handler());
        }

        public void onChange(boolean selfChange) {
            final ArrayList<AppPushSwitch> lastdatas = queryAllRegisterAppInfo();
            final ArrayList<AppPushSwitch> haveChangeDatas = new ArrayList<AppPushSwitch>();
            // Only packages already in the snapshot whose switch flipped are reported. For
            // example, snapshot {a: on, notify_push_switch: on} against current {a: off,
            // notify_push_switch: off, b: on} gives onNotificationChanged(false) inside the loop,
            // then onAppSwitchChanged([a: off]); b is not reported.
            for (AppPushSwitch data : lastdatas) {
                final String packageName = data.getPackagename();
                if (mLastRegisterInfo.containsKey(packageName)) {
                    if (mLastRegisterInfo.get(packageName).isEnable() != data.isEnable()) {
                        if (!packageName.equals("notify_push_switch")) {
                            haveChangeDatas.add(data);
                        } else {
                            notifyNotificationEnableChanged(data.isEnable());
                        }
                    }
                }
            }
            // Listeners get the app list on every change callback, even when it is empty, e.g.
            // when only the global row changed.
            if (mLastRegisterInfo != null || mLastRegisterInfo.size() > 0) {
                notifyAppEnableChanged(haveChangeDatas);
            }
            // Rebuilding from the fresh query makes the next callback diff against this state,
            // adds new packages and drops rows that disappeared.
            mLastRegisterInfo.clear();
            for (AppPushSwitch switchData : lastdatas) {
                mLastRegisterInfo.put(switchData.getPackagename(), switchData);
            }
        }
    }

    private void notifyAppEnableChanged(List<AppPushSwitch> list) {
        synchronized (SettingPushImpl.class) {
            // Iterates from the end, so the most recently registered listener is called first,
            // with the class lock held.
            for (int i = mListeners.size() - 1; i >= 0; i--) {
                mListeners.get(i).onAppSwitchChanged(list);
            }
        }
    }

    private void notifyNotificationEnableChanged(boolean value) {
        synchronized (SettingPushImpl.class) {
            for (int i = mListeners.size() - 1; i >= 0; i--) {
                mListeners.get(i).onNotificationChanged(value);
            }
        }
    }

    private boolean checkVersionCode(int versionCode) {
        return pushVersionCode() >= versionCode;
    }

    private boolean checkVersionName() {
        final String pushName = pushVersionName();
        // 版本号以数字加.号组成，2.6.8.2
        if (!TextUtils.isEmpty(pushName)) {
            String[] versions = pushName.split("\\.");
            return versions.length == 4 && (Integer.valueOf(versions[0]) > 2 ||
                    Integer.valueOf(versions[0]) == 2 && Integer.valueOf(versions[1]) >= 4);
        }
        return false;
    }
}
