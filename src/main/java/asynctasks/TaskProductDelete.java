/*
 * Deletes one product off the UI thread and reports the outcome through a single callback.
 * onPreExecute shows a blocking progress dialog whose cancel button can stop the task,
 * doInBackground calls cProduct.Delete with the stored id, and onPostExecute closes the dialog,
 * sends a timing hit, picks a snackbar by HTTP code and calls the listener with true only when the
 * response text is "true". The context must be an Activity whose layout holds rl_listviewRow,
 * since every UI step casts it and anchors snackbars on that view.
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
import android.widget.TextView;

import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import controllers.cProduct;

import helpers.Config;

import models.ModelResult;

//AsyncTask to give call controllers.cProduct.Delete
public class TaskProductDelete extends AsyncTask<Void, Void, ModelResult> {

    /**
     * Told whether the delete succeeded; it is not invoked on a 401 or when the task is cancelled.
     */
    public AsyncListenerDeleteProduct listener;

    // Declare Variables
    private Context ctx;
    /**
     * Created in onPreExecute and dismissed either by the cancel button or in onPostExecute.
     */
    private ProgressDialog dialog;

    private int productId;

    /**
     * Set at the start of doInBackground, so the reported time covers the server call and the
     * hand-off back to the UI thread, not the dialog setup.
     */
    private long startTime;

    /**
     * The Integer id is unboxed into an int field here, so a null id throws at construction.
     */
    public TaskProductDelete(AsyncListenerDeleteProduct listener, Context ctx, Integer productId) {
        setListener(listener);
        this.ctx = ctx;
        this.productId = productId;
    }

    public void setListener(AsyncListenerDeleteProduct listener) {
        Log.d("TEAMGRAM", "TaskProductDelete - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {

        // Precondition: ctx must be an Activity; any other Context makes this cast throw before
        // the dialog is built.
        final Activity activity = (Activity) ctx;

        // Create a progressdialog
        dialog = new ProgressDialog(ctx);
        // Set progressdialog title
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        // Set progressdialog message
        dialog.setMessage(ctx.getString(R.string.product_deleting));
        dialog.setIndeterminate(true);
        // Set progressdialog not cancelable
        dialog.setCancelable(false);

        //the cancel button
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {

            // Cancels only a task that has not finished; a cancelled AsyncTask gets onCancelled
            // instead of onPostExecute, so neither the result snackbar nor the listener runs, and
            // this handler dismisses the dialog itself.
            public void onClick(DialogInterface dialog, int which) {

                if (getStatus()!= AsyncTask.Status.FINISHED) {
                    cancel(true);

                    Snackbar snackbar = Snackbar.make(((Activity) TaskProductDelete.this.ctx).findViewById(R.id.rl_listviewRow), activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG);
                    snackbar.show();
                }

                dialog.dismiss();
            }

        });

        dialog.show();
    }

    @Override
    protected ModelResult doInBackground(Void... params) {

        Log.d("TEAMGRAM", "TaskProductDelete - doInBackground - calling controllers.cProduct.Delete");

        startTime = System.currentTimeMillis();

        // Runs on a worker thread; the returned result is handed to onPostExecute on the UI
        // thread.
        return cProduct.Delete(ctx, productId);
    }

    @Override
    protected void onPostExecute(ModelResult result) {

        // Analytics
        long loadTime = System.currentTimeMillis() - startTime;
        // The time runs from doInBackground's start; e.g. a start at 1000 ms and this line at 1450
        // ms sends 450 with category "Product" and variable "ProductDelete".
        Tracker t = MyApplication.getGaTracker();
        HitBuilders.TimingBuilder tb = new HitBuilders.TimingBuilder()
                .setCategory("Product")
                .setValue(loadTime)
                .setVariable("ProductDelete")
                .setLabel(null);
        t.send(tb.build());

        Log.d("TEAMGRAM", "TaskProductDelete - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        Activity activity = (Activity) ctx;

        // Dismiss failures are swallowed so the result handling below still runs; the field is
        // cleared only after a dismiss that does not throw.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
                dialog=null;
            } catch (Exception e) {
            }
        }

        // A 401 opens the login screen, with a separate extra when the account is locked out; the
        // listener is not called on this path.
        if (result.httpCode == 401) {
            Intent i = new Intent(activity, LoginActivity.class);
            if (result.isLockedout)
                i.putExtra("error401locked", true);
            else
                i.putExtra("error401", true);
            activity.startActivity(i);

        } else if (result.httpCode==0) {
            Snackbar snackbar = Snackbar.make(((Activity) TaskProductDelete.this.ctx).findViewById(R.id.rl_listviewRow),
                    activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG);
            snackbar.show();
            listener.onComplete(false);

        } else if (result.httpCode == 404) {
            // Not found is reported with the same text as a refused delete, and the snackbar text
            // may wrap to five lines.
            Log.d("TEAMGRAM", "TaskProductDelete - onPostExecute - result.httpCode:" + result.httpCode + " - msgToShow:" + activity.getString(R.string.product_notdeleted));

            Snackbar snackbar = Snackbar.make(((Activity) TaskProductDelete.this.ctx).findViewById(R.id.rl_listviewRow),
                    activity.getString(R.string.product_notdeleted), Snackbar.LENGTH_LONG);
            TextView tv = (TextView) (snackbar.getView()).findViewById(R.id.snackbar_text);
            tv.setMaxLines(5);
            snackbar.show();
            listener.onComplete(false);

        } else if (result.httpCode == 500) {
             Snackbar snackbar = Snackbar.make(((Activity) TaskProductDelete.this.ctx).findViewById(R.id.rl_listviewRow),
                    activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG);
            snackbar.show();
            listener.onComplete(false);

        } else {
            // Analytics
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
            // Every code other than 401, 0, 404 and 500, including other non-2xx codes, lands
            // here; an event hit with the selected domain as action and the id as label (id 42
            // gives "42") is sent before the outcome is checked.
            Config config = new Config(sp);

            Tracker t2 = MyApplication.getGaTracker();
            HitBuilders.EventBuilder eb = new HitBuilders.EventBuilder()
                    .setCategory("ProductDelete")
                    .setAction(config.SelectedDomain())
                    .setLabel(String.valueOf(productId));
            t2.send(eb.build());

            // Success rests only on the response text: the exact string "true" reports a deletion,
            // and any other text reports failure.
            if (result.resulttext.equals("true")) {
                Snackbar snackbar = Snackbar.make(((Activity) TaskProductDelete.this.ctx).findViewById(R.id.rl_listviewRow),
                        activity.getString(R.string.product_deleted), Snackbar.LENGTH_LONG);
                snackbar.show();
                listener.onComplete(true);

            } else {
                Snackbar snackbar = Snackbar.make(((Activity) TaskProductDelete.this.ctx).findViewById(R.id.rl_listviewRow),
                        activity.getString(R.string.product_notdeleted), Snackbar.LENGTH_LONG);
                TextView tv = (TextView) (snackbar.getView()).findViewById(R.id.snackbar_text);
                tv.setMaxLines(5);
                snackbar.show();
                listener.onComplete(false);
            }
        }

    }

    /**
     * The Boolean passed by this task is never null: true on a confirmed delete, false on every
     * reported failure.
     */
    public interface AsyncListenerDeleteProduct {
        void onComplete(Boolean result);
    }
}
