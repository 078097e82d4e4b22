/*
 * Builds a form of editable custom-field rows inside a caller's LinearLayout, one row per field of
 * type 0 to 22, and later reads the entered values back from those views into the list that gets
 * saved. Every value editor gets its custom field id as view id and keeps its current value either
 * as text or in its tag (plain text, a comma-separated id list or JSON), and the save step finds
 * each view again by that id, so building and saving must use the same ids. Picker dialogs for
 * opportunities, custom-application documents and users, barcode scans, and camera and file
 * choosers all write back into those same views. The hosting fragment must forward its activity
 * results and permission results to the matching public methods here; attachment fields are
 * matched by request codes built from the field order plus one digit. Static list, paging and
 * dialog-view fields are shared by every caller, so opening a picker dialog replaces the state of
 * any earlier one.
 */
package helpers;
import adapters.OpportunityArrayAdapterExtension;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvivik.ContactsCompletionView;
import com.syvivik.ExpandableHeightGridView;
import com.syvivik.GridAdapter;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.syvivik.RecyclerEndlessOnScrollListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tokenautocomplete.TokenCompleteTextView;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import models.ApplicationViewHolder;
import models.ModelBasicEntity;
import models.ModelCameraFile;
import models.ModelCustomFieldDataValueAttachment;
import models.ModelCustomFieldDatas;
import models.ModelCustomFields;
import models.ModelMultipleCheckbox;
import models.ModelRelationChips;
import models.ModelScheduledRequestsMetadata;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import com.syvivik.MultiSpinner;

import activities.BarcodeCaptureActivity;
import adapters.CustomApplicationListArrayAdapterExtension;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ListView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import asynctasks.TaskCustomApplicationDocumentNamesGet;
import asynctasks.TaskOpportunitiesDialogGet;
import com.syvivik.DividerItemDecoration;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import models.ModelCustomAppDocNames;
import models.ModelOpportunityOfList;
import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.Gravity;
import asynctasks.TaskOwnIndividualListGet;
import asynctasks.TaskPostAttachment;
import com.google.android.gms.analytics.HitBuilders;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import models.ModelOwnIndividualList;
import models.ModelPostAttachments;
import adapterupdaters.AdapterUpdaterTaskProductFromSKU;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yalantis.ucrop.UCrop;
import helpers.image.AuthImageDownloader;
import java.util.HashMap;
import java.util.Map;
import models.ModelQuickSearchResultsResult;
import android.text.TextUtils;
import models.ModelCustomFieldDataEditVo;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import androidx.core.widget.ContentLoadingProgressBar;
import com.syvivik.RecyclerListAdapter;
import controllers.cSearch;
import java.lang.ref.WeakReference;
import models.ModelOwnIndividual;
import models.ModelResult;
import widgets.ClearableAutoCompleteTextView;
import android.os.Message;
import android.util.TypedValue;
import android.widget.Filter;

/**
 * Builds the editable row for one custom field into a caller-supplied container. Its static list
 * and paging state is shared by every call and every screen that uses it.
 *
 * Static helpers that build the custom-field UI pieces (user picker, permission prompts) and route
 * activity results back to attachment-type custom fields.
 *
 * Builds the custom field values to save, from the views in a layout, for create and edit.
 */
public class CustomFieldDataCreateHelper {

	/**
	 * Adapter of the document-name list in the dialog built by showAndAddCustomAppDocument. It is
	 * replaced on every opening and handed to each TaskCustomApplicationDocumentNamesGet that
	 * RunTaskForCustomAppDocList starts, so the task fills the adapter of the dialog opened most
	 * recently.
	 */
	private static CustomApplicationDocNamesArrayAdapterExtension adapterCustomAppDoc;
	/**
	 * Adapter of the opportunity list dialog. showAndAddOppList creates a new, empty one on every
	 * opening, and RunTaskForOppList passes it to each TaskOpportunitiesDialogGet so the task can
	 * add the loaded page.
	 */
	private static OpportunityArrayAdapterExtension adapterOpp;
	/**
	 * Page number the next document-name load asks for. A refresh resets it to 1 before the task
	 * is built, and the task listener overwrites it with the page the task reports, so load-more
	 * continues from where the last load ended.
	 */
	private static int customAppDocListPage = 1;
	/**
	 * Whether the document-name list can load more. It is null until the first load completes and
	 * is then set from the task result. Both the endless-scroll listener and the adapter's
	 * getItemViewType read it, the adapter to decide whether the position after the last item is a
	 * loading footer.
	 */
	private static Boolean customAppDocmHaveMoreDataToLoad;
	/**
	 * Empty-state view of the document dialog. It is shown when a load reports zero items or when
	 * the adapter binds its empty holder, and hidden again on every other bind.
	 */
	private static TextView customappdoc_empty_view;
	/**
	 * Scroll listener attached to the document list. It asks for the next page through
	 * RunTaskForCustomAppDocList when the user nears the end.
	 */
	private static RecyclerEndlessOnScrollListener customappdoc_mEndlessScrollListener;
	/**
	 * Layout manager of the document list: a plain vertical list in portrait and a two-column grid
	 * in landscape. A GridLayoutManager is also a LinearLayoutManager, so both kinds fit this
	 * field and the endless-scroll listener takes either.
	 */
	private static LinearLayoutManager customappdoc_mLinearLayoutManager;
	/**
	 * Document list view. The adapter makes it visible on every bind and hides it when it binds
	 * its empty holder.
	 */
	private static RecyclerView customappdoc_mRecyclerView;
	/**
	 * Pull-down container of the document list. The task listener turns its spinner off and hides
	 * it when a load returns no items.
	 */
	private static SwipeRefreshLayout customappdoc_mSwipeRefreshWidget;
	/**
	 * Page number the next opportunity load asks for; reset to 1 on each dialog opening and on
	 * pull-down, then set from the page the task reports.
	 */
	private static int oppListPage = 1;
	/**
	 * Pull-to-refresh list inside the opportunity dialog. The load-more listener checks its
	 * refreshing state so that only one load runs at a time, and the item listener reads the
	 * tapped item from its inner ListView.
	 */
	private static PullToRefreshListView oppfList;
	/**
	 * Whether the opportunity list can load more; set to true on each opening and then from each
	 * task result. onLoadMore returns it, so a false value stops further load-more calls.
	 */
	private static Boolean oppmHaveMoreDataToLoad;

	/**
	 * Shared serializer for the JSON kept in the relation chip views' tags. Timestamps use the
	 * ISO-like pattern without a zone, for example 2021-03-04T09:15:00.
	 *
	 * Shared Gson with the same second-precision date pattern used when attachment lists are
	 * stored as JSON in view tags.
	 */
	private static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

