/*
 * Describes the settings content provider behind the push switches. It gives a current and an
 * older authority, each turned into a content URI for the "pushapp" table, plus the table's column
 * names. It also holds the permissions and switch-change actions used around that provider.
 * isPushApp decides whether another installed package counts as a push client, using
 * PackageManager permission data.
 */
package com.obtatec.cloud.gpe.constants;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

public class Providers {
	/**
	 * The two authorities differ only in their settings package prefix, so callers can try
	 * CONTENT_URI first and fall back to CONTENT_URI_OLD_VERSION.
	 */
	public static final String AUTHOURITY = "com.amigo.settings.NotifyPushProvider";
	public static final String AUTHOURITY_OLD_VERSION = "com.obtatec.settings.NotifyPushProvider";
	public static final String DB_TABLE = "pushapp";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHOURITY
			+ "/" + DB_TABLE);

	public static final Uri CONTENT_URI_OLD_VERSION = Uri
			.parse("content://" + AUTHOURITY_OLD_VERSION + "/" + DB_TABLE);

	/**
	 * These are key names for the global switch and network permission settings, separate from the
	 * per-app columns in Column.
	 */
	public static final String GLOBAL_SWITCH = "notify_push_switch";
	public static final String NETWORK_PERMISSION = "network_permission";

	/**
	 * Column names of the pushapp table, used for projections and ContentValues keys.
	 */
	public static class Column {
		public static final String _ID = "_id";
		public static final String PACKAGE = "package";
		public static final String SWITCH = "switch";
		public static final String IS_DIALOG_SHOWED = "dlg_show_time";
		public static final String SEEN = "seen";
		public static final String APP_NOTIFICATION_STATE = "app_notification_state"; // 应用的通知栏消息显示开关。
		public static final String SHOW_DIALOG_TIMESTAMP = "show_dialog_timestamp"; // 系统已经弹出服务协议框的时间戳。
	}

	/**
	 * Both isPushApp checks below look for this permission, the one a push client must hold to
	 * receive messages.
	 */
	public static final String PERMISSION_RECEIVE = "com.obtatec.cloud.permission.RECEIVE";
	public static final String PERMISSION_MODIFY = "com.obtatec.cloud.permission.CHANGE_RECORD";

	public static final String ACTION_TURN_MAIN_SWITCH_OFF = "gn.push.action.TURN_MAIN_SWITCH_OFF";
	public static final String ACTION_TURN_MAIN_SWITCH_ON = "gn.push.action.TURN_MAIN_SWITCH_ON";
	public static final String ACTION_ALTER_APP_SWITCH = "gn.push.action.ALTER_APP_SWITCH";
	public static final String ACTION_OPEN_ALL = "gn.push.action.OPEN_ALL";
	/**
	 * Unlike the other actions, this one uses the setup wizard's namespace rather than the gn.push
	 * prefix.
	 */
	public static final String ACTION_OPEN_ALL_SETUPWIZARD = "com.obtatec.setupwizard.SECURE_SERVICE";

	public static final String EXTRA_PACKAGE_NAME = "packagename";
	public static final String EXTRA_SWITCH = "switch";

	
    /**
     * 判断是否为push应用，该判断不会将push靠自身实现给过滤掉，但又能保证这个应用一定是具有manifest里权限声明的
     */

    public static final boolean isPushApp(final Context context,
            final String pkgName) {
        // An empty or null name returns false before any PackageManager call.
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        // A package must first have the receive permission granted.
        if (pm.checkPermission(PERMISSION_RECEIVE, pkgName) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        // The calling package itself is never counted, even when it holds the permission.
        if (pkgName.equals(context.getPackageName())) {
            return false;
        }

        PackageInfo pi = null;
        try {
            // Fetches the manifest's requested permissions to confirm the permission is declared,
            // not only granted.
            pi = pm.getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS);
            String[] permsList = pi.requestedPermissions;
            // A package that requests no permissions has a null array, which means false.
            if (permsList == null)
                return false;

            for (String perm : permsList) {
                if (PERMISSION_RECEIVE.equals(perm)) {
                    return true;
                }
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
