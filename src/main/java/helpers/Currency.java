/*
 * Holds a currency's numeric id, name and optional symbol in a mutable object; the two-argument
 * constructor leaves the symbol null. getID and getCurrencyId return the same field, and
 * setCountryName replaces the currency name.
 */
package helpers;

/**
 * Class to store the basic information of a currency
 */
public class Currency {
	private int ID;
	private String CurrencyName;
	private String CurrencySymbol;
	
	public Currency(int currencyID, String currencyName)
	{
		this.ID = currencyID;
		this.CurrencyName = currencyName;
	}
	
	public Currency(int currencyID, String currencyName, String currencySymbol)
	{
		this.ID = currencyID;
		this.CurrencyName = currencyName;
		this.CurrencySymbol = currencySymbol;
	}
		  
	// Getter
	public String getCurrencyName() {
		return this.CurrencyName;
	}
	public int getCurrencyId() {
		return this.ID;
	}
	
	// Setter
	public void setCountryName(String currencyName) {
		this.CurrencyName = currencyName;
	}
	
	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public String getCurrencySymbol() {
		return CurrencySymbol;
	}

	public void setCurrencySymbol(String currencySymbol) {
		this.CurrencySymbol = currencySymbol;
	}	
}
