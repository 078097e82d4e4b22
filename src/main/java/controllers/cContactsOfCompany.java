/*
 * Fetches one page of the contacts linked to a single company, chosen by its id. It uses the same
 * request, status folding and parse steps as the general contact listing. A usable response is
 * parsed with Gson into ModelContactsOfCompany, and the page and total counts are taken from it. A
 * body that yields no object ends the method early with both counts set to zero.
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

import models.ModelContactsOfCompany;
import models.ModelResponse;
import models.ModelResult;

public class cContactsOfCompany
{
    public static ModelResult Get(Context context, int id, int page, int pageSize, String keyword)
    {
        Log.d("TEAMGRAM", "cContactsOfCompany - Get fired");

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(settings);

        // The company id is the first query parameter, followed by the paging values; the optional
        // keyword is appended as the letter parameter as given.
        String url = String.format("https://api.teamgram.com/%s/Companies/ContactsOfCompany?id=%s&page=%s&pagesize=%s", config.SelectedDomain(), id, page, pageSize);
        if (keyword != null) {
            url += "&letter=" + keyword;
        }

        ModelResponse modelResponse = new WebRequest(url, WebRequest.PostType.GET, config.Username(), config.Password()).Get2();

        // Folds the status: 403 becomes 404 while 401 and 404 keep their values, and any 5xx such
        // as 502 becomes 500.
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

            ModelContactsOfCompany contactsOfCompany = null;

            // The date pattern has no zone part, so Gson reads timestamps in the default time zone
            // of the runtime.
            Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            .create();

            contactsOfCompany = gson.fromJson(modelResponse.Result, ModelContactsOfCompany.class);

            // Returning here leaves contactsOfCompany unset on the result, so the caller sees only
            // the status, the lockout flag and zero counts.
            if (contactsOfCompany == null) {
                modelResult.contactsOfCompanyCountTotalCount = 0;
                modelResult.contactsOfCompanyCount = 0;
                return modelResult;
            }

            // Count is the total the server reports across all pages, while the list size covers
            // only this page, for example 10 shown of 37.
            int contactsOfCompanyCount = contactsOfCompany.Contacts.size();
            int contactsOfCompanyCountTotalCount = contactsOfCompany.Count;

            Log.d("TEAMGRAM", "cContactsOfCompany - Get - contactsOfCompanyCount: " + contactsOfCompanyCount);
            Log.d("TEAMGRAM", "cContactsOfCompany - Get - contactsOfCompanyCountTotalCount: " + contactsOfCompanyCountTotalCount);
            Log.d("TEAMGRAM", "cContactsOfCompany - Get - pageSize: " + contactsOfCompany.PageSize);
            Log.d("TEAMGRAM", "cContactsOfCompany - Get - exiting");

            modelResult.contactsOfCompany = contactsOfCompany;
            modelResult.contactsOfCompanyCountTotalCount = contactsOfCompanyCountTotalCount;
            modelResult.contactsOfCompanyCount = contactsOfCompanyCount;
        }

        return modelResult;
    }
}
