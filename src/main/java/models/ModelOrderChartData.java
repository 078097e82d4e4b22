/*
 * A chart series: a type, a currency name and a list of key to long value pairs.
 */
package models;

import java.util.List;

public class ModelOrderChartData {

    public String Type,
            CurrencyName;

    public List<Data> Data;

    public class Data {

        public long Value;

        public String Key;
    }
}
