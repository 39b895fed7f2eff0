/*
 * Sends a sign-in request through BaseWebService, with this object as the ResponseListener, then
 * reports the result to a LoginListener. A progress dialog opens in the constructor and is
 * dismissed at the start of both onSuccess and onFailure, before the listener is called. The
 * mobile number is kept in a field so that onSuccess can store it next to the returned token. A
 * reply counts as a login only when its status is "SUCCESS" and it carries a usid.
 */
package com.velveto.projects.webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.velveto.projects.R;
import com.velveto.projects.util.Utils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

/**
 * Webservice class to sign in with a mobile number and password
 */
public class LoginWebService implements ResponseListener {

    private Context context;
    private ProgressDialog progressDialog;
    private LoginListener loginListener;
    private String mobileNumber;

    /**
     * Request body is {"login":{"mn","pwd","dept"}}, dept being R.string.app_type.
     */
    public LoginWebService(Context context, String mobileNumber, String password, LoginListener loginListener) {
        this.loginListener = loginListener;
        this.context = context;
        this.mobileNumber = mobileNumber;
        progressDialog = ProgressDialog.show(context, context.getString(R.string.app_name), context.getString(R.string.please_wait));

        JSONObject mainJson = new JSONObject();
        try {
            JSONObject loginJson = new JSONObject();
            loginJson.put("mn", mobileNumber);
            loginJson.put("pwd", password);
            loginJson.put("dept", context.getString(R.string.app_type));

            mainJson.put("login", loginJson);
        } catch (JSONException e) {
            // The exception is only logged, and the request is still sent with mainJson as far as
            // it was built.
            e.printStackTrace();
        }
        new BaseWebService(context, context.getString(R.string.apis_login), mainJson.toString(), this);
    }

    /**
     * On "SUCCESS" the token ("usid") and the mobile number are stored in "pref_user" under
     * "token" and "mobile_number" before the listener hears of it.
     */
    @Override
    public void onSuccess(String response) {
        Utils.dismissProgressDialog(progressDialog);
        // token stays null unless status is "SUCCESS" and "usid" is present. A reply that is not a
        // JSON object, or has no "status" or "usid", throws inside the try, is caught and leaves
        // token null. For example, {"status":"SUCCESS"} with no usid ends in loginUnSuccessful,
        // and message defaults to "" when absent.
        String token = null;
        String message = "";
        try {
            JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
            if (jsonObject.get("status").getAsString().equals("SUCCESS")) {
                token = jsonObject.get("usid").getAsString();
                if (jsonObject.has("message")) {
                    message = jsonObject.get("message").getAsString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (token != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE).edit();
            editor.putString("token", token);
            editor.putString("mobile_number", mobileNumber);
            // commit writes synchronously, so the stored token is already readable when
            // loginSuccessful runs.
            editor.commit();
            loginListener.loginSuccessful(message, token);
        } else {
            loginListener.loginUnSuccessful();
        }
    }

    @Override
    public void onFailure(RetrofitError error) {
        // A transport failure reaches the same loginUnSuccessful callback as a rejected login, so
        // the listener cannot tell the two apart.
        Utils.dismissProgressDialog(progressDialog);
        loginListener.loginUnSuccessful();
    }

    public interface LoginListener {
        void loginSuccessful(String message, String token);

        void loginUnSuccessful();
    }

}
