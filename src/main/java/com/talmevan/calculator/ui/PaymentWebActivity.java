/*
 * Shows a payment checkout page in a WebView and steers every navigation it attempts. onCreate
 * accepts only a URL under ApiConfig.BASE_URL, then configures the WebView, cookies, progress bar
 * and a JavaScript bridge. handle decides for each navigation whether the page loads in place, the
 * screen closes, the load is blocked, or the link is handed to another app. Page scripts call the
 * bridge's onPaid or close, and both end in goCalculator, which returns to MainActivity.
 */
package com.talmevan.calculator.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.talmevan.calculator.MainActivity;
import com.talmevan.calculator.R;
import com.talmevan.calculator.utils.ApiConfig;
import com.talmevan.calculator.utils.RemoteConfigHelper;

public class PaymentWebActivity extends AppCompatActivity {

    public static final String EXTRA_URL = "url";

    private WebView web;
    private ProgressBar progress;
    private String ownHost = "";
    /**
     * Guards onPaid so the toast and delayed navigation happen only once, even if the page reports
     * payment several times.
     */
    private boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_web);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Payment");
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.getNavigationIcon().setTint(0xFF00838F);
        toolbar.setNavigationOnClickListener(v -> finish());

        web = findViewById(R.id.web);
        progress = findViewById(R.id.progress);

        String url = getIntent().getStringExtra(EXTRA_URL);
        // The trailing slash requires the URL to lie under the base URL's path. Rejected URLs
        // finish the screen before the WebView is configured or loaded.
        if (url == null || !url.startsWith(ApiConfig.BASE_URL + "/")) {
            finish();
            return;
        }
        // Compared in handle against each navigation's lowercased host.
        ownHost = Uri.parse(ApiConfig.BASE_URL).getHost();

        WebSettings s = web.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setAllowFileAccess(false);
        s.setAllowContentAccess(false);
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        cm.setAcceptThirdPartyCookies(web, true);

        // Makes Bridge's annotated methods callable from page scripts under the name AppBridge.
        web.addJavascriptInterface(new Bridge(), "AppBridge");
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int p) {
                progress.setProgress(p);
                progress.setVisibility(p < 100 ? View.VISIBLE : View.GONE);
            }
        });
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest req) {
                // Returning true cancels the WebView's own load of that URL.
                return handle(req.getUrl());
            }
        });
        web.loadUrl(url);
    }

    /**
     * A return of false lets the WebView load the URL. True means the load is suppressed and
     * handle has dealt with it itself.
     */
    private boolean handle(Uri uri) {
        String scheme = uri.getScheme() == null ? "" : uri.getScheme();
        String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase();

        if (scheme.equals("http") || scheme.equals("https")) {
            // Own checkout and result pages stay in the WebView; any other own page closes it.
            if (host.equals(ownHost)) {
                String path = uri.getPath() == null ? "" : uri.getPath();
                // Only the three checkout, result and callback paths keep the WebView on an
                // own-host page; any other own-host path closes the screen.
                if (path.endsWith("/checkout.php") || path.endsWith("/pay_result.php")
                        || path.endsWith("/bkash_callback.php")) return false;
                finish();
                return true;
            }
            // bKash pages stay in the WebView.
            if (host.equals("bka.sh") || host.endsWith(".bka.sh")
                    || host.equals("bkash.com") || host.endsWith(".bkash.com")) return false;
            return true; // Any other web page is blocked.
        }

        try {
            Intent intent;
            if (scheme.equals("intent")) {
                // intent: URIs are parsed into a full Intent; any other non-web scheme becomes a
                // plain view intent.
                intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, uri);
            }
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // The BROWSABLE category is required, and the explicit component and selector are
            // cleared, so the target app is resolved only from the action and data. A failure such
            // as no matching app is ignored, and the load is still suppressed.
            intent.setComponent(null);
            intent.setSelector(null);
            startActivity(intent);
        } catch (Exception ignored) {}
        return true;
    }

    private void goCalculator() {
        // Starts a remote config fetch, with its result ignored here.
        RemoteConfigHelper.fetch(getApplicationContext(), (cfg, fresh) -> { });
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity in the task and closes the
        // activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (web != null) {
            // The bridge is removed before destroy so page scripts can no longer reach it. The
            // null check covers onCreate finishing before web was assigned.
            web.removeJavascriptInterface("AppBridge");
            web.destroy();
        }
        super.onDestroy();
    }

    /**
     * Bridge methods run on a WebView background thread, so each hands its work to the UI thread.
     */
    private class Bridge {
        @JavascriptInterface
        public void onPaid() {
            runOnUiThread(() -> {
                if (done) return;
                done = true;
                Toast.makeText(PaymentWebActivity.this,
                        "Subscription activated!", Toast.LENGTH_LONG).show();
                // Waits two seconds so the toast can be read before leaving.
                web.postDelayed(PaymentWebActivity.this::goCalculator, 2000);
            });
        }

        @JavascriptInterface
        public void close() {
            // Unlike onPaid, close is not guarded by done and navigates immediately.
            runOnUiThread(PaymentWebActivity.this::goCalculator);
        }
    }
}
