/*
 * Loads a company's editable record off the UI thread and hands it to a listener. doInBackground
 * calls cCompany.EditGet with the stored id. onPostExecute then runs on the UI thread: it sends
 * the elapsed time to the analytics tracker, hides the page progress bar, and turns the HTTP code
 * into a login redirect, a snackbar or a listener callback. The context passed in must be an
 * Activity, because onPostExecute casts it to one.
 */
package asynctasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;

import controllers.cCompany;

import models.ModelEditCompany;
import models.ModelResult;

/**
 * Takes no input and publishes no progress; the ModelResult returned by doInBackground is handed
 * to onPostExecute.
 */
public class TaskCompanyEditGet extends AsyncTask<Void, Void, ModelResult> {

    /**
     * Public and replaceable through setListener, so a caller can swap or clear the receiver
     * before the task finishes; every callback site checks it for null.
     */
    public AsyncListenerCompanyEditGet listener;

    /**
     * On every failure path the company argument is null, so a receiver only needs to read it when
     * success is true.
     */
    public interface AsyncListenerCompanyEditGet {
        void onComplete(Boolean success, ModelEditCompany company);
    }

    private Context ctx;
    private int id;
    private View view;
    /**
     * Written on the worker thread in doInBackground and read later in onPostExecute, so the
     * timing covers the controller call and the hand-back to the UI thread.
     */
    private long startTime;

    /**
     * ctx is later cast to Activity and view is searched for the progress bar, so neither may be
     * null, and ctx must actually be an Activity.
     */
    public TaskCompanyEditGet(AsyncListenerCompanyEditGet listener, Context ctx, int id, View view) {
        this.ctx = ctx;
        this.id = id;
        this.view = view;
        setListener(listener);
    }

    public void setListener(AsyncListenerCompanyEditGet listener) {
        Log.d("TEAMGRAM", "TaskCompanyEditGet - setListener fired");

        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

        Log.d("TEAMGRAM", "TaskCompanyEditGet - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... params) {

        Log.d("TEAMGRAM", "TaskCompanyEditGet - doInBackground - calling controllers.Company.EditGet");
        startTime = System.currentTimeMillis();

        // Runs on the background thread; any UI work has to wait for onPostExecute.
        return cCompany.EditGet(ctx, id);
    }

    @Override
    protected void onPostExecute(ModelResult result) {

        // Example: if the stamp was 10000 and the clock now reads 10350, loadTime is 350 ms, which
        // is sent as the timing value.
        final long loadTime = (System.currentTimeMillis() - startTime);
        HitBuilders.TimingBuilder builder = new HitBuilders.TimingBuilder()
                .setCategory("Company")
                .setValue(loadTime)
                .setVariable("CompanyEditGet")
                .setLabel(null);
        MyApplication.getGaTracker().send(builder.build());

        Log.d("TEAMGRAM", "TaskCompanyEditGet - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        // Get reference to Activity in order to access the resources:
        final Activity ctx = ((Activity) this.ctx);

        // The progress bar is optional in this layout, hence the null check before hiding it.
        ProgressBar pb = view.findViewById(R.id.progressbar_page);
        if (pb != null) pb.setVisibility(View.GONE);

        // 401 - Unauthorized
        if (result.httpCode == 401) {
            // Redirect to LoginActivity:
            Intent intent = new Intent (ctx, LoginActivity.class);
            // A locked-out account and a plain authorization failure get different extras. This
            // branch never calls the listener, so the receiver hears nothing on 401.
            if (result.isLockedout)
                intent.putExtra("error401locked", true);
            else
                intent.putExtra("error401", true);
            ctx.startActivity(intent);
        }
        // 0 - No response at all:
        else if (result.httpCode == 0) {
            Snackbar.make(ctx.findViewById(android.R.id.content), ctx.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
            // Code 0 stands for no response at all.
            if (this.listener != null) this.listener.onComplete(false, null);
        }
        // 500 - Server error:
        else if (result.httpCode == 500) {
            Snackbar.make(ctx.findViewById(android.R.id.content), ctx.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            if (this.listener != null) this.listener.onComplete(false, null);
        }
        // 404 - Object not found:
        else if (result.httpCode == 404) {
            // A missing record is reported to the listener without a snackbar.
            if (this.listener != null) this.listener.onComplete(false, null);
        }
        // 200 and other:
        else {
            // The server's edit model is stamped with the requested id, so the listener always
            // sees the id this task was started with. This branch also runs for any code other
            // than 0, 401, 404 and 500; a non-2xx code or a missing edit model is a failure.
            if (result.httpCode < 200 || result.httpCode >= 300 || result.companyeditdetail == null) {
                // Example: a 403 falls into this branch, fails the 200-299 range check, and ends
                // with this message and a failed callback. A 204 that carries an edit model passes
                // through to success.
                Snackbar.make(ctx.findViewById(android.R.id.content), ctx.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
                if (this.listener != null) this.listener.onComplete(false, null);
                // Returning here skips the id stamping and the success callback.
                return;
            }
            result.companyeditdetail.Id = this.id;

            if (this.listener != null) this.listener.onComplete(true, result.companyeditdetail);
        }
    }

}
