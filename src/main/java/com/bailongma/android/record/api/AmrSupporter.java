package com.bailongma.android.record.api;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.autonavi.business.jni.AmrNbEncoder;

import java.io.ByteArrayOutputStream;

import unnamed.AmrFileConsumer;
import unnamed.RecordConfig;
import unnamed.RecordContext;

/**
 * The AMR recorder and the roles around it. It reads the microphone (8 kHz, mono, 16-bit PCM) in
 * 20 ms frames on its own thread, encodes each into one AMR-NB frame and feeds it to its
 * AmrFileConsumer, whose segments come from the recorder's SegmentSource.
 */
public class AmrSupporter {
    private static final int SAMPLE_RATE = 8000;
    private static final int FRAME_BYTES = 320; // 20 ms of PCM

    public final AmrFileConsumer consumer; // callers add and stop their own tasks here
    public final SegmentSource segmentSource = new SegmentSource();
    private AudioRecord microphone;
    private Thread reader;
    private volatile boolean reading;

    public AmrSupporter(Context context) {
        consumer = new AmrFileConsumer(new RecordContext(context, new RecordConfig(false)));
        consumer.setSegmentConsumer(segmentSource);
    }

    public synchronized void start() {
        if (reading) {
            return;
        }
        consumer.start();
        consumer.addTask(segmentSource);
        int bufferSize = Math.max(FRAME_BYTES * 10, AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        microphone = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        microphone.startRecording();
        reading = true;
        final AudioRecord source = microphone;
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] pcm = new byte[FRAME_BYTES];
                // A short read (the microphone stopped or failed) ends the reading.
                while (reading && source.read(pcm, 0, FRAME_BYTES) == FRAME_BYTES) {
                    consumer.onAmrFeed(AmrNbEncoder.encode(pcm), FRAME_BYTES);
                }
            }
        }, "amr_recorder");
        reader.start();
    }

    public synchronized void stop() {
        if (!reading) {
            return;
        }
        reading = false;
        microphone.stop();
        try {
            reader.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // The frames since the last full segment are the session's tail.
        consumer.enqueueFrame(segmentSource.getSegmentAmrData());
        consumer.stop();
        microphone.release();
        microphone = null;
    }

    /**
     * Takes the recorder's AMR output.
     */
    public interface AmrConsumer {
        void onAmrFeed(byte[] amrData, int pcmLength);

        void onCreateFile();
    }

    public interface OnOffSwitcher {
        void start();

        void stop();
    }

    /**
     * Hands out the AMR data gathered for the current segment.
     */
    public interface AjxConsumer {
        byte[] getSegmentAmrData();
    }

    /**
     * The recorder's own task: keeps every AMR frame that it is fed and hands out, as one segment,
     * those kept since the last call.
     */
    public static class SegmentSource implements AjxConsumer, IAudioRecordTask {
        private final ByteArrayOutputStream frames = new ByteArrayOutputStream();

        @Override
        public long getTaskId() {
            return -1; // no caller's task id
        }

        @Override
        public synchronized void start() {
            frames.reset();
        }

        @Override
        public void stopTask() {
        }

        @Override
        public synchronized void cancelTask() {
            frames.reset();
        }

        @Override
        public synchronized void onAmrFeed(byte[] amrData, int pcmLength) {
            frames.write(amrData, 0, amrData.length);
        }

        @Override
        public synchronized byte[] getSegmentAmrData() {
            byte[] segment = frames.toByteArray();
            frames.reset();
            return segment;
        }
    }
}
