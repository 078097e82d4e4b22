/*
 * Holds user statistics for a date range: an id, start and end dates, and a default currency name.
 * It has one nested object per record kind with its counters, and a list of custom applications
 * with document counts. Every nested class is a non-static inner class, so its instances belong to
 * an enclosing ModelUserStats. Most counters are primitive ints and WonAmount is a double, so
 * missing values read zero rather than null.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelUserStats {
    public int Id;
    public Date StartDate;
    public Date EndDate;
    public Individual Individual;
    public String DefaultCurrencyName;
    public Party Party;
    public Lead Lead;
    public Deal Deal;
    public Activity Activity;
    public Product Product;
    public Note Note;
    public Order Order;
    public Purchase Purchase;
    public Proposal Proposal;
    public List<CustomApplications> CustomApplications;

    public class Individual {

        public int Created;

    }

    public class Party {

        public int Created;

    }

    public class Lead {

        public int Created;
        public int Qualified;
        public int Converted;

    }

    public class Deal {

        public int Created;
        public int Won;
        public double WonAmount;
        public int Lost;

    }

    /**
     * The next three classes have identical int Key and Value fields. Activity holds one list of
     * each, for completed, given and completed-by-user entries.
     */
    public class ActivityCompletedByUser {
        public int Key;
        public int Value;
    }

    public class ActivityGiven {

        public int Key;
        public int Value;
    }

    public class ActivityCompleted {

        public int Key;
        public int Value;
    }

    public class Activity {

        public List<ActivityCompleted> Completed;
        public List<ActivityGiven> Given;
        public List<ActivityCompletedByUser> CompletedByUser;

    }

    public class Product {

        public int Created;

    }

    public class Note {

        public int Created;
        public int CommentsCreated;

    }

    public class Order {

        public int Fulfilled;
        public int Taken;


    }

    public class Purchase {

        public int Fulfilled;
        public int Given;

    }

    public class Proposal {

        public int Created;
        public int Submitted;
        public int Accepted;
        public int Rejected;

    }

    /**
     * Holds one custom application's name, id, icon string and document count.
     */
    public class CustomApplications {

        public String Name;
        public int Id;
        public String Icon;
        public int DocumentCount;

    }


}
