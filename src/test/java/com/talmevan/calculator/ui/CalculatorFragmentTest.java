/*
 * Hosts CalculatorFragment in a bare AppCompatActivity and drives it only through touches and
 * clicks on its views. Results are read back from the result text, from what TapeView draws onto a
 * recording Canvas, from the clipboard and from the history list. start() builds a fresh activity
 * and fragment, and calling it after a full teardown checks what survives a restart. Every
 * interaction is followed by idling the main looper, so posted work runs before the assertions.
 */
package com.talmevan.calculator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talmevan.calculator.R;
import com.talmevan.calculator.TestSupport;
import com.talmevan.calculator.smart.TapeView;
import com.talmevan.calculator.utils.BackupHelper;
import com.talmevan.calculator.utils.HistoryManager;
import com.talmevan.calculator.utils.Session;
import com.talmevan.stubs.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 3, 4 and 5: CalculatorFragment hosted as the app hosts it, driven through its keys. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorFragmentTest {

    /**
     * Replaced on every start(), so clip() and history calls after a restart use the new activity.
     */
    private ActivityController<AppCompatActivity> controller;
    private View root;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        start();
    }

    private void start() {
        controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The app theme is applied before setup() creates the activity and its views.
        controller.get().setTheme(R.style.Theme_MyApp);
        controller.setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new CalculatorFragment()).commitNow();
        idle();
        // The window's root is reached through the keypad, so later lookups cover the tape,
        // buttons and result alike.
        root = controller.get().findViewById(R.id.wsKeypad).getRootView();
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private void press(String... keys) {
        View keypad = root.findViewById(R.id.wsKeypad);
        for (String k : keys) {
            // Down and up share one timestamp, so each key sees an immediate tap and never a long
            // press.
            long t = SystemClock.uptimeMillis();
            keypad.findViewWithTag(k).dispatchTouchEvent(
                    MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            keypad.findViewWithTag(k).dispatchTouchEvent(
                    MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        }
        idle();
    }

    private String text(int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    private TapeView tape() { return root.findViewById(R.id.wsTape); }

    /** Taps the tape at the middle of row `row` of `rows` (entry rows plus the pending row). */
    private void tapRow(int row, int rows) {
        TapeView t = tape();
        // Assumes rows split the content height evenly: row 1 of 5 is hit at paddingTop + 1.5 ×
        // rh.
        float rh = (t.getHeight() - t.getPaddingTop() - t.getPaddingBottom()) / (float) rows;
        float y = t.getPaddingTop() + rh * (row + 0.5f);
        long now = SystemClock.uptimeMillis();
        t.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        t.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
        idle();
    }

    /** What the tape draws: its texts in order, and the y of each line it draws. */
    private List<String> drawn(List<Float> lines) {
        List<String> texts = new ArrayList<>();
        // Only the drawText(String, …) overload and drawLine are recorded; any other drawing is
        // ignored.
        tape().draw(new Canvas() {
            @Override public void drawText(String s, float x, float y, Paint p) { texts.add(s); }
            @Override public void drawLine(float x0, float y0, float x1, float y1, Paint p) { lines.add(y0); }
        });
        return texts;
    }

    private String clip() {
        ClipboardManager cm = (ClipboardManager) controller.get().getSystemService(Context.CLIPBOARD_SERVICE);
        // Throws if nothing has been copied yet, since the primary clip is read without a null
        // check.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void keysDriveTheTapeStrikeUndoMemoryAndTheSheetSurvivesARestart() {
        press("1", "2", "0", "0", "+", "5", "0", "=", "*", "2");
        List<Float> lines = new ArrayList<>();
        // Each row draws its operator, then its operand; the "=" row shows its total with two
        // decimals and the pending row shows × 2.
        assertEquals(List.of("+", "1,200", "+", "50", "=", "1,250.00", "×", "2"), drawn(lines));
        // The live result is 1,250 × 2 = 2,500.
        assertEquals("2,500.00", text(R.id.tvResult));
        int h = tape().getHeight();
        press("%");   // × 2% commits a row: the tape grows by one row
        assertTrue(tape().getHeight() > h);
        // The committed × 2% row makes the result 1,250 × 2% = 25.
        assertEquals("25.00", text(R.id.tvResult));

        tapeRowStrike(lines);

        // 100 + 50 = gives 150, M+ stores it, and the MR key's label shows the stored value.
        press("AC", "1", "0", "0", "+", "5", "0", "=", "M+");
        assertEquals("MR\n150.00", text(R.id.wsKeyMR));
        press("AC", "MR");
        assertEquals("150.00", text(R.id.tvResult));

        root.findViewById(R.id.wsKeyboard).performClick();
        assertEquals(View.GONE, root.findViewById(R.id.wsKeypad).getVisibility());

        // After a full teardown, the sheet, the result and the hidden keypad all come back.
        controller.pause().stop().destroy();
        start();
        assertEquals("150.00", text(R.id.tvResult));
        assertEquals(List.of("+", "150"), drawn(new ArrayList<>()));
        assertEquals(View.GONE, root.findViewById(R.id.wsKeypad).getVisibility());
    }

    /** 1200 + 50 = × 2%: striking the 50 leaves 1200 × 2% = 24; undo and redo step it. */
    private void tapeRowStrike(List<Float> lines) {
        // Rows are 1,200, +50, =, ×2% and the pending row, so row 1 is the +50.
        tapRow(1, 5);
        assertEquals("24.00", text(R.id.tvResult));
        lines.clear();
        List<String> texts = drawn(lines);
        // A struck row is still drawn with its text, and a line goes through it.
        assertTrue(texts.contains("50"));
        assertEquals(2, lines.size());   // the "=" rule and the strike-through
        tapRow(4, 5);                    // the pending row is no entry: nothing happens
        assertEquals("24.00", text(R.id.tvResult));
        // Undo unstrikes the row (back to 25); redo strikes it again (24).
        root.findViewById(R.id.wsUndo).performClick();
        assertEquals("25.00", text(R.id.tvResult));
        root.findViewById(R.id.wsRedo).performClick();
        assertEquals("24.00", text(R.id.tvResult));
    }

    @Test
    public void copyPutsTheCalculationTheSheetAndTheTotalOnTheClipboard() {
        // 200% of 1,200 is 2,400, so the total is 1,200 + 2,400 − 50 = 3,550.
        press("1", "2", "0", "0", "+", "2", "0", "0", "%", "-", "5", "0");
        assertEquals(List.of("+", "1,200", "+", "200%  2,400.00", "−", "50"), drawn(new ArrayList<>()));
        root.findViewById(R.id.btnCopy).performClick();
        assertEquals("1,200 + 200% (2,400) − 50 = 3,550.00", clip());
        root.findViewById(R.id.btnCopy).performLongClick();
        // The long-press copy lists only committed rows and a rule, yet the total includes the
        // pending −50.
        assertEquals("+         1,200.00\n+  200% (2,400.00)\n══════════════════\n=  3,550.00", clip());
        root.findViewById(R.id.tvResult).performLongClick();
        assertEquals("3,550.00", clip());
    }

    @Test
    public void equalsSavesHistoryWhichListsLoadsAndClears() {
        // A saved session makes the fragment treat the user as signed in, which the backup below
        // needs.
        Session.get(controller.get()).save(Backend.start().session("ana@example.com"), "ana@example.com");
        press("1", "0", "0", "+", "5", "0", "=");
        press("=");   // an exact repeat is not saved again
        assertEquals(1, HistoryManager.getHistory(controller.get()).size());
        // The save is backed up 30 s later while signed in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Polls until the backup timestamp is set, since the backup does not finish within the
        // looper step.
        TestSupport.await(() -> BackupHelper.lastBackupMs(controller.get()) > 0);
        assertTrue(BackupHelper.lastBackupMs(controller.get()) > 0);

        // Leaves a pending 7, which loading from history replaces with the saved sheet.
        press("AC", "7");
        root.findViewById(R.id.btnHistory).performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("100 + 50 = 150", d.getListView().getAdapter().getItem(0));
        shadowOf(d).clickOnItem(0);
        idle();
        assertEquals("150.00", text(R.id.tvResult));
        // The loaded sheet is one +150 row followed by an empty pending + row.
        assertEquals(List.of("+", "150", "+", ""), drawn(new ArrayList<>()));

        root.findViewById(R.id.btnHistory).performClick();
        d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button clears all history.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(HistoryManager.getHistory(controller.get()).isEmpty());
    }
}
