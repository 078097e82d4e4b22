/*
 * Shows a form that creates or edits one accounting transaction for an entity, and lets part of
 * its amount be applied against that entity's outstanding transactions. onCreateView reads the
 * navigation arguments into fields and builds the form with its date pickers, payment method
 * spinner and attachment buttons. When the domain matches, onActivityCreated starts a create or
 * edit load task, and both kinds of load end in processTaskResult, which fills the currency,
 * account, amount, dates, attachments and outstanding list. The save menu item runs
 * saveTransaction, which validates the form, collects the amounts typed into the list rows by view
 * id and posts through TaskAccountingEditPost. The listener for that post then opens the screen
 * named by redirectTo.
 */
package fragments;

import adapterupdaters.AdapterUpdaterTaskContactOrCompanyName;

import adapters.KeyValueSpinnerAdapter;
import adapters.MyAdapterSpinnerPrice;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import asynctasks.TaskAccountingCreateGet;
import asynctasks.TaskAccountingEditGet;
import asynctasks.TaskAccountingEditPost;

import com.syvivik.DividerItemDecoration;
import com.syvivik.ExpandableHeightGridView;
import com.syvivik.GridAdapter;
import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.syvivik.RecyclerListAdapter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import helpers.CommonFunctions;
import helpers.CommonFunctionsAccounting;
import helpers.Config;
import helpers.Currency;
import helpers.CurrencyLookup;
import helpers.CustomFieldDataCreateHelper;
import helpers.InplaceCreateEntity;
import helpers.KeyboardHelper;
import helpers.RelDate;
import helpers.fragmentHelpers;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import models.ApplicationViewHolder;
import models.ModelAccountingCreateEditGet;
import models.ModelAccountingXTransactionItem;
import models.ModelCameraFile;
import models.ModelCustomFieldDataValueAttachment;
import models.ModelCustomFields;
import models.ModelPostNoteResult;
import models.ModelQuickSearchResultsResult;
import models.ModelSpinnerKeyValue;

import org.joda.time.DateTime;

import widgets.ClearableAutoCompleteTextView;

/**
 * Form state lives in fields because listeners created in onAttach, onCreateView and
 * processTaskResult read them long after those methods return. The calls in onCreate keep this
 * instance across activity recreation and enable the save menu.
 */
public class fAccountingCreate extends BaseFragment {

    /**
     * Log tag shared by every Log call in this class.
     */
    private static final String TEAMGRAM = "CRMAPP";

    private Activity activity;
    /**
     * Set from the arguments. A value above zero hides the outstanding list, makes
     * processTaskResult fill the form from the loaded model, selects the new record's id after
     * saving, and is passed to both the create load task and the post task.
     */
    private int belongsToId;
    private TextView tv_paidby;
    /**
     * The tag of this field holds the chosen account id, or "" when the text is cleared or too
     * short. In fAccounts mode saveTransaction reads this tag as the required customer value.
     */
    private ClearableAutoCompleteTextView et_paidbyVal;
    private TextView tv_transactionTypeVal ;
    private EditText et_description;
    /**
     * The tag holds the transaction date as year-month-day with a 1-based, unpadded month.
     * saveTransaction sends this tag rather than the displayed text.
     */
    private TextView tv_dateVal;
    /**
     * Replaced in processTaskResult when an existing date is loaded, so the dialog opened by
     * tv_dateVal reads the newer calendar.
     */
    private DatePickerDialog.OnDateSetListener datePickerDialogListenerTransaction;
    private TextView tv_duedate;
    /**
     * The tag holds the due date in the same year-month-day form as tv_dateVal, and it is what
     * saveTransaction sends and checks for cheques.
     */
    private TextView tv_duedateVal;
    private DatePickerDialog.OnDateSetListener datePickerDialogListenerDue;
    private TextView tv_invoiceno;
    private EditText et_invoicenoVal;

    private EditText et_amount;
    private View view;
    private TextView tv_paymentmethod;
    private Spinner sp_paymentmethod;
    private Spinner sp_currency_acconting;
    /**
     * Read without a default. "fAccounts" makes the account freely searchable and hides the
     * outstanding list, and after a save it also picks which screen to open: fAccounts,
     * fAccountingOfEntity or fAccountingDetail.
     */
    private String redirectTo;
    /**
     * When this or forId is above zero, processTaskResult prefills the amount from the loaded
     * model. It is also passed to the load task and the post task.
     */
    private int returnOfId;
    /**
     * When true, the transaction type label comes from the type in the arguments. Otherwise it
     * comes from the loaded model.
     */
    private Boolean accForRcvOrMakePayment;
    /**
     * A value above zero switches the screen to edit mode. It is also used as the attachment
     * grid's view id and as the record id sent on save.
     */
    private int accountingId;
    private Boolean isEditMode;
    private int forId;
    /**
     * Transaction type from the arguments. The switch comments name 0 to 7 as collection, payment,
     * sales, return of sales, purchases, return of purchases, debit note and credit note. It
     * drives the account label, which fields are visible, the create load and the posted type.
     */
    private int nt_accounting_transactionType;
    private int nt_CompanyId;
    private String nt_CompanyName;
    private Boolean nt_bIsOwn;
    private Boolean nt_company_notavaliable = false;
    private Boolean nt_contact_notemployed;
    private Boolean nt_company_isFavorite = false;
    private Boolean nt_contact_isFavorite = false;
    private String nt_company_tradingName;
    /**
     * Created in onAttach and handed to every TaskAccountingEditPost started by saveTransaction.
     */
    public TaskAccountingEditPost.AsyncListenerAccountingEditPost asyncListenerAccountingEditPost;
    private Integer nt_entityId;
    private String nt_Name;
    private String nt_entityType;
    private String nt_Position;
    private String nt_ProfilePictureFileKey;
    private String nt_jsonReadersIdToString;
    private String nt_jsonWritersIdToString;
    private TextView tv_tobe_applied_amounts_infotext;
    private LinearLayout ll_attachmentgrid;
    private ExpandableHeightGridView egv_attachments;
    private ImageView iv_addfilefromcamera;
    private ImageView iv_addpicture;
    private ImageView iv_addfile;
    private ModelCameraFile modelCameraFile;
    /**
     * Both load tasks are kept in fields so onDetach can cancel whichever one was started.
     */
    private TaskAccountingCreateGet factoryCreate;
    private TaskAccountingEditGet factoryEdit;
    /**
     * Domain the screen was opened for, taken from the arguments. It is compared with
     * currentSelectedDomain before any load runs.
     */
    private String selectedDomainOfId;
    private TextView tv_outstanding_balance;
    /**
     * Null until a load succeeds. initializeOutstandingBalance reads its outstanding transactions
     * and currency name, and checks for null because edits to the amount can happen before the
     * load finishes.
     */
    private ModelAccountingCreateEditGet modelAccountingCreateEditGet;
    private TextView empty_view;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Only created when the outstanding list is shown. saveTransaction checks it for null to
     * decide whether any applied amounts are sent.
     */
    private ArrayAdapterExtension adapterRecyclerView;
    private RecyclerView mRecyclerView;
    /**
     * Only created in fAccounts mode. The debounced filter hands it to the search task, and the
     * item click listener reattaches it.
     */
    private ArrayAdapter<ModelQuickSearchResultsResult> adapterCustomerName;
    private boolean showstats;
    
    /**
     * Defaults used until onCreateView reads the real values from the arguments.
     */
    public fAccountingCreate() {
        accForRcvOrMakePayment = false;
        isEditMode = false;
        belongsToId = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Retaining the instance keeps these fields across configuration changes, and the options
        // menu flag makes onPrepareOptionsMenu and onOptionsItemSelected run.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        Log.d(TEAMGRAM, "fAccountingCreate onCreate fired");
    }
    
    @Override
    public void onStart() {
        super.onStart();
        Log.d(TEAMGRAM, "fAccountingCreate onStart fired");
    }

