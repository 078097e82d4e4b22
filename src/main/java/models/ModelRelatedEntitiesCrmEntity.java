/*
 * Flat record with name, type and class fields, brand, model and sku, email, parent id, and tax
 * number and office. Only Id is primitive, so it alone cannot be null.
 */
package models;

public class ModelRelatedEntitiesCrmEntity {


	public int Id;
	public String Name;
	public String Type;
	public String Brand;
	public String ClassName;
	public String Displayname;
	public String Email;
	public String LastName;
	public String ProdModel;
	public String Sku;
	public Integer Parent_id;
	public Boolean Own;
    public String TaxNo;
    public String TaxOffice;
}
