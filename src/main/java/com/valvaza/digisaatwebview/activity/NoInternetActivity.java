/*
 * Screen that MainActivity opens when a main-frame page fails its host lookup. Its button starts
 * MainActivity afresh, which loads the server root again, and then finishes this screen so it
 * leaves nothing on the back stack.
 */
package com.valvaza.digisaatwebview.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valvaza.digisaatwebview.R;

import mehdi.sakout.fancybuttons.FancyButton;

public class NoInternetActivity extends BaseActivity {

    // Layout Elements
    private FancyButton btnToSplashScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);

        btnToSplashScreen = findViewById(R.id.btnToSplashScreen);
        btnToSplashScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            }
        });
    }
}
