/*
 * Likes a note from the noteId and domainId extras of an intent, using cNote on the service's
 * worker thread. On HTTP 200 it reposts the note's notification through NotificationHelper with
 * the flag set to true. The wakeful intent is completed after handling so the starting receiver
 * can release its wake lock.
 */
package gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import controllers.cNote;

import helpers.CommonFunctions;

import models.ModelResult;

/**
 * Likes a note in the background and refreshes its notification on success.
 */
public class LikeIntentService extends IntentService {

    public LikeIntentService() {
        super("LikeIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.d("PUSHLOG", "LikeIntentService onHandleIntent fired");
        Bundle extras = intent.getExtras();
        if (!extras.isEmpty()) {
            Log.d("PUSHLOG", "LikeIntentService onHandleIntent - extras:" + extras.toString());

            // A missing noteId or domainId reads as 0.
            Integer noteId = extras.getInt("noteId", 0);
            Log.d("PUSHLOG", "LikeIntentService onHandleIntent - noteId:" + noteId);

            Integer domainId = extras.getInt("domainId", 0);
            String domainName = CommonFunctions.getDomainNameFromId(getApplicationContext(), domainId);
            Log.d("PUSHLOG", "LikeIntentService onHandleIntent - domainId:" + domainId);

            // No request is made when the domain name comes back empty.
            if (!domainName.isEmpty()) {
                ModelResult result = cNote.Like(getApplicationContext(), domainName, noteId);
                handleResult(result, extras);
            }
        }
        // Release the wake lock held by the receiver that started this service.
        BroadcastReceiver.completeWakefulIntent(intent);
    }

    private void handleResult(ModelResult result, Bundle extras) {
        Log.d("PUSHLOG", "LikeIntentService handleResult - result.httpCode:" + result.httpCode);
        // Any status other than 200 leaves the notification unchanged.
        if (result.httpCode == 200) {
            NotificationHelper.sendNotification(getApplicationContext(), extras, true);
        }
    }
}
