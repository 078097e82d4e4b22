/*
 * Wraps a remote service's purchase endpoints as static methods. Each method reads the domain,
 * language and credentials from a Config built over the default shared preferences, builds either
 * a GET query string or a POST form, and sends it through WebRequest.Get2. Every method then folds
 * the HTTP status the same way and wraps it, with the lockout flag, in a ModelResult. Only when
 * the folded code is not 0, 401, 404 or 500 is the body parsed by Gson into a model, which the
 * method stores on one field of that result. No state is kept between calls; EditPost, the
 * largest, flattens a purchase into indexed form fields for either create or edit.
 */
package controllers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.http.NameValuePair;
import helpers.http.WebRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import models.MeasurementVariable;
import models.ModelCustomFieldDataEditVo;
import models.ModelOrderAddProduct;
import models.ModelOrderChartData;
import models.ModelOrderMails;
import models.ModelPostNoteResult;
import models.ModelPurchaseDelete;
import models.ModelPurchaseGet;
import models.ModelPurchasePipe;
import models.ModelPurchases;
import models.ModelRelationChips;
import models.ModelReminder;
import models.ModelResponse;
import models.ModelResult;
import models.ModelSalesSendMail;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;
import models.ModelStatusLog;
import models.ModelUpdateStatus;

import org.joda.time.DateTime;

/**
 * Has no fields, so the methods share nothing and can be called in any order; the caller reads
 * whichever ModelResult field the chosen method fills.
 */
public class cPurchases {

    /**
     * Fetches one page of purchases and records both the size of that page and the server's total
     * count, so a caller can tell when paging is done.
     */
    public static ModelResult Index(final Activity activity, int page, int pagession, final Integer folderId, final Boolean own,
                               final Integer overrideFolderId) {

        Log.d("TEAMGRAM", "cPurchases - Index fired");

        // The Config wraps the default shared preferences and supplies the domain path segment,
        // the language, and the username and password used to authenticate the request.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        final Config config = new Config(preferences);

        String lang = config.SelectedLanguage(true);
        int purchasesCount = 0;
        int purchasesTotalCount = 0;

        // When overrideFolderId is null this stays 0, so a folder id is still sent in the fid
        // branch below.
        int iFolderId = 0;

        if (overrideFolderId != null) {
            iFolderId = overrideFolderId;
        }

        // An empty string here makes the ofid query value blank; null and 0 are both treated as no
        // folder.
        String sFolderId = "";

        if (folderId != null && folderId != 0) {
            sFolderId = String.valueOf(folderId);
        }

        // own.toString() is called directly, so own must be non-null; page and pagession are
        // formatted with %s and appear as plain decimal text.
        String url = String.format("https://api.teamgram.com/%s/Purchases/Index?page=%s&pagesize=%s&ofid=%s&own=%s",
                config.SelectedDomain(), page, pagession, sFolderId, own.toString());

        // Only one folder parameter carries an id: folderId 5 gives "ofid=5" with no fid, while a
        // null folderId with overrideFolderId 7 gives "ofid=&fid=7", and with both null it gives
        // "ofid=&fid=0".
        if (sFolderId.isEmpty()) url += "&fid=" + iFolderId;
        url += "&lang=" + lang;

        WebRequest request = new WebRequest(url,WebRequest.PostType.GET,config.Username(),config.Password());

        ModelResponse response = request.Get2();

        // Folds client errors to two outcomes the callers check: 401 and 404 pass through
        // unchanged, and any other 4xx, such as 403 or 422, is rewritten to 404.
        if (response.HttpCode >= 400 && response.HttpCode <= 499) {
            if (response.HttpCode != 401 && response.HttpCode != 404) response.HttpCode = 404;
        }

        // Every server error, such as 502 or 503, is rewritten to 500, so a caller needs to test
        // for just one value.
        if (response.HttpCode >= 500 && response.HttpCode <= 599) {
            response.HttpCode = 500;
        }

        // The result is built before any parsing, so a failed call still returns its folded code
        // and lockout flag, with the data fields left unset.
        ModelResult result = new ModelResult(response.HttpCode, response.IsLockedout);

        // Parsing runs only for codes outside 0, 401, 404 and 500; a 200 is parsed, and so is any
        // other code that the folding above leaves untouched, for example one below 400.
        if (response.HttpCode != 0 && response.HttpCode != 401 && response.HttpCode != 404 && response.HttpCode != 500) {
            // The pattern reads timestamps shaped like seconds-precision ISO values without a zone
            // or fraction; every method in this class uses the same pattern.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            ModelPurchases purchases = gson.fromJson(response.Result, ModelPurchases.class);

            // Gson yields null for an empty body, in which case both counts stay at 0 rather than
            // failing.
            if (purchases != null) {
                // purchasesCount is the size of the page just received, while PurchaseCount is the
                // total the server reports across all pages.
                purchasesCount = purchases.List.size();
                purchasesTotalCount = purchases.PurchaseCount;
            }

            Log.d("TEAMGRAM", "cPurchases - Index - purchasesCount: " + purchasesCount);
            Log.d("TEAMGRAM", "cPurchases - Index - purchasesTotalCount: " + purchasesTotalCount);
            Log.d("TEAMGRAM", "cPurchases - Index - exiting");
            result.purchases = purchases;
            result.purchasesTotalCount = purchasesTotalCount;
            result.purchasesCount = purchasesCount;
        }

        return result;
    }

