package com.talmevan.calculator.auth;

import static com.talmevan.calculator.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talmevan.calculator.R;
import com.talmevan.calculator.TestSupport;
import com.talmevan.calculator.ui.SettingsActivity;
import com.talmevan.calculator.utils.AppConfig;
import com.talmevan.calculator.utils.RemoteConfigHelper;
import com.talmevan.calculator.utils.Session;
import com.talmevan.stubs.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** Job 10: Google sign-in through the device account and the backend. */
@RunWith(RobolectricTestRunner.class)
public class GoogleAuthTest {

    private Activity activity;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        Backend.start();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void signInFromSettingsSavesTheBackendSession() {
        addAccount("ana@example.com");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.rowAccount).performClick();
        await(() -> "Signed in as ana@example.com".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("ana@example.com", Session.get(settings).email());
        TextView title = settings.findViewById(R.id.tvAccountTitle);
        assertEquals("Sign out", title.getText().toString());

        AppConfig[] config = new AppConfig[1];
        RemoteConfigHelper.fetch(settings, (c, fresh) -> config[0] = c);
        await(() -> config[0] != null);
        assertEquals("valid", config[0].session);
        assertEquals("ana@example.com", config[0].email);
    }

    @Test
    public void withoutAGoogleAccountOnThePhoneSignInSaysSo() {
        assertEquals("Could not sign in. Make sure a Google account is added on this phone.", signIn());
        assertFalse(Session.get(activity).isLoggedIn());
    }

    @Test
    public void aSecondAccountOnTheSamePhoneIsRefused() {
        addAccount("ana@example.com");
        signIn();
        Session.get(activity).clear();
        AccountManager.get(activity).removeAccountExplicitly(new Account("ana@example.com", "com.google"));
        addAccount("bob@example.com");
        assertEquals("Another account is already used on this phone. Only one account per device is allowed.",
                signIn());
        assertFalse(Session.get(activity).isLoggedIn());
    }

    private void addAccount(String email) {
        shadowOf(AccountManager.get(activity)).addAccount(new Account(email, "com.google"));
    }

    private String signIn() {
        String[] out = new String[1];
        GoogleAuth.signIn(activity, new GoogleAuth.Callback() {
            @Override public void onSuccess(String email) { out[0] = "Signed in as " + email; }
            @Override public void onError(String message) { out[0] = message; }
        });
        await(() -> out[0] != null);
        return out[0];
    }
}
