/*
 * Wraps the accounting endpoints of the remote API as static calls that all follow one path. Each
 * call reads the domain and credentials from the default SharedPreferences through Config and
 * builds either a GET URL or a POST field list. It sends the request with WebRequest.Get2, then
 * folds the HTTP status into a few codes. The returned ModelResult always carries the folded code
 * and the lockout flag. A parsed body is attached only when the folded code is not 0, 401, 404 or
 * 500. No state is kept between calls, so they can be made in any order.
 */
package controllers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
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

import models.ModelAccountingCreateEditGet;
import models.ModelAccountingDashboardData;
import models.ModelAccountingDetail;
import models.ModelAccountingIndex;
import models.ModelAccountingOfEntity;
import models.ModelAccountingXTransactionItem;
import models.ModelPostNoteResult;
import models.ModelResponse;
import models.ModelResult;

import org.json.JSONException;
import org.json.JSONObject;

public class cAccounting {

    /**
     * Fetches one page of an entity's transactions. pageNumber and pageSize go straight into the
     * query, and the result carries the parsed page, the size of that page and the server's total
     * count.
     */
    public static ModelResult GetAccountingOfEntity(Context context, int nt_entityId, int pageNumber, int pageSize) {
        Log.d("TEAMGRAM", "cAccounting - GetAccountingOfEntity fired");

        ModelResult Result;

        // Config is rebuilt from preferences on every call, so a change of domain or login in
        // settings applies to the next request.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(settings);

        // build the request
        String webRequest = String.format("https://api.teamgram.com/%s/accounting/accountingofentity?entityId=%s&page=%s&pagesize=%s", config.SelectedDomain(), nt_entityId, pageNumber, pageSize);
        // The username and password from settings go with the request; only the domain and the
        // query vary between calls.
        WebRequest Request = new WebRequest(webRequest, WebRequest.PostType.GET, config.Username(), config.Password());

        // send the request
        ModelResponse Response = Request.Get2();

        // get number from http codes between 400 and 499 just return 404
        if (Response.HttpCode >= HttpURLConnection.HTTP_BAD_REQUEST && Response.HttpCode <= 499) {
            // 401 is kept apart from the rest of the 4xx range: for example, 403 or 409 becomes
            // 404, while 401 and 404 pass unchanged.
            if (Response.HttpCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
                if (Response.HttpCode != HttpURLConnection.HTTP_NOT_FOUND) {
                    Response.HttpCode = HttpURLConnection.HTTP_NOT_FOUND;
                }
            }
        }

        // get number from http codes between 500 and 599 just return 500
        if (Response.HttpCode >= HttpURLConnection.HTTP_INTERNAL_ERROR && Response.HttpCode <= 599) {
            // For example, 502 or 503 becomes 500. Codes below 400, such as 200 or 302, and any
            // code above 599 are touched by neither check.
            Response.HttpCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        }

        // The result is built before any parsing, so a failed call still returns a ModelResult
        // with the folded code and lockout flag but no model.
        Result = new ModelResult(Response.HttpCode, Response.IsLockedout);

        // 0 is grouped with the error codes, so no body is parsed for it. Every other code left
        // after folding, 3xx included, reaches Gson.
        if (Response.HttpCode != 0 && Response.HttpCode != HttpURLConnection.HTTP_UNAUTHORIZED && Response.HttpCode != HttpURLConnection.HTTP_NOT_FOUND && Response.HttpCode != HttpURLConnection.HTTP_INTERNAL_ERROR) {

            // parse the model
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            // Gson reads dates in the fixed pattern above, which has no time zone part. A null or
            // empty body yields null rather than an exception.
            ModelAccountingOfEntity accountingOfEntity = gson.fromJson(Response.Result, ModelAccountingOfEntity.class);
            // accountingOfEntityCount = # of transactions of this entity
            int accountingOfEntityCount = accountingOfEntity == null ? 0 : accountingOfEntity.List.size();
            // accountingOfEntityTotalCount = # of total transactions that entity has
            int accountingOfEntityTotalCount = accountingOfEntity == null ? 0 : accountingOfEntity.Count;

            Log.d("TEAMGRAM", "cAccounting - GetAccountingOfEntity - accountingOfEntity: " + accountingOfEntity);
            Log.d("TEAMGRAM", "cAccounting - GetAccountingOfEntity - accountingOfEntityTotalCount: " + accountingOfEntityTotalCount);
            Log.d("TEAMGRAM", "cAccounting - GetAccountingOfEntity - exiting");

            // The three fields are set together; after a null parse the model is null and both
            // counts are 0.
            Result.accountingOfEntity = accountingOfEntity;
            Result.accountingOfEntityTotalCount = accountingOfEntityTotalCount;
            Result.accountingOfEntityCount = accountingOfEntityCount;

        }

        // return the model
        return Result;

    }

