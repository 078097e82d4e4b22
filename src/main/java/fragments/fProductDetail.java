/*
 * Shows one product record and the actions on it. onCreateView reads the record id and its domain
 * from the arguments, switching the saved domain to match, and inflates the view;
 * onActivityCreated then starts TaskProductGet, which is handed that view to fill. A successful
 * load stores the model and its CanEdit flag and invalidates the options menu, so
 * onPrepareOptionsMenu can reveal edit and delete, and it sets up the PDF link. Edit hands the
 * loaded model to fProductEdit as JSON; delete asks for confirmation, runs TaskProductDelete and,
 * on success, replaces this screen with the product list.
 */
package fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import asynctasks.TaskProductDelete;
import asynctasks.TaskProductGet;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.GsonBuilder;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.Constants;


import models.ModelProduct;

/**
 * Detail screen for one product: TaskProductGet fills the header, tabs and info table; edit, delete
 * and the PDF link act on the loaded record.
 */
public class fProductDetail extends BaseFragment {
	/**
	 * Host activity captured in onAttach and used for the title, preferences, dialogs, the load
	 * task and the analytics listener callbacks.
	 */
	private Activity activity;
	private int id;
	private View view;
	/**
	 * The load task, kept so that onDetach can cancel it.
	 */
	private TaskProductGet factory;
	private TaskProductDelete.AsyncListenerDeleteProduct asyncListenerDeleteProduct;
	/**
	 * Stays null until TaskProductGet reports success; edit serializes it and the delete dialog
	 * reads its display name.
	 */
	private ModelProduct productdetail;
	/**
	 * Starts false, so edit and delete stay hidden until a successful load says the record may be
	 * edited.
	 */
	private Boolean canEdit = false;
	private RelativeLayout rl_getpdf_container;
	private TextView tv_getpdf;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance keeps these fields, and the task reference, across configuration
		// changes instead of being rebuilt.
		this.setRetainInstance(true);
		// Without this, onPrepareOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);
		Log.d("TEAMGRAM", "fProductDetail onCreate fired");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set again on each resume, since another screen may have changed the activity title while
		// this one sat on the back stack.
		activity.setTitle(CommonFunctions.getSectionName(activity, "Products", null, true));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading starts only here, after onCreateView has read the id and inflated the view the
		// task fills.
		RunTask();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		activity.setTitle(CommonFunctions.getSectionName(activity, "Products", null, true));
		// On a true result the product list replaces this screen, with the step added to the back
		// stack; a false result leaves the screen unchanged.
		asyncListenerDeleteProduct = new TaskProductDelete.AsyncListenerDeleteProduct() {
			@Override
			public void onComplete(Boolean result) {
				if (result) {
					FragmentTransaction tx = getFragmentManager().beginTransaction().replace(R.id.content_frame, new fProducts());
					tx.addToBackStack(null);
					tx.commit();
				}
			}
		};
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cancels the pending load when the fragment leaves its activity.
		if (factory != null) {
			factory.cancel(true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		config = new Config(preferences);
		currentSelectedDomain = config.SelectedDomain();
		view = inflater.inflate(R.layout.productdetail, container, false);
		Bundle bundle = getArguments();
		// The arguments bundle must be present, because the id and the record's domain are both
		// read from it.
		id = bundle.getInt("id");
		String selectedDomainOfId = CommonFunctions.getBundleString(bundle, "selectedDomainOfId", "selectedDomainOfId", "");
		// currentSelectedDomain was read before this save, so the analytics event in RunTask
		// reports the domain that was selected on arrival.
		if (!selectedDomainOfId.equals(config.SelectedDomain())) {
			config.SaveSelectedDomain(selectedDomainOfId);
		}
		rl_getpdf_container = view.findViewById(R.id.rl_getpdf_container);
		tv_getpdf = view.findViewById(R.id.tv_getpdf);
		return view;
	}

	private void RunTask() {
		// Sends an analytics event with the class name as category, the domain as action and the
		// record id as label.
		MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory(getClass().getSimpleName())
				.setAction(currentSelectedDomain).setLabel(String.valueOf(id)).build());
		TaskProductGet.AsyncListenerProductGet asyncListenerProductGet = new TaskProductGet.AsyncListenerProductGet() {
			@Override
			public void onComplete(Boolean result, ModelProduct factoryData) {
				if (!result) {
					if (activity != null && isAdded()) {
						// Only reached while still attached; passes the no-record-or-permission
						// message, the section name and a new fProducts instance.
						leaveFailedRecord(activity, R.string.errornorecordorpermission, "Products", new fProducts());
					}
				} else {
					canEdit = factoryData.CanEdit;
					productdetail = factoryData;
					// Makes the menu be prepared again so that the canEdit value just stored takes
					// effect.
					activity.invalidateOptionsMenu();
					// For id 42 the file name is the nav_products string followed by _42.pdf.
					prepareGetPdf(rl_getpdf_container, tv_getpdf, id, getString(R.string.nav_products) + "_" + id + ".pdf", Constants.PDFType_Product);
				}
			}
		};
		factory = new TaskProductGet(getFragmentManager(), asyncListenerProductGet, activity, id, view);
		factory.execute();
	}

	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Items are only ever switched on here; delete also requires that the domain's
		// configuration does not forbid deleting products.
		if (canEdit) {
			MenuItem item_edit = menu.findItem(R.id.itemActionEdit);
			if (item_edit != null) {
				item_edit.setVisible(true);
			}
			MenuItem item_delete = menu.findItem(R.id.itemActionRemove);
			if (item_delete != null) {
				item_delete.setVisible(!config.GetCantDeleteRecord("Product"));
			}
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.itemActionEdit:
			fProductEdit editform = new fProductEdit();
			Bundle bundle = new Bundle();
			bundle.putInt("id", id);
			bundle.putString("selectedDomainOfId", config.SelectedDomain());
			// The edit screen gets the id, the current domain and the loaded model as Gson JSON
			// with dates written as yyyy-MM-dd'T'HH:mm:ss.
			bundle.putString("jsonProductDetail", new GsonBuilder().setDateFormat("yyyy-MM-dd\'T\'HH:mm:ss").create().toJson(productdetail));
			editform.setArguments(bundle);
			FragmentTransaction tx = getFragmentManager().beginTransaction();
			tx.replace(R.id.content_frame, editform, "productEdit");
			tx.addToBackStack(null);
			tx.commit();
			return true;
		case R.id.itemActionRemove:
			// The dialog shows the product's display name; only Yes starts the delete, whose
			// result goes to the listener built in onAttach.
			new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.delete)).setMessage(productdetail.DisplayName)
					.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							new TaskProductDelete(asyncListenerDeleteProduct, getActivity(), id).execute();
						}
					}).setNegativeButton(activity.getString(R.string.no), null).show();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
