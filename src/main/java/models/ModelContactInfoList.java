/*
 * Wraps a list of subtype and value pairs; the inner entry class needs an enclosing instance to
 * create.
 */
package models;

import java.util.List;

public class ModelContactInfoList {
    public List<ContactInfo> ContactInfoList;

    public class ContactInfo {
        public String ContactinfoTypeSubType;
        public String Value;
    }
}