	/**
	 * Appends one field row (label plus value editor) to ll_customFields. With forCreate false,
	 * the stored value is loaded into the editor. Each editor gets customFieldId as its view id
	 * and keeps the value in its tag, so the two must stay unique per form. The Boolean parameter
	 * forCreate is unboxed, so null throws. A null customFieldPropertiesNotMovable counts as false.
	 */
	private static void showCustomFieldDataRowsInternal(final Config config, final Boolean forCreate, final Activity activity, final Fragment fragment, final LinearLayout ll_customFields, final ModelCameraFile modelCameraFile,
														final int customFieldDataId, final int customFieldId, final String customFieldName, final int customFieldType,
														final boolean customFieldPropertiesRequired,
														final List<String> customFieldPropertiesOptions, final List<ModelMultipleCheckbox> customFieldDataSelectOptions,
														final boolean customFieldPropertiesScanEnabled,
														final Boolean customFieldPropertiesNotMovable, final int customFieldDataOrder, final List<ModelCustomFields> customFields, final List<ModelCustomFieldDatas> customFieldDatas, final String customFieldDataValue, final String customFieldDataValueNumber, final String customFieldDataValueDate, final ModelAssignedTextChecker modelAssignedTextChecker, final String customFieldDataWebFormValue) {

		// Captured once when the row is built. The Clear button of the date pickers moves the
		// picker calendar back to this day, so a cleared picker reopens on the build day rather
		// than on the old value.
		final DateTime todaysDate = new DateTime();

		// Only the field types 0..22 are rendered
		if (customFieldType < 0 || customFieldType > 22)
			return;

		// Outer container of one field: label block on top and value block underneath. It is
		// filled first and only appended to ll_customFields at the very end, after its bottom
		// padding is set.
		LinearLayout ll_customField = new LinearLayout(activity);
		ll_customField.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		ll_customField.setOrientation(LinearLayout.VERTICAL);
		ll_customField.setBaselineAligned(false);

		// Horizontal label block; for field types with an action link it holds a RelativeLayout
		// with the name on the left and the link on the right.
		LinearLayout ll_label = new LinearLayout(activity);
		ll_label.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		ll_label.setOrientation(LinearLayout.HORIZONTAL);

		// Vertical value block. Each type adds its editor here, and relation-style types first add
		// a grey web-form note and switch the block to a red border when a web form value exists.
		LinearLayout ll_value = new LinearLayout(activity);
		ll_value.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		ll_value.setOrientation(LinearLayout.VERTICAL);

		// Created before the label branches because later value branches change it too: the
		// attachment branch replaces its id so the save step can find it for an error mark, and
		// the location branch sets its padding again.
		TextView lbl_name = new TextView(activity);

		//----------------------------LABEL--------------------------------------
		if (customFieldType == 11) {
			// Opportunity: label with a "select from list" link
			RelativeLayout rl_label = new RelativeLayout(activity);
			// The RelativeLayout lets the name keep its natural width on the left while the action
			// link is pinned to the right edge with ALIGN_PARENT_RIGHT.
			rl_label.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
			lbl_name.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
			// A trailing asterisk marks required fields in the label only; the matching check
			// happens in preparaCustomFieldDatasToSaveInternal, which uses the required flag of
			// the field again rather than this text.
			if (customFieldPropertiesRequired)
				lbl_name.setText(customFieldName + "*");
			else
				lbl_name.setText(customFieldName);
			lbl_name.setTag(0);
			lbl_name.setTextSize(2, 13);
			lbl_name.setPadding(15, 1, 8, 1);
			lbl_name.setTextColor(Color.parseColor("#808080"));
			// Label text size, padding and grey color are repeated in every label branch, so a
			// style change has to be made in each branch.
			rl_label.addView(lbl_name);

			TextView lbl_action = new TextView(activity);
			lbl_action.setText(R.string.opportunity_select_from_list);
			lbl_action.setTag(0);
			lbl_action.setTextSize(2, 13);
			lbl_action.setPadding(15, 1, 8, 1);
			// The action link is blue, unlike the grey name, and it receives the click listener;
			// the name itself has none.
			lbl_action.setTextColor(Color.parseColor("#004aa9"));
			RelativeLayout.LayoutParams actionParams = new RelativeLayout.LayoutParams(-2, -2);
			actionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lbl_action.setLayoutParams(actionParams);
			// The link opens a paged opportunity list. Picking an item adds a chip to the value
			// view found by customFieldId inside ll_customFields, so the value editor built below
			// must carry that same id.
			lbl_action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the shared config so the dialog can read the page size for its loads.
					CustomFieldDataCreateHelper.showAndAddOppList(activity, config, ll_customFields, customFieldId);
				}
			});
			rl_label.addView(lbl_action);
			ll_label.addView(rl_label);
		} else if (customFieldType == 10) {
			// Product: label with a "scan code" link
			RelativeLayout rl_label = new RelativeLayout(activity);
			rl_label.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
			lbl_name.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
			if (customFieldPropertiesRequired)
				lbl_name.setText(customFieldName + "*");
			else
				lbl_name.setText(customFieldName);
			lbl_name.setTag(0);
			lbl_name.setTextSize(2, 13);
			lbl_name.setPadding(15, 1, 8, 1);
			lbl_name.setTextColor(Color.parseColor("#808080"));
			rl_label.addView(lbl_name);

			TextView lbl_action = new TextView(activity);
			lbl_action.setText(R.string.scancode);
			lbl_action.setTag(0);
			lbl_action.setTextSize(2, 13);
			lbl_action.setPadding(15, 1, 8, 1);
			lbl_action.setTextColor(Color.parseColor("#004aa9"));
			RelativeLayout.LayoutParams actionParams = new RelativeLayout.LayoutParams(-2, -2);
			actionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lbl_action.setLayoutParams(actionParams);
			// Starts the barcode scanner with the product request code. The result must be
			// forwarded to onActivityResultCustomFieldsBarcodeReader, which searches products by
			// the scanned text and adds the first hit as a chip.
			lbl_action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The field id travels to the scanner as an extra and comes back in the result
					// Intent; that is how the result handler finds this row's chip editor.
					CustomFieldDataCreateHelper.showAndAddBarcode(activity, fragment, ll_customFields, customFieldId, Constants.RC_BARCODE_CAPTURE_CUSTOMFIELD_PRODUCT);
				}
			});
			rl_label.addView(lbl_action);
			ll_label.addView(rl_label);
		} else if (customFieldPropertiesScanEnabled && customFieldType == 0 || customFieldPropertiesScanEnabled && customFieldType == 13) {
			// Scan enabled text / integer: label with a "scan code" link
			RelativeLayout rl_label = new RelativeLayout(activity);
			// Scan links are added only to plain text (type 0) and integer (type 13) fields whose
			// scan flag is set; other types with the flag get the plain label.
			rl_label.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
			lbl_name.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
			if (customFieldPropertiesRequired)
				lbl_name.setText(customFieldName + "*");
			else
				lbl_name.setText(customFieldName);
			lbl_name.setTag(0);
			lbl_name.setTextSize(2, 13);
			lbl_name.setPadding(15, 1, 8, 1);
			lbl_name.setTextColor(Color.parseColor("#808080"));
			rl_label.addView(lbl_name);

			TextView lbl_action = new TextView(activity);
			lbl_action.setText(R.string.scancode);
			lbl_action.setTag(0);
			lbl_action.setTextSize(2, 13);
			lbl_action.setPadding(15, 1, 8, 1);
			lbl_action.setTextColor(Color.parseColor("#004aa9"));
			RelativeLayout.LayoutParams actionParams = new RelativeLayout.LayoutParams(-2, -2);
			actionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lbl_action.setLayoutParams(actionParams);
			lbl_action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the string/digit request code, so the result handler writes the scanned
					// text straight into the EditText with this field's id instead of starting a
					// product search.
					CustomFieldDataCreateHelper.showAndAddBarcode(activity, fragment, ll_customFields, customFieldId, Constants.RC_BARCODE_CAPTURE_CUSTOMFIELD_STRING_DIGIT);
				}
			});
			rl_label.addView(lbl_action);
			ll_label.addView(rl_label);
		} else if (customFieldType == 19) {
			// Text label: bold name only
			lbl_name.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
			// A text-label field (type 19) shows only its name in bold: no asterisk and no value
			// editor. The save step sends the constant "True" for it whatever the user does.
			lbl_name.setText(customFieldName);
			lbl_name.setTag(0);
			lbl_name.setTextSize(2, 13);
			lbl_name.setTypeface(null, Typeface.BOLD);
			lbl_name.setPadding(15, 1, 8, 1);
			lbl_name.setTextColor(Color.parseColor("#808080"));
			ll_label.addView(lbl_name);
		} else if (customFieldType == 20) {
			// Custom application document: label with a "browse and add" link
			RelativeLayout rl_label = new RelativeLayout(activity);
			// Same right-aligned link layout as the opportunity and product labels.
			rl_label.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
			lbl_name.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
			if (customFieldPropertiesRequired)
				lbl_name.setText(customFieldName + "*");
			else
				lbl_name.setText(customFieldName);
			lbl_name.setTag(0);
			lbl_name.setTextSize(2, 13);
			lbl_name.setPadding(15, 1, 8, 1);
			lbl_name.setTextColor(Color.parseColor("#808080"));
			rl_label.addView(lbl_name);

			TextView lbl_action = new TextView(activity);
			lbl_action.setText(R.string.customapp_browse_and_adddocuments);
			lbl_action.setTag(0);
			lbl_action.setTextSize(2, 13);
			lbl_action.setPadding(15, 1, 8, 1);
			lbl_action.setTextColor(Color.parseColor("#004aa9"));
			RelativeLayout.LayoutParams actionParams = new RelativeLayout.LayoutParams(-2, -2);
			actionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lbl_action.setLayoutParams(actionParams);
			lbl_action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the list of custom applications from the stored metadata; choosing one
					// leads to its document list, and choosing a document adds a chip to this
					// field's value view.
					CustomFieldDataCreateHelper.showCustomAppList(activity, config, ll_customFields, customFieldId);
				}
			});
			rl_label.addView(lbl_action);
			ll_label.addView(rl_label);
		} else {
			// Default label for every remaining type, including scan-less text and integer fields.
			lbl_name.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
			if (customFieldPropertiesRequired)
				lbl_name.setText(customFieldName + "*");
			else
				lbl_name.setText(customFieldName);
			lbl_name.setTag(0);
			lbl_name.setTextSize(2, 13);
			lbl_name.setPadding(15, 1, 8, 1);
			lbl_name.setTextColor(Color.parseColor("#808080"));
			ll_label.addView(lbl_name);
		}

		// The label block goes in first, so the value block always sits below it inside the row.
		ll_customField.addView(ll_label);

		//----------------------------VALUE--------------------------------------
		if (customFieldType == 0) {
			// Text
			Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:0 - metin - Id: " + customFieldId);
			// Plain single-line text. The input filter stops typing after 255 characters; the save
			// step also reports text longer than 255 with its own message.
			EditText et_values = new EditText(activity);
			et_values.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
			// In edit mode the stored text is loaded into the editor. The tag (the field id) is
			// only set in edit mode and the save step does not read it; it reads the text.
			if (!forCreate) {
				et_values.setText(customFieldDataValue);
				et_values.setTag(customFieldId);
			}
			// This id is how preparaCustomFieldDatasToSaveInternal and the barcode result handler
			// locate the editor inside ll_customFields.
			et_values.setId(customFieldId);
			et_values.setTextSize(2, 17);
			et_values.setSingleLine();
			et_values.setTextColor(Color.parseColor("#000000"));
			et_values.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
			ll_value.addView(et_values);
			ll_customField.addView(ll_value);
		} else if (customFieldType == 1) {
			// Multi line text
			Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:1 - \u00c7ok sat\u0131rl\u0131 metin - Id: " + customFieldId);
			// Multi-line text field; it gets the same id as the single-line editor so the save
			// step treats both the same way.
			EditText et_values = new EditText(activity);
			et_values.setId(customFieldId);
			et_values.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
			// Edit mode loads the stored text; create mode starts empty.
			if (!forCreate) {
				et_values.setText(customFieldDataValue);
				et_values.setTag(customFieldId);
			}
			et_values.setTextSize(2, 17);
			et_values.setVerticalScrollBarEnabled(true);
			et_values.setVerticalScrollbarPosition(2);
			et_values.setFocusable(true);
			et_values.setFocusableInTouchMode(true);
			et_values.setGravity(48);
			et_values.setTextColor(Color.parseColor("#000000"));
			et_values.setInputType(131073);
			// Multi-line text is capped at 2000 characters by the input filter; the save step has
			// no separate length check for this type.
			et_values.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2000)});
			// A white background is set on the whole value block for multi-line text, unlike the
			// other text types.
			ll_value.setBackgroundColor(Color.parseColor("#ffffff"));
			ll_value.addView(et_values);
			ll_customField.addView(ll_value);
		} else if (customFieldType == 2) {
			// Decimal number
			Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:2 - Sayi - Id: " + customFieldId);
			// Decimal number editor; its value is read back as typed text.
			EditText et_values = new EditText(activity);
			et_values.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
			if (!forCreate) {
				// The unformatted number (UnFormattedNumber, passed in by showCustomFieldDataRows)
				// is loaded, not the display value, so the editor shows the raw number. A null
				// number leaves the editor empty.
				if (customFieldDataValueNumber != null)
					et_values.setText(customFieldDataValueNumber);
				et_values.setTag(customFieldId);
			}
			et_values.setId(customFieldId);
			et_values.setTextSize(2, 17);
			et_values.setInputType(8194);
			et_values.setGravity(48);
			et_values.setTextColor(Color.parseColor("#000000"));
			et_values.setSingleLine();
			ll_value.addView(et_values);
			ll_customField.addView(ll_value);
		} else {
			// Filled by the date, user and multi-select branches; it stays empty when nothing is
			// loaded, so those views then show an empty or prompt text.
			String displayText = "";
			if (customFieldType == 3) {
				// Date
				DateTime selectedDate = new DateTime();
				// Edit mode only: the stored date string is parsed by Joda-Time's DateTime
				// constructor. If parsing throws, the display text stays empty and the picker
				// starts at today, but the tag below still holds the stored string.
				if (!forCreate && customFieldDataValueDate != null) {
					try {
						selectedDate = new DateTime(customFieldDataValueDate);
						displayText = RelDate.DateViewer(activity, selectedDate, false, true, false, true);
					} catch (Exception e) {
					}
				}
				// Date fields use a TextView with a calendar icon; the value lives in its tag, not
				// its text.
				final TextView tv_values = new TextView(activity);
				tv_values.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calendar, 0, 0, 0);
				tv_values.setCompoundDrawablePadding(5);
				if (!forCreate) {
					tv_values.setText(displayText);
					// The tag is what the save step sends. It keeps the stored string until the
					// user picks a new date or clears the field.
					tv_values.setTag(customFieldDataValueDate);
				}
				tv_values.setId(customFieldId);
				tv_values.setTextSize(2, 17);
				tv_values.setTextColor(Color.parseColor("#000000"));

				// cal carries the picker's current date between openings of the dialog. It starts
				// at the stored date, or at today when nothing was loaded or parsing failed.
				final Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, selectedDate.getYear());
				cal.set(Calendar.MONTH, selectedDate.getMonthOfYear() - 1);
				cal.set(Calendar.DAY_OF_MONTH, selectedDate.getDayOfMonth());

				// Called when the user confirms a date; it updates the calendar, the shown text
				// and the tag together.
				final DatePickerDialog.OnDateSetListener datePickerDialogListener = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
						cal.set(Calendar.YEAR, year);
						cal.set(Calendar.MONTH, month);
						cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						// The display text is formatted by RelDate.DateViewer from the picked
						// date, while the tag gets a separate plain format.
						String dateString = RelDate.DateViewer(activity, new DateTime(cal.getTime()), false, true, false, true);
						tv_values.setText(dateString);
						// Tag format is year-month-day with Calendar's 0-based month turned into 1
						// to 12 and no zero padding; for example month index 2 and day 5 give
						// "…-3-5".
						tv_values.setTag(year + "-" + (month + 1) + "-" + dayOfMonth);
					}
				};

				// Each tap opens a new DatePickerDialog on the date currently held in cal.
				tv_values.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int year = cal.get(Calendar.YEAR);
						int month = cal.get(Calendar.MONTH);
						int day = cal.get(Calendar.DAY_OF_MONTH);
						DatePickerDialog dialog = new DatePickerDialog(activity, datePickerDialogListener, year, month, day);
						// The neutral Clear button empties both text and tag, so the save step
						// sends no value for this field, or reports it missing when required, and
						// the next picker opens on the day the row was built.
						dialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(R.string.customapp_clear), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								cal.set(Calendar.YEAR, todaysDate.getYear());
								cal.set(Calendar.MONTH, todaysDate.getMonthOfYear() - 1);
								cal.set(Calendar.DAY_OF_MONTH, todaysDate.getDayOfMonth());
								// Text and tag are both set to null, which
								// preparaCustomFieldDatasToSaveInternal treats as no value.
								tv_values.setText(null);
								tv_values.setTag(null);
								dialogInterface.dismiss();
							}
						});
						dialog.show();
					}
				});
				// The date editor is the only child of the value block.
				ll_value.addView(tv_values);
				ll_customField.addView(ll_value);
			} else if (customFieldType == 4) {
				// Date and time
				DateTime selectedDate = new DateTime();
				// Edit mode parses stored date-times with the pattern yyyy-MM-dd HH:mm. A parse
				// failure leaves the row blank and the pickers start at the current date and time.
				if (!forCreate) {
					DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");
					if (customFieldDataValueDate != null) {
						try {
							selectedDate = formatter.parseDateTime(customFieldDataValueDate);
							displayText = RelDate.DateViewer(activity, selectedDate, false, false, false, true);
						} catch (Exception e) {
						}
					}
				}
				final TextView tv_values = new TextView(activity);
				tv_values.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calendar, 0, 0, 0);
				tv_values.setCompoundDrawablePadding(5);
				if (!forCreate) {
					tv_values.setText(displayText);
					tv_values.setTag(customFieldDataValueDate);
				}
				tv_values.setId(customFieldId);
				tv_values.setTextSize(2, 17);
				tv_values.setTextColor(Color.parseColor("#000000"));

				// Same calendar as for plain dates, but hour and minute are copied too so that the
				// time picker opens on the stored time.
				final Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, selectedDate.getYear());
				cal.set(Calendar.MONTH, selectedDate.getMonthOfYear() - 1);
				cal.set(Calendar.DAY_OF_MONTH, selectedDate.getDayOfMonth());
				cal.set(Calendar.HOUR_OF_DAY, selectedDate.getHourOfDay());
				cal.set(Calendar.MINUTE, selectedDate.getMinuteOfHour());

				// Confirming a date stores it and then asks for the time in a second dialog.
				final DatePickerDialog.OnDateSetListener datePickerDialogListener = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
						cal.set(Calendar.YEAR, year);
						cal.set(Calendar.MONTH, month);
						cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						String dateString = RelDate.DateViewer(activity, new DateTime(cal.getTime()), false, true, false, true);
						tv_values.setText(dateString);
						// Right after the date is chosen, the tag holds the date alone. If the
						// time dialog is then dismissed without setting a time, this date-only
						// string is what gets saved.
						tv_values.setTag(year + "-" + (month + 1) + "-" + dayOfMonth);

						// After the date, ask for the time
						new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
								cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
								cal.set(Calendar.MINUTE, minute);
								String dateTimeString = RelDate.DateViewer(activity, new DateTime(cal.getTime()), false, false, true, true);
								tv_values.setText(dateTimeString);
								// Final tag: date, a space, then hour and minute, all unpadded;
								// for example hour 9 and minute 5 become "9:5" after the date.
								tv_values.setTag(cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH) + " " + hourOfDay + ":" + minute);
							}
						}, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
					}
				};

				// Each tap reopens the date step; the time step always follows a confirmed date.
				tv_values.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int year = cal.get(Calendar.YEAR);
						int month = cal.get(Calendar.MONTH);
						int day = cal.get(Calendar.DAY_OF_MONTH);
						DatePickerDialog dialog = new DatePickerDialog(activity, datePickerDialogListener, year, month, day);
						// Clear works as for plain dates: text and tag become null and the
						// calendar date returns to the build day; the stored hour and minute stay
						// in cal.
						dialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(R.string.customapp_clear), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								cal.set(Calendar.YEAR, todaysDate.getYear());
								cal.set(Calendar.MONTH, todaysDate.getMonthOfYear() - 1);
								cal.set(Calendar.DAY_OF_MONTH, todaysDate.getDayOfMonth());
								tv_values.setText(null);
								tv_values.setTag(null);
								dialogInterface.dismiss();
							}
						});
						dialog.show();
					}
				});
				ll_value.addView(tv_values);
				ll_customField.addView(ll_value);
			} else if (customFieldType == 5) {
				// Drop down
				Spinner spinner = new Spinner(activity);
				// Single-choice drop-down; the save step reads the selected item's text.
				spinner.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
				spinner.setId(customFieldId);
				// options is the list the adapter shows and the list whose first entry is the
				// "choose" prompt.
				List<String> options;
				if (customFieldPropertiesOptions == null)
					options = new ArrayList<>();
				else
					options = customFieldPropertiesOptions;
				// The "choose" prompt is inserted at index 0 of the list passed in, which is
				// changed in place rather than copied. The save step compares the selected text
				// with this same resource string to detect no selection.
				options.add(0, activity.getString(R.string.choose));
				// MyAdapter builds rows with a fixed TextView id so that the save step can mark
				// the selected row with an error.
				MyAdapter adapter = new MyAdapter(activity, options);
				spinner.setAdapter(adapter);
				// In edit mode the stored text is selected by position. ArrayAdapter.getPosition
				// returns -1 for text that is not in the list.
				if (!forCreate)
					spinner.setSelection(adapter.getPosition(customFieldDataValue), true);
				spinner.setPadding(2, 1, 0, 1);
				ll_value.addView(spinner);
				ll_customField.addView(ll_value);
			} else if (customFieldType == 6) {
				// Attachment
				Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:6 - Dosya - Id: " + customFieldId);

				// The attachment action bar: white, horizontal and with 5-pixel margins.
				LinearLayout attachmentLayout = new LinearLayout(activity);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
				params.setMargins(5, 5, 5, 5);
				attachmentLayout.setLayoutParams(params);
				attachmentLayout.setOrientation(LinearLayout.HORIZONTAL);
				attachmentLayout.setBackgroundColor(Color.parseColor("#ffffff"));

				// An empty spacer of weight 52 followed by three icons of weight 16 each; with a
				// total weight of 100 the icons take the right 48 percent of the bar.
				View viewLeft = new View(activity); // Left Margin
				viewLeft.setPadding(8, 0, 8, 0);
				LinearLayout.LayoutParams viewLeftLayout = new LinearLayout.LayoutParams(0, -2);
				viewLeftLayout.setMargins(5, 0, 5, 0);
				viewLeftLayout.weight = 52;
				viewLeft.setLayoutParams(viewLeftLayout);
				attachmentLayout.addView(viewLeft);

				// Camera icon; its tap asks for camera and storage permissions before taking a
				// photo.
				ImageView pictureCamera = new ImageView(activity); // CAMERA
				pictureCamera.setImageResource(R.drawable.ic_action_camera);
				pictureCamera.setPadding(8, 0, 8, 0);
				LinearLayout.LayoutParams layoutParamsCamera = new LinearLayout.LayoutParams(0, -2);
				layoutParamsCamera.setMargins(5, 0, 5, 0);
				layoutParamsCamera.weight = 16;
				pictureCamera.setLayoutParams(layoutParamsCamera);
				attachmentLayout.addView(pictureCamera);

				ImageView pictureSdCard = new ImageView(activity); // CHOOSE FROM SD CARD - PICTURES
				pictureSdCard.setImageResource(R.drawable.ic_action_new_picture);
				pictureSdCard.setPadding(8, 0, 8, 0);
				LinearLayout.LayoutParams layoutParamsGallery = new LinearLayout.LayoutParams(0, -2);
				layoutParamsGallery.setMargins(5, 0, 5, 0);
				layoutParamsGallery.weight = 16;
				pictureSdCard.setLayoutParams(layoutParamsGallery);
				attachmentLayout.addView(pictureSdCard);

				ImageView attachmentSdCard = new ImageView(activity); // CHOOSE FROM SD CARD - ALL FILES
				attachmentSdCard.setImageResource(R.drawable.ic_action_new_attachment);
				attachmentSdCard.setPadding(8, 0, 8, 0);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2);
				layoutParams.setMargins(5, 0, 5, 0);
				layoutParams.weight = 16;
				attachmentSdCard.setLayoutParams(layoutParams);
				attachmentLayout.addView(attachmentSdCard);

				// The icon bar goes above the grid of already attached files.
				ll_value.addView(attachmentLayout);

				// Request codes are the field order with one digit appended: 1 for any file, 2 for
				// the camera, 3 for pictures. For example order 4 gives 41, 42 and 43, and the
				// result and permission handlers rebuild the same codes from each field's order to
				// find the field.
				attachmentSdCard.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Request code: field order followed by 1
						int requestCode = Integer.valueOf(String.valueOf(customFieldDataOrder) + String.valueOf(1));
						// When storage access is missing, the same request code is used for the
						// permission request, so onRequestPermissionsResultForCreate or ForEdit
						// can reopen a chooser once access is granted.
						if (ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
							Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal  hasWRITE_EXTERNAL_STORAGE: Denied");
							CustomFieldDataCreateHelper.requestPermission_WRITE_EXTERNAL_STORAGE(activity, fragment, requestCode);
						} else {
							Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal  hasWRITE_EXTERNAL_STORAGE: Granted");
							// Chooser for any file type; the picked file comes back through
							// onActivityResultCustomFieldsCustomFieldsAndDatas with this code and
							// is uploaded there.
							CustomFieldDataCreateHelper.choosePictureIntent(fragment, "*/*", activity.getString(R.string.note_choosefile), requestCode);
						}
					}
				});

				// Picture chooser; digit 3 marks it as an image pick for the result handler.
				pictureSdCard.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Request code: field order followed by 3
						int requestCode = Integer.valueOf(String.valueOf(customFieldDataOrder) + String.valueOf(3));
						if (ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
							Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal  hasWRITE_EXTERNAL_STORAGE: Denied");
							CustomFieldDataCreateHelper.requestPermission_WRITE_EXTERNAL_STORAGE(activity, fragment, requestCode);
						} else {
							Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal  hasWRITE_EXTERNAL_STORAGE: Granted");
							CustomFieldDataCreateHelper.choosePictureIntent(fragment, "image/*", activity.getString(R.string.note_choosepicture), requestCode);
						}
					}
				});

				// Camera tap: the photo request code ends in 2 and is used both for the permission
				// request and for the camera intent.
				pictureCamera.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Request code: field order followed by 2
						final int activityResultCode = Integer.valueOf(String.valueOf(customFieldDataOrder) + String.valueOf(2));

						// permissionsList collects every missing permission, while
						// permissionsNeeded only holds those for which addPermission returned
						// false, meaning missing with no rationale to show.
						List<String> permissionsNeeded = new ArrayList<>();
						final List<String> permissionsList = new ArrayList<>();

						// Camera and storage are checked in that order; both results decide
						// whether the snackbar is shown.
						if (!CustomFieldDataCreateHelper.addPermission(activity, fragment, permissionsList, "android.permission.CAMERA")) {
							permissionsNeeded.add("CAMERA");
						}

						if (!CustomFieldDataCreateHelper.addPermission(activity, fragment, permissionsList, "android.permission.WRITE_EXTERNAL_STORAGE")) {
							permissionsNeeded.add("WRITE_EXTERNAL_STORAGE");
						}

						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal  permissionsList.size(): " + permissionsList.size());
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal  permissionsNeeded.size(): " + permissionsNeeded.size());

						// With nothing missing the camera starts at once. With missing permissions
						// they are requested either straight away or, when permissionsNeeded is
						// not empty, only after the user taps OK on an indefinite snackbar.
						if (permissionsList.size() > 0) {
							// The snackbar path hides the keyboard first so that the snackbar is
							// not covered.
							if (permissionsNeeded.size() > 0) {
								// Need Rationale
								String message = "You need to grant access to " + permissionsNeeded.get(0);
								for (int i = 1; i < permissionsNeeded.size(); i++)
									message = message + ", " + permissionsNeeded.get(i);

								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal  message: " + message);

								KeyboardHelper.hideKeyboard(activity);

								Snackbar.make(activity.findViewById(android.R.id.content), R.string.requestpermission_camera, Snackbar.LENGTH_INDEFINITE).setAction(
										R.string.ok, new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// Requested with the photo request code, so the
												// permission result can start takePictureIntent for
												// this very field.
												fragment.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), activityResultCode);
											}
										}).show();
							} else {
								// All missing permissions are requested together in one call.
								fragment.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), activityResultCode);
							}
						} else {
							// modelCameraFile receives the new image file here; the activity
							// result handler later reads that same object to find the photo, so
							// the caller must pass the same instance to both.
							CustomFieldDataCreateHelper.takePictureIntent(activity, fragment, activityResultCode, modelCameraFile);
						}
					}
				});

				// The label gets the id "1" followed by the field id; for example field 57 gives
				// 157. The save step builds the id the same way to put a required-field error on
				// the label.
				lbl_name.setId(Integer.valueOf(String.valueOf(1) + String.valueOf(customFieldId)));

				// The grid carries the field id, so the upload listener and the save step find it
				// as this field's value view.
				ExpandableHeightGridView gridViewAttachments = new ExpandableHeightGridView(activity);
				gridViewAttachments.setId(customFieldId);
				// In edit mode the tag starts as the stored JSON list of attachments; uploads
				// append to this JSON and the save step reads the attachment ids from it. In
				// create mode the tag starts unset.
				if (!forCreate)
					gridViewAttachments.setTag(customFieldDataValue);
				gridViewAttachments.setLayoutParams(new AbsListView.LayoutParams(-1, -2));

				// 2 columns in portrait, 3 in landscape
				if (activity.getResources().getConfiguration().orientation == 1)
					gridViewAttachments.setNumColumns(2);
				else
					gridViewAttachments.setNumColumns(3);
				gridViewAttachments.setStretchMode(2);
				gridViewAttachments.setExpanded(true);
				// Tapping a cell forwards the tap to the first ClickableSpan in that cell's title,
				// so the whole cell acts like its link; cells whose title has no span ignore the
				// tap.
				gridViewAttachments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						// Each cell's tag must be an ApplicationViewHolder whose title text is a
						// Spannable, as GridAdapter provides.
						ApplicationViewHolder itemHolder = (ApplicationViewHolder) v.getTag();
						ClickableSpan[] spans = ((Spannable) itemHolder.getTitle().getText()).getSpans(0, itemHolder.getTitle().getText().length(), ClickableSpan.class);
						if (spans.length != 0)
							spans[0].onClick(itemHolder.getTitle());
					}
				});

				Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:6 - Attachment - customFieldDataId: " + customFieldDataId + " - forCreate:" + forCreate);

				// Create mode starts with an empty adapter. Edit mode parses the stored JSON with
				// the same date pattern as the shared Gson and shows those attachments.
				if (forCreate) {
					GridAdapter gridAdapter = new GridAdapter(activity, true, customFieldDataId, null, gridViewAttachments, 1);
					gridAdapter.setListItems(null);
					gridViewAttachments.setAdapter(gridAdapter);
				} else {
					// A null stored value parses to null, so the grid adapter then gets no items.
					ModelCustomFieldDataValueAttachment[] attachments = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
							.create().fromJson(customFieldDataValue, ModelCustomFieldDataValueAttachment[].class);

					GridAdapter gridAdapter = new GridAdapter(activity, true, customFieldDataId, attachments, gridViewAttachments, 1);
					gridAdapter.setListItems(attachments);
					gridViewAttachments.setAdapter(gridAdapter);
				}

				ll_value.addView(gridViewAttachments);
				ll_customField.addView(ll_value);
			} else if (customFieldType == 7) {
				// Company
				if (customFieldDataWebFormValue != null && !customFieldDataWebFormValue.isEmpty()) {
					// A value that came from a web form is shown as a grey note above the editor,
					// and the value block gets a red border. The note is only displayed and is
					// never part of the saved value.
					TextView lbl_webFormValue = new TextView(activity);
					lbl_webFormValue.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
					lbl_webFormValue.setText(activity.getString(R.string.customapp_webform_value) + ": " + customFieldDataWebFormValue);
					lbl_webFormValue.setTextSize(2, 13);
					lbl_webFormValue.setPadding(15, 1, 8, 1);
					lbl_webFormValue.setTextColor(Color.parseColor("#808080"));
					ll_value.setBackgroundResource(R.drawable.layoutborder_nofill_red);
					ll_value.addView(lbl_webFormValue);
				}
				// Chip editor for related companies. Its tag holds the JSON of the current chips
				// and is what the save step reads, so every chip change rewrites it.
				final ContactsCompletionView tv_values = new ContactsCompletionView(activity, null);
				tv_values.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
				tv_values.setId(customFieldId);
				tv_values.setTextSize(2, 17);
				tv_values.setTextColor(Color.parseColor("#000000"));
				tv_values.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
				// The view itself rejects duplicate chips, and the listener below also removes a
				// second chip with the same id.
				tv_values.allowDuplicates(false);
				tv_values.allowCollapse(false);
				// Best-guess completion is switched off, so only explicit selections from the
				// drop-down become chips.
				tv_values.performBestGuess(false);
				tv_values.setTokenListener(new TokenCompleteTextView.TokenListener<ModelRelationChips>() {
					@Override
					public void onTokenAdded(ModelRelationChips token) {
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:7 - Company - onTokenAdded token():" + token);
						ModelRelationChips duplicateEntry = null;
						// Token id 0 is the "add new" suggestion built by
						// AdapterUpdaterTask_multiple: the placeholder chip is removed and the
						// create-company dialog takes over with that token. Tokens with id -99999
						// are removed. All other tokens go through the duplicate count below.
						if (token.getId() == 0) {
							tv_values.removeObject(token);
							InplaceCreateEntity.showCreateCompanyDialog(activity, token, tv_values, null);
						} else if (token.getId() != -99999) {
							// Counts chips with the new token's id; duplicateEntry ends as the
							// last match in getObjects order.
							List<ModelRelationChips> objects = tv_values.getObjects();
							int findings = 0;
							for (ModelRelationChips duplicateCheckChip : objects) {
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:7 - Company - onTokenAdded chip.getName():" + duplicateCheckChip.getName() + " - id:" + duplicateCheckChip.getId());
								if (duplicateCheckChip.getId() == token.getId()) {
									findings++;
									duplicateEntry = duplicateCheckChip;
								}
							}
							// More than one match removes that last match and leaves the tag
							// alone. Example: chips 5 and 8 plus a new 5 give two matches, and the
							// later 5 in the list is removed.
							if (findings > 1) {
								tv_values.removeObject(duplicateEntry);
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:7 - Company - onTokenAdded deleting duplicate chip.getName():" + duplicateEntry.getName() + " - id:" + duplicateEntry.getId());
							} else if (!token.getIsEditModeAdd()) {
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:7 - Company - onTokenAdded adding relationChips - relation.getName():" + token.getName() + " - id:" + token.getId());
								// A single, non-duplicate token whose getIsEditModeAdd is false
								// rewrites the tag from all current chips; tokens with the flag
								// set leave the tag as it is.
								tv_values.setTag(gson.toJson((ArrayList<ModelRelationChips>) tv_values.getObjects()));
							}
						} else {
							// The -99999 token is never kept.
							tv_values.removeObject(token);
						}
					}

					@Override
					public void onTokenRemoved(ModelRelationChips token) {
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:7 - Company - onTokenRemoved token():" + token);
						// Removing a chip rewrites the tag from the remaining chips, so removing
						// the last one leaves "[]", which the save step treats as no value.
						tv_values.setTag(gson.toJson((ArrayList<ModelRelationChips>) tv_values.getObjects()));
					}

					public void onTokenIgnored(ModelRelationChips token) {
					}
				});
				// Edit mode turns the stored JSON list of entities into chips of kind "related".
				// When parsing gives null, for example for a null value, the tag is set to an
				// empty string, which the save step also reads as no chips.
				if (!forCreate) {
					ModelBasicEntity[] entities = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
							.create().fromJson(customFieldDataValue, ModelBasicEntity[].class);
					if (entities != null) {
						for (ModelBasicEntity entity : entities) {
							// Each entity's Id, Name and Controller become the chip id, name and
							// type; an entity with a null Id would fail at intValue.
							tv_values.addObject(new ModelRelationChips(Boolean.valueOf(false), "related", entity.Id.intValue(), entity.Name, "", entity.Controller, ""));
							Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:7 - Company - basicEntity.Name: " + entity.Name);
						}
					} else
						tv_values.setTag("");
				} else if (modelAssignedTextChecker != null && modelAssignedTextChecker.nt_entityId > 0 && !modelAssignedTextChecker.hasCompanyTextAssigned
						&& modelAssignedTextChecker.nt_entityType.equals("Company")) {
					// On a create form a preset Company entity fills only the first company field;
					// the flag set on the shared checker stops later company fields, and type 12
					// fields, from receiving it again.
					tv_values.addObject(new ModelRelationChips(Boolean.valueOf(false), "related", modelAssignedTextChecker.nt_entityId, modelAssignedTextChecker.nt_Name, "", modelAssignedTextChecker.nt_entityType, ""));
					// The flag lives on the caller's checker object, so it survives across all
					// rows of one form.
					modelAssignedTextChecker.hasCompanyTextAssigned = true;
					Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - assigning company to specific entry. Id:" + modelAssignedTextChecker.nt_entityId);
				}
				// The adapter's filter runs the debounced quick search for companies and supplies
				// the drop-down items.
				tv_values.setAdapter(new CustomAdapterWithFilter_multiple(activity, tv_values, customFieldType) {});
				ll_value.addView(tv_values);
				ll_customField.addView(ll_value);
			} else if (customFieldType == 8) {
				// Contact
				if (customFieldDataWebFormValue != null && !customFieldDataWebFormValue.isEmpty()) {
					TextView lbl_webFormValue = new TextView(activity);
					lbl_webFormValue.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
					lbl_webFormValue.setText(activity.getString(R.string.customapp_webform_value) + ": " + customFieldDataWebFormValue);
					lbl_webFormValue.setTextSize(2, 13);
					lbl_webFormValue.setPadding(15, 1, 8, 1);
					lbl_webFormValue.setTextColor(Color.parseColor("#808080"));
					ll_value.setBackgroundResource(R.drawable.layoutborder_nofill_red);
					ll_value.addView(lbl_webFormValue);
				}
				// Contact chips; the listener below matches the company one except that id 0 opens
				// the create-contact dialog.
				final ContactsCompletionView tv_values = new ContactsCompletionView(activity, null);
				tv_values.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
				tv_values.setId(customFieldId);
				tv_values.setTextSize(2, 17);
				tv_values.setTextColor(Color.parseColor("#000000"));
				tv_values.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
				tv_values.allowDuplicates(false);
				tv_values.allowCollapse(false);
				tv_values.performBestGuess(false);
				tv_values.setTokenListener(new TokenCompleteTextView.TokenListener<ModelRelationChips>() {
					@Override
					public void onTokenAdded(ModelRelationChips token) {
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:8 - Contact - onTokenAdded token():" + token);
						ModelRelationChips duplicateEntry = null;
						// Id 0 is the "add new contact" suggestion: the placeholder is removed and
						// the contact dialog receives it.
						if (token.getId() == 0) {
							tv_values.removeObject(token);
							InplaceCreateEntity.showCreateContactDialog(activity, token, tv_values, null);
						} else if (token.getId() != -99999) {
							List<ModelRelationChips> objects = tv_values.getObjects();
							int findings = 0;
							for (ModelRelationChips duplicateCheckChip : objects) {
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:8 - Contact - onTokenAdded chip.getName():" + duplicateCheckChip.getName() + " - id:" + duplicateCheckChip.getId());
								if (duplicateCheckChip.getId() == token.getId()) {
									findings++;
									duplicateEntry = duplicateCheckChip;
								}
							}
							if (findings > 1) {
								tv_values.removeObject(duplicateEntry);
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:8 - Contact - onTokenAdded deleting duplicate chip.getName():" + duplicateEntry.getName() + " - id:" + duplicateEntry.getId());
							} else if (!token.getIsEditModeAdd()) {
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:8 - Contact - onTokenAdded adding relationChips - relation.getName():" + token.getName() + " - id:" + token.getId());
								tv_values.setTag(gson.toJson((ArrayList<ModelRelationChips>) tv_values.getObjects()));
							}
						} else {
							tv_values.removeObject(token);
						}
					}

					@Override
					public void onTokenRemoved(ModelRelationChips token) {
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:8 - Contact - onTokenRemoved token():" + token);
						tv_values.setTag(gson.toJson((ArrayList<ModelRelationChips>) tv_values.getObjects()));
					}

					public void onTokenIgnored(ModelRelationChips token) {
					}
				});
				if (!forCreate) {
					ModelBasicEntity[] entities = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
							.create().fromJson(customFieldDataValue, ModelBasicEntity[].class);
					if (entities != null) {
						for (ModelBasicEntity entity : entities) {
							// Stored contacts become chips the same way as companies.
							tv_values.addObject(new ModelRelationChips(Boolean.valueOf(false), "related", entity.Id.intValue(), entity.Name, "", entity.Controller, ""));
							Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:8 - Contact - basicEntity.Name: " + entity.Name);
						}
					} else
						tv_values.setTag("");
				} else if (modelAssignedTextChecker != null && modelAssignedTextChecker.nt_entityId > 0 && !modelAssignedTextChecker.hasContactTextAssigned
						&& modelAssignedTextChecker.nt_entityType.equals("Contact") && !modelAssignedTextChecker.nt_bIsOwn) {
					// A preset Contact fills a contact field only when nt_bIsOwn is false; a
					// preset own contact goes to the user field (type 9) instead.
					tv_values.addObject(new ModelRelationChips(Boolean.valueOf(false), "related", modelAssignedTextChecker.nt_entityId, modelAssignedTextChecker.nt_Name, "", modelAssignedTextChecker.nt_entityType, ""));
					modelAssignedTextChecker.hasContactTextAssigned = true;
					Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - assigning contact to specific entry. Id:" + modelAssignedTextChecker.nt_entityId);
				}
				// Contacts use the same multiple-choice adapter; its rows add the company name
				// under the contact name.
				tv_values.setAdapter(new CustomAdapterWithFilter_multiple(activity, tv_values, customFieldType) {});
				ll_value.addView(tv_values);
				ll_customField.addView(ll_value);
			} else if (customFieldType == 9) {
				// User
				if (customFieldDataWebFormValue != null && !customFieldDataWebFormValue.isEmpty()) {
					TextView lbl_webFormValue = new TextView(activity);
					lbl_webFormValue.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
					lbl_webFormValue.setText(activity.getString(R.string.customapp_webform_value) + ": " + customFieldDataWebFormValue);
					lbl_webFormValue.setTextSize(2, 13);
					lbl_webFormValue.setPadding(15, 1, 8, 1);
					lbl_webFormValue.setTextColor(Color.parseColor("#808080"));
					ll_value.setBackgroundResource(R.drawable.layoutborder_nofill_red);
					ll_value.addView(lbl_webFormValue);
				}
				// User fields are built only when the stored scheduled-requests metadata has an
				// OwnIndividualList. Otherwise no value view exists, and the save step skips the
				// field because findViewById returns null.
				String scheduledRequestsMetadata = config.ScheduledRequestsMetadata();
				Gson gsonMetadata = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
				// The metadata is parsed from config each time a user row is built.
				ModelScheduledRequestsMetadata metadata = gsonMetadata.fromJson(scheduledRequestsMetadata, ModelScheduledRequestsMetadata.class);
				if (metadata != null && metadata.OwnIndividualList != null) {
					final TextView tv_values = new TextView(activity);
					tv_values.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
					tv_values.setId(customFieldId);
					tv_values.setTextSize(2, 17);
					tv_values.setTextColor(Color.parseColor("#000000"));
					// Starts with the click-to-select prompt; it is replaced by the names of
					// loaded or preset users.
					tv_values.setText(R.string.customapp_customfield_user_clicktoselect);
					if (!forCreate) {
						Gson gsonEntities = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
						ModelBasicEntity[] entities = gsonEntities.fromJson(customFieldDataValue, ModelBasicEntity[].class);
						// The tag is set to the parsed entities serialized again, and the names
						// are joined with ", ", trimmed and passed through removeLastChar; for
						// example names A and B give "A, B," before that call.
						if (entities != null && entities.length > 0) {
							tv_values.setTag(gsonEntities.toJson(entities));
							for (ModelBasicEntity entity : entities)
								displayText = displayText + entity.Name + ", ";
							String names = CommonFunctions.removeLastChar(displayText.trim());
							// If the joined names come out empty, the prompt stays.
							if (names.isEmpty())
								tv_values.setText(R.string.customapp_customfield_user_clicktoselect);
							else
								tv_values.setText(names);
						}
					} else if (modelAssignedTextChecker != null && modelAssignedTextChecker.nt_entityId > 0 && !modelAssignedTextChecker.hasUserTextAssigned
							&& modelAssignedTextChecker.nt_entityType.equals("Contact") && modelAssignedTextChecker.nt_bIsOwn) {
						// A preset own contact (nt_bIsOwn true and entity type "Contact") becomes
						// the single selected user, stored as a one-item JSON list in the same
						// form the user dialog writes.
						ArrayList<ModelBasicEntity> users = new ArrayList<>();
						ModelBasicEntity entity = new ModelBasicEntity();
						entity.Id = modelAssignedTextChecker.nt_entityId;
						entity.Controller = modelAssignedTextChecker.nt_entityType;
						entity.Name = modelAssignedTextChecker.nt_Name;
						entity.Own = modelAssignedTextChecker.nt_bIsOwn;
						users.add(entity);
						tv_values.setTag(gsonMetadata.toJson(users));
						tv_values.setText(modelAssignedTextChecker.nt_Name);
						modelAssignedTextChecker.hasUserTextAssigned = true;
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - assigning user to specific entry. Id:" + modelAssignedTextChecker.nt_entityId);
					}
					// Tapping opens a checklist of users that edits this view's tag directly; the
					// text is refreshed when that dialog's OK button is pressed.
					tv_values.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CustomFieldDataCreateHelper.showUserList(activity, tv_values);
						}
					});
					ll_value.addView(tv_values);
					ll_customField.addView(ll_value);
				}
			} else if (customFieldType == 10) {
				// Product
				if (customFieldDataWebFormValue != null && !customFieldDataWebFormValue.isEmpty()) {
					TextView lbl_webFormValue = new TextView(activity);
					lbl_webFormValue.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
					lbl_webFormValue.setText(activity.getString(R.string.customapp_webform_value) + ": " + customFieldDataWebFormValue);
					lbl_webFormValue.setTextSize(2, 13);
					lbl_webFormValue.setPadding(15, 1, 8, 1);
					lbl_webFormValue.setTextColor(Color.parseColor("#808080"));
					ll_value.setBackgroundResource(R.drawable.layoutborder_nofill_red);
					ll_value.addView(lbl_webFormValue);
				}
				// Product chips; these also get the scan-code link in the label.
				final ContactsCompletionView tv_values = new ContactsCompletionView(activity, null);
				tv_values.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
				tv_values.setId(customFieldId);
				tv_values.setTextSize(2, 17);
				tv_values.setTextColor(Color.parseColor("#000000"));
				tv_values.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
				// Product fields allow duplicate chips in the view, unlike the other relation
				// fields.
				tv_values.allowDuplicates(true);
				tv_values.allowCollapse(false);
				tv_values.performBestGuess(false);
				tv_values.setTokenListener(new TokenCompleteTextView.TokenListener<ModelRelationChips>() {
					@Override
					public void onTokenAdded(ModelRelationChips token) {
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:10 - Product - onTokenAdded token():" + token);
						ModelRelationChips duplicateEntry = null;
						// Id 0 is the "add new product" suggestion and opens the create-product
						// dialog.
						if (token.getId() == 0) {
							tv_values.removeObject(token);
							InplaceCreateEntity.showCreateProductDialog(activity, token, tv_values, null);
						} else if (token.getId() != -99999) {
							List<ModelRelationChips> objects = tv_values.getObjects();
							int findings = 0;
							for (ModelRelationChips duplicateCheckChip : objects) {
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:10 - Product - onTokenAdded chip.getName():" + duplicateCheckChip.getName() + " - id:" + duplicateCheckChip.getId());
								if (duplicateCheckChip.getId() == token.getId()) {
									findings++;
									duplicateEntry = duplicateCheckChip;
								}
							}
							// Unlike other relation types, a duplicate product that is not already
							// last is removed and then added back, so its chip ends up at the end.
							if (findings > 1 && duplicateEntry != token) {
								tv_values.removeObject(duplicateEntry);
								tv_values.addObject(duplicateEntry);
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:10 - Product - onTokenAdded deleting duplicate chip.getName():" + duplicateEntry.getName() + " - id:" + duplicateEntry.getId());
							} else if (!token.getIsEditModeAdd()) {
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:10 - Product - onTokenAdded adding relationChips - relation.getName():" + token.getName() + " - id:" + token.getId());
								tv_values.setTag(gson.toJson((ArrayList<ModelRelationChips>) tv_values.getObjects()));
							}
						} else {
							tv_values.removeObject(token);
						}
					}

					@Override
					public void onTokenRemoved(ModelRelationChips token) {
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:10 - Product - onTokenRemoved token():" + token);
						tv_values.setTag(gson.toJson((ArrayList<ModelRelationChips>) tv_values.getObjects()));
					}

					public void onTokenIgnored(ModelRelationChips token) {
					}
				});
				if (!forCreate) {
					ModelBasicEntity[] entities = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
							.create().fromJson(customFieldDataValue, ModelBasicEntity[].class);
					if (entities != null) {
						for (ModelBasicEntity entity : entities) {
							tv_values.addObject(new ModelRelationChips(Boolean.valueOf(false), "related", entity.Id.intValue(), entity.Name, "", entity.Controller, ""));
							Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:10 - Product - basicEntity.Name: " + entity.Name);
						}
					} else
						tv_values.setTag("");
				} else if (modelAssignedTextChecker != null && modelAssignedTextChecker.nt_entityId > 0 && !modelAssignedTextChecker.hasProductTextAssigned
						&& modelAssignedTextChecker.nt_entityType.equals("Product")) {
					// A preset Product fills only the first product field of the form.
					tv_values.addObject(new ModelRelationChips(Boolean.valueOf(false), "related", modelAssignedTextChecker.nt_entityId, modelAssignedTextChecker.nt_Name, "", modelAssignedTextChecker.nt_entityType, ""));
					modelAssignedTextChecker.hasProductTextAssigned = true;
					Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - assigning product to specific entry. Id:" + modelAssignedTextChecker.nt_entityId);
				}
				// Product searches use the product flag of the quick search.
				tv_values.setAdapter(new CustomAdapterWithFilter_multiple(activity, tv_values, customFieldType) {});
				ll_value.addView(tv_values);
				ll_customField.addView(ll_value);
			} else if (customFieldType == 11) {
				// Opportunity
				if (customFieldDataWebFormValue != null && !customFieldDataWebFormValue.isEmpty()) {
					TextView lbl_webFormValue = new TextView(activity);
					lbl_webFormValue.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
					lbl_webFormValue.setText(activity.getString(R.string.customapp_webform_value) + ": " + customFieldDataWebFormValue);
					lbl_webFormValue.setTextSize(2, 13);
					lbl_webFormValue.setPadding(15, 1, 8, 1);
					lbl_webFormValue.setTextColor(Color.parseColor("#808080"));
					ll_value.setBackgroundResource(R.drawable.layoutborder_nofill_red);
					ll_value.addView(lbl_webFormValue);
				}
				// Opportunity chips can come from typing or from the list dialog opened by the
				// label link.
				final ContactsCompletionView tv_values = new ContactsCompletionView(activity, null);
				tv_values.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
				tv_values.setId(customFieldId);
				tv_values.setTextSize(2, 17);
				tv_values.setTextColor(Color.parseColor("#000000"));
				tv_values.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
				tv_values.allowDuplicates(false);
				tv_values.allowCollapse(false);
				tv_values.performBestGuess(false);
				tv_values.setTokenListener(new TokenCompleteTextView.TokenListener<ModelRelationChips>() {
					@Override
					public void onTokenAdded(ModelRelationChips token) {
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:11 - Opportunity - onTokenAdded token():" + token);
						// Id 0 tokens, which for opportunities are the "no results" entry, are
						// simply removed; opportunities have no inline create dialog.
						if (token.getId() == 0) {
							tv_values.removeObject(token);
						} else if (token.getId() != -99999) {
							List<ModelRelationChips> objects = tv_values.getObjects();
							int findings = 0;
							ModelRelationChips duplicateEntry = null;
							for (ModelRelationChips duplicateCheckChip : objects) {
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:11 - Opportunity - onTokenAdded chip.getName():" + duplicateCheckChip.getName() + " - id:" + duplicateCheckChip.getId());
								if (duplicateCheckChip.getId() == token.getId()) {
									findings++;
									duplicateEntry = duplicateCheckChip;
								}
							}
							// Duplicates are handled as for companies: the later match is removed.
							if (findings > 1) {
								tv_values.removeObject(duplicateEntry);
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:11 - Opportunity - onTokenAdded deleting duplicate chip.getName():" + duplicateEntry.getName() + " - id:" + duplicateEntry.getId());
							} else if (!token.getIsEditModeAdd()) {
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:11 - Opportunity - onTokenAdded adding relationChips - relation.getName():" + token.getName() + " - id:" + token.getId());
								tv_values.setTag(gson.toJson((ArrayList<ModelRelationChips>) tv_values.getObjects()));
							}
						} else {
							tv_values.removeObject(token);
						}
					}

					@Override
					public void onTokenRemoved(ModelRelationChips token) {
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:11 - Opportunity - onTokenRemoved token():" + token);
						tv_values.setTag(gson.toJson((ArrayList<ModelRelationChips>) tv_values.getObjects()));
					}

					public void onTokenIgnored(ModelRelationChips token) {
					}
				});
				if (!forCreate) {
					ModelBasicEntity[] entities = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
							.create().fromJson(customFieldDataValue, ModelBasicEntity[].class);
					if (entities != null) {
						for (ModelBasicEntity entity : entities) {
							tv_values.addObject(new ModelRelationChips(Boolean.valueOf(false), "related", entity.Id.intValue(), entity.Name, "", entity.Controller, ""));
							Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:11 - Opportunity - basicEntity.Name: " + entity.Name);
						}
					} else
						tv_values.setTag("");
				} else if (modelAssignedTextChecker != null && modelAssignedTextChecker.nt_entityId > 0 && !modelAssignedTextChecker.hasOppTextAssigned
						&& modelAssignedTextChecker.nt_entityType.equals("Opportunity")) {
					// A preset Opportunity fills only the first opportunity field.
					tv_values.addObject(new ModelRelationChips(Boolean.valueOf(false), "related", modelAssignedTextChecker.nt_entityId, modelAssignedTextChecker.nt_Name, "", modelAssignedTextChecker.nt_entityType, ""));
					modelAssignedTextChecker.hasOppTextAssigned = true;
					Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - assigning opportunity to specific entry. Id:" + modelAssignedTextChecker.nt_entityId);
				}
				// The search for this type sets only the opportunity flag.
				tv_values.setAdapter(new CustomAdapterWithFilter_multiple(activity, tv_values, customFieldType) {});
				ll_value.addView(tv_values);
				ll_customField.addView(ll_value);
			} else if (customFieldType == 12) {
				// Contact or company
				if (customFieldDataWebFormValue != null && !customFieldDataWebFormValue.isEmpty()) {
					TextView lbl_webFormValue = new TextView(activity);
					lbl_webFormValue.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
					lbl_webFormValue.setText(activity.getString(R.string.customapp_webform_value) + ": " + customFieldDataWebFormValue);
					lbl_webFormValue.setTextSize(2, 13);
					lbl_webFormValue.setPadding(15, 1, 8, 1);
					lbl_webFormValue.setTextColor(Color.parseColor("#808080"));
					ll_value.setBackgroundResource(R.drawable.layoutborder_nofill_red);
					ll_value.addView(lbl_webFormValue);
				}
				// Mixed contact-or-company chips.
				final ContactsCompletionView tv_values = new ContactsCompletionView(activity, null);
				tv_values.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
				tv_values.setId(customFieldId);
				tv_values.setTextSize(2, 17);
				tv_values.setTextColor(Color.parseColor("#000000"));
				tv_values.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
				tv_values.allowDuplicates(false);
				tv_values.allowCollapse(false);
				tv_values.performBestGuess(false);
				tv_values.setTokenListener(new TokenCompleteTextView.TokenListener<ModelRelationChips>() {
					@Override
					public void onTokenAdded(ModelRelationChips token) {
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:12 - Contact or Company - onTokenAdded token():" + token);
						ModelRelationChips duplicateEntry = null;
						// Type 12 has two create entries: id 0 opens the company dialog and id -1
						// the contact dialog, matching the suggestions AdapterUpdaterTask_multiple
						// adds for this type.
						if (token.getId() == 0) {
							tv_values.removeObject(token);
							InplaceCreateEntity.showCreateCompanyDialog(activity, token, tv_values, null);
						} else if (token.getId() == -1) {
							// The contact placeholder is removed before its dialog opens, as with
							// id 0.
							tv_values.removeObject(token);
							InplaceCreateEntity.showCreateContactDialog(activity, token, tv_values, null);
						} else if (token.getId() != -99999) {
							List<ModelRelationChips> objects = tv_values.getObjects();
							int findings = 0;
							for (ModelRelationChips duplicateCheckChip : objects) {
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:12 - Contact or Company - onTokenAdded chip.getName():" + duplicateCheckChip.getName() + " - id:" + duplicateCheckChip.getId());
								if (duplicateCheckChip.getId() == token.getId()) {
									findings++;
									duplicateEntry = duplicateCheckChip;
								}
							}
							if (findings > 1) {
								tv_values.removeObject(duplicateEntry);
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:12 - Contact or Company - onTokenAdded deleting duplicate chip.getName():" + duplicateEntry.getName() + " - id:" + duplicateEntry.getId());
							} else if (!token.getIsEditModeAdd()) {
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:12 - Contact or Company - onTokenAdded adding relationChips - relation.getName():" + token.getName() + " - id:" + token.getId());
								tv_values.setTag(gson.toJson((ArrayList<ModelRelationChips>) tv_values.getObjects()));
							}
						} else {
							tv_values.removeObject(token);
						}
					}

					@Override
					public void onTokenRemoved(ModelRelationChips token) {
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:12 - Contact or Company - onTokenRemoved token():" + token);
						tv_values.setTag(gson.toJson((ArrayList<ModelRelationChips>) tv_values.getObjects()));
					}

					public void onTokenIgnored(ModelRelationChips token) {
					}
				});
				if (!forCreate) {
					ModelBasicEntity[] entities = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
							.create().fromJson(customFieldDataValue, ModelBasicEntity[].class);
					if (entities != null) {
						for (ModelBasicEntity entity : entities) {
							tv_values.addObject(new ModelRelationChips(Boolean.valueOf(false), "related", entity.Id.intValue(), entity.Name, "", entity.Controller, ""));
							Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:12 - Contact or Company - basicEntity.Name: " + entity.Name);
						}
					} else
						tv_values.setTag("");
				} else if (modelAssignedTextChecker != null) {
					// A preset Contact or Company may land here, and each sets the flag shared
					// with the single-type contact and company fields. Unlike type 8, the contact
					// check ignores nt_bIsOwn.
					if (modelAssignedTextChecker.nt_entityId > 0 && !modelAssignedTextChecker.hasContactTextAssigned
							&& modelAssignedTextChecker.nt_entityType.equals("Contact")) {
						tv_values.addObject(new ModelRelationChips(Boolean.valueOf(false), "related", modelAssignedTextChecker.nt_entityId, modelAssignedTextChecker.nt_Name, "", modelAssignedTextChecker.nt_entityType, ""));
						modelAssignedTextChecker.hasContactTextAssigned = true;
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - assigning contact to specific entry. Id:" + modelAssignedTextChecker.nt_entityId);
					}
					// Both checks run, but a single preset entity has one type, so at most one of
					// them adds a chip.
					if (modelAssignedTextChecker.nt_entityId > 0 && !modelAssignedTextChecker.hasCompanyTextAssigned
							&& modelAssignedTextChecker.nt_entityType.equals("Company")) {
						tv_values.addObject(new ModelRelationChips(Boolean.valueOf(false), "related", modelAssignedTextChecker.nt_entityId, modelAssignedTextChecker.nt_Name, "", modelAssignedTextChecker.nt_entityType, ""));
						modelAssignedTextChecker.hasCompanyTextAssigned = true;
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - assigning company to specific entry. Id:" + modelAssignedTextChecker.nt_entityId);
					}
				}
				tv_values.setAdapter(new CustomAdapterWithFilter_multiple(activity, tv_values, customFieldType) {});
				ll_value.addView(tv_values);
				ll_customField.addView(ll_value);
			} else if (customFieldType == 13) {
				// Integer number
				EditText et_values = new EditText(activity);
				// Integer editor; its text is the saved value.
				et_values.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
				if (!forCreate) {
					// Edit mode loads the stored value text, not the unformatted number used by
					// decimal fields.
					if (customFieldDataValue != null)
						et_values.setText(customFieldDataValue);
					et_values.setTag(customFieldId);
				}
				et_values.setId(customFieldId);
				et_values.setTextSize(2, 17);
				et_values.setInputType(2);
				// The key listener accepts digits only, so signs and decimal points cannot be
				// typed; the input type set just before is replaced by this listener's.
				et_values.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
				et_values.setGravity(48);
				et_values.setTextColor(Color.parseColor("#000000"));
				et_values.setSingleLine();
				ll_value.addView(et_values);
				ll_customField.addView(ll_value);
			} else if (customFieldType == 14) {
				// Phone
				final EditText et_values = new EditText(activity);
				// Phone editor; its text is the saved value once it passes validation.
				et_values.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
				if (!forCreate) {
					if (customFieldDataValue != null)
						et_values.setText(customFieldDataValue);
					et_values.setTag(customFieldId);
				}
				et_values.setId(customFieldId);
				et_values.setTextSize(2, 17);
				et_values.setInputType(3);
				// Validates on every change and only marks the field. A leading "00" is read as
				// "+"; numbers with "+" are checked by libphonenumber with the device country as
				// default region; other numbers only need 10 to 22 characters. The save step
				// repeats the same rules.
				et_values.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						try {
							String phoneNumber = et_values.getText().toString();
							if (phoneNumber.length() > 0) {
								// Example: "0044…" becomes "+44…" and is then checked by
								// libphonenumber rather than by length.
								if (phoneNumber.startsWith("00"))
									phoneNumber = "+" + phoneNumber.substring(2);

								// Example: "12345" has 5 characters and fails the length rule;
								// "0123456789" has 10 and passes.
								boolean isNumberValid = phoneNumber.length() >= 10 && phoneNumber.length() <= 22;
								// International numbers are validated by libphonenumber
								if (phoneNumber.startsWith("+")) {
									PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
									isNumberValid = phoneNumberUtil.isValidNumber(phoneNumberUtil.parse(phoneNumber, Locale.getDefault().getCountry()));
								}
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper - showCustomFieldDataRowsInternal - isNumberValid: " + isNumberValid);
								// A failed check shows the phone-number error text; a passing one
								// removes any error mark.
								if (!isNumberValid)
									et_values.setError(activity.getString(R.string.phonenumber_error));
								else
									et_values.setError(null);
							}
						} catch (NumberParseException e) {
							// A number libphonenumber cannot parse counts as invalid.
							Log.d("TEAMGRAM", "CustomFieldDataCreateHelper - showCustomFieldDataRowsInternal - NumberParseException was thrown. e:" + e);
							et_values.setError(activity.getString(R.string.phonenumber_error));
						}
					}

					@Override
					public void afterTextChanged(Editable s) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
				});
				et_values.setGravity(48);
				et_values.setTextColor(Color.parseColor("#000000"));
				et_values.setSingleLine();
				ll_value.addView(et_values);
				ll_customField.addView(ll_value);
			} else if (customFieldType == 15) {
				// Order
				if (customFieldDataWebFormValue != null && !customFieldDataWebFormValue.isEmpty()) {
					TextView lbl_webFormValue = new TextView(activity);
					lbl_webFormValue.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
					lbl_webFormValue.setText(activity.getString(R.string.customapp_webform_value) + ": " + customFieldDataWebFormValue);
					lbl_webFormValue.setTextSize(2, 13);
					lbl_webFormValue.setPadding(15, 1, 8, 1);
					lbl_webFormValue.setTextColor(Color.parseColor("#808080"));
					ll_value.setBackgroundResource(R.drawable.layoutborder_nofill_red);
					ll_value.addView(lbl_webFormValue);
				}
				// Order chips.
				final ContactsCompletionView tv_values = new ContactsCompletionView(activity, null);
				tv_values.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
				tv_values.setId(customFieldId);
				tv_values.setTextSize(2, 17);
				tv_values.setTextColor(Color.parseColor("#000000"));
				tv_values.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
				// Duplicates are rejected by the view, as for most relation types.
				tv_values.allowDuplicates(false);
				tv_values.allowCollapse(false);
				tv_values.performBestGuess(false);
				tv_values.setTokenListener(new TokenCompleteTextView.TokenListener<ModelRelationChips>() {
					@Override
					public void onTokenAdded(ModelRelationChips token) {
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:15 - Order - onTokenAdded token():" + token);
						// Order chips have no inline create entry, so only the -99999 removal and
						// the duplicate count apply.
						if (token.getId() != -99999) {
							List<ModelRelationChips> objects = tv_values.getObjects();
							int findings = 0;
							ModelRelationChips duplicateEntry = null;
							for (ModelRelationChips duplicateCheckChip : objects) {
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:15 - Order - onTokenAdded chip.getName():" + duplicateCheckChip.getName() + " - id:" + duplicateCheckChip.getId());
								if (duplicateCheckChip.getId() == token.getId()) {
									findings++;
									duplicateEntry = duplicateCheckChip;
								}
							}
							// A second chip with the same id is removed and the tag is left
							// unchanged.
							if (findings > 1) {
								tv_values.removeObject(duplicateEntry);
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:15 - Order - onTokenAdded deleting duplicate chip.getName():" + duplicateEntry.getName() + " - id:" + duplicateEntry.getId());
							} else if (!token.getIsEditModeAdd()) {
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:15 - Order - onTokenAdded adding relationChips - relation.getName():" + token.getName() + " - id:" + token.getId());
								tv_values.setTag(gson.toJson((ArrayList<ModelRelationChips>) tv_values.getObjects()));
							}
						} else {
							tv_values.removeObject(token);
						}
					}

					@Override
					public void onTokenRemoved(ModelRelationChips token) {
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:15 - Order - onTokenRemoved token():" + token);
						tv_values.setTag(gson.toJson((ArrayList<ModelRelationChips>) tv_values.getObjects()));
					}

					public void onTokenIgnored(ModelRelationChips token) {
					}
				});
				if (!forCreate) {
					ModelBasicEntity[] entities = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
							.create().fromJson(customFieldDataValue, ModelBasicEntity[].class);
					if (entities != null) {
						for (ModelBasicEntity entity : entities) {
							tv_values.addObject(new ModelRelationChips(Boolean.valueOf(false), "related", entity.Id.intValue(), entity.Name, "", entity.Controller, ""));
							Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:15 - Order - basicEntity.Name: " + entity.Name);
						}
					} else
						tv_values.setTag("");
				} else if (modelAssignedTextChecker != null && modelAssignedTextChecker.nt_entityId > 0 && !modelAssignedTextChecker.hasOrderTextAssigned
						&& modelAssignedTextChecker.nt_entityType.equals("Order")) {
					// A preset Order fills only the first order field.
					tv_values.addObject(new ModelRelationChips(Boolean.valueOf(false), "related", modelAssignedTextChecker.nt_entityId, modelAssignedTextChecker.nt_Name, "", modelAssignedTextChecker.nt_entityType, ""));
					modelAssignedTextChecker.hasOrderTextAssigned = true;
					Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - assigning order to specific entry. Id:" + modelAssignedTextChecker.nt_entityId);
				}
				tv_values.setAdapter(new CustomAdapterWithFilter_multiple(activity, tv_values, customFieldType) {});
				ll_value.addView(tv_values);
				ll_customField.addView(ll_value);
			} else if (customFieldType == 16) {
				// Proposal
				if (customFieldDataWebFormValue != null && !customFieldDataWebFormValue.isEmpty()) {
					TextView lbl_webFormValue = new TextView(activity);
					lbl_webFormValue.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
					lbl_webFormValue.setText(activity.getString(R.string.customapp_webform_value) + ": " + customFieldDataWebFormValue);
					lbl_webFormValue.setTextSize(2, 13);
					lbl_webFormValue.setPadding(15, 1, 8, 1);
					lbl_webFormValue.setTextColor(Color.parseColor("#808080"));
					ll_value.setBackgroundResource(R.drawable.layoutborder_nofill_red);
					ll_value.addView(lbl_webFormValue);
				}
				// Proposal chips, handled like orders.
				final ContactsCompletionView tv_values = new ContactsCompletionView(activity, null);
				tv_values.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
				tv_values.setId(customFieldId);
				tv_values.setTextSize(2, 17);
				tv_values.setTextColor(Color.parseColor("#000000"));
				tv_values.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
				tv_values.allowDuplicates(false);
				tv_values.allowCollapse(false);
				tv_values.performBestGuess(false);
				tv_values.setTokenListener(new TokenCompleteTextView.TokenListener<ModelRelationChips>() {
					@Override
					public void onTokenAdded(ModelRelationChips token) {
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:16 - Proposal - onTokenAdded token():" + token);
						// No inline create entry for proposals; the -99999 token is dropped,
						// others are checked for duplicates.
						if (token.getId() != -99999) {
							List<ModelRelationChips> objects = tv_values.getObjects();
							int findings = 0;
							ModelRelationChips duplicateEntry = null;
							for (ModelRelationChips duplicateCheckChip : objects) {
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:16 - Proposal - onTokenAdded chip.getName():" + duplicateCheckChip.getName() + " - id:" + duplicateCheckChip.getId());
								if (duplicateCheckChip.getId() == token.getId()) {
									findings++;
									duplicateEntry = duplicateCheckChip;
								}
							}
							if (findings > 1) {
								tv_values.removeObject(duplicateEntry);
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:16 - Proposal - onTokenAdded deleting duplicate chip.getName():" + duplicateEntry.getName() + " - id:" + duplicateEntry.getId());
							} else if (!token.getIsEditModeAdd()) {
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:16 - Proposal - onTokenAdded adding relationChips - relation.getName():" + token.getName() + " - id:" + token.getId());
								tv_values.setTag(gson.toJson((ArrayList<ModelRelationChips>) tv_values.getObjects()));
							}
						} else {
							tv_values.removeObject(token);
						}
					}

					@Override
					public void onTokenRemoved(ModelRelationChips token) {
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:16 - Proposal - onTokenRemoved token():" + token);
						tv_values.setTag(gson.toJson((ArrayList<ModelRelationChips>) tv_values.getObjects()));
					}

					public void onTokenIgnored(ModelRelationChips token) {
					}
				});
				if (!forCreate) {
					ModelBasicEntity[] entities = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
							.create().fromJson(customFieldDataValue, ModelBasicEntity[].class);
					if (entities != null) {
						for (ModelBasicEntity entity : entities) {
							tv_values.addObject(new ModelRelationChips(Boolean.valueOf(false), "related", entity.Id.intValue(), entity.Name, "", entity.Controller, ""));
							Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:16 - Proposal - basicEntity.Name: " + entity.Name);
						}
					} else
						tv_values.setTag("");
				} else if (modelAssignedTextChecker != null && modelAssignedTextChecker.nt_entityId > 0 && !modelAssignedTextChecker.hasProposalTextAssigned
						&& modelAssignedTextChecker.nt_entityType.equals("Proposal")) {
					// A preset Proposal fills only the first proposal field.
					tv_values.addObject(new ModelRelationChips(Boolean.valueOf(false), "related", modelAssignedTextChecker.nt_entityId, modelAssignedTextChecker.nt_Name, "", modelAssignedTextChecker.nt_entityType, ""));
					modelAssignedTextChecker.hasProposalTextAssigned = true;
					Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - assigning proposal to specific entry. Id:" + modelAssignedTextChecker.nt_entityId);
				}
				tv_values.setAdapter(new CustomAdapterWithFilter_multiple(activity, tv_values, customFieldType) {});
				ll_value.addView(tv_values);
				ll_customField.addView(ll_value);
			} else if (customFieldType == 17) {
				// Geo location
				if (customFieldDataWebFormValue != null && !customFieldDataWebFormValue.isEmpty()) {
					TextView lbl_webFormValue = new TextView(activity);
					lbl_webFormValue.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
					lbl_webFormValue.setText(activity.getString(R.string.customapp_webform_value) + ": " + customFieldDataWebFormValue);
					lbl_webFormValue.setTextSize(2, 13);
					lbl_webFormValue.setPadding(15, 1, 8, 1);
					lbl_webFormValue.setTextColor(Color.parseColor("#808080"));
					ll_value.setBackgroundResource(R.drawable.layoutborder_nofill_red);
					ll_value.addView(lbl_webFormValue);
				}
				// Location fields show a clickable prompt text; the location itself lives in the
				// tag.
				final TextView tv_values = new TextView(activity);
				// A left margin of 10 and right margin of 5 indent the prompt slightly.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
				params.setMargins(10, 0, 5, 0);
				tv_values.setLayoutParams(params);
				// Edit mode with a stored value shows the "show/change on map" prompt and keeps
				// the value in the tag; every other case shows the "mark on map" prompt with no
				// tag.
				if (!forCreate) {
					if (customFieldDataValue != null) {
						tv_values.setText(R.string.customapp_showchangelocationonmap);
						tv_values.setTag(customFieldDataValue);
					} else
						tv_values.setText(R.string.customapp_marklocationonmap);
				} else
					tv_values.setText(R.string.customapp_marklocationonmap);
				Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:17 - GeoLocation - customFieldDataValue: " + customFieldDataValue);
				// The tap either asks for location access or opens the map for this view.
				tv_values.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// No location stored and not movable: nothing to show or change
						if (!forCreate && customFieldDataValue == null && Boolean.TRUE.equals(customFieldPropertiesNotMovable))
							return;
						// Without fine location permission the tap only asks for it, using the
						// fixed location request code; with it, CustomFieldLocation receives this
						// view, the movable flag and the create flag.
						if (ContextCompat.checkSelfPermission(MyApplication.getAppContext(), "android.permission.ACCESS_FINE_LOCATION") != 0)
							CustomFieldDataCreateHelper.requestPermission_ACCESS_FINE_LOCATION(activity, fragment);
						else
							new CustomFieldLocation().showLocation(activity, fragment, tv_values, customFieldPropertiesNotMovable, forCreate, false);
					}
				});
				// The view id is how the save step finds this field; it reads the tag.
				tv_values.setId(customFieldId);
				tv_values.setTextSize(2, 17);
				tv_values.setGravity(48);
				// A non-movable edit field with no stored location gets black text, matching the
				// tap guard above; every other location prompt is link-colored.
				if (!forCreate && customFieldDataValue == null && Boolean.TRUE.equals(customFieldPropertiesNotMovable))
					tv_values.setTextColor(Color.parseColor("#000000"));
				else
					tv_values.setTextColor(Color.parseColor("#0b578f"));
				lbl_name.setPadding(15, 1, 8, 1);
				// The prompt stays on one line.
				tv_values.setSingleLine();
				ll_value.addView(tv_values);
				ll_customField.addView(ll_value);
			} else if (customFieldType == 18) {
				// Purchase
				if (customFieldDataWebFormValue != null && !customFieldDataWebFormValue.isEmpty()) {
					TextView lbl_webFormValue = new TextView(activity);
					lbl_webFormValue.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
					lbl_webFormValue.setText(activity.getString(R.string.customapp_webform_value) + ": " + customFieldDataWebFormValue);
					lbl_webFormValue.setTextSize(2, 13);
					lbl_webFormValue.setPadding(15, 1, 8, 1);
					lbl_webFormValue.setTextColor(Color.parseColor("#808080"));
					ll_value.setBackgroundResource(R.drawable.layoutborder_nofill_red);
					ll_value.addView(lbl_webFormValue);
				}
				// Purchase chips.
				final ContactsCompletionView tv_values = new ContactsCompletionView(activity, null);
				tv_values.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
				tv_values.setId(customFieldId);
				tv_values.setTextSize(2, 17);
				tv_values.setTextColor(Color.parseColor("#000000"));
				tv_values.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
				tv_values.allowDuplicates(false);
				tv_values.allowCollapse(false);
				tv_values.performBestGuess(false);
				tv_values.setTokenListener(new TokenCompleteTextView.TokenListener<ModelRelationChips>() {
					@Override
					public void onTokenAdded(ModelRelationChips token) {
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:18 - Purchase - onTokenAdded token():" + token);
						// No inline create entry for purchases.
						if (token.getId() != -99999) {
							List<ModelRelationChips> objects = tv_values.getObjects();
							int findings = 0;
							ModelRelationChips duplicateEntry = null;
							for (ModelRelationChips duplicateCheckChip : objects) {
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:18 - Purchase - onTokenAdded chip.getName():" + duplicateCheckChip.getName() + " - id:" + duplicateCheckChip.getId());
								if (duplicateCheckChip.getId() == token.getId()) {
									findings++;
									duplicateEntry = duplicateCheckChip;
								}
							}
							if (findings > 1) {
								tv_values.removeObject(duplicateEntry);
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:18 - Purchase - onTokenAdded deleting duplicate chip.getName():" + duplicateEntry.getName() + " - id:" + duplicateEntry.getId());
							} else if (!token.getIsEditModeAdd()) {
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:18 - Purchase - onTokenAdded adding relationChips - relation.getName():" + token.getName() + " - id:" + token.getId());
								tv_values.setTag(gson.toJson((ArrayList<ModelRelationChips>) tv_values.getObjects()));
							}
						} else {
							tv_values.removeObject(token);
						}
					}

					@Override
					public void onTokenRemoved(ModelRelationChips token) {
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:18 - Purchase - onTokenRemoved token():" + token);
						tv_values.setTag(gson.toJson((ArrayList<ModelRelationChips>) tv_values.getObjects()));
					}

					public void onTokenIgnored(ModelRelationChips token) {
					}
				});
				if (!forCreate) {
					ModelBasicEntity[] entities = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
							.create().fromJson(customFieldDataValue, ModelBasicEntity[].class);
					if (entities != null) {
						for (ModelBasicEntity entity : entities) {
							tv_values.addObject(new ModelRelationChips(Boolean.valueOf(false), "related", entity.Id.intValue(), entity.Name, "", entity.Controller, ""));
							Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:15 - Purchase - basicEntity.Name: " + entity.Name);
						}
					} else
						tv_values.setTag("");
				} else if (modelAssignedTextChecker != null && modelAssignedTextChecker.nt_entityId > 0 && !modelAssignedTextChecker.hasPurchaseTextAssigned
						&& modelAssignedTextChecker.nt_entityType.equals("Purchase")) {
					// A preset Purchase fills only the first purchase field.
					tv_values.addObject(new ModelRelationChips(Boolean.valueOf(false), "related", modelAssignedTextChecker.nt_entityId, modelAssignedTextChecker.nt_Name, "", modelAssignedTextChecker.nt_entityType, ""));
					modelAssignedTextChecker.hasPurchaseTextAssigned = true;
					Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - assigning purchase to specific entry. Id:" + modelAssignedTextChecker.nt_entityId);
				}
				tv_values.setAdapter(new CustomAdapterWithFilter_multiple(activity, tv_values, customFieldType) {});
				ll_value.addView(tv_values);
				ll_customField.addView(ll_value);
			} else if (customFieldType == 20) {
				// Custom application document
				if (customFieldDataWebFormValue != null && !customFieldDataWebFormValue.isEmpty()) {
					TextView lbl_webFormValue = new TextView(activity);
					lbl_webFormValue.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
					lbl_webFormValue.setText(activity.getString(R.string.customapp_webform_value) + ": " + customFieldDataWebFormValue);
					lbl_webFormValue.setTextSize(2, 13);
					lbl_webFormValue.setPadding(15, 1, 8, 1);
					lbl_webFormValue.setTextColor(Color.parseColor("#808080"));
					ll_value.setBackgroundResource(R.drawable.layoutborder_nofill_red);
					ll_value.addView(lbl_webFormValue);
				}
				// Chips for custom-application documents; they come from typed search or from the
				// browse dialog, which adds them with type "CustomApplicationForm".
				final ContactsCompletionView tv_values = new ContactsCompletionView(activity, null);
				tv_values.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
				tv_values.setId(customFieldId);
				tv_values.setTextSize(2, 17);
				tv_values.setTextColor(Color.parseColor("#000000"));
				tv_values.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
				tv_values.allowDuplicates(false);
				tv_values.allowCollapse(false);
				tv_values.performBestGuess(false);
				tv_values.setTokenListener(new TokenCompleteTextView.TokenListener<ModelRelationChips>() {
					@Override
					public void onTokenAdded(ModelRelationChips token) {
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:20 - CustomFieldType_CustomApplicationDocument - onTokenAdded token():" + token);
						// No inline create entry for documents; the -99999 token is dropped and
						// duplicates removed.
						if (token.getId() != -99999) {
							List<ModelRelationChips> objects = tv_values.getObjects();
							int findings = 0;
							ModelRelationChips duplicateEntry = null;
							for (ModelRelationChips duplicateCheckChip : objects) {
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:20 - CustomFieldType_CustomApplicationDocument - onTokenAdded chip.getName():" + duplicateCheckChip.getName() + " - id:" + duplicateCheckChip.getId());
								if (duplicateCheckChip.getId() == token.getId()) {
									findings++;
									duplicateEntry = duplicateCheckChip;
								}
							}
							if (findings > 1) {
								tv_values.removeObject(duplicateEntry);
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:20 - CustomFieldType_CustomApplicationDocument - onTokenAdded deleting duplicate chip.getName():" + duplicateEntry.getName() + " - id:" + duplicateEntry.getId());
							} else if (!token.getIsEditModeAdd()) {
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:20 - CustomFieldType_CustomApplicationDocument - onTokenAdded adding relationChips - relation.getName():" + token.getName() + " - id:" + token.getId());
								tv_values.setTag(gson.toJson((ArrayList<ModelRelationChips>) tv_values.getObjects()));
							}
						} else {
							tv_values.removeObject(token);
						}
					}

					@Override
					public void onTokenRemoved(ModelRelationChips token) {
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:20 - CustomFieldType_CustomApplicationDocument - onTokenRemoved token():" + token);
						tv_values.setTag(gson.toJson((ArrayList<ModelRelationChips>) tv_values.getObjects()));
					}

					public void onTokenIgnored(ModelRelationChips token) {
					}
				});
				if (!forCreate) {
					ModelBasicEntity[] entities = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
							.create().fromJson(customFieldDataValue, ModelBasicEntity[].class);
					if (entities != null) {
						for (ModelBasicEntity entity : entities) {
							tv_values.addObject(new ModelRelationChips(Boolean.valueOf(false), "related", entity.Id.intValue(), entity.Name, "", entity.Controller, ""));
							Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:20 - CustomApplicationDocument - basicEntity.Name: " + entity.Name);
						}
					} else
						tv_values.setTag("");
				} else if (modelAssignedTextChecker != null && modelAssignedTextChecker.nt_entityId > 0
						&& !modelAssignedTextChecker.hasCustomApplicationDocumentTextAssigned
						&& modelAssignedTextChecker.nt_entityType.equals("CustomApplications")) {
					// The preset entity type "CustomApplications" fills only the first document
					// field.
					tv_values.addObject(new ModelRelationChips(Boolean.valueOf(false), "related", modelAssignedTextChecker.nt_entityId, modelAssignedTextChecker.nt_Name, "", modelAssignedTextChecker.nt_entityType, ""));
					modelAssignedTextChecker.hasCustomApplicationDocumentTextAssigned = true;
					Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - assigning CustomApplicationDocument to specific entry. Id:" + modelAssignedTextChecker.nt_entityId);
				}
				// The search for documents sets its own quick-search flag.
				tv_values.setAdapter(new CustomAdapterWithFilter_multiple(activity, tv_values, customFieldType) {});
				ll_value.addView(tv_values);
				ll_customField.addView(ll_value);
			} else if (customFieldType == 21) {
				// Lead
				if (customFieldDataWebFormValue != null && !customFieldDataWebFormValue.isEmpty()) {
					TextView lbl_webFormValue = new TextView(activity);
					lbl_webFormValue.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
					lbl_webFormValue.setText(activity.getString(R.string.customapp_webform_value) + ": " + customFieldDataWebFormValue);
					lbl_webFormValue.setTextSize(2, 13);
					lbl_webFormValue.setPadding(15, 1, 8, 1);
					lbl_webFormValue.setTextColor(Color.parseColor("#808080"));
					ll_value.setBackgroundResource(R.drawable.layoutborder_nofill_red);
					ll_value.addView(lbl_webFormValue);
				}
				// Lead chips.
				final ContactsCompletionView tv_values = new ContactsCompletionView(activity, null);
				tv_values.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
				tv_values.setId(customFieldId);
				tv_values.setTextSize(2, 17);
				tv_values.setTextColor(Color.parseColor("#000000"));
				tv_values.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
				tv_values.allowDuplicates(false);
				tv_values.allowCollapse(false);
				tv_values.performBestGuess(false);
				tv_values.setTokenListener(new TokenCompleteTextView.TokenListener<ModelRelationChips>() {
					@Override
					public void onTokenAdded(ModelRelationChips token) {
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:21 - Lead - onTokenAdded token():" + token);
						// No inline create entry for leads.
						if (token.getId() != -99999) {
							List<ModelRelationChips> objects = tv_values.getObjects();
							int findings = 0;
							ModelRelationChips duplicateEntry = null;
							for (ModelRelationChips duplicateCheckChip : objects) {
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:21 - Lead - onTokenAdded chip.getName():" + duplicateCheckChip.getName() + " - id:" + duplicateCheckChip.getId());
								if (duplicateCheckChip.getId() == token.getId()) {
									findings++;
									duplicateEntry = duplicateCheckChip;
								}
							}
							if (findings > 1) {
								tv_values.removeObject(duplicateEntry);
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:21 - Lead - onTokenAdded deleting duplicate chip.getName():" + duplicateEntry.getName() + " - id:" + duplicateEntry.getId());
							} else if (!token.getIsEditModeAdd()) {
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:21 - Lead - onTokenAdded adding relationChips - relation.getName():" + token.getName() + " - id:" + token.getId());
								tv_values.setTag(gson.toJson((ArrayList<ModelRelationChips>) tv_values.getObjects()));
							}
						} else {
							tv_values.removeObject(token);
						}
					}

					@Override
					public void onTokenRemoved(ModelRelationChips token) {
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:21 - Lead - onTokenRemoved token():" + token);
						tv_values.setTag(gson.toJson((ArrayList<ModelRelationChips>) tv_values.getObjects()));
					}

					public void onTokenIgnored(ModelRelationChips token) {
					}
				});
				if (!forCreate) {
					ModelBasicEntity[] entities = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
							.create().fromJson(customFieldDataValue, ModelBasicEntity[].class);
					if (entities != null) {
						for (ModelBasicEntity entity : entities) {
							tv_values.addObject(new ModelRelationChips(Boolean.valueOf(false), "related", entity.Id.intValue(), entity.Name, "", entity.Controller, ""));
							Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:21 - Lead - basicEntity.Name: " + entity.Name);
						}
					} else
						tv_values.setTag("");
				} else if (modelAssignedTextChecker != null && modelAssignedTextChecker.nt_entityId > 0 && !modelAssignedTextChecker.hasLeadTextAssigned
						&& modelAssignedTextChecker.nt_entityType.equals("Lead")) {
					// A preset Lead fills only the first lead field.
					tv_values.addObject(new ModelRelationChips(Boolean.valueOf(false), "related", modelAssignedTextChecker.nt_entityId, modelAssignedTextChecker.nt_Name, "", modelAssignedTextChecker.nt_entityType, ""));
					modelAssignedTextChecker.hasLeadTextAssigned = true;
					Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - assigning lead to specific entry. Id:" + modelAssignedTextChecker.nt_entityId);
				}
				tv_values.setAdapter(new CustomAdapterWithFilter_multiple(activity, tv_values, customFieldType) {});
				ll_value.addView(tv_values);
				ll_customField.addView(ll_value);
			} else if (customFieldType == 22) {
				// Multi select; the tag holds the selected ids separated by commas
				final MultiSpinner spinner = new MultiSpinner(activity);
				// Multi-select spinner; the value is kept as a comma-separated id string in the
				// tag.
				spinner.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
				spinner.setId(customFieldId);
				// The stored JSON list is parsed in create and edit mode alike; in create mode the
				// value is null and parsing gives null.
				ModelMultipleCheckbox[] selectedCheckboxes = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
						.create().fromJson(customFieldDataValue, ModelMultipleCheckbox[].class);
				// The stored ids become the initial tag; for example ids 3 and 7 give "3,7,"
				// before removeLastChar. A null parse leaves the tag unset.
				if (selectedCheckboxes != null) {
					for (ModelMultipleCheckbox checkbox : selectedCheckboxes)
						displayText = displayText + checkbox.Id + ",";
					String selectedIds = displayText.trim();
					// removeLastChar is only applied when the string is longer than one character,
					// so an empty string stays empty.
					spinner.setTag(selectedIds.length() > 1 ? CommonFunctions.removeLastChar(selectedIds) : selectedIds);
				}
				// On each change the tag is rebuilt from the checked positions, mapped to ids
				// through customFieldDataSelectOptions by index, so that list's order must match
				// the spinner's item order.
				MultiSpinner.MultiSpinnerListener multiSpinnerListener = new MultiSpinner.MultiSpinnerListener() {
					@Override
					public void onItemsSelected(boolean[] selected) {
						Log.d("TEAMGRAM", " MultiSpinnerListener onItemsSelected item:" + selected);
						if (customFieldDataSelectOptions != null) {
							String ids = "";
							// Example: options with ids 10, 20 and 30 and selection true, false,
							// true give "10,30," before removeLastChar.
							for (int i = 0; i < selected.length; i++) {
								if (selected[i])
									ids = ids + customFieldDataSelectOptions.get(i).Id + ",";
							}
							String trimmedIds = ids.trim();
							String selectedIds = trimmedIds.length() > 1 ? CommonFunctions.removeLastChar(trimmedIds) : trimmedIds;
							spinner.setTag(selectedIds);
						}
					}
				};
				// setItemsWithID gets the option list, the prompt text and the listener above.
				spinner.setItemsWithID(customFieldDataSelectOptions, activity.getString(R.string.choose), multiSpinnerListener);
				if (!forCreate && selectedCheckboxes != null) {
					List<Integer> selectedIdList = new ArrayList<>();
					for (ModelMultipleCheckbox checkbox : selectedCheckboxes)
						selectedIdList.add(Integer.valueOf(checkbox.Id));
					// Edit mode pre-checks the stored ids; create mode starts with nothing
					// checked.
					spinner.setItemsSelected(selectedIdList);
				}
				spinner.setPadding(2, 1, 0, 1);
				ll_value.addView(spinner);
				ll_customField.addView(ll_value);
			}
		}

		// Bottom padding separates rows. Rows are appended in call order, so the form shows fields
		// in the order of the list that showCustomFieldDataRows walks.
		ll_customField.setPadding(0, 0, 0, 20);
		ll_customFields.addView(ll_customField);
	}

    /**
     * Entry point: for a new record it renders one row per field definition in customFields, for
     * an existing record one row per stored value in customFieldDatas. It returns early when the
     * list needed for the mode is null. isNew is unboxed in the first check, so it must not be
     * null. Every row gets a Config built from the default shared preferences.
     */
    public static void showCustomFieldDataRows(Activity activity, Fragment fragment, LinearLayout ll_customFields, ModelCameraFile cameraFile, List<ModelCustomFields> customFields, List<ModelCustomFieldDatas> customFieldDatas, Boolean isNew, ModelAssignedTextChecker assignedTextChecker)
    {
        if (customFields == null && isNew)
            return;
        if (customFieldDatas == null && !isNew)
            return;

        // Config wraps the default shared preferences and supplies metadata and page sizes to the
        // rows and their dialogs.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        Config config = new Config(preferences);

        if (!isNew)
        {
            // Edit mode walks the stored values in list order.
            for (int i = 0; i < customFieldDatas.size(); i++)
            {
                ModelCustomFieldDatas customFieldData = customFieldDatas.get(i);
                int id = customFieldData.Id;
                int customFieldId = customFieldData.CustomFieldId;
                String customFieldName = customFieldData.CustomFieldName;
                int customFieldType = customFieldData.CustomFieldType;
                // A null IsRequired counts as not required.
                boolean isRequired = customFieldData.IsRequired == null ? false : customFieldData.IsRequired.booleanValue();
                List<String> listValues = customFieldData.ListValues;
                List<ModelMultipleCheckbox> selectOptions = customFieldData.SelectOptions;
                // Order is overwritten with the list index. Attachment request codes are built
                // from this Order, and the activity and permission result handlers read the same
                // objects, so this loop must run before any attachment action on an edit form.
                customFieldData.Order = i;

                // Multi-value field types keep their data in Values and WebFormValue, the others in Value
                String value;
                String webFormValue;
                // Example: a type 0 text field loads Value and shows no web-form note, while a
                // type 7 company field loads its JSON entity list from Values together with
                // WebFormValue.
                switch (customFieldType)
                {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 13:
                    case 14:
                    case 17:
                        value = customFieldData.Value;
                        webFormValue = "";
                        break;
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 15:
                    case 16:
                    case 18:
                    case 20:
                    case 21:
                    case 22:
                        value = customFieldData.Values;
                        webFormValue = customFieldData.WebFormValue;
                        break;
                    default:
                        value = customFieldData.Value;
                        webFormValue = "";
                        break;
                }
                // The unformatted number and date feed the decimal, date and date-time editors,
                // which do not read value.
                String unFormattedNumber = customFieldData.UnFormattedNumber;
                String unFormattedDate = customFieldData.UnFormattedDate;
                // The scan flag defaults to false when null. No assigned-text checker is passed in
                // edit mode, because stored values are shown instead.
                showCustomFieldDataRowsInternal(config, isNew, activity, fragment, ll_customFields, cameraFile, id, customFieldId, customFieldName, customFieldType, isRequired, listValues, selectOptions, customFieldData.ScanCode == null ? false : customFieldData.ScanCode.booleanValue(), customFieldData.NotMovable, customFieldData.Order, customFields, customFieldDatas, value, unFormattedNumber, unFormattedDate, null, webFormValue);
            }
        }
        if (isNew)
        {
            // Create mode walks the field definitions.
            for (ModelCustomFields customField : customFields)
            {
                int id = customField.Id;
                String name = customField.Name;
                int type = customField.Type;
                // Required is a primitive flag on definitions, so no null check is needed here.
                boolean required = customField.Required;
                List<String> pulldownStrings = customField.PropertiesPulldownStrings;
                List<ModelMultipleCheckbox> selectOptions = customField.SelectOptions;
                int order = customField.Order;
                // New records pass the definition's Id both as data id and as field id, and use
                // the definition's own Order for request codes.
                showCustomFieldDataRowsInternal(config, isNew, activity, fragment, ll_customFields, cameraFile, id, id, name, type, required, pulldownStrings, selectOptions, customField.PropertiesScanCode == null ? false : customField.PropertiesScanCode.booleanValue(), customField.PropertiesNotMovable, order, customFields, customFieldDatas, null, null, null, assignedTextChecker, null);
            }
        }
    }

    /**
     * Opens a system chooser for ACTION_GET_CONTENT with the given MIME type and title. The
     * fragment receives the picked Uri in onActivityResult with the given request code.
     */
    public static void choosePictureIntent(Fragment fragment, String type, String desc, int activityresultChoosePicture)
    {
        Log.d("TEAMGRAM", "CustomFieldDataCreateHelper choosePictureIntent fired. type:" + type + " - activityresultChoosePicture:" + activityresultChoosePicture + " - fragment:" + fragment);

        Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getContentIntent.setType(type);

        // Started from the fragment, so the result arrives in the fragment's onActivityResult,
        // which must forward it here.
        fragment.startActivityForResult(Intent.createChooser(getContentIntent, desc), activityresultChoosePicture);
    }
    /**
     * Creates the target image file first and stores it and its path in cameraFile, then asks a
     * camera app to write the photo to a FileProvider Uri for that file. The result handler reads
     * the file from the same cameraFile object. Without a camera app a snackbar is shown instead.
     */
    public static void takePictureIntent(Activity activity, Fragment fragment, int _activityResultCode, ModelCameraFile cameraFile)
    {
        Log.d("TEAMGRAM", "CustomFieldDataCreateHelper takePictureIntent fired. activityResultCode:" + _activityResultCode + " - fragment:" + fragment);
        try
        {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The file exists before the camera starts, so a cancelled capture can leave an empty
            // file behind.
            cameraFile.CameraFile = CommonFunctions.createImageFile(activity);
            cameraFile.CameraFilePath = cameraFile.CameraFile.getPath();

            // The authority is the package name plus ".provider", which must match a FileProvider
            // declared in the manifest.
            Uri fileUri = FileProvider.getUriForFile(activity,activity.getApplicationContext().getPackageName() + ".provider",cameraFile.CameraFile);

            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,fileUri);
            // Grants the camera app read access to the Uri.
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            fragment.startActivityForResult(takePictureIntent, _activityResultCode);
        }
        catch (ActivityNotFoundException anfe)
        {
            // The keyboard is hidden so the "no camera" snackbar is visible.
            KeyboardHelper.hideKeyboard(activity);

            View layout = activity.findViewById(android.R.id.content);
            Snackbar snackbar = Snackbar.make(layout, activity.getString(R.string.nocamerafound), Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }

    /**
     * Starts the barcode capture screen with autofocus on and flash off. The field id travels as
     * the "customFieldId" extra and is read back from the result Intent by
     * onActivityResultCustomFieldsBarcodeReader to find the view.
     */
    private static void showAndAddBarcode(final Activity activity, Fragment fragment, LinearLayout ll_customFields, Integer customFieldId, int _activityResultBarcodeScan)
    {
        Intent intent = new Intent(activity, BarcodeCaptureActivity.class);
        intent.putExtra("AutoFocus", true);
        intent.putExtra("UseFlash", false);
        // The id is boxed as an Integer extra here; the result handler reads it with getIntExtra
        // and default 0.
        intent.putExtra("customFieldId", customFieldId);
        Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showAndAddBarcode - customFieldId:" + customFieldId);

        fragment.startActivityForResult(intent, _activityResultBarcodeScan);
    }
    /**
     * Shows a dialog with a pull-to-refresh opportunity list backed by the static paging state:
     * load-more fetches the next page, pull-down reloads from page 1, and tapping an item adds an
     * Opportunity chip to the field's chip editor and closes the dialog.
     */
    private static void showAndAddOppList(final Activity activity, final Config config, final LinearLayout ll_customFields, final Integer customFieldId)
    {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.opportunities, (ViewGroup) activity.findViewById(R.id.lstview));
        // Cancel only dismisses the dialog; exceptions on dismiss are ignored.
        final Dialog alertDialogRelations = new AlertDialog.Builder(activity).setTitle(R.string.opportunities).setView(view).setNegativeButton(R.string.opportunity_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                try
                {
                    dialog.dismiss();
                }
                catch (Exception e)
                {

                }
            }
        }).show();

        // Each opening resets paging to the first page, replaces the list view and adapter
        // statics, and allows more loading.
        oppListPage = 1;
        oppfList = (PullToRefreshListView) view.findViewById(R.id.lstview);
        oppmHaveMoreDataToLoad = true;

        ArrayList<ModelOpportunityOfList> opportunities = new ArrayList<>();
        // The adapter starts empty and is filled by the load tasks.
        adapterOpp = new OpportunityArrayAdapterExtension(activity.getApplicationContext(), opportunities);
        oppfList.setAdapter(adapterOpp);
        oppfList.setOnLoadMoreListener(new PullToRefreshListView.OnLoadMoreListener()
        {
            @Override
            public boolean onLoadMore()
            {
                // A load starts only when the list is not already refreshing and more data is
                // expected.
                if (!(oppfList.isRefreshing())) {
                    if (true == oppmHaveMoreDataToLoad) {
                        Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showAndAddOppList - onLoadMore - Calling RunTask");
                        // The list is put into refreshing mode before the task starts, which
                        // blocks further load-more calls until it ends.
                        oppfList.setRefreshing(true);
                        RunTaskForOppList(activity, config, false);
                    }
                    else
                    {
                        Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showAndAddOppList - onLoadMore - nomoredatatoload");
                    }
                }else{
                    Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showAndAddOppList - onLoadMore - Already in refreshing mode.");
                }
                // The returned flag is the value before the new page arrives, because the task
                // listener updates it only later.
                return oppmHaveMoreDataToLoad;
            }
        });
        oppfList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Pull-down passes true, which resets the page to 1 and asks the task to clear the
                // adapter.
                RunTaskForOppList(activity, config, true);
            }
        });
        oppfList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id)
            {
                Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showAndAddOppList  onItemClick - position:" + position + " - id:" + id);
                // The item is read from the inner ListView at the clicked position.
                ModelOpportunityOfList itemData = (ModelOpportunityOfList) ((ListView) oppfList.getRefreshableView()).getItemAtPosition(position);
                Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showAndAddOppList  onItemClick - :" + itemData.Name + " - itemData.Id:" + itemData.Id);

                // The chip shows the opportunity's Displayname and has type "Opportunity"; its Id
                // is what the save step sends.
                boolean addOnlyOne = false;
                ((ContactsCompletionView) ll_customFields.findViewById(customFieldId)).addObject(new ModelRelationChips(addOnlyOne, "related", itemData.Id, itemData.Displayname, "", "Opportunity", ""));

                // The dialog closes after the chip is added; exceptions on dismiss are ignored.
                if (alertDialogRelations != null)
                {
                    try
                    {
                        alertDialogRelations.dismiss();
                    }
                    catch (Exception e)
                    {

                    }
                }
            }
        });
    }
    /**
     * Starts one TaskOpportunitiesDialogGet for oppListPage with the configured page size, handing
     * it the shared list view and adapter to fill. A refresh first resets the page to 1. When the
     * task finishes, its listener stores the page it reports and whether more data exists, for the
     * next load-more.
     */
    private static void RunTaskForOppList(Activity activity, Config config, Boolean clearAdapterToCompleteRefresh)
    {
        Log.d("TEAMGRAM", "CustomFieldDataCreateHelper - RunTaskForOppList fired - clearAdapterToCompleteRefresh:" + clearAdapterToCompleteRefresh + " - oppListPage:" + oppListPage);

        TaskOpportunitiesDialogGet.AsyncListenerOpportunities opportunitiesLC = new TaskOpportunitiesDialogGet.AsyncListenerOpportunities()
        {
            @Override
            public void onComplete(int _page, Boolean _mHaveMoreDataToLoad, int _itemscount, List<ModelOpportunityOfList> _opportunities)
            {
                Log.d("TEAMGRAM", "CustomFieldDataCreateHelper RunTaskForOppList asyncListenerCompanies onComplete - _page:" + _page + " - _mHaveMoreDataToLoad:" + _mHaveMoreDataToLoad + " - _opportunities:" + _opportunities);
                // The task decides which page comes next; this method only passes the stored value
                // on.
                oppListPage = _page;
                oppmHaveMoreDataToLoad = _mHaveMoreDataToLoad;
            }
        };
        if (clearAdapterToCompleteRefresh)
            oppListPage = 1;

        // The last argument is passed as null.
        TaskOpportunitiesDialogGet task = new TaskOpportunitiesDialogGet(opportunitiesLC, activity, oppListPage, config.PageSize(), oppfList, adapterOpp, clearAdapterToCompleteRefresh, null);
        task.execute();

        Log.d("TEAMGRAM", "CustomFieldDataCreateHelper - RunTaskForOppList - exiting");
    }



    /**
     * Shows the custom applications listed in the stored scheduled-requests metadata, or an empty
     * list when there is none, with pull-to-refresh disabled. Picking one opens its document list
     * for this field and closes this dialog.
     */
    private static void showCustomAppList(final Activity activity, final Config config, final LinearLayout ll_customFields, final Integer customFieldId)
    {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.customapplications, (ViewGroup) activity.findViewById(R.id.lstview));

        final Dialog alertDialogCustomApp = new AlertDialog.Builder(activity)
                .setTitle(R.string.customapp_customapplications)
                .setView(view)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        try
                        {
                            dialog.dismiss();
                        }
                        catch (Exception e)
                        {

                        }
                    }
                })
                .show();

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        // The application list comes from stored metadata only; nothing is fetched here.
        ModelScheduledRequestsMetadata scheduledRequestsMetadata = gson.fromJson(config.ScheduledRequestsMetadata(), ModelScheduledRequestsMetadata.class);
        final PullToRefreshListView customAppfList = (PullToRefreshListView) view.findViewById(R.id.lstview);
        // Null metadata gives an empty adapter list.
        CustomApplicationListArrayAdapterExtension adapterCustomApp = new CustomApplicationListArrayAdapterExtension(activity.getApplicationContext(), scheduledRequestsMetadata == null ? new ArrayList<ModelScheduledRequestsMetadata.CustomApplications>() : scheduledRequestsMetadata.CustomApplications);
        customAppfList.setAdapter(adapterCustomApp);

        // Disabled because this list is not paged or reloaded.
        customAppfList.setMode(PullToRefreshBase.Mode.DISABLED);

        customAppfList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id)
            {
                ModelScheduledRequestsMetadata.CustomApplications itemData = (ModelScheduledRequestsMetadata.CustomApplications) ((ListView) customAppfList.getRefreshableView()).getItemAtPosition(position);
                Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomAppList  onItemClick - :" + itemData.Name + " - itemData.Id:" + itemData.Id);

                // The document dialog is opened before this one is dismissed; that dialog's
                // positive button leads back to this list.
                CustomFieldDataCreateHelper.showAndAddCustomAppDocument(activity, config, ll_customFields, customFieldId, itemData.Id, itemData.Name);

                if (alertDialogCustomApp != null)
                {
                    try
                    {
                        alertDialogCustomApp.dismiss();
                    }
                    catch (Exception e)
                    {

                    }
                }
            }
        });
    }

    /**
     * Shows a paged, refreshable list of the documents of one custom application. Choosing a
     * document, handled in the adapter's ItemViewHolder, adds a chip to the field and closes this
     * dialog; the positive button goes back to the application list. The views and paging live in
     * the static customappdoc_* fields, which this call replaces.
     */
    private static void showAndAddCustomAppDocument(final Activity activity, final Config config, final LinearLayout ll_customFields, final Integer customFieldId, final int customAppId, final String customAppName)
    {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.customapplications_docnamelist, (ViewGroup) activity.findViewById(R.id.lstview));

        // The title joins the documents label and the application name with " - ".
        String dialogTitle = activity.getString(R.string.customapp_documents) + " - " + customAppName;
        final AlertDialog alertDialogDocs = new AlertDialog.Builder(activity)
                .setTitle(dialogTitle)
                .setView(view)
                .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(android.content.DialogInterface dialogInterface, int i)
                    {
                        try
                        {
                            dialogInterface.dismiss();
                        }
                        catch (Exception e)
                        {

                        }
                    }
                })
                .setPositiveButton(R.string.customapp_customapplications, new DialogInterface.OnClickListener()
                {
                    public void onClick(android.content.DialogInterface dialogInterface, int i)
                    {
                        try
                        {
                            // Reopens the application list, then closes this dialog.
                            CustomFieldDataCreateHelper.showCustomAppList(activity, config, ll_customFields, customFieldId);
                            dialogInterface.dismiss();
                        }
                        catch (Exception e)
                        {

                        }
                    }
                })
                .show();

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata scheduledRequestsMetadata = gson.fromJson(config.ScheduledRequestsMetadata(), ModelScheduledRequestsMetadata.class);
        if (scheduledRequestsMetadata != null && scheduledRequestsMetadata.CustomApplications != null && scheduledRequestsMetadata.CustomApplications.size() > 0)
        {
            int customApplicationsCount = scheduledRequestsMetadata.CustomApplications.size();
        }

        // All views are taken from the inflated dialog layout and kept in the static fields used
        // by the task listener and the adapter.
        customappdoc_empty_view = view.findViewById(R.id.empty_view);
        customappdoc_mSwipeRefreshWidget = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        customappdoc_mSwipeRefreshWidget.setColorSchemeResources(R.color.color1, R.color.color2, R.color.color3, R.color.color4);
        // Pull-down reloads page 1 of the same application.
        customappdoc_mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                RunTaskForCustomAppDocList(activity, config, true, customAppId);
            }
        });

        // The list view uses the platform list id inside the dialog layout.
        customappdoc_mRecyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        customappdoc_mRecyclerView.addItemDecoration(new DividerItemDecoration(activity, 1));
        customappdoc_mRecyclerView.setHasFixedSize(false);
        customappdoc_mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter starts with a null list, which its getItemViewType treats as the blank type
        // until the first page arrives. It also gets the field, its id and this dialog so that a
        // tap can add a chip and close it.
        adapterCustomAppDoc = new CustomApplicationDocNamesArrayAdapterExtension(activity, null, ll_customFields, customFieldId, alertDialogDocs);
        customappdoc_mRecyclerView.setAdapter(adapterCustomAppDoc);
        int orientation = activity.getResources().getConfiguration().orientation;

        // Portrait gives a single column and landscape a two-column grid; other orientation values
        // leave the static field as it was.
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
              customappdoc_mLinearLayoutManager = new LinearLayoutManager(activity);
        else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
              customappdoc_mLinearLayoutManager = new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false);

        customappdoc_mRecyclerView.setLayoutManager(customappdoc_mLinearLayoutManager);

        // Near the end of the list it notifies an insert at the current end, where the loading
        // footer sits, then loads the next page when more data is expected.
        customappdoc_mEndlessScrollListener = new RecyclerEndlessOnScrollListener(customappdoc_mLinearLayoutManager)
        {
            @Override
            public void onLoadMore(int current_page)
            {
                Log.d("TEAMGRAM", "CustomFieldDataCreateHelper - showAndAddCustomAppList - RecyclerEndlessOnScrollListener onLoadMore - current_page:" + current_page);
                CustomApplicationDocNamesArrayAdapterExtension adapter = (CustomApplicationDocNamesArrayAdapterExtension) customappdoc_mRecyclerView.getAdapter();
                if (adapter != null)
                {
                    Log.d("TEAMGRAM", "CustomFieldDataCreateHelper - showAndAddCustomAppList -  RecyclerEndlessOnScrollListener onLoadMore - adapter is NOT null. call RunTASK");

                    adapter.notifyItemInserted(adapter.getItemCount());
                    // The flag is unboxed here; it is set by the first load's listener.
                    if (customAppDocmHaveMoreDataToLoad)
                         RunTaskForCustomAppDocList(activity, config, false, customAppId);
                }
                else
                {
                    Log.d("TEAMGRAM", "fProposals - RecyclerEndlessOnScrollListener onLoadMore - adapter is null");
                }
            }
        };

        customappdoc_mRecyclerView.addOnScrollListener(customappdoc_mEndlessScrollListener);

        // The refresh spinner is switched on 100 ms later through a Handler on the current
        // thread's looper, after the first load below has been started.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                customappdoc_mSwipeRefreshWidget.setRefreshing(true);
            }
        }, 100);

        // First load of page 1, with clearing requested.
        RunTaskForCustomAppDocList(activity, config, true, customAppId);
    }
    /**
     * Starts one TaskCustomApplicationDocumentNamesGet for customAppDocListPage of the given
     * application, passing the shared list and adapter. The listener stores the reported page and
     * more-data flag, stops the spinner, and swaps the list for the empty view when a load returns
     * zero items.
     */
    private static void RunTaskForCustomAppDocList(Activity activity, Config config, Boolean clearAdapterToCompleteRefresh, int customAppId)
    {
        Log.d("TEAMGRAM", "CustomFieldDataCreateHelper - RunTaskForCustomAppDocList fired - clearAdapterToCompleteRefresh:" + clearAdapterToCompleteRefresh + " - customAppDocListPage:" + customAppDocListPage);

        TaskCustomApplicationDocumentNamesGet.AsyncListenerCustomAppDocNames customAppDocNames = new TaskCustomApplicationDocumentNamesGet.AsyncListenerCustomAppDocNames()
        {
            @Override
            public void onComplete(int _page, Boolean _mHaveMoreDataToLoad, int _itemscount, List<ModelCustomAppDocNames.CustomAppDocNamesItem> _customAppDocNames)
            {
                Log.d("TEAMGRAM", "CustomFieldDataCreateHelper RunTaskForCustomAppDocList asyncListenerCustomAppDocNames onComplete - _page:" + _page + " - _mHaveMoreDataToLoad:" + _mHaveMoreDataToLoad);
                // The task decides which page comes next.
                customAppDocListPage = _page;
                customAppDocmHaveMoreDataToLoad = _mHaveMoreDataToLoad;

                customappdoc_mSwipeRefreshWidget.setRefreshing(false);
                // Zero items shows the empty view and hides the list's refresh container; any
                // items reverse that.
                if (_itemscount == 0)
                {
                    customappdoc_empty_view.setVisibility(View.VISIBLE);
                    customappdoc_mSwipeRefreshWidget.setVisibility(View.GONE);
                }
                else
                {
                    customappdoc_empty_view.setVisibility(View.GONE);
                    customappdoc_mSwipeRefreshWidget.setVisibility(View.VISIBLE);
                }
            }
        };
        // A refresh restarts from page 1 before the task is built.
        if (clearAdapterToCompleteRefresh)
            customAppDocListPage = 1;

        TaskCustomApplicationDocumentNamesGet task = new TaskCustomApplicationDocumentNamesGet(customAppDocNames, activity, customAppDocListPage, config.PageSize(), customappdoc_mRecyclerView, adapterCustomAppDoc, clearAdapterToCompleteRefresh, customAppId);
        task.execute();

        Log.d("TEAMGRAM", "CustomFieldDataCreateHelper - RunTaskForCustomAppDocList - exiting");
    }

    /**
     * Shows a dialog with a checklist of the account's own users. The checkboxes edit tv_values's
     * tag (a JSON list of entities) directly, and OK turns the names in that tag into the view's
     * text. The list loads at once and again on every pull-down.
     */
    private static void showUserList(Activity activity, TextView tv_values) {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The dialog reuses the assignments layout; its due-date row is hidden below.
        View layout = layoutInflater.inflate(R.layout.notepost_assignments, (ViewGroup) activity.findViewById(R.id.container));

        final PullToRefreshListView fListUsers = layout.findViewById(R.id.lstview);
        // The adapter gets tv_values so each row can read and rewrite its tag.
        final ArrayAdapterExtensionUsers adapterUsers = new ArrayAdapterExtensionUsers(activity.getApplicationContext(), new ArrayList<>(), tv_values);
        fListUsers.setAdapter(adapterUsers);

        // The spinner shows while the first load runs.
        fListUsers.setRefreshing(true);
        TaskOwnIndividualListGet.AsyncListenerOwnInvidividualList asyncListenerOwnInvidividual =
            new TaskOwnIndividualListGet.AsyncListenerOwnInvidividualList()
            {
                @Override
                public void onComplete(ModelOwnIndividualList ownIndividuals) {
                    // Any completion ends the refresh state and stamps the current time as last
                    // update.
                    fListUsers.onRefreshComplete();
                    fListUsers.getLoadingLayoutProxy().setLastUpdatedLabel(DateTime.now().toString());

                    // A null result adds a centred empty-state text next to the list and registers
                    // it as the list's empty view; a non-null result replaces the adapter contents
                    // with its Individuals.
                    if (ownIndividuals == null) {
                        TextView emptyView = new TextView(activity.getApplicationContext());
                        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        emptyView.setText(R.string.empty_ownindividuallist);
                        emptyView.setTextSize(20);
                        emptyView.setTextColor(Color.parseColor("#bababa"));
                        emptyView.setVisibility(View.GONE);
                        emptyView.setGravity(Gravity.CENTER);
                        ((ViewGroup)fListUsers.getParent()).addView(emptyView);
                        fListUsers.setEmptyView(emptyView);
                    }
                    else {
                        adapterUsers.clear();
                        adapterUsers.addAll(ownIndividuals.Individuals);
                    }
                }
            };

        // The same listener and adapter serve the first load and every pull-down reload.
        TaskOwnIndividualListGet taskOwnIndividualListGet = new TaskOwnIndividualListGet(asyncListenerOwnInvidividual, activity, adapterUsers, true);
        taskOwnIndividualListGet.execute();

        fListUsers.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showAssignmentList fListUsers onRefresh fired");

                TaskOwnIndividualListGet taskOwnIndividualListGet = new TaskOwnIndividualListGet(asyncListenerOwnInvidividual, activity, adapterUsers, true);
                taskOwnIndividualListGet.execute();
            }
        });

        // The due-date row of the shared layout is hidden because this dialog only picks users.
        TextView tv_duedate = layout.findViewById(R.id.tv_duedate);
        TextView tv_duedateValue = layout.findViewById(R.id.tv_duedateValue);
        tv_duedate.setVisibility(View.GONE);
        tv_duedateValue.setVisibility(View.GONE);

        // The single button is the negative one labelled OK; there is no cancel, since the
        // checkboxes already changed the tag.
        AlertDialog.Builder alertDialogAssignment = new AlertDialog.Builder(activity)
            .setTitle(R.string.nav_users)
            .setView(layout)
            .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.dismiss();

                        // OK reads back whatever the checkbox handlers wrote. A null or empty tag
                        // leaves the text as it was; otherwise names are joined with ", ", trimmed
                        // and passed through removeLastChar, and an empty result shows the prompt.
                        String assList = "";
                        ModelBasicEntity[] entities = null;
                        if (tv_values.getTag() != null) {
                                entities = gson.fromJson(tv_values.getTag().toString(), ModelBasicEntity[].class);
                        }

                        if (entities != null && entities.length > 0) {
                            for (ModelBasicEntity ass : entities) {
                                    assList += ass.Name +", ";
                            }

                            assList = assList.trim();
                            assList = CommonFunctions.removeLastChar(assList);

                            Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showAssignmentList alertDialogAssignment onClick - assList:" + assList);

                            if (assList.isEmpty())
                                tv_values.setText(R.string.customapp_customfield_user_clicktoselect);
                            else
                                tv_values.setText(assList);
                        }

                    } catch (Exception exassList) { }
                }
            });

        alertDialogAssignment.show();
    }

    /**
     * Asks the fragment for storage permission with the caller's request code, first showing an
     * indefinite snackbar with an OK action when the system says a rationale should be shown. The
     * result reaches the fragment's onRequestPermissionsResult with that code, which must be
     * forwarded to this class.
     */
    public static void requestPermission_WRITE_EXTERNAL_STORAGE(Activity activity, Fragment fragment, final int activityResultCode) {
        if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.d("TEAMGRAM", "CustomFieldDataCreateHelper requestPermission_WRITE_EXTERNAL_STORAGE  shouldShowRequestPermissionRationale: True");
            // Display a SnackBar with a button to request the missing permission.

            KeyboardHelper.hideKeyboard(activity);
            Snackbar.make(activity.findViewById(android.R.id.content), R.string.requestpermission_externalstorage, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Requested only after the user taps OK on the snackbar.
                        fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, activityResultCode);
                    }
                })
                .show();
        }
        else {
            Log.d("TEAMGRAM", "CustomFieldDataCreateHelper requestPermission_WRITE_EXTERNAL_STORAGE  shouldShowRequestPermissionRationale: False");

            // Request the permission. The result will be received in onRequestPermissionsResult().
            fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, activityResultCode);
        }
    }

    /**
     * Same pattern for fine location, always with
     * Constants.REQUEST_CODE_ASK_PERMISSIONS_ACCESS_FINE_LOCATION as request code.
     */
    public static void requestPermission_ACCESS_FINE_LOCATION(Activity activity, Fragment fragment) {
        if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Log.d("TEAMGRAM", "CustomFieldDataCreateHelper requestPermission_ACCESS_FINE_LOCATION  shouldShowRequestPermissionRationale: True");
            // Display a SnackBar with a button to request the missing permission.
            Snackbar.make(activity.findViewById(android.R.id.content), R.string.requestpermission_location, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The request code is fixed, so any location field shares it.
                        fragment.requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, Constants.REQUEST_CODE_ASK_PERMISSIONS_ACCESS_FINE_LOCATION);
                    }
                })
                .show();
        }
        else {
            Log.d("TEAMGRAM", "CustomFieldDataCreateHelper requestPermission_ACCESS_FINE_LOCATION  shouldShowRequestPermissionRationale: False");

            // Request the permission. The result will be received in onRequestPermissionsResult().
            fragment.requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, Constants.REQUEST_CODE_ASK_PERMISSIONS_ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Adds the permission to permissionsList when it is not granted. Returns false only when it is
     * missing and no rationale should be shown; granted permissions, and missing ones with a
     * rationale, return true. For example a permission never asked for returns false, one the user
     * denied once before returns true.
     */
    public static boolean addPermission(Activity activity, Fragment fragment, List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);

            if (!fragment.shouldShowRequestPermissionRationale(permission))
            {
                Log.d("TEAMGRAM", "CustomFieldDataCreateHelper addPermission  shouldShowRequestPermissionRationale: false for permission: " + permission);

                return false;
            }
        }

        return true;
    }

    /**
     * Handles one field's share of an activity result: only attachment fields (type 6) react, and
     * only when requestCode matches one of their three codes and the result is OK. Picked files
     * and pictures are uploaded from their resolved path; a camera photo is first shrunk and saved
     * again as JPEG, then uploaded. The upload result goes to asyncListenerPostAttachment.
     */
    private static void onActivityResultCustomFieldsCustomFieldsAndDatasInternal(int requestCode, int resultCode, Intent data,
                                                                                 Activity activity,
                                                                                 Fragment fragment,
                                                                                 ModelCameraFile cameraFile,
                                                                                 List<ModelCustomFields> customFields,
                                                                                 List<ModelCustomFieldDatas> customFieldDatas,
                                                                                 Boolean forCreate,
                                                                                 int customFieldType, int customFieldOrder, int customField_CustomFieldDataId, int customFieldCustomFieldId,
                                                                                 TaskPostAttachment.AsyncListenerPostAttachment asyncListenerPostAttachment) {
        if (customFieldType == 6) {
            // Request codes are the field order followed by a one-digit action code
            int filemanagerFieldCode = Integer.valueOf(String.valueOf(customFieldOrder) + String.valueOf(1));
            // Example: order 3 gives 31 for any file, 32 for the camera and 33 for pictures, the
            // same codes the row's click listeners used.
            int cameraFileFieldCode = Integer.valueOf(String.valueOf(customFieldOrder) + String.valueOf(2));
            int pickImageCode = Integer.valueOf(String.valueOf(customFieldOrder) + String.valueOf(3));

            // The activity was called for attachment operation
            if (requestCode == filemanagerFieldCode && resultCode == Activity.RESULT_OK) {
                // data must be non-null here. Its Uri is resolved to a file path by
                // CommonFunctions.getPath, falling back to the Uri's own path when that returns
                // null.
                Uri selectedUri = data.getData();

                String filemanagerstring = selectedUri.getPath();

                Log.d("TEAMGRAM", "CustomFieldDataCreateHelper onActivityResultCustomFieldsCustomFieldsAndDatasInternal requestCode: " + requestCode + " - filemanagerstring:" + filemanagerstring + " - customFieldId:" + customFieldCustomFieldId);

                String selectedPath = CommonFunctions.getPath(activity, selectedUri);

                Log.d("TEAMGRAM", "CustomFieldDataCreateHelper onActivityResultCustomFieldsCustomFieldsAndDatasInternal requestCode: " + requestCode + " - filemanagerstring:" + filemanagerstring + " - selectedPath:" + selectedPath);

                if (selectedPath == null) {
                    selectedPath = filemanagerstring;
                }

                // Uploads with both the field id and the field-data id; the listener later
                // receives a grid id and a field-data id from the task.
                new TaskPostAttachment(asyncListenerPostAttachment, activity, selectedPath, customFieldCustomFieldId, customField_CustomFieldDataId).execute();
            }
            // Was this a request to upload a picked image
            else if (requestCode == pickImageCode && resultCode == Activity.RESULT_OK) {
                // Image picks follow the same path resolution and upload as file picks.
                Uri selectedImageUri = data.getData();

                String selectedImagePath = selectedImageUri.getPath();

                String selectedPath = CommonFunctions.getPath(activity, selectedImageUri);

                Log.d("TEAMGRAM", "CustomFieldDataCreateHelper onActivityResultCustomFieldsCustomFieldsAndDatasInternal requestCode: " + requestCode + " - filemanagerstring:" + selectedImagePath + " - selectedImagePath:" + selectedPath);

                if (selectedPath == null) {
                    selectedPath = selectedImagePath;
                }

                new TaskPostAttachment(asyncListenerPostAttachment, activity, selectedPath, customFieldCustomFieldId, customField_CustomFieldDataId).execute();
            }
            // Was this a request to upload a photo taken with the camera
            else if (requestCode == cameraFileFieldCode && resultCode == Activity.RESULT_OK) {
                // Camera photos are read from the file that takePictureIntent stored in
                // cameraFile, so that same object must be passed here.
                File fromCameraFile = cameraFile.CameraFile;

                if (fromCameraFile != null) {
                    // Decoded through decodeSampledBitmapFromFile with 1000 and 700 as the
                    // requested size, compressed as JPEG at quality 90 into memory, then written
                    // back over the original file, so the upload sends the re-encoded image.
                    Bitmap myBitmap = CommonFunctions.decodeSampledBitmapFromFile(fromCameraFile.getAbsolutePath(), 1000, 700);

                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    boolean isCompressed = myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

                    Log.d("TEAMGRAM", "CustomFieldDataCreateHelper onActivityResultCustomFieldsCustomFieldsAndDatasInternal isCompressed: " + isCompressed + " - cameraFile.getPath:" + fromCameraFile.getPath());

                    // Write the bytes in file
                    FileOutputStream fo;
                    try {
                        // Opening the stream truncates the file before the new bytes are written.
                        fo = new FileOutputStream(fromCameraFile);
                        try {
                            fo.write(bytes.toByteArray());

                            Log.d("TEAMGRAM", "CustomFieldDataCreateHelper onActivityResultCustomFieldsCustomFieldsAndDatasInternal requestCode: " + requestCode + " - cameraFile.getPath:" + fromCameraFile.getPath());

                            // Uploads the re-saved photo for this field.
                            new TaskPostAttachment(asyncListenerPostAttachment, activity, fromCameraFile.getPath(), customFieldCustomFieldId).execute();

                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                fo.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                    }
                }
                else
                    Log.d("TEAMGRAM", "CustomFieldDataCreateHelper onActivityResultCustomFieldsCustomFieldsAndDatasInternal requestCode: " + requestCode + " - cameraFile == null");
            }
        }
    }

    /**
     * Public hook for the fragment's onActivityResult on custom-field forms: builds one upload
     * listener and offers the result to every field, so only the attachment field whose codes
     * match reacts. Returns early when the list for the mode is null. forTypeParam is handed to
     * the GridAdapter rebuilt after an upload.
     */
    public static void onActivityResultCustomFieldsCustomFieldsAndDatas(int requestCode, int resultCode, Intent data,
                                                                        Activity activity,
                                                                        Fragment fragment,
                                                                        LinearLayout ll_customFields,
                                                                        ModelCameraFile cameraFile,
                                                                        List<ModelCustomFields> customFields,
                                                                        List<ModelCustomFieldDatas> customFieldDatas,
                                                                        Boolean forCreate,
                                                                        int forTypeParam) {
        Log.d("TEAMGRAM", "CustomFieldDataCreateHelper  onActivityResultCustomFieldsCustomFieldsAndDatas fired. requestCode:" + requestCode + " - resultCode:" + resultCode + " - fragment:" + fragment + " - forCreate:" + forCreate);

        if (forCreate && customFields == null) {
            Log.d("TEAMGRAM", "CustomFieldDataCreateHelper  onActivityResultCustomFieldsCustomFieldsAndDatas fired. requestCode:" + requestCode + " - resultCode:" + resultCode + " - fragment:" + fragment + " - forCreate:" + forCreate + " - customfields null returning...");
            return;
        }
        else if (!forCreate && customFieldDatas == null) {
            Log.d("TEAMGRAM", "CustomFieldDataCreateHelper  onActivityResultCustomFieldsCustomFieldsAndDatas fired. requestCode:" + requestCode + " - resultCode:" + resultCode + " - fragment:" + fragment + " - forCreate:" + forCreate + " - customfielddatas null returning...");
            return;
        }

        // Config is needed for the domain reported with limit events.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        final Config config = new Config(prefs);
        // On a successful upload, each successful attachment is appended to the grid's JSON tag
        // and the grid gets a new adapter built from that list; the save step then reads the
        // attachment ids from the tag. Failed attachments with the storage or file-size limit
        // codes log an analytics event and show a dialog; other failures are only logged.
        TaskPostAttachment.AsyncListenerPostAttachment asyncListenerPostAttachment = new TaskPostAttachment.AsyncListenerPostAttachment() {
            @Override
            public void onComplete(final ModelPostAttachments postAttachments, String selectedPath, Integer gridViewId, final Integer customFieldDataId) {
                if (postAttachments != null) {
                    Crashlytics.log("D", "TEAMGRAM", "CustomFieldDataCreateHelper  onActivityResultCustomFieldsCustomFieldsAndDatas onAttach asyncListenerPostAttachment onComplete - postAttachments.Result:" + postAttachments.Result);

                    // Result false skips every attachment, with nothing shown to the user.
                    if (postAttachments.Result) {
                        Crashlytics.log("D", "TEAMGRAM", "CustomFieldDataCreateHelper  onActivityResultCustomFieldsCustomFieldsAndDatas onAttach asyncListenerPostAttachment onComplete - postAttachments.Attachments.size:" + postAttachments.Attachments.size());

                        for (ModelPostAttachments.AttachmentUploadVo attch : postAttachments.Attachments) {
                            if (attch.Success) {
                                // Content type is guessed from the local file path that was
                                // uploaded.
                                String contentType = CommonFunctions.getMimeType(selectedPath);

                                Crashlytics.log("D", "TEAMGRAM", "CustomFieldDataCreateHelper  onActivityResultCustomFieldsCustomFieldsAndDatas onAttach asyncListenerPostAttachment onComplete. attch.Success == true - attch.FileName: " + attch.FileName + " - customFieldDataId:" + customFieldDataId);

                                // The grid is looked up by the id the task reports inside
                                // ll_customFields.
                                ExpandableHeightGridView gridViewAtt = ll_customFields.findViewById(gridViewId);
                                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

                                // i counts copied items and then indexes the new slot. Example: a
                                // tag with two attachments gives a three-slot array, copies them
                                // to slots 0 and 1, leaves i at 2, and the new attachment goes
                                // into slot 2.
                                int i = 0;
                                ModelCustomFieldDataValueAttachment[] listItemsArray;
                                // A missing grid or tag starts a one-slot list holding only the
                                // new attachment.
                                if (gridViewAtt != null && gridViewAtt.getTag() != null) {
                                    ModelCustomFieldDataValueAttachment[] listItems = gson.fromJson(gridViewAtt.getTag().toString(), ModelCustomFieldDataValueAttachment[].class);

                                    if (listItems != null) {
                                        listItemsArray = new ModelCustomFieldDataValueAttachment[listItems.length + 1];
                                        for (int j = 0; j < listItems.length; j++, i++)
                                            listItemsArray[i] = listItems[j];
                                    }
                                    else
                                        listItemsArray = new ModelCustomFieldDataValueAttachment[1];
                                }
                                else {
                                    Crashlytics.log("D", "TEAMGRAM", "CustomFieldDataCreateHelper  onActivityResultCustomFieldsCustomFieldsAndDatas onAttach asyncListenerPostAttachment onComplete. gridViewAtt.getTag() == null");

                                    listItemsArray = new ModelCustomFieldDataValueAttachment[1];
                                }

                                ModelCustomFieldDataValueAttachment[] latestAtts = new ModelCustomFieldDataValueAttachment[1];
                                latestAtts[0] = new ModelCustomFieldDataValueAttachment();
                                latestAtts[0].Id = attch.Id;
                                latestAtts[0].FileName = attch.FileName;
                                latestAtts[0].Url = attch.Url;
                                latestAtts[0].ContentType = contentType;
                                // The size is recorded as 0; only id, name, Url and content type
                                // come from the upload.
                                latestAtts[0].ContentSize = 0;

                                listItemsArray[i] = latestAtts[0];

                                if (gridViewAtt != null) {
                                    // The tag is rewritten before the adapter is rebuilt, so later
                                    // uploads append to this list instead of replacing it.
                                    gridViewAtt.setTag(gson.toJson(listItemsArray));

                                    Crashlytics.log("D", "TEAMGRAM", "CustomFieldDataCreateHelper  onActivityResultCustomFieldsCustomFieldsAndDatas onAttach asyncListenerPostAttachment onComplete - customFieldDataId: " + customFieldDataId + " - setTag:" + gson.toJson(listItemsArray));

                                    // The grid adapter is rebuilt from the full list so the new
                                    // cell appears.
                                    GridAdapter gridAdapter = new GridAdapter(activity, true, customFieldDataId, listItemsArray, gridViewAtt, forTypeParam);
                                    gridAdapter.setListItems(listItemsArray);

                                    gridViewAtt.setAdapter(gridAdapter);
                                }
                            }
                            else {
                                Log.d("TEAMGRAM", "CustomFieldDataCreateHelper  onActivityResultCustomFieldsCustomFieldsAndDatas onAttach asyncListenerPostAttachment onComplete. attch.Success == false - attch.MessageCode: " + attch.MessageCode);

                                // Limit codes are matched against the ExceptionTypes values.
                                if (attch.MessageCode == CommonFunctions.ExceptionTypes.MaxStorageExceeded.getValue()) {
                                    // The analytics event carries the selected domain as action
                                    // and the limit name as label.
                                    MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                                        .setCategory("LimitException")
                                        .setAction(config.SelectedDomain())
                                        .setLabel("MaxStorageExceeded")
                                        .build());

                                    // Informs the user that the storage limit is exceeded; OK only
                                    // closes the dialog.
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity)
                                        .setTitle(R.string.gopremium)
                                        .setMessage(R.string.note_maxstorage_exceeded)
                                        .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    dialog.dismiss();
                                                } catch (Exception e) {
                                                }
                                            }
                                        });

                                    alertDialog.show();
                                }
                                else if (attch.MessageCode == CommonFunctions.ExceptionTypes.MaxFileSizeExceeded.getValue()) {
                                    // Same event and dialog pattern for the file-size limit.
                                    MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                                        .setCategory("LimitException")
                                        .setAction(config.SelectedDomain())
                                        .setLabel("MaxFileSizeExceeded")
                                        .build());

                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity)
                                        .setTitle(R.string.gopremium)
                                        .setMessage(R.string.note_maxfilesize_exceeded)
                                        .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    dialog.dismiss();
                                                } catch (Exception e) {
                                                }
                                            }
                                        });

                                    alertDialog.show();
                                }
                            }
                        }
                    }
                }
                else
                    Log.d("TEAMGRAM", "CustomFieldDataCreateHelper  onActivityResultCustomFieldsCustomFieldsAndDatas onAttach asyncListenerPostAttachment onComplete - postAttachments:" + postAttachments);
            }
        };

        // Create forms pass the definition id as both data id and field id; edit forms pass the
        // stored data id and its field id, with the Order set by showCustomFieldDataRows.
        if (forCreate) {
            for (ModelCustomFields customField : customFields) {
                onActivityResultCustomFieldsCustomFieldsAndDatasInternal(requestCode, resultCode, data, activity, fragment, cameraFile, customFields, customFieldDatas, forCreate, customField.Type, customField.Order, customField.Id, customField.Id, asyncListenerPostAttachment);
            }
        }
        else {
            for (ModelCustomFieldDatas customFieldData : customFieldDatas) {
                onActivityResultCustomFieldsCustomFieldsAndDatasInternal(requestCode, resultCode, data, activity, fragment, cameraFile, customFields, customFieldDatas, forCreate, customFieldData.CustomFieldType, customFieldData.Order, customFieldData.Id, customFieldData.CustomFieldId, asyncListenerPostAttachment);
            }
        }
    }

	/**
	 * Handles results of the barcode screen started by showAndAddBarcode. A product scan searches
	 * products by the scanned text and adds the first hit as a chip to the view named by the
	 * "customFieldId" extra; a text scan writes the scanned text into the EditText with that id.
	 * Unsuccessful results only log.
	 */
	public static void onActivityResultCustomFieldsBarcodeReader(int requestCode, int resultCode, Intent data, LinearLayout llCustomFieldsHolder) {
		// barcode scanned for a relation field
		if (requestCode == Constants.RC_BARCODE_CAPTURE_CUSTOMFIELD_PRODUCT) {
			// handle barcode result
			if (resultCode == CommonStatusCodes.SUCCESS) {
				if (data != null) {
					// The scanner returns the barcode under the "Barcode" extra.
					Barcode barcode = data.getParcelableExtra("Barcode");

					// Defaults to 0 when the extra is missing.
					int customFieldValuesId = data.getIntExtra("customFieldId", 0);
					final ContactsCompletionView tv_values = (ContactsCompletionView) llCustomFieldsHolder.findViewById(customFieldValuesId);
					AdapterUpdaterTaskProductFromSKU.AsyncListenerSKUSearch loadFromBarcodeInterface = new AdapterUpdaterTaskProductFromSKU.AsyncListenerSKUSearch() {
						@Override
						public void onComplete(Boolean success, List<ModelQuickSearchResultsResult> qsrItems) {
							// On success the first result becomes the chip; its input text is
							// passed as the last chip argument.
							if (success) {
								ModelRelationChips modelRelationChips = new ModelRelationChips(
										false, "related", qsrItems.get(0).id, qsrItems.get(0).name, "",
										qsrItems.get(0).type,"", qsrItems.get(0)._inputtext);
								tv_values.addObject(modelRelationChips);
							}
						}
					};
					// The scanned text is wrapped in double quotes before the search, e.g. 4006381
					// becomes "4006381" with quotes. AuthImageDownloader.context is used as the
					// task's Context.
					new AdapterUpdaterTaskProductFromSKU(loadFromBarcodeInterface, AuthImageDownloader.context, "\"" + barcode.displayValue + "\"").execute();
					Log.d("TEAMGRAM", "fCustomAppCreate onActivityResult requestCode:" + requestCode + " - resultCode:" + resultCode + " - barcode.displayValue:" + barcode.displayValue);
				} else {
					Log.e("TEAMGRAM", "fCustomAppCreate onActivityResult requestCode:" + requestCode + " - resultCode:" + resultCode + " - barcode failed.");
				}
			} else {
				Log.e("TEAMGRAM", "fCustomAppCreate onActivityResult requestCode:" + requestCode + " - resultCode:" + resultCode + " - barcode failed. errorcode: " + CommonStatusCodes.getStatusCodeString(resultCode));
			}
		}
		// barcode scanned for a text field
		if (requestCode == Constants.RC_BARCODE_CAPTURE_CUSTOMFIELD_STRING_DIGIT) {
			// handle barcode result
			if (resultCode == CommonStatusCodes.SUCCESS) {
				if (data != null) {
					Barcode barcode = data.getParcelableExtra("Barcode");

					int customFieldValuesId = data.getIntExtra("customFieldId", 0);
					// The view with the scanned field id must be an EditText, which holds for the
					// text and integer rows that show the scan link.
					final EditText tv_values = (EditText) llCustomFieldsHolder.findViewById(customFieldValuesId);
					tv_values.setText(barcode.displayValue);
					Log.d("TEAMGRAM", "fCustomAppCreate onActivityResult requestCode:" + requestCode + " - resultCode:" + resultCode + " - barcode.displayValue:" + barcode.displayValue);
				} else {
					Log.e("TEAMGRAM", "fCustomAppCreate onActivityResult requestCode:" + requestCode + " - resultCode:" + resultCode + " - barcode failed.");
				}
			} else {
				Log.e("TEAMGRAM", "fCustomAppCreate onActivityResult requestCode:" + requestCode + " - resultCode:" + resultCode + " - barcode failed. errorcode: " + CommonStatusCodes.getStatusCodeString(resultCode));
			}
		}

	}

	/**
	 * Profile-picture flow with fixed codes: 6 is a picked image and 5 a camera photo. Both open a
	 * square UCrop that writes over its source; the crop result (UCrop.REQUEST_CROP) stores the
	 * cropped path in modelCameraFileProfilePic and shows it in iv_picture. Crop errors show a
	 * snackbar.
	 */
	public static void onActivityResultProfilePic(int requestCode, int resultCode, Intent data, Activity activity, Fragment fragment, ModelCameraFile modelCameraFileProfilePic, ImageView iv_picture, int defaultres) {
		Log.d("TEAMGRAM", "CustomFieldDataCreateHelper  onActivityResultProfilePic fired. requestCode:" + requestCode + " - resultCode:" + resultCode + " - fragment:" + fragment + " - modelCameraFileProfilePic:" + modelCameraFileProfilePic);

		// picture chosen from the file manager
		if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
			// data must be non-null for the pick code.
			Uri selectedImageUri = data.getData();

			String filemanagerstring = selectedImageUri.getPath();
			String selectedImagePath = CommonFunctions.getPath(activity, selectedImageUri);
			Log.d("TEAMGRAM", "CustomFieldDataCreateHelper  onActivityResultProfilePic requestCode: " + requestCode + " - filemanagerstring:" + filemanagerstring + " - selectedImagePath:" + selectedImagePath);
			UCrop.Options options = new UCrop.Options();
			options.setShowCropGrid(true);
			options.setShowCropFrame(true);
			if (selectedImagePath != null) {
				UCrop.of(Uri.parse(new File("file:///" + selectedImagePath).toString()), Uri.parse(new File("file:///" + selectedImagePath).toString()))
						.withAspectRatio(1, 1)
						.withOptions(options)
						.start(activity, fragment);
			} else {
				UCrop.of(selectedImageUri, selectedImageUri)
						.withAspectRatio(1, 1)
						.withOptions(options)
						.start(activity, fragment);
			}
		}
		// picture taken with the camera
		if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
			// The camera photo is read from the file stored by takePictureIntent.
			File cameraFile = modelCameraFileProfilePic.CameraFile;
			if (cameraFile != null) {
				// Shrunk and saved again as JPEG at quality 90, as for attachment photos, before
				// cropping.
				Bitmap bitmap = CommonFunctions.decodeSampledBitmapFromFile(cameraFile.getAbsolutePath(), 1000, 700);
				ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();
				boolean isCompressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayStream);
				Log.d("TEAMGRAM", "CustomFieldDataCreateHelper  onActivityResultProfilePic isCompressed: " + isCompressed + " - cameraFilePP.getPath:" + cameraFile.getPath());
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(cameraFile);
					try {
						fos.write(byteArrayStream.toByteArray());
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper  onActivityResultProfilePic requestCode: " + requestCode + " - cameraFilePP.getPath:" + cameraFile.getPath());

						UCrop.Options options = new UCrop.Options();
						options.setShowCropGrid(true);
						options.setShowCropFrame(true);
						// The crop runs on the re-saved file and writes its output back to it.
						UCrop.of(Uri.parse(new File("file:///" + cameraFile.getPath()).toString()), Uri.parse(new File("file:///" + cameraFile.getPath()).toString()))
								.withAspectRatio(1, 1)
								.withOptions(options)
								.start(activity, fragment);
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				Log.d("TEAMGRAM", "CustomFieldDataCreateHelper  onActivityResultProfilePic requestCode: " + requestCode + " - cameraFile == null");
			}
		}

		if (requestCode == UCrop.REQUEST_CROP) {
			if (resultCode == Activity.RESULT_OK) {
				// The cropped image's Uri comes from the crop result Intent.
				Uri mImageUri = UCrop.getOutput(data);
				Log.d("TEAMGRAM", "CustomFieldDataCreateHelper  onActivityResultProfilePic requestCode: " + requestCode + " - mImageUri:" + mImageUri);
				if (modelCameraFileProfilePic == null) modelCameraFileProfilePic = new ModelCameraFile();
				modelCameraFileProfilePic.CameraFilePath = mImageUri.getPath();
				// CopyProfilePicture is cleared once a cropped picture is chosen, and
				// CameraFilePath points at the crop output.
				modelCameraFileProfilePic.CopyProfilePicture = false;
				String imagePath = null;
				if (mImageUri != null) imagePath = mImageUri.getPath();

				// Shows the picture and keeps its path in the view's tag.
				prepareSelectedPicture(imagePath, iv_picture, defaultres);

			} else if (resultCode == UCrop.RESULT_ERROR) {
				// Shows the crop error's message when there is one, or a generic error text.
				final Throwable cropError = UCrop.getError(data);
				if (cropError != null) {
					Log.e("TEAMGRAM", "CustomFieldDataCreateHelper  onActivityResultProfilePic handleCropError: ", cropError);
					Snackbar.make(activity.findViewById(android.R.id.content), cropError.getMessage(), Snackbar.LENGTH_LONG).show();
				} else {
					Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.unexpected_error), Snackbar.LENGTH_LONG).show();
				}
			}
		}
	}

	public static void prepareSelectedPicture(String imagePath, ImageView iv_picture, int defaultres) {

		iv_picture.setTag(imagePath);
		if (imagePath == null || imagePath.isEmpty()) {
			iv_picture.setImageResource(defaultres);
			iv_picture.setTag(null);

		} else {

			//display selected picture
			ImageLoader.getInstance().displayImage("file:///" + imagePath, iv_picture, MyApplication.getDisplayImageOptionsStubFile());
		}
	}

	/**
	 * Permission result for one attachment field: rebuilds that field's three codes from its order
	 * and, on a match, relaunches the action the permission was asked for, or shows a snackbar
	 * whose action opens the app's system settings when access was denied.
	 */
	private static void onRequestPermissionsResultInternal(int requestCode, String[] permissions, int[] grantResults, final Activity activity, final Fragment fragment, ModelCameraFile modelCameraFileProfilePic, int customFieldType, int order) {
		// image custom field
		if (customFieldType == 6) {
			// request codes are the field order followed by the action digit
			int REQUEST_CHOOSE_PIC_REQUESTCODE = Integer.valueOf(String.valueOf(order) + String.valueOf(1));
			int REQUEST_TAKE_PHOTO_REQUESTCODE = Integer.valueOf(String.valueOf(order) + String.valueOf(2));
			int REQUEST_CHOOSE_FIEL_REQUESTCODE = Integer.valueOf(String.valueOf(order) + String.valueOf(3));

			// Digit 1 reopens the chooser for any file type and digit 3 the image chooser; only
			// the first grant result is checked.
			if (REQUEST_CHOOSE_PIC_REQUESTCODE == requestCode) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.d("TEAMGRAM", "CustomFieldDataCreateHelper onRequestPermissionsResultInternal " + "IMAGE WRITE_EXTERNAL_STORAGE PERMISSION_GRANTED");
					choosePictureIntent(fragment, "*/*", activity.getString(R.string.note_choosepicture), REQUEST_CHOOSE_PIC_REQUESTCODE);
				} else {
					Log.d("TEAMGRAM", "CustomFieldDataCreateHelper onRequestPermissionsResultInternal " + "IMAGE WRITE_EXTERNAL_STORAGE PERMISSION_DENIED");
					KeyboardHelper.hideKeyboard(activity);
					Snackbar.make(activity.findViewById(android.R.id.content), R.string.requestpermission_denied, Snackbar.LENGTH_LONG)
							.setAction(R.string.requestpermission_enablenow, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The settings Intent opens this app's detail page with a
									// new-task flag.
									Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
											Uri.parse("package:" + fragment.getContext().getPackageName()));
									intent.addCategory(Intent.CATEGORY_DEFAULT);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									activity.startActivity(intent);
								}
							})
							.show();
				}
			}
			if (REQUEST_CHOOSE_FIEL_REQUESTCODE == requestCode) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.d("TEAMGRAM", "CustomFieldDataCreateHelper onRequestPermissionsResultInternal " + "FILE WRITE_EXTERNAL_STORAGE PERMISSION_GRANTED");
					choosePictureIntent(fragment, "image/*", activity.getString(R.string.note_choosefile), REQUEST_CHOOSE_FIEL_REQUESTCODE);
				} else {
					Log.d("TEAMGRAM", "CustomFieldDataCreateHelper onRequestPermissionsResultInternal " + "FILE WRITE_EXTERNAL_STORAGE PERMISSION_DENIED");
					KeyboardHelper.hideKeyboard(activity);
					Snackbar.make(activity.findViewById(android.R.id.content), R.string.requestpermission_denied, Snackbar.LENGTH_LONG)
							.setAction(R.string.requestpermission_enablenow, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
											Uri.parse("package:" + fragment.getContext().getPackageName()));
									intent.addCategory(Intent.CATEGORY_DEFAULT);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									activity.startActivity(intent);
								}
							})
							.show();
				}
			}

			if (REQUEST_TAKE_PHOTO_REQUESTCODE == requestCode) {
				// Both permissions start as granted and are overwritten by the results, so a
				// request that listed only one of them is judged on that one alone. Example:
				// permissions [CAMERA] with grants [DENIED] shows only the camera snackbar.
				Map<String, Integer> perms = new HashMap<>();
				// Initial
				perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
				perms.put(android.Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
				// Fill with results
				for (int i = 0; i < permissions.length; i++)
					perms.put(permissions[i], grantResults[i]);
				if (perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
						&& perms.get(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
					// All Permissions Granted
					Log.d("TEAMGRAM", "CustomFieldDataCreateHelper onRequestPermissionsResultInternal " + "CAMERA PERMISSION_GRANTED");
					// modelCameraFileProfilePic receives the new photo file for this field.
					takePictureIntent(activity, fragment, REQUEST_TAKE_PHOTO_REQUESTCODE, modelCameraFileProfilePic);

				} else {
					// Each denied permission shows its own snackbar, so a double denial shows two
					// in a row.
					if (perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper onRequestPermissionsResultInternal " + "WRITE_EXTERNAL_STORAGE PERMISSION_DENIED");
						KeyboardHelper.hideKeyboard(activity);
						Snackbar.make(activity.findViewById(android.R.id.content), R.string.requestpermission_denied, Snackbar.LENGTH_LONG)
								.setAction(R.string.requestpermission_enablenow, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
												Uri.parse("package:" + fragment.getContext().getPackageName()));
										intent.addCategory(Intent.CATEGORY_DEFAULT);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										activity.startActivity(intent);
									}
								})
								.show();
					}
					if (perms.get(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper onRequestPermissionsResultInternal " + "CAMERA PERMISSION_DENIED");
						KeyboardHelper.hideKeyboard(activity);
						Snackbar.make(activity.findViewById(android.R.id.content), R.string.requestpermission_denied, Snackbar.LENGTH_LONG)
								.setAction(R.string.requestpermission_enablenow, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
												Uri.parse("package:" + fragment.getContext().getPackageName()));
										intent.addCategory(Intent.CATEGORY_DEFAULT);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										activity.startActivity(intent);
									}
								})
								.show();
					}

				}
			}
		}
	}

	/**
	 * Offers a permission result to every stored field value, using the Order set by
	 * showCustomFieldDataRows; only an attachment field with a matching code reacts. Does nothing
	 * when the list is null.
	 */
	public static void onRequestPermissionsResultForEdit(int requestCode, String[] permissions, int[] grantResults, final Activity activity, final Fragment fragment, ModelCameraFile modelCameraFileProfilePic, List<ModelCustomFieldDatas> customFieldDatas) {
		Log.d("TEAMGRAM", "CustomFieldDataCreateHelper onRequestPermissionsResultForEdit requestCode:" + requestCode);
		if (customFieldDatas == null) {
			Log.e("TEAMGRAM", "CustomFieldDataCreateHelper onRequestPermissionsResultForEdit customFieldDatas == null");
			return;
		}
		for (ModelCustomFieldDatas customFieldData :
				customFieldDatas) {
			onRequestPermissionsResultInternal(requestCode, permissions, grantResults,
					activity, fragment, modelCameraFileProfilePic,
					customFieldData.CustomFieldType, customFieldData.Order);
		}
	}

	/**
	 * Same for a create form, using each definition's Type and Order.
	 */
	public static void onRequestPermissionsResultForCreate(int requestCode, String[] permissions, int[] grantResults, final Activity activity, final Fragment fragment, ModelCameraFile modelCameraFileProfilePic, List<ModelCustomFields> customFields) {
		Log.d("TEAMGRAM", "CustomFieldDataCreateHelper onRequestPermissionsResultForCreate requestCode:" + requestCode);
		if (customFields == null) {
			Log.e("TEAMGRAM", "CustomFieldDataCreateHelper onRequestPermissionsResultForEdit customFields == null");
			return;
		}
		for (ModelCustomFields customFieldData :
				customFields) {
			onRequestPermissionsResultInternal(requestCode, permissions, grantResults,
					activity, fragment, modelCameraFileProfilePic,
					customFieldData.Type, customFieldData.Order);
		}
	}

	/**
	 * Codes 6 (storage for picking) and 5 (camera plus storage) mirror onActivityResultProfilePic;
	 * a grant restarts the chooser or the camera with the same code, and a denial shows the
	 * settings snackbar.
	 */
	public static void onRequestPermissionsResultProfilePic(int requestCode, String[] permissions, int[] grantResults, final Activity activity, final Fragment fragment, ModelCameraFile modelCameraFileProfilePic) {
		Log.d("TEAMGRAM", "CustomFieldDataCreateHelper onRequestPermissionsResultProfilePic requestCode:" + requestCode);
		// Check for the file manager request
		if (6 == requestCode) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Log.d("TEAMGRAM", "CustomFieldDataCreateHelper onRequestPermissionsResultProfilePic " + "FILE WRITE_EXTERNAL_STORAGE PERMISSION_GRANTED");
				choosePictureIntent(fragment, "image/*", activity.getString(R.string.note_choosefile), 6);
			} else {
				Log.d("TEAMGRAM", "CustomFieldDataCreateHelper onRequestPermissionsResultProfilePic " + "FILE WRITE_EXTERNAL_STORAGE PERMISSION_DENIED");
				KeyboardHelper.hideKeyboard(activity);
				Snackbar.make(activity.findViewById(android.R.id.content), R.string.requestpermission_denied, Snackbar.LENGTH_LONG)
						.setAction(R.string.requestpermission_enablenow, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
										Uri.parse("package:" + fragment.getContext().getPackageName()));
								intent.addCategory(Intent.CATEGORY_DEFAULT);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								activity.startActivity(intent);
							}
						})
						.show();
			}

		}
		// Check for the camera request
		if (5 == requestCode) {
			// As for attachment photos, permissions missing from the result count as granted.
			Map<String, Integer> perms = new HashMap<>();
			// Initial
			perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
			perms.put(android.Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
			// Fill with results
			for (int i = 0; i < permissions.length; i++)
				perms.put(permissions[i], grantResults[i]);
			if (perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
					&& perms.get(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				// All Permissions Granted
				Log.d("TEAMGRAM", "CustomFieldDataCreateHelper onRequestPermissionsResultProfilePic " + "CAMERA PERMISSION_GRANTED");
				// Starts the camera with code 5 so that onActivityResultProfilePic handles the
				// photo.
				takePictureIntent(activity, fragment, 5, modelCameraFileProfilePic);


			} else {
				if (perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					Log.d("TEAMGRAM", "CustomFieldDataCreateHelper onRequestPermissionsResultProfilePic " + "WRITE_EXTERNAL_STORAGE PERMISSION_DENIED");
					KeyboardHelper.hideKeyboard(activity);
					Snackbar.make(activity.findViewById(android.R.id.content), R.string.requestpermission_denied, Snackbar.LENGTH_LONG)
							.setAction(R.string.requestpermission_enablenow, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
											Uri.parse("package:" + fragment.getContext().getPackageName()));
									intent.addCategory(Intent.CATEGORY_DEFAULT);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									activity.startActivity(intent);
								}
							})
							.show();
				}
				if (perms.get(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					Log.d("TEAMGRAM", "CustomFieldDataCreateHelper onRequestPermissionsResultProfilePic " + "CAMERA PERMISSION_DENIED");
					KeyboardHelper.hideKeyboard(activity);
					Snackbar.make(activity.findViewById(android.R.id.content), R.string.requestpermission_denied, Snackbar.LENGTH_LONG)
							.setAction(R.string.requestpermission_enablenow, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
											Uri.parse("package:" + fragment.getContext().getPackageName()));
									intent.addCategory(Intent.CATEGORY_DEFAULT);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									activity.startActivity(intent);
								}
							})
							.show();
				}

			}

		}
	}

	// Reads the value of one custom field from its view and adds it to lisCustomField; returns true on a validation error.
	private static Boolean preparaCustomFieldDatasToSaveInternal(Activity context, LinearLayout ll_customfields, List<ModelCustomFieldDataEditVo> lisCustomField, int customFieldType, Boolean isRequired, int fieldId) {
		// error is what the method returns; a failing field also marks its own view with an error
		// text.
		Boolean error=false;
		ModelCustomFieldDataEditVo fieldValue;
		// A null required flag counts as not required.
		if (isRequired==null) {
			isRequired=false;
		}
		
		if (customFieldType==19) { // always saved as "True"
			// Type 19 has no editor, so the value is added without looking up any view.
			fieldValue = new ModelCustomFieldDataEditVo();
			fieldValue.CustomFieldId=fieldId;
			fieldValue.Value="True";
			lisCustomField.add(fieldValue);
		}
		else if (customFieldType==0 || customFieldType==1 || customFieldType==2 || customFieldType==13) { 			
			// Text, multi-line, decimal and integer editors are read as typed text; a non-required
			// field is saved even when empty, as an empty string.
			EditText et = (EditText) ll_customfields.findViewById(fieldId);
			
			if (!isRequired) {
				fieldValue = new ModelCustomFieldDataEditVo();
				fieldValue.CustomFieldId=fieldId;				
				fieldValue.Value=et.getText().toString();
				
				lisCustomField.add(fieldValue);
			}
			else {
				// A required field is saved only when its text is not empty; otherwise it gets the
				// required-field mark.
				if (!et.getText().toString().isEmpty()) {
					et.setError(null);
					fieldValue = new ModelCustomFieldDataEditVo();
					fieldValue.CustomFieldId=fieldId;				
					fieldValue.Value=et.getText().toString();
					
					lisCustomField.add(fieldValue);
				}
				else {
					et.setError(context.getString(R.string.customapp_requiredfield));
					error=true;
				}			
			}
				
			
			// Only plain text (type 0) has the 255-character check, and it runs after the value
			// was already added to the list, so the caller must look at the returned flag.
			if (customFieldType==0) {
				if (et.getText().toString().length()>255) {
					et.setError(context.getString(R.string.customapp_maxlength255));
					error=true;
				}	
			}			
		}	
		else if (customFieldType==3 || customFieldType==4 || customFieldType==17) { // value kept in the view's tag
			// Date, date-time and location fields keep their value in the tag, not the text. A
			// cleared or never-set field has a null tag, which a non-required field saves with
			// Value left unset.
			TextView et = (TextView) ll_customfields.findViewById(fieldId);
			
			if (!isRequired) {
				fieldValue = new ModelCustomFieldDataEditVo();
				fieldValue.CustomFieldId=fieldId;
				if (et.getTag()!=null) {				
					fieldValue.Value=et.getTag().toString();
				}
				
				lisCustomField.add(fieldValue);
			}
			else {
				if (et.getTag()!=null) {
					// An empty tag string also counts as missing for a required field.
					if (!et.getTag().toString().isEmpty()) {
						et.setError(null);
						fieldValue = new ModelCustomFieldDataEditVo();
						fieldValue.CustomFieldId=fieldId;				
						fieldValue.Value=et.getTag().toString();
						
						lisCustomField.add(fieldValue);
					}
					else {
						et.setError(context.getString(R.string.customapp_requiredfield));
						error=true;	
					}				
				}
				else {
					et.setError(context.getString(R.string.customapp_requiredfield));
					error=true;	
				}
			}

		}	
		else if (customFieldType==5) {
			Log.d("TEAMGRAM", "CustomFieldDataCreateHelper - preparaCustomFieldDatasToSaveInternal - customFieldData.customFieldType:5 - customFieldData.id:" + fieldId);
			// The spinner is found by the field id given to it when the row was built.
			Spinner sp = (Spinner) ll_customfields.findViewById(fieldId);
			
			if (!isRequired) {
				// The "choose" prompt text is mapped to null, so no selection saves a null Value.
				// The check compares the localized string, so an option with the same text would
				// count as no selection.
				String val = sp.getSelectedItem().toString();
				Log.d("TEAMGRAM", "CustomFieldDataCreateHelper - preparaCustomFieldDatasToSaveInternal - customFieldData.customFieldType:5 - val:" + val);
				if (val.equals(context.getString(R.string.choose))) {
					val=null;
				}
			
				fieldValue = new ModelCustomFieldDataEditVo();
				fieldValue.CustomFieldId=fieldId;				
				fieldValue.Value=val;

				lisCustomField.add(fieldValue);
			}
			else {
				if (!sp.getSelectedItem().toString().equals(context.getString(R.string.choose))) {
					MyAdapter adapter = (MyAdapter) sp.getAdapter();
					// Errors for spinners are shown on the selected item's TextView through
					// MyAdapter.setError, which finds it by its fixed id.
					adapter.setError(sp.getSelectedView(), null);
					
					fieldValue = new ModelCustomFieldDataEditVo();
					fieldValue.CustomFieldId=fieldId;				
					fieldValue.Value=sp.getSelectedItem().toString();
					
					lisCustomField.add(fieldValue);
				}
				else {
					MyAdapter adapter = (MyAdapter) sp.getAdapter();
					adapter.setError(sp.getSelectedView(), context.getString(R.string.customapp_requiredfield));	
					error=true;
				}
			}							
		} 
		else if (customFieldType==6) {
			Log.d("TEAMGRAM", "CustomFieldDataCreateHelper - preparaCustomFieldDatasToSaveInternal - customFieldData.customFieldType:6 - customFieldData.id:" + fieldId);
			// The grid's tag holds the JSON attachment list; its ids are joined with commas, e.g.
			// attachments 11 and 12 give "11,12," before removeLastChar.
			ExpandableHeightGridView gv_values = (ExpandableHeightGridView) ll_customfields.findViewById(fieldId);
			TextView tv_values = (TextView) ll_customfields.findViewById(Integer.valueOf("1"+String.valueOf(fieldId))); // crea l'id del label  della grid view per metterci errore
					
			if (!isRequired) {
				String val = "";
				// A missing tag saves an empty string for a non-required attachment field.
				if (gv_values.getTag()!=null) {
					ModelCustomFieldDataValueAttachment[] att = gson.fromJson(gv_values.getTag().toString(), ModelCustomFieldDataValueAttachment[].class);
						
					if (att!=null) {
						for (ModelCustomFieldDataValueAttachment a : att) {
							val += a.Id + ",";
						}
						
						val = CommonFunctions.removeLastChar(val);
					}					
				}
				
				fieldValue = new ModelCustomFieldDataEditVo();
				fieldValue.CustomFieldId=fieldId;				
				fieldValue.Value=val;

				lisCustomField.add(fieldValue);				
			}
			else {
				if (gv_values.getTag()!=null) {
					ModelCustomFieldDataValueAttachment[] att = gson.fromJson(gv_values.getTag().toString(), ModelCustomFieldDataValueAttachment[].class);
					
					// A required field needs at least one attachment; "[]" or a missing tag marks
					// the label with the error.
					if (att!=null && att.length != 0) {
						String val = "";
						for (ModelCustomFieldDataValueAttachment a : att) {
							val += a.Id + ",";
						}
						
						val = CommonFunctions.removeLastChar(val);
						
						tv_values.setError(null);
						
						fieldValue = new ModelCustomFieldDataEditVo();
						fieldValue.CustomFieldId=fieldId;				
						fieldValue.Value=val;

						lisCustomField.add(fieldValue);						
					}
					else {
						tv_values.setError(context.getString(R.string.customapp_requiredfield));	
						error=true;
					}
				}
				else {
					tv_values.setError(context.getString(R.string.customapp_requiredfield));	
					error=true;
				}				
			}			
		}
		else if (customFieldType==7
				|| customFieldType==8
				|| customFieldType==10
				|| customFieldType==11
				|| customFieldType==12
				|| customFieldType==15
				|| customFieldType==16
				|| customFieldType==18
				|| customFieldType==20
				|| customFieldType==21) {
				// relation fields: the selected chips are kept as JSON in the view's tag
				
			ContactsCompletionView ctv = (ContactsCompletionView) ll_customfields.findViewById(fieldId);						
			
			// The tag may be JSON of chips, "" or null; "" and null both parse to no chips.
			ModelRelationChips[] selCompleteValues=null;
			if (ctv.getTag()!=null) {
				selCompleteValues = gson.fromJson(ctv.getTag().toString(), ModelRelationChips[].class);
								
			} else {
				Log.d("TEAMGRAM", "CustomFieldDataCreateHelper preparaCustomFieldDatasToSaveInternal - customFieldType:" + customFieldType + " - tv_values.getTag() == null");
			}
			
			
			if (!isRequired) {
				fieldValue = new ModelCustomFieldDataEditVo();
				fieldValue.CustomFieldId=fieldId;				

				// Chip ids are joined with commas, e.g. chips 5 and 9 give "5,9". With no chips a
				// non-required field is still added, with Value left unset.
				if (selCompleteValues!=null && selCompleteValues.length>0) {														
					fieldValue.Value="";
					for (ModelRelationChips v : selCompleteValues) {
						fieldValue.Value+=v.getId()+",";
					}
					
					if (!fieldValue.Value.isEmpty()) {
						fieldValue.Value=CommonFunctions.removeLastChar(fieldValue.Value);
					}				

					Log.d("TEAMGRAM", "CustomFieldDataCreateHelper preparaCustomFieldDatasToSaveInternal - customFieldType:" + customFieldType + " - fieldValue.Value:" + fieldValue.Value);
				} else {
					Log.d("TEAMGRAM", "CustomFieldDataCreateHelper preparaCustomFieldDatasToSaveInternal - customFieldType:" + customFieldType + " - fieldValue.Value.size()==0");
				}
																					
				lisCustomField.add(fieldValue);			
			}
			else {
				// A required relation field needs at least one chip in its tag.
				if (selCompleteValues!=null && selCompleteValues.length>0) {
					ctv.setError(null);
					
					fieldValue = new ModelCustomFieldDataEditVo();
					fieldValue.CustomFieldId=fieldId;
					fieldValue.Value="";

					for (ModelRelationChips v : selCompleteValues) {
						fieldValue.Value+=v.getId()+",";
					}
					
					if (!fieldValue.Value.isEmpty()) {						
						fieldValue.Value=CommonFunctions.removeLastChar(fieldValue.Value);
					}
					
					lisCustomField.add(fieldValue);							
				}
				else {
					
					ctv.setError(context.getString(R.string.customapp_requiredfield));
					error=true;					
				}			
			}
							
		}	
		else if (customFieldType==9) { // User
			Log.d("TEAMGRAM", "CustomFieldDataCreateHelper - preparaCustomFieldDatasToSaveInternal - customFieldData.customFieldType:9 - User - customFieldData.id:" + fieldId);
			TextView tv_values = (TextView) ll_customfields.findViewById(fieldId);
			// A user field shown without its value view has nothing to save.
			if (tv_values == null) {
				return error;
			}

			// The tag is the JSON list written by the user checklist or by the row builder.
			ModelBasicEntity[] values=null;
			if (tv_values.getTag()!=null) {
				values = gson.fromJson(tv_values.getTag().toString(), ModelBasicEntity[].class);
			} 
			
			if (!isRequired) {
				fieldValue = new ModelCustomFieldDataEditVo();
				fieldValue.CustomFieldId=fieldId;
				if (values!=null && values.length>0) {														
					fieldValue.Value="";					
					
					for (ModelBasicEntity v : values) {
						fieldValue.Value+=v.Id+",";
					}
					
					if (!fieldValue.Value.isEmpty()) {
						fieldValue.Value=CommonFunctions.removeLastChar(fieldValue.Value);
					}	
					
					Log.d("TEAMGRAM", "CustomFieldDataCreateHelper preparaCustomFieldDatasToSaveInternal - customFieldType:" + customFieldType + " - User - fieldValue.Value:" + fieldValue.Value);
				} else {
					Log.d("TEAMGRAM", "CustomFieldDataCreateHelper preparaCustomFieldDatasToSaveInternal - customFieldType:" + customFieldType + " - User - fieldValue.Value.size()==0");
				}
																			
				lisCustomField.add(fieldValue);			
			}
			else {
				Log.d("TEAMGRAM", "CustomFieldDataCreateHelper - preparaCustomFieldDatasToSaveInternal - customFieldType:" + customFieldType + " - User - customFieldData.isRequired=true");

				// A required user field needs at least one selected user.
				if (values!=null && values.length>0) {
					tv_values.setError(null);
					
					fieldValue = new ModelCustomFieldDataEditVo();
					fieldValue.CustomFieldId=fieldId;
					fieldValue.Value="";
					for (ModelBasicEntity v : values) {
						fieldValue.Value+=v.Id+",";
					}
					
					if (!fieldValue.Value.isEmpty()) {
						fieldValue.Value=CommonFunctions.removeLastChar(fieldValue.Value);
					}
					
					lisCustomField.add(fieldValue);
				}
				else {
					tv_values.setError(context.getString(R.string.customapp_requiredfield));
					error=true;					
				}	
			}
		}
		else if (customFieldType==14) {
			// The phone is checked again with the same rules as the live watcher; only a valid or
			// empty number is then treated like a text field.
			EditText et = (EditText) ll_customfields.findViewById(fieldId);
			
			// check se è valido il telefono
			boolean isNumberValid=true;
			try {							
				if (et.getText().toString().length()>0) {
					String finalNum="";
					
					String num=et.getText().toString();
					if (num.startsWith("00")) {
						finalNum="+"+num.substring(2);
					}
					else {
						finalNum=num;
					}
					
					isNumberValid=false;
					// Numbers without a leading "+" only need 10 to 22 characters.
					if (finalNum.length()>=10 && finalNum.length()<=22) {
						isNumberValid=true;
					}
					
					// Numbers with "+" are decided by libphonenumber alone, with the device
					// country as default region.
					if (finalNum.startsWith("+")) {
					    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();     
						isNumberValid = phoneUtil.isValidNumber(phoneUtil.parse(finalNum, Locale.getDefault().getCountry()));
					}	
					
					Log.d("TEAMGRAM", "CustomFieldDataCreateHelper - preparaCustomFieldDatasToSaveInternal - isNumberValid: " + isNumberValid);
					
					if (!isNumberValid) {
						et.setError(context.getString(R.string.phonenumber_error));
						error=true;
					}
					else {
						et.setError(null);
					}
				}
			} catch (NumberParseException e) {
				Log.d("TEAMGRAM", "CustomFieldDataCreateHelper - preparaCustomFieldDatasToSaveInternal - NumberParseException was thrown. e:" + e);
				et.setError(context.getString(R.string.phonenumber_error));
				error=true;
			}						
			
			
			// Required-ness is tested only after the number passed, so an invalid number shows the
			// phone error rather than the missing-value one.
			if (!error) {					
				if (!isRequired) {
					fieldValue = new ModelCustomFieldDataEditVo();
					fieldValue.CustomFieldId=fieldId;				
					fieldValue.Value=et.getText().toString();
					
					lisCustomField.add(fieldValue);
				}
				else {
					if (!et.getText().toString().isEmpty()) {
						et.setError(null);
						fieldValue = new ModelCustomFieldDataEditVo();
						fieldValue.CustomFieldId=fieldId;				
						fieldValue.Value=et.getText().toString();
						
						lisCustomField.add(fieldValue);
					}
					else {
						et.setError(context.getString(R.string.customapp_requiredfield));
						error=true;
					}				
				}		
			}
		}
		else if (customFieldType==22) {
			// The tag is already the comma-separated id string built by the spinner listener.
			MultiSpinner msp = (MultiSpinner) ll_customfields.findViewById(fieldId);			
			
			String spinnerSelectedItems = "";
			if (msp.getTag()!=null) {
				spinnerSelectedItems = (String) msp.getTag();
			} else {
				Log.d("TEAMGRAM", "CustomFieldDataCreateHelper preparaCustomFieldDatasToSaveInternal - customFieldType:" + customFieldType + " - tv_values.getTag() == null");
			}
			
			
			if (!isRequired) {
				fieldValue = new ModelCustomFieldDataEditVo();
				fieldValue.CustomFieldId=fieldId;				

				// An empty or null selection leaves Value unset for a non-required field.
				if (!TextUtils.isEmpty(spinnerSelectedItems)) {
					fieldValue.Value=spinnerSelectedItems;				
					Log.d("TEAMGRAM", "CustomFieldDataCreateHelper preparaCustomFieldDatasToSaveInternal - customFieldType:" + customFieldType + " - fieldValue.Value:" + fieldValue.Value);
				} else {
					Log.d("TEAMGRAM", "CustomFieldDataCreateHelper preparaCustomFieldDatasToSaveInternal - customFieldType:" + customFieldType + " - fieldValue.Value.size()==0");
				}
																					
				lisCustomField.add(fieldValue);
			}
			else {
				if (!TextUtils.isEmpty(spinnerSelectedItems)) {
					msp.setError(null);
					
					fieldValue = new ModelCustomFieldDataEditVo();
					fieldValue.CustomFieldId=fieldId;
					fieldValue.Value=spinnerSelectedItems;
					
					lisCustomField.add(fieldValue);							
				}
				else {				
					msp.setError(context.getString(R.string.customapp_requiredfield));
					error=true;
				}			
			}
		}

		// Types outside the branches above add nothing and never report an error.
		return error;
	}
	
	/**
	 * Reads every stored field's view into lisCustomField and returns true when any field failed.
	 * All fields are checked, so each invalid one shows its mark. Views are found by
	 * CustomFieldId, the id showCustomFieldDataRows gave them. A null list returns false without
	 * adding anything.
	 */
	public static Boolean preparaCustomFieldDatasToSaveForEdit(Activity context, LinearLayout ll_customfields, List<ModelCustomFieldDatas> lisCustomFieldData, List<ModelCustomFieldDataEditVo> lisCustomField) {
		Boolean error=false;
		
		if (lisCustomFieldData==null) {
			return error;
		}
		
		// The loop does not stop at the first error.
		for (ModelCustomFieldDatas customFieldData : lisCustomFieldData) {
			if (preparaCustomFieldDatasToSaveInternal(context, ll_customfields, lisCustomField, customFieldData.CustomFieldType, customFieldData.IsRequired, customFieldData.CustomFieldId)) {
				error=true;
			}											
		}
		
		return error;		
	}
	
	/**
	 * The same for a new record, using each definition's Type, Required flag and Id.
	 */
	public static Boolean preparaCustomFieldDatasToSaveForCreate(Activity context, LinearLayout ll_customfields, List<ModelCustomFields> lisCustomFields, List<ModelCustomFieldDataEditVo> lisCustomField) {
		Boolean error=false;
		
		if (lisCustomFields==null) {
			return error;
		}
		
		for (ModelCustomFields customFieldData : lisCustomFields) {
			if (preparaCustomFieldDatasToSaveInternal(context, ll_customfields, lisCustomField, customFieldData.Type, customFieldData.Required, customFieldData.Id)) {
				error=true;
			}											
		}
		
		return error;		
	}

    /**
     * RecyclerView adapter for the document names of one custom application. Its item, footer and
     * empty states depend on the static customAppDocmHaveMoreDataToLoad flag, and it toggles the
     * static recycler and empty views on bind. A tapped item becomes a chip in the field with
     * _customFieldId and closes _alertDialogCustomAppDocs.
     */
    public static final class CustomApplicationDocNamesArrayAdapterExtension extends RecyclerListAdapter {
        private LinearLayout _ll_customFields;
        private Activity _activity;
        private Integer _customFieldId;
        private Dialog _alertDialogCustomAppDocs;
        /**
         * View types: -1 for a blank row, 0 for an item and 1 for the loading footer;
         * getItemViewType also returns 111 for an empty list.
         */
        private static final int TYPE_NONE = -1;
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_FOOTER = 1;

        public CustomApplicationDocNamesArrayAdapterExtension(Activity context, List<ModelCustomAppDocNames.CustomAppDocNamesItem> values, LinearLayout p_ll_customFields, Integer p_customFieldId, Dialog alertDialogCustomAppDocs)
        {
            super(values);
            _activity = context;
            _ll_customFields = p_ll_customFields;
            _customFieldId = p_customFieldId;
            _alertDialogCustomAppDocs = alertDialogCustomAppDocs;

        }

       /**
        * Returns the document id for item rows and -1 for the footer, blank rows or an empty list.
        */
       @Override
     public long getItemId(int position)
        {
            ModelCustomAppDocNames.CustomAppDocNamesItem data = null;
            if (getItemViewType(position) != TYPE_FOOTER && getItemViewType(position) != TYPE_NONE && mDataList != null && mDataList.size() > 0) {
                data = (ModelCustomAppDocNames.CustomAppDocNamesItem) mDataList.get(position);
                if (data != null) {
                    return data.id;
                }
            }
            return -1;
        }

        /**
         * Example: with 3 documents, positions 0 to 2 are items; position 3 is the footer while
         * more data is expected and a blank row otherwise. A null list gives the blank type, and
         * an empty list the empty type 111 for every position.
         */
        @Override
        public int getItemViewType(int position)
        {
            if (getList() == null)
                return TYPE_NONE;
            else if (getList().size() == 0)
                return 111;
            else if (position == getList().size() && customAppDocmHaveMoreDataToLoad)
                return TYPE_FOOTER;
            else if (position == getList().size())
                return TYPE_NONE;
            else return TYPE_ITEM;

        }

        /**
         * Inflates a row for items and a progress footer; blank and empty types get a plain View.
         * Unknown types return null.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType)
        {
            // create a new view
            RecyclerView.ViewHolder holder;

            View itemview;
            if (viewType == TYPE_ITEM) {
                itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.customapplist_row, null);
                itemview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new ItemViewHolder(itemview);
            } else
            if (viewType == TYPE_FOOTER) {
                itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_footer, null);
                itemview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new FooterViewHolder(itemview);
            } else
            if (viewType == TYPE_NONE) {
                itemview = new View(_activity);
                holder = new NoneViewHolder(itemview);
            } else
            if (viewType == 111) {
                itemview = new View(_activity);
                holder = new EmptyViewHolder(itemview);
            } else
                holder = null;
            return holder;

        }

        /**
         * Both RecyclerListAdapter hooks delegate to the RecyclerView methods of this class.
         */
        @Override
        protected RecyclerView.ViewHolder createNormalViewHolder(ViewGroup parent, int viewType)
        {
           return onCreateViewHolder(parent, viewType);
        }

        @Override
        protected void bindNormalViewHolder(RecyclerView.ViewHolder holder, final int position)
        {
            onBindViewHolder(holder, position);
        }

        /**
         * Each bind first shows the list and hides the empty view; binding the empty holder then
         * reverses this. Item rows show the name, keep the item in the header's tag and load a
         * fixed documents drawable.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ItemViewHolder itemView;
            FooterViewHolder footerView;

            customappdoc_mRecyclerView.setVisibility(View.VISIBLE);
            customappdoc_empty_view.setVisibility(View.GONE);

            if (holder instanceof ItemViewHolder) {
                ModelCustomAppDocNames.CustomAppDocNamesItem itemData = (ModelCustomAppDocNames.CustomAppDocNamesItem) getList().get(position);
                itemView = (ItemViewHolder) holder;
                itemView.tv_header.setText(itemData.name);
                itemView.tv_header.setTag(itemData);
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.documents, itemView.iv_picture, MyApplication.getDisplayImageOptionsBigTimelineImage());


            }
            else if (holder instanceof NoneViewHolder) {
            } else if (holder instanceof EmptyViewHolder) {
                Log.d("TEAMGRAM", "fProposals - ArrayAdapterExtension - EmptyViewHolder - show emptyview, hide recyclerview");
                customappdoc_mRecyclerView.setVisibility(View.GONE);
                customappdoc_empty_view.setVisibility(View.VISIBLE);
            } else if (holder instanceof FooterViewHolder) {
                footerView = (FooterViewHolder) holder;
                footerView.progressBar.setIndeterminate(true);
                // The footer's progress bar spins indefinitely while the next page loads.
                footerView.progressBar.show();
            }
        }

        /**
         * Row holder; the whole row is clickable.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            TextView tv_header;
            ImageView iv_picture;

            public ItemViewHolder(View itemView)
            {
                super(itemView);
                tv_header = (TextView) itemView.findViewById(R.id.tv_header);
                iv_picture = (ImageView) itemView.findViewById(R.id.iv_picture);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(final View v)
            {
                // The layout position finds the item. A chip of type "CustomApplicationForm" with
                // the document's id and name is added to the field, then the dialog closes.
                int position = getLayoutPosition(); // gets item position
                ModelCustomAppDocNames.CustomAppDocNamesItem itemData = (ModelCustomAppDocNames.CustomAppDocNamesItem) getList().get(position);
                Log.d("TEAMGRAM", "fProposals RecyclerView.ViewHolder onCreateViewHolder onClick - :" + itemData.name + " - itemData.Id:" + itemData.id);
                ContactsCompletionView ev_ContactsCompletionView = (ContactsCompletionView) _ll_customFields.findViewById(_customFieldId);
                ev_ContactsCompletionView.addObject(new ModelRelationChips(false, "related", itemData.id, itemData.name, "", "CustomApplicationForm", ""));
                _alertDialogCustomAppDocs.dismiss();

            }
        }


        class FooterViewHolder extends RecyclerView.ViewHolder {
            public ContentLoadingProgressBar progressBar;

            public FooterViewHolder(View itemView) {
                super(itemView);
                progressBar = (ContentLoadingProgressBar) itemView.findViewById(R.id.progressbar);
            }
        }


        class EmptyViewHolder extends RecyclerView.ViewHolder {
            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }

        class NoneViewHolder extends RecyclerView.ViewHolder {
            public NoneViewHolder(View itemView) {
                super(itemView);
            }
        }

    }


    /**
     * Checklist adapter for the user dialog. Each row is checked when tv_values's JSON tag holds
     * an entity with the row's Id, and clicking it rewrites that tag, so the tag is the only store
     * of the selection.
     */
    public final static class ArrayAdapterExtensionUsers extends ArrayAdapter<ModelOwnIndividual>
{
    private Context context;
    private TextView tv_values;

    private ArrayAdapterExtensionUsers(Context context, List<ModelOwnIndividual> values, TextView p_tv_values)
    {
        super(context, 0, values);
        this.context = context;
        tv_values = p_tv_values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Rows are inflated once and reused through convertView.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.userlist_row, parent, false);

        ModelOwnIndividual dataItem = getItem(position);

        final CheckBox chkbox = (CheckBox) convertView.findViewById(R.id.chkbox);
        final TextView tv_header = (TextView) convertView.findViewById(R.id.tv_header);
        tv_header.setText(dataItem.Name);
        // The header's tag is the user id.
        tv_header.setTag(dataItem.Id);

       Boolean found = false;
        // The current selection is parsed from the tag on every getView, so rows follow tag
        // changes.
        ModelBasicEntity[] GroupsOfMember = null;
        if (tv_values.getTag() !=null)
        {

                GroupsOfMember = gson.fromJson(tv_values.getTag().toString(), ModelBasicEntity[].class);

        }

        if (GroupsOfMember !=null && GroupsOfMember.length > 0)
        {
            for (ModelBasicEntity g : GroupsOfMember)
            {
                if (g.Id == dataItem.Id)
                {
                    found = true;
                    break;
                }
            }
        }
        // Tapping the name toggles the box and then runs the box's click handler, so both paths
        // update the tag the same way.
        tv_header.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chkbox.toggle(); // toggle check box
                chkbox.callOnClick();

            }
        });
        chkbox.setChecked(found);
        // The box carries its user, which the click handler reads.
        chkbox.setTag(dataItem);

        // The handler rebuilds the whole list from the current tag: checking appends the row's
        // user to the existing entities, unchecking keeps every entity whose Id differs. Example:
        // tag ids 1 and 4, unchecking 4 leaves 1; checking 7 then gives 1 and 7.
        chkbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ModelOwnIndividual data = (ModelOwnIndividual) v.getTag();
                CompoundButton buttonView = (CompoundButton) v;
                Log.d("TEAMGRAM", "CustomFieldDataCreateHelper - buttonView.isChecked:" + buttonView.isChecked() + " - data.Id:" + data.Id);
                List<ModelBasicEntity> list = new ArrayList<ModelBasicEntity>();
               ModelBasicEntity[] GroupsOfMember = null;
                if (tv_values.getTag() !=null)
                {
                    GroupsOfMember = gson.fromJson(tv_values.getTag().toString(), ModelBasicEntity[].class);
                }

                if (buttonView.isChecked())
                {
                    if (GroupsOfMember !=null && GroupsOfMember.length > 0)
                    {
                        for (ModelBasicEntity g : GroupsOfMember)
                        {
                            list.add(g);
                            Log.d("TEAMGRAM", "CustomFieldDataCreateHelper - added to list - buttonView.isChecked:" + buttonView.isChecked() + " - data.Id:" + data.Id);
                        }
                    }

                    // The new entity copies Id, Name, Own and Controller from the user row.
                    ModelBasicEntity g = new ModelBasicEntity();
                    g.Id = data.Id;
                    g.Name = data.Name;
                    g.Own = data.Own;
                    g.Controller = data.Controller;
                    list.add(g);
                }
                else {
                    if (GroupsOfMember !=null && GroupsOfMember.length > 0)
                    {
                        for (ModelBasicEntity g : GroupsOfMember)
                        {
                            if (g.Id != data.Id) {
                                list.add(g);
                                Log.d("TEAMGRAM", "CustomFieldDataCreateHelper - added to list - buttonView.isChecked:" +  buttonView.isChecked() + " - data.Id:" + data.Id);
                            }
                        }
                    }
                }
                Log.d("TEAMGRAM", "CustomFieldDataCreateHelper - buttonView.isChecked:" +  buttonView.isChecked() + " - data.Id:" + data.Id + " - listcontent:" + gson.toJson(list));
                // The tag always ends as a JSON array, "[]" when nothing is selected.
                tv_values.setTag(gson.toJson(list));
            }

        });

        return convertView;
    }

    /**
     * A single view type, matching the one row layout.
     */
    @Override
    public int getViewTypeCount()
    {
        return 1;
    }

    @Override
    public int getItemViewType(int position)
    {
        return 0;
    }
}

