/*
 * Same fields as ModelLikeComment but a separate type, so neither can stand in for the other.
 */
package models;

public class ModelLikeCommentWho {

	public int Count;
	public int CurrentIndividualId;
	public Boolean Result;
}
