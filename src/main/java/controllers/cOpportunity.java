/*
 * Static calls wrapping the server's opportunity endpoints: read one, create or edit, delete,
 * fetch edit-form data, change status, and send mail. Each method builds a Config from the default
 * shared preferences to get the domain and credentials. It then assembles a URL and, for posts, a
 * list of form fields, and runs the request through WebRequest.Get2. Every method folds the HTTP
 * code into 401, 404, 500 or the untouched code and wraps it with the lockout flag in a
 * ModelResult. The body is decoded into a single result field only when the code is none of 0,
 * 401, 404 or 500. No state is kept between calls, so they can be made in any order.
 */
package controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.syvivik.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.http.NameValuePair;
import helpers.http.WebRequest;
import helpers.http.WebRequest.PostType;

import java.util.ArrayList;
import java.util.List;

import models.ModelCustomFieldDataEditVo;
import models.ModelOpportunity;
import models.ModelOpportunityEditGet;
import models.ModelPostNoteResult;
import models.ModelRelationChips;
import models.ModelReminder;
import models.ModelResponse;
import models.ModelResult;
import models.ModelSalesSendMail;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;
import models.ModelUpdateStatus;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields; callers pass a Context so each call can reach the
 * preferences.
 */
public class cOpportunity {
	
	/**
	 * Loads one opportunity by id, asking for text in the language Config.SelectedLanguage(true)
	 * returns. The decoded ModelOpportunity lands in result.opportunitydetail, which stays unset
	 * on any mapped failure.
	 */
	public static ModelResult Get(Context context, int id) {
		Log.d("CRMAPP", "cOpportunity - Get fired");
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Config config = new Config(sp);
		
		String url = "";
		String lang = config.SelectedLanguage(true);
		
		url = String.format("https://api.crm.example/%s/Opportunities/Get?id=%s&lang=%s", config.SelectedDomain(), id, lang);
		WebRequest req = new WebRequest(url, PostType.GET, config.Username(), config.Password());
		ModelResponse response = req.Get2();
		
		// Map other client and server errors onto 404 and 500
		if(response.HttpCode >= 400 && response.HttpCode <= 499) {
			if(response.HttpCode != 401 && response.HttpCode != 404) {
				response.HttpCode = 404;
			}
		}
		// Example: 502 or 503 becomes 500; codes below 400, such as 200 or 302, pass through
		// untouched.
		if(response.HttpCode >= 500 && response.HttpCode <= 599) {
			response.HttpCode = 500;
		}
		
		ModelResult result = new ModelResult(response.HttpCode, response.IsLockedout);
		
		// A code of 0 is treated like the mapped failures and skips decoding; any other code,
		// including 2xx and 3xx, reaches the parse.
		if (response.HttpCode != 0 && response.HttpCode != 401 && response.HttpCode != 404  && response.HttpCode != 500) {
			// Date fields in the response are read with the pattern
			// year-month-dayThour:minute:second.
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
			
			ModelOpportunity modelOpportunity = gson.fromJson(response.Result, ModelOpportunity.class);
			
			Log.d("CRMAPP", "cOpportunity returning.");
			result.opportunitydetail = modelOpportunity;
		}
		
		return result;
	}

