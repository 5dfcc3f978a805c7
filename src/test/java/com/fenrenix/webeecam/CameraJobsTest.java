/*
 * Drives the main screen's camera features end to end: preview with its fps readout, the menus,
 * snapshots, recordings with mute, picture-in-picture, annotation, exit, USB permission denial and
 * detach. setUp must keep its order: permissions, then the screen, then the licence state, then
 * the camera and its grant. Each test therefore starts from a previewing camera. Saved files are
 * looked up in AppSettings.dcimPath, and anything finished on another thread is polled with
 * WcsTestSupport.await.
 */
package com.fenrenix.webeecam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.usb.IUsbManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrenix.webeecam.service.CameraController;
import com.fenvorio.WebeecamSDK.MediaMuxerWrapper;
import com.fenvorio.WebeecamSDK.WCS;
import com.fenvorio.WebeecamSDK.WcsTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The camera jobs from the start: the launcher's intent builds the main screen, whose controller
 * the SDK refuses (placeholder licence); the test then puts that controller's WCS in the state a
 * passed init leaves and plugs in the simulated UVC camera.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {
    private WebeecamActivity activity;
    private UsbDevice camera;

    @Before
    public void setUp() throws Exception {
        // The permissions are granted before the activity is built, so its setup already finds
        // them held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = startMainScreen(ModeSelectionActivity.SelectionMode.NORMAL_MODE);
        // The licence state is set before the camera is attached. The attach then reaches an
        // initialized WCS with the controller's callback already in place.
        passLicence(activity.cameraController);
        camera = WcsTestSupport.attachCamera(activity, false);
        // Attaching asks for the USB permission; the user grants it.
        WcsTestSupport.answerPermission(activity, camera, true);
    }

    /**
     * Clicks the button for the given mode on a fully set up launcher. It then builds the main
     * screen from the exact intent the launcher started, so the extras come from the app's own
     * code. It is static and package-private so that AppStartTest can reuse it.
     */
    static WebeecamActivity startMainScreen(ModeSelectionActivity.SelectionMode mode) {
        ModeSelectionActivity launcher = Robolectric.buildActivity(ModeSelectionActivity.class).setup().get();
        launcher.findViewById(mode == ModeSelectionActivity.SelectionMode.NORMAL_MODE
                ? R.id.normalModeButton : R.id.advancedModeButton).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(WebeecamActivity.class, intent).setup().get();
    }

    /** What CameraController.initCamera does after a passed init: the SDK gets its callback. */
    public static WCS passLicence(CameraController controller) throws Exception {
        // Reads the controller's private WCS and context. WcsTestSupport.passInit then gives the
        // WCS the state that an accepted init sets.
        WCS wcs = ReflectionHelpers.getField(controller, "usbCamera");
        WcsTestSupport.passInit(wcs, ReflectionHelpers.getField(controller, "context"));
        // Walks the controller's numbered nested classes ($1, $2, …) until one of them implements
        // WcsCallback. If a number is missing, Class.forName throws ClassNotFoundException and the
        // caller fails instead of looping forever.
        for (int i = 1; ; i++) {
            Class<?> inner = Class.forName(CameraController.class.getName() + "$" + i);
            if (WCS.WcsCallback.class.isAssignableFrom(inner)) {
                // The first declared constructor is called with the controller as its enclosing
                // instance, which yields the callback the controller itself would register.
                Constructor<?> constructor = inner.getDeclaredConstructors()[0];
                constructor.setAccessible(true);
                wcs.setWCSListener((WCS.WcsCallback) constructor.newInstance(controller));
                return wcs;
            }
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the single file in the DCIM folder whose name starts with prefix. It fails if the
     * folder cannot be listed or if zero or several files match, so a test may leave only one such
     * file.
     */
    private File newest(String prefix) {
        File[] files = new File(AppSettings.dcimPath).listFiles((dir, name) -> name.startsWith(prefix));
        assertNotNull(files);
        assertEquals(1, files.length);
        return files[0];
    }

    @Test
    public void attachedCameraPreviewsAndShowsItsFps() {
        // Once the granted camera previews, the connect prompt is hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.connectUsbLayout).getVisibility());
        // The default mode runs at the lowest rate the camera lists for it: 15 fps.
        WcsTestSupport.await(() -> text(R.id.fpsValueTextView).startsWith("15 fps/ 15 fps"));
    }

    @Test
    public void attachedCameraFillsTheResolutionAndSettingsMenus() {
        // The resolution fragment's root view is itself the RecyclerView. The settings fragment
        // holds its list under R.id.recyclerView.
        RecyclerView modes = (RecyclerView) activity.getFragmentManager().findFragmentById(R.id.resolutionSettingRelativeLayout).getView();
        RecyclerView controls = activity.getFragmentManager().findFragmentById(R.id.uvcSettingMenuRelativeLayout).getView().findViewById(R.id.recyclerView);
        // headers with the camera's preview and capture sizes, its formats and its frame rates
        assertEquals(13, modes.getAdapter().getItemCount());
        // the twelve controls the simulated camera supports (all but pan and tilt), then reset
        assertEquals(13, controls.getAdapter().getItemCount());
    }

    @Test
    public void snapshotIsSavedAndAnnounced() {
        // Saving finishes off the test's thread, so the toast is polled first. Only then is the
        // IMG_ file checked to be a non-empty JPEG whose path ends the toast text.
        activity.takeSnapshot();
        WcsTestSupport.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Image saved at"));
        File image = newest("IMG_");
        assertTrue(image.getName().endsWith(".jpg") && image.length() > 0);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(image.getPath()));

        // the gallery button has the platform's scanner scan the newest image before viewing it
        activity.onGalleryClicked(0);
        // scanPath must hold the image just saved. The mediaScanner field returning to null shows
        // that the activity dropped its scanner after the scan.
        assertEquals(image.getPath(), ReflectionHelpers.getField(activity, "scanPath"));
        WcsTestSupport.await(() -> ReflectionHelpers.getField(activity, "mediaScanner") == null);
    }

    @Test
    public void recordingIsSavedAndAnnounced() throws Exception {
        // Recording starts asynchronously, so AppSettings.isRecording is polled. Muting is then
        // read from MediaMuxerWrapper's static muted flag.
        activity.onRecordToggled(true);
        WcsTestSupport.await(() -> AppSettings.isRecording);
        // the mic button mutes the recording's sound while it runs
        activity.onMicToggled(false);
        WcsTestSupport.await(() -> ReflectionHelpers.<Boolean>getStaticField(MediaMuxerWrapper.class, "muted"));
        // Lets 300 ms of recording run before the stop.
        Thread.sleep(300);
        activity.onRecordToggled(false);
        WcsTestSupport.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Recording saved at"));
        assertTrue(newest("VID_").getName().endsWith(".mp4"));
        // stopping turns the mic back on
        WcsTestSupport.await(() -> !ReflectionHelpers.<Boolean>getStaticField(MediaMuxerWrapper.class, "muted"));
    }

    /**
     * Follows WCS, then previewController, then renderThread through private fields. The chain is
     * read afresh on each call, so polling always sees the current objects.
     */
    private Object renderThread() {
        WCS wcs = ReflectionHelpers.getField(activity.cameraController, "usbCamera");
        return ReflectionHelpers.getField(ReflectionHelpers.getField(wcs, "previewController"), "renderThread");
    }

    @Test
    public void pipShowsThePhoneCameraAndMovesIt() {
        // Registers two phone cameras in ShadowCamera, with facing equal to their id (0 and 1).
        // Each one lists 1280x720 and 640x480 video sizes for the PIP code to choose from.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
            Camera phoneCamera = Camera.open(id);
            Camera.Parameters parameters = phoneCamera.getParameters();
            parameters.set("video-size-values", "1280x720,640x480");
            phoneCamera.setParameters(parameters);
            phoneCamera.release();
        }
        activity.onPipToggled(true);
        WCS wcs = ReflectionHelpers.getField(activity.cameraController, "usbCamera");
        Object switcher = ReflectionHelpers.getField(wcs, "cameraSwitcher");
        // The switcher reports camera type 1 while PIP is on and -1 after it is turned off.
        assertEquals(1, (int) ReflectionHelpers.callInstanceMethod(switcher, "getCameraType"));
        assertTrue(AppSettings.pipEnabled);
        activity.onPipToggled(false);
        assertEquals(-1, (int) ReflectionHelpers.callInstanceMethod(switcher, "getCameraType"));
    }

    @Test
    public void annotationReachesTheRecording() {
        // The overlay flag is set on the render thread, hence the wait after the toggle.
        activity.onAnnotationToggled();
        WcsTestSupport.await(() -> ReflectionHelpers.<Boolean>getField(renderThread(), "overlayEnabled"));
        activity.onRecordToggled(true);
        WcsTestSupport.await(() -> AppSettings.isRecording);
        View view = activity.findViewById(R.id.annotationView);
        long now = SystemClock.uptimeMillis();
        // A press at (5,5) released at (40,40) on the annotation view during recording must leave
        // the render thread holding an overlay bitmap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 40, 40, 0));
        assertNotNull(ReflectionHelpers.getField(renderThread(), "overlayBitmap"));
        activity.onRecordToggled(false);
        // The second toggle turns the overlay off again, which is polled the same way.
        activity.onAnnotationToggled();
        WcsTestSupport.await(() -> !ReflectionHelpers.<Boolean>getField(renderThread(), "overlayEnabled"));
    }

    /** The first back press only warns; the second releases the SDK and closes the screen. */
    @Test
    public void backTwiceReleasesTheCameraAndExits() {
        activity.onBackPressed();
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        WCS wcs = ReflectionHelpers.getField(activity.cameraController, "usbCamera");
        // The second back press releases the SDK, so initialized is false again.
        assertTrue(!ReflectionHelpers.<Boolean>getField(wcs, "initialized"));
    }

    /** A denied USB permission is not asked again, so the user can decline the dialog. */
    @Test
    public void deniedUsbPermissionIsNotAskedAgain() throws Exception {
        // Detaches the camera granted in setUp. It then replaces the UsbManager's service with a
        // proxy that counts requestDevicePermission calls and returns null for every method.
        WcsTestSupport.detachCamera(activity, camera);
        UsbManager usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        AtomicInteger requests = new AtomicInteger();
        ReflectionHelpers.setField(usbManager, "mService", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IUsbManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("requestDevicePermission")) requests.incrementAndGet();
                    return null;
                }));
        camera = WcsTestSupport.attachCamera(activity, false);
        // Reattaching asks exactly once. Answering no must not raise a second request, and the
        // connect prompt stays visible because no camera opened.
        assertEquals(1, requests.get());
        WcsTestSupport.answerPermission(activity, camera, false);
        assertEquals(1, requests.get());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.connectUsbLayout).getVisibility());
    }

    @Test
    public void detachBringsTheConnectPromptBack() {
        WcsTestSupport.detachCamera(activity, camera);
        // Draining the main looper runs the detach handling posted there before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.connectUsbLayout).getVisibility());
        assertEquals("Camera un-plugged", ShadowToast.getTextOfLatestToast());
    }
}
