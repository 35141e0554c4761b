package com.talmevan.calculator.smart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.talmevan.calculator.utils.AmountFormat;

import java.math.BigDecimal;
import java.util.List;

/**
 * Draws a TapeModel as a receipt tape: one row per entry (operator left, amount right), a "="
 * marker as a rule with its subtotal, struck rows greyed and crossed out, then the pending
 * operator with the typed input. Its height follows the rows, so it sits in a ScrollView.
 */
public class TapeView extends View {

    /** receives the index of the tapped entry row */
    public interface OnLineTap { void onTap(int index); }

    private static final int INK = 0xFF1E293B, OP = 0xFF2563EB, STRUCK = 0xFFA0AAB4;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TapeModel model;
    private OnLineTap onLineTap;

    public TapeView(Context c, AttributeSet a) {
        super(c, a);
        setTextSizeSp(16);
    }

    public void setModel(TapeModel m) { model = m; update(); }

    public void setTextSizeSp(float sp) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                getResources().getDisplayMetrics()));
        update();
    }

    public void setOnLineTap(OnLineTap l) { onLineTap = l; }

    /** re-measure and redraw after the model changed */
    public void update() {
        requestLayout();
        invalidate();
    }

    private float rowHeight() { return paint.getTextSize() * 1.6f; }

    /** entry rows plus the pending-input row */
    private int rows() { return model == null ? 0 : model.entries().size() + 1; }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int h = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(rows() * rowHeight());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (model == null) return;
        List<TapeModel.Entry> entries = model.entries();
        List<TapeModel.Computed> computed = model.computed();
        float rh = rowHeight(), left = getPaddingLeft(), right = getWidth() - getPaddingRight();
        for (int i = 0; i < entries.size(); i++) {
            TapeModel.Entry e = entries.get(i);
            TapeModel.Computed c = computed.get(i);
            float top = getPaddingTop() + i * rh;
            if (e.marker) {
                paint.setColor(INK);
                canvas.drawLine(left, top + 2, right, top + 2, paint);
                drawRow(canvas, top, "=", money(c.runningTotal), true, INK);
                continue;
            }
            // A percent row shows its rate, and under + or − the amount it applied.
            String amount = !e.percent ? AmountFormat.group(TapeModel.plain(e.value))
                    : e.op == TapeModel.ADD || e.op == TapeModel.SUB
                    ? TapeModel.plain(e.value) + "%  " + money(c.applied.abs())
                    : TapeModel.plain(e.value) + "%";
            drawRow(canvas, top, symbol(e.op), amount, false, e.struck ? STRUCK : INK);
            if (e.struck) {
                paint.setColor(STRUCK);
                canvas.drawLine(left, top + rh / 2, right, top + rh / 2, paint);
            }
        }
        // The pending row: nothing on an empty tape, else the operator the input commits under.
        if (model.isEmpty()) return;
        char p = model.pendingOp();
        String op = p == TapeModel.PCT ? "+%" : p == TapeModel.PCT_SUB ? "−%" : symbol(p);
        drawRow(canvas, getPaddingTop() + entries.size() * rh, op,
                AmountFormat.group(model.input()), false, OP);
    }

    private void drawRow(Canvas canvas, float top, String op, String amount, boolean bold, int color) {
        float base = top + rowHeight() / 2 - (paint.descent() + paint.ascent()) / 2;
        paint.setColor(color);
        paint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(op, getPaddingLeft(), base, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(amount, getWidth() - getPaddingRight(), base, paint);
    }

    private static String symbol(char op) {
        return op == TapeModel.SUB ? "−" : op == TapeModel.MUL ? "×" : op == TapeModel.DIV ? "÷" : "+";
    }

    private static String money(BigDecimal v) { return AmountFormat.group(TapeModel.fixed2(v)); }

    /** A tap (down then up, not taken over by the scroll) on an entry row reports its index. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && model != null && onLineTap != null) {
            float y = ev.getY() - getPaddingTop();
            int row = (int) (y / rowHeight());
            if (y >= 0 && row < model.entries().size()) onLineTap.onTap(row);
        }
        return true;
    }
}
