/*
 * Checks BackupHelper's backup and restore against the Backend, through the Settings dialog and
 * through direct calls. setUp starts a fresh Backend, and signIn saves a session it issued.
 * backupNow() and restore() wrap the callback API: each captures the message in a one-element
 * array and waits until it is set. The auto-backup test advances the main looper's clock to pin
 * the delay after the last change. The expected toast and callback texts pin each outcome: signed
 * out, nothing to back up, no backup, expired session, saved and restored.
 */
package com.talmevan.calculator.utils;

import static com.talmevan.calculator.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.talmevan.calculator.R;
import com.talmevan.calculator.TestSupport;
import com.talmevan.calculator.ui.SettingsActivity;
import com.talmevan.stubs.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Job 12: history is backed up to the backend and restored by merge, with BackupHelper's messages. */
@RunWith(RobolectricTestRunner.class)
public class BackupHelperTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private Backend backend;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        backend = Backend.start();
    }

    @Test
    public void settingsBacksUpAndRestoresByMerge() {
        signIn();
        HistoryManager.addEntry(ctx, "2+3", "5");
        HistoryManager.addEntry(ctx, "10×4", "40");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Item 0 uploads both entries, and the toast reports the count.
        assertEquals("Backup saved (2 calculations).", fromSettings(settings, 0));

        HistoryManager.clearHistory(ctx);
        HistoryManager.addEntry(ctx, "1+1", "2");
        // Restore merges rather than replaces: the local 1+1 stays first and the two backed-up
        // entries follow, giving 1+1, 10×4, 2+3. The message counts only the added entries.
        assertEquals("2 calculations restored. Open History to see them.", fromSettings(settings, 1));
        assertEquals("1+1", HistoryManager.getHistory(ctx).get(0).expression);
        assertEquals("10×4", HistoryManager.getHistory(ctx).get(1).expression);
        assertEquals("5", HistoryManager.getHistory(ctx).get(2).result);
        // A second restore finds every backed-up entry already present, so nothing is added.
        assertEquals("Already up to date.", restore());
    }

    /** Settings' Backup &amp; Restore row, then item 0 (back up) or 1 (restore); the toast it ends with. */
    private static String fromSettings(SettingsActivity settings, int item) {
        settings.findViewById(R.id.rowBackup).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the list item by position: 0 backs up and 1 restores.
        dialog.getListView().performItemClick(null, item, item);
        // Toasts ending in "…" report work in progress, so the test waits for the final message.
        await(() -> !ShadowToast.getTextOfLatestToast().endsWith("…"));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void messagesWhenSignedOutEmptyWithoutBackupOrWithAnExpiredSession() {
        // Without a session, neither call reaches the backend.
        assertEquals("Sign in first.", backupNow());
        assertEquals("Sign in first.", restore());

        signIn();
        // A new account has an empty history and no stored backup.
        assertEquals("Nothing to back up yet.", backupNow());
        assertEquals("No backup found for this account.", restore());

        // The backend never issued this token, so both calls fail with the sign-in message;
        // history is added first so the backup gets past the empty check.
        Session.get(ctx).save("expired-token", "ana@example.com");
        HistoryManager.addEntry(ctx, "2+3", "5");
        assertEquals("Backup failed. Please sign in again.", backupNow());
        assertEquals("Could not load the backup. Please sign in again.", restore());
    }

    @Test
    public void autoBackupUploadsOnce30SecondsAfterTheLastChange() {
        signIn();
        HistoryManager.addEntry(ctx, "2+3", "5");
        // The first change at 0 s schedules an upload, and the change at 20 s pushes it to 50 s.
        // At 49 s nothing has been sent; one more second triggers a single upload holding both
        // entries.
        BackupHelper.autoBackup(ctx);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        HistoryManager.addEntry(ctx, "1+1", "2");
        BackupHelper.autoBackup(ctx);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(0, BackupHelper.lastBackupMs(ctx));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> BackupHelper.lastBackupMs(ctx) > 0);
        HistoryManager.clearHistory(ctx);
        assertEquals("2 calculations restored. Open History to see them.", restore());
    }

    private void signIn() {
        Session.get(ctx).save(backend.session("ana@example.com"), "ana@example.com");
    }

    private String backupNow() {
        // A one-element array because the lambda can only capture effectively final locals; await
        // then waits until the callback fills it.
        String[] out = new String[1];
        BackupHelper.backupNow(ctx, (ok, message) -> out[0] = message);
        await(() -> out[0] != null);
        return out[0];
    }

    private String restore() {
        String[] out = new String[1];
        BackupHelper.restore(ctx, (ok, message) -> out[0] = message);
        await(() -> out[0] != null);
        return out[0];
    }
}
