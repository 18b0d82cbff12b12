/*
 * Push agent for devices that carry the com.obtatec.cloud.gpe service. Each tag request first
 * reads that package's version code. From 20000000 upward the request goes to GPE as a service
 * intent. Below that, or when GPE is missing and the code reads 0, tags are written to the
 * push_tag preferences as tag-to-type entries, and getAllTags answers with a local broadcast. The
 * registration id and the last notify time share the push_data preferences. GPE requests, local
 * tag changes and connectivity changes all lead to checkNotify, which stores a new notify time
 * only when the interval has passed, external storage is mounted and a network is connected.
 */
package com.obtatec.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.obtatec.cloud.gpe.constants.Intents;
import com.obtatec.cloud.gpe.utils.LogUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Sends requests to com.obtatec.cloud.gpe. When that package's version code is below 20000000, tags
 * are kept in the push_tag preferences instead.
 */
class GioneeRomAgent extends AbstractPushAgent {
	private static final String TAG = GioneeRomAgent.class.getSimpleName();
	/**
	 * Version code that divides the two modes; isOldVersion compares against it, and getNotifyTime
	 * uses it to pick the shortest interval.
	 */
	static final int NEW_VERSION = 20000000;
	/**
	 * Minimum GPE version codes that isSupportAllTag requires before Android N and from N onward.
	 */
	private static final int ALL_TAG_SUPPORT_VERSION_M = 20402021;
	private static final int ALL_TAG_SUPPORT_VERSION_N = 20402028;
	/**
	 * Notify intervals in milliseconds: 86400000 is one day, 259200000 is three days and
	 * 1209600000 is fourteen days.
	 */
	private static final long NOTIFY_TIMES_LESS_THAN_NEW_VERSION = 86400000L;

	private static final long NOTIFY_TIMES_LESS_THAN_SDK_VERSION = 259200000L;
	private static final long NOTIFY_TIMES_MORE_THAN_SDK_VERSION = 1209600000;
	private static final String PREFERENCES_NAME = "push_data";
	private static final String PREFERENCES_TAG_NAME = "push_tag";

	private static final String KEY_RID = "rid";
	private static final String KEY_NOTIFY_TIME = "notify";
	/**
	 * Values stored per tag in push_tag: 0 marks a tag as set and 1 as deleted, and deleted tags
	 * remain as keys.
	 */
	static final int TYPE_SET_TAGS = 0;
	static final int TYPE_DEL_TAGS = 1;
	private SharedPreferences mPref;
	private SharedPreferences mTagPref;

