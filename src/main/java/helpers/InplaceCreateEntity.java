/*
 * Shows small in-place creation dialogs for companies, contacts, leads, products and
 * opportunities. Each starts from the text a user typed into an autocomplete field, saves the new
 * record through an async task and writes the result back into the calling field. Public overloads
 * take either a quick-search result or a relation chip, copy its input text and call the matching
 * private builder with isMultiToken false or true. Each builder inflates a layout and uses a
 * Config built from the default shared preferences to decide which lookups are shown and required.
 * It then shows the dialog and replaces the positive button's click handler, so failed validation
 * keeps the dialog open. On success the task listener adds a chip to the multi-token view or sets
 * text and tag on the single field. On failure it shows a snackbar, or sends an analytics event
 * and shows a limit dialog. The contact and opportunity dialogs share two static adapter fields
 * and can open the company and contact dialogs in turn.
 */
package helpers;

import adapterupdaters.AdapterUpdaterTaskCompany;
import adapterupdaters.AdapterUpdaterTaskContact;

import adapters.KeyValueSpinnerAdapter;
import adapters.MyAdapterSpinnerPrice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import asynctasks.TaskCompanyAdd;
import asynctasks.TaskContactAdd;
import asynctasks.TaskLeadAdd;
import asynctasks.TaskOpportunityEdit;
import asynctasks.TaskProductAdd;

import com.syvivik.ContactsCompletionView;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import models.ModelCreateCompanyResult;
import models.ModelCreateContactResult;
import models.ModelCreateLeadResult;
import models.ModelCreateProductResult;
import models.ModelPostNoteResult;
import models.ModelQuickSearchResultsResult;
import models.ModelRegion;
import models.ModelRelationChips;
import models.ModelRelationshipType;
import models.ModelScheduledRequestsMetadata;
import models.ModelSpinnerKeyValue;

import widgets.ClearableAutoCompleteTextView;

/**
 * Stateless apart from the two static adapter fields: every entry point is static, and each call
 * builds its own views, filters and listeners, which the dialog keeps alive through closures until
 * it is dismissed.
 */
public class InplaceCreateEntity {
    /**
     * Drop-down adapter of the opportunity dialog's recipient field. It is replaced each time that
     * dialog is built, and both the recipient search handler and the recipient item click listener
     * read it from this field at the moment they run, not from a captured local.
     */
    private static ArrayAdapter<ModelQuickSearchResultsResult> adapterAttn;
    /**
     * Shared by the contact and opportunity dialogs, which both reassign it. A company search task
     * started by the contact dialog fills whichever adapter this field holds when its handler
     * message runs.
     */
    private static ArrayAdapter<ModelQuickSearchResultsResult> adapterContactAdd;

    /**
     * Single-field entry point: the typed text comes from the result's _inputtext, and a created
     * company is written into singleAutoCompleteTextView as text plus an Integer tag. That field
     * must therefore be non-null; multiAutoCompleteTextView is not used on this path, and callers
     * inside this class pass null for it.
     */
    public static void showCreateCompanyDialog(final Activity activity, ModelQuickSearchResultsResult result, final ContactsCompletionView multiAutoCompleteTextView, final ClearableAutoCompleteTextView singleAutoCompleteTextView) {
        String inputText = result._inputtext;
        showCreateCompanyDialogInternal(activity, inputText, false, multiAutoCompleteTextView, singleAutoCompleteTextView);
    }

    /**
     * Chip entry point: the typed text comes from the chip's getInputText, and on success a new
     * "related" chip is added to multiAutoCompleteTextView, which must then be non-null. The
     * single field is not touched on this path.
     */
    public static void showCreateCompanyDialog(final Activity activity, ModelRelationChips chips, final ContactsCompletionView multiAutoCompleteTextView, final ClearableAutoCompleteTextView singleAutoCompleteTextView) {
        String inputText = chips.getInputText();
        showCreateCompanyDialogInternal(activity, inputText, true, multiAutoCompleteTextView, singleAutoCompleteTextView);
    }

