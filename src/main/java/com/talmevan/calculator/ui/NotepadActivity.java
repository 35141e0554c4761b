/*
 * Keeps a list of text notes and an editor for them on one screen, storing all notes as a single
 * JSON array string in private SharedPreferences. The screen switches between a list mode and an
 * editor mode, and the editor mode is active whenever editing is non-null. Typing in either field
 * restarts a 500 ms timer that calls saveEditing. Closing the editor and pausing the activity
 * cancel that timer and save at once. A new note joins the list and storage only on its first save
 * with content. Saving a note whose title and body are both blank removes it instead.
 */
package com.talmevan.calculator.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.talmevan.calculator.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotepadActivity extends AppCompatActivity {

    private static final String PREFS = "notepad";
    private static final String KEY_NOTES = "notes";
    private static final long SAVE_DELAY_MS = 500;

    /**
     * Note has no equals override, so list lookups and removals match by object identity. The id
     * is the creation time in milliseconds, and time is updated on each save that changes content.
     */
    static final class Note {
        long id;
        long time;
        String title = "";
        String body = "";
    }

    /**
     * The adapter's backing list, so list positions from click listeners index it directly.
     * Changes show only after notifyDataSetChanged, which showList calls.
     */
    private final List<Note> notes = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks(saveTask) cancels exactly the pending
     * autosave that postDelayed queued.
     */
    private final Runnable saveTask = this::saveEditing;
    private NoteAdapter adapter;
    /**
     * Set while openEditor fills the fields programmatically, so the text watcher does not
     * schedule a save for text that was only loaded.
     */
    private boolean loading;
    /**
     * The note open in the editor, or null in list mode; a newly created note is held here before
     * it is in notes.
     */
    private Note editing;

    private View listBox, editorBox, empty, btnCopy, btnDelete;
    private TextView tvTitle, tvStatus;
    private EditText etTitle, etBody;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notepad);
        applyInsets();

        listBox = findViewById(R.id.npListBox);
        editorBox = findViewById(R.id.npEditorBox);
        empty = findViewById(R.id.npEmpty);
        btnCopy = findViewById(R.id.npCopy);
        btnDelete = findViewById(R.id.npDelete);
        tvTitle = findViewById(R.id.npTitle);
        tvStatus = findViewById(R.id.npStatus);
        etTitle = findViewById(R.id.npEditTitle);
        etBody = findViewById(R.id.npEditBody);
        list = findViewById(R.id.npList);

        // Loading must come before the adapter is built so the adapter wraps the filled list.
        load();
        adapter = new NoteAdapter(this, notes);
        list.setAdapter(adapter);

        list.setOnItemClickListener((parent, v, pos, id) -> openEditor(notes.get(pos)));
        list.setOnItemLongClickListener((parent, v, pos, id) -> {
            confirmDelete(notes.get(pos));
            return true;
        });

        // The new note is only opened, not added to notes; saveEditing appends it once a title or
        // body is typed.
        findViewById(R.id.npAdd).setOnClickListener(v -> {
            Note created = new Note();
            created.id = System.currentTimeMillis();
            created.time = created.id;
            openEditor(created);
            etBody.requestFocus();
            showKeyboard(etBody);
        });
        findViewById(R.id.npBack).setOnClickListener(v -> goBack());
        btnCopy.setOnClickListener(v -> copyEditing());
        btnDelete.setOnClickListener(v -> {
            if (editing != null) confirmDelete(editing);
        });

        TextWatcher watcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void onTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void afterTextChanged(Editable s) {
                if (loading || editing == null) return;
                tvStatus.setText("Saving…");
                // Removing before posting restarts the debounce. For example, three keystrokes 200
                // ms apart produce one save, 500 ms after the last one.
                handler.removeCallbacks(saveTask);
                handler.postDelayed(saveTask, SAVE_DELAY_MS);
            }
        };
        etTitle.addTextChangedListener(watcher);
        etBody.addTextChangedListener(watcher);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override public void handleOnBackPressed() {
                goBack();
            }
        });

        showList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Flushes immediately so edits made within the last 500 ms are not lost when the activity
        // leaves the foreground.
        handler.removeCallbacks(saveTask);
        saveEditing();
    }

    private void applyInsets() {
        View root = findViewById(android.R.id.content);
        root.setBackgroundColor(0xFF00838F);
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            Insets bars = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars()
                            | WindowInsetsCompat.Type.displayCutout());
            Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
            // The bottom padding takes the larger of the system bar and keyboard insets, so the
            // editor stays above an open keyboard. Returning CONSUMED stops children from applying
            // the same insets again.
            v.setPadding(bars.left, bars.top, bars.right,
                    Math.max(bars.bottom, ime.bottom));
            return WindowInsetsCompat.CONSUMED;
        });
        ViewCompat.requestApplyInsets(root);
    }

    private void goBack() {
        if (editing != null) closeEditor();
        else finish();
    }

    private void showList() {
        // With editing null, a save that runs late returns at its first check and cannot write
        // list state.
        editing = null;
        listBox.setVisibility(View.VISIBLE);
        editorBox.setVisibility(View.GONE);
        btnCopy.setVisibility(View.GONE);
        btnDelete.setVisibility(View.GONE);
        tvTitle.setText("Notepad");
        // Saves may have changed note times, so the list is re-sorted each time it is shown.
        sortNotes();
        adapter.notifyDataSetChanged();
        empty.setVisibility(notes.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openEditor(Note note) {
        editing = note;
        loading = true;
        etTitle.setText(note.title);
        etBody.setText(note.body);
        loading = false;
        listBox.setVisibility(View.GONE);
        editorBox.setVisibility(View.VISIBLE);
        btnCopy.setVisibility(View.VISIBLE);
        btnDelete.setVisibility(View.VISIBLE);
        tvTitle.setText(note.title.isEmpty() ? "Note" : note.title);
        // Membership in notes tells a stored note, which shows its last save time, from a new
        // unsaved one.
        tvStatus.setText(notes.contains(note) ? "Saved • " + fmt(note.time) : "New note");
    }

    private void closeEditor() {
        // The save must happen before showList, because showList clears editing and saveEditing
        // would then do nothing.
        handler.removeCallbacks(saveTask);
        saveEditing();
        hideKeyboard();
        showList();
    }

    /**
     * Has three outcomes: a blank note is removed; an unchanged stored note is left alone with its
     * time kept; otherwise fields and time are updated, the note is appended if new, and storage
     * is rewritten. The title is trimmed but the body is kept exactly as typed.
     */
    private void saveEditing() {
        Note note = editing;
        if (note == null) return;
        String title = etTitle.getText().toString().trim();
        String body = etBody.getText().toString();

        // A blank new note is simply dropped, and storage is rewritten only when a stored note was
        // actually removed.
        if (title.isEmpty() && body.trim().isEmpty()) {
            if (notes.remove(note)) store();
            tvStatus.setText("");
            return;
        }
        // Skipping unchanged notes keeps their time, so merely opening and closing a note does not
        // move it to the top of the list.
        if (title.equals(note.title)
                && body.equals(note.body)
                && notes.contains(note)) {
            tvStatus.setText("Saved • " + fmt(note.time));
            return;
        }

        note.title = title;
        note.body = body;
        // The new time makes this note sort first the next time showList runs.
        note.time = System.currentTimeMillis();
        if (!notes.contains(note)) notes.add(note);
        store();
        tvTitle.setText(title.isEmpty() ? "Note" : title);
        tvStatus.setText("Saved ✓ • " + fmt(note.time));
    }

    private void confirmDelete(Note note) {
        new AlertDialog.Builder(this)
                .setTitle("Delete note?")
                .setMessage(note.title.isEmpty() ? preview(note) : note.title)
                .setPositiveButton("Delete", (dialog, which) -> {
                    // The pending save is cancelled first, because running it after removal would
                    // find the note missing and append it again.
                    handler.removeCallbacks(saveTask);
                    notes.remove(note);
                    store();
                    // Deleting from the list leaves editing null, so the editor state is reset
                    // only when the open note is the one deleted.
                    if (editing == note) {
                        editing = null;
                        hideKeyboard();
                    }
                    showList();
                    Toast.makeText(this, "Note deleted", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void copyEditing() {
        String title = etTitle.getText().toString().trim();
        String body = etBody.getText().toString();
        // A title alone, a body alone, or "title", a newline, then the body. For example, title
        // "A" with body "b" copies "A\nb".
        String text = title.isEmpty() ? body
                : (body.trim().isEmpty() ? title : title + "\n" + body);
        if (text.trim().isEmpty()) {
            Toast.makeText(this, "Nothing to copy", Toast.LENGTH_SHORT).show();
            return;
        }
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("Note", text));
            Toast.makeText(this, "Copied", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A missing key parses as an empty array. A parse failure is swallowed, keeping the notes read
     * before it. A note without "t" takes its id as its time.
     */
    private void load() {
        notes.clear();
        try {
            JSONArray array = new JSONArray(getSharedPreferences(PREFS, MODE_PRIVATE)
                    .getString(KEY_NOTES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Note note = new Note();
                note.id = object.optLong("id");
                note.title = object.optString("title", "");
                note.body = object.optString("body", "");
                note.time = object.optLong("t", note.id);
                notes.add(note);
            }
        } catch (Exception ignored) {
        }
        sortNotes();
    }

    /**
     * Rewrites the whole list each time; apply() commits the preferences write asynchronously.
     */
    private void store() {
        JSONArray array = new JSONArray();
        try {
            for (Note note : notes) {
                JSONObject object = new JSONObject();
                object.put("id", note.id);
                object.put("title", note.title);
                object.put("body", note.body);
                object.put("t", note.time);
                array.put(object);
            }
        } catch (Exception ignored) {
        }
        getSharedPreferences(PREFS, MODE_PRIVATE)
                .edit().putString(KEY_NOTES, array.toString()).apply();
    }

    private void sortNotes() {
        // Newest first by last save time.
        Collections.sort(notes, (a, b) -> Long.compare(b.time, a.time));
    }

    /**
     * A day, short month name, year and 12-hour clock time with AM/PM marker, in the device's
     * default locale and time zone.
     */
    private static String fmt(long time) {
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault())
                .format(new Date(time));
    }

    /**
     * Newlines become spaces, and the result is capped at 120 characters plus an ellipsis.
     */
    private static String preview(Note note) {
        String flat = note.body.trim().replace('\n', ' ');
        return flat.length() > 120 ? flat.substring(0, 120) + "…" : flat;
    }

    private void showKeyboard(View view) {
        // Deferred 150 ms so the request is made after the editor has been shown and focused.
        handler.postDelayed(() -> {
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }, 150);
    }

    /**
     * Does nothing when no view currently has focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focused = getCurrentFocus();
        if (imm != null && focused != null) {
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    private static final class NoteAdapter extends ArrayAdapter<Note> {
        NoteAdapter(Context context, List<Note> objects) {
            super(context, R.layout.item_note, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(getContext())
                        .inflate(R.layout.item_note, parent, false);
            }
            Note note = getItem(position);
            if (note == null) return view;
            String body = note.body.trim();
            int nl = body.indexOf('\n');
            // The body is trimmed, so a newline cannot sit at index 0 and nl is either -1 or
            // positive. An untitled note takes the first body line as its title.
            String title = !note.title.isEmpty()
                    ? note.title
                    : (nl > 0 ? body.substring(0, nl) : body);
            ((TextView) view.findViewById(R.id.noteTitle))
                    .setText(title.isEmpty() ? "Note" : title);
            TextView previewView = view.findViewById(R.id.notePreview);
            // When the first line is already shown as the title, the preview shows only the
            // remaining lines.
            String previewText = note.title.isEmpty() && nl > 0
                    ? preview(withBody(note, body.substring(nl + 1))) : preview(note);
            previewView.setText(previewText);
            // Hidden for an untitled single-line note, since its whole body is already the title.
            // For example, untitled body "milk" shows the title "milk" and no preview.
            previewView.setVisibility(
                    previewText.isEmpty() || (note.title.isEmpty() && nl < 0)
                            ? View.GONE : View.VISIBLE);
            ((TextView) view.findViewById(R.id.noteDate)).setText(fmt(note.time));
            return view;
        }

        /**
         * Builds a throwaway Note that carries only a body, so preview can be reused on a
         * substring.
         */
        private static Note withBody(Note source, String body) {
            Note result = new Note();
            result.body = body;
            return result;
        }
    }
}
