/*
 * Runs the WCS SDK against a simulated UVC camera. Each test starts from passInit, which gives a
 * WCS the state a passed init leaves, with this file's Events recorder set as its listener; the
 * camera is then plugged in and out through USB broadcasts. Exceptions thrown when a step is
 * skipped trace the order WCS needs: a listed device, permission, openDevice, a CameraPreview,
 * configurePreview with a listed mode, startPreview, and only after that capture or recording.
 * Results from other threads, such as saved paths and fps reports, land in Events, and
 * WcsTestSupport.await polls them while advancing the main looper.
 */
package com.fenvorio.WebeecamSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;

import com.fenrenix.webeecam.R;
import com.fenvorio.Views.CameraPreview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WcsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Events events = new Events();
    private WCS wcs;
    /**
     * Kept as a field so the lambdas given to assertThrows can read it after it is set.
     */
    private Integer id;

    /**
     * Records what WCS reports.
     */
    private static class Events implements WCS.WcsCallback {
        /**
         * The list is synchronized and the other fields volatile, so values written on callback
         * threads are visible to the test thread that polls them.
         */
        final List<Integer> fps = Collections.synchronizedList(new ArrayList<>());
        volatile Integer attached, detached, permitted;
        volatile String imagePath, recordingPath;

        public void onFpsUpdate(int value) { fps.add(value); }
        public void onRecordingSaved(String path) { recordingPath = path; }
        public void onImageSaved(String path) { imagePath = path; }
        public void onDeviceAttached(Integer deviceId) { attached = deviceId; }
        public void onDeviceDetached(Integer deviceId) { detached = deviceId; }
        /**
         * permitted keeps the id only when permission is granted; a denial sets it to null.
         */
        public void onPermissionResult(Integer deviceId, boolean status) { permitted = status ? deviceId : null; }
    }

    @Before
    public void setUp() throws Throwable {
        // Clears any preview a previous test left behind. This lets startPreview fail with
        // PreviewNotFoundException until a new CameraPreview is created, as the preview test
        // relies on.
        CameraPreview.instance = null;
        wcs = WcsTestSupport.passInit(new WCS(R.raw.webeecamsdkkey), context);
        wcs.setWCSListener(events);
    }

    @Test
    public void placeholderLicenceIsRefused() {
        WCS fresh = new WCS(R.raw.webeecamsdkkey);
        // The real init refuses the key resource, and the WCS stays uninitialized, so getDeviceIds
        // then throws NotInitializedException.
        assertThrows(InvalidLicenceException.class, () -> fresh.init(context));
        assertThrows(NotInitializedException.class, fresh::getDeviceIds);
    }

    @Test
    public void attachPermissionAndDetachFollowUsbBroadcasts() throws Throwable {
        assertTrue(wcs.getDeviceIds().isEmpty());
        // false means the USB manager lists the camera without permission, so opening it must
        // fail.
        UsbDevice camera = WcsTestSupport.attachCamera(context, false);
        id = camera.getDeviceId();
        assertEquals(Collections.singletonList(id), wcs.getDeviceIds());
        assertEquals(id, events.attached);
        assertFalse(wcs.hasDevicePermission(id));
        assertThrows(PermissionDeniedException.class, () -> wcs.openDevice(id));

        // Grants permission in the USB manager, then sends the permission broadcast that WCS
        // listens for.
        WcsTestSupport.answerPermission(context, camera, true);
        assertEquals(id, events.permitted);
        assertTrue(wcs.hasDevicePermission(id));
        wcs.openDevice(id);

        WcsTestSupport.detachCamera(context, camera);
        assertEquals(id, events.detached);
        assertTrue(wcs.getDeviceIds().isEmpty());
        // After detach the id is unknown, so even checking permission throws
        // InvalidDeviceException.
        assertThrows(InvalidDeviceException.class, () -> wcs.openDevice(id));
        assertThrows(InvalidDeviceException.class, () -> wcs.hasDevicePermission(id));
    }

    @Test
    public void previewStartsInAListedModeAndReportsFps() throws Throwable {
        // true lists the camera with permission already granted, so openDevice can follow without
        // the permission step.
        id = WcsTestSupport.attachCamera(context, true).getDeviceId();
        assertThrows(DeviceNotOpenedException.class, () -> wcs.getVideoProperties(id));
        // With no CameraPreview the missing preview is reported first; once one exists, the
        // unopened device is reported.
        assertThrows(PreviewNotFoundException.class, () -> wcs.startPreview(id));
        new CameraPreview(context, null);
        assertThrows(DeviceNotOpenedException.class, () -> wcs.startPreview(id));
        wcs.openDevice(id);
        List<VideoProperty> modes = wcs.getVideoProperties(id);
        assertEquals("MJPG", modes.get(0).getFormat());
        assertEquals(640, modes.get(0).getWidth());
        assertEquals(30, modes.get(0).getFps());
        assertThrows(PreviewUnavailableException.class, () -> wcs.stopPreview(id));
        // 800x600 is not among the listed modes, so configurePreview fails with
        // INVALID_RESOLUTION, and the exception's message is that error's description.
        CameraErrorException unlisted = assertThrows(CameraErrorException.class,
                () -> wcs.configurePreview(id, 800, 600, 30, WCS.VideoFormat.MJPEG));
        assertEquals(WcsError.WCS_ERROR_INVALID_RESOLUTION, unlisted.getError());
        assertEquals(WcsError.WCS_ERROR_INVALID_RESOLUTION.getDescription(), unlisted.getMessage());
        assertEquals("Unknown Camera Type :5",
                assertThrows(WcsConfigException.class, () -> wcs.getAndroidCameraParameters(5)).getMessage());

        wcs.configurePreview(id, 1280, 720, 30, WCS.VideoFormat.MJPEG);
        wcs.startPreview(id);
        assertTrue(wcs.isPreviewing(id));
        // One fps report of 30 has arrived by the time startPreview returns.
        assertEquals(Collections.singletonList(30), events.fps);
        wcs.stopPreview(id);
        assertFalse(wcs.isPreviewing(id));
        // Stopping sends a second fps report of 0.
        assertEquals(0, (int) events.fps.get(1));
        wcs.closeDevice(id);
        // A second close fails because the device is no longer open.
        assertThrows(DeviceNotOpenedException.class, () -> wcs.closeDevice(id));
    }

    @Test
    public void controlsAreWrittenAndReadBack() throws Throwable {
        id = WcsTestSupport.attachCamera(context, true).getDeviceId();
        assertThrows(DeviceNotOpenedException.class, () -> wcs.getBrightness(id));
        // An unknown id gives InvalidDeviceException, while a known but closed device gives
        // DeviceNotOpenedException.
        assertThrows(InvalidDeviceException.class, () -> wcs.getBrightness(id + 1));
        assertThrows(DeviceNotOpenedException.class, () -> wcs.setSaturation(id, 10));
        wcs.openDevice(id);
        wcs.setBrightness(id, 200);
        CameraControl brightness = wcs.getBrightness(id);
        assertTrue(brightness.isSupported());
        assertEquals(200, brightness.getValue());
        // The default stays 128 after the value is set to 200.
        assertEquals(128, brightness.getDefault());

        assertFalse(wcs.getPan(id).isSupported());
        // Setting an unsupported control fails with WCS_ERROR_PIPE.
        CameraErrorException unsupported = assertThrows(CameraErrorException.class, () -> wcs.setPan(id, 10));
        assertEquals(WcsError.WCS_ERROR_PIPE, unsupported.getError());

        wcs.setManualWhiteBalance(id, 5000);
        assertFalse(wcs.getAutoWhiteBalance(id).isSupported());
        // Manual white balance can be set and reads back 5000 even though auto white balance is
        // reported unsupported.
        assertEquals(5000, wcs.getManualWhiteBalance(id).getValue());
    }

    @Test
    public void snapshotAndRecordingAreWrittenToFiles() throws Throwable {
        File folder = new File(context.getFilesDir(), "DCIM");
        // mkdirs returns false if the folder already exists, so each test expects a fresh files
        // directory.
        assertTrue(folder.mkdirs());
        String image = folder + "/IMG_1.jpg";
        String video = folder + "/VID_1.mp4";
        id = WcsTestSupport.attachCamera(context, true).getDeviceId();
        wcs.openDevice(id);
        assertThrows(PreviewUnavailableException.class, () -> wcs.imageCapture(id, image));
        assertThrows(PreviewUnavailableException.class, () -> wcs.startRecord(id, video));
        new CameraPreview(context, null);
        wcs.configurePreview(id, 640, 480, 30, WCS.VideoFormat.MJPEG);
        wcs.startPreview(id);

        wcs.imageCapture(id, image);
        // The image is saved on another thread, and its path arrives through onImageSaved.
        WcsTestSupport.await(() -> events.imagePath != null);
        assertEquals(image, events.imagePath);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the header, which shows the JPEG is the 640x480 preview
        // size.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image, bounds);
        assertEquals(640, bounds.outWidth);
        assertEquals(480, bounds.outHeight);

        wcs.startRecord(id, video);
        assertThrows(RecordingInProgressException.class, () -> wcs.startRecord(id, video));
        // Gives the recorder half a second of frames and sound, so the saved file is not empty.
        Thread.sleep(500);
        wcs.stopRecord(id);
        WcsTestSupport.await(() -> events.recordingPath != null);
        assertEquals(video, events.recordingPath);
        assertTrue(new File(video).length() > 0);
    }

    /** A file that can't be written is reported as not saved, and the recorder goes on. */
    @Test
    public void unwritableFilesAreReportedAsNotSaved() throws Throwable {
        File folder = new File(context.getFilesDir(), "DCIM");
        // names taken by folders, so no file can be written under them
        assertTrue(new File(folder, "IMG_1.jpg").mkdirs() && new File(folder, "VID_1.mp4").mkdirs());
        id = WcsTestSupport.attachCamera(context, true).getDeviceId();
        wcs.openDevice(id);
        new CameraPreview(context, null);
        wcs.configurePreview(id, 640, 480, 30, WCS.VideoFormat.MJPEG);
        wcs.startPreview(id);

        // Seeded with a non-null marker, so the wait can see the callback clear it;
        // onImageSaved(null) means the image was not saved.
        events.imagePath = "pending";
        wcs.imageCapture(id, folder + "/IMG_1.jpg");
        WcsTestSupport.await(() -> events.imagePath == null);
        events.recordingPath = "pending";
        wcs.startRecord(id, folder + "/VID_1.mp4");
        Thread.sleep(300);
        wcs.stopRecord(id);
        WcsTestSupport.await(() -> events.recordingPath == null);

        // A later capture to a free name still succeeds, so the failed write did not stop
        // capturing.
        wcs.imageCapture(id, folder + "/IMG_2.jpg");
        WcsTestSupport.await(() -> events.imagePath != null);
    }

    /** deInit ends the recorder's render thread. */
    @Test
    public void deInitEndsTheRenderThread() throws Throwable {
        // The render thread is read by reflection from the recorder that passInit installed.
        Thread renderThread = ReflectionHelpers.getField(ReflectionHelpers.getField(wcs, "previewController"), "renderThread");
        wcs.deInit();
        // Waits at most 10 s, so the assertion fails rather than hangs if the thread keeps
        // running.
        renderThread.join(10000);
        assertFalse(renderThread.isAlive());
    }
}
