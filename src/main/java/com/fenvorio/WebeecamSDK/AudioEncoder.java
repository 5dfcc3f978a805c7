package com.fenvorio.WebeecamSDK;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The sound track: microphone PCM from AudioRecord, AAC-encoded; silence while the muxer is muted.
 */
public class AudioEncoder extends MediaEncoder {
    private static final int SAMPLE_RATE = 44100;
    private AudioRecord record;

    public AudioEncoder(MediaMuxerWrapper muxer, MediaEncoder.Listener listener) {
        super(muxer, listener);
    }

    @Override
    void prepare(int width, int height) throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 8192));
        listener.onPrepared(this);
    }

    @Override
    public void run() {
        // An AudioRecord that could not be set up (no microphone permission) is not started; its
        // reads then fail and the sound track stays empty.
        if (record.getState() == AudioRecord.STATE_INITIALIZED) record.startRecording();
        while (!stopRequested) {
            feed(false);
            drain(false);
        }
        feed(true);
        drain(true);
        record.release();
        release();
    }

    private void feed(boolean end) {
        int index = codec.dequeueInputBuffer(10000);
        if (index < 0) return;
        ByteBuffer buffer = codec.getInputBuffer(index);
        buffer.clear();
        int size = end ? 0 : Math.max(record.read(buffer, buffer.remaining()), 0);
        if (MediaMuxerWrapper.muted) buffer.put(new byte[size]);
        codec.queueInputBuffer(index, 0, size, System.nanoTime() / 1000,
                end ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
    }
}
