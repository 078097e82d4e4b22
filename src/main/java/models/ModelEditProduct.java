/*
 * Editable product fields, with Price a boxed Double and CurrencyId a boxed id, both possibly
 * null, plus tags and reader and writer id lists.
 */
package models;

import java.util.List;

public class ModelEditProduct {
    public String Brand;
    public Integer CurrencyId;
    public String Description;
    public String Details;
    public Integer Id;
    public Boolean NotAvaliable;
    public Double Price;
    public String ProdModel;
    public List<String> ReadersIdToString;
    public List<String> Tags;
    public List<String> WritersIdToString;
}
