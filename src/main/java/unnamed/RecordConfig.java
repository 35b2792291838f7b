/*
 * Holds one flag, fixed at construction, saying whether logging is enabled.
 */
package unnamed;

/**
 * The recording configuration.
 */
public class RecordConfig {
    private final boolean logEnabled;

    public RecordConfig(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }
}
