/*
 * Uploads one file in the background with OkHttp: the constructor keeps the file, its part
 * filename and the Authorization value, and doInBackground builds and runs a blocking multipart
 * POST, yielding the body text only on a 2xx response and null on any other code or an I/O error.
 */
package com.fenletix.drpower.util;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

// posts the file as multipart part "file" to the url given to execute(); the response body goes to onPostExecute
public class ImageUploader extends AsyncTask<String, Void, String> {

    private File file;
    private String fileName;
    private String authToken;

    public ImageUploader(File file, String fileName, String authToken) {
        this.file = file;
        this.fileName = fileName;
        this.authToken = authToken;
    }

    @Override
    protected String doInBackground(String... urls) {
        // The part is always labelled image/jpeg whatever the file holds; fileName is only the
        // name sent in the part header.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName, RequestBody.create(MediaType.parse("image/jpeg"), file))
                .build();
        Request request = new Request.Builder()
                .url(urls[0])
                .header("Authorization", authToken)
                .post(body)
                .build();
        try {
            // A new client for each upload; execute() blocks, which is why it runs on the
            // background thread.
            Response response = new OkHttpClient().newCall(request).execute();
            try {
                return response.isSuccessful() ? response.body().string() : null;
            } finally {
                // Closing in finally releases the connection whether the body was read or not.
                response.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
