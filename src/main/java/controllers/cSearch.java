/*
 * Builds search requests against the Search endpoints of the domain in shared preferences and
 * parses the JSON replies into result models held in a ModelResult. Get and LoadMore put their
 * parameters in the query string of a format template and fill the domain and text last with
 * String.format, so any literal percent sign appended before that call must be doubled. QuickGet
 * sends form pairs, and ContactInfoList sends a plain GET. All four fold other 4xx codes into 404
 * and 5xx into 500, and they parse the body only for codes outside 0, 401, 404 and 500.
 */
package controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import helpers.Config;
import helpers.http.NameValuePair;
import helpers.http.WebRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import models.ModelContactInfoList;
import models.ModelQuickSearchResults;
import models.ModelResponse;
import models.ModelResult;
import models.ModelSearchResults;

public class cSearch
{
    /**
     * scheme picks the mode: "searchtag" adds m=tag, the operator and one tags parameter per
     * comma-separated item, and "search" adds m=hashtag. Any other value, null included, adds
     * neither.
     */
    public static ModelResult Get(Context context, String query, String scheme, String operator, Boolean getCompanies, Boolean getContacts, Boolean getNotes, Boolean getOpps, Boolean getProducts, Boolean getTasks, Boolean getOrders, Boolean getProposals, Boolean getAccountingItems, Boolean getPurchases, Boolean getCustomAppForms, Boolean getLeads)
    {
        // query may be query or tags
        Log.d("TEAMGRAM", "cSearch - Get fired");

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(sharedPref);

        // A null query is treated as empty text, so the encoding and the tag split never see null.
        String searchText = "";
        if (query != null)
            searchText = query;

        String encodedText;
        try
        {
            // UTF-8 is a charset every Java platform must support, so the fallback to the raw text
            // is not expected to run.
            encodedText = URLEncoder.encode(searchText, "UTF-8");
        }
        catch (UnsupportedEncodingException ex)
        {
            encodedText = searchText;
        }

        // The two %s are the domain and the encoded query, filled by String.format when the
        // request is built; the query needs no doubling because it is passed as an argument, not
        // pasted into the template.
        String url = "https://api.teamgram.com/%s/Search/Index?query=%s";

        if ((scheme != null) && (scheme.equals("searchtag")))
        {
            // In tag mode the whole comma list is still sent as query, alongside the separate tags
            // parameters.
            url = url + "&m=tag";
            url = url + "&op=" + operator;
            // Tags are encoded like query, with percent signs doubled for the format template.
            // For example, "a,b" gives &tags=a&tags=b.
            List<String> itemList = Arrays.asList(searchText.split(","));
            for (String tag : itemList)
            {
                String encodedTag;
                try
                {
                    encodedTag = URLEncoder.encode(tag, "UTF-8");
                }
                catch (UnsupportedEncodingException ex)
                {
                    encodedTag = tag;
                }
                // For example, "é" encodes to %C3%A9, is written as %%C3%%A9, and String.format
                // turns it back into %C3%A9.
                url = url + "&tags=" + encodedTag.replace("%", "%%");
            }
        }

        if ((scheme != null) && (scheme.equals("search")))
            url = url + "&m=hashtag";

        // String.valueOf on a Boolean gives "true" or "false", and "null" when the flag is null,
        // so every flag is always present in the URL.
        url = url + "&comp=" + String.valueOf(getCompanies);
        url = url + "&con=" + String.valueOf(getContacts);
        url = url + "&note=" + String.valueOf(getNotes);
        url = url + "&opp=" + String.valueOf(getOpps);
        url = url + "&prod=" + String.valueOf(getProducts);
        url = url + "&task=" + String.valueOf(getTasks);
        url = url + "&order=" + String.valueOf(getOrders);
        url = url + "&proposal=" + String.valueOf(getProposals);
        url = url + "&accountingItem=" + String.valueOf(getAccountingItems);
        url = url + "&purchase=" + String.valueOf(getPurchases);
        url = url + "&custom=" + String.valueOf(getCustomAppForms);
        url = url + "&lead=" + String.valueOf(getLeads);

        // This logs the template before formatting, so the domain and query still show as %s.
        Log.d("TEAMGRAM", "cSearch Get - url:" +url+ " - scheme:" +scheme);

        // The POST carries no form pairs; every search parameter is in the URL.
        WebRequest web = new WebRequest(String.format(url, config.SelectedDomain(), encodedText), WebRequest.PostType.POST, config.Username(), config.Password());

        ModelResponse response = web.Get2();

        // Collapse error codes into the ones callers check for
        if ((response.HttpCode >= 400) && (response.HttpCode <= 499) && (response.HttpCode != 401) && (response.HttpCode != 404))
            response.HttpCode = 404;
        if ((response.HttpCode >= 500) && (response.HttpCode <= 599))
            response.HttpCode = 500;

        ModelResult modelResult = new ModelResult(response.HttpCode, response.IsLockedout);

        // Only codes outside 0, 401, 404 and 500 are parsed; on failure, searchResults is not set
        // here.
        if ((response.HttpCode != 0) &&
                (response.HttpCode != 401) &&
                (response.HttpCode != 404) &&
                (response.HttpCode != 500))
        {
            ModelSearchResults modelSearchResults = null;

            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .create();

            // Unlike the parses in cScheduledRequests, a malformed body is not caught here, so
            // Gson's exception leaves this method.
            modelSearchResults = gson.fromJson(response.Result, ModelSearchResults.class);

            Log.d("TEAMGRAM", "cSearch Get - exiting.");

            modelResult.searchResults = modelSearchResults;
        }

        return modelResult;
    }


