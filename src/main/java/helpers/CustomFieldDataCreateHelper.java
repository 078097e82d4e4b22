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
import widgets.MultiSpinner;

/**
 * Builds the editable row for one custom field into a caller-supplied container. Its static list
 * and paging state is shared by every call and every screen that uses it.
 */
public class CustomFieldDataCreateHelper {

	private static CustomApplicationDocNamesArrayAdapterExtension adapterCustomAppDoc;
	private static OpportunityArrayAdapterExtension adapterOpp;
	private static int customAppDocListPage = 1;
	private static Boolean customAppDocmHaveMoreDataToLoad;
	private static TextView customappdoc_empty_view;
	private static RecyclerEndlessOnScrollListener customappdoc_mEndlessScrollListener;
	private static LinearLayoutManager customappdoc_mLinearLayoutManager;
	private static RecyclerView customappdoc_mRecyclerView;
	private static SwipeRefreshLayout customappdoc_mSwipeRefreshWidget;
	private static int oppListPage = 1;
	private static PullToRefreshListView oppfList;
	private static Boolean oppmHaveMoreDataToLoad;

	/**
	 * Shared serializer for the JSON kept in the relation chip views' tags. Timestamps use the
	 * ISO-like pattern without a zone, for example 2021-03-04T09:15:00.
	 */
	private static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

