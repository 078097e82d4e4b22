/*
 * Wraps the lead endpoints of a remote HTTP API as static calls that each return a ModelResult.
 * Every method builds its own Config from the default SharedPreferences, takes the domain segment,
 * language and credentials from it, and sends one GET, or one POST with form pairs and optional
 * file parts, through WebRequest.Get2. The HTTP code is then folded into a few values; on 0, 401,
 * 404 or 500 the result goes back with only the code and lock-out flag. Otherwise Gson turns the
 * body into the model that belongs to that call and stores it on one field of the result. No state
 * is kept between calls, so they can be made in any order.
 */
package controllers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.http.FileRequestBody;
import helpers.http.NameValuePair;
import helpers.http.WebRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import models.ModelContactInfos;
import models.ModelCreateLeadResult;
import models.ModelCustomFieldDataEditVo;
import models.ModelLead;
import models.ModelLeadConvert;
import models.ModelLeadConvertPost;
import models.ModelLeadDelete;
import models.ModelLeadMails;
import models.ModelLeads;
import models.ModelResponse;
import models.ModelResult;
import models.ModelSalesSendMail;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;
import models.ModelUpdateStatusLead;

/**
 * Holds no fields; every method is static and builds all it needs from the Context it is given.
 */
public class cLeads {

    /**
     * Fetches one page of leads; on success it also fills result.leads, leadsCount and
     * leadsTotalCount.
     */
    public static ModelResult Index(Context me, int page, int pagesize, Integer folderId, Integer ownerFilterId, Boolean own)
    {
        Log.d("TEAMGRAM", "cLeads - Index fired");
        int leadsCount = 0;
        int leadsTotalCount = 0;
        ModelResponse response;
        ModelLeads leads;

        // Config is rebuilt from the default preferences on every call, so a changed domain,
        // language or login takes effect on the next request.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(me);
        Config config = new Config(preferences);

        // A null folderId becomes 0, and fid=0 is still sent on the query string.
        int fid = 0;
        String ofid = "";
        if (folderId != null)
            fid = folderId;
        // A null or zero owner filter leaves ofid empty, so the query carries "ofid=" with no
        // value.
        if (ownerFilterId != null && ownerFilterId != 0)
            ofid = String.valueOf(ownerFilterId);

        String selectedLang = config.SelectedLanguage(true);
        // The own flag is formatted with %s, so a null Boolean is written as the text "null". For
        // page 2, size 20, no owner filter, own true and language "en" the query is
        // page=2&pagesize=20&ofid=&own=true&lang=en&fid=0.
        String URL = String.format("https://api.teamgram.com/%s/Leads/Index?page=%s&pagesize=%s&ofid=%s&own=%s&lang=%s", config.SelectedDomain(), page, pagesize, ofid, own, selectedLang) + "&fid=" + fid;

        WebRequest w = new WebRequest(URL, WebRequest.PostType.GET,
                config.Username(), config.Password());
        // Get2 hands back the response object directly, and every later step reads its HttpCode,
        // IsLockedout and Result.
        response = w.Get2();

        // Folds every 4xx except 401 and 404 into 404, so callers test one "not found or refused"
        // value. For example, 403 becomes 404 while 401 stays 401.
        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404)
            response.HttpCode = 404;
        // Folds the whole 5xx range into 500; 503, for instance, becomes 500.
        if (response.HttpCode >= 500 && response.HttpCode <= 599)
            response.HttpCode = 500;

        // The result is built before the failure test, so an early return still carries the folded
        // code and the lock-out flag.
        ModelResult result = new ModelResult(response.HttpCode, response.IsLockedout);

        // After the folding above, these four codes cover every failure, plus 0. Any other code,
        // including 2xx and 3xx, falls through to JSON parsing.
        if (response.HttpCode == 0 || response.HttpCode == 401 || response.HttpCode == 404 || response.HttpCode == 500)
            return result;

        // Date fields in the body are read with this pattern, which has no zone and no fractional
        // seconds.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        // Gson returns null for an empty body, which the next check handles.
        leads  = gson.fromJson(response.Result, ModelLeads.class);
        // With no parsed body the two counts stay 0 and result.leads is set to null.
        if (leads != null) {
            // leadsCount is the number of items on this page. leadsTotalCount is the server's
            // Count field, so a page of 20 can report a larger total.
            leadsCount = leads.Leads.size();
            leadsTotalCount = leads.Count;
        }

        Log.d("TEAMGRAM", "cLeads - Index - leadsCount: " + leadsCount);
        Log.d("TEAMGRAM", "cLeads - Index - leadsTotalCount: " + leadsTotalCount);
        Log.d("TEAMGRAM", "cLeads - Index - exiting");

