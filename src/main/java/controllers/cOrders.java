/*
 * Wraps the order endpoints of a remote REST API: each static method reads the saved domain,
 * username, password and usually the language through Config from the default SharedPreferences,
 * then builds either a GET query string or a POST form list of NameValuePair entries and runs it
 * with WebRequest.Get2. The reply's HTTP code is folded so that 4xx other than 401 becomes 404 and
 * any 5xx becomes 500. On 0, 401, 404 or 500 a bare ModelResult is returned. Otherwise the JSON
 * body is parsed with Gson, using one shared date pattern, into a single field of that
 * ModelResult. The methods share no fields and need no particular call order.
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
import java.util.Iterator;
import java.util.List;

import models.MeasurementVariable;
import models.ModelCustomFieldDataEditVo;
import models.ModelOrderAddProduct;
import models.ModelOrderChartData;
import models.ModelOrderDelete;
import models.ModelOrderEditGet;
import models.ModelOrderGet;
import models.ModelOrderMails;
import models.ModelOrderPipe;
import models.ModelOrders;
import models.ModelPostNoteResult;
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
 * Has only static methods and no fields, so each call starts from whatever the preferences hold at
 * that moment and callers never create an instance.
 */
public class cOrders {

    /**
     * Fetches one page of the order list. The filter goes in one of two places: a non-zero
     * selectedUserId goes in ofid, and otherwise the stage goes in fid. onlyMine is turned into
     * text with toString, so it must be non-null.
     */
    public static ModelResult Index(Activity activity, int page, int pageSize, Integer selectedUserId, Boolean onlyMine, Integer selectedStage) {

        Log.d("TEAMGRAM", "cOrders - Index fired");

        // Shared references
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Config is rebuilt on every call, so a domain, language or credential saved in
        // preferences takes effect on the very next request without any cache to reset.
        Config conf = new Config(sharedPreferences);

        // Language
        String requestedLanguage = conf.SelectedLanguage(true);

        // Request url
        String url = "https://api.teamgram.com/v1/%s/Orders/Index?page=%s&pagesize=%s&ofid=%s&own=%s";

        // Create request
        int selectedStageId = selectedStage == null ? 0 : selectedStage;
        // A null selectedUserId and 0 are treated the same and give an empty string. For example,
        // null gives "ofid=", while 7 gives "ofid=7".
        String selectedRelatedEntityIdString = selectedUserId == null || selectedUserId == 0 ? "" : String.valueOf(selectedUserId);

        // Format url
        url = String.format(url,
                conf.SelectedDomain(),
                page,
                pageSize,
                selectedRelatedEntityIdString,
                onlyMine.toString());
        // ofid and fid are never both filled: fid is added only when ofid is blank. With
        // selectedUserId null and selectedStage null this adds "&fid=0". With selectedUserId 7 no
        // fid is sent, whatever the stage.
        if (selectedRelatedEntityIdString.isEmpty())
            url += "&fid=" + selectedStageId;
        url += "&lang=" + requestedLanguage;

        // A GET request that carries the stored username and password. The blank ofid case still
        // leaves "ofid=" in the query.
        WebRequest webRequest = new WebRequest(url, WebRequest.PostType.GET, conf.Username(), conf.Password());
        ModelResponse resp = webRequest.Get2();

        // Folds every client error except 401 and 404 into 404, so that callers only have to tell
        // apart not-authorised and not-found. For example, 403 or 422 become 404, while 401 stays
        // 401.
        if (resp.HttpCode >= 400 && resp.HttpCode <= 499)
            if (resp.HttpCode != 401 && resp.HttpCode != 404)
                resp.HttpCode = 404;

        // Any server error, such as 502 or 503, is reported as 500.
        if (resp.HttpCode >= 500 && resp.HttpCode <= 599)
            resp.HttpCode = 500;

        // The result is created before the early return, so even a failed call hands back the
        // status code and the lockout flag, and the caller must check these before reading any
        // parsed field.
        ModelResult result = new ModelResult(resp.HttpCode, resp.IsLockedout);

        // These four codes end the call with the parsed fields left unset. Any other code,
        // including 2xx and 3xx, goes on to parsing, so the body is expected to be JSON from then
        // on.
        if (resp.HttpCode == 0 ||
                resp.HttpCode == 401 ||
                resp.HttpCode == 404 ||
                resp.HttpCode == 500)
            return result;

        // Build our custom Gson object
        Gson builder = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create();


        // Convert JSON response to our Object
        ModelOrders orders = builder.fromJson(resp.Result, ModelOrders.class);

        // The counts start at 0 so that the result stays usable when Gson returns null, which it
        // does for an empty body.
        Integer ordersCount = 0;
        Integer ordersTotalCount = 0;
        if (orders != null) {
            // Once the body has parsed to an object, its List field is dereferenced directly, so
            // the reply is expected always to include the list.
            ordersCount = orders.List.size();
            // ordersCount counts only the entries received in this response, while
            // ordersTotalCount copies the server-supplied OrderCount as it is. Paging logic in the
            // caller should compare the two.
            ordersTotalCount = orders.OrderCount;
        }

        Log.d("TEAMGRAM", "cOrders - Index - opportunitiesCount: " + ordersCount);
        Log.d("TEAMGRAM", "cOrders - Index - opportunitiesTotalCount: " + ordersTotalCount);
        Log.d("TEAMGRAM", "cOrders - Index - exiting");

        // The caller reads the parsed page and both counts from these three fields. On the
        // early-return path they keep whatever default ModelResult gives them.
        result.orders = orders;
        result.ordersTotalCount = ordersTotalCount;
        result.ordersCount = ordersCount;
        return result;
    }


