/*
 * Drives NotepadActivity through its buttons, list and editor fields, checking status text, list
 * rows, clipboard and toasts. type() advances the main looper by 500 ms so the autosave runs;
 * controller.recreate() then checks that saved notes persist and blank ones do not. Rows are read
 * by asking the list's adapter for a view directly, so the checks do not depend on the list being
 * laid out.
 */
package com.talmevan.calculator.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talmevan.calculator.R;
import com.talmevan.calculator.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Job 6: notes are created, autosaved, listed newest first, copied, deleted and kept. */
@RunWith(RobolectricTestRunner.class)
public class NotepadActivityTest {

    /**
     * Kept so tests can call recreate() and then read views from the new activity.
     */
    private ActivityController<NotepadActivity> controller;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        controller = Robolectric.buildActivity(NotepadActivity.class).setup();
    }

    private View view(int id) {
        return controller.get().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Types into the open editor and lets the 500 ms autosave run. */
    private void type(String title, String body) {
        ((EditText) view(R.id.npEditTitle)).setText(title);
        ((EditText) view(R.id.npEditBody)).setText(body);
        // Advances the clock by exactly the autosave delay, so the save runs before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The list row's title, preview (or "" when hidden) and nothing else. */
    private String row(int pos) {
        ListView list = (ListView) view(R.id.npList);
        // A null convertView makes the adapter build a fresh row, whatever is on screen.
        View v = list.getAdapter().getView(pos, null, list);
        TextView preview = v.findViewById(R.id.notePreview);
        return ((TextView) v.findViewById(R.id.noteTitle)).getText()
                + (preview.getVisibility() == View.VISIBLE ? " | " + preview.getText() : "");
    }

    private int count() {
        return ((ListView) view(R.id.npList)).getAdapter().getCount();
    }

    private void confirmDelete() {
        // This screen's dialog is the androidx AlertDialog, found through ShadowDialog.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles after the click so the delete runs before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notesAreSavedListedNewestFirstCopiedDeletedAndKept() {
        assertEquals(View.VISIBLE, view(R.id.npEmpty).getVisibility());
        view(R.id.npAdd).performClick();
        assertEquals("New note", text(R.id.npStatus));
        type("Shopping", "Milk\nEggs");
        // Only the first seven characters are compared, so whatever the status adds after them is
        // ignored.
        assertEquals("Saved ✓", text(R.id.npStatus).substring(0, 7));
        assertEquals("Shopping", text(R.id.npTitle));
        view(R.id.npBack).performClick();

        view(R.id.npAdd).performClick();
        // With an empty title, the first body line becomes the row title and the rest becomes the
        // preview.
        type("", "Call Sam\nabout rent");
        view(R.id.npBack).performClick();
        assertEquals(View.GONE, view(R.id.npEmpty).getVisibility());
        assertEquals("Call Sam | about rent", row(0));
        // Line breaks in the preview show as spaces: "Milk\nEggs" becomes "Milk Eggs".
        assertEquals("Shopping | Milk Eggs", row(1));

        controller.recreate();
        assertEquals(2, count());
        assertEquals("Shopping | Milk Eggs", row(1));

        // Editing the older note moves it to the top; Copy takes the unsaved field text.
        ListView list = (ListView) view(R.id.npList);
        // Position 1 is the older note, which was saved first.
        list.performItemClick(null, 1, 0);
        ((EditText) view(R.id.npEditBody)).setText("Milk\nBread");
        // The field is changed but not yet autosaved, so the copy comes from the fields: title,
        // newline, body.
        view(R.id.npCopy).performClick();
        ClipboardManager cm = (ClipboardManager) controller.get()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Shopping\nMilk\nBread", cm.getPrimaryClip().getItemAt(0).getText().toString());
        view(R.id.npBack).performClick();
        // Going back saves the edit, and the edited note moves to position 0.
        assertEquals("Shopping | Milk Bread", row(0));

        list.performItemClick(null, 0, 0);
        view(R.id.npDelete).performClick();
        confirmDelete();
        assertEquals("Note deleted", ShadowToast.getTextOfLatestToast());
        // Deleting from the editor returns to the list.
        assertEquals(View.VISIBLE, view(R.id.npListBox).getVisibility());
        assertEquals(1, count());

        // Long-press deletes from the list.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        confirmDelete();
        controller.recreate();
        assertEquals(0, count());
        assertEquals(View.VISIBLE, view(R.id.npEmpty).getVisibility());
    }

    @Test
    public void blankNoteIsNeverStoredAndClearingANoteRemovesIt() {
        view(R.id.npAdd).performClick();
        // Whitespace-only title and body count as blank.
        type("  ", " \n ");
        view(R.id.npCopy).performClick();
        assertEquals("Nothing to copy", ShadowToast.getTextOfLatestToast());
        view(R.id.npBack).performClick();
        // Leaving a blank note stores nothing.
        assertEquals(0, count());

        view(R.id.npAdd).performClick();
        type("", "Single line");
        view(R.id.npBack).performClick();
        // A one-line body with no title gives a row with the title only and the preview hidden.
        assertEquals("Single line", row(0));
        ((ListView) view(R.id.npList)).performItemClick(null, 0, 0);
        // Emptying both fields and letting autosave run removes the stored note, as the recreate
        // below confirms.
        type("", "");
        controller.recreate();
        assertEquals(0, count());
    }
}
