package com.velveto.projects.webservice;

import retrofit.RetrofitError;

/**
 * Class to implement for webservice and get success and failure response
 */
public interface ResponseListener {

    /**
     * Receives the raw response body; each implementer parses it itself.
     */
    void onSuccess(String response);

    /**
     * Receives the Retrofit error when the call itself fails.
     */
    void onFailure(RetrofitError error);
}
