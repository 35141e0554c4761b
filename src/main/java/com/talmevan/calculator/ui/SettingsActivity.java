/*
 * Settings screen that shows or hides its rows by sign-in state and the latest remote config. It
 * also drives the dark-mode and auto-backup switches, the backup dialog, the support contact
 * buttons and Google sign-in/out. onCreate binds views and listeners once. onResume redraws rows
 * from the cached config, redraws again when a fresh fetch returns, and starts a one-second ticker
 * that updates the plan/trial countdown card until onPause stops it. updateRows and updateStatus
 * read RemoteConfigHelper.latest and Session afresh on every call, so a sign-in, sign-out or fetch
 * shows up the next time they run.
 */
package com.talmevan.calculator.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.talmevan.calculator.MainActivity;
import com.talmevan.calculator.R;
import com.talmevan.calculator.auth.GoogleAuth;
import com.talmevan.calculator.utils.AppConfig;
import com.talmevan.calculator.utils.BackupHelper;
import com.talmevan.calculator.utils.RemoteConfigHelper;
import com.talmevan.calculator.utils.Session;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Preference file and key for the dark-mode flag; the switch reads it with a default of false,
     * meaning light mode.
     */
    private static final String PREFS = "settings";
    private static final String KEY_DARK_MODE = "dark_mode";

    private View rowSubscription, rowBackup, rowAutoBackup, rowHistory, rowContact;
    private View btnWhatsapp, btnCall;
    private TextView tvBackupSub, tvAccountTitle, tvAccountSub;
    private View cardStatus;
    private TextView tvStatusTitle, tvStatusTime, tvStatusNote;

    /**
     * The handler is bound to the main looper so updateStatus may touch views. The runnable
     * reposts itself every 1000 ms, so it keeps running until removeCallbacks in onPause stops it.
     */
    private final Handler tick = new Handler(Looper.getMainLooper());
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            updateStatus();
            tick.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        GoogleAuth.prewarm(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Settings");
        }

        rowSubscription = findViewById(R.id.rowSubscription);
        rowBackup = findViewById(R.id.rowBackup);
        rowAutoBackup = findViewById(R.id.rowAutoBackup);
        tvBackupSub = findViewById(R.id.tvBackupSub);
        rowBackup.setOnClickListener(v -> showBackupDialog());

        SwitchCompat autoBackup = findViewById(R.id.switchAutoBackup);
        // The switch starts from the stored auto-backup setting, and each toggle writes straight
        // through via BackupHelper.setAuto.
        autoBackup.setChecked(BackupHelper.isAuto(this));
        autoBackup.setOnCheckedChangeListener((b, on) -> BackupHelper.setAuto(this, on));

        cardStatus = findViewById(R.id.cardStatus);
        tvStatusTitle = findViewById(R.id.tvStatusTitle);
        tvStatusTime = findViewById(R.id.tvStatusTime);
        tvStatusNote = findViewById(R.id.tvStatusNote);

        rowHistory = findViewById(R.id.rowHistory);
        rowHistory.setOnClickListener(v ->
                startActivity(new Intent(this, PaymentHistoryActivity.class)));

        rowContact = findViewById(R.id.rowContact);
        btnWhatsapp = findViewById(R.id.btnWhatsapp);
        btnCall = findViewById(R.id.btnCall);
        btnWhatsapp.setOnClickListener(v -> openWhatsapp());
        btnCall.setOnClickListener(v -> openDialer());

        tvAccountTitle = findViewById(R.id.tvAccountTitle);
        tvAccountSub = findViewById(R.id.tvAccountSub);

        // The exchange and unit rows open no screen here; openInMain hands the section name to
        // MainActivity and closes settings.
        findViewById(R.id.rowExchange).setOnClickListener(v -> openInMain("exchange"));
        findViewById(R.id.rowUnit).setOnClickListener(v -> openInMain("unit"));
        rowSubscription.setOnClickListener(v ->
                startActivity(new Intent(this, SubscriptionActivity.class)));
        findViewById(R.id.rowAccount).setOnClickListener(v -> onAccountClick());

        SharedPreferences p = getSharedPreferences(PREFS, MODE_PRIVATE);
        SwitchCompat dark = findViewById(R.id.switchDark);
        // The initial state is set before the listener is attached, so loading the stored value
        // neither writes it back nor changes the night mode.
        dark.setChecked(p.getBoolean(KEY_DARK_MODE, false));
        dark.setOnCheckedChangeListener((b, on) -> {
            p.edit().putBoolean(KEY_DARK_MODE, on).apply();
            // Applies the night mode globally right away, alongside persisting the choice on the
            // previous line.
            AppCompatDelegate.setDefaultNightMode(on
                    ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Draws immediately from the cached config so rows are correct while the fetch runs. The
        // fetch callback redraws, but skips this if the activity was destroyed in the meantime.
        updateRows();
        RemoteConfigHelper.fetch(this, (cfg, ok) -> { if (!isDestroyed()) updateRows(); });
        // Removing first ensures a resume never leaves two copies of the ticker posted, which
        // would double the update rate.
        tick.removeCallbacks(ticker);
        tick.post(ticker);
    }

    @Override
    protected void onPause() {
        super.onPause();
        tick.removeCallbacks(ticker);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void openInMain(String section) {
        Intent i = new Intent(this, MainActivity.class);
        i.putExtra("open", section);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity below in the stack and drops
        // everything above it. The "open" extra then reaches that instance through onNewIntent
        // instead of a new copy, and finish removes settings itself.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        finish();
    }

    private void updateRows() {
        Session s = Session.get(this);
        boolean loggedIn = s.isLoggedIn();
        AppConfig cfg = RemoteConfigHelper.latest(this);

        // The subscription row appears only when signed in and either sales are on or a plan is
        // running now. A current subscriber therefore still sees it after sales are switched off.
        boolean show = loggedIn && (cfg.subscriptionEnabled || cfg.isSubscribedNow());
        rowSubscription.setVisibility(show ? View.VISIBLE : View.GONE);

        rowHistory.setVisibility(loggedIn ? View.VISIBLE : View.GONE);

        // An empty support string hides its button, and the whole contact row hides only when both
        // strings are empty.
        boolean hasWa = !cfg.supportWhatsapp.isEmpty();
        boolean hasCall = !cfg.supportCall.isEmpty();
        rowContact.setVisibility((hasWa || hasCall) ? View.VISIBLE : View.GONE);
        btnWhatsapp.setVisibility(hasWa ? View.VISIBLE : View.GONE);
        btnCall.setVisibility(hasCall ? View.VISIBLE : View.GONE);

        rowBackup.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        rowAutoBackup.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        updateBackupSub();

        if (loggedIn) {
            tvAccountTitle.setText("Sign out");
            tvAccountSub.setText(s.email());
            tvAccountSub.setVisibility(View.VISIBLE);
        } else {
            tvAccountTitle.setText("Login with Google");
            tvAccountSub.setVisibility(View.GONE);
        }
    }

    private void openWhatsapp() {
        AppConfig cfg = RemoteConfigHelper.latest(this);
        // Keeps digits only, so "012-345" becomes "012345" and then "88012345" after the prefix
        // step, giving a wa.me/<digits> link.
        String num = cfg.supportWhatsapp.replaceAll("[^0-9]", "");
        // Local number with a leading 0 → prefix "88" for the international form.
        if (num.startsWith("0")) num = "88" + num;
        // startActivity throws when no app can handle the intent; the catch turns that into a
        // toast instead of a crash.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://wa.me/" + num)));
        } catch (Exception e) {
            Toast.makeText(this, "Could not open WhatsApp", Toast.LENGTH_SHORT).show();
        }
    }

    private void openDialer() {
        AppConfig cfg = RemoteConfigHelper.latest(this);
        // Keeps '+' as well as digits, so "+1 (555) 010" becomes "+1555010" for the tel: URI.
        // ACTION_DIAL only pre-fills the dialer and does not place the call.
        String num = cfg.supportCall.replaceAll("[^0-9+]", "");
        try {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + num)));
        } catch (Exception e) {
            Toast.makeText(this, "Could not open the dialer", Toast.LENGTH_SHORT).show();
        }
    }

    private void onAccountClick() {
        if (Session.get(this).isLoggedIn()) {
            new AlertDialog.Builder(this)
                    .setMessage("Sign out from " + Session.get(this).email() + "?")
                    .setPositiveButton("Sign out", (d, w) -> {
                        // After clearing the session, the rows are redrawn at once from the cached
                        // config and again when the fresh fetch returns.
                        Session.get(this).clear();
                        RemoteConfigHelper.fetch(this, (c, ok) -> updateRows());
                        updateRows();
                        Toast.makeText(this, "Signed out", Toast.LENGTH_SHORT).show();
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        } else {
            GoogleAuth.signIn(this, new GoogleAuth.Callback() {
                @Override
                public void onSuccess(String email) {
                    Toast.makeText(SettingsActivity.this,
                            "Signed in as " + email, Toast.LENGTH_SHORT).show();
                    // Same two-step redraw as sign-out: immediately with the cached config, then
                    // with whatever the fetch returns for the new account.
                    RemoteConfigHelper.fetch(SettingsActivity.this,
                            (c, ok) -> updateRows());
                    updateRows();
                }
                @Override
                public void onError(String message) {
                    Toast.makeText(SettingsActivity.this, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private void updateStatus() {
        AppConfig c = RemoteConfigHelper.latest(this);
        Session s = Session.get(this);
        // Runs every second from the ticker; while signed out it only keeps the card hidden.
        if (!s.isLoggedIn()) {
            cardStatus.setVisibility(View.GONE);
            return;
        }
        // Countdowns subtract from c.serverNowMs() rather than System.currentTimeMillis().
        long nowMs = c.serverNowMs();
        DateFormat df = DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM, DateFormat.SHORT);

        tvStatusTime.setVisibility(View.VISIBLE);
        // The order of checks matters. An active subscription wins over a trial, and with neither,
        // a required-access config shows "No active plan" without a countdown. Otherwise the card
        // hides.
        if (c.isSubscribedNow()) {
            tvStatusTitle.setText("✅ Subscription active"
                    + (c.planName.isEmpty() ? "" : " · " + c.planName));
            tvStatusTime.setText(timeLeft(c.expiresAtMs - nowMs));
            tvStatusNote.setText("Time left · valid until " + df.format(new Date(c.expiresAtMs)));
        } else if (c.isTrialNow()) {
            tvStatusTitle.setText("🎁 Free trial");
            tvStatusTime.setText(timeLeft(c.trialEndsAtMs - nowMs));
            tvStatusNote.setText("Time left · ends " + df.format(new Date(c.trialEndsAtMs))
                    + ". After that you need a subscription to use Smart Calculator.");
        } else if (c.accessRequired) {
            tvStatusTitle.setText("No active plan");
            tvStatusTime.setVisibility(View.GONE);
            tvStatusNote.setText("Subscribe to use Smart Calculator.");
        } else {
            cardStatus.setVisibility(View.GONE);
            return;
        }
        // Reached only from the three visible branches; the hidden cases return early.
        cardStatus.setVisibility(View.VISIBLE);
    }

    /** "2 days 03:12:45"-style countdown (server clock diff; clamped at 0). */
    private static String timeLeft(long ms) {
        // A negative difference shows "00:00:00". Example: 183165000 ms gives 183165 s, d=2,
        // h=10365/3600=2, m=3165/60=52, s=45, so "2 days 02:52:45". Under one day there is no
        // prefix, so 3661000 ms gives "01:01:01". Locale.US keeps the digits ASCII.
        if (ms < 0) ms = 0;
        long secs = ms / 1000;
        long d = secs / 86400;
        long h = (secs % 86400) / 3600;
        long m = (secs % 3600) / 60;
        long s = secs % 60;
        String hms = String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
        return d > 0 ? d + (d == 1 ? " day " : " days ") + hms : hms;
    }

    // ---- Backup ----

    private void updateBackupSub() {
        // A value of 0 is treated as "no backup recorded".
        long last = BackupHelper.lastBackupMs(this);
        tvBackupSub.setText(last == 0
                ? "No backup yet · saves your calculations to your account"
                : "Last backup: " + DateFormat.getDateTimeInstance(
                        DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(last)));
    }

    private void showBackupDialog() {
        String[] items = {"Back up now", "Restore from backup"};
        new AlertDialog.Builder(this)
                .setTitle("Backup & Restore")
                .setItems(items, (d, which) -> {
                    Toast.makeText(this, which == 0 ? "Backing up…" : "Restoring…",
                            Toast.LENGTH_SHORT).show();
                    // One callback serves both actions. The isDestroyed check drops results that
                    // arrive after the screen is gone, and updateBackupSub refreshes the
                    // last-backup time shown.
                    BackupHelper.Callback cb = (ok, message) -> {
                        if (isDestroyed()) return;
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                        updateBackupSub();
                    };
                    if (which == 0) BackupHelper.backupNow(this, cb);
                    else BackupHelper.restore(this, cb);
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
