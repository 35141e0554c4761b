package com.talmevan.calculator.smart;

import com.talmevan.calculator.utils.AmountFormat;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Pure (no Android) model of a calculator tape: a list of entries plus a working input,
 * with add/sub/mul/div and percent arithmetic. Supports a memory register (m+ m- mr mc,
 * taken from the typed value or the last unstruck row), an undo/redo history of the whole
 * tape, strike-through of rows, and a live total.
 *
 * Percent semantics (base B = running value before the addition term):
 *   B + r%  ->  B + B*r/100
 *   B - r%  ->  B - B*r/100
 *   B * r%  ->  B * (r/100)
 *   B / r%  ->  B / (r/100)
 * With no base yet (running value 0) an additive percent contributes r/100.
 *
 * Struck rows are skipped in computation, so the total, the items string and the copy
 * text exclude them; toggling the strike state is one undo-able step.
 */
public final class TapeModel {

    /**
     * Every arithmetic step rounds to 16 significant digits with half-even rounding, so 1 ÷ 3
     * carries 0.3333333333333333.
     */
    private static final MathContext MC = MathContext.DECIMAL64;
    private static final BigDecimal HUNDRED = BigDecimal.valueOf(100);

    public static final char ADD = '+';
    public static final char SUB = '-';
    public static final char MUL = '*';
    public static final char DIV = '/';
    /** working op: % with additive base adds the percent (B + B*r/100) */
    public static final char PCT = '%';
    /** working op: % with additive base subtracts the percent (B - B*r/100) */
    public static final char PCT_SUB = '_';

    /** one committed tape row: an operator token and its operand */
    public static final class Entry {
        public final char op;
        /**
         * The operand as typed (the rate for a percent row), not the amount it contributed; that
         * is in Computed.applied.
         */
        public final BigDecimal value;
        public final boolean percent;
        /** a "=" subtotal separator line; its value is zero */
        public final boolean marker;
        /** strike-through flag: skipped in computation, excluded from total/copy */
        public final boolean struck;

        Entry(char op, BigDecimal value, boolean percent, boolean marker, boolean struck) {
            this.op = op;
            this.value = value;
            this.percent = percent;
            this.marker = marker;
            this.struck = struck;
        }

        /**
         * Entry is immutable, so toggling swaps in a new row and snapshots sharing the old
         * instance stay unchanged.
         */
        Entry withStruck(boolean s) {
            return new Entry(op, value, percent, marker, s);
        }
    }

    /** the evaluated value each entry contributed + the running grand total AFTER it */
    public static final class Computed {
        /**
         * For a "=" marker this is the subtotal; for a struck row or a row after an error it is
         * only a preview and never enters the total.
         */
        public BigDecimal applied;
        public BigDecimal runningTotal;
    }

    private final List<Entry> entries = new ArrayList<>();
    private final StringBuilder input = new StringBuilder();
    private char pendingOp = ADD;
    /**
     * Both flags are reset by save() and restore(), so they last only until the next recorded edit
     * or undo.
     */
    private boolean opPressed = false;     // an operator was pressed (no operand typed since)
    private boolean rateMayFollow = false; // just committed an additive percent: a typed digit may re-open it as the rate

    private BigDecimal memory = BigDecimal.ZERO;

    // --- undo / redo history: snapshots of (entries, input, pendingOp) ---
    private static final int MAX_UNDO = 100;
    /**
     * The newest snapshot sits at the head (push/pop); trimming drops from the tail.
     */
    private final Deque<Snapshot> undo = new ArrayDeque<>();
    private final Deque<Snapshot> redo = new ArrayDeque<>();

    /**
     * Counts every character, including '-' and '.'.
     */
    private static final int MAX_INPUT = 15;

    private static final class Snapshot {
        final List<Entry> entries;
        final String input;
        final char pendingOp;
        Snapshot(List<Entry> e, String in, char op) { this.entries = e; this.input = in; this.pendingOp = op; }
    }

