/*
 * Sends a project-detail request to the server and, when the reply is usable, stores the primary
 * and backup projects and packages it carries in the local database. The constructor sends the
 * request at once, with this object as the response listener. onSuccess either reports failure
 * straight away or hands the raw reply to ProjectTask, which parses it in the background.
 * ProjectTask fills two lists and writes issue images while it reads packages. It then saves both
 * lists and the last sync time, and its onPostExecute tells the listener the outcome. The progress
 * dialog, the mobile number and the database helper are fields shared by the outer class and the
 * task.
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
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

/**
 * Webservice class to get All the project packages
 */
public class ProjectPackageSubmitWebService implements ResponseListener {
    /**
     * Receives the outcome: projectUpdated after a fully stored reply, projectNotUpdated on a
     * network failure, a FAILURE status or an error in ProjectTask.
     */
    private ProjectPackageSubmitListener projectPackageSubmitListener;
    private Context context;
    /**
     * Read once in the constructor from the "pref_user" preferences, and empty when the key is
     * missing; it is stamped on every package and issue-image row and keys the saved sync time.
     */
    private String mobileNo;
    private SharedPreferences preferences;
    private DBHelper dbHelper;
    /**
     * Created only when showDialog is true, and every dismiss call is guarded by the same flag, so
     * a null dialog is never dismissed.
     */
    private ProgressDialog progressDialog;
    private boolean showDialog;

    public ProjectPackageSubmitWebService(Context context, String requestString, ProjectPackageSubmitListener
            projectPackageSubmitListener, boolean showDialog) {
        this.projectPackageSubmitListener = projectPackageSubmitListener;
        this.context = context;
        this.showDialog = showDialog;
        preferences = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        mobileNo = preferences.getString("mobile_number", "");

        if (showDialog)
            progressDialog = ProgressDialog.show(context, context.getString(R.string.app_name), context.getString(R.string.please_wait));

        // The helper comes from the application object, so the context's application must be an
        // AndraGovernmentApp or this cast throws ClassCastException.
        dbHelper = ((AndraGovernmentApp) context.getApplicationContext()).getDatabaseHelper();

        // Sent last, after every field is set, because this object is passed as the listener and
        // its callbacks read those fields; requestString is handed to BaseWebService as given.
        new BaseWebService(context, context.getString(R.string.apis_submit_project_details), requestString,
                false, false, false, this);
    }

    /**
     * A reply whose result.status equals FAILURE in any letter case, for example "failure", is
     * reported at once and nothing is written; every other reply, including one with no result
     * object, goes to ProjectTask for parsing and storage.
     */
    @Override
    public void onSuccess(String response) {
        if (showDialog)
            Utils.dismissProgressDialog(progressDialog);

        // Parsed here only to read the status; ProjectTask parses the same string again with
        // org.json.
        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(response).getAsJsonObject();
        JsonObject result = object.getAsJsonObject("result");
        if (result != null) {
            JsonElement status = result.get("status");
            if (status.getAsString().equalsIgnoreCase("FAILURE")) {
                projectPackageSubmitListener.projectNotUpdated();
            } else {
                new ProjectTask().execute(response);
            }
        } else
            new ProjectTask().execute(response);
    }

    /**
     * Ends the same way as a FAILURE status, with nothing written to the database.
     */
    @Override
    public void onFailure(RetrofitError error) {
        if (showDialog)

            Utils.dismissProgressDialog(progressDialog);
        projectPackageSubmitListener.projectNotUpdated();
    }

    // To get the details model
    private Details getDetailsModel(String jsonString) {
        // A new Gson per call; the fallback text "{}" yields a Details whose fields keep their
        // initial values.
        Gson gson = new Gson();
        return gson.fromJson(jsonString, Details.class);
    }

