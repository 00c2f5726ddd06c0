/*
 * Shows the login web view layout; the snack bar, session manager and back handling come from
 * BaseActivity.
 */
package com.valvaza.digisaatwebview.activity;

import android.os.Bundle;

import com.valvaza.digisaatwebview.R;

public class LoginWebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_web_view);
    }
}
