/*
 * Starts SynchronizationService, with "isStartedFromMainActivity" set to false, for any received
 * broadcast except boot-completed, but only while a Wi-Fi or mobile connection is active. Its
 * registration decides which broadcasts reach it.
 */
package com.velveto.projects.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velveto.projects.synchronization.SynchronizationService;

public class NetworkChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
		int status = NetUtils.getNetworkStatus(context);
		if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			if (status != NetUtils.NETWORK_STATUS_NOT_CONNECTED) {
				Intent serviceIntent = new Intent(context,
						SynchronizationService.class);
				serviceIntent.putExtra(
						"isStartedFromMainActivity",
						false);
				context.startService(serviceIntent);
				Utils.displayLog(NetworkChangeReceiver.class, "Sync service started from broadcast");
			}
		}
	}
}
