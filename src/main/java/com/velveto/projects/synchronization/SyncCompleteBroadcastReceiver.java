/*
 * Receives broadcasts but takes no action on them, because its onReceive body is empty.
 */
package com.velveto.projects.synchronization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SyncCompleteBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

	}

}
