/*
 * Reports a status update: a Boolean result, an id, a color and an added-to-accounting flag.
 */
package models;

public class ModelUpdateStatus {
    public Boolean Result;
    public int Id;
    public String Color;
    public Boolean AddedToAccounting;
}
