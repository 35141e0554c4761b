package com.talmevan.calculator;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
