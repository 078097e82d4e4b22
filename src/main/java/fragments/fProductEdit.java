/*
 * A product edit form: it fills its fields from the product JSON passed in its arguments, collects
 * the user's changes, and runs TaskProductEdit to save them. Section price rights are read in
 * onAttach, and the domain settings are read in onCreateView; together they decide which price,
 * VAT and inventory widgets are shown. Custom-field rows are built by CustomFieldDataCreateHelper,
 * and their view tags are saved in onSaveInstanceState and read back in onCreateView. Camera,
 * gallery and barcode results come back through onActivityResult and onRequestPermissionsResult,
 * which hand them to the same helper. When the save task completes, the listener built in onAttach
 * replaces the form with a new fProducts.
 */
package fragments;

import activities.BarcodeCaptureActivity;

import adapters.KeyValueSpinnerAdapter;
import adapters.MyAdapterSpinnerPrice;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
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
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import asynctasks.TaskProductEdit;

import com.syvivik.ContactsCompletionView;
import com.syvivik.ExpandableHeightGridView;
import com.syvivik.GridAdapter;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.Constants;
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
import models.ModelCustomFieldDataEditVo;
import models.ModelCustomFieldDataValueAttachment;
import models.ModelCustomFieldDatas;
import models.ModelProduct;
import models.ModelRelationChips;
import models.ModelScheduledRequestsMetadata;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;
import models.ModelSpinnerKeyValue;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Most of the form's state lives in fields, because setRetainInstance keeps this instance across
 * activity recreation while its views are rebuilt in onCreateView.
 */
public class fProductEdit extends BaseFragment {

    /**
     * Captured in onAttach and used as the Context for adapters, dialogs, permission checks and
     * helper calls. Every use therefore needs onAttach to have run first.
     */
    private Activity activity;
    /**
     * Product id read from the "id" argument. It is used as the analytics label and is the id
     * handed to TaskProductEdit on save.
     */
    private int id;
    /**
     * Parsed from the "jsonProductDetail" argument. When it is null, nothing is prefilled and the
     * custom-field, security and saved-state blocks of onCreateView are skipped.
     */
    private ModelProduct productDetail;
    /**
     * Raw JSON from the arguments. It defaults to an empty string when the key is missing, which
     * Gson turns into a null productDetail rather than an error.
     */
    private String jsonProductDetail;

    private EditText et_brand;
    private EditText et_model;
    private EditText et_description;
    private EditText et_price_selling;
    private EditText et_price_purchase;
    private EditText et_details;
    private EditText et_sku;
    private TextView tv_scancode;
    private Spinner sp_currency_selling;
    private Spinner sp_currency_purchase;
    private EditText et_unit;
    private Spinner sp_availability;
    private Spinner sp_usesinventory;
    private EditText et_criticalinventory;
    private EditText et_vat;
    private TextView tv_productcategory;
    private Spinner sp_productcategory;

    /**
     * Created in onAttach and passed to every TaskProductEdit that saveProduct starts, so the
     * completion callback always navigates away from this form.
     */
    public TaskProductEdit.AsyncListenerProductEdit asyncListenerProductEdit;

    /**
     * True only when the stored metadata lists at least one category. saveProduct reads the
     * category spinner only when this is true and otherwise sends category id 0.
     */
    private boolean hasCategory;
    /**
     * Filled in onAttach for the "Products" section. onCreateView uses it for visibility and
     * saveProduct uses it to decide whether prices are read at all.
     */
    private Boolean hasSectionPriceRight;
    /**
     * Purchase-price right for the "Products" section. It only controls whether the purchase
     * price, its currency spinner and its label are shown and prefilled.
     */
    private Boolean hasSectionPurchasePriceRight;

    private ImageView iv_addfilefromcamera;
    private ImageView iv_profilePicProduct;
    private ImageView iv_addpicture;

    /**
     * Set to true only when the user confirms deleting the shown picture. It is sent to
     * TaskProductEdit together with an empty image path.
     */
    private Boolean clearProfilePhoto = false;

    /**
     * Root of the inflated layout. onSaveInstanceState and onPause use it after onCreateView, so
     * it must not be cleared while the fragment is alive.
     */
    private View view;

    /**
     * Container that holds the custom-field rows. It is assigned only when productDetail is
     * non-null, and the save and activity-result helpers all read it.
     */
    private LinearLayout ll_customFields;

    /**
     * Points to productDetail.CustomFieldDatas only when the product has custom fields. While it
     * is null, the save and restore loops over custom fields are skipped.
     */
    private List<ModelCustomFieldDatas> productCustomFieldDatas;

    /**
     * Camera capture holder shared with the custom-field helpers. Its CameraFilePath is stored
     * under "cameraFilePath" so a capture can survive activity recreation.
     */
    private ModelCameraFile modelCameraFileCustomFields;
    /**
     * Camera capture holder for the product picture. Its path is stored under "cameraFilePathPP"
     * and read back in onCreateView to redraw the preview.
     */
    private ModelCameraFile modelCameraFileProfilePic;



    /**
     * Tags edited through TagManagement.showTags and joined with commas in saveProduct. It is
     * seeded from productDetail.Tags each time onCreateView runs with a product.
     */
    private ArrayList<ModelRelationChips> relationChipsTags = new ArrayList<>();

    /**
     * Editor and reader lists filled by SecurityRightsHelper.populateSecurityRights, edited in its
     * dialog and passed unchanged to TaskProductEdit.
     */
    final ModelSecurityRights modelSecurityRightsEditors = new ModelSecurityRights();
    final ModelSecurityRights modelSecurityRightsReaders = new ModelSecurityRights();

    /**
     * Only OwnerId is set, copied from the product owner when rights are editable. The task
     * receives this holder in every case.
     */
    final ModelSecurityRightsOwner modelSecurityRightsOwner = new ModelSecurityRightsOwner();
    /**
     * Copied from productDetail.CanEditSharingRights. It stays false when there is no product,
     * which hides the sharing-rights controls.
     */
    Boolean canEditSharingRights = false;


    //<editor-fold desc="Base methods">

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Calls the base lifecycle first, then retains the instance so fields such as the camera
        // holders and tag list outlive a configuration change.
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // Without this call the options menu callbacks below would not be invoked for this
        // fragment, and the Tags and Save items would never appear.
        setHasOptionsMenu(true);

