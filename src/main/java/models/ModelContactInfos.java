/*
 * Flat form of one contact-info entry, with its type given as an id, a name and a subtype instead
 * of a nested object. ContactinfoTypeId and Id default to 0, while CountryId is boxed and may be
 * null.
 */
package models;

import java.util.Date;

public class ModelContactInfos {

    public String CityName;
    public int ContactinfoTypeId;
    public String ContactinfoTypeName;
    public String ContactinfoTypeSubType;
    public Integer CountryId;
    public String CountryName;
    public String Extension;
    public int Id;
    public Date SpecialDate;
    public String StateName;
    public String Value;
    public String ValuesOrder;
    public String ZipCode;
}
