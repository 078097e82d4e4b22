/*
 * A completion Result flag and the current individual's id, which may be null.
 */
package models;

public class ModelAssignmentComplete {

    public Boolean Result;
    public Integer CurrentIndividualId;

}
