/*
 * Wraps the server's custom-application endpoints as static calls, each of which reads the user
 * name, password, domain and language from the default shared preferences and sends one GET or
 * POST through WebRequest. The result comes back in a ModelResult. Every method runs the same
 * steps in the same order: build the URL or form parameters, send, fold the HTTP code into 0, 401,
 * 404 or 500 and return early on those, and otherwise parse the body with Gson or JSONObject into
 * the result field that belongs to that method. No state is kept between calls, since each call
 * builds its own Config, Gson and request. Callers should check the HTTP code first, because the
 * early returns leave the method's own result field unset by this code.
 */
package controllers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import helpers.Config;
import helpers.Crashlytics;
import helpers.http.NameValuePair;
import helpers.http.WebRequest;

import java.util.ArrayList;
import java.util.List;

import models.ModelApplicationsOfEntity;
import models.ModelCustomAppDocNames;
import models.ModelCustomApplicationArchive;
import models.ModelCustomApplicationPipe;
import models.ModelCustomFieldDataEditVo;
import models.ModelDocumentOfApp;
import models.ModelDocumentsOfApp;
import models.ModelReminder;
import models.ModelResponse;
import models.ModelResult;
import models.ModelSalesSendMail;
import models.ModelSaveDocumentResult;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;
import models.ModelUpdateStatus;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and no fields, so two calls share nothing except the preferences they
 * both read.
 */
public class cCustomApplications
{
    /**
     * Fetches one page of documents for a custom application and returns them with two counts:
     * forms on this page and total items across all pages. customApplicationId goes into the query
     * as appid, customApplicationFieldId as entityid and plotId as fid. page and pagesize are
     * passed through unchecked.
     */
    public static ModelResult GetDocumentsOfApp(Activity activity, int customApplicationId,
                                                int customApplicationFieldId, int page, int pagesize, int plotId)
    {
        Log.d("TEAMGRAM", "cCustomApplications - GetDocumentsOfApp fired");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        Config config = new Config(preferences);

        ModelDocumentsOfApp documentsOfApp = null;
        int formsCount = 0;
        int totalItemCount = 0;

        // Date fields in the JSON must match this pattern, with no zone offset, to parse into date
        // values. The same pattern is repeated in every parsing method here.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

        String language = config.SelectedLanguage(true);

        // Every value is put in with %s, so the ints appear as plain decimal text. The language
        // comes from the saved settings, not from a parameter.
        String url = String.format("https://api.teamgram.com/%s/CustomApplications/GetDocumentsOfApp?appid=%s&entityid=%s&page=%s&pagesize=%s&lang=%s&fid=%s",
                config.SelectedDomain(), customApplicationId, customApplicationFieldId, page, pagesize, language, plotId);

        WebRequest webRequest = new WebRequest(url, WebRequest.PostType.GET, config.Username(), config.Password());
        ModelResponse response = webRequest.Get2();

        // 4xx codes other than 401 and 404 are folded into 404, and any 5xx into 500. For example,
        // 403 becomes 404 and 503 becomes 500. Codes outside 400 to 599, such as 200 or 302, pass
        // through unchanged and reach the parsing below.
        if(response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode!=401 && response.HttpCode!=404)
            response.HttpCode = 404;
        if(response.HttpCode >= 500 && response.HttpCode <= 599)
            response.HttpCode = 500;

        // The result carries the lockout flag from the response on every path, including the early
        // returns.
        ModelResult result = new ModelResult(response.HttpCode, response.IsLockedout);

        // These four codes are the only ones treated as failure after folding. On them the result
        // has just the code and lockout flag, and nothing is parsed.
        if(response.HttpCode==0 || response.HttpCode==401 || response.HttpCode==404 || response.HttpCode==500)
        {
            return result;
        }

        // Gson returns null for an empty body, which leads to the else branch below. The counts
        // are read straight from forms and pagination, so both must be present whenever the parse
        // succeeds.
        documentsOfApp = gson.fromJson(response.Result, ModelDocumentsOfApp.class);
        if(documentsOfApp !=null)
        {
            formsCount = documentsOfApp.forms.size();
            totalItemCount  = documentsOfApp.pagination.totalItemCount;
        }
        else
        {
            // Logs the raw body as a warning so the failed parse can be inspected later. The
            // method still returns the non-failure HTTP code with a null document list.
            Crashlytics.log("W","TEAMGRAM","documentsOfApp is null. response is:" + response.Result);
        }

        Log.d("TEAMGRAM", "cCustomApplications - Get - formsCount: " + formsCount);
        Log.d("TEAMGRAM", "cCustomApplications - Get - totalItemCount: " + totalItemCount);
        Log.d("TEAMGRAM", "cCustomApplications - Get - pageSize: " + pagesize);
        Log.d("TEAMGRAM", "cCustomApplications - Get - exiting");

        // These fields are set even when the parse gave null, so a caller may see a success code
        // with null documents and both counts at 0.
        result.customApplicationDocuments = documentsOfApp;
        result.customApplicationDocumentsTotalCount = totalItemCount;
        result.customApplicationDocumentsCount = formsCount;

        return result;
    }

