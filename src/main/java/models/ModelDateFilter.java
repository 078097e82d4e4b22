/*
 * A date range filter whose bounds are kept as strings, not parsed dates.
 */
package models;

public class ModelDateFilter {
	public int id;
	public String maxValue;
	public String minValue;
}
