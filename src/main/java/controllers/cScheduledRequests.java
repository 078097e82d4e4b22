/*
 * Runs two checks. Get fetches scheduled-requests metadata for the domain in shared preferences
 * with the stored credentials, and AppVersionCheck fetches a fixed JSON file with no credentials.
 * Both fold other 4xx codes into 404 and 5xx into 500, and they parse the body only for codes
 * outside 0, 401, 404 and 500. Gson errors are caught, so a bad body leaves the model field null
 * instead of throwing.
 */
package controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import helpers.Config;
import helpers.Crashlytics;
import helpers.http.WebRequest;

import models.ModelAppVersionCheck;
import models.ModelResponse;
import models.ModelResult;
import models.ModelScheduledRequestsMetadata;

public class cScheduledRequests
{
    public static ModelResult Get(Context context)
    {
        Log.d("TEAMGRAM", "cScheduledRequests - Get fired");

        // A null context returns code 0 with IsLockedout false before any preferences are read or
        // any request is made, so callers see it as a failure.
        if (context == null)
            return new ModelResult(0, false);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(sharedPref);

        String url = String.format("https://api.teamgram.com/%s/scheduledrequests/metadata", config.SelectedDomain());

        WebRequest web = new WebRequest(url, WebRequest.PostType.GET, config.Username(), config.Password());

        ModelResponse response = web.Get2();

        // Any 4xx other than 401 and 404 becomes 404, and any 5xx becomes 500; for example, 403
        // turns into 404 and 503 into 500.
        if ((response.HttpCode >= 400) && (response.HttpCode <= 499) && (response.HttpCode != 401) && (response.HttpCode != 404))
            response.HttpCode = 404;
        if ((response.HttpCode >= 500) && (response.HttpCode <= 599))
            response.HttpCode = 500;

        ModelResult modelResult = new ModelResult(response.HttpCode, response.IsLockedout);

        if ((response.HttpCode != 0) &&
            (response.HttpCode != 401) &&
            (response.HttpCode != 404) &&
            (response.HttpCode != 500))
        {
            ModelScheduledRequestsMetadata scheduledRequestsMetadata = null;
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .create();
            // A parse failure is logged at level E with the code and the exception text, and the
            // null model is still stored on the result.
            try
            {
                scheduledRequestsMetadata = gson.fromJson(response.Result, ModelScheduledRequestsMetadata.class);
            }
            catch (Exception ex)
            {
                Crashlytics.log("E", "TEAMGRAM", "cScheduledRequests - Get - response.HttpCode:" +response.HttpCode+ " - ex:" +ex.toString());
            }

            Log.d("TEAMGRAM", "cScheduledRequests returning.");

            modelResult.scheduledRequestsMetadata = scheduledRequestsMetadata;
        }

        return modelResult;
    }


    /**
     * Builds the request from the fixed URL with the two-argument WebRequest constructor, so no
     * preferences or credentials are involved.
     */
    public static ModelResult AppVersionCheck(Context context)
    {
        Log.d("TEAMGRAM", "cScheduledRequests - AppVersionCheck fired");

        String url = "https://api.teamgram.com/mobile_version_check.json";

        WebRequest web = new WebRequest(url, WebRequest.PostType.GET);

        ModelResponse response = web.Get2();

        // Folds codes the same way as Get, so callers of either method check the same four failure
        // codes.
        if ((response.HttpCode >= 400) && (response.HttpCode <= 499) && (response.HttpCode != 401) && (response.HttpCode != 404))
            response.HttpCode = 404;
        if ((response.HttpCode >= 500) && (response.HttpCode <= 599))
            response.HttpCode = 500;

        ModelResult modelResult = new ModelResult(response.HttpCode, response.IsLockedout);

        if ((response.HttpCode != 0) &&
                (response.HttpCode != 401) &&
                (response.HttpCode != 404) &&
                (response.HttpCode != 500))
        {
            ModelAppVersionCheck appVersionCheck = null;
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .create();
            try
            {
                appVersionCheck = gson.fromJson(response.Result, ModelAppVersionCheck.class);
            }
            catch (Exception ex)
            {
                Crashlytics.log("E", "TEAMGRAM", "cScheduledRequests - AppVersionCheck - response.HttpCode:" +response.HttpCode+ " - ex:" +ex.toString());
            }

            Log.d("TEAMGRAM", "cScheduledRequests - AppVersionCheck returning.");

            modelResult.appVersionCheck = appVersionCheck;
        }

        return modelResult;
    }
}