	/**
	 * Creates an opportunity when id is 0 or less and edits it when id is positive. Everything is
	 * flattened into form fields, with several optional values left out when null or empty. The
	 * decoded reply goes to result.opportunityEdit.
	 */
	public static ModelResult EditPost(Context context, int id, String relatedEntityId, String attnId, String name,
                                       String description, String expectedClosingDate, Double amount, String currencyName,
                                       Double realizedAmount, String realizedCurrencyName, ArrayList<ModelRelationChips> relatedChips,
                                       ArrayList<ModelRelationChips> otherRelatedChips, int status, int stage,
                                       Integer customStageId, Integer probability, String tagList, Boolean publish,
                                       String whatnextName, String whatnextDue, int relatedLeadId, String lostReason, String reason,
                                       ModelSecurityRights writerRights, ModelSecurityRights readerRights, Boolean updateRights, ModelSecurityRightsOwner owner,
                                       List<ModelCustomFieldDataEditVo> customFields,List<ModelReminder> reminders) {
        Log.d("CRMAPP", "cOpportunity - EditPost fired - id:" + id);

        // isEdit later chooses the endpoint and decides whether the owner and rights fields go
        // out.
        Boolean isEdit = false;

        if(id > 0) {
            isEdit = true;
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(sp);

        // Merges ids from both chip lists into one comma list. Example: relatedChips ids 5 and 7
        // give "5,7,", trimmed to "5,7"; otherRelatedChips id 9 then adds "," and "9,", and the
        // second trim leaves "5,7,9".
        String relationIds = "";

        if(relatedChips != null && relatedChips.size() > 0) {
            for(ModelRelationChips relation: relatedChips) {
                relationIds += String.valueOf(relation.getId()) + ",";
            }
        }

        relationIds = CommonFunctions.removeLastChar(relationIds);

        if(otherRelatedChips != null && otherRelatedChips.size() > 0) {
            // The joining comma is added only if the first list produced ids, so another-list-only
            // input gives "9" rather than ",9".
            if(!relationIds.isEmpty()) {
                relationIds += ",";
            }

            for(ModelRelationChips relation: otherRelatedChips) {
                relationIds += String.valueOf(relation.getId()) + ",";
            }

            relationIds = CommonFunctions.removeLastChar(relationIds);
        }

        Log.d("CRMAPP", "cOpportunity - EditPost - relationIds:" + relationIds);

        List<NameValuePair> postData = new ArrayList<>();

        postData.add(new NameValuePair("Name", name));
        postData.add(new NameValuePair("Description", description));
        postData.add(new NameValuePair("ExpectedClosingDate", expectedClosingDate));

        // Each reminder at index i becomes five indexed fields: Reminders[i].Id, .Date, .TimeZone,
        // .Text and .CustomFieldId.
        if(reminders != null && reminders.size() > 0) {
            for(int i = 0; i < reminders.size(); i++) {

                // AtWithLocalTime is turned into a Joda DateTime in the default zone and written
                // as year-MM-dd HH:mm with zero padding. Example: month 3, day 7, hour 9 and
                // minute 5 give "-03-07 09:05" after the year.
                DateTime dt = new DateTime(reminders.get(i).AtWithLocalTime);
                String reminderDate = dt.getYear() + "-" + String.format("%02d",dt.getMonthOfYear()) + "-" + String.format("%02d",dt.getDayOfMonth()) + " " + String.format("%02d",dt.getHourOfDay()) + ":" + String.format("%02d",dt.getMinuteOfHour());

                postData.add(new NameValuePair(String.format("Reminders[%s].Id", i), String.valueOf(reminders.get(i).Id)));
                postData.add(new NameValuePair(String.format("Reminders[%s].Date", i), reminderDate));
                postData.add(new NameValuePair(String.format("Reminders[%s].TimeZone", i),String.valueOf(reminders.get(i).TimeZone)));
                postData.add(new NameValuePair(String.format("Reminders[%s].Text", i),String.valueOf(reminders.get(i).Text)));
                postData.add(new NameValuePair(String.format("Reminders[%s].CustomFieldId", i),String.valueOf(reminders.get(i).CustomFieldId)));
            }
        }else{
            // With no reminders, one empty Reminders field is still posted instead of nothing.
            postData.add(new NameValuePair("Reminders", ""));
        }

        // Amounts are sent only when non-null, using Double's text form, so 1500 is posted as
        // "1500.0".
        if(amount != null) {
            postData.add(new NameValuePair("Amount", String.valueOf(amount)));
        }

        if(realizedAmount != null) {
            postData.add(new NameValuePair("RealizedAmount", String.valueOf(realizedAmount)));
        }

        postData.add(new NameValuePair("Status", String.valueOf(status)));
        postData.add(new NameValuePair("Stage", String.valueOf(stage)));

        if(customStageId != null) {
            postData.add(new NameValuePair("CustomStageId", String.valueOf(customStageId)));
        }

        // An empty or null attnId is replaced with "0" so AttnId is never blank.
        if(TextUtils.isEmpty(attnId)) {
            attnId = "0";
        }

        postData.add(new NameValuePair("Probability", String.valueOf(probability)));
        postData.add(new NameValuePair("RelatedEntityId", relatedEntityId));
        postData.add(new NameValuePair("AttnId", attnId));
        postData.add(new NameValuePair("RelatedEntitiesIds", relationIds));
        postData.add(new NameValuePair("CurrencyName", currencyName));
        postData.add(new NameValuePair("RealizedCurrencyName", realizedCurrencyName));
        postData.add(new NameValuePair("TagList", tagList));
        postData.add(new NameValuePair("Publish", String.valueOf(publish)));

        // The next-step name and due value are each sent only when non-empty, independently of
        // each other.
        if(whatnextName != null && !whatnextName.isEmpty()) {
            postData.add(new NameValuePair("WhatnextName", whatnextName));
        }

        if(whatnextDue != null && !whatnextDue.isEmpty()) {
            postData.add(new NameValuePair("WhatnextDue", whatnextDue));
        }

        // A related lead id of 0 or less leaves the field out.
        if(relatedLeadId > 0) {
            postData.add(new NameValuePair("RelatedLeadId", String.valueOf(relatedLeadId)));
        }
        
        // Owner and rights are sent on create, or on edit when rights are to be updated
        if(!isEdit || updateRights) {
            // Owner is sent only for a positive OwnerId.
            if(owner != null && owner.OwnerId > 0) {
                postData.add(new NameValuePair("OwnerId", String.valueOf(owner.OwnerId)));
            }

            // Keys from the all-users, department and user selections are all posted under the
            // single repeated name WritersIdToString, in that order. Example: one all-users key
            // and two user keys give three WritersIdToString fields. A null writerRights sends no
            // writer field at all.
            if(writerRights != null) {
                Boolean isSet = false;

                if(writerRights.SelectionAllUsersKeys != null && writerRights.SelectionAllUsersKeys.size() > 0) {
                    isSet = true;

                    for(String wru: writerRights.SelectionAllUsersKeys) {
                        postData.add(new NameValuePair("WritersIdToString", wru));
                    }
                }

                if(writerRights.SelectionDepartmentsKeys != null && writerRights.SelectionDepartmentsKeys.size() > 0) {
                    isSet = true;

                    for(String wrd: writerRights.SelectionDepartmentsKeys) {
                        postData.add(new NameValuePair("WritersIdToString", wrd));
                    }
                }

                if(writerRights.SelectionUsersKeys != null && writerRights.SelectionUsersKeys.size() > 0) {
                    isSet = true;

                    for(String wru: writerRights.SelectionUsersKeys) {
                        postData.add(new NameValuePair("WritersIdToString", wru));
                    }
                }

                // When every selection is null or empty, one empty WritersIdToString is posted,
                // which differs from omitting the field when writerRights itself is null.
                if(!isSet) {
                    postData.add(new NameValuePair("WritersIdToString", ""));
                }
            }

            // Reader rights follow the same rules as writer rights, under the name
            // ReadersIdToString.
            if(readerRights != null) {
                Boolean isSet = false;

                if(readerRights.SelectionAllUsersKeys != null && readerRights.SelectionAllUsersKeys.size() > 0) {
                    isSet = true;

                    for(String rru: readerRights.SelectionAllUsersKeys) {
                        postData.add(new NameValuePair("ReadersIdToString", rru));
                    }
                }

                if(readerRights.SelectionDepartmentsKeys != null && readerRights.SelectionDepartmentsKeys.size() > 0) {
                    isSet = true;

                    for(String wrd: readerRights.SelectionDepartmentsKeys) {
                        postData.add(new NameValuePair("ReadersIdToString", wrd));
                    }
                }

                if(readerRights.SelectionUsersKeys != null && readerRights.SelectionUsersKeys.size() > 0) {
                    isSet = true;

                    for(String rru: readerRights.SelectionUsersKeys) {
                        postData.add(new NameValuePair("ReadersIdToString", rru));
                    }
                }

                if(!isSet) {
                    postData.add(new NameValuePair("ReadersIdToString", ""));
                }
            }
        }

        // Custom fields go out as indexed pairs CustomFieldDatas[i].CustomFieldId and .Value in
        // list order; a null list sends none.
        if(customFields != null) {
            for(int i = 0; i < customFields.size(); i++) {
                postData.add(new NameValuePair(String.format("CustomFieldDatas[%s].CustomFieldId", i), String.valueOf(customFields.get(i).CustomFieldId)));
                postData.add(new NameValuePair(String.format("CustomFieldDatas[%s].Value", i), customFields.get(i).Value));
            }
        }

        // Matching the localized R.string.choose text posts an empty LostReason. Null or empty
        // input also posts an empty value, so LostReason is present on every request.
        if(lostReason != null && !lostReason.isEmpty()) {
            if(lostReason.equals(context.getString(R.string.choose))) {
                lostReason = "";
            }

            postData.add(new NameValuePair("LostReason", lostReason));
        }else{
            postData.add(new NameValuePair("LostReason", ""));
        }

        // The lowercase reason field is added only when non-empty.
        if(reason != null && !reason.isEmpty()) {
            postData.add(new NameValuePair("reason", reason));
        }

        WebRequest req;
        // Only an edit carries the Id field and goes to the Edit path; a create posts the same
        // fields to Create.
        if(isEdit) {
            postData.add(new NameValuePair("Id", String.valueOf(id)));
            req = new WebRequest(String.format("https://api.crm.example/%s/Opportunities/Edit", config.SelectedDomain()), PostType.POST, config.Username(), config.Password(), postData);
        }else{
            req = new WebRequest(String.format("https://api.crm.example/%s/Opportunities/Create", config.SelectedDomain()), PostType.POST, config.Username(), config.Password(), postData);
        }

		ModelResponse response = req.Get2();

        if(response.HttpCode >= 400 && response.HttpCode <= 499) {
            if(response.HttpCode != 401 && response.HttpCode != 404) {
                response.HttpCode = 404;
            }
        }

        if(response.HttpCode >= 500 && response.HttpCode <= 599) {
            response.HttpCode = 500;
        }

        ModelResult result = new ModelResult(response.HttpCode, response.IsLockedout);

        if (response.HttpCode != 0 && response.HttpCode != 401 && response.HttpCode != 404  && response.HttpCode != 500) {
            Log.d("CRMAPP", "cOpportunity - EditPost - response.Result:" + response.Result);

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            // The reply is decoded into ModelPostNoteResult and stored even when Gson yields null,
            // so callers must check opportunityEdit for null.
            ModelPostNoteResult oppEdit = gson.fromJson(response.Result, ModelPostNoteResult.class);

            if (oppEdit != null)
                Log.d("CRMAPP", "cOpportunity - EditPost - oppEdit.Result:" + oppEdit.Result + " - Message:" + oppEdit.Message);

            result.opportunityEdit = oppEdit;
        }

        return result;

    }

    /**
     * Deletes by id with a form post; on success result.resulttext holds the string form of the
     * body's Result member.
     */
    public static ModelResult Delete(Context context, Integer id) {
        Log.d("CRMAPP", "cOpportunity - Delete fired");

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(sp);

        List<NameValuePair> postData = new ArrayList<>();
        postData.add(new NameValuePair("id", String.valueOf(id)));

        WebRequest req = new WebRequest(String.format("https://api.crm.example/%s/Opportunities/Delete", config.SelectedDomain()), PostType.POST, config.Username(), config.Password(), postData);
        ModelResponse response = req.Get2();

        if(response.HttpCode >= 400 && response.HttpCode <= 499) {
            if(response.HttpCode != 401 && response.HttpCode != 404) {
                response.HttpCode = 404;
            }
        }

        if(response.HttpCode >= 500 && response.HttpCode <= 599) {
            response.HttpCode = 500;
        }

        ModelResult result = new ModelResult(response.HttpCode, response.IsLockedout);

        if (response.HttpCode != 0 && response.HttpCode != 401 && response.HttpCode != 404  && response.HttpCode != 500) {
            String resultText = "";

            // If the body is not JSON or lacks Result, the JSONException is caught and resulttext
            // stays "".
            try {
                JSONObject jsonObj = new JSONObject(response.Result);
                resultText = jsonObj.get("Result").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            result.resulttext = resultText;
        }

        return result;

    }

    /**
     * Fetches the data for the edit form of one opportunity. Unlike Get, it sends no lang
     * parameter. The decoded ModelOpportunityEditGet goes to result.opportunityEditGet.
     */
    public static ModelResult EditGet(Context context, int id) {
        Log.d("CRMAPP", "cOpportunity - EditGet fired");

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(sp);

        String url = "";

        url = String.format("https://api.crm.example/%s/Opportunities/Edit?id=%s", config.SelectedDomain(), id);
        WebRequest req = new WebRequest(url, PostType.GET, config.Username(), config.Password());
        ModelResponse response = req.Get2();

        if(response.HttpCode >= 400 && response.HttpCode <= 499) {
            if(response.HttpCode != 401 && response.HttpCode != 404) {
                response.HttpCode = 404;
            }
        }
        if(response.HttpCode >= 500 && response.HttpCode <= 599) {
            response.HttpCode = 500;
        }

        ModelResult result = new ModelResult(response.HttpCode, response.IsLockedout);

        if (response.HttpCode != 0 && response.HttpCode != 401 && response.HttpCode != 404  && response.HttpCode != 500) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

            ModelOpportunityEditGet modelOpportunityEditGet = gson.fromJson(response.Result, ModelOpportunityEditGet.class);

            Log.d("CRMAPP", "cOpportunity - EditGet - exiting");
            result.opportunityEditGet = modelOpportunityEditGet;
        }

        return result;
    }

    /**
     * Posts a single change chosen by cid. The request always carries id, cid, status and
     * LostReason, and adds date, realAmo, realCurName and reason when they are given.
     * result.opportunityUpdateStatus holds the decoded reply.
     */
    public static ModelResult UpdateStatus(Context context, int id, int status, int stage, int customStageId,
                                               String date, Double realAmo, String realCurName, String lostReason,
                                               String reason, int cid, String expectedClosingDate) {
        Log.d("CRMAPP", "cOpportunity - UpdateStatus fired - id:" + id);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(sp);

        List<NameValuePair> postData = new ArrayList<>();
        postData.add(new NameValuePair("cid", String.valueOf(cid)));

        if(!TextUtils.isEmpty(date)) {
            postData.add(new NameValuePair("date", date));
        }

        postData.add(new NameValuePair("status", String.valueOf(status)));
        // cid picks the extra field: 0 sends stage and, if positive, customStageId; 1 and 2 reuse
        // customStageId as dValue; 3 sends expectedClosingDate; any other cid adds nothing.
        // Example: cid 2 with customStageId 4 posts dValue=4 and no stage.
        switch(cid) {
            case 0:
                postData.add(new NameValuePair("stage", String.valueOf(stage)));

                if(customStageId > 0) {
                    postData.add(new NameValuePair("customStageId", String.valueOf(customStageId)));
                }
                break;
            case 1:
            case 2:
                postData.add(new NameValuePair("dValue", String.valueOf(customStageId)));
                break;
            case 3:
                postData.add(new NameValuePair("expectedClosingDate", String.valueOf(expectedClosingDate)));
                break;
        }

        if(realAmo != null) {
            postData.add(new NameValuePair("realAmo", String.valueOf(realAmo)));
        }

        if(realCurName != null && !realCurName.isEmpty()) {
            postData.add(new NameValuePair("realCurName", String.valueOf(realCurName)));
        }

        if(reason != null && !reason.isEmpty()) {
            postData.add(new NameValuePair("reason", reason));
        }

        // Same placeholder rule as in EditPost: the choose text, null or an empty value all post
        // an empty LostReason.
        if(lostReason != null && !lostReason.isEmpty()) {
            if(lostReason.equals(context.getString(R.string.choose))) {
                lostReason = "";
            }

            postData.add(new NameValuePair("LostReason", lostReason));
        }else{
            postData.add(new NameValuePair("LostReason", ""));
        }

        Log.d("CRMAPP", "cOpportunity - UpdateStatus fired - date:" + date);
        Log.d("CRMAPP", "cOpportunity - UpdateStatus fired - status:" + status);
        Log.d("CRMAPP", "cOpportunity - UpdateStatus fired - stage:" + stage);
        Log.d("CRMAPP", "cOpportunity - UpdateStatus fired - customStageId:" + customStageId);

        // id is appended last, after the logging, so it follows all the other fields in the body.
        postData.add(new NameValuePair("id", String.valueOf(id)));

        WebRequest req = new WebRequest(String.format("https://api.crm.example/%s/Opportunities/UpdateStatus", config.SelectedDomain()), PostType.POST, config.Username(), config.Password(), postData);
        ModelResponse response = req.Get2();

        if(response.HttpCode >= 400 && response.HttpCode <= 499) {
            if(response.HttpCode != 401 && response.HttpCode != 404) {
                response.HttpCode = 404;
            }
        }

        if(response.HttpCode >= 500 && response.HttpCode <= 599) {
            response.HttpCode = 500;
        }

        ModelResult result = new ModelResult(response.HttpCode, response.IsLockedout);

        if (response.HttpCode != 0 && response.HttpCode != 401 && response.HttpCode != 404  && response.HttpCode != 500) {
            Log.d("CRMAPP", "cOpportunity - UpdateStatus - response.Result:" + response.Result);

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            ModelUpdateStatus oppUpdateStatus = gson.fromJson(response.Result, ModelUpdateStatus.class);

            if (oppUpdateStatus != null)
                Log.d("CRMAPP", "cOpportunity - UpdateStatus - opportunityUpdateStatus.Result:" + oppUpdateStatus.Result + " - Id:" + oppUpdateStatus.Id);

            result.opportunityUpdateStatus = oppUpdateStatus;
        }

        return result;

    }

    /**
     * Sends a mail tied to the opportunity id through the common OpportunityMail path on the www
     * host rather than the api host. MailClassname is fixed to Opportunity, and the three flags go
     * as "true" or "false".
     */
    public static ModelResult SendMail(Context context, int id, String mailTo, String mailSubject, String mailBody, boolean addSignature, boolean tgTracks, boolean addNote) {
        Log.d("CRMAPP", "cOpportunity - SendMail fired - id:" + id);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(sp);

        List<NameValuePair> postData = new ArrayList<>();
        postData.add(new NameValuePair("MailItemId", String.valueOf(id)));
        postData.add(new NameValuePair("MailTo", mailTo));
        postData.add(new NameValuePair("MailSubject", mailSubject));
        postData.add(new NameValuePair("MailBody", mailBody));
        postData.add(new NameValuePair("MailClassname", "Opportunity"));
        postData.add(new NameValuePair("AddSignature", String.valueOf(addSignature)));
        postData.add(new NameValuePair("TgTracks", String.valueOf(tgTracks)));
        postData.add(new NameValuePair("AddNote", String.valueOf(addNote)));

        WebRequest req = new WebRequest(String.format("https://www.crm.example/%s/common/OpportunityMail",config.SelectedDomain()), PostType.POST, config.Username(), config.Password(), postData);
        ModelResponse response = req.Get2();

        if(response.HttpCode >= 400 && response.HttpCode <= 499) {
            if(response.HttpCode != 401 && response.HttpCode != 404) {
                response.HttpCode = 404;
            }
        }

        if(response.HttpCode >= 500 && response.HttpCode <= 599) {
            response.HttpCode = 500;
        }

        ModelResult result = new ModelResult(response.HttpCode, response.IsLockedout);

        if (response.HttpCode != 0 && response.HttpCode != 401 && response.HttpCode != 404  && response.HttpCode != 500) {
            Log.d("CRMAPP", "cOpportunity - SendMail - response.Result:" + response.Result);

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            // The reply is decoded into ModelSalesSendMail and stored in result.salesSendMail.
            ModelSalesSendMail salesSendMail = gson.fromJson(response.Result, ModelSalesSendMail.class);

            result.salesSendMail = salesSendMail;
        }

        return result;

    }
}
