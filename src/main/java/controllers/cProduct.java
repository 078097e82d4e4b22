/*
 * Static wrappers around a CRM web API for products and their inventory entries. Each method
 * builds a new Config from the default SharedPreferences to get the domain, credentials and
 * sometimes a language. It then forms a URL, and for writes a list of form name/value pairs, sends
 * it through WebRequest.Get2 and gets a ModelResponse back. The HTTP status is then folded into a
 * few codes, and the normalized code and lockout flag go into a fresh ModelResult. Only a code
 * outside the failure set has its body parsed, either with Gson or by reading the JSON "Result"
 * field, into a single field of that ModelResult.
 */
package controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.http.FileRequestBody;
import helpers.http.NameValuePair;
import helpers.http.WebRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import models.ModelCreateProductResult;
import models.ModelCustomFieldDataEditVo;
import models.ModelEditProduct;
import models.ModelInventoryAdjustmentResult;
import models.ModelInventoryDelete;
import models.ModelInventoryOfEntity;
import models.ModelProduct;
import models.ModelResponse;
import models.ModelResult;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and there are no fields, so calls share nothing but the preferences each
 * one reads on entry, and they can be made in any order.
 */
public class cProduct {

    /**
     * Fetches one product's details in the selected language and returns them in productdetail.
     * That field is left unset whenever the normalized code marks a failure.
     */
    public static ModelResult Get(Context context, int productId) {
        Log.d("CRMAPP", "cProduct - Get fired");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(prefs);

        // The language string goes into the lang query parameter, so the server can localize the
        // detail it returns.
        String selectedLanguage = config.SelectedLanguage(true);
        String url = String.format("https://api.crm.example/%s/Products/Get?id=%s&lang=%s", config.SelectedDomain(), productId, selectedLanguage);
        ModelResponse modelResponse = new WebRequest(url, WebRequest.PostType.GET, config.Username(), config.Password()).Get2();

        // Collapses client errors so callers only need to handle 401 and 404. For example, 403 or
        // 422 becomes 404, while 401 and 404 keep their values.
        if (modelResponse.HttpCode >= 400 && modelResponse.HttpCode <= 499) {
            if (modelResponse.HttpCode != 401 && modelResponse.HttpCode != 404) {
                modelResponse.HttpCode = 404;
            }
        }

        // Every server error is reported as 500. For example, 502 and 503 both become 500.
        if (modelResponse.HttpCode >= 500 && modelResponse.HttpCode <= 599) {
            modelResponse.HttpCode = 500;
        }

        ModelResult modelResult = new ModelResult(modelResponse.HttpCode, modelResponse.IsLockedout);

        // Codes 0, 401, 404 and 500 are treated as failure and skip parsing. Any other code, such
        // as 200, has its body parsed. The range checks above must run first, so that this test
        // can catch every 4xx and 5xx code.
        if (!(modelResponse.HttpCode == 0 || modelResponse.HttpCode == 401 || modelResponse.HttpCode == 404 || modelResponse.HttpCode == 500)) {

            // The Gson instance parses timestamps written as year-month-day, a literal T, then
            // hour:minute:second, with no zone or fraction. A date in any other form in the body
            // would not match this pattern.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            // The anonymous TypeToken subclass captures ModelProduct as the target type for Gson.
            ModelProduct modelproductdetail = gson.fromJson(modelResponse.Result, new TypeToken<ModelProduct>() {
            }.getType());
            Log.d("CRMAPP", "cProduct returning.");
            modelResult.productdetail = modelproductdetail;
        }

        return modelResult;
    }

