package com.talmevan.calculator.smart;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Picks the last plausible money amount from free text. Times, dates, phone numbers, long numbers,
 * handles, codes and unit quantities are blanked first.
 */
public final class AmountExtractor {
    // Longer digit runs are codes or account numbers, not amounts.
    static final int MAX_DIGITS = 6;
    // Whitespace including no-break and thin spaces.
    private static final String SP = "[\\s\\u00A0\\u202F\\u2009]";
    private static final Pattern NUMBER = Pattern.compile("\\d+(?:\\.\\d+)?");
    // Time like 02:20 or 13:45:30 (+ optional AM/PM), so it is never taken as an amount.
    private static final Pattern TIME = Pattern.compile(
            "\\d{1,2}:\\d{2}(?::\\d{2})?" + SP + "*(?:[AaPp]\\.?[Mm]\\.?)?");
    // Date like 10/06/2026 or 2026-06-10, so none of its numbers are taken as an amount.
    private static final Pattern DATE = Pattern.compile("\\d{1,4}[/-]\\d{1,2}[/-]\\d{2,4}");
    // Date like 10.06.2026.
    private static final Pattern DATE_DOT = Pattern.compile("(?<!\\d)\\d{1,2}\\.\\d{1,2}\\.\\d{2,4}(?!\\d)");
    // Number starting with +, e.g. an international phone number.
    private static final Pattern PHONE_PLUS = Pattern.compile("\\+\\s*\\d[\\d\\s\\-().]{5,}\\d");
    // Local mobile / long account / tracking number: 10+ digits in a row.
    private static final Pattern LONG_DIGITS = Pattern.compile("(?<!\\d)\\d{10,}(?!\\d)");
    // @username handle.
    private static final Pattern HANDLE = Pattern.compile("@\\w+");
    // Word glued to digits, like a code; currency prefixes such as BDT500 are kept.
    private static final Pattern WORD_DIGITS =
            Pattern.compile("(?i)\\b(?!(?:bdt|usd|aed|sar|omr|inr|taka)\\d)[A-Za-z_]{3,}\\d+\\b");
    // Run of keycap emoji digits (digit, optional VS16, U+20E3), optionally space-separated.
    private static final Pattern KEYCAP_RUN =
            Pattern.compile("(?:[0-9]\\uFE0F?\\u20E3\\s*)+");
    // Quantities with a unit (data, time, pieces; English and Bangla) are not amounts.
    private static final Pattern UNIT_NUMBER = Pattern.compile(
            "(?i)"
                    + "\\d+(?:\\.\\d+)?[\\s\\u00A0\\u202F]*(?:"
                    + "(?:gb|mb|tb|kb|gig|min|mins|minute|minutes|day|days|hour|hours|hr|hrs|sms"
                    + "|month|months|year|years|second|seconds|sec|week|weeks"
                    + "|pcs|piece|pieces)(?![a-z])"
                    + "|জিবি|এমবি|মিনিট|মিঃ|দিন|দি(?![\\p{L}\\p{M}])|ঘন্টা|ঘণ্টা|মাস|বছর"
                    + "|এসএমএস|সেকেন্ড|সপ্তাহ)");
    // A number with thousands commas: 1,200 or Indian 1,20,500.
    // The commas are stripped to "1200"/"120500".
    private static final Pattern GROUPED = Pattern.compile(
            "(?<![\\d,])(?:" +
                    "\\d{1,3}(?:,\\d{3})+" +
                    "|\\d{1,2}(?:,\\d{2})+,\\d{3}" +
                    ")(?!\\d)");

    private AmountExtractor() {
    }

    /**
     * Last amount in the text, skipping time/date/phone/account/unit numbers;
     * null if there is none, it has more than MAX_DIGITS digits before the point or it is zero.
     */
    public static String lastAmount(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        // Digits are made ASCII first so every \d pattern also sees Bangla and styled digits.
        // Matches are replaced by a space, not removed, so numbers on either side never join into
        // one.
        String d = stripNonAmounts(toAscii(text));
        // Grouping commas are stripped only after times, dates and units are blanked. Example:
        // "Paid 1,20,500 at 13:45" leaves "120500".
        d = stripGroupingCommas(
                UNIT_NUMBER.matcher(
                        DATE_DOT.matcher(
                                DATE.matcher(
                                        TIME.matcher(d).replaceAll(" ")
                                ).replaceAll(" ")
                        ).replaceAll(" ")
                ).replaceAll(" ")
        );
        Matcher m = NUMBER.matcher(d);
        String last = null;
        // Only the last remaining number is kept; earlier ones are dropped.
        while (m.find()) {
            last = m.group();
        }
        if (last == null) {
            return null;
        }
        // Drop leading zeros (00012 -> 12).
        last = last.replaceFirst("^0+(?=\\d)", "");
        // Digits before the point are counted after leading zeros are dropped. So "0000500"
        // counts as 3 digits, while "1234567.50" has 7 and gives null.
        if (last.replaceFirst("\\..*", "").length() > MAX_DIGITS) {
            return null; // too many digits: a code or account number, not an amount
        }
        try {
            // last holds ASCII digits with an optional decimal part, e.g. "1250.50". "000"
            // reduces to "0" because the lookahead keeps one zero, and signum 0 then gives null.
            BigDecimal v = new BigDecimal(last);
            // All zeros is not an amount.
            return v.signum() == 0 ? null : v.toPlainString();
        } catch (Exception e) {
            return null;
        }
    }

