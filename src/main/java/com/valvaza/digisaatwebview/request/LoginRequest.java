/*
 * Posts the login form to AppConfig.WEBSERVICE_LOGIN and reacts to the JSON reply; call() sends
 * nothing while the session already counts as logged in. A reply with Success true and a profile
 * object marks the session logged in and opens LoginWebViewActivity. Every ErrorList entry and any
 * JSON parsing error is shown as a long toast.
 */
package com.valvaza.digisaatwebview.request;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valvaza.digisaatwebview.R;
import com.valvaza.digisaatwebview.activity.LoginWebViewActivity;
import com.valvaza.digisaatwebview.config.AppConfig;
import com.valvaza.digisaatwebview.helper.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends BaseRequest {
    /**
     * These static constants shadow the inherited fields of the same names; they reach BaseRequest
     * only through the super constructor arguments.
     */
    private static final String tagString = "vp_login_request";
    private static String TAG = LoginRequest.class.getSimpleName();
    private static final String url = AppConfig.WEBSERVICE_LOGIN;
    private static final int method = Request.Method.POST;
    private int step = 1;
    private String mobile;
    private String otp;
    private String returnUrl;
    private String requestVerificationToken;
    private SessionManager session;

    public LoginRequest(Context context, String mobile, String otp, String returnUrl, String requestVerificationToken, int step) {
        super(context, url, method, tagString);
        this.mobile = mobile;
        this.otp = otp;
        this.returnUrl = returnUrl;
        this.requestVerificationToken = requestVerificationToken;
        this.step = step;
        session = new SessionManager(context);
    }

    @Override
    public Response.Listener<String> ResponseListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Success stays false when the key is missing, so such a reply never logs in,
                    // though its errors are still shown.
                    boolean Success = false;
                    if (jsonObject.has("Success")) {
                        Success = jsonObject.getBoolean("Success");
                    }
                    JSONArray ErrorList;
                    if (jsonObject.has("ErrorList")) {
                        ErrorList = jsonObject.getJSONArray("ErrorList");
                        if (ErrorList.length() > 0) {
                            for (int i = 0; i < ErrorList.length(); i++) {
                                Toast.makeText(context,
                                        "Error: " + ErrorList.getString(i), Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    if (Success) {
                        // getJSONObject throws JSONException when profile is absent or not an
                        // object. That skips setLogin and the activity start and lands in the
                        // catch below.
                        JSONObject profile = jsonObject.getJSONObject("profile");
                        String name = profile.getString("name");
                        String email = profile.getString("email");
                        String mobile = profile.getString("mobile");

                        session.setLogin(true);
                        Intent intent = new Intent(context, LoginWebViewActivity.class);
                        // NEW_TASK is needed because the context can be the application context
                        // passed from SmsLoginService, and starting an activity from a
                        // non-activity context requires it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                    }
                } catch (JSONException e) {
                    Toast.makeText(context, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    @Override
    public Response.ErrorListener ResponseErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network failure, timeout or HTTP error status shows the same generic
                // message, and no retry follows since BaseRequest allows none.
                Toast.makeText(context, context.getString(R.string.loginFailed), Toast.LENGTH_LONG).show();
            }
        };
    }

    @Override
    public Map<String, String> setParams() {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("otp", this.otp);
        // step is sent as decimal text, so step 1 becomes "1".
        params.put("step", String.valueOf(this.step));
        params.put("ReturnUrl", returnUrl);
        params.put("__RequestVerificationToken", requestVerificationToken);

        return params;
    }

    @Override
    public void call() {
        // This reads the persisted session flag that a successful login sets. Once it is set,
        // every later request only shows the already-logged toast until the flag is cleared.
        if (session.isLoggedIn()) {
            Toast.makeText(context, context.getString(R.string.AlreadyLogged), Toast.LENGTH_SHORT).show();
        } else {
            super.call();
        }
    }
}
