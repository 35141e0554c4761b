/*
 * Runs RemoteConfigHelper against the in-process Backend. Each test resets the app statics and the
 * backend state, then seeds the backend's settings or a session. It then fetches and checks the
 * parsed AppConfig, the fresh flag and the saved session. The flag is true for an answer from the
 * server and false for the cached fallback. The polling tests advance Robolectric's main-looper
 * clock with idleFor and use short sleeps to give background fetches time before they count
 * callbacks.
 */
package com.talmevan.calculator.utils;

import static com.talmevan.calculator.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.talmevan.calculator.TestSupport;
import com.talmevan.stubs.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 11: the backend's config is parsed, cached, used offline; an invalid session is cleared. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigHelperTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private Backend backend;

    @Before
    public void setUp() {
        // Clearing the app statics acts as a fresh app start, and Backend.start returns the server
        // to backend.json, so no test sees another test's session, cache or settings.
        TestSupport.resetStatics();
        backend = Backend.start();
    }

    @Test
    public void aFreshConfigIsParsedAndCached() throws Exception {
        // This token was issued by the backend, so the config reports the session as valid and
        // carries this user's details.
        Session.get(ctx).save(backend.session("ana@example.com"), "ana@example.com");
        backend.settings().put("trial_days", 10).put("access_required", true);

        List<Boolean> fresh = new ArrayList<>();
        AppConfig c = fetch(fresh);
        assertTrue(fresh.get(0));
        assertEquals("valid", c.session);
        assertEquals("ana@example.com", c.email);
        // The backend started this account's trial at its first sign-in, in the save call above.
        assertTrue(c.isTrialNow());
        assertTrue(c.accessRequired);
        assertEquals(10, c.trialDays);
        // Values this test does not set come unchanged from backend.json.
        assertEquals("8801700000002", c.supportCall);
        assertEquals(2, c.plans.size());
        assertEquals("Yearly", c.plans.get(1).name);
        assertEquals(365, c.plans.get(1).durationDays);

        TestSupport.resetStatics();   // a restart reads the cached copy
        assertEquals(10, RemoteConfigHelper.latest(ctx).trialDays);
    }

    @Test
    public void aFailedFetchFallsBackToTheCachedConfig() throws Exception {
        backend.settings().put("trial_days", 10);
        fetch(new ArrayList<>());
        TestSupport.resetStatics();
        // While the backend answers 500, the next fetch can only return the copy cached by the
        // first fetch.
        backend.down(true);

        List<Boolean> fresh = new ArrayList<>();
        assertEquals(10, fetch(fresh).trialDays);
        assertFalse(fresh.get(0));
    }

    @Test
    public void anInvalidSessionClearsTheToken() {
        // The backend never issued this token, so it reports the session as invalid, and the
        // helper is expected to sign the user out locally.
        Session.get(ctx).save("expired-token", "ana@example.com");
        assertEquals("invalid", fetch(new ArrayList<>()).session);
        assertFalse(Session.get(ctx).isLoggedIn());
    }

    @Test
    public void pollingWaitsTheRefreshIntervalAndRetriesAFailureAfter15Seconds() throws Exception {
        backend.settings().put("refresh_interval_seconds", 120);
        List<Boolean> polls = new ArrayList<>();
        RemoteConfigHelper helper = new RemoteConfigHelper();
        helper.start(ctx, (c, fresh) -> polls.add(fresh));
        // The first poll runs at start and succeeds before the backend goes down.
        await(() -> polls.size() == 1);
        backend.down(true);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        // The sleep lets any fetch started too early finish off the main thread, and idle then
        // delivers its callback, so the count of one proves nothing fired before 120 s.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, polls.size());
        // The interval ends at 120 s. This poll fails, so the next one is due 15 s later rather
        // than after another 120 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> polls.size() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        await(() -> polls.size() == 3);
        helper.stop();
        assertEquals(List.of(true, false, false), polls);
    }

    @Test
    public void aRefreshWhileAPollIsInFlightKeepsOnePollingLoop() throws Exception {
        backend.settings().put("refresh_interval_seconds", 120);
        List<Boolean> polls = new ArrayList<>();
        RemoteConfigHelper helper = new RemoteConfigHelper();
        helper.start(ctx, (c, fresh) -> polls.add(fresh));
        // This call arrives while the start-up fetch is still in flight, so it must not start a
        // second polling loop.
        helper.refreshNow();
        await(() -> polls.size() == 1);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        await(() -> polls.size() == 2);
        // If a second loop existed, its extra poll would be delivered by the idle below and make
        // the count 3.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        helper.stop();
        assertEquals(2, polls.size());
    }

    private AppConfig fetch(List<Boolean> fresh) {
        // The one-slot array lets the callback hand back its config, and await holds until the
        // callback has filled it.
        AppConfig[] out = new AppConfig[1];
        RemoteConfigHelper.fetch(ctx, (c, f) -> { out[0] = c; fresh.add(f); });
        await(() -> out[0] != null);
        return out[0];
    }
}