	/**
	 * Appends one field row (label plus value editor) to ll_customFields. With forCreate false,
	 * the stored value is loaded into the editor. Each editor gets customFieldId as its view id
	 * and keeps the value in its tag, so the two must stay unique per form. The Boolean parameters
	 * forCreate and customFieldPropertiesNotMovable are unboxed, so null throws.
	 */
	private static void showCustomFieldDataRowsInternal(final Config config, final Boolean forCreate, final Activity activity, final Fragment fragment, final LinearLayout ll_customFields, final ModelCameraFile modelCameraFile,
														final int customFieldDataId, final int customFieldId, final String customFieldName, final int customFieldType,
														final boolean customFieldPropertiesRequired,
														final List<String> customFieldPropertiesOptions, final List<ModelMultipleCheckbox> customFieldDataSelectOptions,
														final boolean customFieldPropertiesScanEnabled,
														final Boolean customFieldPropertiesNotMovable, final int customFieldDataOrder, final List<ModelCustomFields> customFields, final List<ModelCustomFieldDatas> customFieldDatas, final String customFieldDataValue, final String customFieldDataValueNumber, final String customFieldDataValueDate, final ModelAssignedTextChecker modelAssignedTextChecker, final String customFieldDataWebFormValue) {

		// Captured once per row, so the clear buttons of the date pickers reset to the day the row
		// was built, not the day they are pressed.
		final DateTime todaysDate = new DateTime();

		// Only the field types 0..22 are rendered
		if (customFieldType < 0 || customFieldType > 22)
			return;

		// The row is vertical: the label line comes first, then the value container.
		LinearLayout ll_customField = new LinearLayout(activity);
		ll_customField.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		ll_customField.setOrientation(LinearLayout.VERTICAL);
		ll_customField.setBaselineAligned(false);

		LinearLayout ll_label = new LinearLayout(activity);
		ll_label.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		ll_label.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout ll_value = new LinearLayout(activity);
		ll_value.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		ll_value.setOrientation(LinearLayout.VERTICAL);

		// lbl_name is created before the branches because the attachment and geo location branches
		// below change its id and padding after it is placed.
		TextView lbl_name = new TextView(activity);

		//----------------------------LABEL--------------------------------------
		if (customFieldType == 11) {
			// Opportunity: label with a "select from list" link
			RelativeLayout rl_label = new RelativeLayout(activity);
			rl_label.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
			lbl_name.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
			if (customFieldPropertiesRequired)
				lbl_name.setText(customFieldName + "*");
			else
				lbl_name.setText(customFieldName);
			// Tag 0 appears on every label and link, which keeps them apart from value views,
			// whose tag carries data.
			lbl_name.setTag(0);
			lbl_name.setTextSize(2, 13);
			lbl_name.setPadding(15, 1, 8, 1);
			lbl_name.setTextColor(Color.parseColor("#808080"));
			rl_label.addView(lbl_name);

			TextView lbl_action = new TextView(activity);
			lbl_action.setText(R.string.opportunity_select_from_list);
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
					// Opens the opportunity picker for this field. The picker finds the field
					// again in ll_customFields by customFieldId.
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
			lbl_action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 9001 is the request code the barcode result comes back under for product
					// fields. Scan enabled text and integer fields use 9003 instead, so the result
					// handler must keep the two apart.
					CustomFieldDataCreateHelper.showAndAddBarcode(activity, fragment, ll_customFields, customFieldId, 9001);
				}
			});
			rl_label.addView(lbl_action);
			ll_label.addView(rl_label);
		} else if (customFieldPropertiesScanEnabled && customFieldType == 0 || customFieldPropertiesScanEnabled && customFieldType == 13) {
			// Scan enabled text / integer: label with a "scan code" link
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
			lbl_action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses a request code separate from the product scan, so the result is written
					// as plain text, not as a product chip.
					CustomFieldDataCreateHelper.showAndAddBarcode(activity, fragment, ll_customFields, customFieldId, 9003);
				}
			});
			rl_label.addView(lbl_action);
			ll_label.addView(rl_label);
		} else if (customFieldType == 19) {
			// Text label: bold name only
			lbl_name.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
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
					CustomFieldDataCreateHelper.showCustomAppList(activity, config, ll_customFields, customFieldId);
				}
			});
			rl_label.addView(lbl_action);
			ll_label.addView(rl_label);
		} else {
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

		// The label line is added before any value view, so its position in the row is fixed
		// whichever branch runs next.
		ll_customField.addView(ll_label);

		//----------------------------VALUE--------------------------------------
		if (customFieldType == 0) {
			// Text
			Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:0 - metin - Id: " + customFieldId);
			// The text editor is single-line and capped at 255 characters. Text longer than that
			// is refused while typing, not cut on save.
			EditText et_values = new EditText(activity);
			et_values.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
			if (!forCreate) {
				et_values.setText(customFieldDataValue);
				// In edit mode the tag is set to the field id. Create mode leaves it null, which
				// lets callers tell a stored value from a new one.
				et_values.setTag(customFieldId);
			}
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
			EditText et_values = new EditText(activity);
			et_values.setId(customFieldId);
			et_values.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
			if (!forCreate) {
				et_values.setText(customFieldDataValue);
				et_values.setTag(customFieldId);
			}
			et_values.setTextSize(2, 17);
			et_values.setVerticalScrollBarEnabled(true);
			et_values.setVerticalScrollbarPosition(2);
			et_values.setFocusable(true);
			et_values.setFocusableInTouchMode(true);
			// 48 is Gravity.TOP, so multi-line text starts at the top of the box.
			et_values.setGravity(48);
			et_values.setTextColor(Color.parseColor("#000000"));
			// 131073 is TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_MULTI_LINE (1 | 131072).
			et_values.setInputType(131073);
			// Multi-line text is capped at 2000 characters.
			et_values.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2000)});
			ll_value.setBackgroundColor(Color.parseColor("#ffffff"));
			ll_value.addView(et_values);
			ll_customField.addView(ll_value);
		} else if (customFieldType == 2) {
			// Decimal number
			Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:2 - Sayi - Id: " + customFieldId);
			EditText et_values = new EditText(activity);
			et_values.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
			if (!forCreate) {
				// A null number leaves the box empty rather than showing "null".
				if (customFieldDataValueNumber != null)
					et_values.setText(customFieldDataValueNumber);
				et_values.setTag(customFieldId);
			}
			et_values.setId(customFieldId);
			et_values.setTextSize(2, 17);
			// 8194 is TYPE_CLASS_NUMBER | TYPE_NUMBER_FLAG_DECIMAL (2 | 8192). No sign flag is
			// set, so the keyboard offers no minus key.
			et_values.setInputType(8194);
			et_values.setGravity(48);
			et_values.setTextColor(Color.parseColor("#000000"));
			et_values.setSingleLine();
			ll_value.addView(et_values);
			ll_customField.addView(ll_value);
		} else {
			// displayText is reused by the date, user and multi select branches. Each starts from
			// this empty string because only one branch runs.
			String displayText = "";
			if (customFieldType == 3) {
				// Date
				DateTime selectedDate = new DateTime();
				// The stored date is parsed as ISO by the Joda DateTime constructor. A bad string
				// is swallowed, so the picker opens on today and the label stays empty.
				if (!forCreate && customFieldDataValueDate != null) {
					try {
						selectedDate = new DateTime(customFieldDataValueDate);
						displayText = RelDate.DateViewer(activity, selectedDate, false, true, false, true);
					} catch (Exception e) {
					}
				}
				final TextView tv_values = new TextView(activity);
				tv_values.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calendar, 0, 0, 0);
				tv_values.setCompoundDrawablePadding(5);
				if (!forCreate) {
					tv_values.setText(displayText);
					// The raw stored string stays in the tag until the user picks a new date. A
					// row that is not touched is saved unchanged.
					tv_values.setTag(customFieldDataValueDate);
				}
				tv_values.setId(customFieldId);
				tv_values.setTextSize(2, 17);
				tv_values.setTextColor(Color.parseColor("#000000"));

				// The month is 1-based in Joda and 0-based in Calendar, so March is 3 in Joda and
				// 2 here.
				final Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, selectedDate.getYear());
				cal.set(Calendar.MONTH, selectedDate.getMonthOfYear() - 1);
				cal.set(Calendar.DAY_OF_MONTH, selectedDate.getDayOfMonth());

				final DatePickerDialog.OnDateSetListener datePickerDialogListener = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
						cal.set(Calendar.YEAR, year);
						cal.set(Calendar.MONTH, month);
						cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						String dateString = RelDate.DateViewer(activity, new DateTime(cal.getTime()), false, true, false, true);
						tv_values.setText(dateString);
						// The tag is written without zero padding: 5 March 2024 becomes
						// "2024-3-5". Anything reading the tag must accept one-digit months and
						// days.
						tv_values.setTag(year + "-" + (month + 1) + "-" + dayOfMonth);
					}
				};

				tv_values.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int year = cal.get(Calendar.YEAR);
						int month = cal.get(Calendar.MONTH);
						int day = cal.get(Calendar.DAY_OF_MONTH);
						// Each click builds a new dialog from cal, so the picker opens on the last
						// date chosen, or on the stored date.
						DatePickerDialog dialog = new DatePickerDialog(activity, datePickerDialogListener, year, month, day);
						dialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(R.string.customapp_clear), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								// Clear resets the calendar to the row's build day, then nulls
								// both the text and the tag. An empty field is saved as a null
								// tag.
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
			} else if (customFieldType == 4) {
				// Date and time
				DateTime selectedDate = new DateTime();
				if (!forCreate) {
					// The date and time value must be "yyyy-MM-dd HH:mm", for example "2024-03-05
					// 14:07". Other shapes fail silently and show empty.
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

				final Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, selectedDate.getYear());
				cal.set(Calendar.MONTH, selectedDate.getMonthOfYear() - 1);
				cal.set(Calendar.DAY_OF_MONTH, selectedDate.getDayOfMonth());
				// Hour and minute are copied as well, so the time picker opens on the stored time.
				cal.set(Calendar.HOUR_OF_DAY, selectedDate.getHourOfDay());
				cal.set(Calendar.MINUTE, selectedDate.getMinuteOfHour());

				final DatePickerDialog.OnDateSetListener datePickerDialogListener = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
						cal.set(Calendar.YEAR, year);
						cal.set(Calendar.MONTH, month);
						cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						String dateString = RelDate.DateViewer(activity, new DateTime(cal.getTime()), false, true, false, true);
						tv_values.setText(dateString);
						// Until a time is chosen, the tag holds only the date. If the time dialog
						// is cancelled, a date with no time is saved.
						tv_values.setTag(year + "-" + (month + 1) + "-" + dayOfMonth);

						// After the date, ask for the time
						new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
								cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
								cal.set(Calendar.MINUTE, minute);
								String dateTimeString = RelDate.DateViewer(activity, new DateTime(cal.getTime()), false, false, true, true);
								tv_values.setText(dateTimeString);
								// The tag is written in the form "Y-M-D H:m" with no padding. 9:05
								// on 5 March becomes "2024-3-5 9:5", which does not match the
								// "yyyy-MM-dd HH:mm" pattern used when loading.
								tv_values.setTag(cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH) + " " + hourOfDay + ":" + minute);
							}
						}, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
					}
				};

				tv_values.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int year = cal.get(Calendar.YEAR);
						int month = cal.get(Calendar.MONTH);
						int day = cal.get(Calendar.DAY_OF_MONTH);
						DatePickerDialog dialog = new DatePickerDialog(activity, datePickerDialogListener, year, month, day);
						dialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(R.string.customapp_clear), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								// Resets only the date fields of cal. The last chosen hour and
								// minute stay, so the next time picker opens on them.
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
				spinner.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
				spinner.setId(customFieldId);
				List<String> options;
				// With options present, the list passed in is changed in place. The "choose" entry
				// goes in at index 0, so the placeholder is position 0 and real options start at
				// 1.
				if (customFieldPropertiesOptions == null)
					options = new ArrayList<>();
				else
					options = customFieldPropertiesOptions;
				// If the same options list is given to this method again, it gains one more
				// placeholder each time.
				options.add(0, activity.getString(R.string.choose));
				MyAdapter adapter = new MyAdapter(activity, options);
				spinner.setAdapter(adapter);
				if (!forCreate)
					spinner.setSelection(adapter.getPosition(customFieldDataValue), true);
				spinner.setPadding(2, 1, 0, 1);
				ll_value.addView(spinner);
				ll_customField.addView(ll_value);
			} else if (customFieldType == 6) {
				// Attachment
				Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:6 - Dosya - Id: " + customFieldId);

				LinearLayout attachmentLayout = new LinearLayout(activity);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
				params.setMargins(5, 5, 5, 5);
				attachmentLayout.setLayoutParams(params);
				attachmentLayout.setOrientation(LinearLayout.HORIZONTAL);
				attachmentLayout.setBackgroundColor(Color.parseColor("#ffffff"));

				// The blank view takes 52 of the 100 weight units. This pushes the three 16-weight
				// icons to the right side of the row.
				View viewLeft = new View(activity); // Left Margin
				viewLeft.setPadding(8, 0, 8, 0);
				LinearLayout.LayoutParams viewLeftLayout = new LinearLayout.LayoutParams(0, -2);
				viewLeftLayout.setMargins(5, 0, 5, 0);
				viewLeftLayout.weight = 52;
				viewLeft.setLayoutParams(viewLeftLayout);
				attachmentLayout.addView(viewLeft);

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

				ll_value.addView(attachmentLayout);

				attachmentSdCard.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Request code: field order followed by 1
						int requestCode = Integer.valueOf(String.valueOf(customFieldDataOrder) + String.valueOf(1));
						// 0 is PERMISSION_GRANTED. Without storage access, the permission is asked
						// for under the same request code, so the flow can start again once it is
						// granted.
						if (ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
							Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal  hasWRITE_EXTERNAL_STORAGE: Denied");
							CustomFieldDataCreateHelper.requestPermission_WRITE_EXTERNAL_STORAGE(activity, fragment, requestCode);
						} else {
							Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal  hasWRITE_EXTERNAL_STORAGE: Granted");
							CustomFieldDataCreateHelper.choosePictureIntent(fragment, "*/*", activity.getString(R.string.note_choosefile), requestCode);
						}
					}
				});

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

				pictureCamera.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Request code: field order followed by 2
						final int activityResultCode = Integer.valueOf(String.valueOf(customFieldDataOrder) + String.valueOf(2));

						List<String> permissionsNeeded = new ArrayList<>();
						final List<String> permissionsList = new ArrayList<>();

						// addPermission fills permissionsList with the permissions still missing.
						// A false return puts the name into permissionsNeeded, and that list
						// decides whether to explain first.
						if (!CustomFieldDataCreateHelper.addPermission(activity, fragment, permissionsList, "android.permission.CAMERA")) {
							permissionsNeeded.add("CAMERA");
						}

						if (!CustomFieldDataCreateHelper.addPermission(activity, fragment, permissionsList, "android.permission.WRITE_EXTERNAL_STORAGE")) {
							permissionsNeeded.add("WRITE_EXTERNAL_STORAGE");
						}

						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal  permissionsList.size(): " + permissionsList.size());
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal  permissionsNeeded.size(): " + permissionsNeeded.size());

						// Explain first only when at least one permission needs an explanation.
						// Otherwise ask at once. With both granted, the camera opens directly.
						if (permissionsList.size() > 0) {
							if (permissionsNeeded.size() > 0) {
								// Need Rationale
								String message = "You need to grant access to " + permissionsNeeded.get(0);
								for (int i = 1; i < permissionsNeeded.size(); i++)
									message = message + ", " + permissionsNeeded.get(i);

								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal  message: " + message);

								// Hides the keyboard so it does not cover the indefinite snackbar.
								KeyboardHelper.hideKeyboard(activity);

								Snackbar.make(activity.findViewById(android.R.id.content), R.string.requestpermission_camera, Snackbar.LENGTH_INDEFINITE).setAction(
										R.string.ok, new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// Asked for through the fragment, so the result
												// comes back to that fragment under
												// activityResultCode.
												fragment.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), activityResultCode);
											}
										}).show();
							} else {
								fragment.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), activityResultCode);
							}
						} else {
							CustomFieldDataCreateHelper.takePictureIntent(activity, fragment, activityResultCode, modelCameraFile);
						}
					}
				});

				// The label gets id "1" plus the field id: field 57 gives label id 157. This keeps
				// it apart from the grid, which uses the plain field id, but it can clash with
				// another field whose id is 157.
				lbl_name.setId(Integer.valueOf(String.valueOf(1) + String.valueOf(customFieldId)));

				ExpandableHeightGridView gridViewAttachments = new ExpandableHeightGridView(activity);
				// The attachment grid takes the field id, so the value lookup finds the grid, not
				// the label.
				gridViewAttachments.setId(customFieldId);
				if (!forCreate)
					gridViewAttachments.setTag(customFieldDataValue);
				gridViewAttachments.setLayoutParams(new AbsListView.LayoutParams(-1, -2));

				// 2 columns in portrait, 3 in landscape
				if (activity.getResources().getConfiguration().orientation == 1)
					gridViewAttachments.setNumColumns(2);
				else
					gridViewAttachments.setNumColumns(3);
				// 2 is STRETCH_COLUMN_WIDTH, so the columns fill the width.
				gridViewAttachments.setStretchMode(2);
				// Expanded makes the grid measure at full height inside the scrolling form instead
				// of scrolling by itself.
				gridViewAttachments.setExpanded(true);
				gridViewAttachments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						ApplicationViewHolder itemHolder = (ApplicationViewHolder) v.getTag();
						// A tap anywhere on a tile runs the first link in its title. The title
						// text must be a Spannable, or the cast throws.
						ClickableSpan[] spans = ((Spannable) itemHolder.getTitle().getText()).getSpans(0, itemHolder.getTitle().getText().length(), ClickableSpan.class);
						if (spans.length != 0)
							spans[0].onClick(itemHolder.getTitle());
					}
				});

				Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:6 - Attachment - customFieldDataId: " + customFieldDataId + " - forCreate:" + forCreate);

				if (forCreate) {
					GridAdapter gridAdapter = new GridAdapter(activity, true, customFieldDataId, null, gridViewAttachments, 1);
					gridAdapter.setListItems(null);
					gridViewAttachments.setAdapter(gridAdapter);
				} else {
					// Stored attachments are a JSON array. A null or empty value gives null, and
					// the adapter is then given null items, just like in create mode.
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
					TextView lbl_webFormValue = new TextView(activity);
					lbl_webFormValue.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
					lbl_webFormValue.setText(activity.getString(R.string.customapp_webform_value) + ": " + customFieldDataWebFormValue);
					lbl_webFormValue.setTextSize(2, 13);
					lbl_webFormValue.setPadding(15, 1, 8, 1);
					lbl_webFormValue.setTextColor(Color.parseColor("#808080"));
					ll_value.setBackgroundResource(R.drawable.layoutborder_nofill_red);
					ll_value.addView(lbl_webFormValue);
				}
				final ContactsCompletionView tv_values = new ContactsCompletionView(activity, null);
				tv_values.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
				tv_values.setId(customFieldId);
				tv_values.setTextSize(2, 17);
				tv_values.setTextColor(Color.parseColor("#000000"));
				tv_values.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
				// Turning duplicates off in the widget is backed up by the manual id count below.
				// Tokens can also come in through addObjectSync, which the widget does not check.
				tv_values.allowDuplicates(false);
				tv_values.allowCollapse(false);
				tv_values.performBestGuess(false);
				tv_values.setTokenListener(new TokenCompleteTextView.TokenListener<ModelRelationChips>() {
					@Override
					public void onTokenAdded(ModelRelationChips token) {
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:7 - Company - onTokenAdded token():" + token);
						ModelRelationChips duplicateEntry = null;
						// Id 0 stands for "create new". The placeholder chip is removed and the
						// inline create dialog opens. That dialog adds the real chip afterwards.
						if (token.getId() == 0) {
							tv_values.removeObjectAsync(token);
							InplaceCreateEntity.showCreateCompanyDialog(activity, token, tv_values, null);
						} else if (token.getId() != -99999) {
							List<ModelRelationChips> objects = tv_values.getObjects();
							int findings = 0;
							for (ModelRelationChips duplicateCheckChip : objects) {
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:7 - Company - onTokenAdded chip.getName():" + duplicateCheckChip.getName() + " - id:" + duplicateCheckChip.getId());
								if (duplicateCheckChip.getId() == token.getId()) {
									findings++;
									duplicateEntry = duplicateCheckChip;
								}
							}
							// Two chips with the same id mean the new one duplicates an existing
							// chip. The last match found is removed.
							if (findings > 1) {
								tv_values.removeObjectAsync(duplicateEntry);
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:7 - Company - onTokenAdded deleting duplicate chip.getName():" + duplicateEntry.getName() + " - id:" + duplicateEntry.getId());
							} else if (!token.getIsEditModeAdd()) {
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:7 - Company - onTokenAdded adding relationChips - relation.getName():" + token.getName() + " - id:" + token.getId());
								// The tag holds every current chip as JSON and is rewritten after
								// each change. The cast assumes getObjects returns an ArrayList.
								tv_values.setTag(gson.toJson((ArrayList<ModelRelationChips>) tv_values.getObjects()));
							}
						} else {
							tv_values.removeObjectAsync(token);
						}
					}

					@Override
					public void onTokenRemoved(ModelRelationChips token) {
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:7 - Company - onTokenRemoved token():" + token);
						// Removal always rewrites the tag, even to an empty JSON array.
						tv_values.setTag(gson.toJson((ArrayList<ModelRelationChips>) tv_values.getObjects()));
					}

					@Override
					public void onTokenIgnored(ModelRelationChips token) {
					}
				});
				if (!forCreate) {
					// A null stored value, or the JSON literal null, gives null entities. The tag
					// is then set to "", and the field counts as empty.
					ModelBasicEntity[] entities = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
							.create().fromJson(customFieldDataValue, ModelBasicEntity[].class);
					if (entities != null) {
						for (ModelBasicEntity entity : entities) {
							// Each stored entity becomes a chip. entity.Id is unboxed, so a
							// missing Id throws.
							tv_values.addObjectSync(new ModelRelationChips(Boolean.valueOf(false), "related", entity.Id.intValue(), entity.Name, "", entity.Controller, ""));
							Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:7 - Company - basicEntity.Name: " + entity.Name);
						}
					} else
						tv_values.setTag("");
				} else if (modelAssignedTextChecker != null && modelAssignedTextChecker.nt_entityId > 0 && !modelAssignedTextChecker.hasCompanyTextAssigned
						&& modelAssignedTextChecker.nt_entityType.equals("Company")) {
					// This is the only prefill that adds asynchronously. The chip shows up after
					// this method returns.
					tv_values.addObjectAsync(new ModelRelationChips(Boolean.valueOf(false), "related", modelAssignedTextChecker.nt_entityId, modelAssignedTextChecker.nt_Name, "", modelAssignedTextChecker.nt_entityType, ""));
					modelAssignedTextChecker.hasCompanyTextAssigned = true;
					Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - assigning company to specific entry. Id:" + modelAssignedTextChecker.nt_entityId);
				}
				// The empty braces make an anonymous subclass of the filter adapter. The field
				// type sets which entity list it searches.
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
						if (token.getId() == 0) {
							tv_values.removeObjectAsync(token);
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
								tv_values.removeObjectAsync(duplicateEntry);
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:8 - Contact - onTokenAdded deleting duplicate chip.getName():" + duplicateEntry.getName() + " - id:" + duplicateEntry.getId());
							} else if (!token.getIsEditModeAdd()) {
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:8 - Contact - onTokenAdded adding relationChips - relation.getName():" + token.getName() + " - id:" + token.getId());
								tv_values.setTag(gson.toJson((ArrayList<ModelRelationChips>) tv_values.getObjects()));
							}
						} else {
							tv_values.removeObjectAsync(token);
						}
					}

					@Override
					public void onTokenRemoved(ModelRelationChips token) {
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:8 - Contact - onTokenRemoved token():" + token);
						tv_values.setTag(gson.toJson((ArrayList<ModelRelationChips>) tv_values.getObjects()));
					}

					@Override
					public void onTokenIgnored(ModelRelationChips token) {
					}
				});
				if (!forCreate) {
					ModelBasicEntity[] entities = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
							.create().fromJson(customFieldDataValue, ModelBasicEntity[].class);
					if (entities != null) {
						for (ModelBasicEntity entity : entities) {
							tv_values.addObjectSync(new ModelRelationChips(Boolean.valueOf(false), "related", entity.Id.intValue(), entity.Name, "", entity.Controller, ""));
							Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:8 - Contact - basicEntity.Name: " + entity.Name);
						}
					} else
						tv_values.setTag("");
				} else if (modelAssignedTextChecker != null && modelAssignedTextChecker.nt_entityId > 0 && !modelAssignedTextChecker.hasContactTextAssigned
						&& modelAssignedTextChecker.nt_entityType.equals("Contact") && !modelAssignedTextChecker.nt_bIsOwn) {
					tv_values.addObjectSync(new ModelRelationChips(Boolean.valueOf(false), "related", modelAssignedTextChecker.nt_entityId, modelAssignedTextChecker.nt_Name, "", modelAssignedTextChecker.nt_entityType, ""));
					modelAssignedTextChecker.hasContactTextAssigned = true;
					Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - assigning contact to specific entry. Id:" + modelAssignedTextChecker.nt_entityId);
				}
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
				// The user field needs the scheduled request metadata. If that metadata or its own
				// list is missing, nothing is added for the value, and the row shows just the
				// label.
				String scheduledRequestsMetadata = config.ScheduledRequestsMetadata();
				Gson gsonMetadata = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
				ModelScheduledRequestsMetadata metadata = gsonMetadata.fromJson(scheduledRequestsMetadata, ModelScheduledRequestsMetadata.class);
				if (metadata != null && metadata.OwnIndividualList != null) {
					final TextView tv_values = new TextView(activity);
					tv_values.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
					tv_values.setId(customFieldId);
					tv_values.setTextSize(2, 17);
					tv_values.setTextColor(Color.parseColor("#000000"));
					tv_values.setText(R.string.customapp_customfield_user_clicktoselect);
					if (!forCreate) {
						Gson gsonEntities = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
						ModelBasicEntity[] entities = gsonEntities.fromJson(customFieldDataValue, ModelBasicEntity[].class);
						// The tag is filled from the stored JSON only when it holds at least one
						// entity. An empty array leaves the tag null.
						if (entities != null && entities.length > 0) {
							tv_values.setTag(gsonEntities.toJson(entities));
							// The names are joined with ", ". After trim() the ending is ",", and
							// removeLastChar is expected to drop it: "Ann, Bob, " becomes "Ann,
							// Bob".
							for (ModelBasicEntity entity : entities)
								displayText = displayText + entity.Name + ", ";
							String names = CommonFunctions.removeLastChar(displayText.trim());
							if (names.isEmpty())
								tv_values.setText(R.string.customapp_customfield_user_clicktoselect);
							else
								tv_values.setText(names);
						}
					} else if (modelAssignedTextChecker != null && modelAssignedTextChecker.nt_entityId > 0 && !modelAssignedTextChecker.hasUserTextAssigned
							&& modelAssignedTextChecker.nt_entityType.equals("Contact") && modelAssignedTextChecker.nt_bIsOwn) {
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
					tv_values.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The user list dialog writes the chosen users back into tv_values.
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
				final ContactsCompletionView tv_values = new ContactsCompletionView(activity, null);
				tv_values.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
				tv_values.setId(customFieldId);
				tv_values.setTextSize(2, 17);
				tv_values.setTextColor(Color.parseColor("#000000"));
				tv_values.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
				// Products alone allow the same product more than once, so one product can be
				// listed several times.
				tv_values.allowDuplicates(true);
				tv_values.allowCollapse(false);
				tv_values.performBestGuess(false);
				tv_values.setTokenListener(new TokenCompleteTextView.TokenListener<ModelRelationChips>() {
					@Override
					public void onTokenAdded(ModelRelationChips token) {
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:10 - Product - onTokenAdded token():" + token);
						ModelRelationChips duplicateEntry = null;
						if (token.getId() == 0) {
							tv_values.removeObjectAsync(token);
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
							// Unlike other relation types, a duplicate product is removed and then
							// added back synchronously, so its chip ends up at the end.
							if (findings > 1) {
								tv_values.removeObjectAsync(duplicateEntry);
								tv_values.addObjectSync(duplicateEntry);
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:10 - Product - onTokenAdded deleting duplicate chip.getName():" + duplicateEntry.getName() + " - id:" + duplicateEntry.getId());
							} else if (!token.getIsEditModeAdd()) {
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:10 - Product - onTokenAdded adding relationChips - relation.getName():" + token.getName() + " - id:" + token.getId());
								tv_values.setTag(gson.toJson((ArrayList<ModelRelationChips>) tv_values.getObjects()));
							}
						} else {
							tv_values.removeObjectAsync(token);
						}
					}

					@Override
					public void onTokenRemoved(ModelRelationChips token) {
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:10 - Product - onTokenRemoved token():" + token);
						tv_values.setTag(gson.toJson((ArrayList<ModelRelationChips>) tv_values.getObjects()));
					}

					@Override
					public void onTokenIgnored(ModelRelationChips token) {
					}
				});
				if (!forCreate) {
					ModelBasicEntity[] entities = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
							.create().fromJson(customFieldDataValue, ModelBasicEntity[].class);
					if (entities != null) {
						for (ModelBasicEntity entity : entities) {
							tv_values.addObjectSync(new ModelRelationChips(Boolean.valueOf(false), "related", entity.Id.intValue(), entity.Name, "", entity.Controller, ""));
							Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:10 - Product - basicEntity.Name: " + entity.Name);
						}
					} else
						tv_values.setTag("");
				} else if (modelAssignedTextChecker != null && modelAssignedTextChecker.nt_entityId > 0 && !modelAssignedTextChecker.hasProductTextAssigned
						&& modelAssignedTextChecker.nt_entityType.equals("Product")) {
					tv_values.addObjectSync(new ModelRelationChips(Boolean.valueOf(false), "related", modelAssignedTextChecker.nt_entityId, modelAssignedTextChecker.nt_Name, "", modelAssignedTextChecker.nt_entityType, ""));
					modelAssignedTextChecker.hasProductTextAssigned = true;
					Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - assigning product to specific entry. Id:" + modelAssignedTextChecker.nt_entityId);
				}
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
						if (token.getId() == 0) {
							tv_values.removeObjectAsync(token);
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
							if (findings > 1) {
								tv_values.removeObjectAsync(duplicateEntry);
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:11 - Opportunity - onTokenAdded deleting duplicate chip.getName():" + duplicateEntry.getName() + " - id:" + duplicateEntry.getId());
							} else if (!token.getIsEditModeAdd()) {
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:11 - Opportunity - onTokenAdded adding relationChips - relation.getName():" + token.getName() + " - id:" + token.getId());
								tv_values.setTag(gson.toJson((ArrayList<ModelRelationChips>) tv_values.getObjects()));
							}
						} else {
							tv_values.removeObjectAsync(token);
						}
					}

					@Override
					public void onTokenRemoved(ModelRelationChips token) {
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:11 - Opportunity - onTokenRemoved token():" + token);
						tv_values.setTag(gson.toJson((ArrayList<ModelRelationChips>) tv_values.getObjects()));
					}

					@Override
					public void onTokenIgnored(ModelRelationChips token) {
					}
				});
				if (!forCreate) {
					ModelBasicEntity[] entities = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
							.create().fromJson(customFieldDataValue, ModelBasicEntity[].class);
					if (entities != null) {
						for (ModelBasicEntity entity : entities) {
							tv_values.addObjectSync(new ModelRelationChips(Boolean.valueOf(false), "related", entity.Id.intValue(), entity.Name, "", entity.Controller, ""));
							Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:11 - Opportunity - basicEntity.Name: " + entity.Name);
						}
					} else
						tv_values.setTag("");
				} else if (modelAssignedTextChecker != null && modelAssignedTextChecker.nt_entityId > 0 && !modelAssignedTextChecker.hasOppTextAssigned
						&& modelAssignedTextChecker.nt_entityType.equals("Opportunity")) {
					tv_values.addObjectSync(new ModelRelationChips(Boolean.valueOf(false), "related", modelAssignedTextChecker.nt_entityId, modelAssignedTextChecker.nt_Name, "", modelAssignedTextChecker.nt_entityType, ""));
					modelAssignedTextChecker.hasOppTextAssigned = true;
					Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - assigning opportunity to specific entry. Id:" + modelAssignedTextChecker.nt_entityId);
				}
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
						// For a contact or company field, id 0 means create a company and id -1
						// means create a contact.
						if (token.getId() == 0) {
							tv_values.removeObjectAsync(token);
							InplaceCreateEntity.showCreateCompanyDialog(activity, token, tv_values, null);
						} else if (token.getId() == -1) {
							tv_values.removeObjectAsync(token);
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
								tv_values.removeObjectAsync(duplicateEntry);
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:12 - Contact or Company - onTokenAdded deleting duplicate chip.getName():" + duplicateEntry.getName() + " - id:" + duplicateEntry.getId());
							} else if (!token.getIsEditModeAdd()) {
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:12 - Contact or Company - onTokenAdded adding relationChips - relation.getName():" + token.getName() + " - id:" + token.getId());
								tv_values.setTag(gson.toJson((ArrayList<ModelRelationChips>) tv_values.getObjects()));
							}
						} else {
							tv_values.removeObjectAsync(token);
						}
					}

					@Override
					public void onTokenRemoved(ModelRelationChips token) {
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:12 - Contact or Company - onTokenRemoved token():" + token);
						tv_values.setTag(gson.toJson((ArrayList<ModelRelationChips>) tv_values.getObjects()));
					}

					@Override
					public void onTokenIgnored(ModelRelationChips token) {
					}
				});
				if (!forCreate) {
					ModelBasicEntity[] entities = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
							.create().fromJson(customFieldDataValue, ModelBasicEntity[].class);
					if (entities != null) {
						for (ModelBasicEntity entity : entities) {
							tv_values.addObjectSync(new ModelRelationChips(Boolean.valueOf(false), "related", entity.Id.intValue(), entity.Name, "", entity.Controller, ""));
							Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:12 - Contact or Company - basicEntity.Name: " + entity.Name);
						}
					} else
						tv_values.setTag("");
				} else if (modelAssignedTextChecker != null) {
					if (modelAssignedTextChecker.nt_entityId > 0 && !modelAssignedTextChecker.hasContactTextAssigned
							&& modelAssignedTextChecker.nt_entityType.equals("Contact")) {
						tv_values.addObjectSync(new ModelRelationChips(Boolean.valueOf(false), "related", modelAssignedTextChecker.nt_entityId, modelAssignedTextChecker.nt_Name, "", modelAssignedTextChecker.nt_entityType, ""));
						modelAssignedTextChecker.hasContactTextAssigned = true;
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - assigning contact to specific entry. Id:" + modelAssignedTextChecker.nt_entityId);
					}
					if (modelAssignedTextChecker.nt_entityId > 0 && !modelAssignedTextChecker.hasCompanyTextAssigned
							&& modelAssignedTextChecker.nt_entityType.equals("Company")) {
						tv_values.addObjectSync(new ModelRelationChips(Boolean.valueOf(false), "related", modelAssignedTextChecker.nt_entityId, modelAssignedTextChecker.nt_Name, "", modelAssignedTextChecker.nt_entityType, ""));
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
				et_values.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
				if (!forCreate) {
					if (customFieldDataValue != null)
						et_values.setText(customFieldDataValue);
					et_values.setTag(customFieldId);
				}
				et_values.setId(customFieldId);
				et_values.setTextSize(2, 17);
				// 2 is TYPE_CLASS_NUMBER.
				et_values.setInputType(2);
				// Only digits can be typed. Signs and separators are refused, so negative integers
				// cannot be entered.
				et_values.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
				et_values.setGravity(48);
				et_values.setTextColor(Color.parseColor("#000000"));
				et_values.setSingleLine();
				ll_value.addView(et_values);
				ll_customField.addView(ll_value);
			} else if (customFieldType == 14) {
				// Phone
				final EditText et_values = new EditText(activity);
				et_values.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
				if (!forCreate) {
					if (customFieldDataValue != null)
						et_values.setText(customFieldDataValue);
					et_values.setTag(customFieldId);
				}
				et_values.setId(customFieldId);
				et_values.setTextSize(2, 17);
				// 3 is TYPE_CLASS_PHONE.
				et_values.setInputType(3);
				et_values.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						try {
							String phoneNumber = et_values.getText().toString();
							// Validation only sets or clears the error icon. Text is never
							// blocked, and an empty box keeps any earlier error.
							if (phoneNumber.length() > 0) {
								// A leading international "00" is changed to "+", so "0049..." is
								// checked as "+49...".
								if (phoneNumber.startsWith("00"))
									phoneNumber = "+" + phoneNumber.substring(2);

								// Numbers that are not international pass on length alone, 10 to
								// 22 characters. For example, "0301234567" (10 characters) passes.
								boolean isNumberValid = phoneNumber.length() >= 10 && phoneNumber.length() <= 22;
								// International numbers are validated by libphonenumber
								if (phoneNumber.startsWith("+")) {
									PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
									// International numbers are checked by libphonenumber with the
									// device country as the default region. A parse failure goes
									// to the catch and shows the error.
									isNumberValid = phoneNumberUtil.isValidNumber(phoneNumberUtil.parse(phoneNumber, Locale.getDefault().getCountry()));
								}
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper - showCustomFieldDataRowsInternal - isNumberValid: " + isNumberValid);
								if (!isNumberValid)
									et_values.setError(activity.getString(R.string.phonenumber_error));
								else
									et_values.setError(null);
							}
						} catch (NumberParseException e) {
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
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:15 - Order - onTokenAdded token():" + token);
						// Order, proposal, purchase, document and lead chips have no create-new
						// sentinel. Only -99999 is dropped.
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
							if (findings > 1) {
								tv_values.removeObjectAsync(duplicateEntry);
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:15 - Order - onTokenAdded deleting duplicate chip.getName():" + duplicateEntry.getName() + " - id:" + duplicateEntry.getId());
							} else if (!token.getIsEditModeAdd()) {
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:15 - Order - onTokenAdded adding relationChips - relation.getName():" + token.getName() + " - id:" + token.getId());
								tv_values.setTag(gson.toJson((ArrayList<ModelRelationChips>) tv_values.getObjects()));
							}
						} else {
							tv_values.removeObjectAsync(token);
						}
					}

					@Override
					public void onTokenRemoved(ModelRelationChips token) {
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:15 - Order - onTokenRemoved token():" + token);
						tv_values.setTag(gson.toJson((ArrayList<ModelRelationChips>) tv_values.getObjects()));
					}

					@Override
					public void onTokenIgnored(ModelRelationChips token) {
					}
				});
				if (!forCreate) {
					ModelBasicEntity[] entities = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
							.create().fromJson(customFieldDataValue, ModelBasicEntity[].class);
					if (entities != null) {
						for (ModelBasicEntity entity : entities) {
							tv_values.addObjectSync(new ModelRelationChips(Boolean.valueOf(false), "related", entity.Id.intValue(), entity.Name, "", entity.Controller, ""));
							Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:15 - Order - basicEntity.Name: " + entity.Name);
						}
					} else
						tv_values.setTag("");
				} else if (modelAssignedTextChecker != null && modelAssignedTextChecker.nt_entityId > 0 && !modelAssignedTextChecker.hasOrderTextAssigned
						&& modelAssignedTextChecker.nt_entityType.equals("Order")) {
					tv_values.addObjectSync(new ModelRelationChips(Boolean.valueOf(false), "related", modelAssignedTextChecker.nt_entityId, modelAssignedTextChecker.nt_Name, "", modelAssignedTextChecker.nt_entityType, ""));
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
								tv_values.removeObjectAsync(duplicateEntry);
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:16 - Proposal - onTokenAdded deleting duplicate chip.getName():" + duplicateEntry.getName() + " - id:" + duplicateEntry.getId());
							} else if (!token.getIsEditModeAdd()) {
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:16 - Proposal - onTokenAdded adding relationChips - relation.getName():" + token.getName() + " - id:" + token.getId());
								tv_values.setTag(gson.toJson((ArrayList<ModelRelationChips>) tv_values.getObjects()));
							}
						} else {
							tv_values.removeObjectAsync(token);
						}
					}

					@Override
					public void onTokenRemoved(ModelRelationChips token) {
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:16 - Proposal - onTokenRemoved token():" + token);
						tv_values.setTag(gson.toJson((ArrayList<ModelRelationChips>) tv_values.getObjects()));
					}

					@Override
					public void onTokenIgnored(ModelRelationChips token) {
					}
				});
				if (!forCreate) {
					ModelBasicEntity[] entities = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
							.create().fromJson(customFieldDataValue, ModelBasicEntity[].class);
					if (entities != null) {
						for (ModelBasicEntity entity : entities) {
							tv_values.addObjectSync(new ModelRelationChips(Boolean.valueOf(false), "related", entity.Id.intValue(), entity.Name, "", entity.Controller, ""));
							Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:16 - Proposal - basicEntity.Name: " + entity.Name);
						}
					} else
						tv_values.setTag("");
				} else if (modelAssignedTextChecker != null && modelAssignedTextChecker.nt_entityId > 0 && !modelAssignedTextChecker.hasProposalTextAssigned
						&& modelAssignedTextChecker.nt_entityType.equals("Proposal")) {
					tv_values.addObjectSync(new ModelRelationChips(Boolean.valueOf(false), "related", modelAssignedTextChecker.nt_entityId, modelAssignedTextChecker.nt_Name, "", modelAssignedTextChecker.nt_entityType, ""));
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
				final TextView tv_values = new TextView(activity);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
				params.setMargins(10, 0, 5, 0);
				tv_values.setLayoutParams(params);
				// The tag holds the stored location string as it is. The link text says whether a
				// location already exists.
				if (!forCreate) {
					if (customFieldDataValue != null) {
						tv_values.setText(R.string.customapp_showchangelocationonmap);
						tv_values.setTag(customFieldDataValue);
					} else
						tv_values.setText(R.string.customapp_marklocationonmap);
				} else
					tv_values.setText(R.string.customapp_marklocationonmap);
				Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:17 - GeoLocation - customFieldDataValue: " + customFieldDataValue);
				tv_values.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// No location stored and not movable: nothing to show or change
						if (!forCreate && customFieldDataValue == null && customFieldPropertiesNotMovable)
							return;
						// Without fine location access, permission is asked for instead, and the
						// user has to tap again after granting it.
						if (ContextCompat.checkSelfPermission(MyApplication.getAppContext(), "android.permission.ACCESS_FINE_LOCATION") != 0)
							CustomFieldDataCreateHelper.requestPermission_ACCESS_FINE_LOCATION(activity, fragment);
						else
							new CustomFieldLocation().showLocation(activity, fragment, tv_values, customFieldPropertiesNotMovable, forCreate, false);
					}
				});
				tv_values.setId(customFieldId);
				tv_values.setTextSize(2, 17);
				tv_values.setGravity(48);
				// Black marks the inert case from above. Every other case shows the link colour.
				if (!forCreate && customFieldDataValue == null && customFieldPropertiesNotMovable)
					tv_values.setTextColor(Color.parseColor("#000000"));
				else
					tv_values.setTextColor(Color.parseColor("#0b578f"));
				// This repeats the label padding and does not change it.
				lbl_name.setPadding(15, 1, 8, 1);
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
								tv_values.removeObjectAsync(duplicateEntry);
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:18 - Purchase - onTokenAdded deleting duplicate chip.getName():" + duplicateEntry.getName() + " - id:" + duplicateEntry.getId());
							} else if (!token.getIsEditModeAdd()) {
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:18 - Purchase - onTokenAdded adding relationChips - relation.getName():" + token.getName() + " - id:" + token.getId());
								tv_values.setTag(gson.toJson((ArrayList<ModelRelationChips>) tv_values.getObjects()));
							}
						} else {
							tv_values.removeObjectAsync(token);
						}
					}

					@Override
					public void onTokenRemoved(ModelRelationChips token) {
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:18 - Purchase - onTokenRemoved token():" + token);
						tv_values.setTag(gson.toJson((ArrayList<ModelRelationChips>) tv_values.getObjects()));
					}

					@Override
					public void onTokenIgnored(ModelRelationChips token) {
					}
				});
				if (!forCreate) {
					ModelBasicEntity[] entities = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
							.create().fromJson(customFieldDataValue, ModelBasicEntity[].class);
					if (entities != null) {
						for (ModelBasicEntity entity : entities) {
							tv_values.addObjectSync(new ModelRelationChips(Boolean.valueOf(false), "related", entity.Id.intValue(), entity.Name, "", entity.Controller, ""));
							Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:15 - Purchase - basicEntity.Name: " + entity.Name);
						}
					} else
						tv_values.setTag("");
				} else if (modelAssignedTextChecker != null && modelAssignedTextChecker.nt_entityId > 0 && !modelAssignedTextChecker.hasPurchaseTextAssigned
						&& modelAssignedTextChecker.nt_entityType.equals("Purchase")) {
					tv_values.addObjectSync(new ModelRelationChips(Boolean.valueOf(false), "related", modelAssignedTextChecker.nt_entityId, modelAssignedTextChecker.nt_Name, "", modelAssignedTextChecker.nt_entityType, ""));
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
								tv_values.removeObjectAsync(duplicateEntry);
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:20 - CustomFieldType_CustomApplicationDocument - onTokenAdded deleting duplicate chip.getName():" + duplicateEntry.getName() + " - id:" + duplicateEntry.getId());
							} else if (!token.getIsEditModeAdd()) {
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:20 - CustomFieldType_CustomApplicationDocument - onTokenAdded adding relationChips - relation.getName():" + token.getName() + " - id:" + token.getId());
								tv_values.setTag(gson.toJson((ArrayList<ModelRelationChips>) tv_values.getObjects()));
							}
						} else {
							tv_values.removeObjectAsync(token);
						}
					}

					@Override
					public void onTokenRemoved(ModelRelationChips token) {
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:20 - CustomFieldType_CustomApplicationDocument - onTokenRemoved token():" + token);
						tv_values.setTag(gson.toJson((ArrayList<ModelRelationChips>) tv_values.getObjects()));
					}

					@Override
					public void onTokenIgnored(ModelRelationChips token) {
					}
				});
				if (!forCreate) {
					ModelBasicEntity[] entities = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
							.create().fromJson(customFieldDataValue, ModelBasicEntity[].class);
					if (entities != null) {
						for (ModelBasicEntity entity : entities) {
							tv_values.addObjectSync(new ModelRelationChips(Boolean.valueOf(false), "related", entity.Id.intValue(), entity.Name, "", entity.Controller, ""));
							Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:20 - CustomApplicationDocument - basicEntity.Name: " + entity.Name);
						}
					} else
						tv_values.setTag("");
				} else if (modelAssignedTextChecker != null && modelAssignedTextChecker.nt_entityId > 0
						&& !modelAssignedTextChecker.hasCustomApplicationDocumentTextAssigned
						&& modelAssignedTextChecker.nt_entityType.equals("CustomApplications")) {
					tv_values.addObjectSync(new ModelRelationChips(Boolean.valueOf(false), "related", modelAssignedTextChecker.nt_entityId, modelAssignedTextChecker.nt_Name, "", modelAssignedTextChecker.nt_entityType, ""));
					modelAssignedTextChecker.hasCustomApplicationDocumentTextAssigned = true;
					Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - assigning CustomApplicationDocument to specific entry. Id:" + modelAssignedTextChecker.nt_entityId);
				}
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
								tv_values.removeObjectAsync(duplicateEntry);
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:21 - Lead - onTokenAdded deleting duplicate chip.getName():" + duplicateEntry.getName() + " - id:" + duplicateEntry.getId());
							} else if (!token.getIsEditModeAdd()) {
								Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:21 - Lead - onTokenAdded adding relationChips - relation.getName():" + token.getName() + " - id:" + token.getId());
								tv_values.setTag(gson.toJson((ArrayList<ModelRelationChips>) tv_values.getObjects()));
							}
						} else {
							tv_values.removeObjectAsync(token);
						}
					}

					@Override
					public void onTokenRemoved(ModelRelationChips token) {
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:21 - Lead - onTokenRemoved token():" + token);
						tv_values.setTag(gson.toJson((ArrayList<ModelRelationChips>) tv_values.getObjects()));
					}

					@Override
					public void onTokenIgnored(ModelRelationChips token) {
					}
				});
				if (!forCreate) {
					ModelBasicEntity[] entities = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
							.create().fromJson(customFieldDataValue, ModelBasicEntity[].class);
					if (entities != null) {
						for (ModelBasicEntity entity : entities) {
							tv_values.addObjectSync(new ModelRelationChips(Boolean.valueOf(false), "related", entity.Id.intValue(), entity.Name, "", entity.Controller, ""));
							Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - customFieldType:21 - Lead - basicEntity.Name: " + entity.Name);
						}
					} else
						tv_values.setTag("");
				} else if (modelAssignedTextChecker != null && modelAssignedTextChecker.nt_entityId > 0 && !modelAssignedTextChecker.hasLeadTextAssigned
						&& modelAssignedTextChecker.nt_entityType.equals("Lead")) {
					tv_values.addObjectSync(new ModelRelationChips(Boolean.valueOf(false), "related", modelAssignedTextChecker.nt_entityId, modelAssignedTextChecker.nt_Name, "", modelAssignedTextChecker.nt_entityType, ""));
					modelAssignedTextChecker.hasLeadTextAssigned = true;
					Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal - assigning lead to specific entry. Id:" + modelAssignedTextChecker.nt_entityId);
				}
				tv_values.setAdapter(new CustomAdapterWithFilter_multiple(activity, tv_values, customFieldType) {});
				ll_value.addView(tv_values);
				ll_customField.addView(ll_value);
			} else if (customFieldType == 22) {
				// Multi select; the tag holds the selected ids separated by commas
				final MultiSpinner spinner = new MultiSpinner(activity);
				spinner.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
				spinner.setId(customFieldId);
				// The stored multi select value is a JSON array of selected options. It is read
				// even in create mode, and there it is normally null.
				ModelMultipleCheckbox[] selectedCheckboxes = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
						.create().fromJson(customFieldDataValue, ModelMultipleCheckbox[].class);
				if (selectedCheckboxes != null) {
					for (ModelMultipleCheckbox checkbox : selectedCheckboxes)
						displayText = displayText + checkbox.Id + ",";
					String selectedIds = displayText.trim();
					spinner.setTag(selectedIds.length() > 1 ? CommonFunctions.removeLastChar(selectedIds) : selectedIds);
				}
				MultiSpinner.MultiSpinnerListener multiSpinnerListener = new MultiSpinner.MultiSpinnerListener() {
					@Override
					public void onItemsSelected(boolean[] selected) {
						Log.d("TEAMGRAM", " MultiSpinnerListener onItemsSelected item:" + selected);
						// selected is indexed the same way as customFieldDataSelectOptions. If the
						// options are null, a selection leaves the tag unchanged.
						if (customFieldDataSelectOptions != null) {
							String ids = "";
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
				// Options must be set before the stored ids are marked. setItemsSelected matches
				// against these items.
				spinner.setItemsWithID(customFieldDataSelectOptions, activity.getString(R.string.choose), multiSpinnerListener);
				if (!forCreate && selectedCheckboxes != null) {
					List<Integer> selectedIdList = new ArrayList<>();
					for (ModelMultipleCheckbox checkbox : selectedCheckboxes)
						selectedIdList.add(Integer.valueOf(checkbox.Id));
					spinner.setItemsSelected(selectedIdList);
				}
				spinner.setPadding(2, 1, 0, 1);
				ll_value.addView(spinner);
				ll_customField.addView(ll_value);
			}
		}

		// The 20px bottom padding separates rows. Each row goes at the end of ll_customFields, so
		// rows appear in the order this method is called.
		ll_customField.setPadding(0, 0, 0, 20);
		ll_customFields.addView(ll_customField);
	}

}
