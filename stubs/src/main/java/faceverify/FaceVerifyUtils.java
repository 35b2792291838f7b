// Stand-in for the face SDK's verification helpers, which can't be had here.
package faceverify;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Pair;

import com.dtf.face.network.model.Meta;

import java.util.List;
import java.util.Map;

import unnamed.ValidateParams;

public class FaceVerifyUtils {
    private static final String[] ACTION_NAMES = {"NoLiveness", "zfaceBlinkLiveness", "LeftYawLiveness",
            "RightYawLiveness", null, "LipMovementLiveness", "PhotinusLiveness", "NearFarLiveness", "EquipmentLiveness"};

    /** The liveness action's name, or "null" for a code that names none. */
    public static String getActionName(int action) {
        String name = action >= 0 && action < ACTION_NAMES.length ? ACTION_NAMES[action] : null;
        return String.valueOf(name);
    }

    /** Adds the uploaded files, name to "/bucket/object". */
    public static void applyCollect(Map<String, Object> collectInfo, ValidateParams params) {
        List<Pair<String, String>> pairs = params.getPairs();
        if (pairs != null) {
            for (Pair<String, String> pair : pairs) {
                collectInfo.put(pair.first, pair.second);
            }
        }
    }

    /** Adds the video and photinus file references that are set. */
    public static void applyMeta(Meta meta, ValidateParams params) {
        put(meta.collectInfo, "verifyVideo", params.getVideoUrl());
        put(meta.collectInfo, "verifyVideoMd5", params.getVideoMd5());
        put(meta.collectInfo, "photinusMeta", params.getPhotinusMetaUrl());
        put(meta.collectInfo, "photinusVideo", params.getPhotinusVideoUrl());
    }

    /** Adds the extra-check results that are set. */
    public static void applyMetaExtra(Meta meta, ValidateParams params) {
        put(meta.collectInfo, "extInfo", params.getExtInfo());
        put(meta.collectInfo, "chameleon", params.getChameleon());
    }

    private static void put(Map<String, Object> map, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }

    /**
     * Box-blurs the bitmap: each pixel becomes the mean of the square of the given radius around it.
     * The bitmap itself is changed when reuse is set and it is mutable, else a copy.
     */
    public static Bitmap processBitmap(Bitmap bitmap, int radius, boolean reuse) {
        Bitmap out = reuse && bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = out.getWidth();
        int height = out.getHeight();
        int[] in = new int[width * height];
        int[] blurred = new int[width * height];
        out.getPixels(in, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int j = Math.max(0, y - radius); j <= Math.min(height - 1, y + radius); j++) {
                    for (int i = Math.max(0, x - radius); i <= Math.min(width - 1, x + radius); i++) {
                        int c = in[j * width + i];
                        a += c >>> 24;
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                        n++;
                    }
                }
                blurred[y * width + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        out.setPixels(blurred, 0, width, 0, 0, width, height);
        return out;
    }
}
