/*
 * Wraps the task endpoints of the Teamgram web API as blocking static calls. Each method reads
 * domain, language and credentials from the app's default shared preferences and builds a URL, or
 * a form body for POSTs. It sends the request through WebRequest.Get2, folds the HTTP status into
 * a few codes and parses the JSON body with Gson into a model stored on a returned ModelResult.
 * Callers check ModelResult's code before reading the payload, which is set only on success. The
 * class keeps no state between calls, so calls may come in any order.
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
import helpers.http.NameValuePair;
import helpers.http.WebRequest;

import java.util.ArrayList;
import java.util.List;

import models.ModelAssignee;
import models.ModelAssignmentChips;
import models.ModelCustomFieldDataEditVo;
import models.ModelPostNoteResult;
import models.ModelRelationChips;
import models.ModelReminder;
import models.ModelResponse;
import models.ModelResult;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;
import models.ModelTaskComplete;
import models.ModelTaskDelete;
import models.ModelTaskEditGet;
import models.ModelTaskGet;
import models.ModelTaskPipe;
import models.ModelTaskSetColor;
import models.ModelTaskStatusChange;
import models.ModelTaskSubItem;
import models.ModelTaskUpdateProgress;
import models.ModelTasks;
import models.ModelWhatsNextCreate;
import models.ModelWhatsNextList;

import org.joda.time.DateTime;

/**
 * Holds no fields, so every method works only from its arguments and from the preferences it reads
 * on each call. A preference change therefore takes effect on the next request.
 */
public class cTasks {
    /**
     * Loads one page of the task list. own and completed are boxed but are passed through
     * toString, so both must be non-null. pFid and pOppId may be null. The parsed ModelTasks goes
     * on result.tasks, with the page size and server total beside it.
     */
    public static ModelResult Index (final Context pContext, int page, int pageSize, Integer pFid, Boolean own, Boolean completed, Integer pOppId) {
        Log.d("TEAMGRAM", "cTasks - Index fired");

        // A new Config is built over the default preferences on every call, so the domain,
        // language and credentials used are whatever is stored at that moment.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(pContext);
        final Config config = new Config(prefs);

        // A null opportunity id becomes 0, so the fid query value below is always a number, never
        // "null".
        int oppId = 0;
        if (pOppId != null)
            oppId = pOppId;

        // Both null and 0 leave fidString empty, so a zero owner filter is treated the same as no
        // filter.
        String fidString = "";
        if (pFid != null && pFid != 0)
            fidString = String.valueOf(pFid);

        String url = "";
        // page and pageSize are formatted with %s, so page 2 and size 20 give
        // "page=2&pagesize=20". With pFid 7 the URL carries "ofid=7" and no fid. With pFid null
        // and pOppId 15 it carries "ofid=" empty and then "&fid=15".
        url = String.format("https://api.teamgram.com/%s/Tasks/Index?page=%s&pagesize=%s&ofid=%s&own=%s&completed=%s&lang=%s",
                config.SelectedDomain (),
                page,
                pageSize,
                fidString,
                own.toString (),
                completed.toString (),
                config.SelectedLanguage(true));
        // without an owner filter the last argument is sent as the filter id
        if (fidString.isEmpty())
            url += "&fid=" + oppId;


        WebRequest request = new WebRequest(url, WebRequest.PostType.GET, config.Username(), config.Password());

        // Get2 returns a ModelResponse with HttpCode, IsLockedout and the raw Result body. The
        // method waits for it before going on.
        ModelResponse response = request.Get2();

        // Folds every client error other than 401 and 404 into 404. A 403 or 422 becomes 404, so
        // callers need only tell 401 apart from 404. The same two folding lines repeat in every
        // method below.
        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404) response.HttpCode = 404;
        // Any 5xx, such as 503, becomes 500.
        if (response.HttpCode >= 500 && response.HttpCode <= 599) response.HttpCode = 500;

        // The result carries the folded code and the lockout flag whether or not a body is parsed,
        // so callers can always read both.
        ModelResult result = new ModelResult (response.HttpCode, response.IsLockedout);

        // Codes 0, 401, 404 and 500 return at once with no payload set. Any other code, including
        // 2xx and 3xx, goes on to JSON parsing. Every method below ends with this same early
        // return.
        if (response.HttpCode == 0 || response.HttpCode == 401 || response.HttpCode == 404 || response.HttpCode == 500) return result;

        // Date fields in the models are parsed with this pattern, which has no time zone and no
        // fractional seconds. A body date in any other shape makes fromJson throw instead of
        // returning.
        Gson gson = new GsonBuilder ().setDateFormat ("yyyy-MM-dd'T'HH:mm:ss").create ();
        ModelTasks data = gson.fromJson (response.Result, ModelTasks.class);

        // Both counts stay 0 when Gson yields null, which it does for an empty or null body. The
        // result is then a success code with zero tasks.
        int assignmentsCount = 0;
        int assignmentsTotalCount = 0;
        if (data != null) {
            assignmentsCount = data.Tasks.size ();
            assignmentsTotalCount = data.Count;
        }

        Log.d ("TEAMGRAM", "cTasks - Index - assignmentsCount: " + assignmentsCount);
        Log.d ("TEAMGRAM", "cTasks - Index - assignmentsTotalCount: " + assignmentsTotalCount);
        Log.d("TEAMGRAM", "cTasks - Index - exiting");

