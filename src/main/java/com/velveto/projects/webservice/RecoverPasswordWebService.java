/*
 * Asks the server to recover the password for a mobile number and reports success or failure to a
 * RecoverPasswordListener. The constructor shows a progress dialog, builds the request body and
 * sends it with this object as the listener. onSuccess or onFailure then dismisses the dialog and
 * calls back.
 */
package com.velveto.projects.webservice;

import android.app.ProgressDialog;
import android.content.Context;

import com.velveto.projects.R;
import com.velveto.projects.util.Utils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

/**
 * Webservice class to recover the password for a mobile number
 */
public class RecoverPasswordWebService implements ResponseListener {
    private RecoverPasswordListener recoverPasswordListener;
    private Context context;
    private ProgressDialog progressDialog;

    public RecoverPasswordWebService(Context context, String mobileNo,
                                     RecoverPasswordListener recoverPasswordListener) {
        this.recoverPasswordListener = recoverPasswordListener;
        this.context = context;
        // Shown before the request starts and dismissed on every reply path, including a reply
        // that fails to parse.
        progressDialog = ProgressDialog.show(context, context.getString(R.string.app_name),
                context.getString(R.string.please_wait));

        // The body has the shape {"userreg1":{"mn":mobileNo}}; if a put throws, mainJson stays {}
        // and that is what is sent.
        JSONObject mainJson = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mn", mobileNo);
            mainJson.put("userreg1", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new BaseWebService(context, context.getString(R.string.apis_recover_password), mainJson
                .toString(), this);
    }

    @Override
    public void onSuccess(String response) {

        try {

            Utils.dismissProgressDialog(progressDialog);

            JsonParser parser = new JsonParser();
            JsonObject object = parser.parse(response).getAsJsonObject();
            JsonElement status = object.get("status");
            // Success needs a top-level status whose text contains SUCCESS in upper case. Any
            // other status, a missing status or a reply that is not a JSON object ends in
            // forgotMobileUnSuccessful, the last two through the catch.
            if (status.getAsString().contains("SUCCESS")) {
                recoverPasswordListener.forgotMobileSuccessful();
            } else {
                recoverPasswordListener.forgotMobileUnSuccessful();
            }
        } catch (Exception e) {
            Utils.dismissProgressDialog(progressDialog);
            recoverPasswordListener.forgotMobileUnSuccessful();
        }

    }

    @Override
    public void onFailure(RetrofitError error) {

        // Network or HTTP errors are reported like an unsuccessful reply.
        Utils.dismissProgressDialog(progressDialog);
        recoverPasswordListener.forgotMobileUnSuccessful();
    }

    public interface RecoverPasswordListener {
        void forgotMobileSuccessful();


        void forgotMobileUnSuccessful();
    }

}