    /**
     * Any change to entries must set this, or compute() keeps returning the previous totals.
     */
    private boolean dirty = true;
    private final List<Computed> computed = new ArrayList<>();
    private BigDecimal total = BigDecimal.ZERO;
    private boolean error = false;
    // accumulator state after all committed entries, used to preview the pending operand
    private BigDecimal endSum = BigDecimal.ZERO, endTerm = BigDecimal.ZERO;

    /* ===================== read-only views ===================== */

    /** committed entries, oldest first */
    public List<Entry> entries() { return entries; }

    /** current working operand text */
    public String input() { return input.toString(); }

    /** operator the next operand will commit under */
    public char pendingOp() { return pendingOp; }

    public BigDecimal memory() { return memory; }
    /**
     * A memory that lands on exactly zero after m+ or m- counts as empty.
     */
    public boolean hasMemory() { return memory.signum() != 0; }
    public boolean canUndo() { return !undo.isEmpty(); }
    public boolean canRedo() { return !redo.isEmpty(); }

    /** true when nothing has been typed/committed yet */
    public boolean isEmpty() { return entries.isEmpty() && input.length() == 0; }

    /** number of committed (non-"=", non-struck) entries */
    public int count() {
        int n = 0;
        for (Entry e : entries) if (!e.marker && !e.struck) n++;
        return n;
    }

    /** per-entry applied value + running total, re-computed lazily */
    public List<Computed> computed() { compute(); return computed; }

    /** grand total of committed entries (struck entries excluded) */
    public BigDecimal total() { compute(); return total; }

    /**
     * live total including the in-progress operand under the pending operator,
     * evaluated with step() on a copy of the committed accumulator.
     */
    public BigDecimal liveTotal() {
        // Refreshes endSum/endTerm, which the copy below starts from.
        compute();
        BigDecimal v = parse(input.toString());
        // An incomplete operand or a tape error shows the committed total unchanged.
        if (v == null || error) return total;
        // Example: committed +100, pending % and "10" typed give 100 + 100*10/100 = 110; the
        // committed state is untouched.
        Acc a = new Acc(endSum, endTerm);
        char op = pendingOp;
        boolean percent = (op == PCT || op == PCT_SUB);
        if (op == PCT) op = ADD; else if (op == PCT_SUB) op = SUB;
        if (step(a, op, v, percent) == null) return total;
        return a.value();
    }

    /** true when the committed tape currently has an invalid (divide-by-zero) entry */
    public boolean hasError() { compute(); return error; }

    /** live percent amount while pending % is active (for display readability) */
    public BigDecimal pendingPercentAmount() {
        char op = pendingOp;
        if (op != PCT && op != PCT_SUB) return null;
        BigDecimal r = parse(input.toString());
        if (r == null) return null;
        compute();
        // Uses the committed total as base, as step() does: total 200 with "15" gives 30, total 0
        // with "15" gives 0.15.
        return total.signum() == 0 ? r.divide(HUNDRED, MC) : total.multiply(r, MC).divide(HUNDRED, MC);
    }

    /* ===================== input building ===================== */

    /** append a digit / 00 / . to the working operand (cap at MAX_INPUT chars) */
    public void digit(String d) {
        String cur = input.toString();
        boolean replaceZero = false;
        if (d.equals(".")) {
            if (cur.contains(".")) return;
            // "-" becomes "-0.", so the decimal point never starts the operand.
            if (cur.isEmpty() || cur.equals("-")) d = "0.";
        } else {
            if (cur.equals("0") || cur.equals("-0")) {
                if (d.equals("00")) return;
                // "0" then "5" gives "5", and "-0" then "5" gives "-5"; "00" after a lone zero is
                // ignored. The zero goes after save(), so undo brings it back.
                replaceZero = true;
            } else if (cur.isEmpty() && d.equals("00")) {
                // Prevents a leading double zero on an empty operand.
                d = "0";
            }
        }
        // Rejected keys return before save(), so they leave no undo step.
        if (input.length() + d.length() > MAX_INPUT) return;
        // Read before save(), which clears the flag.
        boolean rateFollows = rateMayFollow;
        save();
        if (replaceZero) input.setLength(input.length() - 1); // replace the lone leading zero
        // Runs after save() so undo brings back the additive percent row.
        if (rateFollows) rateFollows();
        input.append(d);
    }

