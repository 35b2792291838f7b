package unnamed;

import com.dtf.face.api.IDTUIListener;

/**
 * The UI listener used when the host hands in none.
 */
public class DefaultUiListener implements IDTUIListener {
}
