package com.talmevan.calculator;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Robolectric keeps one class loader for the run, so the app's process-wide statics outlive a
 * test's application: each test clears them first.
 */
public final class TestSupport {

    private TestSupport() {}

    public static void resetStatics() {
        clear("com.talmevan.calculator.utils.Session", "instance");
        clear("com.talmevan.calculator.utils.RemoteConfigHelper", "latest");
        // AppCompat's night mode and its set of live activities (an earlier test's activities,
        // recreated on a night-mode change) are process-wide too.
        try {
            Field mode = AppCompatDelegate.class.getDeclaredField("sDefaultNightMode");
            mode.setAccessible(true);
            mode.setInt(null, AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
            Field live = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
            live.setAccessible(true);
            ((java.util.Collection<?>) live.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void clear(String className, String field) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until done holds (the app's network replies come from other threads), 5 s at most. */
    public static void await(BooleanSupplier done) {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }
}
