/*
 * Handles the reply of the configurable-data sync and then moves on to the next sync step. A reply
 * with non-empty "content" is saved whole in pref_user along with its "lastsynctime". Whether or
 * not the sync worked or parsed, it broadcasts the splash sync action and starts the "dynfields"
 * sync, with DynamicFieldsListener handling that reply.
 */
package com.velveto.projects.webservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velveto.projects.util.Utils;

import org.json.JSONObject;

public class ConfigurableListener implements GetSycDataWebService.SyncListener {

    private Context context;
    private SharedPreferences sharedPreferences;

    public ConfigurableListener(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
    }

    @Override
    public void syncSuccessful(String jsonString) {
        try {
            Utils.displayLog(getClass(), "Response SYNC API: " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            // A missing "content" or "lastsynctime" key throws here and is swallowed, leaving the
            // previously stored JSON and time unchanged.
            if (!TextUtils.isEmpty(Utils.checkNullability(jsonObject.getString("content")))) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("pref_user_configurable_data_json", jsonString);
                editor.putString("pref_user_configurable_last_sync_time", jsonObject.getString("lastsynctime"));
                editor.apply();
            }
        } catch (Exception ignore) {
        }
        // Called outside the try, so a parse failure does not stop the sync chain.
        callDynamicFieldApi();
    }

    @Override
    public void syncUnSuccessful() {
        Utils.displayLog(getClass(), "Response SYNC Unsuccessful");
        callDynamicFieldApi();
    }

    private void callDynamicFieldApi() {
        // Receivers of the splash action are notified before the dynamic-fields request is sent,
        // not after it completes.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.action.splash.sync"));
        new GetSycDataWebService(context, new DynamicFieldsListener(context), "dynfields");
    }

}
