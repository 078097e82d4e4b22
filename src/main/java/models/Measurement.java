/*
 * Pairs a measurement unit string with its calculation settings.
 */
package models;

public class Measurement {
    public String MeasurementUnit;
    public MeasurementCalculation Calculation;
}