    /**
     * Loads a single order by id for display, sending the id and the language code in the query
     * string.
     */
    public static ModelResult Get(Context context, int orderId) {

        Log.d("TEAMGRAM", "cOrders - Get fired");

        // Shared references
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Config conf = new Config(sharedPreferences);

        // Language
        String requestedLanguage = conf.SelectedLanguage(true);

        // Request url
        String url = "https://api.teamgram.com/v1/%s/Orders/Get?id=%s&lang=%s";

        // Format url
        url = String.format(url,
                conf.SelectedDomain(),
                orderId,
                requestedLanguage);

        // The same authenticated GET flow as Index. The status folding and early return that
        // follow behave identically.
        WebRequest webRequest = new WebRequest(url, WebRequest.PostType.GET, conf.Username(), conf.Password());
        ModelResponse resp = webRequest.Get2();

        if (resp.HttpCode >= 400 && resp.HttpCode <= 499)
            if (resp.HttpCode != 401 && resp.HttpCode != 404)
                resp.HttpCode = 404;

        if (resp.HttpCode >= 500 && resp.HttpCode <= 599)
            resp.HttpCode = 500;

        ModelResult result = new ModelResult(resp.HttpCode, resp.IsLockedout);

        if (resp.HttpCode == 0 ||
                resp.HttpCode == 401 ||
                resp.HttpCode == 404 ||
                resp.HttpCode == 500)
            return result;

        // Build our custom Gson object
        Gson builder = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create();

        // Convert JSON response to our Object
        ModelOrderGet orderGet = builder.fromJson(resp.Result, ModelOrderGet.class);

        Log.d("TEAMGRAM", "cOrders - Get - exiting");
        // orderGet is null when the body was empty, even on a success code, so callers should
        // null-check it.
        result.orderGet = orderGet;
        return result;
    }

    /**
     * Deletes an order by posting its id as a form field. The reply is parsed into
     * ModelOrderDelete.
     */
    public static ModelResult Delete(Context context, int orderId) {

        Log.d("TEAMGRAM", "cOrders - Delete fired");

        // Shared preferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Config conf = new Config(sharedPreferences);


        // Post parameters
        List<NameValuePair> array = new ArrayList<>();
        // The only form field is the numeric id as text. For example, orderId 42 is sent as id=42.
        array.add(new NameValuePair("id", String.valueOf(orderId)));

        // Create web request
        WebRequest webrequest = new WebRequest(String.format("https://api.teamgram.com/%s/Orders/Delete", conf.SelectedDomain())
                , WebRequest.PostType.POST, conf.Username(), conf.Password(), array);
        // Get2 runs the POST as well. The request type was fixed in the constructor, so the same
        // call serves both request types.
        ModelResponse resp = webrequest.Get2();
        if (resp.HttpCode >= 400 && resp.HttpCode <= 499)
            if (resp.HttpCode != 401 && resp.HttpCode != 404)
                resp.HttpCode = 404;

        if (resp.HttpCode >= 500 && resp.HttpCode <= 599)
            resp.HttpCode = 500;

        ModelResult result = new ModelResult(resp.HttpCode, resp.IsLockedout);

        if (resp.HttpCode == 0 ||
                resp.HttpCode == 401 ||
                resp.HttpCode == 404 ||
                resp.HttpCode == 500)
            return result;

        Gson builder = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create();

        // Convert JSON response to our object
        ModelOrderDelete orderDelete = builder.fromJson(resp.Result, ModelOrderDelete.class);

        Log.d("TEAMGRAM", "cOrders - Delete - exiting");
        // Logs the raw response body after parsing, which helps when the parsed model comes out
        // empty.
        Log.d("TEAMGRAM", "cOrders - Delete - exiting + response.Result:" + resp.Result);

        // The caller reads the delete outcome from orderDelete. It is null if the body was empty.
        result.orderDelete = orderDelete;
        return result;
    }

