/*
 * Keeps the access rights of an item in two ModelSecurityRights objects, one for editors and one
 * for readers, plus an owner held in a ModelSecurityRightsOwner. Each rights object keeps three
 * kinds of selection (the whole company, departments and single users), each as a list of display
 * names beside a list of keys of the form id|Kind. The populate methods load selections from a
 * JSON key array, from the org-box sharing defaults for an item type, or from a custom app's key
 * lists. fillSecurityRights builds the options to choose from out of the metadata JSON kept in the
 * default shared preferences. showSecurityRights fills both models' options and shows a dialog
 * whose controls write each choice straight into the models passed in.
 */
package helpers;

import adapters.ExpListSecurityRightsAdapter;
import adapters.OwnIndividualAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.syvivik.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import models.ModelOwnIndividual;
import models.ModelScheduledRequestsMetadata;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;

/**
 * Only static methods; the caller's models are the sole shared state, and each method that needs
 * metadata parses it afresh from preferences on every call.
 */
public class SecurityRightsHelper {

    /**
     * The three models are changed in place while the dialog is open, so the caller reads the
     * result from the objects it passed. Nothing is copied or rolled back, so however the dialog
     * is left, every toggle made so far stays.
     */
    public static void showSecurityRights(final Activity activity, final ModelSecurityRights modelSecurityRightsEditors, final ModelSecurityRights modelSecurityRightsReaders, final ModelSecurityRightsOwner modelSecurityRightsOwner) {
        LayoutInflater inflaterSecurityRights = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View layoutSecurityRights = inflaterSecurityRights.inflate(R.layout.notepost_securityrights, (ViewGroup) activity.findViewById(R.id.container));

        TextView tvOwner = (TextView) layoutSecurityRights.findViewById(R.id.owner);
        Spinner spOwner = (Spinner) layoutSecurityRights.findViewById(R.id.sp_owner);
        // An OwnerId of 0 hides both the owner label and the spinner, so no owner can be picked.
        // Any other value shows them, provided the stored metadata lists individuals.
        if (modelSecurityRightsOwner.OwnerId == 0) {
            spOwner.setVisibility(View.GONE);
            tvOwner.setVisibility(View.GONE);
        }
        else {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
            Config mConfig = new Config(sharedPref);
            // The metadata is stored as JSON text; Gson turns a null string into null, which leads
            // to the branch that hides the owner controls.
            final String json = mConfig.ScheduledRequestsMetadata();
            // Dates in the JSON are read as year-month-day, then T, then hour:minute:second with
            // no zone; the same Gson setup is repeated in every method here that reads metadata.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            ModelScheduledRequestsMetadata lastScheduledRequestsMetadata = gson.fromJson(json, ModelScheduledRequestsMetadata.class);
            if ((lastScheduledRequestsMetadata != null) && (lastScheduledRequestsMetadata.OwnIndividualList != null)) {
                OwnIndividualAdapter ownIndividualAdapter = new OwnIndividualAdapter(activity, lastScheduledRequestsMetadata.OwnIndividualList);
                spOwner.setAdapter(ownIndividualAdapter);
                spOwner.setPadding(2, 1, 0, 1);
                List<ModelOwnIndividual> data = lastScheduledRequestsMetadata.OwnIndividualList;
                // Example: individuals with Ids 4, 9, 9 and OwnerId 9 give setSelection(1), and
                // the loop stops there.
                for (int i = 0; i < data.size(); i++) {
                    ModelOwnIndividual item = data.get(i);
                    // The first individual whose Id equals the current owner is preselected. If
                    // none matches, the spinner shows its first position, but the owner stays as it
                    // is until the user picks someone.
                    if (item.Id == modelSecurityRightsOwner.OwnerId) {
                        spOwner.setSelection(i);
                        break;
                    }
                }

                // The listener is the spinner's only output: it writes the chosen individual's Id
                // into modelSecurityRightsOwner, which the caller holds.
                spOwner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    // The spinner reports its starting position once when it is first laid out;
                    // only the calls after that are the user's choice.
                    boolean laidOut;

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        ModelOwnIndividual item = (ModelOwnIndividual) parent.getItemAtPosition(position);
                        if (laidOut) {
                            modelSecurityRightsOwner.OwnerId = item.Id;
                        }
                        // The flag is set after the check, so the first call leaves OwnerId as it
                        // was. With no matching individual, this keeps the owner from silently
                        // becoming the one at position 0.
                        laidOut = true;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
            else {
                // Without stored metadata or its individual list, the owner controls are hidden
                // just as for OwnerId 0, and OwnerId is left unchanged.
                spOwner.setVisibility(View.GONE);
                tvOwner.setVisibility(View.GONE);
            }
        }

        // Both models get their option lists rebuilt before the adapters are made, replacing any
        // options they held; their Selection lists are not touched.
        fillSecurityRights(activity, modelSecurityRightsEditors);
        fillSecurityRights(activity, modelSecurityRightsReaders);

        // The adapter and the click handler below share the same model object: the handler edits
        // the model, then notifyDataSetChanged redraws from it.
        final ExpListSecurityRightsAdapter expListSecurityRightsAdapterEditors = new ExpListSecurityRightsAdapter(activity, modelSecurityRightsEditors);
        ExpandableListView expListSecurityRightsEditors = (ExpandableListView) layoutSecurityRights.findViewById(R.id.expListSecurityRightsEditors);

        expListSecurityRightsEditors.setAdapter(expListSecurityRightsAdapterEditors);

        // expand all Groups
        expListSecurityRightsEditors.expandGroup(0);
        // All three groups are opened, so every option is visible at once without the user
        // expanding anything.
        expListSecurityRightsEditors.expandGroup(1);
        expListSecurityRightsEditors.expandGroup(2);

        expListSecurityRightsEditors.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Each child row must carry its display name as text and its key as tag; both are
                // read after the toggle.
                CheckedTextView lCheckedText = (CheckedTextView) v.findViewById(R.id.tv_header);
                // Toggling first means isChecked below reports the state after the click: checked
                // now means add, unchecked means remove.
                lCheckedText.toggle();

                // The model is changed only when the adapter returns a view for this group;
                // otherwise the check mark flips but the selections stay as they were.
                if (parent.getExpandableListAdapter().getGroupView(groupPosition, true, null, null) != null) {
                    // Group 0 maps to the all-users selection, 1 to departments and 2 to single
                    // users, so the adapter must list its groups in that order.
                    switch (groupPosition) {
                        case 0:
                            if (lCheckedText.isChecked()) {
                                // Example: checking "Sales" tagged "12|OrgBox" in group 1 adds
                                // "Sales" to the department names and "12|OrgBox" to the
                                // department keys.
                                modelSecurityRightsEditors.SelectionAllUsers.add(lCheckedText.getText().toString());
                                modelSecurityRightsEditors.SelectionAllUsersKeys.add(lCheckedText.getTag().toString());
                                // Only the name list is sorted; the key list keeps the order in
                                // which keys were added.
                                Collections.sort(modelSecurityRightsEditors.SelectionAllUsers, new CustomComparator());
                            }
                            else {
                                // remove(Object) takes out the first equal element, matched by
                                // text and not by position; if a name occurs twice, one copy
                                // stays.
                                modelSecurityRightsEditors.SelectionAllUsers.remove(lCheckedText.getText().toString());
                                modelSecurityRightsEditors.SelectionAllUsersKeys.remove(lCheckedText.getTag().toString());
                            }
                            break;

                        case 1:
                            if (lCheckedText.isChecked()) {
                                modelSecurityRightsEditors.SelectionDepartments.add(lCheckedText.getText().toString());
                                modelSecurityRightsEditors.SelectionDepartmentsKeys.add(lCheckedText.getTag().toString());
                                Collections.sort(modelSecurityRightsEditors.SelectionDepartments, new CustomComparator());
                            }
                            else {
                                modelSecurityRightsEditors.SelectionDepartments.remove(lCheckedText.getText().toString());
                                modelSecurityRightsEditors.SelectionDepartmentsKeys.remove(lCheckedText.getTag().toString());
                            }
                            break;

                        case 2:
                            if (lCheckedText.isChecked()) {
                                modelSecurityRightsEditors.SelectionUsers.add(lCheckedText.getText().toString());
                                modelSecurityRightsEditors.SelectionUsersKeys.add(lCheckedText.getTag().toString());
                                Collections.sort(modelSecurityRightsEditors.SelectionUsers, new CustomComparator());
                            }
                            else {
                                modelSecurityRightsEditors.SelectionUsers.remove(lCheckedText.getText().toString());
                                modelSecurityRightsEditors.SelectionUsersKeys.remove(lCheckedText.getTag().toString());
                            }
                            break;
                    }

                    // Redraws the rows so check marks and group contents follow the edited model.
                    expListSecurityRightsAdapterEditors.notifyDataSetChanged();
                }
                // Returning true marks the click as handled, so ExpandableListView runs none of
                // its own child-click handling.
                return true;
            }
        });

        // The readers list repeats the editors' wiring with its own model and adapter; a change to
        // one handler must be mirrored in the other.
        final ExpListSecurityRightsAdapter expListSecurityRightsAdapterReaders = new ExpListSecurityRightsAdapter(activity, modelSecurityRightsReaders);
        ExpandableListView expListSecurityRightsReaders = (ExpandableListView) layoutSecurityRights.findViewById(R.id.expListSecurityRightsReaders);

        expListSecurityRightsReaders.setAdapter(expListSecurityRightsAdapterReaders);

        // expand all Groups
        expListSecurityRightsReaders.expandGroup(0);
        expListSecurityRightsReaders.expandGroup(1);
        expListSecurityRightsReaders.expandGroup(2);

        expListSecurityRightsReaders.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                CheckedTextView lCheckedText = (CheckedTextView) v.findViewById(R.id.tv_header);
                lCheckedText.toggle();

                // Same guard as in the editors handler: without a group view, the model is left
                // untouched.
                if (parent.getExpandableListAdapter().getGroupView(groupPosition, true, null, null) != null) {
                    switch (groupPosition) {
                        case 0:
                            if (lCheckedText.isChecked()) {
                                modelSecurityRightsReaders.SelectionAllUsers.add(lCheckedText.getText().toString());
                                modelSecurityRightsReaders.SelectionAllUsersKeys.add(lCheckedText.getTag().toString());
                                Collections.sort(modelSecurityRightsReaders.SelectionAllUsers, new CustomComparator());
                            }
                            else {
                                modelSecurityRightsReaders.SelectionAllUsers.remove(lCheckedText.getText().toString());
                                modelSecurityRightsReaders.SelectionAllUsersKeys.remove(lCheckedText.getTag().toString());
                            }
                            break;

                        case 1:
                            if (lCheckedText.isChecked()) {
                                modelSecurityRightsReaders.SelectionDepartments.add(lCheckedText.getText().toString());
                                modelSecurityRightsReaders.SelectionDepartmentsKeys.add(lCheckedText.getTag().toString());
                                Collections.sort(modelSecurityRightsReaders.SelectionDepartments, new CustomComparator());
                            }
                            else {
                                modelSecurityRightsReaders.SelectionDepartments.remove(lCheckedText.getText().toString());
                                modelSecurityRightsReaders.SelectionDepartmentsKeys.remove(lCheckedText.getTag().toString());
                            }
                            break;

                        case 2:
                            if (lCheckedText.isChecked()) {
                                modelSecurityRightsReaders.SelectionUsers.add(lCheckedText.getText().toString());
                                modelSecurityRightsReaders.SelectionUsersKeys.add(lCheckedText.getTag().toString());
                                Collections.sort(modelSecurityRightsReaders.SelectionUsers, new CustomComparator());
                            }
                            else {
                                modelSecurityRightsReaders.SelectionUsers.remove(lCheckedText.getText().toString());
                                modelSecurityRightsReaders.SelectionUsersKeys.remove(lCheckedText.getTag().toString());
                            }
                            break;
                    }

                    expListSecurityRightsAdapterReaders.notifyDataSetChanged();
                }
                return true;
            }
        });

        // The OK listener is empty because each click has already been applied to the models; the
        // button only dismisses the dialog. There is no cancel button.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.securityrights_accessrights)
                .setView(layoutSecurityRights)
                .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Loads keys from securityRightsData, a JSON string array such as ["12|OrgBox"], into the
     * editors model when isEditors is true and otherwise into the readers model; the other model
     * is never touched. Loaded departments and users get empty display names, and whole-company
     * entries get the localized all-users label.
     */
    public static void populateSecurityRights(final Activity activity, final String securityRightsData, final boolean isEditors, final Boolean clearOldValues, final ModelSecurityRights modelSecurityRightsEditors, final ModelSecurityRights modelSecurityRightsReaders) {
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        // Gson returns null for null input, which leaves secCount at 0; malformed JSON throws
        // here, before either model is touched.
        String[] securityRightsArray = gson.fromJson(securityRightsData, String[].class);

        int secCount = 0;
        // secCount is 0 for null, empty or null-parsing data. The loop is then skipped, but
        // clearing still happens when clearOldValues is set, so such data with clearing empties
        // the model.
        if ((securityRightsData != null) && !securityRightsData.isEmpty() && (securityRightsArray != null)) {
            secCount = securityRightsArray.length;
        }

        // Debug log of how many keys were read and which model they are for.
        Log.d("TEAMGRAM", "fNotePost - populateSecurityRights - secCount: "+secCount+" - isEditor:"+isEditors);

        if (isEditors) {
            // When clearOldValues is set, the names and keys held before are cleared together,
            // once, so the model then holds every loaded entry and nothing else.
            if (clearOldValues) {
                clearSelections(modelSecurityRightsEditors);
            }
            for (int i = 0; i < secCount; i++) {
                // Each key's kind is taken from its suffix, and a key ending in none of the three
                // is skipped. Example: ["5|OrgBox", "5|OrgBox", "7|Individual", "x"] adds one
                // department ("" with key "5|OrgBox") and one user ("" with key "7|Individual").
                // The repeated key is caught by the contains check, and "x" is dropped.
                if (securityRightsArray[i].endsWith("|WholeCompany")) {
                    // Duplicates are checked against keys, including keys kept from before when
                    // clearOldValues is false, so a merge adds only keys not yet present.
                    if (!modelSecurityRightsEditors.SelectionAllUsersKeys.contains(securityRightsArray[i])) {
                        modelSecurityRightsEditors.SelectionAllUsers.add(activity.getString(R.string.securityrights_allusers));
                        modelSecurityRightsEditors.SelectionAllUsersKeys.add(securityRightsArray[i]);
                    }
                } else if (securityRightsArray[i].endsWith("|OrgBox")) {
                    if (!modelSecurityRightsEditors.SelectionDepartmentsKeys.contains(securityRightsArray[i])) {
                        modelSecurityRightsEditors.SelectionDepartments.add("");
                        modelSecurityRightsEditors.SelectionDepartmentsKeys.add(securityRightsArray[i]);
                    }
                } else if (securityRightsArray[i].endsWith("|Individual")) {
                    if (!modelSecurityRightsEditors.SelectionUsersKeys.contains(securityRightsArray[i])) {
                        modelSecurityRightsEditors.SelectionUsers.add("");
                        modelSecurityRightsEditors.SelectionUsersKeys.add(securityRightsArray[i]);
                    }
                }
            }

            // An empty string sorts before any other name, so loaded departments and users come
            // first in the name lists.
            Collections.sort(modelSecurityRightsEditors.SelectionAllUsers, new CustomComparator());
            Collections.sort(modelSecurityRightsEditors.SelectionDepartments, new CustomComparator());
            Collections.sort(modelSecurityRightsEditors.SelectionUsers, new CustomComparator());
        }
        else {
            // When clearOldValues is set, the names and keys held before are cleared together,
            // once, so the model then holds every loaded entry and nothing else.
            if (clearOldValues) {
                clearSelections(modelSecurityRightsReaders);
            }
            // Same steps as the editors branch, applied to the readers model.
            for (int i = 0; i < secCount; i++) {
                if (securityRightsArray[i].endsWith("|WholeCompany")) {
                    if (!modelSecurityRightsReaders.SelectionAllUsersKeys.contains(securityRightsArray[i])) {
                        modelSecurityRightsReaders.SelectionAllUsers.add(activity.getString(R.string.securityrights_allusers));
                        modelSecurityRightsReaders.SelectionAllUsersKeys.add(securityRightsArray[i]);
                    }
                } else if (securityRightsArray[i].endsWith("|OrgBox")) {
                    if (!modelSecurityRightsReaders.SelectionDepartmentsKeys.contains(securityRightsArray[i])) {
                        modelSecurityRightsReaders.SelectionDepartments.add("");
                        modelSecurityRightsReaders.SelectionDepartmentsKeys.add(securityRightsArray[i]);
                    }
                } else if (securityRightsArray[i].endsWith("|Individual")) {
                    if (!modelSecurityRightsReaders.SelectionUsersKeys.contains(securityRightsArray[i])) {
                        modelSecurityRightsReaders.SelectionUsers.add("");
                        modelSecurityRightsReaders.SelectionUsersKeys.add(securityRightsArray[i]);
                    }
                }
            }

            Collections.sort(modelSecurityRightsReaders.SelectionAllUsers, new CustomComparator());
            Collections.sort(modelSecurityRightsReaders.SelectionDepartments, new CustomComparator());
            Collections.sort(modelSecurityRightsReaders.SelectionUsers, new CustomComparator());
        }
    }

    /**
     * Applies the sharing defaults that the current individual's org box sets for itemType. If the
     * stored metadata, its sharing settings, their org-box list or the current individual is
     * missing, neither model is touched.
     */
    public static void populateDefaultSecurityRights(final Activity activity, final boolean isEditors, final String itemType, final ModelSecurityRights modelSecurityRightsEditors, final ModelSecurityRights modelSecurityRightsReaders) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        Config mConfig = new Config(sharedPref);
        final String json = mConfig.ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata lastScheduledRequestsMetadata = gson.fromJson(json, ModelScheduledRequestsMetadata.class);
        if ((lastScheduledRequestsMetadata != null) && (lastScheduledRequestsMetadata.OrgBoxSharingSettings != null) && (lastScheduledRequestsMetadata.OrgBoxSharingSettings.OrgBoxes != null) && (lastScheduledRequestsMetadata.CurrentIndividual != null)) {
            // Every org box whose OrgBoxId equals the current individual's is visited. The break
            // below ends only the loop over sharings, so if several boxes match, each applies its
            // own first matching sharing, and a later one may clear what an earlier one wrote.
            for (ModelScheduledRequestsMetadata.OrgBox orgBox : lastScheduledRequestsMetadata.OrgBoxSharingSettings.OrgBoxes) {

                if (orgBox.OrgBoxId == lastScheduledRequestsMetadata.CurrentIndividual.OrgBoxId) {

                    // Sharings are matched on ItemType with equals, so the text must match
                    // exactly, case included.
                    for (ModelScheduledRequestsMetadata.OrgBoxSharing sharingConfig : orgBox.OrgBoxSharings) {

                        if (sharingConfig.ItemType.equals(itemType)) {
                            if (isEditors) {
                                //overwrite existing entries: the names and keys held before are cleared together, once,
                                //so every default of a kind is kept and the two lists stay in step
                                if (!sharingConfig.Writers.isEmpty()) {
                                    clearSelections(modelSecurityRightsEditors);
                                }
                                // An empty Writers list skips the clearing above, so earlier
                                // editor selections stay when the default names no writers.
                                for (ModelScheduledRequestsMetadata.ReaderWriter rwEntry : sharingConfig.Writers) {
                                    // The kind is chosen by ClassName, and other values are
                                    // skipped. Example: an entry with ClassName "OrgBox", Id 12
                                    // and Displayname "Sales" adds "Sales" with key "12|OrgBox".
                                    // There is no duplicate check here, so a repeated entry is
                                    // added twice.
                                    switch (rwEntry.ClassName) {
                                        case "WholeCompany":
                                            modelSecurityRightsEditors.SelectionAllUsers.add(activity.getString(R.string.securityrights_allusers));
                                            // The whole-company key is fixed to 0 whatever the
                                            // entry's Id, matching the single all-users option
                                            // that fillSecurityRights builds.
                                            modelSecurityRightsEditors.SelectionAllUsersKeys.add("0|WholeCompany");
                                            break;
                                        case "OrgBox":
                                            modelSecurityRightsEditors.SelectionDepartments.add(rwEntry.Displayname);
                                            modelSecurityRightsEditors.SelectionDepartmentsKeys.add(rwEntry.Id + "|OrgBox");
                                            break;
                                        case "Individual":
                                            modelSecurityRightsEditors.SelectionUsers.add(rwEntry.Displayname);
                                            modelSecurityRightsEditors.SelectionUsersKeys.add(rwEntry.Id + "|Individual");
                                            break;
                                    }
                                }

                                // Only the name lists are sorted; the keys keep the order of the
                                // Writers list.
                                Collections.sort(modelSecurityRightsEditors.SelectionAllUsers, new CustomComparator());
                                Collections.sort(modelSecurityRightsEditors.SelectionDepartments, new CustomComparator());
                                Collections.sort(modelSecurityRightsEditors.SelectionUsers, new CustomComparator());
                            }
                            else {
                                //overwrite existing entries: the names and keys held before are cleared together, once,
                                //so every default of a kind is kept and the two lists stay in step
                                if (!sharingConfig.Readers.isEmpty()) {
                                    clearSelections(modelSecurityRightsReaders);
                                }
                                // Same steps as the writers loop: an empty Readers list keeps
                                // earlier reader selections, and entries are sorted into kinds by
                                // ClassName.
                                for (ModelScheduledRequestsMetadata.ReaderWriter rwEntry : sharingConfig.Readers) {
                                    switch (rwEntry.ClassName) {
                                        case "WholeCompany":
                                            modelSecurityRightsReaders.SelectionAllUsers.add(activity.getString(R.string.securityrights_allusers));
                                            modelSecurityRightsReaders.SelectionAllUsersKeys.add("0|WholeCompany");
                                            break;
                                        case "OrgBox":
                                            modelSecurityRightsReaders.SelectionDepartments.add(rwEntry.Displayname);
                                            modelSecurityRightsReaders.SelectionDepartmentsKeys.add(rwEntry.Id + "|OrgBox");
                                            break;
                                        case "Individual":
                                            modelSecurityRightsReaders.SelectionUsers.add(rwEntry.Displayname);
                                            modelSecurityRightsReaders.SelectionUsersKeys.add(rwEntry.Id + "|Individual");
                                            break;
                                    }
                                }

                                Collections.sort(modelSecurityRightsReaders.SelectionAllUsers, new CustomComparator());
                                Collections.sort(modelSecurityRightsReaders.SelectionDepartments, new CustomComparator());
                                Collections.sort(modelSecurityRightsReaders.SelectionUsers, new CustomComparator());
                            }
                            // only the first sharing for this item type is applied
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies a custom app's default writers or readers, given as key strings, to the editors or
     * readers model. A null list leaves that model unchanged, and the other model is never
     * touched.
     */
    public static void populateCustomappDefaultSecurityRights(final Activity activity, final boolean isEditors, final ModelScheduledRequestsMetadata.CustomApplications customApp, final ModelSecurityRights modelSecurityRightsEditors, final ModelSecurityRights modelSecurityRightsReaders) {


        if (isEditors) {
            if (customApp.WritersIdToString != null) {
                //overwrite existing entries: the names and keys held before are cleared together, once,
                //so every default of a kind is kept and the two lists stay in step
                if (!customApp.WritersIdToString.isEmpty()) {
                    clearSelections(modelSecurityRightsEditors);
                }
                for (String rwEntry : customApp.WritersIdToString) {
                    // Keys are sorted into kinds by suffix as in populateSecurityRights, and
                    // others are skipped. There is no duplicate check, so a key listed twice is
                    // added twice.
                    if (rwEntry.endsWith("|WholeCompany")) {
                        modelSecurityRightsEditors.SelectionAllUsers.add(activity.getString(R.string.securityrights_allusers));
                        // The writers branch stores the whole-company key as "0|WholeCompany"
                        // whatever the entry's own prefix; the readers branch below stores the
                        // entry as given.
                        modelSecurityRightsEditors.SelectionAllUsersKeys.add("0|WholeCompany");
                    } else if (rwEntry.endsWith("|OrgBox")) {
                        // Departments and users loaded from keys get an empty display name, as in
                        // populateSecurityRights.
                        modelSecurityRightsEditors.SelectionDepartments.add("");
                        modelSecurityRightsEditors.SelectionDepartmentsKeys.add(rwEntry);
                    } else if (rwEntry.endsWith("|Individual")) {
                        modelSecurityRightsEditors.SelectionUsers.add("");
                        modelSecurityRightsEditors.SelectionUsersKeys.add(rwEntry);
                    }
                }
                // Departments and users loaded here all have empty names, so sorting them changes
                // no order among themselves.
                Collections.sort(modelSecurityRightsEditors.SelectionAllUsers, new CustomComparator());
                Collections.sort(modelSecurityRightsEditors.SelectionDepartments, new CustomComparator());
                Collections.sort(modelSecurityRightsEditors.SelectionUsers, new CustomComparator());
            }
        }
        else {
            if (customApp.ReadersIdToString != null) {
                //overwrite existing entries: the names and keys held before are cleared together, once,
                //so every default of a kind is kept and the two lists stay in step
                if (!customApp.ReadersIdToString.isEmpty()) {
                    clearSelections(modelSecurityRightsReaders);
                }
                // Same suffix rules as the writers loop, applied to the readers model.
                for (String rwEntry : customApp.ReadersIdToString) {
                    if (rwEntry.endsWith("|WholeCompany")) {
                        modelSecurityRightsReaders.SelectionAllUsers.add(activity.getString(R.string.securityrights_allusers));
                        modelSecurityRightsReaders.SelectionAllUsersKeys.add(rwEntry);
                    } else if (rwEntry.endsWith("|OrgBox")) {
                        modelSecurityRightsReaders.SelectionDepartments.add("");
                        modelSecurityRightsReaders.SelectionDepartmentsKeys.add(rwEntry);
                    } else if (rwEntry.endsWith("|Individual")) {
                        modelSecurityRightsReaders.SelectionUsers.add("");
                        modelSecurityRightsReaders.SelectionUsersKeys.add(rwEntry);
                    }
                }
                Collections.sort(modelSecurityRightsReaders.SelectionAllUsers, new CustomComparator());
                Collections.sort(modelSecurityRightsReaders.SelectionDepartments, new CustomComparator());
                Collections.sort(modelSecurityRightsReaders.SelectionUsers, new CustomComparator());
            }
        }
    }

    // Clears the names and the keys of every kind together, so the two lists stay in step.
    private static void clearSelections(ModelSecurityRights rights) {
        rights.SelectionAllUsers.clear();
        rights.SelectionAllUsersKeys.clear();
        rights.SelectionDepartments.clear();
        rights.SelectionDepartmentsKeys.clear();
        rights.SelectionUsers.clear();
        rights.SelectionUsersKeys.clear();
    }

    /**
     * Rebuilds the options a model offers. AllUsers, Departments and Users are each replaced with
     * a new list, while the Selection lists are left alone. Without metadata, departments and
     * users come out empty, but AllUsers still holds its single entry.
     */
    public static void fillSecurityRights(final Activity activity, final ModelSecurityRights modelSecurityRights) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        Config mConfig = new Config(sharedPref);
        final String json = mConfig.ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata lastScheduledRequestsMetadata = gson.fromJson(json, ModelScheduledRequestsMetadata.class);

        List<ModelSecurityRights.BasicEntity> allUsers = new ArrayList<>();
        // BasicEntity is an inner class and needs an enclosing instance. The new
        // ModelSecurityRights serves only that purpose and is not the model being filled.
        ModelSecurityRights.BasicEntity entity = new ModelSecurityRights().new BasicEntity();
        // This is the same key the default methods store for a whole-company writer, so a loaded
        // selection and this option share one key.
        entity.Id = "0|WholeCompany";
        entity.Name = activity.getString(R.string.securityrights_allusers);
        allUsers.add(entity);
        modelSecurityRights.AllUsers = allUsers;

        List<ModelSecurityRights.BasicEntity> departments = new ArrayList<>();
        if ((lastScheduledRequestsMetadata != null) && (lastScheduledRequestsMetadata.OrgBoxList != null)) {
            List<ModelScheduledRequestsMetadata.OrgBoxList> orgBoxList = lastScheduledRequestsMetadata.OrgBoxList;
            for (int i = 0; i < orgBoxList.size(); i++) {
                ModelScheduledRequestsMetadata.OrgBoxList orgBox = orgBoxList.get(i);
                entity = new ModelSecurityRights().new BasicEntity();
                // Example: org box Id 12 named "Sales" becomes the option "Sales" with key
                // "12|OrgBox", the format the populate methods read by suffix.
                entity.Id = orgBox.Id + "|OrgBox";
                entity.Name = orgBox.Name;
                departments.add(entity);
            }
        }
        modelSecurityRights.Departments = departments;

        List<ModelSecurityRights.BasicEntity> users = new ArrayList<>();
        if ((lastScheduledRequestsMetadata != null) && (lastScheduledRequestsMetadata.OwnIndividualList != null)) {
            List<ModelOwnIndividual> ownIndividualList = lastScheduledRequestsMetadata.OwnIndividualList;
            for (int i = 0; i < ownIndividualList.size(); i++) {
                ModelOwnIndividual individual = ownIndividualList.get(i);
                entity = new ModelSecurityRights().new BasicEntity();
                // Example: individual Id 7 becomes key "7|Individual", which the populate methods
                // recognize by its suffix.
                entity.Id = individual.Id + "|Individual";
                entity.Name = individual.Name;
                users.add(entity);
            }
        }
        modelSecurityRights.Users = users;
    }

    /**
     * Orders names by String.compareTo, which compares UTF-16 code units. It is case-sensitive
     * ("Zoe" sorts before "adam"), empty strings come first, and a null name throws.
     */
    public static class CustomComparator implements Comparator<String> {
        @Override
        public int compare(String o1, String o2) {
            return o1.compareTo(o2);
        }
    }
}
