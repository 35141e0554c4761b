/*
 * Stand-in for the phone's Google account service behind android.credentials.CredentialManager
 * (under Robolectric the framework service never answers). getCredential answers with a Google
 * ID token credential for the Google account added on the device (AccountManager, type
 * "com.google"), or with the no-credential error when there is none. Registered through
 * shadows= in src/test/resources/robolectric.properties.
 */
package com.talmevan.stubs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.credentials.Credential;
import android.credentials.CredentialManager;
import android.credentials.GetCredentialException;
import android.credentials.GetCredentialRequest;
import android.credentials.GetCredentialResponse;
import android.credentials.PrepareGetCredentialResponse;
import android.os.CancellationSignal;
import android.os.OutcomeReceiver;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.Base64;
import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static java.nio.charset.StandardCharsets.UTF_8;

@Implements(value = CredentialManager.class, minSdk = 34)
public class ShadowCredentialManager {

    @Implementation
    protected void getCredential(Context context, GetCredentialRequest request, CancellationSignal cancel,
            Executor executor, OutcomeReceiver<GetCredentialResponse, GetCredentialException> callback) {
        // Unlike the framework, which shows a selector and honours the request and cancel signal,
        // this stub ignores both and takes the first Google account.
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        if (accounts.length == 0) {
            executor.execute(() -> callback.onError(new GetCredentialException(
                    GetCredentialException.TYPE_NO_CREDENTIAL, "No Google account on this device.")));
            return;
        }
        String email = accounts[0].name;
        GoogleIdTokenCredential google = new GoogleIdTokenCredential.Builder()
                .setId(email).setIdToken(idToken(email)).build();
        Credential credential = new Credential(google.getType(), google.getData());
        executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
    }

    /** No prepared requests: sign-in takes the normal path. */
    @Implementation
    protected void prepareGetCredential(GetCredentialRequest request, CancellationSignal cancel, Executor executor,
            OutcomeReceiver<PrepareGetCredentialResponse, GetCredentialException> callback) {
        // The framework returns a prepared response here, but this stub always fails with the
        // no-credential error.
        executor.execute(() -> callback.onError(new GetCredentialException(
                GetCredentialException.TYPE_NO_CREDENTIAL, "Prepared requests are not supported.")));
    }

    /** header.payload.signature, base64url; the payload names the account. */
    private static String idToken(String email) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String header = b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(UTF_8));
        String payload = b64.encodeToString(("{\"iss\":\"accounts.google.com\",\"email\":\"" + email
                + "\",\"email_verified\":true}").getBytes(UTF_8));
        // Real Google ID tokens are signed by Google, but this one is not.
        return header + "." + payload + "." + b64.encodeToString("unsigned".getBytes(UTF_8));
    }
}
