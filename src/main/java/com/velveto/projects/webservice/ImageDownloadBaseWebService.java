package com.velveto.projects.webservice;

import android.content.Context;
import android.os.AsyncTask;

import com.velveto.projects.util.NetUtils;
import com.velveto.projects.util.Utils;
import com.scottyab.aescrypt.AESCrypt;

import retrofit.client.Response;

/**
 * Webservice class to download one image: GET endpoint/module?cmd=uuid. The request is
 * synchronous, so it runs on a background task; the listener hears exactly once, on the main
 * thread, with the decrypted reply.
 */
public class ImageDownloadBaseWebService {

    private ImageDownloadListener imageDownloadListener;

    /**
     * The int argument is not used here (the caller passes 0).
     */
    public ImageDownloadBaseWebService(Context context, String module, String uuid, int requestId, ImageDownloadListener imageDownloadListener) {
        this.imageDownloadListener = imageDownloadListener;
        new DownloadTask(BaseWebService.getEndPointUrl(context), module, uuid).execute();
    }

    private class DownloadTask extends AsyncTask<Void, Void, String> {

        private String endPointUrl;
        private String module;
        private String uuid;

        DownloadTask(String endPointUrl, String module, String uuid) {
            this.endPointUrl = endPointUrl;
            this.module = module;
            this.uuid = uuid;
        }

        /**
         * Returns the decrypted reply, or null when the request or the decryption failed.
         */
        @Override
        protected String doInBackground(Void... voids) {
            Utils.displayLog(getClass(), "URL : " + endPointUrl + "/" + module + "?cmd=" + uuid);
            try {
                Response response = BaseWebService.getRequestService(endPointUrl).doRequest(module, uuid);
                String responseString = NetUtils.getStringFromInputStream(response.getBody().in());
                return AESCrypt.decrypt(BaseWebService.AES_KEY, responseString);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (response != null) {
                imageDownloadListener.imageDownloadSuccessful(response);
            } else {
                imageDownloadListener.imageDownloadFailed();
            }
        }
    }

    public interface ImageDownloadListener {
        void imageDownloadSuccessful(String json);

        void imageDownloadFailed();
    }

}
