/*
 * Wraps a native UVC camera library for Android. It keeps a table of USB devices of the
 * miscellaneous class, asks the platform for USB permission, and opens a device by passing the
 * UsbManager file descriptor to native code. It then forwards preview, recording, still capture
 * and image-control calls to native methods. The expected order is init with a Context (checks the
 * license resource, registers broadcast receivers, builds the device table and the
 * WebcamRecorder), then setWCSListener, setDevicePermission, openDevice, configurePreview and
 * startPreview. Every control getter and setter goes through readControl or writeControl, which
 * turn native int results into CameraControl objects or exceptions. The attach/detach receiver
 * keeps the device table current and tears down streaming, recording and the Android camera
 * overlay when a tracked camera leaves; deInit restores controls, closes the open device and stops
 * the render thread.
 */
package com.fenvorio.WebeecamSDK;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Surface;

import com.fenvorio.Views.CameraPreview;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance state is touched by caller threads, by the two broadcast receivers, by the fps Handler
 * and by the frame-copy thread. Most public entry points are synchronized on this instance. init,
 * setWCSListener, unregisterReceivers, getAndroidCameraParameters, the Android camera preview
 * methods, swapCameraPreviews, setCameraPosition and both receivers are not synchronized.
 */
public class WCS {

    /**
     * Guards the static initializer below, which must stay above usbPermissionAction in the
     * source. Static initializers run in textual order, and that field's initializer already calls
     * the native nativeGetString, which cannot work until the library is loaded.
     */
    private static boolean libraryLoaded;

    static{
        if(!libraryLoaded) {
            System.loadLibrary("wrapper");//Change this library name as per your wrapper file name
            libraryLoaded=true;
        }
    }

    private Context context                                          ;
    private int  licenseResId                                        ;
    /**
     * Read only in init, to decide whether to decode the built-in overlay bitmap, so it must be
     * set before init runs. Changing it later has no effect on the render thread that is already
     * running.
     */
    public static boolean annotationEnabled                          ;
    private UsbManager usbManager                                    ;
    /**
     * The same string is the action of the PendingIntent handed to UsbManager.requestPermission
     * and the action of the IntentFilter for permissionReceiver, so the permission reply reaches
     * that receiver. It is resolved once per class load.
     */
    private static final String usbPermissionAction                = nativeGetString(7) ; //USB permission request action string
    /**
     * Set only through setWCSListener. It is dereferenced without a null check by the fps
     * runnable, stopFpsReporting and the permission receiver's reply path, and it is passed to the
     * recorder for capture and recording results.
     */
    private WcsCallback listener                                                        ;

    /**
     * Created in init, and stopRenderThread is called on it in deInit. Preview configuration, the
     * Android camera overlay, capture, recording, annotation and audio calls all dereference it,
     * so they need a completed init.
     */
    private WebcamRecorder previewController                         ;
    private PendingIntent permissionIntent                           ;
    /**
     * Keyed by UsbDevice.getDeviceId(). Filled by init and by attach broadcasts, with the same
     * class and vendor/product filter in both places. Entries are removed on detach and cleared in
     * deInit. getUsbDevice is the only lookup.
     */
    private Hashtable<Integer, UsbDevice> devices                  = new Hashtable<>();
    /**
     * Keyed by device id like devices. In the code here an entry is only ever looked up and
     * removed by the detach handler.
     */
    private Hashtable<Integer, Surface> surfaces                   = new Hashtable<>();
    /**
     * Static, so every WCS instance shares it. 0 means no device is open. openDevice sets it after
     * native open succeeds. closeDevice, the detach handler and deInit (through closeDevice) reset
     * it. checkDeviceOpened compares against it with equals.
     */
    private static Integer openDeviceId                            = 0                 ;
    /**
     * Native return code that the setters, startPreview, configurePreview, stopPreview and
     * closeDevice turn into DeviceNotOpenedException.
     */
    private int deviceNotOpenedCode                                = 1                 ;
    /**
     * Native return code that configurePreview turns into a surface-null CameraErrorException, for
     * both the display and the resolution calls.
     */
    private int surfaceNullCode                                    = 3                 ;

    public static boolean loggingEnabled                           = false             ;

    /**
     * The recording frame-copy thread. At most one exists: startFrameThread does nothing while
     * this is non-null, and stopFrameThread nulls it.
     */
    private Thread frameThread                                     = null              ;
    /**
     * Volatile because the frame thread's loop reads it while caller threads clear it. It also
     * serves as the "recording in progress" flag for startRecord and the detach handler.
     */
    private volatile boolean recording                             = false             ;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs WCS and throws if
     * that thread has none. It must therefore be built on a Looper thread, normally the main
     * thread, and fps callbacks run there.
     */
    private Handler handler                                        = new Handler()     ;
    private Runnable fpsRunnable                                   = null              ;
    /**
     * Holds the last speed mapped by detectDeviceSpeed. A native code outside 0 to 3 leaves it
     * unchanged, so the previous answer is returned again.
     */
    private UsbSpeed deviceSpeed                                   = UsbSpeed.UNKNOWN_DEVICE_SPEED            ;
    private boolean initialized                                    = false             ;

    /**
     * Size chosen for the Android camera preview by startAndroidCameraPreview.
     * stopCameraPreviewInternal resets both to 0 whenever it runs.
     */
    public static int previewWidth                                 = 0                 ;
    public static int previewHeight                                = 0                 ;

    /**
     * Created lazily by the first method that needs it. getCameraType() returning -1 is how the
     * code tells that no Android camera preview is running.
     */
    private CameraSwitcher cameraSwitcher                          ;
    /**
     * startAndroidCameraPreview clears it on entry and checks it again just before starting the
     * camera. stopCameraPreviewInternal sets it when there was no Android camera preview to stop.
     */
    public static boolean androidPreviewFailed                     ;
    /**
     *  WcsCallback interface used to access the recorder events from activity
     *
     */
    public interface WcsCallback
    {
        /**
         * Called once immediately when startPreview succeeds and then about once a second on the
         * Handler's thread. It is called with 0 when reporting stops.
         */
        public void onFpsUpdate                                     (int fps)          ;
        /**
         * A recording has ended: the path of its file, or null if none was written.
         */
        public void onRecordingSaved                                (String path)      ;
        /**
         * A capture has ended: the path of the image file, or null if no frame came in time.
         */
        public void onImageSaved                                    (String path)      ;
        /**
         * Called from the attach receiver, only for devices that pass the table filter and were
         * added to devices.
         */
        public void onDeviceAttached                                (Integer deviceId) ;
        /**
         * Called only after the detach teardown has finished and the id has left devices.
         */
        public void onDeviceDetached                                (Integer deviceId) ;
        /**
         * Called from permissionReceiver only when the system replies to a request.
         * setDevicePermission sends no request when permission is already held, so no callback
         * comes in that case.
         */
        public void onPermissionResult                              (Integer deviceId, boolean status) ;
    }

    /**
     * USB Speed type
     *
     */
    public enum UsbSpeed {
        /**
         * detectDeviceSpeed maps native speed codes explicitly: 0 to UNKNOWN_DEVICE_SPEED, 1 to
         * FULL_SPEED_DEVICE, 2 to HIGH_SPEED_DEVICE and 3 to SUPPER_SPEED_DEVICE.
         */
        UNKNOWN_DEVICE_SPEED                                                           ,
        FULL_SPEED_DEVICE                                                              ,
        HIGH_SPEED_DEVICE                                                              ,
        SUPPER_SPEED_DEVICE
    }

    /**
     * The Video Format which is currently supported.
     *
     */
    public enum VideoFormat{
        /**
         * configurePreview sends native format code 1 for MJPEG, 2 for UYVY, 3 for Y16 and 4 for
         * Y16_10BITS. YUYV, Y8 and YUY2 all fall into the default branch and send 0.
         */
        YUYV                                                                           ,
        MJPEG                                                                          ,
        Y8                                                                             ,
        UYVY                                                                           ,
        YUY2                                                                           ,
        Y16                                                                            ,
        Y16_10BITS
    }

    /**
     *  Indexes into the array returned by the native control getters.
     */
    private enum ControlIndex
    {
        /**
         * Slots 0 to 4 carry the control's numbers. Slot 5 is non-zero when native reports the
         * device as not open, and slot 6 holds the native error code that readControl checks first
         * for the pipe and -7 cases.
         */
        CUR(0)                                                                         ,
        DEF(1)                                                                         ,
        MIN(2)                                                                         ,
        MAX(3)                                                                         ,
        STEP(4)                                                                        ,
        DEVICENOTOPENED(5)                                                             ,
        UVCERROR(6)                                                                    ,
        ENDOFLIST(7)
        ;

        private int value;

        private ControlIndex(int value)
        {
            this.value=value;
        }

        int getValue()
        {
            return value;
        }
    }

    /* Functions exposed to wrapper */
    public static native int       setNativeLog                (boolean enableLog)                                                   ;
    /**
     * configurePreview treats 0 as success, deviceNotOpenedCode as not open and surfaceNullCode as
     * a missing surface. Any other code is not raised at this step.
     */
    private static final native int       nativeSetPreviewDisplay                	(int deviceId,
                                                                              		 Surface surface)                                      ;

    /**
     * Control setting switch predefined values
     * All the controls are handled by this value.
     */
    private enum ControlType{
        /**
         * Chooses the native getter in readControl and the native setter in writeControl.
         * MANUALEXPOSURE maps to the absolute-exposure native calls.
         */
        BRIGHTNESS                                                                     ,
        CONTRAST                                                                       ,
        SATURATION                                                                     ,
        HUE                                                                            ,
        AUTOWHITEBALANCE                                                               ,
        MANUALWHITEBALANCE                                                             ,
        GAMMA                                                                          ,
        GAIN                                                                           ,
        SHARPNESS                                                                      ,
        BACKLIGHT                                                                      ,
        MANUALEXPOSURE                                                                 ,
        AUTOEXPOSURE                                                                   ,
        AUTOFOCUS                                                                      ,
        MANUALFOCUS                                                                    ,
        ZOOM                                                                           ,
        PAN                                                                            ,
        TILT
    }

    /**
     * Each getter returns an int array read through the ControlIndex slots. readControl reads up
     * to slot 6, so any array handed back must have at least seven entries.
     */
    private static native int[] nativeGetBrightness                  (int deviceId)                                        ;
    private static native int[] nativeGetContrast                    (int deviceId)                                        ;
    private static native int[] nativeGetSaturation                  (int deviceId)                                        ;
    private static native int[] nativeGetHue                         (int deviceId)                                        ;
    private static native int[] nativeGetAutoWhiteBalance            (int deviceId)                                        ;
    private static native int[] nativeGetManualWhiteBalance          (int deviceId)                                        ;
    private static native int[] nativeGetGamma                       (int deviceId)                                        ;
    private static native int[] nativeGetGain                        (int deviceId)                                        ;
    private static native int[] nativeGetSharpness                   (int deviceId)                                        ;
    private static native int[] nativeGetBackLight                   (int deviceId)                                        ;
    private static native int[] nativeGetAbsoluteExposure            (int deviceId)                                        ;
    private static native int[] nativeGetAutoExposure                (int deviceId)                                        ;
    private static native int[] nativeGetAutoFocus                   (int deviceId)                                        ;
    private static native int[] nativeGetManualFocus                 (int deviceId)                                        ;
    private static native int[] nativeGetZoom                        (int deviceId)                                        ;
    private static native int[] nativeGetPan                         (int deviceId)                                        ;
    private static native int[] nativeGetTilt                        (int deviceId)                                        ;

    /**
     * A negative result is taken as failure by openDevice, which then closes the
     * UsbDeviceConnection it opened. fd is that connection's descriptor; busnum and devaddr come
     * from the device name path.
     */
    private static native int   nativeOpenDevice                    (int deviceId,
                                                                 	 int vid,
                                                                 	 int pid,
                                                                 	 int fd,
                                                                 	 int busnum,
                                                                 	 int devaddr,
                                                                 	 String usbFs)                                         ;
    /**
     * getVideoProperties expects a JSON array of objects with FORMAT, WIDTH, HEIGHT and FPS keys,
     * and treats any string containing ERROR as "device not open".
     */
    private static native String nativeGetProperty                   (int deviceId)                                        ;
    private static native int   nativeCloseDevice                    (int deviceId)                                        ;

    /**
     * Every setter returns 0 on success. writeControl reads deviceNotOpenedCode as not open and
     * any other non-zero value as a camera error carrying that code.
     */
    private static native int   nativeSetBrightness                  (int deviceId,
                                                                      int val)                                             ;
    private static native int   nativeSetContrast                    (int deviceId,
                                                                      int val)                                             ;
    private static native int   nativeSetSaturation                  (int deviceId,
                                                                      int val)                                             ;
    private static native int   nativeSetHue                         (int deviceId,
                                                                      int val)                                             ;
    private static native int   nativeSetAutoWhiteBalance            (int deviceId,
                                                                      int val)                                             ;
    private static native int   nativeSetManualWhiteBalance          (int deviceId,
                                                                      int val)                                             ;
    private static native int   nativeSetGamma                       (int deviceId,
                                                                      int val)                                             ;
    private static native int   nativeSetGain                        (int deviceId,
                                                                      int val)                                             ;
    private static native int   nativeSetSharpness                   (int deviceId,
                                                                      int val)                                             ;
    private static native int   nativeSetBackLight                   (int deviceId,
                                                                      int val)                                             ;
    private static native int   nativeSetAbsoluteExposure            (int deviceId,
                                                                      int val)                                             ;
    private static native int   nativeSetAutoExposure                (int deviceId,
                                                                      int val)                                             ;
    private static native int   nativeSetAutoFocus                   (int deviceId,
                                                                      int val)                                             ;
    private static native int   nativeSetManualFocus                 (int deviceId,
                                                                      int val)                                             ;
    private static native int   nativeSetZoom                        (int deviceId,
                                                                      int val)                                             ;
    private static native int   nativeSetPan                         (int deviceId,
                                                                      int val)                                             ;
    private static native int   nativeSetTilt                        (int deviceId,
                                                                      int val)                                             ;

