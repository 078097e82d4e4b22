/*
 * Shows the mails attached to one custom-application document, using only data passed in the
 * fragment's arguments, with no network call. onAttach stores the host activity, and onCreateView,
 * onResume and the row adapter all use it later. onCreateView reads the document fields from the
 * bundle and, if needed, switches the saved domain. It then parses the document JSON with Gson,
 * fills a list whose pull gesture is turned off through the inner ArrayAdapterExtension, and hands
 * every document field to TabHelpers to build the header and tabs.
 */
package fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.RelDate;
import helpers.TabHelpers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import models.ModelDocumentOfApp;
import models.ModelSetupTabsForCustomAppDocument;

import org.joda.time.DateTime;

public class fCustomAppEmails extends BaseFragment {

	private Activity activity;	
	private PullToRefreshListView fList;
	private ArrayAdapterExtension adapter;

	private String selectedDomainOfId;
	private int nt_customappdoc_customAppId;
	private String nt_customappdoc_customAppName;
	private int nt_customappdoc_documentStatus;
	private String nt_customappdoc_documentStatusColor;
	private Boolean nt_customappdoc_documentCanApprove;
	private Boolean nt_customappdoc_documentApplicationApproval;
	private String nt_customappdoc_documentApprovedByName;		
	private Date nt_customappdoc_documentApproveDate;
	private String jsonCustomApplication_document;

	// Document of application Id
	private Integer nt_entityId;

	// Document of application Object Type
	private String nt_entityType;

	// Document of application Name
	private String nt_Name;

	// Document of application ProfilePictureFileKey
	private String nt_ProfilePictureFileKey;

	// Document of application readers info
	private String nt_jsonReadersIdToString;

	// Document of application writers info
	private String nt_jsonWritersIdToString;
	
    public fCustomAppEmails() {
		super();
		// Both flags start false, so they are non-null Booleans even when no arguments arrive; the
		// header setup still receives real false values in that case.
		nt_customappdoc_documentCanApprove = nt_customappdoc_documentApplicationApproval = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("TEAMGRAM", "fCustomAppEmails" + " onCreate fired");
		super.onCreate(savedInstanceState);

		// The retained instance keeps its fields across configuration changes, but onCreateView
		// runs again and reassigns them all from the arguments bundle.
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("TEAMGRAM", "fCustomAppEmails" + " onStart fired");
	}

