/*
 * Wraps each contact call to the CRM web service as a static method that reads the domain,
 * credentials and language from default shared preferences, builds a GET URL or a list of form
 * pairs, and waits for the ModelResponse returned by WebRequest.Get2. Every method then folds the
 * HTTP status into a few codes: any other 4xx becomes 404 and any 5xx becomes 500. It stores that
 * code with the lockout flag in a new ModelResult. The body is parsed, with Gson or org.json, into
 * one field of that ModelResult only when the folded code is none of 0, 401, 404 or 500, so
 * callers must check the code before reading the field. No state is kept between calls.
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
import helpers.Crashlytics;
import helpers.http.FileRequestBody;
import helpers.http.NameValuePair;
import helpers.http.WebRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import models.ModelContact;
import models.ModelContactMails;
import models.ModelCreateContactResult;
import models.ModelCustomFieldDataEditVo;
import models.ModelEditContact;
import models.ModelPrimaryContactList;
import models.ModelResponse;
import models.ModelResult;
import models.ModelSalesSendMail;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields; each method builds its own Config and WebRequest per call, so the methods share
 * nothing and can be called in any order.
 */
public class cContact {
    /**
     * Fetches one contact by id with the selected language passed as lang, and on success puts the
     * parsed ModelContact into contactdetail. It is the only method here that turns an unparseable
     * success body into code 0.
     */
    public static ModelResult Get(Context context, int id) {
        Log.d("CRMAPP", "cContact - Get fired");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(prefs);

        String language = config.SelectedLanguage(true);

        // Both values are filled with %s, so an int id of 42 becomes id=42, and the selected
        // domain is the first path segment.
        String url = String.format("https://api.crmservice.example/%s/Contacts/Get?id=%s&lang=%s", config.SelectedDomain(), id, language);
        WebRequest wr = new WebRequest(url, WebRequest.PostType.GET, config.Username(), config.Password());
        // The returned ModelResponse supplies the three values used below: HttpCode, IsLockedout
        // and the raw Result text.
        ModelResponse webcallresult = wr.Get2();

        // Folds client errors. 403 or 422 become 404, while 401 and 404 keep their values, so
        // callers only have to tell unauthorized apart from not found.
        if (webcallresult.HttpCode >= 400 && webcallresult.HttpCode <= 499 &&
                webcallresult.HttpCode != 401 && webcallresult.HttpCode != 404) {
            webcallresult.HttpCode = 404;
        }
        // Any server error, for example 502 or 503, is reported as 500.
        if (webcallresult.HttpCode >= 500 && webcallresult.HttpCode <= 599) {
            webcallresult.HttpCode = 500;
        }
        // The result is built from the folded code before any parsing, so every failure code
        // returns this object with no detail set.
        ModelResult data = new ModelResult(webcallresult.HttpCode, webcallresult.IsLockedout);

        // Parsing runs for every code outside 0, 401, 404 and 500, so 2xx codes and any other code
        // that was not folded reach this branch.
        if (webcallresult.HttpCode != 0 && webcallresult.HttpCode != 401
                && webcallresult.HttpCode != 404 && webcallresult.HttpCode != 500) {

            // Date fields in the JSON are read with this seconds-precision pattern, which has a
            // literal T and no zone; the other methods that use Gson build the same configuration.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            ModelContact contact = gson.fromJson(webcallresult.Result, ModelContact.class);
            Log.d("CRMAPP", "cContact returning.");

            // Gson gives null for an empty body. The code is then replaced with 0 and a fresh
            // ModelResult is returned, so the caller sees a failure rather than a success with no
            // contact.
            if (contact == null) {
                Crashlytics.log("E", "CRMAPP",
                        "cContact - Get - contact==null, response.HttpCode:" + webcallresult.HttpCode +
                                " - assign httpcode to 0");
                webcallresult.HttpCode = 0;
                data = new ModelResult(webcallresult.HttpCode, webcallresult.IsLockedout);
                return data;
            }

            // This is reached only when parsing produced a contact, so contactdetail is non-null
            // whenever the code is a success code.
            data.contactdetail = contact;
        }

        return data;
    }

