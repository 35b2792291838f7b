package unnamed;

import android.content.Context;

/**
 * What a recording runs with: the app context and the recording configuration.
 */
public class RecordContext {
    private final Context context;
    private final RecordConfig config;

    public RecordContext(Context context, RecordConfig config) {
        this.context = context.getApplicationContext();
        this.config = config;
    }

    public Context getContext() {
        return context;
    }

    public RecordConfig getConfig() {
        return config;
    }
}
