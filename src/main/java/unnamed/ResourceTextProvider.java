package unnamed;

import android.content.Context;
import android.text.TextUtils;

public class ResourceTextProvider {
    /** The custom UI text for key if one is set, else the string resource; "" for resource id -1. */
    public static String getText(Context context, String key, int resId) {
        String text = UiConfigManager.getText(key);
        if (!TextUtils.isEmpty(text)) {
            return text;
        }
        return resId == -1 ? "" : context.getString(resId);
    }
}
