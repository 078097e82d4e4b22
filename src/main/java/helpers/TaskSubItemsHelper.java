/*
 * Draws a task's checklist into a TableLayout: an optional header row, one row per subitem, an
 * optional add-new row and a 1-pixel separator. Subitem rows are read-only checkbox rows when
 * editMode is 0 and editable text rows otherwise. When processNow is set, each checkbox toggle
 * sends a TaskTaskSubItemUpdateProgress request. Its callback reverts the box on failure; on
 * success it adds or removes strikethrough and updates the subitem's Completed value. The add-new
 * row opens a dialog that appends an item to the shared items list, clears the table and calls
 * showSubItems again, so the list rather than the table holds the checklist's state.
 */
package helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import asynctasks.TaskTaskComplete;
import asynctasks.TaskTaskSubItemUpdateProgress;

import com.syvivik.R;

import java.util.List;

import models.ModelTaskComplete;
import models.ModelTaskSubItem;
import models.ModelTaskUpdateProgress;

public class TaskSubItemsHelper {


    /**
     * showIconId is used only for the header row; subitem rows always use a fixed spacer drawable.
     * mainView may be null, and then the main-screen update after completing the whole task is
     * skipped.
     */
    public static void showSubItems(
        final Activity activity,
        final int taskId,
        final TableLayout tl,
        final List<ModelTaskSubItem> items,
        int showIconId,
        boolean showTitle,
        boolean showAddNew,
        boolean processNow,
        int editMode,
        final View mainView,
        boolean isAssignedUser
    ) {

        // if it has sub tasks, show all subitems
        TableLayout.LayoutParams rowLayoutParams = new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        rowLayoutParams.setMargins(0,0,20,0);

        if (showTitle)
            drawRowForHeader(
                activity,
                tl,
                showIconId,
                new SpannableStringBuilder(activity.getString((R.string.task_checklist)))
            );

        // Rows follow the order of items. Each item's Completed value decides both the initial
        // check state and whether strikethrough is applied.
        for (ModelTaskSubItem subitem : items) {

            int id = subitem.Id;
            String subItemValue = subitem.Content;
            boolean completed = subitem.Completed;
            // This holds plain text; the strikethrough span is added later, and only for completed
            // items.
            SpannableStringBuilder withStrikethrough = new SpannableStringBuilder(subItemValue);

            // editMode 0 gives read-only checkbox rows, and any other value gives editable rows
            // with a delete button.
            if (editMode == 0) {

                drawRow(
                    activity,
                    taskId,
                    completed,
                    items,
                    subitem,
                    tl,
                    R.drawable.contactinfo_black_spacer,
                    "#000000",
                    withStrikethrough,
                    processNow,
                    mainView,
                    isAssignedUser
                );
            }
            else {

                drawRowForEdit(
                   activity,
                   taskId,
                   completed,
                   items,
                   subitem,
                   tl,
                    "#000000",
                   withStrikethrough,
                   processNow
                );
            }
        }

        // The add-new row receives all the layout flags so that the redraw after an add reproduces
        // the same layout.
        if (showAddNew)
            drawRowForAddNew(
                activity,
                taskId,
                items,
                tl,
               "#0b578f",
                new SpannableStringBuilder(activity.getString(R.string.task_checklist_add)),
                showTitle,
                showAddNew,
                processNow,
                editMode,
                isAssignedUser
            );

        // A separator 1 pixel high in dark gray (51, 51, 51) always ends the table, after the
        // add-new row when there is one.
        View spaceRow = new View(activity);
        spaceRow.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1));
        spaceRow.setBackgroundColor(Color.rgb(51,51,51));     // seperator of the item
        tl.addView(spaceRow);
    }

    /**
     * Inflates the subitem row layout, hides its checkbox and shows the header text next to the
     * given icon. Only the rl_container view is added to the table.
     */
    private static void drawRowForHeader(
            final Activity activity,
            final TableLayout tl,
            int iconId,
            SpannableStringBuilder text)
    {
        LayoutInflater inflater = activity.getLayoutInflater();
        View row = inflater.inflate(R.layout.task_subitem_row, null);

        RelativeLayout rl_container = (RelativeLayout) row.findViewById(R.id.rl_container);
        ImageView iv_lefticon = (ImageView) row.findViewById(R.id.iv_lefticon);
        TextView tv_subItemHeader = (TextView) row.findViewById(R.id.tv_subItemHeader);
        CheckBox cb_subitem = (CheckBox) row.findViewById(R.id.cb_subitem);

        iv_lefticon.setImageResource(iconId);
        cb_subitem.setVisibility(View.GONE);

        tv_subItemHeader.setVisibility(View.VISIBLE);
        tv_subItemHeader.setText(text);

        tl.addView(rl_container);
    }

    /**
     * Uses the editable row layout and shows only the add-new text in the given color. Clicking it
     * opens the add dialog with the same flags, so the redraw keeps this layout.
     */
    private static void drawRowForAddNew(
            final Activity activity,
            final int taskId,
            final List<ModelTaskSubItem> items,
            final TableLayout tl,
            String color,
            SpannableStringBuilder text,
            final boolean showTitle,
            final boolean showAddNew,
            final boolean processNow,
            final int editMode,
            boolean isAssignedUser)
    {
        LayoutInflater inflater = activity.getLayoutInflater();
        View row = inflater.inflate(R.layout.task_subitem_row_foredit, null);

        final RelativeLayout rl_container = (RelativeLayout) row.findViewById(R.id.rl_container);
        final ImageView iv_delete = (ImageView) row.findViewById(R.id.iv_delete);
        final EditText et_subitemValue = (EditText) row.findViewById(R.id.et_subitemValue);
        final CheckBox cb_subitem = (CheckBox) row.findViewById(R.id.cb_subitem);
        TextView tv_addnew = (TextView) row.findViewById(R.id.tv_addnew);

        cb_subitem.setVisibility(View.GONE);
        iv_delete.setVisibility(View.GONE);
        et_subitemValue.setVisibility(View.GONE);
        tv_addnew.setVisibility(View.VISIBLE);

        tv_addnew.setText(text);
        tv_addnew.setTextColor(Color.parseColor(color));
        tv_addnew.setLinksClickable(true);
        tv_addnew.setMovementMethod(LinkMovementMethod.getInstance());

        tv_addnew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TaskSubItemsHelper.showAddSubItem(activity,items, tl,taskId,showTitle,showAddNew, processNow, editMode,isAssignedUser);
            }
        });

        tl.addView(rl_container);
    }

    /**
     * Draws a read-only row whose checkbox text is the subitem content, checked when completed,
     * tagged with the subitem and enabled only for the assigned user. A toggle listener is
     * attached only when processNow is set.
     */
    private static void drawRow(
            final Activity activity,
            final int taskId,
            final boolean hasStrikethrough,
            final List<ModelTaskSubItem> items,
            final ModelTaskSubItem subitem,
            final TableLayout tl,
            int iconId,
            String color,
            SpannableStringBuilder text,
            final boolean processNow,
            final View mainView,
            boolean isAssignedUser)
    {

        // draw a single checklist row
        LayoutInflater inflater = activity.getLayoutInflater();
        View row = inflater.inflate(R.layout.task_subitem_row, null);

        RelativeLayout rl_container = (RelativeLayout) row.findViewById(R.id.rl_container);
        ImageView iv_lefticon = (ImageView) row.findViewById(R.id.iv_lefticon);
        TextView tv_subItemHeader = (TextView) row.findViewById(R.id.tv_subItemHeader);
        CheckBox cb_subitem = (CheckBox) row.findViewById(R.id.cb_subitem);

        iv_lefticon.setImageResource(iconId);
        // Every row drawn here gives its checkbox the same id. The id lookup in showAddSubItem
        // therefore finds no EditText for these rows, and their Content is left as it is.
        cb_subitem.setId(R.id.task_checklist);
        cb_subitem.setText(text, TextView.BufferType.SPANNABLE);
        cb_subitem.setTextColor(Color.parseColor(color));
        cb_subitem.setChecked(hasStrikethrough);
        cb_subitem.setTag(subitem);
        cb_subitem.setEnabled(isAssignedUser);

        // if the completed value is true, make strikethrough.
        if (hasStrikethrough) {

            // The span covers the whole text, from 0 to its length, and is inclusive at both ends.
            StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();
            SpannableStringBuilder string = new SpannableStringBuilder();
            string.append(cb_subitem.getText());
            string.setSpan(STRIKE_THROUGH_SPAN, 0, cb_subitem.getText().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            cb_subitem.setText(string);
        }

        // Without processNow no listener is set, so toggling only changes the box on screen and
        // sends no request.
        if (processNow) {

            cb_subitem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean newChecked) {
                    // The listener keeps a reference to itself so that the failure path can detach
                    // it and attach this same listener again.
                    final CompoundButton.OnCheckedChangeListener self = this;

                    Log.d("TEAMGRAM", "subitem checkbox b:" + newChecked);

                    TaskTaskSubItemUpdateProgress.AsyncListenerUpdateProgress complete = new TaskTaskSubItemUpdateProgress.AsyncListenerUpdateProgress() {
                        @Override
                        public void onComplete(ModelTaskUpdateProgress response, CheckBox checkBox, boolean isChecked) {

                            // On failure the box is set back to the opposite of what was
                            // requested, with this listener detached so no second request is
                            // sent for the reverted state.
                            if (response != null && !response.Result) {

                                checkBox.setOnCheckedChangeListener(null);
                                checkBox.setChecked(!isChecked);
                                checkBox.setOnCheckedChangeListener(self);
                            }
                            // After a successful check, the text is struck through and the subitem
                            // is marked completed. Only then are all items checked to see whether
                            // the whole task can be completed.
                            if (response != null && response.Result) {

                                if (isChecked) {

                                    checkBox.setChecked(newChecked);

                                    // make strikethrough
                                    StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();
                                    SpannableStringBuilder string = new SpannableStringBuilder();
                                    string.append(checkBox.getText());
                                    string.setSpan(STRIKE_THROUGH_SPAN, 0, checkBox.getText().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                    checkBox.setText(string);

                                    // when checked done, we set the completed value to true here
                                    subitem.Completed = isChecked;

                                    // One item that is not completed is enough to stop the prompt.
                                    // For example, Completed values true, true, false give false,
                                    // and no dialog appears.
                                    boolean isAllCompleted = true;
                                    for (ModelTaskSubItem subitem : items)
                                        if (!subitem.Completed)
                                            isAllCompleted = false;

                                    // ask if all subitems are completed
                                    if (isAllCompleted == true) {

                                        // Yes sends TaskTaskComplete for taskId, and No only
                                        // cancels the dialog. Answering No leaves every subitem
                                        // checked but the task itself not completed.
                                        new AlertDialog.Builder(activity)
                                                .setTitle(activity.getString(R.string.task_checklist_allcompleted_title))
                                                .setMessage(activity.getString(R.string.task_checklist_allcompleted))
                                                .setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {

                                                        TaskTaskComplete.AsyncListenerTaskComplete completeTaskComplete = new TaskTaskComplete.AsyncListenerTaskComplete() {
                                                            @Override
                                                            public void onComplete(int control, ModelTaskComplete response, CompoundButton checkBox, TextView edittext_status) {

                                                                // mark the task as complete in the main view
                                                                if (mainView != null && response != null && response.Result) {

                                                                    // Only the visible main screen is updated here, and only
                                                                    // when the server completed the task.
                                                                    SeekBar seekbarPercentage = (SeekBar) mainView.findViewById(R.id.task_seekbar);
                                                                    // Each main-screen view is looked up by id and is
                                                                    // skipped if it is absent: the seekbar is set to 100
                                                                    // and the complete checkbox is checked.
                                                                    if (seekbarPercentage != null)
                                                                        seekbarPercentage.setProgress(100);

                                                                    // checkbox complete - make it true
                                                                    CheckBox checkbox_complete = (CheckBox) mainView.findViewById(R.id.task_checkbox_complete);
                                                                    if (checkbox_complete != null)
                                                                        checkbox_complete.setChecked(true);
                                                                }
                                                            }
                                                        };
                                                        TaskTaskComplete taskComplete = new TaskTaskComplete(activity, completeTaskComplete, taskId, null,null, false);
                                                        taskComplete.execute();
                                                    }
                                                })
                                                .setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        dialog.cancel();
                                                    }
                                                })
                                                .show();
                                    }
                                }
                            }

                            if (response != null && response.Result) {

                                if (!isChecked) {

                                    // The text is copied into a new builder so that its spans can
                                    // be read and removed before the box gets the text back.
                                    SpannableStringBuilder builder = new SpannableStringBuilder();
                                    builder.append(checkBox.getText());
                                    // The lookup spans the whole text, so it returns every
                                    // strikethrough span, however many checks added them.
                                    StrikethroughSpan[] strikeSpans = builder.getSpans(0, checkBox.getText().length(), StrikethroughSpan.class);

                                    // Remove each strikethrough span individually
                                    for (int i = 0; i < strikeSpans.length; i++) {
                                        builder.removeSpan(strikeSpans[i]);
                                    }
                                    checkBox.setText(builder);

                                    // when unchecked, store the new completed value here
                                    subitem.Completed = isChecked;
                                }
                            }
                        }
                    };

                    // The checkbox and the requested state go with the request so that the
                    // callback can act on this row. Items added through the add dialog carry Id 0.
                    TaskTaskSubItemUpdateProgress subItemUpdateProgress = new TaskTaskSubItemUpdateProgress(activity, complete, taskId, subitem.Id, cb_subitem, newChecked);
                    subItemUpdateProgress.execute();
                }
            });
        }

        tl.addView(rl_container);
    }


    /**
     * Draws an editable row with a delete button. The checkbox and EditText get ids of OrderValue
     * + 5000 and OrderValue + 6000; for example, OrderValue 3 gives 5003 and 6003. showAddSubItem
     * finds the EditText by that id to keep typed text before it redraws the table.
     */
    private static void drawRowForEdit(
            final Activity activity,
            final int taskId,
            final boolean hasStrikethrough,
            final List<ModelTaskSubItem> items,
            final ModelTaskSubItem subitem,
            final TableLayout tl,
            String color,
            SpannableStringBuilder text,
            final boolean processNow
    )
    {

        // draw a single editable checklist row
        LayoutInflater inflater = activity.getLayoutInflater();
        View row = inflater.inflate(R.layout.task_subitem_row_foredit, null);

        final RelativeLayout rl_container = (RelativeLayout) row.findViewById(R.id.rl_container);
        final ImageView iv_delete = (ImageView) row.findViewById(R.id.iv_delete);
        EditText et_subitemValue = (EditText) row.findViewById(R.id.et_subitemValue);
        final CheckBox cb_subitem = (CheckBox) row.findViewById(R.id.cb_subitem);
        TextView tv_addnew = (TextView) row.findViewById(R.id.tv_addnew);

        iv_delete.setTag(subitem);
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deleting hides the row at once and then removes the first item that matches on
                // both Id and OrderValue. Both fields are needed because every newly added item
                // has Id 0. For example, new items with OrderValue 4 and 5 are told apart by
                // OrderValue alone.
                ModelTaskSubItem item = (ModelTaskSubItem) v.getTag();
                rl_container.setVisibility(View.GONE);

                int index = -1;

                for (int i = 0; i < items.size(); i++) {
                    ModelTaskSubItem toDelete = items.get(i);
                    if ((toDelete.Id == item.Id) && (toDelete.OrderValue == item.OrderValue)) {
                        index = i;
                        break;
                    }
                }

                // When no item matches, nothing is removed from items, but the row stays hidden.
                if (index > -1) {
                    items.remove(index);
                }
            }
        });

        // The ids, the check state and the checkbox tag are set only when a subitem is given; the
        // text and color are always applied.
        if (subitem != null) {

            cb_subitem.setId(subitem.OrderValue + 5000);
            cb_subitem.setChecked(hasStrikethrough);
            cb_subitem.setTag(subitem);

            et_subitemValue.setId(subitem.OrderValue + 6000);
        }

        et_subitemValue.setText(text, TextView.BufferType.SPANNABLE);
        et_subitemValue.setTextColor(Color.parseColor(color));

        if (processNow) {

            cb_subitem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean newChecked) {
                    final CompoundButton.OnCheckedChangeListener self = this;

                    Log.d("TEAMGRAM", "subitem checkbox b:" + newChecked);

                    TaskTaskSubItemUpdateProgress.AsyncListenerUpdateProgress complete = new TaskTaskSubItemUpdateProgress.AsyncListenerUpdateProgress() {
                        @Override
                        public void onComplete(ModelTaskUpdateProgress response, CheckBox checkBox, boolean isChecked) {

                            if (response != null && !response.Result) {

                                checkBox.setOnCheckedChangeListener(null);
                                checkBox.setChecked(!isChecked);
                                checkBox.setOnCheckedChangeListener(self);
                            }
                            if (response != null && response.Result) {

                                // Here Completed is stored before branching, for both a check and
                                // an uncheck. Strikethrough goes on the EditText's text, not the
                                // checkbox's. Edit rows never offer to complete the whole task.
                                subitem.Completed = isChecked;
                                if (isChecked) {
                                    checkBox.setChecked(newChecked);

                                    // make strikethrough
                                    StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();
                                    SpannableStringBuilder string = new SpannableStringBuilder();
                                    string.append(et_subitemValue.getText());
                                    string.setSpan(STRIKE_THROUGH_SPAN, 0, et_subitemValue.getText().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                    et_subitemValue.setText(string);
                                }
                            }

                            if (response != null && response.Result) {

                                if (!isChecked) {

                                    SpannableStringBuilder builder = new SpannableStringBuilder();
                                    builder.append(et_subitemValue.getText());
                                    // Every strikethrough span over the whole EditText text is
                                    // collected and removed, and then the plain text is written
                                    // back.
                                    StrikethroughSpan[] strikeSpans = builder.getSpans(0, et_subitemValue.getText().length(), StrikethroughSpan.class);

                                    // Remove each strikethrough span individually
                                    for (int i = 0; i < strikeSpans.length; i++) {
                                        builder.removeSpan(strikeSpans[i]);
                                    }
                                    et_subitemValue.setText(builder);
                                }
                            }
                        }
                    };

                    // Items added through the dialog still have Id 0, and that is the id this
                    // request sends.
                    TaskTaskSubItemUpdateProgress subItemUpdateProgress = new TaskTaskSubItemUpdateProgress(activity, complete, taskId, subitem.Id, cb_subitem, newChecked);
                    subItemUpdateProgress.execute();
                }
            });
        }

        tl.addView(rl_container);
    }

    /**
     * Opens a dialog that uses the editable row layout with only the text field and checkbox
     * visible. The checkbox sets the new item's initial Completed value.
     */
    private static void showAddSubItem(
            final Activity activity,
            final List<ModelTaskSubItem> items,
            final TableLayout tl,
            final int taskId,
            boolean showTitle,
            boolean showAddNew,
            boolean processNow,
            int editMode,
            boolean isAssignedUser
    )
    {

        LayoutInflater inflater = activity.getLayoutInflater();
        View row = inflater.inflate(R.layout.task_subitem_row_foredit, null);

        final RelativeLayout rl_container = (RelativeLayout) row.findViewById(R.id.rl_container);
        final ImageView iv_delete = (ImageView) row.findViewById(R.id.iv_delete);
        final EditText et_subitemValue = (EditText) row.findViewById(R.id.et_subitemValue);
        final CheckBox cb_subitem = (CheckBox) row.findViewById(R.id.cb_subitem);
        TextView tv_addnew = (TextView) row.findViewById(R.id.tv_addnew);

        iv_delete.setVisibility(View.GONE);
        tv_addnew.setVisibility(View.GONE);

        final AlertDialog dialog =new AlertDialog.Builder(activity)
                .setView(row)
                .setTitle(R.string.task_checklist)
                .setPositiveButton(activity.getString(R.string.nw_add), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // handled by the button's own click listener below
                    }
                })
                .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                })
                .show();

        // Replacing the positive button's listener after show() stops the dialog from closing by
        // itself, so each close is decided in this handler.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String subItemValue = et_subitemValue.getText().toString();
                // Only zero-length text is rejected. Text made only of spaces is added as it is.
                if (subItemValue.isEmpty())
                    return;
                boolean completed = cb_subitem.isChecked();
                // Empty text adds nothing and leaves the dialog open.
                Boolean dismiss=subItemValue.isEmpty() ?  false : true;

                // The new item gets the highest OrderValue plus one. For example, 0, 2 and 1 give
                // 3, and an empty list gives 0 because the start value is -1.
                int currentOrder = -1;
                for (ModelTaskSubItem item : items)
                    if (item.OrderValue > currentOrder)
                        currentOrder = item.OrderValue;

                try
                {
                    ModelTaskSubItem currentSubTask = new ModelTaskSubItem();
                    // Id 0 marks an item that the server has not seen. The delete handler relies
                    // on OrderValue to tell such items apart.
                    currentSubTask.Id = 0;
                    currentSubTask.Completed = completed;
                    currentSubTask.Content = subItemValue;
                    currentSubTask.OrderValue = ++currentOrder;

                    items.add(currentSubTask);

                    // The whole table is cleared and redrawn from items, so the new row sits in
                    // order and the add-new row stays last. Text typed into editable rows is
                    // kept in items first.
                    for (ModelTaskSubItem item : items) {
                        View field = tl.findViewById(item.OrderValue + 6000);
                        if (field instanceof EditText)
                            item.Content = ((EditText) field).getText().toString();
                    }
                    tl.removeAllViews();
                    // The redraw always uses the reminder icon for the header and a null mainView,
                    // whatever the first call passed in.
                    showSubItems(activity,taskId, tl, items,R.drawable.contactinfo_black_reminder, showTitle,showAddNew,processNow,editMode,null,isAssignedUser);
                }
                catch(Exception ex) {
                    // If the redraw throws, the stack trace is printed and the dialog is still
                    // dismissed below.
                    ex.printStackTrace();
                }

                // This point is reached only with non-empty text, so the dialog closes after each
                // add.
                if(dismiss==true)
                    dialog.dismiss();
            }
        });
    }
}
