/*
 * Static holders that are filled only once setApplication runs. That call stores the application
 * and registers lifecycle callbacks that track the foreground activity; until then getApplication
 * returns null. Only the resume and pause callbacks act; the others are empty.
 */
package com.autonavi.amap.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Holds the application and the activity in front, for code that has no context of its own.
 */
public class AMapAppGlobal {
    private static Application application;
    private static Activity topActivity;

    public static Application getApplication() {
        return application;
    }

    /** The last resumed activity, or null while none is in front. */
    public static Activity getTopActivity() {
        return topActivity;
    }

    /**
     * Each call registers one more callback set alongside any earlier ones, and a null app throws
     * at the registration call.
     */
    public static void setApplication(Application app) {
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                topActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Clears only when the paused activity is the one recorded, so a late pause of an
                // older activity cannot wipe a newer one that has already resumed.
                if (topActivity == activity) {
                    topActivity = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
