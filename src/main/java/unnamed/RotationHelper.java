package unnamed;

import android.content.Context;
import android.view.WindowManager;

public class RotationHelper {
    /** The display's rotation (a Surface.ROTATION_ value); a null context means the app's. */
    public static int getRotation(Context context) {
        if (context == null) {
            context = ContextHolder.getInstance().getContext();
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getRotation();
    }
}
