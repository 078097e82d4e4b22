/*
 * Runs the screen that creates a new product. onCreateView inflates the form and decodes the
 * custom-field definitions passed in as a JSON argument. It then shows or hides the inventory,
 * VAT, price and category inputs according to the domain settings and the user's price rights, and
 * wires up the barcode, gallery, camera and security-rights controls. The save menu item may first
 * run a server duplicate check on the SKU; saveProduct then collects the values and starts
 * TaskProductAdd, whose listener (built in onAttach) reports the outcome. Custom-field values live
 * in view tags, which onSaveInstanceState copies into the bundle keyed by field id and
 * onCreateView puts back.
 */
package fragments;

import activities.BarcodeCaptureActivity;

import adapters.KeyValueSpinnerAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import asynctasks.TaskCheckDuplicates;
import asynctasks.TaskProductAdd;

import com.syvivik.ContactsCompletionView;
import com.syvivik.ExpandableHeightGridView;
import com.syvivik.GridAdapter;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.Constants;
import helpers.Crashlytics;
import helpers.Currency;
import helpers.CurrencyLookup;
import helpers.CustomFieldDataCreateHelper;
import helpers.KeyboardHelper;
import helpers.RelDate;
import helpers.SecurityRightsHelper;
import helpers.TagManagement;
import helpers.fragmentHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import models.Measurement;
import models.ModelCameraFile;
import models.ModelCheckDuplicates;
import models.ModelCreateProductResult;
import models.ModelCustomFieldDataEditVo;
import models.ModelCustomFieldDataValueAttachment;
import models.ModelCustomFields;
import models.ModelRelationChips;
import models.ModelScheduledRequestsMetadata;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;
import models.ModelSpinnerKeyValue;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Fragment for the new-product form. The config and currentSelectedDomain fields it assigns in
 * onCreateView are not declared here, so they come from BaseFragment. Several listeners read
 * config later, so they depend on onCreateView having run first.
 */
public class fProductCreate extends BaseFragment{
    // layout
    private EditText et_details,et_brand,et_model,et_description,et_price_purchase,et_price_selling,et_vat,et_sku,et_unit,et_criticalinventory;
    /**
     * Tapping this label opens barcode capture, and onActivityResult writes the scanned value into
     * et_sku.
     */
    private TextView tv_scancode;
    /**
     * The photo's file path is kept in this view's tag. A null or empty tag means no photo, and
     * saveProduct then sends an empty path. Tapping the image while a tag is set offers to remove
     * the photo.
     */
    private ImageView iv_profilePicProduct;
    /**
     * sp_usesinventory has two entries, yes at position 0 and no at position 1. The two currency
     * spinners use MyAdapterSpinnerPrice, and the category spinner gets an adapter only when the
     * metadata lists categories.
     */
    private Spinner sp_currency_selling,sp_currency_purchase,sp_usesinventory,sp_productcategory;
    private TextView tv_productcategory;
    private LinearLayout ll_customFields;
    /**
     * Set in onCreateView, and true only when at least one category exists. saveProduct reads the
     * category spinner only when this is true; otherwise it sends category id 0.
     */
    private boolean hasCategory;

    /**
     * Root of the inflated layout. Custom-field views are found through it by field id during save
     * and restore, and onPause uses its window token to hide the keyboard.
     */
    private View view;
    /**
     * Captured in onPrepareOptionsMenu, so it stays null until the menu has been prepared. It is
     * disabled while a duplicate check runs and re-enabled when that check calls back.
     */
    private MenuItem itemSave;

    /**
     * Built in onAttach and handed to every TaskProductAdd started by saveProduct. Its onComplete
     * receives the server result for the save.
     */
    public TaskProductAdd.AsyncListenerProductAdd asyncListenerProductAdd;

    /**
     * Host activity stored in onAttach. It serves as the Context for dialogs, adapters, system
     * services and helper calls.
     */
    private Activity activity;

    /**
     * Definitions decoded in onCreateView from the "jsonProductCustomFields" argument. When that
     * argument is missing or empty, Gson yields null, and every custom-field step (build, save,
     * restore, validate) is skipped.
     */
    private List<ModelCustomFields> productCustomFields;

    /**
     * Tags for the product. TagManagement.showTags gets this list, and saveProduct joins its names
     * into a comma-separated string.
     */
    private ArrayList<ModelRelationChips> relationChipsTags = new ArrayList<>();

    /**
     * Editor and reader rights start as empty models. onCreateView fills in defaults, the rights
     * dialog edits them, and saveProduct sends the same instances to the server.
     */
    final ModelSecurityRights modelSecurityRightsEditors = new ModelSecurityRights();
    final ModelSecurityRights modelSecurityRightsReaders = new ModelSecurityRights();
    /**
     * Owner rights, whose OwnerId is set to the current individual in onCreateView.
     */
    final ModelSecurityRightsOwner modelSecurityRightsOwner = new ModelSecurityRightsOwner();

    // addPhoto with camera - use 2 classes to hold the camera file data for each Add with camera icon.
    // one for profile pic of the Product and one for the camcustomfields
    private ModelCameraFile modelCameraFileProfilePic,modelCameraFileCustomFields;
    /**
     * Gallery picker for the product photo; it uses request code 6 for both the permission request
     * and the picker.
     */
    private ImageView iv_addpicture;
    /**
     * Camera capture for the product photo; it uses request code 5 for both the permission request
     * and the capture intent.
     */
    private ImageView iv_addfilefromcamera;

    /**
     * Public no-argument constructor, so the framework can re-create the fragment by reflection.
     */
    public fProductCreate(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment instance, and so its fields such as the camera models and rights models, is
        // kept across configuration changes. The view is still rebuilt, and onCreateView then
        // receives the saved bundle.
        setRetainInstance(true);
        setHasOptionsMenu(true); // gia na mporesoyme na doyme to button poy itan sto TopMenu
        Log.d("TEAMGRAM", "fProductCreate onCreate fired");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("TEAMGRAM", "fProductCreate onStart fired");
    }

