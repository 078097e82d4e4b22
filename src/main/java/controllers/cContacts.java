/*
 * Fetches one page of contacts for the selected domain with an authenticated GET and packs the
 * outcome into a ModelResult. The status code is folded first, so it ends up as 401, 404, 500 or
 * its raw value. The result is built from that code and the lockout flag. Only a usable code leads
 * to parsing the JSON body into ModelContacts, with the page count and total count copied
 * alongside.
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

import models.ModelContacts;
import models.ModelResponse;
import models.ModelResult;

public class cContacts
{
    public static ModelResult Get(Context context, int page, int pageSize, Integer perentId, String keyword)
    {
        Log.d("TEAMGRAM", "cContacts - Get fired");

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(settings);

        // Builds the page URL: with page 2 and pageSize 25 the query begins page=2&pagesize=25. A
        // keyword, when given, is added as the letter parameter exactly as passed in.
        String url = String.format("https://api.teamgram.com/%s/Contacts/Index?page=%s&pagesize=%s", config.SelectedDomain(), page, pageSize);
        if (keyword != null) {
            url += "&letter=" + keyword;
        }
        // A missing parent id is sent as fid=0, so the fid parameter is always present.
        int id = perentId == null ? 0 : perentId.intValue();
        url += "&fid=" + id;

        ModelResponse modelResponse = new WebRequest(url, WebRequest.PostType.GET, config.Username(), config.Password()).Get2();

        // Any other 4xx becomes 404 and any 5xx becomes 500, e.g. 403 to 404 and 503 to 500, so
        // the check below only has to test four values.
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

            ModelContacts contacts = null;
            int contactsTotalCount = 0;
            int contactsCount = 0;

            Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            .create();

            contacts = gson.fromJson(modelResponse.Result, ModelContacts.class);
            // When the body yields no object, both counts stay at zero and a null contacts model
            // is stored on the result.
            if (contacts != null) {
                contactsCount = contacts.Contacts.size();
                contactsTotalCount = contacts.Count;
            }

            Log.d("TEAMGRAM", "cContacts - Get - contactsCount: " + contactsCount);
            Log.d("TEAMGRAM", "cContacts - Get - contactsTotalCount: " + contactsTotalCount);
            Log.d("TEAMGRAM", "cContacts - Get - exiting");

            modelResult.contacts = contacts;
            modelResult.contactsTotalCount = contactsTotalCount;
            modelResult.contactsCount = contactsCount;
        }

        return modelResult;
    }
}
