/*
 * Handles incoming SMS broadcasts and pulls a six-character one-time code out of messages from the
 * configured gateway sender. Each PDU in the broadcast is decoded in turn, and the code is hands
 * to SmsLoginService, which runs the login request.
 */
package com.valvaza.digisaatwebview.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.valvaza.digisaatwebview.config.AppConfig;
import com.valvaza.digisaatwebview.service.SmsLoginService;

public class SmsReceiver extends BroadcastReceiver {
    private final static String TAG = "DBG:" + SmsReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        final Bundle bundle = intent.getExtras();
        try {
            if (bundle != null) {
                final Object[] pdusObj = (Object[]) bundle.get("pdus");
                for (Object o : pdusObj) {
                    SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) o);
                    String senderNum = currentMessage.getDisplayOriginatingAddress();
                    String message = currentMessage.getDisplayMessageBody();
                    Log.e(TAG, "Received SMS, Sender: " + senderNum);

                    // if the SMS is not from our gateway, ignore the message
                    if (!senderNum.toLowerCase().contains(AppConfig.SMS_ORIGIN.toLowerCase())) {
                        // The sender check is a case-insensitive substring match. Returning here,
                        // rather than moving on to the next PDU, stops handling of every later PDU
                        // in the same broadcast.
                        return;
                    }

                    // verification code from sms
                    String verificationCode = getVerificationCode(message);
                    Log.e(TAG, "OTP received");
                    // mobile, returnUrl and requestVerificationToken are sent empty and step is
                    // left unset, so SmsLoginService falls back to step 1. The OTP is null when no
                    // delimiter was found.
                    Intent smsServiceIntent = new Intent(context, SmsLoginService.class);
                    smsServiceIntent.putExtra("otp", verificationCode);
                    smsServiceIntent.putExtra("mobile", "");
                    smsServiceIntent.putExtra("returnUrl", "");
                    smsServiceIntent.putExtra("requestVerificationToken", "");
                    context.startService(smsServiceIntent);

                }
            }
        } catch (Exception e) {
            // Any failure here is only logged, such as substring throwing on a message that is too
            // short.
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    /**
     * Getting the OTP from sms message body
     * ':' is the separator of OTP from the message
     */
    private String getVerificationCode(String message) {
        String code = null;
        int index = message.indexOf(AppConfig.SMS_OTP_DELIMITER);

        if (index != -1) {
            // The code starts two characters past the delimiter's position and is six characters
            // long. With the delimiter at index 10, characters 12 through 17 are returned.
            int start = index + 2;
            int length = 6;
            code = message.substring(start, start + length);
            return code;
        }

        return code;
    }
}
