/*
 * Shows one accounting transaction, fetched by id. It also offers its PDF, links to returns and to
 * the original item, edit and delete. onAttach stores the activity. onCreateView reads the id, the
 * item's domain and a set of nt_ context values from the arguments, then wires the PDF button.
 * onActivityCreated calls RunTask, which starts TaskAccountingDetail; its completion listener
 * fills the views, builds the tabs and keeps the loaded model in accountingDetail for the menu
 * handlers. The nt_ values describe the company or contact the screen was opened from. They are
 * passed on to the create, edit, return and tab fragments, and they choose where to go after a
 * failed load or a delete.
 */
package fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import asynctasks.TaskAccountingDelete;
import asynctasks.TaskAccountingDetail;
import asynctasks.TaskDownloadPDF;

import com.syvivik.ExpandableHeightGridView;
import com.syvivik.GridAdapter;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import helpers.CommonFunctions;
import helpers.CommonFunctionsAccounting;
import helpers.Config;
import helpers.Constants;
import helpers.CustomSpans;
import helpers.RelDate;

import java.text.NumberFormat;
import java.util.Locale;

import models.ApplicationViewHolder;
import models.ModelAccountingDetail;
import models.ModelCustomFieldDataValueAttachment;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * The fields config and currentSelectedDomain used here are not declared in this class, so they
 * come from BaseFragment. They are set in onCreateView before RunTask reads them.
 */
public class fAccountingDetail extends BaseFragment {
    private View view;
    private Activity activity;
    /**
     * Id of the accounting item, read from the "id" argument. It is used for the detail request,
     * the analytics label, the PDF file name, the edit screen and as returnOfId when a return is
     * created from this item.
     */
    private int id;
    /**
     * Domain the item belongs to, read in onCreateView. It is compared with the saved domain to
     * decide whether to switch.
     */
    private String selectedDomainOfId;
    /**
     * Company or contact the screen was opened from. After a failed load or a delete, this id and
     * nt_entityType pick the detail screen to show.
     */
    private int nt_entityId = 0;
    private String nt_entityType = "";
    private String nt_Name, nt_Position, nt_CompanyName, nt_ProfilePictureFileKey;
    private int nt_CompanyId;
    private Boolean nt_bIsOwn, nt_company_notavaliable = false, nt_company_isFavorite = false, nt_contact_isFavorite = false;
    private String nt_jsonReadersIdToString, nt_jsonWritersIdToString, nt_company_tradingName;
    private Boolean nt_contact_notemployed;
    /**
     * Starts as the argument value, 0 when missing. In RunTask it is overwritten with the loaded
     * TransactionType, so the edit and original-item links pass the server's type.
     */
    private int nt_accounting_transactionType;

    /**
     * Listener handed to TaskAccountingDetail. Its onComplete does all of the rendering.
     */
    private TaskAccountingDetail.AsyncListenerAccountingDetail asyncListenerAccountingDetail;
    /**
     * The running detail task. It is kept so onDetach can cancel it.
     */
    private TaskAccountingDetail factory;
    /**
     * PDF button container. It is set visible only after a successful load.
     */
    private RelativeLayout rl_getpdf_container;
    /**
     * Null until the detail task completes with success. The edit menu item does nothing while it
     * is null.
     */
    private ModelAccountingDetail accountingDetail;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them;
     * arguments arrive through setArguments instead.
     */
    public fAccountingDetail(){
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // A retained instance keeps these fields across configuration changes. The view is still
        // re-inflated, and onActivityCreated runs again, so RunTask repeats the request.
        // setHasOptionsMenu makes the framework call onPrepareOptionsMenu and
        // onOptionsItemSelected here.
        this.setRetainInstance(true);
        this.setHasOptionsMenu(true);
        Log.d("TEAMGRAM", "fAccountingDetail onCreate fired");
    }


    @Override
    public void onStart(){
        super.onStart();
        Log.d("TEAMGRAM", "fAccountingDetail onStart fired");
    }

    @Override
    public void onResume(){
        super.onResume();
        Log.d("TEAMGRAM", "fAccountingDetail onResume fired - SelectedDomain:"+ config.SelectedDomain());

        // The title is set on every resume, so it is restored after returning from another screen
        // that changed it.
        this.activity.setTitle(getString(R.string.accounting_transaction));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fAccountingDetail onActivityCreated fired");
        super.onActivityCreated(savedInstanceState);
        // RunTask is started here rather than in onCreateView: this callback runs after the view
        // is inflated and the arguments are read, and the listener needs view, id and config.
        RunTask();

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        Log.d("TEAMGRAM", "fAccountingDetail onSaveInstanceState fired");
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d("TEAMGRAM", "fAccountingDetail onAttach fired");
        super.onAttach(activity);

        // Stored for use in callbacks. The listeners, dialogs and permission checks all read this
        // field rather than calling getActivity().
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        Log.d("TEAMGRAM", "fAccountingDetail onDetach fired");
        super.onDetach();
        // Requests cancellation of a pending detail request, so its result is not applied to a
        // fragment that is no longer attached.
        if(factory != null){
            Log.d("TEAMGRAM", "fAccountingDetail onDetach - task cancel initiated.");
            factory.cancel(true);
        }
    }

