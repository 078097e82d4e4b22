/*
 * Loads one page of the order pipeline through cOrders.Pipe, filtered by who, orgbox, stage,
 * custom stage, tag and the getall flag, while a blocking progress dialog with a cancel button is
 * shown. onPostExecute closes the dialog and sends the load time to analytics under category
 * Orders. It redirects to login on 401 and shows a Snackbar on 0, 404 or 500. It then hands the
 * requested page number, a success flag and result.orderPipes to the listener.
 */
package asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;

import controllers.cOrders;

import models.ModelOrderPipe;
import models.ModelResult;

public class TaskOrderPipesGet extends AsyncTask<Void, Void, ModelResult> { 

    private Activity activity;
    public AsyncListenerOrderPipe listener;
    private ProgressDialog dialog;
    /**
     * Unboxed from the Integer constructor arguments, so passing null for page or pageSize throws
     * in the constructor.
     */
    private int page, pageSize;
    private Boolean clearAdapterToCompleteRefresh;
    private int whoId;
    private int orgboxId;
    private int stageId;
    private Integer customStageId;
    private boolean getall;
    private int tagId;
    private long startTime;

    public interface AsyncListenerOrderPipe
    {
        void onComplete(int page, Boolean success, ModelOrderPipe orderPipes);
    }
	
	public TaskOrderPipesGet(
        AsyncListenerOrderPipe listener,
		Activity activity,
        Integer page,
        Integer pageSize,
        Boolean clearAdapterToCompleteRefresh,
		int whoId,
		int orgboxId,
		int stageId,
        Integer customStageId,
		boolean getall,
		int tagId
    ) {
        setListener(listener);
		this.activity = activity;
        this.page = page;
        this.pageSize = pageSize;
        this.clearAdapterToCompleteRefresh = clearAdapterToCompleteRefresh;
		this.whoId = whoId;
		this.stageId = stageId;
        this.customStageId = customStageId;
		this.getall = getall;
		this.orgboxId = orgboxId;
		this.tagId = tagId;
	}
	
	public void setListener(AsyncListenerOrderPipe listener)
	{
		Log.d("TEAMGRAM", "TaskOrderPipesGet - setListener fired");
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(true);
        // Not cancelable, so only the negative button closes the dialog early; that button cancels
        // the task, after which AsyncTask calls onCancelled instead of onPostExecute and the
        // listener is not called.
        dialog.setCancelable(false);
        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
        		if (getStatus() != AsyncTask.Status.FINISHED) {
        			cancel(true);
        			Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG).show();
        		}
        		dialog.dismiss();
            }
        });
		dialog.show();
	}
	
	@Override
	protected ModelResult doInBackground(Void... args)
	{
        Log.d("TEAMGRAM", "TaskOrderPipesGet - doInBackground - calling controllers.cOrders.Pipe");

        startTime = System.currentTimeMillis();

        // customStageId goes through as an Integer and is not unboxed here; the other filters are
        // primitives copied in the constructor.
        return cOrders.Pipe(activity, page, pageSize, whoId, orgboxId, stageId, customStageId, getall, tagId);
	}    

    @Override
    protected void onPostExecute(ModelResult result) {
        // Example: a load started at 2000 and finished at 2300 reports 300 as the OrderPipe
        // timing.
        long loadTime = System.currentTimeMillis() - startTime;

        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("Orders")
                .setValue(loadTime)
                .setVariable("OrderPipe")
                .setLabel(null)
                .build());

        Log.d("TEAMGRAM", "TaskOrderPipesGet - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        if (dialog != null) {
            if (dialog.isShowing()) {
                // A failing dismiss is swallowed so the result still reaches the listener.
                try {
                    dialog.dismiss();
                    dialog = null;
                } catch (Exception e) {
                }
            }
        }
        // success starts true and is not changed below, so the listener receives true for 0, 404
        // and 500 as well; on those paths the Snackbar is the only error shown, and the caller
        // judges orderPipes itself.
        Boolean success = true;
        Integer resultItemCount = 0;
        // A 401 returns before the listener call, after opening LoginActivity with either the
        // lockout flag or the plain auth flag.
        if (result.httpCode == 401) {
            Intent oIntent = new Intent(activity, LoginActivity.class);
            if (result.isLockedout) {
                oIntent.putExtra("error401locked", true);
            } else {
                oIntent.putExtra("error401", true);
            }
            activity.startActivity(oIntent);
            return;
        }
        if (result.httpCode == 0) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 404) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 500) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        }
        Log.d("TEAMGRAM", "TaskOrderPipesGet - calling Listener.onComplete");
        // Called without a null check, so a listener must be set; the page passed back is the one
        // requested in the constructor.
        listener.onComplete(page, success, result.orderPipes);
    }  
}
