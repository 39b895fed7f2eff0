/*
 * Declares the Retrofit calls, each addressed by a path segment relative to the base URL. The two
 * POST calls run asynchronously and deliver to a Callback. The GET returns its Response directly,
 * so it blocks its caller and must run off the main thread.
 */
package com.velveto.projects.webservice;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedInput;

/**
 * Endpoints for the webservices to be hit on
 */
public interface RequestImpl {

    @POST("/{module}")
    void doRequest(@Path("module") String module, @Body TypedInput input,
                   Callback<Response> callback);

    /**
     * Multipart upload: id and usid go as text parts and the file as consumer_image.
     */
    @Multipart
    @POST("/{module}")
    void doMultiPart(@Path("module") String path,
                     @Part("id") String id,
                     @Part("usid") String userId,
                     @Part("consumer_image") TypedFile image,
                     Callback<Response> cb);

    @GET("/{path}")
    Response doRequest(@Path("path") String path, @Query("cmd") String cmd);
}
