package controllers;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import helpers.Config;
import helpers.http.NameValuePair;
import helpers.http.WebRequest;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import models.ModelOpportunities;
import models.ModelOpportunityMails;
import models.ModelOpportunityPipe;
import models.ModelRelationChips;
import models.ModelResponse;
import models.ModelResult;

public class cOpportunities {
    //get the list of opportunities from the server
    public static ModelResult Get(Activity act, int page, int pageSize, Integer folderId) {
        // Get, DialogGet, Pipe and GetMails all follow the same steps: build the URL, send one
        // request, mask the status code, build the result and parse only on the allowed codes.
        Log.d("CRMAPP", "cOpportunities - Get fired");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(act);
        Config cfg = new Config(sharedPreferences);

        //put all parameters together
        String strUrl = String.format("https://api.crm-service.example/%s/Opportunities/Index?page=%s&pagesize=%s",
                cfg.SelectedDomain(), page, pageSize);
        // The language is always appended, and fid is appended only when a folder is given, so a
        // null folderId requests the list without a folder filter.
        strUrl += "&lang=" + cfg.SelectedLanguage(true);
        if (folderId != null) {
            strUrl += "&fid=" + folderId;
        }

        //create a get request to the opportunities url and post it
        WebRequest postReq = new WebRequest(strUrl, WebRequest.PostType.GET, cfg.Username(), cfg.Password());
        ModelResponse response = postReq.Get2();

        //if it was a client error, we want to mask the code from the user
        if (response.HttpCode >= 400 && response.HttpCode <= 499) {
            if (response.HttpCode != HttpURLConnection.HTTP_UNAUTHORIZED &&
                    response.HttpCode != HttpURLConnection.HTTP_NOT_FOUND) {
                // Any other 4xx code, such as 400 or 403, is reported as 404, so callers only ever
                // see 401 or 404 for client errors and need only those two branches.
                response.HttpCode = HttpURLConnection.HTTP_NOT_FOUND;
            }
        }

        //if it was a server error, we want to mask the code from the user
        if (response.HttpCode >= 500 && response.HttpCode <= 599) {
            // Every 5xx code, such as 502 or 503, collapses to 500, which the parse check below
            // treats as a failure.
            response.HttpCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        }

        // The result keeps the masked code, so callers never see the server's original status.
        ModelResult result = new ModelResult(response.HttpCode, response.IsLockedout);

        //parse the result if successful
        if (response.HttpCode != 0 &&
            response.HttpCode != HttpURLConnection.HTTP_UNAUTHORIZED &&
            response.HttpCode != HttpURLConnection.HTTP_NOT_FOUND &&
            response.HttpCode != HttpURLConnection.HTTP_INTERNAL_ERROR) {
            //compute the result from the server
            //create a date format
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            // Only 0, 401, 404 and 500 block parsing; any other code reaching here, such as a 3xx
            // or 1xx, is still parsed as a success body.
            ModelOpportunities opportunities = gson.fromJson(response.Result, ModelOpportunities.class);

            // As in DialogGet, an empty or "null" body makes Gson return null, which leaves both
            // counts at 0.
            int opportunitiesCount = 0;
            // OpportunityCount is the server's total across all pages, while opportunitiesCount
            // counts only the items on this page; with 95 total and a page size of 20, the last
            // page holds 15.
            int opportunitiesTotalCount = 0;
            if (opportunities != null) {
                opportunitiesCount = opportunities.Opportunities.size();
                opportunitiesTotalCount = opportunities.OpportunityCount;
            }

            //for debugging purposes
            Log.d("CRMAPP", "cOpportunities - Get - opportunitiesCount: " + opportunitiesCount);
            Log.d("CRMAPP", "cOpportunities - Get - opportunitiesTotalCount: " + opportunitiesTotalCount);
            Log.d("CRMAPP", "cOpportunities - Get - pageSize: " + (opportunities != null ? opportunities.PageSize : 0));

            Log.d("CRMAPP", "cOpportunities - Get - exiting");

            result.opportunities = opportunities;
            result.opportunitiesTotalCount = opportunitiesTotalCount;
            result.opportunitiesCount = opportunitiesCount;
        }

        return result;
    }

