package com.fenvorio.WebeecamSDK;

import android.media.MediaCodec;

import java.io.IOException;

/**
 * Base of the recorder's two encoders: a MediaCodec whose output a thread of its own moves into
 * the shared MediaMuxerWrapper.
 */
public abstract class MediaEncoder implements Runnable {
    /**
     * onPrepared: the encoder is ready for input; onStopped: it has stopped and let go of its codec.
     */
    public interface Listener {
        void onPrepared(MediaEncoder encoder);

        void onStopped(MediaEncoder encoder);
    }

    protected final MediaMuxerWrapper muxer;
    protected final Listener listener;
    protected MediaCodec codec;
    protected volatile boolean stopRequested;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private int track = -1;
    private long lastTimeUs;

    protected MediaEncoder(MediaMuxerWrapper muxer, Listener listener) {
        this.muxer = muxer;
        this.listener = listener;
        muxer.add(this);
    }

    /**
     * Builds and starts the codec, for a video of width x height, then tells the listener.
     */
    abstract void prepare(int width, int height) throws IOException;

    void start() {
        new Thread(this, getClass().getName()).start();
    }

    void stop() {
        stopRequested = true;
    }

    /**
     * The recording's file path once the muxer has closed the file with something in it, else an
     * empty string. Waits for the other encoder to finish.
     */
    public String getOutputPath() {
        return muxer.result();
    }

    /**
     * Moves each finished output buffer into the muxer. At the end it waits for the end-of-stream
     * buffer, but gives up after five empty polls: an encoder fed by a Surface may never send it.
     */
    protected void drain(boolean atEnd) {
        int idle = 0;
        while (true) {
            int index = codec.dequeueOutputBuffer(info, 10000);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!atEnd || ++idle > 5) return;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                track = muxer.addTrack(codec.getOutputFormat());
            } else if (index >= 0) {
                // Codec config data already went to the muxer in the output format.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) info.size = 0;
                if (info.size > 0 && track >= 0) {
                    info.presentationTimeUs = Math.max(info.presentationTimeUs, lastTimeUs);
                    lastTimeUs = info.presentationTimeUs;
                    muxer.write(track, codec.getOutputBuffer(index), info);
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return;
            }
        }
    }

    /**
     * Frees the codec, lets the muxer close the file if this encoder was the last one running, and
     * tells the listener.
     */
    protected void release() {
        codec.stop();
        codec.release();
        muxer.stopped();
        listener.onStopped(this);
    }
}