    @Override
    public void onResume(){
        Log.d("TEAMGRAM", "fProductCreate onResume fired");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("TEAMGRAM", "fProductCreate onDestroy fired");
        // Tag editing is opened from this fragment through TagManagement.showTags, so the helper's
        // text listener is cleared here when the fragment is destroyed.
        TagManagement.removeTextChangedListener();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fProductCreate onActivityCreated fired");
        super.onActivityCreated(savedInstanceState);

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        EditText etContactName = (EditText) activity.findViewById(R.id.et_brand);
        // SHOW_FORCED keeps the keyboard up for the brand field until it is hidden explicitly;
        // onPause hides it again.
        imm.showSoftInput(etContactName, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Saves the two camera file paths and the tag of every custom-field view, each under
     * String.valueOf(field Id); for example, field Id 42 is stored under "42". The tag is saved
     * rather than the visible text because the tag holds the value the helpers later submit. Views
     * that are missing or have no tag are skipped, and type codes outside 0 to 16 store nothing.
     */
    public void onSaveInstanceState(Bundle bundle) {
        Log.d("TEAMGRAM", "fProductCreate onSaveInstanceState fired");
        // Creating an empty model here avoids a null dereference below. Its path may still be
        // null; putString then stores null, and the restore step skips a null path.
        if (modelCameraFileProfilePic == null) {
            Log.w("TEAMGRAM","fProductCreate onSaveInstanceState - modelCameraFileProfilePic == null ??");
            modelCameraFileProfilePic = new ModelCameraFile();
        }
        Log.w("TEAMGRAM","fProductCreate onSaveInstanceState - cameraFilePathPP:" + modelCameraFileProfilePic.CameraFilePath);
        // Read back under the same key in onCreateView to reload the photo preview after
        // re-creation.
        bundle.putString("cameraFilePathPP",modelCameraFileProfilePic.CameraFilePath);

        // Same guard for the model the custom-field helper uses for camera attachments. Its path
        // is saved separately under "cameraFilePath".
        if (modelCameraFileCustomFields == null) {
            Log.w("TEAMGRAM","fProductCreate onSaveInstanceState - modelCameraFileCustomFields == null ??");
            modelCameraFileCustomFields = new ModelCameraFile();
        }
        Log.w("TEAMGRAM","fProductCreate onSaveInstanceState - CameraFilePath:" + modelCameraFileCustomFields.CameraFilePath);
        bundle.putString("cameraFilePath",modelCameraFileCustomFields.CameraFilePath);

        // Nothing is saved per field when no definitions were decoded.
        if (productCustomFields != null) {
            Log.d("TEAMGRAM","fProductCreate onSaveInstanceState - customApplication.customFields");
            EditText et; TextView tv; Spinner sp; ContactsCompletionView list; ExpandableHeightGridView gridViewAtt;  // gia to gridview toy attachmentstable
            // Each branch repeats the same pattern: look up the view whose id equals the field Id
            // and copy its tag as a string. Only the expected view class differs by type code.
            for (ModelCustomFields customFieldData : productCustomFields) {
                if (customFieldData.Type == 0) { // Type = 0 --> Textbox (oso poy einai visible)
                    et = (EditText) view.findViewById(customFieldData.Id);

                    if (et != null) {
                        if (et.getTag() != null) {
                            bundle.putString(String.valueOf(customFieldData.Id), et.getTag().toString());
                        }
                    }
                } else if (customFieldData.Type == 1) { // Type = 1 --> Longtext
                    et = (EditText) view.findViewById(customFieldData.Id);
                    if (et != null) {
                        if (et.getTag() != null) {
                            bundle.putString(String.valueOf(customFieldData.Id), et.getTag().toString());
                        }
                    }
                } else if (customFieldData.Type == 2) { // Type = 2 --> Integer
                    et = (EditText) view.findViewById(customFieldData.Id);
                    if (et != null) {
                        if (et.getTag() != null) {
                            bundle.putString(String.valueOf(customFieldData.Id), et.getTag().toString());
                        }
                    }
                } else if (customFieldData.Type == 3) { // Type = 3 --> Date
                    tv = (TextView) view.findViewById(customFieldData.Id);
                    if (tv != null) {
                        if (tv.getTag() != null) {
                            bundle.putString(String.valueOf(customFieldData.Id), tv.getTag().toString());
                        }
                    }
                } else if (customFieldData.Type == 4) { // Type = 4 --> DateTime
                    tv = (TextView) view.findViewById(customFieldData.Id);
                    if (tv != null) {
                        if (tv.getTag() != null) {
                            bundle.putString(String.valueOf(customFieldData.Id), tv.getTag().toString());
                        }
                    }
                } else if (customFieldData.Type == 5) { // Type == 5 ---> CompoBox
                    sp = (Spinner) view.findViewById(customFieldData.Id);
                    if (sp != null) {
                        if (sp.getTag() != null) {
                            bundle.putString(String.valueOf(customFieldData.Id), sp.getTag().toString());
                        }
                    }
                } else if (customFieldData.Type == 6) { // Type == 6 --> Attachments

                    Log.d("TEAMGRAM","fProductCreate onSaveInstanceState - saving customFieldData.type.equals(6) - customFieldData.id:" + customFieldData.Id);

                    // For attachments, the tag is a JSON array of attachment records; onCreateView
                    // parses it back into ModelCustomFieldDataValueAttachment objects to rebuild
                    // the grid.
                    gridViewAtt = (ExpandableHeightGridView) view.findViewById(customFieldData.Id);
                    if (gridViewAtt != null) {
                        if (gridViewAtt.getTag() != null) {
                            Log.d("TEAMGRAM","fProductCreate onSaveInstanceState - saving customFieldData.type.equals(6) - customFieldData.id:" + customFieldData.Id + " - getTag:" + gridViewAtt.getTag().toString());
                            bundle.putString(String.valueOf(customFieldData.Id), gridViewAtt.getTag().toString());
                        }
                    }

                } else if (customFieldData.Type == 7) { // Type == 7 --> Customer (-->AutoCompleteServerMulti-->SendRefsValues
                    // Reference-style fields (types 7, 8, 10, 11, 12, 15, 16) all keep their
                    // selection in the tag of a ContactsCompletionView, so the tag string is saved
                    // unchanged.
                    list = (ContactsCompletionView) view.findViewById(customFieldData.Id);
                    if (list != null) {
                        if (list.getTag() != null) {
                            bundle.putString(String.valueOf(customFieldData.Id), list.getTag().toString());
                        }
                    }
                } else if (customFieldData.Type == 8) { // Type == 8 --> ProjectTask (--> AutoCompleteServerMulti --> SendRefsValues
                    list = (ContactsCompletionView) view.findViewById(customFieldData.Id);
                    if (list != null) {
                        if (list.getTag() != null) {
                            bundle.putString(String.valueOf(customFieldData.Id), list.getTag().toString());
                        }
                    }
                } else if (customFieldData.Type == 9) { // Type == 9 --> Boolean

                    tv = (TextView) view.findViewById(customFieldData.Id);
                    if (tv != null) {
                        if (tv.getTag() != null) {
                            bundle.putString(String.valueOf(customFieldData.Id), tv.getTag().toString());
                        }
                    }
                } else if (customFieldData.Type == 10) { // Type == 10 --> Deal (--> AutoCompleteServerMulti --> SendRefsValues
                    list = (ContactsCompletionView) view.findViewById(customFieldData.Id);
                    if (list != null) {
                        if (list.getTag() != null) {
                            bundle.putString(String.valueOf(customFieldData.Id), list.getTag().toString());
                        }
                    }
                } else if (customFieldData.Type == 11) { // Type == 11 --> Project (--> AutoCompleteServerMulti --> SendRefsValues
                    list = (ContactsCompletionView) view.findViewById(customFieldData.Id);
                    if (list != null) {
                        if (list.getTag() != null) {
                            bundle.putString(String.valueOf(customFieldData.Id), list.getTag().toString());
                        }
                    }
                } else if (customFieldData.Type == 12) { // Type == 12 --> Ticket (--> AutoCompleteServerMulti --> SendRefsValues
                    list = (ContactsCompletionView) view.findViewById(customFieldData.Id);
                    if (list != null) {
                        if (list.getTag() != null) {
                            bundle.putString(String.valueOf(customFieldData.Id), list.getTag().toString());
                        }
                    }
                } else if (customFieldData.Type == 13) { // Type = 13 --> TextBoxForm (gia to form-->webtool)
                    et = (EditText) view.findViewById(customFieldData.Id);

                    if (et != null) {
                        if (et.getTag() != null) {
                            bundle.putString(String.valueOf(customFieldData.Id), et.getTag().toString());
                        }
                    }
                } else if (customFieldData.Type == 14) { // Type = 14 --> LongTextBoxForm (gia to form-->webtool)
                    et = (EditText) view.findViewById(customFieldData.Id);
                    if (et != null) {
                        if (et.getTag() != null) {
                            bundle.putString(String.valueOf(customFieldData.Id), et.getTag().toString());
                        }
                    }
                } else if (customFieldData.Type == 15) { // Type == 15 --> Contact
                    list = (ContactsCompletionView) view.findViewById(customFieldData.Id);
                    if (list != null) {
                        if (list.getTag() != null) {
                            bundle.putString(String.valueOf(customFieldData.Id), list.getTag().toString());
                        }
                    }
                } else if (customFieldData.Type == 16) { // Type == 16 --> ProductMulti
                    list = (ContactsCompletionView) view.findViewById(customFieldData.Id);
                    if (list != null) {
                        if (list.getTag() != null) {
                            bundle.putString(String.valueOf(customFieldData.Id), list.getTag().toString());
                        }
                    }
                }
            }

        }
        // The superclass call comes last, after this fragment's own keys are in the bundle.
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d("TEAMGRAM", "fProductCreate onAttach fired");
        super.onAttach(activity);
        this.activity = activity;
        // The title string goes through Html.fromHtml so any markup in the resource is rendered
        // rather than shown as text.
        activity.setTitle(Html.fromHtml(this.getString(R.string.product_newproduct)));

        asyncListenerProductAdd = new TaskProductAdd.AsyncListenerProductAdd() {
            @Override
            public void onComplete(ModelCreateProductResult createProductResult) {
                Log.d("TEAMGRAM", "fProductCreate asyncListenerProductAdd onComplete");
                // On success, a confirmation is shown and the form is replaced by the product list
                // without adding to the back stack, so Back does not return to the submitted form.
                if ((createProductResult != null) && (createProductResult.Result)) {
                    Snackbar.make(getView(), getString(R.string.product_saved), Snackbar.LENGTH_LONG).show();

                    fProducts fragment2 = new fProducts();
                    fragmentHelpers.performNoBackStackTransaction(getFragmentManager(), "fProducts", fragment2,true);
                }

                // Failures are split by MessageCode: 0 gives a generic not-saved message,
                // EntityLimitExceeded gives an analytics event plus an upgrade dialog, and any
                // other code gives a server-error message. A null result matches neither branch,
                // so nothing is shown.
                if ((createProductResult != null) && (!createProductResult.Result)) {
                    Log.d("TEAMGRAM","fProductCreate asyncListenerProductAdd onComplete - createProductResult.MessageCode:" + createProductResult.MessageCode);
                    if (createProductResult.MessageCode == 0) {
                        Snackbar.make(getView(), getString(R.string.product_notsaved), Snackbar.LENGTH_LONG).show();
                    }else if (createProductResult.MessageCode == CommonFunctions.ExceptionTypes.EntityLimitExceeded.getValue()) {

                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                        final Config config = new Config(prefs);
                        // The limit event is logged under category "LimitException", with the
                        // selected domain as action and a fixed label.
                        MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory("LimitException").setAction(config.SelectedDomain()).setLabel("ProductEntityLimitExceeded").build());
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.gopremium)
                                .setMessage(R.string.product_entity_limit_exceeded)
                                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                        }

                                    }
                                }).show();
                    } else {
                        // The keyboard is hidden first so the snackbar is not covered by it.
                        KeyboardHelper.hideKeyboard(getActivity());
                        Snackbar.make(getView(), getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        };
    }