    /**
     * Creates an order when Id is 0 or less, and otherwise edits order Id. The whole form is
     * flattened into name-value pairs with bracketed indexes for lists, such as Items[0].Quantity.
     * ScheduledFulfilment and AddedProducts must be non-null. selectedWriters and selectedReaders
     * must be non-null whenever the security block runs, and changeSecurityRights whenever Id is
     * above 0.
     */
    public static ModelResult EditPost(Context context, int Id, int ProposalId, int TemplateId, String RelatedEntityId, String AttnId, String Name, String OrderDate, String ScheduledFulfilment, Double Discount, int DiscountType, int Status, int Stage, Integer pipeStageId, String DiscountCurrencyName, String Description, String DeliveryAddress, String BillingAddress, String CustomerPhone, ArrayList<ModelRelationChips> chipsRelations, String RelatedEntityIds, List<ModelOrderAddProduct> AddedProducts, int VatType, double Deposit, String TagList, ModelSecurityRights selectedWriters, ModelSecurityRights selectedReaders, Boolean changeSecurityRights, ModelSecurityRightsOwner selectedOwner, List<ModelCustomFieldDataEditVo> customFields, int TemplateApprovedById, List<ModelReminder> Reminders) {

        Log.d("TEAMGRAM", "cOrders - EditPost fired - id:" + Id);

        // isEdit decides the endpoint at the end, whether an Id field is posted, and whether
        // security rights are sent without being asked.
        Boolean isEdit = false;
        if (Id > 0)
            isEdit = true;

        // Shared preferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Config conf = new Config(sharedPreferences);


        // Relations
        String RelatedUserWordId = "";
        // Each chip id is written with a comma after it. For example, chips 3 and 5 give "3,5,",
        // and the helper call below is there to strip that trailing comma.
        if (chipsRelations != null)
            for (ModelRelationChips modelRelationChips : chipsRelations)
                RelatedUserWordId = RelatedUserWordId + String.valueOf(modelRelationChips.getId()) + ",";
        // The string is trimmed before RelatedEntityIds is merged in, so that the join below adds
        // its own single separator.
        RelatedUserWordId = CommonFunctions.removeLastChar(RelatedUserWordId);

        // Appends the extra ids and puts a comma in only when chip ids already exist. For example,
        // "3,5" plus "9" gives "3,5,9", and "" plus "9" gives "9".
        if (RelatedEntityIds != null && !RelatedEntityIds.isEmpty()) {
            if (!RelatedUserWordId.isEmpty())
                RelatedUserWordId += ",";
            RelatedUserWordId += RelatedEntityIds;
        }
        Log.d("TEAMGRAM", "cOrders - EditPost - relationIds:" + RelatedUserWordId);

        // A null or empty attention id is sent as "0" rather than left blank.
        if (TextUtils.isEmpty(AttnId))
            AttnId = "0";

        // Post parameters
        List<NameValuePair> array = new ArrayList<>();
        // RelatedEntityId is the main related entity as received, while RelatedEntityIds carries
        // the merged comma list built above.
        array.add(new NameValuePair("RelatedEntityId", RelatedEntityId));
        array.add(new NameValuePair("AttnId", AttnId));
        array.add(new NameValuePair("RelatedEntityIds", RelatedUserWordId));
        array.add(new NameValuePair("OrderDate", OrderDate));
        array.add(new NameValuePair("Name", Name));
        array.add(new NameValuePair("TemplateId", String.valueOf(TemplateId)));
        array.add(new NameValuePair("ApprovedById", String.valueOf(TemplateApprovedById)));
        // ParentProposalId is sent only for a positive ProposalId, so 0 means the order is not
        // linked to a proposal.
        if (ProposalId > 0)
            array.add(new NameValuePair("ParentProposalId", String.valueOf(ProposalId)));
        array.add(new NameValuePair("Deposit", String.valueOf(Deposit)));

        // Leaves the field out entirely when it is empty. ScheduledFulfilment itself must not be
        // null, because isEmpty is called on it.
        if (!ScheduledFulfilment.isEmpty())
            array.add(new NameValuePair("ScheduledFulfilment", ScheduledFulfilment));


        // Reminders
        if (Reminders != null && Reminders.size() > 0) {
            // Each reminder becomes five indexed fields, Reminders[i].Id through
            // Reminders[i].CustomFieldId. When there are no reminders, a single empty Reminders
            // field is sent instead, so the request still carries that key.
            for (int i = 0; i < Reminders.size(); i++) {
                DateTime dt = new DateTime(Reminders.get(i).AtWithLocalTime);
                // Builds a "yyyy-MM-dd HH:mm" text from the reminder time in the default zone of
                // Joda-Time. Month, day, hour and minute are zero-padded to two digits, so month 3
                // and minute 5 become "03" and "05". Seconds are dropped.
                String reminderDate = dt.getYear() + "-" + String.format("%02d", dt.getMonthOfYear()) + "-" + String.format("%02d", dt.getDayOfMonth()) + " " + String.format("%02d", dt.getHourOfDay()) + ":" + String.format("%02d", dt.getMinuteOfHour());
                // The Text, TimeZone and CustomFieldId values go through String.valueOf, so a null
                // one is posted as the text "null".
                array.add(new NameValuePair("Reminders[" + i + "].Id", String.valueOf(Reminders.get(i).Id)));
                array.add(new NameValuePair("Reminders[" + i + "].Date", reminderDate));
                array.add(new NameValuePair("Reminders[" + i + "].TimeZone", String.valueOf(Reminders.get(i).TimeZone)));
                array.add(new NameValuePair("Reminders[" + i + "].Text", String.valueOf(Reminders.get(i).Text)));
                array.add(new NameValuePair("Reminders[" + i + "].CustomFieldId", String.valueOf(Reminders.get(i).CustomFieldId)));
            }
        } else
            array.add(new NameValuePair("Reminders", ""));

        // The discount is sent as text with a dot as the decimal separator, and the same text is
        // logged on the next line.
        array.add(new NameValuePair("Discount", String.valueOf(Discount).replace(",", ".")));
        array.add(new NameValuePair("DiscountType", String.valueOf(DiscountType)));
        array.add(new NameValuePair("DiscountCurrencyName", DiscountCurrencyName));
        Log.d("TEAMGRAM", "cOrders - EditPost - Discount:" + String.valueOf(Discount).replace(",", "."));
        Log.d("TEAMGRAM", "cOrders - EditPost - DiscountType:" + String.valueOf(DiscountType));
        array.add(new NameValuePair("DeliveryAddress", DeliveryAddress));
        array.add(new NameValuePair("BillingAddress", BillingAddress));
        array.add(new NameValuePair("CustomerPhone", CustomerPhone));
        array.add(new NameValuePair("Status", String.valueOf(Status)));
        array.add(new NameValuePair("Stage", String.valueOf(Stage)));
        // CustomStageId is sent only when a pipeline stage was chosen. Otherwise the server relies
        // on Stage alone.
        if (pipeStageId != null)
            array.add(new NameValuePair("CustomStageId", String.valueOf((int)pipeStageId)));

        array.add(new NameValuePair("Description", Description));

        // Add tags
        array.add(new NameValuePair("TagList", TagList));

        array.add(new NameValuePair("VatType", String.valueOf(VatType)));

        // Products
        int addedProductCount = 0;
        // Loops over every product row but posts only rows that have a product id.
        for (int i = 0; i < AddedProducts.size(); i++) {
            // Skipped rows do not use up an index. addedProductCount advances only here, so Items
            // indexes stay contiguous. For example, ids "", "12" and "15" give Items[0] for 12 and
            // Items[1] for 15.
            if (!TextUtils.isEmpty(AddedProducts.get(i).getProductId())) {

                array.add(new NameValuePair("Items[" + addedProductCount + "].Product.Id", String.valueOf(AddedProducts.get(i).getProductId())));
                array.add(new NameValuePair("Items[" + addedProductCount + "].Quantity", String.valueOf(AddedProducts.get(i).getdQuantity())));

                // A missing unit stays a null value instead of the text "null". Vat below is
                // handled the same way, while Quantity, Price and Discount are always turned into
                // text.
                String Unit = null;
                if (AddedProducts.get(i).getUnit() != null)
                    Unit = String.valueOf(AddedProducts.get(i).getUnit());

                array.add(new NameValuePair("Items[" + addedProductCount + "].Unit", Unit));
                array.add(new NameValuePair("Items[" + addedProductCount + "].Price", String.valueOf(AddedProducts.get(i).getdPrice())));
                array.add(new NameValuePair("Items[" + addedProductCount + "].CurrencyName", AddedProducts.get(i).getCurrencyName()));
                array.add(new NameValuePair("Items[" + addedProductCount + "].Description", AddedProducts.get(i).getDescription()));

                String Vat = null;
                if (AddedProducts.get(i).getVat() != null)
                    Vat = String.valueOf(AddedProducts.get(i).getVat());

                array.add(new NameValuePair("Items[" + addedProductCount + "].Vat", Vat));
                array.add(new NameValuePair("Items[" + addedProductCount + "].DiscountType", String.valueOf(AddedProducts.get(i).getDiscountType())));
                array.add(new NameValuePair("Items[" + addedProductCount + "].Discount", String.valueOf(AddedProducts.get(i).getDiscount())));
                // Title is sent only when it is non-empty, so the server keeps its own title for
                // the product otherwise.
                if (!TextUtils.isEmpty(AddedProducts.get(i).getTitle()))
                    array.add(new NameValuePair("Items[" + addedProductCount + "].Title", String.valueOf(AddedProducts.get(i).getTitle())));

                array.add(new NameValuePair("Items[" + addedProductCount + "].QuantityFormula", String.valueOf(AddedProducts.get(i).getQuantityFormula())));
                array.add(new NameValuePair("Items[" + addedProductCount + "].UnitPriceFormula", String.valueOf(AddedProducts.get(i).getUnitPriceFormula())));


                // Variables
                int intMeasureVariablesCount = 0;
                // Measurement variables are numbered from 0 within each item. For example,
                // Items[1].Variables[0] is the first variable of the second posted item.
                // getVariables must return a non-null list.
                for (MeasurementVariable measureVar : AddedProducts.get(i).getVariables()) {
                    array.add(new NameValuePair("Items[" + addedProductCount + "].Variables[" + intMeasureVariablesCount + "].Identifier", measureVar.Identifier));
                    array.add(new NameValuePair("Items[" + addedProductCount + "].Variables[" + intMeasureVariablesCount + "].Name", measureVar.Name));
                    array.add(new NameValuePair("Items[" + addedProductCount + "].Variables[" + intMeasureVariablesCount + "].Unit", measureVar.Unit));
                    array.add(new NameValuePair("Items[" + addedProductCount + "].Variables[" + intMeasureVariablesCount + "].Value", String.valueOf(measureVar.Value)));
                    array.add(new NameValuePair("Items[" + addedProductCount + "].Variables[" + intMeasureVariablesCount + "].Hidden", String.valueOf(measureVar.Hidden)));
                    intMeasureVariablesCount++;
                }
                // Counted only for posted items, which keeps the next item's index gap-free.
                addedProductCount++;
            }
        }


        // Security rights
        if (!isEdit || changeSecurityRights) {

            // The security block runs for every create, and for an edit only when
            // changeSecurityRights is true, so a plain edit leaves the existing rights untouched.
            // Inside it, an owner id of 0 or less means no owner field is sent.
            if (selectedOwner != null) {
                if (selectedOwner.OwnerId > 0)
                    array.add(new NameValuePair("OwnerId", String.valueOf(selectedOwner.OwnerId)));
            }


            // Tracks whether any writer key was posted, so that an empty selection still sends the
            // field once.
            Boolean added = false;

            // Add writers
            if (selectedWriters.SelectionAllUsersKeys != null && selectedWriters.SelectionAllUsersKeys.size() > 0)
                for (String s : selectedWriters.SelectionAllUsersKeys) {
                    // WritersIdToString is repeated once per key, with all-users keys first, then
                    // departments, then users. The server therefore receives a multi-valued field
                    // rather than one joined string.
                    array.add(new NameValuePair("WritersIdToString", s));
                    added = true;
                }

            if (selectedWriters.SelectionDepartmentsKeys != null && selectedWriters.SelectionDepartmentsKeys.size() > 0)
                for (String s : selectedWriters.SelectionDepartmentsKeys) {
                    array.add(new NameValuePair("WritersIdToString", s));
                    added = true;
                }

            if (selectedWriters.SelectionUsersKeys != null && selectedWriters.SelectionUsersKeys.size() > 0)
                for (String s : selectedWriters.SelectionUsersKeys) {
                    array.add(new NameValuePair("WritersIdToString", s));
                    added = true;
                }

            // When all three writer collections are null or empty, one blank WritersIdToString is
            // posted, so that the edit clears the writers instead of omitting them.
            if (!added)
                array.add(new NameValuePair("WritersIdToString", ""));

            // Reset before the readers, because the writers' value must not keep the blank reader
            // entry from being added.
            added = false;

            // Add readers
            if (selectedReaders.SelectionAllUsersKeys != null && selectedReaders.SelectionAllUsersKeys.size() > 0)
                for (String s : selectedReaders.SelectionAllUsersKeys) {
                    array.add(new NameValuePair("ReadersIdToString", s));
                    added = true;
                }

            if (selectedReaders.SelectionDepartmentsKeys != null && selectedReaders.SelectionDepartmentsKeys.size() > 0)
                for (String s : selectedReaders.SelectionDepartmentsKeys) {
                    array.add(new NameValuePair("ReadersIdToString", s));
                    added = true;
                }

            if (selectedReaders.SelectionUsersKeys != null && selectedReaders.SelectionUsersKeys.size() > 0)
                for (String s : selectedReaders.SelectionUsersKeys) {
                    array.add(new NameValuePair("ReadersIdToString", s));
                    added = true;
                }

            // Same rule as for writers: a blank ReadersIdToString stands for an empty reader
            // selection.
            if (!added)
                array.add(new NameValuePair("ReadersIdToString", ""));
        }


        // Custom fields
        if (customFields != null)
            for (int i = 0; i < customFields.size(); i++) {
                // Custom field entries are indexed by their position in the list, and each sends
                // its field id and raw value.
                array.add(new NameValuePair("CustomFieldDatas[" + i + "].CustomFieldId", String.valueOf(customFields.get(i).CustomFieldId)));
                array.add(new NameValuePair("CustomFieldDatas[" + i + "].Value", customFields.get(i).Value));
            }

        // The form is complete at this point. Only the Id field and the target path depend on
        // isEdit.
        WebRequest webrequest = null;
        if (isEdit) {
            // Id is added last and only for edits. A create request never carries an Id, so the
            // server assigns one.
            array.add(new NameValuePair("Id", String.valueOf(Id)));
            webrequest = new WebRequest(String.format("https://api.teamgram.com/v1/%s/Orders/Edit", conf.SelectedDomain())
                    , WebRequest.PostType.POST, conf.Username(), conf.Password(), array);
        } else
            webrequest = new WebRequest(String.format("https://api.teamgram.com/v1/%s/Orders/Create", conf.SelectedDomain())
                    , WebRequest.PostType.POST, conf.Username(), conf.Password(), array);

        // The same status folding and early return as in the other methods follow. The raw body is
        // logged only when parsing is reached.
        ModelResponse resp = webrequest.Get2();
        if (resp.HttpCode >= 400 && resp.HttpCode <= 499)
            if (resp.HttpCode != 401 && resp.HttpCode != 404)
                resp.HttpCode = 404;

        if (resp.HttpCode >= 500 && resp.HttpCode <= 599)
            resp.HttpCode = 500;

        ModelResult result = new ModelResult(resp.HttpCode, resp.IsLockedout);

        if (resp.HttpCode == 0 ||
                resp.HttpCode == 401 ||
                resp.HttpCode == 404 ||
                resp.HttpCode == 500)
            return result;

        // Debug response
        Log.d("TEAMGRAM", "cOrders - EditPost - response.Result:" + resp.Result);

        // Build our custom Gson object
        Gson builder = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create();


        // Convert JSON response to our object
        ModelPostNoteResult orderEdit = builder.fromJson(resp.Result, ModelPostNoteResult.class);

        // The parsed result is read here only when the body parsed to an object.
        if (orderEdit != null)
            Log.d("TEAMGRAM", "cOrders - EditPost - orderEdit.Result:" + orderEdit.Result + " - Message:" + orderEdit.Message);

        // The caller reads the outcome of the save from orderEdit, which is null when the body was
        // empty.
        result.orderEdit = orderEdit;
        return result;
    }


