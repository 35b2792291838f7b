/*
 * Counts down by posting itself to a main-looper handler. Each run reports the remaining count,
 * then decrements it and reposts itself one second later, until a run that reports 0 reports
 * completion instead. For start(3) the callback hears 3 at once, then 2, 1 and 0 a second apart,
 * and then completion. pause drops the pending run; resume reposts it a second later unless the
 * timer was cancelled.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts seconds down on the main looper: the callback hears the full count at once, then each
 * second down to 0, and then that it completed.
 */
public class CountDownTimer implements Runnable {
    public interface CountDownCallback {
        void onCountDownUpdate(int remaining);

        void onCountdownCompleted();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CountDownCallback callback;
    private int remaining;
    private boolean paused;
    private boolean cancelled;

    private CountDownTimer(int seconds, CountDownCallback callback) {
        this.remaining = seconds;
        this.callback = callback;
    }

    public static CountDownTimer start(int seconds, CountDownCallback callback) {
        CountDownTimer timer = new CountDownTimer(seconds, callback);
        timer.handler.post(timer);
        return timer;
    }

    @Override
    public void run() {
        callback.onCountDownUpdate(remaining);
        if (remaining == 0) {
            // Completion also counts as cancelled, so a later resume posts nothing.
            cancelled = true;
            callback.onCountdownCompleted();
        } else {
            remaining--;
            handler.postDelayed(this, 1000);
        }
    }

    public void pause() {
        paused = true;
        handler.removeCallbacks(this);
    }

    public void resume() {
        if (paused && !cancelled) {
            paused = false;
            handler.postDelayed(this, 1000);
        }
    }

    public void cancel() {
        cancelled = true;
        handler.removeCallbacks(this);
    }
}
