/*
 * Checks the app's start under Robolectric. Each launcher mode must lead to the main screen with
 * the connect prompt shown, the settings menu hidden and the SDK left uninitialised. The main
 * screen's camera listener must turn preview error codes into dialogs. The screen is built by
 * CameraJobsTest.startMainScreen, so both test classes reach it the same way.
 */
package com.fenrenix.webeecam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.fenrenix.webeecam.service.CameraController;
import com.fenvorio.WebeecamSDK.WcsError;

import com.fenvorio.WebeecamSDK.WCS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The launcher opens the main screen in the picked mode; the SDK refuses the placeholder licence. */
    @Test
    public void launcherOpensTheMainScreenWithTheConnectPrompt() {
        // Loops over every mode the enum declares, so a newly added mode is checked as well. The
        // expected appMode is 80 for NORMAL_MODE and 81 for any other mode.
        for (ModeSelectionActivity.SelectionMode mode : ModeSelectionActivity.SelectionMode.values()) {
            WebeecamActivity activity = CameraJobsTest.startMainScreen(mode);
            assertEquals(mode == ModeSelectionActivity.SelectionMode.NORMAL_MODE ? 80 : 81, AppSettings.appMode);
            // A positive size shows that screenSizeInches was computed during setup.
            assertTrue(AppSettings.screenSizeInches > 0);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.connectUsbLayout).getVisibility());
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.settingMenuContainer).getVisibility());
            // The controller's WCS is read from its private field. Its initialized flag stays
            // false because init does not pass with the app's licence here.
            WCS wcs = ReflectionHelpers.getField(activity.cameraController, "usbCamera");
            assertFalse(ReflectionHelpers.<Boolean>getField(wcs, "initialized"));
        }
    }

    /** A failed stream start asks for a replug (Dismiss); any other camera error asks for a restart (Quit). */
    @Test
    public void previewErrorsOpenDismissOrQuitDialogs() {
        WebeecamActivity activity = CameraJobsTest.startMainScreen(ModeSelectionActivity.SelectionMode.NORMAL_MODE);
        CameraController.CameraListener listener = ReflectionHelpers.getField(activity, "cameraListener");
        // Error codes go in as the int codes WcsError carries, which is the form the listener
        // receives.
        listener.onPreviewError(WcsError.WCS_ERROR_START_STREAM_FAILED.getCode());
        assertEquals("Dismiss", dialogButton());
        // The second error opens a new dialog, and dialogButton reads the latest one, so each
        // assertion checks the dialog its own call opened.
        listener.onPreviewError(WcsError.WCS_ERROR_INVALID_RESOLUTION.getCode());
        assertEquals("Quit", dialogButton());
    }

    /**
     * Returns the positive button's text from the latest dialog and fails if that dialog is not
     * showing.
     */
    private static String dialogButton() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.button1)).getText().toString();
    }
}
