/*
 * Wraps the note endpoints of a remote API: liking, creating or editing, deleting and fetching
 * notes, and uploading, unlinking and listing attachments. Each static method reads the username
 * and password from default SharedPreferences through Config, builds a WebRequest from form pairs,
 * a query string or a file body, and calls Get2 for a ModelResponse. Each method then folds the
 * HTTP status into a few values and parses the body only when the code is not 0, 401, 404 or 500.
 * The parsed model goes into one field of the returned ModelResult. No state is kept between
 * calls.
 */
package controllers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.text.TextUtils;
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

import models.ModelAttachmentChips;
import models.ModelLike;
import models.ModelNote;
import models.ModelNoteAttachmentList;
import models.ModelNoteAttachmentListOfAnEntity;
import models.ModelPostAttachments;
import models.ModelPostNoteResult;
import models.ModelRelationChips;
import models.ModelResponse;
import models.ModelResult;
import models.ModelSecurityRights;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller class for note operations
 */
public class cNote
{
    /**
     * Posts the note id to the like endpoint. Unlike the other methods, the domain comes from the
     * selectedDomain argument rather than from Config, so the caller must supply it.
     */
    public static ModelResult Like(Context context, String selectedDomain, Integer id)
    {
        Log.d("CRMAPP","cNote - Like fired");

        SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Config con=new Config(appPreferences);

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new NameValuePair("id", String.valueOf(id)));

        WebRequest web = new WebRequest(String.format("https://api.crm-service.example/%s/Notes/LikeNote",selectedDomain), WebRequest.PostType.POST, con.Username(), con.Password(), nameValuePairs);

        ModelResponse response = web.Get2();

