package com.talmevan.calculator;

import java.lang.reflect.Field;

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
}
