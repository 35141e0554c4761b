package com.talmevan.calculator.smart;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.talmevan.calculator.MainActivity;
import com.talmevan.calculator.R;
import com.talmevan.calculator.utils.AmountFormat;
import com.talmevan.calculator.utils.AppIntegrity;
import com.talmevan.calculator.utils.RemoteConfigHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Smart Calculator — receipt-style calculator windows drawn as system overlays.
 *
 * Each floating window:
 *   - is dragged by its header and resized by edge strips / corner grips,
 *   - collapses to a bubble on the nearer screen edge, which docks as a slim
 *     tab a few seconds later (tapping it expands the panel again),
 *   - at most 10 of these windows exist at once.
 *
 * On top of the overlay:
 *   - amounts delivered from outside ({@link #deliverTap}) are added to the
 *     focused expanded window, else another expanded one; with none expanded,
 *     tap-add is off;
 *   - full accounting keypad (M+ / M- / MC / MR, %, equals, undo/redo) backed
 *     by {@link TapeModel} — every window is a complete little calculator;
 *   - history is AUTO-SAVED (debounced while typing): each window owns one
 *     record in the shared SharedPreferences history, labelled with the
 *     window's name;
 *   - history is viewed IN PLACE: the single panel flips between keypad and
 *     history;
 *   - the copy button copies the full sheet, long-press copies amounts only;
 *     long-press on the total copies the total.
 */
public class FloatingCalculatorService extends Service {

    private static final long DOCK_DELAY_MS = 4000L;
    private static final int MAX_WINDOWS = 10;

    // Shared history blob.
    private static final String PREFS = "settings";
    private static final String KEY_HISTORY = "smart_history";
    private static final int MAX_HISTORY = 200;

    // Panel area modes — one panel shows either the keypad or the history.
    private static final int AREA_NONE = 0;
    private static final int AREA_KEYPAD = 1;
    private static final int AREA_HISTORY = 2;

    // Window flags: not focusable normally, keyboard-typeable while renaming.
    private static final int FLAGS_NORMAL = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    private static final int FLAGS_EDIT = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

    private static final String KEY_KEYPAD = "float_keypad_visible";

    private static FloatingCalculatorService instance;
    public static boolean isRunning() { return instance != null; }

    // =====================================================================
    //  Static entry points. The focused expanded window is the target, else
    //  the first expanded one.
    // =====================================================================

    /** Auto-add is on exactly when some expanded window is targetable. */
    public static boolean isTapAddOn() {
        return instance != null && instance.targetWin() != null;
    }

    /** Add one amount to the target window. */
    public static void deliverTap(String amount) {
        if (instance == null) return;
        Win w = instance.targetWin();
        if (w != null) w.addAmount(amount);
    }

    /** Collapse every window to its bubble. */
    public static void onHomeScreen() {
        if (instance != null) instance.collapseAll();
    }

    /** Show a hint on the target window. */
    public static void showHint(String msg) {
        if (instance == null) return;
        Win w = instance.targetWin();
        if (w != null && w.tvHint != null) w.tvHint.setText(msg);
    }

    private Win targetWin() {
        // The focused window counts only while expanded; otherwise the first expanded window in
        // list order is used.
        if (focused != null && focused.panelShown) return focused;
        for (Win w : wins) if (w.panelShown) return w;
        return null;
    }

    // =====================================================================
    //  One floating window
    // =====================================================================

    private class Win {

        // ---- model + persistence ----
        final TapeModel model = new TapeModel();
        String name;                      // user label; history row label once saved
        long sessionId = 0;               // this window's shared-history row id (0 = not yet saved)

        // ---- views ----
        View root;
        TapeView tape;
        ScrollView tapeScroll;
        TextView tvTotal, tvCount, tvHint, btnMin, btnAdd, btnKeypad, btnHistory,
                 btnUndo, btnRedo, keyMR, nameText;
        EditText nameEdit;
        TextView nameOk;
        View keypad;
        View historyBox;
        TextView tvHistory;
        TextView bubble;
        WindowManager.LayoutParams lp, bubbleLp;

        // ---- state ----
        boolean panelShown = false;
        boolean bubbleShown = false;
        boolean docked = false;     // bubble is a slim tab against the edge
        String bubbleLabel = "Σ";   // current bubble face text (kept while docked)
        int area = AREA_NONE;            // keypad / history / none — one panel, two faces
        /**
         * These start equal to the constructor's 520 dp, so the first keypad or history flip does
         * not jump.
         */
        int heightNone = dp(300);        // panel height remembered for the bare receipt
        int heightArea = dp(520);        // panel height remembered for keypad / history
        boolean copyPending = false;  // delayed single-tap-copy slot
        boolean renaming = false;
        boolean savePending = false;  // debounced auto-save pending
        int savedYBeforeEdit = 0;

        final Runnable singleCopy = () -> { copyPending = false; copyAll(); };
        final Runnable dockTask = () -> dockBubble();
        final Runnable saveTask = () -> { savePending = false; autoSave(); };

        Win(String name) {
            this.name = name;
            lp = new WindowManager.LayoutParams(
                    dp(260), dp(520),   // start tall
                    overlayType,
                    FLAGS_NORMAL,
                    PixelFormat.TRANSLUCENT);
            lp.gravity = Gravity.TOP | Gravity.START;

            bubbleLp = new WindowManager.LayoutParams(
                    dp(52), dp(52),
                    overlayType,
                    FLAGS_NORMAL,
                    PixelFormat.TRANSLUCENT);
            bubbleLp.gravity = Gravity.TOP | Gravity.START;
        }

        void build(int initialArea) {
            LayoutInflater li = LayoutInflater.from(uiCtx);
            root = li.inflate(R.layout.floating_calculator, null);

            tape = root.findViewById(R.id.fcTape);
            tapeScroll = root.findViewById(R.id.fcTapeScroll);
            tvTotal = root.findViewById(R.id.fcTotal);
            tvCount = root.findViewById(R.id.fcCount);
            tvHint = root.findViewById(R.id.fcHint);
            keypad = root.findViewById(R.id.fcKeypad);
            historyBox = root.findViewById(R.id.fcHistoryBox);
            tvHistory = root.findViewById(R.id.fcHistoryText);
            btnMin = root.findViewById(R.id.fcMin);
            btnAdd = root.findViewById(R.id.fcAddTab);
            btnKeypad = root.findViewById(R.id.fcToggle);
            btnHistory = root.findViewById(R.id.fcHistoryBtn);
            btnUndo = root.findViewById(R.id.fcUndo);
            btnRedo = root.findViewById(R.id.fcRedo);
            keyMR = root.findViewById(R.id.fcKeyMR);
            nameText = root.findViewById(R.id.fcName);
            nameEdit = root.findViewById(R.id.fcNameEdit);
            nameOk = root.findViewById(R.id.fcNameOk);

            tape.setModel(model);
            tape.setOnLineTap(i -> {
                // Tapping a crossed-through line brings it back in; tapping a
                // live line crosses it out.
                focus(this);
                model.toggleStrike(i);
                tvHint.setText(model.entries().get(i).struck
                        ? "Line crossed out" : "Line back in");
                changed(false);
            });
            // Re-stick to the newest line whenever the tape grows or shrinks.
            // Only height changes trigger it, so the scroll below can't loop.
            tape.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
                if ((b - t) != (ob - ot)) scrollToBottom();
            });

            root.findViewById(R.id.fcClose).setOnClickListener(v -> closeWindow(this));
            btnMin.setOnClickListener(v -> collapseToBubble());
            btnAdd.setOnClickListener(v -> addWindow(this));
            // The name is a field, not a button: tap the name in the header to
            // inline-edit it (handled in setupDrag's ACTION_UP); the pencil only
            // hints. Type then press Done / the keyboard Enter. Renaming flips
            // the window keyboard-typeable; finishRename flips FLAGS back.
            nameEdit.setOnEditorActionListener((v, actionId, event) -> {
                finishRename(true);
                return true;
            });
            nameEdit.setOnFocusChangeListener((v, has) -> {
                if (!has) finishRename(true);   // tapping elsewhere = Done
            });
            nameOk.setOnClickListener(v -> finishRename(true));
            btnUndo.setOnClickListener(v -> {
                focus(this);
                tvHint.setText(model.undo() ? "Undo" : "Nothing to undo");
                changed(true);
            });
            btnRedo.setOnClickListener(v -> {
                focus(this);
                tvHint.setText(model.redo() ? "Redo" : "Nothing to redo");
                changed(true);
            });

            root.findViewById(R.id.fcCopy).setOnClickListener(v -> {
                focus(this);
                copyAll();
            });
            root.findViewById(R.id.fcCopy).setOnLongClickListener(v -> {
                focus(this);
                copyAmountsOnly();
                return true;
            });
            tvTotal.setOnLongClickListener(v -> {
                putClip(money(model.liveTotal()));
                tvHint.setText("Total copied ✓");
                return true;
            });

            btnHistory.setOnClickListener(v -> {
                focus(this);
                setArea(area == AREA_HISTORY ? AREA_NONE : AREA_HISTORY, false);
            });
            btnKeypad.setOnClickListener(v -> {
                focus(this);
                setArea(area == AREA_KEYPAD ? AREA_NONE : AREA_KEYPAD, true);
            });

            // Clear history takes two taps: the first arms it ("Sure?") and
            // reverts after 3 seconds if not confirmed.
            TextView hcBtn = root.findViewById(R.id.fcHistoryClear);
            hcBtn.setOnClickListener(v -> {
                if (hcBtn.getTag() == null) {
                    hcBtn.setTag("confirm"); hcBtn.setText("Sure?");
                    // The tag marks the armed state. This timer puts the button back to "Clear" if
                    // the second tap never comes.
                    handler.postDelayed(() -> { hcBtn.setTag(null); hcBtn.setText("Clear"); }, 3000);
                } else {
                    hcBtn.setTag(null); hcBtn.setText("Clear");
                    // This removes every window's records. Live windows keep their sessionId, so
                    // their next save appends a fresh row under the same id.
                    getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_HISTORY).apply();
                    refreshOpenHistories();
                }
            });

            // ---- drag / resize ----
            setupDrag(root.findViewById(R.id.fcHeader));
            setupResize(root.findViewById(R.id.fcEdgeL), true, false);
            setupResize(root.findViewById(R.id.fcEdgeR), false, false);
            setupResize(root.findViewById(R.id.fcResizeL), true, true);
            setupResize(root.findViewById(R.id.fcResize), false, true);

            // ---- keypad — every tagged key on ONE touch path (no click/touch
            //      double-fire) ----
            bindKeys((ViewGroup) keypad);

            setupBubble(uiCtx);
            setArea(initialArea, false);
            updateName();
            refresh();
        }

        // ---- attach / detach ----

        void showPanel() {
            // If addView throws, panelShown stays false.
            try { wm.addView(root, lp); panelShown = true; } catch (Exception ignored) {}
        }

        void removeViews() {
            try { if (panelShown) wm.removeView(root); } catch (Exception ignored) {}
            try { if (bubbleShown) wm.removeView(bubble); } catch (Exception ignored) {}
            // The flags are reset even when a removal threw.
            panelShown = false; bubbleShown = false;
        }

        // ---- area mode (keypad / history / none) — one panel, two faces ----

        /** Panel height to show for an area; switching areas swaps between the
         *  two independently-remembered heights. */
        void setArea(int mode, boolean persist) {
            area = mode;
            keypad.setVisibility(mode == AREA_KEYPAD ? View.VISIBLE : View.GONE);
            historyBox.setVisibility(area == AREA_HISTORY ? View.VISIBLE : View.GONE);
            btnKeypad.setAlpha(area == AREA_KEYPAD ? 1f : 0.55f);
            btnHistory.setAlpha(area == AREA_HISTORY ? 1f : 0.55f);
            // Height stays between 40 dp and the screen height. The bare receipt and the
            // keypad/history face each keep their own remembered height.
            lp.height = clamp(area == AREA_NONE ? heightNone : heightArea, dp(40), screenH());
            // Keep the (possibly taller) panel on-screen — never grow past the
            // bottom edge.
            lp.y = Math.min(lp.y, Math.max(0, screenH() - lp.height));
            if (persist) getSharedPreferences(PREFS, MODE_PRIVATE).edit()
                    .putBoolean(KEY_KEYPAD, area == AREA_KEYPAD).apply();
            if (area == AREA_HISTORY) {
                flushSave();            // everything on the sheet shows in the history below
                refreshHistoryView();
            }
            // setArea also runs from build before showPanel, when there is no window to update
            // yet.
            if (root.isAttachedToWindow()) wm.updateViewLayout(root, lp);
            scrollToBottom();
        }

        /** True when raw (x, y) falls inside v's ON-SCREEN rect (used to tell a
         *  touch on the name text from an empty area of the header bar). */
        boolean hit(View v, float rawX, float rawY) {
            int[] loc = new int[2];
            v.getLocationOnScreen(loc);   // works however the header centers the name
            return rawX >= loc[0] && rawX <= loc[0] + v.getWidth()
                    && rawY >= loc[1] && rawY <= loc[1] + v.getHeight();
        }

        // ---- drag — whole panel, header is the grip ----

        void setupDrag(View header) {
            header.setOnTouchListener(new View.OnTouchListener() {
                int startX, startY; float downX, downY; boolean moved;
                @Override public boolean onTouch(View v, MotionEvent e) {
                    switch (e.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            focus(Win.this);
                            startX = lp.x; startY = lp.y;
                            downX = e.getRawX(); downY = e.getRawY(); moved = false;
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            float mdx = e.getRawX() - downX, mdy = e.getRawY() - downY;
                            // The 6 dp slop separates a tap from a drag. Once moved is set it
                            // stays set for the gesture, so the ACTION_UP after a drag never
                            // starts a rename.
                            if (Math.abs(mdx) > dp(6) || Math.abs(mdy) > dp(6)) moved = true;
                            if (moved) {
                                // The maximum of screenW − 60 dp keeps at least 60 dp of the panel
                                // on screen. Math.max(0, …) keeps the bound valid on very small
                                // screens.
                                lp.x = clamp(startX + (int) mdx, 0, Math.max(0, screenW() - dp(60)));
                                lp.y = clamp(startY + (int) mdy, 0, Math.max(0, screenH() - dp(60)));
                                wm.updateViewLayout(root, lp);
                            }
                            return true;
                        case MotionEvent.ACTION_UP:
                            // A tap (no drag) on the NAME starts renaming. The
                            // name shares this header bar with the buttons, yet
                            // the drag region is the whole bar — so look up the
                            // name's actual screen bounds instead of trusting
                            // the bar. Empty header space does nothing.
                            if (!moved && !renaming
                                    && hit(nameText, e.getRawX(), e.getRawY())) startRename();
                            return true;
                    }
                    return false;
                }
            });
        }

        // ---- resize — edge strips + corner grips, anchored to the far edge ----

        void setupResize(final View handle, final boolean fromLeft, final boolean withHeight) {
            if (handle == null) return;   // handle missing from this layout
            handle.setOnTouchListener(new View.OnTouchListener() {
                int startW, startH, startX; float downX, downY;
                @Override public boolean onTouch(View v, MotionEvent e) {
                    switch (e.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            focus(Win.this);
                            startW = lp.width; startH = lp.height; startX = lp.x;
                            downX = e.getRawX(); downY = e.getRawY();
                            v.setPressed(true);
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            int dx = (int) (e.getRawX() - downX);
                            int minW = dp(150);
                            if (fromLeft) {
                                int right = startX + startW;
                                // Left-side resize keeps the right edge fixed. The width is capped
                                // at that right edge so x never goes negative. For example, startX
                                // 100 and startW 600 give right = 700; dragging dx = -200 asks for
                                // 800, which is clamped to 700, so x becomes 0.
                                int nw = clamp(startW - dx, minW, Math.max(minW, right));
                                lp.width = nw; lp.x = Math.max(0, right - nw);
                            } else {
                                lp.width = clamp(startW + dx, minW, screenW());
                            }
                            if (withHeight) {
                                lp.height = clamp(startH + (int) (e.getRawY() - downY),
                                        dp(40), screenH());
                                // The new height is stored under the current area, so each face
                                // comes back at the size it was last given.
                                if (area == AREA_NONE) heightNone = lp.height; else heightArea = lp.height;
                            }
                            wm.updateViewLayout(root, lp);
                            return true;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            v.setPressed(false);
                            scrollToBottom();
                            return true;
                    }
                    // Every other action is consumed too, so the handle owns the whole gesture.
                    return true;
                }
            });
        }

        // ---- rename — the name slot becomes an editable field ----

        void startRename() {
            if (renaming) return;
            renaming = true;
            nameEdit.setText(name);
            nameEdit.setSelection(nameEdit.getText().length());
            nameText.setVisibility(View.GONE);
            nameEdit.setVisibility(View.VISIBLE);
            nameOk.setVisibility(View.VISIBLE);
            btnAdd.setVisibility(View.GONE);
            btnMin.setVisibility(View.GONE);
            // Lift the panel towards the screen top and make it keyboard-typeable.
            savedYBeforeEdit = lp.y;
            // The panel is lifted to at most 60 dp from the top. The previous y is restored in
            // finishRename.
            lp.y = Math.min(lp.y, dp(60));
            // Dropping FLAG_NOT_FOCUSABLE lets the window take input focus and the soft keyboard.
            // FLAG_NOT_TOUCH_MODAL still passes touches outside the panel to the windows behind.
            // FLAGS_NORMAL is restored in finishRename.
            lp.flags = FLAGS_EDIT;
            wm.updateViewLayout(root, lp);
            nameEdit.requestFocus();
            // Raise the keyboard once the window regains focus.
            handler.postDelayed(() -> {
                if (!renaming) return;
                InputMethodManager imm =
                        (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) imm.showSoftInput(nameEdit, InputMethodManager.SHOW_IMPLICIT);
            }, 150);
        }

        /** @param save false = cancel (name kept). true = Done: a typed
         *  name renames; a blank field keeps the old name — nothing resets. */
        void finishRename(boolean save) {
            if (!renaming) return;
            renaming = false;
            // The name is trimmed. A blank result keeps the old name.
            String typed = nameEdit.getText().toString().trim();
            if (save && !typed.isEmpty()) {
                name = typed;
                // Relabel the saved record right away.
                if (sessionId != 0) renameRecord(sessionId, name);
            }
            nameEdit.setVisibility(View.GONE);
            nameOk.setVisibility(View.GONE);
            nameText.setVisibility(View.VISIBLE);
            btnAdd.setVisibility(View.VISIBLE);
            btnMin.setVisibility(View.VISIBLE);
            // Hide the keyboard before the window turns not-focusable again.
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
            lp.flags = FLAGS_NORMAL;
            lp.y = savedYBeforeEdit;
            if (root.isAttachedToWindow()) wm.updateViewLayout(root, lp);
            updateName();
            // Open history panels pick up the new record label.
            refreshOpenHistories();
        }

        void updateName() {
            nameText.setText(name + "  ✎");
        }

        // ---- bubble ----

        void setupBubble(Context bc) {
            bubble = new TextView(bc);
            bubble.setText("Σ");
            bubble.setTextColor(Color.WHITE);
            bubble.setTextSize(24);
            bubble.setTypeface(null, Typeface.BOLD);
            bubble.setGravity(Gravity.CENTER);
            bubble.setBackgroundResource(R.drawable.bg_circle_primary);
            bubble.setAlpha(0.92f);
            bubble.setOnTouchListener(new View.OnTouchListener() {
                int startX, startY; float downX, downY; boolean moved;
                @Override public boolean onTouch(View v, MotionEvent e) {
                    switch (e.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            handler.removeCallbacks(dockTask);
                            if (docked) bubble.setAlpha(1f);   // wake up for a drag
                            startX = bubbleLp.x; startY = bubbleLp.y;
                            downX = e.getRawX(); downY = e.getRawY(); moved = false;
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            float dx = e.getRawX() - downX, dy = e.getRawY() - downY;
                            // Higher slop while docked.
                            if (Math.abs(dx) > dp(docked ? 28 : 10)
                                    || Math.abs(dy) > dp(docked ? 28 : 10)) moved = true;
                            if (moved) {
                                // Undocking changes the bubble's size and x. Resetting startX
                                // makes the rest of the drag move the round bubble from its
                                // restored position rather than from the tab's.
                                if (docked) { undockBubble(); startX = bubbleLp.x; }
                                bubbleLp.x = clamp(startX + (int) dx, 0,
                                        Math.max(0, screenW() - bubbleLp.width));
                                bubbleLp.y = clamp(startY + (int) dy, 0,
                                        Math.max(0, screenH() - bubbleLp.height));
                                wm.updateViewLayout(bubble, bubbleLp);
                            }
                            return true;
                        case MotionEvent.ACTION_UP:
                            // A tap on either the round bubble or the docked tab expands the
                            // panel. expandPanel undocks first.
                            if (!moved) { expandPanel(); focus(Win.this); }
                            else {
                                // Snap to the nearer side edge, then dock after
                                // a delay.
                                int sw = screenW();
                                // The bubble snaps to the side nearer its center: left edge at x =
                                // 0, otherwise flush right.
                                bubbleLp.x = (bubbleLp.x + bubbleLp.width / 2 < sw / 2)
                                        ? 0 : sw - bubbleLp.width;
                                wm.updateViewLayout(bubble, bubbleLp);
                                scheduleDock();
                            }
                            return true;
                        case MotionEvent.ACTION_CANCEL:
                            // Cancel restores the dim alpha that ACTION_DOWN lifted.
                            if (docked) bubble.setAlpha(0.85f);
                            scheduleDock();
                            return true;
                    }
                    return false;
                }
            });
        }

        void scheduleDock() {
            handler.removeCallbacks(dockTask);
            // Any earlier dock timer is removed first, so at most one is ever pending.
            if (bubbleShown && !docked) handler.postDelayed(dockTask, DOCK_DELAY_MS);
        }

        /** Shrink the bubble to a slim colored tab against the nearer edge. */
        void dockBubble() {
            if (!bubbleShown || docked) return;
            docked = true;
            int sw = screenW();
            boolean left = bubbleLp.x + bubbleLp.width / 2 < sw / 2;
            // The vertical center is kept when the size changes. For example, at density 3 a 156
            // px bubble at y 500 has its center at 578; the 228 px tab then goes to y 464.
            int cy = bubbleLp.y + bubbleLp.height / 2;   // keep the finger-chosen height
            bubbleLp.width = dp(34); bubbleLp.height = dp(76);
            bubbleLp.x = left ? 0 : sw - bubbleLp.width;
            bubbleLp.y = clamp(cy - bubbleLp.height / 2, 0, Math.max(0, screenH() - bubbleLp.height));
            bubble.setBackgroundResource(left ? R.drawable.bg_fc_dock_left : R.drawable.bg_fc_dock_right);
            // Padding goes on the side away from the screen edge.
            bubble.setPadding(left ? 0 : dp(10), 0, left ? dp(10) : 0, 0);
            bubble.setText("Σ");    // the tab is too narrow for a live total
            bubble.setTextSize(15);
            bubble.setAlpha(0.85f);
            try { wm.updateViewLayout(bubble, bubbleLp); } catch (Exception ignored) {}
        }

        /** Wake the tab: restore the round bubble on the same side. */
        void undockBubble() {
            if (!docked) return;
            docked = false;
            int sw = screenW();
            // Side is recomputed from the tab's current position.
            boolean left = bubbleLp.x + bubbleLp.width / 2 < sw / 2;
            int cy = bubbleLp.y + bubbleLp.height / 2;
            bubbleLp.width = dp(52); bubbleLp.height = dp(52);
            bubbleLp.x = left ? 0 : sw - bubbleLp.width;
            bubbleLp.y = clamp(cy - bubbleLp.height / 2, 0, Math.max(0, screenH() - bubbleLp.height));
            bubble.setBackgroundResource(R.drawable.bg_circle_primary);
            bubble.setPadding(0, 0, 0, 0);
            bubble.setAlpha(0.92f);
            applyBubbleLabel();
            if (bubbleShown) {
                try { wm.updateViewLayout(bubble, bubbleLp); } catch (Exception ignored) {}
            }
        }

        /** Set the bubble's label text + size for how much space the circle has. */
        void applyBubbleLabel() {
            // A docked tab keeps its fixed "Σ". bubbleLabel is still updated by refresh, so
            // undocking shows the latest total.
            if (bubble == null || docked) return;
            bubble.setText(bubbleLabel);
            // Text size depends on label length: up to 4 chars is 15 sp, 5–6 is 11 sp, longer is 9
            // sp. For example, "1,250" has 5 chars and gets 11 sp.
            bubble.setTextSize(bubbleLabel.length() <= 4 ? 15 : (bubbleLabel.length() <= 6 ? 11 : 9));
        }

        void collapseToBubble() {
            if (!panelShown) return;
            // Never vanish with a rename in progress or unsaved edits.
            if (renaming) finishRename(true);
            flushSave();
            try { wm.removeView(root); } catch (Exception ignored) {}
            panelShown = false;
            int sw = screenW(), sh = screenH();
            // The bubble goes to the side nearer the panel's center.
            bubbleLp.x = (lp.x + lp.width / 2 < sw / 2) ? 0 : sw - bubbleLp.width;
            int wantY = clamp(lp.y, 0, Math.max(0, sh - bubbleLp.height));
            // Bubbles on the same edge never stack on top of one another — step
            // past any bubble closer than the overlap margin.
            for (int pass = 0; pass < wins.size(); pass++) {
                boolean shifted = false;
                for (Win o : wins) {
                    boolean sameSide = (o.bubbleLp.x == 0) == (bubbleLp.x == 0);
                    if (o == this || !o.bubbleShown || !sameSide) continue;
                    if (Math.abs(o.bubbleLp.y - wantY) < dp(64)) {
                        wantY = o.bubbleLp.y + dp(64); shifted = true;
                    }
                }
                if (!shifted) break;
            }
            // Keep it on screen; if the stack can't fit on one edge, the lowest
            // bubbles overlap at the bottom.
            bubbleLp.y = clamp(wantY, 0, Math.max(0, sh - bubbleLp.height));
            try { wm.addView(bubble, bubbleLp); bubbleShown = true; } catch (Exception ignored) {}
            scheduleDock();
            // Focus moves to the last expanded window in list order. If none remains, focus stays
            // here and targetWin returns null, which turns tap-add off.
            if (focused == this) {
                Win other = null;
                for (Win o : wins) if (o.panelShown) other = o;
                if (other != null) focus(other);
            }
        }

        void expandPanel() {
            if (panelShown) return;
            handler.removeCallbacks(dockTask);
            // Undocking before hiding means the next collapse starts from the round bubble's size.
            undockBubble();   // reset the bubble before it's hidden
            if (bubbleShown) {
                try { wm.removeView(bubble); } catch (Exception ignored) {}
                bubbleShown = false;
            }
            int sw = screenW(), sh = screenH();
            // Width is capped to the screen. The panel opens 4 dp in from the bubble's side, at
            // the bubble's height and clamped on screen.
            lp.width = Math.min(lp.width, sw);
            lp.x = (bubbleLp.x <= 0) ? dp(4) : Math.max(0, sw - lp.width - dp(4));
            lp.y = clamp(bubbleLp.y, 0, Math.max(0, sh - lp.height));
            try { wm.addView(root, lp); panelShown = true; } catch (Exception ignored) {}
        }

        // ---- keypad wiring + input ----

        void bindKeys(ViewGroup pad) {
            for (int i = 0; i < pad.getChildCount(); i++) {
                View child = pad.getChildAt(i);
                if (child instanceof ViewGroup) { bindKeys((ViewGroup) child); continue; }
                // Only views with a String tag act as keys; nested groups are walked recursively.
                if (child.getTag() instanceof String) {
                    String tag = (String) child.getTag();
                    child.setOnTouchListener((v, e) -> {
                        switch (e.getActionMasked()) {
                            case MotionEvent.ACTION_DOWN:
                                v.setPressed(true);
                                v.performHapticFeedback(
                                        HapticFeedbackConstants.KEYBOARD_TAP);
                                focus(Win.this);
                                // The key fires on ACTION_DOWN. This is its only listener, so it
                                // cannot fire twice through a click.
                                onKey(tag);
                                return true;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                v.setPressed(false);
                                return true;
                        }
                        return true;   // consume MOVE so the press doesn't cancel
                    });
                }
            }
        }

        void onKey(String k) {
            switch (k) {
                case "M+": model.memoryAdd(); tvHint.setText("Memory: " + money(model.memory())); break;
                case "M-": model.memorySub(); tvHint.setText("Memory: " + money(model.memory())); break;
                case "MC": model.memoryClear(); tvHint.setText("Memory cleared"); break;
                case "MR": model.memoryRecall(); break;
                case "AC":
                    // The old sheet is written under its current sessionId first. Then sessionId
                    // is reset to 0 so the next entry opens a new history record instead of
                    // overwriting the old one. lastPctShown is reset so a percent at the same
                    // index on the new sheet can explain itself again.
                    flushSave();   // the old sheet saves before the slate wipes
                    model.clearAll();
                    sessionId = 0;
                    lastPctShown = -1;
                    tvHint.setText("Cleared (kept in history)");
                    break;
                case "DEL": model.backspace(); break;
                case "%":
                    if (!model.percent())
                        tvHint.setText("আগে টাকার সংখ্যা লিখুন, তারপর %");
                    break;
                case "+": model.operator('+'); break;
                case "-": model.operator('-'); break;
                case "*": model.operator('*'); break;
                case "/": model.operator('/'); break;
                case "=": model.equals(); break;
                default: model.digit(k); break;
            }
            // These run after the model changes so the hints describe the new state; changed then
            // redraws and schedules the save.
            showPercentResult();
            showPendingPercent();
            changed(true);
        }

        // ============ % preview ============

        int lastPctShown = -1;   // newest percent entry already explained (-1 = none yet)

        /** After a percent entry, explain the math in the hint line: the base,
         *  the percent's amount and the new total. */
        void showPercentResult() {
            List<TapeModel.Entry> es = model.entries();
            // If undo or clear shrank the list to or below the remembered index, forget it so a
            // new percent there can show.
            if (lastPctShown >= es.size()) lastPctShown = -1;   // cleared / undone
            int i = es.size() - 1;
            while (i >= 0 && es.get(i).marker) i--;
            // Only the newest percent may speak up, and only once — a later
            // edit below it (backspace, fresh digits) must not replay it.
            if (i < 0 || !es.get(i).percent || es.get(i).struck || i == lastPctShown) return;
            lastPctShown = i;
            TapeModel.Entry pe = es.get(i);
            List<TapeModel.Computed> rows = model.computed();
            // The base is the running total just before the percent line; a percent as the very
            // first entry has a base of zero.
            BigDecimal prevTotal = (i == 0) ? BigDecimal.ZERO : rows.get(i - 1).runningTotal;
            String pct = TapeModel.plain(pe.value) + "%";
            String applied = AmountFormat.group(TapeModel.plain(
                    rows.get(i).applied.abs().setScale(2, RoundingMode.HALF_UP)));
            String absolute = AmountFormat.group(TapeModel.plain(
                    rows.get(i).runningTotal.setScale(2, RoundingMode.HALF_UP)));
            // For × and ÷ the percent scales the total, so only the new total is shown.
            if (pe.op == '*' || pe.op == '/') {
                tvHint.setText((pe.op == '*' ? "× " : "÷ ") + pct + " → " + absolute);
            } else if (prevTotal.signum() == 0) {
                tvHint.setText(pct + " = " + applied);   // no base — just the value
            } else {
                String base = AmountFormat.group(TapeModel.plain(prevTotal.setScale(2, RoundingMode.HALF_UP)));
                tvHint.setText(base + " এর " + pct + " = " + applied
                        + (pe.op == '-' ? " বাদ → " : " যোগ → ") + absolute);
            }
        }

        /** While a % operand is still being typed, show what it means against
         *  the current total so the choice reads before it's committed. */
        void showPendingPercent() {
            char op = model.pendingOp();
            // PCT and PCT_SUB are the pending percent operators: PCT adds and PCT_SUB subtracts,
            // matching the "+% " and "−% " prefixes in addAmount.
            if (op != TapeModel.PCT && op != TapeModel.PCT_SUB) return;
            BigDecimal amt = model.pendingPercentAmount();
            String base = AmountFormat.group(TapeModel.plain(model.total().setScale(2, RoundingMode.HALF_UP)));
            String how = (op == '-' || op == TapeModel.PCT_SUB) ? " বাদ" : " যোগ";
            if (amt == null) {
                tvHint.setText(base + " এর কত %? সংখ্যা লিখুন (যেমন 3)");
                return;
            }
            String amtS = AmountFormat.group(TapeModel.plain(amt.setScale(2, RoundingMode.HALF_UP)));
            String total = AmountFormat.group(TapeModel.plain(model.liveTotal().setScale(2, RoundingMode.HALF_UP)));
            tvHint.setText(base + " এর " + model.input() + "% = " + amtS + how + " → " + total);
        }

        /** An amount arriving from outside the keypad. */
        void addAmount(String amount) {
            if (renaming) return;   // the field is being typed into, not the sheet
            char op = model.pendingOp();           // captured before add resets it
            model.addAmount(amount);
            String prefix = op == '-' ? "− " : op == '*' ? "× " : op == '/' ? "÷ "
                    : op == TapeModel.PCT ? "+% " : op == TapeModel.PCT_SUB ? "−% " : "+ ";
            tvHint.setText(prefix + AmountFormat.group(amount) + " added");
            changed(true);
        }

        void changed(boolean scrollDown) {
            refresh();
            if (scrollDown) scrollToBottom();
            scheduleSave();   // debounced — a burst of keys writes once, 600ms after the last
        }

        void scrollToBottom() {
            if (tapeScroll == null) return;
            // Posting lets the scroll read heights after layout. Math.max(0, …) covers a tape
            // shorter than its viewport.
            tapeScroll.post(() -> tapeScroll.scrollTo(0,
                    Math.max(0, tape.getHeight() - tapeScroll.getHeight())));
        }

        // ---- copy ----

        void copyAll() {
            String plain = model.copyText();
            if (plain.isEmpty()) { tvHint.setText("Nothing to copy"); return; }
            putClip(plain);
            tvHint.setText("Copied ✓  " + plain);
            toast("Copied ✓");
        }

        void copyAmountsOnly() {
            String items = model.itemsStringLive();
            if (items.isEmpty()) { tvHint.setText("Nothing to copy"); return; }
            putClip(prettyItems(items));
            tvHint.setText("Copied amounts only ✓");
            toast("Copied amounts only ✓");
        }

        // ---- auto-history — each window's history row is its live sheet ----

        /** Write a pending save now instead of waiting for the debounce. */
        void flushSave() {
            // This is a no-op when nothing is pending, so close, AC, collapse and destroy can call
            // it without writing twice.
            if (!savePending) return;
            handler.removeCallbacks(saveTask);
            savePending = false;
            autoSave();
        }

        void scheduleSave() {
            handler.removeCallbacks(saveTask);
            // The previous timer is removed so only the last change in a burst triggers a write.
            savePending = true;
            handler.postDelayed(saveTask, 600L);
        }

        void autoSave() {
            String items = model.itemsStringLive();
            // An error sheet leaves its existing record untouched and keeps its sessionId, so once
            // the error is cleared the same row is updated. Only a fully empty sheet releases the
            // id.
            if (items.isEmpty() || model.hasError()) {
                // Nothing to save for an empty or broken sheet; a fully empty
                // one gives up its session so the next entry starts a new record.
                if (model.isEmpty()) sessionId = 0;
                return;
            }
            // The id also serves as the record's creation time, stored as "t" and shown in the
            // history list.
            if (sessionId == 0) sessionId = System.currentTimeMillis();
            upsertRecord(items, TapeModel.plain(model.liveTotal()));
            refreshOpenHistories();   // open history panels follow live
        }

        void upsertRecord(String items, String total) {
            try {
                SharedPreferences sp = getSharedPreferences(PREFS, MODE_PRIVATE);
                // The whole blob is read, the record is replaced by id or appended, and the blob
                // is written back. A replaced record keeps its position, so the list stays in
                // first-save order. Trimming drops from index 0, the oldest, once there are more
                // than MAX_HISTORY (200) rows.
                JSONArray arr = new JSONArray(sp.getString(KEY_HISTORY, "[]"));
                List<JSONObject> rows = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) rows.add(arr.getJSONObject(i));
                JSONObject rec = new JSONObject();
                rec.put("id", sessionId);
                rec.put("t", sessionId);   // creation-first date for history
                rec.put("name", name);
                rec.put("items", items);
                rec.put("total", total);
                int idx = -1;
                for (int i = 0; i < rows.size(); i++)
                    if (rows.get(i).optLong("id", -1L) == sessionId) idx = i;
                if (idx >= 0) rows.set(idx, rec); else rows.add(rec);
                while (rows.size() > MAX_HISTORY) rows.remove(0);
                JSONArray out = new JSONArray();
                for (JSONObject r : rows) out.put(r);
                sp.edit().putString(KEY_HISTORY, out.toString()).apply();
            } catch (Exception ignored) {}
        }

        // ---- history panel (read back what auto-save stored) ----

        void refreshHistoryView() {
            StringBuilder sb = new StringBuilder();
            try {
                JSONArray arr = new JSONArray(getSharedPreferences(PREFS, MODE_PRIVATE)
                        .getString(KEY_HISTORY, "[]"));
                SimpleDateFormat sdf =
                        new SimpleDateFormat("dd/MM  hh:mm a", Locale.getDefault());
                // New records are appended at the end, so walking backwards lists the newest
                // first.
                for (int i = arr.length() - 1; i >= 0; i--) {   // newest first
                    JSONObject r = arr.getJSONObject(i);
                    String nm = r.optString("name", "");
                    // "▶ Live" marks a record still owned by an open window.
                    sb.append(isLive(r.optLong("id", -1)) ? "▶ Live • " : "")
                      .append(nm.isEmpty() ? "" : nm + " • ")
                      .append(sdf.format(new Date(r.getLong("t"))))
                      .append('\n')
                      .append(prettyItems(r.getString("items")))
                      .append('\n')
                      .append("= ").append(AmountFormat.group(r.getString("total")))
                      .append("\n\n");
                }
            } catch (Exception ignored) {}
            if (sb.length() == 0) sb.append("No history yet");
            tvHistory.setText(sb.toString());
        }

        void refresh() {
            tape.update();
            boolean err = model.hasError();
            BigDecimal t = model.liveTotal();
            tvTotal.setText(err ? "Error" : money(t));
            tvTotal.setTextColor(t.signum() < 0 ? 0xFFC62828 : 0xFF1E293B);
            int c = model.count();
            tvCount.setText(c + (c == 1 ? " item" : " items"));

            btnUndo.setAlpha(model.canUndo() ? 1f : 0.35f);
            btnRedo.setAlpha(model.canRedo() ? 1f : 0.35f);
            if (model.hasMemory()) {
                String mr = "MR\n" + money(model.memory());
                SpannableString ss = new SpannableString(mr);
                // Index 3 is just past "MR\n", so only the memory amount is shrunk to 70%.
                ss.setSpan(new RelativeSizeSpan(0.7f), 3, mr.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                keyMR.setText(ss);
                keyMR.setAlpha(1f);
            } else {
                keyMR.setText("MR");
                keyMR.setAlpha(0.45f);
            }

            // The bubble shows "Σ" for an error or a zero total, otherwise the grouped live total.
            bubbleLabel = (err || t.signum() == 0) ? "Σ" : AmountFormat.group(TapeModel.plain(t));
            applyBubbleLabel();
        }
    }

    // =====================================================================
    //  Service
    // =====================================================================

    private final Handler handler = new Handler(Looper.getMainLooper());
    private WindowManager wm;
    private Context uiCtx;
    private int overlayType;

    private final List<Win> wins = new ArrayList<>();
    /**
     * The first window is plain "Smart". Numbers only grow, so a closed window's number is never
     * reused.
     */
    private int nextWinNo = 2;       // auto names: Smart 2, Smart 3, …
    private Win focused;

    /**
     * This reschedules itself every 60 s only while the config allows the feature; otherwise it
     * stops the service. onDestroy clears the pending run.
     */
    private final Runnable subCheck = new Runnable() {
        @Override public void run() {
            RemoteConfigHelper.fetch(FloatingCalculatorService.this, (cfg, fresh) -> {
                if (instance != FloatingCalculatorService.this) return;   // destroyed meanwhile
                if (!cfg.smartAllowed()) { stopSelf(); return; }
                handler.postDelayed(subCheck, 60_000L);
            });
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        startAsForeground();

        if (!RemoteConfigHelper.latest(this).smartAllowed() || !AppIntegrity.isGenuine(this)) { stopSelf(); return; }

        wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // A Service context carries no activity theme, so the overlay layouts are inflated through
        // the app theme.
        uiCtx = new ContextThemeWrapper(this, R.style.Theme_MyApp);
        // From API 26 overlays must use TYPE_APPLICATION_OVERLAY; older versions use TYPE_PHONE.
        overlayType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;

        // The first window; more are added from its header.
        SharedPreferences sp = getSharedPreferences(PREFS, MODE_PRIVATE);
        Win first = new Win("Smart");
        first.lp.x = dp(30); first.lp.y = dp(100);
        first.build(sp.getBoolean(KEY_KEYPAD, true) ? AREA_KEYPAD : AREA_NONE);
        wins.add(first);
        first.showPanel();
        focus(first);

        handler.postDelayed(subCheck, 60_000L);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Re-launch: make sure something is on screen.
        if (targetWin() == null && !wins.isEmpty()) {
            Win w = focused != null ? focused : wins.get(0);
            w.expandPanel();
            focus(w);
        }
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }

    @Override
    public void onDestroy() {
        for (Win w : wins) w.flushSave();   // every sheet survives the service stopping
        // Cleared before the views go, so the static entry points stop reaching the windows.
        instance = null;
        handler.removeCallbacksAndMessages(null);
        for (Win w : wins) w.removeViews();
        wins.clear();
        super.onDestroy();
    }

    // =====================================================================
    //  Window set management
    // =====================================================================

    private void focus(Win w) {
        // Early return for the same window; callers reset focused to null to force the dimming
        // pass to run.
        if (focused == w) return;
        focused = w;
        // Windows other than the focused one are dimmed to 0.85.
        for (Win x : wins) if (x.root != null) x.root.setAlpha(x == w ? 1f : 0.85f);
    }

    private void addWindow(Win from) {
        if (wins.size() >= MAX_WINDOWS) {
            from.tvHint.setText("Max " + MAX_WINDOWS + " windows");
            return;
        }
        Win w = new Win("Smart " + nextWinNo++);
        w.lp.width = from.lp.width;
        w.heightNone = from.heightNone;
        w.heightArea = from.heightArea;
        // A new window cascades 24 dp down-right of its source and inherits its width and both
        // remembered heights.
        w.lp.x = clamp(from.lp.x + dp(24), 0, Math.max(0, screenW() - dp(60)));
        w.lp.y = clamp(from.lp.y + dp(24), 0, Math.max(0, screenH() - dp(60)));
        w.build(AREA_NONE);
        wins.add(w);
        w.showPanel();
        focused = null;   // force the new window to take focus
        focus(w);
        w.tvHint.setText("New window");
    }

    private void closeWindow(Win w) {
        w.flushSave();   // save before the window goes
        w.removeViews();
        handler.removeCallbacks(w.singleCopy);
        handler.removeCallbacks(w.dockTask);
        wins.remove(w);
        // Closing the last window stops the service.
        if (wins.isEmpty()) { stopSelf(); return; }
        if (focused == w) {
            Win next = null;
            // The last expanded window in list order takes focus, else the last window in the
            // list.
            for (Win x : wins) if (x.panelShown) next = x;   // last open window
            focused = null;
            focus(next != null ? next : wins.get(wins.size() - 1));
        }
    }

    private void collapseAll() {
        for (Win w : wins) w.collapseToBubble();
    }

    /** True while some window still owns this history record. */
    private boolean isLive(long sessionId) {
        for (Win w : wins) if (w.sessionId != 0 && w.sessionId == sessionId) return true;
        return false;
    }

    /** Edits made on the sheet show in open history panels the moment they
     *  happen. */
    private void refreshOpenHistories() {
        for (Win w : wins) {
            if (w.area == AREA_HISTORY && w.tvHistory != null) w.refreshHistoryView();
        }
    }

    // =====================================================================
    //  Clipboard + toast
    // =====================================================================

    // Spaced operators and ×/÷/− display glyphs, grouped integers — the
    // amounts-only copy and the history panel use it.
    private static String prettyItems(String items) {
        // Operator characters get spaces around them, then display glyphs. For example, "12+3*4"
        // becomes "12 + 3 × 4" before the numbers are grouped.
        String pretty = items.replaceAll("([+\\-*/])", " $1 ").trim()
                .replace("*", "×").replace("/", "÷").replace("-", "−");
        return AmountFormat.groupAll(pretty);
    }

    private static String money(BigDecimal v) { return AmountFormat.group(TapeModel.fixed2(v)); }

    private void toast(String s) {
        try { Toast.makeText(this, s, Toast.LENGTH_SHORT).show(); } catch (Exception ignored) {}
    }

    private void putClip(String s) {
        try {
            ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("Smart Calculator", s));
        } catch (Exception e) {
            Toast.makeText(this, "Copy failed", Toast.LENGTH_SHORT).show();
        }
    }

    private void renameRecord(long id, String name) {
        try {
            SharedPreferences sp = getSharedPreferences(PREFS, MODE_PRIVATE);
            JSONArray arr = new JSONArray(sp.getString(KEY_HISTORY, "[]"));
            for (int i = 0; i < arr.length(); i++) {
                JSONObject r = arr.getJSONObject(i);
                if (r.optLong("id", -1L) == id) r.put("name", name);
            }
            sp.edit().putString(KEY_HISTORY, arr.toString()).apply();
        } catch (Exception ignored) {}
    }

    // =====================================================================
    //  Shared helpers
    // =====================================================================

    private int dp(int d) { return (int) (d * getResources().getDisplayMetrics().density); }

    /**
     * If lo is greater than hi, lo wins.
     */
    private static int clamp(int v, int lo, int hi) { return Math.max(lo, Math.min(hi, v)); }

    private int screenW() { return getResources().getDisplayMetrics().widthPixels; }

    private int screenH() { return getResources().getDisplayMetrics().heightPixels; }

    // ---- foreground service (draw-over-screen must keep running) ----

    private void startAsForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel ch = new NotificationChannel(
                    "smart_calc", "Smart Calculator", NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(ch);
        }
        // FLAG_IMMUTABLE is required for PendingIntents from API 31.
        PendingIntent pi = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_IMMUTABLE);

        Notification n = new NotificationCompat.Builder(this, "smart_calc")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle("Smart Calculator is running")
                .setContentText("Tap ✕ on the calculator to stop")
                .setContentIntent(pi)
                .setOngoing(true)
                .build();

        // From API 34 a foreground type must be passed to startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(1001, n, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
        } else {
            startForeground(1001, n);
        }
    }
}
