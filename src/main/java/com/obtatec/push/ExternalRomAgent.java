/*
 * Push agent that sends every request as a service intent addressed to the app's own package. Each
 * intent uses the SDK action names and always carries the package name extra. The registration id
 * is read from a local SQLite database through RegisterDataManager, and the per-app push switch
 * comes from the shared settings provider. It keeps the no-op setRid and delRid of its base class.
 */
package com.obtatec.push;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.obtatec.cloud.gpe.core.common.bean.RegisterData;
import com.obtatec.cloud.gpe.data.RegisterDataManager;
import com.obtatec.cloud.gpe.utils.LogUtils;
import com.obtatec.database.framework.Database;
import com.obtatec.database.framework.DatabaseFactory;
import com.obtatec.database.framework.DatabaseUtils;

import java.util.Collection;

class ExternalRomAgent extends AbstractPushAgent {
	private static final String DATABASE_NAME = "gionee_push.db";
	public static final int VERSION = 1;

	protected ExternalRomAgent(Context context) {
		super(context);
	}

	/**
	 * setPackage limits resolution to a service inside the calling app itself, whereas
	 * GioneeRomAgent targets the GPE package.
	 */
	public void register() {
		LogUtils.trace();
		Intent intent = new Intent(
				"com.obtatec.cloud.sdk.intent.REGISTER");
		intent.setPackage(mPackageName);
		intent.putExtra(REGISTRATION_KEY_PACKAGENAME, mPackageName);
		mContext.startService(intent);
	}

	public void unregister() {
		LogUtils.trace();
		Intent intent = new Intent(
				"com.obtatec.cloud.sdk.intent.UNREGISTER");
		intent.setPackage(mPackageName);
		intent.putExtra(REGISTRATION_KEY_PACKAGENAME, mPackageName);
		mContext.startService(intent);
	}

	/**
	 * The tags travel as a String[] extra; register, unregister and the tag-free requests carry
	 * only the package name.
	 */
	public void setTags(String... tags) {
		LogUtils.trace();
		Intent intent = new Intent(
				"com.obtatec.cloud.sdk.intent.SET_TAGS");
		intent.putExtra("tags", tags);
		intent.setPackage(mPackageName);
		intent.putExtra(REGISTRATION_KEY_PACKAGENAME, mPackageName);
		mContext.startService(intent);
	}

	/**
	 * A null collection throws NullPointerException in toArray, and an empty one sends an empty
	 * array.
	 */
	public void setTags(Collection<String> tags) {
		LogUtils.trace();
		setTags(toArray(tags));
	}

	public void delTags(String... tags) {
		LogUtils.trace();
		Intent intent = new Intent(
				"com.obtatec.cloud.sdk.intent.DEL_TAGS");
		intent.putExtra("tags", tags);
		intent.setPackage(mPackageName);
		intent.putExtra(REGISTRATION_KEY_PACKAGENAME, mPackageName);
		mContext.startService(intent);
	}

	public void delTags(Collection<String> tags) {
		LogUtils.trace();
		delTags(toArray(tags));
	}

	public void delAllTags() {
		LogUtils.trace();
		Intent intent = new Intent(
				"com.obtatec.cloud.sdk.intent.DEL_ALL_TAGS");
		intent.setPackage(mPackageName);
		intent.putExtra(REGISTRATION_KEY_PACKAGENAME, mPackageName);
		mContext.startService(intent);
	}

	public void getAllTags() {
		LogUtils.trace();
		Intent intent = new Intent(
				"com.obtatec.cloud.sdk.intent.GET_ALL_TAGS");
		intent.setPackage(mPackageName);
		intent.putExtra(REGISTRATION_KEY_PACKAGENAME, mPackageName);
		mContext.startService(intent);
	}

	/**
	 * Sizing the target array exactly lets toArray fill and return it instead of allocating
	 * another.
	 */
	private String[] toArray(Collection<String> tags) {
		return tags.toArray(new String[tags.size()]);
	}

	public String getRid() {
		LogUtils.trace();
		// Opens DATABASE_NAME at VERSION on every call. The finally block closes it, also on
		// the early null return.
		Database db = DatabaseFactory.newSQLDatabase(mContext, DATABASE_NAME, VERSION);
		try {
			RegisterDataManager manager = new RegisterDataManager(db);
			// When no record is stored for this package the result is null, whereas GioneeRomAgent
			// returns an empty string.
			RegisterData data = manager.queryByPackagename(mPackageName);
			if (data == null)
				return null;
			return data.getRid();
		} finally {
			DatabaseUtils.closeDatabase(db);
		}
	}

	/**
	 * Answers false for an empty name, a null cursor or no matching row. Otherwise the first row's
	 * switch value decides, and any non-zero integer means enabled.
	 */
	public boolean isAppPushSwitchEnable(String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		Cursor cursor = null;
		try {
			cursor = this.mContext.getContentResolver().query(CONTENT_URI,
					new String[] { AbstractPushAgent.Column.SWITCH },
					AbstractPushAgent.Column.PACKAGE + "=?",
					new String[] { packageName }, null);

			if ((cursor != null) && (cursor.getCount() > 0)) {
				int indexSwitch = cursor
						.getColumnIndexOrThrow(AbstractPushAgent.Column.SWITCH);
				// moveToFirst is needed because a fresh cursor sits before its first row; if one
				// package has several rows, only the first is read.
				cursor.moveToFirst();
				return cursor.getInt(indexSwitch) != 0;
			}
			return false;
		} finally {
			// The cursor is closed on every path, including when getColumnIndexOrThrow throws
			// because the column is absent.
			if ((cursor != null) && (!cursor.isClosed()))
				cursor.close();
		}
	}
}
