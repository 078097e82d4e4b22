/*
 * Sorts games into active, completed and future lists that share one GameItem type. Each
 * participant has a per-rule breakdown in Points and a separate TotalPoints, and nothing here
 * keeps TotalPoints equal to the sum of each Point.Total. All nested classes are inner and need an
 * enclosing instance.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelGamificationGames {
    public List<GameItem> Active;
    public List<GameItem> Completed;
    public List<GameItem> Future;

    public class Point {
        public int RuleId;
        public String RuleName;
        public int Total;
    }

    public class ParticipantInfo {
        public int Order;
        public ModelRelatedEntities Participant;
        public List<Point> Points;
        public int TotalPoints;
    }

    public class GameItem {
        public String ColorHex;
        public int CurrentIndividualId;
        public Date EndDate;
        public int GamerCount;
        public String IconName;
        public int Id;
        public ModelRelatedEntities Master;
        public String Name;
        public List<ParticipantInfo> ParticipantInfos;
        public Date StartDate;
        public int Status;
        public String TimeLeft;
    }
}
