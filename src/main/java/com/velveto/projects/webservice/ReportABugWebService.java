/*
 * Submits a user's issue report built from its type, its description and the saved user token,
 * then passes the issue id from the reply, or a failure, to a ReportAIssueListener. The
 * constructor shows a progress dialog, builds the request body and sends it with this object as
 * the listener. The reply callbacks dismiss the dialog and notify the listener.
 */
package com.velveto.projects.webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.velveto.projects.R;
import com.velveto.projects.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

/**
 * Webservice class to report issue
 */
public class ReportABugWebService implements ResponseListener {
    private ReportAIssueListener reportAIssueListener;
    private ProgressDialog progressDialog;

    public ReportABugWebService(Context context, String issueTypeString, String descriptinString,
                                ReportAIssueListener reportAIssueListener) {
        this.reportAIssueListener = reportAIssueListener;
        progressDialog = ProgressDialog.show(context, context.getString(R.string.app_name),
                context.getString(R.string.please_wait));

        // The body is one "issue" object: uid is the saved token, or empty if there is none; bt
        // and i_desc come from the arguments; pid is fixed at "-1"; bid, did and pt are empty; dt
        // is today's date.
        JSONObject mainJson = new JSONObject();
        try {
            SharedPreferences preferences = context.getSharedPreferences("pref_user", Context
                    .MODE_PRIVATE);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("bid", "");
            jsonObject.put("uid", preferences.getString("token", ""));
            jsonObject.put("bt", issueTypeString);
            jsonObject.put("i_desc", descriptinString);
            jsonObject.put("did", "");
            jsonObject.put("pid", "-1");
            // Two-digit day, two-digit month and four-digit year separated by slashes, using the
            // device's default locale and time zone.
            jsonObject.put("dt", new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format
                    (Calendar.getInstance().getTimeInMillis()));
            jsonObject.put("pt", "");
            mainJson.put("issue", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new BaseWebService(context, context.getString(R.string.apis_submitissue), mainJson
                .toString(), this);
    }

    @Override
    public void onSuccess(String response) {

        Utils.dismissProgressDialog(progressDialog);
        try {
            // Any reply that parses as a JSON object counts as success; optString gives "" when
            // bid is missing, so the listener can receive an empty id. Only text that is not a
            // JSON object reaches reportedUnSuccessful here.
            JSONObject object = new JSONObject(response);
            reportAIssueListener.reportedSuccessful(object.optString("bid"));
        } catch (Exception e) {
            e.printStackTrace();
            reportAIssueListener.reportedUnSuccessful();
        }


    }

    @Override
    public void onFailure(RetrofitError error) {

        // Network or HTTP errors skip the reply and report failure.
        Utils.dismissProgressDialog(progressDialog);
        reportAIssueListener.reportedUnSuccessful();
    }

    public interface ReportAIssueListener {
        void reportedSuccessful(String issueId);


        void reportedUnSuccessful();
    }

}
