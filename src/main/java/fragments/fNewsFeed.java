/*
 * Shows a paged feed of notes with their comments, likes, attachments and filters. The feed can be
 * unscoped, or scoped to one record or a department described by the arguments bundle.
 * onCreateView reads that bundle into the nt_ fields, builds the matching header tabs and wires
 * swipe refresh and endless scrolling. onActivityCreated starts the first RunTask, which runs a
 * TaskNewsFeedGet that fills the inner adapter and reports back through asyncListenerNewsFeed;
 * that listener stores page, paging flag and filter lists and rebuilds the empty view and filter
 * caption. Comment, note and delete listeners created in onAttach reload from page one, the filter
 * popup writes the filter fields that the next RunTask sends, and onActivityResult uploads a
 * picked file or camera photo into the open comment dialog.
 */
package fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import asynctasks.TaskCommentDelete;
import asynctasks.TaskCommentLike;
import asynctasks.TaskCommentWrite;
import asynctasks.TaskDownloadFile;
import asynctasks.TaskLikeCommentWhoGet;
import asynctasks.TaskNewsFeedGet;
import asynctasks.TaskNoteDelete;
import asynctasks.TaskNoteLike;
import com.syvivik.RecyclerEndlessOnScrollListener;
import com.shamanland.fab.FloatingActionButton;
import helpers.Config;
import java.util.Date;
import java.util.List;
import models.ModelCameraFile;
import models.ModelFilters;
import models.ModelFiltersNTypes;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import androidx.core.content.FileProvider;
import com.syvivik.R;
import com.google.android.material.snackbar.Snackbar;
import helpers.CommonFunctions;
import helpers.CustomSpans;
import helpers.RelDate;
import java.io.File;
import java.util.Iterator;
import models.ModelLikeComment;
import models.ModelLikers;
import models.ModelNoteBase;
import models.ModelResult;
import org.joda.time.DateTime;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import helpers.TabHelpers;
import models.ModelSetupTabsForCustomAppDocument;
import models.ModelSetupTabsForLead;
import models.ModelSetupTabsForOpportunity;
import models.ModelSetupTabsForOrder;
import models.ModelSetupTabsForProposal;
import models.ModelSetupTabsForPurchase;
import adapters.KeyValueSpinnerAdapter;
import adapters.KeyValueStringSpinnerAdapter;
import adapters.OwnIndividualAdapter;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.Spinner;
import androidx.appcompat.app.ActionBar;
import com.syvivik.BaseActivity;
import com.google.gson.GsonBuilder;
import java.util.ArrayList;
import models.ModelOwnIndividual;
import models.ModelScheduledRequestsMetadata;
import models.ModelSpinnerKeyValue;
import models.ModelSpinnerStringKeyValue;
import adapters.LikeCommentWhoArrayAdapterExtension;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.text.ClipboardManager;
import android.widget.AdapterView;
import asynctasks.TaskAttachmentDelete;
import asynctasks.TaskPostAttachment;
import com.syvivik.MyApplication;
import com.syvivik.RecyclerListAdapter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import helpers.Crashlytics;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import models.ModelAttachmentChips;
import models.ModelPostAttachments;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Window;
import android.widget.LinearLayout;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewpager.widget.ViewPager;
import com.syvivik.AspectRatioImageView;
import com.syvivik.EllipsizingTextView;
import com.syvivik.RecyclerPauseOnScrollListener;
import com.mikepenz.materialdrawer.view.BezelImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import models.ModelAttachment;
import models.ModelNewsFeedComment;
import models.ModelRelatedEntities;
import android.view.ContextMenu;
import android.widget.ImageView;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Fragment showing the news feed list with swipe refresh, endless paging, filters and note and
 * comment actions; the nt_ fields hold values for the record the feed is scoped to, sorted by
 * record kind.
 *
 * Feed screen: wires the listeners that the feed, comment, like, delete and download tasks call
 * back on, and keeps paging and filter state between those calls.
 *
 * Notes feed screen. It can show a general feed or one scoped to a department or a single entity,
 * as described by the arguments a notification click or a caller passes in.
 *
 * Fragment that shows the news feed of notes in a RecyclerView, with an empty view swapped in when
 * there is nothing to list. The public listener fields are passed into every link span built
 * below, so they must be set before rows are bound.
 *
 * Feed screen of notes: builds one row layout per view type and routes the row and popup menus to
 * note detail, task creation, editing, deletion and clipboard copy.
 */
public class fNewsFeed extends BaseFragment {
    //Listview variables
    private Activity activity;

    /**
     * The feed list; its visibility is swapped with empty_view both by the feed listener and by
     * each row bind, so whichever ran last decides what shows.
     */
    private RecyclerView mRecyclerView;

    /**
     * Created once, in the first RunTask, and then kept; because the instance is retained, a
     * recreated view reattaches this same adapter in onActivityCreated instead of fetching again.
     */
    private ArrayAdapterExtension adapterRecyclerView;
    /**
     * Holds only the most recently started feed task; each RunTask overwrites it, and onDetach
     * cancels whatever it points to at that moment.
     */
    private TaskNewsFeedGet factory;
    /**
     * Turned on by onActivityCreated and by applying filters, and turned off when the feed
     * listener receives a result.
     */
    private SwipeRefreshLayout mSwipeRefreshWidget;
    // asyncListeners
    public TaskCommentWrite.AsyncListenerWriteComment asyncListenerWriteComment;
    /**
     * Like the other listener fields, this is assigned only in onAttach; the listeners are handed
     * to tasks and to every link span built while binding rows, so they are null until the
     * fragment is attached.
     */
    public TaskCommentLike.AsyncListenerLikeComment asyncListenerLikeComment;
    public TaskCommentDelete.AsyncListenerDeleteComment asyncListenerDeleteComment;
    public TaskNoteDelete.AsyncListenerDeleteNote asyncListenerDeleteNote;
    public TaskNoteLike.AsyncListenerLikeNote asyncListenerLikeNote;
    public TaskLikeCommentWhoGet.AsyncListenerLikeCommentWho asyncListenerLikeCommentWho;
    public TaskNewsFeedGet.AsyncListenerNewsFeed asyncListenerNewsFeed;
    public TaskCommentWrite.AsyncListenerCommentDialog asyncListenerCommentDialog;
    public TaskDownloadFile.AsyncListenerDownloadFile asyncListenerDownloadFile;
    /**
     * Set through asyncListenerCommentDialog; onActivityResult writes the uploaded file name into
     * it, and while it is null an upload finishes without anything shown on screen.
     */
    public Dialog mCommentdialog;
    /**
     * One holder passed into every comment and delete span; when the camera returns with request
     * code 2, its CameraFile is the photo that gets compressed and uploaded. A new one is created
     * for each view.
     */
    private ModelCameraFile modelCameraFile;
    /**
     * Caption listing the active filters, rebuilt from scratch on each feed result and hidden when
     * no filter applies.
     */
    private TextView tv_filtername;
    /**
     * Assigned at the end of showPopUpWindow; the Apply button dismisses it through this field,
     * which is set by then because the click can only come after the popup is shown.
     */
    private PopupWindow popupWindow;
    private FloatingActionButton fab;
    /**
     * Copied from each feed result and used when building like buttons, so the like state is
     * judged for the individual the server reported.
     */
    private int currentIndividualId;

    /**
     * Shown instead of the list when the first page comes back empty, or when the adapter binds
     * its empty-list row.
     */
    private TextView empty_view;

    /**
     * Id picked from the sort-by spinner; it only makes the feed count as filtered when the feed
     * is scoped to a record (nt_entityId greater than 0).
     */
    public Integer fid = 0;
    /**
     * Selected note type; null means all types. An empty spinner key maps to null, any other key
     * is parsed as an integer.
     */
    public Integer filter_nType = null;
    public boolean filter_withoutRelations = false;
    /**
     * Filter options from the last feed result; the popup builds its spinners from them, and
     * onPrepareOptionsMenu hides the filter item while either list is null.
     */
    public List<ModelFilters> filters;
    public List<ModelFiltersNTypes> filtersNTypes;
    /**
     * Author filter; 0 means none. When above 0, RunTask sends it in place of nt_entityId, so the
     * author replaces the record scope for that request.
     */
    public int writtenbyId = 0;
    public String writtenbyName = "";
    /**
     * Next page to request. A refresh resets it to 1, and afterwards the feed task's reported page
     * overwrites it, so RunTask(false) asks for whatever the last result said.
     */
    public int page = 1;

    //for notification
    private Integer notificationDomainId;
    /**
     * Note id from the notification bundle, sent with every RunTask; the feed listener clears it
     * once the list has scrolled to that note, so later refreshes do not jump there again.
     */
    private Integer notificationNoteId;
    /**
     * Domain the bundle was built for; the scope fields are read from the bundle only when it
     * equals the currently selected domain.
     */
    private String selectedDomainOfId;

    //for order
    private int nt_order_RelatedEntityId = 0;
    /**
     * The nt_order_ fields describe the scoping record when it is an Order and also when it is a
     * Purchase; both header setups read this same set.
     */
    private String nt_order_RelatedEntityName = "";
    private String nt_order_RelatedEntityController = "";
    private Boolean nt_order_RelatedEntityOwn = false;
    private String nt_order_stage = "";

    /**
     * These flags arrive through the bundle with false as default and go unchanged to the order or
     * purchase tab models and to the note post screen.
     */
    private Boolean nt_order_addedToAccount = false;
    private Boolean nt_order_canEdit = false;
    private Boolean nt_order_documentApplicationApproval = false;
    private Boolean nt_order_documentCanApprove = false;
    /**
     * Dates are read with getSerializable and cast to Date, so each one is null when its key is
     * missing.
     */
    private Date nt_order_documentApproveDate;
    private Date nt_order_FullfilledDate;
    private String nt_order_documentApprovedByName;
    private String nt_order_documentApprovalDescription;
    /**
     * Read with a default of 0 and forwarded as is; the shown code does not interpret the number
     * itself.
     */
    private int nt_order_documentStatus;
    private String nt_order_documentStatusColor;

    /**
     * Color string forwarded to the header setup; reset to an empty string on every view creation.
     */
    private String nt_order_color = "";
    private String nt_order_JsonAttn = "";
    /**
     * Stage ids default to 0 when the bundle lacks them.
     */
    private int nt_order_StageId = 0;
    private int nt_order_Status = 0;
    private int nt_order_CustomStageId = 0;

    /**
     * Linked opportunity of the order, passed on with its display name, class name and own flag.
     */
    private int nt_order_relatedEntityOpportunityId = 0;
    private String  nt_order_relatedEntityOpportunityDisplayname = "";
    private String  nt_order_relatedEntityOpportunityClassName = "";
    private Boolean nt_order_relatedEntityOpportunityOwn = false;

    //for customApplicationDocument
    private Date nt_customappdoc_documentApproveDate;
    /**
     * Custom application document fields are read only for the CustomApplication entity type
     * header and for the note post arguments.
     */
    private String nt_customappdoc_documentApprovedByName;
    private int nt_customappdoc_documentStatus;
    private String nt_customappdoc_documentStatusColor;
    private int nt_customappdoc_customAppId;
    private String nt_customappdoc_customAppName;

    //FOR PRODUCT
    private String nt_product_id;
    /**
     * Product fields; id, name, unit and currency are reset to empty strings and the price to 0.00
     * before the bundle is read.
     */
    private String nt_product_displayname;
    private String nt_product_jsonProductDetail;
    /**
     * Boxed, but putDouble in the create button unboxes it, so it relies on both onCreateView and
     * the bundle read supplying 0.00 rather than null.
     */
    private Double nt_product_price;
    private String nt_product_unit;
    private String nt_product_currencyname;
    private String nt_product_logoId;
    /**
     * VAT is kept as a string and passed through without parsing.
     */
    private String nt_product_vat;

    //for top entity
    private Integer nt_entityId;
    /**
     * Compared with exact type names such as Lead or Order when nt_entityId is above 0, so it must
     * be non-null in that case; an unmatched name changes no header.
     */
    private String nt_entityType;
    /**
     * Department name shown through the department tabs when nt_departmentId is above 0.
     */
    private String nt_departmentName;
    /**
     * Reader and writer id lists as JSON text, forwarded untouched to every header setup and to
     * the note post screen.
     */
    private String nt_jsonReadersIdToString;
    private String nt_jsonWritersIdToString;

    /**
     * Opportunity status text; reset to an empty string on every view creation.
     */
    private String nt_opp_statusText = "";
    //for opportunity
    private String nt_opp_owner_name = "";
    /**
     * Close date read with getSerializable, so null when absent.
     */
    private Date nt_opp_closeDate;
    /**
     * Boxed; every place that passes it on maps null to 0.00 first.
     */
    private Double nt_opp_realizedamount;
    private String nt_opp_realizedcurrencyname;
    /**
     * Stage ids and status default to 0 when missing from the bundle.
     */
    private int nt_opp_StageId;
    private int nt_opp_CustomStageId;
    private int nt_opp_statusId;
    /**
     * Closed-by and attention lists arrive as JSON strings with an empty default.
     */
    private String nt_opp_JsonClosedBy;
    private String nt_opp_JsonAttn;

    /**
     * Stored as text; the opportunity header gets it through String.valueOf.
     */
    private String nt_opp_probability;
    private String nt_opp_reason_dropdown;
    private String nt_opp_reason;


    /**
     * Stage label shown by the opportunity header, empty by default.
     */
    private String nt_opp_stageText;
    /**
     * Record the opportunity is attached to, forwarded with its name, controller and own flag.
     */
    private int nt_opp_RelatedEntityId = 0;
    private String nt_opp_RelatedEntityName = "";
    private String nt_opp_RelatedEntityController = "";
    private Boolean nt_opp_RelatedEntityOwn = false;
    /**
     * Favorite and edit flags default to false when absent.
     */
    private Boolean nt_opp_isFavorite = false;
    private Boolean nt_opportunity_canEdit = false;
    /**
     * Full opportunity detail as a JSON string, forwarded unchanged.
     */
    private String nt_opp_jsonOppDetail;

    //for lead
    private int nt_lead_rating;
    /**
     * Lead status, rating, qualification data and flags come from the bundle and are passed to the
     * lead tab model.
     */
    private int nt_lead_statusid;
    private String nt_lead_statusReason;
    private Date nt_lead_qualifieddate;
    private String nt_lead_position;
    private String nt_lead_companyname;
    private String nt_lead_statuscolor;
    /**
     * Name of whoever qualified the lead, forwarded as is.
     */
    private String nt_lead_qualifiedbydisplayname;


    /**
     * Product availability, inventory and favorite flags, defaulting to false.
     */
    private Boolean nt_product_notavaliable = false;
    private Boolean nt_product_noInventory = false;
    private Boolean nt_product_isFavorite = false;

    /**
     * Has no initializer but is set to false at the start of onCreateView before anything reads
     * it.
     */
    private Boolean nt_company_isFavorite;
    private String nt_company_tradingName;
    /**
     * Availability flag for the company header.
     */
    private Boolean nt_company_notavaliable = false;

    //for contact
    private Boolean nt_contact_isFavorite;
    private Boolean nt_contact_notemployed;

    /**
     * Opportunity color string, empty when the bundle lacks it.
     */
    private String nt_opportunity_color;
    //for task
    private String nt_task_jsonRelatedEntities;
    private int nt_task_activitytype;
    /**
     * The initializer 1 holds only until a matching bundle is read, because getInt without a
     * default replaces it with 0 when the key is absent.
     */
    private int nt_task_priority = 1;
    //for proposal
    private int nt_proposal_RelatedEntityId;
    private String nt_proposal_RelatedEntityName;
    private String nt_proposal_RelatedEntityController;
    private Boolean nt_proposal_RelatedEntityOwn = false;
    private String nt_proposal_stage;
    private int nt_proposal_StageId;
    private String nt_proposal_documentApprovalDescription;
    private String nt_proposal_documentApprovedByName;
    /**
     * Approval and stage-change dates come from getSerializable and can be null.
     */
    private Date nt_proposal_documentApproveDate;
    private int nt_proposal_documentStatus;
    private String nt_proposal_documentStatusColor;
    private String nt_proposal_JsonAttn;
    private String nt_proposal_JsonSubmittedBy;
    private String nt_proposal_relatedEntityOpportunityDisplayname;
    private String nt_proposal_relatedEntityOpportunityClassName;
    private Boolean nt_proposal_relatedEntityOpportunityOwn = false;
    /**
     * Edit permission flag for the proposal header.
     */
    private Boolean nt_proposal_canEdit = false;
    private String nt_proposal_color = "";
    private Date nt_proposal_stageChangeDate;
    private int nt_proposal_relatedEntityOpportunityId;
    private String nt_proposal_stageDescription;
    private Boolean nt_proposal_documentCanApprove = false;
    private Boolean nt_proposal_documentApplicationApproval = false;


    /**
     * Boxed flags; the create button maps null to false before putBoolean.
     */
    private Boolean nt_customappdoc_documentCanApprove = false;
    private Boolean nt_customappdoc_documentApplicationApproval = false;

    /**
     * Boxed lead flags, also null-checked when copied into the note post arguments.
     */
    private Boolean nt_lead_isfavorite = false;
    private Boolean nt_lead_editable = false;
    private Boolean nt_lead_converted = false;

    /**
     * A non-empty name, or a department id above 0, switches the activity title to the notes title
     * in onActivityCreated.
     */
    private String nt_Name;
    private String nt_Gender;
    private String nt_Position;
    private int nt_CompanyId;
    private String nt_CompanyName;
    /**
     * Picture key passed to the record header and to the note post screen.
     */
    private String nt_ProfilePictureFileKey;
    /**
     * Read from the bundle without a default, so false when absent; only the contact tabs and the
     * note post screen use it.
     */
    private boolean showstats;

    /**
     * Ownership flag of the scoping record, reset to false before the bundle is read.
     */
    private Boolean nt_bIsOwn;


    /**
     * Total count reported by the last feed result.
     */
    private int noteTotalCount;
    /**
     * Stored as year-month-day joined by hyphens with no zero padding and a one-based month,
     * copied from the date field's tag when Apply is pressed; null means no start bound.
     */
    private String filter_startdateValue;
    /**
     * Same format as the start date; null means no end bound.
     */
    private String filter_enddateValue;
    /**
     * Set from the same checks that show the filter caption, and read in onPrepareOptionsMenu to
     * pick the filled or plain filter icon.
     */
    private boolean hasFilterApplied = false;

    /**
     * Cleared once a page comes back short, so the scroll listener stops asking for more.
     *
     * Paging gate checked in onLoadMore: while false, scrolling to the end loads no further pages.
     */
    public boolean mHaveMoreDataToLoad;

    /**
     * True only after onCreate; since the instance is retained, onCreate runs once, so a view
     * recreated later skips the fetch and reattaches the adapter.
     */
    private Boolean needData = false;
    /**
     * Order and custom document payloads as JSON strings, passed through to headers and the note
     * post screen.
     */
    private String jsonOrderGet;
    private String jsonCustomApplication_document;

    /**
     * Permission flags refreshed on every resume; they hide the delete action and the new-task
     * menu item.
     */
    private boolean noteGetCantDeleteRecord = false;
    private boolean taskGetCantRecordsCreate = false;


    /**
     * Reset on every refresh so its internal page tracking restarts together with the page field.
     */
    private RecyclerEndlessOnScrollListener mEndlessScrollListener;
    /**
     * Holds either a plain linear manager or a two-column grid, which is a subclass; it is
     * assigned only for portrait or landscape orientation.
     */
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Builds an instance with no arguments, so the feed opens unscoped.
     */
    public static fNewsFeed newInstance() {
        fNewsFeed fragment = new fNewsFeed();
        return fragment;
    }

    /**
     * Public no-argument constructor that the framework calls when it recreates the fragment.
     */
    public fNewsFeed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs once per instance because the instance is retained.
        super.onCreate(savedInstanceState);

        // The fragment object survives configuration changes, so the adapter, filters and paging
        // state outlive the view.
        setRetainInstance(true);
        // Needed so that onPrepareOptionsMenu and onOptionsItemSelected get called for this
        // fragment.
        setHasOptionsMenu(true);
        Log.d("TEAMGRAM", "fNewsFeed onCreate fired");

