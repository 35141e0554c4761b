/*
 * Checks that PaymentWebActivity's WebView stays on allowed URLs and that its JavaScript bridge
 * completes a payment. open() passes the URL in EXTRA_URL and runs the full lifecycle; a starting
 * URL off the backend finishes the activity at once. The link test drives the WebViewClient
 * directly with hand-built requests. A false result means the WebView loads the page itself; true
 * means the activity intercepted it. The payment test uses a real Backend session and calls the
 * bridge's onPaid twice through reflection. It expects one toast, a delayed return to MainActivity
 * and a config that reports the new subscription.
 */
package com.talmevan.calculator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talmevan.calculator.MainActivity;
import com.talmevan.calculator.R;
import com.talmevan.calculator.TestSupport;
import com.talmevan.calculator.utils.ApiConfig;
import com.talmevan.calculator.utils.RemoteConfigHelper;
import com.talmevan.calculator.utils.Session;
import com.talmevan.stubs.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;

/** Job 14: the payment WebView keeps to the backend's checkout pages and bKash. */
@RunWith(RobolectricTestRunner.class)
public class PaymentWebActivityTest {

    /**
     * A backend checkout URL with a fixed token. The link tests start no Backend, so this URL only
     * drives the filtering.
     */
    private static final String CHECKOUT = ApiConfig.BASE_URL + "/checkout.php?plan_id=2&token=t";

    @Before
    public void setUp() {
        TestSupport.resetStatics();
    }

    private static PaymentWebActivity open(String url) {
        return Robolectric.buildActivity(PaymentWebActivity.class,
                new Intent().putExtra(PaymentWebActivity.EXTRA_URL, url)).setup().get();
    }

    @Test
    public void urlOffTheBackendClosesAtOnce() {
        // The host is not the backend's, so the activity is expected to be finishing as soon as
        // setup returns.
        assertTrue(open("https://evil.example/checkout.php?plan_id=2").isFinishing());
    }

    @Test
    public void onlyCheckoutPagesAndBkashLoad() {
        PaymentWebActivity a = open(CHECKOUT);
        WebView web = a.findViewById(R.id.web);
        assertFalse(a.isFinishing());
        // An allowed starting URL is loaded exactly as given, query string included.
        assertEquals(CHECKOUT, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();

        // Returning false lets the WebView follow the link itself; the backend's result and
        // callback pages and the payment provider's hosts are all expected to pass.
        assertFalse(client.shouldOverrideUrlLoading(web, request(ApiConfig.BASE_URL + "/pay_result.php?id=2")));
        assertFalse(client.shouldOverrideUrlLoading(web, request(ApiConfig.BASE_URL + "/bkash_callback.php?status=success")));
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://sandbox.payment.bkash.com/?paymentId=1")));
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://bka.sh/pay")));
        // An unknown host is swallowed (true) but, unlike the next case, leaves the screen open.
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://evil.example/checkout.php")));
        assertFalse(a.isFinishing());

        // A backend page outside the payment flow is intercepted too, and this one also finishes
        // the activity.
        assertTrue(client.shouldOverrideUrlLoading(web, request(ApiConfig.BASE_URL + "/account.php")));
        assertTrue(a.isFinishing());
    }

    @Test
    public void afterPaymentOnPaidToastsOnceAndReturnsToCalculatorWithSubscription() throws Exception {
        Backend backend = Backend.start();
        String token = backend.session("pay@example.com");
        Session.get(RuntimeEnvironment.getApplication()).save(token, "pay@example.com");
        String checkout = ApiConfig.BASE_URL + "/checkout.php?plan_id=2&token=" + token;
        PaymentWebActivity a = open(checkout);
        // Loading the checkout with this session creates the payment on the backend, which
        // markPaid then settles, so the later config refresh reports a subscription.
        Backend.load(checkout);
        backend.markPaid("pay@example.com");

        WebView web = a.findViewById(R.id.web);
        // The bridge is registered under the name AppBridge. onPaid is found by reflection on the
        // registered object, and setAccessible lets it be called even when its class is not
        // public.
        Object bridge = shadowOf(web).getJavascriptInterface("AppBridge");
        Method onPaid = bridge.getClass().getMethod("onPaid");
        onPaid.setAccessible(true);
        onPaid.invoke(bridge);
        // A second call must not toast again or start a second return; the count of 1 below pins
        // this.
        onPaid.invoke(bridge);
        // The toast is shown through the main looper, so the looper has to run before the count is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Subscription activated!", ShadowToast.getTextOfLatestToast());

        // The return is expected exactly 2000 ms after onPaid: nothing has started at 1900 ms, and
        // the launch appears after the remaining 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TOP with SINGLE_TOP brings back the existing MainActivity instead of stacking a
        // new one on top of the payment screen.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, next.getFlags());
        assertTrue(a.isFinishing());

        // The config refresh answers asynchronously, so the test waits until the latest config
        // reports a subscription before reading its plan name; plan 2 reads as Yearly.
        SubscriptionActivityTest.await(() -> RemoteConfigHelper.latest(a).isSubscribedNow());
        assertEquals("Yearly", RemoteConfigHelper.latest(a).planName);
    }

    /**
     * Builds a main-frame GET request with a gesture, so shouldOverrideUrlLoading can be called
     * without a real navigation.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
