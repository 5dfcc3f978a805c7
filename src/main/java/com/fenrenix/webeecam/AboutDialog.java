package com.fenrenix.webeecam;

import android.content.Context;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

/**
 * About box: the app name and the camera details the SDK reported when the camera attached.
 */
public class AboutDialog extends AppCompatDialog {
    private final TextView aboutText;

    public AboutDialog(Context context) {
        super(context);
        setTitle(R.string.about);
        aboutText = new TextView(context);
        aboutText.setPadding(40, 20, 40, 40);
        setContentView(aboutText);
    }

    public void setAboutInfo(String info) {
        aboutText.setText(getContext().getString(R.string.app_name) + "\n" + (info == null ? "" : info));
    }
}
