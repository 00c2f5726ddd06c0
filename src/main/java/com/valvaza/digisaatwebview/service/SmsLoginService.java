/*
 * Turns the extras of its start intent into a LoginRequest and sends it. IntentService handles
 * each start intent in turn on a worker thread.
 */
package com.valvaza.digisaatwebview.service;

import android.app.IntentService;
import android.content.Intent;

import com.valvaza.digisaatwebview.request.LoginRequest;

public class SmsLoginService extends IntentService {

    private String TAG = "DBG:" + SmsLoginService.class.getSimpleName();

    public SmsLoginService() {
        super(SmsLoginService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String otp = intent.getStringExtra("otp");
            String mobile = intent.getStringExtra("mobile");
            String returnUrl = intent.getStringExtra("returnUrl");
            String requestVerificationToken = intent.getStringExtra("requestVerificationToken");
            // Step defaults to 1 when the extra is missing or null; a non-numeric value makes
            // parseInt throw NumberFormatException.
            String stepTxt = "1";
            if (intent.hasExtra("step")) {
                stepTxt = intent.getStringExtra("step");
            }
            // The application context is used because the request's listeners run after this
            // service may already have stopped.
            LoginRequest loginRequest = new LoginRequest(getApplicationContext(), mobile, otp, returnUrl, requestVerificationToken, Integer.parseInt(stepTxt != null ? stepTxt : "1"));
            loginRequest.call();

        }
    }

}
