/*
 * Runs a search for the query passed in the fragment arguments and shows the results as a grouped,
 * expandable list, where tapping an entry opens the matching detail screen. onAttach keeps the
 * host activity and builds the completion listener, and onCreateView reads preferences and
 * arguments and wires up the list. onActivityCreated then either starts the search through RunTask
 * or reattaches the adapter kept from an earlier view. Because the instance is retained, needData
 * and the adapter survive view recreation, so the search runs once per fragment instance rather
 * than once per view. The search task reports back through the listener, which puts its adapter
 * into the current list view.
 */
package fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentTransaction;

import asynctasks.TaskSearch;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.syvivik.SearchExpandableListAdapter;
import com.google.android.gms.analytics.HitBuilders;

import helpers.Config;

import models.ModelAccountingIndex;
import models.ModelDocumentOfApp;
import models.ModelLeads;
import models.ModelOpportunityOfList;
import models.ModelOrders;
import models.ModelProduct;
import models.ModelProposals;
import models.ModelPurchases;
import models.ModelSearchResults;
import models.ModelTasks;

public class fSearchResults extends BaseFragment {

	/**
	 * Host activity saved in onAttach. It is the context for preferences, the title and the views
	 * built in RunTask, so onAttach must run before onCreateView.
	 */
	private Activity activity;
	private ExpandableListView expListView;
	/**
	 * Read from the arguments bundle on every onCreateView, then handed to the placeholder adapter
	 * and the search task in RunTask.
	 */
	private String query, scheme, searchoperator;
	
	/**
	 * True only between onCreate and the first onActivityCreated. A retained instance skips
	 * onCreate on recreation, so later views take the reattach branch instead of searching again.
	 */
	private Boolean needData = false;

	public void onCreate(Bundle savedInstanceState) {
		Log.d("TEAMGRAM", "fSearchResults onCreate fired");
		super.onCreate(savedInstanceState);
		// Keeping the instance across configuration changes is what lets needData and
		// expListAdapter outlive the view and its activity.
		this.setRetainInstance(true);
		needData = true;
	}

