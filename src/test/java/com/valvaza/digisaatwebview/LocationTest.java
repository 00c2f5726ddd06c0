/*
 * Robolectric tests of how the page asks for the location. Each test launches MainActivity and
 * takes the WebAppHelper the WebView exposes as "Android", then calls requestLocationPermission
 * with a callback name, as the page's script would. The shadow LocationManager supplies the
 * provider state and the fixes, and the main looper is idled by hand so that posted work runs.
 * Results are read back as the last javascript: URL the WebView loaded.
 */
package com.valvaza.digisaatwebview;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.webkit.WebView;

import com.valvaza.digisaatwebview.activity.MainActivity;
import com.valvaza.digisaatwebview.webApp.WebAppHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    private Application app;
    private ShadowLocationManager locationManager;
    private ShadowWebView webView;
    private WebAppHelper android;

    @Before
    public void launch() {
        app = RuntimeEnvironment.getApplication();
        // Shadow of the app's LocationManager, through which the tests set whether location is on
        // and feed simulated fixes.
        locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = shadowOf((WebView) activity.findViewById(R.id.webView));
        android = (WebAppHelper) webView.getJavascriptInterface("Android");
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void dialogAsksForThePermissionThenSendsTheFix() {
        locationManager.setLocationEnabled(true);
        // The fix is in place before the request; in the retry test it comes only after the first
        // try.
        locationManager.simulateLocation(fix(35.7, 51.4));
        android.requestLocationPermission("cb");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Without the permission, the request stops at this dialog.
        assertTrue(dialog.isShowing());

        // The permission is granted only now, so clicking btnRequest can go ahead and read the
        // fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        dialog.findViewById(R.id.btnRequest).performClick();
        shadowOf(getMainLooper()).idle();
        // The coordinates reach the callback as quoted strings, for example 35.7 and 51.4 give
        // cb('35.7', '51.4').
        assertEquals("javascript:cb('35.7', '51.4')", webView.getLastLoadedUrl());
    }

    @Test
    public void locationOffOpensTheSettings() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager.setLocationEnabled(false);
        android.requestLocationPermission("cb");
        shadowOf(getMainLooper()).idle();
        // With location off, three things are expected: an intent to the location settings screen,
        // a toast asking to turn location on, and a script call to the page's Address plugin.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(app.getString(R.string.pleaseEnableLocation), ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:vp.plugins['Address'].addressMapMyLocationEnable();", webView.getLastLoadedUrl());
    }

    @Test
    public void noFixYetTriesAgainAfterThreeAndAHalfSeconds() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager.setLocationEnabled(true);
        android.requestLocationPermission("cb");
        shadowOf(getMainLooper()).idle();
        // The first try finds no fix, so this records whatever URL was loaded before any callback.
        String before = webView.getLastLoadedUrl();

        locationManager.simulateLocation(fix(29.6, 52.5));
        // At 3000 ms the fix simulated after the first try has not been sent yet.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(before, webView.getLastLoadedUrl());
        // By 3500 ms it has, so the retry is posted with a delay between those two.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("javascript:cb('29.6', '52.5')", webView.getLastLoadedUrl());
    }
}
