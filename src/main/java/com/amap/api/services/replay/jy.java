package com.amap.api.services.replay;

public final class jy {
    public static StringBuilder a(String head, int value, String tail) {
        return new StringBuilder(head).append(value).append(tail);
    }
}