	@Override
	public void onResume() {
		Log.d("TEAMGRAM", "fSearchResults onResume fired");

		super.onResume();
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("TEAMGRAM", "fSearchResults onActivityCreated fired");
		super.onActivityCreated(savedInstanceState);

		// First pass: RunTask needs expListView, which onCreateView has already set, and the
		// listener built in onAttach.
		if (needData) {
			Log.d("TEAMGRAM", "fSearchResults onActivityCreated fired - needData:"+needData);
			needData = false;
			RunTask();
		} else {
			Log.d("TEAMGRAM", "fSearchResults onActivityCreated needdata=false expListAdapter.getChildrenCount(0)"+expListAdapter.getChildrenCount(0));
			// The retained adapter is moved onto the freshly inflated list view, so earlier
			// results appear without a new search.
			expListView.setAdapter(expListAdapter);
			expListAdapter.notifyDataSetChanged(); 
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d("TEAMGRAM", "fSearchResults onSaveInstanceState fired");

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onAttach(Activity activity) {
		Log.d("TEAMGRAM", "fSearchResults onAttach fired");

		super.onAttach(activity);
		this.activity = activity;

		// Created on each attach and handed to the task in RunTask. When it fires it reads the
		// expListView field, so it acts on whichever list view exists at completion time, not the
		// one the task started with.
		asyncListenerSearchResults = new TaskSearch.AsyncListenerSearchResults() {
			@Override
			public void onComplete(SearchExpandableListAdapter response) {
				Log.d("TEAMGRAM", "fSearchResults asyncListenerSearchResults onComplete");
				expListAdapter = response;
				// The task fills the list view it was given; a list view inflated since then
				// still shows the placeholder, so the results are attached to it here.
				if (expListView.getExpandableListAdapter() != expListAdapter)
					expListView.setAdapter(expListAdapter);
			}
		};
	}

	@Override
	public void onDetach() {
		Log.d("TEAMGRAM", "fSearchResults onDetach fired");
		super.onDetach();
	}

	@Override
	public void onPause() {
		Log.d("TEAMGRAM", "fSearchResults onPause fired");
		super.onPause();
	}

	/**
	 * Null until RunTask installs an empty placeholder, then replaced by the adapter the search
	 * task delivers through the listener.
	 */
	private SearchExpandableListAdapter expListAdapter;
	public TaskSearch.AsyncListenerSearchResults asyncListenerSearchResults;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // Config is reloaded from default shared preferences each time the view is built.
	    // currentSelectedDomain captures the domain at this moment for use in click handling.
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		config = new Config(sharedPref);
		currentSelectedDomain = config.SelectedDomain();

		Log.d("TEAMGRAM", "fSearchResults onCreateView fired - savedInstanceState:"+savedInstanceState+" - config.SelectedDomain:"+config.SelectedDomain());

		View view = inflater.inflate(R.layout.searchresults, container, false);
		view.requestFocus();

		// An arguments bundle must be supplied when the fragment is created. Any of the three keys
		// may be absent, which leaves that field null.
		Bundle args = getArguments();
		query = args.getString("query");
		scheme = args.getString("scheme");
		searchoperator = args.getString("searchoperator");

		// The title is the search-keyword resource followed by the query, parsed as HTML so markup
		// in either is rendered rather than shown literally.
		activity.setTitle(Html.fromHtml(activity.getString(R.string.searchkeyword)+query));

		expListView = (ExpandableListView) view.findViewById(R.id.expListView);
		expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
										int groupPosition, int childPosition, long id) {

				// Only the group position decides which detail screen opens, so the branches must
				// follow the adapter's group order. Groups 0 and 1 match no branch, so their
				// clicks are consumed with no navigation.
				Log.d("TEAMGRAM", "fSearchResults onCreateView onChildClick - childPosition:"+childPosition+" - id:"+id+" - groupPosition:"+groupPosition);


				/** if the selected item is under the 3rd group of Notes
				 */
				if (groupPosition == 2) {
					Log.d("TEAMGRAM", "fSearchResults onCreateView onChildClick - childPosition:"+childPosition+" - id:"+id);
					// The cast assumes group 2 holds note items; a different type at this position
					// would throw ClassCastException.
					ModelSearchResults.Notes itemData = (ModelSearchResults.Notes) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
					Log.d("TEAMGRAM", "fSearchResults onCreateView onChildClick - :"+itemData.EnteredDate+" - itemData.Id:"+itemData.Id);

					fNote fNote = new fNote();
					// Each detail screen receives the item id and the selected domain under the
					// keys id and selectedDomainOfId.
					Bundle args = new Bundle();
					args.putInt("id", itemData.Id);
					args.putString("selectedDomainOfId",config.SelectedDomain());
					fNote.setArguments(args);

					// Replacing the content frame and adding to the back stack lets Back return
					// here; the retained adapter then restores the results when the view is
					// rebuilt.
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.replace(R.id.content_frame, fNote, "note");
					ft.addToBackStack(null);

					// Commit the transaction
					ft.commit();
				}

				/** if the selected item is under the 4th group of Opportunities
				 */
				if (groupPosition == 3) {
					Log.d("TEAMGRAM", "fSearchResults onCreateView onChildClick - childPosition:"+childPosition+" - id:"+id);
					ModelOpportunityOfList itemData = (ModelOpportunityOfList) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
					Log.d("TEAMGRAM", "fSearchResults onCreateView onChildClick - :"+itemData.Name+" - itemData.Id:"+itemData.Id);

					fOpportunityDetail fOpportunityDetail = new fOpportunityDetail();
					Bundle args = new Bundle();
					args.putInt("id", itemData.Id);
					args.putString("selectedDomainOfId",config.SelectedDomain());
					fOpportunityDetail.setArguments(args);

					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.replace(R.id.content_frame, fOpportunityDetail, "opportunityDetail");
					ft.addToBackStack(null);

					// Commit the transaction
					ft.commit();
				}

				/** if the selected item is under the 5th group of Products
				 */
				if (groupPosition == 4) {
					Log.d("TEAMGRAM", "fSearchResults onCreateView onChildClick - childPosition:"+childPosition+" - id:"+id);
					ModelProduct itemData = (ModelProduct) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
					Log.d("TEAMGRAM", "fSearchResults onCreateView onChildClick - :"+itemData.DisplayName+" - itemData.Id:"+itemData.Id);

					fProductDetail fProductDetail = new fProductDetail();
					Bundle args = new Bundle();
					args.putInt("id", itemData.Id);
					args.putString("selectedDomainOfId",config.SelectedDomain());
					fProductDetail.setArguments(args);

					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.replace(R.id.content_frame, fProductDetail, "productDetail");
					ft.addToBackStack(null);

					// Commit the transaction
					ft.commit();
				}

				/** if the selected item is under the 6th group of Tasks
				 */
				if (groupPosition == 5) {
					Log.d("TEAMGRAM", "fSearchResults onCreateView onChildClick - childPosition:"+childPosition+" - id:"+id);
					ModelTasks.Tasks itemData = (ModelTasks.Tasks) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
					Log.d("TEAMGRAM", "fSearchResults onCreateView onChildClick - :"+itemData.Name+" - itemData.Id:"+itemData.Id);

					fTaskDetail fTaskDetail = new fTaskDetail();
					Bundle args = new Bundle();
					args.putInt("id", itemData.Id);
					args.putString("selectedDomainOfId",config.SelectedDomain());
					fTaskDetail.setArguments(args);

					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.replace(R.id.content_frame, fTaskDetail, "taskDetail");
					ft.addToBackStack(null);

					// Commit the transaction
					ft.commit();
				}

				/** if the selected item is under the 7th group of Orders 
				 */
				if (groupPosition == 6) {
					Log.d("TEAMGRAM", "fSearchResults onCreateView onChildClick - childPosition:"+childPosition+" - id:"+id);
					ModelOrders.Orders itemData = (ModelOrders.Orders) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
					Log.d("TEAMGRAM", "fSearchResults onCreateView onChildClick - :"+itemData.Name+" - itemData.Id:"+itemData.Id);

					fOrderDetail fOrderDetail = new fOrderDetail();
					Bundle args = new Bundle();
					args.putInt("id", itemData.Id);
					args.putString("selectedDomainOfId",config.SelectedDomain());
					fOrderDetail.setArguments(args);

					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.replace(R.id.content_frame, fOrderDetail, "orderDetail");
					ft.addToBackStack(null);

					// Commit the transaction
					ft.commit();
				}

				/** if the selected item is under the 8th group of Proposals
				 */
				if (groupPosition == 7) {
					Log.d("TEAMGRAM", "fSearchResults onCreateView onChildClick - childPosition:"+childPosition+" - id:"+id);
					ModelProposals.Proposals itemData = (ModelProposals.Proposals) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
					Log.d("TEAMGRAM", "fSearchResults onCreateView onChildClick - :"+itemData.Name+" - itemData.Id:"+itemData.Id);

					fProposalDetail fProposalDetail = new fProposalDetail();
					Bundle args = new Bundle();
					args.putInt("id", itemData.Id);
					args.putString("selectedDomainOfId",config.SelectedDomain());
					fProposalDetail.setArguments(args);

					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.replace(R.id.content_frame, fProposalDetail, "proposalDetail");
					ft.addToBackStack(null);

					// Commit the transaction
					ft.commit();
				}

				/** if the selected item is under the 9th group of accounting transactions
				 */
				if (groupPosition == 8) {
					Log.d("TEAMGRAM", "fSearchResults onCreateView onChildClick - childPosition:"+childPosition+" - id:"+id);
					ModelAccountingIndex.TransactionsItem itemData = (ModelAccountingIndex.TransactionsItem) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
					Log.d("TEAMGRAM", "fSearchResults onCreateView onChildClick - itemData.Id:"+itemData.Id);

					fAccountingDetail fAccountingDetail = new fAccountingDetail();
					Bundle args = new Bundle();
					args.putInt("id", itemData.Id);
					// Accounting entries also pass their account's id and class name under the
					// nt_entityId and nt_entityType keys.
					args.putInt("nt_entityId", itemData.Account.Id);
					args.putString("nt_entityType", itemData.Account.ClassName);
					// Uses the domain captured in onCreateView instead of reading config again, as
					// the other branches do.
					args.putString("selectedDomainOfId",currentSelectedDomain);
					fAccountingDetail.setArguments(args);

					// This branch and the documents branch use commitAllowingStateLoss, which does
					// not throw if the activity state was already saved, but the transaction may
					// then be lost on restore.
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.replace(R.id.content_frame, fAccountingDetail, "accountingDetail");
					ft.addToBackStack(null);
					// Commit the transaction
					ft.commitAllowingStateLoss();
				}

				/** if the selected item is under the 10th group of Purchases
				 */
				if (groupPosition == 9) {
					Log.d("TEAMGRAM", "fSearchResults onCreateView onChildClick - childPosition:"+childPosition+" - id:"+id);
					ModelPurchases.Purchases itemData = (ModelPurchases.Purchases) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
					Log.d("TEAMGRAM", "fSearchResults onCreateView onChildClick - :"+itemData.Name+" - itemData.Id:"+itemData.Id);

					fPurchaseDetail fPurchaseDetail = new fPurchaseDetail();
					Bundle args = new Bundle();
					args.putInt("id", itemData.Id);
					args.putString("selectedDomainOfId",config.SelectedDomain());
					fPurchaseDetail.setArguments(args);

					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.replace(R.id.content_frame, fPurchaseDetail, "purchaseDetail");
					ft.addToBackStack(null);

					// Commit the transaction
					ft.commit();
				}

				/** if the selected item is under the 11th group of Documents
				 */
				if (groupPosition == 10) {
					Log.d("TEAMGRAM", "fSearchResults onCreateView onChildClick - childPosition:"+childPosition+" - id:"+id);
					ModelDocumentOfApp itemData = (ModelDocumentOfApp) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
					Log.d("TEAMGRAM", "fSearchResults onCreateView onChildClick - :"+itemData.Name+" - itemData.Id:"+itemData.Id);

					fCustomAppDetail fCustomAppDetail = new fCustomAppDetail();
					Bundle args = new Bundle();
					args.putInt("id", itemData.Id);
					args.putString("selectedDomainOfId",config.SelectedDomain());
					// Documents also pass their owning application's id, name and icon.
					args.putInt("appid",itemData.Application.Id);
					args.putString("appname",itemData.Application.Name);
					args.putString("icon",itemData.Application.Icon);
					fCustomAppDetail.setArguments(args);

					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.replace(R.id.content_frame, fCustomAppDetail, "customApplicationDetail");
					ft.addToBackStack(null);

					// Commit the transaction
					ft.commitAllowingStateLoss();
				}

				/** if the selected item is under the 12th group of Leads
				 */
				if (groupPosition == 11) {
					Log.d("TEAMGRAM", "fSearchResults onCreateView onChildClick - childPosition:"+childPosition+" - id:"+id);
					ModelLeads.Lead itemData = (ModelLeads.Lead) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
					Log.d("TEAMGRAM", "fSearchResults onCreateView onChildClick - :"+itemData.Displayname+" - itemData.Id:"+itemData.Id);

					fLeadDetail fLeadDetail = new fLeadDetail();
					Bundle args = new Bundle();
					args.putInt("id", itemData.Id);
					args.putString("selectedDomainOfId",config.SelectedDomain());
					fLeadDetail.setArguments(args);

					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.replace(R.id.content_frame, fLeadDetail, "leadDetail");
					ft.addToBackStack(null);

					// Commit the transaction
					ft.commit();
				}

				// Returning true reports every child click as handled, including those in groups
				// without a branch.
				return true;
			}

		});

		return view;
	}

	/**
	 * Adds a loading footer and, if none exists, an empty adapter. It then sends an analytics
	 * event with this class name, the domain and the query, and starts TaskSearch with the
	 * listener, list view and progress bar.
	 */
	private void RunTask() {
		Log.d("TEAMGRAM", "fSearchResults RunTask fired");

		// The same bar is placed in the list footer and passed to TaskSearch below.
		final ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyle);
		progressBar.setLayoutParams(new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		progressBar.setPadding(6, 6, 6, 6);
		progressBar.setVisibility(View.VISIBLE);

		// create a linear layout and set the property of layout to
		// Gravity.CENTER
		LinearLayout layout = new LinearLayout(activity);
		// List footers are laid out by the list, so both the wrapper and the bar use
		// AbsListView.LayoutParams. The wrapper spans the full width, so centre gravity puts the
		// bar in the middle.
		android.widget.AbsListView.LayoutParams params = new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.setGravity(Gravity.CENTER);
		layout.setLayoutParams(params);
		layout.addView(progressBar);

		// add progressbar at the bottom of the list
		expListView.addFooterView(layout);

		// create an empty adapter if there is none yet
		if (expListAdapter == null) {
			// An empty ModelSearchResults gives the list a placeholder until results arrive. On
			// the first run this setAdapter follows addFooterView, the order older platform
			// versions need for footers.
			ModelSearchResults msr = new ModelSearchResults();
			expListAdapter = new SearchExpandableListAdapter(activity, scheme, msr, getFragmentManager());
			expListView.setAdapter(expListAdapter);
		}

		// track the search event
		MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
				.setCategory(getClass().getSimpleName())
				.setAction(currentSelectedDomain)
				.setLabel(query)
				.build());

		// Every category flag is true, so TaskSearch is called with all categories enabled; the
		// call passes them by position, not by name.
		Boolean useCRM = true, useLeads = true, useOpportunities = true, useNotes = true,
				useProducts = true, useProposals = true,
				useInvoices = true, useTasks= true, useOrders = true,  usePurchases = true, useUploads = true, useServices = true;

		TaskSearch ts = new TaskSearch(asyncListenerSearchResults, getActivity(), query, scheme, searchoperator, expListView, progressBar, getFragmentManager(),
				useCRM, useLeads, useOpportunities, useNotes, useProducts,
				useTasks, useInvoices, useProposals, useOrders, usePurchases, useUploads, useServices);
		// Results reach this fragment through asyncListenerSearchResults, which stores the adapter
		// and sets it on the list view.
		ts.execute();

	}
}