    /* ===================== entry / operators ===================== */

    /** commit the working operand under `op`; flip to that op */
    public void operator(char op) {
        save();
        // With nothing typed, consecutive operators only replace the pending one and add no row.
        if (input.length() > 0) commitInput(false);
        pendingOp = op;
        // Set after save(), which resets it.
        opPressed = true;
    }

    /**
     * `%`: with a typed operand, commits it as a percent row. Under a pending +/- and a
     * non-zero total it becomes an additive percent (B + B*r/100); under x / ÷ or a pending
     * percent it is a plain percent; with a zero total the operand is committed plainly and
     * percent mode is armed. With no operand typed, arms percent mode (subtracting if a
     * minus was just pressed, adding otherwise).
     */
    public boolean percent() {
        BigDecimal r = parse(input.toString());
        // For example "-" or "." alone: the key is rejected with no undo step.
        if (input.length() > 0 && r == null) return false; // operand typed but incomplete
        if (r != null) {
            save();
            char op = pendingOp;
            // Example: 200 ×, then "15" % commits ×15%, scaling by 0.15 to 30. Under a pending %,
            // entryFor turns the row into an additive percent.
            if (op == PCT || op == PCT_SUB || op == MUL || op == DIV) {
                commitInput(true);
                pendingOp = ADD;
                return true;
            }
            BigDecimal prev = total();
            // Example: on an empty tape "50" % commits +50 and arms %, so typing 10 next previews
            // 50 + 5 = 55.
            if (prev.signum() == 0) {
                commitInput(false);
                pendingOp = PCT;
                return true;
            }
            // Example: total 200, "+ 10 %" commits +10% contributing 20; a digit typed next turns
            // it back into +10 and becomes a rate on 210.
            commitInput(true);
            pendingOp = ADD;
            rateMayFollow = true;
            return true;
        }
        // on a fresh tape with nothing to take a percentage of, ignore the key
        if (total().signum() == 0 && entries.isEmpty()) return false;
        char op = pendingOp;
        // Already armed: no change and no undo step.
        if (op == PCT || op == PCT_SUB) return false;
        // True only when - was the last key, since any recorded edit resets opPressed.
        char m = opPressedBefore(SUB) ? PCT_SUB : PCT;
        save();
        pendingOp = m;
        return true;
    }

    /** true when `op` was just pressed and no operand has been typed since */
    private boolean opPressedBefore(char op) { return opPressed && pendingOp == op; }

    /**
     * A digit typed right after an additive percent was committed: turn that row back into
     * a plain +/- row and arm percent mode, so the typed value becomes the rate.
     */
    private void rateFollows() {
        // With no rows the digit is simply typed.
        int last = entries.size() - 1;
        if (last < 0) return;
        Entry e = entries.get(last);
        if (!e.marker && e.percent && (e.op == ADD || e.op == SUB)) {
            // Keeps the value and strike flag; only the percent flag is dropped.
            entries.set(last, new Entry(e.op, e.value, false, false, e.struck));
            pendingOp = PCT;
            dirty = true;
        }
    }

    /** `=`: commits the working operand and appends a "=" subtotal marker row. */
    public void equals() {
        save();
        if (input.length() > 0) commitInput(false);
        // only one marker in a row
        if (!entries.isEmpty() && !entries.get(entries.size() - 1).marker) {
            entries.add(new Entry(ADD, BigDecimal.ZERO, false, true, false));
            dirty = true;
        }
        pendingOp = ADD;
    }

