/*
 * Runs the app's start headlessly and prints its first screen. After the launcher's choice opens
 * the main activity, the main looper is drained so that posted work runs. The visible texts of the
 * decor view, any showing dialog and the latest toast then go to standard output. Nothing is
 * asserted; the printed output is the result.
 */
package com.fenrenix.webeecam;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): Robolectric hosts the app. The launcher is built, the mode
 * named by -Dmode (normal or advanced) is picked, WebeecamActivity is built with the launcher's
 * own intent, and what the screen shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // No -Dmode, or any value other than advanced (case ignored), picks normal mode.
        boolean advanced = "advanced".equalsIgnoreCase(System.getProperty("mode", "normal"));
        ModeSelectionActivity launcher = Robolectric.buildActivity(ModeSelectionActivity.class).setup().get();
        launcher.findViewById(advanced ? R.id.advancedModeButton : R.id.normalModeButton).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        WebeecamActivity main = Robolectric.buildActivity(WebeecamActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== Screen: " + main.getClass().getSimpleName() + " (appMode " + AppSettings.appMode + ")");
        printTexts(main.getWindow().getDecorView());
        // getLatestDialog can be null when no dialog was ever opened, hence the null check before
        // isShowing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== Dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        System.out.println("== Toast: " + ShadowToast.getTextOfLatestToast());
    }

    /**
     * Prints the view tree depth first, skipping a view that is not shown together with its whole
     * subtree. A TextView with text prints that text. Any other view, or an empty TextView, prints
     * its content description in brackets when it has one.
     */
    private static void printTexts(View view) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        else if (view.getContentDescription() != null)
            System.out.println("  [" + view.getContentDescription() + "]");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
