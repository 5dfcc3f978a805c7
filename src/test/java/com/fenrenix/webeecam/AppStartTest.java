package com.fenrenix.webeecam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fenvorio.WebeecamSDK.WCS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The launcher opens the main screen in the picked mode; the SDK refuses the placeholder licence. */
    @Test
    public void launcherOpensTheMainScreenWithTheConnectPrompt() {
        for (ModeSelectionActivity.SelectionMode mode : ModeSelectionActivity.SelectionMode.values()) {
            WebeecamActivity activity = CameraJobsTest.startMainScreen(mode);
            assertEquals(mode == ModeSelectionActivity.SelectionMode.NORMAL_MODE ? 80 : 81, AppSettings.appMode);
            assertTrue(AppSettings.screenSizeInches > 0);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.connectUsbLayout).getVisibility());
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.settingMenuContainer).getVisibility());
            WCS wcs = ReflectionHelpers.getField(activity.cameraController, "usbCamera");
            assertFalse(ReflectionHelpers.<Boolean>getField(wcs, "initialized"));
        }
    }
}