        // tasksCount is the size of this page, while tasksTotalCount is the server's Count across
        // all pages. Paging callers compare the two.
        result.tasks = data;
        result.tasksTotalCount = assignmentsTotalCount;
        result.tasksCount = assignmentsCount;

        return result;
    }

    /**
     * Loads the tasks for one calendar month. year and month are sent as given. Whether month
     * counts from 0 or 1 is set by the server, not here.
     */
    public static ModelResult CalendarIndex (final Context pContext, int year, int month, Integer pFid) {
        Log.d("TEAMGRAM", "cTasks - CalendarIndex fired");

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(pContext);
        final Config config = new Config(prefs);

        // A null pFid becomes 0, so the fid parameter is always present.
        int fid = 0;
        if (pFid != null)
            fid = pFid;

        String url = "";
        url = String.format("https://api.teamgram.com/%s/Tasks/CalendarIndex?year=%s&month=%s&lang=%s",
            config.SelectedDomain(),
            year,
            month,
            config.SelectedLanguage(true));
        // Unlike Index, fid is appended on every call here, and a missing filter is sent as fid=0.
        url += "&fid=" + fid;


        WebRequest request = new WebRequest(url, WebRequest.PostType.GET, config.Username(), config.Password());

        ModelResponse response = request.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404) response.HttpCode = 404;
        if (response.HttpCode >= 500 && response.HttpCode <= 599) response.HttpCode = 500;

        ModelResult result = new ModelResult (response.HttpCode, response.IsLockedout);

        if (response.HttpCode == 0 || response.HttpCode == 401 || response.HttpCode == 404 || response.HttpCode == 500) return result;

        Gson gson = new GsonBuilder ().setDateFormat ("yyyy-MM-dd'T'HH:mm:ss").create ();
        ModelTasks data = gson.fromJson (response.Result, ModelTasks.class);

        int assignmentsCount = 0;
        // Counts tasks only when the list is present. A body without a Tasks array gives a count
        // of 0.
        if (data.Tasks != null)
            assignmentsCount = data.Tasks.size();

        Log.d ("TEAMGRAM", "cTasks - CalendarIndex - assignmentsCount: " + assignmentsCount);
        Log.d ("TEAMGRAM", "cTasks - CalendarIndex - exiting");

        result.tasks = data;
        // The calendar response has no total, so the total is forced to 0. Callers must not read
        // it as a page total.
        result.tasksTotalCount = 0;
        result.tasksCount = assignmentsCount;

        return result;
    }

    /**
     * Marks task pId complete with a GET that carries the id in the query. The server's answer is
     * parsed into ModelTaskComplete on result.taskComplete.
     */
    public static ModelResult Complete (final Context pContext, int pId) {
        Log.d("TEAMGRAM", "cTasks - Complete fired");

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(pContext);
        final Config config = new Config(prefs);

        String url = "";
        url = String.format("https://api.teamgram.com/%s/Tasks/Complete?id=%s",
                config.SelectedDomain (),
                pId);

        WebRequest request = new WebRequest(url, WebRequest.PostType.GET, config.Username(), config.Password());

        ModelResponse response = request.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404) response.HttpCode = 404;
        if (response.HttpCode >= 500 && response.HttpCode <= 599) response.HttpCode = 500;

        ModelResult result = new ModelResult (response.HttpCode, response.IsLockedout);

        if (response.HttpCode == 0 || response.HttpCode == 401 || response.HttpCode == 404 || response.HttpCode == 500) return result;

        Gson gson = new GsonBuilder ().setDateFormat ("yyyy-MM-dd'T'HH:mm:ss").create ();
        ModelTaskComplete data = gson.fromJson (response.Result, ModelTaskComplete.class);


        Log.d("TEAMGRAM", "cTasks - Complete - exiting");

        result.taskComplete = data;

        return result;
    }

    /**
     * Deletes task pId with a GET carrying the id in the query. The parsed ModelTaskDelete is
     * stored on result.taskDelete.
     */
    public static ModelResult Delete (final Context pContext, int pId) {
        Log.d("TEAMGRAM", "cTasks - Delete fired");

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(pContext);
        final Config config = new Config(prefs);

        String url = "";
        url = String.format("https://api.teamgram.com/%s/Tasks/Delete?id=%s",
                config.SelectedDomain (),
                pId);

        WebRequest request = new WebRequest(url, WebRequest.PostType.GET, config.Username(), config.Password());

        ModelResponse response = request.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404) response.HttpCode = 404;
        if (response.HttpCode >= 500 && response.HttpCode <= 599) response.HttpCode = 500;

        ModelResult result = new ModelResult (response.HttpCode, response.IsLockedout);

        if (response.HttpCode == 0 || response.HttpCode == 401 || response.HttpCode == 404 || response.HttpCode == 500) return result;

        Gson gson = new GsonBuilder ().setDateFormat ("yyyy-MM-dd'T'HH:mm:ss").create ();
        ModelTaskDelete data = gson.fromJson (response.Result, ModelTaskDelete.class);


        Log.d("TEAMGRAM", "cTasks - Delete - exiting");
        // Writes the whole raw response body to the debug log.
        Log.d("TEAMGRAM", "cTasks - Delete - exiting + response.Result:" + response.Result);

        result.taskDelete = data;

        return result;
    }

    /**
     * Fetches one task for display in the user's language. The parsed ModelTaskGet goes on
     * result.taskGet.
     */
    public static ModelResult Get (final Context pContext, int pId) {
        Log.d("TEAMGRAM", "cTasks - Get fired");

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(pContext);
        final Config config = new Config(prefs);

        String url = "";
        url = String.format("https://api.teamgram.com/%s/Tasks/Get?id=%s&lang=%s",
                config.SelectedDomain (),
                pId,
                config.SelectedLanguage(true));

        WebRequest request = new WebRequest(url, WebRequest.PostType.GET, config.Username(), config.Password());

        ModelResponse response = request.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404) response.HttpCode = 404;
        if (response.HttpCode >= 500 && response.HttpCode <= 599) response.HttpCode = 500;

        ModelResult result = new ModelResult (response.HttpCode, response.IsLockedout);

        if (response.HttpCode == 0 || response.HttpCode == 401 || response.HttpCode == 404 || response.HttpCode == 500) return result;

        Gson gson = new GsonBuilder ().setDateFormat ("yyyy-MM-dd'T'HH:mm:ss").create ();
        ModelTaskGet data = gson.fromJson (response.Result, ModelTaskGet.class);


        Log.d("TEAMGRAM", "cTasks - Get - exiting");

        result.taskGet = data;

        return result;
    }

    /**
     * Fetches the data an edit form needs for task pId. Unlike Get, it sends no lang parameter.
     * The parsed ModelTaskEditGet goes on result.taskEditGet.
     */
    public static ModelResult EditGet (final Context pContext, int pId) {
        Log.d("TEAMGRAM", "cTasks - EditGet fired");

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(pContext);
        final Config config = new Config(prefs);

        String url = "";
        url = String.format("https://api.teamgram.com/%s/Tasks/Edit?id=%s",
                config.SelectedDomain (),
                pId);

        WebRequest request = new WebRequest(url, WebRequest.PostType.GET, config.Username(), config.Password());

        ModelResponse response = request.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404) response.HttpCode = 404;
        if (response.HttpCode >= 500 && response.HttpCode <= 599) response.HttpCode = 500;

        ModelResult result = new ModelResult (response.HttpCode, response.IsLockedout);

        if (response.HttpCode == 0 || response.HttpCode == 401 || response.HttpCode == 404 || response.HttpCode == 500) return result;

        Gson gson = new GsonBuilder ().setDateFormat ("yyyy-MM-dd'T'HH:mm:ss").create ();
        ModelTaskEditGet data = gson.fromJson (response.Result, ModelTaskEditGet.class);


        Log.d("TEAMGRAM", "cTasks - EditGet - exiting");

        result.taskEditGet = data;

        return result;
    }

    /**
     * Creates a task when id is 0 or less, and edits task id otherwise. It flattens all arguments
     * into a form body whose indexed and repeated keys the server binds to lists. The parsed
     * ModelPostNoteResult goes on result.taskTaskEdit.
     */
    public static ModelResult EditPost (final Context pContext, int id, int activityType, String subject, String description,
                                                                    int priority,
                                                                    String dueDate,
                                                                    Boolean completed, ModelAssignmentChips assignmentChips,
                                                                    ArrayList<ModelRelationChips> relationChips,
                                                                    int progress,
                                                                    String startDate,
                                                                    String tags,
                                                                    int repeat,
                                                                    List<ModelReminder> reminders,
                                                                    List<ModelTaskSubItem> subItems,
                                                                    String relatedEntityId,
                                                                    String location,
                                                                    String geoLocation,
                                                                    String colorHex,
                                                                    Boolean publish,
                                                                    ModelSecurityRights writeRights,
                                                                    ModelSecurityRights readRights,
                                                                    Boolean forceRights,
                                                                    ModelSecurityRightsOwner owner,
                                                                    List<ModelCustomFieldDataEditVo> customFields,
                                                                    int relNoteId) {
        Log.d("TEAMGRAM", "cTasks - EditPost fired - id:" + id);
        // isEdit picks the target URL and decides whether read and write rights are sent.
        Boolean isEdit = false;
        if (id > 0) {
            isEdit = true;
        }

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(pContext);
        final Config config = new Config(prefs);

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        // Id is always sent, including 0 on create.
        nameValuePairs.add(new NameValuePair("Id", String.valueOf(id)));
        nameValuePairs.add(new NameValuePair("ActivityType", String.valueOf(activityType)));
        nameValuePairs.add(new NameValuePair("Subject", subject));
        nameValuePairs.add(new NameValuePair("Description", description));
        nameValuePairs.add(new NameValuePair("Priority", String.valueOf(priority)));
        nameValuePairs.add(new NameValuePair("DueDate", dueDate));
        // String.valueOf on a Boolean gives "true" or "false", and "null" when the Boolean is
        // null. The same holds for Publish.
        nameValuePairs.add(new NameValuePair("Completed", String.valueOf(completed)));
        nameValuePairs.add(new NameValuePair("StartDate", startDate));
        nameValuePairs.add(new NameValuePair("Progress", String.valueOf(progress)));
        nameValuePairs.add(new NameValuePair("TagList", tags));
        nameValuePairs.add(new NameValuePair("Repeat", String.valueOf(repeat)));
        nameValuePairs.add(new NameValuePair("Publish", String.valueOf(publish)));
        nameValuePairs.add(new NameValuePair("ColorHex", colorHex));
        // RelNoteId is left out entirely for 0 or negative values rather than sent as 0.
        if (relNoteId > 0)
            nameValuePairs.add(new NameValuePair("RelNoteId", String.valueOf(relNoteId)));

        // TextUtils.isEmpty is true for both null and "", so a missing related entity is sent as
        // "0".
        if (!TextUtils.isEmpty(relatedEntityId))
            nameValuePairs.add(new NameValuePair("RelatedEntityId", relatedEntityId));
        else
            nameValuePairs.add(new NameValuePair("RelatedEntityId", "0"));
        // A null or empty location is sent as an empty field, so the key is always present.
        if (!TextUtils.isEmpty(location))
            nameValuePairs.add(new NameValuePair("Location", location));
        else
            nameValuePairs.add(new NameValuePair("Location", ""));
        if (!TextUtils.isEmpty(geoLocation)) {
            // geo location is "latitude|longitude|zoom|inDate"
            String[] geoLoc = geoLocation.split("\\|");
            double lat;
            double lon;
            float zoom;
            String inDate;
            // All four parts are parsed before any pair is added. Fewer than four parts throw
            // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
            // Either way the catch leaves no GeoLocationInfos fields, so they are sent all
            // together or not at all.
            try {
                lat = Double.parseDouble(geoLoc[0]);
                lon = Double.parseDouble(geoLoc[1]);
                zoom = Float.parseFloat(geoLoc[2]);
                inDate = geoLoc[3];
                // Only index 0 is filled, so at most one geo location goes with a task. EntityType
                // is fixed to "Party" whatever the task relates to.
                nameValuePairs.add(new NameValuePair("GeoLocationInfos[0].EntityType", "Party"));
                nameValuePairs.add(new NameValuePair("GeoLocationInfos[0].Latitude", String.valueOf(lat)));
                nameValuePairs.add(new NameValuePair("GeoLocationInfos[0].Longitude", String.valueOf(lon)));
                // Math.round of a float yields an int, so a zoom of 12.6 is sent as 13 and 12.4 as
                // 12.
                nameValuePairs.add(new NameValuePair("GeoLocationInfos[0].Zoom", String.valueOf(Math.round(zoom))));
                nameValuePairs.add(new NameValuePair("GeoLocationInfos[0].InDate", inDate));
            }
            catch (Exception e) {
                // nothing
            }
        } else
            nameValuePairs.add(new NameValuePair("GeoLocationValue", ""));

        // A null or empty list sends a single empty Reminders field in place of any ReminderInfos
        // entries.
        if ((reminders != null) && (reminders.size() > 0)) {
            for (int i = 0; i < reminders.size(); i++) {
                // Joda's DateTime constructor converts AtWithLocalTime into the default time zone.
                // The fields read below are therefore local wall-clock values.
                DateTime reminderAt = new DateTime(reminders.get(i).AtWithLocalTime);
                // Builds "year-MM-dd HH:mm" with zero padding and drops seconds. Month 3, day 7 at
                // 9:05 gives "-03-07 09:05" after the year.
                String reminderAtString = reminderAt.getYear () + "-" +
                        String.format("%02d", reminderAt.getMonthOfYear()) + "-" +
                        String.format("%02d", reminderAt.getDayOfMonth()) + " " +
                        String.format("%02d", reminderAt.getHourOfDay()) + ":" +
                        String.format("%02d", reminderAt.getMinuteOfHour());


                // Entries are indexed from 0 in list order. The server binds ReminderInfos[i]
                // fields with the same i into one reminder.
                nameValuePairs.add(new NameValuePair("ReminderInfos[" + i + "].Id", String.valueOf(reminders.get(i).Id)));
                nameValuePairs.add(new NameValuePair("ReminderInfos[" + i + "].Date", reminderAtString));
                nameValuePairs.add(new NameValuePair("ReminderInfos[" + i + "].TimeZone", String.valueOf(reminders.get(i).TimeZone)));
                // String.valueOf turns a null Text into the literal "null" rather than an empty
                // value. TimeZone and CustomFieldId go through the same call.
                nameValuePairs.add(new NameValuePair("ReminderInfos[" + i + "].Text", String.valueOf(reminders.get(i).Text)));
                nameValuePairs.add(new NameValuePair("ReminderInfos[" + i + "].CustomFieldId", String.valueOf(reminders.get(i).CustomFieldId)));
            }
        } else
            nameValuePairs.add(new NameValuePair("Reminders", ""));

        // A null list sends no SubItems keys. An empty list also sends none, since the loop does
        // not run.
        if (subItems != null)
        {
            for (int i = 0; i < subItems.size(); i++) {
                ModelTaskSubItem subItem = subItems.get(i);
                nameValuePairs.add(new NameValuePair("SubItems[" + i + "].Id", String.valueOf(subItem.Id)));
                nameValuePairs.add(new NameValuePair("SubItems[" + i + "].Content", subItem.Content));
                nameValuePairs.add(new NameValuePair("SubItems[" + i + "].Completed", String.valueOf(subItem.Completed)));
                nameValuePairs.add(new NameValuePair("SubItems[" + i + "].OrderValue", String.valueOf(subItem.OrderValue)));
            }
        }

        Log.d("TEAMGRAM", "cTasks EditPost StartDate:" + startDate + " - DueDate:" + dueDate);

        // Each chip adds another RelatedEntityIds pair under the same key, so two chips send the
        // key twice. This list is separate from the single RelatedEntityId field above.
        if (relationChips != null) {
            for (ModelRelationChips chip : relationChips) {
                Log.d("TEAMGRAM", "cTasks EditPost relationChip chip.getName():" + chip.getName() + " - id:" + chip.getId());
                nameValuePairs.add(new NameValuePair("RelatedEntityIds", String.valueOf(chip.getId())));
            }
        }

        if (assignmentChips != null)
        {
            // getAssignees must return a non-null list whenever assignmentChips is non-null, since
            // the for-each iterates it directly. Each assignee adds one AssignedToIds pair.
            for (ModelAssignee assignee : assignmentChips.getAssignees()) {
                Log.d("TEAMGRAM", "cTasks EditPost assignmentChips chip.getName():" + assignee.Name + " - id:" + assignee.Id);
                nameValuePairs.add(new NameValuePair("AssignedToIds", String.valueOf(assignee.Id)));
            }
        }

        // The owner is sent only when an owner object is given with a positive id. Otherwise the
        // field is left out.
        if (owner != null && owner.OwnerId > 0) {
            nameValuePairs.add(new NameValuePair("OwnerId", String.valueOf(owner.OwnerId)));
        }

        // Rights are sent on create, and on edit only when forceRights is true. Because of the
        // short circuit, forceRights is unboxed only when id is above 0, and then it must be
        // non-null.
        if (!isEdit || forceRights) {
            // set records whether any writer key was added, so an empty WritersIdToString can be
            // sent when none were.
            Boolean set = false;
            if (writeRights != null && writeRights.SelectionAllUsersKeys != null && writeRights.SelectionAllUsersKeys.size() > 0) {
                for (String key : writeRights.SelectionAllUsersKeys) {
                    nameValuePairs.add(new NameValuePair("WritersIdToString", key));
                    set = true;
                }
            }

            if (writeRights != null && writeRights.SelectionDepartmentsKeys != null && writeRights.SelectionDepartmentsKeys.size() > 0) {
                for (String key : writeRights.SelectionDepartmentsKeys) {
                    nameValuePairs.add(new NameValuePair("WritersIdToString", key));
                    set = true;
                }
            }

            if (writeRights != null && writeRights.SelectionUsersKeys != null && writeRights.SelectionUsersKeys.size() > 0) {
                for (String key : writeRights.SelectionUsersKeys) {
                    nameValuePairs.add(new NameValuePair("WritersIdToString", key));
                    set = true;
                }
            }

            // With no writer keys from any of the three lists, one empty WritersIdToString is
            // sent, so the field is never missing once rights are sent.
            if (!set) {
                nameValuePairs.add(new NameValuePair("WritersIdToString", ""));
            }


            // Reset so the reader lists are judged on their own. Readers are gathered the same way
            // as writers: all-users keys, then department keys, then user keys.
            set = false;
            if (readRights != null && readRights.SelectionAllUsersKeys != null && readRights.SelectionAllUsersKeys.size() > 0) {
                for (String key : readRights.SelectionAllUsersKeys) {
                    nameValuePairs.add(new NameValuePair("ReadersIdToString", key));
                    set = true;
                }
            }

            if (readRights != null && readRights.SelectionDepartmentsKeys != null && readRights.SelectionDepartmentsKeys.size() > 0) {
                for (String key : readRights.SelectionDepartmentsKeys) {
                    nameValuePairs.add(new NameValuePair("ReadersIdToString", key));
                    set = true;
                }
            }

            if (readRights != null && readRights.SelectionUsersKeys != null && readRights.SelectionUsersKeys.size() > 0) {
                for (String key : readRights.SelectionUsersKeys) {
                    nameValuePairs.add(new NameValuePair("ReadersIdToString", key));
                    set = true;
                }
            }

            // With no reader keys, one empty ReadersIdToString is sent.
            if (!set) {
                nameValuePairs.add(new NameValuePair("ReadersIdToString", ""));
            }
        }

        // Sends each custom field as an indexed pair of CustomFieldId and Value. A null Value is
        // passed straight to NameValuePair.
        if (customFields != null)
        {
            for (int i = 0; i < customFields.size(); i++) {
                nameValuePairs.add(new NameValuePair("CustomFieldDatas[" + i + "].CustomFieldId", String.valueOf(customFields.get(i).CustomFieldId)));
                nameValuePairs.add(new NameValuePair("CustomFieldDatas[" + i + "].Value", customFields.get(i).Value));
            }
        }

        // Create posts to the path without the v1 segment and edit posts to the v1 path. The
        // domain is filled in the same way for both.
        String url = String.format ("https://api.teamgram.com/%s/Tasks/Create", config.SelectedDomain ());
        if (isEdit) url = String.format ("https://api.teamgram.com/v1/%s/Tasks/Edit", config.SelectedDomain ());
        WebRequest request = new WebRequest (url, WebRequest.PostType.POST, config.Username(), config.Password (), nameValuePairs);

        ModelResponse response = request.Get2 ();

        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404) response.HttpCode = 404;
        if (response.HttpCode >= 500 && response.HttpCode <= 599) response.HttpCode = 500;

        ModelResult result = new ModelResult (response.HttpCode, response.IsLockedout);

        // On 0, 401, 404 or 500 the body is not parsed, so taskTaskEdit stays unset.
        if (response.HttpCode == 0 || response.HttpCode == 401 || response.HttpCode == 404 || response.HttpCode == 500) return result;

        Gson gson = new GsonBuilder ().setDateFormat ("yyyy-MM-dd'T'HH:mm:ss").create ();

        ModelPostNoteResult data = gson.fromJson (response.Result, ModelPostNoteResult.class);

        // Logs the server's Result only when the body parsed to an object.
        if (data != null) {
            Log.d("TEAMGRAM", "cTasks - EditPost - taskTaskEdit.Result:" + data.Result);
        }

        result.taskTaskEdit = data;

        return result;
    }

    /**
     * Sets task id to a new progress value with a GET that carries both numbers in the query. The
     * method itself does no range check on progress. The parsed ModelTaskUpdateProgress goes on
     * result.taskUpdateProgress.
     */
    public static ModelResult UpdateProgress (final Context pContext, int id, int progress) {
        Log.d("TEAMGRAM", "cTasks - UpdateProgress fired");

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(pContext);
        final Config config = new Config(prefs);

        String url = "";
        url = String.format("https://api.teamgram.com/%s/Tasks/UpdateProgress?id=%s&progress=%s",
                config.SelectedDomain (),
                id,
                progress);

        WebRequest request = new WebRequest(url, WebRequest.PostType.GET, config.Username(), config.Password());

        ModelResponse response = request.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404) response.HttpCode = 404;
        if (response.HttpCode >= 500 && response.HttpCode <= 599) response.HttpCode = 500;

        ModelResult result = new ModelResult (response.HttpCode, response.IsLockedout);

        if (response.HttpCode == 0 || response.HttpCode == 401 || response.HttpCode == 404 || response.HttpCode == 500) return result;

        Gson gson = new GsonBuilder ().setDateFormat ("yyyy-MM-dd'T'HH:mm:ss").create ();
        ModelTaskUpdateProgress data = gson.fromJson (response.Result, ModelTaskUpdateProgress.class);


        Log.d("TEAMGRAM", "cTasks - UpdateProgress - exiting");

        result.taskUpdateProgress = data;

        return result;
    }

    /**
     * Lists "what's next" entries for one entity type in the user's language. The parsed list is
     * stored on result.whatsNextList.
     */
    public static ModelResult WhatsNextList (final Context pContext, String entityType, int ownerId) {
        Log.d("TEAMGRAM", "cTasks - WhatsNextList fired");

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(pContext);
        final Config config = new Config(prefs);

        String url = "";
        url = String.format("https://api.teamgram.com/v1/%s/Tasks/WhatsNextList?entitytype=%s&lang=%s",
                config.SelectedDomain (),
                entityType,
                config.SelectedLanguage(true));
        // ownerId is sent only when positive. 0 or a negative value omits it and leaves the list
        // unfiltered by owner.
        if (ownerId > 0)
            url += "&ownerId=" + ownerId;

        WebRequest request = new WebRequest(url, WebRequest.PostType.GET, config.Username(), config.Password());

        ModelResponse response = request.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404) response.HttpCode = 404;
        if (response.HttpCode >= 500 && response.HttpCode <= 599) response.HttpCode = 500;

        ModelResult result = new ModelResult (response.HttpCode, response.IsLockedout);

        if (response.HttpCode == 0 || response.HttpCode == 401 || response.HttpCode == 404 || response.HttpCode == 500) return result;

        Gson gson = new GsonBuilder ().setDateFormat ("yyyy-MM-dd'T'HH:mm:ss").create ();
        ModelWhatsNextList data = gson.fromJson (response.Result, ModelWhatsNextList.class);


        Log.d("TEAMGRAM", "cTasks - WhatsNextList - exiting");

        result.whatsNextList= data;

        return result;
    }

    /**
     * Creates a "what's next" item for opportunity oppId by POSTing a form. The language rides in
     * the query string. The parsed ModelWhatsNextCreate goes on result.whatsNextCreate.
     */
    public static ModelResult WhatsNext (final Context pContext, int oppId, String name, String dueDate) {
        Log.d("TEAMGRAM", "cTasks - WhatsNext fired");

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(pContext);
        final Config config = new Config(prefs);

        String url = "";
        url = String.format("https://api.teamgram.com/v1/%s/Tasks/WhatsNext?lang=%s",
                config.SelectedDomain (),
                config.SelectedLanguage(true));

        // The opportunity id and name are always sent. An oppId of 0 is sent as "0".
        final List<NameValuePair> nameValuePairs = new ArrayList<> ();
        nameValuePairs.add (new NameValuePair ("whatsnextOppId", String.valueOf (oppId)));
        nameValuePairs.add (new NameValuePair ("whatsnextName", name));
        // A null or empty due date leaves the whatsnextDue field out rather than sending it empty.
        if (dueDate != null && !dueDate.isEmpty())
            nameValuePairs.add (new NameValuePair ("whatsnextDue", dueDate));

        WebRequest request = new WebRequest(url, WebRequest.PostType.POST, config.Username(), config.Password(), nameValuePairs);

        ModelResponse response = request.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404) response.HttpCode = 404;
        if (response.HttpCode >= 500 && response.HttpCode <= 599) response.HttpCode = 500;

        ModelResult result = new ModelResult (response.HttpCode, response.IsLockedout);

        if (response.HttpCode == 0 || response.HttpCode == 401 || response.HttpCode == 404 || response.HttpCode == 500) return result;

        Gson gson = new GsonBuilder ().setDateFormat ("yyyy-MM-dd'T'HH:mm:ss").create ();
        ModelWhatsNextCreate data = gson.fromJson (response.Result, ModelWhatsNextCreate.class);


        Log.d("TEAMGRAM", "cTasks - WhatsNext - exiting");

        result.whatsNextCreate = data;

        return result;
    }

    /**
     * Lists the "what's next" items tied to entity id. It parses into the same ModelWhatsNextList
     * type as WhatsNextList but stores it on a separate field, whatsNextListOfAnEntity, so the two
     * calls do not overwrite each other.
     */
    public static ModelResult WhatsNextListOfAnEntity (final Context pContext, int id) {
        Log.d("TEAMGRAM", "cTasks - WhatsNextListOfAnEntity fired");

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(pContext);
        final Config config = new Config(prefs);

        String url = "";
        url = String.format("https://api.teamgram.com/v1/%s/Tasks/whatsNextListOfAnEntity?id=%s&lang=%s",
                config.SelectedDomain (),
                id,
                config.SelectedLanguage(true));

        WebRequest request = new WebRequest(url, WebRequest.PostType.GET, config.Username(), config.Password());

        ModelResponse response = request.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404) response.HttpCode = 404;
        if (response.HttpCode >= 500 && response.HttpCode <= 599) response.HttpCode = 500;

        ModelResult result = new ModelResult (response.HttpCode, response.IsLockedout);

        if (response.HttpCode == 0 || response.HttpCode == 401 || response.HttpCode == 404 || response.HttpCode == 500) return result;

        Gson gson = new GsonBuilder ().setDateFormat ("yyyy-MM-dd'T'HH:mm:ss").create ();
        ModelWhatsNextList data = gson.fromJson (response.Result, ModelWhatsNextList.class);


        Log.d("TEAMGRAM", "cTasks - WhatsNextListOfAnEntity - exiting");

        result.whatsNextListOfAnEntity= data;

        return result;
    }

    /**
     * Toggles or sets the state of sub-item subItemId within task id through a GET to
     * CompleteSubItem.
     */
    public static ModelResult UpdateSubItemState (final Context pContext, int id, int subItemId) {
        Log.d("TEAMGRAM", "cTasks - UpdateSubItemState fired");

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(pContext);
        final Config config = new Config(prefs);

        String url = "";
        url = String.format("https://api.teamgram.com/v1/%s/Tasks/CompleteSubItem?id=%s&sid=%s",
                config.SelectedDomain (),
                id,
                subItemId);

        WebRequest request = new WebRequest(url, WebRequest.PostType.GET, config.Username(), config.Password());

        ModelResponse response = request.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404) response.HttpCode = 404;
        if (response.HttpCode >= 500 && response.HttpCode <= 599) response.HttpCode = 500;

        ModelResult result = new ModelResult (response.HttpCode, response.IsLockedout);

        if (response.HttpCode == 0 || response.HttpCode == 401 || response.HttpCode == 404 || response.HttpCode == 500) return result;

        Gson gson = new GsonBuilder ().setDateFormat ("yyyy-MM-dd'T'HH:mm:ss").create ();
        Log.d("TEAMGRAM", "cTasks - UpdateSubItemState - result:" + response.Result);
        // Parses into ModelTaskUpdateProgress and stores it in result.taskUpdateProgress, the same
        // field UpdateProgress fills. Callers read the new progress from one place after either
        // call.
        ModelTaskUpdateProgress data = gson.fromJson (response.Result, ModelTaskUpdateProgress.class);


        Log.d("TEAMGRAM", "cTasks - UpdateSubItemState - exiting");

        result.taskUpdateProgress = data;

        return result;
    }

    /**
     * Loads one page of the task pipeline board. It takes an Activity, but the Activity is used
     * only as the Context for preferences. The parsed ModelTaskPipe goes on result.taskPipes.
     */
    public static ModelResult Pipe (final Activity pContext, int page, int pageSize, int id, int oId, int columnId, boolean noColumn, int tId, int cId, int filterByTagIds) {
        Log.d("TEAMGRAM", "cTasks - Pipe fired");

        // Start time for the load-time log line. It covers URL building, the request and JSON
        // parsing.
        long loadStartedAt = System.currentTimeMillis();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(pContext);
        final Config config = new Config(prefs);

        String url = "";
        url = String.format("https://api.teamgram.com/%s/Tasks/Pipe?page=%s&pagesize=%s",
                config.SelectedDomain (),
                page,
                pageSize);
        url += "&lang=" + config.SelectedLanguage(true);
        // id, oid, tid and cid are always appended, so zero values are sent as "0" rather than
        // left out.
        url += "&id=" + id;
        url += "&oid=" + oId;
        // The tag filter is added only for a positive id. 0 means no tag filter.
        if (filterByTagIds > 0)
            url += "&tagIds=" + filterByTagIds;
        // noColumn drops columnId from the URL. With noColumn false and columnId 0, the URL still
        // carries "columnId=0".
        if (!noColumn)
            url += "&columnId=" + columnId;
        url += "&tid=" + tId;
        url += "&cid=" + cId;

        WebRequest request = new WebRequest(url, WebRequest.PostType.GET, config.Username(), config.Password());

        ModelResponse response = request.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404) response.HttpCode = 404;
        if (response.HttpCode >= 500 && response.HttpCode <= 599) response.HttpCode = 500;

        ModelResult result = new ModelResult (response.HttpCode, response.IsLockedout);

        if (response.HttpCode == 0 || response.HttpCode == 401 || response.HttpCode == 404 || response.HttpCode == 500) return result;

        Gson gson = new GsonBuilder ().setDateFormat ("yyyy-MM-dd'T'HH:mm:ss").create ();
        ModelTaskPipe data = gson.fromJson (response.Result, ModelTaskPipe.class);


        Log.d("TEAMGRAM", "cTasks - Get - exiting");

        result.taskPipes = data;

        // Elapsed milliseconds since loadStartedAt. The failure codes return before this, so only
        // successful loads are timed.
        Log.d("TEAMGRAM", "cTasks - Get - loadtime:" + (System.currentTimeMillis() - loadStartedAt));

        return result;
    }

    /**
     * Moves task id to another status or stage by POSTing a form. The parsed ModelTaskStatusChange
     * is stored on result.taskStatusChange.
     */
    public static ModelResult StatusChange (final Context pContext, int id, int pipelineStageId, int statusId, String dueDate, int opportunityId) {
        Log.d("TEAMGRAM", "cTasks - StatusChange fired - id:" + id);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(pContext);
        final Config config = new Config(prefs);

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        // The form keys are not the parameter names. status carries pipelineStageId, stage carries
        // statusId, and cid carries opportunityId.
        nameValuePairs.add(new NameValuePair("id", String.valueOf(id)));
        nameValuePairs.add(new NameValuePair("status", String.valueOf(pipelineStageId)));
        nameValuePairs.add(new NameValuePair("cid", String.valueOf(opportunityId)));
        nameValuePairs.add(new NameValuePair("stage", String.valueOf(statusId)));
        // dueDate is passed through unchanged, including null.
        nameValuePairs.add(new NameValuePair("dueDate", dueDate));

        String url = String.format("https://api.teamgram.com/%s/Tasks/StatusChange", config.SelectedDomain ());

        WebRequest request = new WebRequest (url, WebRequest.PostType.POST, config.Username(), config.Password (), nameValuePairs);

        ModelResponse response = request.Get2 ();

        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404) response.HttpCode = 404;
        if (response.HttpCode >= 500 && response.HttpCode <= 599) response.HttpCode = 500;

        ModelResult result = new ModelResult (response.HttpCode, response.IsLockedout);

        if (response.HttpCode == 0 || response.HttpCode == 401 || response.HttpCode == 404 || response.HttpCode == 500) return result;

        // Logs the raw body only after a non-failure code, before it is parsed.
        Log.d("TEAMGRAM", "cTasks - StatusChange - response.Result:" + response.Result);

        Gson gson = new GsonBuilder ().setDateFormat ("yyyy-MM-dd'T'HH:mm:ss").create ();
        ModelTaskStatusChange data = gson.fromJson (response.Result, ModelTaskStatusChange.class);
        result.taskStatusChange = data;

        return result;
    }

    /**
     * Sets task id's color by POSTing the id and a color string. color must be non-null, since
     * equals is called on it. The parsed ModelTaskSetColor goes on result.taskSetColor.
     */
    public static ModelResult SetColor (final Context pContext, int id, String color) {
        Log.d("TEAMGRAM", "cTasks - SetColor fired - id:" + id);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(pContext);
        final Config config = new Config(prefs);

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        // white means no color
        if (color.equals("#FFFFFF"))
            color = "";

        // The match above is exact and case-sensitive, so "#ffffff" or "#FFF" is sent as given and
        // not cleared.
        nameValuePairs.add(new NameValuePair("id", String.valueOf(id)));
        nameValuePairs.add(new NameValuePair("color", color));

        // Unlike Edit and the "what's next" calls, this URL has no v1 segment.
        String url = String.format("https://api.teamgram.com/%s/Tasks/SetColor", config.SelectedDomain ());

        WebRequest request = new WebRequest (url, WebRequest.PostType.POST, config.Username(), config.Password (), nameValuePairs);

        ModelResponse response = request.Get2 ();

        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404) response.HttpCode = 404;
        if (response.HttpCode >= 500 && response.HttpCode <= 599) response.HttpCode = 500;

        ModelResult result = new ModelResult (response.HttpCode, response.IsLockedout);

        if (response.HttpCode == 0 || response.HttpCode == 401 || response.HttpCode == 404 || response.HttpCode == 500) return result;

        Log.d("TEAMGRAM", "cTasks - SetColor - response.Result:" + response.Result);

        Gson gson = new GsonBuilder ().setDateFormat ("yyyy-MM-dd'T'HH:mm:ss").create ();
        ModelTaskSetColor data = gson.fromJson (response.Result, ModelTaskSetColor.class);
        result.taskSetColor = data;

        return result;
    }
}
