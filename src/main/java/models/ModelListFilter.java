/*
 * Plain mutable holder of an int id, a string value and an int orderid, with no behavior.
 */
package models;

public class ModelListFilter {
    public int id;
    public String value;
    public int orderid;
}