    /**
     * Deletes one document by Id with a GET request that carries the id in the query. The server's
     * answer comes back as plain text in resulttext.
     */
    public static ModelResult DeleteDocument(Context context, Integer Id)
    {
        Log.d("TEAMGRAM", "cCustomApplications - DeleteDocument fired");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(preferences);

        // Id is an Integer, and %s writes a null Id as the text null in the query.
        String url = String.format("https://api.teamgram.com/%s/CustomApplications/DeleteDocument?id=%s",
                config.SelectedDomain(), Id);

        WebRequest webRequest = new WebRequest(url, WebRequest.PostType.GET, config.Username(), config.Password());
        ModelResponse response = webRequest.Get2();

        if(response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode!=401 && response.HttpCode!=404)
            response.HttpCode = 404;
        if(response.HttpCode >= 500 && response.HttpCode <= 599)
            response.HttpCode = 500;

        ModelResult result = new ModelResult(response.HttpCode, response.IsLockedout);

        if(response.HttpCode==0 || response.HttpCode==401 || response.HttpCode==404 || response.HttpCode==500)
        {
            return result;
        }

        String result_tmp = "";
        try {
            Log.d("TEAMGRAM", "cCustomApplications - DeleteDocument. response.Result:" + response.Result);

            // Only the top-level Result value is kept, turned to a string whatever its JSON type.
            // A body that is not a JSON object, or has no Result key, throws JSONException.
            JSONObject jsonobj = new JSONObject(response.Result);
            result_tmp = jsonobj.get("Result").toString();

            Log.d("TEAMGRAM", "cCustomApplications - DeleteDocument. result:" + result_tmp);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // After a JSONException, resulttext stays the empty string, which is how callers can tell
        // that no Result came back.
        result.resulttext = result_tmp;

        return  result;
    }

    /**
     * Loads one document for viewing or editing. When IsCopy is set, it returns the document with
     * its Id cleared so it can be saved as a new one.
     */
    public static ModelResult GetDocument(Context context, int Id, boolean IsCopy)
    {
        Log.d("TEAMGRAM", "cCustomApplications - GetDocument fired");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(preferences);

        String language = config.SelectedLanguage(true);

        // This endpoint sits under the v1 prefix, unlike GetDocumentsOfApp. IsCopy is written as
        // true or false in the query, so the server also knows a copy is wanted.
        String url = String.format("https://api.teamgram.com/v1/%s/CustomApplications/GetDocumentOfApp?id=%s&iscopy=%s&lang=%s",
                config.SelectedDomain(), Id, IsCopy, language);

        WebRequest webRequest = new WebRequest(url, WebRequest.PostType.GET, config.Username(), config.Password());
        ModelResponse response = webRequest.Get2();

        if(response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode!=401 && response.HttpCode!=404)
            response.HttpCode = 404;
        if(response.HttpCode >= 500 && response.HttpCode <= 599)
            response.HttpCode = 500;

        ModelResult result = new ModelResult(response.HttpCode, response.IsLockedout);

        if(response.HttpCode==0 || response.HttpCode==401 || response.HttpCode==404 || response.HttpCode==500)
        {
            return result;
        }

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

        ModelDocumentOfApp document = gson.fromJson(response.Result, ModelDocumentOfApp.class);

        Log.d("TEAMGRAM", "cCustomApplications returning.");

        // A success code with an unparseable or empty body is reported as code 0. Callers then
        // treat it like the other failure codes, and no document is attached.
        if(document==null)
        {
            Crashlytics.log("E", "TEAMGRAM", "cCustomApplications - GetDocument - document==null, response.HttpCode:" + response.HttpCode + " - assign httpcode to 0");
            response.HttpCode = 0;
            // A new result is built so the returned code is 0, not the success code the first
            // result was created with.
            result = new ModelResult(response.HttpCode, response.IsLockedout);
            return result;
        }

        if(IsCopy==true)
        {
            // With Id 0, a later SaveDocument sends Id=0 instead of the source document's Id.
            document.Id = 0;
        }

        result.customApplication_document = document;

        return  result;
    }

    /**
     * Saves a document by posting a form to EditDocumentOfApp. Id, appid, TagList, RegionIds and
     * RelationshipTypeIds are always sent, and the other fields only under the conditions below.
     * The parsed ModelSaveDocumentResult is returned in saveDocumentResult.
     */
    public static ModelResult SaveDocument(Context context, int Id, int AppId, List<ModelCustomFieldDataEditVo>  CustomFieldDatas,
                                           String TagList, int ApprovedById, int RegionIds, int RelationshipTypeIds,
                                           ModelSecurityRights WriterRights, ModelSecurityRights ReaderRights,
                                           ModelSecurityRightsOwner OwnerId, Boolean WithRights,
                                           List<ModelReminder> reminders)
    {
        Log.d("TEAMGRAM", "cCustomApplications - SaveDocument fired - id:" + Id + " - appid:" + AppId);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(preferences);

        Boolean IsUpdate = false;

        if(Id>0)
            IsUpdate = true;

        List<NameValuePair> params = new ArrayList<>();

        params.add(new NameValuePair("caversion", "12")); // custom application version

        // The Id is sent as given, including 0 or a negative value. The local IsUpdate flag does
        // not change what is sent.
        params.add(new NameValuePair("Id", String.valueOf(Id)));

        params.add(new NameValuePair("appid", String.valueOf(AppId)));
        params.add(new NameValuePair("TagList", TagList));
        params.add(new NameValuePair("RegionIds", String.valueOf(RegionIds)));
        params.add(new NameValuePair("RelationshipTypeIds", String.valueOf(RelationshipTypeIds)));
        // The approver is left out entirely when it is 0 or negative, instead of being sent as 0.
        if(ApprovedById > 0)
        {
            params.add(new NameValuePair("approvedById", String.valueOf(ApprovedById)));
        }

        // Each reminder is sent as five fields named by position, such as Reminders[0].Id and
        // Reminders[0].Date, so the fields of one reminder stay grouped by index.
        if(reminders!=null && reminders.size()>0)
        {
            for (int i = 0; i < reminders.size(); i++)
            {
                // Builds text in the form year-MM-dd HH:mm. Month, day, hour and minute are padded
                // to two digits, so minute 5 becomes 05. Seconds are dropped, and the fields are
                // read in the zone the DateTime was built in.
                DateTime tempDate = new DateTime(reminders.get(i).AtWithLocalTime);
                String dateTime = String.valueOf(tempDate.getYear()) + "-" + String.format("%02d", tempDate.getMonthOfYear()) + "-" +
                        String.format("%02d", tempDate.getDayOfMonth()) + " " + String.format("%02d",tempDate.getHourOfDay()) + ":" +
                        String.format("%02d",tempDate.getMinuteOfHour());
                params.add(new NameValuePair("Reminders[" + i + "].Id", String.valueOf(reminders.get(i).Id)));
                params.add(new NameValuePair("Reminders[" + i + "].Date", dateTime));
                // String.valueOf turns a null TimeZone or Text into the four letters null instead
                // of an empty value.
                params.add(new NameValuePair("Reminders[" + i + "].TimeZone", String.valueOf(reminders.get(i).TimeZone)));
                params.add(new NameValuePair("Reminders[" + i + "].Text", String.valueOf(reminders.get(i).Text)));
                params.add(new NameValuePair("Reminders[" + i + "].CustomFieldId", String.valueOf(reminders.get(i).CustomFieldId)));
            }
        }
        else
        {
            // With no reminders, or a null list, one empty Reminders field is sent instead of
            // nothing.
            params.add(new NameValuePair("Reminders", ""));
        }

        // CustomFieldDatas must not be null, because its size is read without a check. An empty
        // list sends no custom field entries. Each Value is sent as is.
        for (int i = 0; i < CustomFieldDatas.size(); i++)
        {
            params.add(new NameValuePair("CustomFieldDatas[" + i + "].CustomFieldId", String.valueOf(CustomFieldDatas.get(i).CustomFieldId)));
            params.add(new NameValuePair("CustomFieldDatas[" + i + "].Value", CustomFieldDatas.get(i).Value));
        }
        // WithRights is a Boolean that is unboxed here, so it must not be null. When it is false,
        // no owner, writer or reader fields are sent at all.
        if(WithRights) {
            // The owner is only sent when the object exists and its OwnerId is above 0.
            if(OwnerId!=null && OwnerId.OwnerId > 0)
            {
                params.add(new NameValuePair("OwnerId", String.valueOf(OwnerId.OwnerId)));
            }
            // Keys from all three writer selections go under the same repeated name
            // WritersIdToString: all-users keys first, then departments, then users. Null or empty
            // selections add nothing.
            if(WriterRights!=null)
            {
                if(WriterRights.SelectionAllUsersKeys!=null && WriterRights.SelectionAllUsersKeys.size() > 0)
                {
                    for (String key : WriterRights.SelectionAllUsersKeys)
                    {
                        params.add(new NameValuePair("WritersIdToString", key));
                    }
                }
                if(WriterRights.SelectionDepartmentsKeys!=null && WriterRights.SelectionDepartmentsKeys.size() > 0)
                {
                    for (String key : WriterRights.SelectionDepartmentsKeys)
                    {
                        params.add(new NameValuePair("WritersIdToString", key));
                    }
                }
                if(WriterRights.SelectionUsersKeys!=null && WriterRights.SelectionUsersKeys.size() > 0)
                {
                    for (String key : WriterRights.SelectionUsersKeys)
                    {
                        params.add(new NameValuePair("WritersIdToString", key));
                    }
                }
            }
            // Readers follow the same pattern as writers, under the repeated name
            // ReadersIdToString.
            if(ReaderRights!=null)
            {
                if(ReaderRights.SelectionAllUsersKeys!=null && ReaderRights.SelectionAllUsersKeys.size() > 0)
                {
                    for (String key : ReaderRights.SelectionAllUsersKeys)
                    {
                        params.add(new NameValuePair("ReadersIdToString", key));
                    }
                }
                if(ReaderRights.SelectionDepartmentsKeys!=null && ReaderRights.SelectionDepartmentsKeys.size() > 0)
                {
                    for (String key : ReaderRights.SelectionDepartmentsKeys)
                    {
                        params.add(new NameValuePair("ReadersIdToString", key));
                    }
                }
                if(ReaderRights.SelectionUsersKeys!=null && ReaderRights.SelectionUsersKeys.size() > 0)
                {
                    for (String key : ReaderRights.SelectionUsersKeys)
                    {
                        params.add(new NameValuePair("ReadersIdToString", key));
                    }
                }
            }
        }

        // Logs every parameter name and value before sending, so the whole form, including field
        // values, shows up in the debug log.
        for (int i = 0; i < params.size(); i++)
        {
            NameValuePair htmlParameter = params.get(i);
            Log.d("TEAMGRAM", "cCustomApplications - SaveDocument - Parameters - " + htmlParameter.getName() +  " - " + htmlParameter.getValue());
        }

        String url = String.format("https://api.teamgram.com/%s/CustomApplications/EditDocumentOfApp",
                config.SelectedDomain());

        // This constructor overload takes the parameter list and is used with POST, while the GET
        // calls above pass no list.
        WebRequest webRequest = new WebRequest(url, WebRequest.PostType.POST, config.Username(), config.Password(), params);
        ModelResponse response = webRequest.Get2();

        if(response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode!=401 && response.HttpCode!=404)
            response.HttpCode = 404;
        if(response.HttpCode >= 500 && response.HttpCode <= 599)
            response.HttpCode = 500;

        ModelResult result = new ModelResult(response.HttpCode, response.IsLockedout);

        if(response.HttpCode==0 || response.HttpCode==401 || response.HttpCode==404 || response.HttpCode==500)
        {
            return result;
        }

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

        // Parsed without a null check, so saveDocumentResult may be null on an empty body while
        // the code stays a success.
        ModelSaveDocumentResult saveDocumentResult = gson.fromJson(response.Result, ModelSaveDocumentResult.class);

        Log.d("TEAMGRAM", "cCustomApplications - SaveDocument - response.Result:" + response.Result);
        // This line reads saveDocumentResult.Result directly, so it is skipped when the body
        // parses to null.
        if(saveDocumentResult != null)
            Log.d("TEAMGRAM", "cCustomApplications - SaveDocument - saveDocumentResult.Result:" + saveDocumentResult.Result);

        result.saveDocumentResult = saveDocumentResult;

        return  result;
    }

    /**
     * Removes one attachment from a custom field by posting id and dataId. Like DeleteDocument, it
     * returns the top-level Result as text in resulttext.
     */
    public static ModelResult DeleteAttachmentCustomField(Context context, int Id, int DataId)
    {
        Log.d("TEAMGRAM", "cCustomApplications - DeleteAttachmentCustomField fired");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(preferences);

        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("id", String.valueOf(Id)));
        params.add(new NameValuePair("dataId", String.valueOf(DataId)));

        Log.d("TEAMGRAM", "cCustomApplications - DeleteAttachmentCustomField id:" + String.valueOf(Id));
        Log.d("TEAMGRAM", "cCustomApplications - DeleteAttachmentCustomField dataId:" + String.valueOf(DataId));

        String url = String.format("https://api.teamgram.com/%s/CustomApplications/DeleteAttachmentCustomField",
                config.SelectedDomain());

        WebRequest webRequest = new WebRequest(url, WebRequest.PostType.POST, config.Username(), config.Password(), params);
        ModelResponse response = webRequest.Get2();

        if(response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode!=401 && response.HttpCode!=404)
            response.HttpCode = 404;
        if(response.HttpCode >= 500 && response.HttpCode <= 599)
            response.HttpCode = 500;

        ModelResult result = new ModelResult(response.HttpCode, response.IsLockedout);

        if(response.HttpCode==0 || response.HttpCode==401 || response.HttpCode==404 || response.HttpCode==500)
        {
            return result;
        }

        // Left empty unless the body is a JSON object with a Result key.
        String result_tmp = "";
        try {
            JSONObject jsonobj = new JSONObject(response.Result);
            result_tmp = jsonobj.get("Result").toString();

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        result.resulttext = result_tmp;

        return  result;
    }

    /**
     * Fetches one page of documents linked to an entity and returns them with this page's form
     * count and the total item count. customApplicationFieldId is sent as entityid.
     */
    public static ModelResult GetDocumentsOfEntity(Activity activity, int customApplicationFieldId, int page, int pagesize)
    {
        Log.d("TEAMGRAM", "cCustomApplications - GetDocumentsOfEntity fired");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        Config config = new Config(preferences);

        ModelApplicationsOfEntity applicationsOfEntity = null;
        int formsCount = 0;
        int totalItemCount = 0;

        String language = config.SelectedLanguage(true);

        // This endpoint takes no appid or fid, unlike GetDocumentsOfApp. The URL is logged in full
        // before the request.
        String url = String.format("https://api.teamgram.com/%s/CustomApplications/GetDocumentsOfEntity?entityid=%s&page=%s&pagesize=%s&lang=%s",
                config.SelectedDomain(), customApplicationFieldId, page, pagesize, language);

        Log.d("TEAMGRAM", "cCustomApplications - GetDocumentsOfEntity - url: " + url);

        WebRequest webRequest = new WebRequest(url, WebRequest.PostType.GET, config.Username(), config.Password());
        ModelResponse response = webRequest.Get2();

        if(response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode!=401 && response.HttpCode!=404)
            response.HttpCode = 404;
        if(response.HttpCode >= 500 && response.HttpCode <= 599)
            response.HttpCode = 500;

        ModelResult result = new ModelResult(response.HttpCode, response.IsLockedout);

        if(response.HttpCode==0 || response.HttpCode==401 || response.HttpCode==404 || response.HttpCode==500)
        {
            return result;
        }

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

        applicationsOfEntity = gson.fromJson(response.Result, ModelApplicationsOfEntity.class);

        // As in GetDocumentsOfApp, a success body that parses to null leaves both counts at 0. One
        // missing forms or pagination is not handled.
        if(applicationsOfEntity != null)
        {
            formsCount = applicationsOfEntity.forms.size();
            totalItemCount  = applicationsOfEntity.pagination.totalItemCount;
        }

        Log.d("TEAMGRAM", "cCustomApplications - Get - formsCount: " + formsCount);
        Log.d("TEAMGRAM", "cCustomApplications - Get - totalItemCount: " + totalItemCount);
        Log.d("TEAMGRAM", "cCustomApplications - Get - pageSize: " + pagesize);
        Log.d("TEAMGRAM", "cCustomApplications - Get - exiting");

        // As in GetDocumentsOfApp, these are set even when the parse gave null.
        result.customApplicationDocumentsOfEntity = applicationsOfEntity;
        result.customApplicationDocumentsOfEntityTotalCount = totalItemCount;
        result.customApplicationDocumentsOfEntityCount = formsCount;

        return result;
    }

    /**
     * Changes a document's status by posting id, status, description and a comma-separated list of
     * ids. The parsed ModelUpdateStatus is returned in customAppStatusChange.
     */
    public static ModelResult StatusChange(Context context, int Id, int StatusId, String Description, String CcComaSeparatedIds)
    {
        Log.d("TEAMGRAM", "cCustomApplications - StatusChange fired - id:" + Id);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(preferences);

        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("id", String.valueOf(Id)));
        params.add(new NameValuePair("status", String.valueOf(StatusId)));
        // Description and CcComaSeparatedIds go out exactly as given. This code does not split,
        // trim or validate the id list.
        params.add(new NameValuePair("description", Description));
        params.add(new NameValuePair("ccComaSeparatedIds", CcComaSeparatedIds));

        String url = String.format("https://api.teamgram.com/%s/CustomApplications/StatusChange",
                config.SelectedDomain());

        WebRequest webRequest = new WebRequest(url, WebRequest.PostType.POST, config.Username(), config.Password(), params);
        ModelResponse response = webRequest.Get2();

        if(response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode!=401 && response.HttpCode!=404)
            response.HttpCode = 404;
        if(response.HttpCode >= 500 && response.HttpCode <= 599)
            response.HttpCode = 500;

        ModelResult result = new ModelResult(response.HttpCode, response.IsLockedout);

        if(response.HttpCode==0 || response.HttpCode==401 || response.HttpCode==404 || response.HttpCode==500)
        {
            return result;
        }

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

        Log.d("TEAMGRAM", "cCustomApplications - StatusChange - response.Result:" + response.Result);

        // The body is logged before parsing, so it can be seen even when the parse gives null.
        ModelUpdateStatus customAppStatusChange = gson.fromJson(response.Result, ModelUpdateStatus.class);

        // This line reads fields of the parsed object, so it is skipped when the parse is null.
        if(customAppStatusChange != null)
            Log.d("TEAMGRAM", "cCustomApplications - StatusChange - customAppStatusChange.Result:" + customAppStatusChange.Result + " - Id:" + customAppStatusChange.Id);

        result.customAppStatusChange = customAppStatusChange;

        return result;
    }

