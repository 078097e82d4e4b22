/*
 * Pairs a string key with a string value; both are public and null by default.
 */
package models;

public class ModelSortOrderList {
    public String key;
    public String value;
}
