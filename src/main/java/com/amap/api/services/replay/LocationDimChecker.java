package com.amap.api.services.replay;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Process;

import com.autonavi.amap.app.AMapAppGlobal;

public final class LocationDimChecker {
    private static final LocationDimChecker INSTANCE = new LocationDimChecker();

    public static LocationDimChecker getInstance() {
        return INSTANCE;
    }

    /** A fix is dim (approximate) while the app may not use the precise location. */
    public boolean isLocationDim() {
        return AMapAppGlobal.getApplication().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,
                Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED;
    }
}
