package unnamed;

/**
 * Receives the text of a cloud response, or null when the request failed.
 */
public interface ResultCallback2 {
    void onResult(String result);
}