    //get the list of opportunities from the server for a picker dialog
    public static ModelResult DialogGet(Activity act, int page, int pageSize, List<ModelRelationChips> chips) {
        // This log and the ones below reuse the "Get" label, so DialogGet output is hard to tell
        // apart from Get in logcat.
        Log.d("CRMAPP", "cOpportunities - Get fired");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(act);
        Config cfg = new Config(sharedPreferences);

        //put all parameters together
        String strUrl = String.format("https://api.crm-service.example/%s/Opportunities/ListDialog?page=%s&pagesize=%s",
                cfg.SelectedDomain(), page, pageSize);

        // Each chip adds its own "customers" pair, so the key repeats once per chip, and an empty
        // or null list sends a POST with no body pairs.
        List<NameValuePair> nvp = new ArrayList<NameValuePair>();

        if (chips != null) {
            for (ModelRelationChips chip : chips)
            {
                Log.d("CRMAPP", "cOpportunities DialogGet chip.getName():" + chip.getName() + " - id:" + chip.getId());
                // Only the chip id is sent; the name appears in the log and is never sent.
                nvp.add(new NameValuePair("customers", String.valueOf(chip.getId())));
            }
        }

        //create a post request to the opportunities url and send it
        WebRequest postReq = new WebRequest(strUrl, WebRequest.PostType.POST, cfg.Username(), cfg.Password(), nvp);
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
            //create a date format
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            ModelOpportunities opportunities = gson.fromJson(response.Result, ModelOpportunities.class);

            int opportunitiesCount = 0;
            int opportunitiesTotalCount = 0;

            // A null parse result leaves both counts at 0 and stores null in result.opportunities,
            // so callers must check for it even when the code looks successful.
            if (opportunities != null)
            {
                opportunitiesCount = opportunities.Opportunities.size();
                opportunitiesTotalCount = opportunities.OpportunityCount;
            }

            //for debugging purposes
            Log.d("CRMAPP", "cOpportunities - Get - opportunitiesCount: " + opportunitiesCount);
            Log.d("CRMAPP", "cOpportunities - Get - opportunitiesTotalCount: " + opportunitiesTotalCount);
            Log.d("CRMAPP", "cOpportunities - Get - pageSize: " + (opportunities != null ? opportunities.PageSize : 0));

            Log.d("CRMAPP", "cOpportunities - Get - exiting");

            result.opportunities = opportunities;
            result.opportunitiesTotalCount = opportunitiesTotalCount;
            result.opportunitiesCount = opportunitiesCount;
        }

        return result;
    }

    //get the list of opportunities for a pipeline from the server
    public static ModelResult Pipe(Activity act, int page, int pageSize, int pipelineId, int opportunityId,
                                   int pipeConfigurationStageId, Integer stageId, boolean removeStageParam,
                                   int saleUserId, int customerId, int tagId, int companyId, int contractId) {
        Log.d("CRMAPP", "cOpportunities - Pipe fired");
        // The start time is taken before reading preferences and building the request, so the
        // logged load time also covers that setup and the parse.
        long startTime = System.currentTimeMillis();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(act);
        Config cfg = new Config(sharedPreferences);

        //put all parameters together
        String strUrl = String.format("https://api.crm-service.example/%s/Opportunities/Pipe?page=%s&pagesize=%s",
                cfg.SelectedDomain(), page, pageSize);
        strUrl += "&lang=" + cfg.SelectedLanguage(true);
        strUrl += "&id=" + pipelineId;
        strUrl += "&oid=" + opportunityId;

        // tagIds and cpid are sent only when their id is positive, while sid, cid and tid are
        // always sent, even as 0.
        if (tagId > 0) {
            strUrl += "&tagIds=" + tagId;
        }
        // When removeStageParam is true, stageId is left out entirely; otherwise an explicit
        // stageId wins over pipeConfigurationStageId.
        if (!removeStageParam) {
            if (stageId != null) {
                strUrl += "&stageId=" + stageId;
            } else {
                strUrl += "&stageId=" + pipeConfigurationStageId;
            }
        }
        strUrl += "&sid=" + saleUserId;
        strUrl += "&cid=" + customerId;
        strUrl += "&tid=" + contractId;
        if (companyId > 0) {
            strUrl += "&cpid=" + companyId;
        }

        //create a get request to the pipe url and post it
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
            //create a date format
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            // The parse result is stored without a null check, so a null body leaves
            // result.opportunityPipes null.
            ModelOpportunityPipe opportunityPipes = gson.fromJson(response.Result, ModelOpportunityPipe.class);

            //for debugging purposes
            Log.d("CRMAPP", "cOpportunities - Get - exiting");

            result.opportunityPipes = opportunityPipes;
            // The elapsed time is logged only on a successful parse, so failed requests log no
            // load time.
            Log.d("CRMAPP", "cOpportunities - Get - loadtime:" + (System.currentTimeMillis() - startTime));
        }

        return result;
    }

    //get the list of mails for an opportunity from the server
    public static ModelResult GetMails(Activity act, int id) {
        Log.d("CRMAPP", "cOpportunities - GetMails fired");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(act);
        Config cfg = new Config(sharedPreferences);
        // The language is read before the URL is built and appended after the id, so the request
        // always carries it.
        String lang = cfg.SelectedLanguage(true);

        String strUrl = String.format("https://api.crm-service.example/%s/Opportunities/GetRelatedMails?id=%s",
                cfg.SelectedDomain(), id);
        strUrl += "&lang=" + lang;

        //create a get request to the mails url and post it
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
            //create a date format
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            // A null parse result is stored as is in result.opportunityMails.
            ModelOpportunityMails opportunityMails = gson.fromJson(response.Result, ModelOpportunityMails.class);

            //for debugging purposes
            Log.d("CRMAPP", "cOpportunities - GetMails - exiting");

            result.opportunityMails = opportunityMails;
        }

        return result;
    }

}
