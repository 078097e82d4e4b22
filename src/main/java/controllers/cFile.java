/*
 * Uploads a single local file to the server as a request body and returns the status and the
 * parsed reply in a ModelResult. Both methods follow the same steps: they read the credentials and
 * domain from the default preferences and look up a MIME type for the path. They then wrap the
 * file in a FileRequestBody under the field name bin, send it as a POST and fold the status code.
 * The JSON reply is parsed with Gson only when the folded code is usable. The methods differ in
 * endpoint and reply model, and only the developer-log upload passes a device id to WebRequest.
 */
package controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.http.FileRequestBody;
import helpers.http.WebRequest;

import java.io.File;

import models.ModelPostDeveloperLogs;
import models.ModelResponse;
import models.ModelResult;
import models.ModelSendScannedImage;

public class cFile
{
    public static ModelResult UploadDeveloperLog(Context context, String filePath, String deviceid)
    {
        Log.d("TEAMGRAM", "cFile - UploadDeveloperLog fired - filePath:" + filePath);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(settings);

        String mimeType = CommonFunctions.getMimeType(filePath);
        Log.d("TEAMGRAM", "cFile - UploadDeveloperLog mimetype:" + mimeType);

        File sourceFile = new File(filePath);
        // The file's existence is only logged; the upload is attempted even when the file is
        // absent.
        Log.d("TEAMGRAM", "cFile - UploadDeveloperLog file.exists():" + sourceFile.exists());

        // The part is named bin and carries the file's own name; its content type comes from the
        // MIME lookup above.
        FileRequestBody fileRequestBody = new FileRequestBody("bin", sourceFile.getName(), RequestBody.create(MediaType.parse(mimeType), sourceFile));

        String url = String.format("https://api.teamgram.com/%s/Shared/PostDeveloperLogs", config.SelectedDomain());
        // This constructor overload also takes the device id; how that id travels is decided
        // inside WebRequest.
        ModelResponse modelResponse = new WebRequest(url, WebRequest.PostType.POST, config.Username(), config.Password(), fileRequestBody, deviceid).Get2();

        // As in the other calls, a 4xx other than 401 and 404 folds to 404 and any 5xx folds to
        // 500.
        if (modelResponse.HttpCode >= 400 && modelResponse.HttpCode <= 499) {
            if (modelResponse.HttpCode != 401 && modelResponse.HttpCode != 404) {
                modelResponse.HttpCode = 404;
            }
        }
        if (modelResponse.HttpCode >= 500 && modelResponse.HttpCode <= 599) {
            modelResponse.HttpCode = 500;
        }

        ModelResult modelResult = new ModelResult(modelResponse.HttpCode, modelResponse.IsLockedout);

        // only parse the body when the request produced a usable response
        if (modelResponse.HttpCode != 401 &&
            modelResponse.HttpCode != 404 &&
            modelResponse.HttpCode != 0 &&
            modelResponse.HttpCode != 500) {

            Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            .create();

            // The reply is stored as parsed; a body that Gson reads as null leaves
            // postDeveloperLogs null.
            modelResult.postDeveloperLogs = gson.fromJson(modelResponse.Result, ModelPostDeveloperLogs.class);
        }

        return modelResult;
    }

    public static ModelResult SendScannedImage(Context context, String filePath, String entityType)
    {
        Log.d("TEAMGRAM", "cFile - SendScannedImage fired - filePath:" + filePath);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(settings);

        String mimeType = CommonFunctions.getMimeType(filePath);
        Log.d("TEAMGRAM", "cFile - SendScannedImage mimetype:" + mimeType);

        File sourceFile = new File(filePath);
        Log.d("TEAMGRAM", "cFile - SendScannedImage file.exists():" + sourceFile.exists());

        FileRequestBody fileRequestBody = new FileRequestBody("bin", sourceFile.getName(), RequestBody.create(MediaType.parse(mimeType), sourceFile));

        // entityType goes into the query string as given, while the file itself travels in the
        // body.
        String url = String.format("https://api.teamgram.com/%s/Shared/SendScannedImage?entityType=%s", config.SelectedDomain(), entityType);
        ModelResponse modelResponse = new WebRequest(url, WebRequest.PostType.POST, config.Username(), config.Password(), fileRequestBody).Get2();

        if (modelResponse.HttpCode >= 400 && modelResponse.HttpCode <= 499) {
            if (modelResponse.HttpCode != 401 && modelResponse.HttpCode != 404) {
                modelResponse.HttpCode = 404;
            }
        }
        if (modelResponse.HttpCode >= 500 && modelResponse.HttpCode <= 599) {
            modelResponse.HttpCode = 500;
        }

        ModelResult modelResult = new ModelResult(modelResponse.HttpCode, modelResponse.IsLockedout);

        // only parse the body when the request produced a usable response
        if (modelResponse.HttpCode != 401 &&
            modelResponse.HttpCode != 404 &&
            modelResponse.HttpCode != 0 &&
            modelResponse.HttpCode != 500) {

            Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            .create();

            // Only the parsed reply is stored here, with no counts derived, unlike the list
            // fetches.
            modelResult.sendScannedImage = gson.fromJson(modelResponse.Result, ModelSendScannedImage.class);
        }

        return modelResult;
    }
}
