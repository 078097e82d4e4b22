/*
 * Holds one flat result row: id, name, type and title, plus contact, company, pricing, stock,
 * unit, tax and description fields. Field names mix lower-case and capitalized styles. Only
 * inventory is a primitive, so it reads 0 when unset, while the other numbers may be null.
 */
package models;

public class ModelQuickSearchResultsResult {

	public Integer id;
	public String name;
	public String type;
	public String title;
	public Double price;
	public String notemployed;
	public String companyName;
	public String notavailable;
	public String customerPhone;
	public String customerEmail;
	public String customerAddress;
	public Double purchasePrice;
	public String _inputtext;
	public String order;
	public String currencyName;
	public String sku;
	public Measurement measurement;
	public String Unit;
	public double inventory;
	public String tradingName;
	public String purchaseCurrencyName;
	public String Description;
	public Double Vat;
}