    /**
     * Loads the data for the order edit form. Unlike Get, the query sends no language code, only
     * the id.
     */
    public static ModelResult EditGet(Context context, int orderId) {

        Log.d("TEAMGRAM", "cOrders - EditGet fired");

        // Shared references
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Config conf = new Config(sharedPreferences);

        // Request url
        String url = "https://api.teamgram.com/v1/%s/Orders/Edit?id=%s";

        // Format url
        url = String.format(url,
                conf.SelectedDomain(),
                orderId);

        // A GET to the Edit path. EditPost sends its changes to that same path by POST.
        WebRequest webRequest = new WebRequest(url, WebRequest.PostType.GET, conf.Username(), conf.Password());
        ModelResponse resp = webRequest.Get2();
        if (resp.HttpCode >= 400 && resp.HttpCode <= 499)
            if (resp.HttpCode != 401 && resp.HttpCode != 404)
                resp.HttpCode = 404;

        if (resp.HttpCode >= 500 && resp.HttpCode <= 599)
            resp.HttpCode = 500;

        ModelResult result = new ModelResult(resp.HttpCode, resp.IsLockedout);

        if (resp.HttpCode == 0 ||
                resp.HttpCode == 401 ||
                resp.HttpCode == 404 ||
                resp.HttpCode == 500)
            return result;

        // Build our custom Gson object
        Gson builder = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create();

        // Convert JSON response to our object
        ModelOrderEditGet orderEditGet = builder.fromJson(resp.Result, ModelOrderEditGet.class);

        Log.d("TEAMGRAM", "cOrders - EditGet - exiting");
        // orderEditGet holds the form data for the edit screen and is null if the body was empty.
        result.orderEditGet = orderEditGet;
        return result;
    }

