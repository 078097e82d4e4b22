/*
 * Holds finance data for a tab: balance rows, invoices with their payment type, a discounted total
 * and a ShowUrl string. Amounts are primitive doubles, so an unset total reads as 0.0 rather than
 * null. Invoice Id is a string, unlike this object's int Id.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelFinanceTab {

    public List<Data> Data;
    public double DiscountedTotal;
    public int Id;
    public int IntegrationType;
    public List<Invoices> Invoices;
    public String ShowUrl;
    public String TabName;

    public class Payment {
        public String Type;
    }

    public class Invoices {
        public Date Emission;
        public String Id;
        public String Number;
        public Payment Payment;
        public String Status;
        public double Total;
    }

    public class Data {
        public double Balance;
        public String Currency;
        public String Description;
    }
}
