/*
 * Fetches the mails of one opportunity through controllers.cOpportunities.GetMails on a background
 * thread and loads them into the pull-to-refresh list's adapter on the UI thread. After sending a
 * timing hit, onPostExecute ends the refresh state on every path, then handles 401 by opening
 * LoginActivity and handles 0, 404 or 500 with a snackbar. An empty mail list installs a centered
 * placeholder text as the list's empty view; otherwise the mails are added, after the adapter is
 * cleared when a full refresh was requested. Load-more is finished and the listener is called on
 * every path except 401.
 */
package asynctasks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import fragments.fOpportunityEmails;

import models.ModelResult;

import org.joda.time.DateTime;

public class TaskOpportunityMails extends AsyncTask< Void, Void, ModelResult > {

    public AsyncListenerOpportunityMails listener;
    private Activity activity;
    private PullToRefreshListView fList;
    private fOpportunityEmails.ArrayAdapterExtension adapter;
    private Integer entityId;
    /**
     * When true, the adapter is emptied before the new mails are added, so the result replaces the
     * list instead of extending it.
     */
    private Boolean clearAdapterToCompleteRefresh;
    private long startTime;

    public TaskOpportunityMails( AsyncListenerOpportunityMails listener, Activity activity, int entityId, PullToRefreshListView fList, fOpportunityEmails.ArrayAdapterExtension adapter, Boolean clearAdapterToCompleteRefresh ) {

        setListener( listener );
        this.activity = activity;
        this.fList = fList;
        this.adapter = adapter;
        this.clearAdapterToCompleteRefresh = clearAdapterToCompleteRefresh;
        this.entityId = entityId;
    }

    public interface AsyncListenerOpportunityMails {
        void onComplete();
    }

    public void setListener( AsyncListenerOpportunityMails listener ) {
        Log.d( "TEAMGRAM", "TaskOpportunityMails - setListener fired" );
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d( "TEAMGRAM", "TaskOpportunityMails - onPreExecute fired" );
    }

    @Override
    protected ModelResult doInBackground( Void... params ) {
        Log.d( "TEAMGRAM", "TaskOpportunityMails - doInBackground - calling controllers.cOpportunities.GetMails" );
        // The timer starts here, so the reported time runs from the controller call until
        // onPostExecute runs.
        startTime = System.currentTimeMillis();
        return controllers.cOpportunities.GetMails( activity, entityId );
    }

    @Override
    protected void onPostExecute( ModelResult result ) {

        final long loadTime = System.currentTimeMillis() - startTime;
        MyApplication.getGaTracker().send( new HitBuilders.TimingBuilder( )
                .setCategory( "Opportunity" )
                .setValue( loadTime )
                .setVariable( "OpportunityGetMails" )
                .setLabel( null )
                .build( ) );

        Log.d( "TEAMGRAM", "TaskOpportunityMails - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime );

        // Ends the pull-to-refresh animation before branching, so it stops even when the request
        // failed or redirects to login.
        fList.onRefreshComplete();
        // The last-updated label shows the current DateTime in its default string form, even when
        // the request failed.
        fList.getLoadingLayoutProxy().setLastUpdatedLabel( DateTime.now().toString() );

        if( result.httpCode == 401 ) {

            Intent go401login = new Intent( activity, LoginActivity.class );
            if( result.isLockedout == true ) {
                // The extra tells LoginActivity whether the account is locked out; returning skips
                // loadMoreComplete and the listener.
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

        } else if( result.opportunityMails != null && result.opportunityMails.Mails != null && result.opportunityMails.Mails.size() == 0 ) {

            if( clearAdapterToCompleteRefresh ) {
                adapter.clear();
            }

            // Built with the application context and starting GONE; once it is passed to
            // setEmptyView, the list decides when it is visible.
            TextView emptyView = new TextView( activity.getApplicationContext() );
            emptyView.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
            emptyView.setText( R.string.empty_maillist );
            emptyView.setTextSize( 20 );
            emptyView.setTextColor( Color.parseColor( "#bababa" ) );
            emptyView.setVisibility( View.GONE );
            emptyView.setGravity( Gravity.CENTER );

            ( ( ViewGroup ) fList.getParent( ) ).addView( emptyView );
            fList.setEmptyView( emptyView );

        } else {

            if( clearAdapterToCompleteRefresh ) {
                adapter.clear();
            }

            // Reached for a success code with mails, and also when opportunityMails or Mails is
            // null. In that case, with clearAdapterToCompleteRefresh true, the list is emptied and
            // nothing is added.
            if( result.opportunityMails != null && result.opportunityMails.Mails != null ) {

                adapter.addAll( result.opportunityMails.Mails );
            }
        }

        // Runs after every branch except 401, so load-more ends whatever the outcome.
        fList.loadMoreComplete();
        Log.d( "TEAMGRAM", "TaskOpportunityMails - calling Listener.onComplete" );
        listener.onComplete();
    }
}