    @Override
    public void onDetach() {
        Log.d("TEAMGRAM", "fProductCreate onDetach fired");
        super.onDetach();
    }

    @Override
    public void onPause() {
        // The keyboard opened in onActivityCreated is hidden when the screen pauses.
        Log.d("TEAMGRAM", "fProductCreate onPause fired");

        super.onPause();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Relies on view having been set by onCreateView, because its window token is needed to
        // dismiss the input method.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Assigns the inherited config and domain. The category listener, the duplicate-check path
        // and saveProduct all read config later.
        config = new Config(prefs);
        currentSelectedDomain = config.SelectedDomain();

        Log.d("TEAMGRAM", "fProductCreate onCreateView fired - savedInstanceState:" + savedInstanceState + " - config.SelectedDomain:" + config.SelectedDomain());

        Tracker mTracker = MyApplication.getGaTracker();
        // Sends one analytics event per view creation, using the fragment's simple class name as
        // category and the domain as action.
        mTracker.send(new HitBuilders.EventBuilder().setCategory(this.getClass().getSimpleName()).setAction(currentSelectedDomain).setLabel("").build());

        view = inflater.inflate(R.layout.productadd, container, false);

        ll_customFields = (LinearLayout) view.findViewById(R.id.ll_customFields);

        final Bundle b = getArguments();
        // getArguments() must not be null here. A missing key returns "", which Gson turns into
        // null, and that leaves productCustomFields null.
        String jsonProductCustomFields = b.getString("jsonProductCustomFields", "");

        GsonBuilder gsonb = new GsonBuilder();
        // Date-valued members in the JSON must use this pattern, with no time zone part.
        gsonb.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Gson gson = gsonb.create();

        productCustomFields = gson.fromJson(jsonProductCustomFields,
                new TypeToken<List<ModelCustomFields>>() {
                }.getType());

        // Price rights for the "Products" section decide further down whether the selling and
        // purchase rows are visible. A hidden row stays empty, so saveProduct sends null for that
        // price and its currency.
        Boolean canSeeSellingPrice = CommonFunctions.hasSectionPriceRight(activity,"Products");
        Boolean canSeePurchasePrice = CommonFunctions.hasSectionPurchasePriceRight(activity,"Products");

        TextView tv_securityrights = (TextView) view.findViewById(R.id.tv_securityrights);
        TextView tv_securityrightsHint = (TextView) view.findViewById(R.id.tv_securityrightsHint);

        et_brand = (EditText) view.findViewById(R.id.et_brand);
        et_model = (EditText) view.findViewById(R.id.et_model);
        et_description = (EditText) view.findViewById(R.id.et_description);
        TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
        TextView tv_price_purchase = (TextView) view.findViewById(R.id.tv_price_purchase);
        et_price_selling = (EditText) view.findViewById(R.id.et_price);
        et_price_purchase = (EditText) view.findViewById(R.id.et_price_purchase);
        RelativeLayout rl_price_purchase = (RelativeLayout) view.findViewById(R.id.rl_price_purchase);
        RelativeLayout rl_price_selling = (RelativeLayout) view.findViewById(R.id.rl_price_selling);
        et_details = (EditText) view.findViewById(R.id.et_details);
        et_sku = (EditText) view.findViewById(R.id.et_sku);
        tv_scancode = (TextView) view.findViewById(R.id.tv_scancode);

        sp_currency_selling = (Spinner) view.findViewById(R.id.sp_currency);
        sp_currency_purchase = (Spinner) view.findViewById(R.id.sp_currency_purchase);

        TextView tv_vat = (TextView) view.findViewById(R.id.tv_vat);
        et_vat = (EditText) view.findViewById(R.id.et_vat);

        et_unit = (EditText) view.findViewById(R.id.et_unit);
        sp_usesinventory = (Spinner) view.findViewById(R.id.sp_usesinventory);
        et_criticalinventory = (EditText) view.findViewById(R.id.et_criticalinventory);
        tv_productcategory = (TextView) view.findViewById(R.id.tv_productcategory);
        sp_productcategory = (Spinner) view.findViewById(R.id.sp_productcategory);

        TextView tv_header_product_inventory = (TextView) view.findViewById(R.id.tv_header_product_inventory);
        TextView tv_usesinventory = (TextView) view.findViewById(R.id.tv_usesinventory);
        TextView tv_criticalinventory = (TextView) view.findViewById(R.id.tv_criticalinventory);

        // spinner usesinventory
        List<String> spinnerArrayUsesInventory =  new ArrayList<String>();
        // Order matters: ArrayAdapter item ids equal positions, so saveProduct treats selected
        // item id 0 as "yes" and id 1 as "no".
        spinnerArrayUsesInventory.add(0, getString(R.string.product_usesinventory_yes));
        spinnerArrayUsesInventory.add(1, getString(R.string.product_usesinventory_no));

        ArrayAdapter<String> adapterUsesInventory = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, spinnerArrayUsesInventory);
        adapterUsesInventory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_usesinventory.setAdapter(adapterUsesInventory);
        sp_usesinventory.setPadding(2,1,0,1);

