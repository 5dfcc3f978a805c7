/*
 * Wraps a USB camera SDK object (WCS) for the app. It initialises the SDK, reacts to its attach,
 * permission, detach, fps and file-saved callbacks, opens a device, and reads the device's video
 * formats and controls. It also drives preview, still capture, recording, overlay and
 * picture-in-picture. Results and errors go out through the CameraListener interface rather than
 * return values, and most SDK exceptions are printed and swallowed. The expected order is
 * initCamera, then selectDevice or the attach and permission callbacks leading to
 * loadDeviceFormats, then configurePreview with an entry from supportedFormats, then capture,
 * recording or control changes, and finally stopPreview and releaseCamera. State is shared through
 * deviceId and cameraHandle (0 meaning no device), the static previewActive and supportedFormats,
 * and AppSettings flags such as isRecording, isCapturing, pipEnabled and deviceInitialized.
 */
package com.fenrenix.webeecam.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.fenvorio.WebeecamSDK.CameraControl;
import com.fenvorio.WebeecamSDK.CameraErrorException;
import com.fenvorio.WebeecamSDK.CameraPosition;
import com.fenvorio.WebeecamSDK.CaptureException;
import com.fenvorio.WebeecamSDK.DeviceNotOpenedException;
import com.fenvorio.WebeecamSDK.EncodeException;
import com.fenvorio.WebeecamSDK.InvalidContextException;
import com.fenvorio.WebeecamSDK.InvalidDeviceException;
import com.fenvorio.WebeecamSDK.NotInitializedException;
import com.fenvorio.WebeecamSDK.NullListenerException;
import com.fenvorio.WebeecamSDK.PermissionDeniedException;
import com.fenvorio.WebeecamSDK.PreviewNotFoundException;
import com.fenvorio.WebeecamSDK.PreviewUnavailableException;
import com.fenvorio.WebeecamSDK.RecordingInProgressException;
import com.fenvorio.WebeecamSDK.StreamException;
import com.fenvorio.WebeecamSDK.VideoProperty;
import com.fenvorio.WebeecamSDK.WCS;
import com.fenvorio.WebeecamSDK.WcsCodedException;
import com.fenvorio.WebeecamSDK.WcsConfigException;
import com.fenvorio.WebeecamSDK.WcsError;
import com.fenvorio.WebeecamSDK.InvalidLicenceException;
import com.fenrenix.webeecam.AppSettings;
import com.fenrenix.webeecam.R;
import com.fenrenix.webeecam.WebeecamActivity;
import com.fenrenix.webeecam.annotation.AnnotationManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Holds the state of the one device it currently works with; a new device selected by selectDevice
 * or reported by the SDK callbacks overwrites deviceId rather than adding a second entry.
 */
public class CameraController extends WebeecamActivity {

    /**
     * Static, so it is shared by every instance. It is set true only at the end of a fully
     * successful configurePreview, and cleared by stopPreview and by the detach callback.
     */
    private static boolean previewActive = false;
    /**
     * The pattern yields 18 characters: eight date digits, an underscore and nine time digits
     * ending in milliseconds, so two captures in the same second still get different file names.
     */
    private static final SimpleDateFormat timestampFormat = new SimpleDateFormat(
            "yyyyMMdd_HHmmssSSS", Locale.US);
    /**
     * Static and public, so other classes read the list last reported by loadDeviceFormats. It is
     * replaced there, possibly filtered for low-memory devices, and emptied by releaseCamera and
     * onDeviceDetached.
     */
    public static ArrayList<VideoProperty> supportedFormats = new ArrayList<>();

    /**
     * The frame rate last requested in configurePreview; onFpsUpdate compares the reported rate
     * against it.
     */
    int previewFps = 0;
    private Context context;
    private Resources resources;
    /**
     * Set once here; nearly every result of this class is delivered through it.
     */
    private final CameraListener listener;
    /**
     * Kept so that showToast can cancel the previous message before showing the next one.
     */
    private Toast toast;
    /**
     * Total device RAM in MiB. It is computed once in the constructor and decides whether
     * loadDeviceFormats filters the format list.
     */
    private long totalMemoryMb;
    /**
     * Result of the most recent get in applyControl; reset to null at the start of every call so
     * that a get with no SDK object stores null.
     */
    private CameraControl lastControl;
    /**
     * usb monitor class to get callbacks for usb device attach and detach.
     */
    private WCS usbCamera;

    /**
     * Manual controls keyed by their localised menu string, filled by get-mode applyControl calls
     * and read back by restoreDefaultControls for default values.
     */
    private HashMap<String, CameraControl> cameraControls = new HashMap<>();
    /**
     * Same as cameraControls, but for the three auto modes (white balance, exposure and focus, ids
     * 5, 10 and 12).
     */
    private HashMap<String, CameraControl> autoControls = new HashMap<>();
    /**
     * The device list fetched in selectDevice; the caller's pos indexes into it.
     */
    ArrayList<Integer> deviceIds = null;

    /**
     * Set equal to deviceId when loadDeviceFormats opens the device. Null before any open and 0
     * after releaseCamera or a detach, and selectDevice treats both as "not open".
     */
    private Integer cameraHandle;

    /**
     * Written by the attach callback, the permission callback and selectDevice. A value of 0 after
     * a detach makes applyControl skip all SDK calls.
     */
    protected Integer deviceId;

    /**
     * Reads total RAM and hooks the annotation overlay into the SDK. No device is touched here;
     * initCamera must run before any SDK call. For example, 2147483648 bytes of RAM divided by
     * 1048576 gives totalMemoryMb 2048, above the 1024 limit, so formats are not filtered.
     */
    public CameraController(Context context, CameraListener listener) {
        this.context = context;
        resources = this.context.getResources();
        this.listener = listener;
        ActivityManager actManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        // Integer division truncates, so 1073741823 bytes becomes 1023 MiB and counts as low
        // memory.
        totalMemoryMb = memInfo.totalMem / 0x100000L;
        // Removal of an annotation needs no SDK call here, while an updated bitmap is forwarded
        // only under the condition below.
        AnnotationManager.getInstance().setListener(new AnnotationManager.AnnotationListener() {
            @Override
            public void onAnnotationRemoved() {

            }

            @Override
            public void onAnnotationUpdated(Bitmap bitmap) {
                // the overlay is only pushed to the camera while recording
                if (AppSettings.isRecording && bitmap != null && usbCamera != null) {
                    // cameraHandle names the currently opened device, the same value used by
                    // setAnnotation.
                    usbCamera.setAnnotationBitmap(cameraHandle, bitmap);
                }
            }
        });
    }

