package com.velveto.projects.webservice;

import android.content.Context;
import android.net.Uri;

import com.velveto.projects.AndraGovernmentApp;
import com.velveto.projects.util.NetUtils;
import com.velveto.projects.util.Utils;
import com.scottyab.aescrypt.AESCrypt;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Webservice class to upload one image as a multipart request: "id" (the image's UUID), "usid"
 * (the token stored with the image) and the file as "consumer_image". The listener hears exactly
 * once, on the main thread, with the decrypted reply.
 */
public class ImageUploadBaseWebService {

    private ImageUploadListener imageUploadListener;

    /**
     * The int argument is not used here (the caller passes 0).
     */
    public ImageUploadBaseWebService(Context context, String module, File image, int requestId, ImageUploadListener imageUploadListener) {
        this.imageUploadListener = imageUploadListener;
        String uuid = Utils.getUUIDFromCapturedFile(Uri.fromFile(image));
        String usid = ((AndraGovernmentApp) context.getApplicationContext()).getDatabaseHelper().getUsIdTokenFromUUID(uuid);
        String endPointUrl = BaseWebService.getEndPointUrl(context);
        Utils.displayLog(getClass(), "URL : " + endPointUrl + "/" + module + ", image: " + image.getPath());
        BaseWebService.getRequestService(endPointUrl).doMultiPart(module, uuid, usid, new TypedFile("image/png", image), callback);
    }

    private final Callback<Response> callback = new Callback<Response>() {

        @Override
        public void success(Response response, Response response2) {
            String responseString;
            try {
                responseString = AESCrypt.decrypt(BaseWebService.AES_KEY, NetUtils.getStringFromInputStream(response.getBody().in()));
            } catch (Exception e) {
                e.printStackTrace();
                imageUploadListener.imageUploadFailed();
                return;
            }
            imageUploadListener.imageUploadSuccessful(responseString);
        }

        @Override
        public void failure(RetrofitError error) {
            Utils.displayLog(getClass(), "Request failed : " + error.getUrl() + ", " + error.getMessage());
            imageUploadListener.imageUploadFailed();
        }
    };

    public interface ImageUploadListener {
        void imageUploadSuccessful(String json);

        void imageUploadFailed();
    }

}
