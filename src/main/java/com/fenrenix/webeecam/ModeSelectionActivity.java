/*
 * Works out the physical screen diagonal from the pixel counts and dpi, stores it and the text
 * scale in AppSettings for later layouts, then waits for one of two buttons. Each button starts
 * WebeecamActivity with the chosen SelectionMode under the extra key "SelectedMode".
 */
package com.fenrenix.webeecam;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher: records the screen size for every later layout and lets the user pick the mode that
 * WebeecamActivity starts in.
 */
public class ModeSelectionActivity extends AppCompatActivity {

    /**
     * The value is sent as the intent extra, so these two constants are all the launcher can
     * choose.
     */
    public enum SelectionMode {
        NORMAL_MODE,
        ADVANCED_MODE
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mode_selection);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The physical diagonal, as GridListAdapter.bindHeaderItem computes it.
        double x = Math.pow((double) dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow((double) dm.heightPixels / dm.ydpi, 2);
        // For example, 1080 x 2340 pixels at 400 dpi gives 2.7 and 5.85 inches, so sqrt(7.29 +
        // 34.22) is about 6.44 inches.
        AppSettings.screenSizeInches = Math.sqrt(x + y);
        AppSettings.scaledDensity = dm.scaledDensity;
        findViewById(R.id.normalModeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMode(SelectionMode.NORMAL_MODE);
            }
        });
        findViewById(R.id.advancedModeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMode(SelectionMode.ADVANCED_MODE);
            }
        });
    }

    private void startMode(SelectionMode mode) {
        Intent intent = new Intent(this, WebeecamActivity.class);
        // An enum is Serializable, so this uses the Serializable overload of putExtra; the reader
        // must use the same "SelectedMode" key.
        intent.putExtra("SelectedMode", mode);
        startActivity(intent);
    }
}