    /**
     * Supplies the strings this class looks up by id: 1 the cipher algorithm, 2 and 3 the license
     * field names, 4 the expiry date pattern, 5 and 6 the license resource name and type, 7 the
     * permission action and 8 the Base64 overlay image.
     */
    private static native String nativeGetString                     (int id)                                              ;
    /**
     * Compared against 1 everywhere it is used; any other value means not streaming.
     */
    private static native int   nativeIsStreaming                    (int deviceId)                                        ;
    /**
     * startRecord refuses to start when this returns 0.
     */
    private static native int   nativeGetIsFramesReceived            ()                                                    ;
    /**
     * format takes the codes chosen in configurePreview. The return codes are read the same way as
     * nativeSetPreviewDisplay's, except that any other non-zero value means an invalid resolution.
     */
    private static native int   nativeSetResolutionForDisplay        (int deviceId,
                                                                      int width,
                                                                      int height,
                                                                      int fps,
                                                                      int format)                                          ;
    private static native int   nativeStartStreaming                 (int deviceId)                                        ;
    private static native int   nativeStopStreaming                  (int deviceId)                                        ;
    /**
     * Called once after the recorder has been told where to save a still image, so native hands
     * over a frame for it.
     */
    private static native int   nativeFrameCopyRequiredForSnap       ()                                                    ;
    /**
     * Called over and over by the frame thread for as long as recording is true. The thread's loop
     * does no waiting of its own.
     */
    private static native int   nativeFrameCopyRequiredForRecord     ()                                                    ;
    private static native int   nativeGetFPS                         ()                                                    ;
    /**
     * Raw speed code mapped by detectDeviceSpeed; see UsbSpeed.
     */
    private static native int   nativeGetDeviceSpeed                 (int deviceId)                                        ;
    /**
     * Its characters, as bytes in the platform charset, become the key for decrypting the license
     * file in init.
     */
    private static native String nativeKey                          ()                                                    ;

    /**********************************************************
     * Private methods
     **********************************************************/

    private UsbDevice getUsbDevice(Integer deviceId) throws InvalidDeviceException
    {
        // An empty table and a null id both fail with the same message as an unknown id. A
        // returned device is therefore never null. For example, with devices {1002 -> camera}, id
        // 1003 throws InvalidDeviceException.
        UsbDevice device = null;
        if(!devices.isEmpty() && deviceId != null)
        {
            device = devices.get(deviceId);
            if (null == device)
            {
                log("Invalid Device ID: "+deviceId);
                throw new InvalidDeviceException(deviceId,
                                                 "Device Availability Validation: Invalid Device ID");
            }
        }
        else
        {
            log("Invalid Device ID: "+deviceId);
            throw new InvalidDeviceException(deviceId, "Device Availability Validation: Invalid Device ID");
        }

        return device;
    }

    private void checkDeviceOpened(Integer deviceId) throws  DeviceNotOpenedException
    {
        // openDeviceId is never null, so a null deviceId fails the equals test and throws. Only
        // the id that openDevice stored passes.
        if (!openDeviceId.equals(deviceId) ) {
            throw new DeviceNotOpenedException(deviceId,
                                               "Check Device Open Validation: Device has not opened");
        }
    }