	@Override
	public void onResume() {
		Log.d("TEAMGRAM", "fCustomAppEmails" + " onResume fired");
		super.onResume();

        // Uses the activity saved in onAttach; the title string resource is rendered as HTML, so
        // markup inside it is applied, not shown as text.
        activity.setTitle(Html.fromHtml(getString(R.string.sales_tab_email)));   		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("TEAMGRAM", "fCustomAppEmails" + " onActivityCreated fired");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d("TEAMGRAM", "fCustomAppEmails" + " onSaveInstanceState fired");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onAttach(Activity activity) {
		Log.d("TEAMGRAM", "fCustomAppEmails" + " onAttach fired");
		super.onAttach(activity);
		// Kept for onResume, onCreateView and getView, which all run after attachment.
		this.activity = activity;
	}

	@Override
	public void onDetach() {
		Log.d("TEAMGRAM", "fCustomAppEmails" + " onDetach fired");
		super.onDetach();
	}

	@Override
	public void onPause() {
		Log.d("TEAMGRAM", "fCustomAppEmails" + " onPause fired");
		super.onPause();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// config and currentSelectedDomain are not declared here, so they belong to BaseFragment;
		// they are rebuilt from the default preferences each time the view is created.
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        config = new Config(preferences);
		currentSelectedDomain = config.SelectedDomain();

		Log.d("TEAMGRAM", "fCustomAppEmails onCreateView fired - savedInstanceState:" + savedInstanceState
				+ " - currentSelectedDomain:" + currentSelectedDomain);

        // Send analytics event.
        MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                .setCategory(getClass().getSimpleName())
                .setAction(currentSelectedDomain)
                .setLabel("")
                .build());

		View rootView = inflater.inflate(R.layout.customapplication_mails,
				container, false);		

		final Bundle b = fCustomAppEmails.this.getArguments();
		// Defaults used when there is no bundle: the header then gets document id 0 and an empty
		// name and type.
		nt_entityId = 0;
		nt_Name = nt_entityType = "";
		if (b != null) {
			selectedDomainOfId = CommonFunctions.getBundleString(b, "selectedDomainOfId",
                    "selectedDomainOfId", "");

			// Switch to the document's domain if it differs from the current one
			if (!selectedDomainOfId.equals(config.SelectedDomain())) {
				Log.d("TEAMGRAM", "fCustomAppEmails" + " onCreateView - selectedDomainOfId: " + 
						selectedDomainOfId + " != currentDomain: " + config.SelectedDomain() + " changing domain");
				config.SaveSelectedDomain(selectedDomainOfId);				
			}

			nt_entityId = b.getInt("nt_entityId", 0);
			// Unlike most keys here, these reads have no default, so a missing key replaces the
			// empty-string defaults with null.
			nt_Name = b.getString("nt_Name");
			nt_entityType = b.getString("nt_entityType");
			nt_ProfilePictureFileKey = b.getString("nt_ProfilePictureFileKey");
			nt_jsonReadersIdToString = b.getString("nt_jsonReadersIdToString", "");
			nt_jsonWritersIdToString = b.getString("nt_jsonWritersIdToString", "");
			nt_customappdoc_customAppId = b.getInt("nt_customappdoc_customAppId", 0);
			nt_customappdoc_customAppName = b.getString("nt_customappdoc_customAppName", "");
			nt_customappdoc_documentStatusColor = b.getString("nt_customappdoc_documentStatusColor", "");
			nt_customappdoc_documentStatus = b.getInt("nt_customappdoc_documentStatus", 0);
			nt_customappdoc_documentCanApprove = b.getBoolean("nt_customappdoc_documentCanApprove", false);
			nt_customappdoc_documentApplicationApproval = b.getBoolean("nt_customappdoc_documentApplicationApproval", false);
			nt_customappdoc_documentApprovedByName = b.getString("nt_customappdoc_documentApprovedByName", "");
			// Cast from a serializable extra; it stays null when the key is absent.
			nt_customappdoc_documentApproveDate = (Date)b.getSerializable("nt_customappdoc_documentApproveDate");
			jsonCustomApplication_document = b.getString("jsonCustomApplication_document", "");

			Log.d("TEAMGRAM", "fCustomAppEmails onCreateView bundle: entityId:" + nt_entityId);
		}

		fList = (PullToRefreshListView)rootView.findViewById(R.id.lstview);
		fList.setShowIndicator(false);
		// With mode DISABLED the pull gesture does nothing; the list only ever shows the mails
		// parsed from the bundle.
		fList.setMode(PullToRefreshBase.Mode.DISABLED);

		// Starts from an empty list and grows only through the addAll below.
		adapter = new ArrayAdapterExtension(getActivity().getApplicationContext(), new ArrayList<ModelDocumentOfApp.Mail>());
		Boolean setTextViewEmptyView = false;
		// The JSON string is null only when no bundle arrived, because the bundle read defaults it
		// to an empty string.
		if (jsonCustomApplication_document != null) {
			GsonBuilder gsonBuilder = new GsonBuilder();
			// Parses date fields in the form year-month-day, a literal T, then
			// hours:minutes:seconds, with no time zone part.
			gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			Gson gson = gsonBuilder.create();
			ModelDocumentOfApp document = gson.fromJson(jsonCustomApplication_document, ModelDocumentOfApp.class);
			// The null checks leave the list empty when parsing yields no document or a document
			// without Mails.
			if (document != null && document.Mails != null) {
				if (document.Mails.size() > 0) {
					adapter.addAll(document.Mails);
					// Despite its name, the flag is true only when at least one mail was added,
					// and it suppresses building the empty-state view.
					setTextViewEmptyView = true;							
				}
			}
		}
		fList.setAdapter(adapter);	
		
		// The empty-state view is created only when no mails were loaded. The list then shows a
		// centered grey message instead of a blank area.
		if (!setTextViewEmptyView) {
			// Setup TextView for Empty
			TextView tvEmpty = new TextView(activity.getApplicationContext());
			tvEmpty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			tvEmpty.setText(R.string.empty_maillist);
			tvEmpty.setTextSize(20);
			tvEmpty.setTextColor(Color.parseColor("#bababa"));
			// Starts hidden; setEmptyView below switches between it and the list according to the
			// adapter's item count.
			tvEmpty.setVisibility(View.GONE);
			tvEmpty.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);			
			((ViewGroup) fList.getParent()).addView(tvEmpty);
			fList.setEmptyView(tvEmpty);
		}

		// Document header
		RelativeLayout header = (RelativeLayout) rootView.findViewById(R.id.include_customappdocument_header);
		header.setVisibility(View.VISIBLE);		
		