    // Turns keycap, styled and non-ASCII decimal digits into ASCII digits.
    static String toAscii(String text) {
        // Keycap runs become their plain digits, padded with spaces.
        StringBuffer sb = new StringBuffer();
        // Keycap digits keep only their ASCII digit, padded with spaces so the run stays apart
        // from nearby digits. Example: 5️⃣0️⃣ becomes " 50 ".
        Matcher km = KEYCAP_RUN.matcher(text);
        while (km.find()) {
            km.appendReplacement(sb, Matcher.quoteReplacement(
                    " " + km.group().replaceAll("[^0-9]", "") + " "));
        }
        km.appendTail(sb);
        text = sb.toString();
        StringBuilder b = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            if (cp < 0x80) {
                b.append((char) cp);
                continue;
            }
            int v = styledDigit(cp);
            // Circled and dingbat digits are not in the decimal-digit category, so they go through
            // the table first. Digits of other scripts fall back to Character.digit, e.g. "৫০০"
            // becomes "500".
            if (v < 0 && Character.getType(cp) == Character.DECIMAL_DIGIT_NUMBER) {
                v = Character.digit(cp, 10);
            }
            if (v >= 0) {
                // v is always 0..9 here, so this appends an ASCII digit.
                b.append((char) ('0' + v));
            } else {
                b.appendCodePoint(cp);
            }
        }
        return b.toString();
    }

    // Removes thousands-grouping commas (also Indian grouping).
    private static String stripGroupingCommas(String text) {
        Matcher gm = GROUPED.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (gm.find()) {
            // Example: "1,20,500" becomes "120500". The (?<![\d,]) lookbehind keeps a match from
            // starting inside a longer number.
            gm.appendReplacement(sb, Matcher.quoteReplacement(gm.group().replace(",", "")));
        }
        gm.appendTail(sb);
        return sb.toString();
    }

    // Replaces numbers that are not amounts (phones, long numbers, handles, codes) with spaces.
    private static String stripNonAmounts(String text) {
        // A +number with 10 or more digits is a phone number and is blanked.
        Matcher pm = PHONE_PLUS.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (pm.find()) {
            // Only a +block with 10 or more digits is blanked. "+5000.00" has 6 digits and is put
            // back unchanged.
            String block = pm.group();
            pm.appendReplacement(sb,
                    block.replaceAll("\\D", "").length() >= 10
                            ? " " : Matcher.quoteReplacement(block));
        }
        pm.appendTail(sb);
        text = sb.toString();
        return WORD_DIGITS.matcher(
                HANDLE.matcher(
                        LONG_DIGITS.matcher(text).replaceAll(" ")
                ).replaceAll(" ")
        ).replaceAll(" ");
    }

    // Digit value of circled and dingbat digits, or -1.
    private static int styledDigit(int cp) {
        // Returns only 0..9; every other code point gives -1.
        if (cp >= 0x2460 && cp <= 0x2468) return cp - 0x2460 + 1; // ①-⑨
        if (cp == 0x24EA) return 0;                               // ⓪
        if (cp >= 0x24F5 && cp <= 0x24FD) return cp - 0x24F5 + 1; // ⓵-⓽
        if (cp >= 0x2776 && cp <= 0x277E) return cp - 0x2776 + 1; // ❶-❾
        if (cp >= 0x2780 && cp <= 0x2788) return cp - 0x2780 + 1; // ➀-➈
        if (cp >= 0x278A && cp <= 0x2792) return cp - 0x278A + 1; // ➊-➒
        if (cp == 0x1F10B || cp == 0x1F10C) return 0;             // 🄋 🄌
        return -1;
    }
}