    // To get the headers array list model
    private ArrayList<Header> getHeadersArrayListModel(String jsonString) {
        Header[] headers;
        Gson gson = new Gson();
        // Gson maps a JSON array to Header[]; the fallback "[]" gives an empty array and so an
        // empty list that can still be added to.
        headers = gson.fromJson(jsonString, Header[].class);
        return new ArrayList<>(Arrays.asList(headers));
    }

    /**
     * AsyncTask that stores the returned projects and packages
     */
    private class ProjectTask extends AsyncTask<String, Void, Exception> {
        /**
         * A new ProjectTask is created for each reply, so both lists start empty; they are filled
         * while parsing and written to the database only after the whole reply has parsed.
         */
        private ArrayList<ProjectModel> primaryProjectModels = new ArrayList<>();
        private ArrayList<ProjectModel> backupProjectModels = new ArrayList<>();

        @Override
        protected Exception doInBackground(String... params) {
            // The sync time is read first, in its own try. A reply without "lastSyncTime" fails
            // the task before any project is read. It is saved only once the projects are stored,
            // so it stays as it was if the parsing below fails.
            String lastSyncTime;
            try {
                JSONObject jsonObject = new JSONObject(params[0]);
                lastSyncTime = jsonObject.getString("lastSyncTime");
            } catch (Exception e) {
                return e;
            }

            // Second parse of the same text; any JSONException from here on returns before
            // addProjects runs or the sync time is saved.
            try {
                JSONObject jsonObject = new JSONObject(params[0]);

                // Primary projects and packages
                JSONObject primaryJsonObject = jsonObject.getJSONObject("primary");

                // A reply lacking primary, projs or projList throws here, so no project or package
                // from either section is stored.
                JSONObject projectsPrimaryJsonObject = primaryJsonObject.getJSONObject("projs");
                JSONArray projectPrimaryJsonArray = projectsPrimaryJsonObject.getJSONArray("projList");

                for (int i = 0; i < projectPrimaryJsonArray.length(); i++) {
                    // optJSONObject returns null for an entry that is not an object, so such
                    // entries are skipped instead of failing the task.
                    JSONObject projectPrimaryJsonObject = projectPrimaryJsonArray.optJSONObject(i);
                    if (projectPrimaryJsonObject != null) {
                        // Throws if the project has no details
                        projectPrimaryJsonObject.getJSONObject("details");
                        ProjectModel primaryProjectModel;
                        if (projectPrimaryJsonObject.optString("customField1").equals("TRANSMISSION")) {
                            primaryProjectModel = new ProjectModel(projectPrimaryJsonObject
                                    .optString
                                            ("projId"),
                                    "", projectPrimaryJsonObject.optString("name"), "", "primary",
                                    "project", "", projectPrimaryJsonObject.optString("customField1"));
                        } else if (projectPrimaryJsonObject.optString("customField1").equals("SUBSTATION")) {
                            primaryProjectModel = new ProjectModel(projectPrimaryJsonObject
                                    .optString
                                            ("projId"),
                                    "", projectPrimaryJsonObject.optString("name"), "", "primary",
                                    "project", "", projectPrimaryJsonObject.optString("customField1"));
                        } else {
                            primaryProjectModel = new ProjectModel(projectPrimaryJsonObject
                                    .optString
                                            ("projId"),
                                    "", projectPrimaryJsonObject.optString("name"), "", "primary",
                                    "project", "", projectPrimaryJsonObject.optString("customField1"));
                        }
                        // Project models carry the id, the name, the "primary" and "project" tags
                        // and customField1; the other string arguments are empty.
                        primaryProjectModels.add(primaryProjectModel);
                    }
                }

                // Packages are read after projects, so primaryProjectModels holds every primary
                // project first, then every primary package, each group in reply order.
                JSONObject primaryPackagesJsonObject = primaryJsonObject.getJSONObject("packages");
                JSONArray packagePrimaryJsonArray = primaryPackagesJsonObject.getJSONArray
                        ("packagesList");

                for (int i = 0; i < packagePrimaryJsonArray.length(); i++) {
                    JSONObject packagePrimaryJsonObject = packagePrimaryJsonArray.optJSONObject(i);
                    if (packagePrimaryJsonObject != null) {
                        // optString turns the nested details object back into JSON text, which
                        // Gson then maps to Details; a package without details gets "{}".
                        Details model = getDetailsModel(packagePrimaryJsonObject.optString
                                ("details", "{}"));
                        // The details and headers text is passed both parsed and as raw strings.
                        // Of the two int arguments, primary packages pass 0 and backup packages 1
                        // as the first; the second is 1 for both.
                        ProjectModel primaryProjectModel = new ProjectModel(packagePrimaryJsonObject
                                .optString
                                        ("ppid"),
                                packagePrimaryJsonObject.optString
                                        ("projId"), packagePrimaryJsonObject.optString
                                ("packageId"),
                                packagePrimaryJsonObject.optString
                                        ("projName"),
                                packagePrimaryJsonObject.optString
                                        ("packageName"), "primary", "package", "", "",
                                model, getHeadersArrayListModel(packagePrimaryJsonObject.optString
                                ("headers", "[]")),
                                mobileNo, packagePrimaryJsonObject.optString
                                ("state"),
                                packagePrimaryJsonObject.optString
                                        ("priority"), 0, 1,
                                packagePrimaryJsonObject.optString
                                        ("details", "{}"),
                                packagePrimaryJsonObject.optString
                                        ("headers", "[]"),
                                packagePrimaryJsonObject.optString
                                        ("formId"));

                        primaryProjectModels.add(primaryProjectModel);
                        // Issue images are written to the database here, as each package is read,
                        // before addProjects runs; ppid, packageId and projId tie each image to
                        // its package.
                        addExistingIssuesImages(model.issues, packagePrimaryJsonObject.optString
                                        ("ppid"), packagePrimaryJsonObject.optString("packageId"),
                                packagePrimaryJsonObject.optString("projId"));
                    }
                }

                // Backup projects and packages
                JSONObject backupJsonObject = jsonObject.getJSONObject("secondary");

                // The secondary section needs the same keys as primary, and a missing one likewise
                // stops the whole task; its models are tagged "backup" instead of "primary".
                JSONObject projectsBackupJsonObject = backupJsonObject.getJSONObject("projs");
                JSONArray projectBackupJsonArray = projectsBackupJsonObject.getJSONArray
                        ("projList");

                for (int i = 0; i < projectBackupJsonArray.length(); i++) {
                    JSONObject projectBackupJsonObject = projectBackupJsonArray.optJSONObject(i);
                    if (projectBackupJsonObject != null) {
                        // Throws if the project has no details
                        projectBackupJsonObject.getJSONObject("details");
                        ProjectModel backupProjectModel;
                        if (projectBackupJsonObject.optString("customField1").equals("TRANSMISSION")) {
                            backupProjectModel = new ProjectModel(projectBackupJsonObject
                                    .optString
                                            ("projId"), "", projectBackupJsonObject.optString
                                    ("name"),
                                    "", "backup", "project", "", projectBackupJsonObject.optString
                                    ("customField1"));
                        } else {
                            // SUBSTATION, and any other type, as the same backup project
                            backupProjectModel = new ProjectModel(projectBackupJsonObject
                                    .optString
                                            ("projId"), "", projectBackupJsonObject.optString
                                    ("name"),
                                    "", "backup", "project", "", projectBackupJsonObject.optString
                                    ("customField1"));
                        }

                        backupProjectModels.add(backupProjectModel);
                    }
                }

                // Backup packages follow backup projects in backupProjectModels, in reply order.
                JSONObject secondaryPackagesJsonObject = backupJsonObject.getJSONObject("packages");
                JSONArray backupPackagesJsonArray = secondaryPackagesJsonObject.getJSONArray
                        ("packagesList");

                for (int i = 0; i < backupPackagesJsonArray.length(); i++) {
                    JSONObject backupPackagesJsonObject = backupPackagesJsonArray.optJSONObject
                            (i);
                    if (backupPackagesJsonObject != null) {
                        Details model = getDetailsModel(backupPackagesJsonObject.optString
                                ("details", "{}"));
                        // The same fields as a primary package except for the "backup" tag and 1
                        // as the first int argument.
                        ProjectModel backupProjectModel = new ProjectModel(backupPackagesJsonObject
                                .optString
                                        ("ppid"),
                                backupPackagesJsonObject.optString
                                        ("projId"), backupPackagesJsonObject.optString
                                ("packageId"),
                                backupPackagesJsonObject.optString
                                        ("projName"),
                                backupPackagesJsonObject.optString
                                        ("packageName"), "backup", "package", "", "",
                                model, getHeadersArrayListModel(backupPackagesJsonObject.optString
                                ("headers", "[]")),
                                mobileNo, backupPackagesJsonObject.optString
                                ("state"),
                                backupPackagesJsonObject.optString
                                        ("priority"), 1, 1,
                                backupPackagesJsonObject.optString
                                        ("details", "{}"),
                                backupPackagesJsonObject.optString
                                        ("headers", "[]"),
                                backupPackagesJsonObject.optString
                                        ("formId"));

                        backupProjectModels.add(backupProjectModel);
                        addExistingIssuesImages(model.issues, backupPackagesJsonObject.optString
                                        ("ppid"), backupPackagesJsonObject.optString("packageId"),
                                backupPackagesJsonObject.optString("projId"));
                    }
                }

            } catch (JSONException e) {
                return e;
            }

            // Primary models are stored before backup ones, each list in a single call.
            dbHelper.addProjects(primaryProjectModels);
            dbHelper.addProjects(backupProjectModels);
            dbHelper.putPPDetailsLastSyncTime(mobileNo, lastSyncTime);
            return null;
        }