    /**
     * Reads the product from the Edit endpoint with a GET and stores the parsed ModelEditProduct
     * in producteditdetail. Unlike Get, it sends no lang parameter. Update posts to this same URL.
     */
    public static ModelResult EditGet(Context context, int productId) {
        Log.d("CRMAPP", "cProduct - EditGet fired");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(prefs);

        String url = String.format("https://api.crm.example/%s/Products/Edit?id=%s", config.SelectedDomain(), productId);
        ModelResponse modelResponse = new WebRequest(url, WebRequest.PostType.GET, config.Username(), config.Password()).Get2();

        if (modelResponse.HttpCode >= 400 && modelResponse.HttpCode <= 499) {
            if (modelResponse.HttpCode != 401 && modelResponse.HttpCode != 404) {
                modelResponse.HttpCode = 404;
            }
        }

        if (modelResponse.HttpCode >= 500 && modelResponse.HttpCode <= 599) {
            modelResponse.HttpCode = 500;
        }

        ModelResult modelResult = new ModelResult(modelResponse.HttpCode, modelResponse.IsLockedout);

        if (!(modelResponse.HttpCode == 0 || modelResponse.HttpCode == 401 || modelResponse.HttpCode == 404 || modelResponse.HttpCode == 500)) {

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            ModelEditProduct modeleditproduct = gson.fromJson(modelResponse.Result, new TypeToken<ModelEditProduct>() {
            }.getType());

            Log.d("CRMAPP", "cProduct EditGet returning.");
            modelResult.producteditdetail = modeleditproduct;
        }

        return modelResult;
    }

