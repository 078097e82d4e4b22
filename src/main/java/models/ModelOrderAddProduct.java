/*
 * Carries one order product line between Android components as a Parcelable: ids, quantity, price,
 * discount and its type, VAT text, currency, title, optional flag, and measurement formulas with
 * their variables. The private Parcel constructor is reached only through CREATOR and reads fields
 * in exactly the order writeToParcel writes them, so the two must change together. The numeric
 * getters turn null into 0.
 */
package models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ModelOrderAddProduct implements Parcelable {

    /**
     * Both constructors overwrite these empty-string defaults, so null can still end up here if a
     * caller passes it.
     */
    private String productId = "",
            productName = "";

    private boolean optional = false;

    /**
     * Boxed Doubles that a caller may set to null; the getters and writeToParcel map null to 0.0.
     */
    private Double dQuantity = 0.0,
            dPrice = 0.0,
            dDiscount = 0.0;

    private String unit = "",
            unitPriceFormula,
            quantityFormula,
            measurementUnit,
            currencyName = "",
            description = "",
            title = "";

    private Integer unitPriceCurrency;

    /**
     * VAT kept as a String, written and read with no null handling or conversion.
     */
    private String dVat;
    private List<MeasurementVariable> variables;
    private int unitPriceDecimalPlaces;
    private int discountType;

    /**
     * Reads each value in the order writeToParcel wrote it; any mismatch in order or type shifts
     * every later field. unitPriceCurrency always comes back non-null, so a null written as 0
     * returns as 0.
     */
    private ModelOrderAddProduct(Parcel in){
        Log.d("TEAMGRAM", "ModelOrderAddProduct - parcel load");
        productId = in.readString();
        productName = in.readString();
        dQuantity = in.readDouble();
        unit = in.readString();
        dPrice = in.readDouble();
        currencyName = in.readString();
        description = in.readString();
        dVat = in.readString();
        dDiscount = in.readDouble();
        discountType = in.readInt();
        title = in.readString();
        optional = in.readByte() != 0;
        measurementUnit = in.readString();
        quantityFormula = in.readString();
        unitPriceFormula = in.readString();
        unitPriceCurrency = in.readInt();
        unitPriceDecimalPlaces = in.readInt();
        // Rebuilds the array that writeArray stored as an ArrayList, using MeasurementVariable's
        // class loader to restore the elements.
        variables = in.readArrayList(MeasurementVariable.class.getClassLoader());
    }

    /**
     * Stores every argument as given, with no copy of the variables list and no null replacement,
     * so later changes to that list show through this object.
     */
    public ModelOrderAddProduct(String productId, String productName, Double dQuantity, String unit, Double dPrice, String currencyName, String description, String dVat, Double dDiscount, int discountType, String title, boolean optional, String measurementUnit, String quantityFormula, String unitPriceFormula, Integer unitPriceCurrency, int unitPriceDecimalPlaces, List<MeasurementVariable> variables) {
        this.productId = productId;
        this.productName = productName;
        this.dQuantity = dQuantity;
        this.unit = unit;
        this.dPrice = dPrice;
        this.currencyName = currencyName;
        this.description = description;
        this.dVat = dVat;
        this.dDiscount = dDiscount;
        this.discountType = discountType;
        this.title = title;
        this.optional = optional;
        this.measurementUnit =  measurementUnit;
        this.quantityFormula =  quantityFormula;
        this.unitPriceFormula = unitPriceFormula;
        this.unitPriceCurrency = unitPriceCurrency;
        this.unitPriceDecimalPlaces = unitPriceDecimalPlaces;
        this.variables = variables;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * Returns 0.0 in place of null so that callers can unbox safely; after setdQuantity(null), for
     * example, it yields 0.0 while the field stays null.
     */
    public Double getdQuantity() {
        if (dQuantity == null)
            return 0.;
        return dQuantity;
    }

    public void setdQuantity(Double dQuantity) {
        this.dQuantity = dQuantity;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Double getdPrice() {
        if (dPrice == null)
            return (double) 0;
        return dPrice;
    }

    public void setdPrice(Double dPrice) {
        this.dPrice = dPrice;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public boolean getOptional() {
        return this.optional;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getVat() {
        return dVat;
    }

    public void setVat(String dVat) {
        this.dVat = dVat;
    }

    /**
     * A null discount reads as 0.0, and the field itself is left untouched.
     */
    public Double getDiscount() {
        if (dDiscount == null)
            return (double) 0;
        return dDiscount;
    }

    public void setDiscount(Double dDiscount) {
        this.dDiscount = dDiscount;
    }

    public int getDiscountType() {
        return discountType;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    public List<MeasurementVariable> getVariables() {
        return variables;
    }

    public void setVariables(List<MeasurementVariable> variables) {
        this.variables = variables;
    }

    public String getQuantityFormula() {
        return quantityFormula;
    }

    public void setQuantityFormula(String quantityFormula) {
        this.quantityFormula = quantityFormula;
    }

    public String getUnitPriceFormula() {
        return unitPriceFormula;
    }

    public void setUnitPriceFormula(String unitPriceFormula) {
        this.unitPriceFormula = unitPriceFormula;
    }

    /**
     * May return null until writeToParcel has run, since that method replaces null with 0.
     */
    public Integer getUnitPriceCurrency() {
        return unitPriceCurrency;
    }

    public void setUnitPriceCurrency(Integer unitPriceCurrency) {
        this.unitPriceCurrency = unitPriceCurrency;
    }

    /**
     * Boxes the int field, so it never returns null.
     */
    public Integer getUnitPriceDecimalPlaces() {
        return unitPriceDecimalPlaces;
    }

    public void setUnitPriceDecimalPlaces(int unitPriceDecimalPlaces) {
        this.unitPriceDecimalPlaces = unitPriceDecimalPlaces;
    }

    public String getMeasurementUnit() {
        return measurementUnit;
    }

    public void setMeasurementUnit(String measurementUnit) {
        this.measurementUnit = measurementUnit;
    }

    /**
     * Zero, because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them. It also changes this object: a
     * null quantity, price, discount or unitPriceCurrency becomes 0, and a null variables becomes
     * an empty list, so the getters return those values afterwards.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productId);
        dest.writeString(productName);
        // writeDouble takes a primitive, so unboxing a null Double would throw; hence the zero.
        if (dQuantity == null)
            dQuantity = (double)0;
        if (dPrice == null)
            dPrice = (double)0;
        if (dDiscount == null)
            dDiscount = (double)0;
        dest.writeDouble(dQuantity);
        dest.writeString(unit);
        dest.writeDouble(dPrice);
        dest.writeString(currencyName);
        dest.writeString(description);
        dest.writeString(dVat);
        dest.writeDouble(dDiscount);
        dest.writeInt(discountType);
        dest.writeString(title);
        dest.writeByte((byte) (optional ? 1 : 0));
        dest.writeString(measurementUnit);
        dest.writeString(quantityFormula);
        dest.writeString(unitPriceFormula);
        // writeInt needs an int, so null becomes 0 and reads back as 0; after a round trip, null
        // and 0 can't be told apart.
        if (unitPriceCurrency == null)
            unitPriceCurrency = 0;
        dest.writeInt(unitPriceCurrency);
        dest.writeInt(unitPriceDecimalPlaces);
        if (variables == null)
            variables = new ArrayList<>();
        // Each element must be a type that Parcel.writeValue accepts, or writing fails at run
        // time.
        dest.writeArray(variables.toArray());
        Log.d("TEAMGRAM", "ModelOrderAddProduct - writeToParcel");
    }

    /**
     * Android rebuilds instances through this required static field; newArray returns a
     * null-filled array of the requested size.
     */
    public static final Parcelable.Creator<ModelOrderAddProduct> CREATOR = new Parcelable.Creator<ModelOrderAddProduct>() {

        public ModelOrderAddProduct createFromParcel(Parcel in) {
            return new ModelOrderAddProduct(in);
        }

        public ModelOrderAddProduct[] newArray(int size) {
            return new ModelOrderAddProduct[size];
        }
    };
}