    /**
     * Fetches chart data for the given graph type. The current individual's id from Config goes in
     * indId, so CurrentIndividual must return a non-null value with an Id.
     */
    public static ModelResult ChartData(Context context, String strGraphType) {

        Log.d("TEAMGRAM", "cOrders - ChartData fired");

        // Shared references
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Config conf = new Config(sharedPreferences);

        // Language
        String requestedLanguage = conf.SelectedLanguage(true);

        // Request url
        String url = "https://api.teamgram.com/v1/%s/Orders/OrderChartData?ordGrphT=%s&indId=%s&lang=%s";

        // Format url
        url = String.format(url,
                conf.SelectedDomain(),
                strGraphType,
                conf.CurrentIndividual().Id,
                requestedLanguage);

        // The graph type text is inserted into the query as it is, with no encoding applied here.
        WebRequest webRequest = new WebRequest(url, WebRequest.PostType.GET, conf.Username(), conf.Password());
        ModelResponse resp = webRequest.Get2();

        if (resp.HttpCode >= 400 && resp.HttpCode <= 499)
            if (resp.HttpCode != 401 && resp.HttpCode != 404)
                resp.HttpCode = 404;

        if (resp.HttpCode >= 500 && resp.HttpCode <= 599)
            resp.HttpCode = 500;

        ModelResult result = new ModelResult(resp.HttpCode, resp.IsLockedout);
        if (resp.HttpCode == 0 ||
                resp.HttpCode == 401 ||
                resp.HttpCode == 404 ||
                resp.HttpCode == 500)
            return result;


        // Build our custom Gson object
        Gson builder = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create();

        // Convert JSON response to our Object
        ModelOrderChartData orderChartData = builder.fromJson(resp.Result, ModelOrderChartData.class);

        // Return our model result object
        Log.d("TEAMGRAM", "cOrders - ChartData - exiting");
        // The chart model is stored for the caller after the usual status checks.
        result.orderChartData = orderChartData;
        return result;
    }

