/*
 * Wraps two platform calls, building a NotificationChannel and starting a foreground service with
 * a type, in static methods.
 */
package com.talmevan.calculator;

import android.app.Notification;
import android.app.NotificationChannel;

import com.talmevan.calculator.smart.FloatingCalculatorService;

public final class ApiCompatHelper {

    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    /**
     * Uses the startForeground overload that takes a foreground service type, added in Android API
     * 29.
     */
    public static void startForeground(FloatingCalculatorService service, int notificationId, Notification notification, int foregroundServiceType) {
        service.startForeground(notificationId, notification, foregroundServiceType);
    }
}
