/*
 * Runs camera frames through a dedicated OpenGL render thread, which draws them into a one-off
 * capture surface or a video encoder's input surface, with an optional effect picture, overlay and
 * annotation bitmap. Most public methods of WebcamRecorder post numbered messages through
 * RenderHandler to that thread's looper, so the GL work stays on one thread; setOverlayBitmap and
 * setOverlayEnabled write fields directly instead. startRenderThread must run first, because every
 * other call except setSize, setFullSize and stopRenderThread dereferences renderThread. Results
 * come back through one shared WcsCallback, and null stands for a capture or recording that failed
 * or timed out.
 */
package com.fenvorio.WebeecamSDK;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class WebcamRecorder
{

    /**
     * Stays null until startRenderThread; a later start replaces it after queueing the old
     * thread's shutdown.
     */
    RenderThread renderThread = null;
    /**
     * width and height set the output size unless the effect's inset corner is
     * FULL_RECTANGLE_VIEW, in which case fullWidth and fullHeight are used; outputWidth and
     * outputHeight choose between them.
     */
    private int width;
    private int height;
    private int fullWidth;
    private int fullHeight;
    /**
     * One callback serves both captures and recordings, so captureFrame and stopAndSetCallback
     * overwrite each other's callback. It is volatile because the render thread, the capture
     * timer's thread and encoderListener all read it.
     */
    private volatile WCS.WcsCallback callback;
    /**
     * recordDir and fileName are read by startEncoder when the start message runs; outputDir and
     * outputName are read by drawFrame when a capture is drawn.
     */
    private File recordDir;
    private File outputDir;
    private String outputName;
    private String fileName;

    /**
     * The camera writes its frames into this Surface. It is created in run() before the ready
     * signal, so it is non-null once startRenderThread has returned.
     */
    public Surface getSurface() {
        return renderThread.getSurface();
    }
    public void setFullSize(int width, int height)
    {
        fullWidth = width;
        fullHeight = height;
    }
    /**
     * Blocks the caller until the render thread has its handler, GL context and textures. After
     * this returns, request calls can be posted. A thread from an earlier start is shut down.
     */
    public void startRenderThread(Bitmap defaultBitmap)
    {
        // The old thread is only sent a shutdown message and is not awaited, so it frees its own
        // EGL context while the new thread starts.
        stopRenderThread();
        renderThread = new RenderThread(defaultBitmap);
        renderThread.start();
        // handler is assigned inside run(), so every request* call would dereference null if this
        // wait did not happen first.
        renderThread.waitUntilReady();
    }

    /**
     * The callback is stored first, then the stop is queued. It is read later, on other threads,
     * by encoderListener.
     */
    public void stopAndSetCallback(WCS.WcsCallback callback)
    {
        this.callback = callback;
        renderThread.requestStopRecording();
    }

    /**
     * Queues the render thread's shutdown; it then frees its textures and EGL context.
     */
    public void stopRenderThread()
    {
        // Messages queued before the shutdown are handled first; Looper.quit then drops any that
        // arrive later.
        if (renderThread != null) renderThread.handler.sendShutdown();
    }

    public void setEffect(PreviewCorner effectCorner)
    {
        renderThread.requestEffect(effectCorner);
    }

    public void startRecording(File directory, String fileName)
    {
        // These fields must be stored before the message is posted, because the render thread
        // reads them when it handles that message.
        this.recordDir = directory;
        this.fileName = fileName;
        renderThread.requestStartRecording();
    }

    /**
     * The result arrives through callback.onImageSaved: from saveFrame, or with null if writing
     * fails or no camera frame arrives within the capture timeout.
     */
    public void captureFrame(File outputDir, String outputName, WCS.WcsCallback callback)
    {
        this.outputDir = outputDir;
        this.outputName = outputName;
        this.callback = callback;
        renderThread.requestCapture();
    }
    public void setOverlayEnabled(boolean enabled)
    {
        renderThread.setOverlayEnabled(enabled);
    }

    public SurfaceTexture getSurfaceTexture()
    {
       return renderThread.getSurfaceTexture();
    }

    public void setSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }
    public void setOverlayBitmap(Bitmap bitmap)
    {
        renderThread.setOverlayBitmap(bitmap);
    }
    public void setMuted(boolean muted)
    {
        renderThread.requestMute(muted);
    }
    public void swapEffects()
    {
        renderThread.requestSwapEffects();
    }
    public void setFlipped(boolean flipped)
    {
        renderThread.requestFlip(flipped);
    }

    /**
     * Owns the EGL context, the textures and a looper; all GL calls run from run() or from handler
     * messages on this thread.
     */
    private class RenderThread extends Thread
    {
        /**
         * lock guards ready; together they let waitUntilReady block the starting thread until
         * run() has finished its setup.
         */
        private Object lock = new Object();
        boolean ready = false;
        private FullFrameRect cameraRenderer;
        private FullFrameRect effectRenderer;
        private FullFrameRect overlayRenderer;
        /**
         * inputTexture takes camera frames through inputSurface into cameraTextureId.
         * outputTexture wraps effectTextureId and is handed out by getSurfaceTexture for another
         * producer. Only inputTexture has a frame listener, so draws follow the camera's frame
         * rate.
         */
        private SurfaceTexture inputTexture;
        private SurfaceTexture outputTexture;
        private Surface inputSurface;
        private int cameraTextureId;
        private int effectTextureId;

        /**
         * Non-null from encoderListener.onPrepared for a VideoEncoder until onStopped for the
         * AudioEncoder; drawFrame renders into it while recording is true.
         */
        private EncoderSurface encoderOutput;

        /**
         * When false, only the camera picture is drawn; when true, the effect picture is drawn as
         * well, either inset or full frame.
         */
        private boolean flipped;

        /**
         * Set in run() to an orthographic projection over -1..1, which leaves x and y unchanged;
         * used for the overlay and annotation draws.
         */
        private float[] projectionMatrix;

        private WindowEglSurface eglSurface;
        /**
         * Created in run(); onPrepared builds its own EglCore only if this is still null.
         */
        private EglCore eglCore;
        /**
         * Set by startEncoder and cleared when starting fails; stopEncoder stops recording through
         * it if it exists, and otherwise reports null.
         */
        private MediaMuxerWrapper muxer;
        private Timer captureTimer;
        /**
         * Set on the render thread by startFrameCapture, and cleared either by drawFrame after
         * saving or by the timeout task on the timer's thread.
         */
        private boolean capturePending = false;
        private boolean overlayEnabled = false;
        private boolean recording;

        /**
         * Creates encoderOutput when a VideoEncoder is passed to onPrepared(). It clears it and
         * reports through callback when an AudioEncoder is passed to onStopped().
         */
        private MediaEncoder.Listener encoderListener =
                new MediaEncoder.Listener() {

                    @Override
                    public void onPrepared(MediaEncoder encoder) {
                        // The encoder's input surface is wrapped using the render thread's
                        // eglCore, so the camera and effect textures can be drawn straight into
                        // it.
                        if (encoder instanceof VideoEncoder) {
                            videoEncoder = (VideoEncoder) encoder;
                            if (eglCore == null) {
                                eglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
                            }
                            encoderOutput = new EncoderSurface(eglCore, videoEncoder.getInputSurface(), true);
                        }
                    }

                    @Override
                    public void onStopped(MediaEncoder encoder) {
                        // Cleanup and the callback run only when the AudioEncoder stops; a
                        // VideoEncoder stopping alone reports nothing.
                        if (encoder instanceof AudioEncoder) {
                            videoEncoder = null;
                            if (encoderOutput != null) {
                                encoderOutput.release();
                                encoderOutput = null;
                            }
                            if (callback != null) {
                                String outputPath = encoder.getOutputPath();
                                // An empty path is passed on as null, so onRecordingSaved gets either
                                // non-empty text or null.
                                if (!TextUtils.isEmpty(outputPath)) {
                                    callback.onRecordingSaved(outputPath);
                                } else {
                                    callback.onRecordingSaved(null);
                                }
                            }
                        }
                    }
                };

        private VideoEncoder videoEncoder;
        RenderHandler handler;
        private Bitmap overlayBitmap = null;
        private Bitmap initialBitmap;

        private int outputHeight()
        {
            // Example: after setSize(1280, 720) and setFullSize(1920, 1080), a FULL_RECTANGLE_VIEW
            // inset yields 1080, and any other corner yields 720.
            if (effectRenderer.getInsetCorner() == PreviewCorner.FULL_RECTANGLE_VIEW) return fullHeight;
            else return height;
        }
        private int outputWidth()
        {
            if (effectRenderer.getInsetCorner() == PreviewCorner.FULL_RECTANGLE_VIEW) return fullWidth;
            else return width;
        }

        /**
         * The file path joins recordDir and fileName with a slash; for example, a directory "rec"
         * and the name "clip.mp4" give "rec/clip.mp4".
         */
        private void startEncoder()
        {
            try {
                String fileLocation = recordDir.toString() + "/" +fileName;
                muxer = new MediaMuxerWrapper(fileLocation);
                // These instances are not stored here. videoEncoder is assigned only when
                // encoderListener.onPrepared receives it.
                new VideoEncoder(muxer, encoderListener);
                new AudioEncoder(muxer, encoderListener);
                // The encoder is sized once, here, so changing corners while recording does not
                // resize the video.
                muxer.prepare(outputWidth(), outputHeight());
                muxer.startRecording();
            } catch (IOException ioe) {
                // No recording runs; the stop then reports the failure.
                muxer = null;
                if(WCS.loggingEnabled)
                    Log.e("WCS-RenderThread", "Start VideoRecord exception :", ioe);
            }
        }

        private void stopEncoder()
        {
            if(WCS.loggingEnabled)
                Log.d("WCS-RenderThread", "stopEncoder Invoked");
            // With no muxer, no encoder exists to call onStopped, so the failure is reported here
            // instead; otherwise encoderListener.onStopped reports the saved path.
            if (muxer != null) {
                muxer.stopRecording();
            } else if (callback != null) {
                callback.onRecordingSaved(null);
            }
        }

        /**
         * Each id is reset to -1 after deletion, and the > 0 checks then stop a second call from
         * deleting it again. The context is released from this thread at the end.
         */
        public void releaseTextures() {
            int[] textures = new int[1];
            if(cameraTextureId > 0){
                textures[0] = cameraTextureId;
                GLES20.glDeleteTextures(1, textures, 0);
                cameraTextureId = -1;
            }
            if(effectTextureId > 0){
                textures[0] = effectTextureId;
                GLES20.glDeleteTextures(1, textures, 0);
                effectTextureId = -1;
            }
            eglCore.makeNothingCurrent();
        }

        public void uploadOverlay(Bitmap overlayBitmap)
        {
           // run() creates a 1x1 texture first, so unless that call returned 0, the existing
           // texture is refilled and its mipmaps regenerated. The call ends by drawing the frame,
           // because an overlay message replaces the draw message for that frame.
           if(overlayTextureId == 0)
           {
            overlayTextureId = overlayRenderer.createTexture(overlayBitmap);
           Log.d("WCS-RenderThread", "Create new texture");
           }
           else {
               GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, overlayTextureId);
              GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, overlayBitmap, 0);
               GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
               GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
           }
           drawFrame();
        }
        public void setEffect(PreviewCorner effectCorner) {
            // When the effect fills the frame, the camera is the smaller picture, so the requested
            // corner is applied to the camera instead.
            if (effectRenderer.getInsetCorner() == PreviewCorner.FULL_RECTANGLE_VIEW) {
                cameraRenderer.setMainCorner(effectCorner);
            } else  {
                effectRenderer.setInsetCorner(effectCorner);
            }
        }
        public void setMuted(boolean muted)
        {
            // The mute flag is static on MediaMuxerWrapper; it is ignored while no muxer has been
            // created.
            if (muxer != null) {
                MediaMuxerWrapper.setMuted(muted);
            }
        }

        private int overlayTextureId;
        private int bitmapTextureId;
        private FullFrameRect bitmapRenderer;
        private final float[] cameraTransform = new float[16];
        private final float[] effectTransform = new float[16];

        // constructor to initialize relevant member variables
        public RenderThread(Bitmap defaultBitmap)
        {
            // Runs on the caller's thread; no GL work can happen until run() has made a context
            // current.
            projectionMatrix = new float[16];
            initialBitmap = defaultBitmap;
        }

        public void requestCapture()
        {
            handler.sendCaptureFrame();
        }

        public void setOverlayBitmap(Bitmap bitmap)
        {
            // Written directly from the caller's thread; onFrameAvailable reads it when it posts
            // an overlay upload.
            overlayBitmap = bitmap;
        }

        public void setFlipped(boolean flip)
        {
            flipped = flip;
            // Turning the flip off while the effect fills the frame swaps the corners back, so the
            // camera becomes the main picture again.
            if (!flipped && effectRenderer.getInsetCorner() == PreviewCorner.FULL_RECTANGLE_VIEW) swapEffects();
        }

        public void requestEffect(PreviewCorner effectCorner) {
            handler.sendEffect(effectCorner);
        }
        /**
         * Both SurfaceTextures are latched on every draw, although only camera frames trigger one.
         * There are two separate passes: a capture pass into a new offscreen surface, and a
         * recording pass into the encoder surface. In both, when the effect fills the frame, it is
         * drawn first and the camera is drawn over it; otherwise the camera is drawn and the
         * effect inset goes on top.
         */
        public void drawFrame() {
            eglSurface.makeCurrent();

            // Latch the next frame from the camera.
            inputTexture.updateTexImage();
            outputTexture.updateTexImage();
            inputTexture.getTransformMatrix(cameraTransform);
            outputTexture.getTransformMatrix(effectTransform);

            if (capturePending) {
                int outputWidth = outputWidth();
                int outputHeight = outputHeight();
                // Each capture gets a fresh surface sized to the current output, so earlier
                // captures do not affect its size.
                WindowEglSurface outputSurface = new WindowEglSurface(eglCore, outputWidth, outputHeight);
                outputSurface.makeCurrent();
                GLES20.glViewport(0, 0, outputWidth, outputHeight);

                if (flipped) {
                    if (effectRenderer.getInsetCorner() == PreviewCorner.FULL_RECTANGLE_VIEW) {
                        effectRenderer.drawInset(effectTextureId, effectTransform);
                        cameraRenderer.drawMain(cameraTextureId, cameraTransform);
                    } else {
                        effectRenderer.setOutputSize(outputWidth, outputHeight); // main output scale
                        cameraRenderer.drawMain(cameraTextureId, cameraTransform);
                        effectRenderer.drawInset(effectTextureId, effectTransform);
                    }
                } else  {
                    cameraRenderer.drawMain(cameraTextureId, cameraTransform);
                }
                if (overlayEnabled) overlayRenderer.drawMain(overlayTextureId, projectionMatrix);
                if (WCS.annotationEnabled) bitmapRenderer.drawFullFrame(bitmapTextureId, projectionMatrix);
                outputSurface.swapBuffers();

                try {
                    outputSurface.saveFrame(new File(outputDir, outputName), callback);
                } catch (IOException e) {
                    // A file that can't be written is reported like a capture that timed out.
                    if (callback != null) callback.onImageSaved(null);
                }
                // The timeout timer is not cancelled here; onFrameAvailable has already cancelled
                // it before posting this draw.
                capturePending = false;
            }

            if (recording)
            {
                // The viewport is context state, so it still applies after encoderOutput is made
                // current.
                GLES20.glViewport(0, 0, outputWidth(), outputHeight());
                videoEncoder.requestDrain(3);
                encoderOutput.makeCurrent();

                if (flipped) {
                    if (effectRenderer.getInsetCorner() == PreviewCorner.FULL_RECTANGLE_VIEW) {
                        effectRenderer.drawInset(effectTextureId, effectTransform);
                        cameraRenderer.drawMain(cameraTextureId, cameraTransform);
                    } else {
                        cameraRenderer.drawMain(cameraTextureId, cameraTransform);
                        effectRenderer.drawInset(effectTextureId, effectTransform);
                    }
                } else  {
                    cameraRenderer.drawMain(cameraTextureId, cameraTransform);
                }
                if (overlayEnabled) overlayRenderer.drawMain(overlayTextureId, projectionMatrix);
                if (WCS.annotationEnabled) bitmapRenderer.drawFullFrame(bitmapTextureId, projectionMatrix);
                // Passes the camera SurfaceTexture timestamp, in nanoseconds, to encoderOutput.setPresentationTime.
                encoderOutput.setPresentationTime(inputTexture.getTimestamp());
                encoderOutput.swapBuffers();
            }
        }

        public void setOverlayEnabled(boolean state)
        {
            overlayEnabled = state;
        }

        public Surface getSurface()
        {
            return inputSurface;
        }

        public void requestMute(boolean mute)
        {
            handler.sendMute(mute);
        }

        public SurfaceTexture getSurfaceTexture()
        {
            return outputTexture;
        }
        public void requestFlip(boolean flip)
        {
            handler.sendFlip(flip);
        }

        public void startFrameCapture()
        {
            if (WCS.loggingEnabled) {
                Log.d("WCS-RenderThread", "Frame capture handler Invoked");
            }
            // The timeout is 12000 ms. The next camera frame cancels it in onFrameAvailable, and
            // the draw that follows saves the image.
            capturePending = true;
            // Abandon the capture if no frame arrives within 12 seconds.
            final Timer timer = captureTimer = new Timer();
            // The TimerTask runs on the Timer's thread, not the render thread. Each capture
            // creates a new Timer, which ends its thread once the task has run.
            captureTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                capturePending = false;
                if(callback !=null) {
                    callback.onImageSaved(null);
                }
            }
        }, 12000);

        }

        public void quitLooper()
        {
            if (WCS.loggingEnabled) {
                Log.d("WCS-RenderThread", "ShutDown handler Invoked");
            }
            // Runs from a handler message, so myLooper is this thread's looper; loop() then
            // returns and run() goes on to release resources.
            Looper.myLooper().quit();
        }

        public void startRecording()
        {
            if (WCS.loggingEnabled) {
                Log.d("WCS-RenderThread", "Start Recording handler Invoked");
            }

            startEncoder();
            // Once recording is set, drawFrame uses videoEncoder and encoderOutput, which
            // encoderListener sets; so it is set only when the encoder started.
            recording = muxer != null;
            // When flipped, resize the effect to the recording size.
            if(flipped && effectRenderer!=null)
            {
                effectRenderer.setOutputSize(outputWidth(), outputHeight());
            }
        }

        public void stopRecording()
        {
            if (WCS.loggingEnabled) {
                Log.d("WCS-RenderThread", "Stop Recording handler Invoked");
            }
            // recording is cleared before the encoder stops, so drawFrame sends no further frames
            // to encoderOutput.
            recording = false;
            stopEncoder();
        }

        /**
         * Exchanges the two renderers' corners; for example, camera main corner A with effect
         * inset corner B becomes camera main corner B with effect inset corner A.
         */
        public void swapEffects() {
            PreviewCorner effectCorner = effectRenderer.getInsetCorner();
            PreviewCorner cameraCorner = cameraRenderer.getMainCorner();
            cameraRenderer.setMainCorner(effectCorner);
            effectRenderer.setInsetCorner(cameraCorner);
        }

        //request methods
        public void requestStartRecording()
        {
            handler.sendStartRecording();
        }
        public void requestStopRecording()
        {
            handler.sendStopRecording();
        }

        public void requestSwapEffects() {
            handler.sendSwapEffects();
        }
        public void waitUntilReady()
        {
            synchronized (lock)
            {
                // The loop rechecks ready after every wakeup, and an interrupt is only logged
                // before the wait resumes, so this returns only once ready is true.
                while (!ready)
                {
                    try
                    {
                        lock.wait();
                    }
                    catch (InterruptedException ie)
                    {
                        if(WCS.loggingEnabled)
                            Log.d("WCS-RenderThread", "Wait interrupted");
                    }
                }
            }
        }
        @Override
        public void run()
        {
            Looper.prepare();
            handler = new RenderHandler(this);

            this.eglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
            // drawFrame makes this surface current before latching frames; its 640x480 size is not
            // used by any draw shown here.
            this.eglSurface = new WindowEglSurface(eglCore, 640, 480);
            eglSurface.makeCurrent();

            cameraRenderer = new FullFrameRect(new TextureSource(TextureSource.TextureKind.TEXTURE_EXT));
            effectRenderer = new FullFrameRect(new TextureSource(TextureSource.TextureKind.TEXTURE_EXT));

            cameraTextureId = cameraRenderer.createTexture();
            effectTextureId = effectRenderer.createTexture();

            inputTexture = new SurfaceTexture(cameraTextureId);
            outputTexture = new SurfaceTexture(effectTextureId);
            inputSurface = new Surface(inputTexture);
                    inputTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                // A frame that arrives while a capture is pending cancels the timeout, so the task
                // can no longer report null.
                if (capturePending && captureTimer != null) {
                    captureTimer.cancel();
                }
                // Exactly one draw is posted for each frame: when the overlay is enabled, the
                // upload message draws after refreshing the texture.
                synchronized (this)
                    {
                        if (overlayEnabled)
                            handler.sendOverlayBitmap(overlayBitmap);
                        else
                            handler.sendDrawFrame();
                    }
                }
            });

            // The annotation renderer exists only if WCS.annotationEnabled was set when the thread
            // started; drawFrame checks the flag again before each use.
            if(WCS.annotationEnabled) {
                bitmapRenderer = new FullFrameRect(new TextureSource(TextureSource.TextureKind.TEXTURE_2D));
                bitmapTextureId = bitmapRenderer.createTexture(initialBitmap);
            }
            overlayRenderer = new FullFrameRect(new TextureSource(TextureSource.TextureKind.TEXTURE_2D));
            // A blank 1x1 texture gives overlayTextureId a valid value before any overlay bitmap
            // is supplied.
            overlayTextureId = overlayRenderer.createTexture(Bitmap.createBitmap(1,1,Bitmap.Config.ARGB_8888));

            Matrix.orthoM(projectionMatrix, 0, -1, 1, -1, 1, -1, 1);

            synchronized (lock)
            {
                ready = true;
                lock.notifyAll();
            }
            Looper.loop();
            releaseTextures();
            eglCore.release();
            synchronized (lock)
            {
                // ready is reset after cleanup; a new RenderThread object is created for each
                // start.
                ready = false;
            }
        }

    }

    /**
     * Delivers numbered messages to the render thread: 1 shutdown, 2 draw, 3 start recording, 4
     * stop recording, 5 capture, 8 effect corner, 9 flip, 10 swap, 11 overlay and 12 mute. Any
     * other number is ignored.
     */
    private static class RenderHandler extends Handler
    {
        /**
         * A weak reference, so the handler does not on its own keep the thread object reachable.
         */
        private WeakReference<RenderThread> renderThreadRef;

        public RenderHandler(RenderThread renderThread)
        {
            renderThreadRef = new WeakReference<RenderThread>(renderThread);
        }

        public void sendCaptureFrame()
        {
            sendMessage(obtainMessage(5));
        }
        public void sendShutdown()
        {
            sendMessage(obtainMessage(1));
        }
        public void sendOverlayBitmap(Bitmap bitmap)
        {
            // A null bitmap becomes a blank 1x1 bitmap, so uploadOverlay always receives one to
            // upload.
            if (bitmap == null) bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

            sendMessage(obtainMessage(11, bitmap));
        }

        public void sendEffect(PreviewCorner effectCorner)
        {
            sendMessage(obtainMessage(8, effectCorner));
        }

        public void sendMute(boolean mute)
        {
            // The boolean is boxed into message.obj and unboxed again by the cast in
            // handleMessage; the same holds for the flip message.
            sendMessage(obtainMessage(12, mute));
        }

        public void sendDrawFrame() {
            sendMessage(obtainMessage(2));
        }
        public void sendFlip(boolean flip)
        {
            sendMessage(obtainMessage(9, flip));
        }
        public void sendStartRecording()
        {
            sendMessage(obtainMessage(3));
        }
        public void sendStopRecording() {
            sendMessage((obtainMessage(4)));
        }
        public void sendSwapEffects()
        {
            sendMessage(obtainMessage(10));
        }

        @Override
        public void handleMessage(Message message)
        {
            RenderThread renderThread = renderThreadRef.get();
            switch (message.what)
            {
                case 1:
                {
                    renderThread.quitLooper();
                    break;
                }
                case 2:
                {
                    renderThread.drawFrame();
                    break;
                }
                case 3: {
                    renderThread.startRecording();
                    break;
                }
                case 4:
                {
                    renderThread.stopRecording();
                    break;
                }
                case 5: {
                    renderThread.startFrameCapture();
                    break;
                }
                case 8:
                {
                    renderThread.setEffect((PreviewCorner) message.obj);
                    break;
                }
                case 9:
                {
                    renderThread.setFlipped((boolean) message.obj);
                    break;
                }
                case 10:
                {
                    renderThread.swapEffects();
                    break;
                }
                case 11:
                {
                    renderThread.uploadOverlay((Bitmap)message.obj);
                    break;
                }
                case 12:
                {
                    renderThread.setMuted((boolean) message.obj);
                    break;
                }
            }
        }
    }

}
