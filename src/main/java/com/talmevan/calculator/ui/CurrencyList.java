/*
 * Builds the fixed catalogue of currency code and name pairs that the currency picker and the
 * label lookups draw from. getAll fills a new list on each call from an inline two-column table,
 * wrapping each row in a Currency whose toString gives the text a list adapter shows. No state is
 * kept between calls, so a caller may change the returned list without affecting later calls.
 */
package com.talmevan.calculator.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state; its only entry point is the static getAll.
 */
public class CurrencyList {

    /**
     * The fields are public and mutable, and equals is not overridden, so callers match entries by
     * comparing the code strings rather than the objects.
     */
    public static class Currency {
        public String code;
        public String name;
        public Currency(String code, String name) {
            this.code = code;
            this.name = name;
        }
        /**
         * ArrayAdapter shows this text for each row, so the row {"USD","US Dollar"} appears as "US
         * Dollar (USD)".
         */
        @Override
        public String toString() { return name + " (" + code + ")"; }
    }

    /**
     * The list order follows the table row by row. Because the list is rebuilt on every call,
     * callers that look up a single code pay for building the whole table each time.
     */
    public static List<Currency> getAll() {
        List<Currency> list = new ArrayList<>();
        // Each row is {code, name}, and every row needs at least two entries, or the loop below
        // fails with ArrayIndexOutOfBoundsException. Codes are not checked for duplicates, so a
        // repeated code would appear twice and a lookup that scans in order would return its first
        // name.
        String[][] data = {
                {"USD","US Dollar"}, {"EUR","Euro"}, {"GBP","British Pound"}, {"BDT","Bangladeshi Taka"},
                {"INR","Indian Rupee"}, {"PKR","Pakistani Rupee"}, {"JPY","Japanese Yen"}, {"CNY","Chinese Yuan"},
                {"AUD","Australian Dollar"}, {"CAD","Canadian Dollar"}, {"CHF","Swiss Franc"}, {"HKD","Hong Kong Dollar"},
                {"SGD","Singapore Dollar"}, {"NZD","New Zealand Dollar"}, {"SEK","Swedish Krona"}, {"NOK","Norwegian Krone"},
                {"DKK","Danish Krone"}, {"AED","UAE Dirham"}, {"SAR","Saudi Riyal"}, {"QAR","Qatari Riyal"},
                {"KWD","Kuwaiti Dinar"}, {"BHD","Bahraini Dinar"}, {"OMR","Omani Rial"}, { "MYR","Malaysian Ringgit"},
                {"THB","Thai Baht"}, {"IDR","Indonesian Rupiah"}, {"PHP","Philippine Peso"}, {"VND","Vietnamese Dong"},
                {"KRW","South Korean Won"}, {"TWD","Taiwan Dollar"}, {"TRY","Turkish Lira"}, {"RUB","Russian Ruble"},
                {"ZAR","South African Rand"}, {"EGP","Egyptian Pound"}, {"NGN","Nigerian Naira"}, {"KES","Kenyan Shilling"},
                {"GHS","Ghanaian Cedi"}, {"MAD","Moroccan Dirham"}, {"DZD","Algerian Dinar"}, {"TND","Tunisian Dinar"},
                {"BRL","Brazilian Real"}, {"MXN","Mexican Peso"}, {"ARS","Argentine Peso"}, {"CLP","Chilean Peso"},
                {"COP","Colombian Peso"}, {"PEN","Peruvian Sol"}, {"UYU","Uruguayan Peso"}, {"BOB","Bolivian Boliviano"},
                {"PYG","Paraguayan Guarani"}, {"VES","Venezuelan Bolivar"}, {"PLN","Polish Zloty"}, {"CZK","Czech Koruna"},
                {"HUF","Hungarian Forint"}, {"RON","Romanian Leu"}, {"BGN","Bulgarian Lev"}, {"HRK","Croatian Kuna"},
                {"UAH","Ukrainian Hryvnia"}, {"ISK","Icelandic Krona"}, {"ILS","Israeli Shekel"}, {"JOD","Jordanian Dinar"},
                {"LBP","Lebanese Pound"}, {"IQD","Iraqi Dinar"}, {"IRR","Iranian Rial"}, {"AFN","Afghan Afghani"},
                {"LKR","Sri Lankan Rupee"}, {"NPR","Nepalese Rupee"}, {"MMK","Myanmar Kyat"}, {"KHR","Cambodian Riel"},
                {"LAK","Lao Kip"}, {"MNT","Mongolian Tugrik"}, {"KZT","Kazakhstani Tenge"}, {"UZS","Uzbekistani Som"},
                {"AZN","Azerbaijani Manat"}, {"GEL","Georgian Lari"}, {"AMD","Armenian Dram"}, {"BYN","Belarusian Ruble"},
                {"MDL","Moldovan Leu"}, {"RSD","Serbian Dinar"}, {"ALL","Albanian Lek"}, {"MKD","Macedonian Denar"},
                {"BAM","Bosnia Convertible Mark"}, {"XOF","West African CFA Franc"}, {"XAF","Central African CFA Franc"},
                {"ETB","Ethiopian Birr"}, {"TZS","Tanzanian Shilling"}, {"UGX","Ugandan Shilling"}, {"RWF","Rwandan Franc"},
                {"ZMW","Zambian Kwacha"}, {"MWK","Malawian Kwacha"}, {"MZN","Mozambican Metical"}, {"BWP","Botswana Pula"},
                {"NAD","Namibian Dollar"}, {"SZL","Swazi Lilangeni"}, {"LSL","Lesotho Loti"}, {"MUR","Mauritian Rupee"},
                {"SCR","Seychellois Rupee"}, {"SDG","Sudanese Pound"}, {"LYD","Libyan Dinar"}, {"SOS","Somali Shilling"},
                {"DJF","Djiboutian Franc"}, {"CDF","Congolese Franc"}, {"AOA","Angolan Kwanza"}, {"GMD","Gambian Dalasi"},
                {"SLL","Sierra Leonean Leone"}, {"LRD","Liberian Dollar"}, {"CVE","Cape Verdean Escudo"}, {"BND","Brunei Dollar"},
                {"FJD","Fijian Dollar"}, {"PGK","Papua New Guinean Kina"}, {"WST","Samoan Tala"}, {"TOP","Tongan Pa'anga"},
                {"XPF","CFP Franc"}, {"BTN","Bhutanese Ngultrum"}, {"MVR","Maldivian Rufiyaa"}, {"BSD","Bahamian Dollar"},
                {"BBD","Barbadian Dollar"}, {"BZD","Belize Dollar"}, {"BMD","Bermudian Dollar"}, {"KYD","Cayman Islands Dollar"},
                {"JMD","Jamaican Dollar"}, {"TTD","Trinidad and Tobago Dollar"}, {"XCD","East Caribbean Dollar"}, {"HTG","Haitian Gourde"},
                {"DOP","Dominican Peso"}, {"CUP","Cuban Peso"}, {"GYD","Guyanese Dollar"}, {"SRD","Surinamese Dollar"},
                {"HNL","Honduran Lempira"}, {"GTQ","Guatemalan Quetzal"}, {"NIO","Nicaraguan Cordoba"}, {"CRC","Costa Rican Colon"},
                {"PAB","Panamanian Balboa"}, {"KGS","Kyrgyzstani Som"}, {"TJS","Tajikistani Somoni"}, {"TMT","Turkmenistani Manat"},
                {"SYP","Syrian Pound"}, {"YER","Yemeni Rial"}, {"KPW","North Korean Won"}, {"MOP","Macanese Pataca"},
                {"FKP","Falkland Islands Pound"}, {"GIP","Gibraltar Pound"}, {"SHP","Saint Helena Pound"}
        };
        // Column 0 becomes the code and column 1 the display name.
        for (String[] d : data) list.add(new Currency(d[0], d[1]));
        // The result is a plain mutable ArrayList that belongs to the caller.
        return list;
    }
}
