package com.velveto.projects.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velveto.projects.MainActivity;
import com.velveto.projects.R;
import com.velveto.projects.synchronization.AlarmHelper;
import com.velveto.projects.synchronization.SynchronizationService;
import com.velveto.projects.util.Constants;
import com.velveto.projects.util.NetUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * This is a splash screen Activity which display a logo and call sync API.
 * After successful sync call, it calls the MainActivity.
 */
public class SplashScreenActivity extends AppCompatActivity {
    private SharedPreferences preferences;
    private HandleSyncReceiver handleSyncReceiver;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Also runs on recreation, so the alarm is rescheduled, the sync call repeated and a new
        // receiver registered each time.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // Same preferences file ("pref_user") that HandleSyncReceiver reads the token from;
        // loadJsonFromAssets depends on this field being set first.
        preferences = getSharedPreferences(Constants.PREF_USER, MODE_PRIVATE);

        /*
        * Initiate load DynamicFields json and Configurable json in sharedPreferences.
        * */
        loadJsonFromAssets();

        /*
         * Schedule the alarm for calling synchronization service (sync-API)...
         * */

        AlarmHelper.scheduleAlarm(SplashScreenActivity.this);

    /*
    * For synchronization purpose only...
    * */
        callSyncAPI();

        // Only the online path relies on this receiver; offline, the delayed runnable navigates
        // instead. The action string must match the one checked in onReceive.
        handleSyncReceiver = new HandleSyncReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(
                handleSyncReceiver, new IntentFilter("com.action.splash.sync"));
    }

    /*
    * Load JSON of DynamicFields from raw folder.
    * This is executed only while it is not yet stored in sharedPreferences.
    * */
    private void loadJsonFromAssets() {
        String dynamicFieldJson;
        String configurationJson;
        InputStream dynamicFieldStream = null;
        InputStream configurationStream = null;
        // Only the dynamic-fields key is checked, though both JSON keys are written together. If
        // reading fails, nothing is stored and the load is retried on the next launch.
        if (!preferences.contains(Constants.PREF_USER_DYNAMIC_FIELD_JSON)) {
            try {
                /**
                 * For DynamicFields JSON...
                 * */
                dynamicFieldStream = getResources().openRawResource(R.raw.raw);
                // The buffer is sized from available(), which is taken as the full length of the
                // raw resource.
                byte[] buffer = new byte[dynamicFieldStream.available()];
                dynamicFieldStream.read(buffer);
                dynamicFieldJson = new String(buffer, "UTF-8");

                /**
                 * Configurable Json...
                 */
                configurationStream = getResources().openRawResource(R.raw.downloadappconfiguration);
                byte[] buffer2 = new byte[configurationStream.available()];
                configurationStream.read(buffer2);
                configurationJson = new String(buffer2, "UTF-8");

                // commit() writes synchronously, so both JSON values are stored before the sync
                // call starts.
                SharedPreferences.Editor editor = getSharedPreferences(
                        Constants.PREF_USER, MODE_PRIVATE).edit();
                editor.putString(Constants.PREF_USER_DYNAMIC_FIELD_JSON, dynamicFieldJson);
                editor.putString(Constants.PREF_USER_CONFIGURABLE_DATA_JSON, configurationJson);
                editor.commit();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Each stream is closed in its own try, so a failure closing the first still
                // closes the second.
                if (dynamicFieldStream != null) {
                    try {
                        dynamicFieldStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (configurationStream != null) {
                    try {
                        configurationStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * It checks for available Internet connectivity, then call SynchronizationService
     * else, after a delay, it opens the Login Activity or the MainActivity depending on the token.
     *
     */
    private void callSyncAPI() {
        // When online, navigation waits for the sync broadcast handled by HandleSyncReceiver. When
        // offline, it always waits a fixed 3500 ms.
        if (NetUtils.isNetworkAvailable(this)) {
            startService(new Intent(this, SynchronizationService.class));
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    Intent intent;
                    // A missing or empty token sends the user to login.
                    if (TextUtils.isEmpty(preferences.getString(Constants.PREF_USER_TOKEN, ""))) {
                        intent = new Intent(getApplicationContext(), LoginActivity.class);
                    } else {
                        intent = new Intent(getApplicationContext(), MainActivity.class);
                    }
                    startActivity(intent);
                    // Removes the splash screen so Back does not return to it.
                    finish();
                }
            }, 3500L);
        }
    }

    @Override
    protected void onDestroy() {
        // onReceive may already have unregistered this receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(handleSyncReceiver);
        // The offline delay must not open the next screen once this one is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * It is an inner class, Which checks for Synchronization task Success.
     * If sync task gets success then it open either MainActivity or LoginActivity
     * depends on authentication.
     */
    private class HandleSyncReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters first, so a second sync broadcast cannot start navigation twice.
            LocalBroadcastManager.getInstance(SplashScreenActivity.this)
                    .unregisterReceiver(handleSyncReceiver);
            if (intent.getAction().equals("com.action.splash.sync")) {
                Intent launchIntent;
                SharedPreferences sharedPreferences = context.getSharedPreferences(
                        Constants.PREF_USER, Context.MODE_PRIVATE);
                String token = sharedPreferences.getString(Constants.PREF_USER_TOKEN, "");
                if (TextUtils.isEmpty(token)) {
                    launchIntent = new Intent(context.getApplicationContext(), LoginActivity.class);
                } else {
                    launchIntent = new Intent(context.getApplicationContext(), MainActivity.class);
                }
                // clear the back stack
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // NEW_TASK is set because the receiver's Context is used rather than the Activity.
                context.startActivity(launchIntent);
                // Finishes the outer splash Activity, not the receiver.
                finish();
            }
        }
    }

}