        // Folds client errors: 400, 403 or 422 all become 404, while 401 and 404 keep their value.
        // This must run before the ModelResult is built, because the constructor receives the code
        // as an int value.
        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404) response.HttpCode = 404; //put every 400 http code (other than 401) to 404
        // For example, 502 or 503 becomes 500.
        if (response.HttpCode >= 500 && response.HttpCode <= 599) response.HttpCode = 500; //put every 500 http code to 500

        ModelResult modelResult = new ModelResult(response.HttpCode, response.IsLockedout);

        // Parsing is skipped for 0 and for the three folded error codes. Any other code, including
        // 2xx and 3xx, reaches Gson. The date format expects timestamps with no zone and no
        // fractional seconds.
        if (response.HttpCode != 0 && response.HttpCode != 401 && response.HttpCode != 404 && response.HttpCode != 500) {
            Gson gson=new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

            // Gson returns null for an empty body, so likeResult can be null even on a success
            // code.
            ModelLike likeResult = gson.fromJson(response.Result, ModelLike.class);
            modelResult.likeResult = likeResult;
        }

        return modelResult;
    }

    /**
     * Creates a note when noteId is 0 or less and edits it otherwise. Form pairs are appended in
     * order and posted to PostNote or EditNote. The parsed ModelPostNoteResult is stored in
     * postNoteResult.
     */
    public static ModelResult Save(Context context, int noteId, String noteBody, List<ModelRelationChips> relationChips, List<ModelAttachmentChips> attachmentChips, Location location, ModelSecurityRights writerSecurityRights, ModelSecurityRights readerSecurityRights, Boolean editMode, int noteType, boolean doNotShowInNewsfeed, String noteDateTime)
    {
        Log.d("CRMAPP","cNote - Save fired - id:" + String.valueOf(noteId));

        Boolean isEdit = false;

        if (noteId > 0) isEdit = true;

        SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Config con=new Config(appPreferences);

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new NameValuePair("id", String.valueOf(noteId)));

        nameValuePairs.add(new NameValuePair("body", noteBody));

        nameValuePairs.add(new NameValuePair("noteType", String.valueOf(noteType)));
        nameValuePairs.add(new NameValuePair("doNotShowInNewsfeed", String.valueOf(doNotShowInNewsfeed)));

        // The note date is sent only for new notes, and only when it is not null or empty.
        if (!isEdit) if (!TextUtils.isEmpty(noteDateTime)) nameValuePairs.add(new NameValuePair("nDate", noteDateTime));

        // editMode matters only for edits, because a new note always sends its rights.
        if (!isEdit || editMode) { //writers and readers are sent only for new notes or when editMode is set
            if (writerSecurityRights != null) {
                Boolean writerFound = false;

                // Keys from all three selection lists are sent under the same repeated name
                // WritersIdToString. The order is all-users, then departments, then users. A null
                // or empty list adds nothing.
                if (writerSecurityRights.SelectionAllUsersKeys != null && writerSecurityRights.SelectionAllUsersKeys.size() > 0) {
                    for (String writerKey : writerSecurityRights.SelectionAllUsersKeys) {
                        nameValuePairs.add(new NameValuePair("WritersIdToString", writerKey));
                        writerFound = true;
                    }
                }

                if (writerSecurityRights.SelectionDepartmentsKeys != null && writerSecurityRights.SelectionDepartmentsKeys.size() > 0) {
                    for (String writerKey : writerSecurityRights.SelectionDepartmentsKeys) {
                        nameValuePairs.add(new NameValuePair("WritersIdToString", writerKey));
                        writerFound = true;
                    }
                }

                if (writerSecurityRights.SelectionUsersKeys != null && writerSecurityRights.SelectionUsersKeys.size() > 0) {
                    for (String writerKey : writerSecurityRights.SelectionUsersKeys) {
                        nameValuePairs.add(new NameValuePair("WritersIdToString", writerKey));
                        writerFound = true;
                    }
                }

                // If rights were given but every list was null or empty, one WritersIdToString
                // pair with an empty value is still added, so the field appears in the request.
                // When writerSecurityRights itself is null, no writer pair is sent at all.
                if (!writerFound) {
                    nameValuePairs.add(new NameValuePair("WritersIdToString", ""));
                }
            }

            if (readerSecurityRights != null) {
                Boolean readerFound = false;

                // Readers follow the same scheme as writers, under the name ReadersIdToString.
                if (readerSecurityRights.SelectionAllUsersKeys != null && readerSecurityRights.SelectionAllUsersKeys.size() > 0) {
                    for (String readerKey : readerSecurityRights.SelectionAllUsersKeys) {
                        nameValuePairs.add(new NameValuePair("ReadersIdToString", readerKey));
                        readerFound = true;
                    }
                }

                if (readerSecurityRights.SelectionDepartmentsKeys != null && readerSecurityRights.SelectionDepartmentsKeys.size() > 0) {
                    for (String readerKey : readerSecurityRights.SelectionDepartmentsKeys) {
                        nameValuePairs.add(new NameValuePair("ReadersIdToString", readerKey));
                        readerFound = true;
                    }
                }

                if (readerSecurityRights.SelectionUsersKeys != null && readerSecurityRights.SelectionUsersKeys.size() > 0) {
                    for (String readerKey : readerSecurityRights.SelectionUsersKeys) {
                        nameValuePairs.add(new NameValuePair("ReadersIdToString", readerKey));
                        readerFound = true;
                    }
                }

                // If no reader key was found, one empty ReadersIdToString pair is added, as for
                // writers.
                if (!readerFound) {
                    nameValuePairs.add(new NameValuePair("ReadersIdToString", ""));
                }
            }
        }

        // Each chip adds one repeated relations pair that holds its id. Entity and non-entity
        // chips are sent the same way.
        if (relationChips != null) {
            for (ModelRelationChips relationChip : relationChips) {
                Log.d("CRMAPP","cNote Save relationChip chip.getName():" + relationChip.getName() + " - id:" + String.valueOf(relationChip.getId()));

                boolean typeBoolean = relationChip.getIsEntityNote();

                nameValuePairs.add(new NameValuePair("relations", String.valueOf(relationChip.getId())));
            }
        }

        String attachmentChipsIds = "";

        if (attachmentChips != null) {
            for (ModelAttachmentChips attachmentChip : attachmentChips) {
                // When editing, a chip is included only if getType() equals the string "true", so
                // getType() must not return null here. New notes include every chip.
                if (isEdit) {
                    if (attachmentChip.getType().equals("true")) {
                        Log.d("CRMAPP","cNote Save attachmentChips chip.getName():" + attachmentChip.getName() + " - id:" + String.valueOf(attachmentChip.getId()));
                        // Ids are joined with a trailing comma. For example, ids 5 and 9 give
                        // "5,9,".
                        attachmentChipsIds = attachmentChipsIds + String.valueOf(attachmentChip.getId()) + ",";
                    }
                }
                else {
                    Log.d("CRMAPP","cNote Save attachmentChips chip.getName():" + attachmentChip.getName() + " - id:" + String.valueOf(attachmentChip.getId()));
                    attachmentChipsIds = attachmentChipsIds + String.valueOf(attachmentChip.getId()) + ",";
                }
            }
        }
        else {
            Log.d("CRMAPP","cNote Save attachmentChips == null");
        }

        // If no chip qualified, no attachmentids pair is sent. Otherwise the last character is
        // removed before sending, turning "5,9," into "5,9".
        if (!attachmentChipsIds.isEmpty()) {
            attachmentChipsIds = CommonFunctions.removeLastChar(attachmentChipsIds);
            nameValuePairs.add(new NameValuePair("attachmentids", attachmentChipsIds));
        }

        // Location goes out as six separate pairs, with the bearing sent under the name Heading. A
        // null location sends none of them.
        if (location != null) {
            nameValuePairs.add(new NameValuePair("Latitude", String.valueOf(location.getLatitude())));
            nameValuePairs.add(new NameValuePair("Longitude", String.valueOf(location.getLongitude())));
            nameValuePairs.add(new NameValuePair("Altitude", String.valueOf(location.getAltitude())));
            nameValuePairs.add(new NameValuePair("Accuracy", String.valueOf(location.getAccuracy())));
            nameValuePairs.add(new NameValuePair("Heading", String.valueOf(location.getBearing())));
            nameValuePairs.add(new NameValuePair("Speed", String.valueOf(location.getSpeed())));
        }

        WebRequest web = null;

        // The endpoint is chosen by isEdit, not by editMode, so a positive noteId always goes to
        // EditNote.
        if (isEdit) {
            web = new WebRequest(String.format("https://api.crm-service.example/%s/Notes/EditNote",con.SelectedDomain()), WebRequest.PostType.POST, con.Username(), con.Password(), nameValuePairs);
        }
        else {
            web = new WebRequest(String.format("https://api.crm-service.example/%s/Notes/PostNote",con.SelectedDomain()), WebRequest.PostType.POST, con.Username(), con.Password(), nameValuePairs);
        }

        ModelResponse response = web.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404) response.HttpCode = 404; //put every 400 http code (other than 401) to 404
        if (response.HttpCode >= 500 && response.HttpCode <= 599) response.HttpCode = 500; //put every 500 http code to 500

        ModelResult modelResult = new ModelResult(response.HttpCode, response.IsLockedout);

        if (response.HttpCode != 0 && response.HttpCode != 401 && response.HttpCode != 404 && response.HttpCode != 500) {
            Gson gson=new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

            ModelPostNoteResult postNoteResult = gson.fromJson(response.Result, ModelPostNoteResult.class);

            // postNoteResult can be null, for example when the body is empty. It is stored either
            // way, so callers must check it.
            if (postNoteResult != null)
                Log.d("CRMAPP","cNote - Save - postNoteResult.Result:" + postNoteResult.Result);

            modelResult.postNoteResult = postNoteResult;
        }

        return modelResult;
    }

    /**
     * Posts the id to the delete endpoint and copies the body's Result field, as text, into
     * resulttext.
     */
    public static ModelResult Delete(Context context, Integer noteId)
    {
        Log.d("CRMAPP","cNote - Delete fired");

        SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Config con=new Config(appPreferences);

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new NameValuePair("id", String.valueOf(noteId)));

        WebRequest web = new WebRequest(String.format("https://api.crm-service.example/%s/Notes/DeleteNote",con.SelectedDomain()), WebRequest.PostType.POST, con.Username(), con.Password(), nameValuePairs);

        ModelResponse response = web.Get2();

        // Uses the same status folding as Like: 4xx other than 401 becomes 404, and 5xx becomes
        // 500.
        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404) response.HttpCode = 404; //put every 400 http code (other than 401) to 404
        if (response.HttpCode >= 500 && response.HttpCode <= 599) response.HttpCode = 500; //put every 500 http code to 500

        ModelResult modelResult = new ModelResult(response.HttpCode, response.IsLockedout);

        if (response.HttpCode != 0 && response.HttpCode != 401 && response.HttpCode != 404 && response.HttpCode != 500) {
            String responseStr = "";

            // A body that is not a JSON object, or that has no Result key, throws JSONException.
            // The stack trace is printed and resulttext stays as the empty string.
            try {
                JSONObject responseObj = new JSONObject(response.Result);

                responseStr = responseObj.get("Result").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            modelResult.resulttext = responseStr;
        }

        return modelResult;
    }

    /**
     * Fetches one note by id with a GET request that carries the id in the query string.
     */
    public static ModelResult Get(Context context, int noteId)
    {
        Log.d("CRMAPP","cNote - Get fired - id:" + String.valueOf(noteId));

        SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Config con=new Config(appPreferences);

        WebRequest web = new WebRequest(String.format("https://api.crm-service.example/%s/Notes/GetNote?id=%s",con.SelectedDomain(),noteId), WebRequest.PostType.GET, con.Username(), con.Password());

        ModelResponse response = web.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404) response.HttpCode = 404; //put every 400 http code (other than 401) to 404
        if (response.HttpCode >= 500 && response.HttpCode <= 599) response.HttpCode = 500; //put every 500 http code to 500

        ModelResult modelResult = new ModelResult(response.HttpCode, response.IsLockedout);

        if (response.HttpCode != 0 && response.HttpCode != 401 && response.HttpCode != 404 && response.HttpCode != 500) {
            Gson gson=new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

            ModelNote note = gson.fromJson(response.Result, ModelNote.class);

            // Gson returned null, which happens for an empty body even with a success code.
            if (note == null) {
                Crashlytics.log("E", "CRMAPP", "cNote - Get - note==null"
                                + ", response.HttpCode:" + response.HttpCode
                                + " - assign httpcode to 0"
                );

                response.HttpCode = 0; //an unparsable note is reported as a failed request

                // A new ModelResult with code 0 replaces the one built above. Callers therefore
                // see the same code as for a request with no usable response, and note stays
                // unset.
                modelResult = new ModelResult(response.HttpCode, response.IsLockedout);
            }
            else {
                modelResult.note = note;
            }
        }

        return modelResult;
    }

    /**
     * Uploads one local file as a body part named bin, with the file's own name and a MIME type
     * derived from the path. Whether the file exists is only logged, not checked before the
     * request is built.
     */
    public static ModelResult SaveAttachment(Context context, String filePath) {
        Log.d("CRMAPP","cNote - SaveAttachment fired - filePath:" + filePath);

        SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Config con=new Config(appPreferences);

        String mimeType = CommonFunctions.getMimeType(filePath);
        Log.d("CRMAPP","cNote - SaveAttachment mimetype:" + mimeType);

        File file = new File(filePath);

        Log.d("CRMAPP","cNote - SaveAttachment file.exists():" + String.valueOf(file.exists()) + " - file.getName():" + file.getName());

        // The part content type comes from MediaType.parse, so an unknown MIME type gives a part
        // without a usable type.
        FileRequestBody fileRequestBody = new FileRequestBody("bin", file.getName(), RequestBody.create(MediaType.parse(mimeType), file));

        WebRequest web = new WebRequest(String.format("https://api.crm-service.example/%s/Attachment/PostAttachment",con.SelectedDomain()), WebRequest.PostType.POST, con.Username(), con.Password(), fileRequestBody);

        ModelResponse response = web.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404) response.HttpCode = 404; //put every 400 http code (other than 401) to 404
        if (response.HttpCode >= 500 && response.HttpCode <= 599) response.HttpCode = 500; //put every 500 http code to 500

        ModelResult modelResult = new ModelResult(response.HttpCode, response.IsLockedout);

        if (response.HttpCode != 0 && response.HttpCode != 401 && response.HttpCode != 404 && response.HttpCode != 500) {
            Gson gson=new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

            ModelPostAttachments postAttachment = gson.fromJson(response.Result, ModelPostAttachments.class);
            modelResult.postAttachments = postAttachment;
        }

        return modelResult;
    }

    /**
     * The id argument is the note id and is sent as nid, while attachId is sent as id. Swapping
     * the two arguments would target the wrong records.
     */
    public static ModelResult DeleteAttachment(Context context, int id, int attachId) {
        Log.d("CRMAPP","cNote - DeleteAttachment fired");

        SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Config con=new Config(appPreferences);

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new NameValuePair("id", String.valueOf(attachId)));
        nameValuePairs.add(new NameValuePair("nid", String.valueOf(id)));

        Log.d("CRMAPP","cNote - DeleteAttachment id:" + String.valueOf(attachId));
        Log.d("CRMAPP","cNote - DeleteAttachment nid:" + String.valueOf(id));

        WebRequest web = new WebRequest(String.format("https://api.crm-service.example/%s/Notes/DeleteAttachment",con.SelectedDomain()), WebRequest.PostType.POST, con.Username(), con.Password(), nameValuePairs);

        ModelResponse response = web.Get2();

        // Folds status codes the same way as the other methods.
        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404) response.HttpCode = 404; //put every 400 http code (other than 401) to 404
        if (response.HttpCode >= 500 && response.HttpCode <= 599) response.HttpCode = 500; //put every 500 http code to 500

        ModelResult modelResult = new ModelResult(response.HttpCode, response.IsLockedout);

        // Extracts Result the same way as Delete. A parse failure leaves resulttext empty.
        if (response.HttpCode != 0 && response.HttpCode != 401 && response.HttpCode != 404 && response.HttpCode != 500) {
            String responseStr = "";

            try {
                JSONObject responseObj = new JSONObject(response.Result);

                responseStr = responseObj.get("Result").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            modelResult.resulttext = responseStr;
        }

        return modelResult;
    }

    /**
     * Lists attachments one page at a time. isRelation decides which query parameter carries id.
     * With id 12, true gives id=0&ofid=12 and false gives id=12&ofid=0.
     */
    public static ModelResult GetAttachmentsOfEntity(Activity context, int id, int page, int pageSize, boolean isRelation) {
        Log.d("CRMAPP", "cNote - GetAttachmentsOfEntity fired");

        SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Config con=new Config(appPreferences);

        int noteId = 0;
        int ofId = 0;

        if (isRelation) ofId = id;
        else noteId = id;

        String requestURL = String.format("https://api.crm-service.example/%s/Notes/AttachmentListOfAnEntity?id=%s&ofid=%s&page=%s&pagesize=%s", con.SelectedDomain(), noteId, ofId, page, pageSize);

        WebRequest web = new WebRequest(requestURL, WebRequest.PostType.GET, con.Username(), con.Password());

        ModelResponse response = web.Get2();

        // Uses the same status folding as the methods above, here with the assignments split onto
        // separate lines.
        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404)
            response.HttpCode = 404; //put every 400 http code (other than 401) to 404
        if (response.HttpCode >= 500 && response.HttpCode <= 599)
            response.HttpCode = 500; //put every 500 http code to 500

        ModelResult res = new ModelResult(response.HttpCode, response.IsLockedout);

        if (response.HttpCode != 0 && response.HttpCode != 401 && response.HttpCode != 404 && response.HttpCode != 500) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

            ModelNoteAttachmentListOfAnEntity attachmentsOfEntityModel = gson.fromJson(response.Result, ModelNoteAttachmentListOfAnEntity.class);
            // If the model or its list is null, the method returns a new result with code 0 and
            // discards res. In that case attachmentsOfEntity and both counts stay unset.
            if (attachmentsOfEntityModel == null || attachmentsOfEntityModel.Attachments == null) return new ModelResult(0, response.IsLockedout); //an unparsable list is reported as a failed request

            // The first value is the number of items on this page. The second is AttachmentCount,
            // the total the server reports, and the two are stored in separate fields.
            int opportunitiesOfEntityCount = attachmentsOfEntityModel.Attachments.size();
            int opportunitiesOfEntityCountTotalCount = attachmentsOfEntityModel.AttachmentCount;

            Log.d("CRMAPP", "cNote - GetAttachmentsOfEntity - opportunitiesOfEntityCount: " + opportunitiesOfEntityCount);
            Log.d("CRMAPP", "cNote - GetAttachmentsOfEntity - opportunitiesOfEntityCountTotalCount: " + opportunitiesOfEntityCountTotalCount);

            Log.d("CRMAPP", "cNote - GetAttachmentsOfEntity - pageSize: " + attachmentsOfEntityModel.PageSize);

            Log.d("CRMAPP", "cNote - GetAttachmentsOfEntity - exiting");

            res.attachmentsOfEntity = attachmentsOfEntityModel;
            res.attachmentsOfEntityTotalCount = opportunitiesOfEntityCountTotalCount;
            res.attachmentsOfEntityCount = opportunitiesOfEntityCount;
        }

        return res;
    }

    /**
     * Lists attachments a page at a time without any entity or note filter. It otherwise follows
     * GetAttachmentsOfEntity.
     */
    public static ModelResult GetAttachments(Activity context, int page, int pageSize) {
        Log.d("CRMAPP", "cNote - GetAttachments fired");

        SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Config con=new Config(appPreferences);

        String requestURL = String.format("https://api.crm-service.example/%s/Notes/AttachmentList?page=%s&pagesize=%s", con.SelectedDomain(), page, pageSize);

        WebRequest web = new WebRequest(requestURL, WebRequest.PostType.GET, con.Username(), con.Password());

        ModelResponse response = web.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404)
            response.HttpCode = 404; //put every 400 http code (other than 401) to 404
        if (response.HttpCode >= 500 && response.HttpCode <= 599)
            response.HttpCode = 500; //put every 500 http code to 500

        ModelResult res = new ModelResult(response.HttpCode, response.IsLockedout);

        if (response.HttpCode != 0 && response.HttpCode != 401 && response.HttpCode != 404 && response.HttpCode != 500) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

            ModelNoteAttachmentList attachmentsModel = gson.fromJson(response.Result, ModelNoteAttachmentList.class);
            // Applies the same null rule as GetAttachmentsOfEntity: a missing model or list
            // returns code 0 and drops res.
            if (attachmentsModel == null || attachmentsModel.Attachments == null) return new ModelResult(0, response.IsLockedout); //an unparsable list is reported as a failed request

            // Attachments.size() gives this page's count. The model's Count field, stored
            // separately, is the total.
            int attachmentsCount = attachmentsModel.Attachments.size();
            int attachmentsCountTotalCount = attachmentsModel.Count;

            Log.d("CRMAPP", "cNote - GetAttachments - attachmentsCount: " + attachmentsCount);
            Log.d("CRMAPP", "cNote - GetAttachments - attachmentsTotalCount: " + attachmentsCountTotalCount);

            Log.d("CRMAPP", "cNote - GetAttachments - exiting");

            res.attachments = attachmentsModel;
            res.attachmentsTotalCount = attachmentsCountTotalCount;
            res.attachmentsCount = attachmentsCount;
        }

        return res;
    }
}
