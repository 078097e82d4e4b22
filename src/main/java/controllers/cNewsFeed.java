/*
 * Fetches one page of timeline notes, scoped either by an entity id or by an orgbox id. Optional
 * filters narrow it by parent, notification type, relations and dates. The URL is built step by
 * step from the arguments and sent as an authenticated POST, and the status is folded as in the
 * other fetches. A usable body is parsed into ModelNewsFeed. The page count, total count and
 * current individual id are then copied onto the ModelResult.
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
import helpers.Crashlytics;
import helpers.http.WebRequest;

import models.ModelNewsFeed;
import models.ModelResponse;
import models.ModelResult;

public class cNewsFeed
{
    public static ModelResult Get(Context activity, int page, int pageSize, int id, Integer perentId, Integer notificationType, boolean noRelations, String startDate, String endDate, int orgboxId)
    {
        Log.d("TEAMGRAM", "cNewsFeed - Get fired");

        // A null context is only logged; the method carries on and still passes it to the
        // preference lookup.
        if (activity == null) {
            Crashlytics.log("E", "TEAMGRAM", "cNewsFeed Get fired - activity == null");
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        Config config = new Config(settings);

        // Here a missing parent id is sent as fid=-1, not as 0 as in the contact listing.
        int fid = perentId == null ? -1 : perentId.intValue();

        String url = String.format("https://api.teamgram.com/%s/Notes/TimeLine?page=%s&pagesize=%s&fid=%s", config.SelectedDomain(), page, pageSize, fid);

        // An orgboxId above zero replaces id. With orgboxId 7 the URL gets &orgboxId=7 and no id;
        // with orgboxId 0 and id 5 it gets &id=5.
        if (orgboxId > 0) {
            url += "&orgboxId=" + orgboxId;
        } else {
            url += "&id=" + id;
        }

        if (notificationType != null) {
            url += "&nType=" + notificationType;
        }

        // Only a true flag is sent, and it appears as &noRel=true; false adds nothing to the URL.
        if (noRelations) {
            url += "&noRel=" + noRelations;
        }

        // Dates are appended as given when non-empty; TextUtils.isEmpty also skips null values.
        if (!TextUtils.isEmpty(startDate)) {
            url += "&startDate=" + startDate;
        }

        if (!TextUtils.isEmpty(endDate)) {
            url += "&endDate=" + endDate;
        }

        ModelResponse modelResponse = new WebRequest(url, WebRequest.PostType.POST, config.Username(), config.Password()).Get2();

        if (modelResponse.HttpCode >= 400 && modelResponse.HttpCode <= 499) {
            if (modelResponse.HttpCode != 401 && modelResponse.HttpCode != 404) {
                modelResponse.HttpCode = 404;
            }
        }
        if (modelResponse.HttpCode >= 500 && modelResponse.HttpCode <= 599) {
            modelResponse.HttpCode = 500;
        }

        ModelResult modelResult = new ModelResult(modelResponse.HttpCode, modelResponse.IsLockedout);

        // only parse the body when the request produced a usable response
        if (modelResponse.HttpCode != 401 &&
            modelResponse.HttpCode != 404 &&
            modelResponse.HttpCode != 0 &&
            modelResponse.HttpCode != 500) {

            ModelNewsFeed newsfeed = null;
            int noteCount = 0;
            int noteTotalCount = 0;
            int currentIndividualId = 0;

            Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            .create();

            newsfeed = gson.fromJson(modelResponse.Result, ModelNewsFeed.class);
            if (newsfeed != null) {
                // A missing Notes list counts as zero, while the total and the individual id are
                // read straight from the model.
                noteCount = (newsfeed.Notes == null ? 0 : newsfeed.Notes.size());
                noteTotalCount = newsfeed.NoteTotalCount.intValue();
                currentIndividualId = newsfeed.CurrentIndividualId;
            }

            Log.d("TEAMGRAM", "cNewsFeed - Get - exiting");

            modelResult.newsfeed = newsfeed;
            modelResult.noteTotalCount = noteTotalCount;
            modelResult.noteCount = noteCount;
            modelResult.currentIndividualId = currentIndividualId;
        }

        return modelResult;
    }
}