    /**
     * Fetches a further page of results for a single entityType, using the same scheme mapping as
     * Get but without the tag list, the operator or the entity flags.
     */
    public static ModelResult LoadMore(Context context, String entityType, String query, String scheme, int page, int pageSize)
    {
        // scheme values: search, searchtag
        Log.d("TEAMGRAM", "cSearch - LoadMore fired");

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(sharedPref);

        try
        {
            // query is encoded in place and then passed to String.format as an argument, so its
            // percent signs need no doubling; the catch leaves query unencoded.
            query = URLEncoder.encode(query, "UTF-8");
        }
        catch (UnsupportedEncodingException ex){}

        // The five %s are filled, in order, with domain, query, entityType, page and pageSize; for
        // page 3 and pageSize 20 the tail becomes page=3&pagesize=20.
        String url = "https://api.teamgram.com/%s/Search/LoadMore?query=%s&entityType=%s&page=%s&pagesize=%s";

        if ((scheme != null) && (scheme.equals("searchtag")))
            url = url + "&m=tag";

        if ((scheme != null) && (scheme.equals("search")))
            url = url + "&m=hashtag";

        Log.d("TEAMGRAM", "cSearch Get - url:" +url+ " - scheme:" +scheme);

        WebRequest web = new WebRequest(String.format(url, config.SelectedDomain(), query, entityType, page, pageSize), WebRequest.PostType.POST, config.Username(), config.Password());

        ModelResponse response = web.Get2();

        // Collapse error codes into the ones callers check for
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
            ModelSearchResults modelSearchResults = null;

            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .create();

            modelSearchResults = gson.fromJson(response.Result, ModelSearchResults.class);

            Log.d("TEAMGRAM", "cSearch LoadMore - exiting.");

            modelResult.searchResults = modelSearchResults;
        }

        return modelResult;
    }


    /**
     * Sends the query and eleven flags as POST form pairs to QuickSearch; the primitive booleans
     * always serialize as "true" or "false", and the parsed reply goes to quickSearchResults.
     */
    public static ModelResult QuickGet(Context context,String query, boolean getContacts, boolean getCompanies, boolean getUsers, boolean getOpps, boolean getCustomAppForms, boolean getProducts, boolean getOrders, boolean getProposals, boolean getTasks, boolean getPurchases, boolean getLeads)
    {
        Log.d("TEAMGRAM", "cSearch - QuickGet fired");

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(sharedPref);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Unlike in Get, the query is not run through URLEncoder here; it travels as a form value
        // rather than in the URL.
        nameValuePairs.add(new NameValuePair("query", query));
        nameValuePairs.add(new NameValuePair("getcontact", String.valueOf(getContacts)));
        nameValuePairs.add(new NameValuePair("getcompany", String.valueOf(getCompanies)));
        nameValuePairs.add(new NameValuePair("getuser", String.valueOf(getUsers)));
        nameValuePairs.add(new NameValuePair("getopp", String.valueOf(getOpps)));
        nameValuePairs.add(new NameValuePair("getcustomappform", String.valueOf(getCustomAppForms)));
        nameValuePairs.add(new NameValuePair("getproduct", String.valueOf(getProducts)));
        nameValuePairs.add(new NameValuePair("getorder", String.valueOf(getOrders)));
        nameValuePairs.add(new NameValuePair("getproposal", String.valueOf(getProposals)));
        nameValuePairs.add(new NameValuePair("gettask", String.valueOf(getTasks)));
        nameValuePairs.add(new NameValuePair("getpurchase", String.valueOf(getPurchases)));
        nameValuePairs.add(new NameValuePair("getlead", String.valueOf(getLeads)));

        String url = String.format("https://api.teamgram.com/%s/Search/QuickSearch", config.SelectedDomain());

        WebRequest web = new WebRequest(url, WebRequest.PostType.POST, config.Username(), config.Password(), nameValuePairs);

        ModelResponse response = web.Get2();

        // Collapse error codes into the ones callers check for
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
            ModelQuickSearchResults modelQuickSearchResults = null;

            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .create();

            modelQuickSearchResults = gson.fromJson(response.Result, ModelQuickSearchResults.class);

            Log.d("TEAMGRAM", "cSearch - QuickGet - exiting.");

            modelResult.quickSearchResults = modelQuickSearchResults;
        }

        return modelResult;
    }


    /**
     * Lists contact info for one object via GET: type and objectId fill the template, attentionId
     * is added only when positive, and own is always sent.
     */
    public static ModelResult ContactInfoList(Context context, int objectId, int attentionId, String type, boolean ownerOnly)
    {
        Log.d("TEAMGRAM", "cSearch - ContactInfoList fired");

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(sharedPref);

        String url = String.format("https://api.teamgram.com/%s/Search/ContactInfoList?type=%s&ofid=%s", config.SelectedDomain(), type, objectId);

        // For objectId 7, type "x", attentionId 0 and ownerOnly false, the query string is
        // type=x&ofid=7&own=false.
        if (attentionId > 0)
            url = url + "&attnid=" + attentionId;

        url = url + "&own=" + ownerOnly;

        WebRequest web = new WebRequest(url, WebRequest.PostType.GET, config.Username(), config.Password());

        ModelResponse response = web.Get2();

        // Collapse error codes into the ones callers check for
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
            ModelContactInfoList modelContactInfoList = null;

            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .create();

            // The reply is stored as contactInfoList, and a null parse is stored as null.
            modelContactInfoList = gson.fromJson(response.Result, ModelContactInfoList.class);

            Log.d("TEAMGRAM", "cSearch ContactInfoList - exiting.");

            modelResult.contactInfoList = modelContactInfoList;
        }

        return modelResult;
    }
}
