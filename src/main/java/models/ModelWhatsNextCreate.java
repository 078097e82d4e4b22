/*
 * Returns a Boolean result with two int ids, one of them named for an opportunity.
 */
package models;

public class ModelWhatsNextCreate {
    public Boolean Result;
    public int Id;
    public int OppId;
}
