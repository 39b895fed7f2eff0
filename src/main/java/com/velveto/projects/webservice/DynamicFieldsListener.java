/*
 * Handles the dynamic-fields sync reply as the second link in a sync chain. It stores a non-empty
 * reply and its "lastsynctime" in pref_user the same way ConfigurableListener does, and then moves
 * to the project list whether or not the reply was usable. With a logged-in user it fetches
 * projects without a progress dialog and acts as the ProjectListener itself. After updateProjects
 * it broadcasts and starts ImageDownloadService. Without a login it ends the chain by clearing
 * SynchronizationService.isSyncRunning.
 */
package com.velveto.projects.webservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velveto.projects.AndraGovernmentApp;
import com.velveto.projects.db.DBHelper;
import com.velveto.projects.model.ProjectModel;
import com.velveto.projects.synchronization.ImageDownloadService;
import com.velveto.projects.synchronization.SynchronizationService;
import com.velveto.projects.util.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class DynamicFieldsListener implements GetSycDataWebService.SyncListener, GetProjectListWebService.ProjectListener {

    private Context context;
    private SharedPreferences sharedPreferences;
    private DBHelper dbHelper;

    public DynamicFieldsListener(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        // The application context must be an AndraGovernmentApp, or this cast throws
        // ClassCastException.
        dbHelper = ((AndraGovernmentApp) context.getApplicationContext()).getDatabaseHelper();
    }

    @Override
    public void syncSuccessful(String jsonString) {
        try {
            Utils.displayLog(getClass(), "Response SYC API: " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            // Only a reply whose "content" is non-empty after checkNullability replaces the stored
            // dynamic-field JSON; missing keys throw and are ignored.
            if (!TextUtils.isEmpty(Utils.checkNullability(jsonObject.getString("content")))) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("pref_user_dynamic_field_json", jsonString);
                editor.putString("pref_user_dynamic_last_sync_time", jsonObject.getString("lastsynctime"));
                editor.apply();
            }
        } catch (Exception ignore) {
        }
        // Outside the try, so parse errors still continue the chain.
        startProjectListSync();
    }

    @Override
    public void syncUnSuccessful() {
        Utils.displayLog(getClass(), "Response SYNC Unsuccessful");
        startProjectListSync();
    }

    private void startProjectListSync() {
        // The project list request is made only for a logged-in user, as the DB reports it.
        if (dbHelper.isUserLogin()) {
            new GetProjectListWebService(context, this, false);
        } else {
            // No further step runs on this branch, so the running flag is cleared here before
            // receivers are told.
            SynchronizationService.isSyncRunning = false;
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.action.main.sync_submit_details"));
        }
    }

    @Override
    public void updateProjects(ArrayList<ProjectModel> primaryProjectModels, ArrayList<ProjectModel> backupProjectModels) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.action.main.sync_pp_details"));
        startImageDownloadService();
    }

    private void startImageDownloadService() {
        Intent intent = new Intent(context, ImageDownloadService.class);
        // Started with the plain context, with no extras in the intent.
        context.startService(intent);
    }

}
