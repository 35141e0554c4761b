/*
 * Checks that ExpressionEvaluator applies precedence, unary signs, parentheses and remainder,
 * gives infinity for division by zero, and rejects stray input with the stated exception types and
 * messages, and that AmountFormat groups digits the Indian way, both for a single amount and for
 * every number inside a text.
 */
package com.talmevan.calculator.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

/** Job 21: the helpers give the results their comments state. */
public class ExpressionEvaluatorTest {

    private static double eval(String s) {
        return new ExpressionEvaluator(s).parse();
    }

    @Test
    public void precedenceSignsAndParentheses() {
        // A delta of 0 asks for exact doubles, which these small integer results are.
        assertEquals(14, eval("2+3*4"), 0);
        assertEquals(20, eval("(2 + 3) * 4"), 0);
        assertEquals(2, eval("--2"), 0);
        assertEquals(-6, eval("-2*3"), 0);
        assertEquals(1, eval("7 % 3"), 0);
        assertEquals(Double.POSITIVE_INFINITY, eval("1/0"), 0);
    }

    @Test
    public void unexpectedCharacterThrows() {
        RuntimeException e = assertThrows(RuntimeException.class, () -> eval("2+x"));
        assertEquals("Unexpected character: x", e.getMessage());
        e = assertThrows(RuntimeException.class, () -> eval("2)+3"));
        assertEquals("Unexpected character: )", e.getMessage());
        assertThrows(NumberFormatException.class, () -> eval("1.2.3"));
    }

    @Test
    public void amountFormatGroupsTheIndianWay() {
        // Indian grouping takes the last three digits and then pairs, so 1234567.5 becomes
        // 12,34,567.5 with the fraction left as it is.
        assertEquals("12,34,567.5", AmountFormat.group("1234567.5"));
        assertEquals("-12,345", AmountFormat.group("-12345"));
        assertEquals("500.25", AmountFormat.group("500.25"));
        assertEquals("abc", AmountFormat.group("abc"));
        assertEquals("Total 1,00,000 and 2,500.", AmountFormat.groupAll("Total 100000 and 2500."));
    }
}
