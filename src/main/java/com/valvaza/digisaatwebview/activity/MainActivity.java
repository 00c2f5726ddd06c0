/*
 * Hosts the shop site in a WebView and wires it to native features. onCreate binds the views,
 * builds the snack bar, and sets up the WebView client and the "Android" JavaScript bridge. It
 * then fetches an animated logo over Volley and loads currentUrl. The client keeps navigation on
 * the server's host, shows a loading overlay on the first in-site navigation and a refresh spinner
 * after that, and records each finished page so pull-to-refresh reloads it. A public SMS receiver
 * feeds the digits of a caught message back into the page through a named JavaScript callback.
 */
package com.valvaza.digisaatwebview.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baoyz.widget.PullRefreshLayout;
import com.bumptech.glide.Glide;
import com.stfalcon.smsverifycatcher.OnSmsCatchListener;
import com.stfalcon.smsverifycatcher.SmsVerifyCatcher;
import com.valvaza.digisaatwebview.R;
import com.valvaza.digisaatwebview.app.App;
import com.valvaza.digisaatwebview.config.AppConfig;
import com.valvaza.digisaatwebview.helper.CustomSnackBar;
import com.valvaza.digisaatwebview.webApp.WebAppHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    // Layout Elements
    private RelativeLayout lytLoading;
    private WebView webView;
    private PullRefreshLayout pullRefreshLayout;
    private ImageView imgLogo;

    // Objects
    private SmsVerifyCatcher smsVerifyCatcher;
    /**
     * Starts at the server root and is replaced with each finished page's URL, so pull-to-refresh
     * reloads the page the user is on rather than the root.
     */
    String currentUrl = AppConfig.SERVER;
    /**
     * True until the first in-site navigation; it chooses between the full overlay and the refresh
     * spinner in shouldOverrideUrlLoading.
     */
    private boolean firstLoading = true;
    /**
     * This field hides BaseActivity's public field of the same name; onBackPressed and the
     * JavaScript bridge both use this instance.
     */
    private CustomSnackBar customSnackBar;
    /**
     * Handler and runnable are set only on the first navigation; onPageFinished cancels the
     * runnable, so the 2.5 s fallback hide fires only if the page has not finished by then.
     */
    private Handler handler;
    private Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Dark status bar icons on Android 6.0 and higher versions ( 23 and higher )
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // Order matters: views must be bound before webViewInit uses them, and the snack bar must
        // exist before it is handed to the JavaScript bridge.
        initialElements();
        customSnackBarInit();
        webViewInit();
        loadApplicationBaseData();
        // Loaded only after the client is installed, so the first page already reaches
        // onPageFinished and the error handling.
        loadUrl(currentUrl);

        // Set refresh on pull refresh layout
        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadUrl(currentUrl);
            }
        });


    }

    @Override
    public void onBackPressed() {
        // Back first dismisses a visible snack bar, then walks the WebView history, and only then
        // falls through to BaseActivity, which checks its own snack bar before closing the screen.
        if (customSnackBar.isShown()) {
            customSnackBar.hide();
        } else {

            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    private void initialElements() {
        lytLoading = findViewById(R.id.lytLoading);
        webView = findViewById(R.id.webView);
        pullRefreshLayout = findViewById(R.id.pull_to_refresh);
        imgLogo = findViewById(R.id.imgLogo);
    }

    // CustomSnackbar Config
    private void customSnackBarInit() {
        customSnackBar = new CustomSnackBar(this);
    }

    // WebView Settings
    private void webViewInit() {

        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Cache
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Settings WebViewClient
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                lytLoading.setVisibility(View.GONE);
                currentUrl = url;
                pullRefreshLayout.setRefreshing(false);
                if (handler != null) {
                    handler.removeCallbacks(runnable);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Other sites open outside the app, away from the Android interface
                if (!Uri.parse(AppConfig.SERVER).getHost().equals(request.getUrl().getHost())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
                    return true;
                }
                // The first in-site navigation shows the full overlay with a 2500 ms fallback
                // hide; later ones show only the pull-refresh spinner, which onPageFinished
                // clears.
                if(firstLoading)
                {
                    lytLoading.setVisibility(View.VISIBLE);
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            lytLoading.setVisibility(View.GONE);
                        }
                    };
                    handler = new Handler();
                    handler.postDelayed(runnable, 2500L);
                    firstLoading = false;
                }else{
                    pullRefreshLayout.setRefreshing(true);
                }
                // The default returns false, so the WebView loads the in-site URL itself.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Log.d("DBG:", String.valueOf(error.getErrorCode()));
                }
                // Only a host-lookup failure of the main frame on API 23 and later swaps to
                // NoInternetActivity; finish removes this screen so back does not return to the
                // failed page.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && error.getErrorCode() == WebViewClient.ERROR_HOST_LOOKUP && request.isForMainFrame()) {
                    startActivity(new Intent(getApplicationContext(), NoInternetActivity.class));
                    finish();
                }
                super.onReceivedError(view, request, error);
            }
        });

        // Settings WebAppHelper JavaScript Interface
        webView.addJavascriptInterface(new WebAppHelper(this, customSnackBar, webView, this), "Android");

    }

    private void loadUrl(String url) {
        webView.loadUrl(url);
    }


    // load application gif icon
    private void loadApplicationBaseData() {
        // Expects a body like {"Data":{"GifUrl":"..."}}. Missing keys skip the logo load, and
        // malformed JSON is only printed.
        StringRequest strReq = new StringRequest(Request.Method.GET, AppConfig.WEBSERVICE_APPLICATION_GIF,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jPost;
                        try {
                            jPost = new JSONObject(response);
                            if (jPost.has("Data")) {
                                JSONObject dataObject = jPost.getJSONObject("Data");

                                if (dataObject.has("GifUrl")) {
                                        // The placeholder shows while Glide fetches the GIF.
                                        Glide.with(MainActivity.this).asGif().load(dataObject.getString("GifUrl"))
                                                .placeholder(R.drawable.logo_img).into(imgLogo);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // 60 s timeout with zero retries, so a failed fetch is tried only once.
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.getInstance().addToRequestQueue(strReq, "req_checkUserState");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The catcher exists only after startSmsReceiver has run.
        if (smsVerifyCatcher != null) {
            smsVerifyCatcher.onStop();
        }
    }

    // Method to start sms receiver
    public void startSmsReceiver(String callBack) {
            // Stops any earlier catcher first, so it is not left listening when the field is
            // replaced.
            stopSmsReceiver();
            smsVerifyCatcher = new SmsVerifyCatcher(this, new OnSmsCatchListener<String>() {
                @Override
                public void onSmsCatch(String message) {
                    // Builds a javascript: URL that calls the page function named by callBack with
                    // the digits. For example, the message "Your code is 4821" with callBack
                    // "onOtp" gives javascript:onOtp('4821').
                    final String script = "javascript:" + callBack + "('" + getVerificationCode(message) + "')";
                    // WebView calls must run on its UI thread; posting ensures that whatever
                    // thread delivers the SMS.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(script);
                        }
                    });
                }
            });
            smsVerifyCatcher.onStart();
    }

    public void stopSmsReceiver() {
        if (smsVerifyCatcher != null) {
            smsVerifyCatcher.onStop();
        }
    }

    //get code from sms
    private String getVerificationCode(String message) {
        // Removes every run of non-digits, joining all the digits in the message, so "12 ab 34"
        // becomes "1234"; a message with no digits yields an empty string.
        return message.replaceAll("\\D+", "");
    }


}
