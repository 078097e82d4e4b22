/*
 * Holds a domain lookup result, which is either an HTTP code with a lockout flag or a single
 * domain entry, depending on the constructor used.
 */
package models;

import java.util.ArrayList;
import java.util.List;

public class ModelDomain {

    public List<Domain> domains;
    public int httpCode;
    public Boolean isLockedout;
    public boolean has2FA;

    public static class Domain {
        public String DisplayName;
        public Integer Id;
        public String Name;
    }

    /**
     * Leaves domains null and has2FA false, so readers of this form must check domains for null.
     */
    public ModelDomain(int httpCode, Boolean isLockedout) {
        this.httpCode = httpCode;
        this.isLockedout = isLockedout;
    }

    /**
     * A new object's domains is always null at this point, so this always builds a one-element
     * list holding the given id, name and display name; httpCode stays 0 and isLockedout stays
     * null.
     */
    public ModelDomain(Integer id, String name, String displayName) {
        Domain itemDomain = new Domain();
        itemDomain.Id = id;
        itemDomain.Name = name;
        itemDomain.DisplayName = displayName;

        if (domains == null) {
            domains = new ArrayList<>();
        }
        domains.add(itemDomain);
    }


}
