/*
 * A like count, the current individual id and a boxed Result flag that may be null.
 */
package models;

public class ModelLikeComment {

	public int Count;
	public int CurrentIndividualId;
	public Boolean Result;
}
