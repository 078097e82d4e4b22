/*
 * Builds one process-wide list of currencies when the class is first loaded, and answers lookups
 * against it by numeric ID, list position, code name or display symbol. The list comes from a JSON
 * metadata string that Config reads from the default shared preferences. When that string yields
 * no currencies, a built-in table is used instead. Every lookup is a linear scan of the same
 * static list, so a position returned by one method is valid for the others only while the list
 * stays unchanged.
 */
package helpers;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.syvivik.MyApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import models.ModelScheduledRequestsMetadata;

public class CurrencyLookup {
    /**
     * The shared backing list, filled by init(); getList hands out this same instance, so any
     * change made through it is seen by every lookup. It is declared before the static block, so
     * by textual initialization order it already exists when init() runs.
     */
    static ArrayList<Currency> alCurrency = new ArrayList<>();
    static {
        // Runs on first use of the class, so the context from MyApplication must already be
        // available by then. Any exception thrown here, such as a JSON parse error, surfaces as
        // ExceptionInInitializerError.
        init();
    }

    /**
     * Appends to alCurrency without clearing it first, so a later call adds a second copy of each
     * entry behind the existing ones, and the first-match lookups below keep returning the earlier
     * copies.
     */
    public static void init(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        Config config = new Config(sp);
        // The raw JSON text; whether it parses into a non-empty currency list decides between the
        // stored currencies and the built-in table.
        String scheduledRequestsMetadataJsonString = config.ScheduledRequestsMetadata();

        // JSON conversion
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create();
        // Gson returns null for null or empty input, and the check below treats that the same as a
        // missing list. The date pattern only affects Date fields of the model, if it has any.
        ModelScheduledRequestsMetadata scheduledRequestsMetadata = gson.fromJson(scheduledRequestsMetadataJsonString, ModelScheduledRequestsMetadata.class);

        // Falls back to the built-in table when there is nothing parsed, no Currencies list, or an
        // empty one; since size() is never negative, <=0 is just an emptiness test.
        if(scheduledRequestsMetadata==null || scheduledRequestsMetadata.Currencies==null || scheduledRequestsMetadata.Currencies.size()<=0){
            // The fallback order puts USD, EUR, TL and GBP first, so positions differ from IDs.
            // USD, with ID 2, sits at index 0, and TL, with ID 1, sits at index 2, which is what
            // getIndexOfCurrencyId(1) then returns.
            alCurrency.add(new Currency(2, "USD","$"));
            alCurrency.add(new Currency(3, "EUR","€"));
            alCurrency.add(new Currency(1, "TL","₺"));
            alCurrency.add(new Currency(4, "GBP","£"));
            // From here on, entries use the two-argument constructor with no explicit symbol, so
            // getCurrencySymbolOfName returns their code name whenever that constructor leaves the
            // symbol null or empty.
            alCurrency.add(new Currency(5, "AED"));
            alCurrency.add(new Currency(6, "AFN"));
            alCurrency.add(new Currency(7, "ALL"));
            alCurrency.add(new Currency(8, "AMD"));
            alCurrency.add(new Currency(9, "ANG"));
            alCurrency.add(new Currency(10, "AOA"));
            alCurrency.add(new Currency(11, "ARS"));
            alCurrency.add(new Currency(12, "AUD"));
            alCurrency.add(new Currency(13, "AWG"));
            alCurrency.add(new Currency(14, "AZN"));
            alCurrency.add(new Currency(15, "BAM"));
            alCurrency.add(new Currency(16, "BBD"));
            alCurrency.add(new Currency(17, "BDT"));
            alCurrency.add(new Currency(18, "BGN"));
            alCurrency.add(new Currency(19, "BHD"));
            alCurrency.add(new Currency(20, "BIF"));
            alCurrency.add(new Currency(21, "BMD"));
            alCurrency.add(new Currency(22, "BND"));
            alCurrency.add(new Currency(23, "BOB"));
            alCurrency.add(new Currency(24, "BRL"));
            alCurrency.add(new Currency(25, "BSD"));
            alCurrency.add(new Currency(26, "BTN"));
            alCurrency.add(new Currency(27, "BWP"));
            alCurrency.add(new Currency(28, "BYN"));
            alCurrency.add(new Currency(29, "BZD"));
            alCurrency.add(new Currency(30, "CAD"));
            alCurrency.add(new Currency(31, "CDF"));
            alCurrency.add(new Currency(32, "CHF"));
            alCurrency.add(new Currency(33, "CLP"));
            alCurrency.add(new Currency(34, "CNY"));
            alCurrency.add(new Currency(35, "COP"));
            alCurrency.add(new Currency(36, "CRC"));
            alCurrency.add(new Currency(37, "CUC"));
            alCurrency.add(new Currency(38, "CUP"));
            alCurrency.add(new Currency(39, "CVE"));
            alCurrency.add(new Currency(40, "CZK"));
            alCurrency.add(new Currency(41, "DJF"));
            alCurrency.add(new Currency(42, "DKK"));
            alCurrency.add(new Currency(43, "DOP"));
            alCurrency.add(new Currency(44, "DZD"));
            alCurrency.add(new Currency(45, "EGP"));
            alCurrency.add(new Currency(46, "ERN"));
            alCurrency.add(new Currency(47, "ETB"));
            alCurrency.add(new Currency(48, "FJD"));
            alCurrency.add(new Currency(49, "FKP"));
            alCurrency.add(new Currency(50, "GEL"));
            alCurrency.add(new Currency(51, "GGP"));
            alCurrency.add(new Currency(52, "GHS"));
            alCurrency.add(new Currency(53, "GIP"));
            alCurrency.add(new Currency(54, "GMD"));
            alCurrency.add(new Currency(55, "GNF"));
            alCurrency.add(new Currency(56, "GTQ"));
            alCurrency.add(new Currency(57, "GYD"));
            alCurrency.add(new Currency(58, "HKD"));
            alCurrency.add(new Currency(59, "HNL"));
            alCurrency.add(new Currency(60, "HRK"));
            alCurrency.add(new Currency(61, "HTG"));
            alCurrency.add(new Currency(62, "HUF"));
            alCurrency.add(new Currency(63, "IDR"));
            alCurrency.add(new Currency(64, "ILS"));
            alCurrency.add(new Currency(65, "IMP"));
            alCurrency.add(new Currency(66, "INR"));
            alCurrency.add(new Currency(67, "IQD"));
            alCurrency.add(new Currency(68, "IRR"));
            alCurrency.add(new Currency(69, "ISK"));
            alCurrency.add(new Currency(70, "JEP"));
            alCurrency.add(new Currency(71, "JMD"));
            alCurrency.add(new Currency(72, "JOD"));
            alCurrency.add(new Currency(73, "JPY"));
            alCurrency.add(new Currency(74, "KES"));
            alCurrency.add(new Currency(75, "KGS"));
            alCurrency.add(new Currency(76, "KHR"));
            alCurrency.add(new Currency(77, "KMF"));
            alCurrency.add(new Currency(78, "KPW"));
            alCurrency.add(new Currency(79, "KRW"));
            alCurrency.add(new Currency(80, "KWD"));
            alCurrency.add(new Currency(81, "KYD"));
            alCurrency.add(new Currency(82, "KZT"));
            alCurrency.add(new Currency(83, "LAK"));
            alCurrency.add(new Currency(84, "LBP"));
            alCurrency.add(new Currency(85, "LKR"));
            alCurrency.add(new Currency(86, "LRD"));
            alCurrency.add(new Currency(87, "LSL"));
            alCurrency.add(new Currency(88, "LTL"));
            alCurrency.add(new Currency(89, "LVL"));
            alCurrency.add(new Currency(90, "LYD"));
            alCurrency.add(new Currency(91, "MAD"));
            alCurrency.add(new Currency(92, "MDL"));
            alCurrency.add(new Currency(93, "MGA"));
            alCurrency.add(new Currency(94, "MKD"));
            alCurrency.add(new Currency(95, "MMK"));
            alCurrency.add(new Currency(96, "MNT"));
            alCurrency.add(new Currency(97, "MOP"));
            alCurrency.add(new Currency(98, "MRO"));
            alCurrency.add(new Currency(99, "MUR"));
            alCurrency.add(new Currency(100, "MVR"));
            alCurrency.add(new Currency(101, "MWK"));
            alCurrency.add(new Currency(102, "MXN"));
            alCurrency.add(new Currency(103, "MYR"));
            alCurrency.add(new Currency(104, "MZN"));
            alCurrency.add(new Currency(105, "NAD"));
            alCurrency.add(new Currency(106, "NGN"));
            alCurrency.add(new Currency(107, "NIO"));
            alCurrency.add(new Currency(108, "NOK"));
            alCurrency.add(new Currency(109, "NPR"));
            alCurrency.add(new Currency(110, "NZD"));
            alCurrency.add(new Currency(111, "OMR"));
            alCurrency.add(new Currency(112, "PAB"));
            alCurrency.add(new Currency(113, "PEN"));
            alCurrency.add(new Currency(114, "PGK"));
            alCurrency.add(new Currency(115, "PHP"));
            alCurrency.add(new Currency(116, "PKR"));
            alCurrency.add(new Currency(117, "PLN"));
            alCurrency.add(new Currency(118, "PYG"));
            alCurrency.add(new Currency(119, "QAR"));
            alCurrency.add(new Currency(120, "RON"));
            alCurrency.add(new Currency(121, "RSD"));
            alCurrency.add(new Currency(122, "RUB"));
            alCurrency.add(new Currency(123, "RWF"));
            alCurrency.add(new Currency(124, "SAR"));
            alCurrency.add(new Currency(125, "SBD"));
            alCurrency.add(new Currency(126, "SCR"));
            alCurrency.add(new Currency(127, "SDG"));
            alCurrency.add(new Currency(128, "SEK"));
            alCurrency.add(new Currency(129, "SGD"));
            alCurrency.add(new Currency(130, "SHP"));
            alCurrency.add(new Currency(131, "SLL"));
            alCurrency.add(new Currency(132, "SOS"));
            alCurrency.add(new Currency(133, "SPL"));
            alCurrency.add(new Currency(134, "SRD"));
            alCurrency.add(new Currency(135, "STD"));
            alCurrency.add(new Currency(136, "SVC"));
            alCurrency.add(new Currency(137, "SYP"));
            alCurrency.add(new Currency(138, "SZL"));
            alCurrency.add(new Currency(139, "THB"));
            alCurrency.add(new Currency(140, "TJS"));
            alCurrency.add(new Currency(141, "TMT"));
            alCurrency.add(new Currency(142, "TND"));
            alCurrency.add(new Currency(143, "TOP"));
            alCurrency.add(new Currency(144, "TTD"));
            alCurrency.add(new Currency(145, "TVD"));
            alCurrency.add(new Currency(146, "TWD"));
            alCurrency.add(new Currency(147, "TZS"));
            alCurrency.add(new Currency(148, "UAH"));
            alCurrency.add(new Currency(149, "UGX"));
            alCurrency.add(new Currency(150, "UYU"));
            alCurrency.add(new Currency(151, "UZS"));
            alCurrency.add(new Currency(152, "VEF"));
            alCurrency.add(new Currency(153, "VND"));
            alCurrency.add(new Currency(154, "VUV"));
            alCurrency.add(new Currency(155, "WST"));
            alCurrency.add(new Currency(156, "XAF"));
            alCurrency.add(new Currency(157, "XCD"));
            alCurrency.add(new Currency(158, "XDR"));
            alCurrency.add(new Currency(159, "XOF"));
            alCurrency.add(new Currency(160, "XPF"));
            alCurrency.add(new Currency(161, "YER"));
            alCurrency.add(new Currency(162, "ZAR"));
            alCurrency.add(new Currency(163, "ZMD"));
            alCurrency.add(new Currency(164, "ZWK"));
        }else {
            // Keeps the metadata's order and IDs as given and only adds a symbol; duplicate names
            // in the metadata become separate entries, and only the first one is found by name.
            for (ModelScheduledRequestsMetadata.Currency currency : scheduledRequestsMetadata.Currencies) {
                // Matching is exact and case-sensitive, so "usd" gets no symbol. A null Name makes
                // the String switch throw NullPointerException.
                switch (currency.Name) {
                    case "USD":
                        alCurrency.add(new Currency(currency.Id, currency.Name, "$"));
                        break;
                    case "EUR":
                        alCurrency.add(new Currency(currency.Id, currency.Name, "€"));
                        break;
                    case "TL":
                        alCurrency.add(new Currency(currency.Id, currency.Name, "₺"));
                        break;
                    case "GBP":
                        alCurrency.add(new Currency(currency.Id, currency.Name, "£"));
                        break;
                    default:
                        // Any other code, including an empty string, is stored through the
                        // two-argument constructor with no symbol passed.
                        alCurrency.add(new Currency(currency.Id, currency.Name));
                }
            }
        }
    }

