/*
 * Loads one opportunity by id on a background thread through controllers.cOpportunity.Get and
 * shows it on the detail page on the UI thread. onPostExecute first sends the load time to the
 * analytics tracker and hides the page progress bar, then branches on the HTTP code. 401 opens
 * LoginActivity, while 0, 500, 404 or a missing opportunitydetail report failure to the listener,
 * with a snackbar except for 404. On success it adds key/value rows to the tl_oppinfos table,
 * copies the opportunity's fields into a ModelSetupTabsForOpportunity for TabHelpers, fills the
 * tl_metadata table and passes the detail to the listener. The Context given to the constructor
 * must be an Activity, because it is cast to one when the result arrives.
 */
package asynctasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import helpers.CommonFunctions;
import helpers.CommonFunctionsAccounting;
import helpers.CommonFunctionsOpportunity;
import helpers.Config;
import helpers.CustomFieldDataDisplayHelper;
import helpers.KeyValueDataDisplayHelper;
import helpers.RelDate;
import helpers.TabHelpers;

import java.text.NumberFormat;
import java.util.Locale;

import models.ModelOpportunity;
import models.ModelResult;
import models.ModelSetupTabsForOpportunity;

import org.joda.time.DateTime;

public class TaskOpportunityGet extends AsyncTask< Void, Void, ModelResult > {

    public AsyncListenerOpportunityGet listener;
    /**
     * Must be an Activity instance: onPostExecute casts it and uses it for snackbars, string
     * lookups and starting the login screen.
     */
    private Context ctx;
    private int id;
    /**
     * Page root that the progress bar, both tables and the expandable metadata header are looked
     * up in, so it must contain all of those ids.
     */
    private View view;
    /**
     * Built from the default shared preferences in the constructor and only handed on to the tab
     * setup model.
     */
    private Config config;
    private FragmentManager fragmentManager;
    /**
     * Written at the start of doInBackground and read in onPostExecute; AsyncTask orders the two,
     * so the UI thread sees the value the worker thread wrote.
     */
    private long startTime;

    /**
     * Stores its arguments and reads the default SharedPreferences at once, on the caller's
     * thread. id is the opportunity to load, and it is later written back onto the loaded detail.
     */
    public TaskOpportunityGet( FragmentManager fragmentManager, AsyncListenerOpportunityGet listener, Context ctx, int id, View view ) {

        this.ctx = ctx;
        this.id = id;
        this.view = view;
        setListener( listener );

        this.fragmentManager = fragmentManager;
        SharedPreferences Prefs = PreferenceManager.getDefaultSharedPreferences( ctx );
        config = new Config( Prefs );
    }

    public interface AsyncListenerOpportunityGet {
        /**
         * success is false with a null model on the 0, 500, 404 and missing-detail paths, and true
         * with the loaded detail once the page is filled; a 401 never calls it.
         */
        void onComplete(Boolean success, ModelOpportunity modelOpportunityera );
    }

    /**
     * Replaces the callback; the field is also public, and onPostExecute uses whatever value it
     * holds when the result arrives.
     */
    public void setListener( AsyncListenerOpportunityGet listener ) {
        Log.d( "TEAMGRAM", "TaskOpportunityGet - setListener fired" );
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Log.d( "TEAMGRAM", "TaskOpportunityGet - onPreExecute fired" );
    }

    @Override
    protected ModelResult doInBackground( Void... params ) {
        Log.d( "TEAMGRAM", "TaskOpportunityGet - doInBackground - calling controllers.cOpportunity.Get" );
        // The timer starts here, so the reported load time covers the controller call plus the
        // wait before onPostExecute runs.
        startTime = System.currentTimeMillis( );
        return controllers.cOpportunity.Get( ctx, id );
    }

