/*
 * Runs the calculator screen: one TapeModel holds the whole sheet, is restored from private
 * preferences when the view is built and saved again on each pause. Every keypad touch goes
 * through onKey into the model and then refresh, which redraws the tape, the live total, the
 * undo/redo dimming and the memory key labels; = also appends to History. The Smart button first
 * checks the remote config entitlement, then either starts the floating service or opens a
 * permission wizard whose status is rechecked in onResume after the user returns from system
 * Settings. Copy, long-press copy and the History dialog read from or reload the same model.
 */
package com.talmevan.calculator.ui;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.talmevan.calculator.R;
import com.talmevan.calculator.auth.GoogleAuth;
import com.talmevan.calculator.smart.FloatingCalculatorService;
import com.talmevan.calculator.smart.PermissionHelper;
import com.talmevan.calculator.smart.TapeModel;
import com.talmevan.calculator.smart.TapeView;
import com.talmevan.calculator.utils.AmountFormat;
import com.talmevan.calculator.utils.AppConfig;
import com.talmevan.calculator.utils.BackupHelper;
import com.talmevan.calculator.utils.HistoryManager;
import com.talmevan.calculator.utils.RemoteConfigHelper;
import com.talmevan.calculator.utils.Session;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The calculator tape. The whole sheet is one TapeModel: undo/redo steps every
 * edit, tapping a row strikes it out, and = saves the calculation to History.
 */
public class CalculatorFragment extends Fragment {

    /**
     * The single sheet state shared by the tape view, the keys and the history loader; handlers
     * mutate it and then call refresh to redraw.
     */
    private final TapeModel model = new TapeModel();
    private TapeView tape;
    private ScrollView tapeScroll;
    private TextView tvResult, btnUndo, btnRedo, btnKeyboard;
    private TextView keyMR, keyMPlus, keyMMinus; // memory keys (top row)
    private View keypad;

    /**
     * One preferences file holds both the serialized sheet and the keypad visibility flag.
     */
    private static final String SHEET_PREFS = "worksheet";
    private static final String KEY_SHEET = "sheet";
    private static final String KEY_KEYPAD = "keypad_visible";

    // ---- Smart/floating mode dialog state ----
    private TextView tvSmartStatus;
    /**
     * Set by showSmartDialog and read by updateSmartStatus; they stay null until the wizard is
     * first opened, which updateSmartStatus checks.
     */
    private View btnGrantOverlay, btnGrantAccessibility;
    /**
     * Cleared by the dismiss listener, so onResume and onDestroyView only act on a wizard that is
     * actually open.
     */
    private AlertDialog smartDialog;
    // Set when the user was sent to the Accessibility settings, so onResume can
    // show the restricted-settings guide if it is still off when they come back.
    private boolean accessTried = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment host adds the returned view itself.
        View v = inflater.inflate(R.layout.fragment_calculator, container, false);

        tape = v.findViewById(R.id.wsTape);
        tapeScroll = v.findViewById(R.id.wsTapeScroll);
        tvResult = v.findViewById(R.id.tvResult);
        btnUndo = v.findViewById(R.id.wsUndo);
        btnRedo = v.findViewById(R.id.wsRedo);
        btnKeyboard = v.findViewById(R.id.wsKeyboard);
        keyMR = v.findViewById(R.id.wsKeyMR);
        keyMPlus = v.findViewById(R.id.wsKeyMPlus);
        keyMMinus = v.findViewById(R.id.wsKeyMMinus);
        keypad = v.findViewById(R.id.wsKeypad);

        // Restore the autosaved sheet (survives app restarts)
        SharedPreferences sp = requireContext().getSharedPreferences(SHEET_PREFS, Context.MODE_PRIVATE);
        // Passes null when no sheet has been saved yet, leaving that case to TapeModel.restore.
        model.restore(sp.getString(KEY_SHEET, null));

        tape.setTextSizeSp(20);
        tape.setModel(model);
        // Refreshes without scrolling so the row the user just tapped stays where it was.
        tape.setOnLineTap(row -> { model.toggleStrike(row); refresh(false); });
        // Keep the last row in view whenever the tape's height changes.
        tape.addOnLayoutChangeListener((vv, l, t, r, b, ol, ot, or, ob) -> {
            // Only a change in height triggers the scroll; width changes or pure moves of the tape
            // leave the position alone.
            if ((b - t) != (ob - ot)) scrollToBottom();
        });