    /**
     * Builds the company dialog. It prefills the name, shows the region and relationship-type
     * spinners only when the domain requires them and lookups exist, validates on save and starts
     * TaskCompanyAdd. The dialog closes as soon as the task is started; the outcome is reported
     * later through the listener built inside the save handler.
     */
    private static void showCreateCompanyDialogInternal(final Activity activity, String inputText, final Boolean isMultiToken, final ContactsCompletionView multiAutoCompleteTextView, final ClearableAutoCompleteTextView singleAutoCompleteTextView) {
        // Config wraps the default shared preferences and supplies the required flags, the region
        // and relationship-type lookups, and the selected domain used as the analytics action.
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        final Config config = new Config(sharedPref);

        // inflate the view to obtain the data from the dialog box.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the AlertDialog adopts the view through setView; every
        // field below is looked up in this one view tree.
        final View textEntryView = inflater.inflate(R.layout.companyaddsimple, null);
        final EditText namefiled = (EditText) textEntryView.findViewById(R.id.et_name);
        final EditText etTradingNamefiled = (EditText) textEntryView.findViewById(R.id.et_tradingname);
        final EditText et_phonework = (EditText) textEntryView.findViewById(R.id.et_phonework);
        final EditText et_mail = (EditText) textEntryView.findViewById(R.id.et_mailwork);
        final EditText et_website = (EditText) textEntryView.findViewById(R.id.et_website);
        final EditText et_address = (EditText) textEntryView.findViewById(R.id.et_address);
        final EditText et_contactname = (EditText) textEntryView.findViewById(R.id.et_contactname);
        final EditText et_contactlastname = (EditText) textEntryView.findViewById(R.id.et_contactlastname);
        final EditText et_taxno = (EditText) textEntryView.findViewById(R.id.et_taxno);
        final EditText et_taxoffice = (EditText) textEntryView.findViewById(R.id.et_taxoffice);

        final LinearLayout rl_container10 = (LinearLayout) textEntryView.findViewById(R.id.rl_container10);
        final LinearLayout rl_container11 = (LinearLayout) textEntryView.findViewById(R.id.rl_container11);

        final TextView tv_region = (TextView) textEntryView.findViewById(R.id.tv_region);
        final Spinner sp_region = (Spinner) textEntryView.findViewById(R.id.sp_region);
        final TextView tv_relationship_type = (TextView) textEntryView.findViewById(R.id.tv_relationship_type);
        final Spinner sp_relationship_type = (Spinner) textEntryView.findViewById(R.id.sp_relationship_type);

        // Required flags come from Config per entity type. A required field gets an asterisk on
        // its label, e.g. the region string "Region" becomes "Region*", and its container is shown
        // here, though the lookup check below can hide it again.
        final Boolean regionIsRequired = config.GetCompanyRegionRequired();
        rl_container10.setVisibility(regionIsRequired ? View.VISIBLE : View.GONE);
        String regionText = activity.getString(R.string.region);
        tv_region.setText(regionIsRequired ? regionText + "*" : regionText);

        final Boolean relationshipTypeIsRequired = config.GetCompanyRelationshipTypeRequired();
        rl_container11.setVisibility(relationshipTypeIsRequired ? View.VISIBLE : View.GONE);
        String relationshipTypeText = activity.getString(R.string.relationship_type);
        tv_relationship_type.setText(relationshipTypeIsRequired ? relationshipTypeText + "*" : relationshipTypeText);

        // Tracks whether any regions exist, separately from whether they are required. The save
        // handler reads the spinner only when this is true. When regions exist but are not
        // required, the spinner never receives an adapter, getSelectedItem returns null and
        // regionId stays 0.
        Boolean regionsArePopulated = false;
        List<ModelRegion> regions = config.GetRegions();
        if (regions.size() > 0) {
            regionsArePopulated = true;
        }
        // The spinner is filled only when lookups exist and the field is required; in every other
        // case the container is hidden, which overrides the visibility set from the required flag
        // above.
        if (regions.size() > 0 && regionIsRequired) {
            rl_container10.setVisibility(View.VISIBLE);

            List<ModelSpinnerKeyValue> modelSpinnerObjectsRegion = new ArrayList<>();
            // Key 0 is reserved for the "choose" placeholder, and validation treats key 0 as
            // nothing chosen. For regions with Ids 7 and 9, the entries are 0 (choose), 7 and 9,
            // and the spinner starts on the placeholder.
            modelSpinnerObjectsRegion.add(new ModelSpinnerKeyValue(0, activity.getString(R.string.choose)));
            for (ModelRegion region : regions) {
                modelSpinnerObjectsRegion.add(new ModelSpinnerKeyValue(region.Id, region.Name));
            }
            sp_region.setAdapter(new KeyValueSpinnerAdapter(activity, modelSpinnerObjectsRegion));
            sp_region.setPadding(2, 1, 0, 1);

        } else {
            rl_container10.setVisibility((View.GONE));
        }

        // Same pattern as the regions: existence of relationship-type lookups decides whether the
        // spinner is read at save time, and the required flag decides whether a key of 0 fails
        // validation.
        Boolean relationshipTypesArePopulated = false;
        List<ModelRelationshipType> relationshipTypes = config.GetRelationshipTypes();
        if (relationshipTypes.size() > 0) {
            relationshipTypesArePopulated = true;
        }
        if (relationshipTypes.size() > 0 && relationshipTypeIsRequired) {
            rl_container11.setVisibility(View.VISIBLE);

            List<ModelSpinnerKeyValue> modelSpinnerObjectsRelationshipType = new ArrayList<>();
            modelSpinnerObjectsRelationshipType.add(new ModelSpinnerKeyValue(0, activity.getString(R.string.choose)));
            for (ModelRelationshipType relationshipType : relationshipTypes) {
                modelSpinnerObjectsRelationshipType.add(new ModelSpinnerKeyValue(relationshipType.Id, relationshipType.Name));
            }
            sp_relationship_type.setAdapter(new KeyValueSpinnerAdapter(activity, modelSpinnerObjectsRelationshipType));
            sp_relationship_type.setPadding(2, 1, 0, 1);

        } else {
            rl_container11.setVisibility((View.GONE));
        }

        // The whole typed search text becomes the company name; no splitting is done for
        // companies.
        namefiled.setText(inputText);


        final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        // Copied into effectively final locals so the anonymous click listener below can capture
        // them, as Java requires for captured variables.
        final Boolean regionsArePopulated2 = regionsArePopulated;
        final Boolean relationshipTypesArePopulated2 = relationshipTypesArePopulated;

        alert.setTitle(null).setView(null);
        alert.setTitle(R.string.company_add)
                .setView(textEntryView)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            dialog.dismiss();
                        } catch (Exception ded) {
                        }
                    }
                }).setPositiveButton(R.string.contact_save, new DialogInterface.OnClickListener() {
            // A positive button is declared so that it exists and can be fetched after show(). Its
            // real behaviour is attached below as a View listener, which stops AlertDialog from
            // dismissing automatically when the user presses it.
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });


        // Back press and outside touches do not close the dialog; it closes only through Cancel or
        // a save that passes validation.
        alert.setCancelable(false);
        alert.create();
        // show() creates and displays the dialog; getButton returns the positive button only after
        // the dialog has been created, which is why the button is fetched after this call.
        final AlertDialog alertDialog = alert.show();
        final Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

        // Replaces the dialog's own button handler, so nothing is dismissed unless this method
        // calls dismiss. All field values are read at click time, not when the dialog was built.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String name = namefiled.getText().toString();
                final String tradingname = etTradingNamefiled.getText().toString();
                Log.d("TEAMGRAM", "InplaceCreateEntity - showCreateCompanyDialog:"+name );
                final String phonework = et_phonework.getText().toString();
                final String mailwork = et_mail.getText().toString();
                final String website = et_website.getText().toString();
                final String address = et_address.getText().toString();
                final String contactname = et_contactname.getText().toString();
                final String contactlastname = et_contactlastname.getText().toString();
                final String taxno = et_taxno.getText().toString();
                final String taxoffice = et_taxoffice.getText().toString();

                // Collects failures across all checks instead of returning at the first one, so
                // every invalid field shows its error on the same click.
                Boolean invalid = false;

                // validate Name
                if (!name.isEmpty()) {
                    // The name check uses isEmpty only, so whitespace-only text passes. Clearing
                    // the error on success removes a message left over from an earlier failed
                    // click.
                    namefiled.setError(null);
                }
                else {
                    namefiled.setError(activity.getString(R.string.company_add_nameisrequired));
                    invalid = true;

                }

                // Stays 0 when no region lookups exist or no item is selected, and 0 is what the
                // task receives for "no region".
                Integer regionId = 0;
                if (regionsArePopulated2 == true) {
                    ModelSpinnerKeyValue oRegion = (ModelSpinnerKeyValue) sp_region.getSelectedItem();
                    if (oRegion != null) {
                        regionId = oRegion.getKeyId();
                    }
                }
                // A required region with key 0 fails. The error is set on the spinner's currently
                // displayed row view, when that row is a TextView, since a Spinner has no error
                // display of its own.
                if (regionIsRequired == true && regionId == 0) {
                    invalid = true;
                    View oSelectedView = sp_region.getSelectedView();
                    if (oSelectedView != null && oSelectedView instanceof TextView) {
                        ((TextView) oSelectedView).setError(activity.getString(R.string.thisfieldisrequired));
                    }
                } else {
                    // Clears any error left from a previous click once the region passes or is
                    // optional.
                    View oSelectedView = sp_region.getSelectedView();
                    if (oSelectedView != null && oSelectedView instanceof TextView) {
                        ((TextView) oSelectedView).setError(null);
                    }
                }

                Integer relationshiptypeId = 0;
                if (relationshipTypesArePopulated2 == true) {
                    ModelSpinnerKeyValue oRelationshipType = (ModelSpinnerKeyValue) sp_relationship_type.getSelectedItem();
                    if (oRelationshipType != null) {
                        relationshiptypeId = oRelationshipType.getKeyId();
                    }
                }
                // Relationship type follows the same rule as the region: required with key 0
                // fails, and the error goes on the displayed row.
                if (relationshipTypeIsRequired == true && relationshiptypeId == 0) {
                    invalid = true;
                    View oSelectedView = sp_relationship_type.getSelectedView();
                    if (oSelectedView != null && oSelectedView instanceof TextView) {
                        ((TextView) oSelectedView).setError(activity.getString(R.string.thisfieldisrequired));
                    }
                } else {
                    View oSelectedView = sp_relationship_type.getSelectedView();
                    if (oSelectedView != null && oSelectedView instanceof TextView) {
                        ((TextView) oSelectedView).setError(null);
                    }
                }

                if (invalid==false) {

                    // Runs when TaskCompanyAdd finishes. It uses the captured name, isMultiToken
                    // and target views, not the dialog, which has already been dismissed by then.
                    TaskCompanyAdd.AsyncListenerCompanyAdd asyncListenerCompanyAdd = new TaskCompanyAdd.AsyncListenerCompanyAdd() {
                        @Override
                        public void onComplete(ModelCreateCompanyResult createCompanyResult) {
                            Log.d("TEAMGRAM", "InplaceCreateEntity - asyncListenerCompanyAdd onComplete" );
                            // A null result or a false Result skips this branch. Only a true
                            // Result writes the new id back to the caller.
                            if (createCompanyResult != null && createCompanyResult.Result) {
                                Log.d("TEAMGRAM", "InplaceCreateEntity - asyncListenerCompanyAdd onComplete - createCompanyResult.Id:" + createCompanyResult.Id);
                                if (isMultiToken==true) {
                                    // The chip is built from the fixed type string "related", the
                                    // new Id and the typed name, and empty strings for the
                                    // remaining three fields.
                                    final ModelRelationChips chips = new ModelRelationChips(false, "related", createCompanyResult.Id, name, "", "", "");
                                    multiAutoCompleteTextView.addObject(chips);
                                }
                                else {
                                    // The adapter is detached before setText so that setting the
                                    // text does not run the filter and open the drop-down, and it
                                    // is reattached afterwards. The tag holds the new id as an
                                    // Integer; the opportunity dialog later reads it back with
                                    // toString.
                                    ArrayAdapter<ModelSpinnerKeyValue> oAdapter = (ArrayAdapter<ModelSpinnerKeyValue>) singleAutoCompleteTextView.getAdapter();
                                    singleAutoCompleteTextView.setAdapter(null);

                                    singleAutoCompleteTextView.setText(name);
                                    singleAutoCompleteTextView.setTag(Integer.valueOf(createCompanyResult.Id));

                                    singleAutoCompleteTextView.setAdapter(oAdapter);

                                }

                            }
                            // Failure handling by MessageCode: 0 shows a generic "not saved"
                            // snackbar, the entity-limit code sends an analytics event and opens a
                            // limit dialog, and any other code shows nothing. A null result shows
                            // nothing either.
                            if (createCompanyResult != null && createCompanyResult.Result == false) {
                                Log.d("TEAMGRAM", "InplaceCreateEntity - asyncListenerCompanyAdd onComplete - createCompanyResult.MessageCode:" + createCompanyResult.MessageCode);
                                if (createCompanyResult.MessageCode == 0) {
                                    Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.company_notsaved), Snackbar.LENGTH_LONG).show();
                                } else if (createCompanyResult.MessageCode == CommonFunctions.ExceptionTypes.EntityLimitExceeded.getValue()) {
                                    // The analytics event uses the category "LimitException", the
                                    // selected domain as action and an entity-specific label, here
                                    // "CompanyEntityLimitExceeded".
                                    Tracker mTracker = MyApplication.getGaTracker();
                                    // Build and send an Event.
                                    mTracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("LimitException")
                                            .setAction(config.SelectedDomain())
                                            .setLabel("CompanyEntityLimitExceeded")
                                            .build());
                                    AlertDialog alertDialog = new AlertDialog.Builder(activity)
                                            .setTitle(R.string.gopremium)
                                            .setMessage(R.string.company_entity_limit_exceeded)
                                            .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        dialog.dismiss();
                                                    } catch (Exception ex) {
                                                    }
                                                }
                                            })
                                            .show();
                                }
                            }

                        }
                    };

                    // Passes the collected strings with nulls for the unused positions; regionId
                    // and relationshiptypeId are 0 when nothing was chosen or no lookups exist,
                    // and the contact first and last names ride along with the company.
                    TaskCompanyAdd taskCompanyAdd = new TaskCompanyAdd(asyncListenerCompanyAdd, activity, name, tradingname, phonework, mailwork, null, null, null, address, null, website, null, taxno, taxoffice, "", null, false, "", null, regionId, relationshiptypeId, null, null, null, null, contactname, contactlastname);
                    taskCompanyAdd.execute();
                }

                // Dismissal happens right after the task is started, without waiting for its
                // result; any failure is reported later through the snackbar or limit dialog
                // attached to the activity.
                if (invalid==false) {
                    alertDialog.dismiss();
                }
            }
        });

        alert.create().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }

    public static void showCreateContactDialog(final Activity activity, ModelQuickSearchResultsResult result, final ContactsCompletionView multiAutoCompleteTextView, final ClearableAutoCompleteTextView singleAutoCompleteTextView) {
        String inputText = result._inputtext;
        showCreateContactDialogInternal(activity, inputText, false, multiAutoCompleteTextView, singleAutoCompleteTextView);
    }

    public static void showCreateContactDialog(final Activity activity, ModelRelationChips chips, final ContactsCompletionView multiAutoCompleteTextView, final ClearableAutoCompleteTextView singleAutoCompleteTextView) {
        String inputText = chips.getInputText();
        showCreateContactDialogInternal(activity, inputText, true, multiAutoCompleteTextView, singleAutoCompleteTextView);
    }

    /**
     * Builds the contact dialog. It splits the typed text into first and last name and shows the
     * region and relationship-type spinners when required. It also offers a company field with
     * debounced server search; choosing its create entry opens the company dialog and targets this
     * field. On save it validates and starts TaskContactAdd.
     */
    private static void showCreateContactDialogInternal(final Activity activity, String inputText, final Boolean isMultiToken, final ContactsCompletionView multiAutoCompleteTextView, final ClearableAutoCompleteTextView singleAutoCompleteTextView) {
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        final Config config = new Config(sharedPref);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View textEntryView = inflater.inflate(R.layout.contactaddsimple, null);
        final EditText namefield = (EditText) textEntryView.findViewById(R.id.et_name);
        final EditText lastnamefield = (EditText) textEntryView.findViewById(R.id.et_lastname);
        final EditText positionfield = (EditText) textEntryView.findViewById(R.id.et_position);
        final EditText emailworkfield = (EditText) textEntryView.findViewById(R.id.et_emailwork);
        final EditText phoneworkfield = (EditText) textEntryView.findViewById(R.id.et_phonework);
        final EditText phonemobilefield = (EditText) textEntryView.findViewById(R.id.et_phonemobile);

        final LinearLayout rl_container8 = (LinearLayout) textEntryView.findViewById(R.id.rl_container8);
        final LinearLayout rl_container9 = (LinearLayout) textEntryView.findViewById(R.id.rl_container9);

        final TextView tv_region = (TextView) textEntryView.findViewById(R.id.tv_region);
        final Spinner sp_region = (Spinner) textEntryView.findViewById(R.id.sp_region);
        final TextView tv_relationship_type = (TextView) textEntryView.findViewById(R.id.tv_relationship_type);
        final Spinner sp_relationship_type = (Spinner) textEntryView.findViewById(R.id.sp_relationship_type);

        // Contact dialogs use their own region and relationship-type required flags from Config,
        // but share the region and relationship-type lookup lists with the company and lead
        // dialogs.
        final Boolean regionIsRequired = config.GetContactRegionRequired();
        rl_container8.setVisibility(regionIsRequired ? View.VISIBLE : View.GONE);
        String regionText = activity.getString(R.string.region);
        tv_region.setText(regionIsRequired ? regionText + "*" :regionText);

        final Boolean requlationshipTypeIsRequired = config.GetContactRelationshipTypeRequired();
        rl_container9.setVisibility(requlationshipTypeIsRequired ? View.VISIBLE : View.GONE);
        String relationshipTypeText = activity.getString(R.string.relationship_type);
        tv_relationship_type.setText(requlationshipTypeIsRequired ? relationshipTypeText + "*" : relationshipTypeText);

        // As in the company dialog, lookup existence and the required flag are tracked separately.
        // A spinner without an adapter yields a null selection and therefore a key of 0.
        Boolean regionsArePopulated = false;
        List<ModelRegion> regions = config.GetRegions();
        if (regions.size()>0) {
            regionsArePopulated=true;
        }

        // The spinner is filled only when regions exist and a region is required; otherwise its
        // container is hidden regardless of the earlier visibility.
        if (regions.size()>0 && regionIsRequired) {
            rl_container8.setVisibility(View.VISIBLE);

            List<ModelSpinnerKeyValue> modelSpinnerObjectsRegion = new ArrayList<>();
            modelSpinnerObjectsRegion.add(new ModelSpinnerKeyValue(0, activity.getString(R.string.choose)));
            for(ModelRegion region: regions)
            {
                modelSpinnerObjectsRegion.add(new ModelSpinnerKeyValue(region.Id, region.Name));
            }
            sp_region.setAdapter(new KeyValueSpinnerAdapter(activity, modelSpinnerObjectsRegion));
            sp_region.setPadding(2, 1, 0, 1);

        }
        else {
            rl_container8.setVisibility((View.GONE));
        }

        Boolean relationshipTypesArePopulated = false;
        List<ModelRelationshipType> relationshipTypes = config.GetRelationshipTypes();
        if (relationshipTypes.size()>0) {
            relationshipTypesArePopulated=true;
        }

        if (relationshipTypes.size()>0 && requlationshipTypeIsRequired) {
            rl_container9.setVisibility(View.VISIBLE);

            List<ModelSpinnerKeyValue> modelSpinnerObjectsRelationshipType = new ArrayList<>();
            // Placeholder key 0 heads the relationship-type list, so an untouched spinner fails
            // validation when the field is required.
            modelSpinnerObjectsRelationshipType.add(new ModelSpinnerKeyValue(0, activity.getString(R.string.choose)));
            for(ModelRelationshipType relationshipType: relationshipTypes)
            {
                modelSpinnerObjectsRelationshipType.add(new ModelSpinnerKeyValue(relationshipType.Id, relationshipType.Name));
            }
            sp_relationship_type.setAdapter(new KeyValueSpinnerAdapter(activity, modelSpinnerObjectsRelationshipType));
            sp_relationship_type.setPadding(2, 1, 0, 1);

        }
        else {
            rl_container9.setVisibility((View.GONE));
        }

        // Splits at the last space: for "ab cd ef" the first name is "ab cd" and the last name
        // "ef". For "ab " the first name is "ab" and the last name is empty. Text with no space
        // goes entirely into the first name.
        if (inputText.lastIndexOf(' ')>-1) {
            String firstname = inputText.substring(0, inputText.lastIndexOf(' '));
            String lastname = inputText.substring(inputText.lastIndexOf(' ') + 1);
            namefield.setText(firstname);
            lastnamefield.setText(lastname);
        }
        else {
            namefield.setText(inputText);
        }

        // company autocomplete
        final ClearableAutoCompleteTextView companyauto = (ClearableAutoCompleteTextView) textEntryView.findViewById(R.id.et_companynameauto);
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the company drop-down takes the full
        // available height.
        companyauto.setDropDownHeight(-1);

        // autocomplete filter
        Filter filterAutocomplete = new Filter() {
            private static final int MESSAGE_TEXT_CHANGED = 100;
            // Delay in milliseconds between the last qualifying keystroke and the search: typing
            // "acm" and then "acme" within one second yields a single search for "acme".
            private static final int DEFAULT_AUTOCOMPLETE_DELAY = 1000;
            private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;
            // The no-argument Handler binds to the looper of the thread that builds the dialog, so
            // handleMessage, and the search task start, run on that thread rather than on the
            // filter's worker thread.
            final Handler mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Crashlytics.log("D", "TEAMGRAM", "InplaceCreateEntity showCreateContactDialogInternal filter doing a search");
                    // msg.obj is the constraint CharSequence queued by performFiltering; toString
                    // fixes the query text at the moment the delayed message fires.
                    AdapterUpdaterTaskCompany autoCompleteTaskContacts = new AdapterUpdaterTaskCompany(activity, companyauto, adapterContactAdd, msg.obj.toString());
                    autoCompleteTaskContacts.execute();
                }
            };

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = null;
                Log.d("TEAMGRAM", "InplaceCreateEntity - showCreateContactDialogInternal Filter:"+constraint + " thread: "+Thread.currentThread());

                // Searches start at three characters. Shorter text queues nothing and leaves any
                // earlier results in the adapter.
                if (constraint != null && constraint.length()>2) {
                    Log.d("TEAMGRAM", "InplaceCreateEntity - showCreateContactDialogInternal filter sendMesageDelayed search ..");
                    // Removing the pending message first keeps at most one search queued, so only
                    // the newest text survives the delay.
                    mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, constraint), mAutoCompleteDelay);
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
            }
        };

        // The adapter's getFilter returns the debounce filter so the autocomplete view never
        // filters locally, and its getView shows each result's name with the companies icon,
        // reusing convertView when one is passed in.
        adapterContactAdd = new ArrayAdapter<ModelQuickSearchResultsResult>(activity, android.R.layout.simple_dropdown_item_1line) {

            @Override
            public Filter getFilter() {
                return filterAutocomplete;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.relation_listitem, parent, false);
                }
                ModelQuickSearchResultsResult i = getItem(position);
                TextView tvFirstLine = (TextView) convertView.findViewById(R.id.firstline);
                tvFirstLine.setText(i.name);
                tvFirstLine.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_companies, 0, 0, 0);
                tvFirstLine.setCompoundDrawablePadding(5);
                return convertView;
            }
        };

        // With notifications off, add and clear on this adapter do not refresh the drop-down until
        // notifyDataSetChanged is called.
        adapterContactAdd.setNotifyOnChange(false);
        companyauto.setAdapter(adapterContactAdd);
        // Handles a picked company. An id above 0 is an existing company: its name becomes the
        // text and its id the tag. An id of exactly 0 is the create entry: the field is cleared
        // and the company dialog opens with this field as its single target. Negative ids do
        // nothing.
        companyauto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View v, int position, long id) {
                Log.d("TEAMGRAM", "fContactEdit onCreateView - parent.getAdapter().getItem: "+((ModelQuickSearchResultsResult)parent.getAdapter().getItem(position)).name);
                ModelQuickSearchResultsResult item = (ModelQuickSearchResultsResult)parent.getAdapter().getItem(position);
                if (item.id>0) {
                    // Detaching the adapter around setText prevents the new text from starting
                    // another search; the static field is reattached, which may already hold
                    // another dialog's adapter.
                    companyauto.setAdapter(null);
                    companyauto.setText(item.name);
                    companyauto.setTag(item.id);
                    companyauto.setAdapter(adapterContactAdd);
                } else if (item.id==0) {
                    companyauto.setText("");
                    companyauto.setTag("");
                    // null is passed for the multi-token view because the single-field overload is
                    // used, so the created company comes back as text and tag in companyauto.
                    showCreateCompanyDialog(activity, item, null, companyauto);
                }
            }
        });

        final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        final Boolean regionsArePopulated2 = regionsArePopulated;
        final Boolean relationshipTypesArePopulated2 = relationshipTypesArePopulated;
        alert.setTitle(null).setView(null);
        alert.setTitle(R.string.contact_add)
                .setView(textEntryView)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            dialog.dismiss();
                        }catch (Exception ded){}
                    }
                }).setPositiveButton(R.string.contact_save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });


        alert.setCancelable(false);
        alert.create();
        // Same show-then-override pattern as the company dialog: the button is fetched after show
        // and given a View listener so invalid input keeps the dialog open.
        final AlertDialog alertDialog = alert.show();
        final Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String contactname = namefield.getText().toString();
                Log.d("TEAMGRAM", "InplaceCreateEntity - showCreateContactDialog:"+contactname );
                final String contactlastname = lastnamefield.getText().toString();
                // The company is sent as the typed or picked text; the company id stored in the
                // field's tag is not read here.
                final String companyname = companyauto.getText().toString();
                final String position = positionfield.getText().toString();
                final String emailwork = emailworkfield.getText().toString();
                final String phoneework = phoneworkfield.getText().toString();
                final String phonemobile = phonemobilefield.getText().toString();

                Boolean invalid = false;

                // validate Name
                if (!TextUtils.isEmpty(contactname) || !TextUtils.isEmpty(contactlastname)) {
                    namefield.setError(null);
                }
                else {
                    namefield.setError(activity.getString(R.string.contact_add_nameisrequired));
                    invalid = true;

                }

                Integer regionId = 0;
                if (regionsArePopulated2==true) {
                    ModelSpinnerKeyValue oRegion = (ModelSpinnerKeyValue) sp_region.getSelectedItem();
                    if (oRegion!=null) {
                        regionId=oRegion.getKeyId();
                    }
                }
                // Region and relationship-type validation repeat the company dialog's rules:
                // required with key 0 fails, and errors go on the spinner's displayed row.
                if (regionIsRequired == true && regionId==0) {
                    invalid=true;
                    View oSelectedView = sp_region.getSelectedView();
                    if (oSelectedView!=null && oSelectedView instanceof TextView) {
                        ((TextView)oSelectedView).setError(activity.getString(R.string.thisfieldisrequired));
                    }
                }
                else
                {
                    View oSelectedView = sp_region.getSelectedView();
                    if (oSelectedView!=null && oSelectedView instanceof TextView) {
                        ((TextView)oSelectedView).setError(null);
                    }
                }

                Integer relationshiptypeId = 0;
                if (relationshipTypesArePopulated2 == true) {
                    ModelSpinnerKeyValue oRelationshipType = (ModelSpinnerKeyValue) sp_relationship_type.getSelectedItem();
                    if (oRelationshipType!=null) {
                        relationshiptypeId=oRelationshipType.getKeyId();
                    }
                }
                if (requlationshipTypeIsRequired == true && relationshiptypeId==0) {
                    invalid=true;
                    View oSelectedView = sp_relationship_type.getSelectedView();
                    if (oSelectedView!=null && oSelectedView instanceof TextView) {
                        ((TextView)oSelectedView).setError(activity.getString(R.string.thisfieldisrequired));
                    }
                }
                else
                {
                    View oSelectedView = sp_relationship_type.getSelectedView();
                    if (oSelectedView!=null && oSelectedView instanceof TextView) {
                        ((TextView)oSelectedView).setError(null);
                    }
                }

                if (invalid==false) {

                    TaskContactAdd.AsyncListenerContactAdd asyncListenerContactAdd = new TaskContactAdd.AsyncListenerContactAdd() {
                        @Override
                        public void onComplete(ModelCreateContactResult createContactResult) {
                            Log.d("TEAMGRAM", "InplaceCreateEntity - asyncListenerContactAdd onComplete" );
                            if (createContactResult!=null && createContactResult.Result==true) {
                                // The display name joins first and last name with a space. The
                                // last name comes from toString and is never null here, so an
                                // empty last name leaves a trailing space, e.g. "ab ".
                                String contactName = contactname;
                                if (contactlastname!=null) {
                                    contactName+=" "+contactlastname;
                                }
                                Log.d("TEAMGRAM", "InplaceCreateEntity - asyncListenerContactAdd onComplete - createContactResult.Id:"+createContactResult.Id );
                                // Multi-token callers get a "related" chip with the new contact
                                // id; single-field callers, such as the opportunity recipient
                                // field, get text plus an Integer tag.
                                if (isMultiToken==true) {
                                    final ModelRelationChips chips = new ModelRelationChips(false, "related", createContactResult.Id, contactName, "", "", "");
                                    multiAutoCompleteTextView.addObject(chips);
                                }
                                else {
                                    ArrayAdapter<ModelSpinnerKeyValue> oAdapter = (ArrayAdapter<ModelSpinnerKeyValue>) singleAutoCompleteTextView.getAdapter();
                                    singleAutoCompleteTextView.setAdapter(null);

                                    singleAutoCompleteTextView.setText(contactName);
                                    singleAutoCompleteTextView.setTag(Integer.valueOf(createContactResult.Id));

                                    singleAutoCompleteTextView.setAdapter(oAdapter);
                                }
                            }
                            // MessageCode 0 shows a "contact not saved" snackbar; the entity-limit
                            // code sends the "ContactEntityLimitExceeded" event and shows the
                            // limit dialog; other codes show nothing.
                            if (createContactResult != null && createContactResult.Result == false) {
                                Log.d("TEAMGRAM", "InplaceCreateEntity - asyncListenerContactAdd onComplete - createContactResult.MessageCode:"+createContactResult.MessageCode );
                                if (createContactResult.MessageCode == 0) {
                                    Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.contact_notsaved),
                                            Snackbar.LENGTH_LONG).show();
                                } else if (createContactResult.MessageCode == CommonFunctions.ExceptionTypes.EntityLimitExceeded.getValue()) {
                                    Tracker mTracker = MyApplication.getGaTracker();
                                    // Build and send an Event.
                                    mTracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("LimitException")
                                            .setAction(config.SelectedDomain())
                                            .setLabel("ContactEntityLimitExceeded")
                                            .build());
                                    AlertDialog alertDialog = new AlertDialog.Builder(activity)
                                            .setTitle(R.string.gopremium)
                                            .setMessage(R.string.contact_entity_limit_exceeded)
                                            .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        dialog.dismiss();
                                                    } catch (Exception ex) {
                                                    }
                                                }
                                            })
                                            .show();
                                }
                            }

                        }
                    };

                    // A blank contact number and false for the advanced work properties are always
                    // sent from this dialog, beside the region and relationship-type keys, which
                    // are 0 when unset.
                    String contactNumber = "";
                    Boolean showAdvancedWorkProperties = false;
                    TaskContactAdd taskContactAdd = new TaskContactAdd(asyncListenerContactAdd, activity, contactname, contactlastname, companyname, position, emailwork, phoneework, phonemobile, null, null, null, null, null, "", null, contactNumber, null, showAdvancedWorkProperties, "", regionId, relationshiptypeId, null, null, null, null, null);
                    taskContactAdd.execute();
                }

                if (invalid==false) {
                    alertDialog.dismiss();
                }
            }
        });

        alert.create().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }


    public static void showCreateLeadDialog(final Activity activity, ModelRelationChips chips, final ContactsCompletionView multiAutoCompleteTextView, final ClearableAutoCompleteTextView singleAutoCompleteTextView) {
        String inputText = chips.getInputText();
        showCreateLeadDialogInternal(activity, inputText, true, multiAutoCompleteTextView, singleAutoCompleteTextView);
    }

    /**
     * Builds the lead dialog. It follows the contact dialog with three changes: the company is a
     * plain text field, a source spinner is added, and the source key goes to one of two task
     * arguments. Custom channels from the stored metadata make it sourceId; otherwise it becomes
     * systemSourceId.
     */
    private static void showCreateLeadDialogInternal(final Activity activity, String inputText, final Boolean isMultiToken, final ContactsCompletionView multiAutoCompleteTextView, final ClearableAutoCompleteTextView singleAutoCompleteTextView) {
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        final Config config = new Config(sharedPref);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View textEntryView = inflater.inflate(R.layout.leadaddsimple, null);
        final EditText namefield = (EditText) textEntryView.findViewById(R.id.et_name);
        final EditText lastnamefield = (EditText) textEntryView.findViewById(R.id.et_lastname);
        final EditText positionfield = (EditText) textEntryView.findViewById(R.id.et_position);
        final EditText emailworkfield = (EditText) textEntryView.findViewById(R.id.et_emailwork);
        final EditText phoneworkfield = (EditText) textEntryView.findViewById(R.id.et_phonework);
        final EditText phonemobilefield = (EditText) textEntryView.findViewById(R.id.et_phonemobile);

        final LinearLayout rl_container8 = (LinearLayout) textEntryView.findViewById(R.id.rl_container8);
        final LinearLayout rl_container9 = (LinearLayout) textEntryView.findViewById(R.id.rl_container9);
        // Container 10 holds the source row here, while containers 8 and 9 hold region and
        // relationship type as in the contact layout.
        final LinearLayout rl_container10 = (LinearLayout) textEntryView.findViewById(R.id.rl_container10);

        final TextView tv_region = (TextView) textEntryView.findViewById(R.id.tv_region);
        final Spinner sp_region = (Spinner) textEntryView.findViewById(R.id.sp_region);
        final TextView tv_relationship_type = (TextView) textEntryView.findViewById(R.id.tv_relationship_type);
        final Spinner sp_relationship_type = (Spinner) textEntryView.findViewById(R.id.sp_relationship_type);
        final TextView tv_source = (TextView) textEntryView.findViewById(R.id.tv_source);
        final Spinner sp_source = (Spinner) textEntryView.findViewById(R.id.sp_source);

        final Boolean regionIsRequired = config.GetLeadRegionRequired();
        rl_container8.setVisibility(regionIsRequired ? View.VISIBLE : View.GONE);
        String regionText = activity.getString(R.string.region);
        tv_region.setText(regionIsRequired ? regionText + "*" :regionText);

        final Boolean requlationshipTypeIsRequired = config.GetLeadRelationshipTypeRequired();
        rl_container9.setVisibility(requlationshipTypeIsRequired ? View.VISIBLE : View.GONE);
        String relationshipTypeText = activity.getString(R.string.relationship_type);
        tv_relationship_type.setText(requlationshipTypeIsRequired ? relationshipTypeText + "*" : relationshipTypeText);

        // When the source is not required its container is hidden and the spinner below never
        // receives an adapter.
        final Boolean sourceIsRequired = config.GetLeadSourceIsRequired();
        rl_container10.setVisibility(sourceIsRequired ? View.VISIBLE : View.GONE);
        String leadSourceText = activity.getString(R.string.lead_newlead_source);
        tv_source.setText(sourceIsRequired ? leadSourceText + "*" : leadSourceText);



        Boolean regionsArePopulated = false;
        List<ModelRegion> regions = config.GetRegions();
        if (regions.size()>0) {
            regionsArePopulated=true;
        }

        if (regions.size()>0 && regionIsRequired) {
            rl_container8.setVisibility(View.VISIBLE);

            List<ModelSpinnerKeyValue> modelSpinnerObjectsRegion = new ArrayList<>();
            modelSpinnerObjectsRegion.add(new ModelSpinnerKeyValue(0, activity.getString(R.string.choose)));
            for(ModelRegion region: regions)
            {
                modelSpinnerObjectsRegion.add(new ModelSpinnerKeyValue(region.Id, region.Name));
            }
            sp_region.setAdapter(new KeyValueSpinnerAdapter(activity, modelSpinnerObjectsRegion));
            sp_region.setPadding(2, 1, 0, 1);

        }
        else {
            rl_container8.setVisibility((View.GONE));
        }

        Boolean relationshipTypesArePopulated = false;
        List<ModelRelationshipType> relationshipTypes = config.GetRelationshipTypes();
        if (relationshipTypes.size()>0) {
            relationshipTypesArePopulated=true;
        }

        if (relationshipTypes.size()>0 && requlationshipTypeIsRequired) {
            rl_container9.setVisibility(View.VISIBLE);

            List<ModelSpinnerKeyValue> modelSpinnerObjectsRelationshipType = new ArrayList<>();
            modelSpinnerObjectsRelationshipType.add(new ModelSpinnerKeyValue(0, activity.getString(R.string.choose)));
            for(ModelRelationshipType relationshipType: relationshipTypes)
            {
                modelSpinnerObjectsRelationshipType.add(new ModelSpinnerKeyValue(relationshipType.Id, relationshipType.Name));
            }
            sp_relationship_type.setAdapter(new KeyValueSpinnerAdapter(activity, modelSpinnerObjectsRelationshipType));
            sp_relationship_type.setPadding(2, 1, 0, 1);

        }
        else {
            rl_container9.setVisibility((View.GONE));
        }


        // True only when the stored metadata lists at least one custom lead channel; the save
        // handler uses it to route the selected key into sourceId instead of systemSourceId.
        Boolean customSourceLookups = false;
        if (sourceIsRequired) {

            List<ModelSpinnerKeyValue> modelSpinnerObjectsSource = new ArrayList<>();
            String sJson = config.ScheduledRequestsMetadata();
            // The date format matches timestamps such as "2020-01-31T08:15:00". If the stored
            // string is empty, fromJson returns null and the built-in sources are used.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            ModelScheduledRequestsMetadata oScheduledRequestsMetadata = gson.fromJson(sJson, ModelScheduledRequestsMetadata.class);
            if (oScheduledRequestsMetadata!=null && oScheduledRequestsMetadata.CustomChannelsLead!=null && oScheduledRequestsMetadata.CustomChannelsLead.size()>0) {
                customSourceLookups = true;
                modelSpinnerObjectsSource.add(new ModelSpinnerKeyValue(0, activity.getString(R.string.choose)));
                for(ModelScheduledRequestsMetadata.CustomChannelsLead customChannelLead: oScheduledRequestsMetadata.CustomChannelsLead)
                {
                    modelSpinnerObjectsSource.add(new ModelSpinnerKeyValue(customChannelLead.Id, customChannelLead.Name));
                }
            } else {
                // Built-in sources use keys 1 to 5 after the placeholder 0; choosing the cold-call
                // entry, for example, yields systemSourceId 3 and leaves sourceId null.
                modelSpinnerObjectsSource.add(new ModelSpinnerKeyValue(0, activity.getString(R.string.choose)));
                modelSpinnerObjectsSource.add(new ModelSpinnerKeyValue(1, activity.getString(R.string.lead_source_email)));
                modelSpinnerObjectsSource.add(new ModelSpinnerKeyValue(2, activity.getString(R.string.lead_source_phonein)));
                modelSpinnerObjectsSource.add(new ModelSpinnerKeyValue(3, activity.getString(R.string.lead_source_coldcall)));
                modelSpinnerObjectsSource.add(new ModelSpinnerKeyValue(4, activity.getString(R.string.lead_source_webform)));
                modelSpinnerObjectsSource.add(new ModelSpinnerKeyValue(5, activity.getString(R.string.lead_source_other)));
            }

            sp_source.setAdapter(new KeyValueSpinnerAdapter(activity, modelSpinnerObjectsSource));
            sp_source.setPadding(2, 1, 0, 1);

        }



        // Name splitting matches the contact dialog: everything before the last space is the first
        // name and the rest the last name.
        if (inputText.lastIndexOf(' ')>-1) {
            String firstname = inputText.substring(0, inputText.lastIndexOf(' '));
            String lastname = inputText.substring(inputText.lastIndexOf(' ') + 1);
            namefield.setText(firstname);
            lastnamefield.setText(lastname);
        }
        else {
            namefield.setText(inputText);
        }


        // Unlike the contact dialog, the lead's company is free text with no search or id.
        final EditText companynamefield = (EditText) textEntryView.findViewById(R.id.et_companyname);

        final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        final Boolean regionsArePopulated2 = regionsArePopulated;
        final Boolean relationshipTypesArePopulated2 = relationshipTypesArePopulated;
        // Captured for the save handler because the spinner's keys mean different things depending
        // on which list filled it.
        final Boolean customSourceLookups2 = customSourceLookups;
        alert.setTitle(null).setView(null);
        alert.setTitle(R.string.lead_newlead)
                .setView(textEntryView)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            dialog.dismiss();
                        }catch (Exception ded){}
                    }
                }).setPositiveButton(R.string.contact_save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });


        alert.setCancelable(false);
        alert.create();
        final AlertDialog alertDialog = alert.show();
        final Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String contactname = namefield.getText().toString();
                // Reads and logs the same field set as the contact dialog, plus the company name
                // from the plain text field.
                Log.d("TEAMGRAM", "InplaceCreateEntity - showCreateContactDialog:"+contactname );
                final String contactlastname = lastnamefield.getText().toString();
                final String companyname = companynamefield.getText().toString();
                final String position = positionfield.getText().toString();
                final String emailwork = emailworkfield.getText().toString();
                final String phoneework = phoneworkfield.getText().toString();
                final String phonemobile = phonemobilefield.getText().toString();

                Boolean invalid = false;

                // validate Name
                if (!TextUtils.isEmpty(contactname) || !TextUtils.isEmpty(contactlastname)) {
                    namefield.setError(null);
                }
                else {
                    namefield.setError(activity.getString(R.string.contact_add_nameisrequired));
                    invalid = true;

                }

                Integer regionId = 0;
                if (regionsArePopulated2==true) {
                    ModelSpinnerKeyValue oRegion = (ModelSpinnerKeyValue) sp_region.getSelectedItem();
                    if (oRegion!=null) {
                        regionId=oRegion.getKeyId();
                    }
                }
                if (regionIsRequired == true && regionId==0) {
                    invalid=true;
                    View oSelectedView = sp_region.getSelectedView();
                    if (oSelectedView!=null && oSelectedView instanceof TextView) {
                        ((TextView)oSelectedView).setError(activity.getString(R.string.thisfieldisrequired));
                    }
                }
                else
                {
                    View oSelectedView = sp_region.getSelectedView();
                    if (oSelectedView!=null && oSelectedView instanceof TextView) {
                        ((TextView)oSelectedView).setError(null);
                    }
                }

                Integer relationshiptypeId = 0;
                if (relationshipTypesArePopulated2 == true) {
                    ModelSpinnerKeyValue oRelationshipType = (ModelSpinnerKeyValue) sp_relationship_type.getSelectedItem();
                    if (oRelationshipType!=null) {
                        relationshiptypeId=oRelationshipType.getKeyId();
                    }
                }
                if (requlationshipTypeIsRequired == true && relationshiptypeId==0) {
                    invalid=true;
                    View oSelectedView = sp_relationship_type.getSelectedView();
                    if (oSelectedView!=null && oSelectedView instanceof TextView) {
                        ((TextView)oSelectedView).setError(activity.getString(R.string.thisfieldisrequired));
                    }
                }
                else
                {
                    View oSelectedView = sp_relationship_type.getSelectedView();
                    if (oSelectedView!=null && oSelectedView instanceof TextView) {
                        ((TextView)oSelectedView).setError(null);
                    }
                }

                // systemSourceId defaults to 0 and sourceId to null, so when the source is hidden,
                // the task receives 0 and null.
                Integer systemSourceId = 0;
                Integer sourceId = null;
                ModelSpinnerKeyValue oSource = (ModelSpinnerKeyValue) sp_source.getSelectedItem();
                // the source spinner has no adapter when the source is not required
                if (oSource != null) {
                    if (customSourceLookups2==true) {
                        sourceId = oSource.getKeyId();
                    }else{
                        systemSourceId = oSource.getKeyId();
                    }
                }
                // With custom channels a null or 0 sourceId fails; without them a systemSourceId
                // of 0 fails. For example, a required source left on the placeholder fails in both
                // cases.
                if (sourceIsRequired == true && ((customSourceLookups2==true && (sourceId==null || sourceId==0)) || (customSourceLookups2==false && systemSourceId==0))) {
                    invalid=true;
                    View oSelectedView = sp_source.getSelectedView();
                    if (oSelectedView!=null && oSelectedView instanceof TextView) {
                        ((TextView)oSelectedView).setError(activity.getString(R.string.thisfieldisrequired));
                    }
                }
                else
                {
                    View oSelectedView = sp_source.getSelectedView();
                    if (oSelectedView!=null && oSelectedView instanceof TextView) {
                        ((TextView)oSelectedView).setError(null);
                    }
                }

                if (invalid==false) {

                    TaskLeadAdd.AsyncListenerLeadAdd asyncListenerLeadAdd = new TaskLeadAdd.AsyncListenerLeadAdd() {
                        @Override
                        public void onComplete(ModelCreateLeadResult createLeadResult) {
                            Log.d("TEAMGRAM", "InplaceCreateEntity - asyncListenerContactAdd onComplete" );
                            // Success writes back the lead the same way contacts are: a chip for
                            // multi-token callers, or text and Integer tag otherwise, using "first
                            // last" as the display name.
                            if (createLeadResult!=null && createLeadResult.Result==true) {
                                String contactName = contactname;
                                if (contactlastname!=null) {
                                    contactName+=" "+contactlastname;
                                }
                                Log.d("TEAMGRAM", "InplaceCreateEntity - asyncListenerContactAdd onComplete - createContactResult.Id:"+createLeadResult.Id );
                                if (isMultiToken==true) {
                                    final ModelRelationChips chips = new ModelRelationChips(false, "related", createLeadResult.Id, contactName, "", "", "");
                                    multiAutoCompleteTextView.addObject(chips);
                                }
                                else {
                                    ArrayAdapter<ModelSpinnerKeyValue> oAdapter = (ArrayAdapter<ModelSpinnerKeyValue>) singleAutoCompleteTextView.getAdapter();
                                    singleAutoCompleteTextView.setAdapter(null);

                                    singleAutoCompleteTextView.setText(contactName);
                                    singleAutoCompleteTextView.setTag(Integer.valueOf(createLeadResult.Id));

                                    singleAutoCompleteTextView.setAdapter(oAdapter);
                                }
                            }
                            if (createLeadResult != null && createLeadResult.Result == false) {
                                Log.d("TEAMGRAM", "InplaceCreateEntity - asyncListenerContactAdd onComplete - createContactResult.MessageCode:"+createLeadResult.MessageCode );
                                // The failure reporting matches the other dialogs, with the "lead
                                // not saved" text and the "LeadEntityLimitExceeded" analytics
                                // label.
                                if (createLeadResult.MessageCode == 0) {
                                    Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.lead_notsaved),
                                            Snackbar.LENGTH_LONG).show();
                                } else if (createLeadResult.MessageCode == CommonFunctions.ExceptionTypes.EntityLimitExceeded.getValue()) {
                                    Tracker mTracker = MyApplication.getGaTracker();
                                    // Build and send an Event.
                                    mTracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("LimitException")
                                            .setAction(config.SelectedDomain())
                                            .setLabel("LeadEntityLimitExceeded")
                                            .build());
                                    AlertDialog alertDialog = new AlertDialog.Builder(activity)
                                            .setTitle(R.string.gopremium)
                                            .setMessage(R.string.lead_entity_limit_exceeded)
                                            .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        dialog.dismiss();
                                                    } catch (Exception ex) {
                                                    }
                                                }
                                            })
                                            .show();
                                }
                            }

                        }
                    };

                    // Exactly one of systemSourceId and sourceId carries the chosen source; region
                    // and relationship type are 0 when unset.
                    TaskLeadAdd taskLeadAdd = new TaskLeadAdd(asyncListenerLeadAdd, activity, contactname, contactlastname, companyname, position, emailwork, phoneework, phonemobile, null, null, null, null, null, null, "", null, 0, systemSourceId, sourceId, null, regionId, relationshiptypeId, "", "", null, null, null, null, null);
                    taskLeadAdd.execute();
                }

                // The dialog closes once the task is started; results arrive through the listener
                // above.
                if (invalid==false) {
                    alertDialog.dismiss();
                }
            }
        });

        alert.create().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }


    public static void showCreateProductDialog(final Activity activity, ModelQuickSearchResultsResult result, final ContactsCompletionView multiAutoCompleteTextView, final ClearableAutoCompleteTextView singleAutoCompleteTextView) {
        String inputText = result._inputtext;
        showCreateProductDialogInternal(activity, inputText, false, multiAutoCompleteTextView, singleAutoCompleteTextView);
    }

    public static void showCreateProductDialog(final Activity activity, ModelRelationChips chips, final ContactsCompletionView multiAutoCompleteTextView, final ClearableAutoCompleteTextView singleAutoCompleteTextView) {
        String inputText = chips.getInputText();
        showCreateProductDialogInternal(activity, inputText, true, multiAutoCompleteTextView, singleAutoCompleteTextView);
    }

    /**
     * Builds the product dialog only when the user holds the price right for the "Products"
     * section; otherwise it hides the keyboard and shows a snackbar. Brand, model and description
     * come from the typed words, prices and VAT are parsed on save, and TaskProductAdd saves the
     * product.
     */
    private static void showCreateProductDialogInternal(final Activity activity, String inputText, final Boolean isMultiToken, final ContactsCompletionView multiAutoCompleteTextView, final ClearableAutoCompleteTextView singleAutoCompleteTextView) {

        if (CommonFunctions.hasSectionPriceRight(activity, "Products")==false) {

            // The keyboard is hidden before the snackbar, presumably so the message is not
            // covered, and no dialog is created on this path.
            KeyboardHelper.hideKeyboard(activity);
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.product_noprice_createerror), Snackbar.LENGTH_LONG).show();
        } else {

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            final View textEntryView = inflater.inflate(R.layout.productaddsimple, null);
            final EditText et_brand = (EditText) textEntryView.findViewById(R.id.et_brand);
            final EditText et_model = (EditText) textEntryView.findViewById(R.id.et_model);
            final EditText et_description = (EditText) textEntryView.findViewById(R.id.et_description);
            final TextView tv_price = (TextView) textEntryView.findViewById(R.id.tv_price);
            final TextView tv_price_purchase = (TextView) textEntryView.findViewById(R.id.tv_price_purchase);
            final EditText et_price = (EditText) textEntryView.findViewById(R.id.et_price);
            final Spinner spCurrencySelling = (Spinner) textEntryView.findViewById(R.id.sp_currency);
            final EditText et_price_purchase = (EditText) textEntryView.findViewById(R.id.et_price_purchase);
            final Spinner spCurrencyPurchase = (Spinner) textEntryView.findViewById(R.id.sp_currency_purchase);
            final EditText et_sku = (EditText) textEntryView.findViewById(R.id.et_sku);
            final TextView tv_scancode = (TextView) textEntryView.findViewById(R.id.tv_scancode);
            final EditText et_unit = (EditText) textEntryView.findViewById(R.id.et_unit);
            final TextView tv_vat = (TextView) textEntryView.findViewById(R.id.tv_vat);
            final EditText et_vat = (EditText) textEntryView.findViewById(R.id.et_vat);

            // Each currency spinner gets its own adapter over the same currency list, so selling
            // and purchase currencies can differ.
            spCurrencySelling.setAdapter(new MyAdapterSpinnerPrice(activity, CurrencyLookup.getList()));
            spCurrencySelling.setPadding(2, 1, 0, 1);
            spCurrencyPurchase.setAdapter(new MyAdapterSpinnerPrice(activity, CurrencyLookup.getList()));
            spCurrencyPurchase.setPadding(2, 1, 0, 1);
            final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
            Config sharedConfig = new Config(sharedPref);
            // The default currency is the domain currency's position in the list. When that name
            // is not found (-1), English selects position 0 and any other language position 2, for
            // both spinners.
            int index = CurrencyLookup.getIndexOfName(sharedConfig.DomainCurrency());
            if (index == -1) {
                if (sharedConfig.SelectedLanguage(true).equals("en")) {
                    spCurrencySelling.setSelection(0);
                    spCurrencyPurchase.setSelection(0);
                } else {
                    spCurrencySelling.setSelection(2);
                    spCurrencyPurchase.setSelection(2);
                }
            } else {
                spCurrencySelling.setSelection(index);
                spCurrencyPurchase.setSelection(index);
            }

            // load vat use setting
            ModelScheduledRequestsMetadata.Domain domaininfo = sharedConfig.DomainInfo();
            // For VAT domains the price labels switch to VAT-exclusive wording and the VAT field
            // is shown. It is prefilled only with a non-null default above 0, so a default of 0
            // leaves it empty.
            if (Boolean.valueOf(domaininfo.UsesVat)) {
                tv_price.setText(R.string.product_add_price_vatexclusive);
                tv_price_purchase.setText(R.string.product_add_price_purchase_vatexclusive);
                tv_vat.setVisibility(View.VISIBLE);
                et_vat.setVisibility(View.VISIBLE);
                if (domaininfo.DefaultVat != null && domaininfo.DefaultVat > 0)
                    et_vat.setText(String.valueOf(domaininfo.DefaultVat));
            } else {
                tv_price.setText(R.string.product_add_price);
                tv_price_purchase.setText(R.string.product_add_price_purchase);
                tv_vat.setVisibility(View.GONE);
                et_vat.setVisibility(View.GONE);
            }
            // Splits on runs of whitespace: "ab cd ef gh" gives brand "ab", model "cd" and
            // description "ef gh". Leading whitespace produces an empty first word, so " ab" gives
            // an empty brand and model "ab"; empty text gives one empty word.
            String[] words = inputText.split("\\s+");
            if (words.length == 1) {
                et_brand.setText(words[0]);
            }
            if (words.length == 2) {
                et_brand.setText(words[0]);
                et_model.setText(words[1]);
            }
            if (words.length >= 3) {
                et_brand.setText(words[0]);
                et_model.setText(words[1]);
                String remainingOfDescription = "";
                for (int i = 2; i < words.length; i++) {
                    // Words from the third onward are rejoined with single spaces; the trailing
                    // space is removed by trim.
                    remainingOfDescription += words[i] + ' ';
                }

                et_description.setText(remainingOfDescription.trim());
            }

            final AlertDialog.Builder alert = new AlertDialog.Builder(activity);

            alert.setTitle(null).setView(null);
            alert.setTitle(R.string.product_add)
                    .setView(textEntryView)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                dialog.dismiss();
                            } catch (Exception ded) {
                            }
                        }
                    }).setPositiveButton(R.string.product_save, null);
            // Written as a DialogInterface listener but never registered with the builder; the
            // button's View listener calls it directly with the shown dialog, which is what its
            // dialog.dismiss closes.
            final DialogInterface.OnClickListener productSaveListener = new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    // All text fields are trimmed, so whitespace-only input counts as empty for
                    // the name check and is sent as empty strings.
                    String brand = et_brand.getText().toString().trim();
                    String model = et_model.getText().toString().trim();
                    String description = et_description.getText().toString().trim();
                    String sku = et_sku.getText().toString().trim();
                    String unit = et_unit.getText().toString().trim();
                    ((Currency) spCurrencySelling.getSelectedItem()).getCurrencyName();
                    Integer currencyIdSelling = null;
                    Double sellingPrice = null;
                    // A price is sent together with its selected currency id. With an empty price,
                    // both are null. Non-numeric text marks the price field and keeps the dialog
                    // open.
                    if (!et_price.getText().toString().isEmpty()) {
                        try {
                            sellingPrice = Double.valueOf(et_price.getText().toString());
                        } catch (NumberFormatException e) {
                            et_price.setError(activity.getString(R.string.thisfieldisrequired));
                            return;
                        }
                        currencyIdSelling = ((Currency) spCurrencySelling.getSelectedItem()).getID();
                    }
                    ((Currency) spCurrencyPurchase.getSelectedItem()).getCurrencyName();
                    Integer currencyIdPurchase = null;
                    Double purchasingPrice = null;
                    // The purchase price follows the selling-price rule: empty sends null price
                    // and null currency, and non-numeric text marks the field and returns without
                    // saving.
                    if (!et_price_purchase.getText().toString().isEmpty()) {
                        try {
                            purchasingPrice = Double.valueOf(et_price_purchase.getText().toString());
                        } catch (NumberFormatException e) {
                            et_price_purchase.setError(activity.getString(R.string.thisfieldisrequired));
                            return;
                        }
                        currencyIdPurchase = ((Currency) spCurrencyPurchase.getSelectedItem()).getID();
                    }
                    Double vat = null;
                    // VAT is parsed only when the domain uses VAT and the field has text;
                    // otherwise null is sent. For example, "18" is sent as 18.0.
                    if (Boolean.valueOf(domaininfo.UsesVat) && !et_vat.getText().toString().isEmpty()) {
                        try {
                            vat = Double.valueOf(et_vat.getText().toString());
                        } catch (NumberFormatException e) {
                            et_vat.setError(activity.getString(R.string.thisfieldisrequired));
                            return;
                        }
                    }

                    Boolean invalid = false;
                    // At least one of brand, model or description must be non-empty; failing marks
                    // all three. The number checks above return first, so an unparseable price
                    // hides this error until it is corrected.
                    if (!brand.isEmpty() || !model.isEmpty() || !description.isEmpty()) {
                        et_brand.setError(null);
                        et_model.setError(null);
                        et_description.setError(null);
                    } else {
                        et_brand.setError(activity.getString(R.string.product_add_isrequired));
                        et_model.setError(activity.getString(R.string.product_add_isrequired));
                        et_description.setError(activity.getString(R.string.product_add_isrequired));
                        invalid = true;
                    }

                    if (invalid == false) {
                        TaskProductAdd.AsyncListenerProductAdd asyncListenerProductAdd = new TaskProductAdd.AsyncListenerProductAdd() {
                            @Override
                            public void onComplete(ModelCreateProductResult createProductResult) {
                                Log.d("TEAMGRAM", "InplaceCreateEntity - asyncListenerProductAdd onComplete");
                                if (createProductResult != null && createProductResult.Result) {
                                    // The display name joins the non-empty parts with " - ": brand
                                    // "ab", empty model and description "ef" give "ab - ef"; a
                                    // model alone gives just that model.
                                    String productName = "";
                                    if (!brand.isEmpty()) {
                                        productName += brand;
                                    }
                                    if (!model.isEmpty() && !productName.isEmpty()) {
                                        productName += " - " + model;
                                    } else if (!model.isEmpty() && productName.isEmpty()) {
                                        productName += model;
                                    }
                                    if (!description.isEmpty() && !productName.isEmpty()) {
                                        productName += " - " + description;
                                    } else if (!description.isEmpty() && productName.isEmpty()) {
                                        productName += description;
                                    }
                                    Log.d("TEAMGRAM", "InplaceCreateEntity - asyncListenerProductAdd onComplete - createProductResult.Id:" + createProductResult.Id);
                                    // As in the other dialogs, multi-token callers get a "related"
                                    // chip and single-field callers get text plus the new id as an
                                    // Integer tag.
                                    if (isMultiToken == true) {
                                        final ModelRelationChips chips = new ModelRelationChips(false, "related", createProductResult.Id, productName, "", "", "");
                                        multiAutoCompleteTextView.addObject(chips);
                                    } else {
                                        ArrayAdapter<ModelSpinnerKeyValue> oAdapter = (ArrayAdapter<ModelSpinnerKeyValue>) singleAutoCompleteTextView.getAdapter();
                                        singleAutoCompleteTextView.setAdapter(null);

                                        singleAutoCompleteTextView.setText(productName);
                                        singleAutoCompleteTextView.setTag(Integer.valueOf(createProductResult.Id));

                                        singleAutoCompleteTextView.setAdapter(oAdapter);
                                    }
                                }
                                // Failure reporting matches the other dialogs, except that Config
                                // is built again here to obtain the selected domain for the
                                // analytics action.
                                if (createProductResult != null && createProductResult.Result == false) {
                                    Log.d("TEAMGRAM", "InplaceCreateEntity - asyncListenerProductAdd onComplete - createProductResult.MessageCode:" + createProductResult.MessageCode);
                                    if (createProductResult.MessageCode == 0) {
                                        Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.product_notsaved), Snackbar.LENGTH_LONG).show();
                                    } else if (createProductResult.MessageCode == CommonFunctions.ExceptionTypes.EntityLimitExceeded.getValue()) {
                                        Tracker mTracker = MyApplication.getGaTracker();
                                        // Build and send an Event.
                                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
                                        final Config config = new Config(sharedPref);

                                        mTracker.send(new HitBuilders.EventBuilder()
                                                .setCategory("LimitException")
                                                .setAction(config.SelectedDomain())
                                                .setLabel("ProductEntityLimitExceeded")
                                                .build());
                                        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                                                .setTitle(R.string.gopremium)
                                                .setMessage(R.string.product_entity_limit_exceeded)
                                                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        try {
                                                            dialog.dismiss();
                                                        } catch (Exception ex) {
                                                        }
                                                    }
                                                })
                                                .show();
                                    }
                                }

                            }
                        };

                        // Sends trimmed brand, model, description, SKU and unit, each price with
                        // its currency id (or two nulls), and VAT or null.
                        TaskProductAdd taskProductAdd = new TaskProductAdd(asyncListenerProductAdd, activity, brand, model, description, sellingPrice, currencyIdSelling, purchasingPrice, currencyIdPurchase, vat, "", sku, unit, null, null, 0, "", null, null, null, null, null);
                        taskProductAdd.execute();
                        // Closing happens inside the listener only after the task starts, so every
                        // failed check above leaves the dialog open.
                        dialog.dismiss();
                    }
                }

            };
            // show() must come first so the positive button exists; its View listener then
            // replaces the dialog's auto-dismissing handler.
            final AlertDialog productDialog = alert.show();
            productDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    productSaveListener.onClick(productDialog, DialogInterface.BUTTON_POSITIVE);
                }
            });

            alert.create().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }


    // END OF CREATE PRODUCT

    public static void showCreateOpportunityDialog(final Activity activity, ModelQuickSearchResultsResult result, final ContactsCompletionView multiAutoCompleteTextView, final ClearableAutoCompleteTextView singleAutoCompleteTextView) {
        String inputText = result._inputtext;
        showCreateOpportunityDialogInternal(activity, inputText, false, multiAutoCompleteTextView, singleAutoCompleteTextView);
    }

    public static void showCreateOpportunityDialog(final Activity activity, ModelRelationChips chips, final ContactsCompletionView multiAutoCompleteTextView, final ClearableAutoCompleteTextView singleAutoCompleteTextView) {
        String inputText = chips.getInputText();
        showCreateOpportunityDialogInternal(activity, inputText, true, multiAutoCompleteTextView, singleAutoCompleteTextView);
    }

    /**
     * Builds the opportunity dialog. It has a deal name, a searchable customer, a searchable
     * recipient contact, an amount with currency and a stage list. Creating a customer or
     * recipient from their drop-downs opens the company or contact dialog targeting that field. On
     * save it reads the ids from the fields' tags, validates the required parts and starts
     * TaskOpportunityEdit.
     */
    private static void showCreateOpportunityDialogInternal(final Activity activity, String inputText, final Boolean isMultiToken, final ContactsCompletionView multiAutoCompleteTextView, final ClearableAutoCompleteTextView singleAutoCompleteTextView) {
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        final Config config = new Config(sharedPref);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View textEntryView = inflater.inflate(R.layout.opportunityaddsimple, null);

        final TextView tv_companyname =textEntryView.findViewById(R.id.tv_companyname);
        final EditText dealname = (EditText) textEntryView.findViewById(R.id.et_dealname);
        // The typed search text becomes the deal name and, on success, the text shown in the
        // caller's field or chip.
        dealname.setText(inputText);
        final ClearableAutoCompleteTextView companyname =textEntryView.findViewById(R.id.et_companynameauto);
        companyname.setDropDownHeight(-1);
        final ClearableAutoCompleteTextView attn =textEntryView.findViewById(R.id.et_attn_auto);
        final TextView tv_amount = (TextView) textEntryView.findViewById(R.id.tv_amount);
        final EditText et_amount = (EditText) textEntryView.findViewById(R.id.et_amount);
        final TextView tv_stage = (TextView) textEntryView.findViewById(R.id.tv_stage);
        final Spinner sp_stage = (Spinner) textEntryView.findViewById(R.id.sp_stage);
        final LinearLayout rl_container4 = (LinearLayout) textEntryView.findViewById(R.id.rl_container4);
        final LinearLayout rl_container5 = (LinearLayout) textEntryView.findViewById(R.id.rl_container5);

        // The customer, stage and amount required flags only change labels here, adding an
        // asterisk; the save handler enforces them and the amount and stage rows are shown from
        // them below.
        final Boolean customerIsRequired = config.GetDealCustomerRequired();
        if (customerIsRequired) {
            tv_companyname.setText(activity.getString(R.string.opportunity_createedit_customer) + "*");
        }else{
            tv_companyname.setText(activity.getString(R.string.opportunity_createedit_customer));
        }

        final Boolean stageIsRequired = config.GetDealStageIsRequired();
        if (stageIsRequired) {
            tv_stage.setText(activity.getString(R.string.opportunity_createedit_stage) + "*");
        }else{
            tv_stage.setText(activity.getString(R.string.opportunity_createedit_stage));
        }

        final Boolean expectedAmountIsRequired = config.GetDealExpectedAmountIsRequired();
        if (expectedAmountIsRequired) {
            tv_amount.setText(activity.getString(R.string.opportunity_createedit_amount) + "*");
        }else{
            tv_amount.setText(activity.getString(R.string.opportunity_createedit_amount));
        }

        Spinner sp_currency = (Spinner)  textEntryView.findViewById(R.id.sp_currency);
        sp_currency.setAdapter(new MyAdapterSpinnerPrice(activity, CurrencyLookup.getList()));
        sp_currency.setPadding(2, 1, 0, 1);

        // Unlike the product dialog, the currency default depends only on the language: position 0
        // for English, 2 otherwise.
        if (config.SelectedLanguage(true).equals("en")) {
            sp_currency.setSelection(0);
        } else {
            sp_currency.setSelection(2);
        }


        // Amount and stage rows are shown only when required. The stage spinner still gets its
        // adapter below, so a hidden stage sends the placeholder key 0.
        rl_container4.setVisibility(expectedAmountIsRequired ? View.VISIBLE : View.GONE);
        rl_container5.setVisibility(stageIsRequired ? View.VISIBLE : View.GONE);

        // autocomplete filter
        Filter filterAutocomplete = new Filter() {
            // Same one-second debounce as the contact dialog's company search, starting at three
            // characters; the queued message uses id 100 on this filter's own handler.
            private static final int MESSAGE_TEXT_CHANGED = 100;
            private static final int DEFAULT_AUTOCOMPLETE_DELAY = 1000;
            private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;
            final Handler mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Crashlytics.log("D", "TEAMGRAM", "InplaceCreateEntity showCreateOpportunityDialogInternal filter doing a search");
                    // This dialog's adapter is read from the field, so results appear here even
                    // if another dialog has reassigned the static adapterContactAdd.
                    AdapterUpdaterTaskCompany autoCompleteTaskContacts = new AdapterUpdaterTaskCompany(activity, companyname, (ArrayAdapter<ModelQuickSearchResultsResult>) companyname.getAdapter(), msg.obj.toString());
                    autoCompleteTaskContacts.execute();
                }
            };

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = null;
                Log.d("TEAMGRAM", "InplaceCreateEntity - showCreateOpportunityDialogInternal Filter:"+constraint + " thread: "+Thread.currentThread());

                if (constraint != null && constraint.length()>2) {
                    Log.d("TEAMGRAM", "InplaceCreateEntity - showCreateOpportunityDialogInternal filter sendMesageDelayed search ..");
                    mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, constraint), mAutoCompleteDelay);
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
            }
        };


        // Reassigns the shared static field, so a company search started from an earlier contact
        // dialog now fills this adapter; this dialog's own handler reads the adapter from the
        // field view instead.
        adapterContactAdd = new ArrayAdapter<ModelQuickSearchResultsResult>(activity, android.R.layout.simple_dropdown_item_1line) {

            @Override
            public Filter getFilter() {
                return filterAutocomplete;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.relation_listitem, parent, false);
                }
                ModelQuickSearchResultsResult i = getItem(position);
                TextView tvFirstLine = (TextView) convertView.findViewById(R.id.firstline);
                tvFirstLine.setText(i.name);
                tvFirstLine.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_companies, 0, 0, 0);
                tvFirstLine.setCompoundDrawablePadding(5);
                return convertView;
            }
        };

        adapterContactAdd.setNotifyOnChange(false);
        companyname.setAdapter(adapterContactAdd);
        companyname.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View v, int position, long id) {
                Log.d("TEAMGRAM", "fContactEdit onCreateView - parent.getAdapter().getItem: "+((ModelQuickSearchResultsResult)parent.getAdapter().getItem(position)).name);
                ModelQuickSearchResultsResult item = (ModelQuickSearchResultsResult)parent.getAdapter().getItem(position);
                // A positive id picks an existing customer: the adapter is taken from the view,
                // detached while the text and id tag are set, then reattached. An id of 0 clears
                // the field and opens the company dialog, whose success fills this field and tag.
                if (item.id>0) {
                    ArrayAdapter<ModelQuickSearchResultsResult> oAdapter = (ArrayAdapter<ModelQuickSearchResultsResult>) companyname.getAdapter();
                    companyname.setAdapter(null);
                    companyname.setText(item.name);
                    companyname.setTag(item.id);
                    companyname.setAdapter(oAdapter);
                } else if (item.id==0) {
                    companyname.setText("");
                    // An empty-string tag leaves companyId empty at save time, so a required
                    // customer fails until a company is picked or created.
                    companyname.setTag("");
                    showCreateCompanyDialog(activity, item, null, companyname);
                }
            }
        });


        // Recipient search debounce: id 101 keeps its messages apart from the company filter's,
        // though each filter has its own handler anyway. Text under three characters clears the
        // recipient tag instead of searching.
        Filter filterAutocompleteAttn = new Filter() {
            private static final int MESSAGE_TEXT_CHANGED_2 = 101;
            private static final int DEFAULT_AUTOCOMPLETE_DELAY = 1000;
            private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;
            final Handler mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Crashlytics.log("D", "TEAMGRAM", "fOpportunityCreate onCreateView filterAttn doing a search");
                    AdapterUpdaterTaskContact autoCompleteTaskContacts = new AdapterUpdaterTaskContact(activity, attn, adapterAttn, msg.obj.toString());
                    autoCompleteTaskContacts.execute();
                }
            };

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = null;
                Log.d("TEAMGRAM", "fOpportunityCreate onCreateView Filter:"+constraint + " thread: "+Thread.currentThread());

                if (constraint != null && constraint.length()>2 ) {
                    Log.d("TEAMGRAM", "fOpportunityCreate onCreateView sendMesageDelayed search ..");
                    mHandler.removeMessages(MESSAGE_TEXT_CHANGED_2);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED_2, constraint), mAutoCompleteDelay);
                }
                else {
                    // Shortening the text below three characters drops the chosen recipient id, so
                    // an edited name is not saved with an old contact id.
                    attn.setTag("");
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
            }
        };


        // Recipient rows show the contact name and company name on two lines; the contacts icon is
        // set only for results whose type is "Individual".
        adapterAttn = new ArrayAdapter<ModelQuickSearchResultsResult>(activity, android.R.layout.simple_dropdown_item_1line) {

            @Override
            public Filter getFilter() {
                return filterAutocompleteAttn;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.relation_listitem, parent, false);
                }
                ModelQuickSearchResultsResult i = getItem(position);
                TextView tvFirstLine = (TextView) convertView.findViewById(R.id.firstline);
                tvFirstLine.setText(i.name);
                TextView tvSecondLine = (TextView) convertView.findViewById(R.id.secondline);
                tvSecondLine.setText(i.companyName);

                if (i.type.equals("Individual")) {
                    tvFirstLine.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_contacts, 0, 0, 0);
                }
                tvFirstLine.setCompoundDrawablePadding(5);
                return convertView;
            }
        };

        adapterAttn.setNotifyOnChange(false);
        attn.setAdapter(adapterAttn);
        // A positive id selects an existing contact and stores it in the tag. Here the create
        // entry is marked by id -1, not 0: it clears the field and opens the contact dialog, whose
        // success fills this field and tag.
        attn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View v, int position, long id) {
                Log.d("TEAMGRAM", "fOpportunityCreate onCreateView - parent.getAdapter().getItem: "+((ModelQuickSearchResultsResult)parent.getAdapter().getItem(position)).name);
                ModelQuickSearchResultsResult item = (ModelQuickSearchResultsResult)parent.getAdapter().getItem(position);
                if (item.id>0) {
                    attn.setAdapter(null);
                    attn.setText(item.name);
                    attn.setTag(item.id);
                    attn.setAdapter(adapterAttn);
                } else if (item.id==-1) {
                    attn.setText("");
                    attn.setTag("");
                    showCreateContactDialog(activity, item, null, attn);
                }
            }
        });



        List<ModelSpinnerKeyValue> modelSpinnerObjectsCustomers = new ArrayList<>();
        String sJson = config.ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        // If the stored JSON is empty or missing, fromJson returns null and the built-in stages
        // are used, as in the lead dialog.
        ModelScheduledRequestsMetadata oScheduledRequestsMetadata = gson.fromJson(sJson, ModelScheduledRequestsMetadata.class);
        // True unless the stored metadata lacks custom stages; it decides at save time whether the
        // stage key goes to customStagesId or systemStageId.
        Boolean stageCustomLookups = true;
        if (oScheduledRequestsMetadata!=null && oScheduledRequestsMetadata.CustomStages!=null && oScheduledRequestsMetadata.CustomStages.size()>0) {
            Log.d("TEAMGRAM", "fOpportunityCreate onCreateView - scheduledRequestsMetadata.CustomStages!=null");
            modelSpinnerObjectsCustomers.add(new ModelSpinnerKeyValue(0, activity.getString(R.string.opportunity_stage_choose)));
            for(ModelScheduledRequestsMetadata.CustomStage customStage: oScheduledRequestsMetadata.CustomStages)
            {
                Log.d("TEAMGRAM", "fOpportunityCreate onCreateView - scheduledRequestsMetadata.CustomStages!=null - customStage.Id:"+customStage.Id+" - Name:"+customStage.Name);
                modelSpinnerObjectsCustomers.add(new ModelSpinnerKeyValue(customStage.Id, customStage.Name));
            }
        } else {
            Log.d("TEAMGRAM", "fOpportunityCreate onCreateView - scheduledRequestsMetadata.CustomStages==null");
            stageCustomLookups = false;
            // Built-in stages use keys 1 to 5 after the placeholder 0; picking the
            // proposal-submitted entry gives systemStageId 4 and a null customStagesId.
            modelSpinnerObjectsCustomers.add(new ModelSpinnerKeyValue(0, activity.getString(R.string.opportunity_stage_choose)));
            modelSpinnerObjectsCustomers.add(new ModelSpinnerKeyValue(1, activity.getString(R.string.opportunity_stage_identifyingcontacts)));
            modelSpinnerObjectsCustomers.add(new ModelSpinnerKeyValue(2, activity.getString(R.string.opportunity_stage_contacted)));
            modelSpinnerObjectsCustomers.add(new ModelSpinnerKeyValue(3, activity.getString(R.string.opportunity_stage_requestForProposal)));
            modelSpinnerObjectsCustomers.add(new ModelSpinnerKeyValue(4, activity.getString(R.string.opportunity_stage_proposalSubmitted)));
            modelSpinnerObjectsCustomers.add(new ModelSpinnerKeyValue(5, activity.getString(R.string.opportunity_stage_contract)));
        }

        sp_stage.setAdapter(new KeyValueSpinnerAdapter(activity, modelSpinnerObjectsCustomers));
        sp_stage.setPadding(2, 1, 0, 1);

        final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        final Boolean stageCustomLookups2 = stageCustomLookups;
        alert.setTitle(null).setView(null);
        alert.setTitle(R.string.opportunity_add)
                .setView(textEntryView)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            dialog.dismiss();
                        }catch (Exception ded){}
                    }
                }).setPositiveButton(R.string.contact_save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });


        alert.setCancelable(false);
        alert.create();
        final AlertDialog alertDialog = alert.show();
        final Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The deal name is not validated; an empty name is sent as is. The customer id
                // comes from the tag, so text typed without picking a result leaves companyId
                // empty.
                final String name = dealname.getText().toString();
                final String company = companyname.getText().toString();
                String companyId = "";
                // Tags are an Integer after a pick or create and "" after a clear. For example, a
                // picked company with id 42 becomes companyId "42".
                if (companyname.getTag()!=null) {
                    companyId=companyname.getTag().toString();
                }
                Boolean invalid = false;

                // The error is set on the customer label, since the text field itself may hold
                // typed text with no id behind it.
                if (customerIsRequired && (TextUtils.isEmpty(companyId))) {
                    tv_companyname.setError(activity.getString(R.string.opportunity_add_customerisrequired));
                    invalid=true;
                }

                String attnContactId = "";
                if (attn.getTag()!=null) {
                    attnContactId=attn.getTag().toString();
                }
                final String coments = null;

                // An empty amount is sent as null. Non-numeric text marks the amount field and
                // keeps the dialog open.
                Double expectedamount = null;
                // An empty amount becomes null, which fails only when the amount is required; the
                // early return skips the other checks while the amount is unparseable.
                if (!et_amount.getText().toString().isEmpty()) {
                    try {
                        expectedamount = Double.valueOf(et_amount.getText().toString());
                    } catch (NumberFormatException e) {
                        et_amount.setError(activity.getString(R.string.thisfieldisrequired));
                        return;
                    }
                }
                if (expectedAmountIsRequired && expectedamount==null) {
                    et_amount.setError(activity.getString(R.string.opportunity_expectedamount_isrequired));
                    invalid=true;
                }
                else
                {
                    et_amount.setError(null);
                }

                String scurrency = sp_currency.getSelectedItem().toString();
                Integer currencyId = ((Currency)sp_currency.getSelectedItem()).getID();
                // The currency is sent by its name from the selected Currency item, not by its id.
                String sISO = ((Currency)sp_currency.getSelectedItem()).getCurrencyName();

                Integer customStagesId = null;
                int systemStageId = 0;
                // The stage spinner always has an adapter, so a selected item exists. Custom stage
                // keys go to customStagesId and built-in keys to systemStageId, and the other
                // value keeps its default.
                ModelSpinnerKeyValue oSelectedItem = (ModelSpinnerKeyValue) sp_stage.getSelectedItem();
                if (stageCustomLookups2) {
                    customStagesId = oSelectedItem.getKeyId();
                } else {
                    systemStageId = oSelectedItem.getKeyId();
                }

                // With custom stages a null or 0 customStagesId fails; with built-in stages a
                // systemStageId of 0 fails. Either way the error is shown on the stage label.
                if (stageIsRequired==true && ((stageCustomLookups2==true && (customStagesId==null || customStagesId==0)) || (stageCustomLookups2==false && systemStageId==0))) {
                    invalid=true;
                    tv_stage.setError(activity.getString(R.string.opportunity_stage_isrequired));
                } else {
                    tv_stage.setError(null);
                }

                if (invalid==false) {
                    TaskOpportunityEdit.AsyncListenerOpportunityEdit asyncListenerOpportunityCreate = new TaskOpportunityEdit.AsyncListenerOpportunityEdit() {
                        @Override
                        public void onComplete(ModelPostNoteResult opportunityEdit) {
                            Log.d("TEAMGRAM", "InplaceCreateEntity - asyncListenerContactAdd onComplete" );
                            if (opportunityEdit!=null && opportunityEdit.Result==true) {

                                Log.d("TEAMGRAM", "InplaceCreateEntity - asyncListenerContactAdd onComplete - opportunityEdit.Id:"+opportunityEdit.Id );
                                // Success writes back with the deal name as text: a "related" chip
                                // for multi-token callers, or text plus the new Id as an Integer
                                // tag otherwise.
                                if (isMultiToken==true) {
                                    final ModelRelationChips chips = new ModelRelationChips(false, "related", opportunityEdit.Id, name, "", "", "");
                                    multiAutoCompleteTextView.addObject(chips);
                                }
                                else {
                                    ArrayAdapter<ModelSpinnerKeyValue> oAdapter = (ArrayAdapter<ModelSpinnerKeyValue>) singleAutoCompleteTextView.getAdapter();
                                    singleAutoCompleteTextView.setAdapter(null);

                                    singleAutoCompleteTextView.setText(name);
                                    singleAutoCompleteTextView.setTag(Integer.valueOf(opportunityEdit.Id));

                                    singleAutoCompleteTextView.setAdapter(oAdapter);
                                }



                            }
                            // Failure reporting matches the other dialogs, using the "opportunity
                            // not saved" text and the "OpportunityEntityLimitExceeded" analytics
                            // label.
                            if (opportunityEdit != null && opportunityEdit.Result == false) {
                                Log.d("TEAMGRAM", "InplaceCreateEntity - asyncListenerOpportunityCreate onComplete - opportunityEdit.MessageCode:"+opportunityEdit.MessageCode );
                                if (opportunityEdit.MessageCode == 0) {
                                    Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.opportunity_notsaved),
                                            Snackbar.LENGTH_LONG).show();
                                } else if (opportunityEdit.MessageCode == CommonFunctions.ExceptionTypes.EntityLimitExceeded.getValue()) {
                                    Tracker mTracker = MyApplication.getGaTracker();
                                    // Build and send an Event.
                                    mTracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("LimitException")
                                            .setAction(config.SelectedDomain())
                                            .setLabel("OpportunityEntityLimitExceeded")
                                            .build());
                                    AlertDialog alertDialog = new AlertDialog.Builder(activity)
                                            .setTitle(R.string.gopremium)
                                            .setMessage(R.string.opportunity_entity_limit_exceeded)
                                            .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        dialog.dismiss();
                                                    } catch (Exception ex) {
                                                    }
                                                }
                                            })
                                            .show();
                                }
                            }
                        }
                    };
                    // Sends companyId and attnContactId as strings, which may be empty, the deal
                    // name, the amount or null, the currency name and the stage pair; coments is
                    // always null from this dialog.
                    TaskOpportunityEdit taskOpportunityEdit = new TaskOpportunityEdit(asyncListenerOpportunityCreate, activity, 0, companyId, attnContactId, name, coments, null, expectedamount, sISO, null, null, null, null, 0, systemStageId, customStagesId, null, null, false, null, null, 0, null, null, null, null, true, null, null, null);
                    taskOpportunityEdit.execute();
                }
                // The dialog closes as soon as the task starts; an early return on an unparseable
                // amount never reaches this line, so the dialog stays open.
                if (invalid==false) {
                    alertDialog.dismiss();
                }
            }
        });

        alert.create().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }

}
