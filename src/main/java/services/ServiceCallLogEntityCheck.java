/*
 * Takes a phone number and a call duration from the start intent and looks the number up with
 * TaskCallLogEntityCheck. When the lookup finds a related company or contact, the service either
 * posts a call-log note at once or opens the CallLogPrompt activity, depending on a stored
 * preference. onStartCommand hands each intent to onHandleIntent, which starts the lookup on the
 * thread pool. The lookup's listener decides the outcome and then stops the service. The number
 * and duration travel unchanged from the start intent into the note text or the prompt's extras.
 */
package services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import asynctasks.TaskCallLogEntityCheck;
import asynctasks.TaskPostNote;

import com.syvivik.CallLogPrompt;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import helpers.Config;

import java.util.ArrayList;

import models.ModelPostNoteResult;
import models.ModelRelationChips;
import models.ModelSearchResults;

public class ServiceCallLogEntityCheck extends Service {

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d("TEAMGRAM", "ServiceCallLogEntityCheck - onLowMemory fired");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("TEAMGRAM", "ServiceCallLogEntityCheck - onDestroy fired");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("TEAMGRAM", "ServiceCallLogEntityCheck - onCreate fired");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("TEAMGRAM", "ServiceCallLogEntityCheck - onStartCommand fired");
        onHandleIntent(intent);
        Log.d("TEAMGRAM", "ServiceCallLogEntityCheck - onStartCommand - return START_REDELIVER_INTENT");
        // START_REDELIVER_INTENT makes the system restart the service with the same intent if the
        // process dies before stopSelf, so the lookup for that number runs again.
        return START_REDELIVER_INTENT;
    }

    protected void onHandleIntent(Intent intent) {
        Log.d("TEAMGRAM", "ServiceCallLogEntityCheck - onHandleIntent fired. intent:" + intent);

        // Without an intent there is no number to look up, so the service stops at once instead of
        // starting the task.
        if (intent == null) {
            Log.d("TEAMGRAM", "ServiceCallLogEntityCheck - onHandleIntent - intent is null.");
            stopSelf();
            return;
        }

        final String incomingNumber = intent.getStringExtra("incomingNumber");
        // A missing duration extra becomes 0, and that value is passed as is into the note text or
        // the prompt.
        final long callDuration = intent.getLongExtra("callDuration", 0l);

        final TaskCallLogEntityCheck.AsyncListenerCallLogEntityCheck asyncListener = new TaskCallLogEntityCheck.AsyncListenerCallLogEntityCheck() {
            @Override
            public void onComplete(Boolean result, ModelSearchResults modelSearchResults) {
                Log.d("TEAMGRAM", "ServiceCallLogEntityCheck - asyncListener onComplete - result:" + result);
                // A failed lookup posts nothing and shows nothing; control falls through to
                // stopSelf below.
                if(result){
                    ArrayList<ModelRelationChips> listRelationChips = new ArrayList<>();
                    String foundName = "";
                    Boolean related = false;

                    // The branches below are checked in order and at most one runs. One company
                    // gives a "Party" chip and a name, and one contact with no companies gives an
                    // "Individual" chip and a name. Several companies, or several contacts with no
                    // companies, only set related, so foundName stays "" and the chip list stays
                    // empty. For example, CompaniesFound 3 gives related true, no name and no
                    // chips.
                    if(modelSearchResults != null){
                        if(modelSearchResults.CompaniesFound == 1){
                            // found a company
                            if(modelSearchResults.Companies != null && modelSearchResults.Companies.size() > 0) {
                                // The size check covers a count of 1 with an empty list; in that
                                // case related stays false and nothing is posted or shown.
                                foundName = modelSearchResults.Companies.get(0).Name;
                                listRelationChips.add(new ModelRelationChips(true, "related",
                                        modelSearchResults.Companies.get(0).Id.intValue(), modelSearchResults.Companies.get(0).Name,
                                        "", "Party", ""));
                                related = true;
                                Log.d("TEAMGRAM", "ServiceCallLogEntityCheck - asyncListener onComplete - id:" + modelSearchResults.Companies.get(0).Id + " - name:" + modelSearchResults.Companies.get(0).Name);
                            }
                        }else if(modelSearchResults.CompaniesFound > 1){
                            // found multiple companies
                            related = true;
                        }else if(modelSearchResults.CompaniesFound == 0 && modelSearchResults.ContactsFound > 1) {
                            // didnt find any companies but did find multiple individuals
                            related = true;
                        }else if(modelSearchResults.CompaniesFound == 0 && modelSearchResults.ContactsFound == 1) {
                            // did not find any companies and only found 1 individual
                            if(modelSearchResults.Contacts != null && modelSearchResults.Contacts.size() > 0) {
                                // As with companies, a contact count of 1 with a null or empty
                                // list leaves related false.
                                foundName = modelSearchResults.Contacts.get(0).Name;
                                listRelationChips.add(new ModelRelationChips(true, "related",
                                        modelSearchResults.Contacts.get(0).Id.intValue(), modelSearchResults.Contacts.get(0).Name,
                                        "", "Individual", ""));
                                related = true;
                                Log.d("TEAMGRAM", "ServiceCallLogEntityCheck - asyncListener onComplete - id:" + modelSearchResults.Contacts.get(0).Id + " - name:" + modelSearchResults.Contacts.get(0).Name);
                            }
                        }
                    }

                    // The preference is read each time a lookup completes, so a changed setting
                    // applies to the next call.
                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
                    Config appConfig = new Config(sharedPrefs);
                    Boolean callLogPrompt = appConfig.CallLogPrompt();
                    Log.d("TEAMGRAM", "ServiceCallLogEntityCheck - asyncListener onComplete - callLogPrompt:" + callLogPrompt);

                    // When related is false, neither branch runs, and the service just stops.
                    if(!callLogPrompt && related){
                        // automatically send the post note.. since they have the setting turned off
                        String postNoteBody = "";
                        // foundName is empty only for the ambiguous matches, which then use the
                        // text without a name; both formats take the number and the duration as
                        // arguments.
                        if(foundName.isEmpty())
                            postNoteBody = String.format(getString(R.string.note_calllogtextwithoutrelation), incomingNumber, callDuration);
                        else
                            postNoteBody = String.format(getString(R.string.note_calllogtext), foundName, incomingNumber, callDuration);

                        String jsonNoteBody = null;
                        TaskPostNote.AsyncListenerPostNote postNoteAsyncListener = new TaskPostNote.AsyncListenerPostNote() {
                            @Override
                            public void onComplete(ModelPostNoteResult result) {

                            }
                        };
                        // The chips list holds either nothing or the single matched company or
                        // contact, which is what the note is related to.
                        TaskPostNote taskPostnote = new TaskPostNote(postNoteAsyncListener, MyApplication.getAppContext(),
                                true, 0, postNoteBody, listRelationChips, null,
                                null, null, null, true, 8,
                                false, jsonNoteBody);
                        // execute() puts the note task on AsyncTask's default serial executor,
                        // unlike the lookup task, which uses the thread pool.
                        taskPostnote.execute();
                    }else if(callLogPrompt && related){
                        // user has setting turned on, so we prompt them
                        Intent dialogIntent = new Intent(MyApplication.getAppContext(), CallLogPrompt.class);
                        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
                        // Service context rather than from an Activity.
                        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        dialogIntent.putExtra("foundName", foundName);
                        dialogIntent.putExtra("incomingNumber", incomingNumber);
                        dialogIntent.putExtra("callDuration", callDuration);

                        String jsonRelationChips;
                        // Serialize the object into a string
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                        // The chips travel through the intent as JSON text; an ambiguous match
                        // sends "[]".
                        jsonRelationChips = gson.toJson(listRelationChips);
                        dialogIntent.putExtra("jsonRelationChips", jsonRelationChips);

                        ServiceCallLogEntityCheck.this.startActivity(dialogIntent);
                    }
                }
                Log.d("TEAMGRAM", "ServiceCallLogEntityCheck - asyncListener onComplete - self stopping service");
                // stopSelf runs after every completed lookup, whatever the outcome, so the service
                // lasts only as long as one lookup.
                stopSelf();
            }
        };

        TaskCallLogEntityCheck  task = new TaskCallLogEntityCheck(asyncListener, MyApplication.getAppContext(), incomingNumber);
        // THREAD_POOL_EXECUTOR lets the lookup run alongside other AsyncTasks instead of waiting
        // behind them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses binding.
        return null;
    }
}
