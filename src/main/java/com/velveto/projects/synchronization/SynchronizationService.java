package com.velveto.projects.synchronization;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velveto.projects.R;
import com.velveto.projects.util.NetUtils;
import com.velveto.projects.webservice.ConfigurableListener;
import com.velveto.projects.webservice.GetSycDataWebService;

/**
 * SynchronizationService
 * class used as a master service if there is internet it will call
 * {@link GetSycDataWebService} with a {@link ConfigurableListener} to sync the details from server
 */
public class SynchronizationService extends IntentService {
	/**
	 * boolean variable for is sync running
	 */
	public static boolean isSyncRunning = false;

	public SynchronizationService() {
		super("SynchronizationService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (NetUtils.isNetworkAvailable(this)) {
			// A missing extra counts as an automatic start, so only those send the sync-started
			// broadcast. A null intent sends none.
			if (intent != null && !intent.getBooleanExtra("isStartedFromMainActivity", false)) {
				LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.action.main.andhra_app_sync_started"));
			}
			// Set before the config request. ImageDownloadService clears it on every exit.
			isSyncRunning = true;
			new GetSycDataWebService(this, new ConfigurableListener(this), "appconfig");
		} else {
			if (intent != null && intent.getBooleanExtra("isStartedFromMainActivity", false)) {
				// onHandleIntent runs on a worker thread, so the Toast is posted to the main
				// looper. Only a sync started from the main activity shows it.
				new Handler(getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(SynchronizationService.this, R.string.msg_sync_internet_not_available, Toast.LENGTH_SHORT).show();
					}
				});
			}
			isSyncRunning = false;
			//sending broadcast message to the main activity
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.action.main.sync_submit_details"));
		}
	}
}
