/*
 * Builds and submits a create form for one custom application, chosen by the "appid" argument. The
 * user fills in its custom fields, an optional approver, region and relationship type, tags,
 * security rights and date reminders, and TaskCustomAppFormSave sends them. onCreateView reads the
 * stored configuration and application metadata and inflates the layout.
 * CustomFieldDataCreateHelper then renders one widget per field, and on recreation each field's
 * value is restored into that widget's tag. Each field's value lives in the tag of the widget
 * whose view id equals the field Id; onSaveInstanceState copies those tags into the bundle and
 * onCreateView writes them back after the widgets exist. Saving starts from the options menu in
 * saveDocument, and the listener built in onAttach either navigates away or reports the failure.
 */
package fragments;

import adapters.KeyValueSpinnerAdapter;
import adapters.OwnIndividualAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.legacy.app.FragmentCompat;

import asynctasks.TaskCustomAppFormSave;

import com.syvivik.ContactsCompletionView;
import com.syvivik.ExpandableHeightGridView;
import com.syvivik.GridAdapter;
import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.Crashlytics;
import helpers.CustomFieldDataCreateHelper;
import helpers.RelDate;
import helpers.RemindersDisplayHelper;
import helpers.SecurityRightsHelper;
import helpers.TagManagement;
import helpers.fragmentHelpers;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import models.ModelCameraFile;
import models.ModelCustomFieldDataEditVo;
import models.ModelCustomFieldDataValueAttachment;
import models.ModelCustomFields;
import models.ModelOwnIndividual;
import models.ModelRegion;
import models.ModelRelationChips;
import models.ModelRelationshipType;
import models.ModelReminder;
import models.ModelSaveDocumentResult;
import models.ModelScheduledRequestsMetadata;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;
import models.ModelSpinnerKeyValue;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class fCustomAppCreate extends BaseFragment implements
		FragmentCompat.OnRequestPermissionsResultCallback {
	/**
	 * Host activity kept in onAttach, which runs before onCreateView. It is the Context for
	 * adapters, dialogs, the keyboard service and every helper call, so it must be set before any
	 * view work starts.
	 */
	private Activity activity;
	private View view;
	/**
	 * Container that CustomFieldDataCreateHelper fills with one widget per custom field. The same
	 * container is read back on save and passed to activity-result handling so the helper can
	 * update the widgets inside it.
	 */
	private LinearLayout ll_Infos;
	/**
	 * Approver picker. When the application has no approval, the spinner gets no adapter, so
	 * getSelectedItem returns null and saveDocument falls back to approver id 0.
	 */
	private Spinner sp_approval;

	private TextView tv_region;
	private Spinner sp_region;

	private TextView tv_relationship_type;
	private Spinner sp_relationship_type;

	/**
	 * Domain the caller opened this screen for. onCreateView compares it with the configured
	 * domain and sends the user to LoginActivity on a mismatch.
	 */
	private String selectedDomainOfId;

	/**
	 * Context of the entity the form was opened from. onCreateView copies it from the arguments,
	 * and the save listener hands it on to fApplicationsOfEntity. A field added here needs both a
	 * read in onCreateView and a put in the listener to survive that round trip.
	 */
	private int nt_entityId;
	private String nt_entityType;
	private String nt_Name;
	private String nt_Position;
	private String nt_CompanyName;
	private int nt_CompanyId;
	private String nt_Gender;
	private String nt_ProfilePictureFileKey;
	private Boolean nt_company_isFavorite;
	private Boolean nt_contact_isFavorite;
	private String nt_company_tradingName;

	/**
	 * Opportunity context. The initial values shown here are overwritten when onCreateView resets
	 * the fields and reads the arguments.
	 */
	private int nt_opp_RelatedEntityId = 0;
	private String nt_opp_RelatedEntityName = "";
	private String nt_opp_RelatedEntityController = "";
	private Boolean nt_opp_RelatedEntityOwn = false;
	private String nt_opp_owner_name = "";
	private String nt_opp_statusText = "";
	private String nt_opp_probability;
	private int nt_opp_statusId;
	private Boolean nt_opp_isFavorite = false;
	private Boolean nt_opportunity_canEdit = false;
	private String nt_opp_stageText;
	private Date nt_opp_closeDate;
	private String nt_opp_JsonClosedBy;
	private int nt_opp_StageId = 0;
	private int nt_opp_CustomStageId = 0;
	private String nt_opportunity_color;
	private Double nt_opp_realizedamount;
	private String nt_opp_realizedcurrencyname;
	private String nt_opp_reason;
	private String nt_opp_reason_dropdown;
	private String nt_opp_jsonOppDetail;
	private String nt_product_id;
	private String nt_product_displayname;
	private String nt_product_unit;
	private Double nt_product_price;
	private String nt_product_currencyname;
	private String nt_product_vat;
	private String nt_product_logoId;
	private Boolean nt_product_noInventory = false;
	private Boolean nt_product_isFavorite = false;
	private String nt_product_jsonProductDetail;
	private String nt_opp_JsonAttn;

	/**
	 * Availability flags that are only read from the arguments and passed on after a successful
	 * save.
	 */
	private Boolean nt_product_notavaliable = false;
	private Boolean nt_company_notavaliable = false;

	/**
	 * Order context. It is read from the arguments and forwarded unchanged when redirecting to
	 * fApplicationsOfEntity.
	 */
	private String nt_order_stage = "";
	private int nt_order_RelatedEntityId = 0;
	private String nt_order_RelatedEntityName = "";
	private String nt_order_RelatedEntityController = "";
	private Boolean nt_order_RelatedEntityOwn = false;
	private int nt_order_StageId = 0;
	private int nt_order_Status = 0;
	private int nt_order_CustomStageId = 0;
	private String nt_order_color = "";
	private int nt_order_relatedEntityOpportunityId = 0;
	private String nt_order_relatedEntityOpportunityDisplayname = "";
	private String nt_order_relatedEntityOpportunityClassName = "";
	private Boolean nt_order_relatedEntityOpportunityOwn = false;
	private Boolean nt_order_canEdit = false;
	private Boolean nt_order_addedToAccount = false;
	private Boolean nt_order_documentCanApprove = false;
	private Boolean nt_order_documentApplicationApproval = false;
	private Date nt_order_documentApproveDate;
	private int nt_order_documentStatus;
	private String nt_order_documentStatusColor;
	private String nt_order_documentApprovedByName;
	private String nt_order_documentApprovalDescription;
	private String nt_order_JsonAttn;
	private Date nt_order_FullfilledDate;

	/**
	 * Proposal context. onCreateView does not reset these fields, so they keep their declaration
	 * defaults unless the arguments supply them.
	 */
	private String nt_proposal_stage;
	private int nt_proposal_RelatedEntityId;
	private String nt_proposal_RelatedEntityName;
	private String nt_proposal_RelatedEntityController;
	private Boolean nt_proposal_RelatedEntityOwn = false;
	private int nt_proposal_relatedEntityOpportunityId;
	private String nt_proposal_relatedEntityOpportunityDisplayname;
	private String nt_proposal_relatedEntityOpportunityClassName;
	private Boolean nt_proposal_relatedEntityOpportunityOwn = false;
	private int nt_proposal_StageId;
	private String nt_proposal_stageDescription;
	private String nt_proposal_JsonAttn;
	private String nt_proposal_JsonSubmittedBy;
	private Date nt_proposal_stageChangeDate;
	private Boolean nt_proposal_canEdit = false;
	private String nt_proposal_color = "";
	private int nt_proposal_documentStatus;
	private Boolean nt_proposal_documentCanApprove = false;
	private Boolean nt_proposal_documentApplicationApproval = false;
	private String nt_proposal_documentApprovedByName;
	private Date nt_proposal_documentApproveDate;
	private String nt_proposal_documentStatusColor;
	private String nt_proposal_documentApprovalDescription;

	/**
	 * Reader and writer id strings, received from the caller and passed back with the entity
	 * context.
	 */
	private String nt_jsonReadersIdToString;
	private String nt_jsonWritersIdToString;

	/**
	 * Lead context, read from the arguments and forwarded after saving.
	 */
	private String nt_lead_companyname;
	private String nt_lead_position;
	private Boolean nt_lead_isfavorite;
	private String nt_lead_statuscolor;
	private int nt_lead_statusid;
	private Boolean nt_lead_editable;
	private String nt_lead_statusReason;
	private String nt_lead_qualifiedbydisplayname;
	/**
	 * Declared as Serializable but filled with a Date cast in onCreateView and written back with
	 * putSerializable, so either type round-trips through the bundle.
	 */
	private Serializable nt_lead_qualifieddate;
	private int nt_lead_rating;
	private Boolean nt_lead_converted;

	/**
	 * Pass-through values that this screen never uses itself; they exist only to rebuild the
	 * caller's screen after a save.
	 */
	private String jsonOrderGet;
	private boolean showstats;

	/**
	 * Metadata entry whose Id matches the "appid" argument, or null until a match is found. Its
	 * CustomFields list drives form building, state save and restore, reminders, saving and
	 * activity-result handling.
	 */
	private ModelScheduledRequestsMetadata.CustomApplications customApplication;

	/**
	 * Camera target shared with CustomFieldDataCreateHelper for photo fields. Its path is written
	 * to the instance state and rebuilt into a File on recreation, so activity-result handling
	 * receives the same file path.
	 */
	private ModelCameraFile modelCameraFileCustomFields;

	/**
	 * redirectTo decides where the save listener navigates. The value "fApplicationsOfEntity"
	 * returns to the entity screen; any other value, including the empty default, opens the
	 * application's list.
	 */
	private Boolean nt_bIsOwn;
	private String redirectTo;

	/**
	 * Set in onCreateView from the configured lists. saveDocument reads the region and
	 * relationship spinners only when these are true, because hidden spinners never get an
	 * adapter.
	 */
	private boolean hasRegions = false;
	private boolean hasRelationshipTypes = false;

	/**
	 * Rights objects shared by the rights dialog, the default-rights population in onCreateView
	 * and the save task. Because they are final, the click listener and saveDocument always see
	 * the same instances.
	 */
	final ModelSecurityRights modelSecurityRightsEditors = new ModelSecurityRights();
	final ModelSecurityRights modelSecurityRightsReaders = new ModelSecurityRights();
	final ModelSecurityRightsOwner modelSecurityRightsOwner = new ModelSecurityRightsOwner();

	/**
	 * Receives the outcome of TaskCustomAppFormSave. It is created in onAttach so it can read this
	 * fragment's fields when the task finishes.
	 */
	public TaskCustomAppFormSave.AsyncListenerFormSave asyncListenerFormSave;

	/**
	 * Tags edited through TagManagement. saveDocument joins their names into a comma-separated
	 * string.
	 */
	private ArrayList<ModelRelationChips> relationChipsTags = new ArrayList<>();
	/**
	 * Reminders keyed by custom field Id, with one entry per Date or DateTime field when time
	 * zones exist. RemindersDisplayHelper receives the whole table, and saveDocument flattens it
	 * into one list.
	 */
	private Hashtable<Integer, List<ModelReminder>> customReminders = new Hashtable<>();

	/**
	 * Public no-argument constructor that the framework uses to re-create the fragment; every
	 * input arrives through setArguments instead.
	 */
	public fCustomAppCreate() {

	}

	/**
	 * Turns on options-menu callbacks so onPrepareOptionsMenu and onOptionsItemSelected run. With
	 * retain instance off, the fragment and all its fields are rebuilt on a configuration change,
	 * and form values survive only through onSaveInstanceState.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRetainInstance(false);

		setHasOptionsMenu(true);

		Log.d("TEAMGRAM", "fCustomAppCreate onCreate fired");
	}

	/**
	 * Lifecycle hooks such as this one only log and defer to the base class.
	 */
	@Override
	public void onStart() {
		super.onStart();

		Log.d("TEAMGRAM", "fCustomAppCreate onStart fired");
	}

	@Override
	public void onResume() {
		Log.d("TEAMGRAM", "fCustomAppCreate onResume fired");

		super.onResume();

	}

	/**
	 * Also detaches the text listener that TagManagement holds, once this screen is destroyed.
	 */
	@Override
	public void onDestroy() {
		Log.d("TEAMGRAM", "fCustomAppCreate onDestroy fired");
		super.onDestroy();

		TagManagement.removeTextChangedListener();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("TEAMGRAM", "fCustomAppCreate onActivityCreated fired");

		super.onActivityCreated(savedInstanceState);

	}


	/**
	 * Copies each custom field's value, held as the tag of the widget with the field's Id, into
	 * the bundle as a string keyed by that Id. A field with no widget or no tag is skipped. The
	 * camera path is saved first, and onCreateView reads the same keys back after the form is
	 * rebuilt.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d("TEAMGRAM", "fCustomAppCreate onSaveInstanceState fired");

		// When no camera holder exists, a new image file is created so that a path can still be
		// saved under "cameraFilePath".
		if(modelCameraFileCustomFields==null){
			Log.w("TEAMGRAM", "fCustomAppCreate onSaveInstanceState - modelCameraFileCustomFields == null ??");
			modelCameraFileCustomFields = new ModelCameraFile();
			modelCameraFileCustomFields.CameraFile = CommonFunctions.createImageFile(activity);
			modelCameraFileCustomFields.CameraFilePath = modelCameraFileCustomFields.CameraFile.getPath();
		}

		outState.putString("cameraFilePath", modelCameraFileCustomFields.CameraFilePath);
		// No per-field values are saved when the application or its field list never loaded, for
		// example after onCreateView returned early to the login screen.
		if(customApplication!=null && customApplication.CustomFields!=null) {
			Log.d("TEAMGRAM", "fCustomAppCreate onSaveInstanceState - saving customApplication.customFields");

			for (ModelCustomFields customFieldData : customApplication.CustomFields) {

				// Each branch casts to the widget class that the helper builds for that field
				// type, and a mismatched cast throws ClassCastException. Types with no branch
				// here, such as 19, are not saved.
				if (customFieldData.Type == 0) {
					// Normal Text

					EditText et_values = (EditText) view.findViewById(customFieldData.Id);
					if (et_values != null && et_values.getTag() != null) {
						Log.d("TEAMGRAM", "fCustomAppCreate onSaveInstanceState - saving customApplication.customFields - et_values.getTag():" + et_values.getTag());
						outState.putString(String.valueOf(customFieldData.Id), et_values.getTag().toString());
					}
				} else if (customFieldData.Type == 1) {
					// Detailed Text

					EditText et_values = (EditText) view.findViewById(customFieldData.Id);
					if (et_values != null && et_values.getTag() != null) {
						outState.putString(String.valueOf(customFieldData.Id), et_values.getTag().toString());
					}

				} else if (customFieldData.Type == 2) {
					// NumberText

					EditText et_values = (EditText) view.findViewById(customFieldData.Id);
					if (et_values != null && et_values.getTag() != null) {
						outState.putString(String.valueOf(customFieldData.Id), et_values.getTag().toString());
					}

				} else if (customFieldData.Type == 3) {
					// Date

					TextView tv_value = (TextView) view.findViewById(customFieldData.Id);
					if (tv_value != null && tv_value.getTag() != null) {
						outState.putString(String.valueOf(customFieldData.Id), tv_value.getTag().toString());
					}

				} else if (customFieldData.Type == 4) {
					// DateTime

					TextView tv_value = (TextView) view.findViewById(customFieldData.Id);
					if (tv_value != null && tv_value.getTag() != null) {
						outState.putString(String.valueOf(customFieldData.Id), tv_value.getTag().toString());
					}

				} else if (customFieldData.Type == 5) {
					// Selection

					Spinner sp_values = (Spinner) view.findViewById(customFieldData.Id);
					if (sp_values != null && sp_values.getTag() != null ) {

						outState.putString(String.valueOf(customFieldData.Id), sp_values.getTag().toString());

					}

				} else if (customFieldData.Type == 6) {
					// attachments

					Log.d("TEAMGRAM", "fCustomAppCreate onSaveInstanceState - saving customFieldData.type.equals(6) - customFieldData.id:" + customFieldData.Id);

					// The attachment grid's tag holds a JSON array of attachments, which
					// onCreateView parses back into a GridAdapter.
					ExpandableHeightGridView gridViewAtt = (ExpandableHeightGridView) view.findViewById(customFieldData.Id);
					if (gridViewAtt != null && gridViewAtt.getTag() != null) {
						Log.d("TEAMGRAM", "fCustomAppCreate onSaveInstanceState - saving customFieldData.type.equals(6) - customFieldData.id:" + customFieldData.Id + " - getTag:" + gridViewAtt.getTag().toString());

						outState.putString(String.valueOf(customFieldData.Id), gridViewAtt.getTag().toString());
					}

				} else if (customFieldData.Type == 7) {
					// single User selection

					ContactsCompletionView aet_users = (ContactsCompletionView) view.findViewById(customFieldData.Id);
					if (aet_users != null && aet_users.getTag() != null) {
						outState.putString(String.valueOf(customFieldData.Id), aet_users.getTag().toString());
					}

				} else if (customFieldData.Type == 8) {
					// Multiple User selection

					ContactsCompletionView aet_users = (ContactsCompletionView) view.findViewById(customFieldData.Id);
					if (aet_users != null && aet_users.getTag() != null) {
						outState.putString(String.valueOf(customFieldData.Id), aet_users.getTag().toString());
					}

				} else if (customFieldData.Type == 9) {
					// Single LookUp

					TextView tv_lookups = (TextView) view.findViewById(customFieldData.Id);
					if (tv_lookups != null && tv_lookups.getTag() != null) {
						outState.putString(String.valueOf(customFieldData.Id), tv_lookups.getTag().toString());
					}

				} else if (customFieldData.Type == 10) {
					// Multi LookUp

					ContactsCompletionView aet_values = (ContactsCompletionView) view.findViewById(customFieldData.Id);
					if (aet_values != null && aet_values.getTag() != null ) {
						outState.putString(String.valueOf(customFieldData.Id), aet_values.getTag().toString());
					}

				} else if (customFieldData.Type == 11) {
					// Single Contact

					ContactsCompletionView aet_contacts = (ContactsCompletionView) view.findViewById(customFieldData.Id);

					if (aet_contacts != null && aet_contacts.getTag() != null) {
						outState.putString(String.valueOf(customFieldData.Id), aet_contacts.getTag().toString());
					}

				} else if (customFieldData.Type == 12) {
					// Multiple Contact

					ContactsCompletionView aet_values = (ContactsCompletionView) view.findViewById(customFieldData.Id);
					if (aet_values != null && aet_values.getTag() != null) {
						outState.putString(String.valueOf(customFieldData.Id), aet_values.getTag().toString());
					}

				} else if (customFieldData.Type == 13) {
					// Single Company

					EditText aet_values = (EditText) view.findViewById(customFieldData.Id);
					if (aet_values != null && aet_values.getTag() != null) {
						outState.putString(String.valueOf(customFieldData.Id), aet_values.getTag().toString());
					}

				} else if (customFieldData.Type == 14) {
					// Multiple Company

					EditText aet_values = (EditText) view.findViewById(customFieldData.Id);
					if (aet_values != null && aet_values.getTag() != null) {
						outState.putString(String.valueOf(customFieldData.Id), aet_values.getTag().toString());
					}

				} else if (customFieldData.Type == 15) {
					// Multi User tree selection

					ContactsCompletionView aet_values = (ContactsCompletionView) view.findViewById(customFieldData.Id);
					if (aet_values != null &&  aet_values.getTag() != null) {

						outState.putString(String.valueOf(customFieldData.Id), aet_values.getTag().toString());

					}

				} else if (customFieldData.Type == 16) {
					// Multi Contact tree selection

					ContactsCompletionView aet_values = (ContactsCompletionView) view.findViewById(customFieldData.Id);
					if (aet_values != null && aet_values.getTag() != null) {
						outState.putString(String.valueOf(customFieldData.Id), aet_values.getTag().toString());
					}

				} else if (customFieldData.Type == 17) {
					// Time field

					TextView tv_value = (TextView) view.findViewById(customFieldData.Id);
					if (tv_value != null && tv_value.getTag() != null) {
						outState.putString(String.valueOf(customFieldData.Id), tv_value.getTag().toString());
					}

				}else if (customFieldData.Type == 18) {
					// organizational unit tree selection

					ContactsCompletionView aet_values = (ContactsCompletionView) view.findViewById(customFieldData.Id);
					if (aet_values != null && aet_values.getTag() != null) {
						outState.putString(String.valueOf(customFieldData.Id), aet_values.getTag().toString());
					}

				}else if (customFieldData.Type == 20) {
					// region tree selection

					ContactsCompletionView aet_values = (ContactsCompletionView) view.findViewById(customFieldData.Id);
					if (aet_values != null && aet_values.getTag() != null) {
						outState.putString(String.valueOf(customFieldData.Id), aet_values.getTag().toString());
					}

				}
			}
		}

		super.onSaveInstanceState(outState);

	}

	/**
	 * Stores the host activity and builds the save listener. The listener runs after the
	 * background save has finished, so it checks isAdded() before using views, strings or the
	 * fragment manager.
	 */
	@Override
	public void onAttach(Activity activityAttached) {
		Log.d("TEAMGRAM", "fCustomAppCreate onAttach fired");
		super.onAttach(activityAttached);

		activity = activityAttached;

		asyncListenerFormSave = new TaskCustomAppFormSave.AsyncListenerFormSave() {

			@Override
			public void onComplete(Boolean result, ModelSaveDocumentResult saveDocumentResult) {


				Log.d("TEAMGRAM", "fCustomAppCreate asyncListenerFormSave onComplete. result:" + result);

				// Success path. A snackbar confirms the save, and this screen is replaced through
				// fragmentHelpers.performNoBackStackTransaction.
				if(saveDocumentResult!=null && saveDocumentResult.Result){

					if (!isAdded()) {
						Log.e("TEAMGRAM", "fCustomAppCreate asyncListenerFormSave onComplete isAdded()==False.... Returning..");

						return;
					}

					Snackbar.make(getView(), getString(R.string.customapp_saved), Snackbar.LENGTH_LONG).show();

					// Returns to the entity screen only when the caller passed redirectTo
					// "fApplicationsOfEntity". The whole entity context received in onCreateView
					// is sent back so that screen can redraw the same entity.
					if(redirectTo.equals("fApplicationsOfEntity")){
						Fragment fragment = null;

						fragment = new fApplicationsOfEntity();

						Bundle args = new Bundle();

						// The domain comes from the current config, which equals
						// selectedDomainOfId because onCreateView returned early on any mismatch.
						args.putString("selectedDomainOfId", config.SelectedDomain());

						args.putBoolean("nt_bIsOwn", nt_bIsOwn);
						args.putInt("nt_entityId", nt_entityId);
						args.putString("nt_Name", nt_Name);
						args.putString("nt_entityType", nt_entityType);
						args.putString("nt_Position", nt_Position);

						args.putString("nt_CompanyName", nt_CompanyName);
						args.putInt("nt_CompanyId", nt_CompanyId);
						args.putString("nt_Gender", nt_Gender);
						args.putString("nt_ProfilePictureFileKey", nt_ProfilePictureFileKey);

						args.putBoolean("nt_company_isFavorite", nt_company_isFavorite);
						args.putBoolean("nt_contact_isFavorite", nt_contact_isFavorite);
						args.putString("nt_company_tradingName", nt_company_tradingName);

						args.putString("nt_opp_JsonAttn", nt_opp_JsonAttn);
						args.putInt("nt_opp_RelatedEntityId", nt_opp_RelatedEntityId);
						args.putString("nt_opp_RelatedEntityName", nt_opp_RelatedEntityName);
						args.putString("nt_opp_RelatedEntityController", nt_opp_RelatedEntityController);
						args.putBoolean("nt_opp_RelatedEntityOwn", nt_opp_RelatedEntityOwn);
						args.putString("nt_opp_owner_name", nt_opp_owner_name);
						args.putString("nt_opp_statusText", nt_opp_statusText);
						args.putString("nt_opp_probability", nt_opp_probability);
						args.putInt("nt_opp_statusId", nt_opp_statusId);
						args.putBoolean("nt_opp_isFavorite", nt_opp_isFavorite);
						args.putBoolean("nt_opportunity_canEdit", nt_opportunity_canEdit);
						args.putString("nt_opp_stageText", nt_opp_stageText);
						args.putSerializable("nt_opp_closeDate", nt_opp_closeDate);
						args.putString("nt_opp_JsonClosedBy", nt_opp_JsonClosedBy);
						args.putInt("nt_opp_StageId", nt_opp_StageId);
						args.putInt("nt_opp_CustomStageId", nt_opp_CustomStageId);
						args.putString("nt_opportunity_color", nt_opportunity_color);
						// The boxed realized amount can be null, so it falls back to 0.0 before
						// being unboxed for putDouble.
						args.putDouble("nt_opp_realizedamount", nt_opp_realizedamount != null ? nt_opp_realizedamount : 0.0);
						args.putString("nt_opp_realizedcurrencyname", nt_opp_realizedcurrencyname);
						args.putString("nt_opp_reason", nt_opp_reason);
						args.putString("nt_opp_reason_dropdown", nt_opp_reason_dropdown);
						args.putString("nt_opp_jsonOppDetail", nt_opp_jsonOppDetail);
						args.putBoolean("nt_product_notavaliable", nt_product_notavaliable);

						args.putString("nt_product_id", nt_product_id);
						args.putString("nt_product_displayname", nt_product_displayname);
						args.putString("nt_product_unit", nt_product_unit);
						// onCreateView assigns nt_product_price either 0.0 or a value from
						// getDouble, which returns a primitive, so it is non-null by the time a
						// save completes.
						args.putDouble("nt_product_price", nt_product_price);
						args.putString("nt_product_currencyname", nt_product_currencyname);
						args.putString("nt_product_vat", nt_product_vat);
						args.putString("nt_product_logoId", nt_product_logoId);
						args.putBoolean("nt_product_noInventory", nt_product_noInventory);
						args.putBoolean("nt_product_isFavorite", nt_product_isFavorite);
						args.putString("nt_product_jsonProductDetail", nt_product_jsonProductDetail);

						args.putBoolean("nt_company_notavaliable", nt_company_notavaliable);
						args.putString("nt_order_stage", nt_order_stage);

						args.putInt("nt_order_RelatedEntityId", nt_order_RelatedEntityId);
						args.putString("nt_order_RelatedEntityName", nt_order_RelatedEntityName);
						args.putString("nt_order_RelatedEntityController", nt_order_RelatedEntityController);
						args.putBoolean("nt_order_RelatedEntityOwn", nt_order_RelatedEntityOwn);
						args.putInt("nt_order_StageId", nt_order_StageId);

						args.putInt("nt_order_Status", nt_order_Status);
						args.putInt("nt_order_CustomStageId", nt_order_CustomStageId);
						args.putString("nt_order_color", nt_order_color);
						args.putBoolean("nt_order_canEdit", nt_order_canEdit);
						args.putBoolean("nt_order_addedToAccount", nt_order_addedToAccount);


						args.putInt("nt_order_relatedEntityOpportunityId", nt_order_relatedEntityOpportunityId);
						args.putString("nt_order_relatedEntityOpportunityDisplayname", nt_order_relatedEntityOpportunityDisplayname);
						args.putString("nt_order_relatedEntityOpportunityClassName", nt_order_relatedEntityOpportunityClassName);
						args.putBoolean("nt_order_relatedEntityOpportunityOwn", nt_order_relatedEntityOpportunityOwn);

						args.putInt("nt_order_documentStatus", nt_order_documentStatus);
						args.putBoolean("nt_order_documentCanApprove", nt_order_documentCanApprove);
						args.putBoolean("nt_order_documentApplicationApproval", nt_order_documentApplicationApproval);
						args.putString("nt_order_documentApprovedByName", nt_order_documentApprovedByName);
						args.putSerializable("nt_order_documentApproveDate", nt_order_documentApproveDate);
						args.putString("nt_order_documentStatusColor", nt_order_documentStatusColor);
						args.putString("nt_order_documentApprovalDescription", nt_order_documentApprovalDescription);

						args.putString("nt_order_JsonAttn", nt_order_JsonAttn);
						args.putSerializable("nt_order_FullfilledDate", nt_order_FullfilledDate);

						args.putString("nt_proposal_stage", nt_proposal_stage);
						args.putInt("nt_proposal_RelatedEntityId", nt_proposal_RelatedEntityId);
						args.putString("nt_proposal_RelatedEntityName", nt_proposal_RelatedEntityName);
						args.putString("nt_proposal_RelatedEntityController", nt_proposal_RelatedEntityController);
						args.putBoolean("nt_proposal_RelatedEntityOwn", nt_proposal_RelatedEntityOwn);
						args.putInt("nt_proposal_StageId", nt_proposal_StageId);

						args.putString("nt_proposal_stageDescription", nt_proposal_stageDescription);
						args.putString("nt_proposal_JsonAttn", nt_proposal_JsonAttn);
						args.putString("nt_proposal_JsonSubmittedBy", nt_proposal_JsonSubmittedBy);
						args.putSerializable("nt_proposal_stageChangeDate", nt_proposal_stageChangeDate);
						args.putBoolean("nt_proposal_canEdit", nt_proposal_canEdit);
						args.putInt("nt_proposal_relatedEntityOpportunityId", nt_proposal_relatedEntityOpportunityId);
						args.putString("nt_proposal_relatedEntityOpportunityDisplayname", nt_proposal_relatedEntityOpportunityDisplayname);
						args.putString("nt_proposal_relatedEntityOpportunityClassName", nt_proposal_relatedEntityOpportunityClassName);
						args.putBoolean("nt_proposal_relatedEntityOpportunityOwn", nt_proposal_relatedEntityOpportunityOwn);

						args.putString("nt_proposal_color", nt_proposal_color);
						args.putInt("nt_proposal_documentStatus", nt_proposal_documentStatus);
						args.putBoolean("nt_proposal_documentCanApprove", nt_proposal_documentCanApprove);
						args.putBoolean("nt_proposal_documentApplicationApproval", nt_proposal_documentApplicationApproval);
						args.putString("nt_proposal_documentApprovedByName", nt_proposal_documentApprovedByName);
						args.putSerializable("nt_proposal_documentApproveDate", nt_proposal_documentApproveDate);

						args.putString("nt_proposal_documentStatusColor", nt_proposal_documentStatusColor);
						args.putString("nt_proposal_documentApprovalDescription", nt_proposal_documentApprovalDescription);

						args.putString("nt_lead_companyname", nt_lead_companyname);
						args.putString("nt_lead_position", nt_lead_position);
						args.putBoolean("nt_lead_isfavorite", nt_lead_isfavorite);
						args.putString("nt_lead_statuscolor", nt_lead_statuscolor);
						args.putBoolean("nt_lead_editable", nt_lead_editable);

						args.putInt("nt_lead_statusid", nt_lead_statusid);
						args.putSerializable("nt_lead_qualifieddate", nt_lead_qualifieddate);
						args.putString("nt_lead_qualifiedbydisplayname", nt_lead_qualifiedbydisplayname);
						args.putString("nt_lead_statusReason", nt_lead_statusReason);
						args.putInt("nt_lead_rating", nt_lead_rating);
						args.putBoolean("nt_lead_converted", nt_lead_converted);

						args.putString("jsonOrderGet", jsonOrderGet);

						args.putString("nt_jsonReadersIdToString", nt_jsonReadersIdToString);
						args.putString("nt_jsonWritersIdToString", nt_jsonWritersIdToString);

						args.putBoolean("showstats", showstats);

						fragment.setArguments(args);

						fragmentHelpers.performNoBackStackTransaction(getFragmentManager(), "fApplicationsOfEntity", fragment, true);
					}else {
						// Default destination, the list of this custom application, identified by
						// its id, name and icon.
						Fragment fragment = null;

						fragment = new fCustomApplications();

						Bundle args = new Bundle();

						args.putInt("id", customApplication.Id);
						args.putString("name", customApplication.Name);
						args.putString("icon", customApplication.Icon);

						args.putString("selectedDomainOfId", config.SelectedDomain());

						fragment.setArguments(args);

						fragmentHelpers.performNoBackStackTransaction(getFragmentManager(), "fCustomApplications", fragment, true);
					}
				}

				// Failure path. MessageCode 0 shows a generic not-saved snackbar, and the
				// entity-limit code records an analytics event and opens a dialog. Any other code,
				// or a null result, shows nothing.
				if (saveDocumentResult != null && !saveDocumentResult.Result) {
					Log.d("TEAMGRAM", "fCustomAppCreate asyncListenerFormSave onComplete - saveDocumentResult.MessageCode:" + saveDocumentResult.MessageCode);
					if (!isAdded()) {
						Log.e("TEAMGRAM", "fCustomAppCreate asyncListenerFormSave onComplete isAdded()==False.... Returning..");

						return;
					}
					if (saveDocumentResult.MessageCode == 0) {
						Snackbar.make(getView(), getString(R.string.customapp_notsaved), Snackbar.LENGTH_LONG).show();
					} else if (saveDocumentResult.MessageCode == CommonFunctions.ExceptionTypes.EntityLimitExceeded.getValue()) {
						// Sends an analytics event with category LimitException, the current
						// domain as its action and EntityLimitExceeded as its label.
						MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
								.setCategory("LimitException")
								.setAction(config.SelectedDomain())
								.setLabel("EntityLimitExceeded")
								.build());
						new AlertDialog.Builder(activity)
								.setMessage(R.string.customapp_entity_limit_exceeded)
								.setTitle(R.string.gopremium)
								.setNegativeButton(
										R.string.ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Exceptions from dismiss are swallowed; OK is the
												// dialog's only button and has no other effect.
												try {
													dialog.dismiss();
												} catch (Exception e) {
												}
											}
										})
								.show();
					}

				}

			}
		};

	}

	@Override
	public void onDetach() {
		Log.d("TEAMGRAM", "fCustomAppCreate onDetach fired");
		super.onDetach();

	}

	/**
	 * Hides the soft keyboard using the form view's window token when the screen leaves the
	 * foreground. Both activity and view are already set, by onAttach and onCreateView.
	 */
	@Override
	public void onPause() {
		Log.d("TEAMGRAM", "fCustomAppCreate onPause fired");
		super.onPause();

		InputMethodManager inputManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

	}

	/**
	 * Builds the form in a fixed order. It loads the config, sets up the region and relationship
	 * spinners, checks the domain, copies the caller's context and finds the application in the
	 * metadata. It then sets up approval and rights, lets the helper render the fields, restores
	 * saved tags and builds reminders. Three failures open LoginActivity and return the bare
	 * inflated view: a domain mismatch, missing metadata and an unknown application id.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			Log.d("TEAMGRAM", "fCustomAppCreate onCreateView fired. savedInstanceState == null");
		} else{
			Log.d("TEAMGRAM", "fCustomAppCreate onCreateView fired. savedInstanceState != null");

		}

		// config and currentSelectedDomain are inherited fields and are set here from the default
		// shared preferences before anything else reads them.
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(activity);

		config = new Config(sharedPref);

		currentSelectedDomain = config.SelectedDomain();

		Log.d("TEAMGRAM", "fCustomAppCreate onCreateView fired - savedInstanceState:"
				+ savedInstanceState + " - currentSelectedDomain:"
				+ currentSelectedDomain);

		// Records a screen event in analytics, using the class name as category and the domain as
		// action.
		MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
				.setCategory(getClass().getSimpleName())
				.setAction(currentSelectedDomain)
				.setLabel("")
				.build());

		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.customapp_formcreate, container, false);

		TextView tv_securityrights = (TextView) view
				.findViewById(R.id.tv_securityrights);
		TextView tv_securityrightsHint = (TextView) view
				.findViewById(R.id.tv_securityrightsHint);
		TextView tv_approval = (TextView) view
				.findViewById(R.id.tv_approval);
		sp_approval = (Spinner) view
				.findViewById(R.id.sp_approval);

		tv_region = (TextView) view
				.findViewById(R.id.tv_region);
		sp_region = (Spinner) view
				.findViewById(R.id.sp_region);

		tv_relationship_type = (TextView) view
				.findViewById(R.id.tv_relationship_type);
		sp_relationship_type = (Spinner) view
				.findViewById(R.id.sp_relationship_type);

		// When any regions are configured, a choose entry with key 0 is placed first so the choice
		// is optional. With three regions the spinner shows four rows, and leaving it on the first
		// row saves region 0.
		List<ModelRegion> regionList = config.GetRegions();
		hasRegions = regionList.size() > 0;
		if (regionList.size() > 0) {
			tv_region.setVisibility(View.VISIBLE);
			sp_region.setVisibility(View.VISIBLE);

			List<ModelSpinnerKeyValue> sp_regionItems = new ArrayList<>();
			sp_regionItems.add(new ModelSpinnerKeyValue(0, getString(R.string.choose)));
			for (ModelRegion region : regionList) {
				sp_regionItems.add(new ModelSpinnerKeyValue(region.Id, region.Name));
			}

			KeyValueSpinnerAdapter adapter = new KeyValueSpinnerAdapter(
					activity, sp_regionItems);

			sp_region.setAdapter(adapter);
			sp_region.setPadding(2, 1, 0, 1);
		} else {
			tv_region.setVisibility(View.GONE);
			sp_region.setVisibility(View.GONE);
		}

		// Relationship types follow the same pattern as regions: a choose entry with key 0, then
		// one row per configured type, or both views hidden when the list is empty.
		List<ModelRelationshipType> relationshipTypeList = config.GetRelationshipTypes();
		hasRelationshipTypes = relationshipTypeList.size() > 0;
		if (relationshipTypeList.size() > 0) {
			tv_relationship_type.setVisibility(View.VISIBLE);
			sp_relationship_type.setVisibility(View.VISIBLE);

			List<ModelSpinnerKeyValue> sp_relationshipTypeItems = new ArrayList<>();
			sp_relationshipTypeItems.add(new ModelSpinnerKeyValue(0, getString(R.string.choose)));
			for (ModelRelationshipType relationshipType : relationshipTypeList) {
				sp_relationshipTypeItems.add(new ModelSpinnerKeyValue(relationshipType.Id, relationshipType.Name));
			}

			KeyValueSpinnerAdapter adapter = new KeyValueSpinnerAdapter(
					activity, sp_relationshipTypeItems);

			sp_relationship_type.setAdapter(adapter);
			sp_relationship_type.setPadding(2, 1, 0, 1);
		} else {
			tv_relationship_type.setVisibility(View.GONE);
			sp_relationship_type.setVisibility(View.GONE);
		}

		Bundle bundle = getArguments();

		// The domain the screen was requested for; a mismatch with the configured domain means the
		// domain changed since the request.
		selectedDomainOfId = CommonFunctions.getBundleString(bundle, "selectedDomainOfId", "selectedDomainOfId" ,	"");

		if(!selectedDomainOfId.equals(config.SelectedDomain())){
			//Domain changed, going back to login activity
			Log.d("TEAMGRAM", "fCustomAppCreate onCreateView - selectedDomainOfId: " + selectedDomainOfId + " != currentDomain: " + config.SelectedDomain() + " changing domain");
			// FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing LoginActivity in the
			// task. The unfilled view is still returned so the framework receives a view.
			Intent myIntent = new Intent(activity, LoginActivity.class);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent);
			return view;
		}

		// These defaults survive only when there are no arguments. Inside the bundle branch,
		// getString calls without a default replace them with null when a key is missing.
		nt_bIsOwn = false;
		nt_entityId = 0;
		nt_entityType = "";
		nt_Name = "";
		nt_Position = "";
		nt_CompanyName = "";
		nt_CompanyId = 0;
		nt_Gender = "";
		nt_ProfilePictureFileKey = "";

		nt_opp_RelatedEntityId = 0;
		nt_opp_RelatedEntityName = "";
		nt_opp_RelatedEntityController = "";
		nt_opp_RelatedEntityOwn = false;
		nt_opp_owner_name = "";
		nt_opp_statusText = "";

		nt_product_id = "";
		nt_product_displayname = "";
		nt_product_unit = "";
		nt_product_price = 0.0;
		nt_product_currencyname = "";

		nt_order_stage = "";
		nt_order_RelatedEntityId = 0;
		nt_order_RelatedEntityName = "";
		nt_order_RelatedEntityController = "";
		nt_order_RelatedEntityOwn = false;
		nt_order_StageId = 0;
		nt_order_canEdit = false;
		nt_order_addedToAccount = false;
		nt_order_relatedEntityOpportunityId = 0;
		nt_order_relatedEntityOpportunityDisplayname = "";
		nt_order_relatedEntityOpportunityClassName = "";
		nt_order_relatedEntityOpportunityOwn = false;

		nt_lead_companyname = "";
		nt_lead_position = "";
		nt_lead_isfavorite = false;
		nt_lead_statuscolor = "";
		nt_lead_editable = false;
		nt_lead_statusid = 0;
		nt_lead_qualifiedbydisplayname = "";
		nt_lead_statusReason = "";
		nt_lead_rating = 0;
		nt_lead_converted = false;

		redirectTo="";

		if (bundle != null) {

			if(selectedDomainOfId.equals(config.SelectedDomain())) {
				nt_bIsOwn = bundle.getBoolean("nt_bIsOwn", false);
				nt_entityId = bundle.getInt("nt_entityId", 0);
				nt_Name = bundle.getString("nt_Name");
				nt_entityType = bundle.getString("nt_entityType");
				nt_Position = bundle.getString("nt_Position");

				nt_CompanyName = bundle.getString("nt_CompanyName");
				nt_CompanyId = bundle.getInt("nt_CompanyId", 0);
				nt_Gender = bundle.getString("nt_Gender");
				nt_ProfilePictureFileKey = bundle.getString("nt_ProfilePictureFileKey");

				nt_company_isFavorite = bundle.getBoolean("nt_company_isFavorite", false);
				nt_contact_isFavorite = bundle.getBoolean("nt_contact_isFavorite", false);
				nt_company_tradingName = bundle.getString("nt_company_tradingName", "");

				nt_lead_companyname = bundle.getString("nt_lead_companyname");
				nt_lead_position = bundle.getString("nt_lead_position");
				nt_lead_isfavorite = bundle.getBoolean("nt_lead_isfavorite", false);
				nt_lead_statuscolor = bundle.getString("nt_lead_statuscolor");
				nt_lead_editable = bundle.getBoolean("nt_lead_editable", false);
				nt_lead_statusid = bundle.getInt("nt_lead_statusid", 0);
				// Dates travel as Serializable and are cast back to Date; a missing key gives
				// null, which the cast passes through.
				nt_lead_qualifieddate = (Date) bundle.getSerializable("nt_lead_qualifieddate");
				nt_lead_qualifiedbydisplayname = bundle.getString("nt_lead_qualifiedbydisplayname");
				nt_lead_statusReason = bundle.getString("nt_lead_statusReason");
				nt_lead_rating = bundle.getInt("nt_lead_rating", 0);
				nt_lead_converted = bundle.getBoolean("nt_lead_converted", false);


				nt_opp_JsonAttn = bundle.getString("nt_opp_JsonAttn", "");
				nt_opp_RelatedEntityId = bundle.getInt("nt_opp_RelatedEntityId", 0);
				nt_opp_RelatedEntityName = bundle.getString("nt_opp_RelatedEntityName");
				nt_opp_RelatedEntityController = bundle.getString("nt_opp_RelatedEntityController");
				nt_opp_RelatedEntityOwn = bundle.getBoolean("nt_opp_RelatedEntityOwn", false);
				nt_opp_owner_name = bundle.getString("nt_opp_owner_name", "");
				nt_opp_statusText = bundle.getString("nt_opp_statusText", "");
				nt_opp_probability = bundle.getString("nt_opp_probability");
				nt_opp_statusId = bundle.getInt("nt_opp_statusId", 0);
				nt_opp_isFavorite = bundle.getBoolean("nt_opp_isFavorite", false);
				nt_opportunity_canEdit = bundle.getBoolean("nt_opportunity_canEdit", false);
				nt_opp_stageText = bundle.getString("nt_opp_stageText", "");
				nt_opp_closeDate = (Date) bundle.getSerializable("nt_opp_closeDate");
				nt_opp_JsonClosedBy = bundle.getString("nt_opp_JsonClosedBy", "");
				nt_opp_StageId = bundle.getInt("nt_opp_StageId", 0);
				nt_opp_CustomStageId = bundle.getInt("nt_opp_CustomStageId", 0);
				nt_opportunity_color = bundle.getString("nt_opportunity_color", "");
				nt_opp_realizedamount = bundle.getDouble("nt_opp_realizedamount", 0.0);
				nt_opp_realizedcurrencyname = bundle.getString("nt_opp_realizedcurrencyname", "");
				nt_opp_reason = bundle.getString("nt_opp_reason", "");
				nt_opp_reason_dropdown = bundle.getString("nt_opp_reason_dropdown", "");
				nt_opp_jsonOppDetail = bundle.getString("nt_opp_jsonOppDetail", "");
				nt_product_notavaliable = bundle.getBoolean("nt_product_notavaliable", false);

				nt_product_id = bundle.getString("nt_product_id");
				nt_product_displayname = bundle.getString("nt_product_displayname");
				nt_product_unit = bundle.getString("nt_product_unit");
				nt_product_currencyname = bundle.getString("nt_product_currencyname");
				nt_product_price = bundle.getDouble("nt_product_price", 0.0);
				nt_product_vat = bundle.getString("nt_product_vat", "");
				nt_product_logoId = bundle.getString("nt_product_logoId", "");
				nt_product_noInventory = bundle.getBoolean("nt_product_noInventory", false);
				nt_product_isFavorite = bundle.getBoolean("nt_product_isFavorite", false);
				nt_product_jsonProductDetail = bundle.getString("nt_product_jsonProductDetail");

				nt_company_notavaliable = bundle.getBoolean("nt_company_notavaliable", false);

				nt_order_stage = bundle.getString("nt_order_stage");

				nt_order_RelatedEntityId = bundle.getInt("nt_order_RelatedEntityId", 0);
				nt_order_RelatedEntityName = bundle.getString("nt_order_RelatedEntityName", "");
				nt_order_RelatedEntityController = bundle.getString("nt_order_RelatedEntityController", "");
				nt_order_RelatedEntityOwn = bundle.getBoolean("nt_order_RelatedEntityOwn", false);
				nt_order_StageId = bundle.getInt("nt_order_StageId", 0);
				nt_order_Status = bundle.getInt("nt_order_Status", 0);
				nt_order_CustomStageId = bundle.getInt("nt_order_CustomStageId", 0);
				nt_order_color = bundle.getString("nt_order_color", "");
				nt_order_canEdit = bundle.getBoolean("nt_order_canEdit", false);

				nt_order_addedToAccount = bundle.getBoolean("nt_order_addedToAccount", false);
				nt_order_relatedEntityOpportunityId = bundle.getInt("nt_order_relatedEntityOpportunityId", 0);
				nt_order_relatedEntityOpportunityDisplayname = bundle.getString("nt_order_relatedEntityOpportunityDisplayname", "");
				nt_order_relatedEntityOpportunityClassName = bundle.getString("nt_order_relatedEntityOpportunityClassName", "");
				nt_order_relatedEntityOpportunityOwn = bundle.getBoolean("nt_order_relatedEntityOpportunityOwn", false);
				nt_order_FullfilledDate = (Date) bundle.getSerializable("nt_order_FullfilledDate");
				nt_order_documentStatus = bundle.getInt("nt_order_documentStatus", 0);
				nt_order_documentCanApprove = bundle.getBoolean("nt_order_documentCanApprove", false);
				nt_order_documentApplicationApproval = bundle.getBoolean("nt_order_documentApplicationApproval", false);
				nt_order_documentApprovedByName = bundle.getString("nt_order_documentApprovedByName");
				nt_order_documentApproveDate = (Date) bundle.getSerializable("nt_order_documentApproveDate");
				nt_order_documentStatusColor = bundle.getString("nt_order_documentStatusColor");
				nt_order_documentApprovalDescription = bundle.getString("nt_order_documentApprovalDescription");

				nt_order_JsonAttn = bundle.getString("nt_order_JsonAttn");

				nt_proposal_stage = bundle.getString("nt_proposal_stage");
				nt_proposal_RelatedEntityId = bundle.getInt("nt_proposal_RelatedEntityId", 0);
				nt_proposal_RelatedEntityName = bundle.getString("nt_proposal_RelatedEntityName", "");
				nt_proposal_RelatedEntityController = bundle.getString("nt_proposal_RelatedEntityController", "");
				nt_proposal_RelatedEntityOwn = bundle.getBoolean("nt_proposal_RelatedEntityOwn", false);
				nt_proposal_StageId = bundle.getInt("nt_proposal_StageId", 0);
				nt_proposal_stageDescription = bundle.getString("nt_proposal_stageDescription", "");
				nt_proposal_JsonAttn = bundle.getString("nt_proposal_JsonAttn", "");
				nt_proposal_JsonSubmittedBy = bundle.getString("nt_proposal_JsonSubmittedBy", "");
				nt_proposal_stageChangeDate = (Date) bundle.getSerializable("nt_proposal_stageChangeDate");
				nt_proposal_canEdit = bundle.getBoolean("nt_proposal_canEdit", false);
				nt_proposal_relatedEntityOpportunityId = bundle.getInt("nt_proposal_relatedEntityOpportunityId", 0);
				nt_proposal_relatedEntityOpportunityDisplayname = bundle.getString("nt_proposal_relatedEntityOpportunityDisplayname", "");
				nt_proposal_relatedEntityOpportunityClassName = bundle.getString("nt_proposal_relatedEntityOpportunityClassName", "");
				nt_proposal_relatedEntityOpportunityOwn = bundle.getBoolean("nt_proposal_relatedEntityOpportunityOwn", false);

				nt_proposal_color = bundle.getString("nt_proposal_color", "");
				nt_proposal_documentStatus = bundle.getInt("nt_proposal_documentStatus", 0);
				nt_proposal_documentCanApprove = bundle.getBoolean("nt_proposal_documentCanApprove", false);
				nt_proposal_documentApplicationApproval = bundle.getBoolean("nt_proposal_documentApplicationApproval", false);
				nt_proposal_documentApprovedByName = bundle.getString("nt_proposal_documentApprovedByName");
				nt_proposal_documentApproveDate = (Date) bundle.getSerializable("nt_proposal_documentApproveDate");
				nt_proposal_documentStatusColor = bundle.getString("nt_proposal_documentStatusColor");
				nt_proposal_documentApprovalDescription = bundle.getString("nt_proposal_documentApprovalDescription");

				nt_jsonReadersIdToString = bundle.getString("nt_jsonReadersIdToString", "");
				nt_jsonWritersIdToString = bundle.getString("nt_jsonWritersIdToString", "");

				jsonOrderGet = bundle.getString("jsonOrderGet", "");

				redirectTo = bundle.getString("redirectTo", "");

				// A missing showstats key reads as false.
				showstats = bundle.getBoolean("showstats");
			}else{
				Log.d("TEAMGRAM", "fCustomAppCreate onCreateView - selectedDomainOfId: " + selectedDomainOfId + " != currentDomain: " + config.SelectedDomain() + " running tasks with default params.");
			}
		}

		ModelScheduledRequestsMetadata forGson = null;

		// Application metadata is stored in config as JSON and parsed with the date pattern
		// yyyy-MM-dd'T'HH:mm:ss. Gson returns null for null input, and that case sends the user to
		// login.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
				.create();
		forGson = gson.fromJson(config.ScheduledRequestsMetadata(),
				ModelScheduledRequestsMetadata.class);

		if (forGson == null) {
			Log.d("TEAMGRAM", "fCustomAppCreate onCreateView - documentOfAppCreate == null");

			Intent myIntent = new Intent(activity, LoginActivity.class);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent);
			return view;
		}

		// The application is chosen by matching the "appid" argument against each metadata Id; the
		// first match wins and the loop stops. With no match, customApplication stays null and the
		// check below redirects.
		Crashlytics.log("D", "TEAMGRAM", "fCustomAppCreate onCreateView - appid:" + bundle.getInt("appid"));
		for (ModelScheduledRequestsMetadata.CustomApplications customApplicationsRow : forGson.CustomApplications) {
			if (customApplicationsRow.Id == bundle.getInt("appid")) {
				customApplication = customApplicationsRow;

				Crashlytics.log("D", "TEAMGRAM", "fCustomAppCreate onCreateView - appid:" + bundle.getInt("appid") + " - customApplication.Name:" + customApplication.Name);

				break;
			}
		}

		// When the application forbids changing rights, the rights label and hint are hidden, so
		// the rights dialog cannot be opened.
		if(customApplication!=null && customApplication.CantRightChange!=null && customApplication.CantRightChange ){
			tv_securityrights.setVisibility(View.GONE);
			tv_securityrightsHint.setVisibility(View.GONE);
		}else{
			tv_securityrights.setVisibility(View.VISIBLE);
			tv_securityrightsHint.setVisibility(View.VISIBLE);
		}

		if (customApplication == null) {
			Log.d("TEAMGRAM", "fCustomAppCreate onCreateView - customApplication == null");

			Intent myIntent = new Intent(activity, LoginActivity.class);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent);
			return view;
		}

		// The name is rendered through Html.fromHtml for the activity title, while the header
		// shows it as plain text.
		activity.setTitle(Html.fromHtml(customApplication.Name));

		TextView tv_header = (TextView) view.findViewById(R.id.tv_header);

		ImageView iv_picture = (ImageView) view.findViewById(R.id.iv_picture);

		ll_Infos = (LinearLayout) view.findViewById(R.id.ll_Infos);

		tv_header.setText(customApplication.Name);

		// The approver list is the metadata's OwnIndividualList minus the current user, with a
		// choose entry of Id 0 inserted at position 0. For example, with users 5, 7 and 9 and
		// current user 7, the rows are choose, 5 and 9, and leaving the spinner on choose sends
		// approver 0.
		if(customApplication.Approval!=null && customApplication.Approval) {
			tv_approval.setVisibility(View.VISIBLE);
			sp_approval.setVisibility(View.VISIBLE);

			List<ModelOwnIndividual> ownListCanSeeApproval = new ArrayList<>();
			for (ModelOwnIndividual ownRow : forGson.OwnIndividualList) {
				if (ownRow.Id != config.CurrentIndividual().Id)
					ownListCanSeeApproval.add(ownRow);
			}
			ModelOwnIndividual emptyOwn = new ModelOwnIndividual();
			emptyOwn.Id = 0;
			emptyOwn.Name = getString(R.string.choose);
			emptyOwn.Own = false;
			ownListCanSeeApproval.add(0,emptyOwn);

			OwnIndividualAdapter adapter = new OwnIndividualAdapter(
					activity, ownListCanSeeApproval);

			sp_approval.setAdapter(adapter);
			sp_approval.setPadding(2, 1, 0, 1);
		}else{
			tv_approval.setVisibility(View.GONE);
			sp_approval.setVisibility(View.GONE);
		}

		// The current user is recorded as the owner of the new record.
		modelSecurityRightsOwner.OwnerId = config.CurrentIndividual().Id;

		// The hint opens the rights dialog on the shared rights objects, so whatever is edited
		// there is what saveDocument sends.
		tv_securityrightsHint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SecurityRightsHelper.showSecurityRights(activity, modelSecurityRightsEditors, modelSecurityRightsReaders, modelSecurityRightsOwner);
			}
		});

		// The application's default rights are written into the same editor and reader objects
		// twice, once with the flag true and once with it false.
		SecurityRightsHelper.populateCustomappDefaultSecurityRights(activity, true, customApplication, modelSecurityRightsEditors, modelSecurityRightsReaders);
		SecurityRightsHelper.populateCustomappDefaultSecurityRights(activity, false, customApplication, modelSecurityRightsEditors, modelSecurityRightsReaders);

		// The icon reference is normalized to a URL, and Universal Image Loader loads it into the
		// header image asynchronously.
		String BaseUrl = CommonFunctions.normalizePictureUrl(customApplication.Icon, "");

		ImageLoader.getInstance().displayImage(BaseUrl, iv_picture);

		// A fresh camera holder is created on every view build. The restore block below replaces
		// it when a saved path exists.
		modelCameraFileCustomFields = new ModelCameraFile();

		if (customApplication.CustomFields != null) {

			// The checker carries the source entity to the helper, along with has-text-assigned
			// flags that all start false.
			CustomFieldDataCreateHelper.ModelAssignedTextChecker assignedTextChecker = new CustomFieldDataCreateHelper.ModelAssignedTextChecker();
			assignedTextChecker.nt_bIsOwn = this.nt_bIsOwn;
			assignedTextChecker.nt_entityId = this.nt_entityId;
			assignedTextChecker.nt_entityType = this.nt_entityType;
			assignedTextChecker.nt_Name = this.nt_Name;

			assignedTextChecker.hasOppTextAssigned = false;
			assignedTextChecker.hasProductTextAssigned = false;
			assignedTextChecker.hasContactTextAssigned = false;
			assignedTextChecker.hasUserTextAssigned = false;
			assignedTextChecker.hasCompanyTextAssigned = false;
			assignedTextChecker.hasOrderTextAssigned = false;
			assignedTextChecker.hasProposalTextAssigned = false;

			// The helper adds the field widgets to ll_Infos. The state code in this class finds
			// those widgets by calling findViewById with each field's Id.
			CustomFieldDataCreateHelper.showCustomFieldDataRows(activity, this, ll_Infos, modelCameraFileCustomFields,
					customApplication.CustomFields, null, true, assignedTextChecker);
		}

		// Restore runs after the helper has built the widgets, because it writes into them. Each
		// saved string goes back into the tag of the widget with the field's Id. Most types
		// restore only the tag; Date and DateTime also redraw their text, and attachments rebuild
		// the grid adapter.
		if (savedInstanceState != null) {

			Log.d("TEAMGRAM", "fCustomAppCreate onCreateView - savedInstanceState != null");

			Gson gsonAttachment = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

			String cameraFilePath = savedInstanceState.getString("cameraFilePath");
			// The camera file is rebuilt from the saved path, so a photo whose result arrives
			// after recreation still points at the same file.
			if(cameraFilePath!=null) {
				Log.d("TEAMGRAM", "fCustomAppCreate onCreateView - restoring from savedInstanceSate - cameraFilePath:" + cameraFilePath);
				modelCameraFileCustomFields = new ModelCameraFile();
				modelCameraFileCustomFields.CameraFilePath = cameraFilePath;
				modelCameraFileCustomFields.CameraFile = new File(cameraFilePath);
			}

			if (customApplication.CustomFields != null) for (ModelCustomFields customFieldData : customApplication.CustomFields) {

				if (customFieldData.Type == 0) {
					// Normal Text

					EditText et_values = (EditText) view.findViewById(customFieldData.Id);

					// Unlike the save side, the widget is used without a null check here, so the
					// helper must have created a widget for every listed field.
					et_values.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));

				} else if (customFieldData.Type == 1) {
					// Detailed Text

					EditText et_values = (EditText) view.findViewById(customFieldData.Id);
					et_values.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));

				} else if (customFieldData.Type == 2) {
					// NumberText

					EditText et_values = (EditText) view.findViewById(customFieldData.Id);

					et_values.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));

				} else if (customFieldData.Type == 3) {
					// Date

					TextView tv_value = (TextView) view.findViewById(customFieldData.Id);
					// A Date tag is an ISO string parsed by the Joda DateTime constructor. A null
					// or unparsable value leaves the text empty, while the tag keeps the raw
					// string.
					String dateValue = savedInstanceState.getString(String.valueOf(customFieldData.Id));

					tv_value.setTag(dateValue);

					DateTime dt = new DateTime();
					String dateFormatted = "";
					try {
						if (dateValue != null) {
							dt = new DateTime(dateValue);
							dateFormatted = RelDate.DateViewer(activity, dt,
									false, true, false, true);
						}
					} catch (Exception ex2) {
						dateFormatted = "";
					}
					tv_value.setText(dateFormatted);
				} else if (customFieldData.Type == 4) {
					// DateTime

					TextView tv_value = (TextView) view.findViewById(customFieldData.Id);

					String dateValue = savedInstanceState.getString(String.valueOf(customFieldData.Id));
					tv_value.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));

					// A DateTime tag is parsed with the pattern yyyy-MM-dd HH:mm. The tag is
					// restored even when parsing fails, so the value can still be saved while the
					// label stays blank.
					DateTimeFormatter fmt = DateTimeFormat
							.forPattern("yyyy-MM-dd HH:mm");

					DateTime dt = new DateTime();
					String dateFormatted = "";
					try {
						if (dateValue != null) {

							dt = fmt.parseDateTime(dateValue);

							dateFormatted = RelDate.DateViewer(activity, dt,
									false, false, false, true);
						}
					} catch (Exception ex2) {
						dateFormatted = "";
					}

					tv_value.setText(dateFormatted);

				} else if (customFieldData.Type == 5) {
					// Selection

					Spinner sp_values = (Spinner) view.findViewById(customFieldData.Id);
					sp_values.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));

				} else if (customFieldData.Type == 6) {
					// attachments

					ExpandableHeightGridView gridViewAtt = (ExpandableHeightGridView) view.findViewById(customFieldData.Id);
					gridViewAtt.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));

					Log.d("TEAMGRAM", "fCustomAppCreate onCreateView - restoring from savedInstanceSate - customFieldData.type.equals(6) - customFieldData.id:" + customFieldData.Id);
					Log.d("TEAMGRAM", "fCustomAppCreate onCreateView - restoring from savedInstanceSate - customFieldData.type.equals(6) - gridViewAtt.getTag():"+gridViewAtt.getTag());

					// The attachment tag is parsed as a JSON array of
					// ModelCustomFieldDataValueAttachment and shown through a new GridAdapter.
					// Without a saved tag, the grid keeps what the helper set up.
					if(gridViewAtt.getTag()!=null) {

						ModelCustomFieldDataValueAttachment[] savedFiles = gsonAttachment.fromJson(gridViewAtt.getTag().toString(), ModelCustomFieldDataValueAttachment[].class);

						GridAdapter adapter = new GridAdapter(activity, true, customFieldData.Id, savedFiles, gridViewAtt, 1);
						adapter.setListItems(savedFiles);
						gridViewAtt.setAdapter(adapter);
					}

				} else if (customFieldData.Type == 7) {
					// single User selection

					ContactsCompletionView aet_users = (ContactsCompletionView) view.findViewById(customFieldData.Id);
					aet_users.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));

				} else if (customFieldData.Type == 8) {
					// Multiple User selection

					ContactsCompletionView aet_users = (ContactsCompletionView) view.findViewById(customFieldData.Id);
					aet_users.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));

				} else if (customFieldData.Type == 9) {
					// Single LookUp

					TextView tv_lookups = (TextView) view.findViewById(customFieldData.Id);
					tv_lookups.setTag(savedInstanceState
							.getString(String.valueOf(customFieldData.Id)));

				} else if (customFieldData.Type == 10) {
					// Multi LookUp

					ContactsCompletionView aet_values = (ContactsCompletionView) view.findViewById(customFieldData.Id);
					aet_values.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));

				} else if (customFieldData.Type == 11) {
					// Single Contact

					ContactsCompletionView aet_contacts = (ContactsCompletionView) view.findViewById(customFieldData.Id);
					aet_contacts.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));

				} else if (customFieldData.Type == 12) {
					// Multiple Contact

					ContactsCompletionView aet_values = (ContactsCompletionView) view.findViewById(customFieldData.Id);
					aet_values.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));

				} else if (customFieldData.Type == 13) {
					// Single Company

					EditText aet_values = (EditText) view.findViewById(customFieldData.Id);
					aet_values.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));

				} else if (customFieldData.Type == 14) {
					// Multiple Company

					EditText aet_values = (EditText) view.findViewById(customFieldData.Id);
					aet_values.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));

				} else if (customFieldData.Type == 15) {
					// Multi User tree selection

					ContactsCompletionView aet_values = (ContactsCompletionView) view.findViewById(customFieldData.Id);
					aet_values.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));

				} else if (customFieldData.Type == 16) {
					// Multi Contact tree selection

					ContactsCompletionView aet_values = (ContactsCompletionView) view.findViewById(customFieldData.Id);
					aet_values.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));

				} else if (customFieldData.Type == 17) {
					// Time field

					TextView tv_value = (TextView) view.findViewById(customFieldData.Id);
					// A time field restores only its tag; its displayed text is not redrawn here.
					String timeValue = savedInstanceState.getString(String.valueOf(customFieldData.Id));

					tv_value.setTag(timeValue);

				}else if (customFieldData.Type == 18) {
					// organizational unit tree selection

					ContactsCompletionView aet_values = (ContactsCompletionView) view.findViewById(customFieldData.Id);
					aet_values.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));

				}else if (customFieldData.Type == 20) {
					// region tree selection

					ContactsCompletionView aet_values = (ContactsCompletionView) view.findViewById(customFieldData.Id);
					aet_values.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));

				}

			}

		}

		// Only Date (3) and DateTime (4) fields get reminders, and only when the metadata lists at
		// least one time zone. Each such field gets a one-element list holding a blank reminder
		// named after the field. For example, field 12 of type 3 and field 15 of type 0 produce a
		// single entry, under key 12.
		if(customApplication.CustomFields!=null) {

			TableLayout tl_task_reminders = (TableLayout) view.findViewById(R.id.tl_task_reminders);
			if(customReminders==null) {
				customReminders = new Hashtable<>();
			}
			// The metadata is parsed again here to read its TimeZones list.
			ModelScheduledRequestsMetadata metaData = gson.fromJson(config.ScheduledRequestsMetadata(), ModelScheduledRequestsMetadata.class);
			for (ModelCustomFields customFieldData : customApplication.CustomFields) {
				if ((customFieldData.Type == 3 || customFieldData.Type == 4) && metaData != null && metaData.TimeZones != null && metaData.TimeZones.size() > 0) {
					tl_task_reminders.setVisibility(View.VISIBLE);
					List<ModelReminder> customFieldReminderList = new ArrayList<>();
					ModelReminder customFieldReminder = new ModelReminder();

					customFieldReminder.CustomFieldName = customFieldData.Name;
					customFieldReminder.DefaultDate=null;

					customFieldReminderList.add(customFieldReminder);
					// put replaces any existing list for this field, so rebuilding the view resets
					// that field's reminders to a blank one.
					customReminders.put(customFieldData.Id, customFieldReminderList);
				}
			}

			// Draws reminder rows for each entry, passing the name and default date of the entry's
			// first reminder, or an empty name and null date for an empty list. Hashtable
			// iteration order is not defined, so fields can appear in any order.
			for(Integer customFieldId: customReminders.keySet()){
				String customFieldName="";
				Date dateFromCustomField=null;

				if(customReminders.get(customFieldId)!=null && customReminders.get(customFieldId).size()>0) {
					customFieldName = customReminders.get(customFieldId).get(0).CustomFieldName;
				}

				if(customReminders.get(customFieldId)!=null && customReminders.get(customFieldId).size()>0) {
					dateFromCustomField = customReminders.get(customFieldId).get(0).DefaultDate;
				}

				RemindersDisplayHelper.showReminders(activity, 0, tl_task_reminders, customReminders.get(customFieldId),
						R.drawable.contactinfo_black_reminder, customFieldName, dateFromCustomField, false, customFieldId, customReminders);
			}

		}

		return view;

	}

	/**
	 * Hides search and shows tags and save. Each item is looked up by id and skipped when the
	 * current menu does not contain it.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		Log.d("TEAMGRAM", "fCustomAppCreate onPrepareOptionsMenu fired");

		MenuItem itemSearch = menu.findItem(R.id.search);

		if (itemSearch != null) {
			itemSearch.setVisible(false);
		}
		MenuItem itemTags = menu.findItem(R.id.itemTags);
		if (itemTags != null) {
			itemTags.setVisible(true);
		}

		MenuItem itemSave = menu.findItem(R.id.itemSave);

		if (itemSave != null) {
			itemSave.setVisible(true);
		}

	}

	/**
	 * Save returns saveDocument's result, and tags opens the tag editor on the shared chip list,
	 * creating the list first if it is null.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d("TEAMGRAM", "fCustomAppCreate onOptionsItemSelected fired. item.getItemId():" + item.getItemId());

		switch (item.getItemId()) {
			case R.id.itemSave:

				return saveDocument();

			case R.id.itemTags:
				if (relationChipsTags == null) {
					relationChipsTags = new ArrayList<>();
				}

				TagManagement.showTags(activity, relationChipsTags);

				return true;

			default:
				return super.onOptionsItemSelected(item);

		}

	}

	/**
	 * Validates the approver, reads the region and relationship type, joins the tags, collects
	 * field values through the helper, flattens the reminders and then starts
	 * TaskCustomAppFormSave. The result arrives in asyncListenerFormSave. The method returns false
	 * only when a required approver is missing; a field error still returns true and sends
	 * nothing.
	 */
	private boolean saveDocument() {

		int Id = customApplication.Id;

		Log.d("TEAMGRAM", "saveDocument - Id:" + Id + " - Name:" + customApplication.Name);

		ModelOwnIndividual selectedOwnIndividual = (ModelOwnIndividual) sp_approval.getSelectedItem();

		int approvedById = selectedOwnIndividual!=null ? selectedOwnIndividual.Id : 0;

		Boolean errorInInput = false;

		// When approval is required and the approver id is 0, the spinner's visible row turns red
		// with a required-field message, and the save stops after the ids below are read.
		if(customApplication!=null && customApplication.ApprovalRequired!=null && customApplication.ApprovalRequired && approvedById==0){
			TextView errorText = (TextView) sp_approval.getSelectedView();
			errorText.setError("");
			errorText.setTextColor(Color.RED);
			errorText.setText(R.string.customapp_requiredfield);
			errorInInput=true;
		}

		// The spinners are read only when their lists were shown. The selected item's key is the
		// region or type id, and 0 stands for the choose entry.
		int regionId = hasRegions ? ( (ModelSpinnerKeyValue) sp_region.getSelectedItem()).getKeyId() : 0;
		int relationshipTypeId = hasRelationshipTypes ? ((ModelSpinnerKeyValue) sp_relationship_type.getSelectedItem()).getKeyId() : 0;

		if(errorInInput)
			return false;

		// A comma is appended after every chip name, so chips A and B give "A,B," before
		// CommonFunctions.removeLastChar is applied.
		String tagsToSave = "";

		for (ModelRelationChips chip : relationChipsTags) {
			tagsToSave += chip.getName() + ",";
		}

		tagsToSave = CommonFunctions.removeLastChar(tagsToSave);

		ArrayList<ModelCustomFieldDataEditVo> customFieldDatas = new ArrayList<>();

		// The helper fills customFieldDatas from the widgets in ll_Infos. Its return value, kept
		// as isError, blocks the save when true.
		Boolean isError = CustomFieldDataCreateHelper.preparaCustomFieldDatasToSaveForCreate(activity,ll_Infos,customApplication.CustomFields,customFieldDatas);

		List<ModelReminder> remindersFinalList = new ArrayList<>();
		// Reminders with Id 0 and both Text and TimeZone null are dropped. All other reminders,
		// from all fields, go into one flat list.
		for(Integer customFieldId: customReminders.keySet()){
			if(customReminders.get(customFieldId)!=null) {
				for (ModelReminder remindersFound : customReminders.get(customFieldId)) {
					if(remindersFound.Id==0 && remindersFound.Text==null && remindersFound.TimeZone==null){
						continue; //no id is set, no text is set and timezone is none, then we don't send that reminder.
					}
					remindersFinalList.add(remindersFound);
				}
			}
		}

		if(!isError){
			// The leading 0 and the true flag are fixed arguments to the task. The rights objects,
			// approver, region, type, tags and reminders gathered above are passed in as they
			// stand.
			new TaskCustomAppFormSave(asyncListenerFormSave, getActivity(),
					0, Id, customFieldDatas, tagsToSave, approvedById, regionId, relationshipTypeId, modelSecurityRightsEditors, modelSecurityRightsReaders, modelSecurityRightsOwner, true, remindersFinalList)
					.execute();
		}

		return true;
	}


	/**
	 * Hands activity results to the helper twice: once for custom-field pickers and the camera
	 * with the shared camera file, and once for the barcode reader. Both calls receive ll_Infos so
	 * they can update widgets. It returns early when the application never loaded.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent requestedIntent){
		Log.d("TEAMGRAM", "fCustomAppCreate onActivityResult fired. requestCode:"+requestCode+" - resultCode:"+resultCode);

		if(customApplication==null){
			return;
		}

		CustomFieldDataCreateHelper.onActivityResultCustomFieldsCustomFieldsAndDatas(requestCode, resultCode, requestedIntent, activity, this, ll_Infos, modelCameraFileCustomFields, customApplication.CustomFields, null, true, 1);

		CustomFieldDataCreateHelper.onActivityResultCustomFieldsBarcodeReader(requestCode, resultCode, requestedIntent, ll_Infos);

	}

	/**
	 * Passes permission results to the helper together with the shared camera file and the
	 * application's field list.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.d("TEAMGRAM", "fCustomAppCreate onRequestPermissionsResult requestCode:"+requestCode);
		CustomFieldDataCreateHelper.onRequestPermissionsResultForCreate(requestCode, permissions, grantResults, activity, this, modelCameraFileCustomFields, customApplication.CustomFields);
	}


}