    /**
     * Posts a new status and stage for one order together with an actual fulfilment date. The date
     * text is passed through unchanged, and its field name is lower camel case, unlike the others.
     */
    public static ModelResult UpdateStatus(Context context, int orderId, int status, int stage, String actualFulfilmentDate) {

        Log.d("TEAMGRAM", "cOrders - UpdateStatus fired - id:" + orderId);

        // Shared preferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Config conf = new Config(sharedPreferences);


        // Post parameters
        List<NameValuePair> array = new ArrayList<>();
        array.add(new NameValuePair("Status", String.valueOf(status)));
        array.add(new NameValuePair("Stage", String.valueOf(stage)));
        array.add(new NameValuePair("Id", String.valueOf(orderId)));
        // A null date is still added as a pair, and WebRequest decides how a null value is
        // written.
        array.add(new NameValuePair("actualFulfilmentDate", actualFulfilmentDate));

        // Create web request
        WebRequest webrequest = new WebRequest(String.format("https://api.teamgram.com/v1/%s/Orders/UpdateStatus", conf.SelectedDomain())
                , WebRequest.PostType.POST, conf.Username(), conf.Password(), array);
        // On success the body is logged and then parsed into ModelUpdateStatus, whose Result and
        // Id are logged when present.
        ModelResponse resp = webrequest.Get2();
        if (resp.HttpCode >= 400 && resp.HttpCode <= 499)
            if (resp.HttpCode != 401 && resp.HttpCode != 404)
                resp.HttpCode = 404;
        if (resp.HttpCode >= 500 && resp.HttpCode <= 599)
            resp.HttpCode = 500;

        ModelResult result = new ModelResult(resp.HttpCode, resp.IsLockedout);

        if (resp.HttpCode == 0 ||
                resp.HttpCode == 401 ||
                resp.HttpCode == 404 ||
                resp.HttpCode == 500)
            return result;

        // Debug response
        Log.d("TEAMGRAM", "cOrders - UpdateStatus - response.Result:" + resp.Result);

        Gson builder = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create();

        // Convert JSON response to our object
        ModelUpdateStatus orderUpdateStatus = builder.fromJson(resp.Result, ModelUpdateStatus.class);

        // The parsed result is read here only when the body parsed to an object.
        if (orderUpdateStatus != null)
            Log.d("TEAMGRAM", "cOrders - UpdateStatus - orderUpdateStatus.Result:" + orderUpdateStatus.Result + " - Id:" + orderUpdateStatus.Id);
        // The caller reads the update outcome here. It is null when the body was empty.
        result.orderUpdateStatus = orderUpdateStatus;
        return result;
    }

