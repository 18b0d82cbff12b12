/*
 * Collects device and app facts for the Infomation interface. Most values are read once in the
 * constructor and then returned unchanged by plain getters: the package name and version, two
 * vendor system properties, the display size and density, and the locale. The IMEI is the
 * exception: it is looked up lazily under a static lock, trying three system properties in turn
 * before TelephonyManager, and kept until a non-empty value has been stored. Every system property
 * goes through getSystemProperties, so a missing or unreadable property becomes an empty string
 * instead of an exception.
 */
package com.obtatec.cloud.gpe.platform.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.obtatec.cloud.gpe.core.common.Infomation;
import com.obtatec.cloud.gpe.utils.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class InfomationImpl implements Infomation {
    private static final String TAG = InfomationImpl.class.getSimpleName();
    private Context mContext;

    private String mImei;
    private int mAppVersionCode;
    private String mAppVersionName;
    private String mBuildVersion;
    private String mRomVersion;
    private int mDensityDpi;
    private int mWidthPixels;
    private int mHeightPixels;
    private String mPackageName;
    private boolean mIsGpe;
    private String mLanguage;

    public InfomationImpl(Context context) {
        // Only getImei uses mContext later, to reach TelephonyManager; the application context
        // lives as long as the process, not as long as any Activity that was passed in.
        mContext = context.getApplicationContext();
        mPackageName = context.getPackageName();
        // True only when running inside the package com.obtatec.cloud.gpe itself.
        mIsGpe = "com.obtatec.cloud.gpe".equals(mPackageName);

        // Looks up this package's own version. If the lookup fails, the fallbacks "unknown
        // version" and 0 keep both getters from ever returning an unset value.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            mAppVersionName = info.versionName;
            mAppVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException t) {
            LogUtils.w(TAG, "" + t);
            mAppVersionName = "unknown version";
            mAppVersionCode = 0;
        }
        // These vendor keys may be absent on a device; in that case, or if reflection fails, the
        // fields hold "".
        mBuildVersion = getSystemProperties("ro.gn.gnznvernumber");
        mRomVersion = getSystemProperties("ro.gn.gnromvernumber");
        DisplayMetrics dm = null;
        // From API 17, getRealMetrics reports the full physical display including system bars.
        // Older versions fall back to resource metrics, which can report a smaller area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            dm = new DisplayMetrics();
            display.getRealMetrics(dm);
        } else {
            dm = context.getResources().getDisplayMetrics();
        }
        mDensityDpi = dm.densityDpi;
        mWidthPixels = dm.widthPixels;
        mHeightPixels = dm.heightPixels;

        // Locale.toString gives forms such as "en_US", or just "en" when no country is set.
        mLanguage = context.getResources().getConfiguration().locale.toString();
    }

    @Override
    public boolean isGpe() {
        return mIsGpe;
    }

    /**
     * The lock is static, so getImei calls are serialised across all instances, even though each
     * instance caches its own mImei.
     */
    private static final Object LOCK = new Object();

    @Override
    public String getImei() {
        synchronized (LOCK) {
            // The lookup runs whenever the cache is null or "", so an empty result makes the next
            // call repeat the whole chain. The first non-empty source wins, in this order: the
            // three properties, then TelephonyManager.
            if (TextUtils.isEmpty(mImei)) {
                mImei = getSystemProperties("persist.sys.gn.imei0");
                if (!TextUtils.isEmpty(mImei)) {
                    LogUtils.d(TAG, "getImei from persist.sys.gn.imei0");
                    return mImei;
                }
                mImei = getSystemProperties("persist.radio.imei");
                if (!TextUtils.isEmpty(mImei)) {
                    LogUtils.d(TAG, "getImei from persist.radio.imei");
                    return mImei;
                }
                mImei = getSystemProperties("persist.sys.meid_for_y3");
                if (!TextUtils.isEmpty(mImei)) {
                    LogUtils.d(TAG, "getImei from persist.sys.meid_for_y3");
                    return mImei;
                }
                TelephonyManager tm = (TelephonyManager) mContext
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    // Whatever getDeviceId returns is stored and returned unchecked, including
                    // null.
                    mImei = tm.getDeviceId();
                    LogUtils.d(TAG, "getImei from TelephonyManager");
                    return mImei;
                }
            }
        }
        // Reached either with a cached value or, when TelephonyManager is unavailable, with mImei
        // still holding the "" left by the last property read.
        return mImei;
    }

    @Override
    public int getAppVersionCode() {
        return mAppVersionCode;
    }

    @Override
    public String getAppVersionName() {
        return mAppVersionName;
    }

    @Override
    public String getAppPackagename() {
        return mPackageName;
    }

    @Override
    public int getServiceVersionCode() {
        // A compile-time constant of the SDK, independent of the host app's version code.
        return com.obtatec.sdk.Build.RELEASE_VERSION_CODE;
    }

    @Override
    public String getServiceVersionName() {
        return com.obtatec.sdk.Build.RELEASE_VERSION_NAME;
    }

    @Override
    public String getBrand() {
        return Build.BRAND;
    }

    @Override
    public String getModel() {
        return Build.MODEL;
    }

    @Override
    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getBuildVersion() {
        return mBuildVersion;
    }

    @Override
    public String getRomVersion() {
        return mRomVersion;
    }

    // Reads a hidden system property through reflection; returns "" on failure.
    private static final String getSystemProperties(String key) {
        String info = "";
        try {
            // SystemProperties is not part of the public SDK, so it is located by name at run
            // time.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method method = c.getMethod("get", String.class);
            // get is static, so the class object passed as the receiver is ignored by invoke.
            info = (String) method.invoke(c, key);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (IllegalArgumentException e) {
        } catch (InvocationTargetException e) {
        } catch (Exception e) {
        }
        return info;
    }

    @Override
    public String getLanguage() {
        return mLanguage;
    }

    @Override
    public int getWidth() {
        return mWidthPixels;
    }

    @Override
    public int getHeight() {
        return mHeightPixels;
    }

    @Override
    public int getDensity() {
        return mDensityDpi;
    }
}
