package com.minemex.driver;

import android.app.Application;

import com.amap.bundle.location.engine.PosEngineWrapper;
import com.autonavi.amap.app.AMapAppGlobal;

import unnamed.ContextHolder;

/**
 * The app's start: sets the app-wide holders that the parts read.
 */
public class DriverApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AMapAppGlobal.setApplication(this);
        PosEngineWrapper.start();
        ContextHolder.getInstance().setContext(this);
    }
}