    /**
     * Returns the live list, not a copy. Adding, removing or reordering through it shifts the
     * positions that the index-based methods here return and accept.
     */
    public static ArrayList<Currency> getList() {
        return alCurrency;
    }

    /**
     * Returns the position of the first entry whose getID matches, or -1 for null or an unknown
     * ID. Unboxing with intValue compares numbers rather than Integer references.
     */
    public static int getIndexOfCurrencyId(Integer currencyId) {
        if (currencyId == null)
            return -1;
        else {
            for (int i = 0; i < alCurrency.size(); i++)
                if (alCurrency.get(i).getID() == currencyId.intValue())
                    return i;
            return -1;
        }
    }

    /**
     * Uses the same scan as getIndexOfCurrencyId but yields the code name; an empty string stands
     * for both null input and no match.
     */
    public static String getNameOfCurrencyId(Integer currencyId) {
        if (currencyId == null)
            return "";
        else {
            for (int i = 0; i < alCurrency.size(); i++)
                if (alCurrency.get(i).getID() == currencyId.intValue())
                    return alCurrency.get(i).getCurrencyName();
            return "";
        }
    }

    /**
     * Scans up to index instead of calling get directly, so a negative or too-large index gives ""
     * rather than IndexOutOfBoundsException. For example, the fallback table holds 164 entries, so
     * index 164 returns "".
     */
    public static String getNameOfIndex(int index) {
        for (int i = 0; i < alCurrency.size(); i++)
            if (i == index)
                return alCurrency.get(i).getCurrencyName();
        return "";
    }