        // visibility for the relative Layout items for UsesInventory
        ModelScheduledRequestsMetadata.Domain domainInfo = config.DomainInfo();

        // When the domain does not use inventory, the header, labels and inputs are hidden, and
        // saveProduct also nulls both inventory values. Hidden inputs therefore never reach the
        // server.
        if (Boolean.valueOf(domainInfo.UsesInventory)) {
            tv_header_product_inventory.setVisibility(View.VISIBLE);
            tv_usesinventory.setVisibility(View.VISIBLE);
            tv_criticalinventory.setVisibility(View.VISIBLE);
            sp_usesinventory.setVisibility(View.VISIBLE);
            et_criticalinventory.setVisibility(View.VISIBLE);
        } else {
            tv_header_product_inventory.setVisibility(View.GONE);
            tv_usesinventory.setVisibility(View.GONE);
            tv_criticalinventory.setVisibility(View.GONE);
            sp_usesinventory.setVisibility(View.GONE);
            et_criticalinventory.setVisibility(View.GONE);
        }

        // With VAT enabled, the price labels switch to VAT-exclusive wording and the VAT input
        // appears. The domain default is filled in only when it is present and above zero, so a
        // default of 0 leaves the field empty.
        if (Boolean.valueOf(domainInfo.UsesVat)) {
            tv_price.setText(R.string.product_add_price_vatexclusive);
            tv_price_purchase.setText(R.string.product_add_price_purchase_vatexclusive);
            tv_vat.setVisibility(View.VISIBLE);
            et_vat.setVisibility(View.VISIBLE);
            if (domainInfo.DefaultVat != null) {
                if (domainInfo.DefaultVat > 0) {
                    et_vat.setText(String.valueOf(domainInfo.DefaultVat));
                }
            }
        } else {
            tv_price.setText(R.string.product_add_price);
            tv_price_purchase.setText(R.string.product_add_price_purchase);
            tv_vat.setVisibility(View.GONE);
            et_vat.setVisibility(View.GONE);
        }

