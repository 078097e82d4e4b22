/*
 * Holds a success flag and items that extend ModelWhatsNextItem with one related entity plus a
 * list of related entities.
 */
package models;

import java.util.List;

public class ModelWhatsNextList {

    public boolean success;
    public List<Items> items;

    public class Items extends ModelWhatsNextItem {
        public ModelRelatedEntitiesCrmEntity RelatedEntity;
        public List<ModelRelatedEntities> RelatedEntities;
    }
}