    @Override
    protected void onPostExecute( ModelResult result ) {

        final long loadTime = System.currentTimeMillis() - startTime;
        // Timing hit under category Opportunity and variable OpportunityGet, sent for every
        // result, errors included, before any branching.
        MyApplication.getGaTracker().send( new HitBuilders.TimingBuilder()
                .setCategory( "Opportunity" )
                .setValue( loadTime )
                .setVariable( "OpportunityGet" )
                .setLabel( null )
                .build() );

        Log.d( "TEAMGRAM", "TaskOpportunityGet - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime );

        Activity activity = ( Activity ) ctx;
        // Hidden before the status check, so the spinner goes away on every path, including the
        // 401 redirect.
        view.findViewById( R.id.progressbar_page ).setVisibility( View.GONE );

        // Unauthorized: the extra tells LoginActivity whether the account is locked out
        // (error401locked) or not (error401), and returning here skips the listener entirely.
        if( result.httpCode == 401 ) {

            Intent go401login = new Intent( activity, LoginActivity.class );
            if( result.isLockedout == true ) {
                go401login.putExtra( "error401locked", true );
            } else {
                go401login.putExtra( "error401", true );
            }
            activity.startActivity( go401login );
            return;

        } else if( result.httpCode == 0 ) {

            // Code 0 means no response was received at all, so the noresponse message is shown.
            Snackbar.make( ( ( Activity ) ctx ) .findViewById( android.R.id.content ), ctx.getString( R.string.noresponse ), Snackbar.LENGTH_SHORT ).show();

            if ( listener != null ) {
                listener.onComplete( false, null );
            }

        } else if( result.httpCode == 500 ) {

            Snackbar.make( ( ( Activity ) ctx ) .findViewById( android.R.id.content ), ctx.getString( R.string.errorfromserver ), Snackbar.LENGTH_SHORT ).show();

            if ( listener != null ) {
                listener.onComplete( false, null );
            }

        } else if( result.httpCode == 404 ) {

            // A 404 only reports failure to the listener, with no snackbar.
            if ( listener != null ) {
                listener.onComplete( false, null );
            }

        } else if( result.opportunitydetail == null ) {

            // A non-error code with no opportunitydetail is shown the same way as a server error.
            Snackbar.make( ( ( Activity ) ctx ) .findViewById( android.R.id.content ), ctx.getString( R.string.errorfromserver ), Snackbar.LENGTH_SHORT ).show();

            if ( listener != null ) {
                listener.onComplete( false, null );
            }

        } else {

            // The requested id is written onto the detail first, so oppGetId, the serialized JSON
            // and the listener all carry the id that was asked for.
            result.opportunitydetail.Id = id;

            TableLayout tableLayout = ( TableLayout ) view.findViewById( R.id.tl_oppinfos );

            // A missing RelatedEntity yields id 0, an empty name and controller, and Own false;
            // the name also falls back to empty when only Name is null.
            final Integer nt_opp_RelatedEntityId = ( result.opportunitydetail.RelatedEntity == null ? 0 : result.opportunitydetail.RelatedEntity.Id );
            final String nt_opp_RelatedEntityName = ( result.opportunitydetail.RelatedEntity == null || result.opportunitydetail.RelatedEntity.Name == null ? "" : result.opportunitydetail.RelatedEntity.Name );
            final String nt_opp_RelatedEntityController = ( result.opportunitydetail.RelatedEntity == null ? "" : result.opportunitydetail.RelatedEntity.Controller );
            final Boolean nt_opp_RelatedEntityOwn = ( result.opportunitydetail.RelatedEntity == null ? false : result.opportunitydetail.RelatedEntity.Own );
            final String nt_opp_owner_name = result.opportunitydetail.Owner.Name;
            final String nt_opp_statusText = CommonFunctionsOpportunity.getOppStatusText( ctx, result.opportunitydetail.Status );
            final String nt_opp_stageText = CommonFunctionsOpportunity.getOppStageText( ctx, result.opportunitydetail );
            // The helper returns the white status image as a resource id, which is stored as its
            // decimal string.
            final String nt_ProfilePictureFileKey = String.valueOf( CommonFunctionsOpportunity.getOppStatusImageWhite( ctx, result.opportunitydetail.Status ) );
            final Integer nt_opp_probability = result.opportunitydetail.Probability;

            // Date fields in every JSON string below are written with the pattern
            // yyyy-MM-dd'T'HH:mm:ss, which has no zone and no milliseconds.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss" ).create();

            ModelSetupTabsForOpportunity modelSetupTabsForOpportunity = new ModelSetupTabsForOpportunity();

            modelSetupTabsForOpportunity.activity = activity;
            modelSetupTabsForOpportunity.view = view;
            modelSetupTabsForOpportunity.fragmentManager = fragmentManager;
            modelSetupTabsForOpportunity.config = config;
            modelSetupTabsForOpportunity.opportunityJsonAttn = gson.toJson( result.opportunitydetail.Attn );
            modelSetupTabsForOpportunity.oppStatusId = result.opportunitydetail.Status;
            modelSetupTabsForOpportunity.oppGetId = result.opportunitydetail.Id;
            modelSetupTabsForOpportunity.oppGetName = result.opportunitydetail.Displayname;

            modelSetupTabsForOpportunity.nt_opp_RelatedEntityId = nt_opp_RelatedEntityId;
            modelSetupTabsForOpportunity.nt_opp_RelatedEntityName = nt_opp_RelatedEntityName;
            modelSetupTabsForOpportunity.nt_opp_RelatedEntityController = nt_opp_RelatedEntityController;
            modelSetupTabsForOpportunity.nt_opp_RelatedEntityOwn = nt_opp_RelatedEntityOwn;
            modelSetupTabsForOpportunity.nt_opp_owner_name = nt_opp_owner_name;
            modelSetupTabsForOpportunity.nt_opp_statusText = nt_opp_statusText;
            modelSetupTabsForOpportunity.nt_ProfilePictureFileKey = nt_ProfilePictureFileKey;
            // String.valueOf on the Integer gives "40" for 40, and the text "null" when
            // Probability is null.
            modelSetupTabsForOpportunity.nt_opp_probability = String.valueOf( nt_opp_probability );
            modelSetupTabsForOpportunity.nt_opp_stageText = nt_opp_stageText;
            modelSetupTabsForOpportunity.closeDate = result.opportunitydetail.CloseDate;
            modelSetupTabsForOpportunity.oppJsonClosedBy = gson.toJson( result.opportunitydetail.ClosedBy );
            modelSetupTabsForOpportunity.oppStageId = result.opportunitydetail.Stage;
            modelSetupTabsForOpportunity.oppCustomStageId = result.opportunitydetail.CustomStageId;
            modelSetupTabsForOpportunity.nt_opportunity_color = result.opportunitydetail.Color;
            modelSetupTabsForOpportunity.nt_opportunity_canEdit = result.opportunitydetail.CanEdit;
            modelSetupTabsForOpportunity.nt_opp_realizedamount = result.opportunitydetail.RealizedAmount;
            modelSetupTabsForOpportunity.nt_opp_realizedcurrencyname = result.opportunitydetail.RealizedCurrencyName;
            modelSetupTabsForOpportunity.nt_opp_isFavorite = result.opportunitydetail.IsFavorite;
            modelSetupTabsForOpportunity.nt_opp_reason = result.opportunitydetail.Reason;
            modelSetupTabsForOpportunity.nt_opp_reason_dropdown = result.opportunitydetail.LostReason;

            modelSetupTabsForOpportunity.jsonReadersIdToString = gson.toJson( result.opportunitydetail.ReadersIdToString );
            modelSetupTabsForOpportunity.jsonWritersIdToString = gson.toJson( result.opportunitydetail.WritersIdToString );

            // The whole detail is serialized as well, with the Id set above.
            modelSetupTabsForOpportunity.nt_opp_jsonOppDetail = gson.toJson( result.opportunitydetail );

            modelSetupTabsForOpportunity.tabname = "info";

            SpannableStringBuilder str = new SpannableStringBuilder( "" );

            NumberFormat nf;
            nf = NumberFormat.getInstance( Locale.getDefault( ) );
            nf.setMinimumFractionDigits( 2 );
            nf.setMaximumFractionDigits( 2 );

            // The amount row needs both a non-null Amount and the user's price right for the
            // Opportunities section, and the accounting helper formats the amount with
            // CurrencyName.
            if( result.opportunitydetail.Amount != null && CommonFunctions.hasSectionPriceRight( ctx, "Opportunities" ) ) {
                String amount = CommonFunctionsAccounting.getCurrencyFormattedTotal( result.opportunitydetail.Amount, result.opportunitydetail.CurrencyName );
                KeyValueDataDisplayHelper.prepareTableRowWithData( ctx, tableLayout, null, ctx.getString( R.string.opportunity_createedit_amount ), amount, R.drawable.contactinfo_black_price, null, false, false, false, true );
            }

            // Same rule for the realized amount, which is formatted with its own currency name;
            // the raw realized values were copied into the tab model above whether or not the user
            // has the price right.
            if( result.opportunitydetail.RealizedAmount != null && CommonFunctions.hasSectionPriceRight( ctx, "Opportunities" ) ) {
                String realizedAmount = CommonFunctionsAccounting.getCurrencyFormattedTotal( result.opportunitydetail.RealizedAmount, result.opportunitydetail.RealizedCurrencyName );
                KeyValueDataDisplayHelper.prepareTableRowWithData( ctx, tableLayout, null, ctx.getString( R.string.opportunity_createedit_amount_realized ), realizedAmount, R.drawable.contactinfo_black_price, null, false, false, false, true );
            }

            Boolean showExpectedClosingDate = false;
            // Despite its name, a true flag hides the date row: the row appears only for status
            // values other than 2 to 5. For example, Status 1 with a date shows it and Status 3
            // does not.
            if ( result.opportunitydetail.Status == 2 || result.opportunitydetail.Status == 3 || result.opportunitydetail.Status == 4 || result.opportunitydetail.Status == 5 ) {
                showExpectedClosingDate = true;
            }

            if ( result.opportunitydetail.ExpectedClosingDate != null && showExpectedClosingDate == false ) {
                String expectedClosingDate = RelDate.DateViewer( ctx, new DateTime( result.opportunitydetail.ExpectedClosingDate ), false, true, false, false );
                KeyValueDataDisplayHelper.prepareTableRowWithData( ctx, tableLayout, null, ctx.getString( R.string.opportunity_status_expectedclosingdate ), expectedClosingDate, R.drawable.contactinfo_black_date, null, false, false, false, true );
            }

            // Builds the text from both reasons: LostReason "Price" with Reason "too high" gives
            // "(Price) too high", Reason alone gives "too high", LostReason alone gives "(Price)
            // ", and neither gives "", which adds no row.
            String reason = ( result.opportunitydetail.LostReason != null && !result.opportunitydetail.LostReason.isEmpty() ) ? ( "(" + result.opportunitydetail.LostReason + ") " ) : "";
            reason = ( result.opportunitydetail.Reason != null && !result.opportunitydetail.Reason.isEmpty() ) ? ( reason + result.opportunitydetail.Reason ) : reason;

            if( !TextUtils.isEmpty( reason ) ) {
                final View viewReason = KeyValueDataDisplayHelper.prepareTableRowWithData( ctx, tableLayout, null, ctx.getString( R.string.opportunity_createedit_reason ), reason, R.drawable.contactinfo_black_detail, null, false, false, false, true );
                TextView tvReason = ( TextView ) viewReason.findViewById( R.id.keyValueDataDisplayTextViewValue );
                // Stored before the tab setup below so that TabHelpers receives the value TextView
                // of the reason row; with no reason row the field keeps the model's default.
                modelSetupTabsForOpportunity.tvLostReason = tvReason;
            }

            // Tabs are set up after the amount, date and reason rows and before the description,
            // tags, related records and custom fields are added.
            TabHelpers.setupTabsForOpportunity( modelSetupTabsForOpportunity );

            if( result.opportunitydetail.Description != null && !result.opportunitydetail.Description.isEmpty() ) {
                KeyValueDataDisplayHelper.prepareTableRowWithData( ctx, tableLayout, null, ctx.getString( R.string.opportunity_createedit_description ), result.opportunitydetail.Description, R.drawable.contactinfo_black_detail, null, false, false, false, true );
            }

            // Tags, related entities, related leads and custom field rows go into the same info
            // table after the description, in this call order.
            KeyValueDataDisplayHelper.showTags( activity, tableLayout, result.opportunitydetail.Tags, false );

            KeyValueDataDisplayHelper.showRelatedRecords( activity, fragmentManager, tableLayout, result.opportunitydetail.RelatedEntities, false, false );
            KeyValueDataDisplayHelper.showRelatedRecords( activity, fragmentManager, tableLayout, result.opportunitydetail.RelatedLeads, false, false );

            CustomFieldDataDisplayHelper.showCustomFieldDataRows( activity, fragmentManager, tableLayout, result.opportunitydetail.CustomFieldDatas, false );

            // The expandable section's clickable header and right-hand icon are passed to
            // showEntityMetadata together with tl_metadata, the entry and modification data, last
            // activity, owner and the reader and writer lists.
            final RelativeLayout clickable_view = ( RelativeLayout ) view.findViewById( R.id.expandable_view_clickable_content );
            final ImageView imageViewRightIcon = ( ImageView ) view.findViewById( R.id.expandable_view_right_icon );

            final TableLayout tl_metadata = ( TableLayout ) view.findViewById( R.id.tl_metadata );

            KeyValueDataDisplayHelper.showEntityMetadata(
                    activity,
                    fragmentManager,
                    tl_metadata,
                    result.opportunitydetail.EnteredDate,
                    result.opportunitydetail.EnteredBy,
                    result.opportunitydetail.ModifiedDate,
                    result.opportunitydetail.ModifiedBy,
                    result.opportunitydetail.LastActivityDate,
                    result.opportunitydetail.Owner,
                    result.opportunitydetail.WritersIdToString,
                    result.opportunitydetail.ReadersIdToString,
                    false,
                    clickable_view,
                    imageViewRightIcon );

            // Success is reported only after all rows, tabs and metadata are in place, and it
            // carries the detail with the Id set above.
            listener.onComplete( true, result.opportunitydetail );
        }
    }
}
