/*
 * Holds only a Result flag; it is a Boolean, so check for null before unboxing.
 */
package models;

public class ModelProposalDelete {

	public Boolean Result;
}