    /**
     * Creates DCIM/<appFolderName> under public external storage if it is missing, then stores its
     * path in AppSettings.dcimPath, which captureImage and startRecording use as the parent
     * folder. The result of mkdirs is not checked.
     */
    public static void ensureSaveDirectory() {
        File dcimParent = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), AppSettings.appFolderName);
        if (!dcimParent.exists()) {
            dcimParent.mkdirs();
        }
        // Built by string joining from the same two parts, so it names the same folder as
        // dcimParent.
        AppSettings.dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/" + AppSettings.appFolderName;
    }

    /**
     * Returns the current local time in timestampFormat for use in file names.
     */
    public static String getTimestamp() {
        GregorianCalendar calendar = new GregorianCalendar();
        // Both format calls read the same Calendar instant, so the logged name matches the
        // returned one.
        Log.e("UVCCamera", "File Name :: " + timestampFormat.format(calendar.getTime()));
        return timestampFormat.format(calendar.getTime());
    }


    /**
     * Opens the device in deviceId, records it as cameraHandle and fetches its video formats. On
     * low-memory devices it filters the formats. It then logs them, reads the manual controls and
     * then the auto controls (each reported through its own listener call), and finally reports
     * vendor id, product id, formats and bus speed through onPreviewReady. It is reached from
     * onPermissionResult and selectDevice once permission is held.
     */
    private void loadDeviceFormats() {
        // Set on entry, even when usbCamera is null; a camera error while opening clears it again.
        AppSettings.deviceInitialized = true;
        ArrayList<VideoProperty> tempFormatList = new ArrayList<VideoProperty>();
        try {
            if (usbCamera != null) {
                usbCamera.openDevice(deviceId);
                cameraHandle = deviceId;
                supportedFormats = usbCamera.getVideoProperties(cameraHandle);

                // j always equals tempFormatList's size, so add(j, ...) appends in the device's
                // original order.
                int j = 0;
                // on low memory devices only MJPG and uncompressed formats up to 1280x720 at 30 fps are offered
                if (totalMemoryMb <= 1024) {
                    for (int k = 0; k < supportedFormats.size(); k++) {
                        if (supportedFormats.get(k).getFormat().equals("MJPG")) {
                            // Each kept entry is copied into a new VideoProperty rather than
                            // sharing the SDK's object.
                            VideoProperty tempVideoProp = new VideoProperty(
                                    supportedFormats.get(k).getFormat(),
                                    supportedFormats.get(k).getWidth(),
                                    supportedFormats.get(k).getHeight(),
                                    supportedFormats.get(k).getFps()
                            );
                            tempFormatList.add(j, tempVideoProp);
                            j++;
                        } else  if (supportedFormats.get(k).getFps() <= 30 && supportedFormats.get(k).getWidth() <= 1280 && supportedFormats.get(k).getHeight() <= 720) {
                            VideoProperty tempVideoProp = new VideoProperty(
                                    supportedFormats.get(k).getFormat(),
                                    supportedFormats.get(k).getWidth(),
                                    supportedFormats.get(k).getHeight(),
                                    supportedFormats.get(k).getFps()
                            );
                            tempFormatList.add(j, tempVideoProp);
                            j++;
                        }
                    }
                    supportedFormats.clear();
                    // clone gives a separate list object, so clearing tempFormatList on the next
                    // line leaves the new supportedFormats intact.
                    supportedFormats = (ArrayList) tempFormatList.clone();
                    tempFormatList.clear();
                }
                for (int i = 0; i < supportedFormats.size(); i++) {
                    logDebug("Format : " + supportedFormats.get(i).getFormat()
                            + " Width : " + supportedFormats.get(i).getWidth()
                            + " Height : " + supportedFormats.get(i).getHeight()
                            + " Fps : " + supportedFormats.get(i).getFps()
                    );
                }
                // Both control loads go through applyControl, which needs a nonzero deviceId.
                // Their listener calls fire before onPreviewReady, so the listener has the control
                // maps before the format list.
                loadCameraControls();
                loadAutoControls();
                // The speed is passed as the ordinal of the SDK's speed enum, not as a rate.
                if (listener != null)
                    listener.onPreviewReady(usbCamera.getVendorId(cameraHandle), usbCamera.getProductId(cameraHandle), supportedFormats, usbCamera.detectDeviceSpeed(cameraHandle).ordinal(), "1.2.2");
            }
        } catch (InvalidDeviceException | PermissionDeniedException
                | DeviceNotOpenedException e) {
            // These failures only show the exception's message; AppSettings.deviceInitialized
            // stays true and the listener hears nothing.
            showToast(e.message);
            e.printStackTrace();
        } catch (CameraErrorException e) {
            e.printStackTrace();
            // The device did not open: it counts as not initialised, and the listener shows the
            // error.
            AppSettings.deviceInitialized = false;
            listener.onPreviewError(e.getError().getCode());
        }
    }

    private void logDebug(String string) {
        Log.d("UVCCamera", string);
    }

    /**
     * This function will display a short toast with the given message.
     *
     * @param string message to show
     */

    private void showToast(String string) {

        // Cancelling first means rapid messages replace each other instead of queueing behind the
        // short display time.
        if (toast != null) {
            toast.cancel();
        }

        toast = Toast.makeText(context, string, Toast.LENGTH_SHORT);
        toast.show();

    }

    /**
     * Removes the callback registered with the camera SDK
     */
    public void removeCallback() {
        // Detaches the SDK callbacks registered in initCamera; after this no attach, detach,
        // permission or save events reach this class.
        try {
            usbCamera.setWCSListener(null);
        } catch (NullListenerException | NotInitializedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries the SDK for the devices 1 and 0 and reports which of them were found
     */
    public void checkDevices() {
        // The first flag answers for id 1 and the second for id 0. On either exception the
        // listener is not called at all.
        try {
            boolean firstFound = usbCamera.getAndroidCameraParameters(1) != null;
            boolean secondFound = usbCamera.getAndroidCameraParameters(0) != null;
            listener.onDevicesChecked(firstFound, secondFound);
        } catch (WcsConfigException e) {
            e.printStackTrace();
        } catch (EncodeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the auto controls (white balance, exposure, focus) of the device
     */
    public void loadAutoControls() {
        // Each get (type 80) stores the SDK's CameraControl in autoControls under its localised
        // key; the value 0 is ignored in get mode.
        applyControl(5, 80, 0);  // auto white balance
        applyControl(10, 80, 0); // auto exposure
        applyControl(12, 80, 0); // auto focus
        // Hands over the live field, not a copy, so later gets through applyControl change what
        // the listener holds.
        listener.onAutoControlsLoaded(autoControls);
    }


    /**
     * Reads the manual camera controls once the device is connected
     */
    public void loadCameraControls() {
        // Each get fills cameraControls. Brightness is stored directly inside its switch case, and
        // the others are stored after the switch through currentMap.
        applyControl(1, 80, 0);  // brightness
        applyControl(2, 80, 0);  // contrast
        applyControl(4, 80, 0);  // hue
        applyControl(9, 80, 0);  // sharpness
        applyControl(3, 80, 0);  // saturation
        applyControl(6, 80, 0);  // white balance
        applyControl(7, 80, 0);  // gamma
        applyControl(8, 80, 0);  // gain
        applyControl(11, 80, 0); // exposure
        applyControl(13, 80, 0); // focus
        applyControl(17, 80, 0); // backlight compensation
        applyControl(14, 80, 0); // zoom
        applyControl(15, 80, 0); // pan
        applyControl(16, 80, 0); // tilt
        // Like the auto controls, the listener receives the live map that restoreDefaultControls
        // later reads.
        listener.onControlsLoaded(cameraControls);
    }

    /**
     * Image capture action will be done on clicking on capture button
     */
    public void captureImage() {
        // Capture runs only when the caller has already set AppSettings.isCapturing; otherwise it
        // returns silently with no listener call.
        if (!AppSettings.isCapturing) {
            return;
        }

        try {
            Log.d("UVCCamera", "image capture invoked");
            ensureSaveDirectory();
            // Example name: IMG_ plus the 18-character timestamp plus .jpg, inside
            // AppSettings.dcimPath as just refreshed by ensureSaveDirectory.
            File imageFile = new File(AppSettings.dcimPath, "IMG_" + getTimestamp() + ".jpg");
            String path = imageFile.toString();
            logDebug(path);
            if (usbCamera != null) {
                // The result comes through onImageSaved, which calls onCaptureFinished. The
                // errors below call it directly.
                usbCamera.imageCapture(cameraHandle, path);
            }
        } catch (InvalidDeviceException | DeviceNotOpenedException | PreviewUnavailableException e) {
            // Only the not-ready group shows a toast; each caught failure still calls
            // onCaptureFinished so the caller can leave capture mode.
            showToast("Device is not ready for capture");
            listener.onCaptureFinished();
            e.printStackTrace();
        } catch (PermissionDeniedException e) {
            listener.onCaptureFinished();
            e.printStackTrace();
        } catch (IOException e) {
            listener.onCaptureFinished();
            e.printStackTrace();
        }
    }

    /**
     * Releases the camera and clears the current device state
     */
    public void releaseCamera() {
        // De-initialises the SDK and resets cameraHandle to 0, so a later selectDevice opens the
        // device again instead of reporting it as already open. onCameraReleased fires even when
        // there is no SDK object.
        if (usbCamera != null) {
            usbCamera.deInit();
            cameraHandle = 0;
            supportedFormats.clear();
        }
        listener.onCameraReleased();
    }

    /**
     * Resets the camera settings to their default values
     */

    public void resetSettings() {
        // Only logs and delegates to restoreDefaultControls.
        logDebug("resetUVCSettingFeature invoked");
        restoreDefaultControls();
    }

    /**
     * Sets every available control back to its default value
     */
    protected void restoreDefaultControls() {
        // Writes back the default value the device reported when loadCameraControls read each
        // control, skipping controls that are absent from the map or not available. Type 81 is a
        // non-80 type, so applyControl sets.
        if (cameraControls.get(resources.getString(R.string.menu_brightness)) != null && cameraControls.get(resources.getString(R.string.menu_brightness)).isAvailable())
            applyControl(1, 81, cameraControls.get(resources.getString(R.string.menu_brightness)).getDefaultValue());

        if (cameraControls.get(resources.getString(R.string.menu_contrast)) != null && cameraControls.get(resources.getString(R.string.menu_contrast)).isAvailable())
            applyControl(2, 81, cameraControls.get(resources.getString(R.string.menu_contrast)).getDefaultValue());

        if (cameraControls.get(resources.getString(R.string.menu_hue)) != null && cameraControls.get(resources.getString(R.string.menu_hue)).isAvailable())
            applyControl(4, 81, cameraControls.get(resources.getString(R.string.menu_hue)).getDefaultValue());

        if (cameraControls.get(resources.getString(R.string.menu_sharpness)) != null && cameraControls.get(resources.getString(R.string.menu_sharpness)).isAvailable())
            applyControl(9, 81, cameraControls.get(resources.getString(R.string.menu_sharpness)).getDefaultValue());

        if (cameraControls.get(resources.getString(R.string.menu_saturation)) != null && cameraControls.get(resources.getString(R.string.menu_saturation)).isAvailable())
            applyControl(3, 81, cameraControls.get(resources.getString(R.string.menu_saturation)).getDefaultValue());

        if (cameraControls.get(resources.getString(R.string.menu_gamma)) != null && cameraControls.get(resources.getString(R.string.menu_gamma)).isAvailable())
            applyControl(7, 81, cameraControls.get(resources.getString(R.string.menu_gamma)).getDefaultValue());

        if (cameraControls.get(resources.getString(R.string.menu_gain)) != null && cameraControls.get(resources.getString(R.string.menu_gain)).isAvailable())
            applyControl(8, 81, cameraControls.get(resources.getString(R.string.menu_gain)).getDefaultValue());

        if (cameraControls.get(resources.getString(R.string.menu_backlight)) != null && cameraControls.get(resources.getString(R.string.menu_backlight)).isAvailable())
            applyControl(17, 81, cameraControls.get(resources.getString(R.string.menu_backlight)).getDefaultValue());

        if (cameraControls.get(resources.getString(R.string.menu_zoom)) != null && cameraControls.get(resources.getString(R.string.menu_zoom)).isAvailable())
            applyControl(14, 81, cameraControls.get(resources.getString(R.string.menu_zoom)).getDefaultValue());

        if (cameraControls.get(resources.getString(R.string.menu_pan)) != null && cameraControls.get(resources.getString(R.string.menu_pan)).isAvailable())
            applyControl(15, 81, cameraControls.get(resources.getString(R.string.menu_pan)).getDefaultValue());


        if (cameraControls.get(resources.getString(R.string.menu_tilt)) != null && cameraControls.get(resources.getString(R.string.menu_tilt)).isAvailable())
            applyControl(16, 81, cameraControls.get(resources.getString(R.string.menu_tilt)).getDefaultValue());

        if (cameraControls.get(resources.getString(R.string.menu_exposure)) != null && cameraControls.get(resources.getString(R.string.menu_exposure)).isAvailable())
            applyControl(11, 81, cameraControls.get(resources.getString(R.string.menu_exposure)).getDefaultValue());

        if (cameraControls.get(resources.getString(R.string.menu_focus)) != null && cameraControls.get(resources.getString(R.string.menu_focus)).isAvailable())
            applyControl(13, 81, cameraControls.get(resources.getString(R.string.menu_focus)).getDefaultValue());

        if (cameraControls.get(resources.getString(R.string.menu_whitebalance)) != null && cameraControls.get(resources.getString(R.string.menu_whitebalance)).isAvailable())
            applyControl(6, 81, cameraControls.get(resources.getString(R.string.menu_whitebalance)).getDefaultValue());


        // The auto modes are restored last, using fixed values (exposure 2, focus and white
        // balance 1) instead of a stored device default.
        if (autoControls.get(resources.getString(R.string.menu_auto_exposure)) != null && autoControls.get(resources.getString(R.string.menu_auto_exposure)).isAvailable())
            applyControl(10, 81, 2);

        if (autoControls.get(resources.getString(R.string.menu_auto_focus)) != null && autoControls.get(resources.getString(R.string.menu_auto_focus)).isAvailable())
            applyControl(12, 81, 1);

        if (autoControls.get(resources.getString(R.string.menu_auto_whitebalance)) != null && autoControls.get(resources.getString(R.string.menu_auto_whitebalance)).isAvailable())
            applyControl(5, 81, 1);


    }

    /**
     * Requests the usb permission for the current device
     */
    public void requestPermission() {
        // The flag is set before the SDK call, so it stays true even if the call throws;
        // onPermissionResult clears it on a grant.
        AppSettings.permissionRequested = true;
        try {
            usbCamera.setDevicePermission(deviceId);
        } catch (InvalidDeviceException | NotInitializedException e) {
            e.printStackTrace();
        }
    }

    /**
     * This will invoke video recording on clicking on recording button
     */
    public void startRecording() {
        // Builds VID_<timestamp>.mp4 in the save folder and starts recording on deviceId, which
        // equals cameraHandle once opened. onRecordingStarted receives true only when startRecord
        // returned normally, and false with no SDK object or on any listed exception.
        ensureSaveDirectory();
        File videoFile = new File(AppSettings.dcimPath, "VID_" + getTimestamp() + ".mp4");
        String videoPath = videoFile.toString();
        boolean isRecordingStarted = false;
        try {
            if (usbCamera != null) {
                usbCamera.startRecord(deviceId, videoPath);
                isRecordingStarted = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidDeviceException | PermissionDeniedException | DeviceNotOpenedException | PreviewUnavailableException | RecordingInProgressException e) {
            e.printStackTrace();
        }
        listener.onRecordingStarted(isRecordingStarted);

    }

    /**
     * Stops the camera preview if it is running
     */
    public void stopPreview() {
        try {
            // Cleared on every call, even when no preview was running.
            AppSettings.deviceInitialized = false;
            if (previewActive) {
                if (usbCamera != null)
                    usbCamera.stopPreview(cameraHandle);
                // Cleared only when stopPreview did not throw, because an exception skips this
                // line.
                previewActive = false;
            }
        } catch (InvalidDeviceException | PermissionDeniedException | DeviceNotOpenedException | PreviewUnavailableException e) {
            e.printStackTrace();
        }
    }

    /**
     * Video recording will be stopped on pressing stop recording button
     */
    public void stopRecording() {
        // Does not call the listener or clear AppSettings.isRecording itself; the SDK's
        // onRecordingSaved callback does both.
        try {
            if (usbCamera != null)
                usbCamera.stopRecord(deviceId);
        } catch (InvalidDeviceException | PermissionDeniedException | DeviceNotOpenedException | PreviewUnavailableException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is used for carrying out PIP related actions
     *
     * @param PIP_Position PIP action index like enable, disable, usb switch,
     *                     top left, top right, bottom left, bottom right
     */
    public void handlePipAction(int PIP_Position) {
        // Starts true and becomes false only when the SDK throws; without an SDK object the action
        // is skipped and still reported as true.
        boolean result = true;
        try {
            // The int is used as a PipPosition ordinal; an index outside values() throws
            // ArrayIndexOutOfBoundsException, which none of the catches handle.
            switch (PipPosition.values()[PIP_Position]) {
                case TOP_LEFT:
                    logDebug("Top left uvc Camera");
                    if (usbCamera != null)
                        usbCamera.setCameraPosition(cameraHandle, CameraPosition.TOP_LEFT);
                    break;
                case TOP_RIGHT:
                    logDebug("Top right uvc Camera");
                    if (usbCamera != null)
                        usbCamera.setCameraPosition(cameraHandle, CameraPosition.TOP_RIGHT);
                    break;
                case BOTTOM_LEFT:
                    logDebug("Bottom left uvc Camera");
                    if (usbCamera != null)
                        usbCamera.setCameraPosition(cameraHandle, CameraPosition.BOTTOM_LEFT);
                    break;
                case BOTTOM_RIGHT:
                    logDebug("Bottom right uvc Camera");
                    if (usbCamera != null)
                        usbCamera.setCameraPosition(cameraHandle, CameraPosition.BOTTOM_RIGHT);
                    break;
                case DISABLE:
                    // The flag changes before the SDK call, so it holds even if that call throws;
                    // configurePreview reads it to decide whether to restore PIP.
                    AppSettings.pipEnabled = false;
                    logDebug("PIP disable uvc Camera");
                    if (usbCamera != null)
                        usbCamera.stopAndroidCameraPreview(cameraHandle);
                    break;
                case USB_SWITCH:
                    logDebug("USB switch uvc Camera");
                    if (usbCamera != null)
                        usbCamera.swapCameraPreviews(cameraHandle);
                    break;
                case ENABLE:
                    AppSettings.pipEnabled = true;
                    logDebug("Enable PIP : " + AppSettings.androidCameraId);
                    if (usbCamera != null) {
                        usbCamera.startAndroidCameraPreview(cameraHandle, AppSettings.androidCameraId, null);
                        // The Android preview size is copied from WCS's static fields only after
                        // startAndroidCameraPreview returns, when those fields describe the
                        // started preview.
                        AppSettings.androidPreviewWidth = WCS.previewWidth;
                        AppSettings.androidPreviewHeight = WCS.previewHeight;
                    }

                    break;
                default:
                    break;
            }

        } catch (InvalidDeviceException | PermissionDeniedException
                | DeviceNotOpenedException | PreviewUnavailableException | WcsConfigException e) {
            result = false;
            e.printStackTrace();
        } catch (CaptureException | StreamException | EncodeException e) {
            result = false;
            e.printStackTrace();
        }

        // Reports the caller's original index, so the listener can tell which action the result
        // belongs to.
        listener.onPipResult(result, PIP_Position);

    }

    /**
     * Readies applyControl for a committed value: a controller that has seen no device yet gets
     * the "no device" id 0, so the set is skipped.
     */
    public void prepareUvcControl() {
        // Leaves a deviceId that is already set unchanged.
        if (deviceId == null)
            deviceId = 0;
    }

    /***
     * this method will call camera controls either to get value of specific control or set particular affect like zoom , contrast
     * It accepts three parameters, first one is control Id and the second one is operation type and final one is camera value
     * @param id This is used to get the specific camera affects based on this control Id
     * @param type GET = 80, any other value sets. If user uses GET indicates to get the existing values, otherwise it will set the affect
     * @param value This accepts value in integer format. This value has to be within the range of minimum and maximum value which is
     * depends on camera.
     */
    public void applyControl(int id, int type, int value) {
        // Unknown ids match no case, so nothing is called or stored. Example: applyControl(2, 80,
        // 0) calls getContrast and stores the result under the contrast key, while applyControl(2,
        // 81, 50) calls setContrast(deviceId, 50) and changes no map.
        lastControl = null;
        // This if guards the whole try block, so with deviceId 0 no get or set reaches the SDK.
        if (!deviceId.equals(0))
            try {
                HashMap<String, CameraControl> currentMap = null;
                String mapKey = null;
                switch (id) {
                    case 1: // brightness
                        if (type == 80) {
                            if (usbCamera != null)
                                lastControl = usbCamera.getBrightness(deviceId);
                            // Brightness is stored here directly instead of through currentMap;
                            // the effect is the same put.
                            cameraControls.put(resources.getString(R.string.menu_brightness), lastControl);
                            logDebug("get brightness");
                        } else {
                            if (usbCamera != null)
                                usbCamera.setBrightness(deviceId, value);
                            logDebug("set brightness : " + value);
                        }
                        break;
                    case 2: // contrast
                        if (type == 80) {
                            logDebug("get Contrast");
                            if (usbCamera != null)
                                lastControl = usbCamera.getContrast(deviceId);
                            currentMap = cameraControls;
                            mapKey = resources.getString(R.string.menu_contrast);
                        } else {
                            if (usbCamera != null)
                                usbCamera.setContrast(deviceId, value);
                            logDebug("set Contrast : " + value);
                        }
                        break;
                    case 3: // saturation
                        if (type == 80) {
                            logDebug("get saturation");
                            if (usbCamera != null)
                                lastControl = usbCamera.getSaturation(deviceId);
                            currentMap = cameraControls;
                            mapKey = resources.getString(R.string.menu_saturation);
                        } else {
                            if (usbCamera != null)
                                usbCamera.setSaturation(deviceId, value);
                            logDebug("set Saturation : " + value);
                        }
                        break;
                    case 4: // hue
                        if (type == 80) {
                            logDebug("get hue");
                            if (usbCamera != null)
                                lastControl = usbCamera.getHue(deviceId);
                            currentMap = cameraControls;
                            mapKey = resources.getString(R.string.menu_hue);
                        } else {
                            if (usbCamera != null)
                                usbCamera.setHue(deviceId, value);
                            logDebug("set Hue : " + value);
                        }
                        break;
                    case 5: // auto white balance
                        if (type == 80) {
                            logDebug("get autoWhiteBalance");
                            if (usbCamera != null)
                                lastControl = usbCamera.getAutoWhiteBalance(deviceId);
                            // Auto controls log their availability right after the get; the stored
                            // object is what restoreDefaultControls checks with isAvailable.
                            logDebug("Auto WhiteBalance Availability : " + lastControl.isAvailable());
                            currentMap = autoControls;
                            mapKey = resources.getString(R.string.menu_auto_whitebalance);
                        } else {
                            if (usbCamera != null)
                                usbCamera.setAutoWhiteBalance(deviceId, value);
                            logDebug("set AUtoWhiteBalance : " + value);
                        }
                        break;
                    case 6: // manual white balance
                        if (type == 80) {
                            logDebug("get manualWhiteBalance");
                            if (usbCamera != null)
                                lastControl = usbCamera.getManualWhiteBalance(deviceId);
                            currentMap = cameraControls;
                            mapKey = resources.getString(R.string.menu_whitebalance);
                        } else {
                            if (usbCamera != null)
                                usbCamera.setManualWhiteBalance(deviceId, value);
                            logDebug("set ManualWhiteBalance : " + value);
                        }
                        break;
                    case 7: // gamma
                        if (type == 80) {
                            logDebug("get gamma");
                            if (usbCamera != null)
                                lastControl = usbCamera.getGamma(deviceId);
                            currentMap = cameraControls;
                            mapKey = resources.getString(R.string.menu_gamma);
                        } else {
                            if (usbCamera != null)
                                usbCamera.setGamma(deviceId, value);
                            logDebug("set Gamma : " + value);
                        }
                        break;
                    case 8: // gain
                        if (type == 80) {
                            logDebug("get gain");
                            if (usbCamera != null)
                                lastControl = usbCamera.getGain(deviceId);
                            currentMap = cameraControls;
                            mapKey = resources.getString(R.string.menu_gain);
                        } else {
                            if (usbCamera != null)
                                usbCamera.setGain(deviceId, value);
                            logDebug("set Gain : " + value);
                        }
                        break;
                    case 9: // sharpness
                        if (type == 80) {
                            logDebug("get sharpness");
                            if (usbCamera != null)
                                lastControl = usbCamera.getSharpness(deviceId);
                            currentMap = cameraControls;
                            mapKey = resources.getString(R.string.menu_sharpness);
                        } else {
                            if (usbCamera != null)
                                usbCamera.setSharpness(deviceId, value);
                            logDebug("set Sharpness : " + value);
                        }
                        break;
                    case 10: // auto exposure
                        if (type == 80) {
                            logDebug("get autoExposure");
                            if (usbCamera != null)
                                lastControl = usbCamera.getAutoExposure(deviceId);
                            logDebug("Auto Exposure Availability : " + lastControl.isAvailable());
                            currentMap = autoControls;
                            mapKey = resources.getString(R.string.menu_auto_exposure);
                        } else {
                            if (usbCamera != null)
                                usbCamera.setAutoExposure(deviceId, value);
                            logDebug("set AutoExposure : " + value);
                        }
                        break;
                    case 11: // manual exposure
                        if (type == 80) {
                            logDebug("get manualExposure");
                            if (usbCamera != null)
                                lastControl = usbCamera.getManualExposure(deviceId);
                            currentMap = cameraControls;
                            mapKey = resources.getString(R.string.menu_exposure);
                        } else {
                            if (usbCamera != null)
                                usbCamera.setManualExposure(deviceId, value);
                            logDebug("set ManualExposure: " + value);
                        }
                        break;
                    case 12: // auto focus
                        if (type == 80) {
                            logDebug("get autoFocus");
                            if (usbCamera != null)
                                lastControl = usbCamera.getAutoFocus(deviceId);
                            logDebug("Auto Focus Availability : " + lastControl.isAvailable());
                            currentMap = autoControls;
                            mapKey = resources.getString(R.string.menu_auto_focus);
                        } else {
                            if (usbCamera != null)
                                usbCamera.setAutoFocus(deviceId, value);
                            logDebug("set AutoFocus : " + value);
                        }
                        break;
                    case 13: // manual focus
                        if (type == 80) {
                            logDebug("get manualFocus");
                            if (usbCamera != null)
                                lastControl = usbCamera.getManualFocus(deviceId);
                            currentMap = cameraControls;
                            mapKey = resources.getString(R.string.menu_focus);
                        } else {
                            logDebug("set ManualFocus: " + value);
                            if (usbCamera != null)
                                usbCamera.setManualFocus(deviceId, value);
                        }
                        break;
                    case 14: // zoom
                        if (type == 80) {
                            logDebug("get zoom");
                            if (usbCamera != null)
                                lastControl = usbCamera.getZoom(deviceId);

                            currentMap = cameraControls;
                            mapKey = resources.getString(R.string.menu_zoom);
                        } else {
                            if (usbCamera != null)
                                usbCamera.setZoom(deviceId, value);
                            logDebug("set Zoom : " + value);
                        }
                        break;
                    case 15: // pan
                        if (type == 80) {
                            logDebug("get pan");
                            if (usbCamera != null)
                                lastControl = usbCamera.getPan(deviceId);

                            currentMap = cameraControls;
                            mapKey = resources.getString(R.string.menu_pan);
                        } else {
                            if (usbCamera != null)
                                usbCamera.setPan(deviceId, value);
                            logDebug("set Pan : " + value);
                        }
                        break;
                    case 16: // tilt
                        if (type == 80) {
                            logDebug("get tilt");
                            if (usbCamera != null)
                                lastControl = usbCamera.getTilt(deviceId);
                            currentMap = cameraControls;
                            mapKey = resources.getString(R.string.menu_tilt);
                        } else {
                            if (usbCamera != null)
                                usbCamera.setTilt(deviceId, value);
                            logDebug("set Tilt : " + value);
                        }
                        break;
                    case 17: // backlight compensation
                        if (type == 80) {
                            logDebug("get backLight");
                            if (usbCamera != null)
                                lastControl = usbCamera.getBackLight(deviceId);
                            currentMap = cameraControls;
                            mapKey = resources.getString(R.string.menu_backlight);
                        } else {
                            if (usbCamera != null)
                                usbCamera.setBackLight(deviceId, value);
                            logDebug("set BackLight : " + value);
                        }
                        break;
                }

                // Only the get branches set currentMap, so set calls never modify the cached
                // control maps.
                if (currentMap != null) {
                    currentMap.put(mapKey, lastControl);
                }
            } catch (InvalidDeviceException | DeviceNotOpenedException | PermissionDeniedException | CameraErrorException e) {
                // Failures are only printed, so a failed get leaves the map entry from the
                // previous read in place.
                e.printStackTrace();
            }
    }


    /**
     * setAnnotation bitmap can be specified which will be merged by the camera SDK before applying overlay.
     *
     * @param bitmap a bitmap that will be used as overlay. If bitmap is null then no bitmap is applied to the
     *               overlay.
     */
    public void setAnnotation(Bitmap bitmap) {
        // Unlike the constructor's annotation listener, this forwards the bitmap whether or not
        // recording is running.
        logDebug("set Annotation bitmap");
        if (usbCamera != null)
            usbCamera.setAnnotationBitmap(cameraHandle, bitmap);

    }

    /**
     * this method will configure the preview settings. Changing any value for this constructor will apply the following values by the
     * camera sdk.
     *
     * @param formatType
     * @param width
     * @param height
     * @param previewFps
     */
    public void configurePreview(String formatType, int width, int height, int previewFps) {
        // A zero dimension or a null format returns before anything is stopped, so a running
        // preview keeps its old settings.
        if (width == 0 || height == 0 || formatType == null) {
            return;
        }

        // Strings that match no case keep this MJPEG default instead of failing.
        WCS.VideoFormat userSelectedFormat = WCS.VideoFormat.MJPEG;
        // Trimming lets entries with surrounding spaces still match.
        switch (formatType.trim()) {
            case "MJPG": {
                userSelectedFormat = WCS.VideoFormat.MJPEG;
                break;
            }
            case "Y16": {
                userSelectedFormat = WCS.VideoFormat.Y16;
                break;
            }
            case "Y16_10BIT": {
                userSelectedFormat = WCS.VideoFormat.Y16_10BITS;
                break;
            }
            case "YUY2": {
                userSelectedFormat = WCS.VideoFormat.YUY2;
                break;
            }
            case "UYVY": {
                userSelectedFormat = WCS.VideoFormat.UYVY;
                break;
            }
            case "YUYV": {
                userSelectedFormat = WCS.VideoFormat.YUYV;
                break;
            }
            case "Y8": {
                userSelectedFormat = WCS.VideoFormat.Y8;
                break;
            }
        }
        try {
            // A running preview is stopped first, and it is restarted below with the new settings.
            if (usbCamera.isPreviewing(cameraHandle)) {
                usbCamera.stopPreview(cameraHandle);
            }
            Log.d("UVCCamera", "Configure Preview: " +
                    "Width: " + width + "Height:" + height + "FPS: " + previewFps + "userSelectedFormate : " + userSelectedFormat);
            if (usbCamera != null) {
                usbCamera.configurePreview(cameraHandle, width, height, previewFps, userSelectedFormat);
            }
            // Stored before the preview starts, so onFpsUpdate compares against the new rate from
            // the first report.
            this.previewFps = previewFps;

            usbCamera.startPreview(cameraHandle);
            // PIP is re-applied after every preview start while AppSettings.pipEnabled is true.
            // When previewSource is 65, the PIP camera is also switched.
            if (AppSettings.pipEnabled) {
                handlePipAction(PipPosition.ENABLE.ordinal());
                if (AppSettings.previewSource == 65) {
                    handlePipAction(PipPosition.USB_SWITCH.ordinal());
                }
            }
            // Reached only when configuring, starting and the PIP restore all returned normally.
            previewActive = true;
        } catch (InvalidDeviceException | PermissionDeniedException | DeviceNotOpenedException | PreviewUnavailableException | PreviewNotFoundException e) {
            e.printStackTrace();
        } catch (CameraErrorException e) {
            e.printStackTrace();
            // An invalid resolution shows the SDK's description and ends a pending capture by
            // clearing isCapturing. Every other error code goes to onPreviewError without a
            // toast.
            if (e.getError().getCode() == WcsError.WCS_ERROR_INVALID_RESOLUTION.getCode()) {
                showToast(e.getError().getDescription());
                if (AppSettings.isCapturing) {
                    AppSettings.isCapturing = false;
                    listener.onCaptureFinished();
                }
            } else {
                listener.onPreviewError(e.getError().getCode());
            }
        } catch (WcsCodedException e) {
            // Other coded SDK errors are reported by their code alone.
            listener.onPreviewError(e.getCode());
        }
    }

    public void setAnnotationMode(boolean enable) {
        // Switches the SDK's annotation overlay on or off for the open device; the bitmap itself
        // comes from setAnnotation or the annotation listener.
        try {
            usbCamera.setAnnotationMode(cameraHandle, enable);
        } catch (InvalidDeviceException | PermissionDeniedException | DeviceNotOpenedException | PreviewUnavailableException e) {
            e.printStackTrace();
        }
    }

    public void setAudioMode(boolean enable) {
        // Failures are only printed, and the caller gets no result.
        try {
            if (usbCamera != null)
                usbCamera.setAudioMode(cameraHandle, enable);
        } catch (InvalidDeviceException | PermissionDeniedException | DeviceNotOpenedException | PreviewUnavailableException e) {
            e.printStackTrace();
        }
    }

    public void initCamera(final int pos) {
        // pos is passed unchanged to the WCS constructor.
        usbCamera = new WCS(pos);
        WCS.loggingEnabled = true;
        if (usbCamera != null) {
            WCS.setNativeLog(false);
        }
        // A licence failure returns here, before the callbacks are registered, so no attach or
        // permission events ever arrive. Other init errors fall through and register the callbacks
        // anyway.
        try {            // API to initialize WCS
            if (usbCamera != null)
                usbCamera.init(context);

            logDebug("wcs init success");

        } catch (CameraErrorException e) {
            e.printStackTrace();
        } catch (InvalidContextException e) {
            e.printStackTrace();
        } catch (InvalidLicenceException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if (usbCamera != null) {
                usbCamera.setWCSListener(new WCS.WcsCallback() {
                    @Override
                    public void onDeviceAttached(Integer dID) {
                        deviceId = dID;
                        try {
                            if (usbCamera != null && !usbCamera.hasDevicePermission(dID)) {// permission not granted yet
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    listener.onPermissionRequired();
                                } else {
                                    AppSettings.permissionRequested = true;
                                    usbCamera.setDevicePermission(dID);
                                }
                                logDebug("inside onAttach.." + dID);
                            }
                        } catch (InvalidDeviceException | NotInitializedException e) {
                            e.printStackTrace();
                        }
                        // Set even when the permission step threw.
                        cameraConnected = true;
                    }

                    @Override
                    public void onFpsUpdate(int fps) {
                        // Readings above 10 fps that trail the requested rate by more than 5 get 5
                        // added. Example: previewFps 30 and a reported 20 give 25, a reported 26
                        // stays 26 because 30 is not above 31, and a reported 8 stays 8.
                        if (fps > 10) {
                            if (previewFps > fps + 5) {
                                fps += 5;
                            }
                        }
                        AppSettings.currentFps = fps;
                    }

                    @Override
                    public void onRecordingSaved(final String mPath) {
                        // A null path means the recording failed. Toasts are posted to the UI
                        // thread, and isRecording is cleared and the file passed to the media
                        // scanner only on success.
                        if (mPath != null) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    showToast("Recording saved at " + mPath);
                                }
                            });
                            AppSettings.isRecording = false;

                            logDebug("Recording saved at " + mPath);
                            MediaScannerConnection.scanFile(context, new String[]{mPath},
                                    null, null);
                        } else {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    showToast("Something went wrong. Please Try Again");
                                }
                            });
                        }
                        // Called for both success and failure.
                        listener.onRecordingFinished();
                    }

                    @Override
                    public void onImageSaved(final String mPath) {
                        // On success the listener hears onImageSaved and a media-scan broadcast
                        // makes the file visible to galleries. onCaptureFinished follows in every
                        // case, ending the capture that captureImage started.
                        if (mPath != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast("Image saved at " + mPath);
                                }
                            });
                            listener.onImageSaved();
                            logDebug("Image saved at " + mPath);
                            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(mPath))));
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast("Something went wrong. Please Try Again");
                                }
                            });
                        }
                        listener.onCaptureFinished();
                    }

                    @Override
                    public void onDeviceDetached(Integer dID) {
                        // Recording is marked stopped, since the device that was recording is
                        // gone.
                        if (AppSettings.isRecording) {
                            AppSettings.isRecording = false;
                        }
                        cameraConnected = false;
                        showToast("Camera un-plugged");
                        if (listener != null)
                            listener.onDeviceDetached();
                        // After this reset applyControl skips SDK calls, selectDevice treats the
                        // device as not open, and the next configurePreview sets previewActive
                        // again.
                        deviceId = 0;
                        cameraHandle = 0;
                        previewActive = false;
                        supportedFormats.clear();
                    }

                    @Override
                    public void onPermissionResult(Integer dID, boolean grant) {
                        // On a grant the new id is stored and formats load unless the app is
                        // paused; otherwise loading waits for a later selectDevice.
                        if (grant) {
                            AppSettings.permissionRequested = false;
                            deviceId = dID;
                            if (!AppSettings.isPaused)
                                loadDeviceFormats();
                            else logDebug("app is in pause, so do not proceed..");
                        }
                        // A denial is not asked again, which would reopen the system dialog at
                        // once; replugging the camera asks anew.

                    }

                });
            }
        } catch (NullListenerException | NotInitializedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the SDK's current device ids and picks index pos, which must be within the list (an
     * out-of-range index throws an exception that is not caught). Without permission it requests
     * it as in onDeviceAttached. With permission it opens the device via loadDeviceFormats, or
     * reports onDeviceAlreadyOpen when a handle is already set.
     */
    public void selectDevice(int pos) {
        try {
            if (usbCamera != null) {
                deviceIds = usbCamera.getDeviceIds();
                if (deviceIds.isEmpty()) {
                    showToast("No USB device found");
                    return;
                }
                deviceId = deviceIds.get(pos);
                if (!usbCamera.hasDevicePermission(deviceId)) {// permission not granted yet
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        listener.onPermissionRequired();
                    } else {
                        AppSettings.permissionRequested = true;
                        usbCamera.setDevicePermission(deviceId);
                    }
                } else {
                    // A null handle (never opened) and a handle of 0 (released or detached) both
                    // lead to opening the device.
                    if (cameraHandle != null && !cameraHandle.equals(0)) {
                        listener.onDeviceAlreadyOpen();
                    } else {
                        loadDeviceFormats();
                    }
                }
            }
        }
        catch (NotInitializedException | InvalidDeviceException e) {
            e.printStackTrace();
        }
    }


    /**
     * Receives every outcome of CameraController; several methods are called from the SDK's
     * callbacks rather than from the caller's own request.
     */
    public interface CameraListener {
        void onPreviewError(int error);

        void onDeviceDetached();

        void onPermissionRequired();

        void onDeviceAlreadyOpen();

        void onAutoControlsLoaded(HashMap<String, CameraControl> autoControls);

        void onImageSaved();

        void onCameraReleased();

        void onCaptureFinished();

        void onRecordingStarted(boolean started);

        void onRecordingFinished();

        /**
         * firstFound answers for Android camera id 1 and secondFound for id 0, as queried by
         * checkDevices.
         */
        void onDevicesChecked(boolean firstFound, boolean secondFound);

        /**
         * Calls after the processing of PIP functionalties
         *
         * @param pipStatus   if true then the call is success else it could not processed the request
         * @param pipPosition specifies the pip action index
         */
        void onPipResult(boolean pipStatus, int pipPosition);

        void onControlsLoaded(HashMap<String, CameraControl> cameraControls);

        /**
         * speed is the ordinal of the SDK's device speed enum; supportedFormats is the same list
         * object held in the static field.
         */
        void onPreviewReady(int vendorId, int productId, ArrayList<VideoProperty> supportedFormats, int speed, String version);


    }
}
