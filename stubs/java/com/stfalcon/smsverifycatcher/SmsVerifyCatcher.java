// Stand-in for the smsverifycatcher library, which no registry here serves: while started, it listens
// for SMS_RECEIVED and hands the body of each message to the listener.
package com.stfalcon.smsverifycatcher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsMessage;

public class SmsVerifyCatcher {

    private final Activity activity;
    private final OnSmsCatchListener<String> listener;
    private boolean listening;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
            if (pdus == null) {
                return;
            }
            StringBuilder body = new StringBuilder();
            for (Object pdu : pdus) {
                body.append(SmsMessage.createFromPdu((byte[]) pdu).getDisplayMessageBody());
            }
            listener.onSmsCatch(body.toString());
        }
    };

    public SmsVerifyCatcher(Activity activity, OnSmsCatchListener<String> listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void onStart() {
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
        listening = true;
    }

    public void onStop() {
        if (listening) {
            activity.unregisterReceiver(receiver);
            listening = false;
        }
    }
}
