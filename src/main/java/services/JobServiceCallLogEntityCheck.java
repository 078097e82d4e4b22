/*
 * Runs after a ringing call ends. It looks up the caller's number, decides whether the number
 * matches a known company or contact, then either posts a call note directly or opens a prompt
 * activity. onRunJob reads the number and duration from the extras, starts TaskCallLogEntityCheck
 * from a new thread and returns SUCCESS at once. All the decisions happen later, in the listener's
 * onComplete. The CallLogPrompt setting chooses between the automatic note and the prompt, and
 * when no relation is found nothing is done.
 */
package services;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;

import asynctasks.TaskCallLogEntityCheck;
import asynctasks.TaskPostNote;

import com.syvivik.CallLogPrompt;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import helpers.Config;

import java.util.ArrayList;

import models.ModelPostNoteResult;
import models.ModelRelationChips;
import models.ModelSearchResults;

public class JobServiceCallLogEntityCheck extends Job {
    public static final String TAG = "JobServiceCallLogEntityCheck";

    @Override
    @NonNull
    protected Job.Result onRunJob(@NonNull Job.Params params) {
        PersistableBundleCompat extras = params.getExtras();
        // The defaults are an empty string and 0 when a key is absent; the keys match those the
        // phone-state listener puts.
        final String incomingNumber = extras.getString("incomingNumber", "");
        final long callDuration = extras.getLong("callDuration", 0);

        TaskCallLogEntityCheck.AsyncListenerCallLogEntityCheck asyncListener = new TaskCallLogEntityCheck.AsyncListenerCallLogEntityCheck() {
            @Override
            public void onComplete(final Boolean result, final ModelSearchResults searchResults) {
                Log.d("TEAMGRAM", "JobServiceCallLogEntityCheck - asyncListener onComplete - result:" + result);

                // A false result means the search failed, and nothing is posted or shown.
                if(result) {
                    Boolean relation = false;
                    String foundName = "";
                    ArrayList<ModelRelationChips> relations = new ArrayList<>();

                    // The relation rules are as follows. Exactly one company links the note to
                    // that company, and no company with exactly one contact links it to that
                    // contact. Several companies, or no company and several contacts, count as a
                    // match with no name and no chip. For example, CompaniesFound=0 and
                    // ContactsFound=3 set relation with foundName empty. Null results leave
                    // relation false.
                    if(searchResults != null) {
                        if(searchResults.CompaniesFound == 1){
                            // If the count says one but the list is null or empty, relation stays
                            // false.
                            if(searchResults.Companies != null && searchResults.Companies.size() > 0) {
                                relation = true;
                                foundName = searchResults.Companies.get(0).Name;
                                // The chip type is "Party" for a company and "Individual" for a
                                // contact, and it is the only entry in relations.
                                relations.add(new ModelRelationChips(true, "related", searchResults.Companies.get(0).Id, searchResults.Companies.get(0).Name, "", "Party", ""));
                                Log.d("TEAMGRAM", "JobServiceCallLogEntityCheck - asyncListener onComplete" + " - id:" + searchResults.Companies.get(0).Id + " - name:" + searchResults.Companies.get(0).Name);
                            }
                        }else if(searchResults.CompaniesFound > 1){
                            relation = true;
                        }else if(searchResults.CompaniesFound == 0 && searchResults.ContactsFound > 1) {
                            relation = true;
                        }else if(searchResults.CompaniesFound == 0 && searchResults.ContactsFound == 1) {
                            if(searchResults.Contacts != null && searchResults.Contacts.size() > 0) {
                                relation = true;
                                foundName = searchResults.Contacts.get(0).Name;
                                relations.add(new ModelRelationChips(true, "related", searchResults.Contacts.get(0).Id, searchResults.Contacts.get(0).Name, "", "Individual", ""));
                                Log.d("TEAMGRAM", "JobServiceCallLogEntityCheck - asyncListener onComplete" + " - id:" + searchResults.Contacts.get(0).Id + " - name:" + searchResults.Contacts.get(0).Name);
                            }
                        }else {
                            relation = false;
                        }
                    }

                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
                    Config mConfig = new Config(settings);
                    // The setting is read when the search completes, not when the job starts.
                    Boolean _callLogPrompt = mConfig.CallLogPrompt();
                    Log.d("TEAMGRAM", "JobServiceCallLogEntityCheck - asyncListener onComplete - callLogPrompt:" + _callLogPrompt);

                    // With the setting off, the note is built and posted in the background; with
                    // it on, the data goes to the prompt activity instead.
                    if(!_callLogPrompt && relation) {
                        String noteText = "";

                        // There are four templates: with or without a found name, each with or
                        // without a duration. A duration of 0 (a missed call, or one under a
                        // second) picks the shorter form. For example, a found name and 45 seconds
                        // use note_calllogtext with the name, the number and "45".
                        if(foundName.isEmpty()) {
                            if(callDuration > 0) {
                                String message = String.format(MyApplication.getAppContext().getString(R.string.note_calllogtextwithoutrelation), incomingNumber, String.valueOf(callDuration));
                                noteText = message;
                            }else {
                                String message = String.format(MyApplication.getAppContext().getString(R.string.note_calllogtextwithoutrelationwithoutduration), incomingNumber);
                                noteText = message;
                            }
                        }else {
                            if(callDuration > 0) {
                                String message = String.format(MyApplication.getAppContext().getString(R.string.note_calllogtext), foundName, incomingNumber, String.valueOf(callDuration));
                                noteText = message;
                            }else {
                                String message = String.format(MyApplication.getAppContext().getString(R.string.note_calllogtextwithoutduration), foundName, incomingNumber);
                                noteText = message;
                            }
                        }

                        TaskPostNote.AsyncListenerPostNote asyncListene = new TaskPostNote.AsyncListenerPostNote() {
                            public void onComplete(final ModelPostNoteResult result) {
                            }
                        };

                        TaskPostNote posttask = new TaskPostNote(asyncListene, MyApplication.getAppContext(),
                                true, 0, noteText, relations, null, null, null, null, true, 8, false, null);
                        posttask.execute();
                    }else if(_callLogPrompt && relation) {
                        Intent callLogPromptIntent = new Intent(MyApplication.getAppContext(), CallLogPrompt.class);
                        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
                        // the application context rather than from an activity.
                        callLogPromptIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        callLogPromptIntent.putExtra("foundName", foundName);
                        callLogPromptIntent.putExtra("incomingNumber", incomingNumber);
                        callLogPromptIntent.putExtra("callDuration", callDuration);

                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                        // The relations are passed as a JSON string in the intent; an empty list
                        // becomes "[]".
                        String jsonRelationChips = gson.toJson(relations);
                        callLogPromptIntent.putExtra("jsonRelationChips", jsonRelationChips);

                        MyApplication.getAppContext().startActivity(callLogPromptIntent);
                    }
                }
            }
        };

        // onRunJob does not wait for the lookup, so the job is reported as successful before the
        // search finishes.
        Thread t = new Thread(new Runnable() {
            public void run() {
                TaskCallLogEntityCheck task = new TaskCallLogEntityCheck(asyncListener, MyApplication.getAppContext(), incomingNumber);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }); t.start();

        return Result.SUCCESS;
    }

    /**
     * Queues one immediate run with the given extras; the job library later builds the job through
     * JobCreator using TAG.
     */
    public static void scheduleJob(PersistableBundleCompat bundle) {
        new JobRequest.Builder(JobServiceCallLogEntityCheck.TAG)
                .setExtras(bundle)
                .startNow()
                .build()
                .schedule();
    }
}
