/*
 * Holds an id, two amounts with a currency name and id, a display name, and two primitive flags
 * that default to false.
 */
package models;

public class ModelProposalSyncWithOpp {

	public int Id;
	public double Amount;
	public double TotalAcceptedQuoteAmount;
	public String CurrencyName;
	public int CurrencyId;
	public String DisplayName;
	public boolean IsOpen;
	public boolean NeedsUpdate;
}
