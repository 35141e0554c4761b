package com.talmevan.calculator.smart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** PLACEHOLDER: to be written (issue 4). */
public class TapeView extends View {
    public interface OnLineTap { void onTap(int index); }
    public TapeView(Context c, AttributeSet a) { super(c, a); }
    public void setModel(TapeModel m) {}
    public void setTextSizeSp(float sp) {}
    public void setOnLineTap(OnLineTap l) {}
    public void update() {}
}
