/*
 * Exercises TapeModel directly: the keys helper sends each string to the model method the keypad
 * would call, then the tests read the live total, entry rows, pending input and operator, copy
 * text and serialized form. The percent cases trace each operator's rule with small numbers, and
 * the serialize case compares a restored model with its source.
 */
package com.talmevan.calculator.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talmevan.calculator.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

/** TapeModel's rules the keypad tests do not reach: percents, ÷0, backspace, serialize. */
@RunWith(RobolectricTestRunner.class)
public class TapeModelTest {

    /**
     * Shared static state is reset before every test, so no case depends on the order the tests
     * run in.
     */
    @Before
    public void setUp() { TestSupport.resetStatics(); }

    /** Feeds keys as the keypad does: operators, %, =, DEL, else digits. */
    private static TapeModel keys(String... ks) {
        TapeModel m = new TapeModel();
        for (String k : ks) {
            // Any string not matched below goes to digit whole, so "200" is one digit call, not
            // three.
            switch (k) {
                case "+", "-", "*", "/" -> m.operator(k.charAt(0));
                case "%" -> m.percent();
                case "=" -> m.equals();
                case "DEL" -> m.backspace();
                default -> m.digit(k);
            }
        }
        return m;
    }

    /**
     * Totals are compared as two-decimal strings, e.g. 220 becomes "220.00".
     */
    private static String live(TapeModel m) { return TapeModel.fixed2(m.liveTotal()); }

    @Test
    public void percentForms() {
        // B + r% and B − r% add or take B*r/100; the amount shows in the copy text.
        assertEquals("200 + 10% (20) = 220.00", keys("200", "+", "10", "%").copyText());
        // Here % comes before the rate: 200 − % 10 takes 200*10/100 = 20, giving 180.
        assertEquals("180.00", live(keys("200", "-", "%", "10")));
        // × r% and ÷ r% use r/100.
        assertEquals("30.00", live(keys("200", "*", "15", "%")));
        // 200 ÷ 50% is 200 / 0.5 = 400.
        assertEquals("400.00", live(keys("200", "/", "50", "%")));
        // On an empty tape the first operand is plain and % arms: 50 then 10% of it.
        assertEquals("55.00", live(keys("50", "%", "10")));
        // A digit right after an additive percent turns it back into +10 and becomes the rate.
        TapeModel m = keys("200", "+", "10", "%", "5");
        // The +10 becomes a plain row (200 + 10 = 210) and 5 is the pending rate: 210 + 5% =
        // 220.50.
        assertEquals("220.50", live(m));
        // Entry 0 is the 200, so entry 1 is the former percent row.
        assertFalse(m.entries().get(1).percent);
        // % with nothing to take a percentage of is refused.
        assertFalse(new TapeModel().percent());
    }

    @Test
    public void divideByZeroGivesError() {
        TapeModel m = keys("5", "/", "0", "+", "3", "=");
        assertTrue(m.hasError());
        assertEquals("5 ÷ 0 + 3 = Error", m.copyText());
        // Striking row 1 removes the ÷ 0 entry, leaving 5 + 3 = 8 and clearing the error.
        m.toggleStrike(1);
        assertFalse(m.hasError());
        assertEquals("8.00", live(m));
    }

    @Test
    public void backspaceReopensTheLastRow() {
        // Entries are 100, −25 and "="; DEL drops only the "=" row.
        TapeModel m = keys("100", "-", "25", "=", "DEL");   // a "=" row goes without re-opening
        assertEquals(2, m.entries().size());
        // The second backspace moves −25 back into the input and the pending operator.
        m.backspace();
        assertEquals("25", m.input());
        assertEquals(TapeModel.SUB, m.pendingOp());
        m = keys("200", "+", "10", "%", "DEL");             // an additive percent comes back under %
        assertEquals("10", m.input());
        assertEquals(TapeModel.PCT, m.pendingOp());
        // The reopened percent still counts in the live total: 200 + 10% = 220.
        assertEquals("220.00", live(m));
    }

    @Test
    public void serializeRestoresTheWholeSheetWithoutHistory() {
        TapeModel m = keys("200", "+", "10", "%", "=", "*", "3", "-", "7", "+", "4");
        m.toggleStrike(3);
        m.memoryAdd();
        TapeModel r = new TapeModel();
        r.restore(m.serialize());
        // Serializing the restored model gives the same text, so a round trip is stable.
        assertEquals(m.serialize(), r.serialize());
        assertEquals(m.copyText(), r.copyText());
        assertEquals(new BigDecimal("4"), r.memory());
        assertFalse(r.canUndo());
        r.restore("v1\n+\n\n0\n+,oops\n");                  // a broken row leaves an empty tape
        // The tape filled by the first restore is not kept when the second one fails.
        assertTrue(r.isEmpty());
    }
}
