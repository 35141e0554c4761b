/*
 * Signs the user in with a Google ID token from Credential Manager, sends it with device details
 * to the auth endpoint, and saves the returned token and email in the session. On API 34+, prewarm
 * prepares a credential request ahead of time and keeps the handle in static fields for two
 * minutes. signIn takes that handle once, tries it first, and falls back to a normal request if
 * the handle is stale, missing, throws, or fails for any reason other than cancellation. A spinner
 * dialog covers the whole flow, and each path that reports to the Callback dismisses it first.
 */
package com.talmevan.calculator.auth;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PrepareGetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.talmevan.calculator.utils.ApiClient;
import com.talmevan.calculator.utils.ApiConfig;
import com.talmevan.calculator.utils.Session;

import org.json.JSONObject;

/**
 * Static-only utility; the private constructor blocks instances.
 */
public final class GoogleAuth {

    public interface Callback {
        void onSuccess(String email);
        void onError(String message);
    }

    /**
     * 2 × 60 × 1000 = 120,000 ms. It is compared against elapsedRealtime, so wall-clock changes do
     * not affect it.
     */
    private static final long PREPARED_TTL_MS = 2 * 60 * 1000L;

    /**
     * Shared across activities. It is null when nothing has been prepared or after signIn has
     * taken the handle.
     */
    private static PrepareGetCredentialResponse.PendingGetCredentialHandle prepared;
    private static long preparedAt;
    /**
     * Blocks overlapping prepare calls. Both callbacks and the catch block clear it, so a later
     * prewarm can run again.
     */
    private static boolean preparing;

    private GoogleAuth() {}

