/*
 * Holds a page of ModelProposalPipeItem groups and a Page number that reads 0 when unset.
 */
package models;

import java.util.List;

public class ModelProposalPipe {

	public List<ModelProposalPipeItem> List;
	public int Page;
}
