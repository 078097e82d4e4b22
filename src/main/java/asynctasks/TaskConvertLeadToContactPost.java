/*
 * Sends the lead-to-contact conversion form, with its optional deal fields, to the server off the
 * UI thread under a modal progress dialog, then reports to an AsyncListenerConvertLeadPost. The
 * constructor copies every form value into fields. doInBackground passes all of them in one call
 * to cLeads.ConvertLeadToContactPost and times it. onPostExecute dismisses the dialog, logs a
 * timing hit and branches on the HTTP code. Only a 2xx status counts as success, and a 401 sends
 * the user to the login screen without calling the listener. Cancelling from the dialog ends the
 * task with no callback, because onCancelled is not overridden. The context must be an Activity.
 */
package asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;

import controllers.cLeads;

import models.ModelLeadConvertPost;
import models.ModelResult;

public class TaskConvertLeadToContactPost extends AsyncTask<Void, Void, ModelResult> {

    /**
     * Written on the worker thread in doInBackground and read on the UI thread in onPostExecute;
     * AsyncTask makes the value visible across that hand-off.
     */
    private long startTime;
    private Context ctx;
    private ProgressDialog dialog;
    public AsyncListenerConvertLeadPost listener;
    private int owner_id;
    private int id;
    /**
     * createDeal and the opportunity fields below are forwarded together whatever createDeal
     * holds; this class applies no rule that links them.
     */
    private boolean createDeal;
    private String opportunityname;
    private int iStatus;
    private int iStage;
    /**
     * The boxed types let a caller pass null for values the form left empty. No check is made here
     * before they are forwarded.
     */
    private Integer iCustomStage;
    private Integer iProbability;
    private Double amount;
    private Integer opportunityCurrencyId;
    private String expectingclosingdateValue;
    private String lostreason;
    private String lostreasonDetail;
    private Double amountRealized;
    private Integer opportunityRealizedCurrencyId;
    /**
     * These three flags become the last three controller arguments, in the order address, email,
     * phone.
     */
    private boolean contactInfoAddressAddToCompany;
    private boolean contactInfoEmailAddToCompany;
    private boolean contactInfoPhoneAddToCompany;
    private FragmentManager fragmentManager;

    /**
     * Three parameters are stored under different field names: istatus becomes iStatus,
     * opportunityIsoId becomes opportunityCurrencyId, and opportunityRealizedIsoId becomes
     * opportunityRealizedCurrencyId. Callers must follow this signature, not the field names.
     */
    public TaskConvertLeadToContactPost(AsyncListenerConvertLeadPost listener, Context ctx, int owner_id, int id, boolean createDeal, String opportunityname,
                                        int istatus, int iStage, Integer iCustomStage, Integer iProbability, Double amount, Integer opportunityIsoId,
                                        String expectingclosingdateValue, String lostreason, String lostreasonDetail, Double amountRealized,
                                        Integer opportunityRealizedIsoId,
                                        boolean contactInfoAddressAddToCompany, boolean contactInfoEmailAddToCompany, boolean contactInfoPhoneAddToCompany) {
        this.ctx = ctx;
        this.id = id;

        setListener(listener);
        this.fragmentManager = fragmentManager;

        this.createDeal = createDeal;
        this.opportunityname = opportunityname;
        this.iStatus = istatus;
        this.iStage = iStage;
        this.iCustomStage = iCustomStage;
        this.iProbability = iProbability;
        this.amount = amount;
        this.opportunityCurrencyId = opportunityIsoId;
        this.expectingclosingdateValue = expectingclosingdateValue;
        this.lostreason = lostreason;
        this.lostreasonDetail = lostreasonDetail;
        this.amountRealized = amountRealized;
        this.opportunityRealizedCurrencyId = opportunityRealizedIsoId;
        this.owner_id = owner_id;
        this.contactInfoAddressAddToCompany = contactInfoAddressAddToCompany;
        this.contactInfoEmailAddToCompany = contactInfoEmailAddToCompany;
        this.contactInfoPhoneAddToCompany = contactInfoPhoneAddToCompany;
    }

