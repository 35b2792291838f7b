/*
 * Both entry points hand tasks to one shared cached pool, which reuses idle threads and adds new
 * ones when all are busy.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread.
 */
public class TaskExecutor {
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        pool.execute(task);
    }

    public static void submit(Runnable task) {
        pool.execute(task);
    }
}
