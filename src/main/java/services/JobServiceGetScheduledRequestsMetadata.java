/*
 * Fetches scheduled-request metadata in the background, then rebuilds the navigation drawer's
 * items if the drawer exists and sets the crash-reporting user id from stored settings. onRunJob
 * starts TaskGetScheduledRequestsMetadata from a new thread and returns SUCCESS without waiting.
 * The listener's onComplete does the drawer and user-id work after the task ends.
 */
package services;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;

import asynctasks.TaskGetScheduledRequestsMetadata;

import com.syvivik.MyApplication;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.image.AuthImageDownloader;

public class JobServiceGetScheduledRequestsMetadata extends Job {
    public static final String TAG = "JobServiceGetScheduledRequestsMetadata";

    @Override
    @NonNull
    protected Result onRunJob(@NonNull Params params) {
        TaskGetScheduledRequestsMetadata.AsyncListenerGetScheduledRequestsMetadata asyncListener = new TaskGetScheduledRequestsMetadata.AsyncListenerGetScheduledRequestsMetadata() {
            @Override
            public void onComplete() {
                Log.d("TEAMGRAM", "JobServiceGetScheduledRequestsMetadata - asyncListener onComplete");

                // navDrawer is a static field; when it is null the menu refresh is skipped, but
                // the user id is still set.
                if(MyApplication.navDrawer != null) {
                    Log.d("TEAMGRAM", "JobServiceGetScheduledRequestsMetadata - asyncListener onComplete -- MyApplication.navDrawerAccountHeader != null && MyApplication.navDrawer != null");

                    IDrawerItem[] mainItems = CommonFunctions.getMenuArrayasDrawerItem(MyApplication.getAppContext());
                    // The items are cleared before the new ones are added, so the menu is replaced
                    // rather than appended to, and the list then scrolls back to the top.
                    MyApplication.navDrawer.removeAllItems();
                    MyApplication.navDrawer.addItems(mainItems);
                    MyApplication.navDrawer.getRecyclerView().scrollToPosition(0);}
                else {
                    Log.d("TEAMGRAM", "JobServiceGetScheduledRequestsMetadata - asyncListener onComplete -- MyApplication.navDrawerAdapter == null");
                }

                // This step depends on AuthImageDownloader.context having been set beforehand.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AuthImageDownloader.context);
                Config config = new Config(prefs);

                String userId = "";
                String company = "";
                String userEmail= "";
                // The company label is built only when both the name and the paid value are
                // present; DomainInfo() and CurrentIndividual() must return non-null objects.
                if(config.DomainInfo().Name != null && config.DomainInfo().PaidDomain != null)
                    company = config.DomainInfo().Name + " - (paid:"+config.DomainInfo().PaidDomain+")";

                if(config.CurrentIndividual().PrimaryEmail != null)
                    userEmail = config.CurrentIndividual().PrimaryEmail;

                if(company.isEmpty())
                    userId = config.Username();
                else
                    userId =  company + "/" + userEmail;

                FirebaseCrashlytics.getInstance().setUserId(userId);
            }
        };

        Thread t = new Thread(new Runnable() {
            public void run() {
                TaskGetScheduledRequestsMetadata task = new TaskGetScheduledRequestsMetadata(asyncListener, MyApplication.getAppContext());
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }); t.start();

        return Result.SUCCESS;
    }

    /**
     * Queues one immediate run with no extras.
     */
    public static void scheduleJob() {
        new JobRequest.Builder(JobServiceGetScheduledRequestsMetadata.TAG)
                .startNow()
                .build()
                .schedule();
    }
}
