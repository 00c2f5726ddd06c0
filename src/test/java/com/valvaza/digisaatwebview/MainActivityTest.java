/*
 * Robolectric tests of MainActivity's WebView shell. They cover what it loads, how its
 * WebViewClient handles links, finished pages and load errors, pull-to-refresh, the back key,
 * message bars, and SMS codes handed to the page. Each test starts from the activity built in
 * launch and calls the client's callbacks directly with requests made by request. The tests then
 * check views, the shadow WebView's loaded URLs and the intents the app started. The page's side
 * is played by calling methods of the "Android" JavaScript interface.
 */
package com.valvaza.digisaatwebview;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.valvaza.digisaatwebview.activity.MainActivity;
import com.valvaza.digisaatwebview.activity.NoInternetActivity;
import com.valvaza.digisaatwebview.config.AppConfig;
import com.valvaza.digisaatwebview.webApp.WebAppHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private WebView webView;
    private ShadowWebView shadowWebView;
    /**
     * The object registered under the name "Android", which the page's scripts would call.
     */
    private WebAppHelper android;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webView);
        shadowWebView = shadowOf(webView);
        android = (WebAppHelper) shadowWebView.getJavascriptInterface("Android");
    }

    /**
     * Builds a WebResourceRequest with a dynamic proxy. Every method that returns boolean gives
     * mainFrame, so isForMainFrame, isRedirect and hasGesture all match it, and every other method
     * gives the parsed Uri, which covers getUrl. A method with a different return type, such as
     * getMethod, would get a Uri and throw ClassCastException.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(MainActivityTest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? (Object) mainFrame : Uri.parse(url));
    }

    /**
     * Main-frame by default, like a link followed inside the page.
     */
    private static WebResourceRequest request(String url) {
        return request(url, true);
    }

    /**
     * Drags down on the pull-to-refresh layout from y 10 to y 400 (390 px) and lets go, with event
     * times 50 ms apart. The events go straight to the layout, so its own touch tracking decides
     * whether this counts as a pull.
     */
    private void pullDown() {
        View layout = activity.findViewById(R.id.pull_to_refresh);
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    @Test
    public void opensTheShopWithTheAndroidInterface() {
        // On launch the activity loads AppConfig.SERVER itself, with JavaScript and DOM storage
        // on, and the loading cover stays visible until the first page finishes.
        assertEquals(AppConfig.SERVER, shadowWebView.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertNotNull(android);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lytLoading).getVisibility());

        // Calling the client's callback directly plays the part of the WebView finishing the page.
        shadowWebView.getWebViewClient().onPageFinished(webView, AppConfig.SERVER);
        assertEquals(View.GONE, activity.findViewById(R.id.lytLoading).getVisibility());
    }

    @Test
    public void logoShowsTheShopsGif() throws Exception {
        // Starts the local ShopServer first so that the activity built next can fetch the logo
        // from it. The GIF arrives asynchronously, hence idleUntil rather than a single idle.
        TestSupport.shop();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView logo = activity.findViewById(R.id.imgLogo);
        TestSupport.idleUntil(() -> logo.getDrawable() instanceof GifDrawable);
    }

    @Test
    public void pullReloadsThePageThatLastFinished() {
        // Index 1 is the spinner the layout adds after inflation, above the WebView at index 0.
        View spinner = ((ViewGroup) activity.findViewById(R.id.pull_to_refresh)).getChildAt(1);
        String page = AppConfig.SERVER + "cart";
        // the first link goes under the loading cover, the next under the spinner
        assertFalse(shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView, request(AppConfig.SERVER + "fa")));
        // False leaves the same-site link to the WebView instead of the app taking it over.
        assertFalse(shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView, request(page)));
        assertEquals(View.VISIBLE, spinner.getVisibility());
        shadowWebView.getWebViewClient().onPageFinished(webView, page);
        assertEquals(View.GONE, spinner.getVisibility());
        // Finishing a page reloads nothing, so the last loaded URL is still the one loaded at
        // launch.
        assertEquals(AppConfig.SERVER, shadowWebView.getLastLoadedUrl());

        pullDown();
        // The pull reloads the cart page that finished last, not the launch URL, and the spinner
        // shows until the next finish.
        assertEquals(page, shadowWebView.getLastLoadedUrl());
        assertEquals(View.VISIBLE, spinner.getVisibility());

        // a link to another site opens outside the app
        assertTrue(shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView, request("https://other.example/x")));
        // The true return above means the app took the link, and the ACTION_VIEW intent carries
        // the URL unchanged.
        Intent outside = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://other.example/x", outside.getDataString());
    }

    @Test
    public void backHidesTheMessageBarThenGoesBackInHistory() {
        // With history available, the first back only dismisses the error bar just shown. The
        // one-second idle lets its hide run, and neither goBack nor finishing happens.
        shadowWebView.setCanGoBack(true);
        android.notificationError("Sold out");
        activity.onBackPressed();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, shadowWebView.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // With the bar gone, back now steps back once in the WebView.
        activity.onBackPressed();
        assertEquals(1, shadowWebView.getGoBackInvocations());

        shadowWebView.setCanGoBack(false);
        // With no history left, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noInternetScreenLeadsBackToTheShop() {
        Application app = RuntimeEnvironment.getApplication();
        // An error shaped like the one the WebView reports when a host can't be resolved.
        WebResourceError notResolved = new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
        // a picture from a host that isn't found leaves the page as it is
        shadowWebView.getWebViewClient().onReceivedError(webView, request("https://cdn.example/a.png", false), notResolved);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // The same error on the main frame starts NoInternetActivity and finishes this activity.
        shadowWebView.getWebViewClient().onReceivedError(webView, request(AppConfig.SERVER), notResolved);
        assertEquals(NoInternetActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        NoInternetActivity noInternet = Robolectric.buildActivity(NoInternetActivity.class).setup().get();
        // The retry button there starts MainActivity again.
        noInternet.findViewById(R.id.btnToSplashScreen).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    // The bar that shows msg, once the main looper has run its show and any hide before it
    private void assertBar(String msg, int colour) {
        // The idle lets the delayed show and hide run, so the new text is in the view tree before
        // it is searched for.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, msg, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first match, so each message text should appear only once on screen.
        TextView text = (TextView) found.get(0);
        // The bar is taken to be two levels above its text, and its ColorDrawable background holds
        // the colour.
        View bar = (View) text.getParent().getParent();
        assertEquals(ContextCompat.getColor(activity, colour), ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals(ContextCompat.getColor(activity, R.color.colorWhite), text.getCurrentTextColor());
        // Only the horizontal part of the gravity is compared, so a vertical setting on the text
        // doesn't matter.
        assertEquals(Gravity.CENTER_HORIZONTAL, text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void messageBarsInTheirColoursFromThePageAndTheScreen() {
        // Each assertBar idles before checking, so every bar is checked before the next one is
        // asked for.
        android.notificationSuccess("Saved");
        assertBar("Saved", R.color.colorSuccess);
        android.notificationError("Failed");
        assertBar("Failed", R.color.colorError);
        android.notificationWarning("Careful");
        assertBar("Careful", R.color.colorWarning);

        // The activity's own methods, including notification with a chosen colour resource, draw
        // the same kind of bar as the page's calls.
        activity.notificationSuccess("Paid");
        assertBar("Paid", R.color.colorSuccess);
        activity.notification("Note", R.color.colorWarning);
        assertBar("Note", R.color.colorWarning);
        activity.notificationError("Refused");
        assertBar("Refused", R.color.colorError);
    }

    @Test
    public void smsCodeGoesToThePageWhileWaiting() {
        Application app = RuntimeEnvironment.getApplication();
        // Starting the wait with callback name cb routes the next SMS code to javascript:cb(...).
        android.waitSmsEnable("cb");
        app.sendBroadcast(TestSupport.sms("SHOP", "Your code: 482913"));
        shadowOf(getMainLooper()).idle();
        // The page gets just the digits: "Your code: 482913" gives cb('482913').
        assertEquals("javascript:cb('482913')", shadowWebView.getLastLoadedUrl());

        // After waitSmsDisable a second SMS changes nothing, and the last URL still carries the
        // first code.
        android.waitSmsDisable();
        app.sendBroadcast(TestSupport.sms("SHOP", "Your code: 777777"));
        shadowOf(getMainLooper()).idle();
        assertEquals("javascript:cb('482913')", shadowWebView.getLastLoadedUrl());
    }
}
