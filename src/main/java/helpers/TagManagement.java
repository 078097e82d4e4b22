/*
 * Shows a tag-picking dialog that holds a pull-to-refresh tag list and a chip input field, and
 * keeps the chosen tags in a list the caller passes in. showTags builds the views, adds chips for
 * the tags already in that list, runs TaskTagsGet once and again on each pull, and then opens the
 * dialog. Tapping a list item adds a chip, and the chip field's token listener writes added and
 * removed chips to the caller's list as they happen. Typing in the chip field filters the tag list
 * through filterTextWatcher. The chip field and adapter live in static fields that each showTags
 * call replaces, so removeTextChangedListener acts on the latest dialog.
 */
package helpers;

import adapters.TagsArrayAdapterExtension;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import asynctasks.TaskTagsGet;

import com.syvivik.ContactsCompletionView;
import com.syvivik.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import models.ModelRelationChips;
import models.ModelTagList;

public class TagManagement
{
    /**
     * Set by showTags and shared with the static watcher and the listeners. It is null until
     * showTags has run, which removeTextChangedListener checks for.
     */
    private static ContactsCompletionView _multiAutoCompleteTextView_tags;
    /**
     * Adapter of the tag list, replaced on each showTags call. The watcher filters it, so the
     * watcher must not fire before showTags has assigned it.
     */
    private static TagsArrayAdapterExtension adapterTags;

    /**
     * Detaches the filter watcher from the current chip field. It does nothing before the first
     * showTags call.
     */
    public static void removeTextChangedListener() {
        if (_multiAutoCompleteTextView_tags != null)
            _multiAutoCompleteTextView_tags.removeTextChangedListener(filterTextWatcher);
    }

    /**
     * On every edit, the watcher first resets the tag adapter to its full data and then filters
     * it, but only when the cleaned search text is not empty.
     */
    private static TextWatcher filterTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            adapterTags.revertToOriginalData();

            if(s != null) {
                // Every ",," pair is removed and the result is trimmed. For example, the text ",,
                // " leaves an empty search string, so no filter runs and the full list stays
                // shown.
                String searchString = s.toString().replace(",,","").trim();
                if (!searchString.isEmpty())
                {
                    Log.d("TEAMGRAM","TagManagement filterTextWatcher onTextChanged - searchString:" + searchString);
                    adapterTags.getFilter().filter(s, new Filter.FilterListener() {
                        @Override
                        public void onFilterComplete(int count) {
                            Log.d("TEAMGRAM", "TagManagement filterTextWatcher onTextChanged onFilterComplete - count:" + count);
                        }
                    });
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void afterTextChanged(Editable s) {}
    };


    /**
     * The caller's list is read once to restore chips, and the token listener then changes it
     * while the dialog is open.
     */
    public static void showTags(final Activity activity, final ArrayList<ModelRelationChips> relationChipsTags) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.taglist_management,(ViewGroup)activity.findViewById(R.id.lstview));
        final PullToRefreshListView fListTags = (PullToRefreshListView) popupView.findViewById(R.id.lstview);
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

        // The adapter starts with an empty list. TaskTagsGet is given the list view and this
        // adapter, both below and on each pull.
        ArrayList<ModelTagList> tagLists = new ArrayList<>();
        adapterTags = new TagsArrayAdapterExtension(activity, tagLists, false);