    /**
     * Fetches a single accounting record by id and attaches it as accountingDetail.
     */
    public static ModelResult Get(Context context, int accountingId) {
        Log.d("TEAMGRAM", "cAccounting - Get fired");

        ModelResult Result;

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(settings);

        // build the request
        String webRequest = String.format("https://api.teamgram.com/%s/accounting/get?id=%s", config.SelectedDomain(), accountingId);
        WebRequest Request = new WebRequest(webRequest, WebRequest.PostType.GET, config.Username(), config.Password());

        // send the request
        ModelResponse Response = Request.Get2();

        // get number from http codes between 400 and 499 just return 404
        if (Response.HttpCode >= HttpURLConnection.HTTP_BAD_REQUEST && Response.HttpCode <= 499) {
            if (Response.HttpCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
                if (Response.HttpCode != HttpURLConnection.HTTP_NOT_FOUND) {
                    Response.HttpCode = HttpURLConnection.HTTP_NOT_FOUND;
                }
            }
        }

        // get number from http codes between 500 and 599 just return 500
        if (Response.HttpCode >= HttpURLConnection.HTTP_INTERNAL_ERROR && Response.HttpCode <= 599) {
            Response.HttpCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        }

        Result = new ModelResult(Response.HttpCode, Response.IsLockedout);

        // Same gate as the other calls: accountingDetail is assigned only for a code outside 0,
        // 401, 404 and 500.
        if (Response.HttpCode != 0 && Response.HttpCode != HttpURLConnection.HTTP_UNAUTHORIZED && Response.HttpCode != HttpURLConnection.HTTP_NOT_FOUND && Response.HttpCode != HttpURLConnection.HTTP_INTERNAL_ERROR) {

            // parse the model
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            // The detail model is parsed with the same date pattern as every other call in this
            // class.
            ModelAccountingDetail accountingDetail = gson.fromJson(Response.Result, ModelAccountingDetail.class);

            // set the model
            Result.accountingDetail = accountingDetail;
        }

        // return the model
        return Result;

    }

