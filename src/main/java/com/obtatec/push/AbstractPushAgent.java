/*
 * Base class for the push agents. It keeps the caller's package name and application context,
 * defines the settings provider URI and its columns, and supplies the SDK version values and
 * default hooks.
 */
package com.obtatec.push;

import android.content.Context;
import android.net.Uri;

import com.obtatec.sdk.Build;

abstract class AbstractPushAgent implements PushAgent {
	protected static final String AUTHOURITY = "com.amigo.settings.NotifyPushProvider";
	protected static final String DB_TABLE = "pushapp";
	/**
	 * The authority followed by /pushapp; the subclasses query it in isAppPushSwitchEnable.
	 */
	protected static final Uri CONTENT_URI = Uri.parse("content://" + AUTHOURITY + "/" + DB_TABLE);
	static final String REGISTRATION_KEY_PACKAGENAME = "packagename";
	protected String mPackageName;
	protected Context mContext;

	public static class Column {
		public static final String PACKAGE = "package";
		public static final String SWITCH = "switch";
	}

	protected AbstractPushAgent(Context context) {
		mPackageName = context.getPackageName();
		mContext = context.getApplicationContext();
	}

	public int getVersionCode() {
		return Build.RELEASE_VERSION_CODE;
	}

	public String getVersionName() {
		return Build.RELEASE_VERSION_NAME;
	}

	/**
	 * No-op hooks that AbstractPushReceiver calls on registration and cancellation; GioneeRomAgent
	 * overrides both to persist the id.
	 */
	void setRid(String rid) {
	}

	void delRid() {
	}

	public boolean isSupportAllTag() {
		return true;
	}
}
