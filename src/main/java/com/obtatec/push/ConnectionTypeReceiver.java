/*
 * On each connectivity broadcast it checks the active network. When that network is connected and
 * the factory returns a GioneeRomAgent, it calls notifyService, which runs the agent's time,
 * storage and network checks.
 */
package com.obtatec.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obtatec.cloud.gpe.utils.LogUtils;

public class ConnectionTypeReceiver extends BroadcastReceiver {
	private static final String TAG = ConnectionTypeReceiver.class
			.getSimpleName();

	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if ((networkInfo != null) && (networkInfo.isConnected())) {
			PushAgent pushAgent = PushAgentFactory.getInstance(context);
			// ExternalRomAgent has no notifyService, so only a GioneeRomAgent reacts here.
			if (pushAgent instanceof GioneeRomAgent) {
				LogUtils.d(TAG, "GioneeRomAgent!");
				((GioneeRomAgent) pushAgent).notifyService();
			}
		} else {
			LogUtils.d(TAG, "Not Connected!");
		}
	}
}
