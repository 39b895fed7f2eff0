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
    private boolean showProgressDialog;
    private DBHelper dbHelper;
    private SharedPreferences preferences;
    private String mobileNo;
    private JSONObject jsonObject;
    private JSONObject jsonMobileNumber;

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
            jsonMobileNumber = new JSONObject();
            jsonMobileNumber.put("name", "All");
            usid = preferences.getString("token", "");
            mobileNo = preferences.getString("mobile_number", "");

            jsonMobileNumber.put("usid", usid);

            jsonMobileNumber.put("lastsynctime", dbHelper.getPPDetailsLastSyncTime(mobileNo));

            SharedPreferences preferences = context.getSharedPreferences("batchno", Context.MODE_PRIVATE);
            if (preferences == null) {
                jsonMobileNumber.put("batchno", "0");
                SharedPreferences.Editor editor = this.preferences.edit();
                editor.putInt("batchno", 0);
                editor.apply();
            } else {
                jsonMobileNumber.put("batchno", "" + this.preferences.getInt("batchno", 0));
            }
            jsonObject.put("getpplist", jsonMobileNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new BaseWebService(context, context.getString(R.string.apis_project_details), jsonObject.toString(), false, false, false, this);
    }

    @Override
    public void onSuccess(String response) {
        new ProjectTask().execute(response);
    }

    @Override
    public void onFailure(RetrofitError error) {
        if (showProgressDialog) {
            Utils.dismissProgressDialog(progressDialog);
        }
        projectListener.updateProjects(null, null);
    }

    private class ProjectTask extends AsyncTask<String, Void, Exception> {

        private ArrayList<ProjectModel> primaryProjectModels = new ArrayList<>();
        private ArrayList<ProjectModel> backupProjectModels = new ArrayList<>();

        @Override
        protected Exception doInBackground(String... strings) {

            //Reading the lastSyncTime, set down once the data is stored
            String lastSyncTime;
            try {
                JSONObject jsonObject = new JSONObject(strings[0]);
                lastSyncTime = jsonObject.getString("lastSyncTime");
            } catch (Exception e) {
                return e;
            }

            //Setting Json Data to db
            try {
                JSONObject jsonObject = new JSONObject(strings[0]);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("batchno", preferences.getInt("batchno", 0) + 1);
                editor.putBoolean("isMoreData", jsonObject.optBoolean("isMoreData"));
                editor.commit();
                JSONObject primary = jsonObject.getJSONObject("primary");
                JSONObject primaryProjs = primary.getJSONObject("projs");
                JSONArray projList = primaryProjs.getJSONArray("projList");

                for (int i = 0; i < projList.length(); i++) {
                    JSONObject jsonObject1 = projList.optJSONObject(i);
                    if (jsonObject1 != null) {
                        ProjectModel projectModel = null;
                        JSONObject details = jsonObject1.getJSONObject("details");
                        if (jsonObject1.optString("customField1").equals("TRANSMISSION")) {
                            projectModel = new ProjectModel(jsonObject1.optString("projId"), "", jsonObject1.optString("name"), "", "primary", "project", "", jsonObject1.optString("customField1"));
                        } else if (jsonObject1.optString("customField1").equals("SUBSTATION")) {
                            projectModel = new ProjectModel(jsonObject1.optString("projId"), "", jsonObject1.optString("name"), "", "primary", "project", "", jsonObject1.optString("customField1"));
                        } else {
                            projectModel = new ProjectModel(jsonObject1.optString("projId"), "", jsonObject1.optString("name"), "", "primary", "project", "", jsonObject1.optString("customField1"));
                        }
                        primaryProjectModels.add(projectModel);
                    }
                }

                JSONObject primaryPackages = primary.getJSONObject("packages");
                JSONArray packeages = primaryPackages.getJSONArray("packagesList");

                for (int i = 0; i < packeages.length(); i++) {
                    JSONObject jsonObject1 = packeages.optJSONObject(i);
                    if (jsonObject1 != null) {
                        Details details = getDetailsModel(jsonObject1.optString("details", "{}"));
                        ProjectModel projectModel = new ProjectModel(jsonObject1.optString("ppid"), jsonObject1.optString("projId"), jsonObject1.optString("packageId"), jsonObject1.optString("projName"), jsonObject1.optString("packageName"), "primary", "package", "", "", details, getHeadersArrayListModel(jsonObject1.optString("headers", "[]")), mobileNo, jsonObject1.optString("state"), jsonObject1.optString("priority"), 0, 1, jsonObject1.optString("details", "{}"), jsonObject1.optString("headers", "[]"), jsonObject1.optString("formId"));
                        Utils.displayLog(GetProjectListWebService.class, projectModel.packageName + ":" + projectModel.projectState);
                        primaryProjectModels.add(projectModel);
                        if (details.issues != null) {
                            addExistingIssuesImages(details.issues, jsonObject1.optString("ppid"), jsonObject1.optString("packageId"), jsonObject1.optString("projId"));
                        }
                    }
                }

                JSONObject secondaryJsonObject = jsonObject.getJSONObject("secondary");
                JSONObject backupProjs = secondaryJsonObject.getJSONObject("projs");
                JSONArray backupList = backupProjs.getJSONArray("projList");

                for (int i = 0; i < backupList.length(); i++) {
                    JSONObject jsonObject1 = backupList.optJSONObject(i);
                    if (jsonObject1 != null) {
                        ProjectModel projectModel = null;
                        JSONObject details = jsonObject1.getJSONObject("details");
                        if (jsonObject1.optString("customField1").equals("TRANSMISSION")) {
                            projectModel = new ProjectModel(jsonObject1.optString("projId"), "", jsonObject1.optString("name"), "", "backup", "project", "", jsonObject1.optString("customField1"));
                        } else {
                            // SUBSTATION, and any other type, as the same backup project
                            projectModel = new ProjectModel(jsonObject1.optString("projId"), "", jsonObject1.optString("name"), "", "backup", "project", "", jsonObject1.optString("customField1"));
                        }
                        backupProjectModels.add(projectModel);
                    }
                }

                JSONObject secondary1 = jsonObject.getJSONObject("secondary");
                JSONObject secondaryPackages1 = secondary1.getJSONObject("packages");
                JSONArray packeages1 = secondaryPackages1.getJSONArray("packagesList");

                for (int i = 0; i < packeages1.length(); i++) {
                    JSONObject jsonObject1 = packeages1.optJSONObject(i);
                    if (jsonObject1 != null) {
                        Details details = getDetailsModel(jsonObject1.optString("details", "{}"));
                        ProjectModel projectModel = new ProjectModel(jsonObject1.optString("ppid"), jsonObject1.optString("projId"), jsonObject1.optString("packageId"), jsonObject1.optString("projName"), jsonObject1.optString("packageName"), "backup", "package", "", "", details, getHeadersArrayListModel(jsonObject1.optString("headers", "[]")), mobileNo, jsonObject1.optString("state"), jsonObject1.optString("priority"), 1, 1, jsonObject1.optString("details", "{}"), jsonObject1.optString("headers", "[]"), jsonObject1.optString("formId"));
                        Utils.displayLog(GetProjectListWebService.class, projectModel.packageName + ":" + projectModel.projectState);
                        backupProjectModels.add(projectModel);
                        if (details.issues != null) {
                            addExistingIssuesImages(details.issues, jsonObject1.optString("ppid"), jsonObject1.optString("packageId"), jsonObject1.optString("projId"));
                        }
                    }
                }

            } catch (JSONException e) {
                return e;
            }
            if (primaryProjectModels.size() > 0) {
                dbHelper.addProjects(primaryProjectModels);
            }
            if (backupProjectModels.size() > 0) {
                dbHelper.addProjects(backupProjectModels);
            }
            dbHelper.putPPDetailsLastSyncTime(mobileNo, lastSyncTime);
            return null;
        }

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

            if (e == null && preferences.getBoolean("isMoreData", false)) {
                if (showProgressDialog) {
                    Utils.dismissProgressDialog(progressDialog);
                }
                GetProjectListWebService getProjectListWebService = new GetProjectListWebService(context, projectListener, showProgressDialog);
            } else {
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

    private ArrayList<Header> getHeadersArrayListModel(String jsonDetails) {
        Gson gson = new Gson();
        Header[] headers = gson.fromJson(jsonDetails, Header[].class);
        return new ArrayList<>(Arrays.asList(headers));
    }

    public interface ProjectListener {
        public void updateProjects(ArrayList<ProjectModel> primaryProjectModels, ArrayList<ProjectModel> backupProjectModels);
    }

}
