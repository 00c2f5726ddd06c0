/*
 * Bridge whose @JavascriptInterface methods let the page show coloured snack bar messages, switch
 * SMS code waiting on MainActivity, and get the device location. A location request first secures
 * fine location permission, through an explanatory dialog and Dexter. It then polls until a fix
 * exists and runs the page-supplied callback name with latitude and longitude as JavaScript.
 */
package com.valvaza.digisaatwebview.webApp;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.valvaza.digisaatwebview.R;
import com.valvaza.digisaatwebview.activity.MainActivity;
import com.valvaza.digisaatwebview.helper.CustomSnackBar;
import com.valvaza.digisaatwebview.helper.GPSTracker;

import mehdi.sakout.fancybuttons.FancyButton;

public class WebAppHelper {
    public static final String TAG = "DBG:" + WebAppHelper.class.getSimpleName();
    Context context;
    CustomSnackBar customSnackBar;
    WebView webView;
    MainActivity mainActivity;
    GPSTracker gpsTracker;
    Intent smsLoginServiceIntent;

    public WebAppHelper(Context context, CustomSnackBar customSnackBar, WebView webView, MainActivity mainActivity) {
        this.context = context;
        this.customSnackBar = customSnackBar;
        this.webView = webView;
        this.mainActivity = mainActivity;
    }

    @JavascriptInterface
    public void notificationSuccess(String txt) {
        customSnackBar.setMsg(txt);
        customSnackBar.setColorID(R.color.colorSuccess);
        customSnackBar.create();
        customSnackBar.show();
    }

    @JavascriptInterface
    public void notificationError(String txt) {
        customSnackBar.setMsg(txt);
        // No colour is set here, unlike the success and warning variants, so the shared snack bar
        // keeps whichever colour it last held.
        customSnackBar.create();
        customSnackBar.show();
    }

    @JavascriptInterface
    public void notificationWarning(String txt) {
        customSnackBar.setMsg(txt);
        customSnackBar.setColorID(R.color.colorWarning);
        customSnackBar.create();
        customSnackBar.show();
    }

    @JavascriptInterface
    public void waitSmsEnable(String callBack) {
        // Passes the page's callback name through unchanged; starting and later stopping the
        // receiver are both done by MainActivity.
        mainActivity.startSmsReceiver(callBack);
    }

    @JavascriptInterface
    public void waitSmsDisable() {
        mainActivity.stopSmsReceiver();
    }

    @JavascriptInterface
    public void requestLocationPermission(final String callBack) {
        checkLocationPermission(callBack);
    }

    private void checkLocationPermission(final String callBack) {
        // Runtime permission checks apply from API 23. Older versions grant the permission at
        // install, so the flow goes straight to the location check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            final Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.dialog_permision);
            dialog.setCancelable(true);
            FancyButton btnRequest = dialog.findViewById(R.id.btnRequest);
            btnRequest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionListener permissionListener = new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            checkLocationEnabled(callBack);
                        }

                        // Denial does nothing, so the page's callback is never invoked.
                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {

                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            // Continuing lets the system prompt appear even when a rationale is
                            // due, since the dialog above has already explained the request.
                            token.continuePermissionRequest();
                        }
                    };

                    Dexter.withContext(context)
                            .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                            .withListener(permissionListener)
                            .check();
                    // The dialog closes once the request starts. Cancelling it without pressing
                    // the button leaves the callback uncalled.
                    dialog.dismiss();
                }
            });
            dialog.show();

        } else {
            checkLocationEnabled(callBack);
        }
    }

    private void checkLocationEnabled(final String callBack) {
        // A new GPSTracker is created on every check, including each retry.
        gpsTracker = new GPSTracker(context);
        if (!gpsTracker.canGetLocation()) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            context.startActivity(intent);
            Toast.makeText(context, R.string.pleaseEnableLocation, Toast.LENGTH_LONG).show();
            // JavascriptInterface methods are invoked on a background thread, while loadUrl must
            // run on the WebView's UI thread, hence the post.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // After the settings screen opens, the page's Address plugin is called instead
                    // of the callback.
                    webView.loadUrl("javascript:vp.plugins['Address'].addressMapMyLocationEnable();");
                }
            });
        } else {
            // A latitude or longitude of exactly 0 counts as no fix yet.
            if (gpsTracker.getLatitude() != 0 && gpsTracker.getLongitude() != 0) {
                // The callback name is inserted as is and both coordinates are passed as quoted
                // strings. For example, callBack "setPos" with 35.7 and 51.4 gives
                // javascript:setPos('35.7', '51.4').
                final String script = "javascript:" + callBack + "('" + gpsTracker.getLatitude() + "', '" + gpsTracker.getLongitude() + "')";
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(script);
                    }
                });
            } else {
                // no fix yet, retry later
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Retries every 3.5 seconds, with no limit on attempts, until both
                        // coordinates are non-zero.
                        checkLocationEnabled(callBack);
                    }
                }, 3500);
            }
        }
    }


}