    /**
     * Backspace: delete the last digit if typing; otherwise remove the last committed
     * entry and, unless it was a marker, re-open it as the pending operand (op + operand)
     * so it can be edited and re-committed.
     */
    public void backspace() {
        if (input.length() > 0) {
            save();
            input.setLength(input.length() - 1);
            // Backspacing "-5" leaves "-", which cannot parse, so it is cleared as well.
            if (input.toString().equals("-")) input.setLength(0);
            return;
        }
        if (entries.isEmpty()) return;
        save();
        Entry last = entries.remove(entries.size() - 1);
        dirty = true;
        if (!last.marker) {
            // Additive percent rows come back under % or −%; a ×/÷ percent row comes back under
            // its plain operator without the percent.
            pendingOp = (last.percent && last.op == ADD) ? PCT
                    : (last.percent && last.op == SUB) ? PCT_SUB : last.op;
            // plain() rounds to 6 decimals, and the text may exceed MAX_INPUT, which only digit()
            // enforces.
            input.append(plain(last.value)); // operand re-opened for editing
        }
    }

    /** C: clear tape + entry; memory is kept */
    public void clearAll() {
        // Nothing to clear: no undo step is recorded.
        if (isEmpty() && pendingOp == ADD) return;
        save();
        // The clear is undoable; memory and history stay.
        entries.clear();
        input.setLength(0);
        pendingOp = ADD;
        dirty = true;
    }

    /** commit a given amount straight into the tape under the pending operator */
    public void addAmount(String amount) {
        BigDecimal v = parse(amount);
        // Grouped text such as "1,000" does not parse and is ignored.
        if (v == null) return;
        save();
        if (input.length() > 0) commitInput(false); // don't drop in-progress typing
        // Under a pending % the amount becomes an additive percent row.
        entries.add(entryFor(pendingOp, v, false));
        pendingOp = ADD;
        dirty = true;
    }

    /** toggle strike-through of the entry at `index` (markers can't be struck) */
    public void toggleStrike(int index) {
        // An out-of-range index is ignored without an undo step.
        if (index < 0 || index >= entries.size()) return;
        Entry e = entries.get(index);
        if (e.marker) return;
        save();
        entries.set(index, e.withStruck(!e.struck));
        dirty = true;
    }

    /* ===================== memory ===================== */

    /**
     * value the memory keys act on: the typed operand, else the last unstruck row
     * (its subtotal for a "=" marker, its applied value otherwise); null if none
     */
    public BigDecimal memoryOperand() {
        BigDecimal v = parse(input.toString());
        if (v != null) return v;
        compute();
        for (int i = entries.size() - 1; i >= 0; i--) {
            Entry e = entries.get(i);
            if (!e.struck) {
                // computed holds one item per entry, markers and struck rows included, so index i
                // lines up with entries.
                return e.marker ? computed.get(i).runningTotal : computed.get(i).applied;
            }
        }
        // No typed operand and no unstruck row: the memory keys do nothing.
        return null;
    }

    public void memoryAdd() {
        BigDecimal v = memoryOperand();
        // Memory changes are not snapshotted, so undo never reverts them.
        if (v != null) memory = memory.add(v, MC);
    }

    public void memorySub() {
        BigDecimal v = memoryOperand();
        if (v != null) memory = memory.subtract(v, MC);
    }

    public void memoryClear() {
        memory = BigDecimal.ZERO;
    }

    /** recall the memory value into the working operand */
    public void memoryRecall() {
        if (!hasMemory()) return;
        save();
        // Replaces any typed operand rather than appending to it.
        input.setLength(0);
        input.append(plain(memory));
    }

    /* ===================== undo / redo ===================== */

    public boolean undo() {
        if (undo.isEmpty()) return false;
        // The current state goes to redo so redo() can return to it; memory is on neither stack.
        redo.push(snapshot());
        restore(undo.pop());
        return true;
    }

    public boolean redo() {
        if (redo.isEmpty()) return false;
        undo.push(snapshot());
        restore(redo.pop());
        return true;
    }

