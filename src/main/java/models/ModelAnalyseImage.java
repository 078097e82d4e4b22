/*
 * A Result flag with a plain string list and a list of values tagged by contact info type.
 */
package models;

import java.util.ArrayList;

public class ModelAnalyseImage {
    public ArrayList<String> List;
    public Boolean Result;

    public class ListType {
        public int ContactInfoType;
        public String Value;
    }

    public ArrayList<ListType> ListWithType;
}
