/*
 * Builds a reminders section for one entity inside a TableLayout and lets the user add or delete
 * reminders through dialogs. showReminders appends a header row, one row per reminder and an "add
 * new" row, each made by drawRow, and drawRow wires the add row to showAddReminder and each delete
 * icon to either a local removal or deleteReminder. Every change edits the caller's reminders list
 * (and, for a positive customFieldId, the customReminders table keyed by field id), clears the
 * whole table and redraws it by calling showReminders again. When immediatelyProcess is true, adds
 * and deletes go through TaskReminderAdd or TaskReminderDelete and the table is redrawn only on a
 * successful result; otherwise the list changes at once.
 */
package helpers;

import adapters.StringKeyValueSpinnerAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import asynctasks.TaskReminderAdd;
import asynctasks.TaskReminderDelete;

import com.syvivik.R;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import models.ModelReminder;
import models.ModelReminderAdd;
import models.ModelReminderDelete;
import models.ModelScheduledRequestsMetadata;
import models.ModelSpinnerStringKeyValue;

import org.joda.time.DateTime;

/**
 * Holds only static methods and no fields, so all state travels through the arguments, above all
 * the reminders list and the customReminders table that the callbacks edit in place.
 */
public class RemindersDisplayHelper {

    /**
     * Appends rows without clearing the table; every redraw path below calls removeAllViews first.
     * Rows carry an id that drives their behaviour: -1 for the header, the reminder's Id for each
     * reminder, and -2 for the add row.
     */
    public static void showReminders(final Activity activity, final int entityId, final TableLayout tablelayout, final List<ModelReminder> reminders, final int defaultIcon, final String defaultText, final Date defaultDate, final Boolean immediatelyProcess, final int customFieldId, final Hashtable<Integer, List<ModelReminder>> customReminders) {
        final TableLayout.LayoutParams rowLayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        rowLayoutParams.setMargins(0, 0, 20, 0);

        // Custom field sections get ": " plus the field name after the label, which tells the
        // sections apart when several fields are stacked in one table.
        SpannableStringBuilder defaultLabel = new SpannableStringBuilder(activity.getString(R.string.reminder));
        if (customFieldId > 0) {
            defaultLabel.append(": " + defaultText);
        }
        // The header row has no reminder and id -1, so its delete icon stays hidden and a click on
        // it returns at once.
        drawRow(activity, entityId, reminders, null, tablelayout, defaultIcon, rowLayoutParams, "#000000", defaultLabel, -1, defaultText, defaultDate, immediatelyProcess, customFieldId, customReminders);

        if (reminders != null) {
            for (ModelReminder r : reminders) {
                // An entry is skipped only when its Id is 0 and both Text and TimeZone are null;
                // locally added reminders have Id 0 but carry text and zone, so they are still
                // drawn.
                if (r.Id != 0 || r.Text != null || r.TimeZone != null) {
                    int reminderId = r.Id;
                    Date sendDate = r.SendDate;
                    String timezone = r.TimeZone;

                    String reminderDate = RelDate.DateViewer(activity, new DateTime(r.AtWithLocalTime), false, false, true, false);
                    String timezoneView = "\n(" + timezone + ")";

                    SpannableStringBuilder sb = new SpannableStringBuilder(reminderDate);
                    sb.append(timezoneView);
                    // Shrinks only the zone part: the span starts at the date's length, so for an
                    // 8-character date and "\n(UTC)" the built text has length 14 and characters 8
                    // to 14 are drawn at 85%.
                    sb.setSpan(new RelativeSizeSpan(0.85f), reminderDate.length(), sb.length(), 0);

                    // Already sent reminders (SendDate set) are grey; pending ones are black, and
                    // drawRow also hides the delete icon for sent ones.
                    String color = sendDate == null ? "#000000" : "#7d7d7d";

                    // The Id becomes the delete icon's tag; an Id of 0 marks a reminder that
                    // exists only locally.
                    drawRow(activity, entityId, reminders, r, tablelayout, R.drawable.contactinfo_black_spacer, rowLayoutParams, color, sb, reminderId, defaultText, defaultDate, immediatelyProcess, customFieldId, customReminders);
                }
            }
        }

        String addLabel = activity.getString(R.string.reminder_addnew);
        // Only the -2 row gets a click handler on its text, which opens the add dialog with the
        // same context values.
        drawRow(activity, entityId, reminders, null, tablelayout, R.drawable.contactinfo_black_spacer, rowLayoutParams, "#0b578f", new SpannableStringBuilder(addLabel), -2, defaultText, defaultDate, immediatelyProcess, customFieldId, customReminders);

        // A one-pixel dark line closes each section, so stacked custom field sections are visually
        // separated.
        View lineView = new View(activity);
        lineView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 1));
        lineView.setBackgroundColor(Color.rgb(51, 51, 51));
        tablelayout.addView(lineView);
    }

    /**
     * Inflates one row layout, fills its icon, label and colour, wires clicks by reminderId and
     * appends the row's container to the table.
     */
    private static void drawRow(final Activity activity, final int entityId, final List<ModelReminder> reminders, final ModelReminder reminder, final TableLayout tablelayout, int icon, TableLayout.LayoutParams layoutParams, String fontColor, SpannableStringBuilder label, int reminderId, final String defaultText, final Date defaultDate, final Boolean immediatelyProcess, final int customFieldId, final Hashtable<Integer, List<ModelReminder>> customReminders) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View reminderRowView = inflater.inflate(R.layout.reminder_row, null);

        RelativeLayout rl_container = (RelativeLayout) reminderRowView.findViewById(R.id.rl_container);
        ImageView iv_lefticon = (ImageView) reminderRowView.findViewById(R.id.iv_lefticon);
        final ImageView iv_deleteicon = (ImageView) reminderRowView.findViewById(R.id.iv_deleteicon);
        TextView tv_reminder_text = (TextView) reminderRowView.findViewById(R.id.tv_reminder_text);

        iv_lefticon.setImageResource(icon);
        tv_reminder_text.setText(label, TextView.BufferType.SPANNABLE);
        // Color.parseColor throws IllegalArgumentException for a malformed string; every caller
        // here passes a "#rrggbb" constant.
        tv_reminder_text.setTextColor(Color.parseColor(fontColor));

        if (reminderId == -2) {
            tv_reminder_text.setLinksClickable(true);
            tv_reminder_text.setMovementMethod(LinkMovementMethod.getInstance());
            tv_reminder_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAddReminder(activity, reminders, tablelayout, defaultText, defaultDate, entityId, immediatelyProcess, customFieldId, customReminders);
                }
            });
        }

        // The delete icon shows only for a real reminder that has not been sent; header and add
        // rows pass a null reminder and keep it hidden.
        iv_deleteicon.setVisibility(reminder == null ? View.GONE : (reminder.SendDate == null ? View.VISIBLE : View.GONE));
        iv_deleteicon.setTag(reminderId);
        iv_deleteicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag set above is read back here, so the branch chosen matches the id the row
                // was drawn with.
                final int rowId = (Integer) v.getTag();
                switch (rowId) {
                    // Id 0 is a reminder never sent to the server: it is removed from the list
                    // with no confirmation and no task, then the table is redrawn.
                    case 0:
                        if (reminder != null) {
                            reminders.remove(reminder);
                            tablelayout.removeAllViews();

                            // For a custom field the edited list is stored under its field id,
                            // then every field's section is redrawn in the Hashtable's key order,
                            // each taking its label and default date from the first reminder of
                            // its list; an empty list gives an empty name and a null date.
                            if (customFieldId > 0) {
                                customReminders.remove(customFieldId);
                                customReminders.put(customFieldId, reminders);

                                for (int fieldId : customReminders.keySet()) {
                                    String fieldName = customReminders.get(fieldId) != null && customReminders.get(fieldId).size() > 0 ? customReminders.get(fieldId).get(0).CustomFieldName : "";
                                    Date fieldDate = customReminders.get(fieldId) != null && customReminders.get(fieldId).size() > 0 ? customReminders.get(fieldId).get(0).DefaultDate : null;

                                    RemindersDisplayHelper.showReminders(activity, entityId, tablelayout, customReminders.get(fieldId), R.drawable.contactinfo_black_reminder, fieldName, fieldDate, immediatelyProcess, fieldId, customReminders);
                                }
                            } else {
                                RemindersDisplayHelper.showReminders(activity, entityId, tablelayout, reminders, R.drawable.contactinfo_black_reminder, defaultText, defaultDate, immediatelyProcess, customFieldId, customReminders);
                            }
                        }
                        break;
                    // The header row never deletes anything.
                    case -1:
                        return;
                    default:
                        // Positive ids are server reminders; only unsent ones go on to the
                        // confirmation dialog in deleteReminder.
                        if (rowId > 0 && reminder != null) {
                            if (reminder.SendDate == null) {
                                deleteReminder(activity, entityId, reminders, reminder, rowId, tablelayout, defaultText, defaultDate, immediatelyProcess, customFieldId, customReminders);
                            }
                        }
                        break;
                }
            }
        });

        tablelayout.addView(rl_container);
    }

    /**
     * Builds the add dialog with a date field, a time zone spinner and a text box. The date
     * field's tag holds the chosen moment as "yyyy-MM-dd HH:mm", and Save reads that tag rather
     * than the displayed text.
     */
    private static void showAddReminder(final Activity activity, final List<ModelReminder> reminders, final TableLayout tablelayout, final String defaultText, final Date defaultDate, final int entityId, final Boolean immediatelyProcess, final int customFieldId, final Hashtable<Integer, List<ModelReminder>> customReminders) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View addReminderView = inflater.inflate(R.layout.reminder_addnew, null);
        final TextView tv_addnew_when_dateValue = (TextView) addReminderView.findViewById(R.id.tv_addnew_when_dateValue);
        final Spinner sp_addnew_timezone = (Spinner) addReminderView.findViewById(R.id.sp_addnew_timezone);
        final EditText et_addnew_text = (EditText) addReminderView.findViewById(R.id.et_addnew_text);
        // A non-empty default text (the custom field name) pre-fills the reminder text.
        if (defaultText != null && !defaultText.isEmpty()) {
            et_addnew_text.setText(defaultText);
        }

        final DateTime todaysDate = new DateTime();
        DateTime thenDate;

        // With no default date the start is one hour ahead, with minutes rounded down to a
        // quarter: 14:37 becomes 15:37 and then 15:30. The checks run in order and only one range
        // can match, since each result falls below the next range's lower bound.
        if (defaultDate == null) {
            thenDate = todaysDate.plusHours(1);
            if (thenDate.getMinuteOfHour() >= 0 && thenDate.getMinuteOfHour() < 15) {
                thenDate = thenDate.withMinuteOfHour(0);
            }
            if (thenDate.getMinuteOfHour() >= 15 && thenDate.getMinuteOfHour() < 30) {
                thenDate = thenDate.withMinuteOfHour(15);
            }
            if (thenDate.getMinuteOfHour() >= 30 && thenDate.getMinuteOfHour() < 45) {
                thenDate = thenDate.withMinuteOfHour(30);
            }
            if (thenDate.getMinuteOfHour() >= 45) {
                thenDate = thenDate.withMinuteOfHour(45);
            }
        } else {
            // With a default date the start is 09:00:00 on that day.
            thenDate = new DateTime(defaultDate).withHourOfDay(9).withMinuteOfHour(0).withSecondOfMinute(0);
        }

        tv_addnew_when_dateValue.setText(RelDate.DateViewer(activity, thenDate, false, false, true, true));
        // Zero-padded fields give a fixed layout, for example month 3 and minute 0 become "03" and
        // "00"; Save later turns the space into "T" to parse it.
        tv_addnew_when_dateValue.setTag(thenDate.getYear() + "-" + String.format("%02d", thenDate.getMonthOfYear()) + "-" + String.format("%02d", thenDate.getDayOfMonth()) + " " + String.format("%02d", thenDate.getHourOfDay()) + ":" + String.format("%02d", thenDate.getMinuteOfHour()));

        final DateTime calendarStartDate = new DateTime(thenDate);
        tv_addnew_when_dateValue.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calendar, 0, 0, 0);
        tv_addnew_when_dateValue.setCompoundDrawablePadding(5);
        tv_addnew_when_dateValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv_addnew_when_dateValue.setPadding(CommonFunctions.convertDip2Px(activity, 8), 0, CommonFunctions.convertDip2Px(activity, 8), CommonFunctions.convertDip2Px(activity, 8));
        tv_addnew_when_dateValue.setTextColor(Color.parseColor("#000000"));

        // Calendar months are zero-based while Joda's are one-based, hence the minus one; this
        // calendar is shared by the date and time callbacks and the Clear button.
        final Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, calendarStartDate.getYear());
        cal.set(Calendar.MONTH, calendarStartDate.getMonthOfYear() - 1);
        cal.set(Calendar.DAY_OF_MONTH, calendarStartDate.getDayOfMonth());
        cal.set(Calendar.HOUR_OF_DAY, calendarStartDate.getHourOfDay());
        cal.set(Calendar.MINUTE, calendarStartDate.getMinuteOfHour());

        // Picking a date stores it in the calendar and at once opens a time picker, so date and
        // time are chosen in one flow.
        final DatePickerDialog.OnDateSetListener datePickerDialogListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // Turns the stored minute into the quarter wheel's index, for example 30 gives 2;
                // any minute that is not a quarter leaves index 0.
                int minute = cal.get(Calendar.MINUTE);
                int minuteIndex = 0;
                switch (minute) {
                    case 0:
                        minuteIndex = 0;
                        break;
                    case 15:
                        minuteIndex = 1;
                        break;
                    case 30:
                        minuteIndex = 2;
                        break;
                    case 45:
                        minuteIndex = 3;
                        break;
                }

                // Opens in 24-hour mode with the current hour and the quarter index computed
                // above.
                TimePickerDialog timePickerDialog = new TimePickerDialog(activity, android.R.style.Theme_Holo_Light_Dialog, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int i) {
                        // The minute picker shows quarter hours, so its index is mapped back to minutes
                        int minute;
                        switch (i) {
                            case 0:
                                minute = 0;
                                break;
                            case 1:
                                minute = 15;
                                break;
                            case 2:
                                minute = 30;
                                break;
                            case 3:
                                minute = 45;
                                break;
                            default:
                                // Values above 3 are used as minutes unchanged.
                                minute = i;
                                break;
                        }

                        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        cal.set(Calendar.MINUTE, minute);

                        String date = RelDate.DateViewer(activity, new DateTime(cal.getTime()), false, false, true, true);
                        tv_addnew_when_dateValue.setText(date);
                        // The tag is rebuilt from the calendar with the month shifted back to
                        // one-based, using the hour and minute just picked.
                        tv_addnew_when_dateValue.setTag(cal.get(Calendar.YEAR) + "-" + String.format("%02d", cal.get(Calendar.MONTH) + 1) + "-" + String.format("%02d", cal.get(Calendar.DAY_OF_MONTH)) + " " + String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute));
                    }
                }, cal.get(Calendar.HOUR_OF_DAY), minuteIndex, true);
                // The wheel is narrowed after show() so the picker's views are already in the
                // dialog window when it searches for them.
                timePickerDialog.show();
                setTimePickerInterval(timePickerDialog);
            }
        };

        // Opens a date picker at the calendar's current date each time the date field is tapped.
        final View.OnClickListener dateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(activity, datePickerDialogListener, year, month, day);
                // Clear resets the calendar's date to today and empties both text and tag; with no
                // tag Save refuses to continue until a date is picked again.
                datePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(R.string.clear), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        cal.set(Calendar.YEAR, todaysDate.getYear());
                        cal.set(Calendar.MONTH, todaysDate.getMonthOfYear() - 1);
                        cal.set(Calendar.DAY_OF_MONTH, todaysDate.getDayOfMonth());

                        tv_addnew_when_dateValue.setText(null);
                        tv_addnew_when_dateValue.setTag(null);

                        dialog.dismiss();
                    }
                });
                datePickerDialog.show();
            }
        };

        tv_addnew_when_dateValue.setOnClickListener(dateClickListener);

        // Time zones and the domain's default zone come from JSON metadata kept in shared
        // preferences via Config.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        Config config = new Config(sharedPref);
        String serializedMetadata = config.ScheduledRequestsMetadata();

        List<ModelSpinnerStringKeyValue> availableTimeZones = new ArrayList<>();
        // A null or empty stored string yields null metadata, which leaves the spinner without
        // entries.
        ModelScheduledRequestsMetadata myMetadata = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().fromJson(serializedMetadata, ModelScheduledRequestsMetadata.class);

        String selectedTimeZoneKey = "";
        // The first domain whose name equals the selected domain supplies the time zone id to
        // preselect; with no match the key stays empty.
        if (myMetadata != null && myMetadata.Domains != null) {
            for (ModelScheduledRequestsMetadata.Domain domain : myMetadata.Domains) {
                if (domain.Name.equals(config.SelectedDomain())) {
                    selectedTimeZoneKey = domain.TimeZone;
                    break;
                }
            }
        }

        // Each zone becomes a spinner entry of id and name; the selection index is the last zone
        // whose id matches the key, or 0 when none does. With no zones no adapter is set, so the
        // selected item is null and Save is blocked.
        if (myMetadata != null && myMetadata.TimeZones != null && myMetadata.TimeZones.size() > 0) {
            int selectedTimeZoneIndex = 0;
            List<ModelScheduledRequestsMetadata.TimeZone> myTimeZones = myMetadata.TimeZones;
            for (int i = 0; i < myTimeZones.size(); i++) {
                ModelScheduledRequestsMetadata.TimeZone timeZone = myTimeZones.get(i);
                if (timeZone.Id.equals(selectedTimeZoneKey)) {
                    selectedTimeZoneIndex = i;
                }
                availableTimeZones.add(new ModelSpinnerStringKeyValue(timeZone.Id, timeZone.Name));
            }

            sp_addnew_timezone.setAdapter(new StringKeyValueSpinnerAdapter(activity, availableTimeZones));
            sp_addnew_timezone.setPadding(2, 1, 0, 1);
            sp_addnew_timezone.setSelection(selectedTimeZoneIndex);
        }

        // The Save handler here is empty on purpose: AlertDialog closes on any button click, so
        // the real handler is attached to the button after show() to keep the dialog open when
        // validation fails.
        final AlertDialog reminderDialog = new AlertDialog.Builder(activity).setView(addReminderView).setPositiveButton(activity.getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int id) {

            }
        }).setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).show();

        // getButton only returns the button once the dialog has been shown, which is why this
        // follows show().
        reminderDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = et_addnew_text.getText().toString();
                final String when_dateValue = tv_addnew_when_dateValue.getTag() == null ? "" : tv_addnew_when_dateValue.getTag().toString();
                final String timezone = sp_addnew_timezone.getSelectedItem() == null ? "" : ((ModelSpinnerStringKeyValue) sp_addnew_timezone.getSelectedItem()).getKeyId();
                // Both a chosen date (tag) and a time zone id are required; the text may be empty.
                Boolean successValidation = !when_dateValue.isEmpty() && !timezone.isEmpty();
                // Without both, nothing is added or sent.
                if (!successValidation)
                    return;

                // Runs when the server add finishes; on a true Result it records a local copy with
                // the server's Id and redraws, and a null or failed result leaves the table as it
                // was.
                final TaskReminderAdd.AsyncListenerReminderAdd asyncListener = new TaskReminderAdd.AsyncListenerReminderAdd() {
                    @Override
                    public void onComplete(ModelReminderAdd result) {
                        if (result != null) {
                            if (result.Result) {
                                try {
                                    ModelReminder reminder = new ModelReminder();
                                    reminder.Id = result.Id;
                                    reminder.SendDate = null;
                                    // The tag "yyyy-MM-dd HH:mm" becomes an ISO-style
                                    // "yyyy-MM-ddTHH:mm" that Joda parses in the default zone; a
                                    // parse failure is caught below and nothing is added.
                                    reminder.AtWithLocalTime = new DateTime(when_dateValue.replace(" ", "T")).toDate();
                                    reminder.TimeZone = timezone;
                                    reminder.CustomFieldId = customFieldId;
                                    reminder.CustomFieldName = defaultText;
                                    reminder.DefaultDate = defaultDate;

                                    reminders.add(reminder);
                                    tablelayout.removeAllViews();

                                    // Same redraw as after a delete: the list is stored under its
                                    // field id and every field section is rebuilt.
                                    if (customFieldId > 0) {
                                        customReminders.remove(customFieldId);
                                        customReminders.put(customFieldId, reminders);

                                        for (int fieldId : customReminders.keySet()) {
                                            String fieldName = customReminders.get(fieldId) != null && customReminders.get(fieldId).size() > 0 ? customReminders.get(fieldId).get(0).CustomFieldName : "";
                                            Date fieldDate = customReminders.get(fieldId) != null && customReminders.get(fieldId).size() > 0 ? customReminders.get(fieldId).get(0).DefaultDate : null;

                                            RemindersDisplayHelper.showReminders(activity, entityId, tablelayout, customReminders.get(fieldId), R.drawable.contactinfo_black_reminder, fieldName, fieldDate, immediatelyProcess, fieldId, customReminders);
                                        }
                                    } else {
                                        RemindersDisplayHelper.showReminders(activity, entityId, tablelayout, reminders, R.drawable.contactinfo_black_reminder, defaultText, defaultDate, immediatelyProcess, customFieldId, customReminders);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                };

                // The server receives one pipe-separated string of "0", the date tag, the zone id
                // and the text.
                if (immediatelyProcess) {
                    String template = TextUtils.concat("0|", when_dateValue, "|", timezone, "|", text).toString();
                    new TaskReminderAdd(asyncListener, activity, entityId, template, customFieldId).execute();
                } else {
                    // Without immediate processing the reminder keeps Id 0, so its delete icon
                    // later removes it locally without a server call.
                    try {
                        ModelReminder reminder = new ModelReminder();
                        reminder.Id = 0;
                        reminder.SendDate = null;
                        reminder.AtWithLocalTime = new DateTime(when_dateValue.replace(" ", "T")).toDate();
                        reminder.TimeZone = timezone;
                        reminder.Text = text;
                        reminder.CustomFieldId = customFieldId;
                        reminder.CustomFieldName = defaultText;
                        reminder.DefaultDate = defaultDate;

                        reminders.add(reminder);
                        tablelayout.removeAllViews();

                        if (customFieldId > 0) {
                            customReminders.remove(customFieldId);
                            customReminders.put(customFieldId, reminders);

                            for (int fieldId : customReminders.keySet()) {
                                String fieldName = customReminders.get(fieldId) != null && customReminders.get(fieldId).size() > 0 ? customReminders.get(fieldId).get(0).CustomFieldName : "";
                                Date fieldDate = customReminders.get(fieldId) != null && customReminders.get(fieldId).size() > 0 ? customReminders.get(fieldId).get(0).DefaultDate : null;

                                RemindersDisplayHelper.showReminders(activity, entityId, tablelayout, customReminders.get(fieldId), R.drawable.contactinfo_black_reminder, fieldName, fieldDate, immediatelyProcess, fieldId, customReminders);
                            }
                        } else {
                            RemindersDisplayHelper.showReminders(activity, entityId, tablelayout, reminders, R.drawable.contactinfo_black_reminder, defaultText, defaultDate, immediatelyProcess, customFieldId, customReminders);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Reached only after validation passed, so the dialog closes right after the add
                // is started or applied; on the server path it closes before the task finishes.
                if (successValidation) {
                    reminderDialog.dismiss();
                }
            }
        });
    }

    // Limits the time picker's minute wheel to quarter hours, looking the wheel up via the internal id
    private static void setTimePickerInterval(TimePickerDialog timePicker) {
        try {
            Class<?> classForId = Class.forName("com.android.internal.R$id");
            Field field = classForId.getField("minute");

            // The field holds a static int, so getInt(null) reads it; any failure (no such id,
            // null view or wrong type) is caught and the wheel keeps its usual 0 to 59 minutes.
            NumberPicker minutePicker = (NumberPicker) timePicker.findViewById(field.getInt(null));
            minutePicker.setMinValue(0);
            minutePicker.setMaxValue(3);
            List<String> displayedValues = new ArrayList<String>();
            // Yields "00", "15", "30" and "45", four labels matching the 0 to 3 range set above.
            for (int i = 0; i < 60; i += 15) {
                displayedValues.add(String.format("%02d", i));
            }
            minutePicker.setDisplayedValues(displayedValues.toArray(new String[0]));
            minutePicker.setWrapSelectorWheel(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation and then either deletes through the server, redrawing only after a
     * true Result, or removes the reminder from the list at once when immediatelyProcess is false.
     */
    private static void deleteReminder(final Activity activity, final int entityId, final List<ModelReminder> reminders, final ModelReminder reminder, int reminderId, final TableLayout tablelayout, final String defaultText, final Date defaultDate, final Boolean immediatelyProcess, final int customFieldId, final Hashtable<Integer, List<ModelReminder>> customReminders) {
        final TaskReminderDelete.AsyncListenerReminderDelete asyncListenerReminderDelete = new TaskReminderDelete.AsyncListenerReminderDelete() {
            @Override
            public void onComplete(ModelReminderDelete result) {
                if (result != null) {
                    if (result.Result) {
                        // The server confirmed the deletion, so the local copy is dropped and
                        // every affected section is rebuilt.
                        reminders.remove(reminder);
                        tablelayout.removeAllViews();

                        if (customFieldId > 0) {
                            customReminders.remove(customFieldId);
                            customReminders.put(customFieldId, reminders);

                            for (int fieldId : customReminders.keySet()) {
                                String fieldName = customReminders.get(fieldId) != null && customReminders.get(fieldId).size() > 0 ? customReminders.get(fieldId).get(0).CustomFieldName : "";
                                Date fieldDate = customReminders.get(fieldId) != null && customReminders.get(fieldId).size() > 0 ? customReminders.get(fieldId).get(0).DefaultDate : null;

                                RemindersDisplayHelper.showReminders(activity, entityId, tablelayout, customReminders.get(fieldId), R.drawable.contactinfo_black_reminder, fieldName, fieldDate, immediatelyProcess, fieldId, customReminders);
                            }
                        } else {
                            RemindersDisplayHelper.showReminders(activity, entityId, tablelayout, reminders, R.drawable.contactinfo_black_reminder, defaultText, defaultDate, immediatelyProcess, customFieldId, customReminders);
                        }
                    }
                }
            }
        };

        new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.reminder_deletetitle)).setMessage(activity.getString(R.string.reminder_deletemessage)).setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // On the server path nothing changes on screen until the delete task reports back.
                if (immediatelyProcess) {
                    new TaskReminderDelete(asyncListenerReminderDelete, activity, entityId, reminderId).execute();
                } else {
                    // The local path mirrors the server callback: remove, clear and redraw at
                    // once.
                    reminders.remove(reminder);
                    tablelayout.removeAllViews();

                    if (customFieldId > 0) {
                        customReminders.remove(customFieldId);
                        customReminders.put(customFieldId, reminders);

                        for (int fieldId : customReminders.keySet()) {
                            String fieldName = customReminders.get(fieldId) != null && customReminders.get(fieldId).size() > 0 ? customReminders.get(fieldId).get(0).CustomFieldName : "";
                            Date fieldDate = customReminders.get(fieldId) != null && customReminders.get(fieldId).size() > 0 ? customReminders.get(fieldId).get(0).DefaultDate : null;

                            RemindersDisplayHelper.showReminders(activity, entityId, tablelayout, customReminders.get(fieldId), R.drawable.contactinfo_black_reminder, fieldName, fieldDate, immediatelyProcess, fieldId, customReminders);
                        }
                    } else {
                        RemindersDisplayHelper.showReminders(activity, entityId, tablelayout, reminders, R.drawable.contactinfo_black_reminder, defaultText, defaultDate, immediatelyProcess, customFieldId, customReminders);
                    }
                }
            }
        }).setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
            // Cancelling leaves the list and table untouched.
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }
}
