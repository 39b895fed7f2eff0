/*
 * Sends a password change for a mobile number and reports the result through
 * ChangePasswordListener. The constructor shows a progress dialog, wraps the number, password and
 * confirmation under "userreg2", and sends it with BaseWebService to the
 * R.string.apis_otp_verifiaction path. As that service's listener, it dismisses the dialog on
 * every outcome. It reports success only when the decrypted reply has a status of "success".
 */
package com.velveto.projects.webservice;

import android.app.ProgressDialog;
import android.content.Context;

import com.velveto.projects.R;
import com.velveto.projects.util.Utils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

public class ChangePasswordWebService implements ResponseListener {

    private Context context;
    private ProgressDialog progressDialog;
    private ChangePasswordListener changePasswordListener;

    public ChangePasswordWebService(Context context, String mobileNumber, String password, String confirmPassword, ChangePasswordListener changePasswordListener) {
        this.changePasswordListener = changePasswordListener;
        this.context = context;
        // The dialog must exist before BaseWebService is built, because when offline onFailure is
        // called from inside that constructor and dismisses progressDialog.
        progressDialog = ProgressDialog.show(context, context.getString(R.string.app_name), context.getString(R.string.please_wait));

        JSONObject mainJson = new JSONObject();
        try {
            JSONObject regJson = new JSONObject();
            regJson.put("mn", mobileNumber);
            regJson.put("pwd", password);
            regJson.put("cpwd", confirmPassword);

            mainJson.put("userreg2", regJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The four-argument constructor shows the offline dialog but not the failure dialog, so
        // errors reach the user only through changePasswordFailed.
        new BaseWebService(context, context.getString(R.string.apis_otp_verifiaction), mainJson.toString(), this);
    }

    @Override
    public void onSuccess(String response) {
        Utils.dismissProgressDialog(progressDialog);
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = jsonParser.parse(response).getAsJsonObject();
        if (jsonObject != null) {
            // The match ignores case, so "Success" or "SUCCESS" also count as success. Any other
            // status value means failure.
            if (jsonObject.get("status").getAsString().equalsIgnoreCase("success")) {
                changePasswordListener.changePasswordSuccessful();
            } else {
                changePasswordListener.changePasswordFailed();
            }
        } else {
            changePasswordListener.changePasswordFailed();
        }
    }

    @Override
    public void onFailure(RetrofitError error) {
        // A null error (offline or undecryptable reply) and a Retrofit error are treated the same
        // way.
        Utils.dismissProgressDialog(progressDialog);
        changePasswordListener.changePasswordFailed();
    }

    public interface ChangePasswordListener {
        public void changePasswordSuccessful();

        public void changePasswordFailed();
    }

}
