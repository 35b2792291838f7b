/*
 * Builds a JSON string with the device brand, model, a fixed "android" os name and the OS release.
 */
package unnamed;

import android.os.Build;

import com.alibaba.fastjson.JSONObject;

/**
 * Describes the device for the verification logs.
 */
public class DeviceInfoUtil {
    public static String getDeviceInfo() {
        JSONObject info = new JSONObject();
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("os", "android");
        info.put("osVersion", Build.VERSION.RELEASE);
        return info.toJSONString();
    }
}
