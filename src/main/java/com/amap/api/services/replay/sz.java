package com.amap.api.services.replay;

import android.content.Context;
import android.content.SharedPreferences;

import com.autonavi.amap.app.AMapAppGlobal;

/** The location settings ("disfitlandscape", "on_off_car_enable"). */
public final class sz {
    public static SharedPreferences a() {
        return AMapAppGlobal.getApplication().getSharedPreferences("location_settings", Context.MODE_PRIVATE);
    }

    public static boolean a(String key, boolean defaultValue) {
        return a().getBoolean(key, defaultValue);
    }
}
