/*
 * Chooses and caches one PushAgent for the process. On the first call it initializes SDK logging,
 * then checks whether the message-center package is installed as a system app. If it is, the call
 * builds a GioneeRomAgent, and otherwise an ExternalRomAgent.
 */
package com.obtatec.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.obtatec.cloud.gpe.utils.LogConfig;
import com.obtatec.cloud.gpe.utils.LogUtils;

public class PushAgentFactory {

	private static final String TAG = PushAgentFactory.class.getSimpleName();

	private static PushAgent sPushAgent;

	/**
	 * Synchronized so concurrent first calls create a single agent; only the first caller's
	 * context is used, and later contexts are ignored.
	 */
	public static final synchronized PushAgent getInstance(Context context) {
		if (sPushAgent == null) {
			LogConfig.init(context, LogConfig.Type.SDK);
			if (isGioneeRom(context)) {
				LogUtils.d(TAG, "GioneeRomAgent");
				sPushAgent = new GioneeRomAgent(context);
			} else {
				LogUtils.d(TAG, "ExternalRomAgent");
				sPushAgent = new ExternalRomAgent(context);
			}
		}
		return sPushAgent;
	}

	private static final boolean isGioneeRom(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			// Any failure, including NameNotFoundException when the package is absent, falls to
			// the catch and selects ExternalRomAgent.
			ApplicationInfo info = pm.getApplicationInfo(
					"com.obtatec.cloud.gpe", 0);
			if (info == null) {
				return false;
			}
			if (isSystemApp(info)) {
				return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	private static final boolean isSystemApp(ApplicationInfo info) {
		return (info.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
	}

}
