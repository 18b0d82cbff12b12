package com.obtatec.push.sdk;

/**
 * One app's push switch as read from the settings provider.
 */
public class AppPushSwitch {
    private final String mPackagename;
    private final boolean mEnable;

    public AppPushSwitch(String packagename, boolean enable) {
        mPackagename = packagename;
        mEnable = enable;
    }

    public String getPackagename() {
        return mPackagename;
    }

    public boolean isEnable() {
        return mEnable;
    }
}