    @Override
    public void onResume() {
        Log.d(TEAMGRAM, "fAccountingCreate onResume fired");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TEAMGRAM, "fAccountingCreate onDestroy fired");
    }

    @Override
    public void onStop() {
        Log.d(TEAMGRAM, "fAccountingCreate onStop fired");
        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TEAMGRAM, "fAccountingCreate onActivityCreated fired");
        super.onActivityCreated(savedInstanceState);
        // The load is started only for the domain the screen was opened for. On a mismatch,
        // onCreateView has already sent the user to LoginActivity and skipped building the form.
        if (selectedDomainOfId != null && selectedDomainOfId.equals(currentSelectedDomain))
            RunTask();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d(TEAMGRAM, "fAccountingCreate onSaveInstanceState fired");
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onAttach(Activity activity) {
        Log.d(TEAMGRAM, "fAccountingCreate onAttach fired");
        super.onAttach(activity);
        // Kept as the context for dialogs, adapters, tasks and the title. The title set here is
        // replaced in onCreateView with the new or edit variant.
        this.activity = activity;
        this.activity.setTitle(Html.fromHtml(getString(R.string.accounting_transaction)));

        // Handles the post result. If both the outer flag and postNoteResult.Result are true, it
        // navigates by redirectTo through three independent checks, so an unknown value navigates
        // nowhere. A false Result with the monthly file limit code sends an analytics event and
        // shows an upgrade dialog. Other message codes, or a false outer flag, produce no visible
        // reaction.
        asyncListenerAccountingEditPost = new TaskAccountingEditPost.AsyncListenerAccountingEditPost() {
            @Override
            public void onComplete(Boolean result, final ModelPostNoteResult postNoteResult) {
                Log.d(TEAMGRAM, "fAccountingCreate asyncListenerAccountingEditPost onComplete - result:" + result + " - redirectTo:" + redirectTo + " - isEditMode:" + String.valueOf(isEditMode) + " - returnOfId:" + returnOfId + " - forId:" + forId + " - belongsToId:" + belongsToId + " - accForRcvOrMakePayment:" + String.valueOf(accForRcvOrMakePayment));
                if (result) {
                    if (postNoteResult != null && postNoteResult.Result) {
                        // Opens a new accounts list and clears the back stack, so Back does not
                        // return to this form.
                        if (redirectTo.equals("fAccounts")) {
                            fAccounts fAccounts = new fAccounts();
                            String tag = "accounts";
                            Boolean clearBackStack = true;
                            fragmentHelpers.performNoBackStackTransaction(getFragmentManager(), tag, fAccounts, clearBackStack);
                        }
                        
                        // Rebuilds the entity's accounting screen from the same nt_ values this
                        // form received, so it reopens on the same entity, transaction type and
                        // stats flag.
                        if (redirectTo.equals("fAccountingOfEntity")) {
                            fAccountingOfEntity fAccountingOfEntity = new fAccountingOfEntity();
                            Bundle args = new Bundle();
                            args.putString("selectedDomainOfId", currentSelectedDomain);
                            args.putInt("nt_entityId", nt_entityId);
                            args.putString("nt_entityType", nt_entityType);
                            args.putString("nt_Name", nt_Name);
                            args.putString("nt_ProfilePictureFileKey", nt_ProfilePictureFileKey);
                            args.putString("nt_Position", nt_Position);
                            args.putInt("nt_CompanyId", nt_CompanyId);
                            args.putString("nt_CompanyName", nt_CompanyName);
                            args.putBoolean("nt_bIsOwn", nt_bIsOwn);
                            args.putBoolean("nt_company_notavaliable", nt_company_notavaliable);
                            args.putBoolean("nt_contact_notemployed", nt_contact_notemployed);
                            args.putBoolean("nt_company_isFavorite", nt_company_isFavorite);
                            args.putBoolean("nt_contact_isFavorite", nt_contact_isFavorite);
                            args.putString("nt_company_tradingName", nt_company_tradingName);
                            args.putString("nt_jsonReadersIdToString", nt_jsonReadersIdToString);
                            args.putString("nt_jsonWritersIdToString", nt_jsonWritersIdToString);
                            args.putInt("nt_accounting_transactionType", nt_accounting_transactionType);
                            args.putBoolean("showstats", showstats);

                            fAccountingOfEntity.setArguments(args);
                            String tag = "accountingOfEntity";
                            Boolean clearBackStack = true;
                            fragmentHelpers.performNoBackStackTransaction(getFragmentManager(), tag, fAccountingOfEntity, clearBackStack);
                        }

                        if (redirectTo.equals("fAccountingDetail")) {
                            fAccountingDetail fAccountingDetail = new fAccountingDetail();
                            Bundle args = new Bundle();
                            
                            // In edit mode the edited record is reopened. For a new record the id
                            // from the post result is used only when returnOfId, forId or
                            // belongsToId is above zero. If none is above zero, no "id" argument
                            // is put at all.
                            if (isEditMode)
                                args.putInt("id", accountingId);
                            else {
                                if (returnOfId > 0)
                                    args.putInt("id", postNoteResult.Id);

                                if (forId > 0)
                                    args.putInt("id", postNoteResult.Id);

                                if (belongsToId > 0)
                                    args.putInt("id", postNoteResult.Id);
                            }

                            args.putInt("nt_entityId", nt_entityId);
                            args.putString("nt_entityType", nt_entityType);
                            args.putString("selectedDomainOfId", currentSelectedDomain);

                            fAccountingDetail.setArguments(args);

                            String tag = "accountingDetail";
                            // Unlike the other two targets, this one is pushed onto the back
                            // stack. It commits allowing state loss so the commit does not throw
                            // if the activity has already saved its state when the task finishes.
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            ft.replace(R.id.content_frame, fAccountingDetail, tag);
                            ft.addToBackStack(null);
                            ft.commitAllowingStateLoss();
                        }
                    } else if (postNoteResult != null && !postNoteResult.Result) {
                        Log.d(TEAMGRAM, "fAccountingCreate asyncListenerAccountingEditPost onComplete - postNoteResult.MessageCode:" + postNoteResult.MessageCode);
                        // The server message code is compared with the numeric value of the enum
                        // constant, not with the constant itself.
                        if (postNoteResult.MessageCode == CommonFunctions.ExceptionTypes.MonthlyMaxFilesExceeded.getValue()) {
                            Tracker tracker = MyApplication.getGaTracker();
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("LimitException")
                                    .setAction(config.SelectedDomain())
                                    .setLabel("MonthlyMaxFilesExceeded")
                                    .build());
                            
                            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                            alert.setMessage(R.string.note_monthlymaxfiles_exceeded)
                                    .setTitle(R.string.gopremium)
                                    .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Any exception from dismissing is swallowed, so the
                                            // OK button never crashes the screen.
                                            try {
                                                dialog.dismiss();
                                            } catch (Exception ex) {}
                                        }
                                    }).show();
                        }
                    }
                }
            }
        };
    }
    
    @Override
    public void onDetach() {
        Log.d(TEAMGRAM, "fAccountingCreate onDetach fired");
        super.onDetach();

        // Cancelling asks the running load task to stop once the fragment leaves its activity.
        // This is why both tasks are kept in fields.
        if (factoryCreate != null) {
            Log.d(TEAMGRAM, "fAccountingOfEntity onDetach - factoryCreate task cancel initiated.");
            factoryCreate.cancel(true);
        }

        if (factoryEdit != null) {
            Log.d(TEAMGRAM, "fAccountingOfEntity onDetach - factoryEdit task cancel initiated.");
            factoryEdit.cancel(true);
        }
    }
    
    @Override
    public void onPause() {
        Log.d(TEAMGRAM, "fAccountingCreate onPause fired");
        super.onPause();

        // Hides the soft keyboard using the form's window token, so it does not stay open over the
        // next screen.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Config and the current domain are read again each time the view is built, so a domain
        // change made elsewhere is seen here.
        config = new Config(sharedPreferences);
        currentSelectedDomain = config.SelectedDomain();

        Log.d(TEAMGRAM, "fAccountingCreate onCreateView fired - savedInstanceState:" + savedInstanceState + " - currentSelectedDomain:" + currentSelectedDomain);

        view = inflater.inflate(R.layout.accounting_create, container, false);
        
        Bundle savedArguments = getArguments();

        // A missing key gives "", which differs from any non-empty current domain and so leads to
        // the redirect below.
        selectedDomainOfId = CommonFunctions.getBundleString(savedArguments, "selectedDomainOfId", "selectedDomainOfId", "");
        // On a domain mismatch the bare inflated layout is returned. No widget lookups, listeners
        // or argument fields below are set up, and most argument fields keep their defaults.
        if (!selectedDomainOfId.equals(currentSelectedDomain)) {
            Log.d(TEAMGRAM, "fAccountingCreate onCreateView - selectedDomainOfId: " + selectedDomainOfId + " != currentDomain: " + currentSelectedDomain + " changing domain");
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return view;
        }
        
        modelCameraFile = new ModelCameraFile();
        redirectTo = savedArguments.getString("redirectTo");
        returnOfId = savedArguments.getInt("returnOfId", 0);
        forId = savedArguments.getInt("forId", 0);
        accForRcvOrMakePayment = savedArguments.getBoolean("accForRcvOrMakePayment", false);
        accountingId = savedArguments.getInt("accountingId", 0);
        // Edit mode is derived only from accountingId. Any positive id loads the existing record
        // instead of a blank create form.
        isEditMode = accountingId > 0;
        belongsToId = savedArguments.getInt("belongsToId", 0);

        nt_entityId = savedArguments.getInt("nt_entityId", 0);
        nt_Name = savedArguments.getString("nt_Name");
        nt_entityType = savedArguments.getString("nt_entityType");
        nt_Position = savedArguments.getString("nt_Position");
        nt_CompanyName = savedArguments.getString("nt_CompanyName");
        nt_CompanyId = savedArguments.getInt("nt_CompanyId", 0);
        nt_ProfilePictureFileKey = savedArguments.getString("nt_ProfilePictureFileKey");
        nt_bIsOwn = savedArguments.getBoolean("nt_bIsOwn", false);
        nt_contact_notemployed = savedArguments.getBoolean("nt_contact_notemployed", false);
        nt_company_notavaliable = savedArguments.getBoolean("nt_company_notavaliable", false);
        nt_company_isFavorite = savedArguments.getBoolean("nt_company_isFavorite", false);
        nt_contact_isFavorite = savedArguments.getBoolean("nt_contact_isFavorite", false);
        nt_company_tradingName = savedArguments.getString("nt_company_tradingName", "");
        nt_jsonReadersIdToString = savedArguments.getString("nt_jsonReadersIdToString", "");
        nt_jsonWritersIdToString = savedArguments.getString("nt_jsonWritersIdToString", "");
        nt_accounting_transactionType = savedArguments.getInt("nt_accounting_transactionType", 0);
        
        // With no default given, a missing key reads as false.
        showstats = savedArguments.getBoolean("showstats");
        
        tv_paidby = (TextView) view.findViewById(R.id.tv_paidby);
        et_paidbyVal = (ClearableAutoCompleteTextView) view.findViewById(R.id.et_paidbyVal);
        tv_transactionTypeVal = (TextView) view.findViewById(R.id.tv_transactionTypeVal);
        tv_dateVal = (TextView) view.findViewById(R.id.tv_dateVal);
        tv_invoiceno = (TextView) view.findViewById(R.id.tv_invoiceno);
        et_invoicenoVal = (EditText) view.findViewById(R.id.et_invoicenoVal);
        tv_duedate = (TextView) view.findViewById(R.id.tv_duedate);
        tv_duedateVal = (TextView) view.findViewById(R.id.tv_duedateVal);
        et_description = (EditText) view.findViewById(R.id.et_description);
        et_amount = (EditText) view.findViewById(R.id.et_amount);
        tv_paymentmethod = (TextView) view.findViewById(R.id.tv_paymentmethod);
        sp_paymentmethod = (Spinner) view.findViewById(R.id.sp_paymentmethod);
        sp_currency_acconting = (Spinner) view.findViewById(R.id.sp_currency_acconting);
        tv_outstanding_balance = (TextView) view.findViewById(R.id.tv_outstanding_balance);
        tv_tobe_applied_amounts_infotext = (TextView) view.findViewById(R.id.tv_tobe_applied_amounts_infotext);
        
        if (isEditMode)
            activity.setTitle(Html.fromHtml(getString(R.string.accounting_edit_transaction)));
        else
            activity.setTitle(Html.fromHtml(getString(R.string.accounting_new_transaction)));

        String sPaidByWhoVal = "";
        // Picks the account label wording for types 0 to 5. Any other type, including debit and
        // credit notes, gets the generic related-account label.
        switch (nt_accounting_transactionType) {
            case 0:
                sPaidByWhoVal = getString(R.string.accounting_create_accountlabel_paidby);
                break;
            case 1:
                sPaidByWhoVal = getString(R.string.accounting_create_accountlabel_paidto);
                break;
            case 2:
                sPaidByWhoVal = getString(R.string.accounting_create_accountlabel_customer);
                break;
            case 3:
                sPaidByWhoVal = getString(R.string.accounting_create_accountlabel_returnedby);
                break;
            case 4:
                sPaidByWhoVal = getString(R.string.accounting_create_accountlabel_seller);
                break;
            case 5:
                sPaidByWhoVal = getString(R.string.accounting_create_accountlabel_returnedto);
                break;
            default:
                sPaidByWhoVal = getString(R.string.accounting_create_accountlabel_relatedaccount);
                break;
        }
        
        tv_paidby.setText(sPaidByWhoVal);
        
        // Keys 1 to 5 sit at spinner positions 0 to 4, so position i holds key i+1. Key 2 is the
        // cheque entry that the due date logic checks.
        List<ModelSpinnerKeyValue> lPaymentMethodKeyVal = new ArrayList<>();
        lPaymentMethodKeyVal.add(new ModelSpinnerKeyValue(1, getString(R.string.accounting_transactionTypePayment_Cash)));
        lPaymentMethodKeyVal.add(new ModelSpinnerKeyValue(2, getString(R.string.accounting_transactionTypePayment_Cheque)));
        lPaymentMethodKeyVal.add(new ModelSpinnerKeyValue(3, getString(R.string.accounting_transactionTypePayment_CreditCard)));
        lPaymentMethodKeyVal.add(new ModelSpinnerKeyValue(4, getString(R.string.accounting_transactionTypePayment_BankTransfer)));
        lPaymentMethodKeyVal.add(new ModelSpinnerKeyValue(5, getString(R.string.accounting_transactionTypePayment_Bill)));
        
        KeyValueSpinnerAdapter adapterPaymentMethod = new KeyValueSpinnerAdapter(activity, lPaymentMethodKeyVal);
        sp_paymentmethod.setAdapter(adapterPaymentMethod);
        sp_paymentmethod.setPadding(2, 1, 0, 1);
        
        // Must run after the spinner adapter is set, because for types 0 and 1 it reads the
        // selected item and would get null without an adapter.
        initializeViewVisibilities();

        // Choosing cheque (key 2) reveals the due date. Any other choice re-runs
        // initializeViewVisibilities, which hides the due date again for collection and payment
        // but keeps it for types 2 to 7. The listener is active for every type, even when the
        // spinner is hidden.
        sp_paymentmethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ModelSpinnerKeyValue selectedValue = (ModelSpinnerKeyValue) sp_paymentmethod.getSelectedItem();
                if (selectedValue.getKeyId() == 2) {
                    // payment method is cheque, so show duedate
                    tv_duedate.setVisibility(View.VISIBLE);
                    tv_duedateVal.setVisibility(View.VISIBLE);
                } else
                    initializeViewVisibilities();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Every edit of the amount recomputes the outstanding balance line, so it tracks typing
        // live.
        et_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                initializeOutstandingBalance();
            }
        });

        // The transaction date and due date both start as today until a loaded record overrides
        // them.
        DateTime now = new DateTime();

        String sDateVal = RelDate.DateViewer(activity, now, false, true, false, true);

        tv_dateVal.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calendar, 0, 0, 0);
        tv_dateVal.setCompoundDrawablePadding(5);
        tv_dateVal.setTextSize(16);
        tv_dateVal.setPadding(5, 1, 0, 1);
        tv_dateVal.setTextColor(Color.parseColor("#000000"));
        tv_dateVal.setText(sDateVal);

        // The tag comes from Calendar, whose months are 0-based, hence the +1. For example, month
        // 2 and day 5 give a tag ending in "-3-5", with no zero padding.
        Calendar calTransactionDate = Calendar.getInstance();
        calTransactionDate.setTime(new Date());

        int mYear = calTransactionDate.get(Calendar.YEAR);
        int mMonth = calTransactionDate.get(Calendar.MONTH);
        int mDay = calTransactionDate.get(Calendar.DAY_OF_MONTH);

        tv_dateVal.setTag(mYear + "-" + (mMonth + 1) + "-" + mDay);

        // Joda months are 1-based, so one is subtracted to match Calendar. This calendar is
        // captured by the listener and the click handler below, so the dialog reopens on the last
        // picked date.
        final Calendar calTransactionDatePicker = Calendar.getInstance();
        calTransactionDatePicker.set(Calendar.YEAR, now.getYear());
        calTransactionDatePicker.set(Calendar.MONTH, now.getMonthOfYear() - 1);
        calTransactionDatePicker.set(Calendar.DAY_OF_MONTH, now.getDayOfMonth());

        // Updates the shared calendar, the displayed text and the tag together. The tag therefore
        // always matches what the user sees.
        datePickerDialogListenerTransaction = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calTransactionDatePicker.set(Calendar.YEAR, year);
                calTransactionDatePicker.set(Calendar.MONTH, monthOfYear);
                calTransactionDatePicker.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                String sDateVal = RelDate.DateViewer(activity, new DateTime(calTransactionDatePicker.getTime()), false, true, false, true);

                tv_dateVal.setText(sDateVal);
                tv_dateVal.setTag(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
            }
        };

        // The dialog opens on the calendar's current value and reports back through the field
        // listener, which processTaskResult may later replace.
        tv_dateVal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int mYear = calTransactionDatePicker.get(Calendar.YEAR);
                int mMonth = calTransactionDatePicker.get(Calendar.MONTH);
                int mDay = calTransactionDatePicker.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(activity, datePickerDialogListenerTransaction, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        // The due date is set up the same way as the transaction date, with its own calendar,
        // listener and tag. It may stay hidden depending on type and payment method.
        String sDueDateVal = RelDate.DateViewer(activity, now, false, true, false, true);

        tv_duedateVal.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calendar, 0, 0, 0);
        tv_duedateVal.setCompoundDrawablePadding(5);
        tv_duedateVal.setTextSize(16);
        tv_duedateVal.setPadding(5, 1, 0, 1);
        tv_duedateVal.setTextColor(Color.parseColor("#000000"));
        tv_duedateVal.setText(sDueDateVal);

        Calendar calendarDue = Calendar.getInstance();
        calendarDue.setTime(new Date());

        int mDueYear = calendarDue.get(Calendar.YEAR);
        int mDueMonth = calendarDue.get(Calendar.MONTH);
        int mDueDay = calendarDue.get(Calendar.DAY_OF_MONTH);

        tv_duedateVal.setTag(mDueYear + "-" + (mDueMonth + 1) + "-" + mDueDay);

        // Same Joda-to-Calendar month shift as for the transaction date.
        final Calendar calDueDatePicker = Calendar.getInstance();
        calDueDatePicker.set(Calendar.YEAR, now.getYear());
        calDueDatePicker.set(Calendar.MONTH, now.getMonthOfYear() - 1);
        calDueDatePicker.set(Calendar.DAY_OF_MONTH, now.getDayOfMonth());

        // Keeps the due date calendar, text and tag in step. saveTransaction reads the tag.
        datePickerDialogListenerDue = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calDueDatePicker.set(Calendar.YEAR, year);
                calDueDatePicker.set(Calendar.MONTH, monthOfYear);
                calDueDatePicker.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                String sDateVal = RelDate.DateViewer(activity, new DateTime(calDueDatePicker.getTime()), false, true, false, true);

                tv_duedateVal.setText(sDateVal);
                tv_duedateVal.setTag(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
            }
        };

        tv_duedateVal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int mYear = calDueDatePicker.get(Calendar.YEAR);
                int mMonth = calDueDatePicker.get(Calendar.MONTH);
                int mDay = calDueDatePicker.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(activity, datePickerDialogListenerDue, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });
        
        ll_attachmentgrid = (LinearLayout) view.findViewById(R.id.ll_attachmentgrid);
        
        egv_attachments = (ExpandableHeightGridView) view.findViewById(R.id.egv_attachments);
        iv_addfilefromcamera = (ImageView) view.findViewById(R.id.iv_addfilefromcamera);
        iv_addpicture = (ImageView) view.findViewById(R.id.iv_addpicture);
        iv_addfile = (ImageView) view.findViewById(R.id.iv_addfile);
        
        // Attachments use two columns in portrait and three in any other orientation.
        final int nOrientation = this.activity.getResources().getConfiguration().orientation;

        if (nOrientation == Configuration.ORIENTATION_PORTRAIT) // portrait
            egv_attachments.setNumColumns(2); 
        else // landscape
            egv_attachments.setNumColumns(3); 
        
        egv_attachments.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        
        //So no need to scroll inside of the its own. It will scroll along the parent ScrollView
        egv_attachments.setExpanded(true);
        
        // The grid's view id becomes the accounting id, which is 0 for a new transaction.
        egv_attachments.setId(accountingId);
        
        Log.d(TEAMGRAM, "fAccountingCreate onCreateView - initializing gridadapter with gridForType: 2");
        // Starts with no items. In edit mode, processTaskResult later installs a second
        // GridAdapter that holds the loaded attachments.
        final GridAdapter gridAdapter = new GridAdapter(this.activity, true, accountingId, null, egv_attachments, 2);
        gridAdapter.setListItems(null); // we set null because it will be set later in PostExecute as well
        egv_attachments.setAdapter(gridAdapter);
        
        // A tap anywhere on an attachment cell runs the first ClickableSpan in its title, as if
        // the link itself had been tapped. The title text must be Spannable for the cast to
        // succeed. Cells without a link do nothing.
        egv_attachments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ApplicationViewHolder applicationViewHolder = (ApplicationViewHolder) view.getTag();

                ClickableSpan[] link = (((Spannable) applicationViewHolder.getTitle().getText())
                        .getSpans(0, applicationViewHolder.getTitle()
                                .getText().length(), ClickableSpan.class));

                if (link.length != 0) {
                    link[0].onClick(applicationViewHolder.getTitle());
                }
            }
        });
        
        // Picking a picture uses request code 3 for both the permission request and the chooser
        // intent. The same code comes back through onRequestPermissionsResult or onActivityResult.
        iv_addpicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Log.d(TEAMGRAM, "fAccountingCreate onCreateView iv_addpicture.setOnClickListener hasWRITE_EXTERNAL_STORAGE: Denied");
                    CustomFieldDataCreateHelper.requestPermission_WRITE_EXTERNAL_STORAGE(activity, fAccountingCreate.this, 3);
                } else {
                    Log.d(TEAMGRAM, "fAccountingCreate onCreateView iv_addpicture.setOnClickListener hasWRITE_EXTERNAL_STORAGE: Granted");
                    CustomFieldDataCreateHelper.choosePictureIntent(fAccountingCreate.this, "image/*", getString(R.string.note_choosepicture), 3);
                }
            }
        });

        // Same flow as picking a picture, but with any MIME type and request code 1.
        iv_addfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Log.d(TEAMGRAM, "fAccountingCreate onCreateView iv_addfile.setOnClickListener hasWRITE_EXTERNAL_STORAGE: Denied");
                    CustomFieldDataCreateHelper.requestPermission_WRITE_EXTERNAL_STORAGE(activity, fAccountingCreate.this, 1);
                } else {
                    Log.d(TEAMGRAM, "fAccountingCreate onCreateView iv_addfile.setOnClickListener hasWRITE_EXTERNAL_STORAGE: Granted");
                    CustomFieldDataCreateHelper.choosePictureIntent(fAccountingCreate.this, "*/*", getString(R.string.note_choosefile), 1);
                }
            }
        });
        
        // The camera needs both camera and storage permission. permissionsList collects what the
        // helper adds, and permissionsNeeded names each permission whose addPermission call
        // returned false. If nothing is missing, the camera starts at once. Otherwise the request
        // is made with code 2, either directly or from the OK button of an indefinite Snackbar
        // when a rationale is needed. The composed message is only logged; the Snackbar shows a
        // fixed string.
        iv_addfilefromcamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> permissionsNeeded = new ArrayList<>();
                final List<String> permissionsList = new ArrayList<>();

                if (!CustomFieldDataCreateHelper.addPermission(activity, fAccountingCreate.this, permissionsList, Manifest.permission.CAMERA))
                    permissionsNeeded.add("CAMERA");

                if (!CustomFieldDataCreateHelper.addPermission(activity, fAccountingCreate.this, permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    permissionsNeeded.add("WRITE_EXTERNAL_STORAGE");
                
                Log.d(TEAMGRAM, "fAccountingCreate onCreateView iv_addfilefromcamera.setOnClickListener permissionsList.size(): " + permissionsList.size());
                Log.d(TEAMGRAM, "fAccountingCreate onCreateView iv_addfilefromcamera.setOnClickListener permissionsNeeded.size(): " + permissionsNeeded.size());
                
                if (permissionsList.size() > 0) {
                    if (permissionsNeeded.size() > 0) {
                        // Need Rationale
                        String message = "You need to grant access to " + permissionsNeeded.get(0);
                        for (int i = 1; i < permissionsNeeded.size(); i++)
                            message = message + ", " + permissionsNeeded.get(i);
                        
                        Log.d(TEAMGRAM, "fAccountingCreate onCreateView iv_addfilefromcamera.setOnClickListener message: " + message);
                        KeyboardHelper.hideKeyboard(activity);
                        Snackbar.make(activity.findViewById(android.R.id.content), R.string.requestpermission_camera, Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 2);
                            }
                        }).show();
                    } else {
                        requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 2);
                    }
                } else {
                    // The camera file model is created again if it is missing. The helper fills it
                    // when the picture is taken, and onActivityResult later passes it back to the
                    // helper.
                    if (modelCameraFile == null)
                        modelCameraFile = new ModelCameraFile();

                    CustomFieldDataCreateHelper.takePictureIntent(activity, fAccountingCreate.this, 2, modelCameraFile);
                }
            }
        });

        return view;
    }

    /**
     * First hides all six optional views, then reveals those the transaction type uses. Collection
     * and payment show the payment method, plus the due date when cheque is selected. Types 2 to 5
     * show due date and invoice number. Types 6 and 7 show only the due date. Any other type
     * leaves all six hidden.
     */
    private void initializeViewVisibilities() {
        tv_paymentmethod.setVisibility(View.GONE);
        sp_paymentmethod.setVisibility(View.GONE);
        tv_duedate.setVisibility(View.GONE);
        tv_duedateVal.setVisibility(View.GONE);
        tv_invoiceno.setVisibility(View.GONE);
        et_invoicenoVal.setVisibility(View.GONE);
        
        switch (nt_accounting_transactionType) {
            case 0: // collection
            case 1: // payment
                tv_paymentmethod.setVisibility(View.VISIBLE);
                sp_paymentmethod.setVisibility(View.VISIBLE);
                
                // Requires the spinner adapter to be set already, otherwise the selected item is
                // null.
                ModelSpinnerKeyValue selectedValue = (ModelSpinnerKeyValue) sp_paymentmethod.getSelectedItem();
                if (selectedValue.getKeyId() == 2) {
                    // payment method is cheque, so show duedate
                    tv_duedate.setVisibility(View.VISIBLE);
                    tv_duedateVal.setVisibility(View.VISIBLE);
                }

                break;
            case 2: // sales
            case 3: // return of sales
            case 4: // purchases
            case 5: // return of purchases
                // due date and invoice no will be visible but payment method will not be visible
                tv_duedate.setVisibility(View.VISIBLE);
                tv_duedateVal.setVisibility(View.VISIBLE);
                tv_invoiceno.setVisibility(View.VISIBLE);
                et_invoicenoVal.setVisibility(View.VISIBLE);

                break;
            case 6: // debit note
            case 7: // credit note
                tv_duedate.setVisibility(View.VISIBLE);
                tv_duedateVal.setVisibility(View.VISIBLE);
                break;
        }
    }
    
    /**
     * The shared toolbar search is hidden and the save item shown while this form is open.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Log.d(TEAMGRAM, "fAccountingCreate onPrepareOptionsMenu fired");
        MenuItem searchItem = menu.findItem(R.id.search);

        if (searchItem != null)
            searchItem.setVisible(false);

        MenuItem newItem = menu.findItem(R.id.itemSave);
        if (newItem != null)
            newItem.setVisible(true);
    }

    /**
     * Returns true when saveTransaction started a post, and false when validation blocked it.
     * Other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Log.d(TEAMGRAM, "fAccountingCreate onOptionsItemSelected fired. item.getItemId():" + menuItem.getItemId());
        int id = menuItem.getItemId();

        if (id == R.id.itemSave)
            return saveTransaction();

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Sends an analytics event named after this class. It then loads the existing record by
     * accountingId in edit mode, or a create template for the entity, type and related ids. Both
     * tasks end in processTaskResult.
     */
    private void RunTask() {
        Log.d(TEAMGRAM, "fAccountingCreate RunTask fired - isEditMode:" + isEditMode);

        Tracker tracker = MyApplication.getGaTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(this.getClass().getSimpleName())
                .setAction(config.SelectedDomain())
                .setLabel("")
                .build());
        
        if (isEditMode) {
            TaskAccountingEditGet.AsyncListenerAccountingEditGet asyncListener = getAsyncListenerAccountingEditGet();
            factoryEdit = new TaskAccountingEditGet(asyncListener, activity, accountingId);
            factoryEdit.execute();
        } else {
            TaskAccountingCreateGet.AsyncListenerAccountingCreateGet asyncListener = getAsyncListenerAccountingCreateGet();
            factoryCreate = new TaskAccountingCreateGet(asyncListener, activity, nt_entityId, nt_accounting_transactionType, returnOfId, forId, belongsToId);
            factoryCreate.execute();
        }
    }
    
    /**
     * Both load listeners forward to the same handler, so create and edit share one way of filling
     * the form.
     */
    private TaskAccountingCreateGet.AsyncListenerAccountingCreateGet getAsyncListenerAccountingCreateGet() {
        return new TaskAccountingCreateGet.AsyncListenerAccountingCreateGet() {
            @Override
            public void onComplete(Boolean result, ModelAccountingCreateEditGet modelAccountingCreateEditGet) {
                Log.d(TEAMGRAM, "fAccountingCreate AsyncListenerAccountingCreateGet onComplete fired with result:" + result);
                processTaskResult(result, modelAccountingCreateEditGet);
            }
        };
    }

    private TaskAccountingEditGet.AsyncListenerAccountingEditGet getAsyncListenerAccountingEditGet() {
        return new TaskAccountingEditGet.AsyncListenerAccountingEditGet() {
            @Override
            public void onComplete(Boolean result, ModelAccountingCreateEditGet modelAccountingCreateEditGet) {
                Log.d(TEAMGRAM, "fAccountingCreate AsyncListenerAccountingEditGet onComplete fired with result:" + result);
                processTaskResult(result, modelAccountingCreateEditGet);
            }
        };
    }

    /**
     * Swaps the progress container for the form in every case. On failure it shows an error
     * Snackbar and, one second later, restarts at LoginActivity with CLEAR_TOP. On success it
     * stores the model and fills the currency, account, type label, balance line, outstanding
     * list, amount, dates, payment method and attachments.
     */
    private void processTaskResult(Boolean result, ModelAccountingCreateEditGet modelAccountingCreateEditGet) {
        RelativeLayout progressContainer = view.findViewById(R.id.progress_container);
        progressContainer.setVisibility(View.GONE);

        NestedScrollView svContainer = view.findViewById(R.id.sv_container);
        svContainer.setVisibility(View.VISIBLE);

        if (!result) {
            Snackbar.make(activity.findViewById(android.R.id.content), getString(R.string.errornorecordorpermission), Snackbar.LENGTH_LONG).show();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(TEAMGRAM, "fAccountingCreate AsyncListenerAccountingCreateGet onComplete - !result - cleared backstack - handler.postDelayed - returning newsfeed");
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }, 1000);
        } else {
            this.modelAccountingCreateEditGet = modelAccountingCreateEditGet;

            MyAdapterSpinnerPrice adapterCurrency = new MyAdapterSpinnerPrice(activity, CurrencyLookup.getList());
            sp_currency_acconting.setAdapter(adapterCurrency);
            sp_currency_acconting.setPadding(2, 1, 0, 1);

            int nCurrencyIndex = CurrencyLookup.getIndexOfName(modelAccountingCreateEditGet.CurrencyName);

            // When the model's currency name is not found in the lookup, index 0 is chosen if the
            // language setting is "en" and index 2 otherwise.
            if (nCurrencyIndex == -1) {
                if (config.SelectedLanguage(true).equals("en"))
                    sp_currency_acconting.setSelection(0);
                else
                    sp_currency_acconting.setSelection(2);
            } else {
                sp_currency_acconting.setSelection(nCurrencyIndex);
            }
            
            // In fAccounts mode the account field starts empty and searchable. Otherwise it shows
            // the model's account name, and both the account field and the currency spinner are
            // locked.
            if (redirectTo.equals("fAccounts")) {
                et_paidbyVal.setEnabled(true);
                et_paidbyVal.setText(null);

                // Debounces searches. Each call with more than two characters removes any pending
                // search message and posts a new one 1000 ms later. Typing "abc" then "abcd"
                // quickly therefore runs only the "abcd" search. Shorter text clears the chosen
                // account tag. The method returns null and publishResults is empty, because the
                // search task receives the field and the adapter directly.
                Filter filterCustomerName = new Filter() {
                    // Delay in milliseconds before a search is started
                    private static final int DEFAULT_AUTOCOMPLETE_DELAY = 1000;
                    // This variable represents the delay in milliseconds before an auto-complete request will be fired
                    private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;
                    private static final int MESSAGE_TEXT_CHANGED = 100;
                    // Created without an explicit looper, so it uses the looper of the thread
                    // running processTaskResult. Delayed searches are delivered there, not on the
                    // filter's worker thread.
                    final Handler mHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            Log.d(TEAMGRAM, "fAccountingCreate processTaskResult Filter doing a search ..");
                            AdapterUpdaterTaskContactOrCompanyName task = new
                                    AdapterUpdaterTaskContactOrCompanyName(
                                            activity,
                                            et_paidbyVal,
                                            adapterCustomerName,
                                            msg.obj.toString());
                            task.execute();
                        }
                    };

                    @Override
                    protected Filter.FilterResults performFiltering(CharSequence filterText) {
                        Log.d(TEAMGRAM, "fAccountingCreate processTaskResult Filter:" + filterText + " thread: " + Thread.currentThread());
                        if (filterText != null && filterText.length() > 2) {
                            Log.d(TEAMGRAM, "fAccountingCreate processTaskResult Filter sendMesageDelayed search ..");
                            mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, filterText), mAutoCompleteDelay);
                        } else {
                            et_paidbyVal.setTag("");
                        }

                        return null;
                    }

                    @Override
                    protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                    }
                };

                // Overrides getFilter so the auto-complete view routes all filtering through the
                // debounced filter above. getView shows the name and company name on two lines,
                // with a contact icon for "Individual" results and a company icon for "Party"
                // results.
                adapterCustomerName = new ArrayAdapter<ModelQuickSearchResultsResult>(activity, android.R.layout.simple_dropdown_item_1line) {
                    @Override
                    public Filter getFilter() {
                        return filterCustomerName;
                    }

                    @NonNull
                    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                        // Check if an existing view is being reused, otherwise inflate the view
                        if (convertView == null) {
                            convertView = LayoutInflater.from(getContext()).inflate(R.layout.relation_listitem, parent, false);
                        }

                        // Get the data item for this position
                        ModelQuickSearchResultsResult searchResult = getItem(position);

                        TextView tv_firstline = (TextView) convertView.findViewById(R.id.firstline);
                        tv_firstline.setText(searchResult.name);

                        TextView tv_secondline = (TextView) convertView.findViewById(R.id.secondline);
                        tv_secondline.setText(searchResult.companyName);

                        if (searchResult.type.equals("Individual")) {
                            tv_firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_contacts, 0, 0, 0);
                        } else if (searchResult.type.equals("Party")) {
                            tv_firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_companies, 0, 0, 0);
                        }

                        tv_firstline.setCompoundDrawablePadding(5);

                        return convertView;
                    }
                };

                et_paidbyVal.setAdapter(adapterCustomerName);

                // Automatic change notifications are turned off for this adapter.
                adapterCustomerName.setNotifyOnChange(false);
                // An id above zero selects the account. The adapter is detached while the text is
                // set, so setting the text does not start another search, and the id is stored in
                // the tag. An id of -1 opens the create contact dialog and an id of 0 opens the
                // create company dialog, both after clearing the text and tag. Other negative ids
                // do nothing.
                et_paidbyVal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Log.d(TEAMGRAM, "fAccountingCreate onCreateView - parent.getAdapter().getItem: " + ((ModelQuickSearchResultsResult) parent.getAdapter().getItem(position)).name);
                        ModelQuickSearchResultsResult clickedItem = (ModelQuickSearchResultsResult) parent.getAdapter().getItem(position);
                        if (clickedItem.id > 0) {
                            et_paidbyVal.setAdapter(null);
                            et_paidbyVal.setText(clickedItem.name);
                            et_paidbyVal.setTag(clickedItem.id);
                            et_paidbyVal.setAdapter(adapterCustomerName);
                        } else if (clickedItem.id == -1) {
                            et_paidbyVal.setText("");
                            et_paidbyVal.setTag("");
                            InplaceCreateEntity.showCreateContactDialog(activity, clickedItem, null, et_paidbyVal);
                        } else if (clickedItem.id == 0) {
                            et_paidbyVal.setText("");
                            et_paidbyVal.setTag("");
                            InplaceCreateEntity.showCreateCompanyDialog(activity, clickedItem, null, et_paidbyVal);
                        }
                    }
                });
            } else {
                et_paidbyVal.setEnabled(false);
                et_paidbyVal.setText(modelAccountingCreateEditGet.AccountDisplayname);
                sp_currency_acconting.setEnabled(false);
            }
                
            // Chooses the source of the type label as described for accForRcvOrMakePayment.
            if (accForRcvOrMakePayment) {
                tv_transactionTypeVal.setText(CommonFunctionsAccounting.getTransactionType(activity, nt_accounting_transactionType));
            } else {
                tv_transactionTypeVal.setText(CommonFunctionsAccounting.getTransactionType(activity, modelAccountingCreateEditGet.TransactionType));
            }
            
            // The balance line starts at zero with two fixed decimals in the device locale, for
            // example "0.00" or "0,00", followed by the model's currency name.
            NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
            nf.setMinimumFractionDigits(2);
            nf.setMaximumFractionDigits(2);

            String sOutstandingBalance = getString(R.string.accounting_create_outstanding_balace) + " " + nf.format(0.0) + " " + modelAccountingCreateEditGet.CurrencyName;
            tv_outstanding_balance.setText(sOutstandingBalance);

            empty_view = (TextView) view.findViewById(R.id.empty_view);
            mRecyclerView = (RecyclerView) view.findViewById(android.R.id.list);
            
            // The outstanding list, its info text and the balance line are made invisible, keeping
            // their space, in fAccounts mode, for belongsToId above zero, or when there is nothing
            // outstanding. In those cases adapterRecyclerView stays null and no applied amounts
            // are sent on save.
            if (redirectTo.equals("fAccounts") || belongsToId > 0 || modelAccountingCreateEditGet.OutstandingTransactions.size() == 0) {
                empty_view.setVisibility(View.INVISIBLE);
                mRecyclerView.setVisibility(View.INVISIBLE);
                tv_tobe_applied_amounts_infotext.setVisibility(View.INVISIBLE);
                tv_outstanding_balance.setVisibility(View.INVISIBLE);
            } else {
                // Nested scrolling is off so the list scrolls with the outer scroll view.
                mRecyclerView.setNestedScrollingEnabled(false);
                mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                mRecyclerView.setHasFixedSize(false);
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());

                // The adapter starts with a null list and is filled by addAll below.
                List<ModelAccountingXTransactionItem> items = null;
                adapterRecyclerView = new ArrayAdapterExtension(items);
                mRecyclerView.setAdapter(adapterRecyclerView);

                // Portrait uses a single-column list and landscape a two-column grid. Any other
                // orientation value leaves the layout manager field as it was.
                final int nOrientation = getResources().getConfiguration().orientation;
                if (nOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    mLinearLayoutManager = new LinearLayoutManager(activity);
                } else if (nOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mLinearLayoutManager = new GridLayoutManager(activity, 2, LinearLayoutManager.VERTICAL, false);
                }

                mRecyclerView.setLayoutManager(mLinearLayoutManager);

                if (modelAccountingCreateEditGet.OutstandingTransactions.size() == 0) {
                    empty_view.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.INVISIBLE);
                } else {
                    empty_view.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                }

                adapterRecyclerView.addAll(modelAccountingCreateEditGet.OutstandingTransactions);
                // One-shot listener that removes itself, then computes the balance after the first
                // layout. The row inputs searched by view id only exist once the rows are laid
                // out, so prefilled Xamount values are counted.
                mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        mRecyclerView.removeOnLayoutChangeListener(this);
                        Log.d(TEAMGRAM, "fAccountingCreate - list got updated, do what ever u want");
                        initializeOutstandingBalance();
                    }
                });
            }
            
            // Related-record modes prefill the amount as an absolute value. For example, an amount
            // of -25.5 shows as "25.5", and zero shows as "0".
            if (returnOfId > 0 || forId > 0) {
                if (modelAccountingCreateEditGet.Amount == 0)
                    et_amount.setText("0");
                else
                    et_amount.setText(Double.toString(Math.abs(modelAccountingCreateEditGet.Amount)));
            }

            // Edit mode and belongsToId load the stored description, absolute amount and invoice
            // number, which overrides the prefill above. If a transaction date is present, a fresh
            // picker calendar and listener are rebuilt around it. Any exception in the date block
            // is swallowed, leaving today's date in place.
            if (isEditMode || belongsToId > 0) {
                et_description.setText(modelAccountingCreateEditGet.Description);
                et_amount.setText(Double.toString(Math.abs(modelAccountingCreateEditGet.Amount)));
                et_invoicenoVal.setText(modelAccountingCreateEditGet.InvoiceNo);

                try {
                    if (modelAccountingCreateEditGet.TransactionDate != null) {
                        DateTime now = new DateTime(modelAccountingCreateEditGet.TransactionDate);

                        String sDateVal = RelDate.DateViewer(activity, now, false, true, false, true);

                        Date currentDeadline = modelAccountingCreateEditGet.TransactionDate;

                        Calendar cal = Calendar.getInstance();
                        cal.setTime(currentDeadline);

                        int mYear = cal.get(Calendar.YEAR);
                        int mMonth = cal.get(Calendar.MONTH);
                        int mDay = cal.get(Calendar.DAY_OF_MONTH);

                        tv_dateVal.setTag(mYear + "-" + (mMonth + 1) + "-" + mDay);
                        tv_dateVal.setText(sDateVal);

                        // Same month shift as in onCreateView, seeded from the stored date instead
                        // of today.
                        final Calendar calTransactionDatePicker = Calendar.getInstance();
                        calTransactionDatePicker.set(Calendar.YEAR, now.getYear());
                        calTransactionDatePicker.set(Calendar.MONTH, now.getMonthOfYear() - 1);
                        calTransactionDatePicker.set(Calendar.DAY_OF_MONTH, now.getDayOfMonth());

                        datePickerDialogListenerTransaction = new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                calTransactionDatePicker.set(Calendar.YEAR, year);
                                calTransactionDatePicker.set(Calendar.MONTH, monthOfYear);
                                calTransactionDatePicker.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                                String sDateVal = RelDate.DateViewer(activity, new DateTime(calTransactionDatePicker.getTime()), false, true, false, true);

                                tv_dateVal.setText(sDateVal);
                                tv_dateVal.setTag(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                            }
                        };

                        tv_dateVal.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int mYear = calTransactionDatePicker.get(Calendar.YEAR);
                                int mMonth = calTransactionDatePicker.get(Calendar.MONTH);
                                int mDay = calTransactionDatePicker.get(Calendar.DAY_OF_MONTH);

                                DatePickerDialog datePickerDialog = new DatePickerDialog(activity, datePickerDialogListenerTransaction, mYear, mMonth, mDay);
                                datePickerDialog.show();
                            }
                        });
                    }
                } catch (Exception ex) {
                }

                // Selects the spinner entry whose key equals the stored payment method. If no key
                // matches, the current selection is kept.
                KeyValueSpinnerAdapter adapterPaymentMethod = (KeyValueSpinnerAdapter) sp_paymentmethod.getAdapter();
                
                for (int i = 0; i < adapterPaymentMethod.getCount(); i++) {
                    ModelSpinnerKeyValue spinnerKeyValue = (ModelSpinnerKeyValue) adapterPaymentMethod.getItem(i);
                    if (spinnerKeyValue.getKeyId() == modelAccountingCreateEditGet.PaymentMethod) {
                        sp_paymentmethod.setSelection(i);
                        break;
                    }
                }

                // Every loaded attachment gets a display Url built from the selected domain, its
                // id and a medium size before it is handed to the grid.
                ModelCustomFieldDataValueAttachment[] attachments = new ModelCustomFieldDataValueAttachment[modelAccountingCreateEditGet.Attachments.size()];
                attachments = modelAccountingCreateEditGet.Attachments.toArray(attachments);

                for (ModelCustomFieldDataValueAttachment attachment : attachments) {
                    attachment.Url = String.format("https://api.crmapp.example/%s/attachment/index?id=%s&size=%s", config.SelectedDomain(), attachment.Id.toString(), "medium");
                }

                final GridAdapter gridAdapter = new
                        GridAdapter(
                                this.activity,
                        true,
                                accountingId,
                                attachments,
                                egv_attachments, 2);
                gridAdapter.setListItems(attachments);
                egv_attachments.setAdapter(gridAdapter);

                // the attachment list is read back from the tag when saving
                Gson gson = new GsonBuilder()
                        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                        .create();

                // The tag holds the attachment array as JSON with the given date format.
                // saveTransaction parses it back into a comma-separated id list.
                egv_attachments.setTag(gson.toJson(attachments));
            }

            // A stored due date is loaded in every mode, not only in edit mode. It rebuilds the
            // due date calendar and listener the same way, and any exception is swallowed.
            try {
                if (modelAccountingCreateEditGet.DueDate != null) {
                    DateTime now = new DateTime(modelAccountingCreateEditGet.DueDate);

                    String sDueDateVal = RelDate.DateViewer(activity, now, false, true, false, true);

                    Date currentDeadline = modelAccountingCreateEditGet.DueDate;

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(currentDeadline);

                    int mDueYear = cal.get(Calendar.YEAR);
                    int mDueMonth = cal.get(Calendar.MONTH);
                    int mDueDay = cal.get(Calendar.DAY_OF_MONTH);

                    tv_duedateVal.setTag(mDueYear + "-" + (mDueMonth + 1) + "-" + mDueDay);
                    tv_duedateVal.setText(sDueDateVal);

                    // Same month shift, seeded from the stored due date.
                    final Calendar calDueDatePicker = Calendar.getInstance();
                    calDueDatePicker.set(Calendar.YEAR, now.getYear());
                    calDueDatePicker.set(Calendar.MONTH, now.getMonthOfYear() - 1);
                    calDueDatePicker.set(Calendar.DAY_OF_MONTH, now.getDayOfMonth());

                    datePickerDialogListenerDue = new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            calDueDatePicker.set(Calendar.YEAR, year);
                            calDueDatePicker.set(Calendar.MONTH, monthOfYear);
                            calDueDatePicker.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                            String sDateVal = RelDate.DateViewer(activity, new DateTime(calDueDatePicker.getTime()), false, true, false, true);

                            tv_duedateVal.setText(sDateVal);
                            tv_duedateVal.setTag(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                        }
                    };

                    tv_duedateVal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int mYear = calDueDatePicker.get(Calendar.YEAR);
                            int mMonth = calDueDatePicker.get(Calendar.MONTH);
                            int mDay = calDueDatePicker.get(Calendar.DAY_OF_MONTH);

                            DatePickerDialog datePickerDialog = new DatePickerDialog(activity, datePickerDialogListenerDue, mYear, mMonth, mDay);
                            datePickerDialog.show();
                        }
                    });
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Runs every check so all error markers show together, recording any failure in setErrorFocus.
     * It posts only when no check failed and returns whether a post was started.
     */
    private boolean saveTransaction() {
        boolean setErrorFocus = false;
        final String sCustomerName;
        // In fAccounts mode the account id in the tag is required. In other modes the customer
        // value is "" and the account comes from nt_entityId.
        if (redirectTo.equals("fAccounts")) {
            if (et_paidbyVal.getTag() != null) {
                sCustomerName = et_paidbyVal.getTag().toString();
            } else {
                sCustomerName = "";
            }

            if (!sCustomerName.isEmpty()) {
                et_paidbyVal.setError(null);
            } else {
                et_paidbyVal.setError(getString(R.string.accounging_create_fieldisrequired));
                setErrorFocus = true;
            }
        } else {
            sCustomerName = "";
        }

        String sDate;

        // The date tag is set in onCreateView and by the pickers, so a missing tag only falls back
        // to "".
        if (tv_dateVal.getTag() != null && !tv_dateVal.getTag().toString().isEmpty()) {
            sDate = tv_dateVal.getTag().toString();
        } else {
            sDate = "";
        }

        String sDescription = et_description.getText().toString().trim();
        String sInvoiceNo = et_invoicenoVal.getText().toString().trim();

        String sValCurrencyName = "";

        // The currency name is sent only when the spinner has a selection; otherwise it stays "".
        Currency currency = (Currency) sp_currency_acconting.getSelectedItem();
        if (currency != null) {
            sValCurrencyName = currency.getCurrencyName();
        }

        // An empty amount is marked as required. Text that fails to parse, such as "1,5" or "abc",
        // leaves the amount at 0, and the zero check below also marks it. A negative number passes
        // both checks.
        Double dAmount = 0d;

        String sAmount = et_amount.getText().toString();

        if (!sAmount.isEmpty()) {
            et_amount.setError(null);
            try {
                dAmount = Double.parseDouble(sAmount);
            } catch (Exception ex) {
            }
        } else {
            et_amount.setError(getString(R.string.accounging_create_fieldisrequired));
            setErrorFocus = true;
        }

        if (dAmount == 0) {
            et_amount.setError(getString(R.string.accounging_create_fieldisrequired));
            setErrorFocus = true;
        } else {
            et_amount.setError(null);
        }

        // The selected payment method is read for every type, even when the spinner is hidden, so
        // its key is always posted.
        ModelSpinnerKeyValue selectedPaymentMethod = (ModelSpinnerKeyValue) sp_paymentmethod.getSelectedItem();
        int nSelectedPaymentMethod = selectedPaymentMethod.getKeyId();
        String sDueDate;

        if (tv_duedateVal.getTag() != null && !tv_duedateVal.getTag().toString().isEmpty()) {
            sDueDate = tv_duedateVal.getTag().toString();
        } else {
            sDueDate = "";
        }

        // Only cheque (key 2) needs a due date. For any other method an earlier due date error is
        // cleared.
        if (nSelectedPaymentMethod == 2) {
            if (!sDueDate.isEmpty()) {
                // a cheque requires a due date
                tv_duedateVal.setError(null);
            } else {
                tv_duedateVal.setError(getString(R.string.accounging_create_fieldisrequired));
                setErrorFocus = true;
            }
        } else {
            tv_duedateVal.setError(null);
        }

        String sAttachmentList = "";

        // Turns the attachment JSON from the grid tag into a comma-separated id list. For ids 4
        // and 7 the loop builds "4,7," before the helper trims the last character. With no tag the
        // list stays "".
        if (egv_attachments.getTag() != null) {
            // this is for file attachments

            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .create();

            ModelCustomFieldDataValueAttachment[] attachments = gson.fromJson(egv_attachments.getTag().toString(), ModelCustomFieldDataValueAttachment[].class);

            if (attachments != null) {
                for (ModelCustomFieldDataValueAttachment attachment : attachments) {
                    sAttachmentList = sAttachmentList + attachment.Id + ",";
                }
                sAttachmentList = CommonFunctions.removeLastChar(sAttachmentList);
            }
        }

        Double dTotalApplied = 0d;

        List<ModelAccountingXTransactionItem> tobeApplied = null;

        // Reads each row's typed amount by finding its input through ItemId, stores it on the row
        // model as Xamount and adds it to the total. A row whose input is not found, or is blank,
        // is skipped and keeps its previous Xamount.
        if (adapterRecyclerView != null) {
            tobeApplied = adapterRecyclerView.getList();

            for (ModelAccountingXTransactionItem currentModel : tobeApplied) {
                EditText et_applyVal = (EditText) view.findViewById(currentModel.ItemId);

                if (et_applyVal != null) {
                    String sAppliedAmount = et_applyVal.getText().toString();
                    if (!sAppliedAmount.isEmpty()) {
                        try {
                            currentModel.Xamount = Double.parseDouble(sAppliedAmount);
                            dTotalApplied += currentModel.Xamount;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }

            // Blocks the save when the applied total is larger than the amount. For example, an
            // amount of 100 with 60 and 50 applied gives 110, so nothing is posted.
            if (dTotalApplied > dAmount) {
                KeyboardHelper.hideKeyboard(activity);
                Snackbar.make(activity.findViewById(android.R.id.content), getString(R.string.accounging_create_outstandingbalancecannotexceed), Snackbar.LENGTH_LONG).show();
                setErrorFocus = true;
            }
        }

        if (!setErrorFocus) {
            // The post gets the row models as to-be-applied items, or null when no list adapter
            // exists. Its result goes to the listener built in onAttach.
            TaskAccountingEditPost task = new
                    TaskAccountingEditPost(asyncListenerAccountingEditPost, activity, nt_entityId, accountingId, sDate,
                    sInvoiceNo, sDescription, dAmount, nt_accounting_transactionType, nSelectedPaymentMethod,
                    sDueDate, sAttachmentList, sValCurrencyName, returnOfId, tobeApplied, sCustomerName,
                    belongsToId);
            task.execute();

            return true;
        }
        return false;
    }

    /**
     * Wraps the attachment grid in a single custom-field descriptor with Id 0, Order 0 and Type 6.
     * The shared helper then handles the picker and camera results for request codes 1 to 3,
     * together with the camera file model.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TEAMGRAM, "fAccountingCreate onActivityResult fired. requestCode:" + requestCode + " - resultCode:" + resultCode);

        List<ModelCustomFields> list = new ArrayList<>();

        ModelCustomFields modelCustomFields;

        modelCustomFields = new ModelCustomFields();
        modelCustomFields.Id = 0;
        modelCustomFields.Order = 0;
        modelCustomFields.Type = 6;
        list.add(modelCustomFields);

        CustomFieldDataCreateHelper.onActivityResultCustomFieldsCustomFieldsAndDatas(requestCode, resultCode, data, activity, fAccountingCreate.this, ll_attachmentgrid, modelCameraFile, list, null, true, 2);
    }
    
    /**
     * Builds the same single descriptor so the helper can resume the pending picker or camera
     * action once permissions have been answered.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.d(TEAMGRAM, "fAccountingCreate onRequestPermissionsResult requestCode:" + requestCode);

        List<ModelCustomFields> list = new ArrayList<>();

        ModelCustomFields modelCustomFields;

        modelCustomFields = new ModelCustomFields();

        modelCustomFields.Id = 0;
        modelCustomFields.Order = 0;
        modelCustomFields.Type = 6;

        list.add(modelCustomFields);

        CustomFieldDataCreateHelper.onRequestPermissionsResultForCreate(requestCode, permissions, grantResults, activity, fAccountingCreate.this, modelCameraFile, list);
    }

    /**
     * Balance equals the amount minus the sum of amounts typed into the row inputs, looked up by
     * ItemId. Blank or unparsable values count as 0 and are logged. For example, an amount of 100
     * with 30 and 80 applied gives -10.00, shown in red. Rows are taken from the loaded model, so
     * before a load only the amount is used.
     */
    private void initializeOutstandingBalance() {
        Double dAmount = 0d;
        String sAmount = et_amount.getText().toString();

        if (!sAmount.isEmpty()) {
            try {
                dAmount = Double.valueOf(sAmount);
            } catch (Exception ex) {
                Log.e(TEAMGRAM, "fAccountingCreate - initializeOutstandingBalance - dAmount - ex: " + ex);
            }
        }

        Double dTotalApplied = 0d;

        if (modelAccountingCreateEditGet != null && modelAccountingCreateEditGet.OutstandingTransactions != null) {
            for (ModelAccountingXTransactionItem currentModel : modelAccountingCreateEditGet.OutstandingTransactions) {
                EditText et_applyVal = (EditText) view.findViewById(currentModel.ItemId);

                if (et_applyVal != null) {
                    String sAppliedAmount = et_applyVal.getText().toString();
                    if (!sAppliedAmount.isEmpty()) {
                        try {
                            dTotalApplied += Double.parseDouble(sAppliedAmount);
                        } catch (Exception ex) {
                            Log.e(TEAMGRAM, "fAccountingCreate - initializeOutstandingBalance - et_applyVal - ex: " + ex);
                        }
                    }
                }
            }
        }
        
        Double dBalance = dAmount - dTotalApplied;

        NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
        nf.setMinimumFractionDigits(2);
        nf.setMaximumFractionDigits(2);

        // The currency name is appended only once a model is loaded.
        String sFullString = getString(R.string.accounting_create_outstanding_balace) + " " + nf.format(dBalance) + " " + (modelAccountingCreateEditGet != null ? modelAccountingCreateEditGet.CurrencyName : "");

        tv_outstanding_balance.setText(sFullString, TextView.BufferType.SPANNABLE);
        // Finds the formatted negative number inside the full string with indexOf and colours just
        // that range red. The text was set as SPANNABLE above so the span can be added.
        if (dBalance < 0) {
            Spannable spPartNotFullyReachedNumbers = (Spannable) tv_outstanding_balance.getText();
            String sPartNotFullyReachedNumbers = nf.format(dBalance);
            int start = sFullString.indexOf(sPartNotFullyReachedNumbers);
            spPartNotFullyReachedNumbers.setSpan(new ForegroundColorSpan(Color.rgb(0xff, 0x00, 0x00)), start, start + sPartNotFullyReachedNumbers.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        Log.d(TEAMGRAM, "fAccountingCreate - initializeOutstandingBalance - dAmount: " + dAmount + " - totalApplied:" + dTotalApplied + " - dBalance:" + dBalance);
    }

    /**
     * Adapter for the outstanding transactions. Each row shows one transaction's dates, type,
     * amounts and an input for the amount to apply to it. That input takes the item's ItemId as
     * its view id so the fragment's methods can find it.
     */
    public final class ArrayAdapterExtension extends RecyclerListAdapter<ModelAccountingXTransactionItem> {

        /**
         * View types returned by getItemViewType. An empty list uses a separate literal value,
         * 111.
         */
        private static final int TYPE_NONE = -1;
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_FOOTER = 1;

        public ArrayAdapterExtension(List list) {
            super(list);
        }

        /**
         * Holds a plain empty View for slots that have no content.
         */
        class NoneViewHolder extends RecyclerView.ViewHolder {

            public NoneViewHolder(View v) {
                super(v);
            }
        }

        /**
         * Holds a plain empty View. Binding it swaps the list for the empty-state text.
         */
        class EmptyViewHolder extends RecyclerView.ViewHolder {

            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Caches the row's label and value views. et_applyVal is the input whose id is replaced by
         * the item's ItemId when bound.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView tv_dateVal;
            TextView tv_dueVal;
            TextView tv_transactionVal;
            TextView tv_amountVal;
            TextView tv_unappliedVal;
            EditText et_applyVal;
            TextView tv_descriptionVal;
            TextView tv_currencynameVal;

            TextView tv_date;
            TextView tv_due;
            TextView tv_transaction;
            TextView tv_amount;
            TextView tv_unapplied;
            TextView tv_apply;
            TextView tv_description;

            public ItemViewHolder(View itemView) {
                super(itemView);

                tv_dateVal = (TextView) itemView.findViewById(R.id.tv_dateVal);
                tv_dueVal = (TextView) itemView.findViewById(R.id.tv_dueVal);
                tv_transactionVal = (TextView) itemView.findViewById(R.id.tv_transactionVal);
                tv_amountVal = (TextView) itemView.findViewById(R.id.tv_amountVal);
                tv_unappliedVal = (TextView) itemView.findViewById(R.id.tv_unappliedVal);
                et_applyVal = (EditText) itemView.findViewById(R.id.et_applyVal);
                tv_descriptionVal = (TextView) itemView.findViewById(R.id.tv_descriptionVal);
                tv_currencynameVal = (TextView) itemView.findViewById(R.id.tv_currencynameVal);

                tv_date = (TextView) itemView.findViewById(R.id.tv_date);
                tv_due = (TextView) itemView.findViewById(R.id.tv_due);
                tv_transaction = (TextView) itemView.findViewById(R.id.tv_transaction);
                tv_amount = (TextView) itemView.findViewById(R.id.tv_amount);
                tv_unapplied = (TextView) itemView.findViewById(R.id.tv_unapplied);
                tv_apply = (TextView) itemView.findViewById(R.id.tv_apply);
                tv_description = (TextView) itemView.findViewById(R.id.tv_description);
            }
        }

        /**
         * Shows an indeterminate progress bar when bound.
         */
        class FooterViewHolder extends RecyclerView.ViewHolder {
            public ContentLoadingProgressBar progressBar;

            public FooterViewHolder(View itemView) {
                super(itemView);
                progressBar = (ContentLoadingProgressBar) itemView.findViewById(R.id.progressbar);
            }
        }

        /**
         * NONE and footer slots get -1. Item slots return the row's Id, and -1 when the list is
         * empty or the item is null.
         */
        @Override
        public long getItemId(int position) {
            if (getItemViewType(position) == TYPE_FOOTER || getItemViewType(position) == TYPE_NONE)
                return -1;

            if (mDataList != null && mDataList.size() > 0) {
                ModelAccountingXTransactionItem currentItem = mDataList.get(position);

                if (currentItem != null)
                    return currentItem.Id;
            }

            return -1;
        }

        /**
         * A null list gives TYPE_NONE and an empty list gives 111. A position equal to the list
         * size gives TYPE_NONE, and every other position is an item. For a list of 3, positions 0
         * to 2 are items and position 3 is NONE.
         */
        @Override
        public int getItemViewType(int position) {
            if (getList() == null) {
                return TYPE_NONE;
            } else if (getList().size() == 0) {
                return 111;
            }

            if (position == getList().size())
                return TYPE_NONE;
            return TYPE_ITEM;
        }

        /**
         * Rows are inflated without a parent and then given match-parent width and wrap-content
         * height explicitly. An unknown view type returns null.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 111) {
                View item = new View(activity);

                return new EmptyViewHolder(item);
            }

            if (viewType == TYPE_ITEM) {
                View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.accounting_create_outstanding_transactions_row, null);
                item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new ItemViewHolder(item);
            } else if (viewType == TYPE_FOOTER) {
                View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_footer, null);
                item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new FooterViewHolder(item);
            } else if (viewType == TYPE_NONE) {
                View item = new View(activity);

                return new NoneViewHolder(item);
            }
            return null;
        }

        /**
         * The base adapter's creation hook is routed to onCreateViewHolder, so both paths build
         * the same holders.
         */
        @Override
        protected RecyclerView.ViewHolder createNormalViewHolder(ViewGroup parent, int viewType) {
            return onCreateViewHolder(parent, viewType);
        }

        /**
         * The base adapter's binding hook is routed to onBindViewHolder.
         */
        @Override
        protected void bindNormalViewHolder(RecyclerView.ViewHolder holder, int position) {
            onBindViewHolder(holder, position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Every bind first shows the list and hides the empty text. Only the empty holder
            // branch below reverses this.
            mRecyclerView.setVisibility(View.VISIBLE);
            empty_view.setVisibility(View.GONE);

            if (holder instanceof ItemViewHolder) {
                final ModelAccountingXTransactionItem data = (ModelAccountingXTransactionItem) getList().get(position);

                final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                final NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
                nf.setMinimumFractionDigits(2);
                nf.setMaximumFractionDigits(2);

                // A missing transaction date or due date clears the text, so a reused row does not
                // keep the previous item's date.
                if (data.ItemTransactionDate != null) {
                    String sDate = RelDate.DateViewer(activity, new DateTime(data.ItemTransactionDate), false, true, true, true);
                    itemViewHolder.tv_dateVal.setText(sDate);
                } else {
                    itemViewHolder.tv_dateVal.setText(null);
                }

                if (data.ItemDueDate != null) {
                    String sDate = RelDate.DateViewer(activity, new DateTime(data.ItemDueDate), false, true, true, true);
                    itemViewHolder.tv_dueVal.setText(sDate);
                } else {
                    itemViewHolder.tv_dueVal.setText(null);
                }

                // The description label and value are hidden together when the description is null
                // or empty.
                if (data.ItemDescription != null && !data.ItemDescription.isEmpty()) {
                    itemViewHolder.tv_description.setVisibility(View.VISIBLE);
                    itemViewHolder.tv_descriptionVal.setVisibility(View.VISIBLE);
                    itemViewHolder.tv_descriptionVal.setText(data.ItemDescription);
                } else {
                    itemViewHolder.tv_description.setVisibility(View.GONE);
                    itemViewHolder.tv_descriptionVal.setVisibility(View.GONE);
                }

                String sTransactionType = "";

                // The type number is mapped to its name for 0 to 7. Any other value leaves the
                // type text empty.
                switch (data.ItemTransactionType) {
                    case 0: // Collection will be visible
                        sTransactionType = getString(R.string.accounting_transactionTypes_Collection);
                        break;
                    case 1: // Payment will be visible
                        sTransactionType = getString(R.string.accounting_transactionTypes_Payment);
                        break;
                    case 2: // Sales Invoice will be visible
                        sTransactionType = getString(R.string.accounting_transactionTypes_SalesInvoice);
                        break;
                    case 3: // Return of Sale will be visible
                        sTransactionType = getString(R.string.accounting_transactionTypes_ReturnOfSale);
                        break;
                    case 4: // Purchase Invoice will be visible
                        sTransactionType = getString(R.string.accounting_transactionTypes_PurchaseInvoice);
                        break;
                    case 5: // Return of Purchase will be visible
                        sTransactionType = getString(R.string.accounting_transactionTypes_ReturnOfPurchase);
                        break;
                    case 6: // Debit Note (journal) will be visible
                        sTransactionType = getString(R.string.accounting_transactionTypes_DebitNote);
                        break;
                    case 7: // Credit Note (journal) will be visible
                        sTransactionType = getString(R.string.accounting_transactionTypes_CreditNote);
                        break;
                }

                itemViewHolder.tv_transactionVal.setText(sTransactionType);

                // Amounts and balances are shown as absolute values with two decimals. The
                // formatted text includes the item's currency name.
                String sAmount = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(nf, Math.abs(data.ItemAmount), data.ItemCurrencyName, false);
                itemViewHolder.tv_amountVal.setText(sAmount);

                String sOutstandingBalance = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(nf, Math.abs(data.ItemOutstandingBalance), data.ItemCurrencyName, false);
                itemViewHolder.tv_unappliedVal.setText(sOutstandingBalance);
                // The raw unapplied amount is kept in the tag, so the focus listener can compare
                // numbers without parsing the formatted text.
                itemViewHolder.tv_unappliedVal.setTag(Math.abs(data.ItemOutstandingBalance));

                itemViewHolder.tv_currencynameVal.setText(data.ItemCurrencyName);

                // the item id lets the applied amount be found again by view id
                itemViewHolder.et_applyVal.setId(data.ItemId);
                // A zero Xamount shows as "0". Any other value shows its absolute value through
                // Double.toString, for example "12.5", which is the text the fragment parses back
                // on save.
                if (Math.abs(data.Xamount) == 0)
                    itemViewHolder.et_applyVal.setText("0");
                else {
                    itemViewHolder.et_applyVal.setText(Double.toString(Math.abs(data.Xamount)));
                    Log.d(TEAMGRAM, "ArrayAdapterExtension - calling initializeOutstandingBalance - et_applyVal.setText Xamount:" + Math.abs(data.Xamount) + " - data.ItemId:" + data.ItemId);
                }

                // When the input loses focus, the applied amount is clamped to the row's unapplied
                // balance. For example, typing 70 against an unapplied 50 rewrites the field as
                // "50.0". The outstanding balance is then recomputed. Unparsable text counts as 0
                // and is left unchanged in the field.
                itemViewHolder.et_applyVal.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, final boolean hasFocus) {
                        if (!hasFocus) {
                            // if it is a loss of focus doStuff
                            String sAppliedAmount = itemViewHolder.et_applyVal.getText().toString();

                            Double dAppliedAmount = 0d;

                            try {
                                dAppliedAmount = Math.abs(Double.parseDouble(sAppliedAmount));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            String sOutstandingBalance = itemViewHolder.tv_unappliedVal.getTag() != null ? itemViewHolder.tv_unappliedVal.getTag().toString() : "";

                            Double dUnappliedAmount = 0d;

                            try {
                                dUnappliedAmount = Math.abs(Double.parseDouble(sOutstandingBalance));
                                if (dAppliedAmount > dUnappliedAmount) {
                                    itemViewHolder.et_applyVal.setText(Double.toString(dUnappliedAmount));
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            Log.d(TEAMGRAM, "fAccountingCreate - ArrayAdapterExtension - et_applyVal onFocusChange - hasFocus==false - dAppliedAmount: " + dAppliedAmount + " - dUnappliedAmount:" + dUnappliedAmount);

                            initializeOutstandingBalance();
                        }
                    }
                });
            } else if (holder instanceof NoneViewHolder) {
            } else if (holder instanceof EmptyViewHolder) {
                // The empty view type hides the list and shows the empty-state text, reversing the
                // defaults set at the start of this bind.
                Log.d(TEAMGRAM, "fAccountingCreate - ArrayAdapterExtension - EmptyViewHolder - show emptyview, hide recyclerview");

                mRecyclerView.setVisibility(View.INVISIBLE);
                empty_view.setVisibility(View.VISIBLE);
            } else if (holder instanceof FooterViewHolder) {
                // The footer's progress bar is set to indeterminate and shown whenever a footer
                // holder is bound.
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                footerViewHolder.progressBar.setIndeterminate(true);
                footerViewHolder.progressBar.show();
            }
        }
    }
}
