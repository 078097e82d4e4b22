/*
 * Loads the tag list and the hashtag list for the domain in shared preferences, each from its own
 * Search endpoint, using the stored credentials. Both methods fold other 4xx codes into 404 and
 * 5xx into 500. For any code outside 0, 401, 404 and 500, they parse the JSON body as an array of
 * ModelTagList and store the array and its length on the ModelResult.
 */
package controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import helpers.Config;
import helpers.http.WebRequest;

import models.ModelResponse;
import models.ModelResult;
import models.ModelTagList;

public class cTags
{
    /**
     * Results go to tags and tagsCount; GetHashTags fills hashtags and hashtagsCount instead, so a
     * caller reads different fields depending on which method it called.
     */
    public static ModelResult Get(Context context)
    {
        Log.d("TEAMGRAM", "cTags - Get fired");

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(sharedPref);

        String url = String.format("https://api.teamgram.com/%s/Search/TagList", config.SelectedDomain());

        WebRequest web = new WebRequest(url, WebRequest.PostType.GET, config.Username(), config.Password());

        ModelResponse response = web.Get2();

        // Collapse error codes into the ones callers check for
        if ((response.HttpCode >= 400) && (response.HttpCode <= 499) && (response.HttpCode != 401) && (response.HttpCode != 404))
            response.HttpCode = 404;
        if ((response.HttpCode >= 500) && (response.HttpCode <= 599))
            response.HttpCode = 500;

        ModelResult modelResult = new ModelResult(response.HttpCode, response.IsLockedout);

        // Codes outside the four failure values are parsed; on failure, tags and tagsCount are not
        // set here.
        if ((response.HttpCode != 0) &&
                (response.HttpCode != 401) &&
                (response.HttpCode != 404) &&
                (response.HttpCode != 500))
        {
            ModelTagList[] modelTags = null;

            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .create();

            // The body must be a JSON array; an object at the top level makes Gson throw, and that
            // exception is not caught here.
            modelTags = gson.fromJson(response.Result, ModelTagList[].class);

            // A null parse, like an empty JSON array, gives tagsCount 0.
            int tagsCount = modelTags == null ? 0 : modelTags.length;

            Log.d("TEAMGRAM", "cTags - Get - tagsCount: " +String.valueOf(tagsCount));
            Log.d("TEAMGRAM", "cTags - Get - exiting");

            modelResult.tags = modelTags;
            modelResult.tagsCount = tagsCount;
        }

        return modelResult;
    }


    /**
     * Makes the same request and parse as Get, pointed at HashTagList, and the parsed reply is a
     * ModelTagList array like the tag list.
     */
    public static ModelResult GetHashTags(Context context)
    {
        Log.d("TEAMGRAM", "cTags - GetHashTags fired");

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(sharedPref);

        String url = String.format("https://api.teamgram.com/%s/Search/HashTagList", config.SelectedDomain());

        WebRequest web = new WebRequest(url, WebRequest.PostType.GET, config.Username(), config.Password());

        ModelResponse response = web.Get2();

        // Collapse error codes into the ones callers check for
        if ((response.HttpCode >= 400) && (response.HttpCode <= 499) && (response.HttpCode != 401) && (response.HttpCode != 404))
            response.HttpCode = 404;
        if ((response.HttpCode >= 500) && (response.HttpCode <= 599))
            response.HttpCode = 500;

        ModelResult modelResult = new ModelResult(response.HttpCode, response.IsLockedout);

        // As in Get, the failure codes leave hashtags and hashtagsCount unset on the result.
        if ((response.HttpCode != 0) &&
                (response.HttpCode != 401) &&
                (response.HttpCode != 404) &&
                (response.HttpCode != 500))
        {
            ModelTagList[] modelTags = null;

            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .create();

            modelTags = gson.fromJson(response.Result, ModelTagList[].class);

            // As in Get, a null parse or an empty array gives hashtagsCount 0.
            int tagsCount = modelTags == null ? 0 : modelTags.length;

            Log.d("TEAMGRAM", "cTags - GetHashTags - tagsCount: " +String.valueOf(tagsCount));
            Log.d("TEAMGRAM", "cTags - GetHashTags - exiting");

            // The local count named tagsCount is stored in hashtagsCount.
            modelResult.hashtags = modelTags;
            modelResult.hashtagsCount = tagsCount;
        }

        return modelResult;
    }
}
