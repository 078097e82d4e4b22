/*
 * Serializable holder for one measurement variable: identifier, value, formulas, units, price
 * settings and a hidden flag, with no logic.
 */
package models;

import java.io.Serializable;

public class MeasurementVariable implements Serializable {
    public String Identifier;
    public double Value;
    public String QuantityFormula;
    public String MeasurementUnit;
    public boolean Hidden;
    public String Name;
    public Integer UnitPriceCurrency;
    public String UnitPriceFormula;
    public int UnitPriceDecimalPlaces;
    public String Unit;
}
