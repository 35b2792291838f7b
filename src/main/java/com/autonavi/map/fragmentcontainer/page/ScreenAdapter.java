package com.autonavi.map.fragmentcontainer.page;

import android.content.Context;

public final class ScreenAdapter {
    /** A pad has a smallest screen width of at least 600 dp; no context counts as no pad. */
    public static boolean isPad(Context context) {
        return context != null && context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
