/*
 * Refreshes the domain list from the server through cDomains.Refresh while a blocking progress
 * dialog is shown, then stores the result in shared preferences through Config. The Context given
 * to the constructor is cast to Activity in several places, so it has to be an Activity. On
 * success, onPostExecute unifies the domains with CommonFunctions.unifyDomainList, turns them into
 * JSON with Gson and saves them. It then passes the JSON and result.has2FA to the listener and
 * replaces result.domains with the unified list. On 401 it shows a lockout or auth-failure
 * Snackbar and, if the constructor flag allows, wipes all stored config. 0, 404 and 500 show a
 * Snackbar, and the listener is only called on success.
 */
package asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import controllers.cDomains;

import helpers.CommonFunctions;
import helpers.Config;

import java.util.ArrayList;
import java.util.List;

import models.ModelDomain;

public class TaskDomainRefresh extends AsyncTask<Void, Void, ModelDomain> {
    public AsyncListenerDomainRefresh listener;
    private Context ctx;
    /**
     * The default of true is always overwritten by the constructor. A null flag would only throw
     * when clearPrefs unboxes it on a 401.
     */
    private Boolean clearAuthInfo = true;
    private ProgressDialog dialog;
    private long startTime = 0;

    public TaskDomainRefresh(AsyncListenerDomainRefresh listener, Context c, Boolean pFlag) {
        setListener(listener);
        ctx = c;
        clearAuthInfo = pFlag;
    }

    public void setListener(AsyncListenerDomainRefresh listener) {
        Log.d("TEAMGRAM", "TaskDomainRefresh - setListener fired");
        this.listener = listener;
    }

    public interface AsyncListenerDomainRefresh {
        /**
         * domains is the JSON string exactly as it was saved to Config, not a parsed list, so a
         * listener that needs objects must deserialize it the same way.
         */
        void onComplete(String domains, boolean hasFALevel);
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setMessage(ctx.getString(R.string.refreshingdomainlist));
        dialog.setIndeterminate(true);
        // Cancelling by back or outside touch is turned off, so the negative button is the only
        // way for the user to close the dialog early.
        dialog.setCancelable(false);

        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, ctx.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The status check stops a late button press from cancelling a finished
                        // task. cancel(true) interrupts the worker, and onPostExecute is then
                        // skipped, so nothing is saved and the listener is not called.
                        if (getStatus() != Status.FINISHED) {
                            cancel(true);
                            final Snackbar mSnackBar = Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), ctx.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG);
                            mSnackBar.show();
                        }
                        dialogInterface.dismiss();
                    }
                });

        dialog.show();
    }


    @Override
    protected ModelDomain doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskDomainRefresh - doInBackground - calling controllers.Domain.Refresh");
        startTime = System.currentTimeMillis();
        // The cast throws ClassCastException if the task was built with a non-Activity context.
        ModelDomain result = cDomains.Refresh((Activity) ctx);
        return result;
    }

    @Override
    protected void onPostExecute(ModelDomain result) {
        // Calculating the load time
        long loadTime = System.currentTimeMillis() - startTime;
        // Google Analytics
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("Domain")
                .setValue(loadTime)
                .setVariable("DomainRefresh")
                .setLabel(null)
                .build());
        Log.d("TEAMGRAM", "TaskDomainRefresh - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        Activity a = (Activity) ctx;
        // dismiss the progress dialog after receiving data from API
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Exception e) {
                // nothing
            }
        }

        // The list stays empty on every error branch; it is only replaced on the success branch.
        List<ModelDomain.Domain> domains = new ArrayList<>();

        // manage http state
        if (result.httpCode == 401) {
            // On a 401, the lockout flag only chooses the message. Both cases then go on to
            // clearPrefs.
            if (result.isLockedout) {
                final Snackbar mSnackBar = Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), ctx.getString(R.string.login_lockeduser), Snackbar.LENGTH_LONG);
                mSnackBar.show();
            } else {
                final Snackbar mSnackBar = Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), ctx.getString(R.string.login_auth_failed), Snackbar.LENGTH_LONG);
                mSnackBar.show();
            }
            // clear config data as auth failed
            this.clearPrefs();
        } else if (result.httpCode == 0) {
            final Snackbar mSnackBar = Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), ctx.getString(R.string.noresponse), Snackbar.LENGTH_LONG);
            mSnackBar.show();
        }
        else if (result.httpCode == 404) {
            final Snackbar mSnackBar = Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), ctx.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG);
            mSnackBar.show();
        }
        else if (result.httpCode == 500) {
            final Snackbar mSnackBar = Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), ctx.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG);
            mSnackBar.show();
        }
        else {
            // clean up domain items
            domains = CommonFunctions.unifyDomainList(result);
            // Serialize and save them
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            // The date pattern applies to any Date fields in the domain objects, and the listener
            // receives this exact string, so its parser must use the same format.
            String domainListInString = gson.toJson(domains);
            Log.d("TEAMGRAM", "TaskDomainRefresh - onPostExecute - Saving domain list:" + domainListInString);
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
            Config config = new Config(pref);
            // Saving happens before the listener is called, so a listener that reads Config
            // already sees the new list.
            config.SaveDomainsList(domainListInString);

            // The listener is optional here: without one, the list is still saved.
            if (listener != null) {
                Log.d("TEAMGRAM", "TaskDomainRefresh - calling Listener.onComplete");
                listener.onComplete(domainListInString, result.has2FA);
            }
            // result.domains is overwritten with the unified list only after it has been
            // serialized and saved.
            result.domains.clear();
            result.domains.addAll(domains);
        }
    }

    /**
     * Called only from the 401 branch, and it does nothing unless the constructor flag was true.
     * When it runs, Config.ClearAll wipes every setting that Config keeps in the default
     * preferences.
     */
    private void clearPrefs() {
        // Clean up everything
        if (this.clearAuthInfo) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
            Config config = new Config(pref);
            config.ClearAll();
        }
    }

}
