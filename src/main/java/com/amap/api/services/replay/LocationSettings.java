/*
 * Reads boolean location settings from the app's private "location_settings" SharedPreferences.
 */
package com.amap.api.services.replay;

import android.content.Context;
import android.content.SharedPreferences;

import com.autonavi.amap.app.AMapAppGlobal;

/** The location settings ("disfitlandscape", "on_off_car_enable"). */
public final class LocationSettings {
    public static SharedPreferences getPreferences() {
        // The preferences are fetched again on each call; none are kept in this class.
        return AMapAppGlobal.getApplication().getSharedPreferences("location_settings", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }
}