        // Signals onActivityCreated that the first view of this instance must fetch data.
        needData = true;

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("TEAMGRAM", "fNewsFeed onStart fired");
    }

    @Override
    public void onResume() {
        // The permission flags below are read again on each resume, so changes stored in Config
        // show up on return to the feed.
        super.onResume();

        // Config is normally built in onCreateView; this creates it from the default preferences
        // if it is still missing.
        if(config == null) {
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
            config = new Config(mPrefs);
        }

        // Cached for the row binder and the menus, which read this flag instead of querying Config
        // for every row.
        this.noteGetCantDeleteRecord = config.GetCantDeleteRecord("Note");
        this.taskGetCantRecordsCreate = config.GetCantRecordsCreate("Task");

        Log.d("TEAMGRAM", "fNewsFeed onResume fired - SelectedDomain:"+config.SelectedDomain());
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("TEAMGRAM", "fNewsFeed onPause fired");
    }

    @Override
    public void onDestroy() {
        Log.d("TEAMGRAM", "fNewsFeed onDestroy fired");

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the saved state bundle non-empty
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

	/**
	 * Builds every listener here, so each one captures the current activity and context; after
	 * recreation the retained instance gets fresh listeners bound to the new host.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// Every later call uses the activity field, starting with setTitle just below, so the host
		// is expected to be an Activity.
		if (context instanceof Activity)
			activity = (Activity) context;

		Log.d("TEAMGRAM", "fNewsFeed onAttach fired");

		// Set title
		activity.setTitle(Html.fromHtml(getString(R.string.app_name)));


		// NewsFeedGet
		asyncListenerNewsFeed = new TaskNewsFeedGet.AsyncListenerNewsFeed() {
			@Override
			public void onComplete(int _page, Boolean _mHaveMoreDataToLoad, int _noteTotalCount, int _currentIndividualId, final int _notificationNoteIndex, final ModelResult data) {
				Log.d("TEAMGRAM", "fNewsFeed asyncListenerNewsFeed onComplete - _page:" + _page + " - _mHaveMoreDataToLoad:" + _mHaveMoreDataToLoad + " - _noteTotalCount:" + _noteTotalCount + " - _currentIndividualId:" + _currentIndividualId + " - _notificationNoteIndex:" + _notificationNoteIndex);

				// Paging state is copied before anything else so that the footer row and
				// onLoadMore see the new values on the next bind or scroll.
				page = _page;
				// Drives both the footer row in getItemViewType and the gate in onLoadMore.
				mHaveMoreDataToLoad = _mHaveMoreDataToLoad;
				currentIndividualId = _currentIndividualId;
				noteTotalCount = _noteTotalCount;

                // Create button
                showCreateButton(fab);

                // Stops the refresh spinner for refreshes and next-page loads alike.
                mSwipeRefreshWidget.setRefreshing(false);

				// Empty view
				if (page == 1 && data.newsfeed != null && data.newsfeed.Notes != null && data.newsfeed.Notes.size() == 0) {
					// Only an empty first page shows the empty view; an empty later page keeps the
					// list visible with its earlier rows.
					empty_view.setVisibility(View.VISIBLE);
					mRecyclerView.setVisibility(View.GONE);
				} else {
					// Any other result, including a non-empty first page, shows the list.
					empty_view.setVisibility(View.GONE);
					mRecyclerView.setVisibility(View.VISIBLE);
				}



				// 1 -- SCROLL TO CLICKED MESSAGE (from outside app like from notification) --
				if (_notificationNoteIndex > 0) {
					// reset value
					notificationNoteId = 0;
					// With both ids cleared, the next RunTask sends 0, so refreshing does not
					// scroll back to this note; an index of 0 needs no scroll because the list
					// starts there.
					notificationDomainId = 0;

					// SCROLL TO CLICKED MESSAGE (from outside app like from notification)
					mRecyclerView.post(new Runnable() {

						// The scroll is posted so it runs after the rows the task just added have
						// been laid out.
						@Override
						public void run() {
							Log.d("TEAMGRAM", "fNewsFeed onAttach - scroll to clicked notification message post. smoothScrollToPosition:" + _notificationNoteIndex);

							// Smooth scroll to the list index the task found for the notification
							// note.
							mRecyclerView.smoothScrollToPosition(_notificationNoteIndex);
						}
					});
				}


				// The filter lists and caption are rebuilt only when the result carries a
				// newsfeed.
				if (data != null && data.newsfeed != null) {
					// Replaces the option lists used by the popup spinners and by
					// onPrepareOptionsMenu.
					filters = data.newsfeed.Filters;
					filtersNTypes = data.newsfeed.FiltersNTypes;


					// filters
					if ((nt_entityId != null && nt_entityId > 0 && fid != null) || (filter_withoutRelations == true) || (filter_nType != null)
							|| (writtenbyId > 0) || (!TextUtils.isEmpty(filter_startdateValue)) || (!TextUtils.isEmpty(filter_enddateValue))
							) {
						// if any filter is okey, then show the filter name
						tv_filtername.setVisibility(View.VISIBLE);

						// Has any filter applied
						hasFilterApplied = true;
					} else {
						// no filter so hide filter name
						tv_filtername.setVisibility(View.GONE);

						// Feeds the icon choice in onPrepareOptionsMenu, which the invalidate call
						// below triggers.
						hasFilterApplied = false;
					}

					// Call onPrepareOptionsMenu again
					activity.invalidateOptionsMenu();

					// Init
					tv_filtername.setText(null);

					// Decides whether each later part is prefixed with a comma; for example a note
					// type then an author give "type name, author name".
					Boolean _atLeastOneFilterSet = false;

					// 1) Filter name
					if (nt_entityId != null && nt_entityId > 0 && fid != null) {
						// Takes the name of the first filter whose Id equals fid.
						for (ModelFilters filterInfo : filters) {
							// First match wins and stops the loop.
							if (filterInfo.Id == fid) {
								// add filter name
								tv_filtername.setText(filterInfo.Name);

								_atLeastOneFilterSet = true;
								break;
							}
						}
					}

					// 2) Filter type
					if (filter_nType != null && filter_nType >= 0) {
						// Runs only for a non-negative type, so a negative value still counts as
						// filtered above but adds no caption text.
						for (ModelFiltersNTypes filterNtypeInfo : filtersNTypes) {
							// Compared by intValue because both sides are boxed; entries with a
							// null Id are skipped.
							if (filterNtypeInfo.Id != null && filterNtypeInfo.Id.intValue() == filter_nType.intValue()) {
								if (_atLeastOneFilterSet == true) {
									tv_filtername.setText(tv_filtername.getText() + ", " + filterNtypeInfo.Name);
								} else {
									tv_filtername.setText(filterNtypeInfo.Name);
								}
								_atLeastOneFilterSet = true;
								break;
							}
						}
					}

					// 3) Filter writtenby
					if (writtenbyId > 0) {
						// The author name stored from the popup is appended as text, with no
						// lookup.
						if (_atLeastOneFilterSet == true) {
							tv_filtername.setText(tv_filtername.getText() + ", " + writtenbyName);
						} else {
							tv_filtername.setText(writtenbyName);
						}
						_atLeastOneFilterSet = true;
					}


                    // 4) Filter start date
                    if (!TextUtils.isEmpty(filter_startdateValue)) {
                        // Formats the stored start value through RelDate with the same flags the
                        // popup uses for its date field.
                        String filterDate = RelDate.DateViewer(activity, new DateTime(filter_startdateValue), false, true, false, true);

                        if (_atLeastOneFilterSet == true) {
                            tv_filtername.setText(tv_filtername.getText() + ", " + filterDate);
                        } else {
                            tv_filtername.setText(filterDate);
                        }
                        _atLeastOneFilterSet = true;
                    }


                    // 5) Filter end date
                    if (!TextUtils.isEmpty(filter_enddateValue)) {
                        // Same formatting for the end value, appended after the start date when
                        // both are set.
                        String filterDate = RelDate.DateViewer(activity, new DateTime(filter_enddateValue), false, true, false, true);

                        if (_atLeastOneFilterSet == true) {
                            tv_filtername.setText(tv_filtername.getText() + ", " + filterDate);
                        } else {
                            tv_filtername.setText(filterDate);
                        }
                        _atLeastOneFilterSet = true;
                    }


                    // 6) Filter without relations
					if (filter_withoutRelations == true) {
						// The no-relation label always comes last in the caption.
						if (_atLeastOneFilterSet == true) {
							tv_filtername.setText(tv_filtername.getText() + ", " + getString(R.string.notewithoutrelation));
						} else {
							tv_filtername.setText(getString(R.string.notewithoutrelation));
						}
						_atLeastOneFilterSet = true;
					}




				}



			}
		};


		// CommentDialog
		asyncListenerCommentDialog = new TaskCommentWrite.AsyncListenerCommentDialog() {
			// Receives the comment dialog once it is open.
			@Override
			public void onComplete(Dialog _mCommentdialog) {
				// Kept so onActivityResult can write the uploaded attachment name into this
				// dialog.
				mCommentdialog = _mCommentdialog;
			}
		};

		// WriteComment
		asyncListenerWriteComment = new TaskCommentWrite.AsyncListenerWriteComment() {
			// After a comment is written the whole feed reloads from page one.
			@Override
			public void onComplete() {
				Log.d("TEAMGRAM", "fNewsFeed asyncListenerWriteComment onComplete");

				// RunTask(true) resets the page to 1 and restarts the endless-scroll tracking.
				RunTask(true);

				// Posted so the scroll to the top runs after the current layout pass.
				mRecyclerView.post(new Runnable() {
					@Override
					public void run() {
						// go to top
						mRecyclerView.smoothScrollToPosition(0);
					}
				});


			}
		};

		// DeleteComment
		asyncListenerDeleteComment = new TaskCommentDelete.AsyncListenerDeleteComment() {
			// Reloads the same way whether or not the delete succeeded.
			@Override
			public void onComplete(Boolean succ) {
				Log.d("TEAMGRAM", "fNewsFeed asyncListenerDeleteComment onComplete");

				// A full refresh, so the deleted comment disappears together with any other server
				// changes.
				RunTask(true);

				mRecyclerView.post(new Runnable() {
					@Override
					public void run() {
						// go to top
						mRecyclerView.smoothScrollToPosition(0);
					}
				});

			}
		};

		// DeleteNote
		asyncListenerDeleteNote = new TaskNoteDelete.AsyncListenerDeleteNote() {
			// Reloads whether or not the note delete succeeded, then scrolls to the top.
			@Override
			public void onComplete(Boolean succ) {
				Log.d("TEAMGRAM", "fNewsFeed asyncListenerDeleteNote onComplete");

				// Starts from page one again, so rows loaded by earlier scrolling are fetched
				// anew.
				RunTask(true);

				mRecyclerView.post(new Runnable() {
					@Override
					public void run() {
						// go to top
						mRecyclerView.smoothScrollToPosition(0);
					}
				});


			}
		};

		// LikeNote
		asyncListenerLikeNote = new TaskNoteLike.AsyncListenerLikeNote() {
			// Receives the new like state together with the two text views of the row it came
			// from.
			@Override
			public void onComplete(Boolean like, TextView textViewLike, TextView textViewCount, ModelNoteBase modelNote) {
				Log.d("TEAMGRAM", "fNewsFeed asyncListenerLikeNote onComplete");

				// Rebuilds the like button and count from the returned note and hands
				// asyncListenerLikeNote in again, so the next tap on the same row goes through
				// this listener.
				CommonFunctions.prepareNoteLikeButton(activity, currentIndividualId, textViewCount, textViewLike, modelNote, asyncListenerLikeNote, adapterRecyclerView, getFragmentManager());

				// enable buton
				textViewLike.setEnabled(true);
			}
		};


		// LikeComment
		asyncListenerLikeComment = new TaskCommentLike.AsyncListenerLikeComment() {
			// Gets the two text views of the comment row and the new like count for that comment.
			@Override
			public void onComplete(Boolean isLiked, TextView textViewLike, TextView textViewCount, int commentId, final ModelLikeComment data) {
				Log.d("TEAMGRAM", "fNewsFeed asyncListenerLikeComment onComplete" + textViewLike.getText());

				// Built the same way as the span for this comment in the row binder, so the
				// rebuilt span acts on the same comment.
				String url = "http://commentLike/" + commentId;

				// Toggle the action text between like and liked
				String _actionText = "";
				// Flips the label by comparing the current text with the " · " prefix plus each
				// label; if neither matches, the action text stays empty.
				if (textViewLike.getText().toString().equals(" · " + activity.getString(R.string.like_like)))
					_actionText = activity.getString(R.string.like_liked);
				else if (textViewLike.getText().toString().equals(" · " + activity.getString(R.string.like_liked)))
					_actionText = activity.getString(R.string.like_like);


				// Rebuilds the label with a fresh span bound to this listener.
				SpannableStringBuilder ssb_like = new SpannableStringBuilder();
				ssb_like.append(" · " + _actionText);
				// The span starts after the prefix; for a five-letter label the text is eight
				// characters and the span covers the last five.
				ssb_like.setSpan(new CustomSpans.CustomURLSpan(getFragmentManager(), config, activity, asyncListenerLikeComment, adapterRecyclerView, url, textViewLike, textViewCount, "#acaeb1"), ssb_like.length() - (_actionText).length(), ssb_like.length(), 0);
				// SPANNABLE keeps the span live in the view.
				textViewLike.setText(ssb_like, TextView.BufferType.SPANNABLE);



				// 2) Count
				if (data.Count > 0 && isAdded()) {
					// show count

					SpannableStringBuilder ssb_count = new SpannableStringBuilder();
					// The leading asterisk is a placeholder that the image span below draws over;
					// a count of 4 gives "* 4".
					String cnt = "* " + data.Count;
					ssb_count.append(cnt);
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Decodes the liked icon at one third of its width and height.
					options.inSampleSize = 3;
					Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_liked, options);
					ImageSpan is = new ImageSpan(activity, b, DynamicDrawableSpan.ALIGN_BASELINE);
					// The image span covers exactly the asterisk, index 0 of this builder.
					ssb_count.setSpan(is, ssb_count.length() - (cnt.length()), ssb_count.length() - (cnt.length()) + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					textViewCount.setText(ssb_count, TextView.BufferType.SPANNABLE);

				} else {
					// hide count
					textViewCount.setText(null);
				}

			}
		};

		// LikeCommentWho
		asyncListenerLikeCommentWho = new TaskLikeCommentWhoGet.AsyncListenerLikeCommentWho() {
			// No extra work on completion; showLikedList hands the list view and its adapter
			// straight to the task.
			@Override
			public void onComplete(final ModelLikers data) {
			}
		};


        // DownloadFile
        asyncListenerDownloadFile = new TaskDownloadFile.AsyncListenerDownloadFile() {
            @Override
            public void onComplete(String url, String contentType, Boolean succ) {
                // Reports the relative file name, the MIME type and whether the download worked.
                Log.d("TEAMGRAM", "fNewsFeed CustomURLSpanAttachments asyncListenerDownloadFile onComplete - isDownloaded:" + succ + " - contentType:" + contentType);

                // Nothing is opened when the download failed.
                if (!succ)
                    return;

                // Rebuilds the file location from the external cache directory, a fixed subfolder
                // and the url name; the FileProvider URI below points at this path.
                File filetoOpen = new File(context.getExternalCacheDir() + "/TeamGram/" + url);
                // ACTION_VIEW lets any installed app that handles the content type open the file.
                Intent attachmentIntent = new Intent(android.content.Intent.ACTION_VIEW);

                // Share the file through a content URI from the FileProvider
                Uri photoURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", filetoOpen);

                // open intent
                attachmentIntent.setDataAndType(photoURI, contentType);

                // add addtitional intent
                attachmentIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // Grants read access to the content URI so the receiving app can read the file.
                attachmentIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // Launched from the activity, because the listener is built in onAttach with the
                // activity as host.
                try {
                    activity.startActivity(attachmentIntent);

                } catch (ActivityNotFoundException e) {
                    // With no app for the content type, a snackbar on this fragment's view says so
                    // instead.
                    Snackbar.make(getView(), getString(R.string.noappfoundtohandledownload), Snackbar.LENGTH_LONG).show();
                }

            }
        };



	}

	@Override
	public void onDetach() {
		// Runs when the fragment leaves its host, before a new host can be attached.
		super.onDetach();
		Log.d("TEAMGRAM", "fNewsFeed onDetach fired");

		// if task is working, then stop it
		if (factory != null) {
			Log.d("TEAMGRAM", "fNewsFeed onDetach - task cancel initiated.");
			// Passing true also interrupts the worker thread if it is still running.
			factory.cancel(true);
		}

	}

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Config is rebuilt for every new view so that the selected domain is read fresh.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        config = new Config(preferences);
        // The domain the bundle's selectedDomainOfId is compared against.
        currentSelectedDomain = config.SelectedDomain();
        Log.d("TEAMGRAM", "fNewsFeed onCreateView fired - savedInstanceState:" + savedInstanceState + " - currentSelectedDomain:"+ currentSelectedDomain);
        //bundle from notification note click
        Bundle bundle = getArguments();

        // Every scope field is reset here because the retained instance would otherwise keep the
        // previous record's values when the new bundle is missing or belongs to another domain.
        notificationNoteId = 0;
        nt_bIsOwn = false;
        nt_entityId = 0;
        nt_entityType = "";
        nt_Name = "";
        nt_Position = "";
        nt_CompanyName = "";
        nt_CompanyId = 0;
        nt_Gender = "";
        nt_ProfilePictureFileKey = "";
        nt_contact_notemployed = false;
        nt_company_isFavorite = false;
        nt_contact_isFavorite = false;
        nt_departmentId = 0;
        nt_departmentName = "";
        nt_opp_RelatedEntityId = 0;
        nt_opp_RelatedEntityName = "";
        nt_opp_RelatedEntityController = "";
        nt_opp_RelatedEntityOwn = false;
        nt_opp_owner_name = "";
        nt_opp_statusText = "";
        nt_order_stage = "";
        nt_order_RelatedEntityId = 0;
        nt_order_RelatedEntityName = "";
        nt_order_RelatedEntityController = "";
        nt_order_RelatedEntityOwn = false;
        nt_order_StageId = 0;
        nt_order_Status = 0;
        nt_order_CustomStageId = 0;
        nt_order_color = "";
        nt_order_canEdit = false;
        nt_order_addedToAccount = false;
        nt_order_relatedEntityOpportunityId = 0;
        nt_order_relatedEntityOpportunityDisplayname = "";
        nt_order_relatedEntityOpportunityClassName = "";
        nt_order_relatedEntityOpportunityOwn = false;

        nt_product_id = "";
        nt_product_displayname = "";
        nt_product_unit = "";
        nt_product_price = 0.00;
        nt_product_currencyname = "";

        // Without arguments the feed stays unscoped with the defaults above.
        if (bundle != null)
        {
            Log.d("TEAMGRAM", "fNewsFeed onCreateView - bundle:" + bundle);
            // 0 when the bundle is not from a notification.
            notificationNoteId = bundle.getInt("noteId", 0);
            notificationDomainId = bundle.getInt("domainId", 0);
            // Read through a helper with an empty default.
            selectedDomainOfId = CommonFunctions.getBundleString(bundle, "selectedDomainOfId", "selectedDomainOfId","");

            // Scope fields are taken from the bundle only when it was built for the current
            // domain; otherwise the feed opens unscoped, though the notification ids read above
            // are kept.
            if(selectedDomainOfId.equals(currentSelectedDomain))
            {
                //set bundle params to variables
                nt_bIsOwn = bundle.getBoolean("nt_bIsOwn", false);
                // A value above 0 later switches on the record header and the record filter.
                nt_entityId = bundle.getInt("nt_entityId", 0);
                nt_Name = bundle.getString("nt_Name");
                // Read without a default, so null when the key is missing.
                nt_entityType = bundle.getString("nt_entityType");
                nt_Position = bundle.getString("nt_Position");
                nt_CompanyName = bundle.getString("nt_CompanyName");
                nt_CompanyId = bundle.getInt("nt_CompanyId", 0);
                nt_Gender = bundle.getString("nt_Gender");
                nt_ProfilePictureFileKey = bundle.getString("nt_ProfilePictureFileKey");
                //for contact
                nt_contact_notemployed = bundle.getBoolean("nt_contact_notemployed", false);
                nt_company_isFavorite = bundle.getBoolean("nt_company_isFavorite", false);
                nt_contact_isFavorite = bundle.getBoolean("nt_contact_isFavorite", false);
                nt_company_tradingName = bundle.getString("nt_company_tradingName", "");
                // A value above 0 shows the department header and hides the create button.
                nt_departmentId = bundle.getInt("nt_departmentId",0);
                nt_departmentName = bundle.getString("nt_departmentName");
                //for opportunity
                nt_opp_JsonAttn = bundle.getString("nt_opp_JsonAttn","");
                nt_opp_RelatedEntityId = bundle.getInt("nt_opp_RelatedEntityId", 0);
                nt_opp_RelatedEntityName = bundle.getString("nt_opp_RelatedEntityName", "");
                nt_opp_RelatedEntityController = bundle.getString("nt_opp_RelatedEntityController", "");
                nt_opp_RelatedEntityOwn = bundle.getBoolean("nt_opp_RelatedEntityOwn",false);
                nt_opp_owner_name = bundle.getString("nt_opp_owner_name","");
                nt_opp_statusText = bundle.getString("nt_opp_statusText", "");
                nt_opp_probability = bundle.getString("nt_opp_probability");
                nt_opp_statusId = bundle.getInt("nt_opp_statusId", 0);
                nt_opp_isFavorite = bundle.getBoolean("nt_opp_isFavorite", false);
                nt_opportunity_canEdit = bundle.getBoolean("nt_opportunity_canEdit", false);
                nt_opp_stageText = bundle.getString("nt_opp_stageText", "");
                // Dates arrive as Serializable and are cast back to Date.
                nt_opp_closeDate = (Date) bundle.getSerializable("nt_opp_closeDate");
                nt_opp_JsonClosedBy = bundle.getString("nt_opp_JsonClosedBy", "");
                nt_opp_StageId = bundle.getInt("nt_opp_StageId", 0);
                nt_opp_CustomStageId = bundle.getInt("nt_opp_CustomStageId", 0);
                nt_opportunity_color = bundle.getString("nt_opportunity_color", "");
                // Default 0.00 keeps this boxed field non-null.
                nt_opp_realizedamount = bundle.getDouble("nt_opp_realizedamount", 0.00);
                nt_opp_realizedcurrencyname = bundle.getString("nt_opp_realizedcurrencyname", "");
                nt_opp_reason = bundle.getString("nt_opp_reason", "");
                nt_opp_reason_dropdown = bundle.getString("nt_opp_reason_dropdown", "");
                nt_opp_jsonOppDetail = bundle.getString("nt_opp_jsonOppDetail", "");

                //for product
                nt_product_notavaliable = bundle.getBoolean("nt_product_notavaliable",false);
                nt_product_id = bundle.getString("nt_product_id", "");
                nt_product_displayname = bundle.getString("nt_product_displayname", "");
                nt_product_unit = bundle.getString("nt_product_unit", "");
                // Default 0.00 keeps the unboxing in the create button working.
                nt_product_price = bundle.getDouble("nt_product_price", 0.00);
                nt_product_currencyname = bundle.getString("nt_product_currencyname", "");
                nt_product_vat = bundle.getString("nt_product_vat");
                nt_product_logoId = bundle.getString("nt_product_logoId");
                nt_product_noInventory = bundle.getBoolean("nt_product_noInventory",false);
                nt_product_isFavorite = bundle.getBoolean("nt_product_isFavorite",false);
                nt_product_jsonProductDetail = bundle.getString("nt_product_jsonProductDetail");
                //for task
                nt_task_priority = bundle.getInt("nt_task_priority");
                nt_task_activitytype = bundle.getInt("nt_task_activitytype");
                nt_task_jsonRelatedEntities = bundle.getString("nt_task_jsonRelatedEntities");
                //for order
                nt_order_stage = bundle.getString("nt_order_stage");
                nt_order_RelatedEntityId = bundle.getInt("nt_order_RelatedEntityId", 0);
                nt_order_RelatedEntityName = bundle.getString("nt_order_RelatedEntityName", "");
                nt_order_RelatedEntityController = bundle.getString("nt_order_RelatedEntityController", "");
                nt_order_RelatedEntityOwn = bundle.getBoolean("nt_order_RelatedEntityOwn",false);
                nt_order_StageId = bundle.getInt("nt_order_StageId", 0);
                nt_order_Status = bundle.getInt("nt_order_Status", 0);
                nt_order_CustomStageId = bundle.getInt("nt_order_CustomStageId", 0);
                nt_order_color = bundle.getString("nt_order_color", "");
                nt_order_canEdit = bundle.getBoolean("nt_order_canEdit", false);
                nt_order_addedToAccount = bundle.getBoolean("nt_order_addedToAccount", false);
                nt_order_relatedEntityOpportunityId = bundle.getInt("nt_order_relatedEntityOpportunityId", 0);
                nt_order_relatedEntityOpportunityDisplayname = bundle.getString("nt_order_relatedEntityOpportunityDisplayname", "");
                nt_order_relatedEntityOpportunityClassName = bundle.getString("nt_order_relatedEntityOpportunityClassName", "");
                nt_order_relatedEntityOpportunityOwn = bundle.getBoolean("nt_order_relatedEntityOpportunityOwn",false);
                // Fulfilled date for the order header, null when absent.
                nt_order_FullfilledDate = (Date) bundle.getSerializable("nt_order_FullfilledDate");
                nt_order_documentStatus = bundle.getInt("nt_order_documentStatus", 0);
                nt_order_documentCanApprove = bundle.getBoolean("nt_order_documentCanApprove",false);
                nt_order_documentApplicationApproval = bundle.getBoolean("nt_order_documentApplicationApproval",false);
                nt_order_documentApprovedByName = bundle.getString("nt_order_documentApprovedByName");
                nt_order_documentApproveDate = (Date) bundle.getSerializable("nt_order_documentApproveDate");
                nt_order_documentStatusColor = bundle.getString("nt_order_documentStatusColor");
                nt_order_documentApprovalDescription = bundle.getString("nt_order_documentApprovalDescription");
                nt_order_JsonAttn = bundle.getString("nt_order_JsonAttn");
                // Empty default keeps the order payload non-null.
                jsonOrderGet = bundle.getString("jsonOrderGet","");
                // Readers and writers come from one key each, shared by every entity type.
                nt_jsonReadersIdToString = bundle.getString("nt_jsonReadersIdToString");
                nt_jsonWritersIdToString = bundle.getString("nt_jsonWritersIdToString");
                //for proposal
                nt_proposal_stage = bundle.getString("nt_proposal_stage");
                nt_proposal_RelatedEntityId = bundle.getInt("nt_proposal_RelatedEntityId", 0);
                nt_proposal_RelatedEntityName = bundle.getString("nt_proposal_RelatedEntityName", "");
                nt_proposal_RelatedEntityController = bundle.getString("nt_proposal_RelatedEntityController", "");
                nt_proposal_RelatedEntityOwn = bundle.getBoolean("nt_proposal_RelatedEntityOwn",false);
                nt_proposal_StageId = bundle.getInt("nt_proposal_StageId", 0);
                nt_proposal_stageDescription = bundle.getString("nt_proposal_stageDescription", "");
                nt_proposal_JsonAttn = bundle.getString("nt_proposal_JsonAttn", "");
                nt_proposal_JsonSubmittedBy = bundle.getString("nt_proposal_JsonSubmittedBy", "");
                // Stage-change date for the proposal header.
                nt_proposal_stageChangeDate = (Date) bundle.getSerializable("nt_proposal_stageChangeDate");
                nt_proposal_relatedEntityOpportunityId = bundle.getInt("nt_proposal_relatedEntityOpportunityId", 0);
                nt_proposal_relatedEntityOpportunityDisplayname = bundle.getString("nt_proposal_relatedEntityOpportunityDisplayname", "");
                nt_proposal_relatedEntityOpportunityClassName = bundle.getString("nt_proposal_relatedEntityOpportunityClassName", "");
                nt_proposal_relatedEntityOpportunityOwn = bundle.getBoolean("nt_proposal_relatedEntityOpportunityOwn",false);
                nt_proposal_color = bundle.getString("nt_proposal_color", "");
                nt_proposal_canEdit = bundle.getBoolean("nt_proposal_canEdit", false);
                nt_proposal_documentStatus = bundle.getInt("nt_proposal_documentStatus", 0);
                nt_proposal_documentCanApprove = bundle.getBoolean("nt_proposal_documentCanApprove",false);
                nt_proposal_documentApplicationApproval = bundle.getBoolean("nt_proposal_documentApplicationApproval",false);
                nt_proposal_documentApprovedByName = bundle.getString("nt_proposal_documentApprovedByName");
                nt_proposal_documentApproveDate = (Date) bundle.getSerializable("nt_proposal_documentApproveDate");
                nt_proposal_documentStatusColor = bundle.getString("nt_proposal_documentStatusColor");
                nt_proposal_documentApprovalDescription = bundle.getString("nt_proposal_documentApprovalDescription");
                //for company
                nt_company_notavaliable = bundle.getBoolean("nt_company_notavaliable",false);
                //for customAppDoc
                nt_customappdoc_customAppId = bundle.getInt("nt_customappdoc_customAppId", 0);
                nt_customappdoc_customAppName = bundle.getString("nt_customappdoc_customAppName", "");
                nt_customappdoc_documentStatusColor = bundle.getString("nt_customappdoc_documentStatusColor", "");
                nt_customappdoc_documentStatus = bundle.getInt("nt_customappdoc_documentStatus", 0);
                nt_customappdoc_documentCanApprove = bundle.getBoolean("nt_customappdoc_documentCanApprove",false);
                nt_customappdoc_documentApplicationApproval = bundle.getBoolean("nt_customappdoc_documentApplicationApproval",false);
                nt_customappdoc_documentApprovedByName = bundle.getString("nt_customappdoc_documentApprovedByName","");
                nt_customappdoc_documentApproveDate = (Date) bundle.getSerializable("nt_customappdoc_documentApproveDate");
                // Document payload as JSON with an empty default.
                jsonCustomApplication_document = bundle.getString("jsonCustomApplication_document","");

                //for lead
                nt_lead_companyname = bundle.getString("nt_lead_companyname");
                nt_lead_position = bundle.getString("nt_lead_position");
                nt_lead_isfavorite = bundle.getBoolean("nt_lead_isfavorite",false);
                nt_lead_statuscolor = bundle.getString("nt_lead_statuscolor");
                nt_lead_editable = bundle.getBoolean("nt_lead_editable",false);
                nt_lead_statusid = bundle.getInt("nt_lead_statusid", 0);
                // Qualification date for the lead header, null when absent.
                nt_lead_qualifieddate = (Date) bundle.getSerializable("nt_lead_qualifieddate");
                nt_lead_qualifiedbydisplayname = bundle.getString("nt_lead_qualifiedbydisplayname");
                nt_lead_statusReason = bundle.getString("nt_lead_statusReason");
                nt_lead_rating = bundle.getInt("nt_lead_rating",0);
                nt_lead_converted = bundle.getBoolean("nt_lead_converted",false);

                // Missing key gives false.
                showstats = bundle.getBoolean("showstats");
                Log.d("TEAMGRAM", "fNewsFeed onCreateView bundle: noteID:" + notificationNoteId + " - nt_entityType:" + nt_entityType + " - nt_ProfilePictureFileKey:" + nt_ProfilePictureFileKey);
            }
            else
            {
                // Logged only; the defaults set above stay in place.
                Log.d("TEAMGRAM", "fNewsFeed onCreateView - selectedDomainOfId: " + selectedDomainOfId + " != currentDomain: " + currentSelectedDomain + " running newsfeed with default params.");
            }

            Log.d("TEAMGRAM", "fNewsFeed onCreateView bundle: noteID:" + notificationNoteId + " - notificationDomainId:" + notificationDomainId + " - entityId:" + nt_entityId);
            // Looks up the domain name for the notification's domain id.
            String notificationDomainName = CommonFunctions.getDomainNameFromId(activity, notificationDomainId);
            Log.d("TEAMGRAM", "fNewsFeed onCreateView bundle: notificationDomainName:" + notificationDomainName);
            // A non-empty name becomes the saved selected domain, so requests after this one use
            // it.
            if(!notificationDomainName.isEmpty())
            {
                config.SaveSelectedDomain(notificationDomainName);
            }
        }

        // Inflated without attaching, so the fragment manager places the returned view.
        final View view = inflater.inflate(R.layout.newsfeed, container, false);
        tv_filtername = (TextView) view.findViewById(R.id.tv_filtername); // Text view

        empty_view = (TextView) view.findViewById(R.id.empty_view); // Text view

        mSwipeRefreshWidget = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        // Four colors cycle on the refresh spinner.
        mSwipeRefreshWidget.setColorSchemeResources(R.color.color1, R.color.color2, R.color.color3, R.color.color4);
        // Pull to refresh reloads from page one.
        mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                Log.d("TEAMGRAM", "fNewsFeed onCreateView mSwipeRefreshWidget.setOnRefreshListener");
                RunTask(true);
            }
        });

        // Set layout
        mRecyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        // The recycler's own size may change as content changes.
        mRecyclerView.setHasFixedSize(false);

        // Default animations for row changes.
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Handle Orientation
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            // Linear layout for portrait
            mLinearLayoutManager = new LinearLayoutManager(activity);
        }
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            // Grid layout for landscape
            mLinearLayoutManager = new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false);
        }

        // When neither orientation matched, the field is unset at this point.
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        //endless scrolling
        mEndlessScrollListener = new RecyclerEndlessOnScrollListener(mLinearLayoutManager)
        {
            // Called by the scroll listener when the end of the list comes near.
            @Override
            public void onLoadMore(int current_page)
            {
                // The page number the listener passes is only logged; RunTask(false) requests the
                // page held in the field.
                Log.d("TEAMGRAM", "fNewsFeed - RecyclerEndlessOnScrollListener onLoadMore - current_page:" + current_page);
                // No page is loaded until an adapter is attached.
                ArrayAdapterExtension mAdapter = (ArrayAdapterExtension) mRecyclerView.getAdapter();
                if (mAdapter != null)
                {
                    Log.d("TEAMGRAM", "fNewsFeed - RecyclerEndlessOnScrollListener onLoadMore - adapter is NOT null. call RunTASK");
                    // Stops requesting once the last result said no more pages remain.
                    if (mHaveMoreDataToLoad)
                        RunTask(false);
                }
                else
                {
                    Log.d("TEAMGRAM", "fNewsFeed - RecyclerEndlessOnScrollListener onLoadMore - adapter is null");
                }
            }
        };

        // Added first, so paging reacts before image pausing on the same scroll events.
        mRecyclerView.addOnScrollListener(mEndlessScrollListener);
        // Pauses image loading during scroll and fling (both true) to keep scrolling smooth.
        mRecyclerView.addOnScrollListener(new RecyclerPauseOnScrollListener(ImageLoader.getInstance(), true, true));
        // Keeps up to 20 off-screen rows bound instead of rebinding them on return.
        mRecyclerView.setItemViewCacheSize(20);

        //Add new note fab
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        // Size 0 selects the button's default size; the color must be set before initBackground
        // builds the drawable.
        fab.setSize(0);
        fab.setColor(Color.parseColor("#3854b8"));
        fab.initBackground();
        // The create button opens the note post screen with the same scope.
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Log.d("TEAMGRAM", "fNewsFeed fab onClick fired.");

                // New screen instance per tap; arguments are filled below.
                Fragment fragment = new fNotePost();
                Bundle args = new Bundle();

                // Every scope field is copied so the note post screen can show the same record
                // header and link the note to the same record.
                args.putBoolean("nt_bIsOwn", nt_bIsOwn);
                args.putInt("nt_entityId", nt_entityId);
                args.putString("nt_Name", nt_Name);
                args.putString("nt_entityType", nt_entityType);
                args.putString("nt_Position", nt_Position);
                args.putString("nt_CompanyName", nt_CompanyName);
                args.putInt("nt_CompanyId", nt_CompanyId);
                args.putString("nt_Gender", nt_Gender);
                args.putString("nt_ProfilePictureFileKey", nt_ProfilePictureFileKey);
                //for contact
                args.putBoolean("nt_contact_notemployed", nt_contact_notemployed);
                args.putBoolean("nt_company_isFavorite", nt_company_isFavorite);
                args.putBoolean("nt_contact_isFavorite", nt_contact_isFavorite);
                args.putString("nt_company_tradingName", nt_company_tradingName);
                args.putInt("nt_departmentId", nt_departmentId);
                args.putString("nt_departmentName", nt_departmentName);
                //for opportunity
                args.putString("nt_opp_JsonAttn",nt_opp_JsonAttn);
                args.putInt("nt_opp_RelatedEntityId", nt_opp_RelatedEntityId);
                args.putString("nt_opp_RelatedEntityName", nt_opp_RelatedEntityName);
                args.putString("nt_opp_RelatedEntityController", nt_opp_RelatedEntityController);
                args.putBoolean("nt_opp_RelatedEntityOwn",nt_opp_RelatedEntityOwn);
                args.putString("nt_opp_owner_name",nt_opp_owner_name);
                args.putString("nt_opp_statusText", nt_opp_statusText);
                args.putString("nt_opp_probability", nt_opp_probability);
                args.putInt("nt_opp_statusId", nt_opp_statusId);
                args.putBoolean("nt_opp_isFavorite",nt_opp_isFavorite);
                args.putBoolean("nt_opportunity_canEdit", nt_opportunity_canEdit);
                args.putString("nt_opp_stageText", nt_opp_stageText);
                args.putSerializable("nt_opp_closeDate", nt_opp_closeDate);
                args.putString("nt_opp_JsonClosedBy", nt_opp_JsonClosedBy);
                args.putInt("nt_opp_StageId",nt_opp_StageId);
                args.putInt("nt_opp_CustomStageId", nt_opp_CustomStageId);
                args.putString("nt_opportunity_color", nt_opportunity_color);
                // Null maps to 0.00 because putDouble needs a primitive.
                args.putDouble("nt_opp_realizedamount", nt_opp_realizedamount == null ? 0.00 : nt_opp_realizedamount);
                args.putString("nt_opp_realizedcurrencyname", nt_opp_realizedcurrencyname);
                args.putString("nt_opp_reason", nt_opp_reason);
                args.putString("nt_opp_reason_dropdown", nt_opp_reason_dropdown);
                args.putString("nt_opp_jsonOppDetail", nt_opp_jsonOppDetail);

                //for product
                args.putBoolean("nt_product_notavaliable",nt_product_notavaliable);
                args.putString("nt_product_id", nt_product_id);
                args.putString("nt_product_displayname", nt_product_displayname);
                args.putString("nt_product_unit",nt_product_unit);
                // Relies on the price never being null, which the resets above ensure.
                args.putDouble("nt_product_price", nt_product_price);
                args.putString("nt_product_currencyname", nt_product_currencyname);
                args.putString("nt_product_vat", nt_product_vat);
                args.putString("nt_product_logoId", nt_product_logoId);
                args.putBoolean("nt_product_noInventory",nt_product_noInventory);
                args.putBoolean("nt_product_isFavorite",nt_product_isFavorite);
                args.putString("nt_product_jsonProductDetail", nt_product_jsonProductDetail);

                //for task
                args.putInt("nt_task_priority",nt_task_priority);
                args.putInt("nt_task_activitytype",nt_task_activitytype);
                args.putString("nt_task_jsonRelatedEntities", nt_task_jsonRelatedEntities);

                //for order
                args.putString("nt_order_stage", nt_order_stage);
                args.putInt("nt_order_RelatedEntityId", nt_order_RelatedEntityId);
                args.putString("nt_order_RelatedEntityName", nt_order_RelatedEntityName);
                args.putString("nt_order_RelatedEntityController", nt_order_RelatedEntityController);
                args.putBoolean("nt_order_RelatedEntityOwn",nt_order_RelatedEntityOwn);
                args.putInt("nt_order_StageId", nt_order_StageId);
                args.putInt("nt_order_Status",nt_order_Status);
                args.putInt("nt_order_CustomStageId",nt_order_CustomStageId);
                args.putString("nt_order_color",nt_order_color);
                args.putBoolean("nt_order_canEdit",nt_order_canEdit);
                args.putBoolean("nt_order_addedToAccount",nt_order_addedToAccount);
                args.putInt("nt_order_relatedEntityOpportunityId", nt_order_relatedEntityOpportunityId);
                args.putString("nt_order_relatedEntityOpportunityDisplayname", nt_order_relatedEntityOpportunityDisplayname);
                args.putString("nt_order_relatedEntityOpportunityClassName", nt_order_relatedEntityOpportunityClassName);
                args.putBoolean("nt_order_relatedEntityOpportunityOwn",nt_order_relatedEntityOpportunityOwn);
                args.putSerializable("nt_order_FullfilledDate", nt_order_FullfilledDate);
                args.putInt("nt_order_documentStatus", nt_order_documentStatus);
                args.putBoolean("nt_order_documentCanApprove",nt_order_documentCanApprove);
                args.putBoolean("nt_order_documentApplicationApproval",nt_order_documentApplicationApproval);
                args.putString("nt_order_documentApprovedByName", nt_order_documentApprovedByName);
                args.putSerializable("nt_order_documentApproveDate", nt_order_documentApproveDate);
                args.putString("nt_order_documentStatusColor", nt_order_documentStatusColor);
                args.putString("nt_order_documentApprovalDescription", nt_order_documentApprovalDescription);
                args.putString("nt_order_JsonAttn", nt_order_JsonAttn);
                args.putString("jsonOrderGet", jsonOrderGet);
                args.putString("nt_jsonReadersIdToString", nt_jsonReadersIdToString);
                args.putString("nt_jsonWritersIdToString", nt_jsonWritersIdToString);

                //for proposal
                args.putString("nt_proposal_stage", nt_proposal_stage);
                args.putInt("nt_proposal_RelatedEntityId", nt_proposal_RelatedEntityId);
                args.putString("nt_proposal_RelatedEntityName", nt_proposal_RelatedEntityName);
                args.putString("nt_proposal_RelatedEntityController", nt_proposal_RelatedEntityController);
                args.putBoolean("nt_proposal_RelatedEntityOwn",nt_proposal_RelatedEntityOwn);
                args.putInt("nt_proposal_StageId",nt_proposal_StageId);
                args.putString("nt_proposal_stageDescription", nt_proposal_stageDescription);
                args.putString("nt_proposal_JsonAttn", nt_proposal_JsonAttn);
                args.putString("nt_proposal_JsonSubmittedBy", nt_proposal_JsonSubmittedBy);
                args.putSerializable("nt_proposal_stageChangeDate", nt_proposal_stageChangeDate);
                args.putString("nt_proposal_color", nt_proposal_color);
                args.putBoolean("nt_proposal_canEdit",nt_proposal_canEdit);
                args.putInt("nt_proposal_relatedEntityOpportunityId", nt_proposal_relatedEntityOpportunityId);
                args.putString("nt_proposal_relatedEntityOpportunityDisplayname", nt_proposal_relatedEntityOpportunityDisplayname);
                args.putString("nt_proposal_relatedEntityOpportunityClassName", nt_proposal_relatedEntityOpportunityClassName);
                args.putBoolean("nt_proposal_relatedEntityOpportunityOwn",nt_proposal_relatedEntityOpportunityOwn);
                args.putInt("nt_proposal_documentStatus",nt_proposal_documentStatus);
                args.putBoolean("nt_proposal_documentCanApprove",nt_proposal_documentCanApprove);
                args.putBoolean("nt_proposal_documentApplicationApproval",nt_proposal_documentApplicationApproval);
                args.putString("nt_proposal_documentApprovedByName", nt_proposal_documentApprovedByName);
                args.putSerializable("nt_proposal_documentApproveDate", nt_proposal_documentApproveDate);
                args.putString("nt_proposal_documentStatusColor", nt_proposal_documentStatusColor);
                args.putString("nt_proposal_documentApprovalDescription", nt_proposal_documentApprovalDescription);
                //for company
                args.putBoolean("nt_company_notavaliable",nt_company_notavaliable);

                //for customAppDoc
                args.putInt("nt_customappdoc_customAppId", nt_customappdoc_customAppId);
                args.putString("nt_customappdoc_customAppName", nt_customappdoc_customAppName);
                args.putString("nt_customappdoc_documentStatusColor", nt_customappdoc_documentStatusColor);
                args.putInt("nt_customappdoc_documentStatus",nt_customappdoc_documentStatus);
                // Boxed flags are turned into plain booleans, with null as false.
                args.putBoolean("nt_customappdoc_documentCanApprove",nt_customappdoc_documentCanApprove == null ? false : nt_customappdoc_documentCanApprove);
                args.putBoolean("nt_customappdoc_documentApplicationApproval",nt_customappdoc_documentApplicationApproval == null ? false : nt_customappdoc_documentApplicationApproval);
                args.putString("nt_customappdoc_documentApprovedByName", nt_customappdoc_documentApprovedByName);
                args.putSerializable("nt_customappdoc_documentApproveDate", nt_customappdoc_documentApproveDate);
                args.putString("jsonCustomApplication_document", jsonCustomApplication_document);

                //for lead
                args.putString("nt_lead_companyname", nt_lead_companyname);
                args.putString("nt_lead_position", nt_lead_position);
                // Same null-to-false mapping for the boxed lead flags.
                args.putBoolean("nt_lead_isfavorite", nt_lead_isfavorite == null ? false : nt_lead_isfavorite);
                args.putString("nt_lead_statuscolor", nt_lead_statuscolor);
                args.putBoolean("nt_lead_editable", nt_lead_editable == null ? false : nt_lead_editable);
                args.putInt("nt_lead_statusid",nt_lead_statusid);
                args.putSerializable("nt_lead_qualifieddate", nt_lead_qualifieddate);
                args.putString("nt_lead_qualifiedbydisplayname", nt_lead_qualifiedbydisplayname);
                args.putString("nt_lead_statusReason", nt_lead_statusReason);
                args.putInt("nt_lead_rating",nt_lead_rating);
                args.putBoolean("nt_lead_converted",nt_lead_converted == null ? false : nt_lead_converted);

                args.putBoolean("showstats", showstats);
                Log.d("TEAMGRAM", "fNewsFeed onCreateView fab.setOnClickListener - nt_entityType:" + nt_entityType + " - nt_ProfilePictureFileKey:" + nt_ProfilePictureFileKey);

                // Arguments must be set before the transaction commits.
                fragment.setArguments(args);

                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Replaces the content frame and goes on the back stack, so back returns to this
                // feed.
                fragmentTransaction.replace(R.id.content_frame, fragment, "notePost");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        // A department id shows the department header and its tabs with the notes tab selected.
        if(nt_departmentId > 0)
        {
            activity.setTitle(R.string.notes);
            RelativeLayout departmentheaderlayout = (RelativeLayout) view.findViewById(R.id.include_department_header);
            departmentheaderlayout.setVisibility(View.VISIBLE);

            // The department tabs get the id, name and the notes tab key.
            TabHelpers.setupTabsForDepartment(activity, view, getFragmentManager(), config, nt_departmentId, nt_departmentName, "notes");
        }

        // A record id shows the header matching nt_entityType; each branch shows its own header
        // and hides the rest.
        if(nt_entityId > 0)
        {
            activity.setTitle(R.string.notes);

            RelativeLayout leadheaderlayout = (RelativeLayout) view.findViewById(R.id.include_lead_header);
            RelativeLayout contactheaderlayout = (RelativeLayout) view.findViewById(R.id.include_contact_header);
            RelativeLayout companyheaderlayout = (RelativeLayout) view.findViewById(R.id.include_company_header);
            RelativeLayout productheaderlayout = (RelativeLayout) view.findViewById(R.id.include_product_header);
            RelativeLayout opportunityheaderlayout = (RelativeLayout) view.findViewById(R.id.include_opportunity_header);
            RelativeLayout taskheaderlayout = (RelativeLayout) view.findViewById(R.id.include_task_header);
            RelativeLayout orderheaderlayout = (RelativeLayout) view.findViewById(R.id.include_order_header);
            RelativeLayout proposalheaderlayout = (RelativeLayout) view.findViewById(R.id.include_proposal_header);
            RelativeLayout customappdocumentheaderlayout = (RelativeLayout) view.findViewById(R.id.include_customappdocument_header);

            // Lead uses a model object holding all header values rather than a long argument list.
            if(nt_entityType.equals("Lead"))
            {
                leadheaderlayout.setVisibility(View.VISIBLE);
                contactheaderlayout.setVisibility(View.GONE);
                companyheaderlayout.setVisibility(View.GONE);
                productheaderlayout.setVisibility(View.GONE);
                opportunityheaderlayout.setVisibility(View.GONE);
                taskheaderlayout.setVisibility(View.GONE);
                orderheaderlayout.setVisibility(View.GONE);
                proposalheaderlayout.setVisibility(View.GONE);
                customappdocumentheaderlayout.setVisibility(View.GONE);

                // Fields are filled one by one before setupTabsForLead reads them.
                ModelSetupTabsForLead modelSetupTabsForLead = new ModelSetupTabsForLead();
                modelSetupTabsForLead.activity = activity;
                modelSetupTabsForLead.view = view;
                modelSetupTabsForLead.fragmentManager = getFragmentManager();
                modelSetupTabsForLead.config = config;
                modelSetupTabsForLead.picturekeyid = nt_ProfilePictureFileKey;
                modelSetupTabsForLead.leadId = nt_entityId;
                modelSetupTabsForLead.leadName = nt_Name;
                modelSetupTabsForLead.isFavorite = nt_lead_isfavorite;
                modelSetupTabsForLead.companyName = nt_lead_companyname;
                modelSetupTabsForLead.position = nt_lead_position;
                modelSetupTabsForLead.statusColor = nt_lead_statuscolor;
                modelSetupTabsForLead.editable = nt_lead_editable;
                modelSetupTabsForLead.leadStatusId = nt_lead_statusid;
                modelSetupTabsForLead.qualifiedDate = nt_lead_qualifieddate;
                modelSetupTabsForLead.qualifiedByDisplayname = nt_lead_qualifiedbydisplayname;
                modelSetupTabsForLead.statusReason = nt_lead_statusReason;
                modelSetupTabsForLead.rating = nt_lead_rating;
                modelSetupTabsForLead.converted = nt_lead_converted;
                modelSetupTabsForLead.jsonReadersIdToString = nt_jsonReadersIdToString;
                modelSetupTabsForLead.jsonWritersIdToString = nt_jsonWritersIdToString;
                modelSetupTabsForLead.tabname = "notes";
                TabHelpers.setupTabsForLead(modelSetupTabsForLead);

            }

            // Contact header with favorite, employment and own flags.
            if(nt_entityType.equals("Contact"))
            {
                leadheaderlayout.setVisibility(View.GONE);
                contactheaderlayout.setVisibility(View.VISIBLE);
                companyheaderlayout.setVisibility(View.GONE);
                productheaderlayout.setVisibility(View.GONE);
                opportunityheaderlayout.setVisibility(View.GONE);
                taskheaderlayout.setVisibility(View.GONE);
                orderheaderlayout.setVisibility(View.GONE);
                proposalheaderlayout.setVisibility(View.GONE);
                customappdocumentheaderlayout.setVisibility(View.GONE);
                TabHelpers.setupTabsForContact(activity, view, getFragmentManager(), config, nt_ProfilePictureFileKey, showstats, nt_entityId, nt_Name, nt_Position,nt_CompanyId, nt_CompanyName,nt_contact_notemployed, nt_bIsOwn, nt_contact_isFavorite, nt_jsonReadersIdToString, nt_jsonWritersIdToString, "notes");
            }

            // Company header with trading name and availability.
            if(nt_entityType.equals("Company"))
            {
                leadheaderlayout.setVisibility(View.GONE);
                contactheaderlayout.setVisibility(View.GONE);
                companyheaderlayout.setVisibility(View.VISIBLE);
                productheaderlayout.setVisibility(View.GONE);
                opportunityheaderlayout.setVisibility(View.GONE);
                taskheaderlayout.setVisibility(View.GONE);
                orderheaderlayout.setVisibility(View.GONE);
                proposalheaderlayout.setVisibility(View.GONE);
                customappdocumentheaderlayout.setVisibility(View.GONE);
                TabHelpers.setupTabsForCompany(activity, view, getFragmentManager(), config, nt_ProfilePictureFileKey, nt_entityId, nt_Name, nt_company_tradingName, nt_company_notavaliable,nt_company_isFavorite, nt_jsonReadersIdToString, nt_jsonWritersIdToString, "notes");
            }

            // Opportunity header, again built through a model object.
            if(nt_entityType.equals("Opportunity"))
            {
                leadheaderlayout.setVisibility(View.GONE);
                contactheaderlayout.setVisibility(View.GONE);
                companyheaderlayout.setVisibility(View.GONE);
                productheaderlayout.setVisibility(View.GONE);
                opportunityheaderlayout.setVisibility(View.VISIBLE);
                taskheaderlayout.setVisibility(View.GONE);
                orderheaderlayout.setVisibility(View.GONE);
                proposalheaderlayout.setVisibility(View.GONE);
                customappdocumentheaderlayout.setVisibility(View.GONE);

                ModelSetupTabsForOpportunity modelSetupTabsForOpportunity = new ModelSetupTabsForOpportunity();
                modelSetupTabsForOpportunity.activity = activity;
                modelSetupTabsForOpportunity.view = view;
                modelSetupTabsForOpportunity.fragmentManager = getFragmentManager();
                modelSetupTabsForOpportunity.config = config;
                modelSetupTabsForOpportunity.oppStatusId = nt_opp_statusId;
                modelSetupTabsForOpportunity.oppGetId = nt_entityId;
                modelSetupTabsForOpportunity.oppGetName = nt_Name;
                modelSetupTabsForOpportunity.opportunityJsonAttn = nt_opp_JsonAttn;
                modelSetupTabsForOpportunity.nt_opp_RelatedEntityId = nt_opp_RelatedEntityId;
                modelSetupTabsForOpportunity.nt_opp_RelatedEntityName = nt_opp_RelatedEntityName;
                modelSetupTabsForOpportunity.nt_opp_RelatedEntityController = nt_opp_RelatedEntityController;
                modelSetupTabsForOpportunity.nt_opp_RelatedEntityOwn = nt_opp_RelatedEntityOwn;
                modelSetupTabsForOpportunity.nt_opp_owner_name = nt_opp_owner_name;
                modelSetupTabsForOpportunity.nt_opp_statusText = nt_opp_statusText;
                modelSetupTabsForOpportunity.nt_ProfilePictureFileKey = nt_ProfilePictureFileKey;
                // String.valueOf turns the stored text into the model's string field.
                modelSetupTabsForOpportunity.nt_opp_probability = String.valueOf(nt_opp_probability);
                modelSetupTabsForOpportunity.nt_opp_isFavorite = nt_opp_isFavorite;
                modelSetupTabsForOpportunity.nt_opportunity_canEdit = nt_opportunity_canEdit;
                modelSetupTabsForOpportunity.nt_opp_stageText = nt_opp_stageText;
                modelSetupTabsForOpportunity.closeDate = nt_opp_closeDate;
                modelSetupTabsForOpportunity.oppJsonClosedBy = nt_opp_JsonClosedBy;
                modelSetupTabsForOpportunity.oppStageId = nt_opp_StageId;
                modelSetupTabsForOpportunity.oppCustomStageId = nt_opp_CustomStageId;
                modelSetupTabsForOpportunity.nt_opportunity_color = nt_opportunity_color;
                // Null maps to 0.00 before it goes into the model.
                modelSetupTabsForOpportunity.nt_opp_realizedamount = nt_opp_realizedamount == null ? 0.00 : nt_opp_realizedamount;
                modelSetupTabsForOpportunity.nt_opp_realizedcurrencyname = nt_opp_realizedcurrencyname;
                modelSetupTabsForOpportunity.nt_opp_reason = nt_opp_reason;
                modelSetupTabsForOpportunity.nt_opp_reason_dropdown = nt_opp_reason_dropdown;
                modelSetupTabsForOpportunity.nt_opp_jsonOppDetail = nt_opp_jsonOppDetail;
                modelSetupTabsForOpportunity.jsonReadersIdToString = nt_jsonReadersIdToString;
                modelSetupTabsForOpportunity.jsonWritersIdToString = nt_jsonWritersIdToString;
                modelSetupTabsForOpportunity.tabname = "notes";
                TabHelpers.setupTabsForOpportunity(modelSetupTabsForOpportunity);

            }

            // Product header with price, unit, VAT and inventory flags.
            if(nt_entityType.equals("Product"))
            {
                leadheaderlayout.setVisibility(View.GONE);
                contactheaderlayout.setVisibility(View.GONE);
                companyheaderlayout.setVisibility(View.GONE);
                productheaderlayout.setVisibility(View.VISIBLE);
                opportunityheaderlayout.setVisibility(View.GONE);
                taskheaderlayout.setVisibility(View.GONE);
                orderheaderlayout.setVisibility(View.GONE);
                proposalheaderlayout.setVisibility(View.GONE);
                customappdocumentheaderlayout.setVisibility(View.GONE);
                TabHelpers.setupTabsForProduct(activity, view, getFragmentManager(), config, nt_ProfilePictureFileKey, nt_entityId, nt_Name, nt_product_notavaliable, nt_product_unit, nt_product_price, nt_product_currencyname, nt_product_vat, nt_product_noInventory, nt_product_logoId,nt_product_isFavorite, nt_jsonReadersIdToString, nt_jsonWritersIdToString, nt_product_jsonProductDetail,"notes");
            }

            // Task header with priority, activity type and related entities.
            if(nt_entityType.equals("Task"))
            {
                leadheaderlayout.setVisibility(View.GONE);
                contactheaderlayout.setVisibility(View.GONE);
                companyheaderlayout.setVisibility(View.GONE);
                productheaderlayout.setVisibility(View.GONE);
                opportunityheaderlayout.setVisibility(View.GONE);
                taskheaderlayout.setVisibility(View.VISIBLE);
                orderheaderlayout.setVisibility(View.GONE);
                proposalheaderlayout.setVisibility(View.GONE);
                customappdocumentheaderlayout.setVisibility(View.GONE);
                TabHelpers.setupTabsForTask(activity, view, getFragmentManager(), config, nt_ProfilePictureFileKey, nt_entityId, nt_Name, nt_task_priority, nt_task_activitytype, nt_task_jsonRelatedEntities, nt_jsonReadersIdToString, nt_jsonWritersIdToString, "notes");
            }

            // Order header filled from the nt_order_ fields.
            if(nt_entityType.equals("Order"))
            {
                leadheaderlayout.setVisibility(View.GONE);
                contactheaderlayout.setVisibility(View.GONE);
                companyheaderlayout.setVisibility(View.GONE);
                productheaderlayout.setVisibility(View.GONE);
                opportunityheaderlayout.setVisibility(View.GONE);
                taskheaderlayout.setVisibility(View.GONE);
                orderheaderlayout.setVisibility(View.VISIBLE);
                proposalheaderlayout.setVisibility(View.GONE);
                customappdocumentheaderlayout.setVisibility(View.GONE);

                ModelSetupTabsForOrder modelSetupTabsForOrder = new ModelSetupTabsForOrder();
                modelSetupTabsForOrder.activity = activity;
                modelSetupTabsForOrder.view = view;
                modelSetupTabsForOrder.fragmentManager = getFragmentManager();
                modelSetupTabsForOrder.config = config;
                modelSetupTabsForOrder.orderStatus = nt_order_Status;
                modelSetupTabsForOrder.orderFullfilledDate = nt_order_FullfilledDate;
                modelSetupTabsForOrder.orderCustomStageId = nt_order_CustomStageId;
                modelSetupTabsForOrder.nt_order_color = nt_order_color;
                modelSetupTabsForOrder.orderStageId = nt_order_StageId;
                modelSetupTabsForOrder.orderGetId = nt_entityId;
                modelSetupTabsForOrder.orderGetName = nt_Name;
                modelSetupTabsForOrder.nt_order_stage = nt_order_stage;
                modelSetupTabsForOrder.nt_order_canEdit = nt_order_canEdit;
                modelSetupTabsForOrder.nt_order_addedToAccount = nt_order_addedToAccount;
                modelSetupTabsForOrder.nt_order_RelatedEntityId = nt_order_RelatedEntityId;
                modelSetupTabsForOrder.nt_order_RelatedEntityName = nt_order_RelatedEntityName;
                modelSetupTabsForOrder.nt_order_RelatedEntityController = nt_order_RelatedEntityController;
                modelSetupTabsForOrder.nt_order_RelatedEntityOwn = nt_order_RelatedEntityOwn;
                modelSetupTabsForOrder.nt_order_relatedEntityOpportunityId = nt_order_relatedEntityOpportunityId;
                modelSetupTabsForOrder.nt_order_relatedEntityOpportunityDisplayname = nt_order_relatedEntityOpportunityDisplayname;
                modelSetupTabsForOrder.nt_order_relatedEntityOpportunityClassName = nt_order_relatedEntityOpportunityClassName;
                modelSetupTabsForOrder.nt_order_relatedEntityOpportunityOwn = nt_order_relatedEntityOpportunityOwn;
                modelSetupTabsForOrder.nt_order_documentStatus = nt_order_documentStatus;
                modelSetupTabsForOrder.nt_order_documentCanApprove = nt_order_documentCanApprove;
                modelSetupTabsForOrder.nt_order_documentApplicationApproval = nt_order_documentApplicationApproval;
                modelSetupTabsForOrder.nt_order_documentApprovedByName = nt_order_documentApprovedByName;
                modelSetupTabsForOrder.nt_order_documentApproveDate = nt_order_documentApproveDate;
                modelSetupTabsForOrder.nt_order_documentStatusColor = nt_order_documentStatusColor;
                modelSetupTabsForOrder.nt_order_documentApprovalDescription = nt_order_documentApprovalDescription;
                modelSetupTabsForOrder.orderJsonAttn = nt_order_JsonAttn;
                modelSetupTabsForOrder.jsonReadersIdToString = nt_jsonReadersIdToString;
                modelSetupTabsForOrder.jsonWritersIdToString = nt_jsonWritersIdToString;
                modelSetupTabsForOrder.jsonOrderGet = jsonOrderGet;
                modelSetupTabsForOrder.tabname = "notes";

                TabHelpers.setupTabsForOrder(modelSetupTabsForOrder);

            }

            // Purchase reuses the order header layout and the nt_order_ fields but sets up its own
            // tabs.
            if(nt_entityType.equals("Purchase"))
            {
                leadheaderlayout.setVisibility(View.GONE);
                contactheaderlayout.setVisibility(View.GONE);
                companyheaderlayout.setVisibility(View.GONE);
                productheaderlayout.setVisibility(View.GONE);
                opportunityheaderlayout.setVisibility(View.GONE);
                taskheaderlayout.setVisibility(View.GONE);
                // The order layout is shown for Purchase as well.
                orderheaderlayout.setVisibility(View.VISIBLE);
                proposalheaderlayout.setVisibility(View.GONE);
                customappdocumentheaderlayout.setVisibility(View.GONE);

                ModelSetupTabsForPurchase modelSetupTabsForPurchase = new ModelSetupTabsForPurchase();
                modelSetupTabsForPurchase.activity = activity;
                modelSetupTabsForPurchase.view = view;
                modelSetupTabsForPurchase.fragmentManager = getFragmentManager();
                modelSetupTabsForPurchase.config = config;
                modelSetupTabsForPurchase.orderStatus = nt_order_Status;
                modelSetupTabsForPurchase.orderCustomStageId = nt_order_CustomStageId;
                modelSetupTabsForPurchase.nt_order_color = nt_order_color;
                modelSetupTabsForPurchase.orderStageId = nt_order_StageId;
                modelSetupTabsForPurchase.orderGetId = nt_entityId;
                modelSetupTabsForPurchase.orderGetName = nt_Name;
                modelSetupTabsForPurchase.nt_order_stage = nt_order_stage;
                modelSetupTabsForPurchase.nt_order_canEdit = nt_order_canEdit;
                modelSetupTabsForPurchase.nt_order_addedToAccount = nt_order_addedToAccount;
                modelSetupTabsForPurchase.nt_order_RelatedEntityId = nt_order_RelatedEntityId;
                modelSetupTabsForPurchase.nt_order_RelatedEntityName = nt_order_RelatedEntityName;
                modelSetupTabsForPurchase.nt_order_RelatedEntityController = nt_order_RelatedEntityController;
                modelSetupTabsForPurchase.nt_order_RelatedEntityOwn = nt_order_RelatedEntityOwn;
                modelSetupTabsForPurchase.nt_order_relatedEntityOpportunityId = nt_order_relatedEntityOpportunityId;
                modelSetupTabsForPurchase.nt_order_relatedEntityOpportunityDisplayname = nt_order_relatedEntityOpportunityDisplayname;
                modelSetupTabsForPurchase.nt_order_relatedEntityOpportunityClassName = nt_order_relatedEntityOpportunityClassName;
                modelSetupTabsForPurchase.nt_order_relatedEntityOpportunityOwn = nt_order_relatedEntityOpportunityOwn;
                modelSetupTabsForPurchase.nt_order_documentStatus = nt_order_documentStatus;
                modelSetupTabsForPurchase.nt_order_documentCanApprove = nt_order_documentCanApprove;
                modelSetupTabsForPurchase.nt_order_documentApplicationApproval = nt_order_documentApplicationApproval;
                modelSetupTabsForPurchase.nt_order_documentApprovedByName = nt_order_documentApprovedByName;
                modelSetupTabsForPurchase.nt_order_documentApproveDate = nt_order_documentApproveDate;
                modelSetupTabsForPurchase.nt_order_documentStatusColor = nt_order_documentStatusColor;
                modelSetupTabsForPurchase.nt_order_documentApprovalDescription = nt_order_documentApprovalDescription;
                modelSetupTabsForPurchase.orderJsonAttn = nt_order_JsonAttn;
                modelSetupTabsForPurchase.jsonReadersIdToString = nt_jsonReadersIdToString;
                modelSetupTabsForPurchase.jsonWritersIdToString = nt_jsonWritersIdToString;
                modelSetupTabsForPurchase.jsonOrderGet = jsonOrderGet;
                modelSetupTabsForPurchase.tabname = "notes";

                TabHelpers.setupTabsForPurchase(modelSetupTabsForPurchase);

            }

            // Proposal header filled from the nt_proposal_ fields.
            if(nt_entityType.equals("Proposal"))
            {
                leadheaderlayout.setVisibility(View.GONE);
                contactheaderlayout.setVisibility(View.GONE);
                companyheaderlayout.setVisibility(View.GONE);
                productheaderlayout.setVisibility(View.GONE);
                opportunityheaderlayout.setVisibility(View.GONE);
                taskheaderlayout.setVisibility(View.GONE);
                orderheaderlayout.setVisibility(View.GONE);
                proposalheaderlayout.setVisibility(View.VISIBLE);
                customappdocumentheaderlayout.setVisibility(View.GONE);

                ModelSetupTabsForProposal modelSetupTabsForProposal = new ModelSetupTabsForProposal();
                modelSetupTabsForProposal.activity = activity;
                modelSetupTabsForProposal.view = view;
                modelSetupTabsForProposal.fragmentManager = getFragmentManager();
                modelSetupTabsForProposal.config = config;
                modelSetupTabsForProposal.proposalStageId = nt_proposal_StageId;
                modelSetupTabsForProposal.stageChangeDate = nt_proposal_stageChangeDate;
                modelSetupTabsForProposal.nt_proposal_stageDescription = nt_proposal_stageDescription;
                modelSetupTabsForProposal.proposalJsonAttn = nt_proposal_JsonAttn;
                modelSetupTabsForProposal.proposalJsonSubmittedBy = nt_proposal_JsonSubmittedBy;
                modelSetupTabsForProposal.proposalGetId = nt_entityId;
                modelSetupTabsForProposal.proposalGetName = nt_Name;
                modelSetupTabsForProposal.nt_proposal_stage = nt_proposal_stage;
                modelSetupTabsForProposal.nt_proposal_color = nt_proposal_color;
                modelSetupTabsForProposal.nt_proposal_canEdit = nt_proposal_canEdit;
                modelSetupTabsForProposal.nt_proposal_RelatedEntityId = nt_proposal_RelatedEntityId;
                modelSetupTabsForProposal.nt_proposal_RelatedEntityName = nt_proposal_RelatedEntityName;
                modelSetupTabsForProposal.nt_proposal_RelatedEntityController = nt_proposal_RelatedEntityController;
                modelSetupTabsForProposal.nt_proposal_RelatedEntityOwn = nt_proposal_RelatedEntityOwn;
                modelSetupTabsForProposal.nt_proposal_relatedEntityOpportunityId = nt_proposal_relatedEntityOpportunityId;
                modelSetupTabsForProposal.nt_proposal_relatedEntityOpportunityDisplayname = nt_proposal_relatedEntityOpportunityDisplayname;
                modelSetupTabsForProposal.nt_proposal_relatedEntityOpportunityClassName = nt_proposal_relatedEntityOpportunityClassName;
                modelSetupTabsForProposal.nt_proposal_relatedEntityOpportunityOwn = nt_proposal_relatedEntityOpportunityOwn;
                modelSetupTabsForProposal.nt_proposal_documentStatus = nt_proposal_documentStatus;
                modelSetupTabsForProposal.nt_proposal_documentCanApprove = nt_proposal_documentCanApprove;
                modelSetupTabsForProposal.nt_proposal_documentApplicationApproval = nt_proposal_documentApplicationApproval;
                modelSetupTabsForProposal.nt_proposal_documentApprovedByName = nt_proposal_documentApprovedByName;
                modelSetupTabsForProposal.nt_proposal_documentApproveDate = nt_proposal_documentApproveDate;
                modelSetupTabsForProposal.nt_proposal_documentStatusColor = nt_proposal_documentStatusColor;
                modelSetupTabsForProposal.nt_proposal_documentApprovalDescription = nt_proposal_documentApprovalDescription;
                modelSetupTabsForProposal.jsonReadersIdToString = nt_jsonReadersIdToString;
                modelSetupTabsForProposal.jsonWritersIdToString = nt_jsonWritersIdToString;
                modelSetupTabsForProposal.tabname = "notes";

                TabHelpers.setupTabsForProposal(modelSetupTabsForProposal);

            }

            // Custom application document header.
            if(nt_entityType.equals("CustomApplication"))
            {
                leadheaderlayout.setVisibility(View.GONE);
                contactheaderlayout.setVisibility(View.GONE);
                companyheaderlayout.setVisibility(View.GONE);
                productheaderlayout.setVisibility(View.GONE);
                opportunityheaderlayout.setVisibility(View.GONE);
                taskheaderlayout.setVisibility(View.GONE);
                orderheaderlayout.setVisibility(View.GONE);
                proposalheaderlayout.setVisibility(View.GONE);
                customappdocumentheaderlayout.setVisibility(View.VISIBLE);

                ModelSetupTabsForCustomAppDocument modelSetupTabsForCustomAppDocument = new ModelSetupTabsForCustomAppDocument();
                modelSetupTabsForCustomAppDocument.activity = activity;
                modelSetupTabsForCustomAppDocument.view = view;
                modelSetupTabsForCustomAppDocument.fragmentManager = getFragmentManager();
                modelSetupTabsForCustomAppDocument.config = config;
                modelSetupTabsForCustomAppDocument.picturekeyid = nt_ProfilePictureFileKey;
                modelSetupTabsForCustomAppDocument.customAppId = nt_customappdoc_customAppId;
                modelSetupTabsForCustomAppDocument.customAppName = nt_customappdoc_customAppName;
                modelSetupTabsForCustomAppDocument.documentId = nt_entityId;
                modelSetupTabsForCustomAppDocument.documentName = nt_Name;
                modelSetupTabsForCustomAppDocument.documentStatusColor = nt_customappdoc_documentStatusColor;
                modelSetupTabsForCustomAppDocument.documentStatus = nt_customappdoc_documentStatus;
                modelSetupTabsForCustomAppDocument.documentCanApprove = nt_customappdoc_documentCanApprove;
                modelSetupTabsForCustomAppDocument.documentApplicationApproval = nt_customappdoc_documentApplicationApproval;
                modelSetupTabsForCustomAppDocument.documentApprovedByName = nt_customappdoc_documentApprovedByName;
                modelSetupTabsForCustomAppDocument.documentApproveDate = nt_customappdoc_documentApproveDate;
                modelSetupTabsForCustomAppDocument.jsonCustomApplication_document = jsonCustomApplication_document;
                modelSetupTabsForCustomAppDocument.jsonReadersIdToString = nt_jsonReadersIdToString;
                modelSetupTabsForCustomAppDocument.jsonWritersIdToString = nt_jsonWritersIdToString;

                modelSetupTabsForCustomAppDocument.tabname = "notes";
                TabHelpers.setupTabsForCustomAppDocument(modelSetupTabsForCustomAppDocument);
            }

        }

        // A fresh camera holder per view; spans built after this point get this instance.
        modelCameraFile = new ModelCameraFile();
        return view;
    }

    /**
     * Besides hiding the create button, this id is sent with each RunTask and turns on the
     * department header.
     */
    private int nt_departmentId = 0;    // when set, the create button is hidden

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, once the host activity exists.
        Log.d("TEAMGRAM", "fNewsFeed onActivityCreated fired - savedInstanceState:" + savedInstanceState);

        // The notes title is shown for a record or a department scope, the app name otherwise.
        if (nt_Name != null && !nt_Name.isEmpty() || nt_departmentId > 0) {
            activity.setTitle(R.string.notes);
        } else {
            activity.setTitle(Html.fromHtml(getString(R.string.app_name)));
        }

        // Only the first view of this instance fetches; later views reuse the retained adapter.
        if (needData) {
            Log.d("TEAMGRAM", "fNewsFeed onActivityCreated fired - needData:" + needData);
            // Cleared at once, so a later view of the same instance takes the reuse branch.
            needData = false;

            // Show the refresh indicator shortly after creation
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    // Runs 100 ms later on the main thread; RunTask below starts without waiting
                    // for it.
                    mSwipeRefreshWidget.setRefreshing(true);
                }
            }, 100);

            // First load from page one.
            RunTask(true);
        } else {
            // A recreated view has a new RecyclerView, so the retained adapter is attached to it
            // and rebinds its rows.
            if (adapterRecyclerView != null ) {
                Log.d("TEAMGRAM", "fNewsFeed onActivityCreated needdata=false - adapter.getItemCount():" + adapterRecyclerView.getItemCount());
                mRecyclerView.setAdapter(adapterRecyclerView);
                adapterRecyclerView.notifyDataSetChanged();
            }
            // Shown here because no feed result will arrive to do it on this path.
            showCreateButton(fab);
        }

	}

    /**
     * Shared by the feed listener and onActivityCreated.
     */
    private void showCreateButton(FloatingActionButton fab) {
        if (config == null) {
            SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(activity);
            config = new Config(SP);
        }

        // Config decides the button state for notes.
        config.ShowCreateButton(fab, "Note");

        // A department feed always hides the button, after Config has set it.
        if (nt_departmentId > 0) {
            fab.setVisibility(View.GONE);
        }
    }

	/**
	 * Only the popup filter item does work here; filter and search just fall through.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	Log.d("TEAMGRAM", "fNewsFeed onOptionsItemSelected fired. item.getItemId():" + item.getItemId());
        // Handle item selection
        if (config == null) {
            SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(activity);
            config = new Config(SP);
        }

        // Branches on the tapped menu item id.
        switch (item.getItemId()) {
            case R.id.itemFilter:
                break;
	    	case R.id.search:
                Log.d("TEAMGRAM", "fNewsFeed onOptionsItemSelected fired. R.id.search");
                break;
            // Opens the filter popup built from the last feed result.
            case R.id.itemFilterWithPopup:
                showPopUpWindow();
                break;
            default:
                // Any other id returns true without reaching the superclass.
                return true;
		}

        // Reached by the filter, search and popup items.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Log.d("TEAMGRAM", "fNewsFeed onPrepareOptionsMenu fired");

        if (config == null) {
            SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(activity);
            config = new Config(SP);
        }

        // The item may not exist in every menu, so it is looked up and null-checked.
        MenuItem filterWithPopup = menu.findItem(R.id.itemFilterWithPopup);
        if (filterWithPopup != null) {
            filterWithPopup.setVisible(true);
            // Filled icon when a filter is applied, plain otherwise.
            if (hasFilterApplied)
                filterWithPopup.setIcon(R.drawable.ic_actionbar_filter_selected);
            else
                filterWithPopup.setIcon(R.drawable.ic_actionbar_filter);

            // Hidden until a feed result has supplied both option lists.
            if (filters == null || filtersNTypes == null) {
                filterWithPopup.setVisible(false);
            }
        }
    }

    /**
     * Builds and shows the filter popup; the selected values are written back to the filter fields
     * only when Apply is pressed.
     */
    private void showPopUpWindow() {

        LayoutInflater layoutInflater
                = (LayoutInflater) activity
                .getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so width and height are set on the popup below.
        View popupView = layoutInflater.inflate(R.layout.newsfeed_filters, null);

        final Spinner sp_notetypes = (Spinner) popupView.findViewById(R.id.sp_notetypes);
        TextView tvSortBy = (TextView) popupView.findViewById(R.id.tv_filtersortby);
        final Spinner sp_sortby = (Spinner) popupView.findViewById(R.id.sp_sortby);
        TextView tvWrittenBy = (TextView) popupView.findViewById(R.id.tv_writtenby);
        final Spinner sp_writtenby = (Spinner) popupView.findViewById(R.id.sp_writtenby);
        Button appButton = (Button) popupView.findViewById(R.id.bt_apply);

        final CheckBox cb_withoutrelation = (CheckBox) popupView.findViewById(R.id.cb_withoutrelation);
        TextView tvStartDateLabel = (TextView) popupView.findViewById(R.id.tv_startdate);
        final TextView tv_startdate = (TextView) popupView.findViewById(R.id.tv_startdateValue);
        TextView tvEndDateLabel = (TextView) popupView.findViewById(R.id.tv_enddate);
        final TextView tv_enddate = (TextView) popupView.findViewById(R.id.tv_enddateValue);

        //Sort by is shown for an entity, written by otherwise
        if (nt_entityId == null || nt_entityId <= 0) {
            // A scoped feed offers sorting instead of an author choice.
            tvSortBy.setVisibility(View.GONE);
            sp_sortby.setVisibility(View.GONE);

            tvWrittenBy.setVisibility(View.VISIBLE);
            sp_writtenby.setVisibility(View.VISIBLE);
        } else {
            tvSortBy.setVisibility(View.VISIBLE);
            sp_sortby.setVisibility(View.VISIBLE);

            tvWrittenBy.setVisibility(View.GONE);
            sp_writtenby.setVisibility(View.GONE);
        }

        //Set up notetype spinner
        int selectednoteTypePosition = 0;
        // Note type options keyed by the type id as text.
        List<ModelSpinnerStringKeyValue> noteTypesSpinner = new ArrayList<>();
        if (filtersNTypes != null) {
            ModelFiltersNTypes option;
            for (int i = 0; i < filtersNTypes.size(); i++) {
                option = filtersNTypes.get(i);
                // A null id becomes the empty key, which Apply turns back into null, meaning all
                // types.
                String notetypeId = (option.Id == null) ? "" : String.valueOf(option.Id);
                noteTypesSpinner.add(new ModelSpinnerStringKeyValue(notetypeId, option.Name));

                // Text comparison of the current type with each key; for current type 3 and keys
                // "", "1", "3" the selection is 2.
                if (filter_nType != null && String.valueOf(filter_nType).equals(notetypeId))
                {
                    selectednoteTypePosition = i;
                }
            }
        }

        // Keeps the index of the current type, or 0 if none matched.
        sp_notetypes.setAdapter(new KeyValueStringSpinnerAdapter(activity, noteTypesSpinner));
        sp_notetypes.setPadding(2, 1, 0, 1);
        sp_notetypes.setSelection(selectednoteTypePosition);

        //Set up sort by and written by dropdown
        int selectedPosition = 0;
        // Sort-by options from the filter list.
        List<ModelSpinnerKeyValue> sortByList = new ArrayList<>();
        if (filters != null) {
            ModelFilters option;
            for (int i = 0; i < filters.size(); i++) {
                option = filters.get(i);
                sortByList.add(new ModelSpinnerKeyValue(option.Id, option.Name));

                // Picks the index of the current fid, or 0.
                if (fid != null && fid == option.Id)
                {
                    selectedPosition = i;
                }
            }
        }

        sp_sortby.setAdapter(new KeyValueSpinnerAdapter(activity, sortByList));
        sp_sortby.setPadding(2, 1, 0, 1);
        sp_sortby.setSelection(selectedPosition);

        // Owner list comes from the scheduled request metadata stored in Config, parsed on each
        // popup open.
        String scheduledRequestsMetadataJson = config.ScheduledRequestsMetadata();
        // The date format matches the one used for other JSON in this class.
        ModelScheduledRequestsMetadata metaData = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().fromJson(scheduledRequestsMetadataJson, ModelScheduledRequestsMetadata.class);

        // With no individuals, the author row is hidden.
        if (metaData.OwnIndividualList != null && metaData.OwnIndividualList.size() > 0) {
            // A leading option with Id 0 lets the user clear the author filter, since Apply stores
            // 0 for it.
            ModelOwnIndividual nullOption = new ModelOwnIndividual();
            nullOption.Id = 0;
            nullOption.Name = getString(R.string.choose);
            nullOption.Own = false;
            // The list is freshly parsed each time, so this option is added only once.
            metaData.OwnIndividualList.add(0, nullOption);
            int selectedPosition2 = 0;
            ModelOwnIndividual option;
            for (int i = 0; i < metaData.OwnIndividualList.size(); i++) {
                option = metaData.OwnIndividualList.get(i);
                // Selects the current author, or the leading option when writtenbyId is 0.
                if (writtenbyId == option.Id) {
                    selectedPosition2 = i;
                }
            }

            sp_writtenby.setAdapter(new OwnIndividualAdapter(activity, metaData.OwnIndividualList));
            sp_writtenby.setPadding(2, 1, 0, 1);
            sp_writtenby.setSelection(selectedPosition2);
        } else {
            // Hidden even for an unscoped feed when no individuals exist.
            tvWrittenBy.setVisibility(View.GONE);
            sp_writtenby.setVisibility(View.GONE);
        }

        //set up start date dialogue
        final DateTime todaysDate = new DateTime();
        // One-element arrays let the listeners below replace the date they capture.
        final DateTime[] calStartDate = {new DateTime()};
        tv_startdate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calendar, 0, 0, 0);
        tv_startdate.setCompoundDrawablePadding(5);

        tv_startdate.setTextSize(16);
        tv_startdate.setPadding(2, 1, 0, 1);
        tv_startdate.setTextColor(Color.parseColor("#000000"));
        // Runs when a date is picked.
        DatePickerDialog.OnDateSetListener datePickerDialogListenerStartDate = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int selectedYear,
                                  int selectedMonth, int selectedDay) {
                // DatePicker months are zero-based, Joda months one-based
                calStartDate[0] = new DateTime(selectedYear, selectedMonth + 1, selectedDay, 0, 0);
                String formatedDate = RelDate.DateViewer(activity, calStartDate[0], false, true, false, true);
                tv_startdate.setText(formatedDate);

                // The tag holds year, one-based month and day without padding; picker month index
                // 0 is stored as 1. Apply reads this tag, not the label.
                tv_startdate.setTag(selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay);
            }
        };

        // A previously stored start date refills the label, tag and picker start point.
        if (!TextUtils.isEmpty(filter_startdateValue)) {
            DateTime fromDateTime = new DateTime(filter_startdateValue);
            // The time of day is dropped so the picker opens on that day.
            calStartDate[0] = new DateTime(fromDateTime.getYear(), fromDateTime.getMonthOfYear(), fromDateTime.getDayOfMonth(), 0, 0);
            tv_startdate.setText(RelDate.DateViewer(activity, calStartDate[0], false, true, false, true));
            tv_startdate.setTag(fromDateTime.getYear() + "-" + fromDateTime.getMonthOfYear() + "-" + fromDateTime.getDayOfMonth());
        }

        OnClickListener datePickerStartDate = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the last chosen date, or on today.
                int year = calStartDate[0].getYear();
                int month = calStartDate[0].getMonthOfYear();
                int day = calStartDate[0].getDayOfMonth();

                // Launch Date Picker Dialog
                DatePickerDialog dialog = new DatePickerDialog(activity, datePickerDialogListenerStartDate, year, month - 1, day);

                // The neutral button clears the field.
                dialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, getString(R.string.customapp_clear), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing empties the tag, so Apply removes the start date filter.
                        calStartDate[0] = new DateTime(todaysDate.getYear(), todaysDate.getMonthOfYear(), todaysDate.getDayOfMonth(), 0, 0); //set it back to todays date!
                        tv_startdate.setText(null);
                        tv_startdate.setTag(null);
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        };

        // Tapping the label opens the picker.
        tv_startdate.setOnClickListener(datePickerStartDate);

        //set up end date dialogue
        final DateTime[] calEndDate = {new DateTime()};
        // Same setup for the end date.
        tv_enddate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calendar, 0, 0, 0);
        tv_enddate.setCompoundDrawablePadding(5);

        tv_enddate.setTextSize(16);
        tv_enddate.setPadding(2, 1, 0, 1);
        tv_enddate.setTextColor(Color.parseColor("#000000"));
        // Mirrors the start date listener for the end field.
        DatePickerDialog.OnDateSetListener datePickerDialogListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int selectedYear,
                                  int selectedMonth, int selectedDay) {
                // DatePicker months are zero-based, Joda months one-based
                calEndDate[0] = new DateTime(selectedYear, selectedMonth + 1, selectedDay, 0, 0);
                String formatedDate = RelDate.DateViewer(activity, calEndDate[0], false, true, false, true);
                tv_enddate.setText(formatedDate);

                // Same tag format as the start date.
                tv_enddate.setTag(selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay);
            }
        };

        if (!TextUtils.isEmpty(filter_enddateValue)) { // restore the previously chosen end date
            DateTime fromDateTime = new DateTime(filter_enddateValue);
            calEndDate[0] = new DateTime(fromDateTime.getYear(), fromDateTime.getMonthOfYear(), fromDateTime.getDayOfMonth(), 0, 0);
            tv_enddate.setText(RelDate.DateViewer(activity, calEndDate[0], false, true, false, true));
            tv_enddate.setTag(fromDateTime.getYear() + "-" + fromDateTime.getMonthOfYear() + "-" + fromDateTime.getDayOfMonth());
        }

        // Opens the end date picker on the last chosen end date or today.
        tv_enddate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int year = calEndDate[0].getYear();
                int month = calEndDate[0].getMonthOfYear();
                int day = calEndDate[0].getDayOfMonth();

                // Launch Date Picker Dialog
                DatePickerDialog dialog = new DatePickerDialog(activity, datePickerDialogListener, year, month - 1, day);

                // The clear button resets the end field the same way.
                dialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, getString(R.string.customapp_clear), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        calEndDate[0] = new DateTime(todaysDate.getYear(), todaysDate.getMonthOfYear(), todaysDate.getDayOfMonth(), 0, 0); //set it back to todays date!
                        tv_enddate.setText(null);
                        tv_enddate.setTag(null);
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        // The checkbox starts with the current no-relation setting.
        if (filter_withoutRelations) {
            cb_withoutrelation.setChecked(true);
        }

        // Apply copies every control into the filter fields, then reloads.
        appButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keys come from String.valueOf on integers or are empty, so parseInt sees only
                // numbers.
                String notetypeId = ((ModelSpinnerStringKeyValue) sp_notetypes.getSelectedItem()).getKeyId();
                filter_nType = TextUtils.isEmpty(notetypeId) ? null : Integer.parseInt(notetypeId);

                // fid is taken from the sort-by spinner even when it is hidden for an unscoped
                // feed.
                int sortby = ((ModelSpinnerKeyValue) sp_sortby.getSelectedItem()).getKeyId();
                fid = sortby;

                boolean withoutRelationships = cb_withoutrelation.isChecked();
                // The checkbox state is copied as is.
                filter_withoutRelations = withoutRelationships;

                ModelOwnIndividual writtenby = (ModelOwnIndividual) sp_writtenby.getSelectedItem();
                // the spinner has no items when there are no own individuals
                if (writtenby != null) {
                    // The leading option gives 0, which clears the author filter.
                    writtenbyId = writtenby.Id;
                    writtenbyName = writtenby.Name;
                }

                // A non-empty tag sets the stored date; a cleared field removes it.
                if (tv_startdate.getTag() != null && !tv_startdate.getTag().toString().isEmpty()) {
                    // Tag value in year-month-day form becomes the stored start value.
                    filter_startdateValue = tv_startdate.getTag().toString();
                } else {
                    filter_startdateValue = null;
                }

                if (tv_enddate.getTag() != null && !tv_enddate.getTag().toString().isEmpty()) {
                    // Same for the end value.
                    filter_enddateValue = tv_enddate.getTag().toString();
                } else {
                    filter_enddateValue = null;
                }

                // Shows the spinner right away; the feed listener turns it off.
                mSwipeRefreshWidget.setRefreshing(true);

                // A refresh so the filtered feed starts at page one.
                RunTask(true);
                // Closed after the reload has been started.
                popupWindow.dismiss();
            }
        });

        //Create a pop up window
        popupWindow = new PopupWindow(popupView);
        // A focusable popup takes key input, so its spinners work and back closes it.
        popupWindow.setFocusable(true);

        // Full width and only as tall as its content.
        int popUpWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        int popUpHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        popupWindow.setWidth(popUpWidth);
        popupWindow.setHeight(popUpHeight);

        // 50 px from the left.
        int posX = 50;
        // Fallback of 198 px when there is no action bar.
        int posY = 99 * 2;
        ActionBar actionBar = ((BaseActivity) activity).getSupportActionBar();
        if (actionBar != null)
        {
            // Placed one pixel below the action bar; a 56 px bar gives 57.
            posY = actionBar.getHeight() + 1;
            Log.d("TEAMGRAM", "posY:" + posY);
        }

        // Anchored to the top left of the window.
        popupWindow.showAtLocation(popupView, Gravity.TOP | Gravity.LEFT, posX, posY);
    }

    /**
     * Asks for confirmation before deleting.
     */
    private void deleteNote(final int id) {
        new AlertDialog.Builder(activity)
        .setTitle(activity.getString(R.string.notedeletetitle))
        .setMessage(activity.getString(R.string.notedeletemessage))
        .setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // The delete listener reloads the feed when the task ends.
                TaskNoteDelete deleteTask = new TaskNoteDelete(asyncListenerDeleteNote, fNewsFeed.this.getActivity(), id);
                deleteTask.execute();
            }})
        .setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // No cancels the dialog without a delete.
                dialog.cancel();
            }
        }).show();
    }

    /**
     * Starts a feed load; true restarts from page one, false loads the next page.
     */
    private void RunTask(Boolean refresh) {

        // Each load sends an analytics event with the class name and the domain.
        MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                .setCategory(this.getClass().getSimpleName())
                .setAction(currentSelectedDomain)
                .build());

        if (refresh)
        {
            // Page 1 and a reset scroll listener keep both counters in step.
            page = 1;
            mEndlessScrollListener.reset();
        }

        // The adapter starts with no list; the task fills it.
        if (adapterRecyclerView == null)
        {
            adapterRecyclerView = new ArrayAdapterExtension(null);
            // Attached at once so onLoadMore finds an adapter.
            mRecyclerView.setAdapter(adapterRecyclerView);
        }

        // An author filter above 0 replaces the record id; writtenbyId 12 with record 40 sends 12.
        factory =  new TaskNewsFeedGet(
                asyncListenerNewsFeed,
                getActivity(),
                page,
                config.PageSize(),
                mRecyclerView,
                adapterRecyclerView,
                notificationNoteId,
                writtenbyId > 0 ? writtenbyId : nt_entityId,
                fid,
                filter_nType,
                filter_withoutRelations,
                filter_startdateValue,
                filter_enddateValue,
                nt_departmentId,
                refresh);

        // The thread pool lets this run alongside other AsyncTasks rather than waiting in the
        // default serial queue.
        factory.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Log.d("TEAMGRAM", "fNewsFeed - RunTask - exiting");
    }

    /**
     * Class for News Feed Arrayadapter
     *
     * Both the base adapter's create and bind hooks forward to the standard RecyclerView methods,
     * so row creation and binding stay in one place.
     */
       public final class ArrayAdapterExtension extends RecyclerListAdapter<ModelNoteBase> {

        /**
         * View type keys; the empty-list row uses 111, which has no constant here.
         */
        private static final int TYPE_NONE = -1;
        private static final int TYPE_FOOTER = 1;
        private static final int TYPE_ITEM_WITHCOMMENT = 2;
        private static final int TYPE_ITEM_WITHOUTCOMMENT = 3;
        private static final int TYPE_ITEM_GENERATED = 4;

        /**
         * Set when a row's context menu opens and read back in onContextItemSelected to find the
         * note.
         */
        private int position;

        /**
         * The list may be null; getItemViewType then returns the none type.
         */
        public ArrayAdapterExtension(List list) {
            super(list);
        }

        /**
         * Returns the note id, or -1 for footer, none, empty list or a null item.
         */
        @Override
        public long getItemId(int position) {
            int result = -1;
            if (getItemViewType(position) == TYPE_FOOTER ||
                    getItemViewType(position) == TYPE_NONE) return result;

            // Guards an empty list before the get below.
            if (mDataList == null || mDataList.size() <= 0)
                return result;

            ModelNoteBase item = mDataList.get(position);
            if (item == null)
                return result;

            // The note's server id.
            return item.Id;
        }

        public int getPosition() {
            return position;}

        public void setPosition(int position) {
            this.position = position;
        }

        /**
         * Maps each position to one of the layouts built in onCreateViewHolder.
         */
        @Override
        public int getItemViewType(int position) {
            // Null list gives a blank row.
            if (getList() == null)
                return TYPE_NONE;

            // An empty list gives the empty row.
            if (getList().size() == 0)
                return 111;

            // The slot right after the last note is the footer while more pages remain.
            if (position == getList().size() &&
                    mHaveMoreDataToLoad)
                return TYPE_FOOTER;

            // Otherwise that slot is a blank row.
            if (position == getList().size())
                return TYPE_NONE;

            // for generated body
            if (getList().get(position).nType == 5)
                return TYPE_ITEM_GENERATED;
            // Generated types are 2, 5 to 11, 13 to 15 and 17; the picture switch in
            // onBindViewHolder covers the same set, so the two must stay in step.
            if (getList().get(position).nType == 2)
                return TYPE_ITEM_GENERATED;
            if (getList().get(position).nType == 6)
                return TYPE_ITEM_GENERATED;
            if (getList().get(position).nType == 7)
                return TYPE_ITEM_GENERATED;
            if (getList().get(position).nType == 8)
                return TYPE_ITEM_GENERATED;
            if (getList().get(position).nType == 9)
                return TYPE_ITEM_GENERATED;
            if (getList().get(position).nType == 10)
                return TYPE_ITEM_GENERATED;
            if (getList().get(position).nType == 11)
                return TYPE_ITEM_GENERATED;
            if (getList().get(position).nType == 13)
                return TYPE_ITEM_GENERATED;
            if (getList().get(position).nType == 14)
                return TYPE_ITEM_GENERATED;
            if (getList().get(position).nType == 15)
                return TYPE_ITEM_GENERATED;
            if (getList().get(position).nType == 17)
                return TYPE_ITEM_GENERATED;


            // for collapsed comments
            if (getList().get(position).Comments != null &&
                    getList().get(position).Comments.size() > 0)
                return TYPE_ITEM_WITHCOMMENT;
            else {
                // All other notes use the row with comment area.
                return TYPE_ITEM_WITHOUTCOMMENT;
            }
        }

        /**
         * Binds every holder type; only item rows get content.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // Each bind shows the list; the empty holder then hides it again.
            mRecyclerView.setVisibility(View.VISIBLE);
            empty_view.setVisibility(View.GONE);

            // The action text views need LinkMovementMethod so their spans react to taps.
            if(holder instanceof ItemViewHolder) {
                ((ItemViewHolder) holder).tv_actionbuttons1.setLinksClickable(true);
                ((ItemViewHolder) holder).tv_actionbuttons1.setMovementMethod(LinkMovementMethod.getInstance());
                ((ItemViewHolder) holder).tv_actionbuttons2.setLinksClickable(true);
                ((ItemViewHolder) holder).tv_actionbuttons2.setMovementMethod(LinkMovementMethod.getInstance());
                ((ItemViewHolder) holder).tv_actionbuttons3.setLinksClickable(true);
                ((ItemViewHolder) holder).tv_actionbuttons3.setMovementMethod(LinkMovementMethod.getInstance());
                ((ItemViewHolder) holder).tv_actionbuttons4.setLinksClickable(true);
                ((ItemViewHolder) holder).tv_actionbuttons4.setMovementMethod(LinkMovementMethod.getInstance());

                // The note at this position.
                final ModelNoteBase data = (ModelNoteBase) getList().get(position);

                // getResources and getFragmentManager below need an attached fragment.
                if(data != null && isAdded()) {
                    ((ItemViewHolder) holder).imageViewShowsContextMenu.setOnClickListener(new View.OnClickListener() {
                        // The row's menu button opens a popup for this note.
                        @Override
                        public void onClick(View v) {
                            // A new popup is built on each tap.
                            PopupMenu popup = new PopupMenu(v.getContext(), v);
                            popup.inflate(R.menu.newsfeed_contextmenu);
                            final Menu popupMenu = popup.getMenu();
                            // Edit shows only for editable notes.
                            popupMenu.findItem(R.id.itemEdit).setVisible(data.IsEditable);
                            // Delete needs both the note flag and the delete permission.
                            popupMenu.findItem(R.id.itemDelete).setVisible((data.IsDeletable && !noteGetCantDeleteRecord));
                            // New task is hidden when task creation is not allowed.
                            popupMenu.findItem(R.id.itemNewTask).setVisible((!taskGetCantRecordsCreate));
                            // The listener holds the note itself, so it does not depend on the
                            // adapter's position field.
                            popup.setOnMenuItemClickListener(new ShowMenuItemClickListener(data));
                            popup.show();
                        }
                    });

                    ((ItemViewHolder) holder).iv_nottype.setImageResource(0);
                    // The icon is cleared first so a recycled row does not keep an old icon; only
                    // types 3, 1 and 12 get one.
                    switch(data.nType) {
                        case 3:
                            ((ItemViewHolder) holder).iv_nottype.setImageResource(R.drawable.ntype_mail);
                            break;
                        case 1:
                            ((ItemViewHolder) holder).iv_nottype.setImageResource(R.drawable.ntype_pin);
                            break;
                        case 12:
                            ((ItemViewHolder) holder).iv_nottype.setImageResource(R.drawable.ntype_zopim);
                            break;
                    }

                    // Author name becomes a link to the author's record.
                    if(data.EnteredByIndividualName != null) {
                        ((ItemViewHolder) holder).tv_header.setLinksClickable(true);
                        ((ItemViewHolder) holder).tv_header.setMovementMethod(LinkMovementMethod.getInstance());
                        // The span starts at the length of EnteredBy.Name counted back from the
                        // end, so it covers the whole name when both names match.
                        SpannableStringBuilder sb = new SpannableStringBuilder();
                        sb.append(data.EnteredByIndividualName);
                        sb.setSpan(new CustomSpans.CustomURLSpanRelations(getFragmentManager(), config, data.EnteredBy.Controller, data.EnteredBy.Id, data.EnteredBy.Name, data.EnteredBy.Own, false, "#0b578f"), sb.length() - data.EnteredBy.Name.length(), sb.length(), 0);
                        ((ItemViewHolder) holder).tv_header.setText(sb, TextView.BufferType.SPANNABLE);
                    }

                    // Related records are listed comma-separated as links.
                    if(data.RelatedEntities.size() > 0) {
                        SpannableStringBuilder sb = new SpannableStringBuilder();
                        // False until the first name is written; every later name gets ", " in
                        // front.
                        boolean isFirst = false;
                        for(ModelRelatedEntities relatedEntity : data.RelatedEntities) {
                            String seperator = "";
                            if(isFirst)
                                seperator = ", ";
                            else
                                isFirst = true;

                            ((ItemViewHolder) holder).tv_connections.setLinksClickable(true);
                            ((ItemViewHolder) holder).tv_connections.setMovementMethod(LinkMovementMethod.getInstance());
                            // The separator is part of txt, so each span also covers its comma.
                            String txt = seperator + relatedEntity.Name;
                            // Leads with a company name get it in parentheses.
                            if(relatedEntity.Controller.equals("Leads") && !TextUtils.isEmpty(relatedEntity.CompanyName))
                                txt +=  " (" + relatedEntity.CompanyName + ")";
                            sb.append(txt);
                            // For a second entry "B" the text is ", B" and the span covers those
                            // three characters.
                            sb.setSpan(new CustomSpans.CustomURLSpanRelations(getFragmentManager(), config, relatedEntity.Controller, relatedEntity.Id, relatedEntity.Name, relatedEntity.Own, false, "#0b578f"), sb.length() - txt.length(), sb.length(), 0);
                        }
                        ((ItemViewHolder) holder).tv_connections.setVisibility(View.VISIBLE);
                        ((ItemViewHolder) holder).tv_connections.setText(sb, TextView.BufferType.SPANNABLE);
                    }
                    else
                        ((ItemViewHolder) holder).tv_connections.setVisibility(View.GONE);

                    // The body with its read-more link.
                    if(data.Body != null) {
                        ((ItemViewHolder) holder).tv_body_readmore.setVisibility(View.GONE);
                        // Final copies of the holder and note for the listener.
                        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                        final ModelNoteBase capturedValue = data;
                        ((ItemViewHolder) holder).tv_body.addEllipsizeListener(new EllipsizingTextView.EllipsizeListener() {

                            @Override
                            public void ellipsizeStateChanged(boolean ellipsized) {
                                // When the body is cut short, read more appears and opens the
                                // note.
                                if(ellipsized) {
                                    itemViewHolder.tv_body_readmore.setVisibility(View.VISIBLE);
                                    itemViewHolder.tv_body_readmore.setText(R.string.note_readmore);
                                    // The note id is stored on the view and read back on tap.
                                    itemViewHolder.tv_body_readmore.setTag(capturedValue.Id);
                                    itemViewHolder.tv_body_readmore.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // Opens the note detail for the current domain.
                                            fNote fRef = new fNote();
                                            Bundle data = new Bundle();
                                            // The tag was set to capturedValue.Id above.
                                            data.putInt("id", (int)v.getTag());
                                            data.putString("selectedDomainOfId", currentSelectedDomain);
                                            fRef.setArguments(data);

                                            FragmentManager fragmentManager = getFragmentManager();
                                            FragmentTransaction ft = fragmentManager.beginTransaction();
                                            ft.replace(R.id.content_frame, fRef, "note");
                                            ft.addToBackStack(null);
                                            // Added to the back stack so back returns to the feed.
                                            ft.commit();
                                        }
                                    });
                                }
                                else
                                    itemViewHolder.tv_body_readmore.setVisibility(View.GONE);
                            }
                        });

                        // The body is rewritten in place before parsing.
                        try {
                            // "&\r" becomes "& \r" before Html.fromHtml parses the body.
                            if (data.Body.trim().contains("&\r"))
                                data.Body = data.Body.trim().replace("&\r","& \r");
                            ((ItemViewHolder) holder).tv_body.setText(Html.fromHtml(data.Body));
                        }
                        catch (RuntimeException e) {
                            // If the parse failed with an IOException cause, only the first half
                            // of the body is shown; 400 characters give 200. Any other exception
                            // leaves the text unchanged.
                            if (e.getCause() instanceof IOException) {
                                Log.d("TEAMGRAM", "fNewsFeed - ArrayAdapterExtension - e.getCause() instanceof IOException");
                                ((ItemViewHolder) holder).tv_body.setText(Html.fromHtml(data.Body.substring(0, data.Body.length() / 2)));
                            }
                        }

                        //make web urls clickable
                        Linkify.addLinks(((ItemViewHolder) holder).tv_body, Linkify.WEB_URLS);
                        //make #hashtags clickable
                        Pattern hashtagMatcher = Pattern.compile("(?<=(?:^|\\W))#([A-Za-z\\dçğışöüÇĞİŞÖÜ]+)");
                        // Hashtags are a # after the start or a non-word character, followed by
                        // letters, Turkish letters or digits; the filter returns the word without
                        // the #.
                        Linkify.TransformFilter transformFilter = new Linkify.TransformFilter() {
                            public final String transformUrl(final Matcher match, String url) {
                                Log.d("TEAMGRAM", "fNewsFeed - ArrayAdapterExtension - transformUrl - match.group(0):"+match.group(0)+" - match.group(1):"+match.group(1)+" - url:"+url);
                                // Group 1 is the tag word, so the link becomes the search prefix
                                // plus that word.
                                return match.group(1);
                            }
                        };
                        // Adds hashtag links after the web links.
                        Linkify.addLinks(((ItemViewHolder) holder).tv_body, hashtagMatcher, "search://", null, transformFilter);

                        ((ItemViewHolder) holder).tv_body.setTag(data);
                    }

                    // Relative date for the note.
                    String dateFormat = RelDate.DateViewer(activity, new DateTime(data.EnteredDate), true, false, false, false);
                    ((ItemViewHolder) holder).tv_date.setText(dateFormat);

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Action icons are decoded at half size.
                    options.inSampleSize = 2;

                    // Builds the like button and returns whether the current user liked the note;
                    // the result goes into each span below.
                    Boolean likedThis = CommonFunctions.prepareNoteLikeButton(activity, currentIndividualId, ((ItemViewHolder) holder).tv_likes, ((ItemViewHolder) holder).tv_actionbuttons1, data, asyncListenerLikeNote, adapterRecyclerView, getFragmentManager());

                    // Each action link is a URL string with the note id at the end, handed to
                    // CustomURLSpan along with the listeners.
                    String _urlCommentClick = "http://commentClick/" + data.Id;
                    String _urlCommentString = activity.getString(R.string.nw_comment);
                    String _urlNoteDelete = "http://noteDelete/" + data.Id;
                    String _urlNoteDeleteString = activity.getString(R.string.notedelete);
                    String _urlLocation = "http://location/" + data.Id;
                    String _urlLocationClickString = activity.getString(R.string.note_location);

                    // One builder per action.
                    SpannableStringBuilder sbCommentClick = new SpannableStringBuilder();
                    SpannableStringBuilder sbNoteDelete = new SpannableStringBuilder();
                    SpannableStringBuilder sbLocation = new SpannableStringBuilder();

                    Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_comment, options);
                    // The asterisk is a placeholder that the image span covers.
                    String _urlCommentClick2 = "* " + _urlCommentString;
                    sbCommentClick.append(_urlCommentClick2);
                    // The icon covers index 0, the asterisk.
                    sbCommentClick.setSpan(new ImageSpan(activity, b), sbCommentClick.length() - _urlCommentClick2.length(), (sbCommentClick.length() - _urlCommentClick2.length()) + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    // The link span covers the whole "* label" text.
                    sbCommentClick.setSpan(new CustomSpans.CustomURLSpan(getFragmentManager(), config, activity, asyncListenerWriteComment, asyncListenerDeleteComment, asyncListenerDeleteNote, asyncListenerLikeNote, asyncListenerLikeComment, adapterRecyclerView, _urlCommentClick, likedThis, null, currentIndividualId, "#acaeb1", fNewsFeed.this, modelCameraFile, asyncListenerCommentDialog), sbCommentClick.length() - _urlCommentClick2.length(), sbCommentClick.length(), 0);

                    ((ItemViewHolder) holder).tv_actionbuttons2.setText(sbCommentClick, TextView.BufferType.SPANNABLE);

                    // Delete shows only with the note flag and permission; otherwise the text is
                    // cleared so a recycled row shows none.
                    if(data.IsDeletable && !noteGetCantDeleteRecord) {
                        b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_delete, options);
                        String _urlNoteDelete2 = "* " + _urlNoteDeleteString;
                        sbNoteDelete.append(_urlNoteDelete2);
                        sbNoteDelete.setSpan(new ImageSpan(activity, b), sbNoteDelete.length() - _urlNoteDelete2.length(), (sbNoteDelete.length() - _urlNoteDelete2.length()) + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        sbNoteDelete.setSpan(new CustomSpans.CustomURLSpan(getFragmentManager(), config, activity, asyncListenerWriteComment, asyncListenerDeleteComment, asyncListenerDeleteNote, asyncListenerLikeNote, asyncListenerLikeComment, adapterRecyclerView, _urlNoteDelete, likedThis, null, currentIndividualId, "#acaeb1", fNewsFeed.this, modelCameraFile, asyncListenerCommentDialog), sbNoteDelete.length() - _urlNoteDelete2.length(), sbNoteDelete.length(), 0);

                        ((ItemViewHolder) holder).tv_actionbuttons3.setText(sbNoteDelete, TextView.BufferType.SPANNABLE);
                    }
                    else
                        ((ItemViewHolder) holder).tv_actionbuttons3.setText("");

                    // Location shows only when the note has a location.
                    if(data.GeoLocation != null) {
                        b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_location, options);
                        String _urlLocationClickString2 = "* " + _urlLocationClickString;
                        sbLocation.append(_urlLocationClickString2);
                        sbLocation.setSpan(new ImageSpan(activity, b), sbLocation.length() - _urlLocationClickString2.length(), (sbLocation.length() - _urlLocationClickString2.length()) + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        // This span gets the child fragment manager, unlike the others.
                        sbLocation.setSpan(new CustomSpans.CustomURLSpan(getChildFragmentManager(), config, activity, asyncListenerWriteComment, asyncListenerDeleteComment, asyncListenerDeleteNote, asyncListenerLikeNote, asyncListenerLikeComment, adapterRecyclerView, _urlLocation, likedThis, data.GeoLocation, currentIndividualId, "#acaeb1", fNewsFeed.this, modelCameraFile, asyncListenerCommentDialog), sbLocation.length() - _urlLocationClickString2.length(), sbLocation.length(), 0);

                        ((ItemViewHolder) holder).tv_actionbuttons4.setText(sbLocation, TextView.BufferType.SPANNABLE);
                    }
                    else
                        ((ItemViewHolder) holder).tv_actionbuttons4.setText("");

                    // The author picture URL, used for the default case.
                    String imageUrl1 = CommonFunctions.normalizePictureUrl(data.ProfilePictureFileKey, "contact");
                    final ImageLoader imageLoader = ImageLoader.getInstance();

                    // Generated types show a fixed drawable; all others show the author picture.
                    switch(data.nType)
                    {
                        case 2:
                            imageLoader.displayImage("drawable://" + R.drawable.documents, ((ItemViewHolder) holder).iv_picture, MyApplication.getDisplayImageOptionsBigTimelineImage());
                            break;
                        case 5:
                            imageLoader.displayImage("drawable://2131231115", ((ItemViewHolder) holder).iv_picture, MyApplication.getDisplayImageOptionsBigTimelineImage());
                            break;
                        case 6:
                            imageLoader.displayImage("drawable://2131231114", ((ItemViewHolder) holder).iv_picture, MyApplication.getDisplayImageOptionsBigTimelineImage());
                            break;
                        case 7:
                            imageLoader.displayImage("drawable://2131231119", ((ItemViewHolder) holder).iv_picture, MyApplication.getDisplayImageOptionsBigTimelineImage());
                            break;
                        case 11:
                            imageLoader.displayImage("drawable://2131231115", ((ItemViewHolder) holder).iv_picture, MyApplication.getDisplayImageOptionsBigTimelineImage());
                            break;
                        case 10:
                            imageLoader.displayImage("drawable://2131231116", ((ItemViewHolder) holder).iv_picture, MyApplication.getDisplayImageOptionsBigTimelineImage());
                            break;
                        case 8:
                            imageLoader.displayImage("drawable://2131231107", ((ItemViewHolder) holder).iv_picture, MyApplication.getDisplayImageOptionsBigTimelineImage());
                            break;
                        case 9:
                            imageLoader.displayImage("drawable://2131231108", ((ItemViewHolder) holder).iv_picture, MyApplication.getDisplayImageOptionsBigTimelineImage());
                            break;
                        case 13:
                            imageLoader.displayImage("drawable://2131231112", ((ItemViewHolder) holder).iv_picture, MyApplication.getDisplayImageOptionsBigTimelineImage());
                            break;
                        case 15:
                            imageLoader.displayImage("drawable://2131231111", ((ItemViewHolder) holder).iv_picture, MyApplication.getDisplayImageOptionsBigTimelineImage());
                            break;
                        case 17:
                            imageLoader.displayImage("drawable://2131231113", ((ItemViewHolder) holder).iv_picture, MyApplication.getDisplayImageOptionsBigTimelineImage());
                            break;

                        case 14:
                            imageLoader.displayImage("drawable://2131231109", ((ItemViewHolder) holder).iv_picture, MyApplication.getDisplayImageOptionsBigTimelineImage());
                            break;

                        default:
                            // The author picture also opens a full-screen preview on tap.
                            imageLoader.displayImage(imageUrl1, ((ItemViewHolder) holder).iv_picture);

                            ((ItemViewHolder) holder).iv_picture.setTag(data.EnteredByIndividualId);

                            ((ItemViewHolder) holder).iv_picture.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The owner id was stored as the view's tag.
                                    final int ownerIdClickListener = (int) v.getTag();
                                    final Dialog nagDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                    nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    // Not cancelable, so back does not close it; the image or
                                    // close button does.
                                    nagDialog.setCancelable(false);
                                    nagDialog.setContentView(R.layout.preview_image);
                                    Button btnIvClose = (Button) nagDialog.findViewById(R.id.btnIvClose);
                                    AspectRatioImageView ivPreview = (AspectRatioImageView) nagDialog.findViewById(R.id.iv_preview_image);
                                    // Builds the large profile image URL from the current domain
                                    // and owner id.
                                    String imageUrl1 = String.format("https://api.notesapp.example/%s/Attachment/GetProfileImageWithId?id=%s&size=%s", currentSelectedDomain, ownerIdClickListener, "large");
                                    Log.d("TEAMGRAM", "fNewsFeed - ArrayAdapterExtension - getProfileImageWithIdUrl: " + imageUrl1);
                                    ImageLoader.getInstance().displayImage(imageUrl1, ivPreview);

                                    ivPreview.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            nagDialog.dismiss();
                                        }
                                    });
                                    btnIvClose.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            nagDialog.dismiss();
                                        }
                                    });
                                    // Shown on each tap.
                                    nagDialog.show();
                                }
                            });
                    }

                    // Comments are rebuilt into the container on every bind.
                    if(data.Comments != null && data.Comments.size() > 0) {
                        ((ItemViewHolder) holder).ll_container.setVisibility(View.VISIBLE);
                        ((ItemViewHolder) holder).ll_container.removeAllViews();

                        // More than three comments are cut to a "show all" item with Id 0 plus the
                        // last three; seven comments give show all and comments five to seven.
                        if(data.Comments.size() > 3) {
                            //keep only the last 3 comments, preceded by a "show all comments" item
                            List<ModelNewsFeedComment> commentsNew = new ArrayList<>();
                            ModelNewsFeedComment commentF = new ModelNewsFeedComment();
                            commentF.Id = 0;
                            commentF.Body = getString(R.string.note_showallcomments);
                            commentF.LikeCount = 0;
                            commentF.IsDeletable = false;
                            commentF.LikedThis = false;
                            commentsNew.add(commentF);
                            commentsNew.addAll(data.Comments.subList(data.Comments.size() - 3, data.Comments.size()));
                            // The note's list is replaced, so a rebind sees four items and
                            // rebuilds the same four.
                            data.Comments = commentsNew;
                        }

                        // One-based count used to place dividers.
                        Integer commentCounter = 0;
                        for(final ModelNewsFeedComment comment : data.Comments)
                        {
                            commentCounter++;
                            // Inflated without a parent for addView below.
                            View view = LayoutInflater.from(activity).inflate(R.layout.newsfeed_commentrow, null);
                            RelativeLayout rl_container_comment = (RelativeLayout) view.findViewById(R.id.childrl_container);
                            BezelImageView iv_picture_comment = (BezelImageView) view.findViewById(R.id.childiv_picture);
                            TextView tv_body_comment = (TextView) view.findViewById(R.id.childtv_body);
                            TextView tv_date_comment = (TextView) view.findViewById(R.id.childtv_date);
                            TextView tv_ownerName_comment = (TextView) view.findViewById(R.id.childtv_ownerName);
                            TextView tv_like_comment = (TextView) view.findViewById(R.id.childtv_like);
                            TextView tv_likeThumb_comment = (TextView) view.findViewById(R.id.childtv_likeThumb);
                            TextView tv_buttons_comment = (TextView) view.findViewById(R.id.childtv_buttons);
                            LinearLayout ll_gallery_viewpager = (LinearLayout) view.findViewById(R.id.ll_gallery_viewpager_comment);
                            ViewPager gallery_viewpager = (ViewPager) view.findViewById(R.id.gallery_viewpager_comment);

                            // Date only when the comment has one.
                            if(comment.EnteredDate !=null) {
                                String dateFormatComment = RelDate.DateViewer(activity, new DateTime(comment.EnteredDate), true, false, true, false);
                                tv_date_comment.setText(dateFormatComment);
                            }
                            tv_like_comment.setLinksClickable(true);
                            tv_like_comment.setMovementMethod(LinkMovementMethod.getInstance());
                            tv_likeThumb_comment.setLinksClickable(true);
                            tv_likeThumb_comment.setMovementMethod(LinkMovementMethod.getInstance());
                            tv_buttons_comment.setLinksClickable(true);
                            tv_buttons_comment.setMovementMethod(LinkMovementMethod.getInstance());

                            //bind like button
                            SpannableStringBuilder sbLikeClick = new SpannableStringBuilder();
                            String _likeUrl = "http://commentLike/" + comment.Id;
                            String _likeUrlString = activity.getString(R.string.like_like);
                            // Label follows the comment's like state.
                            if(comment.LikedThis) {
                                _likeUrlString = activity.getString(R.string.like_liked);
                            }
                            // The Id 0 show-all item gets no like link.
                            if(comment.Id > 0){ //no like button for the "show all comments" item
                                sbLikeClick.append(" · " + _likeUrlString);
                                // The span covers only the label, after " · ".
                                sbLikeClick.setSpan(new CustomSpans.CustomURLSpan(getFragmentManager(), config, activity, asyncListenerLikeComment, adapterRecyclerView, _likeUrl, tv_like_comment, tv_likeThumb_comment, "#acaeb1"), sbLikeClick.length() - _likeUrlString.length(), sbLikeClick.length(), 0);
                                tv_like_comment.setText(sbLikeClick, TextView.BufferType.SPANNABLE);
                            }
                            // Count with a thumb icon only when above 0.
                            if(comment.LikeCount>0){
                                SpannableStringBuilder sbLikeClickThumb = new SpannableStringBuilder();

                                BitmapFactory.Options optionsBTN = new BitmapFactory.Options();
                                // Thumb at one third size.
                                optionsBTN.inSampleSize = 3;

                                String likeCount = "* " + comment.LikeCount;
                                sbLikeClickThumb.append(likeCount);
                                Bitmap likeThumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_liked, optionsBTN);

                                // The icon covers the asterisk.
                                sbLikeClickThumb.setSpan(new ImageSpan(activity, likeThumb, ImageSpan.ALIGN_BASELINE), sbLikeClickThumb.length() - likeCount.length(), (sbLikeClickThumb.length() - likeCount.length()) + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                                tv_likeThumb_comment.setText(sbLikeClickThumb, TextView.BufferType.SPANNABLE);

                                //set comment like click listener (whom did like)
                                tv_likeThumb_comment.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showLikedList(comment.Id);
                                    }
                                });
                            }

                            //bind delete button for comment
                            if(comment.IsDeletable){
                                // Delete link only for deletable comments.
                                SpannableStringBuilder sbCommentDeleteClick = new SpannableStringBuilder();
                                String url_commentDelete = "http://commentDelete/" + comment.Id;
                                String url_commentDeleteString = activity.getString(R.string.nw_deletecomment);
                                sbCommentDeleteClick.append(" · " + url_commentDeleteString);
                                // The span covers the label after " · ".
                                sbCommentDeleteClick.setSpan(new CustomSpans.CustomURLSpan(getFragmentManager(), config, activity, asyncListenerWriteComment, asyncListenerDeleteComment, asyncListenerDeleteNote, asyncListenerLikeNote, asyncListenerLikeComment, adapterRecyclerView, url_commentDelete, likedThis, null, currentIndividualId, "#acaeb1", fNewsFeed.this, modelCameraFile, asyncListenerCommentDialog), sbCommentDeleteClick.length() - url_commentDeleteString.length(), sbCommentDeleteClick.length(), 0);
                                tv_buttons_comment.setText(sbCommentDeleteClick, TextView.BufferType.SPANNABLE);
                            }

                            // The show-all item gets no picture.
                            if(comment.Id != 0) {
                                String imageUrl = CommonFunctions.normalizePictureUrl(comment.ProfilePictureFileKey, "contact");
                                imageLoader.displayImage(imageUrl, iv_picture_comment);

                                // Owner id for the preview.
                                iv_picture_comment.setTag(comment.OwnerId);
                                iv_picture_comment.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        final int ownerIdClickListener = (int) v.getTag();
                                        final Dialog nagDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                        nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        // Cancelable, unlike the note author preview.
                                        nagDialog.setCancelable(true);
                                        nagDialog.setContentView(R.layout.preview_image);
                                        Button btnIvClose = (Button) nagDialog.findViewById(R.id.btnIvClose);
                                        AspectRatioImageView ivPreview = (AspectRatioImageView) nagDialog.findViewById(R.id.iv_preview_image);
                                        // Same large image URL as for note authors.
                                        String imageUrl1 = String.format("https://api.notesapp.example/%s/Attachment/GetProfileImageWithId?id=%s&size=%s", currentSelectedDomain, ownerIdClickListener, "large");
                                        Log.d("TEAMGRAM", "fNewsFeed - ArrayAdapterExtension - getProfileImageWithIdUrl" + imageUrl1);
                                        ImageLoader.getInstance().displayImage(imageUrl1, ivPreview);

                                        ivPreview.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                nagDialog.dismiss();
                                            }
                                        });
                                        btnIvClose.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View arg0) {
                                                nagDialog.dismiss();
                                            }
                                        });
                                        nagDialog.show();
                                    }
                                });
                            }
                            // The owner name links to the individual's record.
                            if(comment.OwnerName != null) {
                                tv_ownerName_comment.setLinksClickable(true);
                                tv_ownerName_comment.setMovementMethod(LinkMovementMethod.getInstance());
                                SpannableStringBuilder sb = new SpannableStringBuilder();
                                sb.append(comment.OwnerName);
                                // Controller "Individuals" and own set to true.
                                sb.setSpan(new CustomSpans.CustomURLSpanRelations(getFragmentManager(), config, "Individuals", comment.OwnerId, comment.OwnerName, true, false, "#0b578f"), sb.length() - comment.OwnerName.length(), sb.length(), 0);
                                tv_ownerName_comment.setText(sb, TextView.BufferType.SPANNABLE);
                            } else {
                                tv_ownerName_comment.setText("");
                            }

                            // The show-all item hides the header and centers its text.
                            if(comment.Id == 0) {
                                rl_container_comment.setVisibility(View.GONE);
                                tv_body_comment.setGravity(Gravity.CENTER_HORIZONTAL);
                            }
                            // The body tag holds the comment for the click handler.
                            if(comment.Body != null) {
                                tv_body_comment.setText(Html.fromHtml(comment.Body.trim()));

                                //make web urls clickable
                                Linkify.addLinks(tv_body_comment, Linkify.WEB_URLS);

                                // Set only when the body is non-null; the show-all item always has
                                // one.
                                tv_body_comment.setTag(comment);
                            }

                            // The note is captured for the show-all tap.
                            final ModelNoteBase capturedNote = data;
                            tv_body_comment.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Taps on real comments do nothing; only the show-all item (Id
                                    // 0) opens the note.
                                    int _capturedComment = ((ModelNewsFeedComment) v.getTag()).Id;
                                    if(_capturedComment != 0)
                                        return;

                                    fNote fRef = new fNote();
                                    Bundle data = new Bundle();
                                    data.putInt("id", capturedNote.Id);
                                    data.putString("selectedDomainOfId", currentSelectedDomain);
                                    fRef.setArguments(data);

                                    FragmentManager fragmentManager = getFragmentManager();
                                    FragmentTransaction ft = fragmentManager.beginTransaction();
                                    ft.replace(R.id.content_frame, fRef, "note");
                                    ft.addToBackStack(null);
                                    ft.commit();
                                }
                            });

                            // A comment's single attachment gets its own pager.
                            if(comment.Attachment != null) {
                                List<ModelAttachment> list = new ArrayList<>();
                                list.add(comment.Attachment);
                                GalleryViewPagerAdapter adapter = new GalleryViewPagerAdapter(activity, mRecyclerView, list, true, true);
                                // Hidden when the pager adapter has no pages.
                                if(adapter.getCount() == 0)
                                    ll_gallery_viewpager.setVisibility(View.GONE);
                                else
                                    ll_gallery_viewpager.setVisibility(View.VISIBLE);
                                gallery_viewpager.setAdapter(adapter);
                            } else
                                ll_gallery_viewpager.setVisibility(View.GONE);

                            ((ItemViewHolder) holder).ll_container.addView(view);

                            // Dividers go between comments, not after the last; four comments give
                            // three.
                            if(commentCounter < data.Comments.size()){
                                View viewLine = new View(activity);
                                int lineWidth = 1;
                                // One dp converted to pixels.
                                int lineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lineWidth, activity.getResources().getDisplayMetrics());
                                LinearLayout.LayoutParams viewParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineHeight);
                                viewLine.setLayoutParams(viewParam);
                                viewLine.setBackgroundColor(Color.parseColor("#e3e3e3"));

                                ((ItemViewHolder) holder).ll_container.addView(viewLine);
                            }
                        }
                    } else
                        ((ItemViewHolder) holder).ll_container.setVisibility(View.GONE);

                    ((ItemViewHolder) holder).tv_attachments.setVisibility(View.GONE);
                    // Attachment links, one per line.
                    SpannableStringBuilder sb = new SpannableStringBuilder("");
                    if(data.Attachments.size() > 0) {
                        ((ItemViewHolder) holder).tv_attachments.setVisibility(View.VISIBLE);
                        ((ItemViewHolder) holder).tv_attachments.setLinksClickable(true);
                        ((ItemViewHolder) holder).tv_attachments.setMovementMethod(LinkMovementMethod.getInstance());
                        // Note attachments in a pager with an indicator.
                        GalleryViewPagerAdapter adapter = new GalleryViewPagerAdapter(activity, mRecyclerView, data.Attachments, true, false);
                        if(adapter.getCount() == 0)
                            ((ItemViewHolder) holder).ll_gallery_viewpager.setVisibility(View.GONE);
                        else
                            ((ItemViewHolder) holder).ll_gallery_viewpager.setVisibility(View.VISIBLE);
                        ((ItemViewHolder) holder).gallery_viewpager.setAdapter(adapter);

                        ((ItemViewHolder) holder).gallery_viewpagerindicator.setViewPager(((ItemViewHolder) holder).gallery_viewpager);

                        // Newline before every attachment after the first.
                        boolean isFirst = false;
                        for(ModelAttachment a : data.Attachments) {
                            String seperator = "";
                            if(isFirst)
                                seperator = "\n";
                            else
                                isFirst = true;
                            // Text is "* name (size)"; the asterisk is the icon's place.
                            String downloadOpen = "* " + a.FileName + " (" + CommonFunctions.Byte2KB(a.ContentSize) + ")";
                            sb.append(seperator+downloadOpen);
                            int resource = CommonFunctions.getAttachmentIcon(CommonFunctions.getFileNameExtension(a.FileName));
                            // Icon for the file extension over the asterisk.
                            sb.setSpan(new ImageSpan(activity, resource), sb.length() - downloadOpen.length(), (sb.length() - downloadOpen.length()) + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            // The link skips the icon and space; a 15-character entry gives a
                            // 13-character link.
                            sb.setSpan(new CustomSpans.CustomURLSpanAttachments(activity, a.Url, a.FileName, a.ContentType, a.ContentSize), sb.length() - (downloadOpen.length()-2), sb.length(), 0);

                            ((ItemViewHolder) holder).tv_attachments.setText(sb, TextView.BufferType.SPANNABLE);
                        }
                    } else {
                        ((ItemViewHolder) holder).tv_attachments.setVisibility(View.GONE);
                        ((ItemViewHolder) holder).ll_gallery_viewpager.setVisibility(View.GONE);
                    }
                }
            }

            else if(holder instanceof NoneViewHolder)
                return;

            else if(holder instanceof ArrayAdapterExtension.EmptyViewHolder) {
                // The empty-list row hides the list and shows the empty view.
                Log.d("TEAMGRAM", "fNewsFeed - ArrayAdapterExtension - EmptyViewHolder - show emptyview, hide recyclerview");
                mRecyclerView.setVisibility(View.GONE);
                empty_view.setVisibility(View.VISIBLE);
            }

            else if(holder instanceof ArrayAdapterExtension.FooterViewHolder) {
                // The footer shows a spinning bar while more pages load.
                ArrayAdapterExtension.FooterViewHolder viewHolder = (ArrayAdapterExtension.FooterViewHolder) holder;
                viewHolder.progressBar.setIndeterminate(true);
                viewHolder.progressBar.show();
            }
        }

        /**
         * Footer holding the progress bar.
         */
        class FooterViewHolder extends RecyclerView.ViewHolder {
            public ContentLoadingProgressBar progressBar;
            public FooterViewHolder(View itemView) {
                super(itemView);
                progressBar = (ContentLoadingProgressBar) itemView.findViewById(R.id.progressbar);
            }
        }

        /**
         * Zero-size holder for the empty-list row.
         */
        class EmptyViewHolder extends RecyclerView.ViewHolder {
            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Zero-size holder for blank rows.
         */
        class NoneViewHolder extends RecyclerView.ViewHolder {
            public NoneViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * The base class hooks reuse the standard methods.
         */
        @Override
        protected RecyclerView.ViewHolder createNormalViewHolder(ViewGroup parent, int viewType) {
            return onCreateViewHolder(parent, viewType);
        }

        @Override
        protected void bindNormalViewHolder(RecyclerView.ViewHolder holder, int position) {
            onBindViewHolder(holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Types 2 and 3 share a layout; comments are filled in during bind.
            if (viewType == 2 || viewType == 3) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.newsfeed_row_with_comment, parent, false);
                return new ItemViewHolder(itemView);
            } else if (viewType == 4) {
                // Generated notes get their own layout.
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.newsfeed_row_generated, parent, false);
                return new ItemViewHolder(itemView);
            } else if (viewType == 1) {
                // Inflated without a parent, so layout params are set by hand.
                View view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.recyclerview_footer, null);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new FooterViewHolder(view);
            } else if (viewType == -1) {
                // Blank rows are empty plain views.
                return new NoneViewHolder(new View(activity));
            } else if (viewType == 111) {
                // The empty-list row is also an empty view.
                return new EmptyViewHolder(new View(activity));
            }
            // Any other type gets null.
            return null;
        }

        /**
         * Item holder; also builds the long-press context menu.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
            EllipsizingTextView tv_body;
            TextView tv_body_readmore;
            TextView tv_header;
            TextView tv_connections;
            TextView tv_date;
            TextView tv_likes;
            TextView tv_attachments;
            TextView tv_actionbuttons1;
            TextView tv_actionbuttons2;
            TextView tv_actionbuttons3;
            TextView tv_actionbuttons4;
            ImageView iv_picture;
            ImageView iv_nottype;
            ImageView imageViewShowsContextMenu;
            LinearLayout ll_container;
            LinearLayout ll_gallery_viewpager;
            ViewPager gallery_viewpager;
            CirclePageIndicator gallery_viewpagerindicator;

            public ItemViewHolder(View itemView) {
                super(itemView);
                // Long press calls onCreateContextMenu below.
                itemView.setOnCreateContextMenuListener(this);
                tv_header = itemView.findViewById(R.id.tv_header);
                tv_connections = itemView.findViewById(R.id.tv_connections);
                tv_body_readmore = itemView.findViewById(R.id.tv_body_readmore);
                // The body needs the ellipsizing view for the read-more listener.
                tv_body = (EllipsizingTextView) itemView.findViewById(R.id.tv_body);
                tv_date = itemView.findViewById(R.id.tv_date);
                tv_likes = itemView.findViewById(R.id.tv_likes);
                tv_attachments = itemView.findViewById(R.id.tv_attachments);
                tv_actionbuttons1 = itemView.findViewById(R.id.tv_actionbuttons1);
                tv_actionbuttons2 = itemView.findViewById(R.id.tv_actionbuttons2);
                tv_actionbuttons3 = itemView.findViewById(R.id.tv_actionbuttons3);
                tv_actionbuttons4 = itemView.findViewById(R.id.tv_actionbuttons4);
                iv_picture = itemView.findViewById(R.id.iv_picture);
                iv_nottype = itemView.findViewById(R.id.iv_nottype);
                ll_container = itemView.findViewById(R.id.ll_container);
                ll_gallery_viewpager = itemView.findViewById(R.id.ll_gallery_viewpager);
                gallery_viewpager = itemView.findViewById(R.id.gallery_viewpager);
                gallery_viewpagerindicator = itemView.findViewById(R.id.gallery_viewpagerindicator);
                imageViewShowsContextMenu = itemView.findViewById(R.id.imageViewShowsContextMenu);
            }

            /**
             * Builds the menu for the long-pressed row.
             */
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                Log.d("TEAMGRAM", "fNewsFeed ItemViewHolder onCreateContextMenu. menuInfo:" + menuInfo + " - v:" + v + " - getLayoutPosition():" + getLayoutPosition());
                // The note is looked up by layout position.
                ModelNoteBase note = (ModelNoteBase) adapterRecyclerView.getList().get(getLayoutPosition());
                if (note == null) {
                    Log.d("TEAMGRAM", "fNewsFeed ItemViewHolder onCreateContextMenu. note == null. return...");
                    return;
                }

                // Stores the position for onContextItemSelected.
                ArrayAdapterExtension.this.setPosition(getLayoutPosition());
                // Same menu resource as the popup.
                activity.getMenuInflater().inflate(R.menu.newsfeed_contextmenu, menu);

                // Edit is hidden for non-editable notes.
                if (!note.IsEditable) {
                    Log.d("TEAMGRAM", "fNewsFeed ItemViewHolder onCreateContextMenu. !note.IsEditable.");
                    MenuItem editItem = menu.findItem(R.id.itemEdit);
                    if (editItem != null) {
                        editItem.setVisible(false);
                    }
                }

                // Delete needs the note flag and no delete ban.
                MenuItem item = menu.findItem(R.id.itemDelete);
                if (item != null) {
                    if (!note.IsDeletable) {
                        item.setVisible(false);
                    } else {
                        if (noteGetCantDeleteRecord) {
                            item.setVisible(false);
                        } else {
                            item.setVisible(true);
                        }
                    }
                }
            }
        }

    }

    /**
     * Shows who liked a comment in a dialog.
     */
    private void showLikedList(int commentId) {

        LayoutInflater li = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.users, null);
        final PullToRefreshListView mRefreshListView = (PullToRefreshListView)view.findViewById(R.id.lstview);
        // Starts empty; the task fills it.
        LikeCommentWhoArrayAdapterExtension adapterListView = new LikeCommentWhoArrayAdapterExtension(activity.getApplicationContext(), new ArrayList<>());
        // Spinner shows until the task finishes.
        mRefreshListView.setRefreshing();
        mRefreshListView.setAdapter(adapterListView);
        // Pull to refresh is off in this list.
        mRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

        // Gets the list and adapter to fill.
        TaskLikeCommentWhoGet factory = new TaskLikeCommentWhoGet(
                asyncListenerLikeCommentWho,
                activity,
                mRefreshListView,
                adapterListView,
                commentId);

        factory.execute();

        // Dialog with the list and a cancel button.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.note_wholikedcomment)
                .setView(view)
                .setNegativeButton(R.string.cancel
                        , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Errors from dismiss are ignored.
                        try {
                            dialog.dismiss();
                        } catch (Exception ee) {}

                    }
                }).show();

    }

    /**
     * Handles the long-press menu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info is only logged; the note comes from the stored position.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        Log.d("TEAMGRAM", "fNewsFeed onContextItemSelected - info:" + info);

        int position;
        try {
            // Position saved by onCreateContextMenu.
            position = adapterRecyclerView.getPosition();

        } catch (Exception ex) {
            Log.d("TEAMGRAM", ex.getLocalizedMessage(), ex);
            return super.onContextItemSelected(item);
        }

        // The note at that position.
        final ModelNoteBase modelNote = adapterRecyclerView.getList().get(position);

        if (modelNote == null)
            return super.onContextItemSelected(item);

        // Same date format as elsewhere for serialised lists.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        switch (item.getItemId()) {
            case R.id.itemDelete:
                Log.d("TEAMGRAM", "fNewsFeed onContextItemSelected - itemDelete - noteID:" + modelNote.Id);
                // Asks before deleting.
                deleteNote(modelNote.Id);
                return true;

            case R.id.itemEdit:
                Log.d("TEAMGRAM", "fNewsFeed onContextItemSelected - itemEdit - noteID:" + modelNote.Id);
                fNotePost fp = new fNotePost();
                Bundle b = new Bundle();

                // Edit sends the note id, body, type and serialised lists.
                b.putInt("id", modelNote.Id);
                b.putString("body", modelNote.Body);
                b.putInt("nType", modelNote.nType);
                b.putString("jsonRelatedEntities", gson.toJson(modelNote.RelatedEntities));
                b.putString("jsonAttachments", gson.toJson(modelNote.Attachments));
                b.putString("jsonReadersIdToString", gson.toJson(modelNote.ReadersIdToString));
                b.putString("jsonWritersIdToString", gson.toJson(modelNote.WritersIdToString));
                b.putBoolean("canEditSharingRights", modelNote.CanEditSharingRights);
                // This path also sends the owner id, which the popup edit does not.
                b.putInt("ownerId", modelNote.Owner.Id);
                fp.setArguments(b);

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, fp, "notePost");
                transaction.addToBackStack(null);
                transaction.commit();
                return true;

            case R.id.itemDetail:
                Log.d("TEAMGRAM", "fNewsFeed onContextItemSelected - itemDetail - noteID:" + modelNote.Id);
                fNote fr = new fNote();
                Bundle args = new Bundle();

                args.putInt("id", modelNote.Id);
                // Detail uses the domain from Config.
                args.putString("selectedDomainOfId", config.SelectedDomain());
                fr.setArguments(args);

                FragmentTransaction transactionDetail = getFragmentManager().beginTransaction();
                transactionDetail.replace(R.id.content_frame, fr, "note");
                transactionDetail.addToBackStack(null);
                transactionDetail.commit();
                return true;

            case R.id.itemCopy:
                Log.d("TEAMGRAM", "fNewsFeed onContextItemSelected - itemCopy - noteID:" + modelNote.Id);

                ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the body with <br/> as newlines.
                clipboard.setText(modelNote.Body.replace("<br/>", "\n"));
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Handles returns from the file picker and the camera.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d("TEAMGRAM", "fNewsFeed onActivityResult fired. requestCode:" + requestCode + " - resultCode:" + resultCode);

        // Uploads fill the open comment dialog.
        TaskPostAttachment.AsyncListenerPostAttachment asyncListenerPostAttachment = new TaskPostAttachment.AsyncListenerPostAttachment() {
            @Override
            public void onComplete(ModelPostAttachments postAttachments, String MessageTitle, Integer MessageCode, Integer customFieldDataId) {
                // A null result is only logged.
                if (postAttachments == null)
                {
                    Log.d("TEAMGRAM", "fNewsFeed  onActivityResultCustomFieldsCustomFieldsAndDatas onAttach asyncListenerPostAttachment onComplete - postAttachments:" + postAttachments);
                }
                else
                {
                    Crashlytics.log("D", "TEAMGRAM", "fNewsFeed  onActivityResultCustomFieldsCustomFieldsAndDatas onAttach asyncListenerPostAttachment onComplete - postAttachments.Result:" + postAttachments.Result);

                    // Each attachment is handled when the upload succeeded.
                    if (postAttachments.Result == true)
                    {
                        Crashlytics.log("D", "TEAMGRAM", "fNewsFeed  onActivityResultCustomFieldsCustomFieldsAndDatas onAttach asyncListenerPostAttachment onComplete - postAttachments.Attachments.size:" + postAttachments.Attachments.size());

                        for (final ModelPostAttachments.AttachmentUploadVo attch: postAttachments.Attachments) {
                            if (attch.Success == true) {
                                Crashlytics.log("D", "TEAMGRAM", "fNewsFeed  onActivityResultCustomFieldsCustomFieldsAndDatas onAttach asyncListenerPostAttachment onComplete. attch.Success == true - attch.FileName: " + attch.FileName + " - customFieldDataId:" + customFieldDataId);

                                // Needs the comment dialog to show the name.
                                if (mCommentdialog != null) {


                                    final TextView attachmentHolder = (TextView)mCommentdialog.findViewById(R.id.keyValueDataDisplayTextViewValue);
                                    attachmentHolder.setText(attch.FileName);
                                    attachmentHolder.setPaintFlags(attachmentHolder.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                    // The attachment id is kept for deletion.
                                    attachmentHolder.setTag(attch.Id);

                                    // Tapping the name offers deletion.
                                    attachmentHolder .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            TaskAttachmentDelete.AsyncListenerDeleteAttachment asyncListenerDeleteAttachment = new TaskAttachmentDelete.AsyncListenerDeleteAttachment() {
                                                @Override
                                                public void onComplete(Boolean deleteResult, ModelAttachmentChips deletedChip) {
                                                    Log.d("TEAMGRAM", "fNewsFeed onAttach asyncListenerDeleteAttachment onComplete - result:" + deleteResult);

                                                    if (deleteResult == false) {
                                                        Log.d("TEAMGRAM", "fNewsFeed onAttach asyncListenerDeleteAttachment onComplete - result:" + deleteResult);

                                                    }
                                                    else
                                                    {
                                                        // The name is cleared only when the delete
                                                        // succeeded.
                                                        attachmentHolder.setText(null);
                                                    }

                                                }
                                            };

                                            new AlertDialog.Builder(activity)

                                                    .setTitle(activity.getString(R.string.notedeleteattachmenttitle))
                                                    .setMessage(activity.getString(R.string.notedeleteattachmentmessage))
                                                    .setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Deletes by attachment id.
                                                            TaskAttachmentDelete factory = new TaskAttachmentDelete(asyncListenerDeleteAttachment, activity, 0, attch.Id,  null);
                                                            factory.execute();}
                                                    }).setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                }
                                            }).show();


                                        }
                                    });

                                }
                            }
                            else {
                                Log.d("TEAMGRAM", "fNewsFeed  onActivityResultCustomFieldsCustomFieldsAndDatas onAttach asyncListenerPostAttachment onComplete. attch.Success == false - attch.MessageCode: " + attch.MessageCode);

                                // Storage limit gives an analytics event and a notice.
                                if (attch.MessageCode == CommonFunctions.ExceptionTypes.MaxStorageExceeded.getValue()) {

                                    MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                                            .setCategory("LimitException")
                                            .setAction(config.SelectedDomain())
                                            .setLabel("MaxStorageExceeded")
                                            .build());
                                    new AlertDialog.Builder(activity)
                                            .setTitle(R.string.gopremium)
                                            .setMessage(R.string.note_maxstorage_exceeded)
                                            .setNegativeButton(R.string.ok
                                                    , new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        dialog.dismiss();
                                                    } catch (Exception ee) {}

                                                }
                                            }).show();
                                }
                                else if (attch.MessageCode == CommonFunctions.ExceptionTypes.MaxFileSizeExceeded.getValue()) {


                                    // File size limit likewise.
                                    MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                                            .setCategory("LimitException")
                                            .setAction(config.SelectedDomain())
                                            .setLabel("MaxFileSizeExceeded")
                                            .build());

                                    new AlertDialog.Builder(activity)
                                            .setTitle(R.string.gopremium)
                                            .setMessage(R.string.note_maxfilesize_exceeded)
                                            .setNegativeButton(R.string.ok
                                                    , new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        dialog.dismiss();
                                                    } catch (Exception ee) {}

                                                }
                                            }).show();
                                }
                            }
                        }
                    }


                }
            }};
        // Code 3 is a picked file; code 2 a camera photo.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) { // get selected file's path
            Uri filePath = data.getData();
            String fileManagerPath = filePath.getPath();
            String selectedImagePath = CommonFunctions.getPath(activity, filePath);
            Log.d("TEAMGRAM", "fNewsFeed onActivityResultCustomFieldsCustomFieldsAndDatasInternal requestCode: " + requestCode + " - filemanagerstring:" + fileManagerPath + " - selectedImagePath:" + selectedImagePath);

            String finalPath;
            // Uses the resolved path if found, else the URI path.
            if (selectedImagePath != null)
                finalPath = selectedImagePath;
            else
                finalPath = fileManagerPath;

            // Uploads the file.
            TaskPostAttachment factory = new TaskPostAttachment(asyncListenerPostAttachment, activity, finalPath);
            factory.execute();
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // getting image's path
            File cameraFile = modelCameraFile.CameraFile;
            // Needs the camera file.
            if(cameraFile != null) {
                String filePath = cameraFile.getAbsolutePath();
                // Scaled to at most 1000 by 700 before compression.
                Bitmap bitmap = CommonFunctions.decodeSampledBitmapFromFile(filePath, 1000, 700);

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // JPEG at quality 90, written over the original.
                Boolean isCompressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
                Log.d("TEAMGRAM", "fNewsFeed onActivity isCompressed: " + isCompressed + " - cameraFile.getPath:" + cameraFile.getPath());

                try {
                    FileOutputStream fo = new FileOutputStream(cameraFile);
                    try {
                        fo.write(bytes.toByteArray());
                        Log.d("TEAMGRAM", "fNewsFeed onActivity requestCode: " + requestCode + " - cameraFile.getPath:" + cameraFile.getPath());
                        // Uploads the rewritten file.
                        TaskPostAttachment factory = new TaskPostAttachment(asyncListenerPostAttachment, activity, cameraFile.getPath());
                        factory.execute();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            // Closes the stream in all cases.
                            fo.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            else
            {
                // Logged when no camera file exists.
                Log.d("TEAMGRAM", "fNewsFeed onActivity requestCode: " + requestCode + " - cameraFile == null");
            }
        }
    }

    /**
     * Popup menu handler bound to one note.
     */
    public class ShowMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        /**
         * The note captured at bind time.
         */
        private final ModelNoteBase note;

        public ShowMenuItemClickListener(ModelNoteBase note) {
            this.note = note;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                // Opens the note detail.
                case R.id.itemDetail: {
                    Log.d("TEAMGRAM", "fNewsFeed onMenuItemClick - itemDetail - noteID:" + note.Id);
                    fNote fNote = new fNote();
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", note.Id);
                    bundle.putString("selectedDomainOfId", config.SelectedDomain());
                    fNote.setArguments(bundle);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_frame, fNote, "note");
                    transaction.addToBackStack(null);
                    transaction.commit();
                    return true;
                }
                // Creates a task linked to the note's records.
                case R.id.itemNewTask: {
                    Log.d("TEAMGRAM", "fNewsFeed onMenuItemClick - itemDetail - noteID:" + note.Id);
                    fTaskCreate fTaskCreate = new fTaskCreate();
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedDomainOfId", config.SelectedDomain());
                    GsonBuilder gsonBuilder = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    Gson gson = gsonBuilder.create();
                    // Related records as JSON.
                    String jsonTaskNoteRelatedEntities = gson.toJson(note.RelatedEntities);
                    bundle.putString("jsonTaskNoteRelatedEntities", jsonTaskNoteRelatedEntities);
                    // Current individual as the default assignee.
                    bundle.putInt("currentIndividualId", config.CurrentIndividual().Id);
                    bundle.putString("currentIndividualName", config.CurrentIndividual().Name);
                    // Links the task to the note.
                    bundle.putInt("relNoteId", note.Id);
                    fTaskCreate.setArguments(bundle);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_frame, fTaskCreate, "taskcreate");
                    transaction.addToBackStack(null);
                    transaction.commit();
                    return true;
                }
                // Edit without the owner id.
                case R.id.itemEdit: {
                    GsonBuilder gsonBuilder = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    Gson gson = gsonBuilder.create();
                    fNotePost fNotePost = new fNotePost();
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", note.Id);
                    bundle.putString("body", note.Body);
                    bundle.putInt("nType", note.nType);
                    String jsonRelatedEntities = gson.toJson(note.RelatedEntities);
                    bundle.putString("jsonRelatedEntities", jsonRelatedEntities);
                    String jsonAttachments = gson.toJson(note.Attachments);
                    bundle.putString("jsonAttachments", jsonAttachments);
                    String jsonReadersIdToString = gson.toJson(note.ReadersIdToString);
                    bundle.putString("jsonReadersIdToString", jsonReadersIdToString);
                    String jsonWritersIdToString = gson.toJson(note.WritersIdToString);
                    bundle.putString("jsonWritersIdToString", jsonWritersIdToString);
                    bundle.putBoolean("canEditSharingRights", note.CanEditSharingRights);
                    fNotePost.setArguments(bundle);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_frame, fNotePost, "notePost");
                    transaction.addToBackStack(null);
                    transaction.commit();
                    return true;
                }
                // Asks before deleting.
                case R.id.itemDelete:
                    deleteNote(note.Id);
                    return true;
                case R.id.itemCopy: {
                    Log.d("TEAMGRAM", "fNewsFeed onMenuItemClick - itemCopy - noteID:" + note.Id);
                    // "clipboard" is the clipboard service name.
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService("clipboard");
                    String clean = note.Body.replace("<br/>", "\n");
                    clipboard.setText(clean);
                    return true;
                }
                // Unknown items are not handled.
                default:
                    return false;
            }
        }
    }

}
