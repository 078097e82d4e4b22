/*
 * Deletes one company by id in the background behind a blocking progress dialog and reports a
 * yes/no outcome to the listener. doInBackground calls cCompany.Delete with the stored id.
 * onPostExecute records timing, closes the dialog, and turns the HTTP code and result text into a
 * Snackbar plus onComplete(true) or onComplete(false). Each error branch calls the listener itself
 * rather than sharing one final call. The Context must be an Activity, because both UI callbacks
 * cast it.
 */
package asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;

import controllers.cCompany;

import helpers.Config;

import models.ModelResult;

public class TaskCompanyDelete extends AsyncTask<Void, Void, ModelResult> {
    public AsyncListenerDeleteCompany listener;
    private Context ctx;
    private int companyId;
    private ProgressDialog dialog;
    private long startTime;

    /**
     * pCompanyId is unboxed into the int field, so a null id throws NullPointerException here.
     */
    public TaskCompanyDelete(final AsyncListenerDeleteCompany pListener, Context pContext, Integer pCompanyId){
        setListener(pListener);
        ctx = pContext;
        companyId = pCompanyId;
    }
    public interface AsyncListenerDeleteCompany{
        void onComplete(Boolean success);
    }
    public void setListener (final AsyncListenerDeleteCompany pListener){
        Log.d("TEAMGRAM", "TaskCompanyDelete - setListener fired");
        listener = pListener;
    }

    @Override
    protected void onPreExecute(){
        final Activity activity = (Activity) ctx;
        dialog = new ProgressDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setMessage(ctx.getString(R.string.company_deleting));
        dialog.setIndeterminate(true);
        // Back press cannot close the dialog; only the negative button can.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // A click after completion only dismisses the dialog. Otherwise cancel(true) makes
                // AsyncTask call onCancelled instead of onPostExecute, so the listener gets no
                // result.
                if(getStatus() == Status.FINISHED){
                }else {
                    cancel(true);
                    Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi),
                            Snackbar.LENGTH_LONG).show();
                }
                dialogInterface.dismiss();
            }
        });

        dialog.show();
    }
    @Override
    protected ModelResult doInBackground(Void... voids) {
        Log.d("TEAMGRAM", "TaskCompanyDelete - doInBackground - calling controllers.cCompany.Delete");
        startTime = System.currentTimeMillis();
        // The id is the only input. The returned ModelResult carries both the HTTP code and the
        // result text checked below.
        return cCompany.Delete(ctx, companyId);
    }

    @Override
    protected void onPostExecute(ModelResult response) {
        // Milliseconds from the start of the Delete call to this UI callback, sent under the
        // CompanyDelete variable.
        long loadTime = System.currentTimeMillis() - startTime;
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("Company")
                .setValue(loadTime)
                .setVariable("CompanyDelete")
                .setLabel(null)
                .build());

        Log.d("TEAMGRAM", "TaskCompanyDelete - onPostExecute - result.httpCode:" + response.httpCode + " - loadTime:" + loadTime);
        Activity activity=(Activity)ctx;

        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
                dialog=null;
            } catch (Exception e) {
                // nothing
            }
        }
        // The 401 redirect to login returns early, so the listener hears nothing for this outcome.
        if (response.httpCode == 401) {
            Intent intent = new Intent(activity, LoginActivity.class);
            if (response.isLockedout)
                intent.putExtra("error401locked", true);
            else
                intent.putExtra("error401", true);
            ctx.startActivity(intent);
            return;
        } else if (response.httpCode == 0) {
            // Codes 0, 404 and 500 each show a message and report false. A 404 is shown as "not
            // deleted" rather than as a server error.
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
            listener.onComplete(false);
        } else if (response.httpCode == 404) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.company_notdeleted), Snackbar.LENGTH_LONG).show();
            listener.onComplete(false);
        } else if (response.httpCode == 500) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            listener.onComplete(false);
        } else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            Config cfg=new Config(prefs);
            // The deleted company's id is sent as the event label, so deletions can be told apart
            // in analytics.
            MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory("CompanyDelete").setAction(cfg.SelectedDomain()).setLabel(String.valueOf(companyId)).build());
            // Success needs both a non-error code and a result text of exactly "true". For
            // example, code 200 with "false" or "TRUE" reports that the company was not deleted.
            if (response.resulttext.equals("true")) {
                Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.company_deleted), Snackbar.LENGTH_LONG).show();
                listener.onComplete(true);
            } else {
                Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.company_notdeleted), Snackbar.LENGTH_LONG).show();
                listener.onComplete(false);
            }
        }
    }
}
