/*
 * Sends the mobile number, both passwords and the OTP through BaseWebService, with this object as
 * the ResponseListener, and reports the result to an OtpVerificationListener. A progress dialog
 * opens in the constructor and is dismissed at the start of both response paths, before the
 * listener is called. The OTP counts as verified only when the reply's "status" is exactly
 * "SUCCESS".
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

/**
 * Webservice class to set a new password with the OTP sent for a mobile number
 */
public class OtpVerificationWebService implements ResponseListener {

    private ProgressDialog progressDialog;
    private OtpVerificationListener otpVerificationListener;

    /**
     * Request body is {"userreg2":{"mn","pwd","cpwd","otp"}}, the module ChangePasswordWebService
     * uses, plus the OTP.
     */
    public OtpVerificationWebService(Context context, String mobileNumber, String password, String confirmPassword, String otp, OtpVerificationListener otpVerificationListener) {
        this.otpVerificationListener = otpVerificationListener;
        progressDialog = ProgressDialog.show(context, context.getString(R.string.app_name), context.getString(R.string.please_wait));

        JSONObject mainJson = new JSONObject();
        try {
            JSONObject regJson = new JSONObject();
            regJson.put("mn", mobileNumber);
            regJson.put("pwd", password);
            regJson.put("cpwd", confirmPassword);
            regJson.put("otp", otp);

            mainJson.put("userreg2", regJson);
        } catch (JSONException e) {
            // The exception is only logged, and the request is still sent with mainJson as far as
            // it was built.
            e.printStackTrace();
        }
        new BaseWebService(context, context.getString(R.string.apis_otp_verifiaction), mainJson.toString(), this);
    }

    @Override
    public void onSuccess(String response) {
        Utils.dismissProgressDialog(progressDialog);
        // Stays false for any reply that fails to parse or lacks "status". For example,
        // {"status":"FAILURE"} and {"message":"x"} both end in otpVerificationFailed; the second
        // throws when reading the missing status, and the exception is caught.
        boolean verified = false;
        try {
            JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
            verified = jsonObject.get("status").getAsString().equals("SUCCESS");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (verified) {
            otpVerificationListener.otpVerifiedSuccessful();
        } else {
            otpVerificationListener.otpVerificationFailed();
        }
    }

    @Override
    public void onFailure(RetrofitError error) {
        // Network errors report the same otpVerificationFailed as a wrong OTP.
        Utils.dismissProgressDialog(progressDialog);
        otpVerificationListener.otpVerificationFailed();
    }

    public interface OtpVerificationListener {
        void otpVerifiedSuccessful();

        void otpVerificationFailed();
    }

}
