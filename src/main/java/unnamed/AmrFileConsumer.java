/*
 * Queues AMR segments and appends them, encrypted, to a temporary file from a background writer
 * thread, while passing every AMR feed on to the registered recording tasks. start() opens a file
 * if none is open and launches a thread whose run() loops on takeAndWriteFrame. onAmrFeed counts
 * PCM bytes and queues the segment consumer's data whenever the next feed would push the count
 * past 8000. stop() clears the running flag, drains the queue on the caller's thread, interrupts
 * the writer, closes the file and stops all tasks. The file handle is shared between threads and
 * guarded by this object's lock in takeAndWriteFrame, onCreateFile and stop.
 */
package unnamed;

import androidx.collection.ArrayMap;

import com.autonavi.business.jni.AppServer;
import com.autonavi.utils.io.IOUtil;
import com.bailongma.android.alc.api.IAlcService;
import com.bailongma.android.record.api.AmrSupporter;
import com.bailongma.android.record.api.IAudioRecordTask;
import com.bailongma.android.record.api.bean.AudioData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Implements OnOffSwitcher and AmrConsumer.
 * Consumes AMR segments and writes them, encrypted, to a temporary file.
 */
public class AmrFileConsumer implements Runnable, AmrSupporter.AmrConsumer, AmrSupporter.OnOffSwitcher {
    /**
     * Created on each start() and set to null by stop(); it runs this object's run().
     */
    public Thread thread; // writer thread
    /**
     * Read by the writer loop, onAmrFeed and takeAndWriteFrame; volatile so a stop() on another
     * thread is seen by the writer on its next check.
     */
    public volatile boolean running;
    public final LinkedBlockingQueue<byte[]> frameQueue;
    /**
     * Opened in "rws" mode by onCreateFile and closed by stop(); every swap and write happens
     * under this object's lock, and while it is null, frames are dropped.
     */
    public RandomAccessFile file; // the temporary audio file
    /**
     * A CopyOnWriteArrayList, so the for-each loops below walk a snapshot and can remove entries
     * mid-loop.
     */
    public List<IAudioRecordTask> tasks; // recording tasks
    public RecordContext recordContext; // what the recording runs with
    /**
     * PCM length counted since the last segment was queued; it stays at or below 8000 unless a
     * single feed is larger.
     */
    public int pendingBytes;
    public AmrSupporter.AjxConsumer segmentConsumer;

    public AmrFileConsumer(RecordContext recordContext) {
        this.recordContext = recordContext;
        // Created with no capacity bound, so put in enqueueFrame does not wait for room in
        // practice.
        frameQueue = new LinkedBlockingQueue<>();
        tasks = new CopyOnWriteArrayList<>();
    }

    public void setSegmentConsumer(AmrSupporter.AjxConsumer segmentConsumer) {
        this.segmentConsumer = segmentConsumer;
    }

    /**
     * Called by the writer thread in run() and by stop() to drain the queue. An I/O error is
     * logged and that frame is lost; a null frame or no open file writes nothing.
     */
    public final void takeAndWriteFrame() throws InterruptedException {
        // Once stopped, an empty queue gives null instead of blocking: the writer thread may have
        // taken the last frame after stop() saw the queue non-empty.
        byte[] frame = running ? frameQueue.take() : frameQueue.poll();
        // The lock keeps onCreateFile and stop from closing or replacing file between the seek and
        // the write.
        synchronized (this) {
            // Encrypt the frame before writing
            byte[] encrypted = encryptBytes(frame);
            if (file != null && encrypted != null) {
                try {
                    file.seek(file.length()); // Append after the segments already written
                    file.write(encrypted, 0, encrypted.length);
                } catch (IOException e) {
                    CrashReporter.logException(e);
                }
            }
        }
    }

    /**
     * Stops and removes every task with this id, not just the first; with no match nothing
     * happens.
     */
    public void stopTaskById(long taskId) {
        for (IAudioRecordTask task : tasks) {
            if (task.getTaskId() == taskId) {
                task.stopTask();
                tasks.remove(task);
            }
        }
    }

    public void cancelTaskById(long taskId) {
        for (IAudioRecordTask task : tasks) {
            if (task.getTaskId() == taskId) {
                task.cancelTask();
                tasks.remove(task);
            }
        }
    }

    public final void stopAllTasks() {
        for (IAudioRecordTask task : tasks) {
            task.stopTask();
        }
        tasks.clear();
    }

    /**
     * Null is ignored; the task is listed before it starts, so it can receive onAmrFeed from then
     * on.
     */
    public void addTask(IAudioRecordTask task) {
        if (task != null) {
            tasks.add(task);
            task.start();
        }
    }

    /**
     * On interrupt the frame is not queued, the error is logged, and the interrupt flag is set
     * again so code further up the stack can see it.
     */
    public final void enqueueFrame(byte[] frame) {
        try {
            // Add to the tail of the blocking queue; blocks until space is available
            frameQueue.put(frame);
        } catch (InterruptedException e) {
            CrashReporter.logException(e);
            Thread.currentThread().interrupt();
        }
        if (recordContext.getConfig().isLogEnabled()) {
            String message = "add one amr frame tempData.length:" + frame.length + ", try to notify";
        }
    }

