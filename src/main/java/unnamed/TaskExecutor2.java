package unnamed;

/**
 * Runs tasks in the background.
 */
public interface TaskExecutor2 {
    void execute(Runnable task);
}