    /**
     * Loads the form data for a new transaction of an account. accountId and transactionType are
     * always in the query, and the three optional ids are added only when positive.
     */
    public static ModelResult GetAccountingCreateGet(Activity activity, int accountId, int transactionType, int returnOfId, int forId, int belongsToId) {
        Log.d("TEAMGRAM", "cAccounting - GetAccountingCreate fired");

        ModelResult Result;

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        Config config = new Config(settings);

        String webRequest = String.format("https://api.teamgram.com/%s/accounting/create?accountId=%s&transactionType=%s", config.SelectedDomain(), accountId, transactionType);

        // For example, returnOfId 0, forId 7 and belongsToId -1 add only "&forId=7"; a zero or
        // negative id leaves its parameter off.
        if (returnOfId > 0)
            webRequest = webRequest + "&returnOfId=" + returnOfId;

        if (forId > 0)
            webRequest = webRequest + "&forId=" + forId;

        if (belongsToId > 0)
            webRequest = webRequest + "&belongsToId=" + belongsToId;

        WebRequest Request = new WebRequest(webRequest, WebRequest.PostType.GET, config.Username(), config.Password());
        // The request is sent only after every optional parameter has been appended, so the
        // appends above must stay before the WebRequest is built.
        ModelResponse Response = Request.Get2();

        // get number from http codes between 400 and 499 just return 404
        if (Response.HttpCode >= HttpURLConnection.HTTP_BAD_REQUEST && Response.HttpCode <= 499) {
            if (Response.HttpCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
                if (Response.HttpCode != HttpURLConnection.HTTP_NOT_FOUND) {
                    Response.HttpCode = HttpURLConnection.HTTP_NOT_FOUND;
                }
            }
        }

        // get number from http codes between 500 and 599 just return 500
        if (Response.HttpCode >= HttpURLConnection.HTTP_INTERNAL_ERROR && Response.HttpCode <= 599) {
            Response.HttpCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        }

        Result = new ModelResult(Response.HttpCode, Response.IsLockedout);

        // accountingCreateGet is assigned only inside this branch; on a folded error code it is
        // not set by this call.
        if (Response.HttpCode != 0 && Response.HttpCode != HttpURLConnection.HTTP_UNAUTHORIZED && Response.HttpCode != HttpURLConnection.HTTP_NOT_FOUND && Response.HttpCode != HttpURLConnection.HTTP_INTERNAL_ERROR) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            ModelAccountingCreateEditGet accountingCreateGet = gson.fromJson(Response.Result, ModelAccountingCreateEditGet.class);

            // set the model
            Result.accountingCreateGet = accountingCreateGet;
        }

