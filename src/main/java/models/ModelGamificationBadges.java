/*
 * Holds active and earned badge lists that share one inner BadgeItem type. Progress values such as
 * Goal, Quantity and CompletedQuantity are primitive ints defaulting to 0, while EndingDate and
 * TimeLeft are kept as strings, not dates.
 */
package models;

import java.util.List;

public class ModelGamificationBadges {
    public List<BadgeItem> ActiveList;
    public List<BadgeItem> EarnedList;

    public class BadgeItem {
        public String ActionType;
        public int CompletedQuantity;
        public String Description;
        public ModelRelatedEntities EarnedBy;
        public int EarnedQuantity;
        public String EndingDate;
        public int Goal;
        public int GoalTypeId;
        public String IconName;
        public int Id;
        public String ModuleType;
        public String Name;
        public int Quantity;
        public String TimeLeft;
    }
}
