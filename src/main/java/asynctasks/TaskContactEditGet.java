/*
 * Loads the editable details of one contact on a background thread and tells a listener whether
 * the load succeeded. doInBackground records the start time and calls cContact.EditGet with the
 * stored id. onPostExecute sends a timing hit, hides the page progress bar inside the supplied
 * view, then classifies the HTTP status. A 401 redirects to login without calling the listener,
 * and every other failure calls onComplete(false, null).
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

import controllers.cContact;

import models.ModelEditContact;
import models.ModelResult;

public class TaskContactEditGet extends AsyncTask<Void, Void, ModelResult> {
        /**
         * Every call site checks for null, so the task may run without a listener.
         */
        public AsyncListenerContactEditGet listener;
        private Context ctx;
        private int id;
        /**
         * Must contain a ProgressBar with id progressbar_page. It is hidden before any status is
         * examined, including on the 401 path.
         */
        private View view;
        private long startTime;
        public TaskContactEditGet(AsyncListenerContactEditGet _listener, Context _ctx, int contactId, View _view) {
            ctx = _ctx;
            this.id = contactId;
            this.view = _view;
            this.setListener(_listener);
        }

        public void setListener(AsyncListenerContactEditGet _listener) {
            Log.d("TEAMGRAM","TaskContactEditGet - setListener fired");
            this.listener = _listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("TEAMGRAM", "TaskContactEditGet - onPreExecute fired");
        }

        @Override
        protected ModelResult doInBackground(Void... unused) {
            Log.d("TEAMGRAM", "TaskContactEditGet - doInBackground - calling controllers.Contact.EditGet");
            startTime = System.currentTimeMillis();
            return cContact.EditGet(ctx,id);
        }

        @Override
        protected void onPostExecute(ModelResult result) {
            long loadTime = System.currentTimeMillis() - startTime;
            MyApplication.getGaTracker().send(
                    new HitBuilders.TimingBuilder()
                            .setCategory("Contact")
                            .setValue(loadTime)
                            .setVariable("ContactEditGet")
                            .setLabel(null)
                            .build());
            Log.d("TEAMGRAM", "TaskContactEditGet - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);
            Activity activity = (Activity) ctx;
            ProgressBar progressbar = view.findViewById(R.id.progressbar_page);
            progressbar.setVisibility(View.GONE);
            // This branch has no return, but nothing follows the if chain, so the listener is not
            // called on a 401.
            if (result.httpCode == 401) {
                Intent login = new Intent(activity, LoginActivity.class);
                if (result.isLockedout) {
                    login.putExtra("error401locked",true);
                } else {
                    login.putExtra("error401",true);
                }
                activity.startActivity(login);
            } else if (result.httpCode == 0) {
                Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), ctx.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
                if (listener != null) listener.onComplete(false,null);
                return;
            } else if (result.httpCode == 500) {
                Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), ctx.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
                if (listener != null) listener.onComplete(false,null);
                return;
            } else if (result.httpCode == 404) {
                // 404 fails without a snackbar, unlike 0 and 500.
                if (listener != null) listener.onComplete(false,null);
                return;
            } else if (result.httpCode < 200 || result.httpCode >= 300 || result.contacteditdetail == null) {
                if (listener != null) listener.onComplete(false,null);
                return;
            } else {
                // The requested id is stamped onto the returned details, so callers always receive
                // the id they asked for rather than whatever the response carried. Only a 2xx
                // status with non-null contacteditdetail reaches this branch.
                result.contacteditdetail.Id=id;
                if (listener != null) listener.onComplete(true,result.contacteditdetail);
            }
        }

        public interface AsyncListenerContactEditGet {
            void onComplete(Boolean isSuccess, ModelEditContact contacteditdetail);
        }
    }
