/*
 * Adds and deletes reminders by POSTing form pairs to the Shared endpoints of the domain in the
 * default shared preferences, using the stored credentials. Each method folds the HTTP code the
 * same way and builds a ModelResult from the code and the IsLockedout flag. Only when the code is
 * outside 0, 401, 404 and 500 does it parse the JSON body into the matching reminder model and
 * attach it to the result.
 */
package controllers;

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

import models.ModelReminderAdd;
import models.ModelReminderDelete;
import models.ModelResponse;
import models.ModelResult;

public class cReminders
{
    /**
     * reminderForm is a pipe-separated string whose fields 1, 2 and 3 become date, timeZone and
     * text; field 0 is not sent. A customFieldId of 0 or below is left out of the request.
     */
    public static ModelResult ReminderAdd(Context context, int id, String reminderForm, int customFieldId)
    {
        Log.d("TEAMGRAM", "cReminders - ReminderAdd fired" + " - id:" +String.valueOf(id));

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(sharedPref);

        String[] reminderFormValues = null;
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new NameValuePair("id", String.valueOf(id)));

        // A null or empty form sends only id, plus customFieldId when it is positive.
        if (!TextUtils.isEmpty(reminderForm))
        {
            // split drops trailing empty fields, so "a|b|c|" yields three parts and no text pair
            // is sent.
            reminderFormValues = reminderForm.split("\\|");
            // Pairs are added in order until an index runs past the array; the exception is
            // swallowed and earlier pairs stay, so "a|b" sends date=b but no timeZone or text.
            try
            {
                nameValuePairs.add(new NameValuePair("date", reminderFormValues[1]));
                nameValuePairs.add(new NameValuePair("timeZone", reminderFormValues[2]));
                nameValuePairs.add(new NameValuePair("text", reminderFormValues[3]));
            }
            catch (Exception ex){}
        }

        if (customFieldId > 0)
            nameValuePairs.add(new NameValuePair("customFieldId", String.valueOf(customFieldId)));

        String url = String.format("https://api.teamgram.com/%s/Shared/ReminderAdd", config.SelectedDomain());

        // The URL carries only the domain; all reminder data travels in the POST pairs.
        WebRequest web = new WebRequest(url, WebRequest.PostType.POST, config.Username(), config.Password(), nameValuePairs);

        ModelResponse response = web.Get2();

        // Collapse error codes into the ones callers check for
        if ((response.HttpCode >= 400) && (response.HttpCode <= 499) && (response.HttpCode != 401) && (response.HttpCode != 404))
            response.HttpCode = 404;
        if ((response.HttpCode >= 500) && (response.HttpCode <= 599))
            response.HttpCode = 500;

        ModelResult modelResult = new ModelResult(response.HttpCode, response.IsLockedout);

        // Parsing runs only for codes outside the four failure values; on failure reminderAdd is
        // not set on the result here.
        if ((response.HttpCode != 0) &&
                (response.HttpCode != 401) &&
                (response.HttpCode != 404) &&
                (response.HttpCode != 500))
        {
            Log.d("TEAMGRAM", "cReminders - ReminderAdd - response.Result:" + response.Result);
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .create();

            ModelReminderAdd reminderAdd = gson.fromJson(response.Result, ModelReminderAdd.class);
            // This log reads fields of reminderAdd, so it is skipped when the body parses to
            // null.
            if (reminderAdd != null)
                Log.d("TEAMGRAM", "cReminders - ReminderAdd - reminderAdd.Result:" + reminderAdd.Result+ " - Id:" +String.valueOf(reminderAdd.Id));

            modelResult.reminderAdd = reminderAdd;
        }

        return modelResult;
    }

    /**
     * Posts id and remId as given, with no range check on either value.
     */
    public static ModelResult ReminderDelete(Context context, int id, int remId)
    {
        Log.d("TEAMGRAM", "cReminders - ReminderDelete fired" + " - id:" +String.valueOf(id));

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(sharedPref);

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new NameValuePair("id", String.valueOf(id)));
        nameValuePairs.add(new NameValuePair("remId", String.valueOf(remId)));

        String url = String.format("https://api.teamgram.com/%s/Shared/ReminderDelete", config.SelectedDomain());

        WebRequest web = new WebRequest(url, WebRequest.PostType.POST, config.Username(), config.Password(), nameValuePairs);

        ModelResponse response = web.Get2();

        // Collapse error codes into the ones callers check for
        if ((response.HttpCode >= 400) && (response.HttpCode <= 499) && (response.HttpCode != 401) && (response.HttpCode != 404))
            response.HttpCode = 404;
        if ((response.HttpCode >= 500) && (response.HttpCode <= 599))
            response.HttpCode = 500;

        ModelResult modelResult = new ModelResult(response.HttpCode, response.IsLockedout);

        // Uses the same success test as ReminderAdd; a body that parses to null is still stored on
        // the result, and only the log line is skipped.
        if ((response.HttpCode != 0) &&
                (response.HttpCode != 401) &&
                (response.HttpCode != 404) &&
                (response.HttpCode != 500))
        {
            Log.d("TEAMGRAM", "cReminders - ReminderDelete - response.Result:" + response.Result);
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .create();

            ModelReminderDelete reminderDelete = gson.fromJson(response.Result, ModelReminderDelete.class);
            if (reminderDelete != null)
                Log.d("TEAMGRAM", "cReminders - ReminderDelete - reminderAdd.Result:" + reminderDelete.Result);

            modelResult.reminderDelete = reminderDelete;
        }

        return modelResult;
    }
}
