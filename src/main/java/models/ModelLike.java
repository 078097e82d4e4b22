/*
 * Holds like results: a list of id and name entries, the current individual id and a boxed Result
 * flag; Like is static, so it can be created on its own.
 */
package models;

import java.util.List;

public class ModelLike {

	public Integer CurrentIndividualId;
	public List<Like> Likes;
	public Boolean Result;

	public static class Like {

		public Integer Id;
		public String Name;

	}

}
