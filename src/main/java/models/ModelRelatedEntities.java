/*
 * Describes a linked record with an id, name, controller, company name and picture key, plus a
 * list of Contactinfos. Each Contactinfos entry holds a value, address parts, a special date and a
 * ContactinfoType. Both nested classes are inner, so their instances need an enclosing
 * ModelRelatedEntities.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelRelatedEntities {

	public int Id;
	public String Name;
	public String Controller;
	public Boolean Own;
	public String CompanyName;
	public List<Contactinfos> ContactInfos;
	public String ProfilePictureFileKey;

	public class Contactinfos{
		public Integer Id;
		public String Value;
		public String CityName;
		public String StateName;
		public String ZipCode;
		public String Country;
		public String ClassName;
		public String SearchableValue;
		public Date SpecialDate;
		public ContactinfoType ContactinfoType;
		public String ValuesOrder;
	}

	public class ContactinfoType
	{
		public Integer Id;
		public String Name;
		public String ClassName;
		public String SubType;
		public String Priority; //TODO: may be int ?
	}
}