    @Override
    public void onPause() {
        Log.d("TEAMGRAM", "fAccountingDetail onPause fired");
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Config wraps the default shared preferences. currentSelectedDomain is a snapshot of the
        // saved domain, taken before any switch below.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        config = new Config(prefs);
        currentSelectedDomain = config.SelectedDomain();

        Log.d("TEAMGRAM", "fAccountingDetail onCreateView fired - savedInstanceState:" + savedInstanceState + " - config.SelectedDomain:" + currentSelectedDomain);

        view = inflater.inflate(R.layout.accounting_detail, container, false);
        view.requestFocus();


        Bundle bundle = this.getArguments();
        Log.d("TEAMGRAM", "fAccountingDetail onCreateView - bundle:" + bundle);
        // Bundle.getInt returns 0 when the key is missing, so a missing id requests item 0.
        id = bundle.getInt("id");
        selectedDomainOfId = CommonFunctions.getBundleString(bundle, "selectedDomainOfId", "selectedDomainOfId", "");
        // An item can be opened from a notification or link that belongs to another domain. The
        // saved selected domain is switched before the task runs, so the request goes to the
        // item's domain. currentSelectedDomain follows the switch, so onResume keeps the item's
        // domain.
        if (!selectedDomainOfId.equals(config.SelectedDomain())) {
            Log.d("TEAMGRAM", "fAccountingDetail onCreateView - selectedDomainOfId: " + selectedDomainOfId + " != currentDomain: " + currentSelectedDomain + " changing domain");
            config.SaveSelectedDomain(selectedDomainOfId);
            currentSelectedDomain = selectedDomainOfId;
        }
        // Missing int keys default to 0 and boolean keys to false. getString without a default
        // returns null, so nt_Name, nt_Position, nt_CompanyName, nt_ProfilePictureFileKey and
        // nt_entityType can be null.
        nt_entityId = bundle.getInt("nt_entityId", 0);
        nt_entityType = bundle.getString("nt_entityType"); //Company    Parties   Party
        nt_Name = bundle.getString("nt_Name");
        nt_Position = bundle.getString("nt_Position");
        nt_CompanyName = bundle.getString("nt_CompanyName");
        nt_CompanyId = bundle.getInt("nt_CompanyId", 0);
        nt_ProfilePictureFileKey = bundle.getString("nt_ProfilePictureFileKey");
        nt_bIsOwn = bundle.getBoolean("nt_bIsOwn", false);
        nt_contact_notemployed = bundle.getBoolean("nt_contact_notemployed", false);
        nt_company_notavaliable = bundle.getBoolean("nt_company_notavaliable", false);
        nt_company_isFavorite = bundle.getBoolean("nt_company_isFavorite", false);
        nt_contact_isFavorite = bundle.getBoolean("nt_contact_isFavorite", false);
        nt_company_tradingName = bundle.getString("nt_company_tradingName", "");
        nt_jsonReadersIdToString = bundle.getString("nt_jsonReadersIdToString", "");
        nt_jsonWritersIdToString = bundle.getString("nt_jsonWritersIdToString", "");
        nt_accounting_transactionType = bundle.getInt("nt_accounting_transactionType", 0);

        // Found here but made visible only in the success path of RunTask.
        rl_getpdf_container = (RelativeLayout)view.findViewById(R.id.rl_getpdf_container);
        TextView tv_getpdf = (TextView)view.findViewById(R.id.tv_getpdf);
        tv_getpdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check if we have write permission
                int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // There are three outcomes. If the permission is granted, the download starts. If
                // it is not granted and a rationale should be shown, a snackbar asks first and its
                // OK button requests it. Otherwise the permission is requested at once. The
                // request goes through the activity, so its result reaches the activity, and the
                // download runs only on a later tap once the permission is granted.
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Log.d("TEAMGRAM", "fAccountingDetail onCreateView - shouldShowRequestPermissionRationale: True");

                        // LENGTH_INDEFINITE keeps the snackbar up until the user acts. The request
                        // is sent only from its OK action, with request code 103, the same code as
                        // the direct request below.
                        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), R.string.requestpermission_externalstorage_downloadfile,
                                Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 103);
                            }
                        });
                        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setMaxLines(4);
                        snackbar.show();
                    } else {
                        Log.d("TEAMGRAM", "fAccountingDetail onCreateView - shouldShowRequestPermissionRationale: False");
                        // No explanation needed, we can request the permission.
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 103);
                    }
                } else {
                    Log.d("TEAMGRAM", "fAccountingDetail onCreateView - hasWRITE_EXTERNAL_STORAGE: Granted");
                    // When the task finishes, the saved file name and the success flag go to
                    // showDownloadedFile with the PDF mime type.
                    TaskDownloadPDF.AsyncListenerDownloadPDF asyncListenerDownloadPDF = new TaskDownloadPDF.AsyncListenerDownloadPDF() {
                        @Override
                        public void onComplete(String fileName, Boolean isDownloaded) {
                            Log.d("TEAMGRAM", "fAccountingDetail onCreateView asyncListenerDownloadPDF onComplete - isDownloaded:" + isDownloaded);
                            CommonFunctions.showDownloadedFile(activity, fileName, isDownloaded, "application/pdf");
                        }
                    };
                    // The name is the localized transaction title, an underscore, the id and
                    // ".pdf". For example, id 42 gives "<title>_42.pdf".
                    String fileName = getString(R.string.accounting_transaction) + "_" + id + ".pdf";
                    // Constants.PDFType_Accounting is passed with the item id, so the task fetches
                    // this transaction's PDF under the file name above.
                    TaskDownloadPDF taskDownloadPDF = new TaskDownloadPDF(asyncListenerDownloadPDF, activity, id, fileName, Constants.PDFType_Accounting);
                    taskDownloadPDF.execute();
                }
            }
        });





        return view;
    }

    /**
     * RunTask first sends an analytics event: the category is the class name, the action is the
     * current domain and the label is the id. It then creates the completion listener and starts
     * TaskAccountingDetail for id. Everything that depends on the loaded data is set up inside the
     * listener, so nothing here can read accountingDetail directly.
     */
    private void RunTask() {
        Log.d("TEAMGRAM", "fAccountingDetail RunTask fired");


        // VIEWED SCREEN -----------------------------------------------------------------------
        MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                .setCategory(this.getClass().getSimpleName())
                .setAction(currentSelectedDomain)
                .setLabel(String.valueOf(id))
                .build());
        // -----------------------------------------------------------------------------------


        asyncListenerAccountingDetail = new TaskAccountingDetail.AsyncListenerAccountingDetail() {
            @Override
            public void onComplete(Boolean result, ModelAccountingDetail modelAccountingDetail) {
                // result is false when the record could not be loaded. The model is used only when
                // result is true.
                Log.d("TEAMGRAM", "fAccountingDetail onComplete fired with result:" + result);

                RelativeLayout progress_container = (RelativeLayout) view.findViewById(R.id.progress_container);
                ScrollView sv_container = (ScrollView) view.findViewById(R.id.sv_container);

                // The progress view is hidden and the scroll view shown before result is checked,
                // so both outcomes leave the spinner off.
                progress_container.setVisibility(View.GONE);
                sv_container.setVisibility(View.VISIBLE);

                // On failure a snackbar is shown. After one second the screen is replaced with the
                // detail of the company or contact in nt_entityId; on this path only the exact
                // types "Company" and "Contact" navigate anywhere.
                if (!result)
                {
                    // The snackbar and the delayed navigation are skipped when the fragment is no
                    // longer attached, because both need a live activity.
                    if (activity != null && fAccountingDetail.this.isAdded()) {
                        Snackbar.make(activity.findViewById(android.R.id.content), getString(R.string.errornorecordorpermission),
                                Snackbar.LENGTH_LONG).show();

                        // Handler() binds to the current thread's looper, so the runnable runs on
                        // the same thread one second later.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                Log.d("TEAMGRAM", "fAccountingDetail onComplete - !result - cleared backstack - handler.postDelayed - returning newsfeed");

                                // getFragmentManager() can be null by the time the delay ends. The
                                // activity's support manager is used then, but only while the
                                // fragment is still added.
                                FragmentManager manager = getFragmentManager();
                                if (manager == null && fAccountingDetail.this.isAdded())
                                    manager = fAccountingDetail.this.getActivity().getSupportFragmentManager();

                                if (manager != null) {
                                    if(nt_entityType.equals("Company")){
                                        fCompanyDetail f = new fCompanyDetail();
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("id", nt_entityId);
                                        // Passes the saved domain, which after any switch in
                                        // onCreateView is this item's domain.
                                        bundle.putString("selectedDomainOfId", config.SelectedDomain());
                                        f.setArguments(bundle);

                                        // This replaces the failed screen without a back stack
                                        // entry. commitAllowingStateLoss avoids the exception that
                                        // commit would throw if the state was saved during the
                                        // delay.
                                        manager.beginTransaction().replace(R.id.content_frame, f).commitAllowingStateLoss();
                                    }

                                    if(nt_entityType.equals("Contact")){
                                        fContactDetail f = new fContactDetail();
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("id", nt_entityId);
                                        bundle.putString("selectedDomainOfId", config.SelectedDomain());
                                        f.setArguments(bundle);

                                        manager.beginTransaction().replace(R.id.content_frame, f).commitAllowingStateLoss();
                                    }
                                }
                            }
                        }, 1*1000);
                    }
                    // Ends the failure path, so none of the rendering below runs with an unusable
                    // model.
                    return;
                }


                // Stored so the menu handlers and the tab listener can read the loaded data.
                accountingDetail = modelAccountingDetail;

                // Makes the framework call onPrepareOptionsMenu again now that the item has
                // loaded.
                activity.invalidateOptionsMenu();

                // The PDF button appears only once the item is known to exist.
                rl_getpdf_container.setVisibility(View.VISIBLE);

                TextView tv_customer = (TextView) view.findViewById(R.id.tv_customer);
                TextView tv_customerVal = (TextView) view.findViewById(R.id.tv_customerVal);
                TextView tv_transactionTypeVal = (TextView) view.findViewById(R.id.tv_transactionTypeVal);
                TextView tv_transactionTypeReturnThis = (TextView) view.findViewById(R.id.tv_transactionTypeReturnThis);
                TextView tv_dateVal = (TextView) view.findViewById(R.id.tv_dateVal);

                TextView tv_description = (TextView) view.findViewById(R.id.tv_description);
                TextView tv_descriptionVal = (TextView) view.findViewById(R.id.tv_descriptionVal);

                TextView tv_amountVal = (TextView) view.findViewById(R.id.tv_amountVal);

                TextView tv_due = (TextView) view.findViewById(R.id.tv_due);
                TextView tv_dueVal = (TextView) view.findViewById(R.id.tv_dueVal);

                TextView tv_outstanding = (TextView) view.findViewById(R.id.tv_outstanding);
                TextView tv_outstandingVal = (TextView) view.findViewById(R.id.tv_outstandingVal);

                TextView tv_attachments = (TextView) view.findViewById(R.id.tv_attachments);

                TextView tv_invoiceno = (TextView) view.findViewById(R.id.tv_invoiceno);
                TextView tv_invoicenoVal = (TextView) view.findViewById(R.id.tv_invoicenoVal);

                ExpandableHeightGridView egv_attachmentsVal = (ExpandableHeightGridView) view.findViewById(R.id.egv_attachmentsVal);

                TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabLayoutAccountingDetail);


                // Replaces the argument value with the loaded type. Links built later pass this
                // value.
                nt_accounting_transactionType = accountingDetail.TransactionType;

                // The label for the related account depends on the type: 0 paid by, 1 paid to, 2
                // customer, 3 returned by, 4 seller, 5 returned to. Any other value gets the
                // generic related-account label. For example, type 3 shows "returned by".
                switch (accountingDetail.TransactionType) {
                    case 0:
                        tv_customer.setText(getString(R.string.accounting_create_accountlabel_paidby));
                        break;
                    case 1:
                        tv_customer.setText(getString(R.string.accounting_create_accountlabel_paidto));
                        break;
                    case 2:
                        tv_customer.setText(getString(R.string.accounting_create_accountlabel_customer));
                        break;
                    case 3:
                        tv_customer.setText(getString(R.string.accounting_create_accountlabel_returnedby));
                        break;
                    case 4:
                        tv_customer.setText(getString(R.string.accounting_create_accountlabel_seller));
                        break;
                    case 5:
                        tv_customer.setText(getString(R.string.accounting_create_accountlabel_returnedto));
                        break;
                    default:
                        tv_customer.setText(getString(R.string.accounting_create_accountlabel_relatedaccount));
                }

                

                // LinkMovementMethod is what lets the ClickableSpan on the account name receive
                // taps; without it the span draws but does not react.
                tv_customerVal.setLinksClickable(true);
                tv_customerVal.setMovementMethod(LinkMovementMethod.getInstance());

                // Always false on this screen; it is passed to the account link span as is.
                Boolean isFlagged = false;
                // The builder starts empty, so the span range below covers exactly the account
                // name. A 12-character name gives a range of 0 to 12.
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(accountingDetail.Account.Displayname);

                // Apply the text color span
                builder.setSpan(new CustomSpans.CustomURLSpanRelations(getFragmentManager(), config, accountingDetail.Account.ClassName, accountingDetail.Account.Id, accountingDetail.Account.Own, isFlagged, "#0b7bc0"),
                        builder.length() - accountingDetail.Account.Displayname.length(), builder.length(),
                        0);

                // BufferType.SPANNABLE keeps the link span on the text.
                tv_customerVal.setText(builder, TextView.BufferType.SPANNABLE);

                // TransactionType ----
                tv_transactionTypeVal.setText(CommonFunctionsAccounting.getTransactionType(activity, accountingDetail.TransactionType)
                                                + CommonFunctionsAccounting.getPaymentMethod(activity, accountingDetail.PaymentMethod));

                // A null date clears the field rather than leaving the layout's default text.
                if(accountingDetail.TransactionDate != null)
                    tv_dateVal.setText(RelDate.DateViewer(activity, new DateTime(accountingDetail.TransactionDate), false, true, true, true));
                else
                    tv_dateVal.setText(null);


                // Description ----
                if (accountingDetail.Description == null || accountingDetail.Description.isEmpty()) {
                    // Both the label and the value are hidden when the description is null or
                    // empty, so no empty row is left.
                    tv_description.setVisibility(View.GONE);
                    tv_descriptionVal.setVisibility(View.GONE);
                }else{
                    tv_description.setVisibility(View.VISIBLE);
                    tv_descriptionVal.setVisibility(View.VISIBLE);
                    tv_descriptionVal.setText(accountingDetail.Description);
                }


                // Same rule as the description: the invoice number row shows only when the number
                // is non-empty.
                if (accountingDetail.InvoiceNo == null || accountingDetail.InvoiceNo.isEmpty()) {
                    tv_invoiceno.setVisibility(View.GONE);
                    tv_invoicenoVal.setVisibility(View.GONE);
                }else{
                    tv_invoiceno.setVisibility(View.VISIBLE);
                    tv_invoicenoVal.setVisibility(View.VISIBLE);
                    tv_invoicenoVal.setText(accountingDetail.InvoiceNo);
                }


                // Amount
                NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());
                // This fixes the output to exactly two decimals in the device locale. For example,
                // 1234.5 becomes "1,234.50" in an English locale.
                formatter.setMinimumFractionDigits(2);
                formatter.setMaximumFractionDigits(2);
                // Math.abs drops the sign before formatting, so an amount of -250 is shown as
                // 250.00.
                tv_amountVal.setText(CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(formatter, Math.abs(accountingDetail.Amount), accountingDetail.CurrencyName, false));


                // Due ----
                if(accountingDetail.DueDate != null) {
                    // The due date is shown whenever it exists. The red marking below is an extra
                    // state on top of that.
                    tv_dueVal.setText(RelDate.DateViewer(activity, new DateTime(accountingDetail.DueDate), false, true, true, true));

                    // Both dates are reduced to local dates, so only the calendar day counts. A
                    // balance due today stays in the normal color; a balance of 10 due yesterday
                    // turns red.
                    DateTime dueDateTime = new DateTime(accountingDetail.DueDate);
                    DateTime nowDateTime = new DateTime();
                    LocalDate localDueDate = dueDateTime.toLocalDate();
                    LocalDate localNowDate = nowDateTime.toLocalDate();
                    // The red marking needs a non-zero balance: a fully settled item with a past
                    // due date keeps the normal color.
                    if (accountingDetail.OutstandingBalance != 0 && localDueDate.isBefore(localNowDate)) {
                        tv_dueVal.setBackgroundColor(Color.TRANSPARENT);
                        tv_dueVal.setTextColor(Color.RED);
                    }

                    tv_due.setVisibility(View.VISIBLE);
                    tv_dueVal.setVisibility(View.VISIBLE);
                } else {
                    // Clears the text as well as hiding the row when there is no due date.
                    tv_dueVal.setText(null);

                    tv_due.setVisibility(View.GONE);
                    tv_dueVal.setVisibility(View.GONE);
                }

                //attachments
                if(accountingDetail.Attachments.size() == 0){
                    // With no attachments, the heading and the grid are both hidden.
                    tv_attachments.setVisibility(View.GONE);
                    egv_attachmentsVal.setVisibility(View.GONE);
                } else {
                    tv_attachments.setVisibility(View.VISIBLE);
                    egv_attachmentsVal.setVisibility(View.VISIBLE);

                    // Portrait uses 2 columns and any other orientation 3. The count is chosen
                    // once per load, so a rotation takes effect through the reload that follows
                    // re-creation.
                    if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                        egv_attachmentsVal.setNumColumns(2);
                    else
                        egv_attachmentsVal.setNumColumns(3);

                    egv_attachmentsVal.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                    egv_attachmentsVal.setExpanded(true);

                    // Each attachment's Url is built from the saved domain, the attachment id and
                    // the size "medium". This changes the model objects in place, so the JSON
                    // passed to the tabs later contains these URLs too.
                    for (ModelCustomFieldDataValueAttachment value : accountingDetail.Attachments) {
                        value.Url = String.format("https://api.crmservice.example/%s/attachment/index?id=%s&size=%s", config.SelectedDomain(), value.Id.toString(), "medium");
                    }

                    // The array is sized to the list, so toArray fills it in place rather than
                    // allocating a new one.
                    ModelCustomFieldDataValueAttachment[] l_values = accountingDetail.Attachments.toArray(new ModelCustomFieldDataValueAttachment[accountingDetail.Attachments.size()]);

                    GridAdapter gridAdapter = new GridAdapter(activity, false, null, null, egv_attachmentsVal, 2);
                    gridAdapter.setListItems(l_values);

                    // The adapter is set before the click listener, but tapping a cell uses only
                    // the view's tag, not the adapter.
                    egv_attachmentsVal.setAdapter(gridAdapter);

                    egv_attachmentsVal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(
                                AdapterView<?> parent,
                                View view,
                                int filePosition,
                                long id
                        ) {
                            // The parameter view here is the tapped cell and shadows the
                            // fragment's view field. The cell's tag must be an
                            // ApplicationViewHolder.
                            ApplicationViewHolder itemRowHolder = (ApplicationViewHolder) view.getTag();

                            // The title text is cast to Spannable, and its first ClickableSpan is
                            // run as if the title itself was tapped. When there is no span, the
                            // tap does nothing.
                            ClickableSpan[] link = ((Spannable) itemRowHolder.getTitle().getText()).getSpans(0,
                                    itemRowHolder.getTitle().getText().length(), ClickableSpan.class);

                            if (link.length != 0) {
                                link[0].onClick(itemRowHolder.getTitle());
                            }
                        }
                    });
                }



                // Outstanding ----
                if(accountingDetail.OutstandingBalance != 0) {
                    // The outstanding row appears only for a non-zero balance and shows its
                    // absolute value with the same two-decimal formatter as the amount.
                    tv_outstanding.setVisibility(View.VISIBLE);
                    tv_outstandingVal.setVisibility(View.VISIBLE);
                    tv_outstandingVal.setText(CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(formatter, Math.abs(accountingDetail.OutstandingBalance), accountingDetail.CurrencyName, false));

                    // The color depends on the type: 2 and 5 are red, 3 and 4 a lighter red, and
                    // any other type keeps the layout's color.
                    switch (accountingDetail.TransactionType) {
                        case 2:
                            tv_outstandingVal.setBackgroundColor(Color.TRANSPARENT);
                            tv_outstandingVal.setTextColor(Color.RED);
                            break;
                        case 5:
                            tv_outstandingVal.setBackgroundColor(Color.TRANSPARENT);
                            tv_outstandingVal.setTextColor(Color.RED);
                            break;
                        case 3:
                        case 4:
                            tv_outstandingVal.setBackgroundColor(Color.TRANSPARENT);
                            tv_outstandingVal.setTextColor(Color.parseColor("#ff7f7f"));
                            break;
                    }

                } else {
                    // A zero balance hides both the label and the value.
                    tv_outstanding.setVisibility(View.GONE);
                    tv_outstandingVal.setVisibility(View.GONE);
                }



                // Types 2 and 4 get a link to create a return of this item. If ReturnOfItemId is
                // also non-zero, the block below replaces this text and listener, because a view
                // holds only one click listener.
                if(accountingDetail.TransactionType == 2 || accountingDetail.TransactionType == 4){
                    tv_transactionTypeReturnThis.setVisibility(View.VISIBLE);
                    tv_transactionTypeReturnThis.setText(R.string.accounting_returnthis);

                    tv_transactionTypeReturnThis.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //-------------------------
                            // Switch to the matching return type
                            if(accountingDetail.TransactionType == 4)
                                accountingDetail.TransactionType = 5;
                            else if(accountingDetail.TransactionType == 2)
                                accountingDetail.TransactionType = 3;

                            // Just above, the stored model's type was switched to its return form,
                            // 4 to 5 or 2 to 3. The model itself is changed, not a copy, so
                            // anything that reads accountingDetail afterwards sees the new type.
                            fAccountingCreate fDetail = new fAccountingCreate();

                            Bundle bundle = new Bundle();
                            // The redirectTo value names this screen for the create fragment.
                            bundle.putString("selectedDomainOfId", config.SelectedDomain());
                            bundle.putString("redirectTo", "fAccountingDetail");

                            // returnOfId carries this item's id, linking the new return to it.
                            bundle.putInt("returnOfId", id);
                            // Passes the mapped return type, for example 5 for a type 4 item.
                            bundle.putInt("nt_accounting_transactionType", accountingDetail.TransactionType);

                            bundle.putInt("nt_entityId", nt_entityId);
                            bundle.putBoolean("nt_bIsOwn", nt_bIsOwn);
                            bundle.putString("nt_Name", nt_Name);
                            bundle.putString("nt_entityType", nt_entityType);
                            bundle.putString("nt_Position", nt_Position);

                            bundle.putString("nt_CompanyName", nt_CompanyName);
                            bundle.putInt("nt_CompanyId", nt_CompanyId);
                            bundle.putString("nt_ProfilePictureFileKey", nt_ProfilePictureFileKey);
                            bundle.putBoolean("nt_contact_notemployed", nt_contact_notemployed);
                            bundle.putBoolean("nt_company_notavaliable", nt_company_notavaliable);
                            bundle.putBoolean("nt_company_isFavorite", nt_company_isFavorite);
                            bundle.putBoolean("nt_contact_isFavorite", nt_contact_isFavorite);
                            bundle.putString("nt_company_tradingName", nt_company_tradingName);
                            bundle.putString("nt_jsonReadersIdToString", nt_jsonReadersIdToString);
                            bundle.putString("nt_jsonWritersIdToString", nt_jsonWritersIdToString);
                            fDetail.setArguments(bundle);

                            // The back stack entry lets back return to this detail. A plain commit
                            // is used because this runs from a user tap while the fragment is
                            // active.
                            FragmentTransaction tx = getFragmentManager().beginTransaction();
                            tx.replace(R.id.content_frame, fDetail, "accountingCreate");
                            tx.addToBackStack(null);
                            tx.commit();
                            //-------------------------
                        }
                    });
                }
                // A non-zero ReturnOfItemId marks this item as a return. The link then opens the
                // detail of the item it returns.
                if(accountingDetail.ReturnOfItemId != 0){ // Return of
                    tv_transactionTypeReturnThis.setVisibility(View.VISIBLE);
                    tv_transactionTypeReturnThis.setText(R.string.accounting_returnedinvoice);

                    tv_transactionTypeReturnThis.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //-------------------------
                            fAccountingDetail fDetail = new fAccountingDetail();

                            Bundle bundle = new Bundle();
                            // The new detail screen loads ReturnOfItemId instead of this id.
                            bundle.putInt("id", accountingDetail.ReturnOfItemId);
                            bundle.putInt("nt_entityId", nt_entityId);
                            bundle.putString("nt_entityType", nt_entityType);
                            // This passes the current domain, which is this item's domain after
                            // any switch in onCreateView, to the linked original item.
                            bundle.putString("selectedDomainOfId", config.SelectedDomain());
                            // This field holds this item's loaded type, not the original's; the
                            // opened screen replaces it with its own loaded type.
                            bundle.putInt("nt_accounting_transactionType", nt_accounting_transactionType);
                            bundle.putBoolean("nt_bIsOwn", nt_bIsOwn);
                            bundle.putString("nt_Name", nt_Name);
                            bundle.putString("nt_entityType", nt_entityType);
                            bundle.putString("nt_Position", nt_Position);

                            bundle.putString("nt_CompanyName", nt_CompanyName);
                            bundle.putInt("nt_CompanyId", nt_CompanyId);
                            bundle.putString("nt_ProfilePictureFileKey", nt_ProfilePictureFileKey);
                            bundle.putBoolean("nt_contact_notemployed", nt_contact_notemployed);
                            bundle.putBoolean("nt_company_notavaliable", nt_company_notavaliable);
                            bundle.putBoolean("nt_company_isFavorite", nt_company_isFavorite);
                            bundle.putBoolean("nt_contact_isFavorite", nt_contact_isFavorite);
                            bundle.putString("nt_company_tradingName", nt_company_tradingName);
                            bundle.putString("nt_jsonReadersIdToString", nt_jsonReadersIdToString);
                            bundle.putString("nt_jsonWritersIdToString", nt_jsonWritersIdToString);
                            fDetail.setArguments(bundle);

                            FragmentTransaction tx = getFragmentManager().beginTransaction();
                            tx.replace(R.id.content_frame, fDetail, "accountingDetail");
                            tx.addToBackStack(null);
                            // The original item is pushed on the back stack, so back returns to
                            // this return.
                            tx.commitAllowingStateLoss();
                            //-------------------------
                        }
                    });
                }

                // Tabs are made visible only after a successful load. Scrollable mode lets any
                // number of the five tabs fit.
                tabLayout.setVisibility(View.VISIBLE);
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

                // Tabs are added only for data that exists, in this fixed order, and "info" always
                // comes last. An item with only returns gets Returns then Info, so Returns is tab
                // 0. addTab with false leaves every tab unselected.
                if(accountingDetail.BelongsToOrder != null){
                    TabLayout.Tab tab = tabLayout.newTab().setText(R.string.accounting_detail_tab_relatedorders);
                    tab.setTag("belongsto");
                    tabLayout.addTab(tab, false);
                }
                if(accountingDetail.BelongsToPurchase != null){
                    TabLayout.Tab tab = tabLayout.newTab().setText(R.string.accounting_detail_tab_relatedpurchases);
                    tab.setTag("belongstopurchase");
                    tabLayout.addTab(tab, false);
                }
                if(accountingDetail.XTransactions != null && accountingDetail.XTransactions.size() > 0){
                    TabLayout.Tab tab = tabLayout.newTab().setText(R.string.accounting_detail_tab_transactions);
                    tab.setTag("xtransactions");
                    tabLayout.addTab(tab, false);
                }
                if(accountingDetail.Returns != null && accountingDetail.Returns.size() > 0){
                    TabLayout.Tab tab = tabLayout.newTab().setText(R.string.accounting_detail_tab_returns);
                    tab.setTag("returns");
                    tabLayout.addTab(tab, false);
                }

                // Info is added unconditionally, so getTabAt(0) below always has a tab to select.
                TabLayout.Tab tab = tabLayout.newTab().setText(R.string.info);
                tab.setTag("info");
                tabLayout.addTab(tab, false);


                // The selection runs after this onComplete returns, by which time the listener
                // below is registered. The first select then fires onTabSelected and loads the
                // first tab's content.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        tabLayout.getTabAt(0).select();

                    }
                }, 100);


                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        // Tabs are always created with a tag, so the null branch only logs.
                        if(tab.getTag() == null){
                            Log.d("TEAMGRAM", "onTabSelected - tab.getTag() == null");
                        }else {
                            // Each tab gets its own JSON copy of the whole model under
                            // "jsonAccountingDetail", with dates in the yyyy-MM-dd'T'HH:mm:ss
                            // pattern. Changes made by a tab do not reach accountingDetail.
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                            // Each tag swaps its fragment into accounting_content_frame, the inner
                            // frame, without a back stack entry. Switching tabs therefore never
                            // adds back steps.
                            if(tab.getTag().equals("xtransactions")) {
                                fAccountingDetailTabTransactions f = new fAccountingDetailTabTransactions();
                                Bundle bundle = new Bundle();
                                bundle.putString("jsonAccountingDetail", gson.toJson(accountingDetail));

                                bundle.putInt("nt_entityId", nt_entityId);
                                bundle.putString("nt_entityType", nt_entityType);
                                f.setArguments(bundle);

                                // This uses the same fallback manager lookup as the failure path.
                                FragmentManager manager = getFragmentManager();
                                if (manager == null && fAccountingDetail.this.isAdded())
                                    manager = fAccountingDetail.this.getActivity().getSupportFragmentManager();
                                if (manager != null) {
                                    manager.beginTransaction().replace(R.id.accounting_content_frame, f).commitAllowingStateLoss();
                                }
                            }

                            // The returns tab gets the full nt_ context, unlike the other tabs,
                            // which get only the entity id and type.
                            if(tab.getTag().equals("returns")) {
                                fAccountingDetailTabReturns f = new fAccountingDetailTabReturns();
                                Bundle bundle = new Bundle();
                                bundle.putString("jsonAccountingDetail", gson.toJson(accountingDetail));

                                bundle.putInt("nt_entityId", nt_entityId);
                                bundle.putString("nt_entityType", nt_entityType);
                                bundle.putBoolean("nt_bIsOwn", nt_bIsOwn);
                                bundle.putString("nt_Name", nt_Name);
                                bundle.putString("nt_Position", nt_Position);

                                bundle.putString("nt_CompanyName", nt_CompanyName);
                                bundle.putInt("nt_CompanyId", nt_CompanyId);
                                bundle.putString("nt_ProfilePictureFileKey", nt_ProfilePictureFileKey);
                                bundle.putBoolean("nt_contact_notemployed", nt_contact_notemployed);
                                bundle.putBoolean("nt_company_notavaliable", nt_company_notavaliable);
                                bundle.putBoolean("nt_company_isFavorite", nt_company_isFavorite);
                                bundle.putBoolean("nt_contact_isFavorite", nt_contact_isFavorite);
                                bundle.putString("nt_company_tradingName", nt_company_tradingName);
                                bundle.putString("nt_jsonReadersIdToString", nt_jsonReadersIdToString);
                                bundle.putString("nt_jsonWritersIdToString", nt_jsonWritersIdToString);

                                f.setArguments(bundle);

                                FragmentManager manager = getFragmentManager();
                                if (manager == null && fAccountingDetail.this.isAdded())
                                    manager = fAccountingDetail.this.getActivity().getSupportFragmentManager();
                                if (manager != null) {
                                    manager.beginTransaction().replace(R.id.accounting_content_frame, f).commitAllowingStateLoss();
                                }
                            }

                            if(tab.getTag().equals("info")) {
                                fAccountingDetailTabInfo f = new fAccountingDetailTabInfo();
                                Bundle bundle = new Bundle();
                                bundle.putString("jsonAccountingDetail", gson.toJson(accountingDetail));

                                bundle.putInt("nt_entityId", nt_entityId);
                                bundle.putString("nt_entityType", nt_entityType);
                                f.setArguments(bundle);

                                FragmentManager manager = getFragmentManager();
                                if (manager == null && fAccountingDetail.this.isAdded())
                                    manager = fAccountingDetail.this.getActivity().getSupportFragmentManager();
                                if (manager != null) {
                                    manager.beginTransaction().replace(R.id.accounting_content_frame, f).commitAllowingStateLoss();
                                }
                            }

                            if(tab.getTag().equals("belongsto")) {
                                fAccountingDetailTabRelatedOrders f = new fAccountingDetailTabRelatedOrders();
                                Bundle bundle = new Bundle();
                                bundle.putString("jsonAccountingDetail", gson.toJson(accountingDetail));

                                bundle.putInt("nt_entityId", nt_entityId);
                                bundle.putString("nt_entityType", nt_entityType);
                                f.setArguments(bundle);

                                FragmentManager manager = getFragmentManager();
                                if (manager == null && fAccountingDetail.this.isAdded())
                                    manager = fAccountingDetail.this.getActivity().getSupportFragmentManager();
                                if (manager != null) {
                                    manager.beginTransaction().replace(R.id.accounting_content_frame, f).commitAllowingStateLoss();
                                }
                            }
                            if(tab.getTag().equals("belongstopurchase")) {
                                fAccountingDetailTabRelatedPurchases f = new fAccountingDetailTabRelatedPurchases();
                                Bundle bundle = new Bundle();
                                bundle.putString("jsonAccountingDetail", gson.toJson(accountingDetail));

                                bundle.putInt("nt_entityId", nt_entityId);
                                bundle.putString("nt_entityType", nt_entityType);
                                f.setArguments(bundle);

                                FragmentManager manager = getFragmentManager();
                                if (manager == null && fAccountingDetail.this.isAdded())
                                    manager = fAccountingDetail.this.getActivity().getSupportFragmentManager();
                                if (manager != null) {
                                    manager.beginTransaction().replace(R.id.accounting_content_frame, f).commitAllowingStateLoss();
                                }
                            }
                        }
                    }

                    // Nothing to undo here; the next selected tab replaces the content frame.
                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                        // Reselecting a tab only logs; its content stays as it is.
                        Log.d("TEAMGRAM", "onTabReselected  -tab:" + tab);
                    }
                });
            } //END OF ASYNC COMPLETE
        };

        factory = new TaskAccountingDetail(asyncListenerAccountingDetail, activity, id);
        factory.execute();

    }

    /**
     * Search and edit are always shown when the menu has them. Remove is hidden when the config
     * marks "AccountingItem" as not deletable. Menu items that are missing are skipped.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Log.d("TEAMGRAM", "fAccountingDetail onPrepareOptionsMenu fired");
        MenuItem mSearch = menu.findItem(R.id.search);
        if (mSearch != null)
            mSearch.setVisible(true);
        MenuItem mItemEdit = menu.findItem(R.id.itemEdit);
        if (mItemEdit != null)
            mItemEdit.setVisible(true);

        MenuItem mItemRemove = menu.findItem(R.id.itemActionRemove);
        if (mItemRemove != null){
            // The lookup returns a Boolean that is unboxed in the if.
            Boolean CantDeleteItem = config.GetCantDeleteRecord("AccountingItem");
            if(CantDeleteItem)
                mItemRemove.setVisible(false);
            else
                mItemRemove.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("TEAMGRAM", "fAccountingDetail onOptionsItemSelected fired. item.getItemId():" + item.getItemId());

        switch (item.getItemId()) {
            case R.id.itemEdit:
                Log.d("TEAMGRAM", "fAccountingDetail onOptionsItemSelected itemEdit fired. itemEdit():" + item.getItemId());
                // Edit does nothing until the item has loaded, but the item still counts as
                // handled.
                if(accountingDetail != null) {
                    // Types 4 and 2 are switched to their return forms, 5 and 3, on the stored
                    // model before opening the editor, the same mapping the return link uses.
                    if((accountingDetail.TransactionType == 4)
                        || (accountingDetail.TransactionType == 2)){

                        if(accountingDetail.TransactionType == 4)
                            accountingDetail.TransactionType = 5;
                        else if(accountingDetail.TransactionType == 2)
                            accountingDetail.TransactionType = 3;

                    }

                    fAccountingCreate fDetail = new fAccountingCreate();
                    Bundle bundle = new Bundle();
                    // currentSelectedDomain already follows any domain switch made in
                    // onCreateView, so it equals the saved domain here.
                    bundle.putString("selectedDomainOfId", currentSelectedDomain);
                    // The key accountingId is used here, where the return link uses returnOfId.
                    bundle.putInt("accountingId", id);

                    bundle.putInt("nt_entityId", nt_entityId);
                    bundle.putString("nt_entityType", nt_entityType);
                    // This passes the field that RunTask set from the loaded model, not the mapped
                    // TransactionType above.
                    bundle.putInt("nt_accounting_transactionType", nt_accounting_transactionType);
                    bundle.putBoolean("nt_bIsOwn", nt_bIsOwn);
                    bundle.putString("nt_Name", nt_Name);
                    bundle.putString("nt_entityType", nt_entityType);
                    bundle.putString("nt_Position", nt_Position);

                    bundle.putString("nt_CompanyName", nt_CompanyName);
                    bundle.putInt("nt_CompanyId", nt_CompanyId);
                    bundle.putString("nt_ProfilePictureFileKey", nt_ProfilePictureFileKey);
                    bundle.putBoolean("nt_contact_notemployed", nt_contact_notemployed);
                    bundle.putBoolean("nt_company_notavaliable", nt_company_notavaliable);
                    bundle.putBoolean("nt_company_isFavorite", nt_company_isFavorite);
                    bundle.putBoolean("nt_contact_isFavorite", nt_contact_isFavorite);
                    bundle.putString("nt_company_tradingName", nt_company_tradingName);
                    bundle.putString("nt_jsonReadersIdToString", nt_jsonReadersIdToString);
                    bundle.putString("nt_jsonWritersIdToString", nt_jsonWritersIdToString);
                    bundle.putString("redirectTo", "fAccountingDetail");
                    fDetail.setArguments(bundle);

                    // The edit screen goes on the back stack so back returns to this detail.
                    FragmentTransaction tx = getFragmentManager().beginTransaction();
                    tx.replace(R.id.content_frame, fDetail, "accountingEdit");
                    tx.addToBackStack(null);
                    tx.commitAllowingStateLoss();
                }

                return true;
            case R.id.itemActionRemove:
                Log.d("TEAMGRAM", "fAccountingDetail onOptionsItemSelected itemSave fired. itemActionRemove():" + item.getItemId());

                // The id is copied into a local that deleteAccounting captures in its listener.
                int accountingId = id;
                deleteAccounting(accountingId);
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * deleteAccounting builds the completion listener first, then shows a Yes/No dialog;
     * TaskAccountingDelete runs only on Yes. On success it opens the related company or contact on
     * its accounting tab.
     */
    private void deleteAccounting(final int accountingId) {
        TaskAccountingDelete.AsyncListenerDeleteAccounting asyncListenerDeleteAccounting = new TaskAccountingDelete.AsyncListenerDeleteAccounting() {
            @Override
            public void onComplete(Boolean result) {
                Log.d("TEAMGRAM", "fAccountingDetail asyncListenerDeleteAccounting onComplete - result:" + result);


                // A failed delete leaves this screen as it is, with no message.
                if(!result){

                }else{
                    // Navigation is skipped if the fragment has been removed while the delete was
                    // running.
                    if(isAdded()){
                        FragmentManager manager = getFragmentManager();
                        if(manager == null && isAdded())
                            manager = getActivity().getSupportFragmentManager();

                        if(manager != null){
                           // "Company", "Parties" and "Party" open the company detail on its
                           // accounting tab; "Contact", "Individuals" and "Individual" open the
                           // contact detail the same way. Any other type leaves this screen in
                           // place.
                           if(nt_entityType.equals("Company")
                                   || nt_entityType.equals("Parties")
                                   || nt_entityType.equals("Party")){
                               fCompanyDetail fDetail = new fCompanyDetail();
                               Bundle bundle = new Bundle();
                               bundle.putInt("id", nt_entityId);
                               bundle.putString("selectedDomainOfId", config.SelectedDomain());
                               bundle.putString("selectedTab", "accounting");
                               fDetail.setArguments(bundle);
                               // This detail screen is pushed on the back stack;
                               // commitAllowingStateLoss lets it run even if the state was already
                               // saved when the task finished.
                               manager.beginTransaction().replace(R.id.content_frame, fDetail).addToBackStack(null).commitAllowingStateLoss();
                           }

                            if(nt_entityType.equals("Contact")
                                    || nt_entityType.equals("Individuals")
                                    || nt_entityType.equals("Individual")){
                                fContactDetail fDetail = new fContactDetail();
                                Bundle bundle = new Bundle();
                                bundle.putInt("id", nt_entityId);
                                bundle.putString("selectedDomainOfId", config.SelectedDomain());
                                bundle.putString("selectedTab", "accounting");
                                fDetail.setArguments(bundle);
                                manager.beginTransaction().replace(R.id.content_frame, fDetail).addToBackStack(null).commitAllowingStateLoss();
                            }
                        }
                    }
                }
            }
        };
        // The dialog texts come from the stored activity. The task is built only inside the Yes
        // handler, so dismissing the dialog sends nothing.
        new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.accounting_deletetitle)).setMessage(activity.getString(R.string.accounting_deletemessage))
                .setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // This uses getActivity() rather than the activity field to give
                                // the delete task its context.
                                new TaskAccountingDelete(asyncListenerDeleteAccounting, getActivity(), accountingId).execute();
                            }
                        }
                ).setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel closes the dialog without running the delete.
                        dialog.cancel();
                    }
                }
        ).show();
    }

}