        // Binds every String-tagged leaf view inside the keypad, however deeply nested.
        bindKeys((ViewGroup) keypad);

        // Undo and redo redraw and scroll, since the restored or removed row may be at the end of
        // the tape.
        btnUndo.setOnClickListener(x -> { model.undo(); refresh(true); });
        btnRedo.setOnClickListener(x -> { model.redo(); refresh(true); });
        // Flips the current visibility; setKeypadVisible also persists the new state.
        btnKeyboard.setOnClickListener(x -> setKeypadVisible(keypad.getVisibility() != View.VISIBLE));

        // Restore keypad visibility (default visible).
        setKeypadVisible(sp.getBoolean(KEY_KEYPAD, true));

        v.findViewById(R.id.btnCopy).setOnClickListener(x -> copyCalculation());
        // Returning true consumes the long press so the plain click copy does not also fire.
        v.findViewById(R.id.btnCopy).setOnLongClickListener(x -> { copySheet(); return true; });
        tvResult.setOnLongClickListener(x -> {
            // Copies the live total in the same two-decimal grouped form as the result line, even
            // while the line shows Error.
            putClip(money(model.liveTotal()), "Total copied");
            return true;
        });
        v.findViewById(R.id.btnHistory).setOnClickListener(x -> showHistoryDialog());
        v.findViewById(R.id.btnSmart).setOnClickListener(x -> onSmartClicked());
        v.findViewById(R.id.btnNotepad).setOnClickListener(x ->
                startActivity(new Intent(requireContext(), NotepadActivity.class)));
        v.findViewById(R.id.btnPlans).setOnClickListener(x ->
                startActivity(new Intent(requireContext(), SubscriptionActivity.class)));
        v.findViewById(R.id.btnSettings).setOnClickListener(x ->
                startActivity(new Intent(requireContext(), SettingsActivity.class)));

        // Cap the keypad height at 300dp or 40% of the screen, whichever is smaller
        int screenH = getResources().getDisplayMetrics().heightPixels;
        float dp = getResources().getDisplayMetrics().density;
        ViewGroup.LayoutParams klp = keypad.getLayoutParams();
        // Example: density 2.75 gives 825px for 300dp, and a 2000px screen gives 800px at 40%, so
        // the keypad is 800px tall; this runs before the first layout, so it takes effect without
        // an extra request.
        klp.height = Math.min((int) (300 * dp), (int) (screenH * 0.40f));

