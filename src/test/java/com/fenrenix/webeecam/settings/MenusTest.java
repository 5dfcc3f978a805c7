/*
 * Drives WebeecamActivity under Robolectric through its menu fragments and checks what each tap
 * leaves behind: which panels are visible or selected, toasts, the newest analytics hit, static
 * AppSettings values and fields on the menu fragments. start() sets the static AppSettings values
 * and launches the activity, so every test begins from the same mode, preview source and camera
 * id. The tracker's hits list is captured once and read later through lastHit(). Helpers look
 * views up inside the fragment that fills a given container. The camera-settings tests share
 * openCameraSettings, which hands the fragment a map of controls and returns that map, so values
 * the UI writes can be read back from it.
 */
package com.fenrenix.webeecam.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrenix.webeecam.AboutDialog;
import com.fenrenix.webeecam.AppSettings;
import com.fenrenix.webeecam.FormatCapabilities;
import com.fenrenix.webeecam.ModeSelectionActivity;
import com.fenrenix.webeecam.R;
import com.fenrenix.webeecam.WebeecamActivity;
import com.fenrenix.webeecam.googleanalytics.AnalyticsApplication;
import com.fenvorio.WebeecamSDK.CameraControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each menu of the main screen opens from the left menu and its items reach WebeecamActivity's
 * handlers with their codes.
 */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {
    private WebeecamActivity activity;
    /**
     * Holds the tracker's own list rather than a copy, and Tracker.send appends to it, so hits
     * sent after start() still show up here.
     */
    private List<Map<String, String>> hits;

    @Before
    public void start() {
        // the launcher's part, and the start values that onDestroy would restore
        AppSettings.screenSizeInches = 5;
        AppSettings.scaledDensity = 2;
        // Later assertions depend on these exact start values: the mode switch moves 70 to 71 and
        // back, and PIP moves the preview source from 64 to 65 and back.
        AppSettings.cameraMode = 70;
        AppSettings.previewSource = 64;
        AppSettings.androidCameraId = 1;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebeecamActivity.class)
                .putExtra("SelectedMode", ModeSelectionActivity.SelectionMode.NORMAL_MODE);
        // setup() takes the activity through create, start and resume, so its menu fragments and
        // their views exist before any tap.
        activity = Robolectric.buildActivity(WebeecamActivity.class, intent).setup().get();
        // The hits sent by the menus reach this APP_TRACKER tracker, as the &ea and &el checks
        // show.
        hits = ((AnalyticsApplication) activity.getApplication()).getTracker(AnalyticsApplication.TrackerId.APP_TRACKER).hits;
    }

    private Fragment fragment(int container) {
        // Menus are framework fragments placed in container views, so looking one up by its
        // container id returns whichever fragment fills that slot.
        return activity.getFragmentManager().findFragmentById(container);
    }

    private View view(int container, int id) {
        // Searches only this fragment's view tree, so the same id in another menu cannot be
        // matched; it throws NullPointerException if the container holds no fragment.
        return fragment(container).getView().findViewById(id);
    }

    private void tap(int container, int id) {
        view(container, id).performClick();
    }

    private boolean shown(int id) {
        // Searches the whole activity, because panels such as the resolution layout are containers
        // rather than views inside a fragment.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private Map<String, String> lastHit() {
        // Throws IndexOutOfBoundsException if no hit has been sent yet; the last index holds the
        // newest hit because send appends.
        return hits.get(hits.size() - 1);
    }

    /** Taps the image of the grid item at position. */
    private void tapItem(RecyclerView grid, int position) {
        // A RecyclerView binds no view holders until it is measured and laid out. A large exact
        // size makes the positions tapped here bound, so the holder lookup below does not return
        // null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 2000, 4000);
        // The click goes to the item's imageView child, not to the item root.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageView).performClick();
    }

    @Test
    public void leftMenuOpensAndClosesEachMenuAndAbout() {
        int left = R.id.advanceSettingMenuContainer;
        // Each pair is a left-menu button and the panel it reveals.
        int[][] menus = {{R.id.resolutionMenuBtn, R.id.resolutionSettingRelativeLayout},
                {R.id.cameraSettingsBtn, R.id.uvcSettingMenuRelativeLayout}, {R.id.pipMenuBtn, R.id.pipControlMenuRelativeLayout}};
        // The capture button is in the right-hand menu and is expected to be disabled while a left
        // panel is open.
        View capture = view(R.id.settingMenuContainer, R.id.capturePreviewButton);
        for (int[] menu : menus) {
            tap(left, menu[0]);
            // One tap shows the panel, marks its button selected and disables capture.
            assertTrue(shown(menu[1]) && view(left, menu[0]).isSelected() && !capture.isEnabled());
            tap(left, menu[0]);
            // A second tap on the same button undoes all three, so each panel is closed again
            // before the next loop step opens another.
            assertFalse(shown(menu[1]) || view(left, menu[0]).isSelected() || !capture.isEnabled());
        }
        tap(left, R.id.aboutBtn);
        // getLatestDialog returns the most recently created dialog, which here is the one the
        // about button opened.
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about instanceof AboutDialog && about.isShowing());
        // &ea is the key EventBuilder.setAction writes the action under.
        assertEquals("About", lastHit().get("&ea"));
    }

    @Test
    public void resolutionMenuListsTheCameraOptionsAndSendsTheirCodes() {
        tap(R.id.advanceSettingMenuContainer, R.id.resolutionMenuBtn);
        // The resolution panel's fragment is cast to ModeListener, and updateOptions rebuilds its
        // grid from the capabilities passed in.
        ModeListener menu = (ModeListener) fragment(R.id.resolutionSettingRelativeLayout);
        FormatCapabilities caps = new FormatCapabilities();
        // A chained assignment sets these four flags to true; every other FormatCapabilities field
        // keeps its initial value.
        caps.vgaPreview = caps.res640x480 = caps.res1280x720 = caps.mjpgAvailable = true;
        menu.updateOptions(caps);
        // Preview header, VGA, capture header, 640x480, 1280x720, format header, MJPG, fps header
        RecyclerView grid = (RecyclerView) menu.getView();
        // Four header rows plus four option rows give the 8 items listed above.
        assertEquals(8, grid.getAdapter().getItemCount());

        // Position 4 is 1280x720 when counted from 0 in the list above.
        tapItem(grid, 4);
        assertEquals("Still Capture Resolution Set to 1280X720", ShadowToast.getTextOfLatestToast());
        // captureResolutionId keeps the code the fragment picked for that row.
        assertEquals(34, menu.captureResolutionId);
        // Position 6 is the MJPG row.
        tapItem(grid, 6);
        assertEquals("Changed Preview Format in Still mode", lastHit().get("&ea"));
        assertEquals(50, menu.formatId);
    }

    @Test
    public void pipMenuTurnsPipOnAndSendsCornerAndCameraCodes() {
        tap(R.id.advanceSettingMenuContainer, R.id.pipMenuBtn);
        GalleryListener menu = (GalleryListener) fragment(R.id.pipControlMenuRelativeLayout);
        // Turning PIP on here only produces the toast, so the grid stays hidden until
        // showPipControls is called below.
        tap(R.id.pipControlMenuRelativeLayout, R.id.pipToggle);
        assertEquals("PIP Enabled", ShadowToast.getTextOfLatestToast());
        RecyclerView grid = (RecyclerView) view(R.id.pipControlMenuRelativeLayout, R.id.pipGrid);
        // the activity shows the controls once the SDK reports PIP running, which needs a camera
        menu.showPipControls();
        assertEquals(View.VISIBLE, grid.getVisibility());

        // Position 0 is a corner choice: its analytics label is "Bottom left" and selectedPosition
        // becomes 73.
        tapItem(grid, 0);
        assertEquals("Bottom left", lastHit().get("&el"));
        assertEquals(73, menu.selectedPosition);
        // Position 4 selects the back Android camera, so androidCameraId goes from its start value
        // 1 to 0.
        tapItem(grid, 4);
        assertEquals(0, AppSettings.androidCameraId);
        assertEquals("Android Camera Back", lastHit().get("&el"));
        // Position 5 changes previewSource from the 64 set in start() to 65.
        tapItem(grid, 5);
        assertEquals(65, AppSettings.previewSource);

        tap(R.id.pipControlMenuRelativeLayout, R.id.pipToggle);
        assertEquals("PIP Disabled", ShadowToast.getTextOfLatestToast());
        // Turning PIP off puts previewSource back to 64.
        assertEquals(64, AppSettings.previewSource);
    }

    @Test
    public void annotationBarTogglesDrawingAndPicksThePencilColour() {
        int bar = R.id.annotationControlMenuRelativeLayout;
        // The pencil indicator is in the left menu, not in the annotation bar.
        ImageView pencil = (ImageView) view(R.id.advanceSettingMenuContainer, R.id.pencilState);
        tap(bar, R.id.annotationToggle);
        assertEquals("Annotation Enabled", ShadowToast.getTextOfLatestToast());
        assertEquals("Draw: On", ((Button) view(bar, R.id.annotationToggle)).getText().toString());
        assertEquals(View.VISIBLE, pencil.getVisibility());

        tap(bar, R.id.penGreen);
        // PorterDuffColorFilter compares colour and mode in equals, so a newly built filter can
        // match the one the tap set.
        assertEquals(new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_ATOP), pencil.getColorFilter());
        assertEquals(Color.GREEN, activity.getAnnotationColor());

        tap(bar, R.id.annotationToggle);
        assertEquals("Annotation Disabled", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, pencil.getVisibility());
        // Turning drawing off hides the pencil with INVISIBLE, which keeps its layout space, and
        // removes the pen buttons with GONE.
        assertEquals(View.GONE, view(bar, R.id.penGreen).getVisibility());
    }

    /**
     * Opens the camera settings menu for a camera with every control (value 10, default 5, range
     * 0..20) but pan and tilt.
     */
    private Map<String, CameraControl> openCameraSettings() {
        tap(R.id.advanceSettingMenuContainer, R.id.cameraSettingsBtn);
        CameraSettingsFragment menu = (CameraSettingsFragment) fragment(R.id.uvcSettingMenuRelativeLayout);
        // Fifteen names, keyed by their string text. The first twelve, ending with backlight, are
        // marked supported; the three auto controls are not.
        int[] keys = {R.string.menu_brightness, R.string.menu_contrast, R.string.menu_saturation, R.string.menu_hue,
                R.string.menu_whitebalance, R.string.menu_gamma, R.string.menu_gain, R.string.menu_sharpness,
                R.string.menu_exposure, R.string.menu_focus, R.string.menu_zoom,
                R.string.menu_backlight, R.string.menu_auto_whitebalance, R.string.menu_auto_exposure, R.string.menu_auto_focus};
        Map<String, CameraControl> controls = new HashMap<>();
        for (int i = 0; i < keys.length; i++) {
            // A new CameraControl is made for each key, so writes to one control never change
            // another.
            CameraControl control = new CameraControl(10, 5, 0, 20, 1);
            control.setSupported(i < 12);
            controls.put(activity.getString(keys[i]), control);
        }
        // Both binders receive the same map, so the objects the menu writes to are the ones
        // returned to the test.
        menu.bindControls(controls);
        menu.bindAutoControls(controls);
        // the controller holds the no-device id, as once a camera has been plugged in and out
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(activity, "cameraController"), "prepareUvcControl");
        return controls;
    }

    private int value(Map<String, CameraControl> controls, int key) {
        // Reads the shared CameraControl that the menu changed, looked up by its name from
        // resources.
        return controls.get(activity.getString(key)).getValue();
    }

    @Test
    public void cameraSettingsMenuListsTheControlsResetsThemAndOpensAbout() {
        int uvc = R.id.uvcSettingMenuRelativeLayout;
        Map<String, CameraControl> controls = openCameraSettings();
        RecyclerView grid = (RecyclerView) view(uvc, R.id.recyclerView);
        TextView selected = (TextView) view(uvc, R.id.cameraSelectedSettingText);
        // The twelve supported controls come first, with backlight at position 11; the thirteenth
        // item, at position 12, opens the reset dialog.
        assertEquals(13, grid.getAdapter().getItemCount());
        // The first control is selected when the menu opens.
        assertEquals("Brightness", selected.getText().toString());
        tapItem(grid, 1);
        assertEquals("Contrast", selected.getText().toString());

        // a camera without pan and tilt resets every control it has, backlight included
        tapItem(grid, 12);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the main-looper tasks queued by the confirm click run before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Camera Settings has been reset to default", ShadowToast.getTextOfLatestToast());
        // Contrast and backlight both go from 10 to their default of 5.
        assertEquals(5, value(controls, R.string.menu_contrast));
        assertEquals(5, value(controls, R.string.menu_backlight));

        tap(uvc, R.id.appInfo);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AboutDialog);
    }

    /** Holds the button down for five seconds. */
    private void hold(View button) {
        long now = SystemClock.uptimeMillis();
        // The down and up events share the same downTime. The up event is stamped 5000 ms later to
        // match the time the looper is advanced.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Moves the looper's clock forward five seconds and runs whatever the held button
        // schedules in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 5000, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void seekBarAndButtonsStoreValuesWithinTheControlRange() {
        int uvc = R.id.uvcSettingMenuRelativeLayout;
        Map<String, CameraControl> controls = openCameraSettings();
        RecyclerView grid = (RecyclerView) view(uvc, R.id.recyclerView);
        SeekBar bar = (SeekBar) view(uvc, R.id.settingSeekBar);
        // The listener is taken from the shadow, so the drag steps can be called directly without
        // touch input.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();

        // holding + past the top stores the maximum, holding - past the bottom the minimum
        hold(view(uvc, R.id.increaseBtn));
        // Starting from 10, the value stops at the range maximum of 20 and never goes above it.
        assertEquals(20, value(controls, R.string.menu_brightness));
        hold(view(uvc, R.id.decreaseBtn));
        // Holding minus stops at the range minimum of 0.
        assertEquals(0, value(controls, R.string.menu_brightness));

        // touching another setting's bar without moving it keeps that setting's value
        tapItem(grid, 1);
        // Start and stop with no onProgressChanged in between: contrast must keep its 10 whatever
        // position the bar showed.
        drag.onStartTrackingTouch(bar);
        drag.onStopTrackingTouch(bar);
        assertEquals(10, value(controls, R.string.menu_contrast));

        // dragging the backlight bar stores its value
        tapItem(grid, 11);
        drag.onStartTrackingTouch(bar);
        // fromUser true marks the change as made by the user.
        drag.onProgressChanged(bar, 15, true);
        drag.onStopTrackingTouch(bar);
        assertEquals(15, value(controls, R.string.menu_backlight));
    }

    @Test
    public void rightSideSwitchesModeAndOpensTheGalleryAfterTheStorageGrant() {
        int right = R.id.settingMenuContainer;
        tap(right, R.id.modeSwitchBtn);
        // The first tap moves cameraMode from 70 to 71 with the "Video Mode" toast, and the second
        // tap brings it back.
        assertEquals(71, AppSettings.cameraMode);
        assertEquals("Video Mode", ShadowToast.getTextOfLatestToast());
        tap(right, R.id.modeSwitchBtn);
        assertEquals(70, AppSettings.cameraMode);
        assertEquals("Capture Mode", ShadowToast.getTextOfLatestToast());

        tap(right, R.id.galleryViewBtn);
        // Robolectric shows no permission dialog, so the request is only recorded; its code 0 is
        // the one answered below.
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A grant result of 0 equals PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        assertEquals("No Images Found!", ShadowToast.getTextOfLatestToast());
    }
}