    /**
     * Loads the data for editing contact id into contacteditdetail. Unlike Get it sends no
     * language, and a null parse keeps the success code, so a success with an empty body returns
     * contacteditdetail as null.
     */
    public static ModelResult EditGet(Context context, int id) {
        Log.d("CRMAPP", "cContact - EditGet fired");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(prefs);

        String url = String.format("https://api.crmservice.example/%s/Contacts/Edit?id=%s", config.SelectedDomain(), id);
        WebRequest wr = new WebRequest(url, WebRequest.PostType.GET, config.Username(), config.Password());
        ModelResponse webcallresult = wr.Get2();

        if (webcallresult.HttpCode >= 400 && webcallresult.HttpCode <= 499 &&
                webcallresult.HttpCode != 401 && webcallresult.HttpCode != 404) {
            webcallresult.HttpCode = 404;
        }
        if (webcallresult.HttpCode >= 500 && webcallresult.HttpCode <= 599) {
            webcallresult.HttpCode = 500;
        }
        ModelResult data = new ModelResult(webcallresult.HttpCode, webcallresult.IsLockedout);

        if (webcallresult.HttpCode != 0 && webcallresult.HttpCode != 401
                && webcallresult.HttpCode != 404 && webcallresult.HttpCode != 500) {

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            // The parsed edit model is stored as is; nothing here checks it for null.
            ModelEditContact scrolllist = gson.fromJson(webcallresult.Result, ModelEditContact.class);
            Log.d("CRMAPP", "cContact EditGet returning.");

            data.contacteditdetail = scrolllist;
        }

        return data;
    }