		// Bundles every document value read above, plus the activity, root view, fragment manager
		// and config, so one helper call can build the shared document header and tabs.
		ModelSetupTabsForCustomAppDocument tabParameters = new ModelSetupTabsForCustomAppDocument();
		tabParameters.activity = activity;
		tabParameters.view = rootView;
		tabParameters.fragmentManager = getFragmentManager();
		tabParameters.config = config;
		tabParameters.picturekeyid = nt_ProfilePictureFileKey;
		tabParameters.customAppId = nt_customappdoc_customAppId;
		tabParameters.customAppName = nt_customappdoc_customAppName;
		tabParameters.documentId = nt_entityId;
		tabParameters.documentName = nt_Name;
		tabParameters.documentStatusColor = nt_customappdoc_documentStatusColor;
		tabParameters.documentStatus = nt_customappdoc_documentStatus;
		tabParameters.documentCanApprove = nt_customappdoc_documentCanApprove;
		tabParameters.documentApplicationApproval = nt_customappdoc_documentApplicationApproval;
		tabParameters.documentApprovedByName = nt_customappdoc_documentApprovedByName;
		tabParameters.documentApproveDate = nt_customappdoc_documentApproveDate;
		tabParameters.jsonCustomApplication_document = jsonCustomApplication_document;
		tabParameters.jsonReadersIdToString = nt_jsonReadersIdToString;
		tabParameters.jsonWritersIdToString = nt_jsonWritersIdToString;
		// Tells the helper which tab this fragment shows.
		tabParameters.tabname = "emails";
		TabHelpers.setupTabsForCustomAppDocument(tabParameters); 
		
		return rootView;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d("TEAMGRAM", "fCustomAppEmails" + " onOptionsItemSelected  fired."
				+ " item.getItemId():" + item.getItemId());

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		Log.d("TEAMGRAM", "fCustomAppEmails" + " onPrepareOptionsMenu fired");
	}
		
	
	/**
	 * Shows one mail per row. The resource id 0 passed to super is never used, because getView
	 * inflates its own row layout.
	 */
	public final class ArrayAdapterExtension extends ArrayAdapter<ModelDocumentOfApp.Mail> {

	    private ArrayAdapterExtension(Context context, List<ModelDocumentOfApp.Mail> list) {
	        super(context, 0, list);
	    }

	    /**
	     * A single view type means every recycled convertView is a mail row, so it can be reused
	     * without checking its layout.
	     */
	    @Override
	    public int getViewTypeCount() {
	        return 1;
	    }

	    @Override
	    public int getItemViewType(int position) {
	        return 0; // regular view type
	    }
	    
	    @Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View rowView = convertView;
			LayoutInflater inflater = (LayoutInflater) fCustomAppEmails.this
					.getActivity().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);

			// A recycled row is reused as it is; the child views are looked up again on each call,
			// and every field below is overwritten so no data from a previous row remains.
			if (convertView == null)
				rowView = inflater.inflate(R.layout.sales_sendmail_row,
						parent, false);

            final ModelDocumentOfApp.Mail mail = getItem(position);

			TextView tv_frommail = (TextView)rowView.findViewById(R.id.tv_frommail);
			TextView tv_tomail = (TextView)rowView.findViewById(R.id.tv_tomail);
			TextView tv_send = (TextView)rowView.findViewById(R.id.tv_send);
			TextView tv_read = (TextView)rowView.findViewById(R.id.tv_read);
			TextView tv_subject = (TextView)rowView.findViewById(R.id.tv_subject);
			TextView tv_body = (TextView)rowView.findViewById(R.id.tv_body);
	        tv_body.setMovementMethod(LinkMovementMethod.getInstance());

			// Dates are wrapped in Joda DateTime only when present. A missing date gives an empty
			// string, so a recycled row does not keep the previous mail's date.
			DateTime sendDate = mail.SendDate != null ? new DateTime(mail.SendDate) : null;
			// RelDate.DateViewer formats the date with the activity as context; read and send
			// dates use the same flags, so both are shown in the same style.
			String send = sendDate != null ? RelDate.DateViewer(activity, sendDate, true, false, true, false) : "";

			DateTime readDate = mail.ReadDate != null ? new DateTime(mail.ReadDate) : null;
			String read = readDate != null ? RelDate.DateViewer(activity, readDate, true, false, true, false) : ""; 
			
			// The sender is shown by the display name of the nested FromIndividual object, while
			// the recipient is the plain address string.
			tv_frommail.setText(mail.FromIndividual.Displayname);
			tv_tomail.setText(mail.ToEmail);
			tv_send.setText(send);
			tv_read.setText(read);
			tv_subject.setText(mail.Subject);

			// The body is rendered as HTML; together with the LinkMovementMethod set above, links
			// in the mail body can be tapped.
			tv_body.setText(Html.fromHtml(mail.Body));

			return rowView;
		}
	}
        
}