        if (true) {
            Log.d("CRMAPP", "fProductEdit onCreate fired");
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        if (true) {
            Log.d("CRMAPP", "fProductEdit onStart fired");
        }
    }
    @Override
    public void onResume() {
        if (true) {
            Log.d("CRMAPP", "fProductEdit onResume fired");
        }
        super.onResume();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (true) {
            Log.d("CRMAPP", "fProductEdit onDestroy fired");
        }
        // Asks TagManagement to drop its text-changed listener when the fragment is destroyed.
        TagManagement.removeTextChangedListener();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (true) {
            Log.d("CRMAPP", "fProductEdit onActivityCreated fired");
        }
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (true) {
            Log.d("CRMAPP", "fProductEdit onSaveInstanceState fired");

            // Creates an empty holder when none exists, so the putString below can read
            // CameraFilePath without dereferencing null. The stored value is then null.
            if (modelCameraFileProfilePic == null) {
                Log.w("CRMAPP", "fProductEdit onSaveInstanceState - modelCameraFileProfilePic == null ??");
                modelCameraFileProfilePic = new ModelCameraFile();
            };

            Log.w("CRMAPP", "fProductEdit onSaveInstanceState - cameraFilePathPP:" + modelCameraFileProfilePic.CameraFilePath);

            // Both camera keys are always written, possibly with null values. onCreateView treats
            // a null read-back as "no capture in progress".
            outState.putString("cameraFilePathPP", modelCameraFileProfilePic.CameraFilePath);

            if (modelCameraFileCustomFields == null) {
                Log.w("CRMAPP", "fProductEdit onSaveInstanceState - modelCameraFileCustomFields == null ??");
                modelCameraFileCustomFields = new ModelCameraFile();
            };

            Log.w("CRMAPP", "fProductEdit onSaveInstanceState - CameraFilePath:" + modelCameraFileCustomFields.CameraFilePath);

            outState.putString("cameraFilePath", modelCameraFileCustomFields.CameraFilePath);


            // Each custom-field widget is found by its CustomFieldId as a view id, and its tag
            // (not its visible text) is stored under that id as a string key. For example, field
            // 42 with tag "x" is saved as "42" -> "x". Widgets with a null tag are not written.
            if (productCustomFieldDatas != null) {
                if (true) {
                    Log.d("CRMAPP", "fProductEdit onSaveInstanceState - saving customFields");
                }
                // store each custom field's tag under its field id
                for (ModelCustomFieldDatas customFieldData : productCustomFieldDatas) {
                    // Each type is cast to the widget class the helper built for it; the cast must
                    // match, or a ClassCastException is thrown. Types 0, 1, 2, 13 and 14 are
                    // EditTexts; 3, 4 and 9 are TextViews; 5 is a Spinner.
                    if (customFieldData.CustomFieldType == 0) {
                        EditText editTextType = (EditText) view.findViewById(customFieldData.CustomFieldId);
                        if (editTextType != null && editTextType.getTag() != null) {
                            outState.putString(String.valueOf(customFieldData.CustomFieldId), editTextType.getTag().toString());
                        }
                    } else if (customFieldData.CustomFieldType == 1) {
                        EditText editTextType = (EditText) view.findViewById(customFieldData.CustomFieldId);
                        if (editTextType != null && editTextType.getTag() != null) {
                            outState.putString(String.valueOf(customFieldData.CustomFieldId), editTextType.getTag().toString());
                        }
                    } else if (customFieldData.CustomFieldType == 2) {
                        EditText editTextType = (EditText) view.findViewById(customFieldData.CustomFieldId);
                        if (editTextType != null && editTextType.getTag() != null) {
                            outState.putString(String.valueOf(customFieldData.CustomFieldId), editTextType.getTag().toString());
                        }
                    } else if (customFieldData.CustomFieldType == 3) {
                        TextView textViewType = (TextView) view.findViewById(customFieldData.CustomFieldId);
                        if (textViewType != null && textViewType.getTag() != null) {
                            outState.putString(String.valueOf(customFieldData.CustomFieldId), textViewType.getTag().toString());
                        }
                    } else if (customFieldData.CustomFieldType == 4) {
                        TextView textViewType = (TextView) view.findViewById(customFieldData.CustomFieldId);
                        if (textViewType != null && textViewType.getTag() != null) {
                            outState.putString(String.valueOf(customFieldData.CustomFieldId), textViewType.getTag().toString());
                        }
                    } else if (customFieldData.CustomFieldType == 5) {
                        Spinner spinnerType = (Spinner) view.findViewById(customFieldData.CustomFieldId);
                        if (spinnerType != null && spinnerType.getTag() != null) {
                            outState.putString(String.valueOf(customFieldData.CustomFieldId), spinnerType.getTag().toString());
                        }
                    } else if (customFieldData.CustomFieldType == 6) {
                        if (true) {
                            Log.d("CRMAPP", "fProductEdit onSaveInstanceState - saving customFieldData.type.equals(6) - customFieldData.CustomFieldId:" + customFieldData.CustomFieldId);
                        }
                        // The grid's tag is a JSON array of attachments. onCreateView parses it
                        // back at restore time to rebuild the grid's adapter.
                        ExpandableHeightGridView gridViewAtt = (ExpandableHeightGridView) view.findViewById(customFieldData.CustomFieldId);
                        if (gridViewAtt != null && gridViewAtt.getTag() != null) {
                            if (true) {
                                Log.d("CRMAPP", "fProductEdit onSaveInstanceState - saving customFieldData.type.equals(6) - customFieldData.CustomFieldId:" + customFieldData.CustomFieldId + " - getTag:" + gridViewAtt.getTag().toString());
                            }
                            outState.putString(String.valueOf(customFieldData.CustomFieldId), gridViewAtt.getTag().toString());
                        }
                    } else if (customFieldData.CustomFieldType == 7) {
                        // Types 7, 8, 10, 11, 12, 15 and 16 all use a ContactsCompletionView and
                        // store its tag the same way.
                        ContactsCompletionView completionViewType = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                        if (completionViewType != null && completionViewType.getTag() != null) {
                            outState.putString(String.valueOf(customFieldData.CustomFieldId), completionViewType.getTag().toString());
                        }
                    } else if (customFieldData.CustomFieldType == 8) {
                        ContactsCompletionView completionViewType = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                        if (completionViewType != null && completionViewType.getTag() != null) {
                            outState.putString(String.valueOf(customFieldData.CustomFieldId), completionViewType.getTag().toString());
                        }
                    } else if (customFieldData.CustomFieldType == 9) {
                        TextView textViewType = (TextView) view.findViewById(customFieldData.CustomFieldId);
                        if (textViewType != null && textViewType.getTag() != null) {
                            outState.putString(String.valueOf(customFieldData.CustomFieldId), textViewType.getTag().toString());
                        }
                    } else if (customFieldData.CustomFieldType == 10) {
                        ContactsCompletionView completionViewType = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                        if (completionViewType != null && completionViewType.getTag() != null) {
                            outState.putString(String.valueOf(customFieldData.CustomFieldId), completionViewType.getTag().toString());
                        }
                    } else if (customFieldData.CustomFieldType == 11) {
                        ContactsCompletionView completionViewType = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                        if (completionViewType != null && completionViewType.getTag() != null) {
                            outState.putString(String.valueOf(customFieldData.CustomFieldId), completionViewType.getTag().toString());
                        }
                    } else if (customFieldData.CustomFieldType == 12) {
                        ContactsCompletionView completionViewType = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                        if (completionViewType != null && completionViewType.getTag() != null) {
                            outState.putString(String.valueOf(customFieldData.CustomFieldId), completionViewType.getTag().toString());
                        }
                    } else if (customFieldData.CustomFieldType == 13) {
                        EditText editTextType = (EditText) view.findViewById(customFieldData.CustomFieldId);
                        if (editTextType != null && editTextType.getTag() != null) {
                            outState.putString(String.valueOf(customFieldData.CustomFieldId), editTextType.getTag().toString());
                        }
                    } else if (customFieldData.CustomFieldType == 14) {
                        EditText editTextType = (EditText) view.findViewById(customFieldData.CustomFieldId);
                        if (editTextType != null && editTextType.getTag() != null) {
                            outState.putString(String.valueOf(customFieldData.CustomFieldId), editTextType.getTag().toString());
                        }
                    } else if (customFieldData.CustomFieldType == 15) {
                        ContactsCompletionView completionViewType = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                        if (completionViewType != null && completionViewType.getTag() != null) {
                            outState.putString(String.valueOf(customFieldData.CustomFieldId), completionViewType.getTag().toString());
                        }
                    } else if (customFieldData.CustomFieldType == 16) {
                        ContactsCompletionView completionViewType = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                        if (completionViewType != null && completionViewType.getTag() != null) {
                            outState.putString(String.valueOf(customFieldData.CustomFieldId), completionViewType.getTag().toString());
                        }
                    }

                }
            }

        }

        // The base class saves its own state after the custom-field keys have been added to the
        // same bundle.
        super.onSaveInstanceState(outState);
    };

