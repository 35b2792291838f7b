package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.dtf.face.api.IDTFragment;

/**
 * The face screen's activity hands its lifecycle to this.
 */
public interface FaceVerifyLifecycle {
    void onCreate(IDTFragment fragment, Activity activity);

    void onViewAttach(IDTFragment fragment, Activity activity);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    /** Returns whether back was handled. */
    boolean onBackPressed();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