        // The first redraw makes the tape, total and memory keys reflect the restored sheet.
        refresh(true);
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // This is the only place the sheet is written, so edits live only in memory between
        // pauses.
        saveSheet(); // autosave
    }

    private void saveSheet() {
        // requireContext throws once the fragment is detached, so the save is skipped then.
        if (!isAdded()) return;
        requireContext().getSharedPreferences(SHEET_PREFS, Context.MODE_PRIVATE)
                .edit().putString(KEY_SHEET, model.serialize()).apply();
    }

    // ----------------- Smart / floating mode -----------------

    @Override
    public void onResume() {
        super.onResume();
        // Warm up Google sign-in while Smart mode is still locked.
        if (isAdded() && !RemoteConfigHelper.latest(requireContext()).smartAllowed()) {
            GoogleAuth.prewarm(requireActivity());
        }
        // Permissions may have changed in Settings while the app was away, so an open wizard
        // rereads them.
        if (smartDialog != null && smartDialog.isShowing()) {
            updateSmartStatus();
            // If they came back from Settings and Accessibility is still off,
            // show the restricted-settings guide.
            maybeShowRestrictedHelp();
        }
    }

    @Override
    public void onDestroyView() {
        // Dismissed before the view goes away so the dialog does not outlive the views it refers
        // to.
        if (smartDialog != null) { smartDialog.dismiss(); smartDialog = null; }
        super.onDestroyView();
    }

    /** Smart button: enforces subscription/trial, then the permission wizard. */
    private void onSmartClicked() {
        // Order matters: the entitlement check comes first, and permissions are looked at only
        // once Smart is allowed.
        AppConfig cfg = RemoteConfigHelper.latest(requireContext());
        if (!cfg.smartAllowed()) {
            showSmartLocked(cfg);
            return;
        }
        // Both the overlay and the Accessibility grant are needed; with both present the service
        // starts at once and the wizard is skipped.
        boolean haveAll = Settings.canDrawOverlays(requireContext())
                && isAccessibilityOn();
        if (haveAll) {
            ContextCompat.startForegroundService(requireContext(),
                    new Intent(requireContext(), FloatingCalculatorService.class));
        } else {
            showSmartDialog();
        }
    }

    /** Locked: show trial sign-in prompt, trial-ended or subscription prompt. */
    private void showSmartLocked(AppConfig cfg) {
        boolean loggedIn = Session.get(requireContext()).isLoggedIn();
        // Here Smart is already known to be locked, so a signed-in user with a recorded trial end
        // time is treated as past the trial; a trialEndsAtMs of 0 counts as no trial.
        boolean trialEnded = loggedIn && cfg.trialEndsAtMs > 0;
        androidx.appcompat.app.AlertDialog.Builder b =
                new androidx.appcompat.app.AlertDialog.Builder(requireContext());
        // The trial offer needs a signed-out user with both trial and subscription enabled;
        // signed-in users and configs with either feature off fall to the else branch.
        if (!loggedIn && cfg.trialEnabled && cfg.subscriptionEnabled) {
            b.setTitle("Free trial")
                    .setMessage("Sign in with your Gmail to start your free "
                            + cfg.trialDays + "-day trial of Smart Calculator.")
                    .setPositiveButton("Sign in", (d, w) -> signInForTrial())
                    .setNegativeButton("Cancel", null);
        } else {
            b.setTitle(trialEnded ? "Free trial ended" : "Subscription required")
                    .setMessage(trialEnded
                            ? "Your free trial has ended. Subscribe to keep using Smart Calculator."
                            : "Smart Calculator is available with a Premium plan.");
            // Without subscriptions there is nothing to buy, so only an OK button is shown.
            if (cfg.subscriptionEnabled) {
                b.setPositiveButton("See plans", (d, w) ->
                        startActivity(new Intent(requireContext(), SubscriptionActivity.class)))
                        .setNegativeButton("Cancel", null);
            } else {
                b.setPositiveButton("OK", null);
            }
        }
        b.show();
    }

    /** Trial button: sign in, refresh the config, then retry the Smart flow. */
    private void signInForTrial() {
        // The application context is taken before the asynchronous sign-in, because requireContext
        // would throw if the fragment detaches first.
        Context app = requireContext().getApplicationContext();
        GoogleAuth.signIn(requireActivity(), new GoogleAuth.Callback() {
            @Override public void onSuccess(String email) {
                // The config is fetched again after sign-in so smartAllowed reflects the new trial
                // before the Smart flow is retried. The app context still works if the fragment
                // has left its activity meanwhile.
                RemoteConfigHelper.fetch(app, (cfg, fresh) -> {
                    // Re-entering onSmartClicked rereads the latest config, so a now-active trial
                    // leads straight on to the permission step.
                    if (isAdded()) onSmartClicked();
                });
            }
            @Override public void onError(String message) {
                // The error toast is skipped if the fragment has left its activity during sign-in.
                if (isAdded())
                    Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /** Wizard: a live-status check for the two required permissions. */
    private void showSmartDialog() {
        // No parent is given because the AlertDialog supplies the window the view is placed in.
        View d = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_smart, null);
        tvSmartStatus = d.findViewById(R.id.tvSmartStatus);
        btnGrantOverlay = d.findViewById(R.id.btnGrantOverlay);
        btnGrantAccessibility = d.findViewById(R.id.btnGrantAccessibility);
        View btnMin = d.findViewById(R.id.btnSmartMinimize);

        btnGrantOverlay.setOnClickListener(vv -> openOverlaySettings());
        // Accessibility is only opened after the user agrees to the disclosure.
        btnGrantAccessibility.setOnClickListener(vv -> showAccessibilityDisclosure());

        btnMin.setOnClickListener(vv -> {
            // Minimize enforces the order: with no overlay permission it sends the user to that
            // setting; with no Accessibility it only explains and does not start the service.
            if (!Settings.canDrawOverlays(requireContext())) {
                Toast.makeText(requireContext(),
                        "Please allow the floating window permission first",
                        Toast.LENGTH_LONG).show();
                openOverlaySettings();
                return;
            }
            if (!isAccessibilityOn()) {
                Toast.makeText(requireContext(),
                        "Tap-to-add is off, so you can only type manually (press button 2 to enable it)",
                        Toast.LENGTH_LONG).show();
                return;
            }
            // With both grants it starts the service, closes the wizard and sends the task to the
            // back so the floating window sits over other apps.
            ContextCompat.startForegroundService(requireContext(),
                    new Intent(requireContext(), FloatingCalculatorService.class));
            if (smartDialog != null) smartDialog.dismiss();
            requireActivity().moveTaskToBack(true); // leave the app
        });

        smartDialog = new AlertDialog.Builder(requireContext())
                .setView(d).create();
        // Clearing the field on any dismissal keeps onResume from updating a closed dialog.
        smartDialog.setOnDismissListener(dd -> smartDialog = null);
        smartDialog.show();
        // Called after show so the status text and grant buttons reflect the grants at the moment
        // the wizard opens.
        updateSmartStatus();
    }

    /**
     * Explains what the Accessibility service is used for and asks for consent
     * before sending the user to Settings to enable it.
     */
    private void showAccessibilityDisclosure() {
        new AlertDialog.Builder(requireContext())
                .setTitle("Accessibility permission")
                .setMessage("Smart Calculator uses Android's Accessibility service for one purpose only: "
                        + "to read the amount you tap in other apps (for example a price in WhatsApp or Telegram) "
                        + "and add it to the floating calculator.\n\n"
                        + "• Only the text of the item you tap is read, and only while the floating calculator is open.\n"
                        + "• Password fields and text-input boxes are ignored.\n"
                        + "• Amounts stay on your device (in the floating calculator history). Nothing is sent to our servers, "
                        + "shared with anyone, or used for ads.\n"
                        + "• You can turn this off any time in Settings → Accessibility.\n\n"
                        + "Do you agree to enable this?")
                .setPositiveButton("Agree", (d, w) -> {
                    // Set before leaving for Settings so that onResume, on return, can offer the
                    // restricted-settings guide.
                    accessTried = true;
                    PermissionHelper.openAccessibility(requireActivity());
                })
                .setNegativeButton("No thanks", (d, w) ->
                        Toast.makeText(requireContext(),
                                "Tap-to-add stays off. You can still type amounts manually.",
                                Toast.LENGTH_LONG).show())
                .show();
    }

    private void openOverlaySettings() {
        PermissionHelper.openOverlay(requireActivity());
    }

    private boolean isAccessibilityOn() {
        return PermissionHelper.accessibilityOn(requireContext());
    }

    /**
     * If Accessibility is still off after the user was sent to Settings, explain
     * how to allow restricted settings from the app info screen.
     */
    private void maybeShowRestrictedHelp() {
        // Leaves when the user was never sent to Settings, Accessibility is already on or the
        // fragment is detached; otherwise the flag is reset even if no guide follows.
        if (!accessTried || isAccessibilityOn() || !isAdded()) return;
        accessTried = false; // only nudge once per attempt
        // The guide is shown only where PermissionHelper reports that restricted settings may
        // apply.
        if (!PermissionHelper.mayBeRestricted()) return;
        new AlertDialog.Builder(requireContext())
                .setTitle("Tap-to-add চালু হয়নি?")
                .setMessage("কিছু ফোনে \"Smart Calculator\" এর বাটন ধূসর থাকে, চালু হয় না।\n\n"
                        + "তখন:\n"
                        + "১) নিচের \"App info খুলুন\" চাপুন\n"
                        + "২) উপরের ডান কোণে ⋮ চাপুন\n"
                        + "৩) \"Allow restricted settings\" চাপুন\n"
                        + "৪) এরপর আবার \"2) Enable tap-to-add\" চাপুন")
                .setPositiveButton("App info খুলুন", (d, w) ->
                        PermissionHelper.openAppInfo(requireActivity()))
                .setNegativeButton("আবার চেষ্টা", (d, w) -> {
                    // Retrying sets the flag again, so a later return from Settings can show this
                    // guide once more.
                    accessTried = true;
                    PermissionHelper.openAccessibility(requireActivity());
                })
                .setNeutralButton("বন্ধ", null)
                .show();
    }

    private void updateSmartStatus() {
        // Nothing to update before the wizard has been built, or once the fragment is detached.
        if (tvSmartStatus == null || !isAdded()) return;
        boolean overlay = Settings.canDrawOverlays(requireContext());
        boolean access = isAccessibilityOn();
        StringBuilder sb = new StringBuilder();
        sb.append(overlay ? "✅" : "❌").append(" Floating window permission\n");
        sb.append(access ? "✅" : "❌").append(" Tap-to-add (Accessibility)");
        tvSmartStatus.setText(sb.toString());
        // Each grant button disappears once its permission is on; the Accessibility button stays
        // disabled and dimmed until the overlay is granted.
        btnGrantOverlay.setVisibility(overlay ? View.GONE : View.VISIBLE);
        btnGrantAccessibility.setVisibility(access ? View.GONE : View.VISIBLE);
        btnGrantAccessibility.setEnabled(overlay); // sequential: needs overlay first
        btnGrantAccessibility.setAlpha(overlay ? 1f : 0.5f);

        // With both grants, the whole status is replaced by two ticks and a localized prompt
        // pointing at the minimize key.
        if (overlay && access) {
            // Both granted: tell the user to press − to start the floating calculator.
            tvSmartStatus.setText("✅ Floating window permission\n✅ Tap-to-add (Accessibility)"
                    + "\n\nসব ঠিক আছে — নিচের − চাপুন");
        }
    }

    // ----------------- key dispatch -----------------

    /** Fires each tagged key on touch-down with haptic feedback, including nested groups. */
    private void bindKeys(ViewGroup root) {
        // ViewGroups are recursed into and never bound themselves, even if tagged; only leaf views
        // with a String tag become keys.
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup) bindKeys((ViewGroup) child);
            else if (child.getTag() instanceof String) {
                final String key = (String) child.getTag();
                // The key fires on ACTION_DOWN, so each touch-down sends exactly one key; every
                // event returns true, so these views never also get click or long-click handling.
                child.setOnTouchListener((vv, ev) -> {
                    switch (ev.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            vv.setPressed(true);
                            vv.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                            onKey(key);
                            return true;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            vv.setPressed(false);
                            return true;
                    }
                    return true;
                });
            }
        }
    }

    private void onKey(String k) {
        switch (k) {
            // The operator is passed on as its single character.
            case "+", "-", "*", "/" -> model.operator(k.charAt(0));
            case "%" -> {
                // percent reports false when it refuses the key, and a localized hint is shown
                // instead; the refresh below still runs.
                if (!model.percent())
                    Toast.makeText(requireContext(),
                            "আগে টাকার সংখ্যা লিখুন, তারপর %", Toast.LENGTH_SHORT).show();
            }
            case "AC" -> model.clearAll();
            case "DEL" -> model.backspace();
            // equals runs first so saveToHistory reads the finished total.
            case "=" -> { model.equals(); saveToHistory(); }
            // memory
            case "MC" -> model.memoryClear();
            case "MR" -> model.memoryRecall();
            case "M+" -> model.memoryAdd();
            case "M-" -> model.memorySub();
            // all other keys go to the model as digits
            default -> model.digit(k);
        }
        // Every key redraws and scrolls, keeping the newest row visible.
        refresh(true);
    }

    /** = saves the current computation to History, skipping an exact repeat of the latest entry. */
    private void saveToHistory() {
        // Nothing is stored for an empty sheet or one in an error state.
        if (model.count() == 0 || model.hasError()) return;
        String exprPretty = TapeModel.prettyItems(model.itemsString());
        String resultText = TapeModel.plain(model.total());
        List<HistoryManager.HistoryItem> existing =
                HistoryManager.getHistory(requireContext());
        // Compared only against the first stored entry: pressing = twice on the same sheet stores
        // one row, but the same calculation after a different one is stored again.
        if (!existing.isEmpty()
                && existing.get(0).expression.equals(exprPretty)
                && existing.get(0).result.equals(resultText)) return;
        HistoryManager.addEntry(requireContext(), exprPretty, resultText);
        // A backup follows each newly added entry, never a skipped duplicate.
        BackupHelper.autoBackup(requireContext());
    }

    // ----------------- keypad visibility -----------------

    private void setKeypadVisible(boolean visible) {
        // The keypad is gone rather than invisible, so the tape takes over the freed space.
        keypad.setVisibility(visible ? View.VISIBLE : View.GONE);
        btnKeyboard.setAlpha(visible ? 1f : 0.5f);
        // Every change is persisted at once, unlike the sheet, which waits for onPause.
        requireContext().getSharedPreferences(SHEET_PREFS, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY_KEYPAD, visible).apply();
        scrollToBottom();
    }

    private void scrollToBottom() {
        // Posted so the heights are read after layout; example: tape 1200px in a 500px scroller
        // scrolls to 700, and a shorter tape clamps to 0.
        tapeScroll.post(() ->
                tapeScroll.scrollTo(0, Math.max(0, tape.getHeight() - tapeScroll.getHeight())));
    }

    // ----------------- display -----------------

    /** Two decimals with digit grouping. */
    private static String money(BigDecimal v) {
        // fixed2 rounds to two decimals first, and AmountFormat then adds digit grouping.
        return AmountFormat.group(TapeModel.fixed2(v));
    }

    /**
     * Key label with an optional amount on a second line, drawn at 68% size.
     */
    private static CharSequence twoLine(String name, String amount) {
        if (amount == null) return name;
        String text = name + "\n" + amount;
        SpannableString s = new SpannableString(text);
        // The span starts after the newline; for "MR" and "1,250.00" the text is 11 chars and the
        // span covers 3 to 11.
        int start = name.length() + 1;
        s.setSpan(new RelativeSizeSpan(0.68f), start, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    private void refresh(boolean scroll) {
        // The tape is redrawn from the model before the summary views are updated.
        tape.update();

        BigDecimal live = model.liveTotal();
        // On error the amount gives way to the word Error, while the text color still follows the
        // sign of the live total.
        tvResult.setText(model.hasError() ? "Error" : money(live));
        tvResult.setTextColor(live.signum() < 0 ? 0xFFC62828 : 0xFF1E293B);

        // Unavailable undo or redo is shown dimmed, not disabled, so the buttons still receive
        // taps.
        btnUndo.setAlpha(model.canUndo() ? 1f : 0.3f);
        btnRedo.setAlpha(model.canRedo() ? 1f : 0.3f);

        // ---- memory keys: stored amount on MR, pending operand on M+/M− ----
        if (model.hasMemory()) {
            keyMR.setText(twoLine("MR", money(model.memory())));
            keyMR.setBackgroundResource(R.drawable.bg_fk_num);
            keyMR.setTextColor(0xFF1E293B);
        } else {
            keyMR.setText("MR");
            keyMR.setBackgroundResource(R.drawable.bg_ws_mr_off);
            keyMR.setTextColor(0xFFA0AAB4);
        }
        // A null operand leaves M+ and M− as bare labels; otherwise M+ shows the operand with its
        // own sign and M− the opposite: for -5, M+ shows -5.00 and M− shows +5.00.
        BigDecimal qty = model.memoryOperand();
        String qtyStr = qty == null ? null : money(qty.abs());
        String sign = (qty != null && qty.signum() < 0) ? "-" : "+";
        keyMPlus.setText(twoLine("M+", qtyStr == null ? null : sign + qtyStr));
        keyMMinus.setText(twoLine("M−", qtyStr == null ? null
                : (sign.equals("-") ? "+" : "-") + qtyStr));

        if (scroll) scrollToBottom();
    }

    // ----------------- copy -----------------

    private void putClip(String text, String toastMsg) {
        ClipboardManager cm = (ClipboardManager)
                requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // With no clipboard service nothing is copied and no toast is shown.
        if (cm == null) return;
        cm.setPrimaryClip(ClipData.newPlainText("Calculation", text));
        Toast.makeText(requireContext(), toastMsg, Toast.LENGTH_SHORT).show();
    }

    /** Tap Copy: the model's copy text for the current calculation. */
    private void copyCalculation() {
        String text = model.copyText();
        // An empty copy text gives a toast and leaves the clipboard unchanged.
        if (text.isEmpty()) {
            Toast.makeText(requireContext(), "Nothing to copy", Toast.LENGTH_SHORT).show();
            return;
        }
        putClip(text, "Copied");
    }

    /** Long-press Copy: the whole sheet in a column layout with a = total row. */
    private void copySheet() {
        List<TapeModel.Entry> entries = model.entries();
        List<TapeModel.Computed> computed = model.computed();
        // An empty sheet falls back to the plain copy, which toasts Nothing to copy if that is
        // empty too.
        if (entries.isEmpty()) { copyCalculation(); return; }

        // Build rows: [op, value] then right-align values under a max width.
        List<String[]> rows = new ArrayList<>();
        // w is the widest value seen so far, starting at 1, and sets the right edge of the column.
        int w = 1;
        for (int i = 0; i < entries.size(); i++) {
            TapeModel.Entry e = entries.get(i);
            // Struck rows are left out, while the index i still pairs each entry with its computed
            // row.
            if (e.struck) continue;
            String op, val;
            // A marker adds a separator row and then a subtotal whose sign comes from the running
            // total; zero counts as positive and gets +.
            if (e.marker) {
                op = "-";
                rows.add(new String[]{"", "-"});
                BigDecimal a = computed.get(i).runningTotal;
                if (a.signum() >= 0) op = "+";
                val = money(a.abs());
            } else {
                // Multiply and divide are shown with their printed symbols; other ops print as
                // their character.
                op = (e.op == '*') ? "×" : (e.op == '/') ? "÷" : String.valueOf(e.op);
                // Plain amounts use money; a percent on × or ÷ shows just the rate, while on + or
                // − it also shows the absolute applied amount in brackets, such as 10% (25.00).
                if (!e.percent) val = money(e.value);
                else if (e.op == '*' || e.op == '/') val = TapeModel.plain(e.value) + "%";
                else val = TapeModel.plain(e.value) + "% (" + money(computed.get(i).applied.abs()) + ")";
            }
            rows.add(new String[]{op, val});
            // Separator rows never touch w, so only real values set the width.
            w = Math.max(w, val.length());
        }
        StringBuilder sb = new StringBuilder();
        for (String[] r : rows) {
            if (r[0].isEmpty()) {
                // A separator spans w+3 chars, the one-char op plus two spaces plus the value
                // column; for w=8 it is 11 chars.
                for (int k = 0; k < w + 3; k++) sb.append('─');
            } else {
                sb.append(r[0]).append("  ");
                // Values are left-padded to w so they line up on the right.
                for (int k = r[1].length(); k < w; k++) sb.append(' ');
                sb.append(r[1]);
            }
            sb.append('\n');
        }
        // A double rule the same width closes the column before the live total.
        for (int k = 0; k < w + 3; k++) sb.append('═');
        sb.append("\n=  ").append(money(model.liveTotal()));
        putClip(sb.toString(), "Sheet copied");
    }

    // ----------------- history -----------------

    /** Tapping a row loads that result into a fresh sheet. */
    private void showHistoryDialog() {
        List<HistoryManager.HistoryItem> history =
                HistoryManager.getHistory(requireContext());
        // With no history a simple message is shown instead of an empty list.
        if (history.isEmpty()) {
            new AlertDialog.Builder(requireContext())
                    .setTitle("History")
                    .setMessage("No calculations yet")
                    .setPositiveButton("OK", null)
                    .show();
            return;
        }
        List<String> labels = new ArrayList<>();
        // Labels are built in history order and show the stored result with digit grouping.
        for (HistoryManager.HistoryItem item : history)
            labels.add(item.expression + " = " + AmountFormat.group(item.result));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                requireContext(), android.R.layout.simple_list_item_1, labels);
        new AlertDialog.Builder(requireContext())
                .setTitle("History")
                .setAdapter(adapter, (d, which) -> {
                    // which indexes history directly, since labels was built in the same order.
                    HistoryManager.HistoryItem item = history.get(which);
                    // The chosen result becomes the only amount on a fresh sheet; commas are
                    // removed so a grouped result is passed on as a plain number.
                    model.clearAll();
                    model.addAmount(item.result.replace(",", ""));
                    refresh(true);
                })
                .setNegativeButton("Clear History", (d, w) ->
                        HistoryManager.clearHistory(requireContext()))
                .setPositiveButton("Close", null)
                .show();
    }
}