        @Override
        protected void onPostExecute(Exception result) {
            super.onPostExecute(result);
            // Runs on the main thread after doInBackground returns; a dialog shown by the
            // constructor is dismissed here too.
            if (showDialog)
                Utils.dismissProgressDialog(progressDialog);

            // Both a missing sync time and a parse error end here as projectNotUpdated.
            if (result != null) {
                result.printStackTrace();
                projectPackageSubmitListener.projectNotUpdated();
            } else {
                // Reached only when doInBackground returned null, which happens only after both
                // lists and the sync time were stored.
                projectPackageSubmitListener.projectUpdated();
            }

        }

        /**
         * Adds one row for each non-empty picture slot of each issue, so up to three per issue,
         * all with the flag "1". Example: an issue with pic1 and pic3 set and pic2 empty gives two
         * calls, first pic1 and then pic3; an empty issues list adds nothing.
         */
        private void addExistingIssuesImages(ArrayList<Issue> issues, String ppId,
                                             String packageId, String projId) {
            for (int i = 0; i < issues.size(); i++) {
                if (!TextUtils.isEmpty(Utils.checkNullability(issues.get(i).pics.pic1))) {
                    dbHelper.addExistingIssueImages(ppId, packageId, projId, mobileNo, issues.get(i)
                            .pics.pic1, "1");
                }

                if (!TextUtils.isEmpty(Utils.checkNullability(issues.get(i).pics.pic2))) {
                    dbHelper.addExistingIssueImages(ppId, packageId, projId, mobileNo, issues.get(i)
                            .pics.pic2, "1");
                }

                if (!TextUtils.isEmpty(Utils.checkNullability(issues.get(i).pics.pic3))) {
                    dbHelper.addExistingIssueImages(ppId, packageId, projId, mobileNo, issues.get(i)
                            .pics.pic3, "1");
                }
            }
        }
    }

    /**
     * projectUpdated comes only from ProjectTask.onPostExecute; projectNotUpdated comes from
     * onSuccess, onFailure or onPostExecute.
     */
    public interface ProjectPackageSubmitListener {
        void projectUpdated();

        void projectNotUpdated();
    }
}
