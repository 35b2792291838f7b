/*
 * Passes each six-value accelerometer sample from a SensorBuffer (three calibrated axes, then
 * three raw axes) to the native positioning engine. A sample is sent only while the engine is
 * started, unpaused, not replaying, not limited to game rotation and not suppressing this sensor
 * type; null samples and samples not exactly six values long are dropped.
 */
package unnamed;

import com.amap.api.services.replay.LocatorState;
import com.amap.bundle.location.engine.PosEngineWrapper;
import com.amap.location.api.define.LocationSensorType;
import com.autonavi.jni.ae.pos.LocManager;

public final class AcceListener implements SensorBuffer.BufferListener {
    @Override
    public final void onBuffer(long timestamp, float[] values) {
        if (values != null && values.length == 6) {
            float acceX = values[0];
            float acceY = values[1];
            float acceZ = values[2];
            float rawAcceX = values[3];
            float rawAcceY = values[4];
            float rawAcceZ = values[5];
            // Nanoseconds to milliseconds by integer division, e.g. 1500000000 ns becomes 1500 ms.
            long timestampMs = timestamp / 1000000;
            if (PosEngineWrapper.started && !PosEngineWrapper.isPaused() && !PosEngineWrapper.isSensorSuppressed(LocationSensorType.LOCATION_SENSOR_TYPE_ACCE3D) && !LocatorState.getInstance().isReplaying() && !PosEngineWrapper.gameRotationOnly) {
                LocManager.setAcce(4, acceX, acceY, acceZ, rawAcceX, rawAcceY, rawAcceZ, 40, timestampMs);
            }
        }
    }
}
