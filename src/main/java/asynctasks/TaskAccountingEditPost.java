/*
 * Saves an edited accounting record. The constructor captures every form value, and onPreExecute
 * shows a blocking progress dialog with a cancel button. doInBackground passes the values to
 * cAccounting.EditPost on a worker thread, and onPostExecute closes the dialog and reports the
 * server result. The constructor's parameter order differs from the order EditPost takes, so the
 * mapping in doInBackground alone decides which value goes where. A 401 redirects to login; 0, 404
 * and 500 report failure; any other code reports success with result.accountingEditPost.
 */
package asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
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

import controllers.cAccounting;

import helpers.Config;

import java.util.List;

import models.ModelAccountingXTransactionItem;
import models.ModelPostNoteResult;
import models.ModelResult;

public class TaskAccountingEditPost extends AsyncTask<Void,Void,ModelResult> {
    /**
     * Created in onPreExecute and closed either by its cancel button or in onPostExecute; it is
     * set to null only after a successful dismiss.
     */
    private ProgressDialog dialog;
    public  AsyncListenerAccountingEditPost listener;
    private long startTime;
    private Activity activity;
    private int nt_entityId;
    private int accountingId;
    private String dateVal;
    private String invoiceno;
    private String description;
    /**
     * Boxed Double stored as given, so a null amount reaches EditPost unchanged.
     */
    private Double amount;
    private int iTransactionType;
    private int iPaymentMethod;
    private String duedateVal;
    private String attIds;
    private String currencyName;
    private int returnOfId;
    /**
     * Holds the caller's list by reference without copying it, so changes the caller makes before
     * doInBackground reads it are sent as well.
     */
    private List<ModelAccountingXTransactionItem> outstandingTransactions;
    private String paidById;
    private int belongsToId;

    // interface definition that will handle the completion of this task
    public interface AsyncListenerAccountingEditPost {
        void onComplete(Boolean success, ModelPostNoteResult accountingEditPost);
    }

    // contructor of task for setting the listener
    public TaskAccountingEditPost(AsyncListenerAccountingEditPost listener,
                                  Activity a,
                                  int nt_entityId,
                                  int accountingId,
                                  String dateVal,
                                  String invoiceno,
                                  String description,
                                  Double amount,
                                  int iTransactionType,
                                  int iPaymentMethod,
                                  String duedateVal,
                                  String attIds,
                                  String currencyName,
                                  int returnOfId,
                                  List<ModelAccountingXTransactionItem> outstandingTransactions,
                                  String paidById,
                                  int belongsToId) {
        setListener(listener);
        this.activity=a;
        this.nt_entityId=nt_entityId;
        this.accountingId=accountingId;
        this.dateVal=dateVal;
        this.invoiceno=invoiceno;
        this.description=description;
        this.amount=amount;
        this.iTransactionType=iTransactionType;
        this.iPaymentMethod=iPaymentMethod;
        this.duedateVal=duedateVal;
        this.attIds=attIds;
        this.currencyName=currencyName;
        this.returnOfId=returnOfId;
        this.outstandingTransactions=outstandingTransactions;
        this.paidById=paidById;
        this.belongsToId=belongsToId;
    }

    // setter method for the listener variable
    public void setListener(AsyncListenerAccountingEditPost listener) {
        Log.d("TEAMGRAM", "TaskAccountingEditPost - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        Log.d("TEAMGRAM", "TaskAccountingEditPost - onPreExecute fired");

        dialog = new ProgressDialog(activity);
        dialog.setTitle(activity.getString(R.string.lutfenbekleyiniz));
        dialog.setMessage(activity.getString(R.string.accounting_saving));
        dialog.setIndeterminate(true);
        // Back and outside taps cannot close the dialog, which leaves the negative button as the
        // only way out before the save finishes.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Skips cancelling once the task has finished. Otherwise cancel(true) may
                // interrupt the worker, and AsyncTask then runs onCancelled instead of
                // onPostExecute, so the listener gets no call.
                if (getStatus()!= Status.FINISHED) {
                    cancel(true);
                    Snackbar
                            .make(activity.findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG)
                            .show();
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected ModelResult doInBackground(Void... aVoid) {
        Log.d("TEAMGRAM", "TaskAccountingEditPost - doInBackground - calling controllers.cAccounting.EditPost");
        startTime=System.currentTimeMillis();

        // The arguments are reordered here to match EditPost: attIds moves to third place, and
        // amount and description come after the payment method. Adding or moving a field therefore
        // means changing both the constructor and this call.
        return cAccounting.EditPost(activity,
                nt_entityId,
                accountingId,
                attIds,
                dateVal,
                invoiceno,
                duedateVal,
                iTransactionType,
                iPaymentMethod,
                amount,
                description,
                currencyName,
                returnOfId,
                outstandingTransactions,
                paidById,
                belongsToId
        );
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        // Elapsed milliseconds since doInBackground started; a start at 5000 and a finish at 6200
        // give 1200.
        long loadTime=System.currentTimeMillis()-startTime;
        // [START timing]
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("AccountingEditPost")  //category/classification for the timing
                .setValue(loadTime)   //number of millis it took for client to get that data.
                .setVariable("AccountingEditPost")
                .setLabel(null)
                .build());
        // [END timing]
        Log.d("TEAMGRAM", "TaskAccountingEditPost - onPostExecute - result.httpCode:"+result.httpCode+" - loadTime:"+loadTime);

        // Dismisses only a dialog that is still showing; exceptions from dismiss are ignored so
        // the result is still handled.
        if(dialog!=null){
            if(dialog.isShowing()){
                try{
                    dialog.dismiss();
                    dialog=null;
                }catch (Exception exp){
                }
            }
        }

        // A 401 opens LoginActivity with either the locked-out flag or the unauthorized flag, and
        // does not call the listener.
        if(result.httpCode==401){
            Intent loginintent = new Intent(activity,LoginActivity.class);
            if(result.isLockedout){
                loginintent.putExtra("error401locked",true);
            }else{
                loginintent.putExtra("error401",true);
            }
            activity.startActivity(loginintent);
        }else if(result.httpCode==0){
            // Code 0 is handled as no response, and 404 and 500 share the server error message;
            // each of the three reports false with a null result.
            Snackbar
                    .make(activity.findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG)
                    .show();
            listener.onComplete(false, null);
        }else if(result.httpCode==404){
            Snackbar
                    .make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG)
                    .show();
            listener.onComplete(false, null);
        }else if(result.httpCode==500) {
            Snackbar
                    .make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG)
                    .show();
            listener.onComplete(false, null);
        }else {
            // Any other code, such as 200 or 201, is treated as a successful save. A usage event
            // with the selected domain is sent, and result.accountingEditPost goes to the
            // listener.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            Config config = new Config(sharedPreferences);
            // [START custom_event]
            MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("AccountingEditPost")
                    .setAction(config.SelectedDomain())
                    .setLabel("")
                    .build());
            // [END custom_event]

            Log.d("TEAMGRAM", "TaskAccountingEditPost - calling Listener.onComplete");
            listener.onComplete(true, result.accountingEditPost);
        }
    }
}
