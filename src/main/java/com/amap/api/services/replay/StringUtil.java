/*
 * Appends the int's decimal text, e.g. ("sv", 3) gives "sv3".
 */
package com.amap.api.services.replay;

public final class StringUtil {
    public static String concat(String text, int value) {
        return text + value;
    }
}
