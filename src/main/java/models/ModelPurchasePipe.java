/*
 * Holds a page of ModelPurchasePipeItem groups and a Page number that reads 0 when unset.
 */
package models;

import java.util.List;

public class ModelPurchasePipe {

	public List<ModelPurchasePipeItem> List;
	public int Page;
}
