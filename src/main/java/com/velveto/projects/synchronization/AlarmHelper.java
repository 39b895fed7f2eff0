package com.velveto.projects.synchronization;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.velveto.projects.util.Utils;

/**
 * AlarmHelper
 * class responsible to create alarm using alarm service
 */
public class AlarmHelper {

	/**
	 * method used to start the sync service and schedule it to repeat at the configured sync interval
	 * @param context
	 * @return void
	 */
	public static void scheduleAlarm(Context context) {
		// A non-numeric interval throws and is caught below, so no alarm is set. An interval of
		// "15" gives 15 * 60 * 1000 = 900000 ms.
		try {
			//configured sync interval in minutes converted to milliseconds
			long repeatTime = Integer
					.parseInt(Utils.getConfigurableModel(context).content.sync.serversynctime)
					* 60 * 1000;
			Intent intentForService = new Intent(context,
					SynchronizationService.class);
			// One sync runs at once, and the alarm first fires only after one full interval.
			context.startService(intentForService);
			AlarmManager manager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// Request code 1 and this intent must match those in stopScheduledAlarm, or cancel
			// will not find this alarm.
			PendingIntent mPendingIntent = PendingIntent.getService(context, 1,
					intentForService, PendingIntent.FLAG_UPDATE_CURRENT);
			manager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + repeatTime, repeatTime, mPendingIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * method used to cancel the scheduled sync alarm
	 * @param context
	 * @return void
	 */
	public static void stopScheduledAlarm(Context context) {
		try {
			Intent intentForService = new Intent(context, SynchronizationService.class);
			AlarmManager manager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// Built the same way as in scheduleAlarm so that cancel matches the scheduled
			// PendingIntent.
			PendingIntent mPendingIntent = PendingIntent.getService(context, 1,
					intentForService, PendingIntent.FLAG_UPDATE_CURRENT);
			manager.cancel(mPendingIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