    /**
     * Sends a mail for a form by posting the recipient, subject, body and three flags to a
     * different host than the other methods. The parsed ModelSalesSendMail is returned in
     * salesSendMail.
     */
    public static ModelResult SendMail(Context context, int MailItemId, String MailTo, String MailSubject, String MailBody,
                                       String AttachmentIds, boolean AddSignature, boolean TgTracks, boolean AddNote)
    {
        Log.d("TEAMGRAM", "cCustomApplications - SendMail fired - id:" + MailItemId);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(preferences);

        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("MailItemId", String.valueOf(MailItemId)));
        params.add(new NameValuePair("MailTo", MailTo));
        params.add(new NameValuePair("MailSubject", MailSubject));
        params.add(new NameValuePair("MailBody", MailBody));
        // The booleans go out as the text true or false.
        params.add(new NameValuePair("AddSignature", String.valueOf(AddSignature)));
        params.add(new NameValuePair("TgTracks", String.valueOf(TgTracks)));
        params.add(new NameValuePair("AddNote", String.valueOf(AddNote)));

        // TextUtils.isEmpty is true for both null and the empty string, so in either case the
        // AttachmentIds field is left out instead of being sent empty.
        if(!TextUtils.isEmpty(AttachmentIds))
        {
            params.add(new NameValuePair("AttachmentIds", AttachmentIds));
        }

