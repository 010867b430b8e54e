package com.belrozo.thorbadriver.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text helpers.
 */
public class DateHandler {

    /**
     * Reads date with inPattern and writes it with outPattern. Text after the part that inPattern
     * covers is ignored; a date that does not parse comes back unchanged.
     */
    public static String FormatDate4(String date, String inPattern, String outPattern) {
        try {
            Date d = new SimpleDateFormat(inPattern, Locale.ENGLISH).parse(date);
            return new SimpleDateFormat(outPattern, Locale.ENGLISH).format(d);
        } catch (ParseException e) {
            return date;
        }
    }
}
