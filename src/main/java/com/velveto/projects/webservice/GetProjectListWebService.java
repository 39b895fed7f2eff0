/*
 * Downloads the project and package list in batches and stores it in the database. The constructor
 * builds a "getpplist" request from the stored token, the DB's last sync time for the mobile
 * number, and the current "batchno" preference, then sends it without any BaseWebService dialogs.
 * ProjectTask parses the reply off the main thread into primary and backup ProjectModel lists,
 * writes them and their issue image references to the DB, advances "batchno" and saves
 * "isMoreData". Its onPostExecute either starts a new instance for the next batch or resets
 * "batchno" to 0 and calls updateProjects, so only the last batch's lists reach the listener.
 */
package com.velveto.projects.webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.velveto.projects.AndraGovernmentApp;
import com.velveto.projects.R;
import com.velveto.projects.db.DBHelper;
import com.velveto.projects.dynamicfiedsmodels.Header;
import com.velveto.projects.model.ProjectModel;
import com.velveto.projects.projectmodel.Details;
import com.velveto.projects.projectmodel.Issue;
import com.velveto.projects.util.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

public class GetProjectListWebService implements ResponseListener {

    private Context context;
    private ProjectListener projectListener;
    private ProgressDialog progressDialog;
    /**
     * Controls both showing and dismissing the dialog, and is passed on to each follow-up batch
     * request.
     */
    private boolean showProgressDialog;
    private DBHelper dbHelper;
    private SharedPreferences preferences;
    /**
     * Keys the last sync time, the stored projects and the issue image rows in the DB.
     */
    private String mobileNo;
    private JSONObject jsonObject;
    private JSONObject ppListJson;