    /**
     * Creates a contact by posting form pairs plus up to two optional file parts to the Create
     * endpoint, and stores the parsed reply in createContactResult. The region and relationship
     * type are single ints sent as text, so 7 becomes "7".
     */
    public static ModelResult Save(Context context, String name, String lastname,
                                   String companyname, String position,
                                   String emailaddresworkoremail, String phonework,
                                   String phonemobile, String phonewhatsapp, String description,
                                   String identityno, String addresswork,
                                   String emailaddresspersonal,
                                   String phonefaxwork, String website,
                                   String taglist, String defaultduedays,
                                   int regionids, int relationshiptypeids,
                                   String profilepicturepath,
                                   boolean cameraRoll,
                                   String scannedcardpath,
                                   ModelSecurityRights writeRightsSelections,
                                   ModelSecurityRights readRightsSelections,
                                   ModelSecurityRightsOwner owner, List<ModelCustomFieldDataEditVo> customfielddatas) {
        Log.d("CRMAPP", "cContact - Save fired");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(prefs);

        List<NameValuePair> listParams = new ArrayList<>();
        // Pairs are added in a fixed order. Text values go to NameValuePair as given, including
        // null.
        listParams.add(new NameValuePair("name", name));
        listParams.add(new NameValuePair("lastname", lastname));
        listParams.add(new NameValuePair("companyname", companyname));
        listParams.add(new NameValuePair("position", position));
        listParams.add(new NameValuePair("description", description));
        listParams.add(new NameValuePair("TagList", taglist));
        listParams.add(new NameValuePair("DefaultDueDays", defaultduedays));
        listParams.add(new NameValuePair("IdentityNo", identityno));
        listParams.add(new NameValuePair("EmailPersonal", emailaddresspersonal));
        listParams.add(new NameValuePair("PhoneFaxWork", phonefaxwork));
        listParams.add(new NameValuePair("Website", website));
        listParams.add(new NameValuePair("RegionIds", String.valueOf(regionids)));
        listParams.add(new NameValuePair("RelationshipTypeIds", String.valueOf(relationshiptypeids)));
        // The work email goes under emailwork even though the parameter is named for work email or
        // email in general.
        listParams.add(new NameValuePair("emailwork", emailaddresworkoremail));
        listParams.add(new NameValuePair("phonework", phonework));
        listParams.add(new NameValuePair("phonemobile", phonemobile));
        listParams.add(new NameValuePair("PhoneWhatsApp", phonewhatsapp));
        // Only the address passes through BrToNL before sending; the other text fields are sent
        // unchanged.
        listParams.add(new NameValuePair("addresswork", CommonFunctions.BrToNL(addresswork)));

        FileRequestBody fuProfilePicture = null;
        FileRequestBody fuScannedCard = null;

        // A photo part is attached only for a non-empty path. Its media type comes from
        // getMimeType on the path, and its file name is the last path element, so photos/a.jpg is
        // sent as a.jpg. Nothing here checks that the file exists.
        if (profilepicturepath != null && !profilepicturepath.isEmpty()) {
            Log.d("CRMAPP", "cContact - Save - profilePicPath:" + profilepicturepath);
            String fileType = CommonFunctions.getMimeType(profilepicturepath);
            File file = new File(profilepicturepath);
            fuProfilePicture = new FileRequestBody("ProfilePhoto", file.getName(),
                    RequestBody.create(MediaType.parse(fileType), file));
        }
        // The scanned card is attached the same way under the part name ScannedCardPhoto,
        // independent of the profile photo, so either, both or neither may be sent.
        if (scannedcardpath != null && !scannedcardpath.isEmpty()) {
            Log.d("CRMAPP", "cContact - Save - scannedCardPath:" + scannedcardpath);
            String fileType = CommonFunctions.getMimeType(scannedcardpath);
            File file = new File(scannedcardpath);
            fuScannedCard = new FileRequestBody("ScannedCardPhoto", file.getName(),
                    RequestBody.create(MediaType.parse(fileType), file));
        }

        // OwnerId is added only for a positive id, so a null owner or an id of 0 leaves the key
        // out of the form.
        if (owner != null && owner.OwnerId > 0) {
            listParams.add(new NameValuePair("OwnerId", String.valueOf(owner.OwnerId)));
        }

        // Each selected key becomes its own WritersIdToString pair, so the key repeats once per
        // selection in the order all-users, departments, users. For example, one department and
        // two users give three pairs. Unlike Update, nothing is sent when every list is empty or
        // null.
        if (writeRightsSelections != null) {
            if (writeRightsSelections.SelectionAllUsersKeys != null && writeRightsSelections.SelectionAllUsersKeys.size() > 0) {
                for (String el : writeRightsSelections.SelectionAllUsersKeys) {
                    listParams.add(new NameValuePair("WritersIdToString", el));
                }
            }
            if (writeRightsSelections.SelectionDepartmentsKeys != null && writeRightsSelections.SelectionDepartmentsKeys.size() > 0) {
                for (String dep : writeRightsSelections.SelectionDepartmentsKeys) {
                    listParams.add(new NameValuePair("WritersIdToString", dep));
                }
            }

            if (writeRightsSelections.SelectionUsersKeys != null && writeRightsSelections.SelectionUsersKeys.size() > 0) {
                for (String usr : writeRightsSelections.SelectionUsersKeys) {
                    listParams.add(new NameValuePair("WritersIdToString", usr));
                }
            }
        }

        // Readers are sent in the same way and order under ReadersIdToString; a null selection
        // object adds no pairs.
        if (readRightsSelections != null) {
            if (readRightsSelections.SelectionAllUsersKeys != null && readRightsSelections.SelectionAllUsersKeys.size() > 0) {
                for (String el : readRightsSelections.SelectionAllUsersKeys) {
                    listParams.add(new NameValuePair("ReadersIdToString", el));
                }
            }
            if (readRightsSelections.SelectionDepartmentsKeys != null && readRightsSelections.SelectionDepartmentsKeys.size() > 0) {
                for (String dep : readRightsSelections.SelectionDepartmentsKeys) {
                    listParams.add(new NameValuePair("ReadersIdToString", dep));
                }
            }

            if (readRightsSelections.SelectionUsersKeys != null && readRightsSelections.SelectionUsersKeys.size() > 0) {
                for (String usr : readRightsSelections.SelectionUsersKeys) {
                    listParams.add(new NameValuePair("ReadersIdToString", usr));
                }
            }
        }

        // Custom fields use indexed names taken from list position. Two fields give
        // CustomFieldDatas[0].CustomFieldId, CustomFieldDatas[0].Value,
        // CustomFieldDatas[1].CustomFieldId and CustomFieldDatas[1].Value, four pairs in all.
        if (customfielddatas != null) {
            for (int i = 0; i < customfielddatas.size(); i++) {
                listParams.add(new NameValuePair("CustomFieldDatas[" + i + "].CustomFieldId", String.valueOf(customfielddatas.get(i).CustomFieldId)));
                listParams.add(new NameValuePair("CustomFieldDatas[" + i + "].Value", customfielddatas.get(i).Value));
            }
        }

        String weburl = String.format("https://api.crmservice.example/%s/Contacts/Create", config.SelectedDomain());
        // This constructor takes both file parts, and either may be null when no path was given.
        WebRequest wr = new WebRequest(weburl, WebRequest.PostType.POST, config.Username(), config.Password(),
                listParams, fuProfilePicture, fuScannedCard);
        ModelResponse webcallresult = wr.Get2();

        // Same status folding as in Get, so 409 becomes 404 and 503 becomes 500.
        if (webcallresult.HttpCode >= 400 && webcallresult.HttpCode <= 499 &&
                webcallresult.HttpCode != 401 && webcallresult.HttpCode != 404) {
            webcallresult.HttpCode = 404;
        }
        if (webcallresult.HttpCode >= 500 && webcallresult.HttpCode <= 599) {
            webcallresult.HttpCode = 500;
        }
        // Holds the folded code; createContactResult stays unset for codes 0, 401, 404 and 500.
        ModelResult data = new ModelResult(webcallresult.HttpCode, webcallresult.IsLockedout);

        if (webcallresult.HttpCode != 0 && webcallresult.HttpCode != 401 &&
                webcallresult.HttpCode != 404 && webcallresult.HttpCode != 500) {

            // The raw response body is logged before parsing.
            Log.d("CRMAPP", "cContact - Save - response.Result:" + webcallresult.Result);
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            // Unlike Get, a null parse result is not turned into code 0 here. An empty body leaves
            // createresult null.
            ModelCreateContactResult createresult = gson.fromJson(webcallresult.Result, ModelCreateContactResult.class);
            Log.d("CRMAPP", "cContact - Save - createContactResult.Result:" + (createresult == null ? null : createresult.Result));

            data.createContactResult = createresult;
        }

        return data;
    }

