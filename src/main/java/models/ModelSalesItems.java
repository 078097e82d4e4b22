/*
 * Holds one sales line item: prices, quantity, discount and line totals as boxed Doubles, formulas
 * as strings, a nested Product description and a list of measurement variables.
 */
package models;

import java.util.List;

public class ModelSalesItems {

    public String CurrencyName;
    public String Description;
    /**
     * Boxed Doubles such as this can be null, and unboxing a null into double arithmetic throws
     * NullPointerException.
     */
    public Double Discount;
    public int DiscountType;
    public Double Vat;
    public String MeasurementUnit;
    public Product Product;
    public String Unit;
    public Double Price;
    public Double Quantity;
    public String QuantityFormula;
    public Double LineTotal;
    public Double LineTotalWithDiscount;
    public String Title;
    public boolean Optional;
    public List<MeasurementVariable> Variables;
    public String UnitPriceFormula;
    public Double UnitCost;
    public String UnitCostCurrencyName;
    public int UnitPriceDecimalPlaces;


    /**
     * A non-static inner class, so each Product instance needs an enclosing ModelSalesItems
     * instance.
     */
    public class Product {
        public String Brand;
        public String ClassName;
        public String Displayname;
        public int Id;
        public String LastName;
        public String Name;
        public Boolean Own;
        public Integer Parent_id;
        public String ProdModel;
        public String Sku;
        public String Type;
    }

}
