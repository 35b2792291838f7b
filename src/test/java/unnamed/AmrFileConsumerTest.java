/*
 * Tests AmrFileConsumer alone and as used by AmrSupporter under Robolectric. The recording test
 * feeds an alternating tone through a shadowed AudioRecord and collects the AMR frames handed to a
 * registered task. After stop it compares those frames, segment by segment, with the single
 * temporary file, which it reads back through AppServer.encryptBytes. The second test checks that
 * start, stop and cancel calls are routed by task id.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.autonavi.business.jni.AppServer;
import com.bailongma.android.record.api.AmrSupporter;
import com.bailongma.android.record.api.IAudioRecordTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class AmrFileConsumerTest {
    /**
     * Counts each callback and keeps every AMR frame it is given, so a test can compare what the
     * consumer handed out with what it wrote.
     */
    static class Task implements IAudioRecordTask {
        final long id;
        int started, feeds, stopped, cancelled;
        /**
         * Synchronized because the recorder fills it while the test thread polls its size.
         */
        final List<byte[]> frames = Collections.synchronizedList(new ArrayList<>());

        Task(long id) {
            this.id = id;
        }

        public long getTaskId() { return id; }
        public void start() { started++; }
        public void stopTask() { stopped++; }
        public void cancelTask() { cancelled++; }
        public void onAmrFeed(byte[] amrData, int pcmLength) {
            feeds++;
            frames.add(amrData);
        }
    }

    private final AmrFileConsumer consumer =
            new AmrFileConsumer(new RecordContext(RuntimeEnvironment.getApplication(), new RecordConfig(false)));

    @Test
    public void recorderLeavesEveryAmrFrameOfTheSessionEncryptedInOrder() throws Exception {
        // The microphone hears a 1 kHz and a 2 kHz tone by turns, one 20 ms frame each.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Kept across reads so the tone and its switching run on from one buffer to the next.
            long sample;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                for (int i = offset; i < offset + size; i += 2, sample++) {
                    // At 8000 samples a second, 160 samples are 20 ms: samples 0 to 159 get 1000
                    // Hz, 160 to 319 get 2000 Hz, and so on.
                    double hz = sample / 160 % 2 == 0 ? 1000 : 2000;
                    short value = (short) (8000 * Math.sin(2 * Math.PI * hz * sample / 8000));
                    // 16-bit little-endian PCM, low byte first.
                    data[i] = (byte) value;
                    data[i + 1] = (byte) (value >> 8);
                }
                SystemClock.sleep(2);
                return size;
            }
        });
        AmrSupporter recorder = new AmrSupporter(RuntimeEnvironment.getApplication());
        Task own = new Task(1);
        recorder.consumer.addTask(own);
        recorder.start();
        long deadline = System.currentTimeMillis() + 10000;
        // A 20 ms frame is 320 PCM bytes, so 8000 bytes are 25 frames; 80 frames cover 26 + 25 +
        // 25 and leave a tail of 4.
        while (own.frames.size() < 80 && System.currentTimeMillis() < deadline) { // three segments of 8000 PCM bytes
            Thread.sleep(10);
        }
        recorder.stop();

        File[] files = new File(AmrFileConsumer.getTempDir(recorder.consumer.recordContext)).listFiles();
        // The whole session goes into exactly one file.
        assertEquals(1, files.length);
        byte[] stored = Files.readAllBytes(files[0].toPath());
        assertTrue(own.frames.size() >= 80);
        assertFalse(Arrays.equals(own.frames.get(0), own.frames.get(1)));
        // Segments: the first holds 26 frames (its 8000 bytes and the frame that overflows them),
        // every later one 25, the last the session's tail.
        int offset = 0;
        // With 80 frames this walks frames 0 to 25, 26 to 50, 51 to 75 and the tail 76 to 79; the
        // min keeps the last slice inside the list.
        for (int first = 0, count = 26; first < own.frames.size(); first += count, count = 25) {
            ByteArrayOutputStream segment = new ByteArrayOutputStream();
            for (byte[] frame : own.frames.subList(first, Math.min(first + count, own.frames.size()))) {
                segment.write(frame);
            }
            // The test expects encryptBytes to undo itself, so applied to one segment's stored
            // bytes it must return that segment's frames.
            byte[] decrypted = AppServer.encryptBytes(Arrays.copyOfRange(stored, offset, offset + segment.size()));
            assertArrayEquals(segment.toByteArray(), decrypted);
            offset += segment.size();
        }
        assertEquals(stored.length, offset);
        // Stopping the recorder removes its tasks and stops each one once.
        assertTrue(recorder.consumer.tasks.isEmpty());
        assertEquals(1, own.stopped);
    }

    @Test
    public void taskCallsReachOnlyTheTaskWithThatId() {
        Task first = new Task(1);
        Task second = new Task(2);
        consumer.addTask(first);
        consumer.addTask(second);
        // Adding a task starts it at once.
        assertEquals(1, first.started);
        consumer.onAmrFeed(new byte[] {0}, 5000); // before start(): ignored
        assertEquals(0, first.feeds);

        // Only the task with id 2 is cancelled, and it leaves the list.
        consumer.cancelTaskById(2);
        assertEquals(Arrays.asList(0, 1), Arrays.asList(first.cancelled, second.cancelled));
        assertEquals(Arrays.asList(first), consumer.tasks);

        consumer.stopTaskById(1);
        assertEquals(Arrays.asList(1, 0), Arrays.asList(first.stopped, second.stopped));
        assertTrue(consumer.tasks.isEmpty());
    }
}
