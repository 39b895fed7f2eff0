package com.velveto.projects.webservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.velveto.projects.R;
import com.velveto.projects.util.Constants;
import com.velveto.projects.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

/**
 * Webservice class to sync one config file from the server: "appconfig" or "dynfields".
 * It runs from a Service, so it shows no dialogs, and it calls its listener back exactly once,
 * offline too.
 */
public class GetSycDataWebService implements ResponseListener {

    private SyncListener syncListener;

    /**
     * Request body is {"syncdata":{"syncdataname","lastsynctime","usid"}}; lastsynctime is the one
     * stored for that file ("0" if none), usid the stored token ("" if none).
     */
    public GetSycDataWebService(Context context, SyncListener syncListener, String name) {
        this.syncListener = syncListener;
        SharedPreferences preferences = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);

        JSONObject syncRequest = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("syncdataname", name);
            jsonObject.put("lastsynctime", preferences.getString(Constants.APPCONFIG.equals(name)
                    ? Constants.PREF_USER_CONFIGURABLE_LAST_SYNC_TIME
                    : Constants.PREF_USER_DYNAMIC_LAST_SYNC_TIME, "0"));
            jsonObject.put("usid", preferences.getString("token", ""));
            syncRequest.put("syncdata", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new BaseWebService(context, context.getString(R.string.apis_sync_data), syncRequest.toString(),
                false, false, false, this);
    }

    @Override
    public void onSuccess(String response) {
        syncListener.syncSuccessful(response);
    }

    @Override
    public void onFailure(RetrofitError error) {
        Utils.displayLog(getClass(), "Sync data request failed");
        syncListener.syncUnSuccessful();
    }

    public interface SyncListener {
        void syncSuccessful(String json);

        void syncUnSuccessful();
    }

}