        // This path is under common on the site host, not under the CustomApplications path on the
        // API host that the other methods use.
        String url = String.format("https://www.teamgram.com/%s/common/CustomApplicationFormMail",
                config.SelectedDomain());

        WebRequest webRequest = new WebRequest(url, WebRequest.PostType.POST, config.Username(), config.Password(), params);
        ModelResponse response = webRequest.Get2();

        if(response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode!=401 && response.HttpCode!=404)
            response.HttpCode = 404;
        if(response.HttpCode >= 500 && response.HttpCode <= 599)
            response.HttpCode = 500;

        ModelResult result = new ModelResult(response.HttpCode, response.IsLockedout);

        if(response.HttpCode==0 || response.HttpCode==401 || response.HttpCode==404 || response.HttpCode==500)
        {
            return result;
        }

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

        Log.d("TEAMGRAM", "cCustomApplications - SendMail - response.Result:" + response.Result);

        // No null check follows, so an empty body leaves salesSendMail null while the code stays a
        // success.
        ModelSalesSendMail salesSendMail = gson.fromJson(response.Result, ModelSalesSendMail.class);

        result.salesSendMail = salesSendMail;

        return result;
    }

    /**
     * Fetches one page of document names for a custom application. The total comes from totalCount
     * instead of a pagination object.
     */
    public static ModelResult GetDocumentsOfAppForCustomField(Activity activity, int pagenumber, int pagesize, int customapplicationid)
    {
        Log.d("TEAMGRAM", "cCustomApplications - GetDocumentsOfAppForCustomField fired");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        Config config = new Config(preferences);

        ModelCustomAppDocNames customAppDocNames = null;
        int formsCount = 0;
        int totalItemCount = 0;

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

        String language = config.SelectedLanguage(true);

        // The argument order differs from the query order: customapplicationid is the last
        // parameter but is sent first, as appid.
        String url = String.format("https://api.teamgram.com/%s/CustomApplications/GetDocumentsOfAppForCustomField?appid=%s&page=%s&pagesize=%s&lang=%s",
                config.SelectedDomain(), customapplicationid, pagenumber, pagesize, language);

        WebRequest webRequest = new WebRequest(url, WebRequest.PostType.GET, config.Username(), config.Password());
        ModelResponse response = webRequest.Get2();

        if(response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode!=401 && response.HttpCode!=404)
            response.HttpCode = 404;
        if(response.HttpCode >= 500 && response.HttpCode <= 599)
            response.HttpCode = 500;

        ModelResult result = new ModelResult(response.HttpCode, response.IsLockedout);

        if(response.HttpCode==0 || response.HttpCode==401 || response.HttpCode==404 || response.HttpCode==500)
        {
            return result;
        }

        // When the parse succeeds, forms must not be null. totalCount is read straight off the
        // parsed object.
        customAppDocNames = gson.fromJson(response.Result, ModelCustomAppDocNames.class);
        if(customAppDocNames !=null)
        {
            formsCount = customAppDocNames.forms.size();
            totalItemCount  = customAppDocNames.totalCount;
        }
        else
        {
            Crashlytics.log("W","TEAMGRAM","customAppDocNames is null. response is:" + response.Result);
        }

        Log.d("TEAMGRAM", "cCustomApplications - Get - formsCount: " + formsCount);
        Log.d("TEAMGRAM", "cCustomApplications - Get - exiting");

        result.customApplicationDocNames = customAppDocNames;
        // Unlike GetDocumentsOfApp, the page size is not logged here, but both counts are still
        // stored when the parse gave null, as 0.
        result.customApplicationDocNamesCount = formsCount;
        result.customApplicationDocNamesTotalCount = totalItemCount;

        return result;
    }

    /**
     * Fetches one page of a pipe view, narrowed by owner, optional tag, optional column, user
     * type, creator and application. The parsed ModelCustomApplicationPipe is returned in
     * customApplicationPipes and the elapsed time is logged.
     */
    public static ModelResult Pipe(Activity activity, int page, int pagesize, int pipeid, int ownerid, int filter1, boolean isdefaultfilter,
                                   int selectedusertype, int appcreatorid, int customApplicationId, int tagId)
    {
        Log.d("TEAMGRAM", "cCustomApplications - Pipe fired");
        // Timing starts before the settings are read, so the logged load time covers the settings,
        // the request and the JSON parse.
        long startTime = System.currentTimeMillis();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        Config config = new Config(preferences);

        // The URL is built up by appending. For example, page 2, pagesize 20, pipeid 5, ownerid 0,
        // tagId 0 and isdefaultfilter true give
        // page=2&pagesize=20&lang=…&id=5&oid=0&sid=…&cid=…&appId=…, with no tagIds or columnId.
        String url = String.format("https://api.teamgram.com/v1/%s/CustomApplications/Pipe?page=%s&pagesize=%s", config.SelectedDomain(), page, pagesize);

        String language = config.SelectedLanguage(true);
        url = url + "&lang=" + language;

        url = url + "&id=" + pipeid;
        url = url + "&oid=" + ownerid;

        // A tagId of 0 or below leaves the tag filter out of the URL.
        if (tagId > 0) {
            url = url + "&tagIds=" + tagId;
        }

        // filter1 is only sent as columnId when the default filter is off. Otherwise its value is
        // ignored.
        if(isdefaultfilter==false){
            url = url + "&columnId=" + filter1;
        }
        url = url + "&sid=" + selectedusertype;
        url = url + "&cid=" + appcreatorid;
        url = url + "&appId=" + customApplicationId;

        WebRequest webRequest = new WebRequest(url, WebRequest.PostType.GET, config.Username(), config.Password());
        ModelResponse response = webRequest.Get2();

        if(response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode!=401 && response.HttpCode!=404)
            response.HttpCode = 404;
        if(response.HttpCode >= 500 && response.HttpCode <= 599)
            response.HttpCode = 500;

        ModelResult result = new ModelResult(response.HttpCode, response.IsLockedout);

        if(response.HttpCode==0 || response.HttpCode==401 || response.HttpCode==404 || response.HttpCode==500)
        {
            return result;
        }

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

        // Not checked for null. An empty body leaves customApplicationPipes null while the code
        // stays a success.
        ModelCustomApplicationPipe pipe = gson.fromJson(response.Result, ModelCustomApplicationPipe.class);

        Log.d("TEAMGRAM", "cCustomApplications - Get - exiting");

        result.customApplicationPipes = pipe;

        // On the early-return paths above, nothing is timed or logged.
        long loadTime = System.currentTimeMillis() - startTime;

        Log.d("TEAMGRAM", "cCustomApplications - Get - loadtime:" + loadTime);

        return result;
    }

    /**
     * Archives one document by posting its id to the v1 Archive endpoint. The parsed
     * ModelCustomApplicationArchive is returned in customAppArchive.
     */
    public static ModelResult Archive(Context context, int Id)
    {
        Log.d("TEAMGRAM", "cCustomApplications - Archive fired - id:" + Id);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(preferences);

        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("id", String.valueOf(Id)));

        String url = String.format("https://api.teamgram.com/v1/%s/CustomApplications/Archive",
                config.SelectedDomain());

        WebRequest webRequest = new WebRequest(url, WebRequest.PostType.POST, config.Username(), config.Password(), params);
        ModelResponse response = webRequest.Get2();

        if(response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode!=401 && response.HttpCode!=404)
            response.HttpCode = 404;
        if(response.HttpCode >= 500 && response.HttpCode <= 599)
            response.HttpCode = 500;

        ModelResult result = new ModelResult(response.HttpCode, response.IsLockedout);

        if(response.HttpCode==0 || response.HttpCode==401 || response.HttpCode==404 || response.HttpCode==500)
        {
            return result;
        }

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

        // The raw body is logged before parsing, so it can be seen even if the parse gives null.
        Log.d("TEAMGRAM", "cCustomApplications - Archive - response.Result:" + response.Result);

        ModelCustomApplicationArchive customAppArchive = gson.fromJson(response.Result, ModelCustomApplicationArchive.class);

        // This line reads IsArchived and Success, so it is skipped when the body parses to null.
        if(customAppArchive != null)
            Log.d("TEAMGRAM", "cCustomApplications - Archive - customAppArchive.IsArchived:" + customAppArchive.IsArchived + " - Success:" + customAppArchive.Success);

        // May be null on an empty body, so callers must check it before reading IsArchived or
        // Success.
        result.customAppArchive = customAppArchive;

        return result;
    }


}
