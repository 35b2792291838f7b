// Stand-in for the native device-risk library of the face SDK, which can't be had here: it keeps
// the simple-flags switch and has no device information to give.
package com.alipay.zoloz.toyger;

public class SgomInfoManager {
    public static boolean simpleFlagsDetect = true;

    public static void setSimpleFlagsDetect(boolean enabled) {
        simpleFlagsDetect = enabled;
    }

    public static String updateSgomInfo(int key, Object value) {
        return null;
    }

    public static void updateToken() {
    }

    public static String getTokenResult(String seed) {
        return "";
    }
}
