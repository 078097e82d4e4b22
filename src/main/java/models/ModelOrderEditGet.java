/*
 * Holds the order fields for editing: name, description, stage, fulfilment and order dates,
 * addresses, status, reader and writer id lists, related records, parent proposal, line items,
 * discount, currency, tags and custom field data. Related records, owner and modifier use the
 * nested RelatedEntities type. Each Item holds a description, currency, line total, price,
 * quantity and a Product. All four nested types are inner classes, so each needs an enclosing
 * ModelOrderEditGet to be constructed.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelOrderEditGet {

    public int Id;

    public String Name;

    public String Description;

    public Integer CustomStageId;

    public String CustomStageName;

    public Date ActualFulfilment;

    public Date ScheduledFulfilment;

    public String BillingAddress;

    public String DeliveryAddress;

    public int Status;

    public Date OrderDate;

    public int Stage;

    public Date EnteredDate;

    public Date ModifiedDate;

    public RelatedEntities ModifiedByIndividual;

    public Boolean CanEdit;

    public RelatedEntities RelatedEntity;

    public List<String> ReadersIdToString;

    public List<String> WritersIdToString;

    public List<RelatedEntities> RelatedEntities;

    public Proposal ParentProposal;

    public List<Item> Items;

    /**
     * Discount and DiscountedTotal are boxed and may be null, while DiscountType is an int that
     * defaults to 0.
     */
    public Double Discount;

    public Double DiscountedTotal;

    public int DiscountType;

    public String CurrencyName;

    public String DiscountCurrencyName;

    public Date LastActivityDate;

    public String ClassName;

    public String Displayname;

    public RelatedEntities Owner;

    public List<String> Tags;

    public List<ModelCustomFieldDatas> CustomFieldDatas;

    public class Item {

        public String Description,
                CurrencyName;

        /**
         * Boxed Doubles that can be null; unboxing one in arithmetic throws NullPointerException.
         */
        public Double LineTotal,
                Price,
                Quantity;

        public Product Product;

    }

    public class Product {

        public String Name,
                ClassName,
                Displayname,
                LastName,
                Type,
                Brand,
                ProdModel;

        public Boolean Own;

        public int Id;

        public Integer Parent_id;

    }

    public class Proposal {

        public String ClassName,
                      Name,
                      Type,
                      LastName,
                      Displayname;

        public Boolean Own;

        public Integer Id;
    }

    public class RelatedEntities {

        public String ClassName,
                      Name,
                      Type,
                      LastName,
                      Displayname,
                      Brand,
                      ProdModel;

        public Boolean Own;

        public int Id;

        public Integer Parent_id;

    }
}
