/*
 * Shows the outcome of a lead conversion, with the lead name and any contact, company or
 * opportunity that came from it, each rendered as a clickable link to that record. onAttach keeps
 * the host activity and sets the title, and onCreateView later uses that activity to load
 * preferences into the inherited config and currentSelectedDomain fields. onCreateView then
 * reports an analytics event, reads ids and names from the fragment arguments and fills the views.
 * The contact, company and opportunity rows are only made visible when their id is above zero.
 */
package fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;

import helpers.Config;
import helpers.CustomSpans;

public class fLeadConverted extends BaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance survives configuration changes, so onCreate is not repeated then,
		// while onAttach still runs and refreshes the stored activity.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		Log.d("TEAMGRAM", "fLeadConverted onCreate fired");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("TEAMGRAM", "fLeadConverted onStart fired");
	}

	@Override
	public void onResume() {
		Log.d("TEAMGRAM", "fLeadConverted onResume fired");
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("TEAMGRAM", "fLeadConverted onDestroy fired");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("TEAMGRAM", "fLeadConverted onActivityCreated fired");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d("TEAMGRAM", "fLeadConverted onSaveInstanceState fired");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onAttach(Activity activity) {
		Log.d("TEAMGRAM", "fLeadConverted onAttach fired");
		super.onAttach(activity);
		// Stored because onCreateView needs a Context for the default shared preferences.
		this.activity = activity;

		activity.setTitle(Html.fromHtml(getString(R.string.lead_convert)));
	}

	@Override
	public void onDetach() {
		Log.d("TEAMGRAM", "fLeadConverted onDetach fired");
		super.onDetach();
	}

	@Override
	public void onPause() {
		Log.d("TEAMGRAM", "fLeadConverted onPause fired");
		super.onPause();
	}

	/**
	 * Set in onAttach, which runs before onCreateView, so it is non-null when the preferences are
	 * read.
	 */
	private Activity activity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		config = new Config(prefs);

		currentSelectedDomain = config.SelectedDomain();

		Log.d("TEAMGRAM", "fLeadConverted onCreateView fired - savedInstanceState:" + savedInstanceState + " - currentSelectedDomain:" + currentSelectedDomain);
		
		// One event is sent per view creation, with the class simple name as category and the
		// selected domain as action.
		MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory(getClass().getSimpleName()).setAction(currentSelectedDomain).build());
		
		// retrieve arguments
		String retrievedLeadConvertedArguments = "";
		// These defaults only apply when there are no arguments; a zero id then keeps the matching
		// optional row hidden.
		int leadId = 0;
		String leadName = retrievedLeadConvertedArguments;
		int contactId = 0;
		String contactName = retrievedLeadConvertedArguments;
		int companyId = 0;
		String companyName = retrievedLeadConvertedArguments;
		int oppId = 0;
		String oppName = retrievedLeadConvertedArguments;
		
		Bundle args = getArguments();
		if (args != null) {
			// Missing int keys fall back to 0, which counts as "not created" for the checks below.
			leadId = args.getInt("leadId", 0);
			leadName = args.getString("leadName");

			contactId = args.getInt("contactId", 0);
			contactName = args.getString("contactName");

			companyId = args.getInt("companyId", 0);
			companyName = args.getString("companyName");

			oppId = args.getInt("oppId", 0);
			oppName = args.getString("oppName");
		}
		
		// inflating layout
		View rootView = inflater.inflate(R.layout.lead_converted, null);
		
		TextView tvLeadConverted = (TextView) rootView.findViewById(R.id.tv_leadconverted);
		TextView tvContact = (TextView) rootView.findViewById(R.id.tv_contact);
		TextView tvContactValue = (TextView) rootView.findViewById(R.id.tv_contactValue);
		TextView tvCompany = (TextView) rootView.findViewById(R.id.tv_company);
		TextView tvCompanyValue = (TextView) rootView.findViewById(R.id.tv_companyValue);
		TextView tvOpp = (TextView) rootView.findViewById(R.id.tv_opp);
		TextView tvOppValue = (TextView) rootView.findViewById(R.id.tv_oppValue);
		
		// setting the values
		
		// lead
		SpannableStringBuilder sb = new SpannableStringBuilder();
		sb.append(getString(R.string.lead_lead));
		sb.append(" ");
		sb.append(leadName);
		
		// The span runs from the end minus the name length to the current end, so it covers only
		// the name. For example, label "Lead" plus a space plus "Acme" gives length 9 and span 5
		// to 9. It is set before the trailing text is appended, so that text stays outside the
		// link.
		sb.setSpan(new CustomSpans.CustomURLSpanRelations(getFragmentManager(), config, "Lead", leadId, false, false, "#0b7bc0"), sb.length()-leadName.length(), sb.length(), 0);
		sb.append(" ");
		sb.append(getString(R.string.lead_converted));
		 
		tvLeadConverted.setText(sb);
		
		tvLeadConverted.setLinksClickable(true);
		// Without LinkMovementMethod the TextView would not pass touches to the span, and the link
		// would not respond.
		tvLeadConverted.setMovementMethod(LinkMovementMethod.getInstance());
		
		// contact
		if (contactId > 0) {
			// Both the label and the value views are shown together, only when a contact exists.
			tvContact.setVisibility(View.VISIBLE);
			tvContactValue.setVisibility(View.VISIBLE);

			SpannableStringBuilder sb2 = new SpannableStringBuilder();
			
			sb2.append(contactName);
		
			// Same range rule as for the lead, but the builder holds only the name, so the span
			// covers the whole text.
			sb2.setSpan(new CustomSpans.CustomURLSpanRelations(getFragmentManager(), config, "Individual", contactId, false, false, "#0b7bc0"), sb2.length()-contactName.length(), sb2.length(), 0);
			tvContactValue.setText(sb2);
			
			tvContactValue.setLinksClickable(true);
			tvContactValue.setMovementMethod(LinkMovementMethod.getInstance());
		}
		
		// company
		if (companyId > 0) {
			tvCompany.setVisibility(View.VISIBLE);
			tvCompanyValue.setVisibility(View.VISIBLE);

			SpannableStringBuilder sb3 = new SpannableStringBuilder();
		
			sb3.append(companyName);
			
			// Uses the "Party" record type, so tapping the name opens the company through the
			// shared span class.
			sb3.setSpan(new CustomSpans.CustomURLSpanRelations(getFragmentManager(), config, "Party", companyId, false, false, "#0b7bc0"), sb3.length()-companyName.length(), sb3.length(), 0);
			tvCompanyValue.setText(sb3);
			
			tvCompanyValue.setLinksClickable(true);
			tvCompanyValue.setMovementMethod(LinkMovementMethod.getInstance());
		}
		
		// opportunity
		if (oppId > 0) {
			tvOpp.setVisibility(View.VISIBLE);
			tvOppValue.setVisibility(View.VISIBLE);

			SpannableStringBuilder sb4 = new SpannableStringBuilder();
			
			sb4.append(oppName);
			
			// Uses the "Opportunity" record type with the same colour and flags as the other
			// links.
			sb4.setSpan(new CustomSpans.CustomURLSpanRelations(getFragmentManager(), config, "Opportunity", oppId, false, false, "#0b7bc0"), sb4.length()-oppName.length(), sb4.length(), 0);
		
			tvOppValue.setText(sb4);
			tvOppValue.setLinksClickable(true);
			tvOppValue.setMovementMethod(LinkMovementMethod.getInstance());
		}
		
		return rootView;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		Log.d("TEAMGRAM", "fLeadConverted onPrepareOptionsMenu fired");
		
		// The menu may not contain a search item, so it is checked for null before being hidden on
		// this screen.
		MenuItem miSearch = menu.findItem(R.id.search);
		if (miSearch != null)
			miSearch.setVisible(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d("TEAMGRAM", "fLeadConverted onOptionsItemSelected fired. item.getItemId():" + item.getItemId());
		
		// Only logs the selection and leaves the handling to the base class.
		return super.onOptionsItemSelected(item);
	}
}
