package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.autonavi.business.jni.AppServer;
import com.bailongma.android.record.api.IAudioRecordTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AmrFileConsumerTest {
    static class Task implements IAudioRecordTask {
        final long id;
        int started, feeds, stopped, cancelled;

        Task(long id) {
            this.id = id;
        }

        public long getTaskId() { return id; }
        public void start() { started++; }
        public void stopTask() { stopped++; }
        public void cancelTask() { cancelled++; }
        public void onAmrFeed(byte[] amrData, int pcmLength) { feeds++; }
    }

    private final AmrFileConsumer consumer =
            new AmrFileConsumer(new RecordContext(RuntimeEnvironment.getApplication(), new RecordConfig(false)));

    @Test
    public void recordingLeavesEveryEncryptedSegmentInOrder() throws Exception {
        byte[][] segments = {{1, 2, 3}, {4, 5}, {6, 7, 8, 9}};
        int[] next = {0};
        consumer.setSegmentConsumer(() -> segments[next[0]++]);
        Task first = new Task(1);
        Task second = new Task(2);
        consumer.addTask(first);
        consumer.addTask(second);
        consumer.onAmrFeed(new byte[] {0}, 5000); // before start(): ignored
        assertEquals(0, first.feeds);

        consumer.start();
        for (int i = 0; i < 4; i++) {
            consumer.onAmrFeed(new byte[] {0}, 5000); // a segment at the 2nd, 3rd and 4th feed
        }
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        for (byte[] segment : segments) {
            expected.write(AppServer.encryptBytes(segment));
        }
        File[] files = new File(AmrFileConsumer.getTempDir(consumer.config)).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith("_0.temp"));
        long deadline = System.currentTimeMillis() + 5000;
        while ((!consumer.frameQueue.isEmpty() || files[0].length() < expected.size())
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        consumer.stop();

        assertArrayEquals(expected.toByteArray(), Files.readAllBytes(files[0].toPath()));
        assertNull(consumer.file);
        assertTrue(consumer.tasks.isEmpty());
        for (Task task : Arrays.asList(first, second)) {
            assertEquals(4, task.feeds);
            assertEquals(1, task.stopped);
        }
    }

    @Test
    public void taskCallsReachOnlyTheTaskWithThatId() {
        Task first = new Task(1);
        Task second = new Task(2);
        consumer.addTask(first);
        consumer.addTask(second);
        assertEquals(1, first.started);

        consumer.cancelTaskById(2);
        assertEquals(Arrays.asList(0, 1), Arrays.asList(first.cancelled, second.cancelled));
        assertEquals(Arrays.asList(first), consumer.tasks);

        consumer.stopTaskById(1);
        assertEquals(Arrays.asList(1, 0), Arrays.asList(first.stopped, second.stopped));
        assertTrue(consumer.tasks.isEmpty());
    }
}
