/*
 * Describes one product with catalog text, pricing, inventory, ownership, audit stamps, sharing
 * lists, custom field data and pictures. Numbers use Double and flags use Boolean, so each may be
 * null when unset, unlike the int Id inside Category.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelProduct {

    public Integer Id;
    public String DisplayName;
    public String Description;
    public String Details;
    public String Sku;
    public String ProdModel;
    public String Brand;
    public String CurrencyName;
    public Double Price;
    public Double Inventory;
    public Boolean NoInventory;
    public Double CriticalInventory;
    public String Unit;
    public Double Vat;
    /**
     * RelatedEntity uses the CRM entity shape, while Owner, EnteredBy and ModifiedBy use
     * ModelRelatedEntities; the two types are not interchangeable.
     */
    public ModelRelatedEntitiesCrmEntity RelatedEntity;
    public ModelRelatedEntities Owner;
    public List<String> Tags;
    public List<String> WritersIdToString;
    public List<String> ReadersIdToString;
    public ModelRelatedEntities EnteredBy;
    public ModelRelatedEntities ModifiedBy;
    public Date ModifiedDate;
    public Date EnteredDate;
    public Measurement Measurement;
    public Category Category;
    public Double PurchasePrice;
    public String PurchaseCurrencyName;

    public Date LastActivityDate;

    public Boolean CanEdit;
    public Boolean CanEditSharingRights;

    public List<ModelCustomFieldDatas> CustomFieldDatas;

    public ModelProfilePictures ProfilePictures;
    /**
     * LogoId and ProfilePictureFileKey sit beside ProfilePictures as separate strings, and nothing
     * here keeps them in step.
     */
    public String LogoId;
    public String ProfilePictureFileKey;
    public Boolean NotAvaliable;
    public Boolean IsFavorite;

    public class Category {

        public int Id;
        public String Name;
    }
}
