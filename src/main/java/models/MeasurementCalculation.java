/*
 * Quantity and unit-price formula strings, price currency and decimal places, and a list of
 * variables.
 */
package models;

import java.util.List;

public class MeasurementCalculation {
    public String QuantityFormula;
    public Integer UnitPriceCurrency;
    public String UnitPriceFormula;
    public int UnitPriceDecimalPlaces;
    public List<MeasurementVariable> Variables;
}