        // These three fields are only written on the success path; on an early return the caller
        // sees whatever ModelResult sets by default.
        result.leads = leads;
        result.leadsCount = leadsCount;
        result.leadsTotalCount = leadsTotalCount;
        return result;
    }

    /**
     * Deletes one lead by id using a GET request; the parsed reply ends up in result.leadDelete.
     */
    public static ModelResult Delete(Context me, int id)
    {
        Log.d("TEAMGRAM", "cLeads - Delete fired");
        ModelResponse response;
        ModelLeadDelete leadDelete;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(me);
        Config config = new Config(preferences);

        // The id travels only on the query string; no form body is sent.
        String URL = String.format("https://api.teamgram.com/%s/Leads/Delete?id=%s", config.SelectedDomain(), id);

        WebRequest w = new WebRequest(URL, WebRequest.PostType.GET,
                config.Username(), config.Password());
        response = w.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404)
            response.HttpCode = 404;
        if (response.HttpCode >= 500 && response.HttpCode <= 599)
            response.HttpCode = 500;

        ModelResult result = new ModelResult(response.HttpCode, response.IsLockedout);

        if (response.HttpCode == 0 || response.HttpCode == 401 || response.HttpCode == 404 || response.HttpCode == 500)
            return result;

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        // The body is parsed before the raw text is logged, so the log shows exactly what Gson was
        // given.
        leadDelete = gson.fromJson(response.Result, ModelLeadDelete.class);
        Log.d("TEAMGRAM", "cLeads - Delete - exiting");
        Log.d("TEAMGRAM", "cLeads - Delete - exiting + response.Result:" + response.Result);

        result.leadDelete = leadDelete;
        return result;
    }
    /**
     * Loads the detail of one lead in the selected language and stores it in result.leaddetail.
     */
    public static ModelResult Get(Context me, int id)
    {
        Log.d("TEAMGRAM", "cLeads - Get fired");
        ModelResponse response;
        ModelLead leadDetail;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(me);
        Config config = new Config(preferences);

        String selectedLang = config.SelectedLanguage(true);
        // Both the id and the language code go on the query string of a plain GET.
        String URL = String.format("https://api.teamgram.com/%s/Leads/Get?id=%s&lang=%s", config.SelectedDomain(), id, selectedLang);


        WebRequest w = new WebRequest(URL, WebRequest.PostType.GET,
                config.Username(), config.Password());
        response = w.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404)
            response.HttpCode = 404;
        if (response.HttpCode >= 500 && response.HttpCode <= 599)
            response.HttpCode = 500;

        ModelResult result = new ModelResult(response.HttpCode, response.IsLockedout);

        if (response.HttpCode == 0 || response.HttpCode == 401 || response.HttpCode == 404 || response.HttpCode == 500)
            return result;

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        leadDetail = gson.fromJson(response.Result, ModelLead.class);
        Log.d("TEAMGRAM", "cLeads - Get - exiting");

        result.leaddetail = leadDetail;
        return result;
    }

    /**
     * Lists the mails of the record with the given id from a shared endpoint rather than a
     * lead-specific one; result.leadMails receives the list.
     */
    public static ModelResult GetMails(Activity me, int id)
    {
        Log.d("TEAMGRAM", "cLeads - GetMails fired");
        ModelResponse response;
        ModelLeadMails leadMails;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(me);
        Config config = new Config(preferences);

        String lang = config.SelectedLanguage(true);
        // The language is appended outside String.format, so it is added to the query text as it
        // stands.
        String URL = String.format("https://api.teamgram.com/%s/Shared/ListMails?id=%s", config.SelectedDomain(), id) + "&lang=" + lang;


        WebRequest w = new WebRequest(URL, WebRequest.PostType.GET,
                config.Username(), config.Password());
        response = w.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404)
            response.HttpCode = 404;
        if (response.HttpCode >= 500 && response.HttpCode <= 599)
            response.HttpCode = 500;

        ModelResult result = new ModelResult(response.HttpCode, response.IsLockedout);

        if (response.HttpCode == 0 || response.HttpCode == 401 || response.HttpCode == 404 || response.HttpCode == 500)
            return result;

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        // leadMails may be null when the body is empty; it is stored as null in that case.
        leadMails  = gson.fromJson(response.Result, ModelLeadMails.class);

        Log.d("TEAMGRAM", "cLeads - Index - leadMails: " + leadMails);
        Log.d("TEAMGRAM", "cLeads - Index - exiting");

        result.leadMails = leadMails;
        return result;
    }

    /**
     * Posts a new status, rating and reason for one lead; the parsed reply goes to
     * result.leadStatusChange.
     */
    public static ModelResult StatusChange(Context me, int id, int statusid, Integer rating, String reason)
    {
        Log.d("TEAMGRAM", "cLeads - StatusChange fired - id:" + id);
        ModelResponse response;
        ModelUpdateStatusLead leadStatusChange;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(me);
        Config config = new Config(preferences);

        List<NameValuePair> NameValuePairs = new ArrayList<NameValuePair>();
        String strRating = "";
        // A null rating is sent as an empty string, so the rating field is always present in the
        // form.
        if (rating != null)
            strRating = String.valueOf(rating);
        NameValuePairs.add(new NameValuePair("rating",strRating));
        NameValuePairs.add(new NameValuePair("status",String.valueOf(statusid)));
        // reason is added exactly as passed, without any null or empty handling.
        NameValuePairs.add(new NameValuePair("reason",reason));
        NameValuePairs.add(new NameValuePair("id",String.valueOf(id)));

        // Unlike the GET calls, no language parameter is added here; all values travel in the form
        // body.
        String URL = String.format("https://api.teamgram.com/%s/Leads/StatusChange", config.SelectedDomain());
        WebRequest w = new WebRequest(URL, WebRequest.PostType.POST,
                config.Username(), config.Password(), NameValuePairs);
        response = w.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404)
            response.HttpCode = 404;
        if (response.HttpCode >= 500 && response.HttpCode <= 599)
            response.HttpCode = 500;

        ModelResult result = new ModelResult(response.HttpCode, response.IsLockedout);

        if (response.HttpCode == 0 || response.HttpCode == 401 || response.HttpCode == 404 || response.HttpCode == 500)
            return result;

        Log.d("TEAMGRAM", "cLeads - StatusChange - response.Result:" + response.Result);
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        leadStatusChange  = gson.fromJson(response.Result, ModelUpdateStatusLead.class);

        // Reads leadStatusChange.Result only when the body parsed, so a body that parses to
        // null does not throw here.
        if (leadStatusChange != null)
            Log.d("TEAMGRAM", "cLeads - StatusChange - leadStatusChange.Result:" + leadStatusChange.Result + " - Id:" + leadStatusChange.Id );

        result.leadStatusChange = leadStatusChange;
        return result;
    }

    /**
     * Sends a lead's fields to the Edit endpoint without any Id pair, unlike Update, which starts
     * its form with one. Up to two images can be attached, and the parsed reply goes to
     * result.createLeadResult.
     */
    public static ModelResult Save(Context me, String Name, String LastName, String CompanyName, String Position,
                                   String EmailWork, String PhoneWork, String PhoneMobile, String PhoneWhatsApp, String Description, String AddressWork,
                                   String EmailPersonal, String PhoneFaxWork, String Website, String TagList, String profilePhotoPath, int statusId,
                                   int contactSourceId,
                                   Integer customStageId, Integer Rating, int RegionIds, int RelationshipTypeIds, String TaxNo, String TaxOffice, String scannedCardPath, ModelSecurityRights writers, ModelSecurityRights readers, ModelSecurityRightsOwner owner, List<ModelCustomFieldDataEditVo> CustomFieldDatas)
    {
        Log.d("TEAMGRAM","cLeads - Save fired");
        ModelResponse response;
        ModelCreateLeadResult createLeadResult;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(me);
        Config config = new Config(preferences);

        // Form pairs keep insertion order, and several later names repeat. Each repeated name
        // becomes its own pair rather than overwriting an earlier one.
        List<NameValuePair> NameValuePairs = new ArrayList<NameValuePair>();
        NameValuePairs.add(new NameValuePair("name",Name));
        NameValuePairs.add(new NameValuePair("lastname",LastName));
        NameValuePairs.add(new NameValuePair("companyname",CompanyName));
        NameValuePairs.add(new NameValuePair("position",Position));
        NameValuePairs.add(new NameValuePair("emailwork",EmailWork));
        NameValuePairs.add(new NameValuePair("phonework",PhoneWork));
        NameValuePairs.add(new NameValuePair("phonemobile",PhoneMobile));
        NameValuePairs.add(new NameValuePair("PhoneWhatsApp",PhoneWhatsApp));
        // Only the address goes through CommonFunctions.BrToNL; every other text field is sent
        // unchanged.
        NameValuePairs.add(new NameValuePair("addresswork", CommonFunctions.BrToNL(AddressWork)));
        NameValuePairs.add(new NameValuePair("description", Description));
        NameValuePairs.add(new NameValuePair("TagList", TagList));
        NameValuePairs.add(new NameValuePair("Status", String.valueOf(statusId)));
        NameValuePairs.add(new NameValuePair("Channel", String.valueOf(contactSourceId)));
        NameValuePairs.add(new NameValuePair("EmailPersonal",EmailPersonal));
        NameValuePairs.add(new NameValuePair("PhoneFaxWork",PhoneFaxWork));
        NameValuePairs.add(new NameValuePair("Website",Website));
        // RegionIds and RelationshipTypeIds are single ints here, so each is sent as one value,
        // for example "3".
        NameValuePairs.add(new NameValuePair("RegionIds",String.valueOf(RegionIds)));
        NameValuePairs.add(new NameValuePair("RelationshipTypeIds",String.valueOf(RelationshipTypeIds)));
        NameValuePairs.add(new NameValuePair("TaxNo",TaxNo));
        NameValuePairs.add(new NameValuePair("TaxOffice",TaxOffice));

        // CustomStageId is left out entirely when null, while rating below is always sent, empty
        // when null.
        if (customStageId != null)
            NameValuePairs.add(new NameValuePair("CustomStageId", String.valueOf(customStageId)));

        String strRating = "";
        if (Rating != null)
            strRating = String.valueOf(Rating);
        NameValuePairs.add(new NameValuePair("rating",strRating));

        // The same path is used by Update; the presence of the Id pair is the only difference in
        // the request.
        String URL = String.format("https://api.teamgram.com/%s/Leads/Edit", config.SelectedDomain());

        FileRequestBody fileBody = null;

        // A photo part is built only for a non-empty path. Its MIME type comes from
        // CommonFunctions.getMimeType, and the file name sent is the last segment of the path.
        if(profilePhotoPath != null && !profilePhotoPath.isEmpty()){
            String mediaType = CommonFunctions.getMimeType(profilePhotoPath);
            File fileToUpload = new File(profilePhotoPath);
            RequestBody rawBody = RequestBody.create(MediaType.parse(mediaType), fileToUpload);
            // "ProfilePhoto" is the multipart field name the request carries for the picture.
            fileBody = new FileRequestBody("ProfilePhoto", fileToUpload.getName(), rawBody);
        }
        FileRequestBody scannedCardBody = null;
        // The scanned card is handled like the photo but under the field name "ScannedCardPhoto";
        // either part may be null when passed to WebRequest.
        if(scannedCardPath != null && !scannedCardPath.isEmpty()){
            Log.d("TEAMGRAM","cContact - Save - scannedCardPath:" + scannedCardPath);
            String mediaType = CommonFunctions.getMimeType(scannedCardPath);
            File fileToUpload = new File(scannedCardPath);
            RequestBody rawBody = RequestBody.create(MediaType.parse(mediaType), fileToUpload);
            scannedCardBody = new FileRequestBody("ScannedCardPhoto", fileToUpload.getName(), rawBody);
        }


        // OWNER & WRITERS & READERS
        if (owner != null && owner.OwnerId > 0)
            NameValuePairs.add(new NameValuePair("OwnerId", String.valueOf(owner.OwnerId)));

        // Keys from all three selection lists go out under the same name "WritersIdToString", in
        // the order all-users, departments, users. With one department key k1 and user keys k2 and
        // k3, three pairs are sent. A null writers object adds nothing.
        if (writers != null) {
            if (writers.SelectionAllUsersKeys != null && writers.SelectionAllUsersKeys.size() > 0) {
                for (String key: writers.SelectionAllUsersKeys) {
                    NameValuePairs.add(new NameValuePair("WritersIdToString", key));
                }
            }
            if (writers.SelectionDepartmentsKeys != null && writers.SelectionDepartmentsKeys.size() > 0) {
                for (String key: writers.SelectionDepartmentsKeys) {
                    NameValuePairs.add(new NameValuePair("WritersIdToString", key));
                }
            }
            if (writers.SelectionUsersKeys != null && writers.SelectionUsersKeys.size() > 0) {
                for (String key: writers.SelectionUsersKeys) {
                    NameValuePairs.add(new NameValuePair("WritersIdToString", key));
                }
            }
        }
        // Readers follow the same three-list order under "ReadersIdToString"; unlike Update, no
        // empty pair is added when nothing is selected.
        if (readers != null) {
            if (readers.SelectionAllUsersKeys != null && readers.SelectionAllUsersKeys.size() > 0) {
                for (String key: readers.SelectionAllUsersKeys) {
                    NameValuePairs.add(new NameValuePair("ReadersIdToString", key));
                }
            }
            if (readers.SelectionDepartmentsKeys != null && readers.SelectionDepartmentsKeys.size() > 0) {
                for (String key: readers.SelectionDepartmentsKeys) {
                    NameValuePairs.add(new NameValuePair("ReadersIdToString", key));
                }
            }
            if (readers.SelectionUsersKeys != null && readers.SelectionUsersKeys.size() > 0) {
                for (String key: readers.SelectionUsersKeys) {
                    NameValuePairs.add(new NameValuePair("ReadersIdToString", key));
                }
            }
        }

        // CUSTOM FIELDS
        if (CustomFieldDatas != null) {
            // Field names are built from the list position. Two entries give
            // CustomFieldDatas[0].CustomFieldId, CustomFieldDatas[0].Value,
            // CustomFieldDatas[1].CustomFieldId and CustomFieldDatas[1].Value.
            String modelBinderFieldName = "";
            for (int i = 0; i < CustomFieldDatas.size(); i++) {
                modelBinderFieldName = "CustomFieldDatas[" + i + "].CustomFieldId";
                NameValuePairs.add(new NameValuePair(modelBinderFieldName, String.valueOf(CustomFieldDatas.get(i).CustomFieldId)));
                modelBinderFieldName = "CustomFieldDatas[" + i + "].Value";
                NameValuePairs.add(new NameValuePair(modelBinderFieldName, CustomFieldDatas.get(i).Value));
            }
        }

        // This overload takes both file bodies, and either may be null when its path was empty.
        WebRequest w = new WebRequest(URL, WebRequest.PostType.POST,
                config.Username(), config.Password(), NameValuePairs, fileBody, scannedCardBody);
        response = w.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404)
            response.HttpCode = 404;
        if (response.HttpCode >= 500 && response.HttpCode <= 599)
            response.HttpCode = 500;

        ModelResult result = new ModelResult(response.HttpCode, response.IsLockedout);

        // The same folding and failure test as in Index decide whether the body is parsed.
        if (response.HttpCode == 0 || response.HttpCode == 401 || response.HttpCode == 404 || response.HttpCode == 500)
            return result;

        Log.d("TEAMGRAM", "cLeads - Save - response.Result:" + response.Result);
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        createLeadResult  = gson.fromJson(response.Result, ModelCreateLeadResult.class);

        // createLeadResult is read only when the body parsed, so an empty success body does
        // not throw here.
        if (createLeadResult != null)
            Log.d("TEAMGRAM", "cLeads - Save - createLeadResult.Result:" + createLeadResult.Result);

        result.createLeadResult = createLeadResult;
        return result;
    }

    /**
     * Sends a changed lead to the Edit endpoint with its Id. id, contactInfoModels and
     * updateRights must not be null, since they are used without checks. When updateRights is
     * true, writers and readers must also be non-null.
     */
    public static ModelResult Update(Context me, Integer id, String Name, String LastName, String CompanyName, String Position,
                                     List<ModelContactInfos> contactInfoModels, String Description, String TagList,
                                     String profilePhotoPath, Boolean clearProfilePhoto, int statusId, int contactSourceId,
                                  Integer customStageId, Integer Rating, int RegionIds, int RelationshipTypeIds, String TaxNo, String TaxOffice, ModelSecurityRights writers, ModelSecurityRights readers, Boolean updateRights, ModelSecurityRightsOwner owner, List<ModelCustomFieldDataEditVo> CustomFieldDatas)
    {
        Log.d("TEAMGRAM","cLeads - Update fired - name:" + Name);
        ModelResponse response;
        ModelCreateLeadResult createLeadResult;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(me);
        Config config = new Config(preferences);

        List<NameValuePair> NameValuePairs = new ArrayList<NameValuePair>();
        // The leading Id pair is what marks this request as an edit of an existing record.
        NameValuePairs.add(new NameValuePair("Id",id.toString()));
        NameValuePairs.add(new NameValuePair("name",Name));
        NameValuePairs.add(new NameValuePair("lastname",LastName));
        NameValuePairs.add(new NameValuePair("companyname",CompanyName));
        NameValuePairs.add(new NameValuePair("position",Position));
        NameValuePairs.add(new NameValuePair("description",Description));
        NameValuePairs.add(new NameValuePair("TagList", TagList));
        NameValuePairs.add(new NameValuePair("Status", String.valueOf(statusId)));
        NameValuePairs.add(new NameValuePair("Channel", String.valueOf(contactSourceId)));

        if (customStageId != null)
            NameValuePairs.add(new NameValuePair("CustomStageId", String.valueOf(customStageId)));

        String strRating = "";
        if (Rating != null)
            strRating = String.valueOf(Rating);
        NameValuePairs.add(new NameValuePair("rating",strRating));

        NameValuePairs.add(new NameValuePair("RegionIds",String.valueOf(RegionIds)));
        NameValuePairs.add(new NameValuePair("RelationshipTypeIds",String.valueOf(RelationshipTypeIds)));
        NameValuePairs.add(new NameValuePair("TaxNo",TaxNo));
        NameValuePairs.add(new NameValuePair("TaxOffice",TaxOffice));

        // Contact infos are sent as indexed groups of four pairs. Entry 0 yields
        // Contactinfos[0].Value, Contactinfos[0].ContactinfoTypeName,
        // Contactinfos[0].ContactinfoTypeSubType and Contactinfos[0].ContactinfoTypeId.
        for (int i=0; i < contactInfoModels.size(); i++) {
            // Only the contact value goes through BrToNL; the type name and subtype are sent as
            // they are.
            NameValuePairs.add(new NameValuePair("Contactinfos["+i+"].Value", CommonFunctions.BrToNL(contactInfoModels.get(i).Value)));
            NameValuePairs.add(new NameValuePair("Contactinfos["+i+"].ContactinfoTypeName", contactInfoModels.get(i).ContactinfoTypeName));
            NameValuePairs.add(new NameValuePair("Contactinfos["+i+"].ContactinfoTypeSubType", contactInfoModels.get(i).ContactinfoTypeSubType));
            NameValuePairs.add(new NameValuePair("Contactinfos["+i+"].ContactinfoTypeId", String.valueOf(contactInfoModels.get(i).ContactinfoTypeId)));
        }

        String URL = String.format("https://api.teamgram.com/%s/Leads/Edit", config.SelectedDomain());

        FileRequestBody fileBody = null;

        // A new photo and ClearProfilePhoto are mutually exclusive. The clear flag is sent only
        // when no photo path is given.
        if(profilePhotoPath != null && !profilePhotoPath.isEmpty()){
            String mediaType = CommonFunctions.getMimeType(profilePhotoPath);
            File fileToUpload = new File(profilePhotoPath);
            RequestBody rawBody = RequestBody.create(MediaType.parse(mediaType), fileToUpload);
            fileBody = new FileRequestBody("ProfilePhoto", fileToUpload.getName(), rawBody);
        }
        else
        {
            // A null clear flag is sent as "false", so ClearProfilePhoto is always present when no
            // photo is uploaded.
            if (clearProfilePhoto == null)
                clearProfilePhoto = false;
            NameValuePairs.add(new NameValuePair("ClearProfilePhoto", String.valueOf(clearProfilePhoto)));
        }


        // When updateRights is false, no owner, writer or reader pair is sent at all.
        if (updateRights) {
            // OWNER & WRITERS & READERS
            if (owner != null && owner.OwnerId > 0)
                NameValuePairs.add(new NameValuePair("OwnerId", String.valueOf(owner.OwnerId)));
            // Tracks whether any writer key was added, so that an empty selection can still send
            // the field.
            Boolean hasWriterOrReader = false;
            if (writers.SelectionAllUsersKeys != null && writers.SelectionAllUsersKeys.size() > 0) {
                for (String key: writers.SelectionAllUsersKeys) {
                    NameValuePairs.add(new NameValuePair("WritersIdToString", key));
                    hasWriterOrReader = true;
                }
            }
            if (writers.SelectionDepartmentsKeys != null && writers.SelectionDepartmentsKeys.size() > 0) {
                for (String key: writers.SelectionDepartmentsKeys) {
                    NameValuePairs.add(new NameValuePair("WritersIdToString", key));
                    hasWriterOrReader = true;
                }
            }
            if (writers.SelectionUsersKeys != null && writers.SelectionUsersKeys.size() > 0) {
                for (String key: writers.SelectionUsersKeys) {
                    NameValuePairs.add(new NameValuePair("WritersIdToString", key));
                    hasWriterOrReader = true;
                }
            }
            // With no writer keys, one WritersIdToString pair with an empty value is sent, so the
            // field is present rather than absent.
            if (!hasWriterOrReader)
                NameValuePairs.add(new NameValuePair("WritersIdToString", ""));

            // The flag is reset before the readers are checked, so writer keys cannot stop the
            // empty reader pair from being added.
            hasWriterOrReader = false;
            if (readers.SelectionAllUsersKeys != null && readers.SelectionAllUsersKeys.size() > 0) {
                for (String key: readers.SelectionAllUsersKeys) {
                    NameValuePairs.add(new NameValuePair("ReadersIdToString", key));
                    hasWriterOrReader = true;
                }
            }
            if (readers.SelectionDepartmentsKeys != null && readers.SelectionDepartmentsKeys.size() > 0) {
                for (String key: readers.SelectionDepartmentsKeys) {
                    NameValuePairs.add(new NameValuePair("ReadersIdToString", key));
                    hasWriterOrReader = true;
                }
            }
            if (readers.SelectionUsersKeys != null && readers.SelectionUsersKeys.size() > 0) {
                for (String key: readers.SelectionUsersKeys) {
                    NameValuePairs.add(new NameValuePair("ReadersIdToString", key));
                    hasWriterOrReader = true;
                }
            }
            // The same empty-value fallback as for writers, applied to ReadersIdToString.
            if (!hasWriterOrReader)
                NameValuePairs.add(new NameValuePair("ReadersIdToString", ""));
        }

        // CUSTOM FIELDS
        if (CustomFieldDatas != null) {
            String modelBinderFieldName = "";
            for (int i = 0; i < CustomFieldDatas.size(); i++) {
                modelBinderFieldName = "CustomFieldDatas[" + i + "].CustomFieldId";
                NameValuePairs.add(new NameValuePair(modelBinderFieldName, String.valueOf(CustomFieldDatas.get(i).CustomFieldId)));
                modelBinderFieldName = "CustomFieldDatas[" + i + "].Value";
                NameValuePairs.add(new NameValuePair(modelBinderFieldName, CustomFieldDatas.get(i).Value));
            }
        }

        // Only the profile photo part is passed here; Update sends no scanned card.
        WebRequest w = new WebRequest(URL, WebRequest.PostType.POST,
                config.Username(), config.Password(), NameValuePairs, fileBody);
        response = w.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404)
            response.HttpCode = 404;
        if (response.HttpCode >= 500 && response.HttpCode <= 599)
            response.HttpCode = 500;

        ModelResult result = new ModelResult(response.HttpCode, response.IsLockedout);

        if (response.HttpCode == 0 || response.HttpCode == 401 || response.HttpCode == 404 || response.HttpCode == 500)
            return result;

        Log.d("TEAMGRAM", "cLeads - Update - response.Result:" + response.Result);
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        createLeadResult  = gson.fromJson(response.Result, ModelCreateLeadResult.class);

        if (createLeadResult != null)
            Log.d("TEAMGRAM", "cLeads - Update - createLeadResult.Result:" + createLeadResult.Result);

        result.createLeadResult = createLeadResult;
        return result;
    }

    /**
     * Posts a mail composed for a lead and stores the parsed reply in result.salesSendMail.
     */
    public static ModelResult SendMail(Context me, int mailItemId, String mailto, String subject, String MailBody, boolean addSignature, boolean trackersEmail, boolean addNote)
    {
        Log.d("TEAMGRAM", "cLeads - SendMail fired - id:" + mailItemId);
        ModelResponse response;
        ModelSalesSendMail salesSendMail;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(me);
        Config config = new Config(preferences);

        List<NameValuePair> NameValuePairs = new ArrayList<NameValuePair>();
        NameValuePairs.add(new NameValuePair("MailItemId",String.valueOf(mailItemId)));
        NameValuePairs.add(new NameValuePair("MailTo",mailto));
        NameValuePairs.add(new NameValuePair("MailSubject",subject));
        NameValuePairs.add(new NameValuePair("MailBody",MailBody));
        // MailClassname is fixed to "Lead", so this call always files the mail against a lead.
        NameValuePairs.add(new NameValuePair("MailClassname","Lead"));
        // The three booleans are sent as the text "true" or "false".
        NameValuePairs.add(new NameValuePair("AddSignature", String.valueOf(addSignature)));
        NameValuePairs.add(new NameValuePair("TgTracks", String.valueOf(trackersEmail)));
        NameValuePairs.add(new NameValuePair("AddNote", String.valueOf(addNote)));

        // This URL uses a different host prefix and a common/LeadMail path rather than the api
        // host used by the other methods.
        String URL = String.format("https://www.teamgram.com/%s/common/LeadMail", config.SelectedDomain());
        WebRequest w = new WebRequest(URL, WebRequest.PostType.POST,
                config.Username(), config.Password(), NameValuePairs);
        response = w.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404)
            response.HttpCode = 404;
        if (response.HttpCode >= 500 && response.HttpCode <= 599)
            response.HttpCode = 500;

        ModelResult result = new ModelResult(response.HttpCode, response.IsLockedout);

        if (response.HttpCode == 0 || response.HttpCode == 401 || response.HttpCode == 404 || response.HttpCode == 500)
            return result;

        Log.d("TEAMGRAM", "cLeads - SendMail - response.Result:" + response.Result);

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        // No null check is made on the parsed reply, so an empty body stores null in
        // result.salesSendMail.
        salesSendMail  = gson.fromJson(response.Result, ModelSalesSendMail.class);

        result.salesSendMail = salesSendMail;
        return result;
    }

    /**
     * Fetches what the server returns for converting one lead, with the id and language on the
     * query. The reply is stored in result.convertLead; the POST below submits the conversion
     * itself.
     */
    public static ModelResult ConvertLeadToContact(Context me, int id)
    {
        Log.d("TEAMGRAM", "cLeads - ConvertLeadToContact - Get fired");
        ModelResponse response;
        ModelLeadConvert leadConvert;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(me);
        Config config = new Config(preferences);

        String selectedLang = config.SelectedLanguage(true);
        // It uses the same LeadConvert path as ConvertLeadToContactPost; the GET method and the id
        // on the query string tell the two apart.
        String URL = String.format("https://api.teamgram.com/%s/Leads/LeadConvert?id=%s&lang=%s", config.SelectedDomain(), id, selectedLang);

        WebRequest w = new WebRequest(URL, WebRequest.PostType.GET,
                config.Username(), config.Password());
        response = w.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404)
            response.HttpCode = 404;
        if (response.HttpCode >= 500 && response.HttpCode <= 599)
            response.HttpCode = 500;

        ModelResult result = new ModelResult(response.HttpCode, response.IsLockedout);

        if (response.HttpCode == 0 || response.HttpCode == 401 || response.HttpCode == 404 || response.HttpCode == 500)
            return result;

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        leadConvert  = gson.fromJson(response.Result, ModelLeadConvert.class);
        Log.d("TEAMGRAM", "cLeads - ConvertLeadToContact - exiting");

        result.convertLead = leadConvert;
        return result;
    }

    /**
     * Submits a lead conversion as form pairs, with optional deal fields, and stores the parsed
     * reply in result.convertLeadPost.
     */
    public static ModelResult ConvertLeadToContactPost(Context me, int ownerId, int id, boolean CreateDeal, String OpportunityName, int OpportunityStatus, int OpportunityStage,
                                                   Integer opportunityCustomStageId, Integer opportunityProbability, Double OpportunityAmount, Integer OpportunityCurrencyId, String OpportunityExpectedClosingDate,
                                                   String opportunityLostReason, String OpportunityReason, Double OpportunityRealizedAmount, Integer OpportunityRealizedCurrencyId,
                                                   boolean contactInfoAddToCompany, boolean emailsAddToCompany, boolean phonesAddToCompany
    )
    {
        Log.d("TEAMGRAM", "cLeads - ConvertLeadToContactPost - Get fired");
        ModelResponse response;
        ModelLeadConvertPost leadConvertPost;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(me);
        Config config = new Config(preferences);

        List<NameValuePair> NameValuePairs = new ArrayList<NameValuePair>();
        // ownerId and id are always sent; ownerId is sent even when it is 0.
        NameValuePairs.add(new NameValuePair("OwnerId",String.valueOf(ownerId)));
        NameValuePairs.add(new NameValuePair("Id",String.valueOf(id)));
        NameValuePairs.add(new NameValuePair("CreateDeal",String.valueOf(CreateDeal)));
        NameValuePairs.add(new NameValuePair("OpportunityName",OpportunityName));
        NameValuePairs.add(new NameValuePair("OpportunityStatus",String.valueOf(OpportunityStatus)));
        NameValuePairs.add(new NameValuePair("OpportunityStage",String.valueOf(OpportunityStage)));
        // Each nullable number here is left out of the form when null, rather than being sent
        // empty.
        if (opportunityCustomStageId != null)
            NameValuePairs.add(new NameValuePair("OpportunityCustomStageId",String.valueOf(opportunityCustomStageId)));
        if (opportunityProbability != null)
            NameValuePairs.add(new NameValuePair("OpportunityProbability",String.valueOf(opportunityProbability)));
        // Doubles are written with String.valueOf, so 1500 is sent as "1500.0" and 10000000 as
        // "1.0E7".
        if (OpportunityAmount != null)
            NameValuePairs.add(new NameValuePair("OpportunityAmount",String.valueOf(OpportunityAmount)));
        if (OpportunityCurrencyId != null)
            NameValuePairs.add(new NameValuePair("OpportunityCurrencyId",String.valueOf(OpportunityCurrencyId)));
        // The expected closing date and reason are added as passed, with no null handling.
        NameValuePairs.add(new NameValuePair("OpportunityExpectedClosingDate",OpportunityExpectedClosingDate));
        NameValuePairs.add(new NameValuePair("OpportunityReason",OpportunityReason));
        // OpportunityLostReason is always present: an empty string is sent when the value is null
        // or empty.
        if (opportunityLostReason != null && !opportunityLostReason.isEmpty())
            NameValuePairs.add(new NameValuePair("OpportunityLostReason",opportunityLostReason));
        else
            NameValuePairs.add(new NameValuePair("OpportunityLostReason",""));
        if (OpportunityRealizedAmount != null)
            NameValuePairs.add(new NameValuePair("OpportunityRealizedAmount",String.valueOf(OpportunityRealizedAmount)));
        if (OpportunityRealizedCurrencyId != null)
            NameValuePairs.add(new NameValuePair("OpportunityRealizedCurrencyId",String.valueOf(OpportunityRealizedCurrencyId)));
        // The three company flags are always sent as "true" or "false".
        NameValuePairs.add(new NameValuePair("ContactInfoAddToCompany",String.valueOf(contactInfoAddToCompany)));
        NameValuePairs.add(new NameValuePair("EmailsAddToCompany",String.valueOf(emailsAddToCompany)));
        NameValuePairs.add(new NameValuePair("PhonesAddToCompany",String.valueOf(phonesAddToCompany)));

        String selectedLang = config.SelectedLanguage(true);
        // Here the language is the only query parameter; the id travels in the form body.
        String URL = String.format("https://api.teamgram.com/%s/Leads/LeadConvert?lang=%s", config.SelectedDomain(), selectedLang);

        WebRequest w = new WebRequest(URL, WebRequest.PostType.POST,
                config.Username(), config.Password(), NameValuePairs);
        response = w.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404)
            response.HttpCode = 404;
        if (response.HttpCode >= 500 && response.HttpCode <= 599)
            response.HttpCode = 500;

        ModelResult result = new ModelResult(response.HttpCode, response.IsLockedout);

        if (response.HttpCode == 0 || response.HttpCode == 401 || response.HttpCode == 404 || response.HttpCode == 500)
            return result;

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        // The reply is parsed with the same date pattern and stored even when null.
        leadConvertPost  = gson.fromJson(response.Result, ModelLeadConvertPost.class);
        Log.d("TEAMGRAM", "cLeads - ConvertLeadToContactPost - exiting");

        result.convertLeadPost = leadConvertPost;
        return result;
    }
}