/**
 * Background quick search for a single-choice autocomplete field: doInBackground calls
 * cSearch.QuickGet with a flag set chosen by field type, and onPostExecute fills the adapter with
 * the results plus "add new" entries. Types other than 7, 8, 10, 11, 12 and 15 search nothing and
 * end at the null-result log.
 */
private static class AdapterUpdaterTask_single extends AsyncTask<Void, Void, ModelResult>
{
    private String tv_valuesText;
    private Integer customFieldType;
    private ArrayAdapter<ModelQuickSearchResultsResult> adapter;
    private ClearableAutoCompleteTextView tv_values;
    private WeakReference<Context> weakContext;
    private Context context;

    public AdapterUpdaterTask_single(Context context, ClearableAutoCompleteTextView p_tv_values, int p_customFieldType, ArrayAdapter<ModelQuickSearchResultsResult> p_adapter, String p_tv_valuesText)

    {
        this.tv_values = p_tv_values;
        this.tv_valuesText = p_tv_valuesText;
        this.customFieldType = p_customFieldType;
        this.adapter = p_adapter;
        this.context = context;

        // The weak reference is checked before resources are used in onPostExecute; doInBackground
        // uses the strong reference.
        weakContext = new WeakReference<Context>(context);
    }

    @Override

    protected ModelResult doInBackground(Void... params)
    {
        ModelResult result = null;
        if (customFieldType == 7) {
            result = cSearch.QuickGet(context, tv_valuesText, false, true, false, false, false, false, false, false, false, false, false);
        } else if (customFieldType == 8) {
            result = cSearch.QuickGet(context, tv_valuesText, true, false, false, false, false, false, false, false, false, false, false);
        } else if (customFieldType == 10) {
            result = cSearch.QuickGet(context, tv_valuesText, false, false, false, false, false, true, false, false, false, false, false);
        } else if (customFieldType == 11) {
            result = cSearch.QuickGet(context, tv_valuesText, false, false, false, true, false, false, false, false, false, false, false);
        } else if (customFieldType == 12) {
            result = cSearch.QuickGet(context, tv_valuesText, true, true, false, false, false, false, false, false, false, false, false);
        } else if (customFieldType == 15) {
            result = cSearch.QuickGet(context, tv_valuesText, false, false, false, false, false, false, true, false, false, false, false);
        }

        return result;

    }