    /**
     * Helper method to restore device controls into default value.
     * @param deviceId the device id
     */
    private void restoreControls( Integer deviceId)
    {
        // Each control is read and, if supported, written back to its own default. Any exception
        // skips every control after it, and it is only printed, so deInit still goes on to
        // closeDevice.
        try{
            CameraControl brightness = getBrightness(deviceId);
            if (brightness!=null && brightness.isSupported()) { setBrightness(deviceId, brightness.getDefault()); }

            CameraControl contrast = getContrast(deviceId);
            if (contrast!=null && contrast.isSupported()) { setContrast(deviceId,contrast.getDefault()); }

            CameraControl hue = getHue(deviceId);
            if (hue!=null && hue.isSupported()) { setHue(deviceId,hue.getDefault()); }

            CameraControl sharpness = getSharpness(deviceId);
            if (sharpness!=null && sharpness.isSupported()) { setSharpness(deviceId,sharpness.getDefault()); }

            CameraControl saturation = getSaturation(deviceId);
            if (saturation!=null && saturation.isSupported()) { setSaturation(deviceId,saturation.getDefault()); }

            CameraControl gamma = getGamma(deviceId);
            if (gamma!=null && gamma.isSupported()) { setGamma(deviceId,gamma.getDefault()); }

            CameraControl gain = getGain(deviceId);
            if (gain!=null && gain.isSupported()) { setGain(deviceId,gain.getDefault()); }

            CameraControl backlight = getBackLight(deviceId);
            if (backlight !=null && backlight.isSupported()) { setBackLight(deviceId, backlight.getDefault()); }

            CameraControl zoom = getZoom(deviceId);
            if (zoom!=null && zoom.isSupported()) { setZoom(deviceId, zoom.getDefault()); }

            CameraControl pan = getPan(deviceId);
            if (pan!=null && pan.isSupported()) { setPan(deviceId, pan.getDefault()); }

            CameraControl tilt = getTilt(deviceId);
            if (tilt!=null && tilt.isSupported()) { setTilt(deviceId, tilt.getDefault()); }

            CameraControl autoExposure = getAutoExposure(deviceId);
            // The three auto controls have no default reported. readControl marks them supported
            // only when their current value is already 2, 1 and 1, so these writes run only when
            // that check passed.
            if(autoExposure!=null && autoExposure.isSupported()) { setAutoExposure(deviceId,2); }

            CameraControl autofocus = getAutoFocus(deviceId);
            if (autofocus!=null && autofocus.isSupported()) { setAutoFocus(deviceId,1); }

            CameraControl autoWhiteBalance = getAutoWhiteBalance(deviceId);
            if (autoWhiteBalance!=null && autoWhiteBalance.isSupported()) { setAutoWhiteBalance(deviceId,1); }

        } catch (DeviceNotOpenedException | CameraErrorException | InvalidDeviceException | PermissionDeniedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized, as are the public getters that call it; Java monitors are reentrant. It first
     * confirms that the device is in the table and that permission is held, then calls the native
     * getter for the control. Auto modes and the special vendor/product cases return early.
     * Everything else goes through the error checks below, in their order.
     */
    private synchronized CameraControl readControl(Integer deviceId, ControlType control)
            throws CameraErrorException, DeviceNotOpenedException, InvalidDeviceException, PermissionDeniedException{
        UsbDevice device=getUsbDevice(deviceId);
        checkPermission(device,deviceId);
        int results[] = null;
        // Every case except BRIGHTNESS returns early with an unsupported, all-zero control for
        // vendor 9568 with product 49472. ZOOM also does so for product 49281. In those cases the
        // native getter is never called.
        switch (control) {
        case BRIGHTNESS: {
            results = nativeGetBrightness(deviceId);
            break;
        }
        case CONTRAST: {
			
			/* Contrast control workaround for this camera model, return "not supported" */
            if((device.getVendorId() == 9568 &&
                device.getProductId() == 49472)) {
                // All five values are zero and isSupported is false. Callers such as
                // restoreControls check isSupported before they use getDefault.
                CameraControl resultNotSuppored = new CameraControl(0, 0, 0, 0, 0);
                resultNotSuppored.setSupported(false);
                return resultNotSuppored;
            }

            results = nativeGetContrast(deviceId);
            break;
        }
        case SATURATION: {
			
			/* Saturation control workaround for this camera model, return "not supported" */
            if((device.getVendorId() == 9568 &&
                device.getProductId() == 49472)) {
                CameraControl resultNotSuppored = new CameraControl(0, 0, 0, 0, 0);
                resultNotSuppored.setSupported(false);
                return resultNotSuppored;
            }

            results = nativeGetSaturation(deviceId);
            break;
        }
        case HUE: {
			
			/* Hue control workaround for this camera model, return "not supported" */
            if((device.getVendorId() == 9568 &&
                device.getProductId() == 49472)) {
                CameraControl resultNotSuppored = new CameraControl(0, 0, 0, 0, 0);
                resultNotSuppored.setSupported(false);
                return resultNotSuppored;
            }

            results = nativeGetHue(deviceId);
            break;
        }
        case AUTOWHITEBALANCE: {
			
			/* Auto White balance control workaround for this camera model, return "not supported" */
            if((device.getVendorId() == 9568 &&
                device.getProductId() == 49472)) {
                CameraControl resultNotSuppored = new CameraControl(0, 0, 0, 0, 0);
                resultNotSuppored.setSupported(false);
                return resultNotSuppored;
            }

            results = nativeGetAutoWhiteBalance(deviceId);
            CameraControl autoWhiteBalance = new CameraControl(0,0,0,0,0);
            // Only the supported flag carries information here: it is true when the current value
            // reads 1, and all numbers stay 0. The native error slots are not examined on this
            // path, so a failed read shows up only as unsupported.
            if (results[ControlIndex.CUR.getValue()] == 1)
                autoWhiteBalance.setSupported(true);
            else
                autoWhiteBalance.setSupported(false);
            return autoWhiteBalance;
        }
        case MANUALWHITEBALANCE: {
			
			/* Manual White balance control workaround for this camera model, return "not supported" */
            if((device.getVendorId() == 9568 &&
                device.getProductId() == 49472)) {
                CameraControl resultNotSuppored = new CameraControl(0, 0, 0, 0, 0);
                resultNotSuppored.setSupported(false);
                return resultNotSuppored;
            }

            results = nativeGetManualWhiteBalance(deviceId);
            break;
        }
        case GAMMA: {
			
			/* Gamma control workaround for this camera model, return "not supported" */
            if((device.getVendorId() == 9568 &&
                device.getProductId() == 49472)) {
                CameraControl resultNotSuppored = new CameraControl(0, 0, 0, 0, 0);
                resultNotSuppored.setSupported(false);
                return resultNotSuppored;
            }

            results = nativeGetGamma(deviceId);
            break;
        }
        case GAIN: {
			
			/* Gain control workaround for this camera model, return "not supported" */
            if((device.getVendorId() == 9568 &&
                device.getProductId() == 49472)) {
                CameraControl resultNotSuppored = new CameraControl(0, 0, 0, 0, 0);
                resultNotSuppored.setSupported(false);
                return resultNotSuppored;
            }

            results = nativeGetGain(deviceId);
            break;
        }
        case SHARPNESS: {
			
			/* Sharpness control workaround for this camera model, return "not supported" */
            if((device.getVendorId() == 9568 &&
                device.getProductId() == 49472)) {
                CameraControl resultNotSuppored = new CameraControl(0, 0, 0, 0, 0);
                resultNotSuppored.setSupported(false);
                return resultNotSuppored;
            }

            results = nativeGetSharpness(deviceId);
            break;
        }
        case BACKLIGHT: {
			
			/* BackLight control workaround for this camera model, return "not supported" */
            if((device.getVendorId() == 9568 &&
                device.getProductId() == 49472)) {
                CameraControl resultNotSuppored = new CameraControl(0, 0, 0, 0, 0);
                resultNotSuppored.setSupported(false);
                return resultNotSuppored;
            }

            results = nativeGetBackLight(deviceId);
            break;
        }
        case MANUALEXPOSURE: {
			
			/* Manual Exposure control workaround for this camera model, return "not supported" */
            if((device.getVendorId() == 9568 &&
                device.getProductId() == 49472)) {
                CameraControl resultNotSuppored = new CameraControl(0, 0, 0, 0, 0);
                resultNotSuppored.setSupported(false);
                return resultNotSuppored;
            }

            results = nativeGetAbsoluteExposure(deviceId);
            break;
        }
        case AUTOEXPOSURE: {
			
			/* Auto Exposure control workaround for this camera model, return "not supported" */
            if((device.getVendorId() == 9568 &&
                device.getProductId() == 49472)) {
                CameraControl resultNotSuppored = new CameraControl(0, 0, 0, 0, 0);
                resultNotSuppored.setSupported(false);
                return resultNotSuppored;
            }

            results = nativeGetAutoExposure(deviceId);
            CameraControl autoExposure = new CameraControl(0,0,0,0,0);
            // Same scheme as auto white balance, but the current value must be 2 for the control
            // to count as supported. restoreControls writes that same 2 back.
            if (results[ControlIndex.CUR.getValue()] == 2)
                autoExposure.setSupported(true);
            else
                autoExposure.setSupported(false);
            return autoExposure;
        }
        case AUTOFOCUS: {
			
			/* Auto Focus control workaround for this camera model, return "not supported" */
            if((device.getVendorId() == 9568 &&
                device.getProductId() == 49472)) {
                CameraControl resultNotSuppored = new CameraControl(0, 0, 0, 0, 0);
                resultNotSuppored.setSupported(false);
                return resultNotSuppored;
            }

            results = nativeGetAutoFocus(deviceId);
            CameraControl autofocus = new CameraControl(0,0,0,0,0);
            // Supported only when the current auto-focus value is 1, with all numbers 0 and no
            // error-slot checks.
            if (results[ControlIndex.CUR.getValue()] == 1)
                autofocus.setSupported(true);
            else
                autofocus.setSupported(false);
            return autofocus;
        }
        case MANUALFOCUS: {
			
			/* Manual Focus control workaround for this camera model, return "not supported" */
            if((device.getVendorId() == 9568 &&
                device.getProductId() == 49472)) {
                CameraControl resultNotSuppored = new CameraControl(0, 0, 0, 0, 0);
                resultNotSuppored.setSupported(false);
                return resultNotSuppored;
            }

            results = nativeGetManualFocus(deviceId);
            break;
        }
        case ZOOM: {
			
			/* Zoom control workaround for this camera model, return "not supported" */
            if((device.getVendorId() == 9568 &&
                device.getProductId() == 49472)) {
                CameraControl resultNotSuppored = new CameraControl(0, 0, 0, 0, 0);
                resultNotSuppored.setSupported(false);
                return resultNotSuppored;
            }

			/* Zoom control workaround for another camera model, return "not supported" */
            if((device.getVendorId() == 9568 &&
                device.getProductId() == 49281)) {
                CameraControl resultNotSuppored = new CameraControl(0, 0, 0, 0, 0);
                resultNotSuppored.setSupported(false);
                return resultNotSuppored;
            }

            results = nativeGetZoom(deviceId);
            break;
        }
        case PAN: {
			
			/* Pan control workaround for this camera model, return "not supported" */
            if((device.getVendorId() == 9568 &&
                device.getProductId() == 49472)) {
                CameraControl resultNotSuppored = new CameraControl(0, 0, 0, 0, 0);
                resultNotSuppored.setSupported(false);
                return resultNotSuppored;
            }

            results = nativeGetPan(deviceId);
            break;
        }
        case TILT: {
			
			/* Tilt control workaround for this camera model, return "not supported" */
            if((device.getVendorId() == 9568 &&
                device.getProductId() == 49472)) {
                CameraControl resultNotSuppored = new CameraControl(0, 0, 0, 0, 0);
                resultNotSuppored.setSupported(false);
                return resultNotSuppored;
            }

            results = nativeGetTilt(deviceId);
            break;
        }
        }//End of switch


        //Control not supported by the device
        if(results[ControlIndex.UVCERROR.getValue()] == WcsError.WCS_ERROR_PIPE.getCode())
        {
            CameraControl cameraControlNotSupported = new CameraControl(0, 0, 0, 0, 0);
            cameraControlNotSupported.setSupported(false);
            return cameraControlNotSupported;
        }

        //LibUVC time out
        if(results[ControlIndex.UVCERROR.getValue()] == -7)
        {
            CameraControl cameraControlTimedOut = new CameraControl(0, 0, 0, 0, 0);
            cameraControlTimedOut.setSupported(false);
            log(" LibUVC Time Out Error");
            return cameraControlTimedOut;
        }


		/* device needs to be opened to read controls from it */
        if (results[ControlIndex.DEVICENOTOPENED.getValue()] != 0){
            throw new DeviceNotOpenedException(deviceId,
						    "Get settings Validation: Device has not opened");
        }

		 /* any other UVC error */
        if (results[ControlIndex.UVCERROR.getValue()] != 0) {
            throw new CameraErrorException(deviceId,
                                           results[ControlIndex.UVCERROR.getValue()],
                                           "Get settings Validation: Unable to get the value");
        }


        // For example, native {50, 50, 0, 100, 1, 0, 0} yields current 50, default 50, range 0 to
        // 100, step 1, supported.
        CameraControl result = new CameraControl(
            results[ControlIndex.CUR.getValue()],   // UVC Current
            results[ControlIndex.DEF.getValue()],   // UVC Default
            results[ControlIndex.MIN.getValue()],   // UVC Min
            results[ControlIndex.MAX.getValue()],   // UVC Max
            results[ControlIndex.STEP.getValue()]); // UVC Step

        result.setSupported(true);

        // A control without an adjustable range is reported as not supported
        if ( result.getMin() ==
             result.getMax() ) {
            result.setSupported(false);
        }

        return result;
    }

    private synchronized void requestPermission(UsbDevice device){
        // With permission already held, no request is sent and no broadcast follows. Otherwise the
        // system shows its prompt and replies through permissionIntent to permissionReceiver.
        boolean permission= usbManager.hasPermission(device);
        if(!permission) {
            log("Invoking permission");
            usbManager.requestPermission(device, permissionIntent);

        }else {
            log("Device Permission already exists");
        }
    }

    private void checkPermission(UsbDevice device,Integer deviceId) throws PermissionDeniedException{
        // A synchronous check against UsbManager, run before every device operation that touches
        // native code. It never prompts the user.
        boolean permission= usbManager.hasPermission(device);
        if(!permission) {
            throw new PermissionDeniedException(deviceId, "Permission Validation: No permission is granted for this device");
        }

    }

    private synchronized void writeControl( Integer deviceId,
					    ControlType control,
					    int settingValue)
            throws CameraErrorException, DeviceNotOpenedException, InvalidDeviceException, PermissionDeniedException {
        UsbDevice device=getUsbDevice(deviceId);
        checkPermission(device,deviceId);
        // settingValue goes to native unchanged, with no range check here. Callers are expected to
        // keep it within the min, max and step reported by the matching getter.
        int result = 0;
        switch (control) {
        case BRIGHTNESS: {
            result = nativeSetBrightness(deviceId,settingValue);
            break;
        }
        case CONTRAST: {
            result = nativeSetContrast(deviceId,settingValue);
            break;
        }
        case SATURATION: {
            result = nativeSetSaturation(deviceId,settingValue);
            break;
        }
        case HUE: {
            result = nativeSetHue(deviceId,settingValue);
            break;
        }
        case AUTOWHITEBALANCE: {
            result = nativeSetAutoWhiteBalance(deviceId,settingValue);
            break;
        }
        case MANUALWHITEBALANCE: {
            result = nativeSetManualWhiteBalance(deviceId,settingValue);
            break;
        }
        case GAMMA: {
            result = nativeSetGamma(deviceId,settingValue);
            break;
        }
        case GAIN: {
            result = nativeSetGain(deviceId,settingValue);
            break;
        }
        case SHARPNESS: {
            result = nativeSetSharpness(deviceId,settingValue);
            break;
        }
        case BACKLIGHT: {
            result = nativeSetBackLight(deviceId,settingValue);
            break;
        }
        case MANUALEXPOSURE: {
            result = nativeSetAbsoluteExposure(deviceId,settingValue);
            break;
        }
        case AUTOEXPOSURE: {
            result = nativeSetAutoExposure(deviceId,settingValue);
            break;
        }
        case AUTOFOCUS: {
            result = nativeSetAutoFocus(deviceId,settingValue);
            break;
        }
        case MANUALFOCUS: {
            result = nativeSetManualFocus(deviceId,settingValue);
            break;
        }
        case ZOOM: {
            result = nativeSetZoom(deviceId,settingValue);
            break;
        }
        case PAN: {
            result = nativeSetPan(deviceId,settingValue);
            break;
        }
        case TILT: {
            result = nativeSetTilt(deviceId,settingValue);
            break;
        }
        }

        // For example, 0 returns normally, 1 raises DeviceNotOpenedException, and -9 raises
        // CameraErrorException with code -9.
        if (result != 0) {
            if (result == deviceNotOpenedCode) {
                throw new DeviceNotOpenedException(deviceId,
                                                   "Setter Validation: Device has not opened");
            } else {
                throw new CameraErrorException (deviceId,
                                                result,
                                                "Setter Validation: Unable to set the value");
            }
        }
    }

    /**
     * Simple log support
     * @param text the test to show on log
     */
    private void log(String text)
    {
        // Messages are built by string concatenation before this check, so the cost of building
        // them is paid even with logging off. Callers often check loggingEnabled first for that
        // reason.
        if(loggingEnabled)
        {
            Log.d("WCS",text);
        }
    }

    /**
     * Internal function to stop the Android camera preview if one is running
     * @return true if an Android camera preview was stopped
     */
    private boolean stopCameraPreviewInternal() {
        // The shared preview size is cleared even when no Android camera is running, so a failed
        // or absent preview never leaves a stale size.
        previewWidth = 0;
        previewHeight = 0;
        // Returns false without touching the camera when the switcher was never created or reports
        // type -1. It still resets flipping and sets androidPreviewFailed, so every caller needs
        // previewController from init.
        if(cameraSwitcher == null || cameraSwitcher.getCameraType() == -1) {
            previewController.setFlipped(false);
            androidPreviewFailed=true;
            return false;
        }
        // CameraPreview.instance is a static reference that may be null. The view is told first,
        // with false and camera -1, and the camera is stopped after it.
        if(CameraPreview.instance !=null){
            CameraPreview.instance.onAndroidPreviewChanged(false,-1);
        }
        cameraSwitcher.stopCamera();
        previewController.setFlipped(false);
        
        return true;
    }

    /**
     * Helper method to start fps reporting
     */
    private void startFpsReporting() {
        // The first tick runs synchronously inside startPreview, so the first onFpsUpdate happens
        // while this object's lock is held. Each call replaces fpsRunnable, and stopFpsReporting
        // only removes callbacks for the runnable stored last.
        fpsRunnable = new Runnable() {
            @Override
            public void run() {
                listener.onFpsUpdate(nativeGetFPS());
                // Reposting itself keeps a one-second cycle on the Handler's Looper until
                // removeCallbacks stops it.
                handler.postDelayed(this, 1000);
            }
        };
        fpsRunnable.run();
    }

    /**
     * Helper method to start dedicated thread that handles required frame copy for recording
     */
    private void startFrameThread() {
        // The flag is set before the thread starts so the loop sees true on its first check. A
        // second call while a thread exists does nothing, which also keeps the flag unchanged.
        if (frameThread == null) {
            recording = true;
            frameThread = new Thread() {
                public void run() {
                    // The loop exits only when recording turns false. interrupt alone does not
                    // stop it, because the flag is all the loop reads.
                    while (recording) {
                        nativeFrameCopyRequiredForRecord();
                    }
                }
            };
            frameThread.start();
        }
    }

    /**
     * Helper method stop fps reporting
     */
    private void stopFpsReporting() {
        // Does nothing if reporting never started. Otherwise it cancels the pending tick and
        // reports 0 once, so the caller's display does not keep the last rate.
        if(fpsRunnable != null){
            handler.removeCallbacks(fpsRunnable);
            listener.onFpsUpdate(0);

        }
    }

    /**
     * Helper method to stop dedicated thread that handles required frame copy for recording
     */
    private void stopFrameThread() {
        // Clears the flag first, so the loop ends after its current native call. The thread is not
        // joined, so one more frame copy may still run after this returns.
        if(frameThread != null) {
            recording = false;
            frameThread.interrupt();
            frameThread = null;
        }
    }

    /**********************************************************
     * Private broadcast receivers
     **********************************************************/
    private final BroadcastReceiver attachDetachReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            log("BroadcastReceiver triggered onReceive");
            String action = intent.getAction();

            // Runs on the thread whose Looper dispatches the receivers, normally the main thread,
            // and it is not synchronized with the public methods.
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) { // when device attached
                log("Device attached");

                // Only miscellaneous-class devices, code 239, are kept, and then only when the
                // vendor id is not 5401 and the product id is not 1091. A device matching either
                // number is skipped and no attach callback is made.
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                log("Attached Device ID: " + device.getDeviceId());
                //Need to check whether the attached device is our UVC Device and class should be 239.

                if (device.getDeviceClass() == UsbConstants.USB_CLASS_MISC &&
                    5401 != device.getVendorId() &&
                    1091 != device.getProductId() ) {
                    // A re-attached device replaces any earlier entry under the same id.
                    devices.put(device.getDeviceId(), device);
                    log("Device class: "+device.getDeviceClass());
                    // Notify listener
                    if (device != null) {
                        if (listener!=null) {
                            listener.onDeviceAttached(device.getDeviceId());
                        }
                    }
                }
            } else if(UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)){ //when device detached

                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                log("Detached device ID: "+device.getDeviceId());

                // Teardown runs only for a miscellaneous-class device that is in the table. The
                // order is: stop the recorder and frame thread, stop the Android preview, stop
                // native streaming if running, stop fps reporting, close natively, drop the table
                // and surface entries, reset openDeviceId to 0 whichever tracked device left, then
                // notify.
                if (device.getDeviceClass() == UsbConstants.USB_CLASS_MISC) {
                    if(devices.containsKey(device.getDeviceId())) {

                        // The recorder is stopped before streaming ends, and it gets the listener
                        // so it can report the recording result.
                        if(recording) {
                            previewController.stopAndSetCallback(listener);
                            stopFrameThread();
                        }
                        // Stop Android camera preview if running
                        stopCameraPreviewInternal();

                        if (1 == nativeIsStreaming(device.getDeviceId())) {
                            nativeStopStreaming(device.getDeviceId());
                        }

                        // Stop fps reporting
                        stopFpsReporting();

                        // Close device
                        nativeCloseDevice(device.getDeviceId());

                        // Remove device from list
                        devices.remove(device.getDeviceId());

                        // Remove surface from list
                        Surface surface = surfaces.get(device.getDeviceId());
                        // Hashtable.contains tests values, so this checks that the looked-up
                        // surface is still stored before removing its key.
                        if (surface != null && surfaces.contains(surface)) {
                            surfaces.remove(device.getDeviceId());
                        }

                        // Clear open device state
                        openDeviceId = 0;

                        // Notify listener
                        if (device != null) {
                            if (listener != null) {
                                listener.onDeviceDetached(device.getDeviceId());
                            }
                        }
                    }
                }
            }
        }
    };

    /**********************************************************
     * Private permission broadcast receiver
     **********************************************************/
    private final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            log("Handling Permission for USB Device");
            String action = intent.getAction();

            // Only intents carrying the action placed in permissionIntent are handled, and only
            // once setWCSListener() has given a listener.
            if (usbPermissionAction.equals(action) && listener != null) { // when device permission granted
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // A reply without the extra is read as denied, because the default passed here is
                // false.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    log("Permission granted for device ID: " + device.getDeviceId());
                    listener.onPermissionResult(device.getDeviceId(), true);
                } else {
                    log("Permission denied");
                    listener.onPermissionResult(device.getDeviceId(), false);
                }
            }
        }
    };

    /**********************************************************
     * Public access API's
     **********************************************************/

    /**
     * Public constructor
     */
    public WCS(int resId) {

        // Only the license resource id is stored here. context stays null until init, and methods
        // that check context throw NotInitializedException until then. Construction also creates
        // the Handler, so it needs a Looper thread.
        log("WCS constructor Invoked");
        this.context = null;
        this.licenseResId = resId;
    }

    /**
     * Public function to start preview
     */
    synchronized public void startPreview(Integer deviceId) throws PreviewNotFoundException,
                                                         CameraErrorException,
                                                         DeviceNotOpenedException,
                                                         WcsCodedException,
                                                         InvalidDeviceException,
                                                         PermissionDeniedException {


        if (loggingEnabled) {
            log("startPreview Invoked");
        }
        UsbDevice device=getUsbDevice(deviceId);
        checkPermission(device,deviceId);

        // The preview view must already exist before streaming starts. The device's open state is
        // not checked in Java here; native code 1 reports it instead.
        if(CameraPreview.instance == null)
        {
            throw new PreviewNotFoundException(deviceId,
					       "Preview class "+CameraPreview.class.toString()+" not found");
        }
        // For example, 0 passes; 1 raises DeviceNotOpenedException; the start-failed code raises
        // CameraErrorException; the unconfigured code raises CameraErrorException with a "Surface
        // is null" message; anything else raises WcsCodedException with the raw code.
        int res = nativeStartStreaming(deviceId);
        if(res != 0){
            if (res == deviceNotOpenedCode) {
                throw new DeviceNotOpenedException(deviceId,
						   "Start Streaming Validation: Device has not opened");
            } else if(res == WcsError.WCS_ERROR_START_STREAM_FAILED.getCode()){
                throw new CameraErrorException(deviceId,
                                               WcsError.WCS_ERROR_START_STREAM_FAILED.getCode(),
                                               WcsError.WCS_ERROR_START_STREAM_FAILED.getDescription());
            } else if(res ==  WcsError.WCS_ERROR_DEVICE_UNCONFIGURED.getCode()){
                throw new CameraErrorException(deviceId,
                                               WcsError.WCS_ERROR_DEVICE_UNCONFIGURED.getCode(),
                                               "Start Streaming Validation: Surface is null");
            }
            else{
                throw new WcsCodedException(deviceId,res,"Device unknown error");
            }
        }

        // Reached only after streaming started. It needs a listener set, because the first tick
        // calls it at once.
        startFpsReporting();
    }

    /**
     * Public function to configure the preview resolution, fps and format.
     * Does nothing while the preview is running.
     */
    synchronized public void configurePreview(Integer deviceId, int width, int height, int fps, VideoFormat format)
        throws CameraErrorException,
               DeviceNotOpenedException,
               InvalidDeviceException,
               PermissionDeniedException {
        if (loggingEnabled) {
            log("configurePreview Invoked");
        }
        UsbDevice device=getUsbDevice(deviceId);
        checkPermission(device,deviceId);
        // While streaming, the call only logs and returns without an exception, so a caller cannot
        // tell from the result that nothing changed.
        if(!isPreviewing(deviceId)) {
            // The recorder gets the size before its surface is handed to native.
            previewController.setSize(width, height);
            int nativeFormat;
            switch (format) {
                case MJPEG:
                    nativeFormat = 1;
                    break;
                case UYVY:
                    nativeFormat = 2;
                    break;
                case Y16:
                    nativeFormat = 3;
                    break;
                case Y16_10BITS:
                    nativeFormat = 4;
                    break;
                default:
                    nativeFormat = 0;
                    break;
            }
            int displayResult = nativeSetPreviewDisplay(deviceId, previewController.getSurface());
            // A non-zero code other than 1 or 3 is not raised here, and the method goes on to set
            // the resolution.
            if (displayResult != 0) {
                if (displayResult == deviceNotOpenedCode) {
                    throw new DeviceNotOpenedException(deviceId,
                                                       "Configure Preview Validation: Device has not opened");
                }
                if (displayResult == surfaceNullCode) {
                    throw new CameraErrorException(deviceId,
                                                   WcsError.WCS_ERROR_SURFACE_NULL.getCode(),
                                                   "Configure Preview Validation: Surface is either null");
                }
            }
            // For example, 1280x720 at 30 fps in MJPEG sends native format 1.
            int resolutionResult = nativeSetResolutionForDisplay(deviceId, width, height, fps, nativeFormat);
            if (resolutionResult != 0) {
                if (resolutionResult == deviceNotOpenedCode) {
                    throw new DeviceNotOpenedException(deviceId,
                                                       "Configure Preview Validation: Device has not opened");
                }
                // Codes other than 0, 1 and 3 all become invalid-resolution errors, whatever the
                // native code was.
                if (resolutionResult != surfaceNullCode) {
                    throw new CameraErrorException(deviceId,
                                                   WcsError.WCS_ERROR_INVALID_RESOLUTION.getCode(),
                                                   WcsError.WCS_ERROR_INVALID_RESOLUTION.getDescription());
                }
                throw new CameraErrorException(deviceId,
                                               WcsError.WCS_ERROR_SURFACE_NULL.getCode(),
                                               "Configure Preview Validation: Surface is null");
            }
            // The preview view takes the size only once it exists.
            if (CameraPreview.instance != null) CameraPreview.instance.setPreviewSize(width, height);
        } else {
            log("Cannot configure preview. Video preview in progress");
        }
    }

    /**
     * Public function to start android camera preview
     */
    public void startAndroidCameraPreview(Integer deviceId, int cameraType, Camera.Parameters params)
        throws PreviewUnavailableException,
               CaptureException,
               EncodeException,
               StreamException,
               DeviceNotOpenedException,
               WcsConfigException,
               InvalidDeviceException,
               PermissionDeniedException {
        if (loggingEnabled) {
            log("startAndroidCameraPreview Invoked");
        }
        // Cleared on entry so the check just before the camera starts only sees failures raised
        // during this call.
        androidPreviewFailed=false;
        UsbDevice device=getUsbDevice(deviceId);
        checkPermission(device,deviceId);
        checkDeviceOpened(deviceId);
        // The Android camera preview runs only on top of a running USB preview, and only for the
        // device stored in openDeviceId.
        if(!isPreviewing(deviceId)) {
            throw new PreviewUnavailableException(deviceId, "USB Camera Preview not available");
        }

        if (null == cameraSwitcher) {
            cameraSwitcher = new CameraSwitcher();
        }
        // An unknown type or the type already running is rejected before any camera parameters are
        // fetched.
        if(!cameraSwitcher.isValidCameraType(cameraType)) {
            log("Unknown Camera Type: " + cameraType + " requested");
            throw new WcsConfigException("Unknown Camera Type :" + cameraType);
        }
        if(cameraSwitcher.getCameraType() == cameraType){
            throw new StreamException("The requested cameraType:"+cameraType+" preview is already in Progress");
        }

        Camera.Parameters param = getAndroidCameraParameters(cameraType);
        if(param == null){
            throw new  CaptureException("Requested Camera : "+cameraType + "Cannot be started");
        }
        previewWidth = 0;
        previewHeight = 0;
        // Parameters come from the switcher, not from the params argument. The loop picks the
        // first 640x480 entry among the supported video sizes.
        List<Camera.Size> videoSize =  param.getSupportedVideoSizes();
        for(int i = 0; i<videoSize.size(); i++){
            if(videoSize.get(i).width == 640 && videoSize.get(i).height == 480){
                previewWidth = videoSize.get(i).width;
                previewHeight= videoSize.get(i).height;
                break;
            }
        }
        // With no 640x480 entry, the last listed size is used. For example, [1920x1080, 1280x720,
        // 320x240] gives 320x240.
        if(previewWidth  == 0){
            previewWidth = videoSize.get( videoSize.size()-1 ).width;
            previewHeight = videoSize.get( videoSize.size()-1 ).height;
        }
        param.setPreviewSize(previewWidth,previewHeight);

        if(androidPreviewFailed){
            throw new CaptureException("Failed to open requested camera. This occurs when requested camera is not available or it is busy with already scheduled job" );
        }
        // The Android camera draws into the recorder's surface texture, the same one the USB
        // preview uses.
        boolean success = cameraSwitcher.startCamera(cameraType,param,previewController.getSurfaceTexture());
        if(!success) {
            throw new CaptureException("Failed to open requested camera. This occurs when requested camera is not available or it is busy with already scheduled job");
        }
        // Flipping and the full size are set only after the camera started. The view is notified
        // last, with the camera type.
        previewController.setFullSize(previewWidth,previewHeight);
        previewController.setFlipped(true);
        // Notify listener
        if(CameraPreview.instance !=null){
            CameraPreview.instance.onAndroidPreviewChanged(true,cameraType);
        }

    }

    /**
     * Public function to stop the android camera preview
     */
    public void stopAndroidCameraPreview(Integer deviceId) throws PreviewUnavailableException,
            DeviceNotOpenedException,
            InvalidDeviceException,
            PermissionDeniedException {

        if (loggingEnabled) {
            log("stopAndroidCameraPreview Invoked");
        }
        UsbDevice device=getUsbDevice(deviceId);
        checkPermission(device,deviceId);
        checkDeviceOpened(deviceId);
        if(!isPreviewing(deviceId)) {
            throw new PreviewUnavailableException(deviceId, "USB Camera Preview not available");
        }
        // false means no Android camera preview was running, and this becomes the second kind of
        // unavailable error.
        if(!stopCameraPreviewInternal()) {
            throw new PreviewUnavailableException(deviceId, "Android Camera Preview not available");
        }

    }

    /**
     * Public function to stop preview
     */
    synchronized public void stopPreview(Integer deviceId) throws PreviewUnavailableException,DeviceNotOpenedException,
                                                                  InvalidDeviceException, PermissionDeniedException {

        if (loggingEnabled) {
            log("stopPreview Invoked");
        }
        UsbDevice device=getUsbDevice(deviceId);
        checkPermission(device,deviceId);
        checkDeviceOpened(deviceId);
        if(!isPreviewing(deviceId)) {
            throw new PreviewUnavailableException(deviceId, "USB Camera Preview not available");
        }

        // Stop fps reporting
        stopFpsReporting();

        // Fps reporting stops before native streaming stops. The Android preview is stopped
        // whatever native returned; only code 1 raises, and any other non-zero result is ignored.
        int res = nativeStopStreaming(deviceId);
        stopCameraPreviewInternal();
        if (res == deviceNotOpenedCode) {
            throw new DeviceNotOpenedException(deviceId,
					       "Stop Preview Validation: Device has not opened");
        }
    }

    /**
     * Public function to stop video recorder
     */
    synchronized public void stopRecord(Integer deviceId) throws PreviewUnavailableException,
                                                                 DeviceNotOpenedException,
                                                                 InvalidDeviceException, PermissionDeniedException 
    {
        if (loggingEnabled) {
            log("stopRecord Invoked");
        }
        UsbDevice device=getUsbDevice(deviceId);
        checkPermission(device,deviceId);
        checkDeviceOpened(deviceId);
        if(!isPreviewing(deviceId)) {
            throw new PreviewUnavailableException(deviceId, "Stop Recording Validation: Preview not available");
        }
        // The recorder gets the listener so it can report where the recording was saved.
        previewController.stopAndSetCallback(listener);
        stopFrameThread();
    }

    /**
     * Public function to swap between android camera and usb camera preview.
     * Works only after the preview of external camera is started.
     *
     * */
    public void swapCameraPreviews(Integer deviceId) throws PreviewUnavailableException,
                                                  DeviceNotOpenedException,
                                                  InvalidDeviceException,
                                                  PermissionDeniedException {

        if (loggingEnabled) {
            log("swapCameraPreviews Invoked");
        }
        UsbDevice device=getUsbDevice(deviceId);
        checkPermission(device,deviceId);
        checkDeviceOpened(deviceId);
        if(!isPreviewing(deviceId)) {
            throw new PreviewUnavailableException(deviceId, "USB Camera Preview not available");
        }
        if(cameraSwitcher == null){
            cameraSwitcher = new CameraSwitcher();
        }
        // Swapping needs both a running USB preview and a running Android camera preview. Creating
        // the switcher just above means a fresh one reports type -1 and throws here.
        if(cameraSwitcher.getCameraType()==-1){
            throw new PreviewUnavailableException(deviceId, "Android Camera Preview not available");
        }
        previewController.swapEffects();
    }

    /**
     * Public function to set the position of external camera preview in android camera preview
     */
    public void setCameraPosition(Integer deviceId, CameraPosition position)
        throws PreviewUnavailableException,
               DeviceNotOpenedException,
               InvalidDeviceException,
               PermissionDeniedException {
        if (loggingEnabled) {
            log("setAndroidCameraPosition Invoked");
        }
        UsbDevice device=getUsbDevice(deviceId);
        checkPermission(device,deviceId);
        checkDeviceOpened(deviceId);

        if(!isPreviewing(deviceId)) {
            throw new PreviewUnavailableException(deviceId, "USB Camera Preview not available");
        }
        // TOP_LEFT, TOP_RIGHT and BOTTOM_LEFT map one to one. Every other position falls to the
        // bottom-right corner.
        PreviewCorner previewCorner;
        switch (position)
        {
            case TOP_LEFT:
                previewCorner = PreviewCorner.TOP_LEFT_CORNER;
                break;
            case TOP_RIGHT:
                previewCorner = PreviewCorner.TOP_RIGHT_CORNER;
                break;
            case BOTTOM_LEFT:
                previewCorner = PreviewCorner.BOTTOM_LEFT_CORNER;
                break;
            default:
                previewCorner = PreviewCorner.BOTTOM_RIGHT_CORNER;
                break;
        }

        previewController.setEffect(previewCorner);
    }

    /**
     * Public function to get the android camera parameters for camera configuration
     */
    public Camera.Parameters getAndroidCameraParameters(int cameraId) throws EncodeException, WcsConfigException {
        if (loggingEnabled) {
            log("getAndroidCameraParameters Invoked");
        }
        if(null == cameraSwitcher){
            cameraSwitcher = new CameraSwitcher();
        }
        if(!cameraSwitcher.isValidCameraType(cameraId)) {
            log("Unknown Camera Type: " + cameraId + " requested");
            throw new WcsConfigException("Unknown Camera Type :" + cameraId);
        }
        // May return null. startAndroidCameraPreview turns null into a CaptureException.
        return cameraSwitcher.getParameters(cameraId);
    }

    synchronized public void deInit() {

        // Expects a completed init, because it uses context and previewController. Receivers are
        // unregistered first so no attach, detach or permission broadcast runs during teardown.
        if (loggingEnabled) Log.d("WCS", "deInitWCS Invoked");

        // Unregister receiver
        unregisterReceivers();

        // Restore control if device opened
        if (!openDeviceId.equals(0)) {
            // Runs only while a device is recorded as open. restoreControls swallows its own
            // errors, so closeDevice is always attempted. A closeDevice failure is printed, and
            // teardown continues.
            try {
                restoreControls(openDeviceId);
                closeDevice(openDeviceId);
            } catch (DeviceNotOpenedException | InvalidDeviceException | PermissionDeniedException e) {
                e.printStackTrace();
            }
        }

        // Clear device list
        devices.clear();

        // Shut the render thread down; init() starts a new one
        previewController.stopRenderThread();

        // Reset internal states
        this.initialized = false;
        this.context = null;
        this.usbManager = null;
    }

    /**
     * Public function to initialise WCS
     */
    public void init(Context context)
        throws CameraErrorException, InvalidContextException, InvalidLicenceException, IOException
    {
        // Does nothing but log when already initialized. Otherwise it checks the context and
        // license, and it does the setup below only while no context is stored. deInit clears both
        // the flag and the context, so init can run again afterwards.
        log("inti API invoked");
        // Check for initialized flag
        if (!this.initialized) {

            // Check licence file specified
            if (null == context) {
                throw new InvalidContextException("Init Validation: Invalid Application Context");
            }

            // Check license id
            if (this.licenseResId != context.getResources().getIdentifier(nativeGetString(5),nativeGetString(6),context.getPackageName())) {
                // The id given to the constructor must equal the resource found by the
                // native-supplied name and type in the caller's package. Any other id is rejected
                // before the file is read.
                throw new InvalidLicenceException("Init Validation: Invalid Licence");
            }

            //check license validation
            InputStream is = context.getResources().openRawResource(this.licenseResId);
            // Lines are appended without separators, so line breaks inside the Base64 text are
            // gone before decoding.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            reader.close();

            // A key whose byte length does not fit the algorithm makes cipher init throw
            // InvalidKeyException, which becomes InvalidLicenceException below.
            String licenceKey= nativeKey();
            String algorithm = nativeGetString(1);
            SecretKeySpec secretKeySpec = new SecretKeySpec(licenceKey.getBytes(), algorithm);

            try {
                Cipher ciper = Cipher.getInstance(algorithm);
                ciper.init(Cipher.DECRYPT_MODE, secretKeySpec);
                // The joined file text is Base64-decoded, and the bytes are decrypted in one
                // doFinal call. Wrong padding or block size ends up in the matching catch.
                byte[] base64EncryptedBytes =  android.util.Base64.decode(sb.toString(), android.util.Base64.DEFAULT);
                byte[] encodedBytes = ciper.doFinal(base64EncryptedBytes);
                String str = new String(encodedBytes);

                // The decrypted text must be a JSON object. Missing keys throw JSONException,
                // which is reported as an invalid license.
                JSONObject obj = new JSONObject(str);
                String validityDate = obj.getString(nativeGetString(2));
                String packageName = obj.getString(nativeGetString(3));
                // The license is bound to one application id and must match the calling package
                // exactly.
                if (!packageName.equals(context.getPackageName())) {
                    log("License validation failed: Application Id does not match, Contact Acme SDK team.");
                    throw new InvalidLicenceException("Init Validation: Invalid Licence");
                }
                log("Licensed Product valid till : " + validityDate);
                Date currentDate = new Date();
                SimpleDateFormat df = new SimpleDateFormat(nativeGetString(4));
                Date expiryDate = null;
                try {
                    // Expiry is rejected only when the parsed date is strictly before now, so a
                    // license expiring at the current instant still passes.
                    expiryDate = df.parse(validityDate);
                    if(expiryDate.before(currentDate))
                    {
                        log("Trial Version period is expired. Contact Acme SDK team." + expiryDate.toString());
                        throw new InvalidLicenceException("Init Validation: Licence Expired");
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } catch (InvalidKeyException e) {
                log("License validation error: Invalid Key. Contact Acme SDK team");
                throw new InvalidLicenceException("License validation error: Invalid Key");
            }
            catch (NoSuchAlgorithmException e) {
                log("License validation error: No such Algorithm exists. Contact Acme SDK team");
                throw new InvalidLicenceException("License validation error: License Decryption Failed");
            }
            catch (NoSuchPaddingException e) {
                log("License validation error: Unsupported padding. Contact Acme SDK team");
                throw new InvalidLicenceException("License validation error: License Decryption Failed due to Unsupported padding");
            } catch (JSONException e) {
                log("License validation error: Could not parse Json. Contact Acme SDK team");
                throw new InvalidLicenceException("License validation error: Could not get the license details.");
            } catch (BadPaddingException e) {
                log("License validation error: Improper padding. Contact Acme SDK team");
                throw new InvalidLicenceException("License validation error: License Decryption Failed due to Improper padding.");
            } catch (IllegalBlockSizeException e) {
                log("License validation error: Invalid block size. Contact Acme SDK team");
                throw new InvalidLicenceException("License validation error: License Decryption Failed due to Invalid block size");
            }

            // The setup below runs only while no context is stored. context is assigned before the
            // USB service check, so it is already set if that check throws.
            if( null == this.context ) {
                this.context = context;

                // Get USB Manager reference
                this.usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);

                if( this.usbManager == null) {
                    throw new CameraErrorException(-1,
                                                   WcsError.WCS_ERROR_USB_SERVICE.getCode(),
                                                   "Init Validation: Unable to get USB Manager instance");
                }

                // Register attach/detach receiver
                this.context.registerReceiver(this.attachDetachReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED));
                // Each registration uses its own filter for one action. unregisterReceivers
                // removes the receiver once for both.
                this.context.registerReceiver(this.attachDetachReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));

                // Register permission receiver
                permissionIntent = PendingIntent.getBroadcast(this.context, 0, new Intent(usbPermissionAction), 0);
                IntentFilter filter = new IntentFilter(usbPermissionAction);
                this.context.registerReceiver(permissionReceiver, filter);

                if( this.usbManager != null) {
                    // Build device list
                    Iterator<UsbDevice> usbDeviceIter = this.usbManager.getDeviceList().values().iterator();
                    String status = "Building hash table for attached devices";
                    log(status);
                    // Same class and vendor/product filter as the attach receiver, so devices
                    // already plugged in and devices attached later are treated alike.
                    while (usbDeviceIter.hasNext()) {
                        UsbDevice device = usbDeviceIter.next();
                        if (device.getDeviceClass() == UsbConstants.USB_CLASS_MISC) {
                            if( 5401 != device.getVendorId() &&
                                1091 != device.getProductId()) {
                                devices.put(device.getDeviceId(), device);
                            }
                            status = "Device class: "+ device.getDeviceClass();
                            log(status);
                        }
                    }
                }
                else{
                    log("Error in getting USB Services");
                }

                Bitmap overlayBitmap = null;
                if (annotationEnabled){
                    // The overlay is decoded from native string 8. BitmapFactory returns null for
                    // bytes it cannot decode, and the render thread then starts with a null
                    // overlay.
                    byte[] decodedBytes = Base64.decode(nativeGetString(8), Base64.DEFAULT);
                    overlayBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                }

                // Each successful init creates a new recorder and render thread. deInit stops that
                // thread, so these calls pair up.
                previewController = new WebcamRecorder();
                previewController.startRenderThread(overlayBitmap);

                // Change initialization state
                this.initialized = true;
            }
        } else {
            // Log message
            android.util.Log.d("WCS", "SDK Already Initialized.");
        }
    }

    /**
     * Public API definition to check whether the device permission has granted or not.
     * @return true is permission granted else false.
     * @throws InvalidDeviceException
     */
    synchronized public boolean hasDevicePermission(Integer deviceId) {
        // The signature declares no exceptions. Anything thrown inside, such as
        // NotInitializedException or InvalidDeviceException, is passed unchanged to the caller
        // through sneakyThrow.
        try {
            if (loggingEnabled) log("getDevicePermissionStatus Invoked");

            if(null == this.context) {
                throw new NotInitializedException("Permission status Validation: WebeeCam SDK has not initialized");
            }
            UsbDevice device = null;
            try {
                device = this.getUsbDevice(deviceId);
            } catch (InvalidDeviceException e) {
                throw e;
            }
            // Reports the current grant state only and never prompts. setDevicePermission is the
            // prompting path.
            return this.usbManager.hasPermission(device);
        } catch (Throwable thrown) {
            // Checked exceptions are rethrown without being declared
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Public function to register for WcsCallback callbacks
     */
    public void setWCSListener(WcsCallback listener) throws NotInitializedException, NullListenerException {
        // Check if debug mode
        if (loggingEnabled) log("setWCSListener API Invoked");

        // Check initialized and permission status
        if( null == this.context) {
            // Requires init. A later call replaces the stored listener. Set it before
            // startPreview, because fps reporting calls it at once.
            throw new NotInitializedException("WCS Listener Validation: WebeeCam SDK has not initialized");
        }

        // Validate listener
        if( null == listener ) {
            log("wcsListener instance is NULL");
            throw new NullListenerException("WCS Listener: WCSListener instance is NULL");
        }

        // Store listener locally
        this.listener = listener;
    }

    /**
     * Uses the stored context, so it needs init. Context.unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, so a second call without a
     * new init fails.
     */
    public void unregisterReceivers(){
        if (loggingEnabled) Log.d("WCS", "Unregister WCS receiver ");
        this.context.unregisterReceiver(this.attachDetachReceiver);
        this.context.unregisterReceiver(this.permissionReceiver);
    }

    /**
     * Public function to set the device permission.
     * @param deviceId The affected device id
     */
    synchronized public void setDevicePermission(Integer deviceId) throws NotInitializedException,
                                                                 InvalidDeviceException {

        if (loggingEnabled) log("setDevicePermission Invoked");

        // Check initialized and permission status
        if(null == this.context) {
            throw new NotInitializedException("Device Permission Validation: WebeeCam SDK has not initialized");
        }


    //request permission for uvc device
        UsbDevice device=null;
        try {
            device=getUsbDevice(deviceId);
        } catch (InvalidDeviceException e) {
            throw e;
        }
        // The result arrives later through permissionReceiver and onPermissionResult. When
        // permission is already held, no callback follows.
        requestPermission(device);

    }

    /**
     * Public function to get UVC Device IDs.
     * @return DeviceId  The affected device ids
     */
    synchronized public ArrayList<Integer> getDeviceIds() throws NotInitializedException {

    	if (loggingEnabled) log("getDevice Invoked");

    	// Check initialized and permission status
        if(null == this.context) {
            throw new NotInitializedException("Get devices Validation: WebeeCam SDK has not initialized");
        }


        //fetch the devices list from the hash table
        ArrayList<Integer> DeviceIds= new ArrayList<>();

        // Returns a new list, so callers can change it freely. Hashtable key order is unspecified,
        // and the list is empty when no device passed the filter.
        for (Integer key : devices.keySet()) {
            DeviceIds.add(key);
        }
        return DeviceIds;
    }

    /**
     * Public function to detect the USB Speed for the attached device
     * @param deviceId The affected device id
     * @return USBSpeed  The affected device speed
     */
    synchronized public UsbSpeed detectDeviceSpeed(Integer deviceId){
        // No table, permission or open check here; the id goes straight to native.
        int speed = nativeGetDeviceSpeed(deviceId);
        if (loggingEnabled) Log.d("WCS", "New USB Speed Detected: " + speed);
        // For example, 2 gives HIGH_SPEED_DEVICE. A later 7 matches no case and returns
        // HIGH_SPEED_DEVICE again.
        switch (speed) {
            case 1:
                deviceSpeed = UsbSpeed.FULL_SPEED_DEVICE;
                break;
            case 2:
                deviceSpeed = UsbSpeed.HIGH_SPEED_DEVICE;
                break;
            case 0:
                deviceSpeed = UsbSpeed.UNKNOWN_DEVICE_SPEED;
                break;
            case 3:
                deviceSpeed = UsbSpeed.SUPPER_SPEED_DEVICE;
                break;
        }
        return deviceSpeed;
    }

    /**
     * Public function to open Device
     * @param deviceId  Device id to be opened
     **/
    synchronized public  void openDevice(Integer deviceId) throws CameraErrorException,
                                                                  InvalidDeviceException,
                                                                  PermissionDeniedException{


        // Only the device stored in openDeviceId counts as open. A later successful open replaces
        // the stored id without closing the earlier device.
        if (loggingEnabled) log("openDevice Invoked");

        try
        {
            // Fetch device from id
            UsbDevice device = this.getUsbDevice(deviceId);
            checkPermission(device,deviceId);

            int vid=device.getVendorId();
            int pid=device.getProductId();
            String UsbFSName= device.getDeviceName();

            // Split device name for bus # and dev #
            final int busnum;
            final int devaddr;
            // The bus and device numbers are the last two path segments. For example,
            // "/dev/bus/usb/001/004" gives busnum 1 and devaddr 4. An empty name gives 0 and 0.
            // Non-numeric segments make parseInt throw NumberFormatException, which is not caught
            // here.
            String[] nameParts = !TextUtils.isEmpty(UsbFSName) ? UsbFSName.split("/") : null;
            if (nameParts != null) {
                busnum = Integer.parseInt(nameParts[nameParts.length-2]);
                devaddr = Integer.parseInt(nameParts[nameParts.length-1]);
            } else {
                busnum = 0;
                devaddr = 0;

            }
            log("Device Name: "+device.getDeviceName());
            // Open the USB device
            UsbDeviceConnection connection = usbManager.openDevice(device);
            // UsbManager returns null when it cannot open the device, and that is reported before
            // native code is called.
            if (null == connection){
                log("USBManager failed to open device");
                throw new CameraErrorException (deviceId,
                                                WcsError.WCS_ERROR_USBMANAGER_OPEN.getCode(),
                                               "Open Device Validation: USBManager failed to open device");
            }
            //Get the file descriptor number
            int FD=connection.getFileDescriptor();

            // Only the connection's file descriptor and identity go to native; the
            // UsbDeviceConnection object itself is not stored in a field.
            int res = nativeOpenDevice(deviceId, vid, pid, FD, busnum, devaddr, UsbFSName);

            // On native failure the platform connection is closed, and openDeviceId keeps its
            // earlier value.
            if (res < 0) {
                connection.close();
                throw new CameraErrorException(deviceId,
                                               WcsError.WCS_ERROR_DEVICE_OPEN_FAILED.getCode(),
                                               "Open Device Validation: Unable to open device in native");
            }
            // Set only after native open succeeded. checkDeviceOpened and deInit rely on it.
            openDeviceId = deviceId;
            log(" openDeviceId : "+ openDeviceId);

        }
        catch (InvalidDeviceException | PermissionDeniedException e) {
            throw e;
        } catch (CameraErrorException e) {
            throw e;
        }
    }

    /**
     * Public function to check whether the USB camera preview is running
     * @param deviceId  Device id to be checked
     * @return true if the native layer reports the device as streaming
     */
    synchronized public boolean isPreviewing(Integer deviceId) throws InvalidDeviceException,
                                                                      PermissionDeniedException
    {
        if (loggingEnabled)
        {
            log("previewStatus Invoked");
        }
        UsbDevice device=getUsbDevice(deviceId);
        checkPermission(device,deviceId);
        // Only a native value of exactly 1 counts as previewing.
        return nativeIsStreaming(deviceId.intValue()) == 1;
    }

    /**
     * Public function to close the opened device
     * @param deviceId  Device id to be closed
     **/
    synchronized public void closeDevice( Integer deviceId) throws DeviceNotOpenedException,
                                                         InvalidDeviceException,
                                                         PermissionDeniedException
    {
        if (loggingEnabled) log("closeDevice Invoked");

        UsbDevice device=getUsbDevice(deviceId);
        checkPermission(device,deviceId);
        // Native close runs first. The Android preview is then stopped and openDeviceId reset
        // whatever native returned, so after this call Java treats no device as open even if
        // native failed.
        int res = nativeCloseDevice(deviceId);

        // Stop Android camera preview when closing device
        stopCameraPreviewInternal();
        openDeviceId = 0;
        if (res != 0)
        {
            if( res == deviceNotOpenedCode)
            {
                throw new DeviceNotOpenedException(deviceId,
                                                   "Close device Validation: Device has not opened");
            }
            // Only code 1 raises. -1 is logged as an internal error, and any other non-zero code
            // is logged and otherwise ignored.
            log(res==-1?"Internal Error..":"Closed..");

        }
    }

    /**
     * This function handles the set operation of brightness.
     * @param deviceId  Device id to be selected.
     * @param brightness Brightness value to be provided.
     */
    synchronized public void setBrightness( Integer deviceId,  int brightness) throws CameraErrorException,
                                                                           DeviceNotOpenedException,
                                                                           InvalidDeviceException,
                                                                           PermissionDeniedException{
        if (loggingEnabled)
        {
            log("setBrightness invoked");
        }
        try{

            // Value goes to native unchanged. getBrightness gives the range, and brightness is the
            // one control that readControl's vendor/product exceptions leave alone.
            writeControl(deviceId,ControlType.BRIGHTNESS, brightness);

        } catch (InvalidDeviceException | PermissionDeniedException | CameraErrorException | DeviceNotOpenedException e)
        {
            throw e;
        }
    }

    /**
     * This function handles the set operation of contrast.
     * @param deviceId  Device id to be selected.
     * @param contrast Contrast value to be provided.
     */
    synchronized public void setContrast( Integer deviceId,  int contrast) throws CameraErrorException,
                                                                         DeviceNotOpenedException,
                                                                         InvalidDeviceException,
                                                                         PermissionDeniedException{
        if (loggingEnabled)
        {
            log("setContrast invoked");
        }
        try{

            writeControl(deviceId,ControlType.CONTRAST, contrast);

        } catch (InvalidDeviceException | PermissionDeniedException | CameraErrorException | DeviceNotOpenedException e) {
            throw e;
        }
    }

    /**
     * This function handles the set operation of saturation.
     * @param deviceId  Device id to be selected.
     * @param saturation Saturation value to be provided.
     */
    synchronized public void setSaturation( Integer deviceId,  int saturation) throws CameraErrorException,
                                                                             DeviceNotOpenedException,
                                                                             InvalidDeviceException,
                                                                             PermissionDeniedException{
        if (loggingEnabled)
        {
            log("setSaturation invoked");
        }
        try{

            writeControl(deviceId,ControlType.SATURATION, saturation);

        } catch (InvalidDeviceException | PermissionDeniedException | CameraErrorException | DeviceNotOpenedException e) {
            throw e;
        }
    }

    /**
     * This function handles the set operation of hue.
     * @param deviceId  Device id to be selected.
     * @param hue Hue value to be provided.
     */
    synchronized public void setHue( Integer deviceId,  int hue) throws CameraErrorException,
                                                                  DeviceNotOpenedException,
                                                                  InvalidDeviceException,
                                                                  PermissionDeniedException
    {
        if (loggingEnabled)
        {
            log("setHue invoked");
        }
        try{

            writeControl(deviceId,ControlType.HUE, hue);

        } catch (InvalidDeviceException | PermissionDeniedException | CameraErrorException | DeviceNotOpenedException e) {
            throw e;
        }
    }

    /**
     * This function handles the set operation of auto white balance.
     * @param deviceId  Device id to be selected.
     * @param autoWhitebalance autoWhitebalance value to be provided.
     */
    synchronized public void setAutoWhiteBalance( Integer deviceId,  int autoWhitebalance) throws CameraErrorException,
            DeviceNotOpenedException,
            InvalidDeviceException,
            PermissionDeniedException {
        if (loggingEnabled)
        {
            log("setAutoWhiteBalance invoked");
        }
        try{

            writeControl(deviceId,ControlType.AUTOWHITEBALANCE, autoWhitebalance);

        } catch (InvalidDeviceException | PermissionDeniedException | CameraErrorException | DeviceNotOpenedException e) {
            throw e;
        }
    }

    /**
     * This function handles the set operation of manual white balance.
     * @param deviceId  Device id to be selected.
     * @param manualWhitebalance manualWhitebalance value to be provided.
     */
    synchronized public void setManualWhiteBalance( Integer deviceId, int manualWhitebalance) throws CameraErrorException,
            DeviceNotOpenedException,
            InvalidDeviceException,
            PermissionDeniedException {
        if (loggingEnabled)
        {
            log("setManualWhiteBalance invoked");
        }
        try {
            // Writes 0 to auto white balance before the manual value. If that first write fails,
            // the manual value is never sent.
            writeControl(deviceId, ControlType.AUTOWHITEBALANCE, 0);
        } catch (InvalidDeviceException | PermissionDeniedException | CameraErrorException | DeviceNotOpenedException e) {
            throw e;
        }
        try {
            writeControl(deviceId, ControlType.MANUALWHITEBALANCE, manualWhitebalance);
        } catch (InvalidDeviceException | PermissionDeniedException | CameraErrorException | DeviceNotOpenedException e) {
            throw e;
        }
    }

    /**
     * This function handles the set operation of gamma.
     * @param deviceId  Device id to be selected.
     * @param gamma gamma value to be provided.
     */
    synchronized public void setGamma( Integer deviceId,  int gamma) throws CameraErrorException,
                                                                      DeviceNotOpenedException,
                                                                      InvalidDeviceException,
                                                                      PermissionDeniedException
    {
        if (loggingEnabled)
        {
            log("setGamma invoked");
        }
        try{

            writeControl(deviceId,ControlType.GAMMA, gamma);

        } catch (InvalidDeviceException | PermissionDeniedException | CameraErrorException | DeviceNotOpenedException e) {
            throw e;
        }
    }

    /**
     * This function handles the set operation of gain.
     * @param deviceId  Device id to be selected.
     * @param gain gain value to be provided.
     */
    synchronized public void setGain( Integer deviceId,  int gain) throws CameraErrorException,
                                                                      DeviceNotOpenedException,
                                                                      InvalidDeviceException,
                                                                      PermissionDeniedException
    {
        if (loggingEnabled)
        {
            log("setGain invoked");
        }
        try{

            writeControl(deviceId,ControlType.GAIN, gain);

        } catch (InvalidDeviceException | PermissionDeniedException | CameraErrorException | DeviceNotOpenedException e) {
            throw e;
        }
    }

    /**
     * This function handles the set operation of sharpness.
     * @param deviceId  Device id to be selected.
     * @param sharpness sharpness value to be provided.
     */
    synchronized public void setSharpness( Integer deviceId,  int sharpness) throws CameraErrorException,
                                                                            DeviceNotOpenedException,
                                                                            InvalidDeviceException,
                                                                            PermissionDeniedException
    {
        if (loggingEnabled)
        {
            log("setSharpness invoked");
        }
        try{

            writeControl(deviceId,ControlType.SHARPNESS, sharpness);

        } catch (InvalidDeviceException | PermissionDeniedException | CameraErrorException | DeviceNotOpenedException e) {
            throw e;
        }
    }

    /**
     * This function handles the set operation of back light compensation.
     * @param deviceId  Device id to be selected.
     * @param backLight backLight value to be provided.
     */
    synchronized public void setBackLight( Integer deviceId,  int backLight) throws CameraErrorException,
                                                                              DeviceNotOpenedException,
                                                                              InvalidDeviceException,
                                                                              PermissionDeniedException
    {
        if (loggingEnabled)
        {
            log("setBackLight invoked");
        }
        try{

            writeControl(deviceId,ControlType.BACKLIGHT, backLight);

        } catch (InvalidDeviceException | PermissionDeniedException | CameraErrorException | DeviceNotOpenedException e) {
            throw e;
        }
    }

    /**
     * This function handles the set operation of manual exposure.
     * @param deviceId  Device id to be selected.
     * @param manualExposure manualExposure value to be provided.
     */
    synchronized public void setManualExposure( Integer deviceId,  int manualExposure) throws CameraErrorException,
                                                                                        DeviceNotOpenedException,
                                                                                        InvalidDeviceException,
                                                                                        PermissionDeniedException
    {
        if (loggingEnabled)
        {
            log("setManualExposure invoked");
        }
        try{

            // Sent to the native absolute-exposure setter. Unlike setManualWhiteBalance, this does
            // not change the auto mode first.
            writeControl(deviceId, ControlType.MANUALEXPOSURE, manualExposure);

        } catch (InvalidDeviceException | PermissionDeniedException | CameraErrorException | DeviceNotOpenedException e) {
            throw e;
        }
    }

    /**
     * This function handles the set operation of auto exposure.
     * @param deviceId  Device id to be selected.
     * @param autoExposure autoExposure value to be provided.
     */
    synchronized public void setAutoExposure( Integer deviceId, int autoExposure) throws CameraErrorException,
                                                                                     DeviceNotOpenedException,
                                                                                     InvalidDeviceException,
                                                                                     PermissionDeniedException
    {
        if (loggingEnabled)
        {
            log("setAutoExposure invoked");
        }
        try{

            // restoreControls writes 2 here, the same value getAutoExposure takes to mean
            // supported.
            writeControl(deviceId,ControlType.AUTOEXPOSURE, autoExposure);

        } catch (InvalidDeviceException | PermissionDeniedException | CameraErrorException | DeviceNotOpenedException e) {
            throw e;
        }
    }

    /**
     * This function handles the set operation of auto focus.
     * @param deviceId  Device id to be selected.
     * @param autoFocus autoFocus value to be provided.
     */
    synchronized public void setAutoFocus( Integer deviceId, int autoFocus) throws CameraErrorException,
                                                                               DeviceNotOpenedException,
                                                                               InvalidDeviceException,
                                                                               PermissionDeniedException
    {
        if (loggingEnabled)
        {
            log("setAutoFocus invoked");
        }
        try{

            // restoreControls writes 1 here, the value getAutoFocus takes to mean supported.
            writeControl(deviceId,ControlType.AUTOFOCUS, autoFocus);

        } catch (InvalidDeviceException | PermissionDeniedException | CameraErrorException | DeviceNotOpenedException e) {
            throw e;
        }
    }

    /**
     * This function handles the set operation of manual focus.
     * @param deviceId  Device id to be selected.
     * @param manualFocus manualFocus value to be provided.
     */
    synchronized public void setManualFocus( Integer deviceId, int manualFocus) throws CameraErrorException,
                                                                                   DeviceNotOpenedException,
                                                                                   InvalidDeviceException,
                                                                                   PermissionDeniedException
    {
        if (loggingEnabled)
        {
            log("setManualFocus invoked");
        }
        try{

            writeControl(deviceId,ControlType.MANUALFOCUS, manualFocus);

        } catch (InvalidDeviceException | PermissionDeniedException | CameraErrorException | DeviceNotOpenedException e) {
            throw e;
        }
    }

    /**
     * This function handles the set operation of zoom.
     * @param deviceId  Device id to be selected.
     * @param zoom zoom value to be provided.
     */
    synchronized public void setZoom( Integer deviceId, int zoom) throws CameraErrorException,
                                                                      DeviceNotOpenedException,
                                                                      InvalidDeviceException,
                                                                      PermissionDeniedException
    {
        if (loggingEnabled)
        {
            log("setZoom invoked");
        }
        try{

            // readControl reports zoom as unsupported for two product ids of vendor 9568, so check
            // getZoom before writing.
            writeControl(deviceId,ControlType.ZOOM, zoom);

        } catch (InvalidDeviceException | PermissionDeniedException | CameraErrorException | DeviceNotOpenedException e) {
            throw e;
        }
    }

    /**
     * This function handles the set operation of pan.
     * @param deviceId  Device id to be selected.
     * @param pan pan value to be provided.
     */
    synchronized public void setPan( Integer deviceId, int pan) throws CameraErrorException,
                                                                    DeviceNotOpenedException,
                                                                    InvalidDeviceException,
                                                                    PermissionDeniedException
    {
        if (loggingEnabled)
        {
            log("setPan invoked");
        }
        try{

            writeControl(deviceId,ControlType.PAN, pan);

        } catch (InvalidDeviceException | PermissionDeniedException | CameraErrorException | DeviceNotOpenedException e) {
            throw e;
        }
    }

    /**
     * This function handles the set operation of tilt.
     * @param deviceId  Device id to be selected.
     * @param tilt tilt value to be provided.
     */
    synchronized public void setTilt( Integer deviceId, int tilt) throws CameraErrorException,
                                                                      DeviceNotOpenedException,
                                                                      InvalidDeviceException,
                                                                      PermissionDeniedException
    {
        if (loggingEnabled)
        {
            log("setTilt invoked");
        }
        try{

            writeControl(deviceId,ControlType.TILT, tilt);

        } catch (InvalidDeviceException | PermissionDeniedException | CameraErrorException | DeviceNotOpenedException e) {
            throw e;
        }
    }

    /**
     * This function handles the read operation of brightness.
     * @param deviceId  Device id to be selected.
     * @return Result in CameraControl
     */
    synchronized public CameraControl getBrightness(Integer deviceId) throws CameraErrorException,
                                                                             DeviceNotOpenedException,
                                                                             InvalidDeviceException,
                                                                             PermissionDeniedException
    {
        if (loggingEnabled)
        {
            log("getBrightness invoked");
        }
        CameraControl cameraControl = null;
        try{

            // The one getter that always reaches the native call, because readControl's
            // vendor/product exceptions skip brightness.
            cameraControl = readControl(deviceId,ControlType.BRIGHTNESS);

        } catch (InvalidDeviceException | PermissionDeniedException | CameraErrorException | DeviceNotOpenedException e) {

            throw e;
        }
        return cameraControl;
    }

    /**
     * This function handles the read operation of contrast.
     * @param deviceId  Device id to be selected.
     * @return Result in CameraControl
     */
    synchronized public CameraControl getContrast(Integer deviceId) throws CameraErrorException,
                                                                          DeviceNotOpenedException,
                                                                          InvalidDeviceException,
                                                                          PermissionDeniedException
    {
        if (loggingEnabled)
        {
            log("getContrast invoked");
        }
        CameraControl cameraControl = null;
        try{

            cameraControl = readControl(deviceId,ControlType.CONTRAST);

        } catch (InvalidDeviceException | PermissionDeniedException | CameraErrorException | DeviceNotOpenedException e) {

            throw e;
        }
        return cameraControl;
    }

    /**
     * This function handles the read operation of saturation.
     * @param deviceId  Device id to be selected.
     * @return Result in CameraControl
     */
    synchronized public CameraControl getSaturation(Integer deviceId) throws CameraErrorException,
                                                                             DeviceNotOpenedException,
                                                                             InvalidDeviceException,
                                                                             PermissionDeniedException
    {
        if (loggingEnabled)
        {
            log("getSaturation invoked");
        }
        CameraControl cameraControl = null;
        try{

            cameraControl = readControl(deviceId,ControlType.SATURATION);

        } catch (InvalidDeviceException | PermissionDeniedException | CameraErrorException | DeviceNotOpenedException e) {

            throw e;
        }
        return cameraControl;
    }

    /**
     * This function handles the read operation of hue.
     * @param deviceId  Device id to be selected.
     * @return Result in CameraControl
     */
    synchronized public CameraControl getHue(Integer deviceId) throws CameraErrorException,
                                                                      DeviceNotOpenedException,
                                                                      InvalidDeviceException,
                                                                      PermissionDeniedException
    {
        if (loggingEnabled)
        {
            log("getHue invoked");
        }
        CameraControl cameraControl = null;
        try{

            cameraControl = readControl(deviceId,ControlType.HUE);

        } catch (InvalidDeviceException | PermissionDeniedException | CameraErrorException | DeviceNotOpenedException e) {

            throw e;
        }
        return cameraControl;
    }

    /**
     * This function handles the read operation of auto white balance.
     * @param deviceId  Device id to be selected.
     * @return Result in CameraControl
     */
    synchronized public CameraControl getAutoWhiteBalance(Integer deviceId) throws CameraErrorException,
                                                                                  DeviceNotOpenedException,
                                                                                  InvalidDeviceException,
                                                                                  PermissionDeniedException
    {
        if (loggingEnabled)
        {
            log("getAutoWhiteBalance invoked");
        }
        CameraControl cameraControl = null;
        try{

            // Only isSupported means anything in the result: it is true when the current auto
            // value is 1, and every number is 0.
            cameraControl = readControl(deviceId,ControlType.AUTOWHITEBALANCE);

        } catch (InvalidDeviceException | PermissionDeniedException | CameraErrorException | DeviceNotOpenedException e) {

            throw e;
        }
        return cameraControl;
    }

    /**
     * This function handles the read operation of manual white balance.
     * @param deviceId  Device id to be selected.
     * @return Result in CameraControl
     */
    synchronized public CameraControl getManualWhiteBalance(Integer deviceId) throws CameraErrorException,
                                                                                    DeviceNotOpenedException,
                                                                                    InvalidDeviceException,
                                                                                    PermissionDeniedException
    {
        if (loggingEnabled)
        {
            log("getManualWhiteBalance invoked");
        }
        CameraControl cameraControl = null;
        try{

            cameraControl = readControl(deviceId,ControlType.MANUALWHITEBALANCE);

        } catch (InvalidDeviceException | PermissionDeniedException | CameraErrorException | DeviceNotOpenedException e) {

            throw e;
        }
        return cameraControl;
    }

    /**
     * This function handles the read operation of gamma.
     * @param deviceId  Device id to be selected.
     * @return Result in CameraControl
     */
    synchronized public CameraControl getGamma(Integer deviceId) throws CameraErrorException,
                                                                        DeviceNotOpenedException,
                                                                        InvalidDeviceException,
                                                                        PermissionDeniedException
    {
        if (loggingEnabled)
        {
            log("getGamma invoked");
        }
        CameraControl cameraControl = null;
        try{

            cameraControl = readControl(deviceId,ControlType.GAMMA);

        } catch (InvalidDeviceException | PermissionDeniedException | CameraErrorException | DeviceNotOpenedException e) {

            throw e;
        }
        return cameraControl;
    }

    /**
     * This function handles the read operation of gain.
     * @param deviceId  Device id to be selected.
     * @return Result in CameraControl
     */
    synchronized public CameraControl getGain(Integer deviceId) throws CameraErrorException,
                                                                       DeviceNotOpenedException,
                                                                       InvalidDeviceException,
                                                                       PermissionDeniedException
    {
        if (loggingEnabled)
        {
            log("getGain invoked");
        }
        CameraControl cameraControl = null;
        try{

            cameraControl = readControl(deviceId,ControlType.GAIN);

        } catch (InvalidDeviceException | PermissionDeniedException | CameraErrorException | DeviceNotOpenedException e) {

            throw e;
        }
        return cameraControl;
    }

    /**
     * This function handles the read operation of sharpness.
     * @param deviceId  Device id to be selected.
     * @return Result in CameraControl
     */
    synchronized public CameraControl getSharpness(Integer deviceId) throws CameraErrorException,
                                                                               DeviceNotOpenedException,
                                                                               InvalidDeviceException,
                                                                               PermissionDeniedException
    {
        if (loggingEnabled)
        {
            log("getSharpness invoked");
        }
        CameraControl cameraControl = null;
        try{

            cameraControl = readControl(deviceId,ControlType.SHARPNESS);

        } catch (InvalidDeviceException | PermissionDeniedException | CameraErrorException | DeviceNotOpenedException e) {

            throw e;
        }
        return cameraControl;
    }

    /**
     * This function handles the read operation of back light compensation.
     * @param deviceId  Device id to be selected.
     * @return Result in CameraControl
     */
    synchronized public CameraControl getBackLight(Integer deviceId) throws CameraErrorException,
                                                                             DeviceNotOpenedException,
                                                                             InvalidDeviceException,
                                                                             PermissionDeniedException
    {
        if (loggingEnabled)
        {
            log("getBackLight invoked");
        }
        CameraControl cameraControl = null;
        try{
            cameraControl = readControl(deviceId,ControlType.BACKLIGHT);

        } catch (InvalidDeviceException | PermissionDeniedException | CameraErrorException | DeviceNotOpenedException e) {
            throw e;
        }
        return cameraControl;
    }

    /**
     * This function handles the read operation of manual exposure.
     * @param deviceId  Device id to be selected.
     * @return Result in CameraControl
     */
    synchronized public CameraControl getManualExposure(Integer deviceId) throws CameraErrorException,
                                                                                 DeviceNotOpenedException,
                                                                                 InvalidDeviceException,
                                                                                 PermissionDeniedException
    {
        if (loggingEnabled)
        {
            log("getManualExposure invoked");
        }
        CameraControl cameraControl = null;
        try{
            cameraControl = readControl(deviceId,ControlType.MANUALEXPOSURE);

        } catch (InvalidDeviceException | PermissionDeniedException | CameraErrorException | DeviceNotOpenedException e) {

            throw e;
        }
        return cameraControl;
    }

    /**
     * This function handles the read operation of auto exposure.
     * @param deviceId  Device id to be selected.
     * @return Result in CameraControl
     */
    synchronized public CameraControl getAutoExposure(Integer deviceId) throws CameraErrorException,
                                                                             DeviceNotOpenedException,
                                                                             InvalidDeviceException,
                                                                             PermissionDeniedException
    {
        if (loggingEnabled)
        {
            log("getAutoExposure invoked");
        }
        CameraControl cameraControl = null;
        try{

            // Only isSupported means anything in the result: it is true when the current
            // auto-exposure value is 2.
            cameraControl = readControl(deviceId,ControlType.AUTOEXPOSURE);

        } catch (InvalidDeviceException | PermissionDeniedException | CameraErrorException | DeviceNotOpenedException e) {

            throw e;
        }
        return cameraControl;
    }

    /**
     * This function handles the read operation of auto focus.
     * @param deviceId  Device id to be selected.
     * @return Result in CameraControl
     */
    synchronized public CameraControl getAutoFocus(Integer deviceId) throws CameraErrorException,
                                                                           DeviceNotOpenedException,
                                                                           InvalidDeviceException,
                                                                           PermissionDeniedException
    {
        if (loggingEnabled)
        {
            log("getAutoFocus invoked");
        }
        CameraControl cameraControl = null;
        try{

            cameraControl = readControl(deviceId,ControlType.AUTOFOCUS);

        } catch (InvalidDeviceException | PermissionDeniedException | CameraErrorException | DeviceNotOpenedException e) {

            throw e;
        }
        return cameraControl;
    }

    /**
     * This function handles the read operation of manual focus.
     * @param deviceId  Device id to be selected.
     * @return Result in CameraControl
     */
    synchronized public CameraControl getManualFocus(Integer deviceId) throws CameraErrorException,
                                                                               DeviceNotOpenedException,
                                                                               InvalidDeviceException,
                                                                               PermissionDeniedException
    {
        if (loggingEnabled)
        {
            log("getManualFocus invoked");
        }
        CameraControl cameraControl = null;
        try{

            cameraControl = readControl(deviceId,ControlType.MANUALFOCUS);

        } catch (InvalidDeviceException | PermissionDeniedException | CameraErrorException | DeviceNotOpenedException e) {

            throw e;
        }
        return cameraControl;
    }

    /**
     * This function handles the read operation of zoom.
     * @param deviceId  Device id to be selected.
     * @return Result in CameraControl
     */
    synchronized public CameraControl getZoom(Integer deviceId) throws CameraErrorException,
                                                                       DeviceNotOpenedException,
                                                                       InvalidDeviceException,
                                                                       PermissionDeniedException
    {
        if (loggingEnabled)
        {
            log("getZoom invoked");
        }
        CameraControl cameraControl = null;
        try{

            // Unsupported for two product ids of vendor 9568, and for any device whose zoom min
            // equals its max.
            cameraControl = readControl(deviceId,ControlType.ZOOM);

        } catch (InvalidDeviceException | PermissionDeniedException | CameraErrorException | DeviceNotOpenedException e) {

            throw e;
        }
        return cameraControl;
    }

    /**
     * This function handles the read operation of pan.
     * @param deviceId  Device id to be selected.
     * @return Result in CameraControl
     */
    synchronized public CameraControl getPan(Integer deviceId) throws CameraErrorException,
                                                                      DeviceNotOpenedException,
                                                                      InvalidDeviceException,
                                                                      PermissionDeniedException
    {
        if (loggingEnabled)
        {
            log("getPan invoked");
        }
        CameraControl cameraControl = null;
        try{

            cameraControl = readControl(deviceId,ControlType.PAN);

        } catch (InvalidDeviceException | PermissionDeniedException | CameraErrorException | DeviceNotOpenedException e) {

            throw e;
        }
        return cameraControl;
    }

    /**
     * This function handles the read operation of tilt.
     * @param deviceId  Device id to be selected.
     * @return Result in CameraControl
     */
    synchronized public CameraControl getTilt(Integer deviceId) throws CameraErrorException,
                                                                       DeviceNotOpenedException,
                                                                       InvalidDeviceException,
                                                                       PermissionDeniedException
    {
        if (loggingEnabled)
        {
            log("getTilt invoked");
        }
        CameraControl cameraControl = null;
        try{

            cameraControl = readControl(deviceId,ControlType.TILT);

        } catch (InvalidDeviceException | PermissionDeniedException | CameraErrorException | DeviceNotOpenedException e) {

            throw e;
        }
        return cameraControl;
    }

    /**
     * Public function to set Annotation for camera
     * @param deviceId  Device id to be annotated
     * @param image the Bitmap image to be given for annotation
     */
    synchronized public void setAnnotationBitmap(Integer deviceId, Bitmap image) {
        if (loggingEnabled)
        {
            log("setAnnotationBitmap Invoked");
        }
        // Goes straight to the recorder with no device, permission or preview checks. Only a
        // completed init is needed.
        previewController.setOverlayBitmap(image);
    }

    /**
     * Public function to capture an image from the USB camera preview
     * @param deviceId  Device id to capture from
     * @param path full path of the image file; its folder must exist
     */
    synchronized public void imageCapture(Integer deviceId, String path) throws PreviewUnavailableException,
                                                                                DeviceNotOpenedException,
                                                                                InvalidDeviceException,
                                                                                PermissionDeniedException,
                                                                                IOException
    {
        if (loggingEnabled)
        {
            log("imageCapture Invoked");
        }
        UsbDevice device=getUsbDevice(deviceId);
        checkPermission(device,deviceId);
        checkDeviceOpened(deviceId);
        if(!isPreviewing(deviceId)) {
            throw new PreviewUnavailableException(deviceId, "Image Capture Validation: Preview not available");
        }
        // Splits at the last slash. For example, "/sdcard/pics/a.jpg" gives folder "/sdcard/pics/"
        // and file "a.jpg". A path with no slash gives folder "", which does not exist, so
        // IOException follows.
        File folder = new File(path.substring(0, path.lastIndexOf('/') + 1));
        String fileName = path.substring(path.lastIndexOf('/') + 1, path.length());
        if (!folder.exists()) {
            throw new IOException();
        }
        // The recorder is told where to save before native is asked for a frame, so the frame has
        // a target when it arrives. The result reaches the listener's onImageSaved.
        previewController.captureFrame(folder, fileName, listener);
        nativeFrameCopyRequiredForSnap();
    }

    /**
     * Public function to start video recording from the USB camera preview
     * @param deviceId  Device id to record from
     * @param path full path of the video file; its folder must exist
     */
    synchronized public void startRecord(Integer deviceId, String path) throws PreviewUnavailableException,
                                                                               RecordingInProgressException,
                                                                               DeviceNotOpenedException,
                                                                               InvalidDeviceException,
                                                                               PermissionDeniedException,
                                                                               IOException
    {
        if (loggingEnabled)
        {
            log("startRecord Invoked");
        }
        UsbDevice device=getUsbDevice(deviceId);
        checkPermission(device,deviceId);
        getUsbDevice(deviceId);
        checkDeviceOpened(deviceId);
        if(!isPreviewing(deviceId)) {
            throw new PreviewUnavailableException(deviceId, "Start Recording Validation: Preview not available");
        }
        // Relies on the frame-thread flag: one recording at a time, across all devices.
        if (recording) {
            throw new RecordingInProgressException(deviceId, "Video recording is already In-progress");
        }
        File folder = new File(path.substring(0, path.lastIndexOf('/') + 1));
        String fileName = path.substring(path.lastIndexOf('/') + 1, path.length());
        if (!folder.exists()) {
            throw new IOException();
        }
        // Recording needs at least one frame received from native, on top of a running preview.
        if (nativeGetIsFramesReceived() == 0) {
            throw new PreviewUnavailableException(deviceId, "Start Recording Validation: Frames not available");
        }
        // The recorder starts before the frame thread, so frames copied for recording already have
        // a destination.
        previewController.startRecording(folder, fileName);
        startFrameThread();
    }

    /**
     * Public function to set annotation mode (Enabled/ disabled)
     * @param deviceId  Device id to be annotated
     * @param enable the mode of annotation (Enabled/Disabled)
     */
    synchronized public void setAnnotationMode(Integer deviceId, boolean enable) throws PreviewUnavailableException,
                                                                                       DeviceNotOpenedException,
                                                                                       InvalidDeviceException,
                                                                                       PermissionDeniedException
    {
        if (loggingEnabled)
        {
            log("setAnnotationMode Invoked");
        }
        UsbDevice device=getUsbDevice(deviceId);
        checkPermission(device,deviceId);
        checkDeviceOpened(deviceId);
        if(!isPreviewing(deviceId)) {
            throw new PreviewUnavailableException(deviceId, "USB Camera Preview not available");
        }
        // Switches the overlay on or off in the recorder only. The overlay bitmap itself comes
        // from init or setAnnotationBitmap.
        previewController.setOverlayEnabled(enable);
    }

    /**
     * Public function to set Audio mode
     * @param deviceId  Device id to be used
     * @param enable the mode of audio (Enabled/Disabled)
     */
    synchronized public void setAudioMode(Integer deviceId, boolean enable) throws PreviewUnavailableException,
                                                                                   DeviceNotOpenedException,
                                                                                   InvalidDeviceException,
                                                                                   PermissionDeniedException
    {
        if (loggingEnabled)
        {
            log("setAudioMode Invoked");
        }
        UsbDevice device=getUsbDevice(deviceId);
        checkPermission(device,deviceId);
        checkDeviceOpened(deviceId);
        if(!isPreviewing(deviceId)) {
            throw new PreviewUnavailableException(deviceId, "USB Preview not available");
        }
        // Turning audio on unmutes the recorder, and turning it off mutes it.
        previewController.setMuted(!enable);
    }

    /**
     * Public function to get product id
     * @param deviceId  Device id on which product id to be fetched
     * @return the product id of the device
     */
    synchronized public int getProductId(Integer deviceId) throws InvalidDeviceException
    {
        if (loggingEnabled)
        {
            log("getProductId Invoked");
        }

        UsbDevice device = getUsbDevice(deviceId);
        // A table lookup only, with no permission or open check.
        return device.getProductId();
    }

    /**
     * Public function to get vendor id
     * @param deviceId  Device id on which vendor id to be fetched
     * @return the vendor id of the device
     */
    synchronized public int getVendorId(Integer deviceId) throws InvalidDeviceException
    {
        if (loggingEnabled)
        {
            log("getVendorId Invoked");
        }

        UsbDevice device = getUsbDevice(deviceId);
        // A table lookup only, with no permission or open check.
        return device.getVendorId();
    }

    /**
     * Public function to get video properties
     * @param deviceId  Device id on which video properties to be fetched
     * @return arrayList of video properties which consists of all the formats, resolution, and its corresponding fps.
     */
    synchronized public ArrayList<VideoProperty> getVideoProperties(Integer deviceId) throws DeviceNotOpenedException,
                                                                            InvalidDeviceException,
                                                                            PermissionDeniedException
    {
        if (loggingEnabled)
        {
            log("getVideoProperty Invoked");
        }

        try {
            UsbDevice device=getUsbDevice(deviceId);
            checkPermission(device,deviceId);
        } catch (InvalidDeviceException | PermissionDeniedException e) {
            throw e;
        }
        ArrayList<VideoProperty> videoPropertyList = new ArrayList<>();
        // Get video properties
        String jsonData = nativeGetProperty(deviceId);

        // Check for error
        if ((null != jsonData) && jsonData.contains("ERROR"))
        {
            // Any string containing ERROR is read as "device not open". Other native failures are
            // not told apart here.
            throw new DeviceNotOpenedException(deviceId,
                                               "Get Video Property Validation: Device has not opened");
        }

        try
        {
            // Parse json
            JSONArray jsonArray = new JSONArray(jsonData);
            // For example, [{"FORMAT":"MJPEG","WIDTH":1280,"HEIGHT":720,"FPS":30}] gives one
            // VideoProperty.
            for(int index=0;index<jsonArray.length();index++)
            {
                JSONObject object = jsonArray.getJSONObject(index);
                videoPropertyList.add(new VideoProperty(object.getString("FORMAT"),
                                                        object.getInt("WIDTH"),
                                                        object.getInt("HEIGHT"),
                                                        object.getInt("FPS")));
            }
        }
        catch (JSONException e)
        {
            // A parse error is logged, and the list is returned with the entries read before it.
            log("Error in retrieving video property");
        }
        return videoPropertyList;
    }

    /**
     * Generic erasure turns the cast into a no-op. At the call site the compiler infers T as an
     * unchecked type, so a checked exception leaves without a throws clause. The RuntimeException
     * return type lets callers write throw sneakyThrow(x), but the method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
