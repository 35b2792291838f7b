package com.amap.api.services.replay;

import com.amap.location.support.bean.location.AmapLocation;

public final class GcjUtils {
    /** The GCJ-02 position {lat, lng} that a location carries beside its own, or null. */
    public static double[] getGcjLatLng(AmapLocation location) {
        if (!Boolean.TRUE.equals(location.getOptAttr("hasgcj"))) {
            return null;
        }
        return new double[]{location.getOptAttrDouble("gcjlat", 0.0D), location.getOptAttrDouble("gcjlng", 0.0D)};
    }
}