    /**
     * Uses an exact, case-sensitive match on the code name. It returns the first match's position,
     * or -1 for null or no match.
     */
    public static int getIndexOfName(String currencyName){
        if (currencyName == null)
            return -1;
        else {
            for (int i = 0; i < alCurrency.size(); i++)
                if (alCurrency.get(i).getCurrencyName().equals(currencyName))
                    return i;
            return -1;
        }
    }

    /**
     * Turns a code name into its display symbol and falls back to the name itself, so the result
     * is null only when the input is null.
     */
    public static String getCurrencySymbolOfName(String currencyName){
        if (currencyName == null){
            return currencyName;
        } else {
            // Only the first entry with this name decides the result: its symbol if that is
            // non-null and non-empty, otherwise the name. "EUR" gives "€", while a name without a
            // symbol, or one not in the list, comes back unchanged.
            for (int i = 0; i < alCurrency.size(); i++)
                if (alCurrency.get(i).getCurrencyName().equals(currencyName))
                    if (alCurrency.get(i).getCurrencySymbol() != null && !alCurrency.get(i).getCurrencySymbol().isEmpty())
                        return alCurrency.get(i).getCurrencySymbol();
                    else
                        return currencyName;
            return currencyName;
        }
    }
    /**
     * This method has no null guard, but equals(null) is false, so null input falls through to -1.
     * It reads getCurrencyId, not the getID used by getIndexOfCurrencyId and getNameOfCurrencyId.
     */
    public static int getIDOfCurrencyName(String currencyName){
        for (int i = 0; i < alCurrency.size(); i++)
            if (alCurrency.get(i).getCurrencyName().equals(currencyName))
                return alCurrency.get(i).getCurrencyId();
        // -1 is the not-found marker, so a caller cannot tell it apart from a stored ID of -1.
        return -1;
    }
}