    /** snapshot the current state onto the undo stack (called before every mutation) */
    private void save() {
        opPressed = false;
        rateMayFollow = false;
        undo.push(snapshot());
        while (undo.size() > MAX_UNDO) undo.removeLast();
        redo.clear(); // a fresh edit invalidates the redo future
    }

    /** the current full state (entries + working input + op) as an undo snapshot */
    private Snapshot snapshot() {
        // Copying the list is enough because Entry is immutable; input is copied as a String.
        return new Snapshot(new ArrayList<>(entries), input.toString(), pendingOp);
    }

    private void restore(Snapshot s) {
        entries.clear();
        entries.addAll(s.entries);
        input.setLength(0);
        input.append(s.input);
        pendingOp = s.pendingOp;
        opPressed = false;
        rateMayFollow = false;
        dirty = true;
    }

    /* ===================== export ===================== */

    /** contiguous items string of the committed entries: ±value[%] */
    public String itemsString() {
        StringBuilder sb = new StringBuilder();
        for (Entry e : entries) {
            if (e.marker || e.struck) continue;
            // The first row omits a leading '+': +1000 and -80 give "1000-80".
            if (sb.length() > 0 || e.op != ADD) sb.append(e.op);
            sb.append(plain(e.value));
            if (e.percent) sb.append('%');
        }
        return sb.toString();
    }

    /** itemsString() INCLUDING the in-progress operand + pending operator. */
    public String itemsStringLive() {
        StringBuilder sb = new StringBuilder(itemsString());
        BigDecimal v = parse(input.toString());
        if (v != null) {
            char outOp = pendingOp;
            boolean pct = (outOp == PCT || outOp == PCT_SUB);
            if (outOp == PCT) outOp = ADD; else if (outOp == PCT_SUB) outOp = SUB;
            if (sb.length() > 0 || outOp != ADD) sb.append(outOp);
            sb.append(plain(v));
            if (pct) sb.append('%');
        }
        return sb.toString();
    }

