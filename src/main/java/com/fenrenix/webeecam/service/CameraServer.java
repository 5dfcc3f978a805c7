/*
 * Runs a USB camera controller on its own looper thread, passes commands to it and relays its
 * events to remote listeners. create starts a CameraThread and blocks until that thread has built
 * a CameraServer bound to its looper. Each public command method then posts a message, and
 * handleMessage, running on the camera thread, calls the matching CameraThread method, which
 * forwards to the CameraController once one exists. Controller events come back through the
 * thread's listener, and the notify methods broadcast them to every callback in overlayCallbacks.
 * MSG_INIT has to be handled first, since until then the controller is null and most commands only
 * log; when the controller reports release, the looper quits and run drops the handler and sound
 * pool.
 */
package com.fenrenix.webeecam.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.util.Log;

import com.fenvorio.WebeecamSDK.CameraControl;
import com.fenvorio.WebeecamSDK.VideoProperty;
import com.fenrenix.webeecam.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class CameraServer extends Handler {

    /**
     * Static, so every instance shares it. The camera thread stores each MSG_CAMERA_CONFIGURE_PREVIEW
     * message's own frame rate here just before it configures that preview.
     */
    private static int previewFps;
    /**
     * Remote listeners that receive every notify broadcast. Each notify method locks this list, so
     * only one beginBroadcast/finishBroadcast pair runs on it at a time, because
     * RemoteCallbackList does not allow nested broadcasts.
     */
    private final RemoteCallbackList<UVCCallback> overlayCallbacks
            = new RemoteCallbackList<UVCCallback>();
    /**
     * Held weakly so the handler alone does not keep the thread object reachable; once it is
     * cleared, handleMessage and releaseCamera return without acting.
     */
    private final WeakReference<CameraThread> threadRef;

    /**
     * Filled and emptied alongside overlayCallbacks by registerCallback and unregisterCallback.
     */
    private final RemoteCallbackList<UVCCallback> previewCallbacks
    = new RemoteCallbackList<UVCCallback>();


    /**
     * Counts list entries rather than callbacks: each registerCallback call adds 2, one for each
     * list.
     */
    private int registrationCount;

    /**
     * Blocks the caller until the new thread has entered run and published its handler, so the
     * returned CameraServer is already attached to the camera thread's looper; it can be null if
     * that wait is interrupted.
     */
    public static CameraServer create(Context context) {
        final CameraThread thread = new CameraThread(context);
        thread.start();
        return thread.getHandler();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Called from run after Looper.prepare, so the implicit Handler constructor binds this handler
     * to the camera thread's looper and every message sent through it is handled there.
     */
    public CameraServer(CameraThread thread) {
        threadRef = new WeakReference<CameraThread>(thread);
        registrationCount = 0;
    }

    /**
     * The release is only queued here, while kill runs at once on the calling thread and
     * unregisters every remote listener.
     */
    public void shutdown() {
        releaseCamera();
        overlayCallbacks.kill();
    }

    /**
     * Holding the thread's lock while posting keeps this from interleaving with run publishing or
     * clearing the handler, or with createUvcCamera swapping the controller. Nothing happens if
     * the thread object has been collected.
     */
    public void releaseCamera() {
        final CameraThread thread = threadRef.get();
        if (thread == null) return;
        synchronized (thread.lock) {
            sendEmptyMessage(MSG_RELEASE);
        }
    }

    /**
     * The id is boxed into obj. Handling MSG_INIT creates a fresh controller before passing it the
     * id, so this must come before other commands for them to reach a controller.
     */
    public void initCamera(int id) {
        sendMessage(obtainMessage(MSG_INIT, id));
    }

    public void setCameraParameter(int key, int value) {
        sendMessage(obtainMessage(MSG_CAMERA_PARAMETER, key, value));
    }

    /**
     * Removes only parameter messages still waiting in the queue; one already being handled runs
     * to completion.
     */
    public void cancelPendingParameter() {
        removeMessages(MSG_CAMERA_PARAMETER);
    }

    /**
     * Handled by the thread's startPreview, which calls the controller's requestPermission.
     */
    public void openCamera() {
        sendMessage(obtainMessage(MSG_CAMERA_OPEN));
    }

    public void stopPreview() {
        sendMessage(obtainMessage(MSG_CAMERA_PREVIEW_STOP));
    }

    /**
     * Handling this message calls the controller's stopRecording, the same call that
     * MSG_CAMERA_VIDEO_STOP makes.
     */
    public void stopCamera() {
        sendMessage(obtainMessage(MSG_CAMERA_CLOSE));
    }

    /**
     * Handled by asking the controller to select device 0.
     */
    public void resetCamera() {
        sendMessage(obtainMessage(MSG_RESET));
    }

    public void configurePreview(
            String formatType, int width, int height, int previewFps) {
        // Width goes in arg1, height in arg2, the format type in obj and the frame rate in the
        // message's data.
        Message msg = obtainMessage(MSG_CAMERA_CONFIGURE_PREVIEW, width, height, formatType);
        // The key reads "format" but carries the frame rate. handleMessage reads it back under the
        // same key, so both sides must change together.
        msg.getData().putInt("format", previewFps);
        sendMessage(msg);
    }

    /**
     * enable is boxed to a Boolean in obj, which handleMessage casts back.
     */
    public void setAnnotationMode(boolean enable) {
        sendMessage(obtainMessage(MSG_CAMERA_ANNOTATION_MODE, enable));
    }

    public void stopRecording() {
        sendMessage(obtainMessage(MSG_CAMERA_VIDEO_STOP));
    }

    public void setAudioMode(boolean enable) {
        sendMessage(obtainMessage(MSG_CAMERA_AUDIO_MODE, enable));
    }

    public void requestCapture() {
        sendMessage(obtainMessage(MSG_CAMERA_TAKE_CAPTURE));
    }

    /**
     * startRecording and beginRecording post different messages, but both end in the controller's
     * startRecording call.
     */
    public void startRecording() {
        sendMessage(obtainMessage(MSG_CAMERA_START_RECORDING));
    }

    public void checkDevices() {
        sendMessage(obtainMessage(MSG_CAMERA_CHECK_DEVICES));
    }

    public void beginRecording() {
        sendMessage(obtainMessage(MSG_CAMERA_BEGIN_RECORDING));
    }

    /**
     * The bitmap reference travels in obj and reaches the controller's setAnnotation on the camera
     * thread.
     */
    public void setOverlayBitmap(Bitmap bm) {
        sendMessage(obtainMessage(MSG_CAMERA_OVERLAY_BITMAP, bm));
    }

    /**
     * mode is boxed into obj and handed to the controller's handlePipAction; the listener relays
     * the controller's onPipResult through notifyPIPControlFinished.
     */
    public void setDisplayMode(int mode) {
        sendMessage(obtainMessage(MSG_CAMERA_SET_PIP, mode));
    }

    /**
     * Each list that held this callback subtracts 1, then the count clamps at 0. Example: two
     * different callbacks registered give 4. Unregistering the first gives 2 and returns false;
     * unregistering it again changes nothing and still returns false.
     */
    public boolean unregisterCallback(final UVCCallback callback) {
        if (overlayCallbacks.unregister(callback)) registrationCount--;
        if (previewCallbacks.unregister(callback)) registrationCount--;
        if (registrationCount < 0) registrationCount = 0;
        return registrationCount == 0;
    }

    /**
     * Adds the callback to both lists, each time with its own cookie, and raises the count by 2
     * per call whatever register returns.
     */
    public void registerCallback(final UVCCallback callback) {
        overlayCallbacks.register(callback, new CallbackCookie());
        registrationCount++;
        previewCallbacks.register(callback, new CallbackCookie());
        registrationCount++;
    }

    /**
     * Carries no data; it only fills the cookie slot of register.
     */
    private static class CallbackCookie {
    }

    /**
     * Every notify method follows one pattern. beginBroadcast snapshots the registered callbacks,
     * each one is called inside its own try so a failing or dead listener does not stop the rest,
     * and finishBroadcast releases the snapshot.
     */
    public void notifyCameraDetails(int vendorId, int productId, CameraDetails details, int speed, String version) {
        synchronized (overlayCallbacks) {
            final int N = overlayCallbacks.beginBroadcast();
            for (int i = 0; i < N; ++i) {

                try {
                    // Receives the controller's property list already wrapped in CameraDetails by
                    // the listener's onPreviewReady.
                    overlayCallbacks.getBroadcastItem(i).onPreviewReady(vendorId, productId, details, speed, version);
                } catch (Exception e) {
                    Log.e("CameraServer", "failed to call IOverlayCallback#gotCameraDetailsOnCameraOpened");
                    e.printStackTrace();
                }
            }
            // finishBroadcast must follow every beginBroadcast, or the next beginBroadcast on this
            // list throws.
            overlayCallbacks.finishBroadcast();
        }
    }


    /**
     * Passes the controller's error code unchanged to each listener's onPreviewError.
     */
    public void notifyCameraInternalError(int code) {
        synchronized (overlayCallbacks) {
            final int N = overlayCallbacks.beginBroadcast();
            for (int i = 0; i < N; ++i) {

                try {
                    overlayCallbacks.getBroadcastItem(i).onPreviewError(code);
                } catch (Exception e) {
                    Log.e("CameraServer", "failed to call onCameraInternalError");
                }
            }
            overlayCallbacks.finishBroadcast();
        }
    }

    /**
     * Delivers the manual controls map, which the listener has already wrapped in a ControlList.
     */
    public void notifyUVCFeatureList(ControlList list) {

        synchronized (overlayCallbacks) {
            final int N = overlayCallbacks.beginBroadcast();
            for (int i = 0; i < N; ++i) {

                try {
                    overlayCallbacks.getBroadcastItem(i).onManualControlsLoaded(list);
                } catch (Exception e) {
                    Log.e("CameraServer", "failed to call IOverlayCallback#onUVCFeatureValueListGot");
                }
            }
            overlayCallbacks.finishBroadcast();
        }
    }
    /**
     * Same delivery as notifyUVCFeatureList, but for the automatic controls map.
     */
    public void notifyAutoFeatureList(ControlList list) {

        synchronized (overlayCallbacks) {
            final int N = overlayCallbacks.beginBroadcast();
            for (int i = 0; i < N; ++i) {

                try {
                    overlayCallbacks.getBroadcastItem(i).onAutoControlsLoaded(list);
                } catch (Exception e) {
                    Log.e("CameraServer", "failed to call IOverlayCallback#onUVCAutoFeatureValueListGot");
                }
            }
            overlayCallbacks.finishBroadcast();
        }
    }
    
    /**
     * Relayed from the controller's onPermissionRequired.
     */
    public void notifyPermissionRequest() {
        synchronized (overlayCallbacks) {
            final int N = overlayCallbacks.beginBroadcast();
            for (int i = 0; i < N; ++i) {

                try {
                    overlayCallbacks.getBroadcastItem(i).onPermissionRequired();
                } catch (Exception e) {
                    Log.e("CameraServer", "failed to call IOverlayCallback#setCameraPermissionToSetUSBPermission");
                }
            }
            overlayCallbacks.finishBroadcast();
        }
    }

    public void notifyCaptureDone() {
        synchronized (overlayCallbacks) {
            final int N = overlayCallbacks.beginBroadcast();
            for (int i = 0; i < N; ++i) {

                try {
                    overlayCallbacks.getBroadcastItem(i).onCaptureFinished();
                } catch (Exception e) {
                    Log.e("CameraServer", "failed to call IOverlayCallback#onCaptureDone");
                }
            }
            overlayCallbacks.finishBroadcast();
        }
    }
    public void notifyVideoRecorded() {
        synchronized (overlayCallbacks) {
            final int N = overlayCallbacks.beginBroadcast();
            for (int i = 0; i < N; ++i) {

                try {
                    overlayCallbacks.getBroadcastItem(i).onRecordingFinished();
                } catch (Exception e) {
                    Log.e("CameraServer", "failed to call IOverlayCallback#onVideoRecorded");
                }
            }
            overlayCallbacks.finishBroadcast();
        }
    }

    /**
     * success is the controller's report of whether recording began.
     */
    public void notifyRecordingUI(boolean success) {
        synchronized (overlayCallbacks) {
            final int N = overlayCallbacks.beginBroadcast();
            for (int i = 0; i < N; ++i) {

                try {
                    overlayCallbacks.getBroadcastItem(i).onRecordingStarted(success);
                } catch (Exception e) {
                    Log.e("CameraServer", "failed to call IOverlayCallback#setVideoRecordingUI");
                }
            }
            overlayCallbacks.finishBroadcast();
        }
    }

    /**
     * Reports the outcome of a setDisplayMode request, together with the position the controller
     * gives.
     */
    public void notifyPIPControlFinished(boolean success,int position) {
        synchronized (overlayCallbacks) {
            final int N = overlayCallbacks.beginBroadcast();
            for (int i = 0; i < N; ++i) {

                try {
                    overlayCallbacks.getBroadcastItem(i).onPipModeChanged(success, position);
                } catch (Exception e) {
                    Log.e("CameraServer", "failed to call onRequestedPIPControlFinished");
                }
            }
            overlayCallbacks.finishBroadcast();
        }
    }

    /**
     * Forwards the two presence flags the controller reports after checkDevices.
     */
    public void notifyCameraStatus(boolean firstFound,boolean secondFound) {

        synchronized (overlayCallbacks) {
            final int N = overlayCallbacks.beginBroadcast();
            for (int i = 0; i < N; ++i) {

                try {
                    overlayCallbacks.getBroadcastItem(i).onControlAvailability(firstFound, secondFound);
                } catch (Exception e) {
                    Log.e("CameraServer", "failed to call IOverlayCallback#gotCameraDetailsOnCameraOpened");
                    e.printStackTrace();
                }
            }
            overlayCallbacks.finishBroadcast();
        }
    }

    /**
     * Sent from onCameraReleased just before the looper is told to quit; listeners receive it as
     * onReleased.
     */
    public void notifyUnregistered() {
        synchronized (overlayCallbacks) {
            final int N = overlayCallbacks.beginBroadcast();
            for (int i = 0; i < N; ++i) {

                try {
                    overlayCallbacks.getBroadcastItem(i).onReleased();
                } catch (Exception e) {
                    Log.e("CameraServer", "failed to call IOverlayCallback#onUnregister");
                }
            }
            overlayCallbacks.finishBroadcast();
        }
    }
    
    public void notifyDetached() {
        synchronized (overlayCallbacks) {
            final int N = overlayCallbacks.beginBroadcast();
            for (int i = 0; i < N; ++i) {

                try {
                    overlayCallbacks.getBroadcastItem(i).onDeviceDetached();
                } catch (Exception e) {
                    Log.e("CameraServer", "failed to call IOverlayCallback#onDettach");
                }
            }
            overlayCallbacks.finishBroadcast();
        }
    }
    
    public void notifyCameraAlreadyOpened() {
        synchronized (overlayCallbacks) {
            final int N = overlayCallbacks.beginBroadcast();
            for (int i = 0; i < N; ++i) {

                try {
                    overlayCallbacks.getBroadcastItem(i).onDeviceAlreadyOpen();
                } catch (Exception e) {
                    Log.e("CameraServer", "failed to call IOverlayCallback#cameraAlreadyOpened");
                }
            }
            overlayCallbacks.finishBroadcast();
        }
    }

    // message related 
    private static final int MSG_INIT = 0;
    /**
     * handleMessage switches on these codes, so each must stay distinct; any other value only logs
     * an error.
     */
    private static final int MSG_RESET = 1;
    private static final int MSG_CAMERA_CLOSE = 2;
    private static final int MSG_CAMERA_PREVIEW_STOP = 3;
    private static final int MSG_CAMERA_PARAMETER = 4;
    private static final int MSG_CAMERA_CONFIGURE_PREVIEW = 6;

    private static final int MSG_CAMERA_VIDEO_STOP = 7;
    private static final int MSG_CAMERA_TAKE_CAPTURE = 8;
    private static final int MSG_CAMERA_AUDIO_MODE = 9;
    private static final int MSG_CAMERA_CHECK_DEVICES = 10;
    private static final int MSG_CAMERA_ANNOTATION_MODE = 11;
    private static final int MSG_CAMERA_OVERLAY_BITMAP = 13;
    private static final int MSG_CAMERA_SET_PIP = 14;
    private static final int MSG_CAMERA_OPEN = 15;
    private static final int MSG_RELEASE = 16;
    private static final int MSG_CAMERA_START_RECORDING = 17;
    private static final int MSG_CAMERA_BEGIN_RECORDING = 18;

    /**
     * Owns the looper, the controller and the shutter sound. The command methods are called from
     * handleMessage on this thread, and each one forwards to uvcCamera when it is set and
     * otherwise only logs.
     */
    private static final class CameraThread extends Thread {

        private Context context;
        /**
         * Created in the constructor and released and nulled both in onCameraReleased and at the
         * end of run; the null checks stop the second of these from releasing it again.
         */
        private SoundPool soundPool;
        private int clickSoundId;

        /**
         * Guards publishing the handler between run and getHandler, and assigning the controller.
         * wait and notifyAll on it hand the new handler to the thread that called create.
         */
        private final Object lock = new Object();

        private CameraServer handler;

        /**
         * Null until MSG_INIT is handled, and null again after MSG_RELEASE; every forwarding
         * method checks it.
         */
        private CameraController uvcCamera;


        /**
         * Forwards each controller event to the overlay callbacks through the handler's notify
         * methods. Only onCameraReleased and onImageSaved also touch the sound pool.
         */
        private final CameraController.CameraListener listener = new CameraController.CameraListener() {

       
            @Override
            public void onCaptureFinished() {
                handler.notifyCaptureDone();
            }

            @Override
            public void onPreviewError(int error) {
                handler.notifyCameraInternalError(error);
            }
            @Override
            public void onPreviewReady(int vendorId, int productId, ArrayList<VideoProperty> videoPropertyList,
                                       int speed, String version) {
                // Wraps the controller's raw property list in CameraDetails before broadcasting.
                CameraDetails cameraDetails = new CameraDetails(videoPropertyList);
                handler.notifyCameraDetails(vendorId, productId, cameraDetails, speed, version);
            }

            @Override
            public void onControlsLoaded(HashMap<String, CameraControl> controls) {
                handler.notifyUVCFeatureList(new ControlList(controls));

            }

            @Override
            public void onRecordingStarted(boolean state) {
                handler.notifyRecordingUI(state);
            }

            @Override
            public void onPipResult(boolean success, int position) {
                handler.notifyPIPControlFinished(success,position);
            }

            @Override
            public void onDevicesChecked(boolean firstFound, boolean secondFound) {
                 handler.notifyCameraStatus(firstFound, secondFound);
            }
            @Override
            public void onRecordingFinished() {

                handler.notifyVideoRecorded();
            }

            @Override
            public void onAutoControlsLoaded(HashMap<String, CameraControl> controls) {
                  handler.notifyAutoFeatureList(new ControlList(controls));

            }

            @Override
            public void onPermissionRequired() {
                handler.notifyPermissionRequest();
            }

            @Override
            public void onDeviceAlreadyOpen() {
                handler.notifyCameraAlreadyOpened();
            }

            @Override
            public void onDeviceDetached() {
                handler.notifyDetached();
            }

            @Override
            public void onCameraReleased() {
                // Releasing and nulling here makes the check at the end of run skip a second
                // release.
                if (soundPool != null) {
                    soundPool.release();
                    soundPool = null;
                }
                handler.notifyUnregistered();
                // Quits the looper of the thread delivering this event once the messages already
                // due are handled; for the camera thread, this ends Looper.loop in run.
                Looper.myLooper().quitSafely();
            }

            @Override
            public void onImageSaved() {
                Log.d("CameraServer", "play shutter");
                // Plays the click once at 0.2 volume on both channels, with priority 0, no loop
                // and normal rate.
                soundPool.play(clickSoundId, 0.2f, 0.2f, 0, 0, 1.0f);

            }
        };

        /**
         * Runs on the thread that calls create, so the sound pool is built there before the camera
         * thread starts.
         */
        private CameraThread(Context context) {
            super("CameraThread");
            Log.d("CameraThread","Constructor:");
            this.context = context;
            initSoundPool(context);
        }

        private void initSoundPool(Context context) {
            // Falls back to the public STREAM_SYSTEM when the hidden AudioSystem field cannot be
            // read through reflection; any failure there is swallowed.
            int stream_id = AudioManager.STREAM_SYSTEM;
            try {
                final Class<?> clazz = Class.forName("android.media.AudioSystem");
                stream_id = clazz.getDeclaredField("STREAM_SYSTEM_ENFORCED").getInt(null);
            } catch (final Exception e) {
            }

            // Releases a pool left by an earlier call, so that calling this again does not leave
            // one open.
            if (soundPool != null) {
                try {
                    soundPool.release();
                } catch (final Exception e) {}
                soundPool = null;
            }

            // Allows up to two simultaneous streams. The sample loads asynchronously, and
            // clickSoundId is the handle that onImageSaved plays.
            soundPool = new SoundPool(2, stream_id, 0);
            clickSoundId = soundPool.load(context, R.raw.camera_click, 1);

        }

        public CameraServer getHandler() {
            Log.d("CameraThread","getHandler:");
            // Returns at once if handler is already set; otherwise it waits once on lock until run
            // publishes the handler and calls notifyAll. An interrupt is swallowed, which can
            // leave handler null.
            synchronized (lock) {
                if (handler == null) try {
                    lock.wait();
                } catch (final InterruptedException e) {
                }
            }
            return handler;
        }


        @Override
        protected void finalize() throws Throwable {
            Log.i("CameraThread", "CameraThread#finalize");
            super.finalize();
        }

        /**
         * Only forwards the id; the controller itself comes from createUvcCamera earlier in the
         * same MSG_INIT handling.
         */
        public void setCameraId(int id) {
            if (uvcCamera != null) {
                uvcCamera.initCamera(id);
            } else {
                Log.d("CameraThread", "UVC is NULL returning");
            }
        }

        public void setCameraControl(int controlID, int controlValue) {
            if (uvcCamera != null) {
                // The middle argument is a fixed 81 for every control change.
                uvcCamera.applyControl(controlID, 81, controlValue);
            } else {
                Log.d("CameraThread", "UVC is NULL returning");
            }

        }

        public void startPreview() {
            if (uvcCamera != null) {
                uvcCamera.requestPermission();
            } else {
                Log.d("CameraThread", "UVC is NULL returning");
            }
        }

        public void stopPreview() {
            if (uvcCamera != null) {
                uvcCamera.stopPreview();
            } else {
                Log.d("CameraThread", "UVC is NULL returning");
            }
        }

        public void configurePreview(int width, int height, String formatType) {
            if (uvcCamera != null) {
                // Uses previewFps, which handleMessage stored from the same message just before
                // calling this.
                uvcCamera.configurePreview(formatType, width, height,previewFps);
            } else {
                Log.d("CameraThread", "UVC is NULL returning");
            }
        }

        public void setOverlayBitmap(Bitmap bm) {
            if (uvcCamera != null) {
                uvcCamera.setAnnotation(bm);
            } else {
                Log.d("CameraThread", "UVC is NULL returning");
            }
        }

        public void setAnnotationMode(Boolean enable) {
            if (uvcCamera != null) {
                uvcCamera.setAnnotationMode(enable);
            } else {
                Log.d("CameraThread", "UVC is NULL returning");
            }
        }

        public void startRecording() {
            if(uvcCamera != null){
                uvcCamera.startRecording();
            }
            else
            {
                Log.d("CameraThread", "UVC is NULL returning");
            }
        }

        public void checkDevices() {
            if (uvcCamera != null) {
                uvcCamera.checkDevices();
            } else {
                Log.d("CameraThread", "UVC is NULL returning");
            }
        }

        public void beginRecording() {
            if(uvcCamera != null){
                uvcCamera.startRecording();
            }
            else
            {
                Log.d("CameraThread", "UVC is NULL returning");
            }

        }

        /**
         * Nulls uvcCamera even when it was already null, so commands after a release only log
         * until another MSG_INIT arrives.
         */
        public void releaseCamera() {
            if(uvcCamera != null){
                   uvcCamera.releaseCamera();
            }
            uvcCamera = null;
        }

        public void stopCamera() {
            if(uvcCamera != null){
                uvcCamera.stopRecording();
            }
            else
            {
                Log.d("CameraThread", "UVC is NULL returning");
            }
        }

        public void setDisplayMode(int mode) {
            if(uvcCamera != null){
                uvcCamera.handlePipAction(mode);
            }
            else
            {
                Log.d("CameraThread", "UVC is NULL returning");
            }
        }

        public void setAudioMode(boolean enable) {
            if(uvcCamera != null){
                uvcCamera.setAudioMode(enable);
            }
            else
            {
                Log.d("CameraThread", "UVC is NULL returning");
            }
        }

        public void stopRecording() {
            if(uvcCamera != null){
                uvcCamera.stopRecording();
            }
            else
            {
                Log.d("CameraThread", "UVC is NULL returning");
            }

        }

        public void requestStill() {
            if(uvcCamera != null){
                uvcCamera.captureImage();
            }
            else
            {
                Log.d("CameraThread", "UVC is NULL returning");
            }

        }

        public void resetCamera() {
            if(uvcCamera != null){
                uvcCamera.selectDevice(0);
            }
            else
            {
                Log.d("CameraThread", "UVC is NULL returning");
            }
        }

        public void createUvcCamera() {
            // Builds the controller outside the lock and only publishes it under the lock; each
            // MSG_INIT replaces any earlier controller reference.
            CameraController controller = new CameraController(context, listener);
            synchronized (lock) {
                uvcCamera = controller;
            }
        }

        @Override
        public void run() {
            Log.d("CameraThread","run:");
            // Prepare must come before the handler is constructed, so that the implicit Handler
            // constructor finds this thread's looper.
            Looper.prepare();
            synchronized (lock) {
                handler = new CameraServer(this);
                // Wakes the getHandler call made by create.
                lock.notifyAll();
            }
            // Blocks here, handling messages, until the looper is quit, as onCameraReleased does.
            Looper.loop();
            Log.d("CameraServer", "run finishing");
            synchronized (lock) {
                // Clears the handler, frees any sound pool still held and wakes any waiter on
                // lock.
                handler = null;
                if (soundPool!= null) {
                    soundPool.release();
                    soundPool = null;
                }
                lock.notifyAll();
            }
            Log.d("CameraThread","run:finished");

        }

    }
    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive after the thread object has been collected are dropped.
        final CameraThread thread = threadRef.get();
        if (thread == null) return;

        switch (msg.what) {
            case MSG_INIT:
                thread.createUvcCamera();
                // msg.obj is the Integer boxed by initCamera.
                thread.setCameraId((Integer) msg.obj);
                break;

            case MSG_RESET:
                thread.resetCamera();
                break;

            case MSG_CAMERA_CLOSE:
                thread.stopCamera();
                break;

            case MSG_CAMERA_PREVIEW_STOP:
                thread.stopPreview();
                break;

            case MSG_CAMERA_PARAMETER:
                thread.setCameraControl(msg.arg1, msg.arg2);
                break;

            case MSG_CAMERA_CONFIGURE_PREVIEW:
                // Stores the rate in the shared static before configurePreview reads it.
                previewFps = msg.getData().getInt("format");
                thread.configurePreview( msg.arg1,  msg.arg2, (String) msg.obj);
                break;

            case MSG_CAMERA_VIDEO_STOP:
                thread.stopRecording();
                break;

            case MSG_CAMERA_TAKE_CAPTURE:
                thread.requestStill();
                break;

            case MSG_CAMERA_AUDIO_MODE:
                // obj is the Boolean boxed by setAudioMode; setAnnotationMode uses the same layout
                // below.
                thread.setAudioMode((Boolean) msg.obj);
                break;

            case MSG_CAMERA_CHECK_DEVICES:
                thread.checkDevices();
                break;

            case MSG_CAMERA_ANNOTATION_MODE:
                thread.setAnnotationMode((Boolean) msg.obj);
                break;

            case MSG_CAMERA_OVERLAY_BITMAP:
                thread.setOverlayBitmap( (Bitmap)msg.obj );
                break;

            case MSG_CAMERA_SET_PIP:
                thread.setDisplayMode( (Integer) msg.obj );
                break;

            case MSG_CAMERA_OPEN:
                thread.startPreview();
                break;

            case MSG_RELEASE:
                thread.releaseCamera();
                break;

            case MSG_CAMERA_START_RECORDING:
                thread.startRecording();
                break;

            case MSG_CAMERA_BEGIN_RECORDING:
                thread.beginRecording();
                break;

            default:
                // Reached for any code with no case above, such as the unused values 5 and 12.
                Log.e("CameraServer", "unknown msg received in mCameraServer" +msg.what );
                break;
        }


    }



}