        // return the model
        return Result;

    }

    /**
     * Loads the same form model as the create call, but for an existing record by id, and stores
     * it in accountingEditGet instead.
     */
    public static ModelResult GetAccountingEditGet(Activity activity, int id) {
        Log.d("TEAMGRAM", "cAccounting - GetAccountingEditGet fired");

        ModelResult Result;

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        Config config = new Config(settings);

        String webRequest = String.format("https://api.teamgram.com/%s/accounting/edit?id=%s", config.SelectedDomain(), id);
        WebRequest Request = new WebRequest(webRequest, WebRequest.PostType.GET, config.Username(), config.Password());

        ModelResponse Response = Request.Get2();

        // get number from http codes between 400 and 499 just return 404
        if (Response.HttpCode >= HttpURLConnection.HTTP_BAD_REQUEST && Response.HttpCode <= 499) {
            if (Response.HttpCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
                if (Response.HttpCode != HttpURLConnection.HTTP_NOT_FOUND) {
                    Response.HttpCode = HttpURLConnection.HTTP_NOT_FOUND;
                }
            }
        }

        // get number from http codes between 500 and 599 just return 500
        if (Response.HttpCode >= HttpURLConnection.HTTP_INTERNAL_ERROR && Response.HttpCode <= 599) {
            Response.HttpCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        }

        // The lockout flag is copied from the response whatever the code, so callers can check it
        // even when no model was parsed.
        Result = new ModelResult(Response.HttpCode, Response.IsLockedout);

        if (Response.HttpCode != 0 && Response.HttpCode != HttpURLConnection.HTTP_UNAUTHORIZED && Response.HttpCode != HttpURLConnection.HTTP_NOT_FOUND && Response.HttpCode != HttpURLConnection.HTTP_INTERNAL_ERROR) {

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            ModelAccountingCreateEditGet accountingEditGet = gson.fromJson(Response.Result, ModelAccountingCreateEditGet.class);

            // set the model
            Result.accountingEditGet = accountingEditGet;
        }

        // return the model
        return Result;

    }

    /**
     * Posts the attachment id and its parent id to remove an attachment, and reads the reply as
     * the same result model that EditPost uses.
     */
    public static ModelResult DeleteAttachment(Context context, int id, int pid) {
        Log.d("TEAMGRAM", "cAccounting - DeleteAttachment fired");

        ModelResult Result;

        // post the data
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(settings);
        String webRequest = String.format("https://api.teamgram.com/%s/accounting/DeleteAttachment", config.SelectedDomain());

        List<NameValuePair> post = new ArrayList<NameValuePair>();
        // Both ids go as form fields named id and pid, as plain decimal strings.
        post.add(new NameValuePair("id", String.valueOf(id)));
        post.add(new NameValuePair("pid", String.valueOf(pid)));

        // The POST form of WebRequest takes the field list as its last argument; the URL itself
        // carries only the domain.
        WebRequest Request = new WebRequest(webRequest, WebRequest.PostType.POST, config.Username(), config.Password(), post);

        ModelResponse Response = Request.Get2();

        // get number from http codes between 400 and 499 just return 404
        if (Response.HttpCode >= HttpURLConnection.HTTP_BAD_REQUEST && Response.HttpCode <= 499) {
            if (Response.HttpCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
                if (Response.HttpCode != HttpURLConnection.HTTP_NOT_FOUND) {
                    Response.HttpCode = HttpURLConnection.HTTP_NOT_FOUND;
                }
            }
        }

        // get number from http codes between 500 and 599 just return 500
        if (Response.HttpCode >= HttpURLConnection.HTTP_INTERNAL_ERROR && Response.HttpCode <= 599) {
            Response.HttpCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        }

        Result = new ModelResult(Response.HttpCode, Response.IsLockedout);

        if (Response.HttpCode != 0 && Response.HttpCode != HttpURLConnection.HTTP_UNAUTHORIZED && Response.HttpCode != HttpURLConnection.HTTP_NOT_FOUND && Response.HttpCode != HttpURLConnection.HTTP_INTERNAL_ERROR) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            // The reply is parsed as ModelPostNoteResult and stored as accountingDeleteAttachment;
            // a null body leaves that field null.
            ModelPostNoteResult accountingDeleteAttachment = gson.fromJson(Response.Result, ModelPostNoteResult.class);

            // set the model
            Result.accountingDeleteAttachment = accountingDeleteAttachment;
        }

        // return the model
        return Result;

    }

    /**
     * Posts every field of a transaction form, including linked outstanding transactions, to the
     * edit endpoint, and attaches the parsed reply as accountingEditPost. accountId must not be
     * null, because isEmpty is called on it without a check.
     */
    public static ModelResult EditPost(Context context, int nt_entityId, int accountingId, String attachmentFileIds,
                                       String transactionDate, String invoiceNo, String dueDate, int transactionType, int paymentMethod,
                                       Double amount, String description, String currencyName, int returnOfItemId,
                                       List<ModelAccountingXTransactionItem> outstandingTransactions, String accountId, int belongsToId) {
        Log.d("TEAMGRAM", "cAccounting - EditPost fired - accountingId:" + accountingId + " - nt_entityId:" + nt_entityId);

        Boolean noteId = false;
        if (accountingId > 0) {
            noteId = true;
        }

        ModelResult Result;

        // post the data
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(settings);
        String webRequest = String.format("https://api.teamgram.com/%s/accounting/edit", config.SelectedDomain());

        List<NameValuePair> post = new ArrayList<NameValuePair>();

        // An empty accountId falls back to nt_entityId: for example, accountId "" with nt_entityId
        // 42 posts AccountId=42.
        if (!accountId.isEmpty())
            post.add(new NameValuePair("AccountId", accountId));
        else
            post.add(new NameValuePair("AccountId", String.valueOf(nt_entityId)));

        // BelongsToId and ReturnOfItemId are always sent, even as 0, unlike the create call, which
        // drops non-positive ids.
        post.add(new NameValuePair("BelongsToId", String.valueOf(belongsToId)));

        post.add(new NameValuePair("ReturnOfItemId", String.valueOf(returnOfItemId)));
        post.add(new NameValuePair("TransactionDate", transactionDate));

        // InvoiceNo is left out when null or empty, while DueDate and the other string fields
        // below are sent as given.
        if (invoiceNo != null && !invoiceNo.isEmpty())
            post.add(new NameValuePair("InvoiceNo", invoiceNo));

        post.add(new NameValuePair("DueDate", dueDate));
        post.add(new NameValuePair("TransactionType", String.valueOf(transactionType)));
        post.add(new NameValuePair("PaymentMethod", String.valueOf(paymentMethod)));
        // String.valueOf on a Double gives its Java text form, so 12.5 posts "12.5" and a null
        // amount posts "null".
        post.add(new NameValuePair("Amount", String.valueOf(amount)));
        post.add(new NameValuePair("Description", description));
        post.add(new NameValuePair("CurrencyName", currencyName));
        post.add(new NameValuePair("attachmentFileIds", attachmentFileIds));

        // add list of ModelAccountingXTransactionItem
        if (outstandingTransactions != null) {
            // Each item becomes three indexed fields: item 0 posts OutstandingTransactions[0].Id,
            // [0].Xamount and [0].ItemId. A null or empty list adds none.
            for (int i = 0; i < outstandingTransactions.size(); i++) {
                post.add(new NameValuePair("OutstandingTransactions[" + i + "].Id", String.valueOf(outstandingTransactions.get(i).Id)));
                post.add(new NameValuePair("OutstandingTransactions[" + i + "].Xamount", String.valueOf(outstandingTransactions.get(i).Xamount)));
                post.add(new NameValuePair("OutstandingTransactions[" + i + "].ItemId", String.valueOf(outstandingTransactions.get(i).ItemId)));
            }
        }

        // Id is added last and always sent, even when accountingId is 0.
        post.add(new NameValuePair("Id", String.valueOf(accountingId)));
        WebRequest Request = new WebRequest(webRequest, WebRequest.PostType.POST, config.Username(), config.Password(), post);

        ModelResponse Response = Request.Get2();

        // get number from http codes between 400 and 499 just return 404
        if (Response.HttpCode >= HttpURLConnection.HTTP_BAD_REQUEST && Response.HttpCode <= 499) {
            if (Response.HttpCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
                if (Response.HttpCode != HttpURLConnection.HTTP_NOT_FOUND) {
                    Response.HttpCode = HttpURLConnection.HTTP_NOT_FOUND;
                }
            }
        }

        // get number from http codes between 500 and 599 just return 500
        if (Response.HttpCode >= HttpURLConnection.HTTP_INTERNAL_ERROR && Response.HttpCode <= 599) {
            Response.HttpCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        }

        Result = new ModelResult(Response.HttpCode, Response.IsLockedout);

        if (Response.HttpCode != 0 && Response.HttpCode != HttpURLConnection.HTTP_UNAUTHORIZED && Response.HttpCode != HttpURLConnection.HTTP_NOT_FOUND && Response.HttpCode != HttpURLConnection.HTTP_INTERNAL_ERROR) {

            // The raw reply is logged before parsing, so it can be seen even if Gson then fails.
            Log.d("TEAMGRAM", "cAccounting - EditPost - response.Result:" + Response.Result);

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            ModelPostNoteResult accountingEditPost = gson.fromJson(Response.Result, ModelPostNoteResult.class);

            // Both values are read only for the log line below; each falls back to null when the
            // body parses to null.
            Boolean result = accountingEditPost == null ? null : accountingEditPost.Result;
            String message = accountingEditPost == null ? null : accountingEditPost.Message;

            Log.d("TEAMGRAM", "cAccounting - EditPost - accountingEditPost.Result:" + result + " - accountingEditPost.Message:" + message);

            // set the model
            Result.accountingEditPost = accountingEditPost;

        }

        // return the model
        return Result;

    }

    /**
     * Posts an accounting id for deletion and returns the server's Result value as text in
     * resulttext.
     */
    public static ModelResult Delete(Context context, int id) {
        Log.d("TEAMGRAM", "cAccounting - Delete fired - accoutingId:" + id);

        ModelResult Result;

        // post the data
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(settings);
        List<NameValuePair> post = new ArrayList<NameValuePair>();
        post.add(new NameValuePair("id", String.valueOf(id)));

        // The id travels in the POST body, not in the URL.
        String webRequest = String.format("https://api.teamgram.com/%s/accounting/Delete", config.SelectedDomain());
        WebRequest Request = new WebRequest(webRequest, WebRequest.PostType.POST, config.Username(), config.Password(), post);

        ModelResponse Response = Request.Get2();

        // get number from http codes between 400 and 499 just return 404
        if (Response.HttpCode >= HttpURLConnection.HTTP_BAD_REQUEST && Response.HttpCode <= 499) {
            if (Response.HttpCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
                if (Response.HttpCode != HttpURLConnection.HTTP_NOT_FOUND) {
                    Response.HttpCode = HttpURLConnection.HTTP_NOT_FOUND;
                }
            }
        }

        // get number from http codes between 500 and 599 just return 500
        if (Response.HttpCode >= HttpURLConnection.HTTP_INTERNAL_ERROR && Response.HttpCode <= 599) {
            Response.HttpCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        }

        Result = new ModelResult(Response.HttpCode, Response.IsLockedout);

        if (Response.HttpCode != 0 && Response.HttpCode != HttpURLConnection.HTTP_UNAUTHORIZED && Response.HttpCode != HttpURLConnection.HTTP_NOT_FOUND && Response.HttpCode != HttpURLConnection.HTTP_INTERNAL_ERROR) {

            // resulttext starts empty, so a body that is not JSON or has no Result key leaves an
            // empty string; the error is only logged.
            String resulttext = "";
            JSONObject jObject;
            try {
                jObject = new JSONObject(Response.Result);
                // get returns the raw value and toString renders it, so a boolean true becomes
                // "true".
                resulttext = jObject.get("Result").toString();

                Log.d("TEAMGRAM", "cAccounting - Delete - result:" + resulttext);

            } catch (JSONException ex) {

                Log.e("TEAMGRAM", "cAccounting - Delete - ex:" + ex.toString());

            }

            // set the model
            Result.resulttext = resulttext;
        }
        // return the model
        return Result;
    }

    /**
     * Fetches one page of the accounting list under a filter id, in the language chosen in
     * settings. It records the size of the counted list and the server's total.
     */
    public static ModelResult Index(Activity activity, int pageNumber, int pageSize, int filter) {
        Log.d("TEAMGRAM", "cAccounting - Index fired");

        ModelResult Result;

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        Config config = new Config(settings);
        // The language value is appended after the formatted query without any encoding.
        String selectedLanguage = config.SelectedLanguage(true);

        String webRequest = String.format("https://api.teamgram.com/%s/accounting/Index?page=%s&pagesize=%s&fid=%s", config.SelectedDomain(), pageNumber, pageSize, filter);
        webRequest = webRequest + "&lang=" + selectedLanguage;

        WebRequest Request = new WebRequest(webRequest, WebRequest.PostType.GET, config.Username(), config.Password());

        ModelResponse Response = Request.Get2();

        // get number from http codes between 400 and 499 just return 404
        if (Response.HttpCode >= HttpURLConnection.HTTP_BAD_REQUEST && Response.HttpCode <= 499) {
            if (Response.HttpCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
                if (Response.HttpCode != HttpURLConnection.HTTP_NOT_FOUND) {
                    Response.HttpCode = HttpURLConnection.HTTP_NOT_FOUND;
                }
            }
        }

        // get number from http codes between 500 and 599 just return 500
        if (Response.HttpCode >= HttpURLConnection.HTTP_INTERNAL_ERROR && Response.HttpCode <= 599) {
            Response.HttpCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        }

        Result = new ModelResult(Response.HttpCode, Response.IsLockedout);

        if (Response.HttpCode != 0 && Response.HttpCode != HttpURLConnection.HTTP_UNAUTHORIZED && Response.HttpCode != HttpURLConnection.HTTP_NOT_FOUND && Response.HttpCode != HttpURLConnection.HTTP_INTERNAL_ERROR) {

            // parse the model
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            // The index model holds both a Transactions list and an AccountList; which one is
            // counted depends on filter below.
            ModelAccountingIndex accountings = gson.fromJson(Response.Result, ModelAccountingIndex.class);

            int accountingsCount;
            // When filter is -5 or positive, the count comes from Transactions. Otherwise it comes
            // from AccountList, so the other list is not counted. A null parse counts 0.
            if (accountings == null) {
                accountingsCount = 0;
            } else if (filter == -5 || filter > 0) {
                accountingsCount = accountings.Transactions.size();
            } else {
                accountingsCount = accountings.AccountList.size();
            }

            // The total comes from the server's Count field, whichever list was counted above.
            int accountingsTotalCount = accountings == null ? 0 : accountings.Count;

            Log.d("TEAMGRAM", "cAccounting - Index - accountingsCount: " + accountingsCount);
            Log.d("TEAMGRAM", "cAccounting - Index - accountingsTotalCount: " + accountingsTotalCount);
            Log.d("TEAMGRAM", "cAccounting - Index - exiting");

            // set the model
            Result.accountings = accountings;
            Result.accountingsCount = accountingsCount;
            Result.accountingsTotalCount = accountingsTotalCount;

        }

        // return the model
        return Result;

    }

    /**
     * Loads dashboard figures for the current individual. cname is encoded before it is formatted
     * into the URL.
     */
    public static ModelResult DashboardData(Context context, String cname) {
        Log.d("TEAMGRAM", "cAccounting - DashboardData fired");

        ModelResult Result;

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(settings);
        String selectedLanguage = config.SelectedLanguage(true);

        // The id sent as cid comes from the current individual stored in Config, which must be set
        // before this call. For example, Uri.encode turns the cname "A B" into "A%20B".
        String webRequest = String.format("https://api.teamgram.com/%s/accounting/DashboardData?cid=%s&cname=%s&lang=%s", config.SelectedDomain(), config.CurrentIndividual().Id, Uri.encode(cname), selectedLanguage);
        WebRequest Request = new WebRequest(webRequest, WebRequest.PostType.GET, config.Username(), config.Password());

        ModelResponse Response = Request.Get2();

        // get number from http codes between 400 and 499 just return 404
        if (Response.HttpCode >= HttpURLConnection.HTTP_BAD_REQUEST && Response.HttpCode <= 499) {
            if (Response.HttpCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
                if (Response.HttpCode != HttpURLConnection.HTTP_NOT_FOUND) {
                    Response.HttpCode = HttpURLConnection.HTTP_NOT_FOUND;
                }
            }
        }

        // get number from http codes between 500 and 599 just return 500
        if (Response.HttpCode >= HttpURLConnection.HTTP_INTERNAL_ERROR && Response.HttpCode <= 599) {
            Response.HttpCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        }

        Result = new ModelResult(Response.HttpCode, Response.IsLockedout);

        // On a folded error code accountingDashboardData is not set, and the caller sees only the
        // code and lockout flag.
        if (Response.HttpCode != 0 && Response.HttpCode != HttpURLConnection.HTTP_UNAUTHORIZED && Response.HttpCode != HttpURLConnection.HTTP_NOT_FOUND && Response.HttpCode != HttpURLConnection.HTTP_INTERNAL_ERROR) {

            // parse the model
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            // The dashboard reply is parsed with the same date pattern as the other calls.
            ModelAccountingDashboardData accountingDashboardData = gson.fromJson(Response.Result, ModelAccountingDashboardData.class);

            Log.d("TEAMGRAM", "cAccounting - DashboardData - exiting");

            // set the model
            Result.accountingDashboardData = accountingDashboardData;
        }

        // return the model
        return Result;

    }

}
