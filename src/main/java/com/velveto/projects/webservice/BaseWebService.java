/*
 * Sends one AES-encrypted request each time it is constructed and reports the decrypted reply to a
 * ResponseListener. The constructor checks connectivity first, then processRequest picks the
 * endpoint, encrypts the JSON body and posts it through a Retrofit service with the shared
 * callback. The callback reads the raw reply and passes it to HandleSuccessTask, which decrypts it
 * off the main thread and calls onSuccess. Going offline, a request error, an unreadable body or a
 * failed decryption each end in onFailure, with optional alert dialogs controlled by the
 * constructor flags.
 */
package com.velveto.projects.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.velveto.projects.R;
import com.velveto.projects.util.NetUtils;
import com.velveto.projects.util.Utils;
import com.scottyab.aescrypt.AESCrypt;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class BaseWebService {

    /**
     * Key of the AES encryption on the wire, shared with the image web services.
     */
    static final String AES_KEY = "YOUR_AES_KEY";

    /**
     * Used for the network check, string resources and the alert dialogs, so it must be able to
     * host a dialog when any dialog flag is set.
     */
    private Context context;

    private ResponseListener responseListener;
    /**
     * Gates the "unable to process" dialog only; the offline dialog has its own flag,
     * showNoInternetDialog.
     */
    private boolean failedPopUpRequired;
    private boolean successPopUpRequired;

    /**
     * showPopUp controls only the offline dialog here; the failure dialog stays off.
     */
    public BaseWebService(Context context, String url, String json, boolean showPopUp, ResponseListener responseListener) {
        this(context, url, json, showPopUp, false, responseListener);
    }

    /**
     * Shows the offline dialog by default, but not the failure dialog.
     */
    public BaseWebService(Context context, String url, String json, ResponseListener responseListener) {
        this(context, url, json, true, responseListener);
    }

    public BaseWebService(Context context, String url, String json, boolean showNoInternetDialog, boolean showFailedPopUp, ResponseListener responseListener) {
        this(context, url, json, showNoInternetDialog, false, showFailedPopUp, responseListener);
    }

    public BaseWebService(Context context, String url, String json, boolean showNoInternetDialog, boolean showSuccessPopUp, boolean showFailedPopUp, ResponseListener responseListener) {
        this.failedPopUpRequired = showFailedPopUp;
        this.successPopUpRequired = showSuccessPopUp;
        this.context = context;
        this.responseListener = responseListener;
        // The request starts from the constructor, so `new BaseWebService(...)` is the whole call.
        // When offline, onFailure runs before the constructor returns, so callers must set up any
        // state it uses before constructing.
        if (NetUtils.isNetworkAvailable(context)) {
            processRequest(url, json);
        } else {
            if (showNoInternetDialog) {
                Utils.displayAlertDialog(context, context.getString(R.string.app_name), context.getString(R.string.unable_to_connect_to_internet), context.getString(R.string.ok), false, "", null);
            }
            // A null error here means "no network". Decryption and body-read failures also pass
            // null, so listeners cannot tell these cases apart by the argument.
            this.responseListener.onFailure(null);
        }
    }

    private void processRequest(String url, String json) {
        String endPointUrl = getEndPointUrl(context);
        RequestImpl requestService = getRequestService(endPointUrl);
        // TextUtils.concat returns a CharSequence, hence toString; the logged URL is only endpoint
        // plus path.
        Utils.displayLog(getClass(), TextUtils.concat("URL : ", endPointUrl, "/", url).toString());

        try {
            String encryptedKey = AES_KEY;
            // Any encryption or encoding exception falls to the catch, which reports failure
            // without sending anything.
            String encrypted = AESCrypt.encrypt(encryptedKey, json);
            // The encrypted text is sent as a UTF-8 text/plain body, and the reply comes back
            // asynchronously through callback.
            requestService.doRequest(url, new TypedByteArray("text/plain", encrypted.getBytes("UTF-8")), callback);
        } catch (Exception e) {
            // The listener is told before the dialog is shown, the reverse of the order in
            // failure().
            Utils.displayLog(getClass(), "Error in request");
            e.printStackTrace();
            responseListener.onFailure(null);
            unableToProcessYourRequest();
        }
    }

    /**
     * The endpoint: pref "pref_user_app_url" when set, else R.string.apis_app_url. Shared with the
     * image web services.
     */
    static String getEndPointUrl(Context context) {
        // An empty or missing pref_user_app_url counts as unset and falls back to the resource
        // URL.
        SharedPreferences sharedPreferences = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        String endPointUrl = "";
        if (!TextUtils.isEmpty(sharedPreferences.getString("pref_user_app_url", ""))) {
            endPointUrl = sharedPreferences.getString("pref_user_app_url", "");
        } else {
            endPointUrl = context.getString(R.string.apis_app_url);
        }
        return endPointUrl;
    }

    /**
     * Retrofit service on the given endpoint, read timeout 3 minutes. Shared with the image web
     * services.
     */
    static RequestImpl getRequestService(String endPointUrl) {
        // Each call builds a new client and adapter, so services share no connection pool or
        // settings.
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setReadTimeout(3, TimeUnit.MINUTES);

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(endPointUrl)
                .setClient(new OkClient(okHttpClient))
                .build();

        return restAdapter.create(RequestImpl.class);
    }

    /**
     * The field initializer runs before the constructor body, so callback is already set when
     * processRequest passes it to Retrofit.
     */
    final Callback<Response> callback = new Callback<Response>() {

        @Override
        public void success(Response response, Response response2) {
            try {
                // Reading the body happens here, but decryption is left to the background task. A
                // body that cannot be read is reported as a failure.
                String responseString = NetUtils.getStringFromInputStream(response.getBody().in());
                new HandleSuccessTask().execute(responseString);
            } catch (Exception e) {
                Utils.displayLog(getClass(), "Error in response");
                responseListener.onFailure(null);
                unableToProcessYourRequest();
                e.printStackTrace();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // Logging is wrapped so that an exception while building the message cannot skip the
            // dialog in finally or the onFailure call below.
            try {
                Utils.displayLog(getClass(), "called failure()");
                Utils.displayLog(getClass(), "Request failed : " + error.getUrl() + ", " + error.getMessage());
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                unableToProcessYourRequest();
            }
            responseListener.onFailure(error);
        }
    };

    /**
     * Always logs. It shows a dialog only when the failure popup flag was passed as true.
     */
    private void unableToProcessYourRequest() {
        Utils.displayLog(getClass(), "called unableToProcessYourRequest()");
        if (failedPopUpRequired) {
            Utils.displayAlertDialog(context, context.getString(R.string.app_name), context.getString(R.string.unable_to_process_your_request), context.getString(R.string.ok), false, "", null);
        }
    }

    /**
     * Takes a single raw reply string, decrypts it on a background thread and returns null on any
     * decryption error. onPostExecute turns that null into onFailure.
     */
    private class HandleSuccessTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            // Only the first argument is used; execute is always called with exactly one string.
            String responseString = strings[0];
            Utils.displayLog(getClass(), "Response : " + responseString);
            try {
                String encryptedKey = AES_KEY;
                responseString = AESCrypt.decrypt(encryptedKey, responseString);
                Utils.displayLog(getClass(), "Response Decrypted: " + responseString);
            } catch (Exception e) {
                e.printStackTrace();
                // Null is the failure signal for onPostExecute; the exception itself is not passed
                // on.
                return null;
            }
            return responseString;
        }

        /**
         * A reply that could not be decrypted is a failure, reported once on the main thread.
         */
        @Override
        protected void onPostExecute(String responseString) {
            super.onPostExecute(responseString);
            if (responseString == null) {
                responseListener.onFailure(null);
            } else {
                responseListener.onSuccess(responseString);
            }
        }
    }

}
