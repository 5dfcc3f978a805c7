package com.fenvorio.WebeecamSDK;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;

/**
 * The video track: an AVC encoder fed through its input Surface, which the recorder draws each
 * frame into.
 */
public class VideoEncoder extends MediaEncoder {
    private Surface surface;
    private int drainRequests;

    public VideoEncoder(MediaMuxerWrapper muxer, MediaEncoder.Listener listener) {
        super(muxer, listener);
    }

    @Override
    void prepare(int width, int height) throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        surface = codec.createInputSurface();
        codec.start();
        listener.onPrepared(this);
    }

    /**
     * The Surface whose frames are encoded.
     */
    public Surface getInputSurface() {
        return surface;
    }

    /**
     * Asks the encoder's thread for that many more passes over the codec's output; the recorder
     * asks before each frame it draws.
     */
    public synchronized void requestDrain(int passes) {
        drainRequests += passes;
        notifyAll();
    }

    @Override
    synchronized void stop() {
        stopRequested = true;
        notifyAll();
    }

    @Override
    public void run() {
        try {
            while (true) {
                synchronized (this) {
                    while (drainRequests == 0 && !stopRequested) wait();
                    if (stopRequested) break;
                    drainRequests--;
                }
                drain(false);
            }
        } catch (InterruptedException e) {
            // Finish the file with what was encoded.
        }
        codec.signalEndOfInputStream();
        drain(true);
        release();
    }
}