    /**
     * Builds a new request on each call. Unfiltered accounts means any Google account on the
     * device is offered, and with auto-select off the user picks one every time.
     */
    private static GetCredentialRequest buildRequest() {
        GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
                .setFilterByAuthorizedAccounts(false)
                .setServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .setAutoSelectEnabled(false)
                .build();
        return new GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOption)
                .build();
    }

    // credential request മുൻകൂട്ടി തയ്യാറാക്കുന്നു; signIn ൽ handle TTL ഉള്ളിലാണെങ്കിൽ ഉപയോഗിക്കും.
    public static void prewarm(Activity activity) {
        // prepareGetCredentialAsync needs API 34 (UPSIDE_DOWN_CAKE), so older devices always use
        // the normal path in signIn.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return;   // API 34+ ൽ മാത്രം
        if (preparing) return;
        if (Session.get(activity).isLoggedIn()) return;                // ഇതിനകം login, യാതൊരു ആവശ്യവുമില്ല
        // Example: a handle prepared 90,000 ms ago is still under 120,000, so no new prepare
        // starts. At 120,000 ms or more, a fresh one is prepared.
        if (prepared != null && (SystemClock.elapsedRealtime() - preparedAt) < PREPARED_TTL_MS) {
            return;                                                    // ഇതിനകം ready + not stale
        }
        preparing = true;
        try {
            CredentialManager credentialManager = CredentialManager.create(activity.getApplicationContext());
            CancellationSignal cancel = new CancellationSignal();
            credentialManager.prepareGetCredentialAsync(
                    buildRequest(),
                    cancel,
                    ContextCompat.getMainExecutor(activity),
                    new CredentialManagerCallback<PrepareGetCredentialResponse, GetCredentialException>() {
                        @Override
                        public void onResult(PrepareGetCredentialResponse response) {
                            preparing = false;
                            prepared = response.getPendingGetCredentialHandle();
                            // The TTL counts from when the prepare finished, not from when it
                            // started.
                            preparedAt = SystemClock.elapsedRealtime();
                        }

                        @Override
                        public void onError(GetCredentialException e) {
                            preparing = false;
                            prepared = null;
                        }
                    });
        } catch (Throwable t) {
            preparing = false;
            prepared = null;
        }
    }

    public static void signIn(final Activity activity, final Callback callback) {
        // The dialog appears before any credential work and stays open until a result path
        // dismisses it.
        final Loading loading = Loading.show(activity,
                "Google \u0985\u09cd\u09af\u09be\u0995\u09be\u0989\u09a8\u09cd\u099f \u0996\u09cb\u09b2\u09be \u09b9\u099a\u09cd\u099b\u09c7\u2026");

        final CredentialManager credentialManager = CredentialManager.create(activity);
        final CredentialManagerCallback<GetCredentialResponse, GetCredentialException> normalCallback =
                handler(activity, callback, loading, null);

        // The handle is copied locally and the static is cleared, so a handle is used at most
        // once. A stale handle is also dropped here.
        PrepareGetCredentialResponse.PendingGetCredentialHandle localPrepared = prepared;
        boolean usePrepared = localPrepared != null
                && (SystemClock.elapsedRealtime() - preparedAt) < PREPARED_TTL_MS;
        prepared = null;

        // The version is checked again because the overload that accepts a prepared handle exists
        // only on API 34+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && usePrepared) {
            try {
                credentialManager.getCredentialAsync(
                        activity,
                        localPrepared,
                        new CancellationSignal(),
                        ContextCompat.getMainExecutor(activity),
                        handler(activity, callback, loading,
                                () -> requestNormally(activity, credentialManager, normalCallback)));
                // Skips the normal path. If the call throws instead, control falls through to
                // requestNormally below.
                return;
            } catch (Throwable ignored) {
                // prepared handle rejected → normal path
            }
        }

        requestNormally(activity, credentialManager, normalCallback);
    }

    private static void requestNormally(Activity activity,
                                        CredentialManager credentialManager,
                                        CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        credentialManager.getCredentialAsync(
                activity,
                buildRequest(),
                new CancellationSignal(),
                ContextCompat.getMainExecutor(activity),
                callback);
    }

    private static CredentialManagerCallback<GetCredentialResponse, GetCredentialException> handler(
            final Activity activity, final Callback callback, final Loading loading, final Runnable retry) {

        return new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
            @Override
            public void onResult(GetCredentialResponse response) {
                Credential credential = response.getCredential();
                // Only a Google ID token credential is accepted. Any other credential type ends
                // the flow with "Unsupported sign-in method."
                if (!(credential instanceof CustomCredential)
                        || !GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
                        .equals(credential.getType())) {
                    loading.dismiss();
                    callback.onError("Unsupported sign-in method.");
                    return;
                }
                try {
                    // createFrom parses the credential bundle. A malformed bundle throws, and the
                    // catch below reports it.
                    GoogleIdTokenCredential google = GoogleIdTokenCredential.createFrom(credential.getData());
                    String idToken = google.getIdToken();
                    // The same dialog stays open and only its text changes while the server call
                    // runs.
                    loading.setText("\u09b8\u09be\u0987\u09a8 \u0987\u09a8 \u09b9\u099a\u09cd\u099b\u09c7\u2026");
                    sendToServer(activity, idToken, callback, loading);
                } catch (Exception e) {
                    loading.dismiss();
                    callback.onError("Google sign-in failed. Please try again.");
                }
            }

            @Override
            public void onError(GetCredentialException e) {
                // Cancellation ends the flow even on the fast path, so the user is not prompted a
                // second time.
                if (e instanceof GetCredentialCancellationException) {
                    loading.dismiss();
                    callback.onError("Sign-in canceled.");
                } else if (retry != null) {
                    // fast-path fail → loading നിർത്താതെ normal path
                    retry.run();
                } else {
                    loading.dismiss();
                    callback.onError("Could not sign in. Make sure a Google account is added on this phone.");
                }
            }
        };
    }

    private static void sendToServer(final Activity activity, String idToken,
                                     final Callback callback, final Loading loading) {
        JSONObject data = new JSONObject();
        try {
            data.put("id_token", idToken);
            // The device id comes from Session and the name from the build's manufacturer and
            // model. The server's device rules below depend on these values.
            data.put("device_id", Session.get(activity).deviceId());
            data.put("device_name", Build.MANUFACTURER + " " + Build.MODEL);
        } catch (Exception e) {
            loading.dismiss();
            callback.onError("Unexpected error.");
            return;
        }

        ApiClient.call(activity, "POST", ApiConfig.AUTH_URL, data, result -> {
            // The dialog is dismissed before any outcome is reported.
            loading.dismiss();
            // Success needs both an ok result and a JSON success flag of true. A missing email
            // becomes an empty string, and a missing token is saved as whatever optString returns.
            if (result.ok() && result.json.optBoolean("success")) {
                String email = result.json.optString("email", "");
                Session.get(activity).save(result.json.optString("token"), email);
                callback.onSuccess(email);
                return;
            }
            // Network failures are checked before server error codes, so they get their own
            // message.
            if (result.networkError) {
                callback.onError("No internet connection.");
                return;
            }
            // Maps known server error codes to messages. Any other code falls to the generic
            // message.
            switch (result.errorCode()) {
                case "banned":
                    callback.onError("This account has been blocked.");
                    break;
                case "device_in_use":
                    callback.onError("Another account is already used on this phone. Only one account per device is allowed.");
                    break;
                case "account_on_other_device":
                    callback.onError("This account is already used on another device.");
                    break;
                default:
                    callback.onError("Sign-in failed. Please try again.");
            }
        });
    }

    // ---- App-styled loading dialog (spinner + text) ----
    private static final class Loading {
        private final Dialog dialog;
        private final TextView text;

        /**
         * Instances are created only through show.
         */
        private Loading(Dialog dialog, TextView text) {
            this.dialog = dialog;
            this.text = text;
        }

        static Loading show(Activity activity, String message) {
            // Sizes are dp times density. Example: at density 2.0, the padding is 40, 40, 52, 40
            // px, the corner radius 36 px, and the spinner 60 px square.
            float dp = activity.getResources().getDisplayMetrics().density;

            LinearLayout card = new LinearLayout(activity);
            card.setOrientation(LinearLayout.HORIZONTAL);
            card.setGravity(Gravity.CENTER_VERTICAL);
            card.setPadding((int) (20 * dp), (int) (20 * dp), (int) (26 * dp), (int) (20 * dp));

            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xFFFFFFFF);
            bg.setCornerRadius(18 * dp);
            card.setBackground(bg);

            int size = (int) (30 * dp);
            card.addView(new ProgressBar(activity), new LinearLayout.LayoutParams(size, size));

            TextView text = new TextView(activity);
            text.setText(message);
            text.setTextColor(0xFF1E2636);
            text.setTextSize(15);
            LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tp.leftMargin = (int) (14 * dp);
            card.addView(text, tp);

            Dialog d = new Dialog(activity);
            d.setContentView(card);
            // Back cancels the dialog but a touch outside does not. Cancelling only hides the
            // dialog; sign-in continues, and the later dismiss finds it not showing.
            d.setCancelable(true);
            d.setCanceledOnTouchOutside(false);
            if (d.getWindow() != null) {
                // A transparent window lets only the rounded card show, over a light dim.
                d.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
                d.getWindow().setDimAmount(0.25f);   // ലൈറ്റ് ഡിം
            }
            try {
                // The dialog is not shown for a finishing activity, and show errors are swallowed.
                // A Loading is still returned, so callers can call setText and dismiss without
                // checks.
                if (!activity.isFinishing()) d.show();
            } catch (Exception ignored) {}
            return new Loading(d, text);
        }

        void setText(String message) { text.setText(message); }

        void dismiss() {
            // The isShowing check makes repeated dismisses, or a dismiss on a dialog that was
            // never shown, do nothing.
            try { if (dialog.isShowing()) dialog.dismiss(); } catch (Exception ignored) {}
        }
    }
}
