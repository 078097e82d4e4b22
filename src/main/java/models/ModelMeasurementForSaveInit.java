/*
 * Groups a measurement unit, quantity and unit-price formula strings, the price currency and
 * decimal places, and a variable list; these are the same measurement fields that
 * ModelOrderAddProduct's constructor takes.
 */
package models;

import java.util.List;

public class ModelMeasurementForSaveInit {
    public String MeasurementUnit;
    public String QuantityFormula;
    public String UnitPriceFormula;
    public Integer UnitPriceCurrency;
    public int UnitPriceDecimalPlaces;
    public List<MeasurementVariable> Variables;
}
