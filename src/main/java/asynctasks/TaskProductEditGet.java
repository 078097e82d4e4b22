/*
 * Loads a product's editable details in the background. doInBackground calls cProduct.EditGet with
 * the stored id; onPostExecute sends a timing hit, hides the progressbar_page indicator inside the
 * caller's view, then either opens the login screen on 401 or calls the listener with a success
 * flag and the details. Unlike the save and delete tasks it shows no dialog and offers no cancel
 * button, and it checks the listener for null before each call.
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
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import controllers.cProduct;

import models.ModelEditProduct;
import models.ModelResult;

//AsyncTask to get controllers.cProduct.EditGet
public class TaskProductEditGet extends AsyncTask<Void, Void, ModelResult> {

    /**
     * May be null; each callback below is guarded, so the task can run without one.
     */
    public AsyncListenerProductEditGet listener;

    // Declare Variables
    private Context ctx;
    /**
     * Must contain a ProgressBar with id progressbar_page, which onPostExecute hides on every
     * outcome.
     */
    private View view;
    private int id;
    private long startTime;

    public TaskProductEditGet(AsyncListenerProductEditGet listener, Context ctx, int id, View view) {

        this.ctx = ctx;
        this.id = id;
        this.view = view;
        setListener(listener);
    }

    public void setListener(AsyncListenerProductEditGet listener) {
        Log.d("TEAMGRAM", "TaskProductEditGet - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Log.d("TEAMGRAM", "TaskProductEditGet - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... params) {

        Log.d("TEAMGRAM", "TaskProductEditGet - doInBackground - calling controllers.Product.EditGet");

        startTime = System.currentTimeMillis();

        // The id is not checked here; whatever value the task was built with is sent as given.
        return cProduct.EditGet(ctx, this.id);
    }

    @Override
    protected void onPostExecute(ModelResult result) {

        // Analytics
        long loadTime = System.currentTimeMillis() - startTime;
        Tracker t = MyApplication.getGaTracker();
        // Same timing scheme as the other product tasks, with variable "ProductEditGet"; the
        // interval starts when the worker begins.
        HitBuilders.TimingBuilder tb = new HitBuilders.TimingBuilder()
                .setCategory("Product")
                .setValue(loadTime)
                .setVariable("ProductEditGet")
                .setLabel(null);
        t.send(tb.build());

        Log.d("TEAMGRAM", "TaskProductEditGet - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        Activity activity = (Activity) ctx;

        // Hidden before the outcome is examined, so the spinner stops on the 401 and error paths
        // as well.
        ProgressBar pb = ((ProgressBar) view.findViewById(R.id.progressbar_page));
        pb.setVisibility(View.GONE);

        // On 401 the login screen opens, marked locked out or not, and the listener is not told.
        if (result.httpCode == 401) {
            Intent i = new Intent(activity, LoginActivity.class);

            if (result.isLockedout)
                i.putExtra("error401locked", true);
            else
                i.putExtra("error401", true);
            activity.startActivity(i);

        } else if (result.httpCode==0) {
            //Snackbar cast from the activity, activity needs a content view
            Snackbar snackbar = Snackbar.make(((Activity) TaskProductEditGet.this.ctx).findViewById(android.R.id.content),
                    activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG);
            snackbar.show();

            if (listener!=null)
                listener.onComplete(false, null);

        } else if (result.httpCode == 500) {
            Snackbar snackbar = Snackbar.make(((Activity) TaskProductEditGet.this.ctx).findViewById(android.R.id.content),
                    activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG);
            snackbar.show();

            if (listener!=null)
                listener.onComplete(false, null);

        } else if (result.httpCode == 404) {
            // A 404 reports failure silently: no snackbar, unlike 0 and 500.
            if (listener!=null)
                listener.onComplete(false, null);

        } else if (result.producteditdetail == null) {
            // Any other code with no details, including non-2xx codes not matched above, is
            // treated as a server error.
            Snackbar snackbar = Snackbar.make(((Activity) TaskProductEditGet.this.ctx).findViewById(android.R.id.content),
                    activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG);
            snackbar.show();

            if (listener!=null)
                listener.onComplete(false, null);

        } else {
            // The id the task was started with is copied onto the returned details, so the caller
            // always gets it back with them; a missing detail is reported as failure above.
            result.producteditdetail.Id = id;
            if (listener!=null)
                listener.onComplete(true, result.producteditdetail);
        }
    }

    /**
     * success is true only when details are non-null; every failure passes null details.
     */
    public interface AsyncListenerProductEditGet {
        void onComplete(Boolean success, ModelEditProduct details);
    }
}
