/*
 * Common base for the app's screens. onCreate gives each screen a CustomSnackBar and a
 * SessionManager, and attachBaseContext wraps the context with ViewPump so view inflation passes
 * through its interceptors. Back first dismisses a visible snack bar before leaving the screen.
 * The notification helpers set a message and colour, then build and show the snack bar.
 */
package com.valvaza.digisaatwebview.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.valvaza.digisaatwebview.R;
import com.valvaza.digisaatwebview.helper.CustomSnackBar;
import com.valvaza.digisaatwebview.helper.SessionManager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class BaseActivity extends AppCompatActivity {

    public CustomSnackBar customSnackBar;
    public SessionManager sessionManager;

    @Override
    public void onBackPressed() {

        if (customSnackBar.isShown()) {
            customSnackBar.hide();
        } else {
            super.onBackPressed();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses must call super.onCreate before using these fields, because both are null
        // until this runs.
        customSnackBar = new CustomSnackBar(this);
        sessionManager = new SessionManager(getApplicationContext());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public void notificationError(String msg) {
        // No colour is set here because CustomSnackBar.create resets to the error colour after
        // each build, so the error colour applies by default.
        customSnackBar.setMsg(msg);
        customSnackBar.create();
        customSnackBar.show();
    }

    public void notificationSuccess(String msg) {
        customSnackBar.setMsg(msg);
        customSnackBar.setColorID(R.color.colorSuccess);
        customSnackBar.create();
        customSnackBar.show();
    }

    public void notification(String msg, int colorID) {
        customSnackBar.setMsg(msg);
        customSnackBar.setColorID(colorID);
        customSnackBar.create();
        customSnackBar.show();
    }

}
