/*
 * Wraps the company endpoints of a remote CRM web API as static calls that each build a request,
 * send it with WebRequest.Get2 and pack the outcome into a ModelResult. Every method reads the
 * selected domain, user name and password (and for reads the language) from a Config built over
 * the default SharedPreferences, so those settings must be stored before any call. Each method
 * then folds the HTTP status into a small set of codes and turns the response body into a model,
 * through Gson or org.json, only when the code is not 0, 401, 404 or 500. Save and Update share
 * one form layout for contact fields, geolocation, access rights and custom fields; Update adds
 * the ID of each contact entry and can send explicit empty rights entries.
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

import models.ModelCompany;
import models.ModelCompanyMails;
import models.ModelCreateCompanyResult;
import models.ModelCustomFieldDataEditVo;
import models.ModelEditCompany;
import models.ModelResponse;
import models.ModelResult;
import models.ModelSalesSendMail;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state: every method is static and builds a fresh Config on each call, so a change to
 * the stored domain, credentials or language takes effect on the very next call.
 */
public class cCompany {
    /**
     * Fetches one company's detail by ID, passing the language from config.SelectedLanguage(true)
     * in the query; on a usable status the JSON body becomes result.companydetail, otherwise
     * companydetail is not assigned here.
     */
    public static ModelResult Get(Context context, int Id) {
        Log.d("CRMAPP", "cCompany - Get fired");

        ModelResult result;
        ModelResponse response;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(sharedPreferences);

        String language = config.SelectedLanguage(true);

        // Id is formatted with %s, which for an int gives its decimal text, so Id 42 yields id=42
        // in the query.
        WebRequest WR = new WebRequest(String.format("https://api.crmhost.example/%s/Companies/Get?id=%s&lang=%s",
                config.SelectedDomain(),Id,language),
                WebRequest.PostType.GET,
                config.Username(),config.Password());

        // Get2 hands back the status, body text and lockout flag together in one ModelResponse,
        // and this method waits for it before going on.
        response = WR.Get2();

        //Other client errors are treated as 404, server errors as 500
        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404)
            response.HttpCode = 404;
        // Worked example: 403 is rewritten to 404 by the check above and 503 to 500 here, while
        // 401, 404 and any 2xx pass through unchanged; the two ranges don't overlap, so the order
        // of the checks does not matter.
        if (response.HttpCode >= 500 && response.HttpCode <= 599)
            response.HttpCode = 500;

        // The folded code and the lockout flag are recorded even on failure, so callers can read
        // the status when no model is attached.
        result = new ModelResult(response.HttpCode,response.IsLockedout);

        // Only codes outside the four handled ones reach parsing; that covers 2xx and also any 1xx
        // or 3xx code Get2 reports, since those are not folded.
        if (response.HttpCode != 0 &&
                response.HttpCode != 401 &&
                response.HttpCode != 404 &&
                response.HttpCode != 500) {
            // The pattern tells Gson to read date fields as year-month-day, a literal T, then
            // hour-minute-second, with no zone or fraction.
            Gson gson = new GsonBuilder()
                              .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                              .create();
            ModelCompany companyDetail = gson.fromJson(response.Result, ModelCompany.class);

            Log.d("CRMAPP", "cCompany returning.");

            result.companydetail = companyDetail;
        }

