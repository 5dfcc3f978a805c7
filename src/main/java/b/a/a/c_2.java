package b.a.a;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The recording's MP4 file: one MediaMuxer fed by the encoders built on it (d for video, a_2 for
 * sound). It starts once every encoder has given its track format, and closes when the last
 * encoder stops.
 */
public class c_2 {
    /**
     * Read by the sound encoder for every buffer; true records silence.
     */
    static volatile boolean muted;
    private final String path;
    private final MediaMuxer mediaMuxer;
    private final List<b_2> encoders = new ArrayList<>();
    private int tracks;
    private int running;
    private boolean started;
    private boolean written;
    private boolean closed;

    public c_2(String path) throws IOException {
        this.path = path;
        mediaMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public static void a(boolean mute) {
        muted = mute;
    }

    void add(b_2 encoder) {
        encoders.add(encoder);
    }

    /**
     * Prepares every encoder, the video one for width x height.
     */
    public void a(int width, int height) throws IOException {
        for (b_2 encoder : encoders) encoder.prepare(width, height);
    }

    /**
     * Starts recording: every encoder's thread.
     */
    public synchronized void e() {
        running = encoders.size();
        for (b_2 encoder : encoders) encoder.start();
    }

    /**
     * Asks every encoder to finish.
     */
    public void f() {
        for (b_2 encoder : encoders) encoder.stop();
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