    public GetProjectListWebService(Context context, ProjectListener projectListener, boolean showProgressDialog) {
        this.projectListener = projectListener;
        this.context = context;
        this.showProgressDialog = showProgressDialog;
        dbHelper = ((AndraGovernmentApp) context.getApplicationContext()).getDatabaseHelper();
        preferences = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        if (showProgressDialog) {
            progressDialog = ProgressDialog.show(context, context.getString(R.string.app_name), context.getString(R.string.please_wait));
        }

        String usid = "";
        jsonObject = new JSONObject();

        try {
            ppListJson = new JSONObject();
            ppListJson.put("name", "All");
            // The stored "token" is sent as usid; it is an empty string when not set.
            usid = preferences.getString("token", "");
            mobileNo = preferences.getString("mobile_number", "");

            ppListJson.put("usid", usid);

            // Sync time is tracked per mobile number, so each user resumes from their own last
            // sync.
            ppListJson.put("lastsynctime", dbHelper.getPPDetailsLastSyncTime(mobileNo));

            SharedPreferences batchPreferences = context.getSharedPreferences("batchno", Context.MODE_PRIVATE);
            if (batchPreferences == null) {
                ppListJson.put("batchno", "0");
                SharedPreferences.Editor editor = this.preferences.edit();
                editor.putInt("batchno", 0);
                editor.apply();
            } else {
                // The value comes from pref_user (the "batchno" file above is not read for it) and
                // is sent as a string. For example, after two batches stored in one run, it sends
                // "2".
                ppListJson.put("batchno", "" + this.preferences.getInt("batchno", 0));
            }
            jsonObject.put("getpplist", ppListJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // All flags are false, so no offline, success or failure dialog appears; every failure
        // reaches onFailure quietly.
        new BaseWebService(context, context.getString(R.string.apis_project_details), jsonObject.toString(), false, false, false, this);
    }

    @Override
    public void onSuccess(String response) {
        // Parsing and DB writes run in ProjectTask; the progress dialog stays up until its
        // onPostExecute.
        new ProjectTask().execute(response);
    }

    @Override
    public void onFailure(RetrofitError error) {
        // A failed request ends the batch run. updateProjects(null, null) tells the listener that
        // no lists are available, and "batchno" is not reset on this path.
        if (showProgressDialog) {
            Utils.dismissProgressDialog(progressDialog);
        }
        projectListener.updateProjects(null, null);
    }

    /**
     * Returns the exception instead of throwing, so onPostExecute on the main thread decides the
     * next step; null means the batch was stored.
     */
    private class ProjectTask extends AsyncTask<String, Void, Exception> {

        /**
         * Fresh lists per task, so each batch reports only its own models.
         */
        private ArrayList<ProjectModel> primaryProjectModels = new ArrayList<>();
        private ArrayList<ProjectModel> backupProjectModels = new ArrayList<>();

        @Override
        protected Exception doInBackground(String... strings) {

            //Reading the lastSyncTime, set down once the data is stored
            String lastSyncTime;
            try {
                // If "lastSyncTime" is missing, the task returns before any preference or DB
                // change.
                JSONObject jsonObject = new JSONObject(strings[0]);
                lastSyncTime = jsonObject.getString("lastSyncTime");
            } catch (Exception e) {
                return e;
            }

            //Setting Json Data to db
            try {
                JSONObject jsonObject = new JSONObject(strings[0]);
                SharedPreferences.Editor editor = preferences.edit();
                // The batch number is advanced and "isMoreData" (false when absent) is saved with
                // commit before parsing. commit writes synchronously, so onPostExecute reads the
                // new value. Both happen even if parsing fails afterwards.
                editor.putInt("batchno", preferences.getInt("batchno", 0) + 1);
                editor.putBoolean("isMoreData", jsonObject.optBoolean("isMoreData"));
                editor.commit();
                JSONObject primary = jsonObject.getJSONObject("primary");
                JSONObject primaryProjs = primary.getJSONObject("projs");
                JSONArray projList = primaryProjs.getJSONArray("projList");

                // Entries that are not JSON objects give null from optJSONObject and are skipped.
                for (int i = 0; i < projList.length(); i++) {
                    JSONObject projectJsonObject = projList.optJSONObject(i);
                    if (projectJsonObject != null) {
                        ProjectModel projectModel = null;
                        // A project without a "details" object throws, and the whole batch ends as
                        // an error.
                        JSONObject details = projectJsonObject.getJSONObject("details");
                        if (projectJsonObject.optString("customField1").equals("TRANSMISSION")) {
                            // Project rows have no parent id, group "primary", kind "project", and
                            // carry customField1 as the type.
                            projectModel = new ProjectModel(projectJsonObject.optString("projId"), "", projectJsonObject.optString("name"), "", "primary", "project", "", projectJsonObject.optString("customField1"));
                        } else if (projectJsonObject.optString("customField1").equals("SUBSTATION")) {
                            projectModel = new ProjectModel(projectJsonObject.optString("projId"), "", projectJsonObject.optString("name"), "", "primary", "project", "", projectJsonObject.optString("customField1"));
                        } else {
                            projectModel = new ProjectModel(projectJsonObject.optString("projId"), "", projectJsonObject.optString("name"), "", "primary", "project", "", projectJsonObject.optString("customField1"));
                        }
                        primaryProjectModels.add(projectModel);
                    }
                }

                JSONObject primaryPackages = primary.getJSONObject("packages");
                JSONArray primaryPackagesList = primaryPackages.getJSONArray("packagesList");

                for (int i = 0; i < primaryPackagesList.length(); i++) {
                    JSONObject packageJsonObject = primaryPackagesList.optJSONObject(i);
                    if (packageJsonObject != null) {
                        // Missing "details" or "headers" default to "{}" and "[]", so Gson gets
                        // valid JSON and headers become an empty list.
                        Details details = getDetailsModel(packageJsonObject.optString("details", "{}"));
                        // Package rows keep the raw details and headers JSON beside the parsed
                        // models. This call differs from the backup loop only in the int after
                        // priority: 0 here, 1 there.
                        ProjectModel projectModel = new ProjectModel(packageJsonObject.optString("ppid"), packageJsonObject.optString("projId"), packageJsonObject.optString("packageId"), packageJsonObject.optString("projName"), packageJsonObject.optString("packageName"), "primary", "package", "", "", details, getHeadersArrayListModel(packageJsonObject.optString("headers", "[]")), mobileNo, packageJsonObject.optString("state"), packageJsonObject.optString("priority"), 0, 1, packageJsonObject.optString("details", "{}"), packageJsonObject.optString("headers", "[]"), packageJsonObject.optString("formId"));
                        Utils.displayLog(GetProjectListWebService.class, projectModel.packageName + ":" + projectModel.projectState);
                        primaryProjectModels.add(projectModel);
                        // Issue images are written to the DB during parsing, so a later parse
                        // error can leave these rows while no projects are added.
                        if (details.issues != null) {
                            addExistingIssuesImages(details.issues, packageJsonObject.optString("ppid"), packageJsonObject.optString("packageId"), packageJsonObject.optString("projId"));
                        }
                    }
                }

                // Both "primary" and "secondary" must be present; a reply missing either fails the
                // whole batch.
                JSONObject secondaryJsonObject = jsonObject.getJSONObject("secondary");
                JSONObject backupProjs = secondaryJsonObject.getJSONObject("projs");
                JSONArray backupList = backupProjs.getJSONArray("projList");

                for (int i = 0; i < backupList.length(); i++) {
                    JSONObject projectJsonObject = backupList.optJSONObject(i);
                    if (projectJsonObject != null) {
                        ProjectModel projectModel = null;
                        JSONObject details = projectJsonObject.getJSONObject("details");
                        if (projectJsonObject.optString("customField1").equals("TRANSMISSION")) {
                            // Backup projects use group "backup" with the same fields as the
                            // primary rows.
                            projectModel = new ProjectModel(projectJsonObject.optString("projId"), "", projectJsonObject.optString("name"), "", "backup", "project", "", projectJsonObject.optString("customField1"));
                        } else {
                            // SUBSTATION, and any other type, as the same backup project
                            projectModel = new ProjectModel(projectJsonObject.optString("projId"), "", projectJsonObject.optString("name"), "", "backup", "project", "", projectJsonObject.optString("customField1"));
                        }
                        backupProjectModels.add(projectModel);
                    }
                }

                JSONObject secondary = jsonObject.getJSONObject("secondary");
                JSONObject secondaryPackages = secondary.getJSONObject("packages");
                JSONArray backupPackagesList = secondaryPackages.getJSONArray("packagesList");

                for (int i = 0; i < backupPackagesList.length(); i++) {
                    JSONObject packageJsonObject = backupPackagesList.optJSONObject(i);
                    if (packageJsonObject != null) {
                        Details details = getDetailsModel(packageJsonObject.optString("details", "{}"));
                        ProjectModel projectModel = new ProjectModel(packageJsonObject.optString("ppid"), packageJsonObject.optString("projId"), packageJsonObject.optString("packageId"), packageJsonObject.optString("projName"), packageJsonObject.optString("packageName"), "backup", "package", "", "", details, getHeadersArrayListModel(packageJsonObject.optString("headers", "[]")), mobileNo, packageJsonObject.optString("state"), packageJsonObject.optString("priority"), 1, 1, packageJsonObject.optString("details", "{}"), packageJsonObject.optString("headers", "[]"), packageJsonObject.optString("formId"));
                        Utils.displayLog(GetProjectListWebService.class, projectModel.packageName + ":" + projectModel.projectState);
                        backupProjectModels.add(projectModel);
                        if (details.issues != null) {
                            addExistingIssuesImages(details.issues, packageJsonObject.optString("ppid"), packageJsonObject.optString("packageId"), packageJsonObject.optString("projId"));
                        }
                    }
                }

            } catch (JSONException e) {
                return e;
            }
            // Projects are added only after both sections parse without error, and empty lists are
            // skipped.
            if (primaryProjectModels.size() > 0) {
                dbHelper.addProjects(primaryProjectModels);
            }
            if (backupProjectModels.size() > 0) {
                dbHelper.addProjects(backupProjectModels);
            }
            // Written after the projects, so the next request's lastsynctime is this batch's time.
            dbHelper.putPPDetailsLastSyncTime(mobileNo, lastSyncTime);
            return null;
        }

        /**
         * For each issue, every non-empty pic1 to pic3 becomes one DB row marked "1". For example,
         * an issue with only pic1 and pic3 set adds two rows.
         */
        private void addExistingIssuesImages(ArrayList<Issue> issues, String ppId, String packageId, String projId) {
            if (issues != null) {
                for (int i = 0; i < issues.size(); i++) {
                    if (!TextUtils.isEmpty(Utils.checkNullability(issues.get(i).pics.pic1))) {
                        dbHelper.addExistingIssueImages(ppId, packageId, projId, mobileNo, issues.get(i).pics.pic1, "1");
                    }
                    if (!TextUtils.isEmpty(Utils.checkNullability(issues.get(i).pics.pic2))) {
                        dbHelper.addExistingIssueImages(ppId, packageId, projId, mobileNo, issues.get(i).pics.pic2, "1");
                    }
                    if (!TextUtils.isEmpty(Utils.checkNullability(issues.get(i).pics.pic3))) {
                        dbHelper.addExistingIssueImages(ppId, packageId, projId, mobileNo, issues.get(i).pics.pic3, "1");
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(Exception e) {
            super.onPostExecute(e);
            if (e != null) {
                e.printStackTrace();
            }

            // A next batch starts only if this batch stored without error and the server said more
            // data exists. For example, isMoreData true then false means two requests with batchno
            // 0 and 1; then batchno goes back to 0 and the listener gets the second batch's lists.
            if (e == null && preferences.getBoolean("isMoreData", false)) {
                if (showProgressDialog) {
                    // Dismissed before the next instance, which shows its own dialog when the flag
                    // is set.
                    Utils.dismissProgressDialog(progressDialog);
                }
                new GetProjectListWebService(context, projectListener, showProgressDialog);
            } else {
                // Reset on both the final batch and an error, so the next full sync starts from
                // batch 0. After an error the lists hold whatever was parsed before it.
                preferences.edit().putInt("batchno", 0).apply();
                projectListener.updateProjects(primaryProjectModels, backupProjectModels);
                if (showProgressDialog) {
                    Utils.dismissProgressDialog(progressDialog);
                }
            }
        }
    }

    private Details getDetailsModel(String jsonDetails) {
        Gson gson = new Gson();
        return gson.fromJson(jsonDetails, Details.class);
    }

    private ArrayList<Header> getHeadersArrayListModel(String jsonHeaders) {
        Gson gson = new Gson();
        // Gson parses the array, and it is wrapped in a new ArrayList so the result can be
        // changed, unlike Arrays.asList alone.
        Header[] headers = gson.fromJson(jsonHeaders, Header[].class);
        return new ArrayList<>(Arrays.asList(headers));
    }

    public interface ProjectListener {
        /**
         * Called with null lists when the request fails, and otherwise with the last batch's
         * primary and backup models.
         */
        public void updateProjects(ArrayList<ProjectModel> primaryProjectModels, ArrayList<ProjectModel> backupProjectModels);
    }

}
