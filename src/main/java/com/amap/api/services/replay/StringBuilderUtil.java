/*
 * Returns a new builder holding head, value and tail, which the caller can keep appending to.
 */
package com.amap.api.services.replay;

public final class StringBuilderUtil {
    public static StringBuilder concat(String head, int value, String tail) {
        return new StringBuilder(head).append(value).append(tail);
    }
}
