/*
 * Inserts Indian-style digit separators: the last three integer digits form one group and the
 * digits above them go in pairs. group handles one numeric string with an optional leading minus
 * and hands the digits to groupInteger. groupAll finds every number in free text with NUMBER and
 * runs each one through group. Fractional digits are never grouped.
 */
package com.talmevan.calculator.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Applies Indian digit-grouping to numeric strings for display.
 */
public final class AmountFormat {

    /**
     * Matches any number (integer or decimal) inside a larger string. Uses a leading
     * {@code \d+} rather than an optional-digits form so a lone {@code "."} (e.g. the user
     * typing a decimal point) is never treated as a number and grouped away.
     */
    private static final Pattern NUMBER = Pattern.compile("\\d+(?:\\.\\d*)?");

    private AmountFormat() {}

    /**
     * Groups the integer part of a numeric string: "1234567.5" -> "12,34,567.5",
     * "500.25" -> "500.25", "12345" -> "12,345". The fractional part and a leading
     * sign character are kept as they are. Non-numeric input is returned untouched.
     */
    public static String group(String s) {
        // null and empty input are returned unchanged.
        if (s == null || s.isEmpty()) return s;
        char first = s.charAt(0);
        String lead = "";
        int start = 0;
        if (first == '-' || first == '\u2212') { // ASCII or Unicode minus
            lead = String.valueOf(first);
            start = 1;
        }
        String body = s.substring(start);
        int dot = body.indexOf('.');
        String intPart = dot < 0 ? body : body.substring(0, dot);
        String rest = dot < 0 ? "" : body.substring(dot);
        // Rejects input such as "abc", "-" or ".5", whose integer part is empty or not all digits.
        if (!intPart.matches("\\d+")) return s; // not a plain number - leave as is
        return lead + groupInteger(intPart) + rest;
    }

    /** 1234567 -> "12,34,567"; short numbers are returned as-is. */
    private static String groupInteger(String intPart) {
        int n = intPart.length();
        if (n <= 3) return intPart;
        String last3 = intPart.substring(n - 3);
        String rest = intPart.substring(0, n - 3);
        StringBuilder sb = new StringBuilder();
        // An odd-length prefix starts with one lone digit. Example "123456": last3 is "456" and
        // rest is "123", so remainder 1 gives "1", then ",23", then ",456", making "1,23,456".
        int remainder = rest.length() % 2;
        if (remainder > 0) sb.append(rest, 0, remainder);
        for (int i = remainder; i < rest.length(); i += 2) {
            // Skips the comma before the first pair when no lone digit came first, as in "12" for
            // "12345".
            if (sb.length() > 0) sb.append(',');
            sb.append(rest, i, i + 2);
        }
        sb.append(',').append(last3);
        return sb.toString();
    }

    /**
     * Groups every number found anywhere inside an arbitrary string. Each number
     * is grouped via {@link #group(String)}.
     */
    public static String groupAll(String text) {
        if (text == null || text.isEmpty()) return text;
        Matcher m = NUMBER.matcher(text);
        StringBuffer out = new StringBuffer();
        // NUMBER never includes a sign, so a minus in the text stays in place before the grouped
        // digits. A match like "12." keeps its trailing dot.
        while (m.find()) {
            // quoteReplacement makes the grouped text literal, so appendReplacement does not read
            // $ or \ in it.
            m.appendReplacement(out, Matcher.quoteReplacement(group(m.group())));
        }
        m.appendTail(out);
        return out.toString();
    }
}
