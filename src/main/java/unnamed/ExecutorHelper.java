package unnamed;

import java.util.concurrent.ExecutorService;

/**
 * Makes task executors from executor services.
 */
public class ExecutorHelper {
    public static BackgroundExecutor wrap(ExecutorService executor) {
        return executor::execute;
    }
}
