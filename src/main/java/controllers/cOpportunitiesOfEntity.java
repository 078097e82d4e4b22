package controllers;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import helpers.CommonFunctionsOpportunity;
import helpers.Config;
import helpers.http.WebRequest;

import java.net.HttpURLConnection;

import models.ModelOpportunitiesOfEntity;
import models.ModelOpportunityFilters;
import models.ModelResponse;
import models.ModelResult;

public class cOpportunitiesOfEntity {
    public static ModelResult Get(Activity act, int id, int page, int pageSize, boolean ownerFilter) {
        Log.d("CRMAPP", "cOpportunitiesOfEntity - Get fired");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(act);
        Config cfg = new Config(sharedPreferences);

        // One Gson instance decodes both the stored filter JSON and the response body, so both use
        // the same date pattern.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelOpportunityFilters filters = gson.fromJson(cfg.OpportunitySelectedFilters(), ModelOpportunityFilters.class);
        //if not found, then set defaults and try again
        if (filters == null)
        {
            Log.d("CRMAPP", "cOpportunitiesOfEntity - no filter found, setting defaults");
            // This writes default filters into the config so the second read can find them; if
            // that second read still returns null, the fid line below throws.
            CommonFunctionsOpportunity.initializeDefaultOpportunityFilters(act, cfg);
            filters = gson.fromJson(cfg.OpportunitySelectedFilters(), ModelOpportunityFilters.class);
        }

        //the id goes either to the owner filter or to the entity id
        int cid = 0;
        int ofid = 0;
        // Only one of cid and ofid is set, and the other stays 0, so the server receives either an
        // entity id or an owner filter id, never both.
        if (ownerFilter)
        {
            ofid = id;
        } else {
            cid = id;
        }

        //put all parameters together
        String strUrl = String.format("https://api.crm-service.example/%s/Opportunities/OpportunitiesOfEntity?id=%s&page=%s&pagesize=%s&ofid=%s",
                cfg.SelectedDomain(), cid, page, pageSize, ofid);
        strUrl += "&lang=" + cfg.SelectedLanguage(true);

        // The selected filter id comes from the stored filters, not from an argument, so the saved
        // filter state changes what this request returns.
        strUrl += "&fid=" + filters.selectedFilterId;

        //create a get request to the opportunities url and post it
        WebRequest postReq = new WebRequest(strUrl, WebRequest.PostType.GET, cfg.Username(), cfg.Password());
        ModelResponse response = postReq.Get2();

        //if it was a client error, we want to mask the code from the user
        if (response.HttpCode >= 400 && response.HttpCode <= 499) {
            if (response.HttpCode != HttpURLConnection.HTTP_UNAUTHORIZED &&
                    response.HttpCode != HttpURLConnection.HTTP_NOT_FOUND) {
                response.HttpCode = HttpURLConnection.HTTP_NOT_FOUND;
            }
        }

        //if it was a server error, we want to mask the code from the user
        if (response.HttpCode >= 500 && response.HttpCode <= 599) {
            response.HttpCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        }

        ModelResult result = new ModelResult(response.HttpCode, response.IsLockedout);

        //parse the result if successful
        if (response.HttpCode != 0 &&
                response.HttpCode != HttpURLConnection.HTTP_UNAUTHORIZED &&
                response.HttpCode != HttpURLConnection.HTTP_NOT_FOUND &&
                response.HttpCode != HttpURLConnection.HTTP_INTERNAL_ERROR) {
            //compute the result from the server
            ModelOpportunitiesOfEntity opportunitiesOfEntity = gson.fromJson(response.Result, ModelOpportunitiesOfEntity.class);

            // A body that parses to null leaves both counts at 0.
            int opportunitiesOfEntityCount = opportunitiesOfEntity == null ? 0 : opportunitiesOfEntity.Opportunities.size();
            int opportunitiesOfEntityCountTotalCount = opportunitiesOfEntity == null ? 0 : opportunitiesOfEntity.OpportunityCount;

            //for debugging purposes
            Log.d("CRMAPP", "cOpportunitiesOfEntity - Get - opportunitiesOfEntityCount: " + opportunitiesOfEntityCount);
            Log.d("CRMAPP", "cOpportunitiesOfEntity - Get - opportunitiesOfEntityCountTotalCount: " + opportunitiesOfEntityCountTotalCount);
            Log.d("CRMAPP", "cOpportunitiesOfEntity - Get - pageSize: " + (opportunitiesOfEntity == null ? 0 : opportunitiesOfEntity.PageSize));

            Log.d("CRMAPP", "cOpportunitiesOfEntity - Get - exiting");

            result.opportunitiesOfEntity = opportunitiesOfEntity;
            result.opportunitiesOfEntityCountTotalCount = opportunitiesOfEntityCountTotalCount;
            result.opportunitiesOfEntityCount = opportunitiesOfEntityCount;
        }

        return result;
    }
}
