package unnamed;

/**
 * Receives speech credentials as JSON text, or null when none could be had.
 */
public interface TokenCallback {
    void onResult(String json);
}