    /**
     * Sends an email about an order through a form post. The order id goes in MailItemId, and the
     * three flags are sent as "true" or "false" text.
     */
    public static ModelResult SendMail(Context context, int orderId, String mailTo, String mailSubject, String mailBody, boolean addSignature, boolean addTgTracks, boolean addTeamgramNote) {

        Log.d("TEAMGRAM", "cOrders - SendMail fired - id:" + orderId);

        // Shared references
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Config conf = new Config(sharedPreferences);

        // Post parameters
        List<NameValuePair> array = new ArrayList<>();
        array.add(new NameValuePair("MailItemId", String.valueOf(orderId)));
        array.add(new NameValuePair("MailTo", mailTo));
        array.add(new NameValuePair("MailSubject", mailSubject));
        array.add(new NameValuePair("MailBody", mailBody));
        // Boolean.toString gives lowercase "true" and "false", which is the form written for each
        // of the three option fields.
        array.add(new NameValuePair("AddSignature", String.valueOf(addSignature)));
        array.add(new NameValuePair("TgTracks", String.valueOf(addTgTracks)));
        array.add(new NameValuePair("AddNote", String.valueOf(addTeamgramNote)));


        // Create web request
        WebRequest webrequest = new WebRequest(String.format("https://www.teamgram.com/%s/common/OrderMail", conf.SelectedDomain())
                , WebRequest.PostType.POST, conf.Username(), conf.Password(), array);
        // The request goes to a different host and to a common/OrderMail path instead of the
        // versioned Orders path used by most calls. Status handling is the same.
        ModelResponse resp = webrequest.Get2();
        if (resp.HttpCode >= 400 && resp.HttpCode <= 499)
            if (resp.HttpCode != 401 && resp.HttpCode != 404)
                resp.HttpCode = 404;
        if (resp.HttpCode >= 500 && resp.HttpCode <= 599)
            resp.HttpCode = 500;

        ModelResult result = new ModelResult(resp.HttpCode, resp.IsLockedout);

        if (resp.HttpCode == 0 ||
                resp.HttpCode == 401 ||
                resp.HttpCode == 404 ||
                resp.HttpCode == 500)
            return result;


        // Debug response
        Log.d("TEAMGRAM", "cOrders - SendMail - response.Result:" + resp.Result);

        Gson builder = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create();

        // Convert JSON response to our object
        ModelSalesSendMail salesSendMail = builder.fromJson(resp.Result, ModelSalesSendMail.class);
        // The send outcome is parsed into ModelSalesSendMail and is null for an empty body.
        result.salesSendMail = salesSendMail;
        return result;
    }

    /**
     * Lists the emails recorded for an order, with the language code added after the id.
     */
    public static ModelResult GetMails(Activity activity, int orderId) {

        Log.d("TEAMGRAM", "cOrders - GetMails fired");

        // Shared references
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        Config conf = new Config(sharedPreferences);

        // Language
        String requestedLanguage = conf.SelectedLanguage(true);

        // Request url
        String url = "https://api.teamgram.com/v1/%s/Orders/ListMails?id=%s";

        // Params
        url = String.format(url, conf.SelectedDomain(), orderId);

        // Request languagecode
        url += "&lang=" + requestedLanguage;

        // An authenticated GET. The reply is parsed as a single ModelOrderMails object, not as a
        // bare list.
        WebRequest webRequest = new WebRequest(url, WebRequest.PostType.GET, conf.Username(), conf.Password());
        ModelResponse resp = webRequest.Get2();
        if (resp.HttpCode >= 400 && resp.HttpCode <= 499)
            if (resp.HttpCode != 401 && resp.HttpCode != 404)
                resp.HttpCode = 404;
        if (resp.HttpCode >= 500 && resp.HttpCode <= 599)
            resp.HttpCode = 500;

        ModelResult result = new ModelResult(resp.HttpCode, resp.IsLockedout);

        if (resp.HttpCode == 0 ||
                resp.HttpCode == 401 ||
                resp.HttpCode == 404 ||
                resp.HttpCode == 500)
            return result;


        // Build our custom Gson object
        Gson builder = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create();


        // Convert JSON response to our Object
        ModelOrderMails orderMails = builder.fromJson(resp.Result, ModelOrderMails.class);

        Log.d("TEAMGRAM", "cOrders - GetMails - exiting");
        // orderMails is null if the body was empty.
        result.orderMails = orderMails;
        return result;
    }

