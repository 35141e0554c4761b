package com.talmevan.calculator;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.talmevan.calculator.auth.GoogleAuth;
import com.talmevan.calculator.ui.MainPagerAdapter;
import com.talmevan.calculator.ui.SettingsActivity;
import com.talmevan.calculator.ui.SubscriptionActivity;
import com.talmevan.calculator.utils.AppConfig;
import com.talmevan.calculator.utils.RemoteConfigHelper;
import com.talmevan.calculator.utils.Session;

/**
 * The launcher screen: calculator, exchange rate and unit converter pages. The remote config is
 * polled while it is resumed; when the config blocks access, the access gate covers the pages.
 */
public class MainActivity extends AppCompatActivity {

    private final RemoteConfigHelper config = new RemoteConfigHelper();
    private ViewPager2 pager;
    private View gate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved choice of SettingsActivity, applied before the first frame.
        AppCompatDelegate.setDefaultNightMode(getSharedPreferences("settings", MODE_PRIVATE)
                .getBoolean("dark_mode", false)
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        pager = findViewById(R.id.fragmentContainer);
        pager.setAdapter(new MainPagerAdapter(this));
        openPage(getIntent());

        gate = getLayoutInflater().inflate(R.layout.activity_access_gate, null);
        gate.setVisibility(View.GONE);
        addContentView(gate, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gate.findViewById(R.id.btnSecondary).setOnClickListener(v -> refresh());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openPage(intent);
    }

    /** The "open" extra of SettingsActivity.openInMain picks the page. */
    private void openPage(Intent intent) {
        String open = intent.getStringExtra("open");
        if ("exchange".equals(open)) pager.setCurrentItem(1, false);
        else if ("unit".equals(open)) pager.setCurrentItem(2, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        config.start(this, (cfg, fresh) -> showGate(cfg));
    }

    @Override
    protected void onPause() {
        super.onPause();
        config.stop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void refresh() {
        gate.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        config.refreshNow();
    }

    /** Access gate: signed in with a trial or subscription, or the pages stay covered. */
    private void showGate(AppConfig cfg) {
        boolean blocked = cfg.accessBlocked(this);
        gate.setVisibility(blocked ? View.VISIBLE : View.GONE);
        pager.setVisibility(blocked ? View.INVISIBLE : View.VISIBLE);
        gate.findViewById(R.id.progress).setVisibility(View.GONE);
        if (!blocked) return;
        boolean loggedIn = Session.get(this).isLoggedIn();
        ((TextView) gate.findViewById(R.id.tvTitle)).setText(loggedIn
                ? "Subscription required" : "Sign in required");
        ((TextView) gate.findViewById(R.id.tvMsg)).setText(loggedIn
                ? "Start your free trial or choose a plan to use the calculator."
                : "Sign in with your Google account to use the calculator.");
        TextView primary = gate.findViewById(R.id.btnPrimary);
        primary.setText(loggedIn ? "See plans" : "Login with Google");
        primary.setOnClickListener(v -> {
            if (loggedIn) {
                startActivity(new Intent(this, SubscriptionActivity.class));
                return;
            }
            GoogleAuth.signIn(this, new GoogleAuth.Callback() {
                @Override public void onSuccess(String email) { refresh(); }
                @Override public void onError(String message) {
                    Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
                }
            });
        });
    }
}
