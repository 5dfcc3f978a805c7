package com.fenvorio.WebeecamSDK;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Hashtable;
import java.util.function.BooleanSupplier;

/**
 * Test set-up shared by the SDK's and the app's tests. The shipped licence placeholder makes
 * WCS.init() refuse, so tests begin behind it: passInit() gives a WCS the state a passed init
 * leaves. The simulated UVC camera (ShadowWCS) is plugged in and out through the USB broadcasts.
 */
public final class WcsTestSupport {
    public static final String CAMERA_NAME = "/dev/bus/usb/001/004";

    private WcsTestSupport() {
    }

    /**
     * Gives wcs what a passed init(context) gives it: context, USB manager, registered receivers,
     * permission intent, the table of attached cameras, the recorder with its render thread, and
     * the initialized flag. No device is open, and the simulated camera is reset. Robolectric's microphone is made to deliver sound
     * at the pace of a real one, since the recorder reads it in a loop.
     */
    public static WCS passInit(WCS wcs, Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        ReflectionHelpers.setField(wcs, "context", context);
        ReflectionHelpers.setField(wcs, "usbManager", usbManager);
        BroadcastReceiver attachDetach = ReflectionHelpers.getField(wcs, "attachDetachReceiver");
        context.registerReceiver(attachDetach, new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        context.registerReceiver(attachDetach, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));
        String permissionAction = ReflectionHelpers.getStaticField(WCS.class, "usbPermissionAction");
        ReflectionHelpers.setField(wcs, "permissionIntent", PendingIntent.getBroadcast(context, 0,
                new Intent(permissionAction).setPackage(context.getPackageName()), PendingIntent.FLAG_MUTABLE));
        context.registerReceiver(ReflectionHelpers.getField(wcs, "permissionReceiver"), new IntentFilter(permissionAction));
        Hashtable<Integer, UsbDevice> devices = ReflectionHelpers.getField(wcs, "devices");
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (device.getDeviceClass() == 239 && device.getVendorId() != 5401 && device.getProductId() != 1091) {
                devices.put(device.getDeviceId(), device);
            }
        }
        ReflectionHelpers.setStaticField(WCS.class, "openDeviceId", 0);
        ShadowWCS.reset();
        WebcamRecorder recorder = new WebcamRecorder();
        recorder.startRenderThread(null);
        ReflectionHelpers.setField(wcs, "previewController", recorder);
        ReflectionHelpers.setField(wcs, "initialized", true);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                // 44.1 kHz, 16-bit mono: 88.2 bytes a millisecond.
                try {
                    Thread.sleep(Math.max(1, sizeInBytes / 88));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return sizeInBytes;
            }
        });
        return wcs;
    }

    /**
     * Plugs the simulated UVC camera in: the USB manager lists it, with permission if granted,
     * and the attach broadcast goes out.
     */
    public static UsbDevice attachCamera(Context context, boolean granted) {
        UsbDevice camera = new UsbDevice.Builder(CAMERA_NAME, 0x046d, 0x0825, 239, 2, 1, "Simulated", "UVC Camera",
                "1.0", new UsbConfiguration[0], "0001", false, true, false, false, true)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(camera, granted);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, camera));
        shadowOf(Looper.getMainLooper()).idle();
        return camera;
    }

    /**
     * The user's answer to the permission dialog that WCS.setDevicePermission() opens.
     */
    public static void answerPermission(Context context, UsbDevice camera, boolean granted) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (granted) usbManager.grantPermission(camera);
        String permissionAction = ReflectionHelpers.getStaticField(WCS.class, "usbPermissionAction");
        context.sendBroadcast(new Intent(permissionAction).putExtra(UsbManager.EXTRA_DEVICE, camera)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void detachCamera(Context context, UsbDevice camera) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).removeUsbDevice(camera);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, camera));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits up to about 10 s for work done on other threads (render thread, encoders). The main
     * looper's clock runs along meanwhile, so its delayed tasks (the fps report every second, UI
     * timers) come due. (System time is the looper's clock in instrumented classes like this one.)
     */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