    /**
     * Ignored unless running. Every task gets the raw feed first; pcmLength is then added to
     * pendingBytes while it fits within 8000, and when it doesn't, one segment is queued and the
     * count restarts at this feed's length.
     */
    @Override
    public void onAmrFeed(byte[] amrData, int pcmLength) {
        // Validate current state
        if (!running) {
            return;
        }
        for (IAudioRecordTask task : tasks) {
            task.onAmrFeed(amrData, pcmLength);
        }

        // Example: pendingBytes 7680 and pcmLength 640 give leftBytes 320, which is less than 640,
        // so a segment is queued and pendingBytes becomes 640.
        int leftBytes = 8000 - pendingBytes;
        if (leftBytes >= pcmLength) {
            pendingBytes = pendingBytes + pcmLength;
        } else {
            if (segmentConsumer != null) {
                byte[] segmentData = segmentConsumer.getSegmentAmrData();
                enqueueFrame(segmentData);
            }
            // leftBytes < pcmLength, reset
            pendingBytes = pcmLength;
        }
    }

    /**
     * Called by start() when no file is open; if called while one is open, later frames go to the
     * new file.
     */
    @Override
    public void onCreateFile() {
        File dir = new File(getTempDir(recordContext));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File tempFile;
        // Each pass registers a new handle with an AudioData stamped with the current time, then
        // tries the name <startTime>_0.temp; a name that already exists loops again, so a handle
        // is registered even for a discarded name.
        do {
            // To avoid duplicate filenames, include a timestamp
            int handle = AudioDataManager.getInstance().updateCurHandle();
            long startTime = System.currentTimeMillis();
            AudioData audioData = new AudioData();
            // Record the start time
            audioData.setStartTime(startTime);
            // curHandle is the key
            AudioDataManager.getInstance().putAudioDataToSparseArray(handle, audioData);
            tempFile = new File(dir.getAbsolutePath(), startTime + "_0.temp");
        } while (tempFile.exists());
        try {
            FileUtils.createFile(tempFile);
            Map<String, String> params = new ArrayMap<>();
            params.put("action", "AmrFileConsumer.onCreateFile()");
            params.put("file", tempFile.getAbsolutePath());
            ServiceLocator.getService(IAlcService.class).addALCLog("audio_record", params);
        } catch (IOException e) {
            CrashReporter.logException(e);
        }
        // Only a file that now exists replaces the handle; otherwise file keeps its previous
        // value, null on a first start, and writes are skipped.
        if (tempFile.exists()) {
            try {
                synchronized (this) {
                    // If the file exists, close the previous one
                    IOUtil.closeQuietly(file);
                    // "rws" makes each write reach storage, content and metadata, before write
                    // returns.
                    file = new RandomAccessFile(tempFile, "rws");
                }
            } catch (FileNotFoundException e) {
                CrashReporter.logException(e);
            }
        }
    }

    /**
     * Encrypts the audio bytes via the native AppServer.
     *
     * @param byteArray the byte array to encrypt
     * @return the encrypted byte array
     */
    public static byte[] encryptBytes(byte[] byteArray) {
        // A null frame, as poll gives on an empty queue after stop, yields null, so
        // takeAndWriteFrame writes nothing.
        if (byteArray == null) {
            return null;
        }
        return AppServer.encryptBytes(byteArray);
    }

    public static String getTempDir(RecordContext recordContext) {
        return MdrUtils.getStorageDir(recordContext) + File.separator + "temp";
    }

    /**
     * Drops every task with this id without stopping or cancelling it, so it no longer receives
     * feeds.
     */
    public void removeTaskById(long taskId) {
        for (IAudioRecordTask task : tasks) {
            if (task.getTaskId() == taskId) {
                tasks.remove(task);
            }
        }
    }

    /**
     * Runs until running is false or the thread is interrupted, which stop() does to release a
     * take() waiting on an empty queue.
     */
    @Override
    public void run() {
        while (running) {
            try {
                takeAndWriteFrame();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
    }

    /**
     * Every call is logged to the ALC service, including an ignored repeat while already running.
     */
    @Override
    public void start() {
        Map<String, String> params = new ArrayMap<>();
        params.put("action", "AmrFileConsumer.start()");
        params.put("mIsRunning", running + "");
        if (running) {
            params.put("msg", "mIsRunning == true，return");
            ServiceLocator.getService(IAlcService.class).addALCLog("audio_record", params);
            return;
        }
        ServiceLocator.getService(IAlcService.class).addALCLog("audio_record", params);
        // Mark as running
        running = true;
        // stop() always sets file to null, so each start after a stop opens a new file.
        if (file == null) {
            onCreateFile();
        }
        // Open the writer thread
        thread = new Thread(this);
        // running was set first because run() returns at once while it is false.
        thread.start();
    }

    /**
     * Order matters: running goes false first so onAmrFeed stops queuing and take() turns to poll;
     * the queue is drained, then the writer interrupted, the file closed, and the tasks stopped
     * last.
     */
    @Override
    public void stop() {
        recordContext.getConfig().isLogEnabled();
        if (!running) {
            return;
        }
        // Mark as stopped
        running = false;
        // The writer thread may still take frames during this drain; whichever thread takes a
        // frame writes it under the shared lock.
        while (!frameQueue.isEmpty()) { // Write remaining data
            try {
                takeAndWriteFrame(); // Remove and write one frame
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
            recordContext.getConfig().isLogEnabled();
        }

        // Terminate writer thread
        if (thread != null) {
            // Wakes the writer if it is blocked in take(); it is not joined.
            thread.interrupt();
            thread = null;
        }
        // Close audio stream
        synchronized (this) {
            IOUtil.closeQuietly(file);
            file = null;
        }
        // Stop all tasks
        stopAllTasks();
    }
}