    //update
    public static ModelResult Update(Context context,
                                     Integer id, String name, String lastname, String companyname, String position
            , int phoneworkid, String phonework, int phonemobileid, String phonemobile, int phonewhatsappid, String phonewhatsapp
            , int emailaddresworkid, String emailaddresswork, int addressworkid, String addresswork, int emailpersonalid, String emailpersonal
            , int faxid, String faxnumber, int websiteid, String websiteaddress
            , String description, String identityno, Boolean notemployed, String defaultduedays
            , int regionids, int relationshiptypeids
            , String taglist
            , String profilepicturepath, Boolean clearprofilepicture
            , ModelSecurityRights writeRightsSelections
            , ModelSecurityRights readRightsSelections
            , Boolean updateRights
            , ModelSecurityRightsOwner owner
            , List<ModelCustomFieldDataEditVo> customfielddatas) {
        // Posts the changed fields for contact id to the Edit endpoint and stores the parsed reply
        // in editContactResult. Each phone, email, address, fax and website value is sent next to
        // its own id field, for example phoneworkId with phonework, and an int id of 0 is sent as
        // "0".
        Log.d("CRMAPP", "cContact - Update fired - name:" + name);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(prefs);

        List<NameValuePair> listParams = new ArrayList<>();
        listParams.add(new NameValuePair("name", name));
        listParams.add(new NameValuePair("lastname", lastname));
        listParams.add(new NameValuePair("companyname", companyname));
        listParams.add(new NameValuePair("position", position));
        listParams.add(new NameValuePair("phoneworkId", String.valueOf(phoneworkid)));
        listParams.add(new NameValuePair("phonework", phonework));
        listParams.add(new NameValuePair("phonemobileId", String.valueOf(phonemobileid)));
        listParams.add(new NameValuePair("phonemobile", phonemobile));
        listParams.add(new NameValuePair("PhoneWhatsAppId", String.valueOf(phonewhatsappid)));
        listParams.add(new NameValuePair("PhoneWhatsApp", phonewhatsapp));
        listParams.add(new NameValuePair("emailworkId", String.valueOf(emailaddresworkid)));
        listParams.add(new NameValuePair("emailwork", emailaddresswork));
        listParams.add(new NameValuePair("addressWorkId", String.valueOf(addressworkid)));
        // As in Save, only the address is passed through BrToNL.
        listParams.add(new NameValuePair("addresswork", CommonFunctions.BrToNL(addresswork)));
        listParams.add(new NameValuePair("EmailPersonalId", String.valueOf(emailpersonalid)));
        listParams.add(new NameValuePair("EmailPersonal", emailpersonal));
        listParams.add(new NameValuePair("PhoneFaxWorkId", String.valueOf(faxid)));
        listParams.add(new NameValuePair("PhoneFaxWork", faxnumber));
        listParams.add(new NameValuePair("WebsiteId", String.valueOf(websiteid)));
        listParams.add(new NameValuePair("Website", websiteaddress));
        listParams.add(new NameValuePair("description", description));
        // notemployed is a Boolean object, so String.valueOf sends "true", "false", or the text
        // "null" when it is null.
        listParams.add(new NameValuePair("notemployed", String.valueOf(notemployed)));
        listParams.add(new NameValuePair("TagList", taglist));
        listParams.add(new NameValuePair("DefaultDueDays", defaultduedays));
        listParams.add(new NameValuePair("IdentityNo", identityno));
        listParams.add(new NameValuePair("RegionIds", String.valueOf(regionids)));
        listParams.add(new NameValuePair("RelationshipTypeIds", String.valueOf(relationshiptypeids)));

        FileRequestBody fuProfilePicture = null;
        // A new photo takes precedence. When a path is given the file is attached and
        // ClearProfilePhoto is left out. Otherwise the clear flag is always sent, with null read
        // as false, so it goes as "true" or "false".
        if (profilepicturepath != null && !profilepicturepath.isEmpty()) {

            String fileType = CommonFunctions.getMimeType(profilepicturepath);
            File file = new File(profilepicturepath);
            fuProfilePicture = new FileRequestBody("ProfilePhoto", file.getName(),
                    RequestBody.create(MediaType.parse(fileType), file));
        } else {
            if (clearprofilepicture == null) {
                clearprofilepicture = false;
            }
            listParams.add(new NameValuePair("ClearProfilePhoto", String.valueOf(clearprofilepicture)));
        }

        // owner and rights are only sent when updateRights is set
        if (updateRights)
        {
            // Owner handling matches Save: a positive OwnerId is sent, and anything else adds
            // nothing.
            if (owner != null && owner.OwnerId > 0) {
                listParams.add(new NameValuePair("OwnerId", String.valueOf(owner.OwnerId)));
            }

            // WRITE RIGHTS
            Boolean somethingSet = false;
            // In this branch both selection objects are dereferenced without a null check, so
            // callers must pass non-null selections whenever updateRights is true.
            if (writeRightsSelections.SelectionAllUsersKeys != null && writeRightsSelections.SelectionAllUsersKeys.size() > 0) {
                for (String el : writeRightsSelections.SelectionAllUsersKeys) {
                    listParams.add(new NameValuePair("WritersIdToString", el));
                    somethingSet = true;
                }
            }
            if (writeRightsSelections.SelectionDepartmentsKeys != null && writeRightsSelections.SelectionDepartmentsKeys.size() > 0) {
                for (String dep : writeRightsSelections.SelectionDepartmentsKeys) {
                    listParams.add(new NameValuePair("WritersIdToString", dep));
                    somethingSet = true;
                }
            }

            if (writeRightsSelections.SelectionUsersKeys != null && writeRightsSelections.SelectionUsersKeys.size() > 0) {
                for (String usr : writeRightsSelections.SelectionUsersKeys) {
                    listParams.add(new NameValuePair("WritersIdToString", usr));
                    somethingSet = true;
                }
            }
            // When all three writer lists are empty or null, exactly one WritersIdToString pair
            // with an empty value is added, so the key still appears in the form.
            if (!somethingSet) { //we have to set next empty with empty string
                listParams.add(new NameValuePair("WritersIdToString", ""));
            }

            // READ RIGHTS
            somethingSet = false;
            // Readers follow the same rule as writers, and somethingSet was reset above, so the
            // writer result has no effect here.
            if (readRightsSelections.SelectionAllUsersKeys != null && readRightsSelections.SelectionAllUsersKeys.size() > 0) {
                for (String el : readRightsSelections.SelectionAllUsersKeys) {
                    listParams.add(new NameValuePair("ReadersIdToString", el));
                    somethingSet = true;
                }
            }
            if (readRightsSelections.SelectionDepartmentsKeys != null && readRightsSelections.SelectionDepartmentsKeys.size() > 0) {
                for (String dep : readRightsSelections.SelectionDepartmentsKeys) {
                    listParams.add(new NameValuePair("ReadersIdToString", dep));
                    somethingSet = true;
                }
            }

            if (readRightsSelections.SelectionUsersKeys != null && readRightsSelections.SelectionUsersKeys.size() > 0) {
                for (String usr : readRightsSelections.SelectionUsersKeys) {
                    listParams.add(new NameValuePair("ReadersIdToString", usr));
                    somethingSet = true;
                }
            }
            // Sends one empty ReadersIdToString pair when no reader key was added; one selected
            // user instead gives one pair with that key.
            if (!somethingSet) { //we have to set next empty with empty string
                listParams.add(new NameValuePair("ReadersIdToString", ""));
            }
        }

        // Custom fields are indexed the same way as in Save. A null list sends no custom field
        // pairs, and an empty list sends none either.
        if (customfielddatas != null) {
            for (int i = 0; i < customfielddatas.size(); i++) {
                listParams.add(new NameValuePair("CustomFieldDatas[" + i + "].CustomFieldId", String.valueOf(customfielddatas.get(i).CustomFieldId)));
                listParams.add(new NameValuePair("CustomFieldDatas[" + i + "].Value", customfielddatas.get(i).Value));
            }
        }

        // The id goes in the query string and not in the form. A null Integer would be formatted
        // as the text null.
        String weburl = String.format("https://api.crmservice.example/%s/Contacts/Edit?id=%s", config.SelectedDomain(), id);
        // Only the profile photo part is passed here; updating does not send a scanned card.
        WebRequest wr = new WebRequest(weburl, WebRequest.PostType.POST, config.Username(), config.Password(),
                listParams, fuProfilePicture);
        ModelResponse webcallresult = wr.Get2();

        // Same status folding as the other methods: other 4xx codes become 404 and 5xx codes
        // become 500.
        if (webcallresult.HttpCode >= 400 && webcallresult.HttpCode <= 499 &&
                webcallresult.HttpCode != 401 && webcallresult.HttpCode != 404) {
            webcallresult.HttpCode = 404;
        }
        if (webcallresult.HttpCode >= 500 && webcallresult.HttpCode <= 599) {
            webcallresult.HttpCode = 500;
        }
        ModelResult data = new ModelResult(webcallresult.HttpCode, webcallresult.IsLockedout);

        if (webcallresult.HttpCode != 0 && webcallresult.HttpCode != 401 &&
                webcallresult.HttpCode != 404 && webcallresult.HttpCode != 500) {

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            // The edit response is parsed into the same model as create. An empty body leaves
            // editcontactresult null.
            ModelCreateContactResult editcontactresult = gson.fromJson(webcallresult.Result, ModelCreateContactResult.class);
            Log.d("CRMAPP", "cContact - Update - editContactResult.Result:" + (editcontactresult == null ? null : editcontactresult.Result));

            // This is a different field from the createContactResult used by Save, even though
            // both hold the same model type.
            data.editContactResult = editcontactresult;
        }

        return data;
    }

