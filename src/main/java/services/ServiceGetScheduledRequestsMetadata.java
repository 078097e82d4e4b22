/*
 * Runs TaskGetScheduledRequestsMetadata in the background. When the task finishes, the service
 * rebuilds the shared navigation drawer menu and sets the Crashlytics user id from stored account
 * details. onStartCommand forwards each intent to onHandleIntent, which stores a new listener in
 * the field and starts the task on the thread pool. The listener's onComplete does the follow-up
 * work and then stops the service.
 */
package services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import asynctasks.TaskGetScheduledRequestsMetadata;

import com.syvivik.MyApplication;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.image.AuthImageDownloader;

public class ServiceGetScheduledRequestsMetadata extends Service {

    /**
     * Each start overwrites this field, but each task receives its listener reference when it is
     * constructed, so a task that is already running keeps its own listener.
     */
    private TaskGetScheduledRequestsMetadata.AsyncListenerGetScheduledRequestsMetadata asyncListener;

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d("TEAMGRAM", "ServiceGetScheduledRequestsMetadata - onLowMemory fired");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("TEAMGRAM", "ServiceGetScheduledRequestsMetadata - onDestroy fired");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("TEAMGRAM", "ServiceGetScheduledRequestsMetadata - onCreate fired");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("TEAMGRAM", "ServiceGetScheduledRequestsMetadata - onStartCommand fired");
        onHandleIntent(intent);
        Log.d("TEAMGRAM", "ServiceGetScheduledRequestsMetadata - onStartCommand - return START_REDELIVER_INTENT");
        return START_REDELIVER_INTENT;
    }

    protected void onHandleIntent(Intent intent) {
        Log.d("TEAMGRAM", "ServiceGetScheduledRequestsMetadata - onHandleIntent fired. intent:" + intent);

        // A null intent is only logged, because nothing is read from the intent and the task still
        // runs.
        if(intent == null){
            Log.d("TEAMGRAM", "ServiceGetScheduledRequestsMetadata - onHandleIntent - intent is null.");
        }

        asyncListener = new TaskGetScheduledRequestsMetadata.AsyncListenerGetScheduledRequestsMetadata() {
            @Override
            public void onComplete() {
                Log.d("TEAMGRAM", "ServiceGetScheduledRequestsMetadata - asyncListener onComplete");
                // navDrawer is a static field on MyApplication. When it is null, the menu refresh
                // is skipped and only the Crashlytics id below is updated.
                if (MyApplication.navDrawer != null) {
                    Log.d("TEAMGRAM", "ServiceGetScheduledRequestsMetadata - asyncListener onComplete -- MyApplication.navDrawerAccountHeader != null && MyApplication.navDrawer != null");
                    IDrawerItem[] myiDrawerlistitems = CommonFunctions.getMenuArrayasDrawerItem(MyApplication.getAppContext());

                    // Clearing before adding keeps the drawer from holding both the old and the
                    // new entries, and scrolling to position 0 shows the rebuilt list from its
                    // first item.
                    MyApplication.navDrawer.removeAllItems();
                    MyApplication.navDrawer.addItems(myiDrawerlistitems);

                    // scroll the list to the top
                    MyApplication.navDrawer.getRecyclerView().scrollToPosition(0);
                } else {
                    Log.d("TEAMGRAM", "ServiceGetScheduledRequestsMetadata - asyncListener onComplete -- MyApplication.navDrawerAdapter == null");
                }

                // The preferences are read through the static context held by AuthImageDownloader,
                // not through this service.
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(AuthImageDownloader.context);
                Config appConfig = new Config(sharedPrefs);
                String domain = "";
                String email = "";
                String userName = "";
                // The domain part needs both Name and PaidDomain. For example, Name "sales" with
                // PaidDomain true gives "sales - (paid:true)".
                if(appConfig.DomainInfo().Name != null && appConfig.DomainInfo().PaidDomain != null){
                    domain = appConfig.DomainInfo().Name + " - (paid:" + appConfig.DomainInfo().PaidDomain + ")";
                }
                if(appConfig.CurrentIndividual().PrimaryEmail != null)
                    email = appConfig.CurrentIndividual().PrimaryEmail;

                if(domain.isEmpty())
                    userName = appConfig.Username();
                else
                    userName = domain + "/" + email;
                FirebaseCrashlytics.getInstance().setUserId(userName);

                Log.d("TEAMGRAM", "ServiceGetScheduledRequestsMetadata - asyncListener onComplete - self stopping service");
                // The service stops only after the drawer and the Crashlytics id are handled.
                stopSelf();
            }
        };

        // run the task on the thread pool executor
        TaskGetScheduledRequestsMetadata addNoteActivityTask = new TaskGetScheduledRequestsMetadata(asyncListener, MyApplication.getAppContext());
        addNoteActivityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