    public void setListener(AsyncListenerConvertLeadPost listener) {
        Log.d("TEAMGRAM", "TaskConvertLeadToContactPost - setListener fired");

        this.listener = listener;
    }

    protected void onPreExecute() {
        super.onPreExecute();

        Log.d("TEAMGRAM", "TaskConvertLeadToContactPost - onPreExecute fired");

        final Activity activity = (Activity) ctx;

        dialog = new ProgressDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setIndeterminate(true);
        // Only the negative button can close the dialog early, because back presses and outside
        // taps are ignored.
        dialog.setCancelable(false);
        DialogInterface.OnClickListener cancelButtonClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // A finished task is left alone and the button only dismisses. Otherwise
                // cancel(true) interrupts the worker, and onPostExecute will not run.
                if(getStatus() != Status.FINISHED){
                    cancel(true);

                    Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        };
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), cancelButtonClickListener);
        dialog.show();
    }

    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskConvertLeadToContactPost - doInBackground - calling controllers.cLeads.ConvertLeadToContactPost");

        startTime = System.currentTimeMillis();
        // The argument order must match the controller's signature exactly. Many neighbouring
        // values share a type (int, Integer, Double, boolean), so a swapped pair would still
        // compile and send wrong data.
        return cLeads.ConvertLeadToContactPost(ctx, owner_id, id, createDeal, opportunityname, iStatus, iStage, iCustomStage, iProbability, amount, opportunityCurrencyId,
                expectingclosingdateValue, lostreason, lostreasonDetail, amountRealized, opportunityRealizedCurrencyId, contactInfoAddressAddToCompany, contactInfoEmailAddToCompany, contactInfoPhoneAddToCompany);
    }

    protected void onPostExecute(final ModelResult result) {
        //GOOGLE ANALYTICS LOAD TIME REPORTING
        long loadTime = System.currentTimeMillis() - startTime;
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder().setCategory("Lead").setValue(loadTime).setVariable("CreateContactFromLeadPost").setLabel(null).build());

        Log.d("TEAMGRAM", "TaskConvertLeadToContactPost - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        final Activity activity = (Activity) ctx;
        if (dialog != null) {
            // Guarded because the dialog may already have been dismissed by the cancel button; any
            // exception from a detached window is ignored.
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                    dialog = null;
                } catch (Exception e) { }
            }
        }

        // 401: the user has to log in again
        if(result.httpCode == 401) {
            Intent intent = new Intent(activity, LoginActivity.class);
            // isLockedout chooses which extra the login screen gets, so it can show a
            // locked-account message instead of a plain re-login.
            if (result.isLockedout)
                intent.putExtra("error401locked", true);
            else
                intent.putExtra("error401", true);
            activity.startActivity(intent);
            // Leaving for the login screen ends the flow here, so the listener is not notified.
            return;
        }
        else if (result.httpCode == 0) {
            // no connection
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
            if (listener != null)
                listener.onComplete(false, null);
            return;
        }
        else if(result.httpCode == 500) {
            // 500 Internal server error
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            if (listener != null)
                listener.onComplete(false, null);
            return;
        }
        else if (result.httpCode == 404) {
            // 404 Not Found
            if (listener != null)
                listener.onComplete(false, null);
            // A 404 gets no snackbar, only the failed callback.
            return;
        }
        else if (result.httpCode < 200 || result.httpCode >= 300) {
            // any other non-2xx status: the server refused the request
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            // For example, a 302 or a 403 lands here and gets a snackbar plus a failed callback.
            // The response body is not checked, so a 2xx passes even when convertLeadPost is null.
            if (listener != null)
                listener.onComplete(false, null);
            return;
        }

        // Only 2xx statuses reach here as success. This throws NullPointerException if the
        // listener was set to null.
        listener.onComplete(true, result.convertLeadPost);
    }

    /**
     * Receives success false with a null result on each handled error, and success true with the
     * parsed ModelLeadConvertPost for a 2xx.
     */
    public interface AsyncListenerConvertLeadPost {
        public void onComplete(Boolean success, ModelLeadConvertPost result);
    }
}