        // Opens the barcode scanner with autofocus on and flash off. The result comes back with
        // RC_BARCODE_CAPTURE_PRODUCTSKU and is handled at the end of onActivityResult.
        tv_scancode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(activity,BarcodeCaptureActivity.class);
                intent.putExtra("AutoFocus",true);
                intent.putExtra("UseFlash",false);
                startActivityForResult(intent, Constants.RC_BARCODE_CAPTURE_PRODUCTSKU);

            }
        });

        if (canSeeSellingPrice) {
            tv_price.setVisibility(View.VISIBLE);
            rl_price_selling.setVisibility(View.VISIBLE);
        }else{
            tv_price.setVisibility(View.GONE);
            rl_price_selling.setVisibility(View.GONE);
        }

        if (canSeePurchasePrice) {
            tv_price_purchase.setVisibility(View.VISIBLE);
            rl_price_purchase.setVisibility(View.VISIBLE);
        }else{
            tv_price_purchase.setVisibility(View.GONE);
            rl_price_purchase.setVisibility(View.GONE);
        }

        // product categories spinner - sp_productcategory
        List<ModelSpinnerKeyValue> listCategories =  new ArrayList<ModelSpinnerKeyValue>();
        // Categories come from the scheduled-requests metadata stored in config, decoded with the
        // same Gson instance.
        ModelScheduledRequestsMetadata screqts = gson.fromJson(config.ScheduledRequestsMetadata(), ModelScheduledRequestsMetadata.class);

        // A "choose" entry with key 0 comes first, so leaving the spinner untouched sends 0, the
        // same as when no categories exist. Each name is prefixed by GetSpacer(Level) so nested
        // categories appear indented under their parents.
        if ((screqts.Categories != null) &&(screqts.Categories.size()>0)) {
            listCategories.add(new ModelSpinnerKeyValue(0,getString(R.string.choose)));
            for (ModelScheduledRequestsMetadata.Category category : screqts.Categories) {
                listCategories.add(new ModelSpinnerKeyValue(category.Id,CommonFunctions.GetSpacer(category.Level) + category.Name));
            }

            // The cast holds because listCategories was created as an ArrayList just above.
            KeyValueSpinnerAdapter adapterCategories = new KeyValueSpinnerAdapter(activity, (ArrayList<ModelSpinnerKeyValue>) listCategories);

            sp_productcategory.setAdapter(adapterCategories);
            sp_productcategory.setPadding(2,1,0,1);
            hasCategory = true;
        }else{
            // With no categories, the label and spinner are hidden and no adapter is set, so the
            // selection listener below never fires.
            tv_productcategory.setVisibility(View.GONE);
            sp_productcategory.setVisibility(View.GONE);
            hasCategory = false;
        }

        // Ties the unit field to the chosen category. The listener also fires for the initial
        // selection once the spinner is laid out, which puts the unit field into the state that
        // matches the "choose" entry.
        sp_productcategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                int selectedItemId = ((ModelSpinnerKeyValue) sp_productcategory.getSelectedItem()).getKeyId();

                // When the chosen category defines a measurement unit, the unit is filled in and
                // locked; for example, a category with unit "kg" writes "kg" and disables editing.
                Measurement categoryMeasurement = config.GetCategoryMeasurement(selectedItemId);
                if ((categoryMeasurement != null) && (!TextUtils.isEmpty(categoryMeasurement.MeasurementUnit))) {
                    et_unit.setText(categoryMeasurement.MeasurementUnit);
                    et_unit.setEnabled(false);
                }else {
                    // Choosing a category without a unit, or the "choose" entry, clears and
                    // unlocks the field, so a locked unit from an earlier choice does not linger.
                    et_unit.setText(null);
                    et_unit.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Do nothing.
            }
        });

        // adding currency options to the Selling currency spinner
        MyAdapterSpinnerPrice adapterCurrencySelling = new MyAdapterSpinnerPrice(activity,CurrencyLookup.getList());
        // The selling currency spinner starts on the domain currency when CurrencyLookup finds its
        // name.
        sp_currency_selling.setAdapter(adapterCurrencySelling);
        sp_currency_selling.setPadding(2, 1, 0, 1);

        int index = CurrencyLookup.getIndexOfName(config.DomainCurrency());
        // When the name is not found (index -1), the fallback is position 0 if the selected
        // language is "en" and position 2 otherwise.
        if (index == -1) {
            if (config.SelectedLanguage(true).equals("en")) {
                sp_currency_selling.setSelection(0);
            }else{
                sp_currency_selling.setSelection(2);
            }
        }else {
            sp_currency_selling.setSelection(index);
        }

        // adding currency options to the Purchase/cost currency spinner
        MyAdapterSpinnerPrice adapterCurrencyPurchase = new MyAdapterSpinnerPrice(activity,CurrencyLookup.getList());
        sp_currency_purchase.setAdapter(adapterCurrencyPurchase);
        sp_currency_purchase.setPadding(2, 1, 0, 1);
        // The same index is reused, so both currency spinners start on the same entry.
        if (index  == -1) {
            if (config.SelectedLanguage(true).equals("en")) {
                sp_currency_purchase.setSelection(0);
            }else{
                sp_currency_purchase.setSelection(2);
            }
        }else {
            sp_currency_purchase.setSelection(index);
        }

        // The keyboard action on the details field calls saveProduct directly. This path skips the
        // SKU duplicate check that the save menu item runs.
        et_details.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // return false lets the editor carry on with its default action after saving. A
                // hardware Enter can send both down and up events, and only the down event starts a save.
                if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    saveProduct();
                }
                return false;
            }
        });

        iv_addfilefromcamera = (ImageView) view.findViewById(R.id.iv_addfilefromcamera);
        iv_addpicture = (ImageView) view.findViewById(R.id.iv_addpicture);
        iv_profilePicProduct = (ImageView) view.findViewById(R.id.profilePicProduct);

        // Clicks on the photo do something only when a photo has been set. Confirming removal
        // clears the tag, so saveProduct sends an empty path, and restores the placeholder image.
        iv_profilePicProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (iv_profilePicProduct.getTag() != null) {

                    new AlertDialog.Builder(activity)
                            .setTitle(activity.getString(R.string.delete_photo))
                            .setMessage(activity.getString(R.string.delete_photo_approve))
                            .setPositiveButton(activity.getString(R.string.yes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichDialog) {
                                            iv_profilePicProduct.setTag(null);
                                            iv_profilePicProduct.setImageResource(R.drawable.silhouette_product);
                                        }
                                    }).setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();
                }
            }
        });

        // Without WRITE_EXTERNAL_STORAGE, the helper asks for it with request code 6; otherwise it
        // opens an image picker with code 6. Both outcomes come back through
        // onRequestPermissionsResult and onActivityResult, which pass every code to the helpers.
        iv_addpicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Log.d("TEAMGRAM","fProductCreate onCreateView  hasWRITE_EXTERNAL_STORAGE: Denied");
                    CustomFieldDataCreateHelper.requestPermission_WRITE_EXTERNAL_STORAGE(activity,fProductCreate.this,6);
                } else {
                    Log.d("TEAMGRAM","fProductCreate onCreateView  hasWRITE_EXTERNAL_STORAGE: Granted");
                    CustomFieldDataCreateHelper.choosePictureIntent(fProductCreate.this, "image/*",getString(R.string.note_choosepicture),6);
                }
            }
        });

        // Checks the camera and storage permissions. permissionsNeeded gets a readable name each
        // time addPermission returns false, while the helper itself fills permissionsList. The
        // three outcomes are: prompt then request, request directly, or take the picture.
        iv_addfilefromcamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                List<String> permissionsNeeded = new ArrayList<String>();

                final List<String> permissionsList = new ArrayList<String>();
                if (!CustomFieldDataCreateHelper.addPermission(activity,fProductCreate.this,permissionsList, android.Manifest.permission.CAMERA))
                    permissionsNeeded.add("CAMERA");
                if (!CustomFieldDataCreateHelper.addPermission(activity,fProductCreate.this,permissionsList, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    permissionsNeeded.add("WRITE_EXTERNAL_STORAGE");

                Log.d("TEAMGRAM","fProductCreate onCreateView  permissionsList.size(): " + permissionsList.size());
                Log.d("TEAMGRAM","fProductCreate onCreateView  permissionsNeeded.size(): " + permissionsNeeded.size());

                // Only a non-empty permissionsList triggers a request. A non-empty
                // permissionsNeeded adds the explanation step first, and the return below stops
                // the capture from starting in that case.
                if (permissionsList.size() > 0) {
                    if (permissionsNeeded.size() > 0) {
                        // Need Rationale
                        String message = "You need to grant access to " + permissionsNeeded.get(0);
                        for (int i = 1; i < permissionsNeeded.size(); i++) {
                            message = message + ", " + permissionsNeeded.get(i);
                        }
                        Log.d("TEAMGRAM","fProductCreate onCreateView  message: " + message);

                        KeyboardHelper.hideKeyboard(getActivity());
                        // The indefinite snackbar is skipped when the activity is finishing, and
                        // its OK action is what actually requests the permissions with code 5.
                        if (!getActivity().isFinishing()) {
                            Snackbar.make(getView(), R.string.requestpermission_camera,
                                    Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 5);
                                }
                            }).show();
                        }

                        return;
                    }
                    // Requests the permissions straight away when permissionsList holds some but
                    // no explanation names were collected.
                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 5);

                } else {
                    Log.d("TEAMGRAM", "fProductCreate onCreateView CustomFieldDataCreateHelper.takePictureIntent called with modelCameraFileProfilePic:" + String.valueOf(modelCameraFileProfilePic));
                    // Each capture starts a fresh model for the helper to fill with the target
                    // file. onSaveInstanceState stores its path so the preview can be reloaded
                    // after re-creation.
                    modelCameraFileProfilePic = new ModelCameraFile();
                    CustomFieldDataCreateHelper.takePictureIntent(activity, fProductCreate.this, 5, modelCameraFileProfilePic);
                    Log.d("TEAMGRAM","fProductCreate onCreateView CustomFieldDataCreateHelper.takePictureIntent finished with modelCameraFileProfilePic:" + String.valueOf(modelCameraFileProfilePic));
                }
            }
        });

        // Set current user as Owner
        modelSecurityRightsOwner.OwnerId = config.CurrentIndividual().Id;

        // securityRights
        tv_securityrightsHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SecurityRightsHelper.showSecurityRights(activity,modelSecurityRightsEditors,modelSecurityRightsReaders,modelSecurityRightsOwner);
            }
        });


        // Two calls, differing only in the boolean flag, fill the "Product" default rights into
        // the editor and reader models before any user edit.
        SecurityRightsHelper.populateDefaultSecurityRights(activity, true, "Product", modelSecurityRightsEditors, modelSecurityRightsReaders);
        SecurityRightsHelper.populateDefaultSecurityRights(activity, false, "Product", modelSecurityRightsEditors, modelSecurityRightsReaders);

        // When rights may not be changed, the rights controls are hidden; the defaults filled in
        // above are still sent.
        if (config.GetCantRightChange("Product")) {
            tv_securityrights.setVisibility(View.GONE);
            tv_securityrightsHint.setVisibility(View.GONE);
        }else {
            tv_securityrights.setVisibility(View.VISIBLE);
            tv_securityrightsHint.setVisibility(View.VISIBLE);
        }

        // The custom-field camera model is created fresh each time the view is built, then passed
        // to the helper that builds the rows inside ll_customFields.
        if (productCustomFields != null) {
            // CustomapplicationFields
            modelCameraFileCustomFields = new ModelCameraFile();
            CustomFieldDataCreateHelper.showCustomFieldDataRows(activity,this, ll_customFields, modelCameraFileCustomFields, productCustomFields,null,true,null);
        }

        // fill fields from savedInstanceState
        if (savedInstanceState != null) {
            Log.d("TEAMGRAM","fProductCreate onCreateView - savedInstanceState != null");
            EditText et; TextView tv; Spinner sp; ContactsCompletionView list; ExpandableHeightGridView gridViewAtt;

            //-------------ProfilePicsSection-------------//
            String cameraFilePathPP = savedInstanceState.getString("cameraFilePathPP");
            // A saved path replaces the photo model and reloads the preview, with the placeholder
            // image as fallback.
            if (cameraFilePathPP != null) {
                Log.d("TEAMGRAM", "fProductCreate onCreateView - restoring from savedInstanceSate - cameraFilePathPP:" + cameraFilePathPP);
                modelCameraFileProfilePic = new ModelCameraFile();
                modelCameraFileProfilePic.CameraFilePath = cameraFilePathPP;
                modelCameraFileProfilePic.CameraFile = new File(cameraFilePathPP);

                CustomFieldDataCreateHelper.prepareSelectedPicture(modelCameraFileProfilePic.CameraFile != null ? modelCameraFileProfilePic.CameraFile.getPath() : null, iv_profilePicProduct, R.drawable.silhouette_product);
            }
            //-------------CustomApplicationFieldsSection------------//
            String cameraFilePath = savedInstanceState.getString("cameraFilePath");
            if (cameraFilePath != null) {
                Log.d("TEAMGRAM","fProductCreate onCreateView - restoring from savedInstanceSate - cameraFilePath:" + cameraFilePath);
                // The model can be null here when no custom fields were decoded, since the build
                // step above then never created it.
                if (modelCameraFileCustomFields == null) {
                    modelCameraFileCustomFields = new ModelCameraFile();
                }
                modelCameraFileCustomFields.CameraFilePath = cameraFilePath;
                modelCameraFileCustomFields.CameraFile = new File(cameraFilePath);
            }

            // Unlike the save loop, this loop does not null-check the views. It relies on the
            // helper having created a view whose id equals each field's Id.
            if (productCustomFields != null) {
                for (ModelCustomFields customFieldData : productCustomFields) {

                    if (customFieldData.Type == 0) { // Type = 0 --> Textbox (oso poy einai visible)
                        et = (EditText) view.findViewById(customFieldData.Id);
                        et.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));

                    } else if (customFieldData.Type == 1) { // Type = 1 --> Longtext
                        et = (EditText) view.findViewById(customFieldData.Id);
                        et.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                    } else if (customFieldData.Type == 2) { // Type = 2 --> Integer
                        et = (EditText) view.findViewById(customFieldData.Id);
                        et.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                    } else if (customFieldData.Type == 3) { // Type = 3 --> Date
                        tv = (TextView) view.findViewById(customFieldData.Id);
                        // Date tags are parsed as ISO text by Joda's DateTime(String) and shown
                        // through RelDate.DateViewer. A null tag, or one that fails to parse,
                        // leaves the text empty while the tag keeps the raw string.
                        String dtstring = savedInstanceState.getString(String.valueOf(customFieldData.Id));
                        tv.setTag(dtstring);

                        DateTime dateTimeMoment = new DateTime();
                        String localDateFormatted = "";
                        if (dtstring != null) {
                            try {
                                dateTimeMoment =  new DateTime(dtstring);
                                localDateFormatted = RelDate.DateViewer(activity, dateTimeMoment, false, true, false, true);
                            }
                            catch(Exception ex){

                            }
                        }
                        tv.setText(localDateFormatted);
                    } else if (customFieldData.Type == 4) { // Type = 4 --> Datetime
                        tv = (TextView) view.findViewById(customFieldData.Id);
                        String dtstring = savedInstanceState.getString(String.valueOf(customFieldData.Id));
                        tv.setTag(dtstring);

                        // DateTime tags are expected in the pattern yyyy-MM-dd HH:mm. Text that
                        // does not fit throws, is caught, and leaves the displayed text empty.
                        DateTimeFormatter dt_formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");
                        DateTime dateTimeMoment = new DateTime();
                        String localDateFormatted = "";
                        if (dtstring != null) {
                            try {
                                dateTimeMoment = (DateTime) dt_formatter.parseDateTime(dtstring);
                                localDateFormatted = RelDate.DateViewer(activity, dateTimeMoment, false, false, false, true);
                            }
                            catch(Exception ex){

                            }
                        }
                        tv.setText(localDateFormatted);

                    } else if (customFieldData.Type == 5) { // Type == 5 CompoBox
                        sp = (Spinner) view.findViewById(customFieldData.Id);
                        sp.setTag( savedInstanceState.getString(String.valueOf(customFieldData.Id)));

                    } else if (customFieldData.Type == 6) { // Type == 6 --> Attachments

                        Log.d("TEAMGRAM","fProductCreate onCreateView - restoring from savedInstanceSate - customFieldData.type.equals(6) - customFieldData.id:" + customFieldData.Id);
                        gridViewAtt = (ExpandableHeightGridView) view.findViewById(customFieldData.Id);
                        gridViewAtt.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                        Log.d("TEAMGRAM","fProductCreate onCreateView - restoring from savedInstanceSate - customFieldData.type.equals(6) - gridViewAtt.getTag():" + gridViewAtt.getTag());
                        // The attachments grid is rebuilt from the JSON tag: the array is decoded
                        // and a new GridAdapter is set on the grid. Without a tag, the grid keeps
                        // whatever the helper gave it.
                        if (gridViewAtt.getTag() != null) {
                            ModelCustomFieldDataValueAttachment[] attachmentsStored = gson.fromJson(gridViewAtt.getTag().toString(), ModelCustomFieldDataValueAttachment[].class);

                            final GridAdapter adapter = new GridAdapter(activity, true, customFieldData.Id, attachmentsStored, gridViewAtt, 1);
                            adapter.setListItems(attachmentsStored);
                            gridViewAtt.setAdapter(adapter);
                        }
                    } else if (customFieldData.Type == 7) { // Type == 7 --> Customer
                        list = (ContactsCompletionView) view.findViewById(customFieldData.Id);
                        list.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                    } else if (customFieldData.Type == 8) { // Type == 8 --> ProjectTask
                        list = (ContactsCompletionView) view.findViewById(customFieldData.Id);
                        list.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                    } else if (customFieldData.Type == 9) { // Type == 9 --> Boolean
                        tv = (TextView) view.findViewById(customFieldData.Id);
                        tv.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                    } else if (customFieldData.Type == 10) { // Type == 10 --> Deal
                        list = (ContactsCompletionView) view.findViewById(customFieldData.Id);
                        list.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                    } else if (customFieldData.Type == 11) { // Type == 11 --> Project
                        list = (ContactsCompletionView) view.findViewById(customFieldData.Id);
                        list.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                    } else if (customFieldData.Type == 12) { // Type == 12 --> Ticket
                        list = (ContactsCompletionView) view.findViewById(customFieldData.Id);
                        list.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                    } else if (customFieldData.Type == 13) { // Type = 13 --> TextBoxForm (gia to form-->webtool)
                        et = (EditText) view.findViewById(customFieldData.Id);
                        et.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                    } else if (customFieldData.Type == 14) { // Type = 14 --> LongTextBoxForm (gia to form-->webtool)
                        et = (EditText) view.findViewById(customFieldData.Id);
                        et.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                    } else if (customFieldData.Type == 15) { // Type == 15 --> Contact
                        list = (ContactsCompletionView) view.findViewById(customFieldData.Id);
                        list.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                    }
                    else if (customFieldData.Type == 16) { // Type == 16 --> ProductMulti
                        list = (ContactsCompletionView) view.findViewById(customFieldData.Id);
                        list.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                    }
                }
            }
        }

        // Returning the same view stored in the field keeps view, ll_customFields and the widget
        // fields pointing at the live layout.
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Log.d("TEAMGRAM", "fProductCreate onPrepareOptionsMenu fired");

        // se epomeno fragment, dn thelo na emfanizei search button sto menu
        MenuItem item = menu.findItem(R.id.search);
        if (item != null) {
            item.setVisible(false);
        }

        // tags
        MenuItem item_tags = menu.findItem(R.id.itemTags);
        if (item_tags != null) {
            item_tags.setVisible(true); // to allazo apo false se true gia na to kanei show otan patietai to menoy
        }

        itemSave = menu.findItem(R.id.itemSave);
        if (itemSave != null) {
            itemSave.setVisible(true); // to allazo apo false se true gia na to kanei show otan patietai to menoy
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("TEAMGRAM", "fProductCreate onOptionsItemSelected fired. item.getItemId():" + item.getItemId());
        switch (item.getItemId()) {
            case R.id.itemSave:
                // when an SKU is given, check for duplicates on the server before saving

                TaskCheckDuplicates.AsyncListenerCheckDuplicates asyncListenerCheckDuplicates = new TaskCheckDuplicates.AsyncListenerCheckDuplicates() {
                    @Override
                    public void onComplete(Boolean success, ModelCheckDuplicates duplicatesFound) {
                        // Re-enabled on every callback, whatever the outcome, so the button
                        // becomes usable again once the check returns.
                        if (itemSave != null) {
                            itemSave.setEnabled(true); // enable to menu item, special gia tin periptosi poy call to webservice.
                        }
                        // When the check itself fails, saving continues without asking, and the
                        // event is logged to Crashlytics.
                        if (!success) {
                            Crashlytics.log("D", "TEAMGRAM","fProductCreate onOptionsItemSelected itemSave - hasResult:" + success + " - continuing saveProduct.");
                            saveProduct();
                            return;
                        }

                        // When duplicates are found, the user confirms: yes saves anyway, no
                        // closes the dialog and leaves the form as it is.
                        if (duplicatesFound.Result) {

                            new android.app.AlertDialog.Builder(activity)
                                    .setTitle(activity.getString(R.string.warningtitle))
                                    .setMessage(activity.getString(R.string.hasduplicateerror))
                                    .setPositiveButton(activity.getString(R.string.yes),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichDialog) {
                                                    saveProduct();
                                                }
                                            }).setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).show();

                        } else {
                            // Continue saving product
                            saveProduct();
                        }
                    }
                };

                // The SKU is not trimmed here, so an SKU of only spaces counts as non-empty and
                // triggers a check.
                String skuString = et_sku.getText().toString();

                if (!skuString.isEmpty()) {

                    Log.d("TEAMGRAM", "fProductCreate onOptionsItemSelected fired. itemSave:" + itemSave);
                    if (itemSave != null) {
                        // Disabling save while the task runs stops repeated taps from starting
                        // parallel checks.
                        itemSave.setEnabled(false);
                    }

                    TaskCheckDuplicates taskCheckDuplicates = new TaskCheckDuplicates(asyncListenerCheckDuplicates, getActivity(), "Product", skuString);
                    taskCheckDuplicates.execute();

                }else{
                    saveProduct();
                }
                return true;

            case R.id.itemTags:
                // The list is created if needed, then shared with the tag editor; saveProduct
                // joins whatever it holds at save time.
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
     * Validates, then starts the upload. At least one of brand, model or description must be
     * filled, and the custom-field helper must report no errors. Only then are prices, VAT,
     * inventory, category, tags, photo, rights and custom-field values collected and sent to
     * TaskProductAdd. Every path returns true.
     */
    private boolean saveProduct(){
        String brand = et_brand.getText().toString().trim();
        String model = et_model.getText().toString().trim();
        String description = et_description.getText().toString().trim();

        ArrayList<ModelCustomFieldDataEditVo> customFieldDataEditVos = new ArrayList<ModelCustomFieldDataEditVo>();
        // The helper fills customFieldDataEditVos and reports whether any value has errors. It
        // runs on every call, even when the required-field check below fails.
        Boolean hasErrorsInValues = CustomFieldDataCreateHelper.preparaCustomFieldDatasToSaveForCreate(activity, ll_customFields, productCustomFields, customFieldDataEditVos);

        // All three must be empty to fail; for example, only a model of "X" passes this check.
        if ((brand.isEmpty()) && (model.isEmpty()) && description.isEmpty()) {
            et_brand.setError(getString(R.string.product_add_isrequired));
            et_model.setError(getString(R.string.product_add_isrequired));
            et_description.setError(getString(R.string.product_add_isrequired));
        } else if (!hasErrorsInValues) {
            et_brand.setError(null);
            et_model.setError(null);
            et_description.setError(null);

            String profilephotopathString = "";
            // A tag that is present but empty is treated the same as no photo.
            if ((iv_profilePicProduct.getTag() != null) && (!iv_profilePicProduct.getTag().toString().isEmpty())) {
                profilephotopathString = iv_profilePicProduct.getTag().toString();
            }

            String details = et_details.getText().toString();
            String skuString = et_sku.getText().toString();

            String currencyText_selling;

            // The currency texts are read only for logging; the request sends currency ids.
            currencyText_selling = sp_currency_selling.getSelectedItem().toString();
            Integer currencyId_selling = null;
            Double price_selling = null;
            String currencyText_purchase;
            Integer currencyId_purchase = null;
            Double price_purchase = null;

            // An empty selling price sends both price and currency id as null, so a currency is
            // sent only together with a price. Text Double.valueOf cannot parse, such as "12,5",
            // marks the field and stops without saving, while "1e3" is accepted as 1000.0.
            if (!et_price_selling.getText().toString().isEmpty()) {
                try {
                    price_selling = Double.valueOf(et_price_selling.getText().toString());
                } catch (NumberFormatException e) {
                    et_price_selling.setError(getString(R.string.product_notsaved));
                    return true;
                }
                currencyId_selling = ((Currency) sp_currency_selling.getSelectedItem()).getID();
            }

            currencyText_purchase = sp_currency_purchase.getSelectedItem().toString();
            Log.d("TEAMGRAM", "currencyText_selling:" + currencyText_selling + " - currencyId_selling: " + currencyId_selling + " - price_selling:" + price_selling);

            // The purchase price pairs with its currency the same way: an empty field sends null
            // for both.
            if (!et_price_purchase.getText().toString().isEmpty()) {
                price_purchase = Double.valueOf(et_price_purchase.getText().toString());
                currencyId_purchase = ((Currency) sp_currency_purchase.getSelectedItem()).getID();
            }

            Log.d("TEAMGRAM", "currencyText_purchase:" + currencyText_purchase + " - currencyId_purchase: " + currencyId_purchase + " - price_purchase:" + price_purchase);

            // vat
            Double vatDouble = null;
            ModelScheduledRequestsMetadata.Domain domainInfo = config.DomainInfo();
            // VAT is read only when the domain uses VAT; otherwise null is sent, whatever the
            // hidden field contains.
            if (Boolean.valueOf(domainInfo.UsesVat)) {
                if (!et_vat.getText().toString().isEmpty()) {
                    vatDouble = Double.valueOf(et_vat.getText().toString());
                }
            }

            // Tags for crm
            String commatags_crm = "";
            // Chip names are joined with trailing commas and the last character is removed; for
            // example, chips "a" and "b" become "a,b," and then "a,b". With no chips, the empty
            // string goes to removeLastChar.
            for (ModelRelationChips chip : relationChipsTags) {
                commatags_crm = commatags_crm + chip.getName() + ",";
            }
            commatags_crm = CommonFunctions.removeLastChar(commatags_crm);

            // unit
            String unit = et_unit.getText().toString().trim();

            // Item id 0 is the "yes" entry built in onCreateView, so true means the product tracks
            // inventory.
            Boolean usesInventory = sp_usesinventory.getSelectedItemId() == 0;
            Double criticalinventory = null;
            // Critical inventory stays null unless the field has text, which is parsed as a
            // Double.
            if (et_criticalinventory.getText() != null) {
                if (!et_criticalinventory.getText().toString().isEmpty())
                    criticalinventory = Double.valueOf(et_criticalinventory.getText().toString());
            }

            // When the domain does not use inventory, both values are forced to null, so the
            // spinner's default "yes" is not sent.
            if(!Boolean.valueOf(domainInfo.UsesInventory)) {
                usesInventory = null;
                criticalinventory = null;
            }

            // 0 is sent when there are no categories or the "choose" entry is selected.
            int categoryId = 0; // optional

            if (hasCategory) {
                categoryId = ((ModelSpinnerKeyValue) sp_productcategory.getSelectedItem()).getKeyId();
            }

            // Order of arguments must match the TaskProductAdd constructor. The result is
            // delivered to asyncListenerProductAdd.onComplete, built in onAttach.
            TaskProductAdd taskProductAdd = new TaskProductAdd(asyncListenerProductAdd, getActivity(), brand, model, description, price_selling, currencyId_selling, price_purchase, currencyId_purchase, vatDouble, details, skuString, unit, usesInventory, criticalinventory, categoryId, commatags_crm, profilephotopathString, modelSecurityRightsEditors, modelSecurityRightsReaders, modelSecurityRightsOwner, customFieldDataEditVos);
            taskProductAdd.execute();
        }
        return true;
    }

    /**
     * Every permission result goes to both helpers. The custom-field helper gets the custom-field
     * camera model and definitions, and the profile-picture helper gets the profile camera model;
     * matching on request code is left to each helper.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        Log.d("TEAMGRAM", "fProductCreate onRequestPermissionsResult requestCode:" + requestCode);

        CustomFieldDataCreateHelper.onRequestPermissionsResultForCreate(requestCode, permissions, grantResults, activity, fProductCreate.this, modelCameraFileCustomFields, productCustomFields);
        CustomFieldDataCreateHelper.onRequestPermissionsResultProfilePic(requestCode,permissions,grantResults,activity,fProductCreate.this, modelCameraFileProfilePic);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        Log.d("TEAMGRAM", "fProductCreate onActivityResult fired. requestCode:" + requestCode + " - resultCode:" + resultCode);

        CustomFieldDataCreateHelper.onActivityResultCustomFieldsCustomFieldsAndDatas(requestCode, resultCode, intent,activity,fProductCreate.this, ll_customFields, modelCameraFileCustomFields, productCustomFields, null, true, 1);
        CustomFieldDataCreateHelper.onActivityResultProfilePic(requestCode, resultCode, intent,activity,fProductCreate.this, modelCameraFileProfilePic, iv_profilePicProduct, R.drawable.silhouette_product);
        CustomFieldDataCreateHelper.onActivityResultCustomFieldsBarcodeReader(requestCode, resultCode, intent,ll_customFields);

        if (requestCode == Constants.RC_BARCODE_CAPTURE_PRODUCTSKU) {
            // Only CommonStatusCodes.SUCCESS with an intent carrying a "Barcode" extra fills the
            // SKU, using the barcode's display value. Other result codes are logged with their
            // status name.
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (intent != null) {
                    Barcode barcode = intent.getParcelableExtra("Barcode");
                    et_sku.setText(barcode.displayValue);
                } else {
                    Log.e("TEAMGRAM", "fProductCreate onActivityResult requestCode:" + requestCode + " - resultCode:" + resultCode + " - barcode failed.");
                }
            }
            else{
                Log.e("TEAMGRAM", "fProductCreate onActivityResult requestCode:" + requestCode + " - resultCode:" + resultCode + " - barcode failed. errorcode: " + CommonStatusCodes.getStatusCodeString(resultCode));
            }
        }
    }

    /**
     * Inner, non-static adapter, so it can use the fragment's activity to create item views. The
     * selected and drop-down rows share getCustomView, so both show currency names.
     */
    public class MyAdapterSpinnerPrice extends ArrayAdapter<Currency> {

        /**
         * The same list given to the superclass; getCustomView reads the id and name for each
         * position from it.
         */
        private ArrayList<Currency> list;

        public MyAdapterSpinnerPrice(Context context, ArrayList<Currency> list) {
            // The layout resource is 0 because both view methods are overridden and never inflate
            // one.
            super(context, 0,list);

            this.list = list;
        }

        /**
         * Builds a new TextView on every call and ignores convertView. The view's id and tag are
         * both the currency id, its text is the currency name, and it uses 16 sp black text with
         * 15 px padding on every side.
         */
        public View getCustomView(final int position, View convertView, ViewGroup parent) {

            TextView tv_item = new TextView(activity);
            tv_item.setId(list.get(position).getID());
            tv_item.setText(list.get(position).getCurrencyName());
            tv_item.setTag(list.get(position).getID());
            tv_item.setTextSize(16);
            tv_item.setPadding(15,15,15,15);
            tv_item.setTextColor(Color.parseColor("#000000"));

            return tv_item;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The drop-down rows reuse the same builder as the closed spinner.
            return getCustomView(position, convertView, parent);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The closed spinner shows the same currency name as the drop-down list.
            return getCustomView(position, convertView, parent);
        }

        /**
         * Sets an error message only when the given view is a TextView; any other view is left
         * unchanged.
         */
        public void setError(View view,CharSequence error){
            if(view instanceof TextView){
                TextView tv=(TextView)view;
                tv.setError(error);
            }
        }
    }
}