    /**
     * Deletes contact id by posting it as the form pair id. On a success code the Result member of
     * the JSON reply is copied as text into resulttext.
     */
    public static ModelResult Delete(Context context, Integer id) {
        Log.d("CRMAPP", "cContact - Delete fired");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(prefs);

        List<NameValuePair> listParams = new ArrayList<>();
        listParams.add(new NameValuePair("id", String.valueOf(id)));
        String weburl = String.format("https://api.crmservice.example/%s/Contacts/Delete", config.SelectedDomain());
        WebRequest wr = new WebRequest(weburl, WebRequest.PostType.POST, config.Username(),
                config.Password(), listParams);
        // A POST with form pairs and no file parts, the same constructor used by SendMail and
        // PrimaryContactList.
        ModelResponse webcallresult = wr.Get2();

        if (webcallresult.HttpCode >= 400 && webcallresult.HttpCode <= 499 &&
                webcallresult.HttpCode != 401 && webcallresult.HttpCode != 404) {
            webcallresult.HttpCode = 404;
        }
        if (webcallresult.HttpCode >= 500 && webcallresult.HttpCode <= 599) {
            webcallresult.HttpCode = 500;
        }
        // On failure codes resulttext is never assigned here, so whatever ModelResult sets by
        // default is left.
        ModelResult data = new ModelResult(webcallresult.HttpCode, webcallresult.IsLockedout);

        if (webcallresult.HttpCode != 0 && webcallresult.HttpCode != 401 &&
                webcallresult.HttpCode != 404 && webcallresult.HttpCode != 500) {

            String resulttext = "";
            // The JSONObject constructor throws JSONException on malformed text, and get throws it
            // when Result is absent. In both cases the stack trace is printed and resulttext stays
            // an empty string.
            try {
                JSONObject webresult = new JSONObject(webcallresult.Result);
                resulttext = webresult.get("Result").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // On any success code resulttext is set, to the Result text or to an empty string.
            data.resulttext = resulttext;
        }

        return data;
    }

    /**
     * Sends one mail for item id to the IndividualMail endpoint and stores the parsed reply in
     * salesSendMail. The three booleans are sent as the text true or false.
     */
    public static ModelResult SendMail(Context context,
                                       int id, String to, String subject, String body,
                                       boolean addSignature, boolean tgTracks, boolean addNote) {
        Log.d("CRMAPP", "cContact - SendMail fired - id:" + id);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(prefs);

        List<NameValuePair> listParams = new ArrayList<>();
        listParams.add(new NameValuePair("MailItemId", String.valueOf(id)));
        listParams.add(new NameValuePair("MailTo", to));
        listParams.add(new NameValuePair("MailSubject", subject));
        listParams.add(new NameValuePair("MailBody", body));

        // MailClassname is fixed to Individual, so this method cannot send under any other class
        // name.
        listParams.add(new NameValuePair("MailClassname", "Individual"));
        listParams.add(new NameValuePair("AddSignature", String.valueOf(addSignature)));
        listParams.add(new NameValuePair("TgTracks", String.valueOf(tgTracks)));
        listParams.add(new NameValuePair("AddNote", String.valueOf(addNote)));

        // This request goes to the www host with a lowercase common path segment, not to the api
        // host that the other methods use.
        String weburl = String.format("https://www.crmservice.example/%s/common/IndividualMail", config.SelectedDomain());
        WebRequest wr = new WebRequest(weburl, WebRequest.PostType.POST, config.Username(), config.Password(), listParams);
        ModelResponse webcallresult = wr.Get2();

        // The status is folded as in every other method, before the lockout flag is copied into
        // the result.
        if (webcallresult.HttpCode >= 400 && webcallresult.HttpCode <= 499 &&
                webcallresult.HttpCode != 401 && webcallresult.HttpCode != 404) {
            webcallresult.HttpCode = 404;
        }
        if (webcallresult.HttpCode >= 500 && webcallresult.HttpCode <= 599) {
            webcallresult.HttpCode = 500;
        }
        ModelResult data = new ModelResult(webcallresult.HttpCode, webcallresult.IsLockedout);

        if (webcallresult.HttpCode != 0 && webcallresult.HttpCode != 401 &&
                webcallresult.HttpCode != 404 && webcallresult.HttpCode != 500) {

            Log.d("CRMAPP", "cContact - SendMail - response.Result:" + webcallresult.Result);
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            // salesSendMail is null when a success code arrives with an empty body; this is not
            // turned into a failure code.
            ModelSalesSendMail mailresult = gson.fromJson(webcallresult.Result, ModelSalesSendMail.class);
            data.salesSendMail = mailresult;
        }

        return data;
    }

    // GET MAILS
    public static ModelResult GetMails(Activity activity, int id) {
        // Lists the mails linked to id and stores them in contactMails. The Activity is only used
        // as a Context to reach shared preferences.
        Log.d("CRMAPP", "cContact - GetMails fired");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        Config config = new Config(prefs);

        String lang = config.SelectedLanguage(true);

        String weburl = String.format("https://api.crmservice.example/%s/Shared/ListMails?id=%s", config.SelectedDomain(), id);
        // The language is appended after formatting, so id 42 gives a query of id=42 followed by
        // &lang= and the selected language.
        weburl += "&lang=" + lang;

        WebRequest wr = new WebRequest(weburl, WebRequest.PostType.GET, config.Username(), config.Password());
        ModelResponse webcallresult = wr.Get2();

        // The same folding is used: 400, 403 and the other 4xx codes become 404, and 5xx codes
        // become 500.
        if (webcallresult.HttpCode >= 400 && webcallresult.HttpCode <= 499 &&
                webcallresult.HttpCode != 401 && webcallresult.HttpCode != 404) {
            webcallresult.HttpCode = 404;
        }
        if (webcallresult.HttpCode >= 500 && webcallresult.HttpCode <= 599) {
            webcallresult.HttpCode = 500;
        }

        ModelResult data = new ModelResult(webcallresult.HttpCode, webcallresult.IsLockedout);

        if (webcallresult.HttpCode != 0 && webcallresult.HttpCode != 401 &&
                webcallresult.HttpCode != 404 && webcallresult.HttpCode != 500) {

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            // contactMails is null when a success code arrives with an empty body, so callers
            // should check the field as well as the code.
            ModelContactMails contactmails = gson.fromJson(webcallresult.Result, ModelContactMails.class);
            Log.d("CRMAPP", "cContact - Index - contactMails: " + contactmails);
            Log.d("CRMAPP", "cContact - Index - exiting");

            data.contactMails = contactmails;
        }

        return data;
    }

    // ModelPrimaryContactList
    public static ModelResult PrimaryContactList(Context context, int id) {
        // Fetches the primary contact list for id and stores it in primaryContactList. Unlike the
        // GET lookups, the id travels as a form pair in a POST body.
        Log.d("CRMAPP", "cSearch - ContactInfoList fired");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(prefs);

        List<NameValuePair> listParams = new ArrayList<>();
        listParams.add(new NameValuePair("id", String.valueOf(id)));

        // The URL carries only the domain, and the id reaches the server through listParams.
        String weburl = String.format("https://api.crmservice.example/%s/contacts/PrimaryContactList", config.SelectedDomain(), id);
        WebRequest wr = new WebRequest(weburl, WebRequest.PostType.POST, config.Username(), config.Password(), listParams);
        ModelResponse webcallresult = wr.Get2();

        // Status folding matches the other methods, so only 401, 404, 500 and 0 block parsing
        // below.
        if (webcallresult.HttpCode >= 400 && webcallresult.HttpCode <= 499 &&
                webcallresult.HttpCode != 401 && webcallresult.HttpCode != 404) {
            webcallresult.HttpCode = 404;
        }
        if (webcallresult.HttpCode >= 500 && webcallresult.HttpCode <= 599) {
            webcallresult.HttpCode = 500;
        }
        ModelResult data = new ModelResult(webcallresult.HttpCode, webcallresult.IsLockedout);

        if (webcallresult.HttpCode != 0 && webcallresult.HttpCode != 401 &&
                webcallresult.HttpCode != 404 && webcallresult.HttpCode != 500) {

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            // Parsed with the same Gson date setup. An empty body leaves primaryContactList null
            // while keeping the success code.
            ModelPrimaryContactList contactinfolist = gson.fromJson(webcallresult.Result, ModelPrimaryContactList.class);
            Log.d("CRMAPP", "cSearch ContactInfoList - exiting.");

            data.primaryContactList = contactinfolist;
        }

        // The caller gets the folded code and lockout flag in every case, and primaryContactList
        // only after a success code.
        return data;
    }
}