    /**
     * Copy text: each counted row (additive percents followed by their amount in
     * parentheses), then " = " and the live total with 2 decimals, or "Error".
     */
    public String copyText() {
        compute();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            if (e.marker || e.struck) continue;
            appendItem(sb, e.op, e.value, e.percent, computed.get(i).applied);
        }
        BigDecimal v = parse(input.toString());
        if (v != null && !error) {
            char outOp = pendingOp;
            boolean pct = (outOp == PCT || outOp == PCT_SUB);
            if (outOp == PCT) outOp = ADD; else if (outOp == PCT_SUB) outOp = SUB;
            // The pending percent amount uses the committed total as base, matching liveTotal().
            appendItem(sb, outOp, v, pct, pct ? pendingPercentAmount() : v);
        }
        // Nothing counted and nothing typed gives an empty string, not " = 0.00".
        if (sb.length() == 0) return "";
        return AmountFormat.groupAll(sb.append(" = ")
                .append(error ? "Error" : fixed2(liveTotal())).toString());
    }

    /** one export item: operator symbol then the typed value; additive percent gets " (amount)" */
    private static void appendItem(StringBuilder sb, char op, BigDecimal value, boolean pct, BigDecimal applied) {
        String sym = op == SUB ? "−" : op == MUL ? "×" : op == DIV ? "÷" : "+";
        if (sb.length() > 0) sb.append(' ').append(sym).append(' ');
        else if (op != ADD) sb.append(sym).append(' ');
        sb.append(plain(value));
        if (pct) {
            sb.append('%');
            // The amount is shown unsigned at 2 decimals, then trimmed by plain(): 12.345 shows
            // 12.35, 20 shows 20.
            if (op == ADD || op == SUB)
                sb.append(" (").append(plain(applied.abs().setScale(2, RoundingMode.HALF_UP))).append(')');
        }
    }

    /* ===================== serialize / restore ===================== */

    /** line-based string for storing a session */
    public String serialize() {
        // Layout: "v1", pending op, typed input, memory, then one "op,value,percent,marker,struck"
        // line per entry, e.g. "+,100,0,0,0".
        StringBuilder sb = new StringBuilder("v1\n");
        sb.append(pendingOp).append('\n').append(input).append('\n').append(memory.toPlainString()).append('\n');
        for (Entry e : entries) {
            sb.append(e.op).append(',').append(e.value.toPlainString()).append(',')
                    .append(e.percent ? 1 : 0).append(',').append(e.marker ? 1 : 0)
                    .append(',').append(e.struck ? 1 : 0).append('\n');
        }
        return sb.toString();
    }

    /** restore from serialize() output; clears history (a fresh session start) */
    public void restore(String s) {
        entries.clear();
        input.setLength(0);
        pendingOp = ADD;
        memory = BigDecimal.ZERO;
        undo.clear();
        redo.clear();
        dirty = true;
        // State is reset first, so a null or unknown header leaves an empty tape with memory zero.
        if (s == null || !s.startsWith("v1\n")) return;
        try {
            // Limit -1 keeps empty strings, so an empty input line still sits at index 2.
            String[] lines = s.split("\n", -1);
            pendingOp = lines[1].isEmpty() ? ADD : lines[1].charAt(0);
            if (pendingOp != ADD && pendingOp != SUB && pendingOp != MUL && pendingOp != DIV
                    && pendingOp != PCT && pendingOp != PCT_SUB) pendingOp = ADD;
            // Partial text such as "-" is dropped; only parseable or empty input is kept.
            if (parse(lines[2]) != null || lines[2].isEmpty()) input.append(lines[2]);
            memory = new BigDecimal(lines[3]);
            for (int i = 4; i < lines.length; i++) {
                if (lines[i].isEmpty()) continue;
                String[] f = lines[i].split(",");
                // A short or malformed row throws, and the catch then discards every row, not just
                // that one.
                char op = f[0].charAt(0);
                boolean pct = f[2].equals("1");
                // a row stored with op '%' is read as a multiplicative percent row
                if (op == PCT) { op = MUL; pct = true; }
                entries.add(new Entry(op, new BigDecimal(f[1]), pct,
                        f[3].equals("1"), f[4].equals("1")));
            }
        } catch (Exception e) {
            entries.clear();
            input.setLength(0);
            pendingOp = ADD;
            memory = BigDecimal.ZERO;
        }
    }

    /** pretty "1000-80" -> "1,000 − 80" */
    public static String prettyItems(String items) {
        return AmountFormat.groupAll(items.replaceAll("([+\\-*/])", " $1 ").trim()
                .replace("*", "×").replace("/", "÷").replace("-", "−"));
    }

    /* ===================== internals ===================== */

    private void commitInput(boolean additivePercent) {
        BigDecimal v = parse(input.toString());
        // Input is cleared even when it does not parse, so a lone "-" is dropped without adding a
        // row.
        input.setLength(0);
        if (v == null) return;
        entries.add(entryFor(pendingOp, v, additivePercent));
        dirty = true;
    }

    private static Entry entryFor(char op, BigDecimal v, boolean additivePercent) {
        // For % operators the additivePercent argument is ignored and the row is always an
        // additive percent.
        if (op == PCT) return new Entry(ADD, v, true, false, false);
        if (op == PCT_SUB) return new Entry(SUB, v, true, false, false);
        return new Entry(op, v, additivePercent, false, false);
    }

    private static final class Acc {
        BigDecimal sum, term;
        Acc(BigDecimal s, BigDecimal t) { sum = s; term = t; }
        /**
         * The running value; × and ÷ act on term only, which gives them precedence over + and −.
         */
        BigDecimal value() { return sum.add(term, MC); }
    }

    private void compute() {
        if (!dirty) return;
        dirty = false;
        // computed gets exactly one item per entry.
        computed.clear();
        error = false;
        Acc a = new Acc(BigDecimal.ZERO, BigDecimal.ZERO);
        for (Entry e : entries) {
            Computed c = new Computed();
            if (e.marker) {
                // "=" separator: the subtotal so far becomes the new term
                a.term = a.value();
                // Example: 100 + 5 = × 2 gives 210, because × then scales the whole subtotal 105.
                a.sum = BigDecimal.ZERO;
                c.applied = a.term;
            } else if (e.struck || error) {
                c.applied = preview(a, e); // shown, but excluded from grand total
            } else {
                BigDecimal applied = step(a, e.op, e.value, e.percent);
                // step() returns before changing the accumulator on ÷0, so the failing row adds
                // nothing.
                if (applied == null) { error = true; c.applied = BigDecimal.ZERO; }
                else c.applied = applied;
            }
            c.runningTotal = a.value();
            computed.add(c);
        }
        endSum = a.sum;
        endTerm = a.term;
        total = a.value();
    }

    /** value the entry would contribute at this point, without touching the state (display only) */
    private static BigDecimal preview(Acc a, Entry e) {
        Acc copy = new Acc(a.sum, a.term);
        BigDecimal applied = step(copy, e.op, e.value, e.percent);
        // On ÷0 the preview shows the raw operand.
        return applied == null ? e.value : applied;
    }

    /**
     * Applies one entry to the accumulator (value = sum + term). + / - close the
     * running value into `sum` and start a new term; x / ÷ scale the current term.
     * Returns the applied value, or null on division by zero.
     */
    private static BigDecimal step(Acc a, char op, BigDecimal raw, boolean percent) {
        // Example: 100 + 5 × 2 goes sum 0 term 100, then sum 100 term 5, then term 10, value 110.
        BigDecimal result;
        if (op == MUL || op == DIV) {
            // percent on x / ÷ uses r/100 as the operand
            BigDecimal d = percent ? raw.divide(HUNDRED, MC) : raw;
            if (op == MUL) {
                a.term = a.term.multiply(d, MC);
                // For × and ÷ the applied value is the typed operand, not the product.
                result = raw;
            } else {
                if (d.signum() == 0) return null; // div by zero -> Error
                a.term = a.term.divide(d, MC);
                result = raw;
            }
        } else { // + -
            BigDecimal v;
            if (percent) {
                // additive: v = B * r / 100; with B = 0 it is r / 100
                BigDecimal b = a.value();
                // Example: base 200 with 15 gives 30; an empty tape with 10 gives 0.1.
                v = b.signum() == 0
                        ? raw.divide(HUNDRED, MC)
                        : b.multiply(raw, MC).divide(HUNDRED, MC);
            } else {
                v = raw;
            }
            a.sum = a.value(); // close the running subtotal (incl. x/÷ work)
            // Subtraction is kept as a negative term so a following × scales it: 100 − 5 × 2 = 90.
            a.term = (op == SUB) ? v.negate() : v;
            result = v;
        }
        return result;
    }

    /** parse operand text; null if incomplete/invalid */
    public static BigDecimal parse(String s) {
        // Incomplete text yields null, which callers treat as nothing typed.
        if (s == null || s.isEmpty() || s.equals("-") || s.equals(".")) return null;
        try {
            // A trailing dot is dropped, so "5." parses as 5; exponent text such as "1e3" is
            // accepted as 1000.
            return new BigDecimal(s.endsWith(".") ? s.substring(0, s.length() - 1) : s);
        } catch (Exception e) {
            return null;
        }
    }

    /** plain string, up to 6 dp, no scientific */
    public static String plain(BigDecimal v) {
        // Example: 1.23456789 gives "1.234568"; 2.500 gives "2.5".
        BigDecimal r = v.setScale(6, RoundingMode.HALF_UP).stripTrailingZeros();
        // Zero is always printed as "0", whatever scale rounding left.
        if (r.signum() == 0) return "0";
        return r.toPlainString();
    }

    /** currency: exactly 2 dp, zeros kept, no grouping */
    public static String fixed2(BigDecimal v) {
        // Half-up: 2.005 gives 2.01 and 3 gives 3.00.
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
