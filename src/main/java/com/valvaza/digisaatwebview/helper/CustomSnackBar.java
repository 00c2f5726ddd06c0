/*
 * Wraps a Material Snackbar whose message and background colour are set before each build. Callers
 * set the message and, optionally, a colour, call create to build the styled Snackbar, then call
 * show. create resets the colour to the error colour, so a custom colour lasts for one message
 * only. isShown and hide let back handling dismiss it.
 */
package com.valvaza.digisaatwebview.helper;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.valvaza.digisaatwebview.R;

public class CustomSnackBar {

    private Activity activity;
    private Snackbar snackbar;
    /**
     * Colour resource id, which defaults to the error colour.
     */
    private Integer colorID;
    private String msg;

    public CustomSnackBar(Activity activity) {
        this.activity = activity;
        this.colorID = R.color.colorError;
    }

    public Snackbar getSnackBar() {
        return snackbar;
    }

    public void setSnackBar(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    public Integer getColorID() {
        return colorID;
    }

    public void setColorID(Integer colorID) {
        this.colorID = colorID;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    // Method to recognize if the CustomSnackBar is in view or not
    public boolean isShown() {
        // Null-safe, so it returns false before the first create.
        return snackbar != null && snackbar.isShown();
    }

    // Method to show the CustomSnackBar
    public void show() {
        // create must have run at least once; otherwise snackbar is null.
        snackbar.show();
    }

    // Method to hide the CustomSnackBar
    public void hide() {
        snackbar.dismiss();
    }

    // Method to build a new styled Snackbar, then reset the color to the error color
    public void create() {
        // Anchors to the activity's content root and shows for LENGTH_LONG; the text is white and
        // centred whatever the background.
        snackbar = Snackbar.make(activity.findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG);
        View view = snackbar.getView();
        view.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), colorID));
        TextView tv = view.findViewById(R.id.snackbar_text);
        tv.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.colorWhite));
        tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        colorID = R.color.colorError;
    }
}