    public static ModelResult Get(Context context, int id) {
        //Returns the models.ModelPurchaseGet object for the purchase with the selected id

        Log.d("TEAMGRAM","cPurchases - Get fired");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final Config config = new Config(preferences);

        String lang = config.SelectedLanguage(true);

        // The id and language go in the query string; the parsed ModelPurchaseGet is stored in
        // result.purchaseGet.
        String url = String.format("https://api.teamgram.com/%s/Purchases/Get?id=%s&lang=%s",
                config.SelectedDomain(), id, lang);

        WebRequest request = new WebRequest(url,WebRequest.PostType.GET,config.Username(),config.Password());

        ModelResponse response = request.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499) {
            if (response.HttpCode != 401 && response.HttpCode != 404) response.HttpCode = 404;
        }

        if (response.HttpCode >= 500 && response.HttpCode <= 599) {
            response.HttpCode = 500;
        }

        ModelResult result = new ModelResult(response.HttpCode, response.IsLockedout);

        if (response.HttpCode != 0 && response.HttpCode != 401 && response.HttpCode != 404 && response.HttpCode != 500) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            ModelPurchaseGet purchase = gson.fromJson(response.Result, ModelPurchaseGet.class);
            Log.d("TEAMGRAM","cPurchases - Get - exiting");
            result.purchaseGet = purchase;
        }

        return result;
    }

    public static ModelResult Delete(Context context, int id) {
        //Deletes a purchase and returns the result

        Log.d("TEAMGRAM","cPurchases - Delete fired");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(preferences);

        // The id travels as a form field in the POST body rather than in the URL.
        List<NameValuePair> postParams = new ArrayList<>();
        postParams.add(new NameValuePair("id",String.valueOf(id)));

        String url = String.format("https://api.teamgram.com/%s/Purchases/Delete",config.SelectedDomain());

        WebRequest request = new WebRequest(url,WebRequest.PostType.POST,config.Username(),config.Password(),postParams);

        ModelResponse response = request.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499) {
            if (response.HttpCode != 401 && response.HttpCode != 404) response.HttpCode = 404;
        }

        if (response.HttpCode >= 500 && response.HttpCode <= 599) {
            response.HttpCode = 500;
        }

        ModelResult result = new ModelResult(response.HttpCode, response.IsLockedout);

        if (response.HttpCode != 0 && response.HttpCode != 401 && response.HttpCode != 404 && response.HttpCode != 500) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            ModelPurchaseDelete purchaseDelete = gson.fromJson(response.Result, ModelPurchaseDelete.class);
            Log.d("TEAMGRAM","cPurchases - Delete - exiting");
            Log.d("TEAMGRAM","cPurchases - Delete - exiting + response.Result:" + response.Result);
            result.purchaseDelete = purchaseDelete;
        }

        return result;
    }

    /**
     * Posts a whole purchase as flat form fields and targets Create when id is 0 or less, or Edit
     * when id is positive. The writers and readers arguments are dereferenced whenever rights are
     * sent, and items and scheduledFulfilment always are, so all of these must be non-null. The
     * server's reply is parsed into result.purchaseEdit.
     */
    public static ModelResult EditPost(Context context, int id, int callId, int templateId, String relatedEntityId,
                                       String attnId, String purchaseName, String orderDate,
                                       String scheduledFulfilment,
                                       Double discount, int discountType, int status, int stage, Integer customStageId,
                                       String discountCurrencyName, String description, String deliveryAddress,
                                       String billingAddress, String customerPhone, String supplierAddress,
                                       ArrayList<ModelRelationChips> relationChips, String relationId1, String relationId2,
                                       List<ModelOrderAddProduct> items,
                                       int vatType, String tagList, ModelSecurityRights writers, ModelSecurityRights readers,
                                       Boolean checkChangeRights, ModelSecurityRightsOwner owner,
                                       List<ModelCustomFieldDataEditVo> customFields, int approvedById,
                                       List<ModelReminder> reminders) {
        Log.d("TEAMGRAM","cPurchases - EditPost fired - id:" + id);

        Boolean hasEntries;
        // A positive id marks an edit; this flag decides both the endpoint and whether the Id
        // field is posted, and, together with checkChangeRights, whether rights are posted.
        Boolean isEdit = id > 0;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(preferences);

        // The chip ids are joined with a comma after each one, so the string ends in a separator
        // before the next call.
        String sRelationIds = "";
        if (relationChips != null) {
            for (ModelRelationChips modelRelationChip : relationChips) {
                sRelationIds += String.valueOf(modelRelationChip.getId()) + ",";
            }
        }

        sRelationIds = CommonFunctions.removeLastChar(sRelationIds);

        // The two extra relation ids get a leading comma only when something is already present,
        // so the joined string never begins with a separator; with no chips and relationId1 "12"
        // it becomes just "12".
        if (relationId1 != null && !relationId1.isEmpty()) {
            if (!sRelationIds.isEmpty()) {
                sRelationIds += ",";
            }
            sRelationIds += relationId1;
        }

        if (relationId2 != null && !relationId2.isEmpty()) {
            if (!sRelationIds.isEmpty()) {
                sRelationIds += ",";
            }
            sRelationIds += relationId2;
        }

        Log.d("TEAMGRAM","cPurchases - EditPost - relationIds:" + sRelationIds);

        //Posting 0 when no attn id is set
        if (TextUtils.isEmpty(attnId)) {
            attnId = "0";
        }

        List<NameValuePair> postParams = new ArrayList<>();
        postParams.add(new NameValuePair("RelatedEntityId",relatedEntityId));
        postParams.add(new NameValuePair("AttnId", attnId));
        postParams.add(new NameValuePair("RelatedEntityIds", sRelationIds));
        postParams.add(new NameValuePair("OrderDate",orderDate));

        postParams.add(new NameValuePair("Name",purchaseName));
        postParams.add(new NameValuePair("TemplateId",String.valueOf(templateId)));
        postParams.add(new NameValuePair("ApprovedById", String.valueOf(approvedById)));

        // scheduledFulfilment is read without a null check, so callers must pass an empty string
        // to leave the date out; an empty value omits the field entirely.
        if (!scheduledFulfilment.isEmpty()) {
            postParams.add(new NameValuePair("ScheduledFulfilment",scheduledFulfilment));
        }

        // Each reminder is sent as a group of fields indexed from 0, with names such as
        // Reminders[0].Id and Reminders[0].Date, so one form can carry a list.
        if (reminders != null && reminders.size() > 0) {
            for (int i = 0; i < reminders.size(); i++) {
                // The date is rebuilt as "year-MM-dd HH:mm" with zero-padded parts in the
                // DateTime's zone; a month of 3 and a minute of 7 become "03" and "07", and
                // seconds are dropped.
                DateTime selectedDate = new DateTime(reminders.get(i).AtWithLocalTime);
                String sSelectedDate = selectedDate.getYear() + "-";
                sSelectedDate += String.format("%02d", selectedDate.getMonthOfYear()) + "-";
                sSelectedDate += String.format("%02d", selectedDate.getDayOfMonth()) + " ";
                sSelectedDate += String.format("%02d", selectedDate.getHourOfDay()) + ":";
                sSelectedDate += String.format("%02d", selectedDate.getMinuteOfHour());

                postParams.add(new NameValuePair("Reminders[" + i + "].Id",String.valueOf(reminders.get(i).Id)));
                postParams.add(new NameValuePair("Reminders[" + i + "].Date",sSelectedDate));
                postParams.add(new NameValuePair("Reminders[" + i + "].TimeZone",String.valueOf(reminders.get(i).TimeZone)));
                postParams.add(new NameValuePair("Reminders[" + i + "].Text",String.valueOf(reminders.get(i).Text)));
                postParams.add(new NameValuePair("Reminders[" + i + "].CustomFieldId",String.valueOf(reminders.get(i).CustomFieldId)));
            }
        } else {
            // With no reminders, a single blank Reminders field is posted in place of any indexed
            // entries.
            postParams.add(new NameValuePair("Reminders",""));
        }

        postParams.add(new NameValuePair("Discount",String.valueOf(discount).replace(",",".")));
        postParams.add(new NameValuePair("DiscountType",String.valueOf(discountType)));
        postParams.add(new NameValuePair("DiscountCurrencyName",discountCurrencyName));

        Log.d("TEAMGRAM","cPurchases - EditPost - Discount:" + String.valueOf(discount).replace(",","."));
        Log.d("TEAMGRAM","cPurchases - EditPost - DiscountType:" + String.valueOf(discountType));

        postParams.add(new NameValuePair("DeliveryAddress",deliveryAddress));
        postParams.add(new NameValuePair("BillingAddress",billingAddress));
        postParams.add(new NameValuePair("SupplierAddress",supplierAddress));
        postParams.add(new NameValuePair("CustomerPhone",customerPhone));
        postParams.add(new NameValuePair("Status",String.valueOf(status)));
        postParams.add(new NameValuePair("Stage",String.valueOf(stage)));
        // CustomStageId is left out when null; Stage is always posted.
        if(customStageId != null) {
            postParams.add(new NameValuePair("CustomStageId",String.valueOf(customStageId)));
        }
        postParams.add(new NameValuePair("Description",description));
        postParams.add(new NameValuePair("TagList", tagList));
        postParams.add(new NameValuePair("VatType", String.valueOf(vatType)));

        // index counts only the items that are actually sent, so the posted indices stay
        // contiguous: with product ids "4", "" and "9", the first item goes out as Items[0] and
        // the third as Items[1].
        int index = 0;
        for (int i = 0; i < items.size(); i++) {
            // Items without a product id are skipped entirely, along with their variables.
            if (!TextUtils.isEmpty(items.get(i).getProductId())) {
                postParams.add(new NameValuePair("Items[" + index + "].Product.Id", String.valueOf(items.get(i).getProductId())));
                postParams.add(new NameValuePair("Items[" + index + "].Quantity", String.valueOf(items.get(i).getdQuantity())));
                // Unit and Vat are posted as null values when unset rather than as the text
                // "null"; Title is omitted when empty.
                postParams.add(new NameValuePair("Items[" + index + "].Unit", items.get(i).getUnit() == null ? null : String.valueOf(items.get(i).getUnit())));
                postParams.add(new NameValuePair("Items[" + index + "].Price", String.valueOf(items.get(i).getdPrice())));
                postParams.add(new NameValuePair("Items[" + index + "].CurrencyName", items.get(i).getCurrencyName()));
                postParams.add(new NameValuePair("Items[" + index + "].Description", items.get(i).getDescription()));
                postParams.add(new NameValuePair("Items[" + index + "].Vat", items.get(i).getVat() != null ? String.valueOf(items.get(i).getVat()) : null));
                postParams.add(new NameValuePair("Items[" + index + "].DiscountType", String.valueOf(items.get(i).getDiscountType())));
                postParams.add(new NameValuePair("Items[" + index + "].Discount", String.valueOf(items.get(i).getDiscount())));
		        if (!TextUtils.isEmpty(items.get(i).getTitle())) {
		            postParams.add(new NameValuePair("Items[" + index + "].Title", String.valueOf(items.get(i).getTitle())));
                }
                postParams.add(new NameValuePair("Items[" + index + "].QuantityFormula", String.valueOf(items.get(i).getQuantityFormula())));
                postParams.add(new NameValuePair("Items[" + index + "].UnitPriceFormula", String.valueOf(items.get(i).getUnitPriceFormula())));

                // Variable indices restart at 0 for each item, giving nested names such as
                // Items[1].Variables[0].Name; getVariables() must return a non-null list because
                // it is iterated directly.
                int mvCounter = 0;
                for (MeasurementVariable mv: items.get(i).getVariables()) {
                    postParams.add(new NameValuePair("Items[" + index + "].Variables[" + mvCounter + "].Identifier", mv.Identifier));
                    postParams.add(new NameValuePair("Items[" + index + "].Variables[" + mvCounter + "].Name", mv.Name));
                    postParams.add(new NameValuePair("Items[" + index + "].Variables[" + mvCounter + "].Unit", mv.Unit));
                    postParams.add(new NameValuePair("Items[" + index + "].Variables[" + mvCounter + "].Value", String.valueOf(mv.Value)));
                    postParams.add(new NameValuePair("Items[" + index + "].Variables[" + mvCounter + "].Hidden", String.valueOf(mv.Hidden)));
                    mvCounter ++;
                }

                index ++;
            }
        }

        // Rights and owner are sent on every create, but on an edit only when checkChangeRights is
        // true; in the edit case it is unboxed, so it must be non-null there, while on a create it
        // is never read.
        if (isEdit == false || checkChangeRights == true) {

            // OwnerId is sent only when it is greater than 0; otherwise the field is left out.
            if (owner != null && owner.OwnerId > 0) {
                postParams.add(new NameValuePair("OwnerId", String.valueOf(owner.OwnerId)));
            }

            hasEntries = false;
            // Keys from all three selection lists are posted under the same repeated
            // WritersIdToString name, in this order: all-users keys, then department keys, then
            // user keys.
            if (writers.SelectionAllUsersKeys != null && writers.SelectionAllUsersKeys.size() > 0) {
                for (String writer : writers.SelectionAllUsersKeys) {
                    postParams.add(new NameValuePair("WritersIdToString",writer));
                    hasEntries = true;
                }
            }
            if (writers.SelectionDepartmentsKeys != null && writers.SelectionDepartmentsKeys.size() > 0) {
                for (String writer : writers.SelectionDepartmentsKeys) {
                    postParams.add(new NameValuePair("WritersIdToString",writer));
                    hasEntries = true;
                }
            }
            if (writers.SelectionUsersKeys != null && writers.SelectionUsersKeys.size() > 0) {
                for (String writer : writers.SelectionUsersKeys) {
                    postParams.add(new NameValuePair("WritersIdToString",writer));
                    hasEntries = true;
                }
            }

            //An empty entry is posted when no writer is selected
            if (!hasEntries) {
                postParams.add(new NameValuePair("WritersIdToString",""));
            }

            // hasEntries is reset here so that a writer selection cannot suppress the blank
            // ReadersIdToString entry.
            hasEntries = false;
            if (readers.SelectionAllUsersKeys != null && readers.SelectionAllUsersKeys.size() > 0) {
                for (String reader : readers.SelectionAllUsersKeys) {
                    postParams.add(new NameValuePair("ReadersIdToString",reader));
                    hasEntries = true;
                }
            }
            if (readers.SelectionDepartmentsKeys != null && readers.SelectionDepartmentsKeys.size() > 0) {
                for (String reader : readers.SelectionDepartmentsKeys) {
                    postParams.add(new NameValuePair("ReadersIdToString",reader));
                    hasEntries = true;
                }
            }
            if (readers.SelectionUsersKeys != null && readers.SelectionUsersKeys.size() > 0) {
                for (String reader : readers.SelectionUsersKeys) {
                    postParams.add(new NameValuePair("ReadersIdToString",reader));
                    hasEntries = true;
                }
            }

            //An empty entry is posted when no reader is selected
            if (!hasEntries) {
                postParams.add(new NameValuePair("ReadersIdToString",""));
            }
        }

        // Custom field values are indexed by their position in the list, and a null list sends
        // none.
        if (customFields != null) {
            for (int i =0; i < customFields.size();i++){
                postParams.add(new NameValuePair("CustomFieldDatas[" + i + "].CustomFieldId", String.valueOf(customFields.get(i).CustomFieldId)));
                postParams.add(new NameValuePair("CustomFieldDatas[" + i + "].Value", customFields.get(i).Value));
            }
        }

        WebRequest request;

        // Only edits carry the Id field; both branches post the same field list to different
        // endpoints.
        if (isEdit) {
            postParams.add(new NameValuePair("Id",String.valueOf(id)));

            String url = String.format("https://api.teamgram.com/%s/Purchases/Edit",config.SelectedDomain());

            request = new WebRequest(url,WebRequest.PostType.POST,config.Username(),config.Password(),postParams);

        } else {

            String url = String.format("https://api.teamgram.com/%s/Purchases/Create",config.SelectedDomain());

            request = new WebRequest(url,WebRequest.PostType.POST,config.Username(),config.Password(),postParams);
        }

        ModelResponse response = request.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499) {
            if (response.HttpCode != 401 && response.HttpCode != 404) response.HttpCode = 404;
        }

        if (response.HttpCode >= 500 && response.HttpCode <= 599) {
            response.HttpCode = 500;
        }

        ModelResult result = new ModelResult(response.HttpCode, response.IsLockedout);

        if (response.HttpCode != 0 && response.HttpCode != 401 && response.HttpCode != 404 && response.HttpCode != 500) {
            Log.d("TEAMGRAM","cPurchases - EditPost - response.Result:" + response.Result);

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            // The reply is read as a ModelPostNoteResult, whose Result and Message are logged
            // below.
            ModelPostNoteResult purchaseEdit = gson.fromJson(response.Result, ModelPostNoteResult.class);
            // A null parse result, such as an empty body, skips this log; result.purchaseEdit is
            // then null.
            if (purchaseEdit != null)
                Log.d("TEAMGRAM","cPurchases - EditPost - purchaseEdit.Result:" + purchaseEdit.Result + " - Message:" + purchaseEdit.Message);
            result.purchaseEdit = purchaseEdit;
        }

        return result;
    }

    /**
     * Posts the new status, stage and actual fulfilment date for one purchase and stores the
     * parsed ModelUpdateStatus in result.purchaseUpdateStatus.
     */
    public static ModelResult UpdateStatus(Context context, int id, int status, int stage, String actualFulfilmentDate) {
        //Updates the status of the selected purchase and returns the result.

        Log.d("TEAMGRAM","cPurchases - UpdateStatus fired - id:" + id);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(preferences);

        List<NameValuePair> postParams = new ArrayList<>();
        postParams.add(new NameValuePair("Status",String.valueOf(status)));
        postParams.add(new NameValuePair("Stage",String.valueOf(stage)));
        postParams.add(new NameValuePair("Id",String.valueOf(id)));
        // The field name here starts in lower case, unlike the others, and the date string is
        // posted exactly as the caller passes it.
        postParams.add(new NameValuePair("actualFulfilmentDate",actualFulfilmentDate));

        String url = String.format("https://api.teamgram.com/%s/Purchases/UpdateStatus",config.SelectedDomain());

        WebRequest request = new WebRequest(url,WebRequest.PostType.POST,config.Username(),config.Password(),postParams);

        ModelResponse response = request.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499) {
            if (response.HttpCode != 401 && response.HttpCode != 404) response.HttpCode = 404;
        }

        if (response.HttpCode >= 500 && response.HttpCode <= 599) {
            response.HttpCode = 500;
        }

        ModelResult result = new ModelResult(response.HttpCode, response.IsLockedout);

        if (response.HttpCode != 0 && response.HttpCode != 401 && response.HttpCode != 404 && response.HttpCode != 500) {
            Log.d("TEAMGRAM","cPurchases - UpdateStatus - response.Result:" + response.Result);

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            ModelUpdateStatus purchaseUpdateStatus = gson.fromJson(response.Result, ModelUpdateStatus.class);
            // This log line reads the parsed object only when it is non-null.
            if (purchaseUpdateStatus != null)
                Log.d("TEAMGRAM","cPurchases - UpdateStatus - purchaseUpdateStatus.Result:" + purchaseUpdateStatus.Result + " - Id:" + purchaseUpdateStatus.Id);
            result.purchaseUpdateStatus = purchaseUpdateStatus;
        }

        return result;
    }

    /**
     * Sends a mail about one purchase; the purchase id is posted as MailItemId, and the reply is
     * parsed into result.salesSendMail.
     */
    public static ModelResult SendMail(Context context, int id, String mailTo, String mailSubject, String mailBody, boolean addSignature, boolean tgTracks, boolean addNote) {
        //Sends a mail for the purchase and returns the result.

        Log.d("TEAMGRAM","cPurchases - SendMail fired - id:" + id);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(preferences);

        List<NameValuePair> postParams = new ArrayList<>();
        postParams.add(new NameValuePair("MailItemId",String.valueOf(id)));
        postParams.add(new NameValuePair("MailTo", mailTo));
        postParams.add(new NameValuePair("MailSubject", mailSubject));
        postParams.add(new NameValuePair("MailBody", mailBody));
        // Boolean flags are posted as the text "true" or "false".
        postParams.add(new NameValuePair("AddSignature",String.valueOf(addSignature)));
        postParams.add(new NameValuePair("TgTracks",String.valueOf(tgTracks)));
        postParams.add(new NameValuePair("AddNote",String.valueOf(addNote)));

        // This request goes to the web host's common/PurchaseMail path rather than to the API host
        // used by every other method in this class.
        String url = String.format("https://www.teamgram.com/%s/common/PurchaseMail",config.SelectedDomain());

        WebRequest request = new WebRequest(url,WebRequest.PostType.POST,config.Username(),config.Password(),postParams);

        ModelResponse response = request.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499) {
            if (response.HttpCode != 401 && response.HttpCode != 404) response.HttpCode = 404;
        }

        if (response.HttpCode >= 500 && response.HttpCode <= 599) {
            response.HttpCode = 500;
        }

        ModelResult result = new ModelResult(response.HttpCode, response.IsLockedout);

        if (response.HttpCode != 0 && response.HttpCode != 401 && response.HttpCode != 404 && response.HttpCode != 500) {
            Log.d("TEAMGRAM","cPurchases - SendMail - response.Result:" + response.Result);
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            result.salesSendMail = gson.fromJson(response.Result, ModelSalesSendMail.class);
        }

        return result;
    }

    public static ModelResult GetMails(final Activity activity, int id) {
        //Returns the ModelOrderMails object for the purchase with the selected id

        Log.d("TEAMGRAM","cPurchases - GetMails fired");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        final Config config = new Config(preferences);

        String lang = config.SelectedLanguage(true);

        // Lists the mails for one purchase and stores the parsed ModelOrderMails in
        // result.purchaseMails.
        String url = String.format("https://api.teamgram.com/%s/Purchases/ListMails?id=%s",
                config.SelectedDomain(), id);

        url += "&lang=" + lang;

        WebRequest request = new WebRequest(url,WebRequest.PostType.GET,config.Username(),config.Password());

        ModelResponse response = request.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499) {
            if (response.HttpCode != 401 && response.HttpCode != 404) response.HttpCode = 404;
        }

        if (response.HttpCode >= 500 && response.HttpCode <= 599) {
            response.HttpCode = 500;
        }

        ModelResult result = new ModelResult(response.HttpCode, response.IsLockedout);

        if (response.HttpCode != 0 && response.HttpCode != 401 && response.HttpCode != 404 && response.HttpCode != 500) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            ModelOrderMails mails = gson.fromJson(response.Result, ModelOrderMails.class);
            Log.d("TEAMGRAM","cPurchases - GetMails - exiting");
            result.purchaseMails = mails;
        }

        return result;
    }

    public static ModelResult ConvertToPurchase(Context context, int id) {
        //Converts the item with the selected id to a purchase and returns a PurchaseGet object.

        Log.d("TEAMGRAM","ConvertToPurchase - Get fired");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(preferences);

        String lang = config.SelectedLanguage(true);

        // A GET with the id and language that reads the reply as a ModelPurchaseGet, the same
        // model used by Get, but stores it in result.convertToPurchase.
        String url = String.format("https://api.teamgram.com/%s/Purchases/ConvertToPurchase?id=%s&lang=%s",
                config.SelectedDomain(), id, lang);

        WebRequest request = new WebRequest(url,WebRequest.PostType.GET,config.Username(),config.Password());

        ModelResponse response = request.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499) {
            if (response.HttpCode != 401 && response.HttpCode != 404) response.HttpCode = 404;
        }

        if (response.HttpCode >= 500 && response.HttpCode <= 599) {
            response.HttpCode = 500;
        }

        ModelResult result = new ModelResult(response.HttpCode, response.IsLockedout);

        if (response.HttpCode != 0 && response.HttpCode != 401 && response.HttpCode != 404 && response.HttpCode != 500) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            ModelPurchaseGet purchase = gson.fromJson(response.Result, ModelPurchaseGet.class);
            Log.d("TEAMGRAM","cPurchases - ConvertToPurchase - exiting");
            result.convertToPurchase = purchase;
        }

        return result;
    }

    public static ModelResult ChartData(Context context, String chartType) {
        //Returns the purchase chart data for the current individual

        Log.d("TEAMGRAM","cPurchases - ChartData fired");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(preferences);

        String lang = config.SelectedLanguage(true);

        // The chart type is passed through as given, and the individual id comes from
        // config.CurrentIndividual(), so a current individual must be present in the stored
        // configuration.
        String url = String.format("https://api.teamgram.com/%s/Purchases/PurchaseChartData?prchsGrphT=%s&indId=%s&lang=%s",
                config.SelectedDomain(), chartType, config.CurrentIndividual().Id, lang);

        WebRequest request = new WebRequest(url,WebRequest.PostType.GET,config.Username(),config.Password());

        ModelResponse response = request.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499) {
            if (response.HttpCode != 401 && response.HttpCode != 404) response.HttpCode = 404;
        }

        if (response.HttpCode >= 500 && response.HttpCode <= 599) {
            response.HttpCode = 500;
        }

        ModelResult result = new ModelResult(response.HttpCode, response.IsLockedout);

        if (response.HttpCode != 0 && response.HttpCode != 401 && response.HttpCode != 404 && response.HttpCode != 500) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            ModelOrderChartData data = gson.fromJson(response.Result, ModelOrderChartData.class);
            Log.d("TEAMGRAM","cPurchases - ChartData - exiting");
            result.orderChartData = data;
        }

        return result;
    }

    public static ModelResult StatusLog(final Activity activity, int id) {
        //Returns the models.ModelStatusLog list for the purchase with the selected id

        Log.d("TEAMGRAM","cPurchases - StatusLog fired");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        final Config config = new Config(preferences);

        String lang = config.SelectedLanguage(true);

        String url = String.format("https://api.teamgram.com/%s/Purchases/StatusLog?id=%s",
                config.SelectedDomain(), id);

        url += "&lang=" + lang;

        WebRequest request = new WebRequest(url,WebRequest.PostType.GET,config.Username(),config.Password());

        ModelResponse response = request.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499) {
            if (response.HttpCode != 401 && response.HttpCode != 404) response.HttpCode = 404;
        }

        if (response.HttpCode >= 500 && response.HttpCode <= 599) {
            response.HttpCode = 500;
        }

        ModelResult result = new ModelResult(response.HttpCode, response.IsLockedout);

        if (response.HttpCode != 0 && response.HttpCode != 401 && response.HttpCode != 404 && response.HttpCode != 500) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            // A TypeToken is needed because the reply is a JSON array; a plain class literal
            // cannot carry the List's element type, and without it Gson would not know to build
            // ModelStatusLog items.
            Type type = new TypeToken<List<ModelStatusLog>>(){}.getType();
            List<ModelStatusLog> statusLog;
            statusLog = gson.fromJson(response.Result, type);
            Log.d("TEAMGRAM","cPurchases - StatusLog - exiting");
            result.statusLog = statusLog;
        }

        return result;
    }

    /**
     * Fetches one page of the purchase pipeline, filtered by id, owner, an optional tag and an
     * optional stage, and stores the parsed ModelPurchasePipe in result.purchasePipes.
     */
    public static ModelResult Pipe(final Activity activity, int page, int pagession, int id, int ownerId, int stageId, Integer customStageId, boolean showAllStages, int selectedTagId) {
        Log.d("TEAMGRAM","cPurchases - Pipe fired");

        // The start time is taken before any preference or network work, so the time logged after
        // parsing covers the whole call.
        long loadtime = System.currentTimeMillis();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        final Config config = new Config(preferences);

        String url = String.format("https://api.teamgram.com/%s/Purchases/Pipe?page=%s&pagesize=%s",
                config.SelectedDomain(), page, pagession);

        //Appending selected language to the request
        String lang = config.SelectedLanguage(true);
        url += "&lang=" + lang;

        url += "&id=" + id;
        url += "&oid=" + ownerId;
        // A tag filter is added only for a positive tag id; 0 or less means no tag filter.
        if (selectedTagId > 0) {
            url += "&tagIds=" + selectedTagId;
        }
        // The stage filter is left out when all stages are shown; otherwise a custom stage takes
        // precedence, so customStageId 12 with stageId 3 sends "stageId=12", and a null custom
        // stage sends "stageId=3".
        if (!showAllStages) {
            if (customStageId != null) {
                url += "&stageId=" + customStageId;
            } else {
                url += "&stageId=" + stageId;
            }
        }

        WebRequest request = new WebRequest(url,WebRequest.PostType.GET,config.Username(),config.Password());

        ModelResponse response = request.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499) {
            if (response.HttpCode != 401 && response.HttpCode != 404) response.HttpCode = 404;
        }

        if (response.HttpCode >= 500 && response.HttpCode <= 599) {
            response.HttpCode = 500;
        }

        ModelResult result = new ModelResult(response.HttpCode, response.IsLockedout);

        if (response.HttpCode != 0 && response.HttpCode != 401 && response.HttpCode != 404 && response.HttpCode != 500) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            ModelPurchasePipe pipe = gson.fromJson(response.Result, ModelPurchasePipe.class);
            Log.d("TEAMGRAM","cPurchases - Get - exiting");
            result.purchasePipes = pipe;
            // Logs the elapsed milliseconds from the start of the call to the end of parsing.
            Log.d("TEAMGRAM","cPurchases - Get - loadtime:" + (System.currentTimeMillis() - loadtime));
        }

        return result;
    }
}
