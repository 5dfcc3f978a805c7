package com.fenrenix.webeecam.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.SparseArray;

import com.fenrenix.webeecam.AppSettings;
import com.fenrenix.webeecam.CameraJobsTest;
import com.fenrenix.webeecam.R;
import com.fenvorio.Views.CameraPreview;
import com.fenvorio.WebeecamSDK.WCS;
import com.fenvorio.WebeecamSDK.WcsTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A client of the bound UVCService: it registers a UVCCallback and drives the camera through the
 * UVCService2 calls, which CameraServer runs on its camera thread against a CameraController.
 */
@RunWith(RobolectricTestRunner.class)
public class UVCServiceTest {

    /** Notes each callback by name, in order of arrival. */
    static class Client extends UVCCallback.Stub {
        final List<String> events = new CopyOnWriteArrayList<>();
        CameraDetails details;
        ControlList controls;

        public void onPreviewReady(int vendorId, int productId, CameraDetails d, int speed, String version) {
            details = d;
            events.add("ready " + vendorId);
        }
        public void onPreviewError(int code) { events.add("error " + code); }
        public void onManualControlsLoaded(ControlList c) {
            controls = c;
            events.add("controls");
        }
        public void onAutoControlsLoaded(ControlList c) { events.add("auto controls"); }
        public void onPermissionRequired() { events.add("permission"); }
        public void onCaptureFinished() { events.add("captured"); }
        public void onRecordingFinished() { events.add("recorded"); }
        public void onRecordingStarted(boolean success) { events.add("recording"); }
        public void onPipModeChanged(boolean success, int position) { events.add("pip"); }
        public void onControlAvailability(boolean success, boolean isPreviewStarted) { events.add("cameras"); }
        public void onReleased() { events.add("released"); }
        public void onDeviceDetached() { events.add("detached"); }
        public void onDeviceAlreadyOpen() { events.add("already open"); }
    }

    @Test
    public void clientOpensPreviewsCapturesAndReleasesTheCamera() throws Exception {
        UVCService service = Robolectric.buildService(UVCService.class).create().get();
        UVCService2 uvc = UVCService2.Stub.asInterface(service.onBind(new Intent(service, UVCService.class)));
        Client client = new Client();
        int id = uvc.registerCallback(client);
        CameraServer server = ReflectionHelpers.<SparseArray<CameraServer>>getStaticField(UVCService.class, "services").get(id);
        Runnable idle = () -> shadowOf(server.getLooper()).idle();

        // init with the app's key: the placeholder licence is refused, so opening finds no SDK and
        // nothing comes back
        uvc.setResolution(id, R.raw.webeecamsdkkey);
        uvc.stopCapture(id);
        idle.run();
        assertEquals(Collections.emptyList(), client.events);

        // behind the licence: the camera is plugged in without permission; the client's open asks
        // for it and the user grants it
        CameraController controller = ReflectionHelpers.getField(
                ReflectionHelpers.<WeakReference<?>>getField(server, "threadRef").get(), "uvcCamera");
        WCS wcs = CameraJobsTest.passLicence(controller);
        UsbDevice camera = WcsTestSupport.attachCamera(service, false);
        uvc.stopCapture(id);
        uvc.startPreview(id);
        idle.run();
        WcsTestSupport.answerPermission(service, camera, true);
        assertEquals(Arrays.asList("permission", "permission", "controls", "auto controls", "ready 1133"), client.events);
        assertEquals(7, client.details.videoProperties.size());
        assertEquals(128, client.controls.controls.get(service.getString(R.string.menu_brightness)).getValue());

        new CameraPreview(service, null);
        uvc.setStreamFormat(id, "MJPG", 1280, 720, 30);
        idle.run();
        assertTrue(wcs.isPreviewing(camera.getDeviceId()));

        // capture mode is the app state the main screen sets
        AppSettings.isCapturing = true;
        uvc.release(id);
        WcsTestSupport.await(() -> client.events.contains("captured"));
        assertEquals(1, new File(AppSettings.dcimPath).list((dir, name) -> name.startsWith("IMG_")).length);

        // the last client leaving shuts the server down: the SDK is released and the thread ends
        uvc.setFocus(id);
        server.getLooper().getThread().join(10000);
        assertFalse(server.getLooper().getThread().isAlive());
        assertFalse(ReflectionHelpers.<Boolean>getField(wcs, "initialized"));
    }

    /** Clients in two processes share the server; each one's leaving removes its own callback. */
    @Test
    public void eachClientUnregistersItsOwnCallback() throws Exception {
        UVCService service = Robolectric.buildService(UVCService.class).create().get();
        UVCService2 uvc = UVCService2.Stub.asInterface(service.onBind(new Intent(service, UVCService.class)));
        Client first = new Client();
        Client second = new Client();
        ShadowBinder.setCallingPid(101);
        int id = uvc.registerCallback(first);
        ShadowBinder.setCallingPid(102);
        uvc.registerCallback(second);
        ShadowBinder.setCallingPid(101);
        uvc.setFocus(id);
        CameraServer server = ReflectionHelpers.<SparseArray<CameraServer>>getStaticField(UVCService.class, "services").get(id);
        RemoteCallbackList<UVCCallback> callbacks = ReflectionHelpers.getField(server, "overlayCallbacks");
        assertEquals(1, callbacks.getRegisteredCallbackCount());
        assertEquals(second, callbacks.getRegisteredCallbackItem(0));
        ShadowBinder.setCallingPid(102);
        uvc.setFocus(id);
    }

    /** A call for an id that is not registered returns instead of waiting for a registration. */
    @Test
    public void callForAnUnknownIdReturns() throws Exception {
        UVCService service = Robolectric.buildService(UVCService.class).create().get();
        UVCService2 uvc = UVCService2.Stub.asInterface(service.onBind(new Intent(service, UVCService.class)));
        Thread call = new Thread(() -> {
            try {
                uvc.close(12345);
            } catch (RemoteException e) {
                throw new AssertionError(e);
            }
        });
        call.setDaemon(true);
        call.start();
        call.join(10000);
        assertFalse(call.isAlive());
    }
}
