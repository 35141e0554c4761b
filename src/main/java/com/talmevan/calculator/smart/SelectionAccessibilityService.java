package com.talmevan.calculator.smart;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Tap-to-add: while a floating calculator window is open, the amount in the item the user taps
 * in another app is added to it. Password fields, text-input boxes and this app's own windows
 * are ignored. The home screen coming to the front collapses the windows.
 */
public class SelectionAccessibilityService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent e) {
        if (e.getPackageName() == null) return;
        String pkg = e.getPackageName().toString();
        if (e.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            if (pkg.equals(homePackage())) FloatingCalculatorService.onHomeScreen();
            return;
        }
        if (e.getEventType() != AccessibilityEvent.TYPE_VIEW_CLICKED
                || !FloatingCalculatorService.isTapAddOn()
                || pkg.equals(getPackageName()) || e.isPassword()
                || String.valueOf(e.getClassName()).contains("EditText")) return;
        AccessibilityNodeInfo n = e.getSource();
        if (n != null && (n.isPassword() || n.isEditable())) return;
        String amount = AmountExtractor.lastAmount(tappedText(e, n));
        if (amount != null) FloatingCalculatorService.deliverTap(amount);
        else FloatingCalculatorService.showHint("No amount in what you tapped");
    }

    @Override
    public void onInterrupt() {}

    /** The event's text, else the tapped node's text, else a content description. */
    private static String tappedText(AccessibilityEvent e, AccessibilityNodeInfo n) {
        StringBuilder sb = new StringBuilder();
        for (CharSequence t : e.getText()) if (t != null) sb.append(t).append(' ');
        if (sb.length() == 0 && n != null && n.getText() != null) sb.append(n.getText());
        if (sb.length() == 0 && e.getContentDescription() != null) sb.append(e.getContentDescription());
        if (sb.length() == 0 && n != null && n.getContentDescription() != null) sb.append(n.getContentDescription());
        return sb.toString();
    }

    /** Package of the default home (launcher) app, or null. */
    private String homePackage() {
        ResolveInfo ri = getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME),
                PackageManager.MATCH_DEFAULT_ONLY);
        return ri == null || ri.activityInfo == null ? null : ri.activityInfo.packageName;
    }
}