        return result;
    }

    /**
     * Same flow as Get, but against the Edit endpoint and with no language parameter; a usable
     * reply fills result.companyeditdetail.
     */
    public static ModelResult EditGet(Context context,int Id) {
        Log.d("CRMAPP", "cCompany - EditGet fired");

        ModelResult result;
        ModelResponse response;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(sharedPreferences);

        WebRequest WR = new WebRequest(String.format("https://api.crmhost.example/%s/Companies/Edit?id=%s",
                config.SelectedDomain(),Id),
                WebRequest.PostType.GET,
                config.Username(),config.Password());

        response = WR.Get2();

        //Other client errors are treated as 404, server errors as 500
        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404)
            response.HttpCode = 404;
        if (response.HttpCode >= 500 && response.HttpCode <= 599)
            response.HttpCode = 500;

        result = new ModelResult(response.HttpCode,response.IsLockedout);

        // The same four codes as in Get block parsing, so a folded 404 or 500 leaves
        // companyeditdetail unassigned.
        if (response.HttpCode != 0 &&
                response.HttpCode != 401 &&
                response.HttpCode != 404 &&
                response.HttpCode != 500) {
            Gson gson = new GsonBuilder()
                              .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                              .create();
            ModelEditCompany companyEditDetail = gson.fromJson(response.Result, ModelEditCompany.class);

            Log.d("CRMAPP", "cCompany EditGet returning.");

            result.companyeditdetail = companyEditDetail;
        }

        return result;
    }

    /**
     * Creates a company by POSTing form fields, an optional photo file part, rights entries and
     * custom-field entries to Companies/Create; on a usable status the JSON reply is read into
     * result.createCompanyResult. The plain fields up to RelationshipTypeIds are added to the list
     * whatever their value, while geolocation, contact name parts, photo, owner and rights are
     * left out when absent.
     */
    public static ModelResult Save(Context context,String Name,
                                String TradingName,
                                String PhoneWork,
                                String EmailWork,
                                String PhoneMobile,
                                String PhoneWhatsApp,
                                String PhoneFax,
                                String Address,
                                String DeliveryAddress,
                                String Website,
                                String Description,
                                String TaxNo,
                                String TaxOffice,
                                String TagList,
                                String PhotoPath,
                                Boolean Publish,
                                String DefaultDueDays,
                                String geoLocation,
                                int regionId,
                                int relationshipTypeId,
                                ModelSecurityRights Writers,
                                ModelSecurityRights Readers,
                                ModelSecurityRightsOwner Owner,
                                List<ModelCustomFieldDataEditVo> customFields,
                                String ContactName,
                                String ContactLastName) {
        Log.d("CRMAPP", "cCompany - Save fired");

        ModelResult result;
        ModelResponse response;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(sharedPreferences);

        List<NameValuePair> parameters = new ArrayList<>();

        // Stays null unless a photo path is given, and is passed to WebRequest as is.
        FileRequestBody requestBody = null;

        parameters.add(new NameValuePair("name", Name));
        parameters.add(new NameValuePair("TradingName", TradingName));
        parameters.add(new NameValuePair("phonework", PhoneWork));
        parameters.add(new NameValuePair("emailwork", EmailWork));
        parameters.add(new NameValuePair("phonemobile", PhoneMobile));
        parameters.add(new NameValuePair("PhoneWhatsApp", PhoneWhatsApp));
        parameters.add(new NameValuePair("phonefax", PhoneFax));
        // The two address fields are the only ones passed through CommonFunctions.BrToNL before
        // sending.
        parameters.add(new NameValuePair("address", CommonFunctions.BrToNL(Address)));
        parameters.add(new NameValuePair("deliveryaddress", CommonFunctions.BrToNL(DeliveryAddress)));
        parameters.add(new NameValuePair("website", Website));
        parameters.add(new NameValuePair("description", Description));
        parameters.add(new NameValuePair("TagList", TagList));
        // String.valueOf on the Boolean gives true or false, and a null Publish is sent as the
        // text null.
        parameters.add(new NameValuePair("Publish", String.valueOf(Publish)));

        parameters.add(new NameValuePair("DefaultDueDays", DefaultDueDays));

        parameters.add(new NameValuePair("TaxNo", TaxNo));
        parameters.add(new NameValuePair("TaxOffice", TaxOffice));

        // Only one region and one relationship type are sent, each as a single ID; a 0 is still
        // sent as the text 0 rather than omitted.
        parameters.add(new NameValuePair("RegionIds", String.valueOf(regionId)));

        parameters.add(new NameValuePair("RelationshipTypeIds", String.valueOf(relationshipTypeId)));

        //geoLocation format: latitude|longitude|zoom|inDate
        if (geoLocation!=null && !geoLocation.isEmpty()) {
            // Splits on a literal pipe, so 41.01|28.97|12.6|X gives four parts; the backslashes
            // are needed because split takes a regex, and a bare pipe would match the empty string
            // and break the text into single characters.
            String[] arr = geoLocation.split("\\|");
            // All four parts are parsed before any parameter is added, so a string with fewer than
            // four parts or a bad number throws inside the try and no GeoLocationInfos entry is
            // added; parts beyond the fourth are ignored.
            try{
                double latitude;
                double longitude;
                float zoom;
                String inDate;

                latitude = Double.parseDouble(arr[0]);
                longitude = Double.parseDouble(arr[1]);
                zoom = Float.parseFloat(arr[2]);
                inDate = arr[3];

                // EntityType is fixed to Party and index 0 is used, so at most one location is
                // sent.
                parameters.add(new NameValuePair("GeoLocationInfos[0].EntityType", "Party"));
                parameters.add(new NameValuePair("GeoLocationInfos[0].Latitude", String.valueOf(latitude)));
                parameters.add(new NameValuePair("GeoLocationInfos[0].Longitude", String.valueOf(longitude)));
                // Math.round on a float returns an int, so zoom 12.6 is sent as 13 and 12.4 as 12.
                parameters.add(new NameValuePair("GeoLocationInfos[0].Zoom", String.valueOf(Math.round(zoom))));
                parameters.add(new NameValuePair("GeoLocationInfos[0].InDate", inDate));
            }
            catch (Exception ex){

            }
        }

        // Contact name parts are sent only when non-empty, unlike the always-sent fields above.
        if (ContactName!=null && !ContactName.isEmpty())
            parameters.add(new NameValuePair("ContactName", ContactName));

        if (ContactLastName!=null && !ContactLastName.isEmpty())
            parameters.add(new NameValuePair("ContactLastName", ContactLastName));

        // The photo becomes a separate file part named ProfilePhoto, typed with the MIME type
        // found from the path and carrying only the file's name; OkHttp reads the file when the
        // body is written, not at this point.
        if (PhotoPath!=null && !PhotoPath.isEmpty()) {
            String mimeType = CommonFunctions.getMimeType(PhotoPath);
            File ProfilePhoto = new File(PhotoPath);

            requestBody = new FileRequestBody("ProfilePhoto",
                    ProfilePhoto.getName(),
                    RequestBody.create(MediaType.parse(mimeType), ProfilePhoto));
        }

        // The owner is sent only with a positive ID, so an OwnerId of 0 or below adds nothing.
        if (Owner!=null && Owner.OwnerId > 0)
            parameters.add(new NameValuePair("OwnerId", String.valueOf(Owner.OwnerId)));

        // All three key lists of the writers selection go under the one repeated name
        // WritersIdToString, in the order all-users, departments, users; one department key and
        // two user keys, for example, give three entries with that name. A null selection or null
        // lists add nothing.
        if (Writers!=null) {
            if (Writers.SelectionAllUsersKeys !=null && Writers.SelectionAllUsersKeys.size() > 0)
                for (String s : Writers.SelectionAllUsersKeys)
                    parameters.add(new NameValuePair("WritersIdToString", s));

            if (Writers.SelectionDepartmentsKeys !=null && Writers.SelectionDepartmentsKeys.size() > 0)
                for (String s : Writers.SelectionDepartmentsKeys)
                    parameters.add(new NameValuePair("WritersIdToString", s));

            if (Writers.SelectionUsersKeys !=null && Writers.SelectionUsersKeys.size() > 0)
                for (String s : Writers.SelectionUsersKeys)
                    parameters.add(new NameValuePair("WritersIdToString", s));
        }

        // Readers follow the same pattern under ReadersIdToString; unlike Update, no empty entry
        // is sent when nothing is selected.
        if (Readers!=null) {
            if (Readers.SelectionAllUsersKeys !=null && Readers.SelectionAllUsersKeys.size() > 0)
                for (String s : Readers.SelectionAllUsersKeys)
                    parameters.add(new NameValuePair("ReadersIdToString", s));

            if (Readers.SelectionDepartmentsKeys !=null && Readers.SelectionDepartmentsKeys.size() > 0)
                for (String s : Readers.SelectionDepartmentsKeys)
                    parameters.add(new NameValuePair("ReadersIdToString", s));

            if (Readers.SelectionUsersKeys !=null && Readers.SelectionUsersKeys.size() > 0)
                for (String s : Readers.SelectionUsersKeys)
                    parameters.add(new NameValuePair("ReadersIdToString", s));
        }

        //Adding CustomFields
        if (customFields!=null)
            for (int i=0;i<customFields.size();i++) {
                // Each field gets an indexed pair of names in list order, so two fields give
                // CustomFieldDatas[0].CustomFieldId, CustomFieldDatas[0].Value,
                // CustomFieldDatas[1].CustomFieldId and CustomFieldDatas[1].Value.
                parameters.add(new NameValuePair("CustomFieldDatas["+ i + "].CustomFieldId", String.valueOf(customFields.get(i).CustomFieldId)));
                parameters.add(new NameValuePair("CustomFieldDatas["+ i + "].Value", customFields.get(i).Value));
            }

        // This constructor takes both the form list and the optional file part built above.
        WebRequest WR = new WebRequest(String.format("https://api.crmhost.example/%s/Companies/Create",
                config.SelectedDomain()),
                WebRequest.PostType.POST,
                config.Username(),config.Password(),
                parameters,
                requestBody);

        response = WR.Get2();

        //Other client errors are treated as 404, server errors as 500
        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404)
            response.HttpCode = 404;
        if (response.HttpCode >= 500 && response.HttpCode <= 599)
            response.HttpCode = 500;

        result = new ModelResult(response.HttpCode,response.IsLockedout);

        if (response.HttpCode != 0 &&
                response.HttpCode != 401 &&
                response.HttpCode != 404 &&
                response.HttpCode != 500) {
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .create();
            // Create replies are parsed with the same date pattern as the reads.
            ModelCreateCompanyResult ModelCreateCompanyResult = gson.fromJson(response.Result, ModelCreateCompanyResult.class);

            result.createCompanyResult = ModelCreateCompanyResult;
        }

        return result;
    }

    /**
     * Edits an existing company by POSTing to Companies/Edit with the ID in the query. The form
     * mirrors Save but pairs each contact value with its ID field, sends availability as its
     * inverse, and includes owner and rights only when ChangeRights is true. On a usable status
     * the reply's Result value is copied as text into result.resulttext.
     */
    public static ModelResult Update(
            Context context,
            Integer Id,
            String Name,
            String TradingName,
            int PhoneWorkId,
            String PhoneWork,
            int EmailWorkId,
            String EmailWork,
            int PhoneMobileId,
            String PhoneMobile,
            int PhoneWhatsAppId,
            String PhoneWhatsApp,
            int PhoneFaxId,
            String PhoneFax,
            int AddressId,
            String Address,
            int DeliveryAddressId,
            String DeliveryAddress,
            int WebsiteId,
            String Website,
            String Description,
            String TaxNo,
            String TaxOffice,
            Boolean Available,
            String DefaultDueDays,
            String geoLocation,
            int regionId,
            int relationshipTypeId,
            String TagList,
            String PhotoPath,
            Boolean ClearProfilePhoto,
            ModelSecurityRights Writers,
            ModelSecurityRights Readers,
            Boolean ChangeRights,
            ModelSecurityRightsOwner Owner,
            List<ModelCustomFieldDataEditVo> customFields) {
        Log.d("CRMAPP", "cCompany - Update fired");

        ModelResult result;
        ModelResponse response;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(sharedPreferences);

        List<NameValuePair> parameters = new ArrayList<>();
        FileRequestBody requestBody = null;

        //phonework, emailwork etc. are sent together with their IDs
        parameters.add(new NameValuePair("name", Name));
        parameters.add(new NameValuePair("TradingName", TradingName));

        // The contact ID parameters are ints, so each is always sent, with 0 going out as the text
        // 0.
        parameters.add(new NameValuePair("phoneworkId", String.valueOf(PhoneWorkId)));
        parameters.add(new NameValuePair("phonework", PhoneWork));

        parameters.add(new NameValuePair("emailworkId", String.valueOf(EmailWorkId)));
        parameters.add(new NameValuePair("emailwork", EmailWork));

        parameters.add(new NameValuePair("phonemobileId", String.valueOf(PhoneMobileId)));
        parameters.add(new NameValuePair("phonemobile", PhoneMobile));

        parameters.add(new NameValuePair("PhoneWhatsAppId", String.valueOf(PhoneWhatsAppId)));
        parameters.add(new NameValuePair("PhoneWhatsApp", PhoneWhatsApp));

        parameters.add(new NameValuePair("phonefaxId", String.valueOf(PhoneFaxId)));
        parameters.add(new NameValuePair("phonefax", PhoneFax));
        parameters.add(new NameValuePair("addressId", String.valueOf(AddressId)));
        parameters.add(new NameValuePair("address", CommonFunctions.BrToNL(Address)));
        parameters.add(new NameValuePair("deliveryaddressId", String.valueOf(DeliveryAddressId)));
        parameters.add(new NameValuePair("deliveryaddress", CommonFunctions.BrToNL(DeliveryAddress)));
        parameters.add(new NameValuePair("websiteId", String.valueOf(WebsiteId)));
        parameters.add(new NameValuePair("website", Website));

        parameters.add(new NameValuePair("description", Description));
        parameters.add(new NameValuePair("TagList", TagList));

        // The form field is the inverse of the argument: Available true sends NotAvailable=false,
        // and false sends true.
        parameters.add(new NameValuePair("NotAvailable", String.valueOf(!Available)));

        parameters.add(new NameValuePair("DefaultDueDays", DefaultDueDays));

        parameters.add(new NameValuePair("TaxNo", TaxNo));
        parameters.add(new NameValuePair("TaxOffice", TaxOffice));

        parameters.add(new NameValuePair("RegionIds", String.valueOf(regionId)));

        parameters.add(new NameValuePair("RelationshipTypeIds", String.valueOf(relationshipTypeId)));

        //geoLocation format: latitude|longitude|zoom|inDate
        if (geoLocation!=null && !geoLocation.isEmpty()) {
            // Same parsing as in Save: all five GeoLocationInfos entries are added, or none when
            // the string is short or malformed.
            String[] arr = geoLocation.split("\\|");
            try{
                double latitude;
                double longitude;
                float zoom;
                String inDate;

                latitude = Double.parseDouble(arr[0]);
                longitude = Double.parseDouble(arr[1]);
                zoom = Float.parseFloat(arr[2]);
                inDate = arr[3];

                parameters.add(new NameValuePair("GeoLocationInfos[0].EntityType", "Party"));
                parameters.add(new NameValuePair("GeoLocationInfos[0].Latitude", String.valueOf(latitude)));
                parameters.add(new NameValuePair("GeoLocationInfos[0].Longitude", String.valueOf(longitude)));
                parameters.add(new NameValuePair("GeoLocationInfos[0].Zoom", String.valueOf(Math.round(zoom))));
                parameters.add(new NameValuePair("GeoLocationInfos[0].InDate", inDate));
            }
            catch (Exception ex){

            }
        }

        // A new photo path takes precedence: when one is given, the ClearProfilePhoto field is not
        // sent at all.
        if (PhotoPath!=null && !PhotoPath.isEmpty()) {
            String mimeType = CommonFunctions.getMimeType(PhotoPath);
            File ProfilePhoto = new File(PhotoPath);
            requestBody = new FileRequestBody("ProfilePhoto",
                    ProfilePhoto.getName(),
                    RequestBody.create(MediaType.parse(mimeType), ProfilePhoto));
        } else {
            // A null ClearProfilePhoto counts as false, so this field is always present when no
            // photo is uploaded.
            Boolean clearProfilePhoto = (ClearProfilePhoto == null) ? false : ClearProfilePhoto;
            parameters.add(new NameValuePair("ClearProfilePhoto", String.valueOf(clearProfilePhoto)));
        }

        // Owner, writers and readers enter the form only when ChangeRights is true; when it is,
        // Writers and Readers must be non-null because their lists are read directly, while Owner
        // may be null.
        if (ChangeRights) {
            if (Owner!=null && Owner.OwnerId > 0)
                parameters.add(new NameValuePair("OwnerId", String.valueOf(Owner.OwnerId)));

            // Records whether any of the three writer lists contributed a key, which decides below
            // whether the empty entry is needed.
            Boolean WritersExist = false;
            if (Writers.SelectionAllUsersKeys !=null && Writers.SelectionAllUsersKeys.size() > 0) {
                for (String s : Writers.SelectionAllUsersKeys) {
                    parameters.add(new NameValuePair("WritersIdToString", s));
                    WritersExist = true;
                }
            }

            if (Writers.SelectionDepartmentsKeys !=null && Writers.SelectionDepartmentsKeys.size() > 0) {
                for (String s : Writers.SelectionDepartmentsKeys) {
                    parameters.add(new NameValuePair("WritersIdToString", s));
                    WritersExist = true;
                }
            }

            if (Writers.SelectionUsersKeys !=null && Writers.SelectionUsersKeys.size() > 0) {
                for (String s : Writers.SelectionUsersKeys) {
                    parameters.add(new NameValuePair("WritersIdToString", s));
                    WritersExist = true;
                }
            }

            //send an empty entry when no writers are selected
            if (!WritersExist)
                parameters.add(
                        new NameValuePair("WritersIdToString",
                                ""));


            // Readers repeat the writer logic; with no key in any list, a single entry with an
            // empty value keeps the field name in the form, so the request still carries it when
            // the selection was cleared.
            Boolean ReadersExist = false;
            if (Readers.SelectionAllUsersKeys !=null && Readers.SelectionAllUsersKeys.size() > 0) {
                for (String s : Readers.SelectionAllUsersKeys) {
                    parameters.add(new NameValuePair("ReadersIdToString", s));
                    ReadersExist = true;
                }
            }

            if (Readers.SelectionDepartmentsKeys !=null && Readers.SelectionDepartmentsKeys.size() > 0) {
                for (String s : Readers.SelectionDepartmentsKeys) {
                    parameters.add(new NameValuePair("ReadersIdToString", s));
                    ReadersExist = true;
                }
            }

            if (Readers.SelectionUsersKeys !=null && Readers.SelectionUsersKeys.size() > 0) {
                for (String s : Readers.SelectionUsersKeys) {
                    parameters.add(new NameValuePair("ReadersIdToString", s));
                    ReadersExist = true;
                }
            }
            //send an empty entry when no readers are selected
            if (!ReadersExist)
                parameters.add(
                        new NameValuePair("ReadersIdToString",
                                ""));

        }//Rights parameters

        //Adding CustomFields
        if (customFields!=null)
            for (int i=0;i<customFields.size();i++) {
                // Same indexed naming as in Save, with the index following list order.
                parameters.add(new NameValuePair("CustomFieldDatas["+ i + "].CustomFieldId", String.valueOf(customFields.get(i).CustomFieldId)));
                parameters.add(new NameValuePair("CustomFieldDatas["+ i + "].Value", customFields.get(i).Value));
            }

        // The ID travels in the query string and the rest in the form body; a null Id is formatted
        // as the text null.
        WebRequest WR = new WebRequest(String.format("https://api.crmhost.example/%s/Companies/Edit?id=%s",
                config.SelectedDomain(),Id),
                WebRequest.PostType.POST,
                config.Username(),config.Password(),
                parameters,
                requestBody);

        response = WR.Get2();

        //Other client errors are treated as 404, server errors as 500
        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404)
            response.HttpCode = 404;
        if (response.HttpCode >= 500 && response.HttpCode <= 599)
            response.HttpCode = 500;

        result = new ModelResult(response.HttpCode, response.IsLockedout);

        if (response.HttpCode != 0 &&
                response.HttpCode != 401 &&
                response.HttpCode != 404 &&
                response.HttpCode != 500) {

            // Starts empty, so a body that is not a JSON object or lacks a Result key leaves
            // resulttext as an empty string, because JSONObject.get throws JSONException for a
            // missing key and the catch below handles it.
            String ResultText = "";
            try {
                JSONObject jsonnResult = new JSONObject(response.Result);
                // get returns the raw value and toString renders it, so a boolean true becomes the
                // text true and a number 5 becomes 5.
                ResultText = jsonnResult.get("Result").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            result.resulttext = ResultText;
        }

        return result;
    }

    /**
     * Deletes a company by POSTing its ID as a form field rather than in the query, and returns
     * the reply's Result value as text in result.resulttext, with the same empty-string fallback
     * as Update.
     */
    public static ModelResult Delete(Context context,Integer Id) {
        Log.d("CRMAPP", "cCompany - Delete fired");

        ModelResult result;
        ModelResponse response;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(sharedPreferences);

        List<NameValuePair> parameters = new ArrayList<>();

        // A null Id is sent as the text null, since String.valueOf on an Integer object renders
        // null that way.
        parameters.add(new NameValuePair("id", String.valueOf(Id)));

        WebRequest WR = new WebRequest(String.format("https://api.crmhost.example/%s/Companies/Delete",
                config.SelectedDomain()),
                WebRequest.PostType.POST,
                config.Username(),config.Password(),
                parameters);

        response = WR.Get2();

        //Other client errors are treated as 404, server errors as 500
        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404)
            response.HttpCode = 404;
        if (response.HttpCode >= 500 && response.HttpCode <= 599)
            response.HttpCode = 500;

        result = new ModelResult(response.HttpCode, response.IsLockedout);

        if (response.HttpCode != 0 &&
                response.HttpCode != 401 &&
                response.HttpCode != 404 &&
                response.HttpCode != 500) {

            String ResultText = "";
            try {
                JSONObject jsonnResult = new JSONObject(response.Result);
                ResultText = jsonnResult.get("Result").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            result.resulttext = ResultText;
        }

        return result;
    }

    /**
     * Sends a mail through the common PartyMail endpoint, with id sent as MailItemId and the class
     * name fixed to Party; the three flags go out as true or false text, and a usable reply
     * becomes result.salesSendMail.
     */
    public static ModelResult SendMail(Context context, int id, String mailTo,
                                       String mailSubject, String mailBody,
                                       boolean addSignature, boolean tgTracks, boolean addNote) {
        Log.d("CRMAPP", "cCompany - SendMail fired" + " - id:" + id);

        ModelResult result;
        ModelResponse response;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(sharedPreferences);

        List<NameValuePair> parameters = new ArrayList<>();

        parameters.add(new NameValuePair("MailItemId", String.valueOf(id)));
        parameters.add(new NameValuePair("MailTo", mailTo));
        parameters.add(new NameValuePair("MailSubject", mailSubject));
        parameters.add(new NameValuePair("MailBody", mailBody));
        parameters.add(new NameValuePair("MailClassname", "Party"));

        parameters.add(new NameValuePair("AddSignature", String.valueOf(addSignature)));

        parameters.add(new NameValuePair("TgTracks", String.valueOf(tgTracks)));

        parameters.add(new NameValuePair("AddNote", String.valueOf(addNote)));

        // This endpoint sits on the www host under common, not on the api host that the other
        // methods in this class use.
        WebRequest WR = new WebRequest(String.format("https://www.crmhost.example/%s/common/PartyMail",
                config.SelectedDomain()),
                WebRequest.PostType.POST,
                config.Username(),config.Password(),
                parameters);

        response = WR.Get2();

        //Other client errors are treated as 404, server errors as 500
        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404)
            response.HttpCode = 404;
        if (response.HttpCode >= 500 && response.HttpCode <= 599)
            response.HttpCode = 500;

        result = new ModelResult(response.HttpCode,response.IsLockedout);

        if (response.HttpCode != 0 &&
                response.HttpCode != 401 &&
                response.HttpCode != 404 &&
                response.HttpCode != 500) {
                // The raw reply body is logged before parsing, so it shows in the log even if Gson
                // then fails to read it.
                Log.d("CRMAPP", "cCompany - SendMail - response.Result:" + response.Result);
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .create();
            ModelSalesSendMail salesSendMail = gson.fromJson(response.Result, ModelSalesSendMail.class);

            result.salesSendMail = salesSendMail;
        }

        return result;
    }

    /**
     * Lists the mails stored for a company through Shared/ListMails; the Activity is used only to
     * reach the default SharedPreferences.
     */
    public static ModelResult GetMails(Activity activity, int Id) {
        Log.d("CRMAPP", "cCompany - GetMails fired");

        ModelResult result;
        ModelResponse response;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        Config config = new Config(sharedPreferences);

        String language = config.SelectedLanguage(true);
        // The language is appended after the formatted part, so domain d, Id 7 and language en
        // give the path d/Shared/ListMails?id=7&lang=en.
        String URL = String.format("https://api.crmhost.example/%s/Shared/ListMails?id=%s",config.SelectedDomain(), Id) + "&lang=" + language;

        WebRequest WR = new WebRequest(URL,
                WebRequest.PostType.GET,
                config.Username(),
                config.Password());

        response = WR.Get2();

        //Other client errors are treated as 404, server errors as 500
        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404)
            response.HttpCode = 404;
        if (response.HttpCode >= 500 && response.HttpCode <= 599)
            response.HttpCode = 500;

        result = new ModelResult(response.HttpCode,response.IsLockedout);

        if (response.HttpCode != 0 &&
                response.HttpCode != 401 &&
                response.HttpCode != 404 &&
                response.HttpCode != 500) {

            Gson gson = new GsonBuilder()
                              .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                              .create();
            // The reply becomes result.companyMails, and the log line below prints the model
            // through its toString.
            ModelCompanyMails companyMails = gson.fromJson(response.Result, ModelCompanyMails.class);

            Log.d("CRMAPP", "cCompany - Index - companyMails: " + companyMails);
            Log.d("CRMAPP", "cCompany - Index - exiting");

            result.companyMails = companyMails;
        }

        return result;
    }
}