    /**
     * Creates a product by posting form pairs, plus an optional photo file part, to
     * Products/Create. Pairs are sent in the order they are added, and nullable values are left
     * out when null. The parsed ModelCreateProductResult is returned in createProductResult.
     */
    public static ModelResult Save(Context context, String brand, String prodModel, String description, Double price, Integer currencyId, Double purchasePrice, Integer purchaseCurrencyId,
                                   Double vat, String details, String sku,
                                   String unit, Boolean noInventory, Double criticalInventory, int categoryId, String tagList, String profilePhotoPath,
                                   ModelSecurityRights writers, ModelSecurityRights readers,
                                   ModelSecurityRightsOwner owner,
                                   List<ModelCustomFieldDataEditVo> customFields) {
        Log.d("CRMAPP", "cProduct - Save fired");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(prefs);

        List<NameValuePair> params = new ArrayList<>();
        NameValuePair nameValuePair;

        // Brand, ProdModel, Description, TagList, Unit and Details are always added, even when
        // null. What a null value becomes on the wire is left to NameValuePair and WebRequest.
        nameValuePair = new NameValuePair("Brand", brand);
        params.add(nameValuePair);

        nameValuePair = new NameValuePair("ProdModel", prodModel);
        params.add(nameValuePair);

        nameValuePair = new NameValuePair("Description", description);
        params.add(nameValuePair);

        nameValuePair = new NameValuePair("TagList", tagList);
        params.add(nameValuePair);

        nameValuePair = new NameValuePair("Unit", unit);
        params.add(nameValuePair);

        nameValuePair = new NameValuePair("CategoryId", String.valueOf(categoryId));
        params.add(nameValuePair);

        if (noInventory != null ) {
            // The flag is sent negated. For example, noInventory true is sent as
            // NoInventory=false, and a null flag sends no pair at all.
            nameValuePair = new NameValuePair("NoInventory", String.valueOf(!noInventory)); //reverse
            params.add(nameValuePair);
        }

        if (criticalInventory != null ) {
            // String.valueOf on a Double gives the same text as toString. For example, 3.0 is sent
            // as "3.0".
            nameValuePair = new NameValuePair("CriticalInventory", String.valueOf(criticalInventory));
            params.add(nameValuePair);
        }

        if (price != null ) {
            // The text comes from Double.toString, with any comma replaced by a dot. For example,
            // 12.5 is sent as Price=12.5.
            nameValuePair = new NameValuePair("Price", String.valueOf(price.toString().replace(",", ".")));
            params.add(nameValuePair);
        }

        if (currencyId != null ) {
            nameValuePair = new NameValuePair("CurrencyId", String.valueOf(currencyId.toString()));
            params.add(nameValuePair);
        }

        if (purchasePrice != null ) {
            nameValuePair = new NameValuePair("PurchasePrice", String.valueOf(purchasePrice.toString().replace(",", ".")));
            params.add(nameValuePair);
        }

        if (purchaseCurrencyId != null ) {
            nameValuePair = new NameValuePair("PurchaseCurrencyId", String.valueOf(purchaseCurrencyId.toString()));
            params.add(nameValuePair);
        }

        if (vat != null ) {
            nameValuePair = new NameValuePair("Vat", String.valueOf(vat.toString().replace(",", ".")));
            params.add(nameValuePair);
        }

        nameValuePair = new NameValuePair("Details", details);
        params.add(nameValuePair);

        // A null SKU is coerced to an empty string, so the Sku pair always has a non-null value.
        // No other string field gets this treatment.
        if (sku == null) sku = "";

        nameValuePair = new NameValuePair("Sku", sku);
        params.add(nameValuePair);

        FileRequestBody profilePhoto = null;

        // A photo part is built only for a non-empty path. The MIME type comes from
        // CommonFunctions.getMimeType, and the part is named "ProfilePhoto" and carries the file's
        // base name. RequestBody.create refers to the File, so the file must still exist when the
        // request is sent.
        if (profilePhotoPath != null && !profilePhotoPath.isEmpty()) {
            String mime = CommonFunctions.getMimeType(profilePhotoPath);
            File file = new File(profilePhotoPath);

            profilePhoto = new FileRequestBody("ProfilePhoto", file.getName(), RequestBody.create(MediaType.parse(mime), file));
        }

        // OwnerId is sent only for a positive id, so an owner with id 0 or below is treated as no
        // owner.
        if (owner != null && owner.OwnerId > 0) {
            nameValuePair = new NameValuePair("OwnerId", String.valueOf(owner.OwnerId));
            params.add(nameValuePair);
        }

        // Keys from all three selections go under the one repeated name WritersIdToString, in the
        // order all-users, departments, then users. If writers is null or every selection is
        // empty, no writer pair is sent at all. Update behaves differently here.
        if (writers != null) {
            if (writers.SelectionAllUsersKeys != null && writers.SelectionAllUsersKeys.size() > 0) {
                for (String s : writers.SelectionAllUsersKeys) {
                    nameValuePair = new NameValuePair("WritersIdToString", s);
                    params.add(nameValuePair);
                }
            }
            if (writers.SelectionDepartmentsKeys != null && writers.SelectionDepartmentsKeys.size() > 0) {
                for (String s : writers.SelectionDepartmentsKeys) {
                    nameValuePair = new NameValuePair("WritersIdToString", s);
                    params.add(nameValuePair);
                }
            }
            if (writers.SelectionUsersKeys != null && writers.SelectionUsersKeys.size() > 0) {
                for (String s : writers.SelectionUsersKeys) {
                    nameValuePair = new NameValuePair("WritersIdToString", s);
                    params.add(nameValuePair);
                }
            }
        }

        // Readers follow the same rule as writers, with every key sent under ReadersIdToString.
        if (readers != null) {
            if (readers.SelectionAllUsersKeys != null && readers.SelectionAllUsersKeys.size() > 0) {
                for (String s : readers.SelectionAllUsersKeys) {
                    nameValuePair = new NameValuePair("ReadersIdToString", s);
                    params.add(nameValuePair);
                }
            }
            if (readers.SelectionDepartmentsKeys != null && readers.SelectionDepartmentsKeys.size() > 0) {
                for (String s : readers.SelectionDepartmentsKeys) {
                    nameValuePair = new NameValuePair("ReadersIdToString", s);
                    params.add(nameValuePair);
                }
            }
            if (readers.SelectionUsersKeys != null && readers.SelectionUsersKeys.size() > 0) {
                for (String s : readers.SelectionUsersKeys) {
                    nameValuePair = new NameValuePair("ReadersIdToString", s);
                    params.add(nameValuePair);
                }
            }
        }

        // Each field gets two indexed names, so the server can pair an id with its value. For
        // example, the first entry yields CustomFieldDatas[0].CustomFieldId and
        // CustomFieldDatas[0].Value, and the second uses [1].
        if (customFields != null) {
            for (int index = 0; index < customFields.size(); index++) {
                nameValuePair = new NameValuePair(String.format("CustomFieldDatas[%s].CustomFieldId", index), String.valueOf(customFields.get(index).CustomFieldId));
                params.add(nameValuePair);
                nameValuePair = new NameValuePair(String.format("CustomFieldDatas[%s].Value", index), customFields.get(index).Value);
                params.add(nameValuePair);
            }
        }

        // Logs every parameter name and value in the order they will be posted.
        for (int index = 0; index < params.size(); index++) {
            nameValuePair = params.get(index);
            Log.d("CRMAPP", "cProduct - Save - Parameters - " + nameValuePair.getName() + " - " + nameValuePair.getValue());
        }

        String url = String.format("https://api.crm.example/%s/Products/Create", config.SelectedDomain());

        // The photo part may be null, in which case only the form pairs are posted.
        ModelResponse modelResponse = new WebRequest(url, WebRequest.PostType.POST, config.Username(), config.Password(), params, profilePhoto).Get2();

        if (modelResponse.HttpCode >= 400 && modelResponse.HttpCode <= 499) {
            if (modelResponse.HttpCode != 401 && modelResponse.HttpCode != 404) {
                modelResponse.HttpCode = 404;
            }
        }

        if (modelResponse.HttpCode >= 500 && modelResponse.HttpCode <= 599) {
            modelResponse.HttpCode = 500;
        }

        ModelResult modelResult = new ModelResult(modelResponse.HttpCode, modelResponse.IsLockedout);

        // Parsing runs only for codes outside the failure set. Otherwise createProductResult stays
        // unset.
        if (!(modelResponse.HttpCode == 0 || modelResponse.HttpCode == 401 || modelResponse.HttpCode == 404 || modelResponse.HttpCode == 500)) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            ModelCreateProductResult r = gson.fromJson(modelResponse.Result, new TypeToken<ModelCreateProductResult>() {
            }.getType());
            modelResult.createProductResult = r;
        }

