/*
 * Fetches one page of companies, optionally filtered by a starting letter and a category, and
 * returns it on a ModelResult with this page's item count and the total count copied out. It
 * follows the same order as the shared controller calls: Config supplies the domain and
 * credentials, HTTP codes are collapsed, error codes return early, and Gson parses the body.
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

import models.ModelCompanies;
import models.ModelResponse;
import models.ModelResult;

public class cCompanies {

    public static ModelResult Get(Context context, int page, int pageSize, Integer categoryId, String alphaFilter){
        Log.d("TEAMGRAM", "cCompanies - Get fired");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(prefs);
        String sCommand = String.format("https://api.teamgram.com/%s/Companies/Index?page=%s&pagesize=%s", config.SelectedDomain(), page ,pageSize);
        // The letter filter is optional, but fid is always sent, with 0 when no category is given.
        // For page 2, size 20, no category and the letter B, the URL ends with
        // Index?page=2&pagesize=20&letter=B&fid=0.
        if (alphaFilter!=null) sCommand = sCommand + "&letter=" + alphaFilter;
        sCommand = sCommand + "&fid=" + (categoryId!=null ? categoryId : 0);
        ModelResponse oResponse = new WebRequest(sCommand,WebRequest.PostType.GET,config.Username(),config.Password()).Get2();
        // Any 4xx other than 401 and 404 becomes 404 and any 5xx becomes 500, so only codes 0,
        // 401, 404 and 500 end the call early.
        if (oResponse.HttpCode >= 400 && oResponse.HttpCode <= 499 && oResponse.HttpCode!=401 && oResponse.HttpCode!=404)
            oResponse.HttpCode = 404; //always map 400 errors to 404
        if (oResponse.HttpCode >= 500 && oResponse.HttpCode <= 599)
            oResponse.HttpCode = 500; //always map 500 errors to 500
        ModelResult aResult = new ModelResult(oResponse.HttpCode,oResponse.IsLockedout);

        //Deal with errors here
        if (oResponse.HttpCode==0 || oResponse.HttpCode==401 || oResponse.HttpCode==404 || oResponse.HttpCode==500) {
            return aResult;
        }

        //Parse the results
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelCompanies companies = gson.fromJson(oResponse.Result, ModelCompanies.class);
        // An empty body parses to null and leaves both counts at 0. A missing Companies list
        // in a parsed body still throws NullPointerException here.
        int companiesCount = companies == null ? 0 : companies.Companies.size();
        // Count is the server's total across all pages, while companiesCount is only this page's
        // size. A page of 20 out of 135 companies gives 20 and 135.
        int companiesTotalCount = companies == null ? 0 : companies.Count;
        Log.d("TEAMGRAM", "cCompanies - Get - companiesCount: " + companiesCount);
        Log.d("TEAMGRAM", "cCompanies - Get - companiesTotalCount: " + companiesTotalCount);
        Log.d("TEAMGRAM", "cCompanies - Get - pageSize: " + (companies == null ? 0 : companies.PageSize));
        Log.d("TEAMGRAM", "cCompanies - Get - exiting");

        //Set the result to pass back
        aResult.companies = companies;
        // Both counts are copied next to the model so callers can page through results without
        // reading the model itself.
        aResult.companiesTotalCount = companiesTotalCount;
        aResult.companiesCount = companiesCount;

        return aResult;
    }

}
