/*
 * Forwards ambient-light readings to the native positioning engine, together with the gap in
 * milliseconds since the previous light event and the current elapsed-realtime clock, under the
 * same engine gates as the other sensor feeds.
 */
package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.SystemClock;

import com.amap.api.services.replay.LocatorState;
import com.amap.bundle.location.engine.PosEngineWrapper;
import com.amap.location.api.define.LocationSensorType;
import com.autonavi.jni.ae.pos.LocManager;

public final class LightListener implements SensorEventListener {
    /**
     * Elapsed-realtime millisecond stamp of the last light event; 0 until one arrives.
     */
    public long lastReportTime = 0;

    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (event != null) {
            Sensor sensor = event.sensor;
            if (sensor != null && Sensor.TYPE_LIGHT == sensor.getType()) {
                long now = SystemClock.elapsedRealtime();
                int interval = 0;
                // The first event reports an interval of 0. For example, events at 5000 and 5200
                // ms give 200 for the second one.
                if (lastReportTime > 0) {
                    interval = (int) (now - lastReportTime);
                }
                float lightLux = event.values[0];
                if (PosEngineWrapper.started && !PosEngineWrapper.isPaused()
                        && !PosEngineWrapper.isSensorSuppressed(LocationSensorType.LOCATION_SENSOR_TYPE_LIGHT)
                        && !LocatorState.getInstance().isReplaying() && !PosEngineWrapper.gameRotationOnly) {
                    LocManager.setLight(lightLux, interval, now);
                }
                // Updated even when the gate above blocks, so the interval always measures the gap
                // between sensor events, not between reports.
                lastReportTime = now;
            }
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
