/*
 * Passes each six-value magnetometer sample from a SensorSampler (three calibrated axes, then
 * three raw axes) to the native positioning engine. It uses the same started, unpaused,
 * not-replaying, not-game-rotation-only and not-suppressed checks as the other feeds, and drops
 * samples not exactly six values long.
 */
package unnamed;

import com.amap.api.services.replay.LocatorState;
import com.amap.bundle.location.engine.PosEngineWrapper;
import com.amap.location.api.define.LocationSensorType;
import com.autonavi.jni.ae.pos.LocManager;

public final class MagneticListener implements SensorSampler.SampleListener {
    @Override
    public final void onSample(long timestamp, float[] values) {
        if (values != null && values.length == 6) {
            float magX = values[0];
            float magY = values[1];
            float magZ = values[2];
            float magRawX = values[3];
            float magRawY = values[4];
            float magRawZ = values[5];
            // Nanoseconds to milliseconds, e.g. 2000000000 becomes 2000.
            long timestampMs = timestamp / 1000000;
            if (PosEngineWrapper.started && !PosEngineWrapper.isPaused() && !PosEngineWrapper.isSensorSuppressed(LocationSensorType.LOCATION_SENSOR_TYPE_MAGNETIC) && !LocatorState.getInstance().isReplaying() && !PosEngineWrapper.gameRotationOnly) {
                LocManager.setMagnetic(4, 40, magX, magY, magZ, magRawX, magRawY, magRawZ, timestampMs);
            }
        }
    }
}