        return modelResult;

    }

    /**
     * Edits an existing product by posting to Products/Edit with its id. notAvailable and
     * updateRights are unboxed, so both must be non-null. When updateRights is true, writers and
     * readers are dereferenced without checks and must also be non-null. The result is the text of
     * the response's Result field.
     */
    public static ModelResult Update(Context context, Integer productId, String brand, String prodModel, String description, Double price, Integer currencyId, Double purchasePrice, Integer purchaseCurrencyId,
                                     Double vat, String details, String sku,
                                     String unit, Boolean notAvailable, Boolean noInventory, Double criticalInventory, int categoryId, String tagList, String profilePhotoPath,
                                     Boolean clearProfilePhoto,
                                     ModelSecurityRights writers, ModelSecurityRights readers,
                                     Boolean updateRights, ModelSecurityRightsOwner owner,
                                     List<ModelCustomFieldDataEditVo> customFields) {
        Log.d("CRMAPP", "cProduct - Update fired");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(prefs);

        List<NameValuePair> params = new ArrayList<>();
        NameValuePair nameValuePair;

        nameValuePair = new NameValuePair("Brand", brand);
        params.add(nameValuePair);

        nameValuePair = new NameValuePair("ProdModel", prodModel);
        params.add(nameValuePair);

        nameValuePair = new NameValuePair("Description", description);
        params.add(nameValuePair);

        // NotAvaliable is always sent, negated. For example, notAvailable false is sent as "true".
        // The key spelling is what the request carries.
        nameValuePair = new NameValuePair("NotAvaliable", String.valueOf(!notAvailable)); //Reverse
        params.add(nameValuePair);

        nameValuePair = new NameValuePair("CategoryId", String.valueOf(categoryId));
        params.add(nameValuePair);

        // Same negation as in Save. For example, noInventory false sends NoInventory=true.
        if (noInventory != null ) {
            nameValuePair = new NameValuePair("NoInventory", String.valueOf(!noInventory)); //reverse
            params.add(nameValuePair);
        }

        if (criticalInventory != null ) {
            nameValuePair = new NameValuePair("CriticalInventory", String.valueOf(criticalInventory));
            params.add(nameValuePair);
        }

        nameValuePair = new NameValuePair("TagList", tagList);
        params.add(nameValuePair);

        nameValuePair = new NameValuePair("Unit", unit);
        params.add(nameValuePair);

        // Price, currencies and VAT follow Save's rules: each is sent only when non-null, with
        // commas turned into dots.
        if (price != null ) {
            nameValuePair = new NameValuePair("Price", String.valueOf(price.toString().replace(",", ".")));
            params.add(nameValuePair);
        }

        if (currencyId != null ) {
            nameValuePair = new NameValuePair("CurrencyId", String.valueOf(currencyId.toString()));
            params.add(nameValuePair);
        }

        if (purchasePrice != null ) {
            nameValuePair = new NameValuePair("PurchasePrice", String.valueOf(purchasePrice.toString().replace(",", ".")));
            params.add(nameValuePair);
        }

        if (purchaseCurrencyId != null ) {
            nameValuePair = new NameValuePair("PurchaseCurrencyId", String.valueOf(purchaseCurrencyId.toString()));
            params.add(nameValuePair);
        }

        if (vat != null ) {
            nameValuePair = new NameValuePair("Vat", String.valueOf(vat.toString().replace(",", ".")));
            params.add(nameValuePair);
        }

        nameValuePair = new NameValuePair("Details", details);
        params.add(nameValuePair);

        if (sku == null) sku = "";

        nameValuePair = new NameValuePair("Sku", sku);
        params.add(nameValuePair);

        FileRequestBody profilePhoto = null;

        // ClearProfilePhoto is sent only when no new photo is uploaded, so an upload and a clear
        // never appear in the same request. A null flag is sent as "false".
        if (profilePhotoPath != null && !profilePhotoPath.isEmpty()) {
            String mime = CommonFunctions.getMimeType(profilePhotoPath);
            File file = new File(profilePhotoPath);

            profilePhoto = new FileRequestBody("ProfilePhoto", file.getName(), RequestBody.create(MediaType.parse(mime), file));
        } else {
            //Clear ProfilePhoto
            if (clearProfilePhoto == null) clearProfilePhoto = false;

            nameValuePair = new NameValuePair("ClearProfilePhoto", String.valueOf(clearProfilePhoto));
            params.add(nameValuePair);
        }

        // Owner, writers and readers are sent only when rights are being updated. Without
        // updateRights, the request carries no rights keys at all.
        if (updateRights) {
            if (owner != null && owner.OwnerId > 0) {
                nameValuePair = new NameValuePair("OwnerId", String.valueOf(owner.OwnerId));
                params.add(nameValuePair);
            }

            // Tracks whether any writer key was added, so that an empty selection still sends the
            // key.
            boolean WritersAdded = false;

            if (writers.SelectionAllUsersKeys != null && writers.SelectionAllUsersKeys.size() > 0) {
                for (String s : writers.SelectionAllUsersKeys) {
                    nameValuePair = new NameValuePair("WritersIdToString", s);
                    params.add(nameValuePair);
                    WritersAdded = true;
                }
            }
            if (writers.SelectionDepartmentsKeys != null && writers.SelectionDepartmentsKeys.size() > 0) {
                for (String s : writers.SelectionDepartmentsKeys) {
                    nameValuePair = new NameValuePair("WritersIdToString", s);
                    params.add(nameValuePair);
                    WritersAdded = true;
                }
            }
            if (writers.SelectionUsersKeys != null && writers.SelectionUsersKeys.size() > 0) {
                for (String s : writers.SelectionUsersKeys) {
                    nameValuePair = new NameValuePair("WritersIdToString", s);
                    params.add(nameValuePair);
                    WritersAdded = true;
                }
            }

            // With zero selected writers, a single empty WritersIdToString is sent. The key is
            // then always present whenever rights are updated, unlike Save, which omits it.
            if (!WritersAdded) {
                //No writers selected: send an empty value
                params.add(new NameValuePair("WritersIdToString", ""));
            }

            boolean ReadersAdded = false;

            if (readers.SelectionAllUsersKeys != null && readers.SelectionAllUsersKeys.size() > 0) {
                for (String s : readers.SelectionAllUsersKeys) {
                    nameValuePair = new NameValuePair("ReadersIdToString", s);
                    params.add(nameValuePair);
                    ReadersAdded = true;
                }
            }
            if (readers.SelectionDepartmentsKeys != null && readers.SelectionDepartmentsKeys.size() > 0) {
                for (String s : readers.SelectionDepartmentsKeys) {
                    nameValuePair = new NameValuePair("ReadersIdToString", s);
                    params.add(nameValuePair);
                    ReadersAdded = true;
                }
            }
            if (readers.SelectionUsersKeys != null && readers.SelectionUsersKeys.size() > 0) {
                for (String s : readers.SelectionUsersKeys) {
                    nameValuePair = new NameValuePair("ReadersIdToString", s);
                    params.add(nameValuePair);
                    ReadersAdded = true;
                }
            }
            // Same rule as for writers: an empty ReadersIdToString stands in for an empty
            // selection.
            if (!ReadersAdded) {
                //No readers selected: send an empty value
                params.add(new NameValuePair("ReadersIdToString", ""));
            }
        }

        // Custom fields use the same indexed naming as in Save. For example, entry 2 becomes
        // CustomFieldDatas[2].CustomFieldId and CustomFieldDatas[2].Value.
        if (customFields != null) {
            for (int index = 0; index < customFields.size(); index++) {
                nameValuePair = new NameValuePair(String.format("CustomFieldDatas[%s].CustomFieldId", index), String.valueOf(customFields.get(index).CustomFieldId));
                params.add(nameValuePair);
                nameValuePair = new NameValuePair(String.format("CustomFieldDatas[%s].Value", index), customFields.get(index).Value);
                params.add(nameValuePair);
            }
        }

        for (int index = 0; index < params.size(); index++) {
            nameValuePair = params.get(index);
            Log.d("CRMAPP", "cProduct - Update - Parameters - " + nameValuePair.getName() + " - " + nameValuePair.getValue());
        }

        // productId is formatted with %s, so a null Integer would appear in the URL as the text
        // "null".
        String url = String.format("https://api.crm.example/%s/Products/Edit?id=%s", config.SelectedDomain(), productId);

        ModelResponse modelResponse = new WebRequest(url, WebRequest.PostType.POST, config.Username(), config.Password(), params, profilePhoto).Get2();

        if (modelResponse.HttpCode >= 400 && modelResponse.HttpCode <= 499) {
            if (modelResponse.HttpCode != 401 && modelResponse.HttpCode != 404) {
                modelResponse.HttpCode = 404;
            }
        }

        if (modelResponse.HttpCode >= 500 && modelResponse.HttpCode <= 599) {
            modelResponse.HttpCode = 500;
        }

        ModelResult modelResult = new ModelResult(modelResponse.HttpCode, modelResponse.IsLockedout);

        // Reads only the "Result" member of the JSON body, as its string form. For example,
        // {"Result":"OK"} yields "OK". A body that is not a JSON object, or that has no Result
        // key, throws JSONException. The exception is printed, and resulttext is left as "".
        if (!(modelResponse.HttpCode == 0 || modelResponse.HttpCode == 401 || modelResponse.HttpCode == 404 || modelResponse.HttpCode == 500)) {
            String resulttext = "";

            try {
                JSONObject response = new JSONObject(modelResponse.Result);
                resulttext = response.get("Result").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            modelResult.resulttext = resulttext;

        }

        return modelResult;
    }

    /**
     * Deletes a product with a GET request to Products/Delete. It returns the body's Result field
     * as text in resulttext, using the same normalization and parsing as Update.
     */
    public static ModelResult Delete(Context context, Integer productid) {
        Log.d("CRMAPP", "cProduct - Delete fired");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(prefs);

        String url = String.format("https://api.crm.example/%s/Products/Delete?id=%s", config.SelectedDomain(), productid);

        ModelResponse modelResponse = new WebRequest(url, WebRequest.PostType.GET, config.Username(), config.Password()).Get2();

        if (modelResponse.HttpCode >= 400 && modelResponse.HttpCode <= 499) {
            if (modelResponse.HttpCode != 401 && modelResponse.HttpCode != 404) {
                modelResponse.HttpCode = 404; //.NotFound
            }
        }

        if (modelResponse.HttpCode >= 500 && modelResponse.HttpCode <= 599) {
            modelResponse.HttpCode = 500;
        }

        ModelResult modelResult = new ModelResult(modelResponse.HttpCode, modelResponse.IsLockedout);

        if (!(modelResponse.HttpCode == 0 || modelResponse.HttpCode == 401 || modelResponse.HttpCode == 404 || modelResponse.HttpCode == 500)) {
            String resulttext = "";

            try {
                // The raw body is logged before parsing, so it is visible even when the JSON parse
                // fails.
                Log.d("CRMAPP", "cProduct - Delete - response.Result:" + modelResponse.Result);
                JSONObject response = new JSONObject(modelResponse.Result);
                resulttext = response.get("Result").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            modelResult.resulttext = resulttext;

        }

        return modelResult;
    }

    /**
     * Fetches one page of inventory entries for a product and returns the parsed page together
     * with two counts. page and pagesize pass through unchanged. A null inv_ttype would be
     * formatted as "null" in the query.
     */
    public static ModelResult InventoryOfEntity(Context context, int productId, int page, int pagesize, Integer inv_ttype) {
        Log.d("CRMAPP", "cProducts - InventoryOfEntity fired");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(prefs);

        String selectedLanguage = config.SelectedLanguage(true);
        String url = String.format("https://api.crm.example/%s/Products/InventoryOfEntity?entityID=%s&page=%s&pagesize=%s&inv_ttype=%s&lang=%s", config.SelectedDomain(), productId, page, pagesize, inv_ttype, selectedLanguage);

        ModelResponse modelResponse = new WebRequest(url, WebRequest.PostType.GET, config.Username(), config.Password()).Get2();

        if (modelResponse.HttpCode >= 400 && modelResponse.HttpCode <= 499) {
            if (modelResponse.HttpCode != 401 && modelResponse.HttpCode != 404) {
                modelResponse.HttpCode = 404;
            }
        }

        if (modelResponse.HttpCode >= 500 && modelResponse.HttpCode <= 599) {
            modelResponse.HttpCode = 500;
        }

        ModelResult modelResult = new ModelResult(modelResponse.HttpCode, modelResponse.IsLockedout);

        if (!(modelResponse.HttpCode == 0 || modelResponse.HttpCode == 401 || modelResponse.HttpCode == 404 || modelResponse.HttpCode == 500)) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            ModelInventoryOfEntity r = gson.fromJson(modelResponse.Result, new TypeToken<ModelInventoryOfEntity>() {
            }.getType());

            // Both counts stay 0 when Gson yields null, for example for an empty body.
            int productsCount = 0;
            int productsTotalCount = 0;

            if (r != null) {
                // The first count is the number of items on this page, and the second is the
                // server's total. For example, a page of 20 items with Count 57 stores 20 and 57.
                productsCount = r.Items.size();
                productsTotalCount = r.Count;
            }

            Log.d("CRMAPP", "cProducts - Get - productsCount: " + productsCount);
            Log.d("CRMAPP", "cProducts - Get - productsTotalCount: " + productsTotalCount);
            Log.d("CRMAPP", "cProducts - Get - exiting");

            modelResult.inventoryOfEntity = r;
            modelResult.inventoryOfEntityCount = productsCount;
            modelResult.inventoryOfEntityCountTotalCount = productsTotalCount;
        }

        return modelResult;
    }

    /**
     * Deletes one inventory adjustment by id through a GET request to InventoryAdjustmentDelete.
     * The parsed ModelInventoryDelete goes into inventoryDelete.
     */
    public static ModelResult DeleteInventory(Context context, int inventoryId) {
        Log.d("CRMAPP", "cProduct - DeleteInventory fired");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(prefs);

        String selectedLanguage = config.SelectedLanguage(true);
        String url = String.format("https://api.crm.example/%s/Products/InventoryAdjustmentDelete?id=%s&lang=%s", config.SelectedDomain(), inventoryId, selectedLanguage);
        ModelResponse modelResponse = new WebRequest(url, WebRequest.PostType.GET, config.Username(), config.Password()).Get2();

        if (modelResponse.HttpCode >= 400 && modelResponse.HttpCode <= 499) {
            if (modelResponse.HttpCode != 401 && modelResponse.HttpCode != 404) {
                modelResponse.HttpCode = 404;
            }
        }

        if (modelResponse.HttpCode >= 500 && modelResponse.HttpCode <= 599) {
            modelResponse.HttpCode = 500;
        }

        ModelResult modelResult = new ModelResult(modelResponse.HttpCode, modelResponse.IsLockedout);

        if (!(modelResponse.HttpCode == 0 || modelResponse.HttpCode == 401 || modelResponse.HttpCode == 404 || modelResponse.HttpCode == 500)) {

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            ModelInventoryDelete r = gson.fromJson(modelResponse.Result, new TypeToken<ModelInventoryDelete>() {
            }.getType());

            Log.d("CRMAPP", "cProduct - DeleteInventory - exiting");
            // Logs the raw body after parsing, so its content can be compared with the parsed
            // model.
            Log.d("CRMAPP", "cProduct - DeleteInventory - exiting + response.Result:" + modelResponse.Result);

            modelResult.inventoryDelete = r;
        }

        return modelResult;
    }

    /**
     * Records an inventory adjustment by posting the nInvAdj_ form fields to
     * Products/InventoryAdjustment, with no file part. The date string is sent exactly as given,
     * and its format is left to the caller.
     */
    public static ModelResult InventoryAdjustment(Context context, int productId, String date, Double amount, int inventoryreason, String notes) {
        Log.d("CRMAPP", "cProduct - InventoryAdjustment fired");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(prefs);

        List<NameValuePair> params = new ArrayList<>();
        NameValuePair nameValuePair;

        nameValuePair = new NameValuePair("nInvAdj_ProductId", String.valueOf(productId));
        params.add(nameValuePair);

        nameValuePair = new NameValuePair("nInvAdj_Indate", date);
        params.add(nameValuePair);

        // String.valueOf renders the Double, and any comma is turned into a dot. For example, 5.0
        // becomes "5.0", and a null amount becomes the text "null".
        nameValuePair = new NameValuePair("nInvAdj_Quantity", String.valueOf(amount).replace(",","."));
        params.add(nameValuePair);

        nameValuePair = new NameValuePair("nInvAdj_Reason", String.valueOf(inventoryreason));
        params.add(nameValuePair);

        nameValuePair = new NameValuePair("nInvAdj_Desc", notes);
        params.add(nameValuePair);

        String url = String.format("https://api.crm.example/%s/Products/InventoryAdjustment", config.SelectedDomain());
        // This WebRequest constructor takes no file argument, so only the form pairs are posted.
        ModelResponse modelResponse = new WebRequest(url, WebRequest.PostType.POST, config.Username(), config.Password(), params).Get2();

        if (modelResponse.HttpCode >= 400 && modelResponse.HttpCode <= 499) {
            if (modelResponse.HttpCode != 401 && modelResponse.HttpCode != 404) {
                modelResponse.HttpCode = 404;
            }
        }

        if (modelResponse.HttpCode >= 500 && modelResponse.HttpCode <= 599) {
            modelResponse.HttpCode = 500;
        }

        ModelResult modelResult = new ModelResult(modelResponse.HttpCode, modelResponse.IsLockedout);

        // On success, the body is parsed into ModelInventoryAdjustmentResult, using the same date
        // format as the other calls.
        if (!(modelResponse.HttpCode == 0 || modelResponse.HttpCode == 401 || modelResponse.HttpCode == 404 || modelResponse.HttpCode == 500)) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            ModelInventoryAdjustmentResult r = gson.fromJson(modelResponse.Result, new TypeToken<ModelInventoryAdjustmentResult>() {
            }.getType());

            modelResult.inventoryAdjustmentResult = r;
        }

        return modelResult;
    }
}
