/*
 * Carries the fix of one GPS row, which ApplyLocationTask casts to and hands to
 * LocationReplay.applyLocation.
 */
package com.amap.api.services.replay;

import com.amap.location.support.bean.location.AmapLocation;

/** A GPS row. */
public class LocationRecord extends ReplayRecord {
    public AmapLocation location;

    public LocationRecord(long sourceTickTime, long localTickTime) {
        super(sourceTickTime, localTickTime, "GPS");
    }
}