    @Override
    protected void onPostExecute(ModelResult result)
    {
        // A null result, from an unsupported type or a failed search, leaves the adapter as it
        // was.
        if (result == null) {
            Log.e("TEAMGRAM", "CustomFieldDataCreateHelper AdapterUpdaterTask onPostExecute - result is null!!!!!");
            return;
        }

        Log.d("TEAMGRAM", "CustomFieldDataCreateHelper AdapterUpdaterTask onPostExecute - result.httpCode: " + result.httpCode);
        if (result.httpCode == 200) {

            int size = result.quickSearchResults.QuickResults.size();
            Crashlytics.log("D", "TEAMGRAM", "CustomFieldDataCreateHelper AdapterUpdaterTask onPostExecute - size: " + size);

            Context context = weakContext.get();
            if (context == null)
            {
                Crashlytics.log("E", "TEAMGRAM", "CustomFieldDataCreateHelper AdapterUpdaterTask onPostExecute - context == null, do nothing, return");
                return;
            }
            // Results come first, then create entries: id 0 for company, contact or product, id -2
            // for opportunity, and for type 12 id -1 (contact) then id 0 (company). Type 15 gets
            // no extra entry.
            if (size > 0) {
                adapter.clear();
                for (ModelQuickSearchResultsResult res : result.quickSearchResults.QuickResults) {
                    adapter.add(res);
                    Log.d("TEAMGRAM", "CustomFieldDataCreateHelper AdapterUpdaterTask onPostExecute - res.name: " + res.name);
                }
                if (customFieldType == 7) {
                    ModelQuickSearchResultsResult data = new ModelQuickSearchResultsResult();
                    data.id = 0;
                    data.name = context.getString(R.string.company_addnew) + " " + tv_valuesText;
                    data._inputtext = tv_valuesText;
                    adapter.add(data);
                } else if (customFieldType == 8) {
                    ModelQuickSearchResultsResult data = new ModelQuickSearchResultsResult();
                    data.id = 0;
                    data.name = context.getString(R.string.contact_addnew) + " " + tv_valuesText;
                    data._inputtext = tv_valuesText;
                    adapter.add(data);
                } else if (customFieldType == 10) {
                    ModelQuickSearchResultsResult data = new ModelQuickSearchResultsResult();
                    data.id = 0;
                    data.name = context.getString(R.string.product_addnew) + " " + tv_valuesText;
                    data._inputtext = tv_valuesText;
                    adapter.add(data);
                } else if (customFieldType == 12) {
                    ModelQuickSearchResultsResult data = new ModelQuickSearchResultsResult();
                    data.id = -1;
                    data.name = context.getString(R.string.contact_addnew) + " " + tv_valuesText;
                    data._inputtext = tv_valuesText;
                    adapter.add(data);
                    ModelQuickSearchResultsResult data2 = new ModelQuickSearchResultsResult();
                    data2.id = 0;
                    data2.name = context.getString(R.string.company_addnew) + " " + tv_valuesText;
                    data2._inputtext = tv_valuesText;
                    adapter.add(data2);
                } else if (customFieldType == 11) {
                    ModelQuickSearchResultsResult data = new ModelQuickSearchResultsResult();
                    data.id = -2;
                    data.name = context.getString(R.string.opportunity_addnew) + " " + tv_valuesText;
                    data._inputtext = tv_valuesText;
                    adapter.add(data);
                }

            } else {
                // With no results the field's tag is cleared and the adapter holds only the create
                // entries; e.g. typing "abc" in a company field leaves one entry, the
                // company_addnew text followed by " abc".
                tv_values.setTag("");
                if (customFieldType == 7) {
                    adapter.clear();
                    ModelQuickSearchResultsResult data = new ModelQuickSearchResultsResult();
                    data.id = 0;
                    data.name = context.getString(R.string.company_addnew) + " " + tv_valuesText;
                    data._inputtext = tv_valuesText;
                    adapter.add(data);
                } else if (customFieldType == 8) {
                    adapter.clear();
                    ModelQuickSearchResultsResult data = new ModelQuickSearchResultsResult();
                    data.id = 0;
                    data.name = context.getString(R.string.contact_addnew) + " " + tv_valuesText;
                    data._inputtext = tv_valuesText;
                    adapter.add(data);
                } else if (customFieldType == 10) {
                    adapter.clear();
                    ModelQuickSearchResultsResult data = new ModelQuickSearchResultsResult();
                    data.id = 0;
                    data.name = context.getString(R.string.product_addnew) + " " + tv_valuesText;
                    data._inputtext = tv_valuesText;
                    adapter.add(data);
                } else if (customFieldType == 11) {
                    adapter.clear();
                    ModelQuickSearchResultsResult data = new ModelQuickSearchResultsResult();
                    data.id = -2;
                    data.name = context.getString(R.string.opportunity_addnew) + " " + tv_valuesText;
                    data._inputtext = tv_valuesText;
                    adapter.add(data);
                } else if (customFieldType == 12) {
                    adapter.clear();
                    ModelQuickSearchResultsResult data = new ModelQuickSearchResultsResult();
                    data.id = -1;
                    data.name = context.getString(R.string.contact_addnew) + " " + tv_valuesText;
                    data._inputtext = tv_valuesText;
                    adapter.add(data);
                    ModelQuickSearchResultsResult data2 = new ModelQuickSearchResultsResult();
                    data2.id = 0;
                    data2.name = context.getString(R.string.company_addnew) + " " + tv_valuesText;
                    data2._inputtext = tv_valuesText;
                    adapter.add(data2);
                }

            }
            // The adapter is refreshed once after all adds.
            adapter.notifyDataSetChanged();
            // From now on focusing the field opens the drop-down.
            tv_values.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        tv_values.showDropDown();
                    }
                }
            });
        }

    }

}

    /**
     * This class loads QuickSearch and sets the adapter for multiple option ContactsCompletionView.
     */
    public static class AdapterUpdaterTask_multiple extends AsyncTask<Void, Void, ModelResult> {

        private ContactsCompletionView tv_values;
        private Integer customFieldType;
        private Context context;

        private WeakReference<Context> weakContext;

        private ArrayAdapter<ModelRelationChips> adapter;
        private String tv_valuesText;

        /**
         * The search text drops every ",," pair and is trimmed, e.g. "acme,, " becomes "acme"; it
         * must not be null.
         */
        public AdapterUpdaterTask_multiple(Context context, ContactsCompletionView tv_values, int customFieldType, ArrayAdapter<ModelRelationChips> adapter, String tv_valuesText) {
            this.tv_values = tv_values;
            this.tv_valuesText = tv_valuesText.replace(",,", "").trim();
            this.customFieldType = customFieldType;
            this.adapter = adapter;
            this.context = context;

            weakContext = new WeakReference<>(context);
        }

        @Override
        protected ModelResult doInBackground(Void... data) {
            ModelResult res = null;

            // Empty text searches nothing, and the null result ends onPostExecute early. Types 7,
            // 8, 10, 11, 12, 15, 16, 18, 20 and 21 each pass a different flag set to QuickGet.
            if(tv_valuesText != null && !tv_valuesText.isEmpty()) {
                if (customFieldType.equals(7)) { //Companies
                    res = cSearch.QuickGet(context, tv_valuesText, false, true, false, false, false, false, false, false, false, false, false);
                }
                else if (customFieldType.equals(8)) { //Contacts
                    res = cSearch.QuickGet(context, tv_valuesText, true, false, false, false, false, false, false, false, false, false, false);
                }
                else if (customFieldType.equals(10)) { //Products
                    res = cSearch.QuickGet(context, tv_valuesText, false, false, false, false, false, true, false, false, false, false, false);
                }
                else if (customFieldType.equals(11)) { //Opportunities
                    res = cSearch.QuickGet(context, tv_valuesText, false, false, false, true, false, false, false, false, false, false, false);
                }
                else if (customFieldType.equals(12)) { //Contacts + Companies
                    res = cSearch.QuickGet(context, tv_valuesText, true, true, false, false, false, false, false, false, false, false, false);
                }
                else if (customFieldType.equals(15)) {
                    res = cSearch.QuickGet(context, tv_valuesText, false, false, false, false, false, false, true, false, false, false, false);
                }
                else if (customFieldType.equals(18)) {
                    res = cSearch.QuickGet(context, tv_valuesText, false, false, false, false, false, false, false, false, false, true, false);
                }
                else if (customFieldType.equals(16)) {
                    res = cSearch.QuickGet(context, tv_valuesText, false, false, false, false, false, false, false, true, false, false, false);
                }
                else if (customFieldType.equals(20)) {
                    res = cSearch.QuickGet(context, tv_valuesText, false, false, false, false, true, false, false, false, false, false, false);
                }
                else if (customFieldType.equals(21)) {
                    res = cSearch.QuickGet(context, tv_valuesText, false, false, false, false, false, false, false, false, false, false, true);
                }
            }

            return res;
        }

        @Override
        protected void onPostExecute(ModelResult result) {
            // A null result leaves the drop-down unchanged.
            if(result == null) {
                Log.d("TEAMGRAM", "CustomFieldDataCreateHelper AdapterUpdaterTask onPostExecute - result is null");
                return;
            }

            Log.d("TEAMGRAM", "CustomFieldDataCreateHelper AdapterUpdaterTask onPostExecute - result.httpCode: " + result.httpCode);

            // Non-200 answers leave the adapter and the drop-down unchanged.
            if(result.httpCode == 200) {
                int size = result.quickSearchResults.QuickResults.size();
                Crashlytics.log("D", "TEAMGRAM", "CustomFieldDataCreateHelper AdapterUpdaterTask onPostExecute - size: " + size);

                Context context = weakContext.get();
                if(context == null) {
                    Crashlytics.log("E", "TEAMGRAM", "CustomFieldDataCreateHelper AdapterUpdaterTask onPostExecute - context == null, do nothing, return");
                    return;
                }

                // Each hit becomes a chip with its company name and type. Create entries follow,
                // but only for types 7, 8, 10 and 12, and only when config allows creating that
                // record kind.
                if(size > 0) {
                    adapter.clear();

                    for(ModelQuickSearchResultsResult res : result.quickSearchResults.QuickResults) {
                        ModelRelationChips new_val = new ModelRelationChips(false, "related", res.id, res.name, res.companyName, res.type, "");
                        adapter.add(new_val);
                        Log.d("TEAMGRAM", "CustomFieldDataCreateHelper AdapterUpdaterTask onPostExecute - res.name: " + res.name);
                    }

                    // Add extra options for Relations: company, contact, product
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    Config config = new Config(prefs);

                    // Check what records we can create
                    Boolean cantCreate_Party = config.GetCantRecordsCreate("Party");
                    // A true value from GetCantRecordsCreate suppresses the matching create entry.
                    Boolean cantCreate_Individual = config.GetCantRecordsCreate("Individual");
                    Boolean cantCreate_Product = config.GetCantRecordsCreate("Product");

                    if (customFieldType.equals(7)) { // Companies
                        if(!cantCreate_Party) {
                            ModelQuickSearchResultsResult res2 = new ModelQuickSearchResultsResult();
                            res2.id = 0;
                            String text = tv_valuesText;
                            res2.name = context.getString(R.string.company_addnew) + " " + text;
                            res2._inputtext = text;
                            res2.type = "Party";

                            // The create entry is a chip whose last argument carries the typed
                            // text.
                            ModelRelationChips new_val2 = new ModelRelationChips(false, "related", res2.id, res2.name, "", res2.type, "", res2._inputtext);
                            adapter.add(new_val2);
                        }
                    }
                    else if (customFieldType.equals(8)) { // Contacts
                        if(!cantCreate_Individual) {
                            ModelQuickSearchResultsResult res2 = new ModelQuickSearchResultsResult();
                            res2.id = 0;
                            String text = tv_valuesText;
                            res2.name = context.getString(R.string.contact_addnew)  + " " + text;
                            res2._inputtext = text;
                            res2.type = "Individual";

                            ModelRelationChips new_val2 = new ModelRelationChips(false, "related", res2.id, res2.name, "", res2.type, "", res2._inputtext);
                            adapter.add(new_val2);
                        }
                    }
                    else if (customFieldType.equals(10)) { // Products
                        if(!cantCreate_Product) {
                            ModelQuickSearchResultsResult res2 = new ModelQuickSearchResultsResult();
                            res2.id = 0;
                            String text = tv_valuesText;
                            res2.name = context.getString(R.string.product_addnew)  + " " + text;
                            res2._inputtext = text;
                            res2.type = "Product";

                            ModelRelationChips new_val2 = new ModelRelationChips(false, "related", res2.id, res2.name, "", res2.type, "", res2._inputtext);
                            adapter.add(new_val2);
                        }
                    }
                    else if (customFieldType.equals(12)) { // Contacts + Companies
                        // Type 12 adds the contact entry (id -1) before the company entry (id 0),
                        // the order the token listener's dialogs follow.
                        if(!cantCreate_Individual) {
                            ModelQuickSearchResultsResult res2 = new ModelQuickSearchResultsResult();
                            res2.id = -1;
                            String text = tv_valuesText;
                            res2.name = context.getString(R.string.contact_addnew)  + " " + text;
                            res2._inputtext = text;
                            res2.type = "Individual";

                            ModelRelationChips new_val2 = new ModelRelationChips(false, "related", res2.id, res2.name, "", res2.type, "", res2._inputtext);
                            adapter.add(new_val2);
                        }
                        if(!cantCreate_Party) {
                            ModelQuickSearchResultsResult res3 = new ModelQuickSearchResultsResult();
                            res3.id = 0;
                            String text = tv_valuesText;
                            res3.name = context.getString(R.string.company_addnew)  + " " + text;
                            res3._inputtext = text;
                            res3.type = "Party";

                            ModelRelationChips new_val3 = new ModelRelationChips(false, "related", res3.id, res3.name, "", res3.type, "", res3._inputtext);
                            adapter.add(new_val3);
                        }
                    }
                }
                else {
                    // With no results, the tag on the view is rewritten from the chips it shows,
                    // so the chosen values stay attached to the field.
                    tv_values.setTag(gson.toJson((ArrayList<ModelRelationChips>) tv_values.getObjects())); // empty result, keep the chosen chips
                    // size == 0, add options to create new records, if allowed
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    // The same permission check as with results.
                    Config config = new Config(prefs);
                    // Check what records we can create
                    Boolean cantCreate_Party = config.GetCantRecordsCreate("Party");
                    Boolean cantCreate_Individual = config.GetCantRecordsCreate("Individual");
                    Boolean cantCreate_Product = config.GetCantRecordsCreate("Product");

                    // For types other than 7, 8, 10, 11 and 12 the adapter is not cleared here, so
                    // earlier suggestions stay listed.
                    if (customFieldType.equals(7)) { // Companies
                        adapter.clear();

                        if(!cantCreate_Party) {
                            ModelQuickSearchResultsResult res2 = new ModelQuickSearchResultsResult();
                            res2.id = 0;
                            String text = tv_valuesText;
                            res2.name = context.getString(R.string.company_addnew) + " " + text;
                            res2._inputtext = text;
                            res2.type = "Party";

                            ModelRelationChips new_val2 = new ModelRelationChips(false, "related", res2.id, res2.name, "", res2.type, "", res2._inputtext);
                            adapter.add(new_val2);
                        }
                    }
                    else if (customFieldType.equals(8)) { // Contacts
                        adapter.clear();

                        if(!cantCreate_Individual) {
                            ModelQuickSearchResultsResult res2 = new ModelQuickSearchResultsResult();
                            res2.id = 0;
                            String text = tv_valuesText;
                            res2.name = context.getString(R.string.contact_addnew)  + " " + text;
                            res2._inputtext = text;
                            res2.type = "Individual";

                            ModelRelationChips new_val2 = new ModelRelationChips(false, "related", res2.id, res2.name, "", res2.type, "", res2._inputtext);
                            adapter.add(new_val2);
                        }
                    }
                    else if (customFieldType.equals(10)) { // Products
                        adapter.clear();

                        if(!cantCreate_Product) {
                            ModelQuickSearchResultsResult res2 = new ModelQuickSearchResultsResult();
                            res2.id = 0;
                            String text = tv_valuesText;
                            res2.name = context.getString(R.string.product_addnew)  + " " + text;
                            res2._inputtext = text;
                            res2.type = "Product";

                            ModelRelationChips new_val2 = new ModelRelationChips(false, "related", res2.id, res2.name, "", res2.type, "", res2._inputtext);
                            adapter.add(new_val2);
                        }
                    }
                    else if (customFieldType.equals(11)) { // Opportunities, only a no-results entry
                        adapter.clear();

                        // This entry has id 0, which the opportunity token listener removes if it
                        // is picked.
                        ModelQuickSearchResultsResult res2 = new ModelQuickSearchResultsResult();
                        res2.id = 0;
                        String text = tv_valuesText;
                        res2.name = context.getString(R.string.opportunity_noresults);
                        res2._inputtext = text;
                        res2.type = "Opportunity";

                        ModelRelationChips new_val2 = new ModelRelationChips(false, "related", res2.id, res2.name, "", res2.type, "", res2._inputtext);
                        adapter.add(new_val2);
                    }
                    else if (customFieldType.equals(12)) { // Contacts + Companies
                        adapter.clear();

                        if(!cantCreate_Individual) {
                            ModelQuickSearchResultsResult res2 = new ModelQuickSearchResultsResult();
                            res2.id = -1;
                            String text = tv_valuesText;
                            res2.name = context.getString(R.string.contact_addnew)  + " " + text;
                            res2._inputtext = text;
                            res2.type = "Individual";

                            ModelRelationChips new_val2 = new ModelRelationChips(false, "related", res2.id, res2.name, "", res2.type, "", res2._inputtext);
                            adapter.add(new_val2);
                        }
                        if(!cantCreate_Party) {
                            ModelQuickSearchResultsResult res3 = new ModelQuickSearchResultsResult();
                            res3.id = 0;
                            String text = tv_valuesText;
                            res3.name = context.getString(R.string.company_addnew)  + " " + text;
                            res3._inputtext = text;
                            res3.type = "Party";

                            ModelRelationChips new_val3 = new ModelRelationChips(false, "related", res3.id, res3.name, "", res3.type, "", res3._inputtext);
                            adapter.add(new_val3);
                        }
                    }
                }
                // The drop-down is opened right after the adapter changes.
                adapter.notifyDataSetChanged();

                tv_values.showDropDown();
            }
        }
    }

    /**
     * This class is responsible for looking up quick search results and setting the adapter for multiple option ContactsCompletionView.
     */
    public static class CustomAdapterWithFilter_multiple extends ArrayAdapter<ModelRelationChips> {

        private ContactsCompletionView textview;
        private Integer customFieldType;
        private Context context;

        /**
         * Both closed and drop-down rows use the same view builder.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        /**
         * Starts with no items; AdapterUpdaterTask_multiple fills it.
         */
        public CustomAdapterWithFilter_multiple(Context context, ContactsCompletionView textview, Integer customFieldType){
            super(context,0);

            this.textview = textview;
            this.customFieldType = customFieldType;
            this.context = context;
        }

        /**
         * Marks the row built by getCustomView, which carries the fixed id 898989.
         */
        public void setError(View v, CharSequence txt) {
            TextView tv= v.findViewById(898989);
            tv.setError(txt);
        }

        /**
         * Builds a new TextView on every call, without reusing convertView. Contacts add the
         * company name on a second line, and the chip type picks an icon; unknown types get none.
         * The tag holds the chip id.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            ModelRelationChips model = getItem(position); // Get the data item for this position

            TextView text1 = new TextView(context);
            text1.setId(898989); // id to get the textview so we can set error

            int modelType = -1;

            // Maps the type string to an icon index; "Own" gets the users icon.
            switch(model.getType()) {
                case "Individual": modelType = 0; break;
                case "Own": modelType = 1; break;
                case "Party": modelType = 2; break;
                case "Opportunity": modelType = 3; break;
                case "Product": modelType = 4; break;
                case "Proposal": modelType = 5; break;
                case "Order": modelType = 6; break;
                case "Purchase": modelType = 7; break;
                case "Task": modelType = 8; break;
                case "CustomApplicationForm": modelType = 9; break;
                case "Lead": modelType = 10; break;
            }

            if (customFieldType.equals(8)) { // Contacts - add company name
                if(model.getCompanyName() != null && !model.getCompanyName().isEmpty()) {
                    text1.setText(model.getName() + "\n" + model.getCompanyName());
                }
                else {
                    text1.setText(model.getName());
                }
            }
            else {
                text1.setText(model.getName());
            }

            switch(modelType){
                case 0: text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_contacts,0,0,0); break;
                case 1: text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_users,0,0,0); break;
                case 2: text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_companies,0,0,0); break;
                case 3: text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_opportunities,0,0,0); break;
                case 4: text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_products,0,0,0); break;
                case 5: text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_proposals,0,0,0); break;
                case 6: text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_customer_orders,0,0,0); break;
                case 7: text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_supplier_orders,0,0,0); break;
                case 8: text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_tasks,0,0,0); break;
                case 9: text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_customapp,0,0,0); break;
                case 10: text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_leads,0,0,0); break;
            }

            // Now we can fill the layout with the right values
            text1.setTag(model.getId());
            text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            text1.setPadding(15,15,15,15);
            text1.setTextColor(Color.parseColor("#000000"));
            text1.setBackgroundColor(Color.parseColor("#f6f6f6"));

            return text1;
        }

        @Override
        public Filter getFilter() {
            // Each call returns a new Filter with its own Handler, bound to the looper of the
            // calling thread. performFiltering does not filter locally: it posts the text to the
            // Handler with a 1000 ms delay, cancelling any pending message, and the Handler starts
            // AdapterUpdaterTask_multiple. Example: typing "acm" then "acme" within a second
            // searches only "acme".
            return new Filter() {
                private static final int DEFAULT_AUTOCOMPLETE_DELAY = 1000; // delay in ms to search after the user has done filling ....
                private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;
                private static final int MESSAGE_TEXT_CHANGED = 100;

                /**
                 * A handler used for delaying searching the adapter for a result.
                 */
                final Handler mHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        Log.d("TEAMGRAM", "CustomFieldDataCreateHelper CustomAdapterWithFilter doing a search ..");
                        // The task gets this adapter, so search results replace its items
                        // directly.
                        new AdapterUpdaterTask_multiple(context, textview, customFieldType, CustomAdapterWithFilter_multiple.this, msg.obj.toString()).execute();
                    }
                };

                @Override
                protected Filter.FilterResults performFiltering(CharSequence constraint) {
                    Log.d("TEAMGRAM", "CustomFieldDataCreateHelper CustomAdapterWithFilter Filter:" + constraint + " thread: " + Thread.currentThread());
                    // Text of three or more characters is searched; shorter or null input rewrites
                    // the tag on the view from the chips it currently shows.
                    if (constraint != null && constraint.length() > 2) { // only search for longer than 2 characters
                        Log.d("TEAMGRAM", "CustomFieldDataCreateHelper CustomAdapterWithFilter sendMesageDelayed search ..");

                        // reset the updater handler for the autocomplete messages
                        mHandler.removeMessages(MESSAGE_TEXT_CHANGED);

                        mHandler.sendMessageDelayed(mHandler.obtainMessage(
                                MESSAGE_TEXT_CHANGED, constraint), mAutoCompleteDelay);
                    }
                    else {
                       textview.setTag(gson.toJson((ArrayList<ModelRelationChips>) textview.getObjects()));
                    }

                    // No results are returned here; the task fills the adapter itself.
                    return null;
                }
                @Override
                protected void publishResults(CharSequence constraintvg, Filter.FilterResults results) {

                }
            };
        }
    }

    /**
     * Single-choice counterpart for a ClearableAutoCompleteTextView: rows show the name, plus ",
     * company" for contacts, and its filter debounces searches through AdapterUpdaterTask_single
     * the same way, setting the view's tag to "" for input of two characters or fewer.
     */
    public static class CustomAdapterWithFilter_single extends ArrayAdapter<ModelQuickSearchResultsResult> {

        private ClearableAutoCompleteTextView textview;
        private Integer customFieldType;
        private Context context;

        public CustomAdapterWithFilter_single(Context context, ClearableAutoCompleteTextView textview,
                Integer customFieldType) {
            super(context, 0);
            this.textview = textview;
            this.customFieldType = customFieldType;
            this.context = context;
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {

            ModelQuickSearchResultsResult obj = getItem(position);
            TextView txt = new TextView(context);
            txt.setId(898989);
            // Contacts show the company after a comma on the same line, unlike the multiple
            // adapter's second line.
            if (customFieldType.equals(8)) {
                if (obj.companyName != null && !obj.companyName.isEmpty()) {
                    txt.setText(obj.name + ", " + obj.companyName);
                } else {
                    txt.setText(obj.name);
                }
            } else {
                txt.setText(obj.name);
            }
            txt.setTag(obj.id);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            txt.setPadding(15, 15, 15, 15);
            txt.setTextColor(Color.parseColor("#000000"));
            txt.setBackgroundColor(Color.parseColor("#f6f6f6"));
            return txt;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        /**
         * Marks the row built by getCustomView, found by its fixed id 898989.
         */
        public void setError(View x, CharSequence error) {
            TextView tv = (TextView) x.findViewById(898989);
            tv.setError(error);
        }

        @Override
        public Filter getFilter() {

            Filter myFilter = new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    Log.d("TEAMGRAM",
                            "CustomFieldDataCreateHelper CustomAdapterWithFilter_single Filter:" + constraint + " thread: " + Thread.currentThread());

                    if (constraint != null && constraint.length() > 2) {
                        Log.d("TEAMGRAM",
                                "CustomFieldDataCreateHelper CustomAdapterWithFilter_single Filter sendMesageDelayed search ..");
                        // restart the delay so the search only runs once typing pauses
                        mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, constraint),
                                mAutoCompleteDelay);
                    } else {
                        textview.setTag("");
                    }

                    // No results are returned; AdapterUpdaterTask_single fills the adapter.
                    return null;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                }

                // Uses its own message code 101 and the same 1000 ms delay as the multiple filter.
                private final static int MESSAGE_TEXT_CHANGED = 101;
                private final static int DEFAULT_AUTOCOMPLETE_DELAY = 1000;

                private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;

                // Bound to the looper of the thread that calls getFilter; its message starts the
                // single search task.
                final Handler mHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        Log.d("TEAMGRAM",
                                "CustomFieldDataCreateHelper CustomAdapterWithFilter_single doing a search ..");
                        new AdapterUpdaterTask_single(context, textview, customFieldType,
                                CustomAdapterWithFilter_single.this, msg.obj.toString()).execute();

                    }
                };

            };
            return myFilter;
        }

    }

    /**
     * Spinner adapter for drop-down fields. It wraps the very list it is given, including the
     * "choose" prompt inserted at index 0. Both the closed and open rows carry id 989898, so
     * setError can find the TextView of the selected item.
     */
    private static class MyAdapter extends ArrayAdapter<String> {

        private List<String> list;
        private Context context;

        public MyAdapter(Context c, List<String> list) {
            super(c, 0, list);
            this.list = list;
            this.context = c;
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {
            TextView txt = new TextView(context);
            txt.setId(989898);
            txt.setText(list.get(position));
            txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            txt.setTextColor(Color.parseColor("#000000"));
            return txt;
        }

        /**
         * Open rows get padding and a light background; closed rows do not.
         */
        @Override
        public View getDropDownView(int position, View convertView,
                ViewGroup parent) {
            TextView txt = new TextView(context);
            txt.setId(989898);
            txt.setText(list.get(position));
            txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            txt.setPadding(8, 8, 8, 8);
            txt.setBackgroundColor(Color.parseColor("#f6f6f6"));
            txt.setTextColor(Color.parseColor("#000000"));
            return txt;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            return getCustomView(i, view, viewgroup);
        }

        /**
         * Used by the save step with the spinner's selected view.
         */
        public void setError(View x, CharSequence error) {
            TextView tv = (TextView) x.findViewById(989898);
            tv.setError(error);
        }
    }

    /**
     * Carries one preset entity (nt_entityId, nt_Name, nt_entityType, nt_bIsOwn) into a create
     * form and remembers, per relation kind, whether a field has already received it. The same
     * instance must be passed for the whole form; each flag is set after the first matching field
     * is filled, so later fields of that kind stay empty. An nt_entityId of 0 or less turns the
     * preset off.
     */
    public static class ModelAssignedTextChecker {
        public Boolean hasProposalTextAssigned = false;
        public Boolean hasPurchaseTextAssigned = false;
        public Boolean hasOppTextAssigned = false;
        public Boolean hasOrderTextAssigned = false;
        public Boolean hasProductTextAssigned = false;
        /**
         * Shared by contact fields (type 8) and the contact half of type 12.
         */
        public Boolean hasContactTextAssigned = false;
        /**
         * Shared by company fields (type 7) and the company half of type 12.
         */
        public Boolean hasCompanyTextAssigned = false;
        public Boolean hasUserTextAssigned = false;
        public Boolean hasCustomApplicationDocumentTextAssigned = false;
        public Boolean hasLeadTextAssigned = false;

        /**
         * For a Contact entity, true sends it to a user field and false to a contact field; it is
         * unboxed in those checks, so it must be set whenever nt_entityType is "Contact" and
         * nt_entityId is above 0.
         */
        public Boolean nt_bIsOwn;
        public String nt_Name;
        /**
         * Compared with equals, so it must be non-null whenever nt_entityId is above 0; values
         * used are "Company", "Contact", "Product", "Opportunity", "Order", "Proposal",
         * "Purchase", "CustomApplications" and "Lead".
         */
        public String nt_entityType;
        /**
         * Becomes the chip id, or the user entity Id, of the preset.
         */
        public int nt_entityId;

    }

}
