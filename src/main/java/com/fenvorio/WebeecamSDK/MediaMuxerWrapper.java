package com.fenvorio.WebeecamSDK;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The recording's MP4 file: one MediaMuxer fed by the encoders built on it (VideoEncoder for video,
 * AudioEncoder for sound). It starts once every encoder has given its track format, and closes
 * when the last encoder stops.
 */
public class MediaMuxerWrapper {
    /**
     * Read by the sound encoder for every buffer; true records silence.
     */
    static volatile boolean muted;
    private final String path;
    private final MediaMuxer mediaMuxer;
    private final List<MediaEncoder> encoders = new ArrayList<>();
    private int tracks;
    private int running;
    private boolean started;
    private boolean written;
    private boolean closed;

    public MediaMuxerWrapper(String path) throws IOException {
        this.path = path;
        mediaMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public static void setMuted(boolean mute) {
        muted = mute;
    }

    void add(MediaEncoder encoder) {
        encoders.add(encoder);
    }

    /**
     * Prepares every encoder, the video one for width x height.
     */
    public void prepare(int width, int height) throws IOException {
        for (MediaEncoder encoder : encoders) encoder.prepare(width, height);
    }

    /**
     * Starts recording: every encoder's thread.
     */
    public synchronized void startRecording() {
        running = encoders.size();
        for (MediaEncoder encoder : encoders) encoder.start();
    }

    /**
     * Asks every encoder to finish.
     */
    public void stopRecording() {
        for (MediaEncoder encoder : encoders) encoder.stop();
    }

    synchronized int addTrack(MediaFormat format) {
        int track = mediaMuxer.addTrack(format);
        if (++tracks == encoders.size()) {
            mediaMuxer.start();
            started = true;
        }
        return track;
    }

    /**
     * Samples that come before every track is known are dropped.
     */
    synchronized void write(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (started) mediaMuxer.writeSampleData(track, data, info);
    }

    synchronized void stopped() {
        if (--running > 0) return;
        if (started) {
            try {
                mediaMuxer.stop();
                written = true;
            } catch (IllegalStateException e) {
                // A track without samples: the file is not playable.
            }
        }
        mediaMuxer.release();
        closed = true;
        notifyAll();
    }

    synchronized String result() {
        try {
            while (!closed) wait();
        } catch (InterruptedException e) {
            return "";
        }
        return written ? path : "";
    }
}
