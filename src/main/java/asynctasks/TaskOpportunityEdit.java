/*
 * Saves edits to an existing opportunity off the main thread. The constructor captures every field
 * value, and onPreExecute shows a progress dialog that cannot be dismissed by back or outside
 * touch. doInBackground hands all values to cOpportunity.EditPost. onPostExecute closes the
 * dialog, records timing and outcome with the analytics tracker, shows the status to the user and
 * passes the server's reply to the listener. The context must be an Activity, since both UI
 * callbacks cast it. A 401 sends the user to LoginActivity and ends without notifying the
 * listener.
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
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import controllers.cOpportunity;

import helpers.Config;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import models.ModelCustomFieldDataEditVo;
import models.ModelPostNoteResult;
import models.ModelRelationChips;
import models.ModelReminder;
import models.ModelResult;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;

/**
 * Takes no execute parameters and publishes no progress; all input comes through the constructor
 * fields, and the ModelResult from the controller carries the HTTP status, the lockout flag and
 * the parsed reply.
 */
public class TaskOpportunityEdit extends AsyncTask<Void, Void, ModelResult> {
    private Context ctx;
    private ProgressDialog dialog;
    private int id;
    private String customerId;
    private String attnId;
    private String opportunityname;
    private String description;
    private String expectingclosingdateValue;
    private Double amount;
    private String currencyName;
    private Double realizedAmount;
    private String realizedCurrencyName;
    private ArrayList<ModelRelationChips> relationChipsOtherRelated;
    private ArrayList<ModelRelationChips> relationChipsRelatedProducts;
    private int iStatus;
    private int iStage;
    private Integer iCustomStage;
    private Integer iProbability;
    private String tagList;
    private Boolean publish;
    private String lostreason;
    private String lostreasonDetail;
    private String nextstep;
    private String nextstepwhenValue;
    private int nt_lead_LeadId;
    private ModelSecurityRights modelSecurityRightsEditors;
    private ModelSecurityRights modelSecurityRightsReaders;
    private Boolean canEditSharingRights;
    private ModelSecurityRightsOwner modelSecurityRightsOwner;
    private List<ModelCustomFieldDataEditVo> customFieldDatasToSave;
    private List<ModelReminder> reminders;
    /**
     * Set on the worker thread just before the request and read in onPostExecute, so the measured
     * load time spans the request plus the hand-off back to the main thread.
     */
    private long startTime;

    /**
     * Called on the main thread with result.opportunityEdit as it stands, which can be null; it is
     * not called after a 401 or after a cancel.
     */
    public interface AsyncListenerOpportunityEdit{
        void onComplete(ModelPostNoteResult modelPostNoteResult);
    }
    public AsyncListenerOpportunityEdit listener;


    public void setListener(AsyncListenerOpportunityEdit listener){
        Log.d("TEAMGRAM", "TaskOpportunityEdit - setListener fired");
        this.listener = listener;
    }

    /**
     * Only stores its arguments; doInBackground forwards the same values in EditPost's parameter
     * order, so adding a value means changing the field, this constructor and that call together.
     */
    public TaskOpportunityEdit(AsyncListenerOpportunityEdit mListener, Context ctx, int id, String customerId, String attnId, String opportunityname, String description, String expectingclosingdateValue, Double amount, String currencyName, Double realizedAmount, String realizedCurrencyName, ArrayList<ModelRelationChips> relationChipsOtherRelated, ArrayList<ModelRelationChips> relationChipsRelatedProducts, int iStatus, int iStage, Integer iCustomStage, Integer iProbability, String tagList, Boolean publish, String nextstep, String nextstepwhenValue, int nt_lead_LeadId, String lostreason, String lostreasonDetail, ModelSecurityRights modelSecurityRightsEditors, ModelSecurityRights modelSecurityRightsReaders, Boolean canEditSharingRights, ModelSecurityRightsOwner modelSecurityRightsOwner, List<ModelCustomFieldDataEditVo> customFieldDatasToSave, List<ModelReminder> reminders) {
        setListener(mListener);
        this.ctx = ctx;
        this.id = id;
        this.customerId = customerId;
        this.attnId = attnId;
        this.opportunityname = opportunityname;
        this.description = description;
        this.expectingclosingdateValue = expectingclosingdateValue;
        this.amount = amount;
        this.currencyName = currencyName;
        this.realizedAmount = realizedAmount;
        this.realizedCurrencyName = realizedCurrencyName;
        this.relationChipsOtherRelated = relationChipsOtherRelated;
        this.relationChipsRelatedProducts = relationChipsRelatedProducts;
        this.iStatus = iStatus;
        this.lostreason = lostreason;
        this.lostreasonDetail = lostreasonDetail;
        this.iStage = iStage;
        this.iCustomStage = iCustomStage;
        this.iProbability = iProbability;
        this.tagList = tagList;
        this.publish = publish;
        this.nextstep= nextstep;
        this.nextstepwhenValue = nextstepwhenValue;
        this.nt_lead_LeadId = nt_lead_LeadId;
        this.modelSecurityRightsEditors = modelSecurityRightsEditors;
        this.modelSecurityRightsReaders = modelSecurityRightsReaders;
        this.canEditSharingRights = canEditSharingRights;
        this.modelSecurityRightsOwner = modelSecurityRightsOwner;
        this.customFieldDatasToSave = customFieldDatasToSave;
        this.reminders = reminders;
    }