        fListTags.setAdapter(adapterTags);
        fListTags.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                TaskTagsGet taskTagsGet = new TaskTagsGet(null, activity, fListTags, adapterTags);
                taskTagsGet.execute();
            }
        });

        fListTags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the inner list view at the clicked position, and a null
                // item is ignored.
                ModelTagList itemData  = (ModelTagList) ((ListView) fListTags.getRefreshableView()).getItemAtPosition(position);
                if (itemData != null) {

                    Log.d("TEAMGRAM", "TagManagement showTags onItemClick - :" + itemData.Name + " - itemData.Id:" + itemData.Id);

                    ModelRelationChips relationAdd = new ModelRelationChips(false, "related", itemData.Id, itemData.Name, "", "", "");
                    _multiAutoCompleteTextView_tags.addObject(relationAdd);
                }
            }
        });


        // Duplicates, collapsing and best-guess completion are turned off before any listeners are
        // attached.
        _multiAutoCompleteTextView_tags = (ContactsCompletionView) popupView.findViewById(R.id.multiAutoCompleteTextView_tags);
        _multiAutoCompleteTextView_tags.setTokenClickStyle(ContactsCompletionView.TokenClickStyle.Select);
        _multiAutoCompleteTextView_tags.allowDuplicates(false);
        _multiAutoCompleteTextView_tags.allowCollapse(false);
        _multiAutoCompleteTextView_tags.performBestGuess(false);

        _multiAutoCompleteTextView_tags.addTextChangedListener(filterTextWatcher);

        _multiAutoCompleteTextView_tags.setTokenListener(new ContactsCompletionView.TokenListener<ModelRelationChips>() {
            @Override
            public void onTokenAdded(ModelRelationChips token) {
                Log.d("TEAMGRAM", "TagManagement onTokenAdded token():" + token);

                ModelRelationChips deleteToken = null;
                int tokenCount = 0;
                // Counts the chips whose name matches the new token and remembers the last match.
                // For example, adding A to chips A and B gives A, B, A: the count is 2 and the
                // last A is removed.
                for (ModelRelationChips chip : _multiAutoCompleteTextView_tags.getObjects()) {
                    Log.d("TEAMGRAM", "TagManagement onTokenAdded chip.getName():" + chip.getName() + " - id:" + chip.getId());
                    if (chip.getName().equals(token.getName()))
                    {
                        tokenCount++;
                        deleteToken = chip;
                    }
                }

                if (tokenCount > 1) {
                    _multiAutoCompleteTextView_tags.removeObject(deleteToken);
                    Log.d("TEAMGRAM", "TagManagement onTokenAdded deleting duplicate chip.getName():" + deleteToken.getName() + " - id:" + deleteToken.getId());
                }

                else {
                    // Restored chips carry the edit-mode flag set in the restore loop below, so
                    // only chips without the flag are copied into relationChipsTags. This keeps
                    // restored tags from being added twice.
                    if (!token.getIsEditModeAdd())
                    {
                        Log.d("TEAMGRAM", "TagManagement onTokenAdded adding relationChips - relation.getName():" + token.getName() + " - id:" + token.getId());

                        // A new chip object is stored rather than the token itself. It copies the
                        // token's id, name, company name, type and title.
                        ModelRelationChips relationAdd = new ModelRelationChips(false, "related", token.getId(), token.getName(),token.getCompanyName(),token.getType(),token.getTitle());
                        relationChipsTags.add(relationAdd);
                    }
                }
            }

            @Override
            public void onTokenRemoved(ModelRelationChips token) {

                Log.d("TEAMGRAM", "TagManagement onTokenRemoved token():" + token);
                // remove finds the entry through ModelRelationChips equality, and it leaves the
                // list unchanged when nothing matches.
                relationChipsTags.remove(token);
            }

            public void onTokenIgnored(ModelRelationChips token) {
            }
        });

        // Builds the dropdown rows for the chip field: each row shows the chip name with a tag
        // icon on its left and 5 px of padding. A given convertView is reused.
        ArrayAdapter<ModelRelationChips> chipsAdapter = new ArrayAdapter<ModelRelationChips>(activity, android.R.layout.two_line_list_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                if (convertView == null)
                {
                    LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = l.inflate(R.layout.relation_listitem, parent, false);
                }
                ModelRelationChips relation = getItem(position);

                TextView firstLine = ((TextView) convertView.findViewById(R.id.firstline));
                firstLine.setText(relation.getName());
                firstLine.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_tag, 0, 0, 0);
                firstLine.setCompoundDrawablePadding(5);
                return convertView;
            }
        };


        _multiAutoCompleteTextView_tags.setAdapter(chipsAdapter);

        // restore previously selected tags
        for (ModelRelationChips chip :relationChipsTags)
        {
            Log.d("TEAMGRAM", "TagManagement recovering chips. token():" + chip.getName());
            // The flag marks chips that are already in relationChipsTags, so onTokenAdded does not
            // append them again.
            chip.setIsEditModeAdd(true);
            _multiAutoCompleteTextView_tags.addObject(chip);
        }

        // First load of the tag list; the same task runs again on each pull-to-refresh.
        TaskTagsGet taskTagsGet = new TaskTagsGet(null,  activity,  fListTags, adapterTags);
        taskTagsGet.execute();


        // The only button is the negative one, labelled OK. It only dismisses the dialog, because
        // the selection was already written to relationChipsTags.
        dialogBuilder.setTitle(R.string.select_tags)
                .setView(popupView)
                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {

                        try {
                            dialog.dismiss();
                        } catch (Exception ex1) {
                        }
                    }
                });

        AlertDialog dlg = dialogBuilder.show();
        // Called after show() so that the dialog window exists. The window then resizes when the
        // soft keyboard appears.
        dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }

}
