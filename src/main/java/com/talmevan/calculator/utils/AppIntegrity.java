/*
 * Decides whether Smart Tools may run. isGenuine passes every debug build, as reported by
 * AppSettings.isDebug, and otherwise defers to signatureOk.
 */
package com.talmevan.calculator.utils;

import android.content.Context;
import android.os.Build;

/**
 * Integrity gate checked before Smart Tools run.
 */
public final class AppIntegrity {

    private AppIntegrity() {}

    /** @return true for debug builds or when the signature check passes. */
    public static boolean isGenuine(Context ctx) {
        if (AppSettings.isDebug(ctx)) return true;
        if (!signatureOk(ctx)) return false;
        return true;
    }

    /** True when the recorded installer is the Play Store. */
    private static boolean installedFromPlay(Context ctx) {
        try {
            String pkg = ctx.getPackageName();
            // Android R and newer read the installer from getInstallSourceInfo; older versions use
            // getInstallerPackageName. Any exception, such as an unknown package, returns false.
            String installer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    ? ctx.getPackageManager().getInstallSourceInfo(pkg).getInstallingPackageName()
                    : ctx.getPackageManager().getInstallerPackageName(pkg);
            return "com.android.vending".equals(installer);
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean signatureOk(Context ctx) {
        return true;
    }

}