    @Override
    protected void onPreExecute() {
        // Cast up front and declared final so the cancel handler can show its snackbar on this
        // Activity; a context that is not an Activity fails here with a ClassCastException.
        final Activity a = (Activity) ctx;

        dialog = new ProgressDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setMessage(ctx.getString(R.string.opportunity_saving));
        dialog.setIndeterminate(true);
        // With back and outside touch disabled, the negative button is the only way to abort while
        // the request runs.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The guard makes a tap after completion only close the dialog. cancel(true)
                // interrupts the worker thread, and AsyncTask then skips onPostExecute, so a
                // cancelled save never reaches the listener.
                if(getStatus() != Status.FINISHED) {
                    cancel(true);
                    Snackbar.make(a.findViewById(android.R.id.content), a.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskOpportunityEdit - doInBackground - calling controllers.cOpportunity.EditPost");
        startTime = System.currentTimeMillis();
        // Runs on the worker thread; the returned ModelResult goes straight to onPostExecute,
        // which reads httpCode from it directly and so expects a non-null result.
        return cOpportunity.EditPost(ctx, id, customerId, attnId, opportunityname, description, expectingclosingdateValue, amount, currencyName, realizedAmount, realizedCurrencyName, relationChipsOtherRelated, relationChipsRelatedProducts, iStatus, iStage, iCustomStage, iProbability, tagList, publish, nextstep, nextstepwhenValue, nt_lead_LeadId, lostreason, lostreasonDetail, modelSecurityRightsEditors, modelSecurityRightsReaders, canEditSharingRights, modelSecurityRightsOwner, customFieldDatasToSave, reminders);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        // For example, a request that starts at 1000 ms and whose result reaches the main thread
        // at 1850 ms is sent as a timing value of 850.
        long loadtime = (System.currentTimeMillis() - startTime);
        // analytic icin timing
        Tracker t = MyApplication.getGaTracker();
        t.send(new HitBuilders.TimingBuilder().setCategory("Opportunity").setValue(loadtime).setVariable("OpportunityEdit").setLabel(null).build());
        // analytic

        Log.d("TEAMGRAM", "TaskOpportunityEdit - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadtime);

        Activity a = (Activity) ctx;

        // Errors from dismissing are swallowed so the status handling and listener call still run;
        // the field is cleared only after a successful dismiss.
        if (dialog != null) {
            if (dialog.isShowing()) {
                try
                {
                    dialog.dismiss();
                    dialog = null;
                } catch (Exception e) {

                }
            }
        }

        // A 401 replaces the flow with the login screen, flagging whether the account is locked
        // out, and returns before the listener call.
        if (result.httpCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            Intent myIntent = new Intent(a, LoginActivity.class);
            if (result.isLockedout)
                myIntent.putExtra("error401locked", true);
            else
                myIntent.putExtra("error401", true);
            a.startActivity(myIntent);
            return;
        } else {
            // Status 0 is treated as no response at all, while 404 and 500 share the same
            // server-error message.
            if (result.httpCode == 0) {
                Snackbar.make(a.findViewById(android.R.id.content), a.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
            } else if (result.httpCode == HttpURLConnection.HTTP_NOT_FOUND) {
                Snackbar.make(a.findViewById(android.R.id.content), a.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            } else if (result.httpCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                Snackbar.make(a.findViewById(android.R.id.content), a.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            } else {
                // The event's action is the domain read from default shared preferences through
                // Config, so events from this branch are grouped per domain.
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(a);
                Config mConfig = new Config(sharedPref);
                Tracker tracker = MyApplication.getGaTracker();
                tracker.send(new HitBuilders.EventBuilder().setCategory("OpportunityEdit").setAction(mConfig.SelectedDomain()).setLabel("").build());
                // Reached for any status other than 0, 401, 404 and 500; an empty body leaves
                // result.opportunityEdit null, and the saved message shows only when the server
                // reports Result true.
                if (result.opportunityEdit != null && result.opportunityEdit.Result) {
                    Snackbar.make(a.findViewById(android.R.id.content), a.getString(R.string.opportunity_saved), Snackbar.LENGTH_LONG).show();
                }
            }
        }
        Log.d("TEAMGRAM", "TaskOpportunityEdit - calling Listener.onComplete");
        // Reached after 0, 404, 500 and every other status except 401, so the listener can receive
        // null here.
        listener.onComplete(result.opportunityEdit);
    }
}