	public GioneeRomAgent(Context context) {
		super(context);
		// Tag preferences are opened lazily by getTagPreferences.
		this.mPref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Unlike ExternalRomAgent, requests go to the GPE package, and register and unregister do not
	 * call notifyService.
	 */
	public void register() {
		LogUtils.trace();
		Intent intent = new Intent("com.obtatec.cloud.intent.REGISTER");
		intent.setPackage("com.obtatec.cloud.gpe");
		intent.putExtra(REGISTRATION_KEY_PACKAGENAME, this.mPackageName);
		mContext.startService(intent);
	}

	public void unregister() {
		LogUtils.trace();
		Intent intent = new Intent("com.obtatec.cloud.intent.UNREGISTER");
		intent.setPackage("com.obtatec.cloud.gpe");
		intent.putExtra(REGISTRATION_KEY_PACKAGENAME, this.mPackageName);
		mContext.startService(intent);
	}

	/**
	 * The version is looked up on every call, so installing or upgrading GPE switches modes
	 * without recreating the agent.
	 */
	public void setTags(String... tags) {
		LogUtils.trace();
		if (isOldVersion()) {
			changeTags(tags, TYPE_SET_TAGS);
		} else
			sendTagsToGpe("com.obtatec.cloud.intent.SET_TAGS",
					tags);
	}

	public void setTags(Collection<String> tags) {
		LogUtils.trace();
		setTags(toArray(tags));
	}

	public void delTags(String... tags) {
		LogUtils.trace();
		if (isOldVersion()) {
			changeTags(tags, TYPE_DEL_TAGS);
		} else
			sendTagsToGpe("com.obtatec.cloud.intent.DEL_TAGS",
					tags);
	}

	/**
	 * In local mode every stored key, including ones already marked deleted, is rewritten with
	 * type 1, and nothing is removed.
	 */
	public void delAllTags() {
		LogUtils.trace();
		if (isOldVersion()) {
			SharedPreferences tagPref = getTagPreferences();
			Set<String> tagsSet = tagPref.getAll().keySet();
			String[] arrayOftags = toArray(tagsSet);
			changeTags(arrayOftags, TYPE_DEL_TAGS);
		} else {
			sendTagsToGpe("com.obtatec.cloud.intent.DEL_ALL_TAGS");
		}
	}

	public void getAllTags() {
		LogUtils.trace();
		if (isOldVersion()) {
			// Only tags of type 0 are current; tags marked deleted stay stored but are not reported.
			Set<String> tagsSet = new HashSet<>();
			for (Map.Entry<String, Integer> tag : getTags().entrySet()) {
				if (tag.getValue() == TYPE_SET_TAGS) {
					tagsSet.add(tag.getKey());
				}
			}
			String[] arrayOftags = toArray(tagsSet);
			// The answer is broadcast to this app with the action and code that
			// AbstractPushReceiver routes to onGetAllTags, so callers get the same callback in
			// both modes.
			Intent intent = new Intent();
			intent.setAction("com.obtatec.cloud.intent.TAGS");
			intent.setPackage(this.mPackageName);
			intent.putExtra("resultcode", Intents.GET_ALL_TAGS_COMPLETE);
			intent.putExtra("success_tags", arrayOftags);
			this.mContext.sendBroadcast(intent);
			LogUtils.d(TAG, "getAllTags isOldVersion");
		} else {
			sendTagsToGpe("com.obtatec.cloud.intent.GET_ALL_TAGS");
		}
	}

	/**
	 * Both overloads start the GPE service and then run the notify check; this one also adds the
	 * tags extra.
	 */
	private void sendTagsToGpe(String action, String... tags) {
		Intent intent = new Intent(action);
		intent.putExtra("tags", tags);
		intent.setPackage("com.obtatec.cloud.gpe");
		intent.putExtra(REGISTRATION_KEY_PACKAGENAME, this.mPackageName);
		this.mContext.startService(intent);

		notifyService();
	}

	private void sendTagsToGpe(String action) {
		Intent intent = new Intent(action);
		intent.setPackage("com.obtatec.cloud.gpe");
		intent.putExtra(REGISTRATION_KEY_PACKAGENAME, this.mPackageName);
		this.mContext.startService(intent);

		notifyService();
	}

	public void delTags(Collection<String> tags) {
		LogUtils.trace();
		delTags(toArray(tags));
	}

	/**
	 * Returns false when GPE is missing, because getAppVersion then yields 0. For example, version
	 * 20402025 passes before N but fails from N onward.
	 */
	@Deprecated
	public boolean isSupportAllTag() {
		int androidSdk = Build.VERSION.SDK_INT;
		int appVersion = getAppVersion();

		LogUtils.trace("current android sdk:" + androidSdk + " appVersion:" + appVersion);
		LogUtils.trace("all_tag_support_version_m:" + ALL_TAG_SUPPORT_VERSION_M);
		LogUtils.trace("all_tag_support_version_n:" + ALL_TAG_SUPPORT_VERSION_N);

		// From Android N onward the GPE version code must be at least 20402028; before N it must
		// be at least 20402021.
		if (androidSdk >= Build.VERSION_CODES.N) {
			return appVersion >= ALL_TAG_SUPPORT_VERSION_N;
		} else {
			return appVersion >= ALL_TAG_SUPPORT_VERSION_M;
		}
	}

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
				int indexSwitch = cursor.getColumnIndexOrThrow(AbstractPushAgent.Column.SWITCH);
				cursor.moveToFirst();
				return cursor.getInt(indexSwitch) != 0;
			}
			return false;
		} finally {
			if ((cursor != null) && (!cursor.isClosed()))
				cursor.close();
		}
	}

	private String[] toArray(Collection<String> tags) {
		return tags.toArray(new String[tags.size()]);
	}

	/**
	 * A NameNotFoundException is logged and turned into 0, which every caller treats as an old or
	 * unsupported GPE.
	 */
	private int getAppVersion() {
		try {
			PackageInfo info = this.mContext.getPackageManager()
					.getPackageInfo("com.obtatec.cloud.gpe", PackageManager.GET_ACTIVITIES);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * For example, 19999999 counts as old and 20000000 as new, and a missing GPE reads as 0, which
	 * is old.
	 */
	boolean isOldVersion() {
		int versionCode = getAppVersion();
		LogUtils.d(TAG, "GPE versionCode = " + versionCode);
		if (versionCode >= NEW_VERSION) {
			return false;
		}
		return true;
	}

	/**
	 * Locking on this serializes tag writes with notifyService, so callers sharing one agent do
	 * not interleave their commits and time checks.
	 */
	private void changeTags(String[] tags, int type) {
		LogUtils.trace(String.valueOf(type));
		synchronized (this) {
			SharedPreferences tagPref = getTagPreferences();

			SharedPreferences.Editor edit = tagPref.edit();
			for (String tag : tags) {
				// A repeated tag just writes the same entry again, and within one call the last
				// type written for a key wins.
				edit.putInt(tag, type);
			}
			// commit writes synchronously, so the entries are stored before the notify check runs.
			edit.commit();
			checkNotify();
		}
	}

	/**
	 * Package-private entry point for ConnectionTypeReceiver and sendTagsToGpe; it takes the same
	 * lock as changeTags.
	 */
	void notifyService() {
		synchronized (this) {
			checkNotify();
		}
	}

	/**
	 * The caller must hold the lock on this, because reading the last time and writing it later
	 * are not atomic on their own.
	 */
	private void checkNotify() {
		long lastTime = this.mPref.getLong(KEY_NOTIFY_TIME, 0L);
		long currentTime = System.currentTimeMillis();
		long notifyTime = getNotifyTime();

		LogUtils.d(TAG, "last time: " + lastTime + ", current time: "
				+ currentTime + ", notify time: " + notifyTime);

		// Example: with a last time of 1000 and a one-day interval, every call is blocked until
		// the clock reaches 86401000. A last time of 0, as after delRid clears push_data, passes
		// at once.
		if (currentTime < lastTime + notifyTime) {
			LogUtils.wApcLog(TAG, "Interrupt upgrade: time!");
			return;
		}

		// Each failed check returns without writing, so the stored time is unchanged and the next
		// call tries again.
		String state = Environment.getExternalStorageState();

		LogUtils.d(TAG, "mount state: " + state);
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			LogUtils.wApcLog(TAG, "Interrupt upgrade: no storage!");
			return;
		}

		ConnectivityManager cm = (ConnectivityManager) this.mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		boolean notConnected = (info == null) || (!info.isConnected());
		LogUtils.d(TAG, "notConnected: " + notConnected);
		if (notConnected) {
			LogUtils.wApcLog(TAG, "Interrupt upgrade: no connect!");
			return;
		}
		// The current time is stored only after all three checks pass, and that starts the next
		// interval.
		SharedPreferences.Editor edit = this.mPref.edit();
		edit.putLong(KEY_NOTIFY_TIME, currentTime);
		edit.commit();
	}

	/**
	 * Picks the interval by comparing GPE's version code with this SDK's getVersionCode. Below
	 * 20000000 the interval is one day. From 20000000 up to below the SDK code it is three days.
	 * Every other case, including a failed lookup, gives fourteen days.
	 */
	private long getNotifyTime() {
		try {
			PackageManager pm = this.mContext.getPackageManager();
			PackageInfo info = pm.getPackageInfo("com.obtatec.cloud.gpe", 0);
			int versionCode = info.versionCode;
			LogUtils.d(TAG, "GPE versionCode = " + versionCode);
			if (versionCode < NEW_VERSION) {
				return NOTIFY_TIMES_LESS_THAN_NEW_VERSION;
			}
			if ((versionCode >= NEW_VERSION)
					&& (versionCode < getVersionCode())) {
				return NOTIFY_TIMES_LESS_THAN_SDK_VERSION;
			}

			if (versionCode < getVersionCode()) {
				return NOTIFY_TIMES_MORE_THAN_SDK_VERSION;
			}
			if (versionCode >= getVersionCode()) {
				return NOTIFY_TIMES_MORE_THAN_SDK_VERSION;
			}
		} catch (Exception e) {
			// Any exception, such as GPE not being installed, falls back to the longest interval.
			return NOTIFY_TIMES_MORE_THAN_SDK_VERSION;
		}
		return NOTIFY_TIMES_MORE_THAN_SDK_VERSION;
	}

	/**
	 * Reads each stored key with getInt and treats a missing value as 0, the set type.
	 */
	Map<String, Integer> getTags() {
		SharedPreferences tagPref = getTagPreferences();
		Set<String> keySet = tagPref.getAll().keySet();
		Map<String, Integer> result = new HashMap<>(keySet.size());
		for (String key : keySet) {
			// Values are the type codes written by changeTags, so callers can filter set tags from
			// deleted ones.
			result.put(key, tagPref.getInt(key, 0));
		}
		return result;
	}

	/**
	 * Empties push_tag completely, whereas delAllTags only marks the entries as deleted.
	 */
	void removeAllTags() {
		SharedPreferences tagPref = getTagPreferences();
		SharedPreferences.Editor edit = tagPref.edit();
		edit.clear();
		edit.commit();
	}

	/**
	 * Opens push_tag on first use and reuses that instance afterwards.
	 */
	private SharedPreferences getTagPreferences() {
		if (this.mTagPref == null)
			this.mTagPref = this.mContext.getSharedPreferences(PREFERENCES_TAG_NAME, Context.MODE_PRIVATE);
		return this.mTagPref;
	}

	/**
	 * Returns an empty string, not null, when no id has been stored.
	 */
	public String getRid() {
		return this.mPref.getString(KEY_RID, "");
	}

	/**
	 * clear empties all of push_data, so the last notify time is dropped with the id and the next
	 * checkNotify passes its time check.
	 */
	void delRid() {
		LogUtils.trace();
		SharedPreferences.Editor edit = this.mPref.edit();
		edit.clear();
		edit.commit();
	}

	/**
	 * Called from AbstractPushReceiver when a registration id arrives, and it overwrites any
	 * earlier id.
	 */
	void setRid(String rid) {
		LogUtils.trace(rid);
		SharedPreferences.Editor edit = this.mPref.edit();
		edit.putString(KEY_RID, rid);
		edit.commit();
	}
}