    /**
     * Fetches the status history of an order. It is parsed as a bare JSON array rather than a
     * wrapper object.
     */
    public static ModelResult StatusLog(Activity activity, int orderId) {

        Log.d("TEAMGRAM", "cOrders - StatusLog fired");

        // Shared references
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        Config conf = new Config(sharedPreferences);

        // Language
        String requestedLanguage = conf.SelectedLanguage(true);

        // Request url
        String url = "https://api.teamgram.com/v1/%s/Orders/StatusLog?id=%s";

        // Params
        url = String.format(url, conf.SelectedDomain(), orderId);

        // Request languagecode
        url += "&lang=" + requestedLanguage;

        WebRequest webRequest = new WebRequest(url, WebRequest.PostType.GET, conf.Username(), conf.Password());
        ModelResponse resp = webRequest.Get2();
        if (resp.HttpCode >= 400 && resp.HttpCode <= 499)
            if (resp.HttpCode != 401 && resp.HttpCode != 404)
                resp.HttpCode = 404;
        if (resp.HttpCode >= 500 && resp.HttpCode <= 599)
            resp.HttpCode = 500;

        ModelResult result = new ModelResult(resp.HttpCode, resp.IsLockedout);

        if (resp.HttpCode == 0 ||
                resp.HttpCode == 401 ||
                resp.HttpCode == 404 ||
                resp.HttpCode == 500)
            return result;


        // Build our custom Gson object
        Gson builder = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create();

        // Convert JSON response to our array list of ModelStatusLog
        Type typeStatusLog = new TypeToken<List<ModelStatusLog>>() {
        }.getType();
        // A TypeToken is needed because a plain Class cannot carry the List element type, which
        // Java erases at runtime. Without it Gson would not know to build ModelStatusLog entries.
        List<ModelStatusLog> statusLog = builder.fromJson(resp.Result, typeStatusLog);

        Log.d("TEAMGRAM", "cOrders - StatusLog - exiting");
        // statusLog is null for an empty body and otherwise holds the entries in the order the
        // array lists them.
        result.statusLog = statusLog;
        return result;
    }

    /**
     * Fetches one page of orders for a pipeline view. The stage filter is dropped when
     * noStageFilter is true. Otherwise selectedStageId, when non-null, takes priority over
     * pipeStageId. For example, selectedStageId null and pipeStageId 4 give "&stageId=4", while
     * selectedStageId 6 gives "&stageId=6". The else attaches to the inner null check.
     */
    public static ModelResult Pipe(Activity activity, int page, int pageSize, int pipeId, int currentUser, int pipeStageId, Integer selectedStageId, boolean noStageFilter, int tagId) {
        Log.d("TEAMGRAM", "cOrders - Pipe fired");
        // The start time is taken before any work, so the logged load time covers the preference
        // reads, the request and the parsing.
        long startTime = System.currentTimeMillis();

        // Shared references
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The query is built in this order: page, pagesize, lang, id for the pipe, oid for the
        // user, then tagIds only when tagId is positive, then the optional stageId.
        Config conf = new Config(sharedPreferences);

        // Request url
        String url = "https://api.teamgram.com/%s/Orders/Pipe?page=%s&pagesize=%s";

        // Params
        url = String.format(url, conf.SelectedDomain(), page, pageSize);

        // Request language
        String requestedLanguage = conf.SelectedLanguage(true);

        // Request languagecode
        url += "&lang=" + requestedLanguage;

        // Current pipe
        url += "&id=" + pipeId;

        // Current user
        url += "&oid=" + currentUser;

        // Tag filter
        if (tagId > 0)
            url += "&tagIds=" + tagId;

        // Selected stage id
        if (!noStageFilter)
            if (selectedStageId != null)
                url += "&stageId=" + selectedStageId;
            else
                url += "&stageId=" + pipeStageId;


        // Set up request
        WebRequest webRequest = new WebRequest(url, WebRequest.PostType.GET, conf.Username(), conf.Password());
        // An authenticated GET on the assembled query. The status folding and early return then
        // apply as elsewhere, and an early return skips the load-time log.
        ModelResponse resp = webRequest.Get2();
        if (resp.HttpCode >= 400 && resp.HttpCode <= 499)
            if (resp.HttpCode != 401 && resp.HttpCode != 404)
                resp.HttpCode = 404;
        if (resp.HttpCode >= 500 && resp.HttpCode <= 599)
            resp.HttpCode = 500;

        ModelResult result = new ModelResult(resp.HttpCode, resp.IsLockedout);

        if (resp.HttpCode == 0 ||
                resp.HttpCode == 401 ||
                resp.HttpCode == 404 ||
                resp.HttpCode == 500)
            return result;


        // Build our custom Gson object
        Gson builder = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();


        // Convert JSON response to our Object
        ModelOrderPipe orderPipes = builder.fromJson(resp.Result, ModelOrderPipe.class);

        Log.d("TEAMGRAM", "cOrders - Get - exiting");
        // orderPipes holds the parsed page for the caller and is null for an empty body.
        result.orderPipes = orderPipes;

        long endTime = System.currentTimeMillis();

        long diff = endTime - startTime;
        // The load time in milliseconds is logged only on the success path.
        Log.d("TEAMGRAM", "cOrders - Get - loadtime:" + diff);
        return result;
    }
}
