/*
 * Requests one page of the opportunity pipeline through controllers.cOpportunities.Pipe on a
 * background thread while a progress dialog covers the screen. The constructor stores the paging
 * and filter values, and doInBackground forwards page, pageSize, whoId, orgboxId, stageId,
 * customStageId, getall, sortByIndex, filterColumnsIndex, tagId, filterPipeLineId and statusId.
 * The dialog's Cancel button cancels the task; AsyncTask then skips onPostExecute, so the listener
 * is not called. Otherwise onPostExecute sends a timing hit, dismisses the dialog, redirects to
 * LoginActivity on 401, shows a snackbar for 0, 404 or 500, and in every case but 401 hands
 * result.opportunityPipes to the listener.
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

import models.ModelOpportunityPipe;
import models.ModelResult;

public class TaskOpportunityPipesGet extends AsyncTask< Void, Void, ModelResult > {

    public AsyncListenerOpportunityPipe listener;
    private Activity activity;
    private ProgressDialog dialog;
    private int page;
    private int pageSize;
    private Boolean clearAdapterToCompleteRefresh;
    private int whoId;
    private int orgboxId;
    private int stageId;
    /**
     * Kept boxed and passed to Pipe as it is, so a null custom stage reaches the controller
     * unchanged.
     */
    private Integer customStageId;
    private boolean getall;
    private int sortByIndex;
    private int filterColumnsIndex;
    private int tagId;
    private int filterPipeLineIndex;
    private int filterPipeLineId;
    private int statusIndex;
    private int statusId;
    private long startTime;

    /**
     * page and pageSize arrive as Integer and are unboxed into int fields here, so a null for
     * either throws NullPointerException during construction.
     */
    public TaskOpportunityPipesGet( AsyncListenerOpportunityPipe listener, Activity activity, Integer page, Integer pageSize, Boolean clearAdapterToCompleteRefresh, int whoId, int orgboxId, int stageId, Integer customStageId, boolean getall, int sortByIndex, int filterColumnsIndex, int tagId, int filterPipeLineIndex, int filterPipeLineId, int statusIndex, int statusId ) {

        setListener( listener );
        this.activity = activity;
        this.page = page;
        this.pageSize = pageSize;
        this.clearAdapterToCompleteRefresh = clearAdapterToCompleteRefresh;
        this.whoId = whoId;
        this.orgboxId = orgboxId;
        this.stageId = stageId;
        this.customStageId = customStageId;
        this.getall = getall;
        this.sortByIndex = sortByIndex;
        this.filterColumnsIndex = filterColumnsIndex;
        this.tagId = tagId;
        this.filterPipeLineIndex = filterPipeLineIndex;
        this.filterPipeLineId = filterPipeLineId;
        this.statusIndex = statusIndex;
        this.statusId = statusId;
    }

    public interface AsyncListenerOpportunityPipe {
        void onComplete( int page, Boolean success, int itemsPerStage, ModelOpportunityPipe modelOpportunityPipeera );
    }

    public void setListener( AsyncListenerOpportunityPipe listener ) {
        Log.d( "TEAMGRAM", "TaskOpportunityPipesGet - setListener fired" );
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {

        // dialog'u hazirla
        dialog = new ProgressDialog( activity );
        dialog.setIndeterminate( true );
        // Back presses and outside touches cannot close the dialog; only the Cancel button below
        // or onPostExecute closes it.
        dialog.setCancelable( false );
        dialog.setButton( DialogInterface.BUTTON_NEGATIVE, activity.getString( R.string.cancel ), new DialogInterface.OnClickListener( ) {
            public void onClick( DialogInterface dialog, int which ) {

                // Cancels only while the task has not finished. cancel(true) may interrupt the
                // worker thread, and AsyncTask then runs onCancelled instead of onPostExecute, so
                // neither the listener nor the 401 redirect happens; the dialog is dismissed here
                // in both cases.
                if( getStatus( ) != AsyncTask.Status.FINISHED ) {
                    cancel( true );
                    Snackbar.make( activity.findViewById( android.R.id.content ), activity.getString( R.string.isleminiziptaledildi ), Snackbar.LENGTH_SHORT ).show();
                }
                dialog.dismiss( );
            }
        } );
        dialog.show( );
    }

    @Override
    protected ModelResult doInBackground( Void... params ) {
        Log.d( "TEAMGRAM", "TaskOpportunityPipesGet - doInBackground - calling controllers.cOpportunities.Pipe" );
        // The timer starts with the controller call, so the reported time excludes the dialog
        // setup in onPreExecute.
        startTime = System.currentTimeMillis();
        return controllers.cOpportunities.Pipe( activity, page, pageSize, whoId, orgboxId, stageId, customStageId, getall, sortByIndex, filterColumnsIndex, tagId, filterPipeLineId, statusId );
    }

    @Override
    protected void onPostExecute( ModelResult result ) {

        final long loadTime = System.currentTimeMillis() - startTime;
        MyApplication.getGaTracker().send( new HitBuilders.TimingBuilder( )
                .setCategory( "Opportunities" )
                .setValue( loadTime )
                .setVariable( "OpportunityPipe" )
                .setLabel( null )
                .build( ) );

        Log.d( "TEAMGRAM", "TaskOpportunityPipesGet - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime );

        // The dialog may already be gone, for example after Cancel. Any exception from dismiss,
        // such as a window that is no longer attached, is swallowed, and the field is cleared.
        if( dialog != null && dialog.isShowing() ) {
            try
            {
                dialog.dismiss();
                dialog = null;
            } catch( Exception e ) {}
        }

        // Neither value is reassigned below, so every listener call receives 0 items per stage and
        // success true, including after an error snackbar.
        int itemsPerStage = 0;
        Boolean succeeded = true;

        if( result.httpCode == 401 ) {

            Intent go401login = new Intent( activity, LoginActivity.class );
            // The extra tells LoginActivity whether the account is locked out; returning here
            // skips the listener.
            if( result.isLockedout == true ) {
                go401login.putExtra( "error401locked", true );
            } else {
                go401login.putExtra( "error401", true );
            }
            activity.startActivity( go401login );
            return;

        } else if( result.httpCode == 0 ) {

            Snackbar.make( activity.findViewById( android.R.id.content ), activity.getString( R.string.noresponse ), Snackbar.LENGTH_SHORT ).show();

        } else if( result.httpCode == 404 ) {

            Snackbar.make( activity.findViewById( android.R.id.content ), activity.getString( R.string.errorfromserver ), Snackbar.LENGTH_SHORT ).show();

        } else if( result.httpCode == 500 ) {

            Snackbar.make( activity.findViewById( android.R.id.content ), activity.getString( R.string.errorfromserver ), Snackbar.LENGTH_SHORT ).show();

        }

        Log.d( "TEAMGRAM", "TaskOpportunityPipesGet - calling Listener.onComplete" );
        // Also runs after the 0, 404 and 500 snackbars, and receives the same page number this
        // task was created with.
        listener.onComplete( page, succeeded, itemsPerStage, result.opportunityPipes );
    }
}
