/*
 * show() only displays the text as a long Toast.
 */
package com.gc.materialdesign.widgets;

import android.app.Activity;
import android.widget.Toast;

/** Stand-in for the material design library's SnackBar: show() puts its text before the user as a Toast. */
public class SnackBar {
    private final Activity activity;
    private final String text;

    public SnackBar(Activity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    public void show() {
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }
}
