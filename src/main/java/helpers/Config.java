/*
 * Wraps one SharedPreferences store to read and write the app's settings: login credentials, the
 * selected domain, per-domain filter JSON, feature toggles and several timestamps. The central
 * piece is a per-domain metadata JSON string, saved under a key that ends with the selected
 * domain. Most getters reload that string, parse it with Gson into ModelScheduledRequestsMetadata,
 * and scan its Domains list or OrgBox sharing lists for the entry that matches the selected domain
 * or the current individual. Keys are built from SelectedDomain() at call time, so the domain must
 * be saved before per-domain values are saved or read. Missing data mostly falls back to false,
 * zero, empty strings, placeholder objects or null.
 */
package helpers;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.shamanland.fab.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import models.Measurement;
import models.ModelAppVersionCheck;
import models.ModelOwnIndividual;
import models.ModelRegion;
import models.ModelRelationshipType;
import models.ModelScheduledRequestsMetadata;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Config {
    /**
     * The only state this class holds. Nothing is cached, so every getter reads the store again
     * and sees values written by earlier saves. That includes saves queued with apply(), which
     * updates the in-memory copy at once.
     */
    SharedPreferences _sharedPrefs;

    /**
     * The caller decides which preferences file backs this object. Two Config instances built over
     * the same store see and change the same values.
     */
    public Config(SharedPreferences sharedPrefs_) {
        _sharedPrefs = sharedPrefs_;
    }

    /**
     * Returns an empty string when no username has been saved, which is also the case right after
     * ClearAll().
     */
    public String Username() {
        return _sharedPrefs.getString("username", "");
    }

    public String Password() {
        return _sharedPrefs.getString("password", "");
    }

    /**
     * Every per-domain key in this class is a prefix with this value appended. An empty result
     * makes those keys end in the bare prefix, for example "taskFilterList_".
     */
    public String SelectedDomain() {
        return _sharedPrefs.getString("selectedDomain", "");
    }

    /**
     * Raw JSON of the selected domain's metadata, or an empty string when none has been saved for
     * that domain. Gson turns an empty string into null, which is why every parser below checks
     * metadata for null before using it.
     */
    public String ScheduledRequestsMetadata() {
        return _sharedPrefs.getString("scheduledRequestsMetadata_"+SelectedDomain(), "");
    }

    /**
     * Looks up a currency by exact, case-sensitive name and returns the Rate of the first match.
     * It returns 0.0 when the metadata, its currency list or the name is missing. With currencies
     * EUR 1.1 and USD 1.0, asking for "USD" returns 1.0 and asking for "usd" returns 0.0.
     */
    public Double CurrencyRate(String currencyName){
        Double res = 0.0;
        String md = ScheduledRequestsMetadata();
        // Date fields in the stored JSON are parsed with this year-month-day 'T'
        // hour:minute:second pattern. Every parser in this class builds Gson the same way, so all
        // reads of the metadata agree.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = gson.fromJson(md, ModelScheduledRequestsMetadata.class);
        if(metadata != null && metadata.Currencies!=null && metadata.Currencies.size()>0){
            for(ModelScheduledRequestsMetadata.Currency c : metadata.Currencies){
                // equals is called on the stored name, so a null currencyName matches nothing and
                // the result stays 0.0.
                if(c.Name.equals(currencyName)){
                    res = c.Rate;
                    // break keeps the first entry when a currency name appears more than once.
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Returns the currency name of the domain entry whose Name equals the selected domain. When no
     * entry matches, or the name it finds is empty, the device language decides instead.
     */
    public String DomainCurrency() {
        String res = "";
        String md = ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = gson.fromJson(md, ModelScheduledRequestsMetadata.class);
        if(metadata != null && metadata.Domains!=null && metadata.Domains.size()>0){
            for(ModelScheduledRequestsMetadata.Domain d : metadata.Domains){
                if(d.Name.equals(SelectedDomain())){
                    // Only the currency's Name is taken here; its rate is read separately through
                    // CurrencyRate.
                    res = d.Currency.Name;
                    break;
                }
            }
        }
        // SelectedLanguage only returns tr, en, ru, pt or es, so whenever the lookup leaves res
        // empty, one branch applies and the result is filled. For example, a Spanish device with
        // no matching domain yields "EUR".
        if(res.isEmpty()){
            if(SelectedLanguage(true).equals("en")){
                res = "USD";
            }
            else if(SelectedLanguage(true).equals("tr")){
                res = "TR";
            }
            else if(SelectedLanguage(true).equals("ru")){
                res = "RUB";
            }
            else if(SelectedLanguage(true).equals("pt") || SelectedLanguage(true).equals("es")){
                res = "EUR";
            }
        }
        return res;
    }

    /**
     * Uses the same domain scan as DomainCurrency but has no language fallback. It returns false
     * when no domain entry matches or no metadata is stored.
     */
    public Boolean DomainUses12HrClock() {
        Boolean res = false;
        String md = ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = gson.fromJson(md, ModelScheduledRequestsMetadata.class);
        if(metadata != null && metadata.Domains!=null && metadata.Domains.size()>0){
            for(ModelScheduledRequestsMetadata.Domain d : metadata.Domains){
                if(d.Name.equals(SelectedDomain())){
                    res = d.Uses12hrClock;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Reads the PlanNoDropbox flag of the selected domain's entry. It returns false when the
     * domain list is missing or empty.
     */
    public Boolean PlanNoDropbox() {
        Boolean res = false;
        String md = ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = gson.fromJson(md, ModelScheduledRequestsMetadata.class);
        if(metadata != null && metadata.Domains!=null && metadata.Domains.size()>0){
            for(ModelScheduledRequestsMetadata.Domain d : metadata.Domains){
                if(d.Name.equals(SelectedDomain())){
                    res = d.PlanNoDropbox;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Returns the whole matching domain entry, or a freshly built empty Domain when none matches.
     * Callers therefore get an object rather than null whenever the method returns.
     */
    public ModelScheduledRequestsMetadata.Domain DomainInfo() {
        // Domain is an inner class, so a default instance has to be created through a throwaway
        // outer ModelScheduledRequestsMetadata object.
        ModelScheduledRequestsMetadata.Domain res = new ModelScheduledRequestsMetadata().new Domain();
        String md = ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = gson.fromJson(md, ModelScheduledRequestsMetadata.class);
        if(metadata != null && metadata.Domains!=null && metadata.Domains.size()>0){
            for(ModelScheduledRequestsMetadata.Domain d : metadata.Domains){
                if(d.Name.equals(SelectedDomain())){
                    res = d;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Sets the button's visibility from the create restriction and returns true exactly when the
     * button is left visible. When no sharing entry exists for itemType, the restriction reads
     * false and the button shows.
     */
    public Boolean ShowCreateButton(FloatingActionButton fab, String itemType) {
        Boolean r = false;
        if (GetCantRecordsCreate(itemType)) {
            fab.setVisibility(View.GONE);
        } else {
            fab.setVisibility(View.VISIBLE);
            r = true;
        }
        return r;
    }

    /**
     * Scans the org boxes whose OrgBoxId equals the current individual's, then their sharings for
     * the given item type, and returns CantRecordsCreate of the first hit.
     */
    public Boolean GetCantRecordsCreate(String itemType) {
        Boolean res = false;
        String md = ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = gson.fromJson(md, ModelScheduledRequestsMetadata.class);
        // found lets the outer loop stop as soon as the inner loop hits. If a matching org box has
        // no entry for the item type, the scan moves on to later org boxes with the same id.
        Boolean found = false;
        // All four null checks are needed before iterating. When any of them fails, both loops are
        // skipped and the default false is returned.
        if (metadata != null && metadata.OrgBoxSharingSettings != null && metadata.OrgBoxSharingSettings.OrgBoxes != null && metadata.CurrentIndividual != null)
            for (ModelScheduledRequestsMetadata.OrgBox ob : metadata.OrgBoxSharingSettings.OrgBoxes) {
                if (ob.OrgBoxId == metadata.CurrentIndividual.OrgBoxId) {
                    for (ModelScheduledRequestsMetadata.OrgBoxSharing obs : ob.OrgBoxSharings) {
                        if (obs.ItemType.equals(itemType)) {
                            // The ternary maps a missing flag to false instead of unboxing null.
                            res = obs.CantRecordsCreate != null ? obs.CantRecordsCreate : false;
                            found = true;
                            break;
                        }
                    }
                }
                if (found)
                    break;
            }
        return res;
    }

    /**
     * Uses the same org-box and item-type lookup as GetCantRecordsCreate but reads
     * CantRightChange. It returns false when nothing matches.
     */
    public Boolean GetCantRightChange(String itemType) {
        Boolean res = false;
        String md = ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = gson.fromJson(md, ModelScheduledRequestsMetadata.class);
        Boolean found = false;
        if (metadata != null && metadata.OrgBoxSharingSettings != null && metadata.OrgBoxSharingSettings.OrgBoxes != null && metadata.CurrentIndividual != null)
            for (ModelScheduledRequestsMetadata.OrgBox ob : metadata.OrgBoxSharingSettings.OrgBoxes) {
                if (ob.OrgBoxId == metadata.CurrentIndividual.OrgBoxId) {
                    for (ModelScheduledRequestsMetadata.OrgBoxSharing obs : ob.OrgBoxSharings) {
                        if (obs.ItemType.equals(itemType)) {
                            res = obs.CantRightChange != null ? obs.CantRightChange : false;
                            found = true;
                            break;
                        }
                    }
                }
                if (found)
                    break;
            }
        return res;
    }

    /**
     * Uses the same lookup but reads HasApproval. The first sharing found for itemType decides,
     * even if a later org box with the same id holds a different value.
     */
    public Boolean GetHasApproval(String itemType) {
        Boolean res = false;
        String md = ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = gson.fromJson(md, ModelScheduledRequestsMetadata.class);
        Boolean found = false;
        if (metadata != null && metadata.OrgBoxSharingSettings != null && metadata.OrgBoxSharingSettings.OrgBoxes != null && metadata.CurrentIndividual != null)
            for (ModelScheduledRequestsMetadata.OrgBox ob : metadata.OrgBoxSharingSettings.OrgBoxes) {
                if (ob.OrgBoxId == metadata.CurrentIndividual.OrgBoxId) {
                    for (ModelScheduledRequestsMetadata.OrgBoxSharing obs : ob.OrgBoxSharings) {
                        if (obs.ItemType.equals(itemType)) {
                            res = obs.HasApproval != null ? obs.HasApproval : false;
                            found = true;
                            break;
                        }
                    }
                }
                if (found)
                    break;
            }
        return res;
    }

    /**
     * Uses the same lookup but reads ApprovalRequired. The primitive result is boxed on return, so
     * the returned Boolean is not null.
     */
    public Boolean GetApprovalRequired(String itemType) {
        boolean res = false;
        String md = ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = gson.fromJson(md, ModelScheduledRequestsMetadata.class);
        Boolean found = false;
        if (metadata != null && metadata.OrgBoxSharingSettings != null && metadata.OrgBoxSharingSettings.OrgBoxes != null && metadata.CurrentIndividual != null) {
            for (ModelScheduledRequestsMetadata.OrgBox ob : metadata.OrgBoxSharingSettings.OrgBoxes) {
                if (ob.OrgBoxId == metadata.CurrentIndividual.OrgBoxId) {
                    for (ModelScheduledRequestsMetadata.OrgBoxSharing obs : ob.OrgBoxSharings) {
                        if (obs.ItemType.equals(itemType)) {
                            res = obs.ApprovalRequired != null ? obs.ApprovalRequired : false;
                            found = true;
                            break;
                        }
                    }
                }
                if (found)
                    break;
            }
        }
        return res;
    }

    /**
     * Uses the same lookup but reads CantDeleteRecord. It returns false when no metadata is
     * stored, so the restriction reads as absent until metadata has been saved.
     */
    public Boolean GetCantDeleteRecord(String itemType) {
        Boolean res = false;
        String md = ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = gson.fromJson(md, ModelScheduledRequestsMetadata.class);
        Boolean found = false;
        if (metadata != null && metadata.OrgBoxSharingSettings != null && metadata.OrgBoxSharingSettings.OrgBoxes != null && metadata.CurrentIndividual != null)
            for (ModelScheduledRequestsMetadata.OrgBox ob : metadata.OrgBoxSharingSettings.OrgBoxes) {
                if (ob.OrgBoxId == metadata.CurrentIndividual.OrgBoxId) {
                    for (ModelScheduledRequestsMetadata.OrgBoxSharing obs : ob.OrgBoxSharings) {
                        if (obs.ItemType.equals(itemType)) {
                            res = obs.CantDeleteRecord != null ? obs.CantDeleteRecord : false;
                            found = true;
                            break;
                        }
                    }
                }
                if (found)
                    break;
            }
        return res;
    }

    /**
     * Each per-domain flag getter from here on repeats one pattern: reparse the metadata, find the
     * Domain whose Name equals SelectedDomain(), copy one field, and return false when nothing
     * matches.
     */
    public boolean GetUsesAccounting() {
        boolean res = false;
        String md = ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = gson.fromJson(md, ModelScheduledRequestsMetadata.class);
        // The selected domain is read from preferences again on each loop step. With N domains,
        // that is up to N preference reads per call.
        if (metadata != null && metadata.Domains != null && metadata.Domains.size() > 0)
            for (ModelScheduledRequestsMetadata.Domain d : metadata.Domains) {
                // The name comparison is exact and case-sensitive: a stored "Acme" does not match
                // a selected "acme".
                if (d.Name.equals(SelectedDomain())) {
                    res = d.UsesAccounting;
                    break;
                }
            }
        return res;
    }

    /**
     * Returns whether a stage is required for deals in the selected domain. It returns false
     * before any metadata exists.
     */
    public boolean GetDealStageIsRequired() {
        boolean res = false;
        String md = ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = gson.fromJson(md, ModelScheduledRequestsMetadata.class);
        if (metadata != null && metadata.Domains != null && metadata.Domains.size() > 0)
            for (ModelScheduledRequestsMetadata.Domain d : metadata.Domains) {
                if (d.Name.equals(SelectedDomain())) {
                    res = d.DealStageIsRequired;
                    break;
                }
            }
        return res;
    }

    /**
     * Returns whether a stage is required for orders. This domain field is separate from the
     * custom order stages checked by HasCustomStagesOrder.
     */
    public boolean GetOrderStageIsRequired() {
        boolean res = false;
        String md = ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = gson.fromJson(md, ModelScheduledRequestsMetadata.class);
        if (metadata != null && metadata.Domains != null && metadata.Domains.size() > 0)
            for (ModelScheduledRequestsMetadata.Domain d : metadata.Domains) {
                if (d.Name.equals(SelectedDomain())) {
                    res = d.OrderStageIsRequired;
                    break;
                }
            }
        return res;
    }

    public boolean GetPurchaseStageIsRequired() {
        boolean res = false;
        String md = ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = gson.fromJson(md, ModelScheduledRequestsMetadata.class);
        if (metadata != null && metadata.Domains != null && metadata.Domains.size() > 0)
            for (ModelScheduledRequestsMetadata.Domain d : metadata.Domains) {
                if (d.Name.equals(SelectedDomain())) {
                    res = d.PurchaseStageIsRequired;
                    break;
                }
            }
        return res;
    }

    public boolean GetDealExpectedAmountIsRequired() {
        boolean res = false;
        String md = ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = gson.fromJson(md, ModelScheduledRequestsMetadata.class);
        if (metadata != null && metadata.Domains != null && metadata.Domains.size() > 0)
            for (ModelScheduledRequestsMetadata.Domain d : metadata.Domains) {
                if (d.Name.equals(SelectedDomain())) {
                    res = d.DealExpectedAmountIsRequired;
                    break;
                }
            }
        return res;
    }

    /**
     * Contact, lead and company each carry their own relationship-type and region flags. The
     * getters that follow read each one the same way.
     */
    public boolean GetContactRelationshipTypeRequired() {
        boolean res = false;
        String md = ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = gson.fromJson(md, ModelScheduledRequestsMetadata.class);
        if (metadata != null && metadata.Domains != null && metadata.Domains.size() > 0)
            for (ModelScheduledRequestsMetadata.Domain d : metadata.Domains) {
                if (d.Name.equals(SelectedDomain())) {
                    res = d.ContactRelationshipTypeRequired;
                    break;
                }
            }
        return res;
    }

    public boolean GetContactRegionRequired() {
        boolean res = false;
        String md = ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = gson.fromJson(md, ModelScheduledRequestsMetadata.class);
        if (metadata != null && metadata.Domains != null && metadata.Domains.size() > 0)
            for (ModelScheduledRequestsMetadata.Domain d : metadata.Domains) {
                if (d.Name.equals(SelectedDomain())) {
                    res = d.ContactRegionRequired;
                    break;
                }
            }
        return res;
    }

    public boolean GetLeadRelationshipTypeRequired() {
        boolean res = false;
        String md = ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = gson.fromJson(md, ModelScheduledRequestsMetadata.class);
        if (metadata != null && metadata.Domains != null && metadata.Domains.size() > 0)
            for (ModelScheduledRequestsMetadata.Domain d : metadata.Domains) {
                if (d.Name.equals(SelectedDomain())) {
                    res = d.LeadRelationshipTypeRequired;
                    break;
                }
            }
        return res;
    }

    public boolean GetLeadRegionRequired() {
        boolean res = false;
        String md = ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = gson.fromJson(md, ModelScheduledRequestsMetadata.class);
        if (metadata != null && metadata.Domains != null && metadata.Domains.size() > 0)
            for (ModelScheduledRequestsMetadata.Domain d : metadata.Domains) {
                if (d.Name.equals(SelectedDomain())) {
                    res = d.LeadRegionRequired;
                    break;
                }
            }
        return res;
    }

    public boolean GetCompanyRelationshipTypeRequired() {
        boolean res = false;
        String md = ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = gson.fromJson(md, ModelScheduledRequestsMetadata.class);
        if (metadata != null && metadata.Domains != null && metadata.Domains.size() > 0)
            for (ModelScheduledRequestsMetadata.Domain d : metadata.Domains) {
                if (d.Name.equals(SelectedDomain())) {
                    res = d.CompanyRelationshipTypeRequired;
                    break;
                }
            }
        return res;
    }

    public boolean GetCompanyRegionRequired() {
        boolean res = false;
        String md = ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = gson.fromJson(md, ModelScheduledRequestsMetadata.class);
        if (metadata != null && metadata.Domains != null && metadata.Domains.size() > 0)
            for (ModelScheduledRequestsMetadata.Domain d : metadata.Domains) {
                if (d.Name.equals(SelectedDomain())) {
                    res = d.CompanyRegionRequired;
                    break;
                }
            }
        return res;
    }

    /**
     * Returns whether a deal needs a customer in the selected domain. The loop stops at the first
     * matching domain entry.
     */
    public boolean GetDealCustomerRequired() {
        boolean res = false;
        String md = ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = gson.fromJson(md, ModelScheduledRequestsMetadata.class);
        if (metadata != null && metadata.Domains != null && metadata.Domains.size() > 0)
            for (ModelScheduledRequestsMetadata.Domain d : metadata.Domains) {
                if (d.Name.equals(SelectedDomain())) {
                    res = d.DealCustomerRequired;
                    break;
                }
            }
        return res;
    }

    public boolean GetDealExpectedClosingDateIsRequired() {
        boolean res = false;
        String md = ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = gson.fromJson(md, ModelScheduledRequestsMetadata.class);
        if (metadata != null && metadata.Domains != null && metadata.Domains.size() > 0)
            for (ModelScheduledRequestsMetadata.Domain d : metadata.Domains) {
                if (d.Name.equals(SelectedDomain())) {
                    res = d.DealExpectedClosingDateIsRequired;
                    break;
                }
            }
        return res;
    }

    public boolean GetLeadDealCreateIsRequired() {
        boolean res = false;
        String md = ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = gson.fromJson(md, ModelScheduledRequestsMetadata.class);
        if (metadata != null && metadata.Domains != null && metadata.Domains.size() > 0)
            for (ModelScheduledRequestsMetadata.Domain d : metadata.Domains) {
                if (d.Name.equals(SelectedDomain())) {
                    res = d.LeadDealCreateIsRequired;
                    break;
                }
            }
        return res;
    }

    /**
     * This is the only flag getter that combines the domain setting with the user. It returns true
     * only when the domain forbids changing a qualified lead's status and the current individual
     * is not an admin.
     */
    public boolean GetLeadStatusCannotBeChangedIfQualified() {
        boolean res = false;
        String md = ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = gson.fromJson(md, ModelScheduledRequestsMetadata.class);
        if (metadata != null && metadata.Domains != null && metadata.Domains.size() > 0)
            for (ModelScheduledRequestsMetadata.Domain d : metadata.Domains) {
                if (d.Name.equals(SelectedDomain())) {
                    res = d.LeadStatusCannotBeChangedIfQualified;
                    break;
                }
            }
        // && short-circuits, so CurrentIndividual() parses the metadata a second time only when
        // the domain flag is true. With no individual stored, the blank individual's default
        // IsAdmin decides.
        return res && !CurrentIndividual().IsAdmin;
    }

    public boolean GetLeadSourceIsRequired() {
        boolean res = false;
        String md = ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = gson.fromJson(md, ModelScheduledRequestsMetadata.class);
        if (metadata != null && metadata.Domains != null && metadata.Domains.size() > 0)
            for (ModelScheduledRequestsMetadata.Domain d : metadata.Domains) {
                if (d.Name.equals(SelectedDomain())) {
                    res = d.LeadSourceIsRequired;
                    break;
                }
            }
        return res;
    }

    public boolean GetQuoteApprovalNecessaryForPrinting() {
        boolean res = false;
        String md = ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = gson.fromJson(md, ModelScheduledRequestsMetadata.class);
        if (metadata != null && metadata.Domains != null && metadata.Domains.size() > 0)
            for (ModelScheduledRequestsMetadata.Domain d : metadata.Domains) {
                if (d.Name.equals(SelectedDomain())) {
                    res = d.QuoteApprovalNecessaryForPrinting;
                    break;
                }
            }
        return res;
    }

    public boolean GetPurchaseDeliveryAddressRequired() {
        boolean res = false;
        String md = ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = gson.fromJson(md, ModelScheduledRequestsMetadata.class);
        if (metadata != null && metadata.Domains != null && metadata.Domains.size() > 0)
            for (ModelScheduledRequestsMetadata.Domain d : metadata.Domains) {
                if (d.Name.equals(SelectedDomain())) {
                    res = d.PurchaseDeliveryAddressRequired;
                    break;
                }
            }
        return res;
    }

    public boolean GetOrderDeliveryAddressRequired() {
        boolean res = false;
        String md = ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = gson.fromJson(md, ModelScheduledRequestsMetadata.class);
        if (metadata != null && metadata.Domains != null && metadata.Domains.size() > 0)
            for (ModelScheduledRequestsMetadata.Domain d : metadata.Domains) {
                if (d.Name.equals(SelectedDomain())) {
                    res = d.OrderDeliveryAddressRequired;
                    break;
                }
            }
        return res;
    }

    /**
     * The three Lead…AddToCompany flags for contact info, emails and phones are read
     * independently. Any one of them may be true while the others are false.
     */
    public boolean GetLeadContactInfoAddToCompany() {
        boolean res = false;
        String md = ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = gson.fromJson(md, ModelScheduledRequestsMetadata.class);
        if (metadata != null && metadata.Domains != null && metadata.Domains.size() > 0)
            for (ModelScheduledRequestsMetadata.Domain d : metadata.Domains) {
                if (d.Name.equals(SelectedDomain())) {
                    res = d.LeadContactInfoAddToCompany;
                    break;
                }
            }
        return res;
    }

    public boolean GetLeadEmailsAddToCompany() {
        boolean res = false;
        String md = ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = gson.fromJson(md, ModelScheduledRequestsMetadata.class);
        if (metadata != null && metadata.Domains != null && metadata.Domains.size() > 0)
            for (ModelScheduledRequestsMetadata.Domain d : metadata.Domains) {
                if (d.Name.equals(SelectedDomain())) {
                    res = d.LeadEmailsAddToCompany;
                    break;
                }
            }
        return res;
    }

    public boolean GetLeadPhonesAddToCompany() {
        boolean res = false;
        String md = ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = gson.fromJson(md, ModelScheduledRequestsMetadata.class);
        if (metadata != null && metadata.Domains != null && metadata.Domains.size() > 0)
            for (ModelScheduledRequestsMetadata.Domain d : metadata.Domains) {
                if (d.Name.equals(SelectedDomain())) {
                    res = d.LeadPhonesAddToCompany;
                    break;
                }
            }
        return res;
    }

    public boolean GetQuoteAddingaDealIsRequired() {
        boolean res = false;
        String md = ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = gson.fromJson(md, ModelScheduledRequestsMetadata.class);
        if (metadata != null && metadata.Domains != null && metadata.Domains.size() > 0)
            for (ModelScheduledRequestsMetadata.Domain d : metadata.Domains) {
                if (d.Name.equals(SelectedDomain())) {
                    res = d.QuoteAddingaDealIsRequired;
                    break;
                }
            }
        return res;
    }

    /**
     * Profit calculation for orders and for proposals are separate domain fields, read by this
     * getter and the next.
     */
    public boolean GetOrderCalculateProfit() {
        boolean res = false;
        String md = ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = gson.fromJson(md, ModelScheduledRequestsMetadata.class);
        if (metadata != null && metadata.Domains != null && metadata.Domains.size() > 0)
            for (ModelScheduledRequestsMetadata.Domain d : metadata.Domains) {
                if (d.Name.equals(SelectedDomain())) {
                    res = d.OrderCalculateProfit;
                    break;
                }
            }
        return res;
    }

    public boolean GetProposalCalculateProfit() {
        boolean res = false;
        String md = ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = gson.fromJson(md, ModelScheduledRequestsMetadata.class);
        if (metadata != null && metadata.Domains != null && metadata.Domains.size() > 0)
            for (ModelScheduledRequestsMetadata.Domain d : metadata.Domains) {
                if (d.Name.equals(SelectedDomain())) {
                    res = d.ProposalCalculateProfit;
                    break;
                }
            }
        return res;
    }


    /**
     * Unlike GetRegions and GetRelationshipTypes, this returns null instead of a placeholder when
     * the list is missing, so callers have to check the result.
     */
    public List<ModelOwnIndividual> GetOwnIndividualList() {
        List<ModelOwnIndividual> res = null;
        String md = ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = gson.fromJson(md, ModelScheduledRequestsMetadata.class);
        if (metadata != null && metadata.OwnIndividualList != null) {
            res = metadata.OwnIndividualList;
        }
        return res;
    }

    /**
     * The language comes from the device locale, not from preferences. Any code outside the five
     * supported ones becomes "en"; for example, a German device ("de") yields "en".
     */
    public String SelectedLanguage(Boolean noRequestId) {
        String res = Locale.getDefault().getLanguage();
        if (!res.equals("tr") && !res.equals("en") && !res.equals("ru") && !res.equals("pt") && !res.equals("es")) {
            Log.d("TEAMGRAM", "Config - SelectedLanguage - phone lang is not acceptable. getLanguage: " + Locale.getDefault().getLanguage());
            res = "en";
        }
        return res;
    }

    /**
     * The domain list JSON is stored once for the whole store, not per domain.
     */
    public String DomainsList() {
        return _sharedPrefs.getString("domainslist", "");
    }

    /**
     * Filter definitions are kept per domain, so switching domains brings up that domain's saved
     * filters. Each getter here must use exactly the same key text as its Save counterpart.
     */
    public String OpportunityFilterList() {
        return _sharedPrefs.getString("opportunityFilterList_" + SelectedDomain(), "");
    }

    public String OrderFilterList() {
        return _sharedPrefs.getString("orderFilterList_" + SelectedDomain(), "");
    }

    public String PurchaseFilterList() {
        return _sharedPrefs.getString("purchaseFilterList_" + SelectedDomain(), "");
    }

    public String ContactFilterList() {
        return _sharedPrefs.getString("contactFilterList_" + SelectedDomain(), "");
    }

    public String CompanyFilterList() {
        return _sharedPrefs.getString("companyFilterList_" + SelectedDomain(), "");
    }

    public String ProductFilterList() {
        return _sharedPrefs.getString("productFilterList_" + SelectedDomain(), "");
    }

    public String ProposalFilterList() {
        return _sharedPrefs.getString("proposalFilterList_" + SelectedDomain(), "");
    }

    public String AccountingFilterList() {
        return _sharedPrefs.getString("accountingFilterList_" + SelectedDomain(), "");
    }

    /**
     * Custom apps add their id to the key. Domain "acme" with id 5 reads
     * "customappFilterList_acme_5".
     */
    public String CustomAppFilterList(int id) {
        return _sharedPrefs.getString("customappFilterList_" + SelectedDomain() + "_" + id, "");
    }

    public String TaskFilterList() {
        return _sharedPrefs.getString("taskFilterList_" + SelectedDomain(), "");
    }

    public String LeadFilterList() {
        return _sharedPrefs.getString("leadFilterList_" + SelectedDomain(), "");
    }

    /**
     * Selected filters are stored under separate keys from the filter definitions above, one key
     * per list screen and domain.
     */
    public String OpportunitySelectedFilters() {
        return _sharedPrefs.getString("opportunitySelectedFilters_" + SelectedDomain(), "");
    }

    public String OrderSelectedFilters() {
        return _sharedPrefs.getString("orderSelectedFilters_" + SelectedDomain(), "");
    }

    public String PurchaseSelectedFilters() {
        return _sharedPrefs.getString("purchaseSelectedFilters_" + SelectedDomain(), "");
    }

    public String ProposalSelectedFilters() {
        return _sharedPrefs.getString("proposalSelectedFilters_" + SelectedDomain(), "");
    }

    public String AccountingSelectedFilters() {
        return _sharedPrefs.getString("accountingSelectedFilters_" + SelectedDomain(), "");
    }

    public String TimeLineSelectedFilters() {
        return _sharedPrefs.getString("timelineSelectedFilters_" + SelectedDomain(), "");
    }

    /**
     * The prefix here is spelled customAppSelectedFilters_ with a capital A, which differs from
     * the custom app filter list key. SaveCustomAppSelectedFilters writes the same spelling, so
     * the two must change together.
     */
    public String CustomAppSelectedFilters(int id) {
        return _sharedPrefs.getString("customAppSelectedFilters_" + SelectedDomain() + "_" + id, "");
    }

    public String TaskSelectedFilters() {
        return _sharedPrefs.getString("taskSelectedFilters_" + SelectedDomain(), "");
    }

    public String LeadSelectedFilters() {
        return _sharedPrefs.getString("leadSelectedFilters_" + SelectedDomain(), "");
    }

    public String CompanySelectedFilters() {
        return _sharedPrefs.getString("companySelectedFilters_" + SelectedDomain(), "");
    }

    public String ContactSelectedFilters() {
        return _sharedPrefs.getString("contactSelectedFilters_" + SelectedDomain(), "");
    }

    public String ProductSelectedFilters() {
        return _sharedPrefs.getString("productSelectedFilters_" + SelectedDomain(), "");
    }

    /**
     * Returns the minutes since metadata for the selected domain was last saved, using the stamp
     * written by SaveScheduledRequestsMetadata. A missing or unparsable stamp gives
     * Integer.MAX_VALUE, so any age threshold treats it as stale. Example: a stamp of 09:15 today
     * with the time now 10:00 gives 45.
     */
    public Integer ScheduledRequestsMetadataMinutesPassedFromLastUpdate() {
        int r = Integer.MAX_VALUE;
        String lastUpdate = _sharedPrefs.getString("scheduledRequestsMetadata_lastUpdate_" + SelectedDomain(), "");
        if(lastUpdate.isEmpty()){
            Log.d("TEAMGRAM","ScheduledRequestsMetadataMinutesPassedFromLastUpdate lastUpdate is empty. return Integer.MAX_VALUE");
            return r;
        }
        // This pattern must match the SimpleDateFormat used when saving. The stamp has minute
        // precision, so ages come out in whole minutes.
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");
        try {
            DateTime dateTime = formatter.parseDateTime(lastUpdate);
            DateTime now = new DateTime();
            // minutesBetween counts whole minutes and turns negative when the stamp lies in the
            // future, for example after the device clock is moved back.
            r = Minutes.minutesBetween(dateTime, now).getMinutes();
            Log.d("TEAMGRAM", "ScheduledRequestsMetadataMinutesPassedFromLastUpdate minutes:" + r);
        }catch (Exception e){
            Log.e("TEAMGRAM","ScheduledRequestsMetadataMinutesPassedFromLastUpdate exception. lastUpdate:"+lastUpdate, e);
        }
        return r;
    }

    /**
     * Stays false until a saved version check carried an enforceUpdate value.
     */
    public Boolean LastVersionCheckEnforceUpdate(){
        return _sharedPrefs.getBoolean("lastVersionCheckEnforceUpdate", false);
    }

    /**
     * Uses the same age calculation for the last version check stamp. It returns Integer.MAX_VALUE
     * when no stamp was stored or the stamp cannot be parsed.
     */
    public Integer LastVersionCheckDateMinutesPassed() {
        int r = Integer.MAX_VALUE;
        String lastVersionCheckDate = _sharedPrefs.getString("lastVersionCheckDate", "");
        if (lastVersionCheckDate.isEmpty()) {
            Log.d("TEAMGRAM", "LastVersionCheckDateMinutesPassed lastVersionCheckDate is empty. return Integer.MAX_VALUE");
            return r;
        }
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");
        try {
            DateTime dateTime = formatter.parseDateTime(lastVersionCheckDate);
            DateTime now = new DateTime();
            r = Minutes.minutesBetween(dateTime, now).getMinutes();
            Log.d("TEAMGRAM", "LastVersionCheckDateMinutesPassed minutes:" + r);
        } catch (Exception e) {
            Log.e("TEAMGRAM", "LastVersionCheckDateMinutesPassed exception. lastVersionCheckDate:" + lastVersionCheckDate, e);
        }
        return r;
    }

    /**
     * This toggle and the two below default to false when they have never been saved.
     */
    public Boolean EnableLocation() {
        return _sharedPrefs.getBoolean("enableLocation", false);
    }

    public Boolean EnableCallLog() {
        return _sharedPrefs.getBoolean("enablecalllog", false);
    }

    /**
     * Stored separately from EnableCallLog; each of the two defaults to false on its own.
     */
    public Boolean CallLogPrompt() {
        return _sharedPrefs.getBoolean("calllogprompt", false);
    }

    /**
     * Does not return null: with no metadata or no CurrentIndividual, a blank inner-class instance
     * is built through a throwaway outer object. Every call parses the metadata again.
     */
    public ModelScheduledRequestsMetadata.CurrentIndividual CurrentIndividual() {
        String md = ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = gson.fromJson(md, ModelScheduledRequestsMetadata.class);
        if (metadata != null && metadata.CurrentIndividual != null)
            return metadata.CurrentIndividual;
        else
            return new ModelScheduledRequestsMetadata().new CurrentIndividual();
    }

    /**
     * commit() writes synchronously, so reads of per-domain keys later in the same flow already
     * use the new domain.
     */
    public void SaveSelectedDomain(String selectedDomain) {
        Log.d("TEAMGRAM", "SaveSelectedDomain - selectedDomain: " + selectedDomain);
        SharedPreferences.Editor editor = _sharedPrefs.edit();
        editor.putString("selectedDomain", selectedDomain);
        editor.commit();
    }

    public void SaveDomainsList(String json) {
        SharedPreferences.Editor editor = _sharedPrefs.edit();
        editor.putString("domainslist", json);
        editor.commit();
    }

    public void SaveUsername(String username) {
        SharedPreferences.Editor editor = _sharedPrefs.edit();
        editor.putString("username", username);
        editor.commit();
    }

    public void SavePassword(String password) {
        SharedPreferences.Editor editor = _sharedPrefs.edit();
        editor.putString("password", password);
        editor.commit();
    }

    /**
     * The flag read back by IsInTwoFA_Mode(). It is not per domain, so it survives domain switches
     * but not ClearAll().
     */
    public void SaveAsIsInTwoFA_Mode(boolean select) {
        SharedPreferences.Editor editor = _sharedPrefs.edit();
        editor.putBoolean("InTwoFA_Mode", select);
        editor.commit();
    }

    public boolean IsInTwoFA_Mode() {
        return _sharedPrefs.getBoolean("InTwoFA_Mode", false);
    }

    /**
     * Holds domains JSON temporarily under one global key until DeleteTempDomainsJson removes it.
     * After that, GetTempDomainsJson returns an empty string.
     */
    public void SaveTempDomainsJson(String json) {
        SharedPreferences.Editor editor = _sharedPrefs.edit();
        editor.putString("tempdomains", json);
        editor.commit();
    }

    public void DeleteTempDomainsJson() {
        SharedPreferences.Editor editor = _sharedPrefs.edit();
        editor.remove("tempdomains");
        editor.commit();
    }

    /**
     * Records the current time at minute precision, in the format IsExpired2FaCodeSkipFor30Days
     * parses. Calling this again restarts the 30-day window.
     */
    public void Save2FaCodeSkipFor30Days() {
        SharedPreferences.Editor editor = _sharedPrefs.edit();
        Date now = new Date();
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(now);
        editor.putString("2FaCodeSkipDate", date);
        editor.commit();
    }

    /**
     * After removal, IsExpired2FaCodeSkipFor30Days reports expired, because an empty stamp counts
     * as expired.
     */
    public void Delete2FaCodeSkipFor30Days() {
        SharedPreferences.Editor editor = _sharedPrefs.edit();
        editor.remove("2FaCodeSkipDate");
        editor.commit();
    }

    /**
     * Returns the raw stamp, or an empty string when none is stored. ClearAll uses it to carry the
     * stamp across a full wipe.
     */
    public String Get2FaCodeSkipFor30Days() {
        String twoFACodeSkipDate = _sharedPrefs.getString("2FaCodeSkipDate", "");
        return twoFACodeSkipDate;
    }

    /**
     * Expired means more than 30 whole days have passed; empty or unparsable stamps also count as
     * expired. Example: a stamp 30 days and 23 hours old gives 30, so it has not expired yet. One
     * hour later it gives 31 and expires.
     */
    public boolean IsExpired2FaCodeSkipFor30Days() {
        String twoFACodeSkipDate = _sharedPrefs.getString("2FaCodeSkipDate", "");
        if (twoFACodeSkipDate.isEmpty()) {
            Log.d("TEAMGRAM", "IsExpired2FaCodeSkipFor30Days twoFACodeSkipDate is empty. return Integer.MAX_VALUE");
            return true;
        }
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");
        try {
            DateTime dateTime = formatter.parseDateTime(twoFACodeSkipDate);
            DateTime now = new DateTime();
            // daysBetween counts only complete days between the two instants and drops the
            // leftover hours.
            int days = Days.daysBetween(dateTime, now).getDays();
            Log.d("TEAMGRAM", "IsExpired2FaCodeSkipFor30Days days:" + days);
            return days > 30;
        } catch (Exception e) {
            Log.e("TEAMGRAM", "IsExpired2FaCodeSkipFor30Days exception. twoFACodeSkipDate:" + twoFACodeSkipDate, e);
        }
        return true;
    }

    public String GetTempDomainsJson() {
        return _sharedPrefs.getString("tempdomains", "");
    }

    /**
     * Filter saves use commit(), which blocks until the value is stored. The key uses the domain
     * selected at the moment of saving.
     */
    public void SaveOpportunityFilterList(String json) {
        SharedPreferences.Editor editor = _sharedPrefs.edit();
        editor.putString("opportunityFilterList_" + SelectedDomain(), json);
        editor.commit();
    }

    public void SaveOrderFilterList(String json) {
        SharedPreferences.Editor editor = _sharedPrefs.edit();
        editor.putString("orderFilterList_" + SelectedDomain(), json);
        editor.commit();
    }

    public void SavePurchaseFilterList(String json) {
        SharedPreferences.Editor editor = _sharedPrefs.edit();
        editor.putString("purchaseFilterList_" + SelectedDomain(), json);
        editor.commit();
    }

    public void SaveProductFilterList(String json) {
        SharedPreferences.Editor editor = _sharedPrefs.edit();
        editor.putString("productFilterList_" + SelectedDomain(), json);
        editor.commit();
    }

    public void SaveCompanyFilterList(String json) {
        SharedPreferences.Editor editor = _sharedPrefs.edit();
        editor.putString("companyFilterList_" + SelectedDomain(), json);
        editor.commit();
    }

    public void SaveContactFilterList(String json) {
        SharedPreferences.Editor editor = _sharedPrefs.edit();
        editor.putString("contactFilterList_" + SelectedDomain(), json);
        editor.commit();
    }

    public void SaveProposalFilterList(String json) {
        SharedPreferences.Editor editor = _sharedPrefs.edit();
        editor.putString("proposalFilterList_" + SelectedDomain(), json);
        editor.commit();
    }

    public void SaveAccountingFilterList(String json) {
        SharedPreferences.Editor editor = _sharedPrefs.edit();
        editor.putString("accountingFilterList_" + SelectedDomain(), json);
        editor.commit();
    }

    /**
     * The key includes the id and must stay in step with the one CustomAppFilterList reads.
     */
    public void SaveCustomAppFilterList(int id, String json) {
        SharedPreferences.Editor editor = _sharedPrefs.edit();
        editor.putString("customappFilterList_" + SelectedDomain() + "_" + id, json);
        editor.commit();
    }

    public void SaveTaskFilterList(String json) {
        SharedPreferences.Editor editor = _sharedPrefs.edit();
        editor.putString("taskFilterList_" + SelectedDomain(), json);
        editor.commit();
    }

    public void SaveLeadFilterList(String json) {
        SharedPreferences.Editor editor = _sharedPrefs.edit();
        editor.putString("leadFilterList_" + SelectedDomain(), json);
        editor.commit();
    }

    public void SaveOpportunitySelectedFilters(String json) {
        SharedPreferences.Editor editor = _sharedPrefs.edit();
        editor.putString("opportunitySelectedFilters_" + SelectedDomain(), json);
        editor.commit();
    }

    public void SaveOrderSelectedFilters(String json) {
        SharedPreferences.Editor editor = _sharedPrefs.edit();
        editor.putString("orderSelectedFilters_" + SelectedDomain(), json);
        editor.commit();
    }

    public void SavePurchaseSelectedFilters(String json) {
        SharedPreferences.Editor editor = _sharedPrefs.edit();
        editor.putString("purchaseSelectedFilters_" + SelectedDomain(), json);
        editor.commit();
    }

    public void SaveProductSelectedFilters(String json) {
        SharedPreferences.Editor editor = _sharedPrefs.edit();
        editor.putString("productSelectedFilters_" + SelectedDomain(), json);
        editor.commit();
    }

    public void SaveCompanySelectedFilters(String json) {
        SharedPreferences.Editor editor = _sharedPrefs.edit();
        editor.putString("companySelectedFilters_" + SelectedDomain(), json);
        editor.commit();
    }

    public void SaveContactSelectedFilters(String json) {
        SharedPreferences.Editor editor = _sharedPrefs.edit();
        editor.putString("contactSelectedFilters_" + SelectedDomain(), json);
        editor.commit();
    }

    public void SaveProposalSelectedFilters(String json) {
        SharedPreferences.Editor editor = _sharedPrefs.edit();
        editor.putString("proposalSelectedFilters_" + SelectedDomain(), json);
        editor.commit();
    }

    public void SaveTimeLineSelectedFilters(String json) {
        SharedPreferences.Editor editor = _sharedPrefs.edit();
        editor.putString("timelineSelectedFilters_" + SelectedDomain(), json);
        editor.commit();
    }

    public void SaveAccountingSelectedFilters(String json) {
        SharedPreferences.Editor editor = _sharedPrefs.edit();
        editor.putString("accountingSelectedFilters_" + SelectedDomain(), json);
        editor.commit();
    }

    /**
     * Writes the same customAppSelectedFilters_ spelling that CustomAppSelectedFilters reads.
     */
    public void SaveCustomAppSelectedFilters(int id, String json) {
        SharedPreferences.Editor editor = _sharedPrefs.edit();
        editor.putString("customAppSelectedFilters_" + SelectedDomain() + "_" + id, json);
        editor.commit();
    }

    public void SaveTaskSelectedFilters(String json) {
        SharedPreferences.Editor editor = _sharedPrefs.edit();
        editor.putString("taskSelectedFilters_" + SelectedDomain(), json);
        editor.commit();
    }

    public void SaveLeadSelectedFilters(String json) {
        SharedPreferences.Editor editor = _sharedPrefs.edit();
        editor.putString("leadSelectedFilters_" + SelectedDomain(), json);
        editor.commit();
    }

    /**
     * putBoolean takes a primitive, so the boxed argument is unboxed and must not be null.
     */
    public void SaveEnableLocation(Boolean enable) {
        SharedPreferences.Editor editor = _sharedPrefs.edit();
        editor.putBoolean("enableLocation", enable);
        editor.commit();
    }

    public void SaveEnableCallLog(Boolean enable) {
        SharedPreferences.Editor editor = _sharedPrefs.edit();
        editor.putBoolean("enablecalllog", enable);
        editor.commit();
    }

    public void SaveCallLogPrompt(Boolean enable) {
        SharedPreferences.Editor editor = _sharedPrefs.edit();
        editor.putBoolean("calllogprompt", enable);
        editor.commit();
    }

    /**
     * Stores the JSON and its save time in one editor, so both keys change together. apply()
     * returns before the disk write but updates the in-memory values at once, so the next getter
     * already sees the new metadata.
     */
    public void SaveScheduledRequestsMetadata(String json) {
        SharedPreferences.Editor editor = _sharedPrefs.edit();
        Date now = new Date();
        // Minute-precision stamp written in the yyyy-MM-dd HH:mm form that the age calculation
        // parses.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(now);
        // Both keys use the domain selected now, so metadata fetched for one domain has to be
        // saved before the selected domain changes.
        editor.putString("scheduledRequestsMetadata_"+SelectedDomain(), json);
        editor.putString("scheduledRequestsMetadata_lastUpdate_"+SelectedDomain(), date);
        editor.apply();
    }

    /**
     * The check date is refreshed on every call. The enforce flag keeps its old value unless the
     * model and its Android part both carry a non-null enforceUpdate.
     */
    public void SaveLastVersionCheckDate(ModelAppVersionCheck model) {
        SharedPreferences.Editor editor = _sharedPrefs.edit();
        Date now = new Date();
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(now);
        editor.putString("lastVersionCheckDate", date);
        if(model!=null && model.Android!=null && model.Android.enforceUpdate!=null)
            editor.putBoolean("lastVersionCheckEnforceUpdate", model.Android.enforceUpdate);
        editor.apply();
    }

    /**
     * Wipes every key, including credentials, the selected domain, filters and metadata. It keeps
     * only the two-factor skip stamp, so a logged-out user still has the rest of the skip period.
     */
    public void ClearAll() {
        // Read before clearing, because after the clear the stamp is gone from the store.
        String _2FaCodeDate = Get2FaCodeSkipFor30Days();
        SharedPreferences.Editor editor = _sharedPrefs.edit();
        editor.clear();
        editor.commit();
        // Written back in a second commit only when a stamp existed, so a store without one stays
        // completely empty.
        if(!TextUtils.isEmpty(_2FaCodeDate)) {
            editor.putString("2FaCodeSkipDate", _2FaCodeDate);
            editor.commit();
        }
    }


    /**
     * Runs the same search as CurrencyRate(String) on an already parsed object. Callers that
     * already hold the metadata can look up several currencies without reparsing it for each one.
     */
    public Double CurrencyRate(ModelScheduledRequestsMetadata metadata, String currencyName){
        Double res = 0.0;
        if(metadata != null && metadata.Currencies!=null && metadata.Currencies.size()>0){
            for(ModelScheduledRequestsMetadata.Currency c : metadata.Currencies){
                if(c.Name.equals(currencyName)){
                    res = c.Rate;
                    break;
                }
            }
        }
        return res;
    }


    /**
     * Returns true only for a non-null, non-empty CustomStages list; an empty list counts as
     * having no custom stages.
     */
    public boolean HasCustomStagesOpportunity(ModelScheduledRequestsMetadata metadata) {
        if(metadata != null && metadata.CustomStages!=null && metadata.CustomStages.size()>0)
            return true;
        else
            return false;
    }

    /**
     * Applies the same rule as above to CustomStagesOrder on the metadata object passed in.
     */
    public boolean HasCustomStagesOrder(ModelScheduledRequestsMetadata metadata) {
        if(metadata != null && metadata.CustomStagesOrder!=null && metadata.CustomStagesOrder.size()>0)
            return true;
        else
            return false;
    }

    /**
     * With no metadata or no Regions list, this returns a one-element list holding a default
     * ModelRegion, so lists built from it have at least one entry. An empty Regions list is
     * returned as it is.
     */
    public List<ModelRegion> GetRegions(){
        String md = ScheduledRequestsMetadata();
        Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = g.fromJson(md, ModelScheduledRequestsMetadata.class);
        if(metadata != null && metadata.Regions!=null){
            return metadata.Regions;
        }else{
            List<ModelRegion> regions = new ArrayList<>();
            regions.add(new ModelRegion());
            return regions;
        }
    }

    /**
     * Uses the same placeholder rule as GetRegions: a missing RelationshipTypes list becomes a
     * single default ModelRelationshipType.
     */
    public List<ModelRelationshipType> GetRelationshipTypes(){
        String md = ScheduledRequestsMetadata();
        Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = g.fromJson(md, ModelScheduledRequestsMetadata.class);
        if(metadata != null && metadata.RelationshipTypes!=null){
            return metadata.RelationshipTypes;
        }else{
            List<ModelRelationshipType> types = new ArrayList<>();
            types.add(new ModelRelationshipType());
            return types;
        }
    }

    /**
     * Returns an empty list when colors are missing or empty. A list that is present belongs to a
     * freshly parsed object, so changes to it are not saved.
     */
    public List<String> GetColorsOfActivity(){
        String md = ScheduledRequestsMetadata();
        Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = g.fromJson(md, ModelScheduledRequestsMetadata.class);
        List<String> colors = new ArrayList<>();
        if(metadata != null && metadata.Colors!=null && metadata.Colors.Activity!=null && metadata.Colors.Activity.size()>0){
            return metadata.Colors.Activity;
        }else{
            return colors;
        }
    }

    /**
     * Finds the category with the given Id and returns its Measurement, inheriting from ancestors
     * when needed. Example: category 7 at level 2 has none, its parent 4 at level 1 has none, and
     * parent 2 at level 0 has M, so the result is M. An unknown id gives null.
     */
    public Measurement GetCategoryMeasurement(int catId){
        String md = ScheduledRequestsMetadata();
        Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = g.fromJson(md, ModelScheduledRequestsMetadata.class);
        if(metadata != null && metadata.Categories!=null && metadata.Categories.size()>0){
            for (ModelScheduledRequestsMetadata.Category c : metadata.Categories){
                // A level-0 category ends the chain, so its Measurement is returned even when it
                // is null.
                if(c.Id==catId && c.Level==0){
                    Log.d("TEAMGRAM","GetCategoryMeasurement of catID:"+catId+" - --category.Id==catId && category.Level == 0--");
                    return c.Measurement;
                }else if(c.Id==catId && c.Level>=1 && c.Measurement!=null){
                    Log.d("TEAMGRAM","GetCategoryMeasurement of catID:"+catId+" - --category.Id==catId && category.Level >=1 && category.Measurement != null--");
                    return c.Measurement;
                } else if(c.Id==catId && c.Level>=1){
                    Log.d("TEAMGRAM","GetCategoryMeasurement of catID:"+catId+" - --category.Id == catId && category.Level >= 1--");
                    // Each recursive call reloads and reparses the metadata, so a chain d levels
                    // deep parses it d+1 times. A category whose Level is negative matches no
                    // branch, and the loop moves on.
                    return GetCategoryMeasurement(c.ParentId);
                }
            }
        }
        return null;
    }

    /**
     * Returns the first template whose Id equals templateId, or null when none matches or no
     * metadata is stored.
     */
    public ModelScheduledRequestsMetadata.Template GetTemplateForSales(int templateId){
        String md = ScheduledRequestsMetadata();
        Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = g.fromJson(md, ModelScheduledRequestsMetadata.class);
        if(metadata != null && metadata.Templates!=null){
            for(ModelScheduledRequestsMetadata.Template t : metadata.Templates){
                if(t.Id==templateId) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * The company and contact field requirement flags from here on use the same domain scan as the
     * earlier getters and return false when the domain or the metadata is missing.
     */
    public boolean GetCompanyPhoneIsRequired() {
        boolean res = false;
        String md = ScheduledRequestsMetadata();
        Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = g.fromJson(md, ModelScheduledRequestsMetadata.class);
        if(metadata != null && metadata.Domains!=null && metadata.Domains.size()>0)
            for(ModelScheduledRequestsMetadata.Domain d : metadata.Domains){
                if(d.Name.equals(SelectedDomain())){
                    res = d.CompanyPhoneIsRequired;
                    break;
                }
            }
        return res;
    }

    public boolean GetCompanyEmailIsRequired() {
        boolean res = false;
        String md = ScheduledRequestsMetadata();
        Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = g.fromJson(md, ModelScheduledRequestsMetadata.class);
        if(metadata != null && metadata.Domains!=null && metadata.Domains.size()>0)
            for(ModelScheduledRequestsMetadata.Domain d : metadata.Domains){
                if(d.Name.equals(SelectedDomain())){
                    res = d.CompanyEmailIsRequired;
                    break;
                }
            }
        return res;
    }

    public boolean GetCompanyAddressIsRequired() {
        boolean res = false;
        String md = ScheduledRequestsMetadata();
        Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = g.fromJson(md, ModelScheduledRequestsMetadata.class);
        if(metadata != null && metadata.Domains!=null && metadata.Domains.size()>0)
            for(ModelScheduledRequestsMetadata.Domain d : metadata.Domains){
                if(d.Name.equals(SelectedDomain())){
                    res = d.CompanyAddressIsRequired;
                    break;
                }
            }
        return res;
    }

    public boolean GetCompanyGeolocationIsRequired() {
        boolean res = false;
        String md = ScheduledRequestsMetadata();
        Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = g.fromJson(md, ModelScheduledRequestsMetadata.class);
        if(metadata != null && metadata.Domains!=null && metadata.Domains.size()>0)
            for(ModelScheduledRequestsMetadata.Domain d : metadata.Domains){
                if(d.Name.equals(SelectedDomain())){
                    res = d.CompanyGeolocationIsRequired;
                    break;
                }
            }
        return res;
    }

    public boolean GetCompanyTaxInfoIsRequired() {
        boolean res = false;
        String md = ScheduledRequestsMetadata();
        Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = g.fromJson(md, ModelScheduledRequestsMetadata.class);
        if(metadata != null && metadata.Domains!=null && metadata.Domains.size()>0)
            for(ModelScheduledRequestsMetadata.Domain d : metadata.Domains){
                if(d.Name.equals(SelectedDomain())){
                    res = d.CompanyTaxInfoIsRequired;
                    break;
                }
            }
        return res;
    }

    public boolean GetContactPhoneIsRequired() {
        boolean res = false;
        String md = ScheduledRequestsMetadata();
        Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = g.fromJson(md, ModelScheduledRequestsMetadata.class);
        if(metadata != null && metadata.Domains!=null && metadata.Domains.size()>0)
            for(ModelScheduledRequestsMetadata.Domain d : metadata.Domains){
                if(d.Name.equals(SelectedDomain())){
                    res = d.ContactPhoneIsRequired;
                    break;
                }
            }
        return res;
    }

    public boolean GetContactEmailIsRequired() {
        boolean res = false;
        String md = ScheduledRequestsMetadata();
        Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = g.fromJson(md, ModelScheduledRequestsMetadata.class);
        if(metadata != null && metadata.Domains!=null && metadata.Domains.size()>0)
            for(ModelScheduledRequestsMetadata.Domain d : metadata.Domains){
                if(d.Name.equals(SelectedDomain())){
                    res = d.ContactEmailIsRequired;
                    break;
                }
            }
        return res;
    }

    public boolean GetContactAddressIsRequired() {
        boolean res = false;
        String md = ScheduledRequestsMetadata();
        Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = g.fromJson(md, ModelScheduledRequestsMetadata.class);
        if(metadata != null && metadata.Domains!=null && metadata.Domains.size()>0)
            for(ModelScheduledRequestsMetadata.Domain d : metadata.Domains){
                if(d.Name.equals(SelectedDomain())){
                    res = d.ContactAddressIsRequired;
                    break;
                }
            }
        return res;
    }

    /**
     * A fixed page size of 20 items; it is not stored in preferences.
     */
    public int PageSize() {
        return 20;
    }
}
