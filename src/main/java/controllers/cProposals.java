/*
 * Wraps each proposal-related server call in its own static method, with no shared state between
 * calls. Every method reads the domain, credentials and usually the language from the default
 * SharedPreferences through Config, then builds either a GET query string or a POST form of
 * NameValuePairs and sends it with WebRequest.Get2. Each then folds the HTTP status: 4xx codes
 * other than 401 and 404 become 404, and 5xx codes become 500. Only when the folded code is none
 * of 0, 401, 404 or 500 is the body parsed with Gson into that method's own ModelResult field, so
 * callers must check the code before reading the payload.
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
import models.ModelPostNoteResult;
import models.ModelProposalDelete;
import models.ModelProposalGet;
import models.ModelProposalGetSyncDataOpp;
import models.ModelProposalMails;
import models.ModelProposalPipe;
import models.ModelProposalSyncWithOpp;
import models.ModelProposals;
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

public class cProposals {

    /**
     * Fetches one page of the proposal list. The folder arguments choose one of two query shapes:
     * ordering by a folder when orderByFolderId is non-zero, otherwise filtering by
     * filterByFolderId. orderByFolderIdAsc must be non-null because toString is called on it
     * directly.
     */
    public static ModelResult Index(Activity currentActivity, int pageNumber, int pageSize, Integer orderByFolderId, Boolean orderByFolderIdAsc, Integer filterByFolderId) {
        Log.d("TEAMGRAM", "cProposals - Index fired");
        // Config is rebuilt from the preferences on every call, so a changed domain, language or
        // login applies to the next request without any reset.
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(currentActivity);
        final Config config = new Config(defaultSharedPreferences);

        final String lang = config.SelectedLanguage(true);

        // Defaults keep the URL well formed when the boxed arguments are null: a null filter is
        // sent as fid=0, and a null or zero ordering id leaves ofid empty.
        int iFilterByFolderId = 0;
        String strOrderbyFolderId = "";

        if (filterByFolderId != null) {
            iFilterByFolderId = filterByFolderId;
        }

        // Zero is treated the same as null here, so ordering by folder 0 is impossible and falls
        // through to the filter branch.
        if ((orderByFolderId != null) && (orderByFolderId != 0)) {
            strOrderbyFolderId = String.valueOf(orderByFolderId.intValue());
        }

        // ofid and own are always present in the query, even when ofid is empty; own carries the
        // boolean as the text true or false.
        String webServiceUrl = String.format("https://api.salesapp.example/%s/Proposals/Index?page=%s&pagesize=%s&ofid=%s&own=%s", config.SelectedDomain(), pageNumber, pageSize, strOrderbyFolderId, orderByFolderIdAsc.toString());
        // fid is added only when no ordering id was given. For example, orderByFolderId 7 with
        // filterByFolderId 3 sends ofid=7 and no fid, while a null orderByFolderId with filter 3
        // sends ofid= and fid=3.
        if (strOrderbyFolderId.isEmpty()) {
            webServiceUrl = webServiceUrl + "&fid=" + iFilterByFolderId;
        }
        // lang is appended last, after the optional fid, so it is present in both query shapes.
        webServiceUrl = webServiceUrl + "&lang=" + lang;

        final WebRequest webRequest = new WebRequest(webServiceUrl, WebRequest.PostType.GET, config.Username(), config.Password());
        ModelResponse response = webRequest.Get2();

        // Folds statuses so callers only test a few values. For example, 403 or 409 becomes 404,
        // while 401 and 404 stay as they are. Codes outside 400 to 599, such as 200 or 302, pass
        // through unchanged and are later treated as success.
        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404)
            response.HttpCode = 404;
        // Any server error, for example 502 or 503, is reported as 500.
        if (response.HttpCode >= 500 && response.HttpCode <= 599)
            response.HttpCode = 500;

        // The result is created before parsing so that failures still return the folded code and
        // the lockout flag, with the proposals fields left unassigned.
        final ModelResult modelResult = new ModelResult(response.HttpCode, response.IsLockedout);

        // 0 is excluded along with the error codes, so a response carrying code 0 is never parsed.
        if (response.HttpCode != 0 && response.HttpCode != 401 && response.HttpCode != 404 && response.HttpCode != 500) {

            // The date pattern has no zone or fraction part, so date fields in the JSON must match
            // yyyy-MM-dd'T'HH:mm:ss exactly to parse.
            final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            final ModelProposals temp = gson.fromJson(response.Result, ModelProposals.class);

            // When parsing yields null, both counts fall back to 0 rather than failing. Otherwise
            // the page count is the size of the returned List, while the total comes from the
            // server's ProposalCount, so a page of 20 can report a total of 135.
            final int NumberOfItemsOfThisPage = temp == null ? 0 : temp.List.size();
            final int NumberOfItemsTotal = temp == null ? 0 : temp.ProposalCount;

            Log.d("TEAMGRAM", "cProposals - Index - proposalsCount: " + NumberOfItemsOfThisPage);
            Log.d("TEAMGRAM", "cProposals - Index - proposalsTotalCount: " + NumberOfItemsTotal);

            Log.d("TEAMGRAM", "cProposals - Index - exiting");

            // The parsed object and the two counts are stored together, so proposalsCount always
            // matches the size of proposals.List for the same call.
            modelResult.proposals = temp;
            modelResult.proposalsTotalCount = NumberOfItemsTotal;
            modelResult.proposalsCount = NumberOfItemsOfThisPage;
        }

        return modelResult;
    }

    /**
     * Loads a single proposal by id with a GET. The parsed ModelProposalGet is stored in
     * proposalGet only on a success code.
     */
    public static ModelResult Get(Context currentActivity, int id) {
        Log.d("TEAMGRAM", "cProposals - Get fired");
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(currentActivity);
        final Config config = new Config(defaultSharedPreferences);

        final String lang = config.SelectedLanguage(true);

        // The id and the language both travel in the query string; no form body is sent for this
        // read.
        final String webServiceUrl = String.format("https://api.salesapp.example/%s/Proposals/Get?id=%s&lang=%s", config.SelectedDomain(), id, lang);
        final WebRequest webRequest = new WebRequest(webServiceUrl, WebRequest.PostType.GET, config.Username(), config.Password());
        ModelResponse response = webRequest.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404)
            response.HttpCode = 404;
        if (response.HttpCode >= 500 && response.HttpCode <= 599)
            response.HttpCode = 500;

        final ModelResult modelResult = new ModelResult(response.HttpCode, response.IsLockedout);

        // On 0, 401, 404 or 500, proposalGet is not assigned, so callers must check the code
        // before using it.
        if (response.HttpCode != 0 && response.HttpCode != 401 && response.HttpCode != 404 && response.HttpCode != 500) {
            final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            final ModelProposalGet temp = gson.fromJson(response.Result, ModelProposalGet.class);

            Log.d("TEAMGRAM", "cProposals - Get - exiting");

            modelResult.proposalGet = temp;
        }
        return modelResult;
    }

    /**
     * Moves a proposal to another stage by posting a form with date, stage, desc and id.
     * newStageDate and newStageDescription are passed through as given, with no formatting here.
     */
    public static ModelResult UpdateStatus(Context currentActivity, int id, int newStageId, String newStageDate, String newStageDescription) {
        Log.d("TEAMGRAM", "cProposals - UpdateStatus fired - id:" + id);
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(currentActivity);
        final Config config = new Config(defaultSharedPreferences);

        // The stage id is converted to text, while the date and description strings go into the
        // form unchanged.
        final List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new NameValuePair("date", newStageDate));
        nameValuePairs.add(new NameValuePair("stage", String.valueOf(newStageId)));
        nameValuePairs.add(new NameValuePair("desc", newStageDescription));

        Log.d("TEAMGRAM", "cProposals - UpdateStatus fired - date:" + newStageDate);
        Log.d("TEAMGRAM", "cProposals - UpdateStatus fired - stage:" + newStageId);

        // The id is added after the stage fields; the endpoint URL carries only the domain, so the
        // proposal is identified only by this form field.
        nameValuePairs.add(new NameValuePair("id", String.valueOf(id)));

        final String webServiceUrl = String.format("https://api.salesapp.example/%s/Proposals/UpdateStatus", config.SelectedDomain());
        final WebRequest webRequest = new WebRequest(webServiceUrl, WebRequest.PostType.POST, config.Username(), config.Password(), nameValuePairs);
        ModelResponse response = webRequest.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404)
            response.HttpCode = 404;
        if (response.HttpCode >= 500 && response.HttpCode <= 599)
            response.HttpCode = 500;

        final ModelResult modelResult = new ModelResult(response.HttpCode, response.IsLockedout);

        // The raw body is logged before parsing, so it appears in the log even when Gson returns
        // null.
        if (response.HttpCode != 0 && response.HttpCode != 401 && response.HttpCode != 404 && response.HttpCode != 500) {
            Log.d("TEAMGRAM", "cProposals - UpdateStatus - response.Result:" + response.Result);
            final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            // Result and Id are read for the log only when the body parsed to an object.
            final ModelUpdateStatus temp = gson.fromJson(response.Result, ModelUpdateStatus.class);
            if (temp != null)
                Log.d("TEAMGRAM", "cProposals - UpdateStatus - proposalUpdateStatus.Result:" + temp.Result + " - Id:" + temp.Id);
            modelResult.proposalUpdateStatus = temp;
        }

        return modelResult;
    }

    /**
     * Deletes a proposal by posting its id as the only form field. The parsed ModelProposalDelete
     * is stored in proposalDelete only when the folded code counts as success.
     */
    public static ModelResult Delete(Context currentActivity, int id) {
        Log.d("TEAMGRAM", "cProposals - Delete fired");
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(currentActivity);
        final Config config = new Config(defaultSharedPreferences);

        final List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new NameValuePair("id", String.valueOf(id)));

        final String webServiceUrl = String.format("https://api.salesapp.example/%s/Proposals/Delete", config.SelectedDomain());
        final WebRequest webRequest = new WebRequest(webServiceUrl, WebRequest.PostType.POST, config.Username(), config.Password(), nameValuePairs);
        ModelResponse response = webRequest.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404)
            response.HttpCode = 404;
        if (response.HttpCode >= 500 && response.HttpCode <= 599)
            response.HttpCode = 500;

        final ModelResult modelResult = new ModelResult(response.HttpCode, response.IsLockedout);

        if (response.HttpCode != 0 && response.HttpCode != 401 && response.HttpCode != 404 && response.HttpCode != 500) {
            final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            // The body is parsed before the two log lines, and the second log line prints the raw
            // body rather than the parsed fields.
            final ModelProposalDelete temp = gson.fromJson(response.Result, ModelProposalDelete.class);
            Log.d("TEAMGRAM", "cProposals - Delete - exiting");
            Log.d("TEAMGRAM", "cProposals - Delete - exiting + response.Result:" + response.Result);
            modelResult.proposalDelete = temp;
        }

        return modelResult;
    }

    /**
     * Creates or updates a proposal through the same Edit endpoint; id above 0 marks an edit and 0
     * or less a create. The form uses indexed keys such as Items[0].Price so that list entries
     * keep their position. items must be non-null, and each item's variable list must be non-null,
     * because both are iterated without checks.
     */
    public static ModelResult EditPost(
            final Context context, int id, int parentProposalId, int templateId, String entityId, String attnId, String name, final List<ModelCustomFieldDataEditVo> customfieldDatas, String date, String address, String phone, String email, final ArrayList<ModelRelationChips> modelRelationChips,
            String strRelatedEntityIds, String linkList, List<ModelOrderAddProduct> items, Boolean isNoTotal, Double discount, int discountType, String discountCurrency, int vatType,
            ModelSecurityRights writers, ModelSecurityRights readers, Boolean sameRightsAsOrginal, ModelSecurityRightsOwner owners, int approvalRequestUserId, List<ModelReminder> modelReminders, int noOpportunitySync) {

        Log.d("TEAMGRAM", "cProposals - EditPost fired - id:" + id);
        // postIsEdit only controls whether access rights are sent; the endpoint and the other
        // fields are the same for create and edit.
        final Boolean postIsEdit = id > 0;
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final Config config = new Config(defaultSharedPreferences);

        List<NameValuePair> nameValuePairs = new ArrayList<>();

        // Each chip id is followed by a comma, giving a comma-terminated list such as 4,9, which
        // is then passed to removeLastChar.
        String strRelatedEntityIdsTemp = "";
        if (modelRelationChips != null)
            for (ModelRelationChips entityid : modelRelationChips)
                strRelatedEntityIdsTemp = strRelatedEntityIdsTemp + String.valueOf(entityid.getId()) + ",";
        strRelatedEntityIdsTemp = CommonFunctions.removeLastChar(strRelatedEntityIdsTemp);

        // Extra ids from strRelatedEntityIds are appended after a separating comma only when the
        // chip list is non-empty, so the result never starts with a comma. A null or empty
        // strRelatedEntityIds leaves the chip list as it is.
        if ((strRelatedEntityIds != null) && (!strRelatedEntityIds.isEmpty())) {
            if (!strRelatedEntityIdsTemp.isEmpty())
                strRelatedEntityIdsTemp = strRelatedEntityIdsTemp + ",";
            strRelatedEntityIdsTemp = strRelatedEntityIdsTemp + strRelatedEntityIds;
        }
        Log.d("TEAMGRAM", "cProposals - EditPost - relationIds:" + strRelatedEntityIdsTemp);

        // ParentProposalId is sent only for a positive parent, while TemplateId and ApprovedById
        // are always sent, including as 0.
        if (parentProposalId > 0)
            nameValuePairs.add(new NameValuePair("ParentProposalId", String.valueOf(parentProposalId)));
        nameValuePairs.add(new NameValuePair("TemplateId", String.valueOf(templateId)));
        nameValuePairs.add(new NameValuePair("ApprovedById", String.valueOf(approvalRequestUserId)));
        nameValuePairs.add(new NameValuePair("RelatedEntityId", entityId));
        nameValuePairs.add(new NameValuePair("AttnId", attnId));
        nameValuePairs.add(new NameValuePair("Name", name));

        // Keys are indexed by list position, for example CustomFieldDatas[1].Value for the second
        // entry; a null list sends no custom field keys.
        if (customfieldDatas != null)
            for (int i = 0; i < customfieldDatas.size(); i++) {
                nameValuePairs.add(new NameValuePair("CustomFieldDatas[" + i + "].CustomFieldId", String.valueOf(customfieldDatas.get(i).CustomFieldId)));
                nameValuePairs.add(new NameValuePair("CustomFieldDatas[" + i + "].Value", customfieldDatas.get(i).Value));
            }

        // ValidUntilDate is always sent. When the date is null or empty, the extra
        // ClearValidUntilDate=true flag is also sent alongside the empty value.
        nameValuePairs.add(new NameValuePair("ValidUntilDate", date));
        if ((date == null) || (date.isEmpty()))
            nameValuePairs.add(new NameValuePair("ClearValidUntilDate", "true"));

        // A null or empty reminder list still sends one Reminders key with an empty value, while a
        // non-empty list sends five indexed keys per reminder.
        if ((modelReminders != null) && (modelReminders.size() > 0))
            for (int i = 0; i < modelReminders.size(); i++) {
                // Joda's DateTime reads AtWithLocalTime in the device's default time zone before
                // its fields are formatted.
                DateTime date1 = new DateTime(modelReminders.get(i).AtWithLocalTime);
                // Builds year-month-day hour:minute with zero padding on every part except the
                // year, so month 3 becomes 03 and minute 7 becomes 07. Seconds are dropped.
                String Date = date1.getYear() + "-" + String.format("%02d", date1.getMonthOfYear()) + "-" + String.format("%02d", date1.getDayOfMonth()) + " " + String.format("%02d", date1.getHourOfDay()) + ":" + String.format("%02d", date1.getMinuteOfHour());
                nameValuePairs.add(new NameValuePair("Reminders[" + i + "].Id", String.valueOf(modelReminders.get(i).Id)));
                nameValuePairs.add(new NameValuePair("Reminders[" + i + "].Date", Date));
                nameValuePairs.add(new NameValuePair("Reminders[" + i + "].TimeZone", String.valueOf(modelReminders.get(i).TimeZone)));
                nameValuePairs.add(new NameValuePair("Reminders[" + i + "].Text", String.valueOf(modelReminders.get(i).Text)));
                nameValuePairs.add(new NameValuePair("Reminders[" + i + "].CustomFieldId", String.valueOf(modelReminders.get(i).CustomFieldId)));
            }
        else
            nameValuePairs.add(new NameValuePair("Reminders", ""));

        // The customer contact strings are sent as given, including null or empty values.
        nameValuePairs.add(new NameValuePair("CustomerAddress", address));
        nameValuePairs.add(new NameValuePair("CustomerPhone", phone));
        nameValuePairs.add(new NameValuePair("CustomerEmail", email));

        // The merged related id list from the steps above is sent as a single comma-separated
        // field.
        nameValuePairs.add(new NameValuePair("RelatedEntityIds", strRelatedEntityIdsTemp));
        nameValuePairs.add(new NameValuePair("TagList", linkList));

        // NoTotal carries the boxed Boolean as the text true or false.
        nameValuePairs.add(new NameValuePair("NoTotal", String.valueOf(isNoTotal)));
        // Any comma is replaced by a dot so the discount always uses a dot as the decimal mark;
        // the same text is logged just below.
        nameValuePairs.add(new NameValuePair("Discount", String.valueOf(discount).replace(",", ".")));
        nameValuePairs.add(new NameValuePair("DiscountType", String.valueOf(discountType)));
        nameValuePairs.add(new NameValuePair("DiscountCurrencyName", discountCurrency));
        nameValuePairs.add(new NameValuePair("VatType", String.valueOf(vatType)));

        Log.d("TEAMGRAM", "cProposals - EditPost - Discount:" + String.valueOf(discount).replace(",", "."));
        Log.d("TEAMGRAM", "cProposals - EditPost - DiscountType:" + String.valueOf(discountType));

        // itemCount advances only for items that are sent, so the indexes stay contiguous. For
        // example, with three items where only the first and third have a product id, those two
        // become Items[0] and Items[1].
        int itemCount = 0;
        for (int i = 0; i < items.size(); i++) {
            // Items with a null or empty product id are dropped entirely, together with their
            // formulas and variables.
            if (!TextUtils.isEmpty(items.get(i).getProductId())) {
                nameValuePairs.add(new NameValuePair("Items[" + itemCount + "].Product.Id", String.valueOf(items.get(i).getProductId())));
                nameValuePairs.add(new NameValuePair("Items[" + itemCount + "].Quantity", String.valueOf(items.get(i).getdQuantity())));
                // A null unit is sent as a null value rather than being omitted; Vat is handled
                // the same way below.
                nameValuePairs.add(new NameValuePair("Items[" + itemCount + "].Unit", items.get(i).getUnit() == null ? null : String.valueOf(items.get(i).getUnit())));
                nameValuePairs.add(new NameValuePair("Items[" + itemCount + "].Price", String.valueOf(items.get(i).getdPrice())));
                nameValuePairs.add(new NameValuePair("Items[" + itemCount + "].CurrencyName", items.get(i).getCurrencyName()));
                nameValuePairs.add(new NameValuePair("Items[" + itemCount + "].Description", items.get(i).getDescription()));
                nameValuePairs.add(new NameValuePair("Items[" + itemCount + "].Vat", items.get(i).getVat() != null ? String.valueOf(items.get(i).getVat()) : null));
                nameValuePairs.add(new NameValuePair("Items[" + itemCount + "].DiscountType", String.valueOf(items.get(i).getDiscountType())));
                nameValuePairs.add(new NameValuePair("Items[" + itemCount + "].Discount", String.valueOf(items.get(i).getDiscount())));
                nameValuePairs.add(new NameValuePair("Items[" + itemCount + "].Optional", String.valueOf(items.get(i).getOptional())));

                // Title is sent only when non-empty, and each formula only when non-null, so
                // missing values leave no key at all.
                if (!TextUtils.isEmpty(items.get(i).getTitle()))
                    nameValuePairs.add(new NameValuePair("Items[" + itemCount + "].Title", String.valueOf(items.get(i).getTitle())));

                if (items.get(i).getQuantityFormula() != null)
                    nameValuePairs.add(new NameValuePair("Items[" + itemCount + "].QuantityFormula", String.valueOf(items.get(i).getQuantityFormula())));

                if (items.get(i).getUnitPriceFormula() != null)
                    nameValuePairs.add(new NameValuePair("Items[" + itemCount + "].UnitPriceFormula", String.valueOf(items.get(i).getUnitPriceFormula())));

                // Variable indexes restart at 0 for each item, for example
                // Items[1].Variables[0].Identifier.
                int variableCount = 0;
                for (MeasurementVariable variable : items.get(i).getVariables()) {
                    nameValuePairs.add(new NameValuePair("Items[" + itemCount + "].Variables[" + variableCount + "].Identifier", variable.Identifier));
                    nameValuePairs.add(new NameValuePair("Items[" + itemCount + "].Variables[" + variableCount + "].Name", variable.Name));
                    nameValuePairs.add(new NameValuePair("Items[" + itemCount + "].Variables[" + variableCount + "].Unit", variable.Unit));
                    nameValuePairs.add(new NameValuePair("Items[" + itemCount + "].Variables[" + variableCount + "].Value", String.valueOf(variable.Value)));
                    nameValuePairs.add(new NameValuePair("Items[" + itemCount + "].Variables[" + variableCount + "].Hidden", String.valueOf(variable.Hidden)));
                    variableCount++;
                }

                // Incremented only inside the product-id check, so skipped items leave no gap in
                // the indexes.
                itemCount++;
            }
        }

        // oppSync carries noOpportunitySync as a plain number.
        nameValuePairs.add(new NameValuePair("oppSync", String.valueOf(noOpportunitySync)));

        // Rights are sent on create, or on edit only when sameRightsAsOrginal is true. Because of
        // short-circuit evaluation, sameRightsAsOrginal is read only on edits, and there it must
        // be non-null. writers and readers must be non-null whenever this branch runs.
        if (!postIsEdit || sameRightsAsOrginal) {
            // OwnerId is sent only for a non-null owner with a positive id; otherwise no owner key
            // is added.
            if (owners != null && owners.OwnerId > 0) {
                nameValuePairs.add(new NameValuePair("OwnerId", String.valueOf(owners.OwnerId)));
            }

            // All three writer key lists go under the same repeated WritersIdToString key, in the
            // order all-users, departments, users. For example, an empty all-users list,
            // departments d1 and users u2 and u3 send three pairs: d1, u2, u3.
            Boolean writeRights = false;
            if ((writers.SelectionAllUsersKeys != null) && (writers.SelectionAllUsersKeys.size() > 0)) {
                for (String temp : writers.SelectionAllUsersKeys) {
                    nameValuePairs.add(new NameValuePair("WritersIdToString", temp));
                    writeRights = true;
                }
            }
            if ((writers.SelectionDepartmentsKeys != null) && (writers.SelectionDepartmentsKeys.size() > 0)) {
                for (String temp : writers.SelectionDepartmentsKeys) {
                    nameValuePairs.add(new NameValuePair("WritersIdToString", temp));
                    writeRights = true;
                }
            }
            if ((writers.SelectionUsersKeys != null) && (writers.SelectionUsersKeys.size() > 0)) {
                for (String temp : writers.SelectionUsersKeys) {
                    nameValuePairs.add(new NameValuePair("WritersIdToString", temp));
                    writeRights = true;
                }
            }
            // When no writer key was added, a single empty WritersIdToString is sent so the field
            // is still present in the form.
            if (!writeRights)
                nameValuePairs.add(new NameValuePair("WritersIdToString", ""));

            // Readers follow the same three-list order and the same repeated key as writers, under
            // ReadersIdToString.
            Boolean readRights = false;
            if ((readers.SelectionAllUsersKeys != null) && (readers.SelectionAllUsersKeys.size() > 0)) {
                for (String temp : readers.SelectionAllUsersKeys) {
                    nameValuePairs.add(new NameValuePair("ReadersIdToString", temp));
                    readRights = true;
                }
            }
            if ((readers.SelectionDepartmentsKeys != null) && (readers.SelectionDepartmentsKeys.size() > 0)) {
                for (String temp : readers.SelectionDepartmentsKeys) {
                    nameValuePairs.add(new NameValuePair("ReadersIdToString", temp));
                    readRights = true;
                }
            }
            if ((readers.SelectionUsersKeys != null) && (readers.SelectionUsersKeys.size() > 0)) {
                for (String temp : readers.SelectionUsersKeys) {
                    nameValuePairs.add(new NameValuePair("ReadersIdToString", temp));
                    readRights = true;
                }
            }
            // As with writers, an empty reader selection is sent as one empty ReadersIdToString
            // value.
            if (!readRights)
                nameValuePairs.add(new NameValuePair("ReadersIdToString", ""));

        }

        // Id is always the last field and is sent even when it is 0 or negative on a create.
        nameValuePairs.add(new NameValuePair("Id", String.valueOf(id)));

        final WebRequest webRequest;
        final String webServiceUrl;

        // Both create and edit post to this one endpoint; only the Id field distinguishes the two.
        webServiceUrl = String.format("https://api.salesapp.example/%s/Proposals/Edit", config.SelectedDomain());
        webRequest = new WebRequest(webServiceUrl, WebRequest.PostType.POST, config.Username(), config.Password(), nameValuePairs);

        ModelResponse response = webRequest.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404)
            response.HttpCode = 404;
        if (response.HttpCode >= 500 && response.HttpCode <= 599)
            response.HttpCode = 500;

        // The response is folded and parsed the same way as in the other calls, here into a
        // ModelPostNoteResult stored as proposalEdit.
        final ModelResult modelResult = new ModelResult(response.HttpCode, response.IsLockedout);

        if (response.HttpCode != 0 && response.HttpCode != 401 && response.HttpCode != 404 && response.HttpCode != 500) {
            Log.d("TEAMGRAM", "cProposals - EditPost - response.Result:" + response.Result);
            final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            // Message and Result are read for the log only when the parse result is non-null.
            final ModelPostNoteResult temp = gson.fromJson(response.Result, ModelPostNoteResult.class);
            if (temp != null)
                Log.d("TEAMGRAM", "cProposals - EditPost - proposalEdit.Result:" + temp.Result + " - Message:" + temp.Message);
            modelResult.proposalEdit = temp;
        }

        return modelResult;
    }

    /**
     * Posts a mail about a proposal to the common proposalmail endpoint rather than a Proposals
     * path, with the result parsed into salesSendMail.
     */
    public static ModelResult SendMail(Context currentActivity, int id, String sendTo, String subject, String body, boolean addSignature, boolean addTgTrack, boolean addNote) {
        Log.d("TEAMGRAM", "cProposals - SendMail fired - id:" + id);
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(currentActivity);
        final Config config = new Config(defaultSharedPreferences);
        List<NameValuePair> nameValuePairs = new ArrayList<>();

        // The proposal id is sent as MailItemId. The recipient, subject and body strings go into
        // the form unchanged.
        nameValuePairs.add(new NameValuePair("MailItemId", String.valueOf(id)));
        nameValuePairs.add(new NameValuePair("MailTo", sendTo));
        nameValuePairs.add(new NameValuePair("MailSubject", subject));
        nameValuePairs.add(new NameValuePair("MailBody", body));
        // The three flags are sent as the text true or false; addTgTrack travels under the key
        // TgTracks.
        nameValuePairs.add(new NameValuePair("AddSignature", String.valueOf(addSignature)));
        nameValuePairs.add(new NameValuePair("TgTracks", String.valueOf(addTgTrack)));
        nameValuePairs.add(new NameValuePair("AddNote", String.valueOf(addNote)));

        // This endpoint uses a different base from the other calls in this class, and no lang
        // parameter is sent.
        final String webServiceUrl = String.format("https://www.salesapp.example/%s/common/proposalmail", config.SelectedDomain());
        final WebRequest webRequest = new WebRequest(webServiceUrl, WebRequest.PostType.POST, config.Username(), config.Password(), nameValuePairs);
        ModelResponse response = webRequest.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404)
            response.HttpCode = 404;
        if (response.HttpCode >= 500 && response.HttpCode <= 599)
            response.HttpCode = 500;

        final ModelResult modelResult = new ModelResult(response.HttpCode, response.IsLockedout);

        if (response.HttpCode != 0 && response.HttpCode != 401 && response.HttpCode != 404 && response.HttpCode != 500) {

            Log.d("TEAMGRAM", "cProposals - SendMail - response.Result:" + response.Result);
            final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();


            // Parsed only on a success code; on any other code salesSendMail is not assigned.
            final ModelSalesSendMail modelSalesSendMail = gson.fromJson(response.Result, ModelSalesSendMail.class);
            modelResult.salesSendMail = modelSalesSendMail;

        }
        return modelResult;
    }

    /**
     * Lists the mails linked to a proposal with a GET and stores the parsed ModelProposalMails in
     * proposalMails.
     */
    public static ModelResult GetMails(Activity currentActivity, int id) {
        Log.d("TEAMGRAM", "cProposals - GetMails fired");

        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(currentActivity);
        final Config config = new Config(defaultSharedPreferences);

        final String lang = config.SelectedLanguage(true);

        // lang is appended after formatting, so the query always ends with lang.
        String webServiceUrl = String.format("https://api.salesapp.example/%s/Proposals/ListMails?id=%s", config.SelectedDomain(), id);
        webServiceUrl = webServiceUrl + "&lang=" + lang;
        final WebRequest webRequest = new WebRequest(webServiceUrl, WebRequest.PostType.GET, config.Username(), config.Password());
        ModelResponse response = webRequest.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404)
            response.HttpCode = 404;
        if (response.HttpCode >= 500 && response.HttpCode <= 599)
            response.HttpCode = 500;

        final ModelResult modelResult = new ModelResult(response.HttpCode, response.IsLockedout);

        if (response.HttpCode != 0 && response.HttpCode != 401 && response.HttpCode != 404 && response.HttpCode != 500) {

            final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            // The parsed object is logged through its toString, under the same Index labels used
            // by the list call.
            final ModelProposalMails temp = gson.fromJson(response.Result, ModelProposalMails.class);

            Log.d("TEAMGRAM", "cProposals - Index - proposalMails: " + temp);
            Log.d("TEAMGRAM", "cProposals - Index - exiting");

            modelResult.proposalMails = temp;
        }

        return modelResult;
    }

    /**
     * Fetches the stage history of a proposal. The body is expected to be a JSON array, which is
     * parsed into a list.
     */
    public static ModelResult StatusLog(Activity currentActivity, int id) {
        Log.d("TEAMGRAM", "cProposals - StatusLog fired");

        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(currentActivity);
        final Config config = new Config(defaultSharedPreferences);

        final String lang = config.SelectedLanguage(true);

        // Only id and lang are sent; there is no paging for the status log.
        String webServiceUrl = String.format("https://api.salesapp.example/%s/Proposals/StatusLog?id=%s", config.SelectedDomain(), id);
        webServiceUrl = webServiceUrl + "&lang=" + lang;
        final WebRequest webRequest = new WebRequest(webServiceUrl, WebRequest.PostType.GET, config.Username(), config.Password());
        ModelResponse response = webRequest.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404)
            response.HttpCode = 404;
        if (response.HttpCode >= 500 && response.HttpCode <= 599)
            response.HttpCode = 500;

        final ModelResult modelResult = new ModelResult(response.HttpCode, response.IsLockedout);

        if (response.HttpCode != 0 && response.HttpCode != 401 && response.HttpCode != 404 && response.HttpCode != 500) {

            final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            // A TypeToken supplies the full List<ModelStatusLog> type, which a plain class literal
            // cannot carry because of generic type erasure.
            Type type = new TypeToken<List<ModelStatusLog>>() {
            }.getType();
            // When parsing yields null, statusLog is set to null rather than to an empty list.
            List<ModelStatusLog> temp = gson.fromJson(response.Result, type);

            Log.d("TEAMGRAM", "cProposals - StatusLog - exiting");

            modelResult.statusLog = temp;
        }

        return modelResult;
    }

    /**
     * Loads one page of the pipeline view. Stage, tag and folder filters are added to the query
     * string according to the arguments, and the result is stored in proposalPipes. The time from
     * the start of the call to the end of parsing is logged.
     */
    public static ModelResult Pipe(Activity currentActivity, int pageNumber, int pageSize, int id, int filterByFolderId, int defaultPipeId, Integer pipeId, boolean isArchived, int tagId) {
        Log.d("TEAMGRAM", "cProposals - Pipe fired");
        // The start time is taken before any setup, so the logged load time covers preference
        // reads, the request and JSON parsing.
        long loadTime = System.currentTimeMillis();
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(currentActivity);
        final Config config = new Config(defaultSharedPreferences);

        String webServiceUrl = String.format("https://api.salesapp.example/%s/Proposals/Pipe?page=%s&pagesize=%s", config.SelectedDomain(), pageNumber, pageSize);
        final String lang = config.SelectedLanguage(true);
        webServiceUrl = webServiceUrl + "&lang=" + lang;
        // id and oid are always sent, even when they are 0.
        webServiceUrl = webServiceUrl + "&id=" + id;
        webServiceUrl = webServiceUrl + "&oid=" + filterByFolderId;

        // A tag filter is added only for a positive tagId, so 0 or a negative value means no tag
        // filter.
        if (tagId > 0) {
            webServiceUrl = webServiceUrl + "&tagIds=" + tagId;
        }
        // Archived requests carry no stageId. For example, isArchived false with pipeId null and
        // defaultPipeId 2 sends stageId=2, pipeId 5 sends stageId=5, and isArchived true sends no
        // stageId at all.
        if (!isArchived) {
            //Use the given stage if there is one
            if (pipeId != null) {
                webServiceUrl = webServiceUrl + "&stageId=" + pipeId;
            }
            //Otherwise fall back to the default stage
            else {
                webServiceUrl = webServiceUrl + "&stageId=" + defaultPipeId;
            }
        }

        final WebRequest webRequest = new WebRequest(webServiceUrl, WebRequest.PostType.GET, config.Username(), config.Password());
        ModelResponse response = webRequest.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404)
            response.HttpCode = 404;
        if (response.HttpCode >= 500 && response.HttpCode <= 599)
            response.HttpCode = 500;

        final ModelResult modelResult = new ModelResult(response.HttpCode, response.IsLockedout);

        if (response.HttpCode != 0 && response.HttpCode != 401 && response.HttpCode != 404 && response.HttpCode != 500) {

            final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            final ModelProposalPipe temp = gson.fromJson(response.Result, ModelProposalPipe.class);

            Log.d("TEAMGRAM", "cProposals - Get - exiting");

            modelResult.proposalPipes = temp;

            // Logged only on a success code, so failed calls leave no load-time entry.
            Log.d("TEAMGRAM", "cProposals - Get - loadtime:" + (System.currentTimeMillis() - loadTime));
        }
        return modelResult;
    }

    /**
     * Calls the Opportunities proposalsync endpoint with the given id and language, and stores the
     * parsed ModelProposalSyncWithOpp in proposalSyncWithOpp.
     */
    public static ModelResult ProposalSyncWithOpp(Context currentActivity, int id) {
        Log.d("TEAMGRAM", "cProposals - ProposalSyncWithOpp fired");
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(currentActivity);
        final Config config = new Config(defaultSharedPreferences);

        final String lang = config.SelectedLanguage(true);

        // Unlike the other reads, this call and the next one go to Opportunities endpoints, not
        // Proposals.
        String webServiceUrl = String.format("https://api.salesapp.example/%s/Opportunities/proposalsync?id=%s", config.SelectedDomain(), id);
        webServiceUrl = webServiceUrl + "&lang=" + lang;

        final WebRequest webRequest = new WebRequest(webServiceUrl, WebRequest.PostType.GET, config.Username(), config.Password());
        ModelResponse response = webRequest.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404)
            response.HttpCode = 404;
        if (response.HttpCode >= 500 && response.HttpCode <= 599)
            response.HttpCode = 500;

        final ModelResult modelResult = new ModelResult(response.HttpCode, response.IsLockedout);

        if (response.HttpCode != 0 && response.HttpCode != 401 && response.HttpCode != 404 && response.HttpCode != 500) {

            final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            // As in the other methods, the object is assigned only on a success code; otherwise
            // proposalSyncWithOpp is not set.
            final ModelProposalSyncWithOpp itemVO = gson.fromJson(response.Result, ModelProposalSyncWithOpp.class);

            Log.d("TEAMGRAM", "cProposals - ProposalSyncWithOpp - exiting");

            modelResult.proposalSyncWithOpp = itemVO;
        }
        return modelResult;
    }
    /**
     * Reads sync data from the Opportunities GetSyncData endpoint for the given id. Its status
     * folding and success check match ProposalSyncWithOpp, but the body is parsed into
     * ModelProposalGetSyncDataOpp.
     */
    public static ModelResult ProposalGetSyncDataOpp(Context currentActivity, int id) {
        Log.d("TEAMGRAM", "cProposals - ProposalSyncWithOpp fired");
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(currentActivity);
        final Config config = new Config(defaultSharedPreferences);

        final String lang = config.SelectedLanguage(true);

        // The query has the same id and lang shape as ProposalSyncWithOpp; only the endpoint path
        // differs.
        String webServiceUrl = String.format("https://api.salesapp.example/%s/Opportunities/GetSyncData?id=%s", config.SelectedDomain(), id);
        webServiceUrl = webServiceUrl + "&lang=" + lang;

        final WebRequest webRequest = new WebRequest(webServiceUrl, WebRequest.PostType.GET, config.Username(), config.Password());
        ModelResponse response = webRequest.Get2();

        if (response.HttpCode >= 400 && response.HttpCode <= 499 && response.HttpCode != 401 && response.HttpCode != 404)
            response.HttpCode = 404;
        if (response.HttpCode >= 500 && response.HttpCode <= 599)
            response.HttpCode = 500;

        final ModelResult modelResult = new ModelResult(response.HttpCode, response.IsLockedout);

        if (response.HttpCode != 0 && response.HttpCode != 401 && response.HttpCode != 404 && response.HttpCode != 500) {

            final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            // Stored in proposalGetSyncDataOpp, a separate field from the one ProposalSyncWithOpp
            // fills, so both results can be held on different ModelResult objects without
            // clashing.
            final ModelProposalGetSyncDataOpp temp = gson.fromJson(response.Result, ModelProposalGetSyncDataOpp.class);

            Log.d("TEAMGRAM", "cProposals - ProposalSyncWithOpp - exiting");

            modelResult.proposalGetSyncDataOpp = temp;
        }
        return modelResult;
    }

}
