package com.belrozo.thorbadriver.Utils;

/**
 * Number text helpers.
 */
public class NumberHandler {

    /**
     * Replaces Arabic-Indic (U+0660..U+0669) and Extended Arabic-Indic (U+06F0..U+06F9) digits
     * with ASCII digits. Other characters are kept.
     */
    public static String arabicToDecimal(String number) {
        char[] chars = new char[number.length()];
        for (int i = 0; i < number.length(); i++) {
            char ch = number.charAt(i);
            if (ch >= '\u0660' && ch <= '\u0669') {
                ch = (char) (ch - '\u0660' + '0');
            } else if (ch >= '\u06f0' && ch <= '\u06f9') {
                ch = (char) (ch - '\u06f0' + '0');
            }
            chars[i] = ch;
        }
        return new String(chars);
    }

    /**
     * Rounds half up to two decimal places.
     */
    public static double roundDouble2(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
