/*
 * Two read calls for own-individual data: a list, optionally narrowed by orgBoxId, and per-user
 * stats over an optional date range. Both read the domain and credentials through Config from the
 * default shared preferences and send a GET through WebRequest.Get2. They map other 4xx codes to
 * 404 and 5xx codes to 500, and decode the body with Gson only when the code is not 0, 401, 404 or
 * 500.
 */
package controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import helpers.Config;
import helpers.http.WebRequest;
import helpers.http.WebRequest.PostType;

import models.ModelOwnIndividualList;
import models.ModelResponse;
import models.ModelResult;
import models.ModelUserStats;

public class cOwnIndividual {

    /**
     * On success, result.ownindividual gets the decoded ModelOwnIndividualList.
     */
    public static ModelResult Get(Context context, int orgBoxId) {
        Log.d("CRMAPP", "cOwnIndividual - Get fired");

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(sp);

        String url = "";
        url = String.format("https://api.crm.example/%s/OwnIndividual/OwnIndividualList",config.SelectedDomain());

        // Only a positive orgBoxId adds the query parameter; 0 or less asks for the unfiltered
        // list.
        if(orgBoxId > 0) {
            url += "?orgBoxId=" + orgBoxId;
        }
        WebRequest req = new WebRequest(url, PostType.GET, config.Username(), config.Password());
        ModelResponse response = req.Get2();

        // Map other client and server errors onto 404 and 500
        if (response.HttpCode >= 400 && response.HttpCode <= 499) {
            if (response.HttpCode != 401 && response.HttpCode != 404) {
                response.HttpCode = 404;
            }
        }
        if (response.HttpCode >= 500 && response.HttpCode <= 599) {
            response.HttpCode = 500;
        }

        ModelResult result = new ModelResult(response.HttpCode, response.IsLockedout);

        if (response.HttpCode != 0 && response.HttpCode != 401 && response.HttpCode != 404 && response.HttpCode != 500) {

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

            ModelOwnIndividualList modelOwnIndividualList = gson.fromJson(response.Result, ModelOwnIndividualList.class);

            Log.d("CRMAPP", "cOwnIndividual - Get - exiting");
            result.ownindividual = modelOwnIndividualList;
        }

        return result;
    }

    /**
     * On success, result.userstats gets the decoded ModelUserStats.
     */
    public static ModelResult Stats(Context context, int id,String startDate,String endDate) {
        Log.d("CRMAPP", "cOwnIndividual - Stats fired");

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(sp);

        String url = "";

        url = String.format("https://api.crm.example/%s/OwnIndividual/stats?id=%s", config.SelectedDomain(), id);

        // The range parts come after id, so each starts with "&". Each is added only when
        // non-empty and is inserted as given, without URL encoding. Example: id 12 with only
        // endDate set gives stats?id=12&enddate= followed by that value.
        if(!TextUtils.isEmpty(startDate)) {
            url += "&startdate=" + startDate;
        }

        if(!TextUtils.isEmpty(endDate)) {
            url += "&enddate=" + endDate;
        }

        WebRequest req = new WebRequest(url, PostType.GET, config.Username(), config.Password());
        ModelResponse response = req.Get2();

        if(response.HttpCode >= 400 && response.HttpCode <= 499) {
            if(response.HttpCode != 401 && response.HttpCode != 404) {
                response.HttpCode = 404;
            }
        }
        if(response.HttpCode >= 500 && response.HttpCode <= 599) {
            response.HttpCode = 500;
        }

        ModelResult result = new ModelResult(response.HttpCode, response.IsLockedout);

        if (response.HttpCode != 0 && response.HttpCode != 401 && response.HttpCode != 404  && response.HttpCode != 500) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

            ModelUserStats modelUserStats = gson.fromJson(response.Result, ModelUserStats.class);

            Log.d("CRMAPP", "cOwnIndividual - Stats - exiting");
            result.userstats = modelUserStats;
        }

        return result;
    }
}
