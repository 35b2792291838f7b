package unnamed;

/**
 * Runs tasks in the background.
 */
public interface BackgroundExecutor {
    void execute(Runnable task);
}
