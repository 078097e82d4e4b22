/*
 * Pairs a Value with a CurrencyName, both kept as text, so no amount is parsed here.
 */
package models;

public class ModelProposalGetSyncDataOpp {

	public String Value;
	public String CurrencyName;
}
