/*
 * Evaluates an arithmetic string to a double by recursive descent. parseExpression handles + and
 * -, parseTerm handles *, / and %, and parseFactor handles unary signs, parentheses and numbers,
 * so multiplication binds tighter and each level folds left to right. For "2+3*4", parseTerm
 * returns 2, then + calls parseTerm, which computes 12, giving 14.
 */
package com.talmevan.calculator.utils;

public class ExpressionEvaluator {
    private final String expr;
    /**
     * pos starts at -1 so that the first nextChar lands on index 0; ch becomes -1 past the end.
     */
    private int pos = -1, ch;

    public ExpressionEvaluator(String expr) {
        this.expr = expr;
    }

    private void nextChar() {
        ch = (++pos < expr.length()) ? expr.charAt(pos) : -1;
    }

    private boolean eat(int charToEat) {
        while (ch == ' ') nextChar();
        if (ch == charToEat) {
            nextChar();
            return true;
        }
        return false;
    }

    public double parse() {
        nextChar();
        double x = parseExpression();
        // Input left over, such as a stray ")", is an error, not ignored.
        if (pos < expr.length()) throw new RuntimeException("Unexpected character: " + (char)ch);
        return x;
    }

    private double parseExpression() {
        double x = parseTerm();
        for (;;) {
            if      (eat('+')) x += parseTerm(); // addition
            else if (eat('-')) x -= parseTerm(); // subtraction
            else return x;
        }
    }

    private double parseTerm() {
        double x = parseFactor();
        for (;;) {
            // Plain double arithmetic, so "1/0" gives Infinity rather than an exception.
            if      (eat('*')) x *= parseFactor(); // multiplication
            else if (eat('/')) x /= parseFactor(); // division
            else if (eat('%')) x %= parseFactor(); // modulo
            else return x;
        }
    }

    private double parseFactor() {
        if (eat('+')) return parseFactor(); // unary plus
        if (eat('-')) return -parseFactor(); // unary minus

        double x;
        int startPos = pos;
        if (eat('(')) { // parentheses
            x = parseExpression();
            eat(')');
        } else if ((ch >= '0' && ch <= '9') || ch == '.') { // numbers
            while ((ch >= '0' && ch <= '9') || ch == '.') nextChar();
            // The scan takes digits and dots greedily, so "1.2.3" reaches parseDouble and throws
            // NumberFormatException.
            x = Double.parseDouble(expr.substring(startPos, pos));
        } else {
            throw new RuntimeException("Unexpected character: " + (char)ch);
        }

        return x;
    }
}