    @Override
    public void onAttach( final Activity activity ) {
        if (true) {
            Log.d("CRMAPP", "fProductEdit onAttach fired");
        }
        super.onAttach( activity );
        // Stored here because the anonymous listeners and helpers below need an Activity, and
        // onAttach runs before onCreateView reads the price rights computed next.
        this.activity = activity;

        // Both rights are computed once per attach. A rights change while the fragment is attached
        // is not picked up until it attaches again.
        hasSectionPriceRight = CommonFunctions.hasSectionPriceRight(activity, "Products");
        hasSectionPurchasePriceRight = CommonFunctions.hasSectionPurchasePriceRight(activity, "Products");

        // The title string resource is passed through Html.fromHtml, so markup inside it is
        // rendered rather than shown literally.
        activity.setTitle(Html.fromHtml( getString( R.string.product_editproduct )));

        // Completion callback for the save task. It does not inspect any result; it always swaps
        // in a fresh product list.
        asyncListenerProductEdit = new TaskProductEdit.AsyncListenerProductEdit() {
            public void onComplete() {

                if (true) {
                    Log.d("CRMAPP", "fProductEdit asyncListenerProductEdit onComplete");
                }

                // Hands a new fProducts to fragmentHelpers with the tag "fProducts". The same
                // navigation is used in onCreateView when the domain does not match.
                fragmentHelpers.performNoBackStackTransaction(getFragmentManager(), "fProducts", new fProducts(), true);

            }
        };
    }
    @Override
    public void onDetach() {
        if (true) {
            Log.d("CRMAPP", "fProductEdit onDetach fired");
        }
        super.onDetach();
    }
    @Override
    public void onPause() {
        if (true) {
            Log.d("CRMAPP", "fProductEdit onPause fired");
        }
        super.onPause();

        // Hides the soft keyboard when the form loses the foreground. It uses the root view's
        // window token, so view must already be inflated.
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        // config and currentSelectedDomain are base-class fields. They are rebuilt from default
        // shared preferences each time the view is created, so they reflect the latest saved
        // settings.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( activity );
        config = new Config( prefs );
        currentSelectedDomain = config.SelectedDomain();

        if (true) {
            Log.d("CRMAPP", "fProductEdit onCreateView fired - savedInstanceState:" + savedInstanceState + " - currentSelectedDomain:" + currentSelectedDomain);
        }

        // Inflated without attaching to the container; the fragment manager adds the returned view
        // itself.
        view = inflater.inflate(R.layout.productedit, container, false);

        final TextView tv_securityRights = (TextView) view.findViewById(R.id.tv_securityrights);
        final TextView tv_securityRightsHint = (TextView) view.findViewById(R.id.tv_securityrightsHint);

        et_brand = (EditText) view.findViewById(R.id.et_brand);
        et_model = (EditText) view.findViewById(R.id.et_model);
        et_description = (EditText) view.findViewById(R.id.et_description);
        et_details = (EditText) view.findViewById(R.id.et_details);

        et_sku = (EditText) view.findViewById(R.id.et_sku);
        tv_scancode = (TextView) view.findViewById(R.id.tv_scancode);


        //selling and purchase price
        TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
        TextView tv_price_purchase = (TextView) view.findViewById(R.id.tv_price_purchase);

        et_price_selling = (EditText) view.findViewById(R.id.et_price);
        et_price_purchase = (EditText) view.findViewById(R.id.et_price_purchase);

        sp_currency_selling = (Spinner) view.findViewById(R.id.sp_currency);
        sp_currency_purchase = (Spinner) view.findViewById(R.id.sp_currency_purchase);

        sp_availability = (Spinner) view.findViewById(R.id.sp_availability);

        sp_usesinventory = (Spinner) view.findViewById(R.id.sp_usesinventory);
        et_criticalinventory = (EditText) view.findViewById(R.id.et_criticalinventory);

        TextView tv_vat = (TextView) view.findViewById(R.id.tv_vat);
        et_vat = (EditText) view.findViewById(R.id.et_vat);

        et_unit = (EditText) view.findViewById(R.id.et_unit);


        TextView tv_header_product_inventory = (TextView) view.findViewById(R.id.tv_header_product_inventory);
        TextView tv_usesinventory = (TextView) view.findViewById(R.id.tv_usesinventory);
        TextView tv_criticalinventory = (TextView) view.findViewById(R.id.tv_criticalinventory);
        tv_productcategory = (TextView) view.findViewById(R.id.tv_productcategory);
        sp_productcategory = (Spinner) view.findViewById(R.id.sp_productcategory);



        // Domain settings come from config. UsesInventory toggles the inventory header, the
        // spinner, the critical-level field and their labels together.
        ModelScheduledRequestsMetadata.Domain configDomain = config.DomainInfo();
        Boolean usesInventory = configDomain.UsesInventory;
        if (usesInventory) {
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

        // The VAT field appears when either price right is held and the domain uses VAT. With
        // neither right, VAT stays hidden even in a VAT domain.
        if (hasSectionPriceRight || hasSectionPurchasePriceRight) {
            Boolean usesVAT = configDomain.UsesVat;
            if (usesVAT) {
                tv_vat.setVisibility(View.VISIBLE);
                et_vat.setVisibility(View.VISIBLE);
            } else {
                tv_vat.setVisibility(View.GONE);
                et_vat.setVisibility(View.GONE);
            }
        } else {
            tv_vat.setVisibility(View.GONE);
            et_vat.setVisibility(View.GONE);
        }
        
        
        // In VAT domains the selling price label switches to the VAT-exclusive wording, so the
        // entered price is read as net.
        if (hasSectionPriceRight) {
            Boolean usesVAT = configDomain.UsesVat;
            if (usesVAT) {
                tv_price.setText(R.string.product_add_price_vatexclusive);
            } else {
                tv_price.setText(R.string.product_add_price);
            }

            tv_price.setVisibility(View.VISIBLE);
            et_price_selling.setVisibility(View.VISIBLE);
            sp_currency_selling.setVisibility(View.VISIBLE);

            // The spinner is backed by CurrencyLookup.getList(). CurrencyLookup.getIndexOfName is
            // later used as a position in this spinner, and saveProduct casts the selected item to
            // Currency.
            MyAdapterSpinnerPrice adapterSpinnerPrice = new MyAdapterSpinnerPrice(activity, CurrencyLookup.getList());
            sp_currency_selling.setAdapter(adapterSpinnerPrice);
            sp_currency_selling.setPadding(2, 1, 0, 1);

        } else {
            tv_price.setVisibility(View.GONE);
            et_price_selling.setVisibility(View.GONE);
            sp_currency_selling.setVisibility(View.GONE);
        }


        if (hasSectionPurchasePriceRight) {
            Boolean usesVAT = configDomain.UsesVat;
            if (usesVAT) {
                tv_price_purchase.setText(R.string.product_add_price_purchase_vatexclusive);
            } else {
                tv_price_purchase.setText(R.string.product_add_price_purchase);
            }

            tv_price_purchase.setVisibility(View.VISIBLE);
            et_price_purchase.setVisibility(View.VISIBLE);
            sp_currency_purchase.setVisibility(View.VISIBLE);

            MyAdapterSpinnerPrice adapterSpinnerPrice = new MyAdapterSpinnerPrice(activity, CurrencyLookup.getList());
            sp_currency_purchase.setAdapter(adapterSpinnerPrice);
            sp_currency_purchase.setPadding( 2, 1, 0, 1 );
        } else {
            tv_price_purchase.setVisibility(View.GONE);
            et_price_purchase.setVisibility(View.GONE);
            sp_currency_purchase.setVisibility(View.GONE);
        }

        // Tapping the scan label opens the barcode scanner. Its result is handled in
        // onActivityResult under the SKU request code.
        tv_scancode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // launch barcode activity.
                Intent intent = new Intent(activity, BarcodeCaptureActivity.class);

                // Extras read by BarcodeCaptureActivity: autofocus on, flash off.
                intent.putExtra("AutoFocus", true);
                intent.putExtra("UseFlash", false);

                // Started from the fragment, so the result is delivered to this fragment's
                // onActivityResult rather than only to the activity.
                startActivityForResult(intent, Constants.RC_BARCODE_CAPTURE_PRODUCTSKU);
            }
        });


        // One Gson instance parses both the metadata and the product JSON. Dates must match the
        // pattern without a time zone suffix.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

        //category
        ModelScheduledRequestsMetadata modelScheduledRequestsMetadata;
        List<ModelSpinnerKeyValue> listCategories = new ArrayList<>();
        // The category list comes from the cached metadata JSON in config. If that JSON is
        // missing, the parse yields null and the next line throws.
        modelScheduledRequestsMetadata = gson.fromJson(config.ScheduledRequestsMetadata(), ModelScheduledRequestsMetadata.class);
        if (modelScheduledRequestsMetadata.Categories != null && modelScheduledRequestsMetadata.Categories.size() > 0) {
            // Position 0 is a "choose" placeholder with key 0. Saving with the placeholder
            // selected therefore sends category id 0, the same value used when there are no
            // categories.
            listCategories.add(new ModelSpinnerKeyValue(0, getString(R.string.choose)));
            for (ModelScheduledRequestsMetadata.Category category : modelScheduledRequestsMetadata.Categories) {
                // GetSpacer(category.Level) prefixes each name, so the flat list shows the
                // category hierarchy by indentation.
                listCategories.add(new ModelSpinnerKeyValue(category.Id, CommonFunctions.GetSpacer(category.Level) + category.Name));
            }

            KeyValueSpinnerAdapter keyValueSpinnerAdapterCategory = new KeyValueSpinnerAdapter(activity, listCategories);
            sp_productcategory.setAdapter(keyValueSpinnerAdapterCategory);
            sp_productcategory.setPadding(2, 1, 0, 1);

            // Records that the spinner has a KeyValueSpinnerAdapter. Both the prefill of
            // productDetail.Category and saveProduct depend on that adapter.
            hasCategory = true;

        } else {
            tv_productcategory.setVisibility(View.GONE);
            sp_productcategory.setVisibility(View.GONE);

            hasCategory = false;
        }

        // On each category selection the unit field is recomputed. A category with its own
        // measurement unit forces that unit and locks the field; otherwise the product's own unit
        // (or empty) is shown and stays editable.
        sp_productcategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ModelSpinnerKeyValue spinnerValue = (ModelSpinnerKeyValue)sp_productcategory.getSelectedItem();
                // Looks up the unit configured for the selected key. The placeholder's key 0 goes
                // through the same lookup.
                Measurement measurement = config.GetCategoryMeasurement(spinnerValue.getKeyId());

                if (measurement != null && !TextUtils.isEmpty(measurement.MeasurementUnit)) {
                    et_unit.setText(measurement.MeasurementUnit);
                    et_unit.setEnabled(false);
                } else {
                    // productDetail is read at selection time, so once the product has been parsed
                    // its own unit is the fallback for categories without a unit.
                    if (productDetail != null && !TextUtils.isEmpty(productDetail.Unit)) {
                        et_unit.setText(productDetail.Unit);
                        et_unit.setEnabled(true);
                    } else {
                        et_unit.setText(null);
                        et_unit.setEnabled(true);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The order is part of the contract: position 0 means active and 1 means not active. The
        // prefill writes NotAvaliable as 1 or 0, and saveProduct treats item id 0 as active.
        final List<String> listAvailability = new ArrayList<>();
        listAvailability.add(0, getString(R.string.product_availability_active));
        listAvailability.add(1, getString(R.string.product_availability_notactive));

        // A plain ArrayAdapter reports an item's position as its id, which is why saveProduct can
        // compare getSelectedItemId() with 0.
        ArrayAdapter adapterAvailability = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, listAvailability);
        adapterAvailability.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_availability.setAdapter(adapterAvailability);
        sp_availability.setPadding(2, 1, 0, 1);


        // Position 0 is yes and 1 is no, mirrored by NoInventory ? 1 : 0 in the prefill and by the
        // id check in saveProduct.
        final List<String> listUsesInventory = new ArrayList<>();
        listUsesInventory.add(0, getString(R.string.product_usesinventory_yes));
        listUsesInventory.add(1, getString(R.string.product_usesinventory_no));

        ArrayAdapter adapterUsesInventory = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, listUsesInventory);
        adapterUsesInventory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_usesinventory.setAdapter(adapterUsesInventory);
        sp_usesinventory.setPadding(2, 1, 0, 1);


        // Lets the keyboard action on the details field save directly, without the menu.
        et_details.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // By operator precedence this reads (event present and ENTER) or IME_ACTION_DONE.
                // Either an Enter key event or the Done action triggers a save.
                if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    saveProduct();

                }

                // Returning false leaves the action unconsumed, so the system's default editor
                // handling still runs after the save starts.
                return false;
            }
        });


        iv_addfilefromcamera = (ImageView) view.findViewById(R.id.iv_addfilefromcamera);
        iv_addpicture = (ImageView) view.findViewById(R.id.iv_addpicture);
        iv_profilePicProduct = (ImageView) view.findViewById(R.id.profilePicProduct);

        // Tapping the picture offers deletion only while a picture is shown, which is when the
        // view's tag is non-null (a loaded URL or a chosen image).
        iv_profilePicProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iv_profilePicProduct.getTag() != null) {
                    new AlertDialog.Builder(activity)
                            .setTitle(activity.getString(R.string.delete_photo))
                            .setMessage(activity.getString(R.string.delete_photo_approve))
                            .setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // Clearing the tag makes saveProduct send an empty image path.
                                    // The placeholder silhouette replaces the image on screen.
                                    iv_profilePicProduct.setTag(null);
                                    iv_profilePicProduct.setImageResource(R.drawable.silhouette_product);

                                    // Sent with the save so the task can remove the stored
                                    // picture. Cancelling the dialog leaves this flag unchanged.
                                    clearProfilePhoto = true;
                                }
                            })
                            .setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                }
            }
        });
        iv_addpicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Picking from the gallery needs write-storage permission. Without it, a request
                // is made with code 6, the same code the chooser below uses.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    if (true) {
                        Log.d("CRMAPP", "fProductEdit onCreateView  hasWRITE_EXTERNAL_STORAGE: Denied");
                    }

                    CustomFieldDataCreateHelper.requestPermission_WRITE_EXTERNAL_STORAGE(activity, fProductEdit.this, 6);
                } else {
                    if (true) {
                        Log.d("CRMAPP", "fProductEdit onCreateView  hasWRITE_EXTERNAL_STORAGE: Granted");
                    }

                    // Opens a chooser for any image type. The result reaches onActivityResult and
                    // is handled by onActivityResultProfilePic.
                    CustomFieldDataCreateHelper.choosePictureIntent(fProductEdit.this, "image/*", getString(R.string.note_choosepicture), 6);
                }
            }
        });
        iv_addfilefromcamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // permissionsNeeded holds the short names of permissions for which addPermission
                // returned false; permissionsList is filled inside addPermission and holds what is
                // actually requested.
                List<String> permissionsNeeded = new ArrayList<String>();

                final List<String> permissionsList = new ArrayList<String>();
                if (!CustomFieldDataCreateHelper.addPermission(activity, fProductEdit.this, permissionsList, Manifest.permission.CAMERA))
                    permissionsNeeded.add("CAMERA");
                if (!CustomFieldDataCreateHelper.addPermission(activity, fProductEdit.this, permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    permissionsNeeded.add("WRITE_EXTERNAL_STORAGE");

                if (true) {
                    Log.d("CRMAPP", "fProductEdit onCreateView  permissionsList.size(): " + permissionsList.size());
                }
                if (true) {
                    Log.d("CRMAPP", "fProductEdit onCreateView  permissionsNeeded.size(): " + permissionsNeeded.size());
                }

                // With nothing left to request, the camera is launched directly. Otherwise
                // permissions are requested, either straight away or behind a snackbar.
                if (permissionsList.size() > 0) {
                    if (permissionsNeeded.size() > 0) {
                        // Need Rationale
                        String message = "You need to grant access to " + permissionsNeeded.get(0);
                        for (int i = 1; i < permissionsNeeded.size(); i++)
                            message = message + ", " + permissionsNeeded.get(i);

                        if (true) {
                            Log.d("CRMAPP", "fProductEdit onCreateView  message: " + message);
                        }

                        KeyboardHelper.hideKeyboard(getActivity());
                        // An indefinite snackbar stays until tapped. Its OK action makes the
                        // actual request, and the return below stops the direct request from also
                        // firing.
                        Snackbar snackbar = Snackbar
                                .make(getView(), R.string.requestpermission_camera, Snackbar.LENGTH_INDEFINITE)
                                .setAction(R.string.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Uses the fragment's requestPermissions so the answer
                                        // comes back to this fragment's onRequestPermissionsResult
                                        // with code 5.
                                        requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 5);
                                    }
                                });

                        snackbar.show();
                        return;
                    }
                    // Reached when permissions are missing but addPermission returned true for
                    // each of them, so no snackbar is shown first.
                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 5);
                } else {
                    // The holder can still be null here if no product was parsed, since
                    // onCreateView only creates it inside the product branch.
                    if (modelCameraFileProfilePic == null) {
                        modelCameraFileProfilePic = new ModelCameraFile();
                    }
                    // Code 5 is the same code used for the permission request, and the picture
                    // path is recorded in modelCameraFileProfilePic for the result handler.
                    CustomFieldDataCreateHelper.takePictureIntent(activity, fProductEdit.this, 5, modelCameraFileProfilePic);
                }
            }
        });


        Bundle bundle = getArguments();
        // The arguments bundle is required; a fragment created without arguments fails here.
        id = bundle.getInt("id");
        if (true) {
            Log.d("CRMAPP", "fProductEdit onCreateView - id: " + id);
        }

        // The domain the product belongs to, defaulting to an empty string. Any mismatch with the
        // selected domain sends the user back to the product list.
        String selectedDomainOfId = CommonFunctions.getBundleString(bundle, "selectedDomainOfId", "selectedDomainOfId", "");
        if (!selectedDomainOfId.equals(currentSelectedDomain)) {
            if (true) {
                Log.d("CRMAPP", "fProductEdit onCreateView - selectedDomainOfId: " + selectedDomainOfId + " != currentDomain: " +currentSelectedDomain+" changing domain");
            }

            fragmentHelpers.performNoBackStackTransaction(getFragmentManager(), "fProducts", new fProducts(), true);

        }

        // Analytics event: the category is this class's simple name, the action is the selected
        // domain, and the label is the product id.
        MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                .setCategory(getClass().getSimpleName())
                .setAction(currentSelectedDomain)
                .setLabel(String.valueOf(id))
                .build());


        // The empty default makes Gson return null instead of throwing when no JSON was passed.
        jsonProductDetail = bundle.getString("jsonProductDetail", "");

        productDetail = gson.fromJson(jsonProductDetail, ModelProduct.class);
        if (productDetail == null) {
            //do nothing
        } else {

            canEditSharingRights = productDetail.CanEditSharingRights;

            ll_customFields = (LinearLayout) view.findViewById(R.id.ll_customFields);
            // Fresh camera holders for this view. A path saved before recreation replaces them
            // further down, in the savedInstanceState block.
            modelCameraFileCustomFields = new ModelCameraFile();
            modelCameraFileProfilePic = new ModelCameraFile();
            if (productDetail.CustomFieldDatas != null) {

                productCustomFieldDatas = productDetail.CustomFieldDatas;
                // Builds the custom-field rows with view ids equal to each CustomFieldId. The
                // restore loop below and onSaveInstanceState find widgets by those ids, so this
                // must run first.
                CustomFieldDataCreateHelper.showCustomFieldDataRows(activity, this, ll_customFields, modelCameraFileCustomFields, null, productDetail.CustomFieldDatas, false, null);
            }

            String title = "";
            if (productDetail.Brand != null && !productDetail.Brand.isEmpty()) {
                title += productDetail.Brand;
            }
            if (productDetail.ProdModel != null && !productDetail.ProdModel.isEmpty() && !title.isEmpty()) {
                title += " " + productDetail.ProdModel;
            } else if (productDetail.ProdModel != null && !productDetail.ProdModel.isEmpty() && title.isEmpty()) {
                title += productDetail.ProdModel;
            }


            if (productDetail.Description != null && !productDetail.Description.isEmpty() && !title.isEmpty()) {
                title += productDetail.Description;
            } else if (productDetail.Description != null && !productDetail.Description.isEmpty() && title.isEmpty()) {
                title += productDetail.Description;
            }
            // Brand, model and description are copied as-is. A null value leaves the field empty.
            et_brand.setText(productDetail.Brand);
            et_model.setText(productDetail.ProdModel);
            et_description.setText(productDetail.Description);

            if (true) {
                Log.d("CRMAPP", "String.valueOf(modelEditProduct.Price):" + productDetail.Price);
            }
            if (true) {
                Log.d("CRMAPP", "(modelEditProduct.Price):" + productDetail.Price);
            }



            // setSelection with animate true selects the category's position in the adapter. The
            // spinner then reports it through the item-selected listener, which may replace the
            // unit set further down.
            if (productDetail.Category != null) {
                KeyValueSpinnerAdapter keyValueSpinnerAdapter = (KeyValueSpinnerAdapter) sp_productcategory.getAdapter();
                sp_productcategory.setSelection(keyValueSpinnerAdapter.getIndexByKeyId(productDetail.Category.Id), true);
            }

            // Selling price and currency are prefilled only with the selling right. Without the
            // right, those widgets stay hidden and unfilled.
            if (hasSectionPriceRight) {
                if (productDetail.Price != null) {
                    et_price_selling.setText(String.valueOf(productDetail.Price));
                } else {
                    et_price_selling.setText(null);
                }
                // A product currency name not found in CurrencyLookup gives -1. Then position 0 is
                // chosen when the selected language is "en", and position 2 otherwise.
                int currencyPosition = CurrencyLookup.getIndexOfName(productDetail.CurrencyName);
                if (currencyPosition == -1) {
                    if (config.SelectedLanguage(true).equals("en")) {
                        sp_currency_selling.setSelection(0);
                    } else {
                        sp_currency_selling.setSelection(2);
                    }
                } else {
                    sp_currency_selling.setSelection(currencyPosition);
                }
            }

            // The same prefill for purchase price and purchase currency, guarded by the purchase
            // right and using the same language-based fallback positions.
            if (hasSectionPurchasePriceRight) {
                if (productDetail.PurchasePrice != null) {
                    et_price_purchase.setText(String.valueOf(productDetail.PurchasePrice));
                } else {
                    et_price_purchase.setText(null);
                }
                int currencyPurchase = CurrencyLookup.getIndexOfName(productDetail.PurchaseCurrencyName);
                if (currencyPurchase == -1) {
                    if (config.SelectedLanguage(true).equals("en")) {
                        sp_currency_purchase.setSelection(0);
                    } else {
                        sp_currency_purchase.setSelection(2);
                    }
                } else {
                    sp_currency_purchase.setSelection(currencyPurchase);
                }
            }

            if (hasSectionPriceRight || hasSectionPurchasePriceRight) {
                Boolean usesVAT = configDomain.UsesVat;
                // VAT is prefilled only when the domain uses VAT and the product has a value;
                // otherwise the field keeps whatever it had.
                if (usesVAT && productDetail.Vat != null) {
                    et_vat.setText(String.valueOf(productDetail.Vat));
                }
            }

            String detailString = productDetail.Details;
            if (detailString != null) {
                // Stored details use HTML line breaks. Only the exact forms "<br>" and "<br/>"
                // become newlines; for example, "a<br>b<br/>c" becomes "a\nb\nc". Other tags are
                // left in the text.
                detailString = detailString.replace("<br>", "\n");
                detailString = detailString.replace("<br/>", "\n");
            }
            et_details.setText(detailString);

            // A product measurement with a unit locks the unit field to that unit. Otherwise the
            // product's free-text Unit is shown and stays editable.
            if (productDetail.Measurement != null && !productDetail.Measurement.MeasurementUnit.isEmpty()) {
                et_unit.setText(productDetail.Measurement.MeasurementUnit);
                et_unit.setEnabled(false);
            } else {
                et_unit.setText(productDetail.Unit);
                et_unit.setEnabled(true);
            }

            et_sku.setText(productDetail.Sku);

            // A true NotAvaliable selects position 1 (not active); false selects position 0
            // (active).
            sp_availability.setSelection(productDetail.NotAvaliable ? 1 : 0);

            // A true NoInventory selects position 1 (no); false selects position 0 (yes).
            sp_usesinventory.setSelection(productDetail.NoInventory ? 1 : 0);

            if (productDetail.CriticalInventory != null) {
                et_criticalinventory.setText(String.valueOf(productDetail.CriticalInventory));
            }
            
            if (relationChipsTags == null) {
                relationChipsTags = new ArrayList<>();
            }
            // Each tag string becomes a related chip with id 0 and empty extra fields.
            // productDetail.Tags must be non-null here, or the loop throws.
            for (String t1 : productDetail.Tags) {
                ModelRelationChips relationChips = new ModelRelationChips(false, "related", 0, t1, "", "", "");
                relationChipsTags.add(relationChips);
            }

            if (productDetail.ProfilePictures != null) {
                // Builds the large profile image address from the selected domain and the product
                // id.
                String urlToLoadPP = String.format("https://api.crmservice.example/%s/Attachment/GetProfileImageWithId?id=%s&size=%s", new Object[]{config.SelectedDomain(), productDetail.Id, "large"});
                //Help determine when the profile picture has been updated.
                urlToLoadPP += "&cacheinvalidate=" + Base64.encodeToString(productDetail.ProfilePictures.Small.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);

                ImageLoader.getInstance().displayImage(urlToLoadPP, iv_profilePicProduct, MyApplication.getDisplayImageOptionsBigTimelineImage());

                // The remote URL becomes the view's tag. This enables the delete dialog, and
                // saveProduct recognises the URL by its prefix and does not re-upload it.
                iv_profilePicProduct.setTag(urlToLoadPP);
            }

            // The sharing controls are hidden when config reports that rights cannot be changed,
            // or when the product does not allow editing them. Only otherwise are owner, editors
            // and readers loaded.
            if (config.GetCantRightChange("Proposal")) {
                tv_securityRights.setVisibility(View.GONE);
                tv_securityRightsHint.setVisibility(View.GONE);
            } else if (!canEditSharingRights) {
                tv_securityRights.setVisibility(View.GONE);
                tv_securityRightsHint.setVisibility(View.GONE);
            } else {

                // Requires productDetail.Owner when rights are editable. Only the owner id is
                // copied into the holder sent on save.
                modelSecurityRightsOwner.OwnerId = productDetail.Owner.Id;

                tv_securityRightsHint.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the rights editor on the shared holders, so edits made there are
                        // exactly what saveProduct sends.
                        SecurityRightsHelper.showSecurityRights(activity, modelSecurityRightsEditors, modelSecurityRightsReaders, modelSecurityRightsOwner);


                    }
                });


                // Writers and readers are passed as JSON of their id lists. The boolean third
                // argument (true for writers, false for readers) decides which holder each list
                // fills.
                SecurityRightsHelper.populateSecurityRights(activity, gson.toJson(productDetail.WritersIdToString), true, true, modelSecurityRightsEditors, modelSecurityRightsReaders);
                SecurityRightsHelper.populateSecurityRights(activity, gson.toJson(productDetail.ReadersIdToString), false, true, modelSecurityRightsEditors, modelSecurityRightsReaders);
            }

            // Restoration runs after the product prefill, so saved tags and camera paths override
            // the values built from the product JSON.
            if (savedInstanceState != null) {
                if (true) {
                    Log.d("CRMAPP", "fProductEdit onCreateView - savedInstanceState != null");
                }

                // A saved profile-picture capture path is redrawn as the preview, with the
                // silhouette as the fallback drawable.
                String cameraFilePath = savedInstanceState.getString("cameraFilePathPP");
                if (cameraFilePath != null) {
                    if (true) {
                        Log.d("CRMAPP", "fProductEdit onCreateView - restoring from savedInstanceSate - cameraFilePathPP:" + cameraFilePath);
                    }

                    modelCameraFileProfilePic = new ModelCameraFile();
                    modelCameraFileProfilePic.CameraFilePath = cameraFilePath;
                    modelCameraFileProfilePic.CameraFile = new File(cameraFilePath);

                    String picturePath = (modelCameraFileProfilePic.CameraFile != null ? modelCameraFileProfilePic.CameraFile.getPath() : null);
                    CustomFieldDataCreateHelper.prepareSelectedPicture(picturePath, iv_profilePicProduct, R.drawable.silhouette_product);
                }


                // Only the custom-field capture path is restored here. The helper uses it when the
                // camera result arrives.
                cameraFilePath = savedInstanceState.getString("cameraFilePath");
                if (cameraFilePath != null) {
                    if (true) {
                        Log.d("CRMAPP", "fProductEdit onCreateView - restoring from savedInstanceSate - cameraFilePath:" + cameraFilePath);
                    }

                    modelCameraFileCustomFields = new ModelCameraFile();

                    modelCameraFileCustomFields.CameraFilePath = cameraFilePath;
                    modelCameraFileCustomFields.CameraFile = new File(cameraFilePath);

                }






                // Restores each widget's tag from the key written in onSaveInstanceState. A
                // missing key gives a null tag; types 3, 4 and 6 also rebuild their visible
                // content.
                if (productCustomFieldDatas != null) {
                for (ModelCustomFieldDatas customFieldData : productCustomFieldDatas) {
                    if (customFieldData.CustomFieldType == 0) {
                        EditText editTextType = (EditText) view.findViewById(customFieldData.CustomFieldId);
                        editTextType.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));
                    } else if (customFieldData.CustomFieldType == 1) {
                        EditText editTextType = (EditText) view.findViewById(customFieldData.CustomFieldId);
                        editTextType.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));

                    } else if (customFieldData.CustomFieldType == 2) {
                        EditText editTextType = (EditText) view.findViewById(customFieldData.CustomFieldId);
                        editTextType.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));

                    } else if (customFieldData.CustomFieldType == 3) {
                        TextView textViewType = (TextView) view.findViewById(customFieldData.CustomFieldId);
                        String tag = savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId));
                        textViewType.setTag(tag);
                        // The tag is parsed with Joda's ISO-style DateTime(String) constructor and
                        // shown via RelDate.DateViewer. A null or unparseable tag leaves the text
                        // empty.
                        org.joda.time.DateTime dueDate = new org.joda.time.DateTime();
                        String dueDateString = "";
                        if (tag != null) {
                            try {
                                dueDate = new org.joda.time.DateTime(tag);
                                dueDateString = RelDate.DateViewer(activity, dueDate, false, true, false, true);
                            } catch (Exception e) {
                                dueDateString = "";
                            }
                        }

                        textViewType.setText(dueDateString);
                    } else if (customFieldData.CustomFieldType == 4) {
                        TextView textViewType = (TextView) view.findViewById(customFieldData.CustomFieldId);
                        String tag = savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId));
                        textViewType.setTag(tag);
                        // Type 4 tags use the exact pattern "yyyy-MM-dd HH:mm". Any other shape
                        // throws and is caught, and the text becomes empty.
                        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");
                        org.joda.time.DateTime dueDate = new org.joda.time.DateTime();
                        String dueDateString = "";
                        if (tag != null) {
                            try {
                                dueDate = formatter.parseDateTime(tag);
                                dueDateString = RelDate.DateViewer(activity, dueDate, false, false, false, true);
                            } catch (Exception e) {
                                dueDateString = "";
                            }
                        }

                        textViewType.setText(dueDateString);
                    } else if (customFieldData.CustomFieldType == 5) {
                        Spinner spinnerType = (Spinner) view.findViewById(customFieldData.CustomFieldId);
                        spinnerType.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));

                    } else if (customFieldData.CustomFieldType == 6) {
                        ExpandableHeightGridView gridViewAtt = (ExpandableHeightGridView) view.findViewById(customFieldData.CustomFieldId);
                        gridViewAtt.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));
                        if (true) {
                            Log.d("CRMAPP", "fProductEdit onCreateView - restoring from savedInstanceSate - customFieldData.type.equals(6) - customFieldData.CustomFieldId:" + customFieldData.CustomFieldId);
                        }
                        if (true) {
                            Log.d("CRMAPP", "fProductEdit onCreateView - restoring from savedInstanceSate - customFieldData.type.equals(6) - gridViewAtt.getTag():" + gridViewAtt.getTag());
                        }

                        // A non-null tag holds the attachment array JSON saved earlier. It is
                        // parsed and given to a new GridAdapter so the thumbnails reappear after
                        // recreation.
                        if (gridViewAtt.getTag() != null) {

                            ModelCustomFieldDataValueAttachment modelCustomFieldDataValueAttachments[] = gson.fromJson(gridViewAtt.getTag().toString(), ModelCustomFieldDataValueAttachment[]  .class);
                            // Constructed with the field's Id and the grid itself, and the list is
                            // also set explicitly via setListItems before the adapter is attached.
                            GridAdapter gridAdapter = new GridAdapter(activity, true, customFieldData.Id, modelCustomFieldDataValueAttachments, gridViewAtt, 1);
                            gridAdapter.setListItems(modelCustomFieldDataValueAttachments);
                            gridViewAtt.setAdapter(gridAdapter);
                        }

                    } else if (customFieldData.CustomFieldType == 7) {
                        ContactsCompletionView completionViewType = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                        completionViewType.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));
                    } else if (customFieldData.CustomFieldType == 8) {
                        ContactsCompletionView completionViewType = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                        completionViewType.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));
                    } else if (customFieldData.CustomFieldType == 9) {
                        TextView textViewType = (TextView) view.findViewById(customFieldData.CustomFieldId);
                        textViewType.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));
                    } else if (customFieldData.CustomFieldType == 10) {
                        ContactsCompletionView completionViewType = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                        completionViewType.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));
                    } else if (customFieldData.CustomFieldType == 11) {
                        ContactsCompletionView completionViewType = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                        completionViewType.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));
                    } else if (customFieldData.CustomFieldType == 12) {
                        ContactsCompletionView completionViewType = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                        completionViewType.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));
                    } else if (customFieldData.CustomFieldType == 13) {
                        EditText editTextType = (EditText) view.findViewById(customFieldData.CustomFieldId);
                        editTextType.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));
                    } else if (customFieldData.CustomFieldType == 14) {
                        EditText editTextType = (EditText) view.findViewById(customFieldData.CustomFieldId);
                        editTextType.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));
                    } else if (customFieldData.CustomFieldType == 15) {
                        ContactsCompletionView completionViewType = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                        completionViewType.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));
                    } else if (customFieldData.CustomFieldType == 16) {
                        ContactsCompletionView completionViewType = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                        completionViewType.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));
                    }



                }
                }
            }
        }








        // The same root view is kept in the view field for onSaveInstanceState and onPause.
        return view;
    }
    //</editor-fold>

    //<editor-fold desc="Menu">

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, so the visibility below is applied after any item
        // changes made by the base class.
        super.onPrepareOptionsMenu(menu);
        if (true) {
            Log.d("CRMAPP", "fProductEdit onPrepareOptionsMenu fired");
        }
        //hide the search icon
        MenuItem item = menu.findItem(R.id.search);
        if (item != null) {
            item.setVisible(false);
        }
        //show the tags item
        item = menu.findItem(R.id.itemTags);
        if (item != null) {
            item.setVisible(true);
        }
        //show the save item
        item = menu.findItem(R.id.itemSave);
        if (item != null) {
            item.setVisible(true);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (true) {
            Log.d("CRMAPP", "fProductEdit onOptionsItemSelected fired. item.getItemId():" + item.getItemId());
        }
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.itemTags:
                // The list is recreated if null so TagManagement always edits the same list that
                // saveProduct later joins.
                if (relationChipsTags == null) {
                    relationChipsTags = new ArrayList<>();
                }
                TagManagement.showTags(activity, relationChipsTags);
                return true;
            case R.id.itemSave:
                // Save returns saveProduct's value, which is always true, so the item counts as
                // handled even when validation fails.
                return saveProduct();
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    //</editor-fold>

    private boolean saveProduct() {
        // Brand, model and description are trimmed, so a field holding only spaces counts as
        // empty.
        String brand = this.et_brand.getText().toString().trim();
        String model = this.et_model.getText().toString().trim();
        String description = this.et_description.getText().toString().trim();


        ArrayList<ModelCustomFieldDataEditVo>  modelCustomFieldDataEditVos = new ArrayList<ModelCustomFieldDataEditVo>();
        // Collects custom-field values into the list and returns true on failure. It runs before
        // the name check, so it runs on every save attempt.
        Boolean customFieldsFailed = CustomFieldDataCreateHelper.preparaCustomFieldDatasToSaveForEdit(activity, this.ll_customFields, productCustomFieldDatas, modelCustomFieldDataEditVos);
        // At least one of brand, model or description is required. When all three are empty, all
        // three fields show the error and no task is started.
        if (brand.isEmpty() && model.isEmpty() && description.isEmpty()) {
            this.et_brand.setError(getString(R.string.product_add_isrequired));
            this.et_model.setError(getString(R.string.product_add_isrequired));
            this.et_description.setError(getString(R.string.product_add_isrequired));
        } else if (!customFieldsFailed) {

            //Reset to defaults

            this.et_brand.setError(null);
            this.et_model.setError(null);
            this.et_description.setError(null);

            // Picks the image path to upload. An empty or null tag, or a tag starting with the API
            // prefix (the already-stored remote picture), sends "". Any other tag value is sent as
            // the path.
            String proposalImagePath = null;
            if (iv_profilePicProduct.getTag() != null && !iv_profilePicProduct.getTag().toString().isEmpty() && !iv_profilePicProduct.getTag().toString().startsWith("https://api.crmservice.example/")) {
                proposalImagePath = iv_profilePicProduct.getTag().toString();
            } else {
                proposalImagePath ="";
            }

            String detailsString = this.et_details.getText().toString();
            String SkuString = this.et_sku.getText().toString();

            // All price values start as null, and they are sent as null unless the selling right
            // branch below fills them.
            Double price_selling = null;
            Double price_purchase = null;
            Double vatAmount = null;

            Integer currencyId_selling = null;
            String currencyText_selling = null;

            Integer currencyId_purchase = null;
            String currencyText_purchase = null;

            ModelScheduledRequestsMetadata.Domain configDomain = config.DomainInfo();
            // Prices, currencies and VAT are read only when the selling price right is held;
            // without it, all of them are sent as null.
            if (hasSectionPriceRight) {
                // The currency text values are only used in the log lines. The task receives
                // currency ids.
                currencyText_selling = sp_currency_selling.getSelectedItem().toString();
                currencyText_purchase = String.valueOf(sp_currency_purchase.getSelectedItem());

                // A currency id is sent only with a non-empty price. Double.valueOf throws
                // NumberFormatException on text that is not a number, such as "1,5".
                if (!et_price_selling.getText().toString().isEmpty()) {
                    price_selling = Double.valueOf(et_price_selling.getText().toString());
                    currencyId_selling = ((Currency) sp_currency_selling.getSelectedItem()).getID();
                }

                if (true) {
                    Log.d("CRMAPP", "currencyText_selling:"+currencyText_selling+" - currencyId_selling: " + currencyId_selling + " - price_selling:"+price_selling);
                }

                if (!et_price_purchase.getText().toString().isEmpty()) {
                    price_purchase = Double.valueOf(et_price_purchase.getText().toString());
                    currencyId_purchase = ((Currency) sp_currency_purchase.getSelectedItem()).getID();
                }

                if (true) {
                    Log.d("CRMAPP", "currencyText_purchase:"+currencyText_purchase+" - currencyId_purchase: " + currencyId_purchase + " - price_purchase:"+price_purchase);
                }


                // VAT is read only in VAT domains and only when the field is non-empty; otherwise
                // vatAmount stays null.
                Boolean usesVAT = configDomain.UsesVat;
                if (usesVAT) {
                    if (!et_vat.getText().toString().isEmpty()) {
                        vatAmount = Double.valueOf(et_vat.getText().toString());
                    }
                }
            }


            // Joins the chip names with a trailing comma, then drops the last character. For
            // example, tags a and b give "a,b," and then "a,b".
            String tagList = "";
            for (ModelRelationChips item : relationChipsTags) {
                tagList += (String) item.getName() + ",";
            }
            tagList = CommonFunctions.removeLastChar(tagList);

            String unitString = this.et_unit.getText().toString().trim();
            // Item id 0 is the first spinner entry, so "active" and "yes" map to true and every
            // other position maps to false.
            Boolean isActive = (this.sp_availability.getSelectedItemId() == 0 ? true : false);
            Boolean usesInventory = (this.sp_usesinventory.getSelectedItemId() == 0 ? true : false);
            Double criticalInventory = null;
            // Critical inventory is parsed as a Double when present and otherwise sent as null.
            if (et_criticalinventory.getText() != null && !et_criticalinventory.getText().toString().isEmpty()) {
                criticalInventory = Double.valueOf(et_criticalinventory.getText().toString());
            }
            // When the domain does not use inventory, both inventory values are sent as null,
            // whatever the hidden widgets hold.
            if (!configDomain.UsesInventory) {
                usesInventory = null;
                criticalInventory = null;
            }
            // 0 is sent when there are no categories, and also when the placeholder entry is
            // selected.
            int categoryId = 0;
            if (hasCategory) {
                ModelSpinnerKeyValue modelSpinnerKeyValue = (ModelSpinnerKeyValue) this.sp_productcategory.getSelectedItem();
                categoryId = modelSpinnerKeyValue.getKeyId();
            }

            // Every collected value goes to one task, together with the security holders and the
            // custom-field list prepared above. Completion is reported to
            // asyncListenerProductEdit.
            final TaskProductEdit taskProductEdit = new TaskProductEdit(asyncListenerProductEdit, getActivity(), id,
                    brand, model,
                    description,
                    price_selling, currencyId_selling,
                    price_purchase, currencyId_purchase,
                    vatAmount,
                    detailsString, SkuString, unitString, isActive, usesInventory, criticalInventory, categoryId, tagList, proposalImagePath, clearProfilePhoto, modelSecurityRightsEditors,
                    modelSecurityRightsReaders, canEditSharingRights, modelSecurityRightsOwner, modelCustomFieldDataEditVos);
            // Starts the save asynchronously. Nothing here prevents a second save while the first
            // is still running.
            taskProductEdit.execute();
        }
        return true;
    }
    /**
     * Each permission result goes to both helpers. The custom-field helper gets the custom-field
     * capture holder and field list; the picture helper gets the picture capture holder.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (true) {
            Log.d("CRMAPP", "fProductEdit onRequestPermissionsResult requestCode:" + requestCode);
        }

        // Needs the camera holders created in onCreateView. If no product was parsed, these may be
        // null.
        CustomFieldDataCreateHelper.onRequestPermissionsResultForEdit(requestCode,permissions,grantResults, activity, this, modelCameraFileCustomFields, productCustomFieldDatas);
        CustomFieldDataCreateHelper.onRequestPermissionsResultProfilePic(requestCode,permissions,grantResults, activity, this, modelCameraFileProfilePic);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        if (true) {
            Log.d("CRMAPP", "fProductEdit onActivityResult fired. requestCode:" + requestCode + " - resultCode:" + resultCode);
        }

        // Every activity result is offered to the custom-field, profile-picture and field-barcode
        // helpers, in that order, before the SKU scan result is checked here.
        CustomFieldDataCreateHelper.onActivityResultCustomFieldsCustomFieldsAndDatas(requestCode, resultCode, imageReturnedIntent, activity, this, ll_customFields, modelCameraFileCustomFields, null, productCustomFieldDatas, false, 1);
        CustomFieldDataCreateHelper.onActivityResultProfilePic(requestCode, resultCode, imageReturnedIntent, activity, this, modelCameraFileProfilePic, iv_profilePicProduct, R.drawable.silhouette_product);
        CustomFieldDataCreateHelper.onActivityResultCustomFieldsBarcodeReader(requestCode,resultCode,imageReturnedIntent, ll_customFields);


        // The SKU scan is the only result handled directly in this fragment. On success, the
        // scanned code's display value replaces the SKU text.
        if (requestCode == Constants.RC_BARCODE_CAPTURE_PRODUCTSKU) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (imageReturnedIntent != null) {
                    // The scanner returns the code as a Barcode parcelable under the "Barcode"
                    // extra. A success result without data is only logged.
                    Barcode barcode = imageReturnedIntent.getParcelableExtra("Barcode");
                    this.et_sku.setText(barcode.displayValue);
                }
                else Log.e("CRMAPP", "fProductCreate onActivityResult" + " requestCode:" + requestCode + " - resultCode:" + resultCode + " - barcode failed.");
            } else {
                Log.e("CRMAPP", "fProductCreate onActivityResult" + " requestCode:" + requestCode + " - resultCode:" + resultCode + " - barcode failed. errorcode: " + CommonStatusCodes.getStatusCodeString(resultCode));
            }
        }


    }

}
