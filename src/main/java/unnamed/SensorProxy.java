/*
 * Owns the app's Android sensor registrations and turns sensor events into calls on the native
 * positioning engine. Construction starts a dedicated handler thread; once its looper is ready, a
 * SensorHandler applies any mode or light request made earlier and afterwards receives them as
 * messages 1 and 2. Every registration and every sensor callback therefore runs on that thread.
 * Mode 1 registers heading sources only; mode 2 adds motion, magnetic, temperature and pressure
 * sensors, whose samples pass through SensorBuffer or SensorSampler to per-sensor listeners.
 * Heading, pitch and roll are held in the shared listener and pushed on separate throttles.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.amap.api.services.replay.SensorConfig;
import com.amap.api.services.replay.LocatorState;
import com.amap.api.services.replay.LogUtil;
import com.amap.api.services.replay.StringBuilderUtil;
import com.amap.api.services.replay.FusedHeading;
import com.amap.api.services.replay.OrientationAngles;
import com.amap.api.services.replay.Barometer;
import com.amap.api.services.replay.LocationSettings;
import com.amap.bundle.location.engine.PosEngineWrapper;
import com.amap.location.api.define.LocationSensorType;
import com.amap.location.support.log.ALLog;
import com.amap.location.type.location.Location;
import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.jni.ae.pos.LocManager;
import com.autonavi.map.fragmentcontainer.page.ScreenAdapter;

import java.util.Iterator;

public final class SensorProxy {
    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built proxy
     * to another thread.
     */
    public static volatile SensorProxy instance;
    /**
     * Null until the sensor thread's looper is ready; updateSensorMode, requestSceneSensor and
     * onSensorChanged each check it before use.
     */
    public SensorHandler sensorHandler;
    /**
     * Mode parked by updateSensorMode while no handler exists and read once when the handler is
     * built; after that the live mode is SensorHandler.mode.
     */
    public volatile int sensorMode = 0;
    /**
     * Elapsed-realtime ms of the last heading update, 0 before the first; both heading paths skip
     * events less than 100 ms after it.
     */
    public long lastUpdateTime;
    /**
     * Last heading in degrees, with display rotation added when usePadLayout is set.
     */
    public float azimuth;
    /**
     * Latest reading from either temperature sensor type, 0 until one arrives; GyroListener sends
     * it with each gyro sample.
     */
    public float temperature;
    /**
     * Decided once in the constructor; when true, every heading is shifted by the display
     * rotation.
     */
    public final boolean usePadLayout;

    public final SensorManager sensorManager = (SensorManager) AMapAppGlobal.getApplication().getSystemService(Context.SENSOR_SERVICE);
    public final SensorListenerImpl sensorListener;
    /**
     * Sensor found by getSensor's string-type temperature search; null until one matches.
     */
    public Sensor tempSensor = null;
    public final LightListener lightListener = new LightListener();
    /**
     * Maps sensor type to registration rate for lightListener; written under its own lock and read
     * by registerSceneSensors on the sensor thread.
     */
    public final SparseIntArray sceneSensors = new SparseIntArray(5);
    public final SensorBuffer acceFilter;
    public final SensorBuffer gyroFilter;
    public final SensorSampler magneticFilter;
    public volatile boolean ready = false;

    /**
     * Lazily creates the single proxy with double-checked locking; the first call also starts the
     * sensor thread through the constructor.
     */
    public static SensorProxy getInstance() {
        if (instance == null) {
            synchronized (SensorProxy.class) {
                if (instance == null) {
                    instance = new SensorProxy();
                }
            }
        }
        return instance;
    }

    /**
     * Accelerometer and gyroscope samples go through a SensorBuffer, and magnetometer samples
     * through a SensorSampler, each wrapping the listener that calls the engine.
     */
    public SensorProxy() {
        this.sensorListener = new SensorListenerImpl();
        this.acceFilter = new SensorBuffer(new AcceListener());
        this.magneticFilter = new SensorSampler(new MagneticListener());
        this.gyroFilter = new SensorBuffer(new GyroListener());
        // Pad layout applies only when the top activity is a pad and the disfitlandscape setting
        // is false, which is its default.
        this.usePadLayout = ScreenAdapter.isPad(AMapAppGlobal.getTopActivity()) && !LocationSettings.getBoolean("disfitlandscape", false);
        // Started last, after every final field is set, because onLooperPrepared on the new thread
        // registers sensorListener, whose events reach the filters.
        new SensorThread().start();
    }

    /**
     * Synchronized on the proxy, the same lock onLooperPrepared takes. A mode is therefore either
     * posted to an existing handler or parked in sensorMode before the handler is built, and it
     * cannot fall between the two.
     */
    public final synchronized void updateSensorMode(int mode) {
        String message = StringBuilderUtil.concat("updateLocationSensor,mode:", mode, " init:").append(this.sensorHandler != null).toString();
        ALLog.i("sensorpxy", message);
        LogUtil.init();
        if (this.sensorHandler != null) {
            // Message 1 carries the mode in arg1; switchMode then runs on the sensor thread.
            this.sensorHandler.obtainMessage(1, mode, 0).sendToTarget();
        } else {
            this.sensorMode = mode;
        }
    }

    /**
     * Records the light sensor at SENSOR_DELAY_NORMAL and, if the handler exists, asks it to
     * re-register scene sensors; otherwise onLooperPrepared registers them once the handler is
     * built.
     */
    public final void requestSceneSensor() {
        String message = new StringBuilder("requestSceneSensor,type:5 init:").append(this.sensorHandler != null).toString();
        ALLog.i("sensorpxy", message);
        LogUtil.init();
        synchronized (this.sceneSensors) {
            // Repeated calls overwrite the same key instead of adding duplicates.
            this.sceneSensors.put(Sensor.TYPE_LIGHT, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (this.sensorHandler != null) {
            this.sensorHandler.obtainMessage(2).sendToTarget();
        }
    }

    /**
     * Returns null when the device has no matching sensor, which registerSensor treats as nothing
     * to register.
     */
    public final Sensor getSensor(int sensorType) {
        Sensor result = null;
        // getDefaultSensor may not return a temperature sensor, so it is looked up by string type
        // and the first match is cached. When nothing matches, the list is scanned again on every
        // call.
        if (sensorType == Sensor.TYPE_TEMPERATURE) {
            if (this.tempSensor != null) {
                result = this.tempSensor;
            } else {
                // Look for a temperature sensor by its string type
                Iterator<Sensor> it = this.sensorManager.getSensorList(Sensor.TYPE_ALL).iterator();
                boolean continueLoop = true;
                // continueLoop holds the hasNext result and is cleared on the first match, which
                // ends the scan.
                while (continueLoop) {
                    continueLoop = it.hasNext();
                    if (continueLoop) {
                        Sensor sensor = it.next();
                        String stringType = sensor.getStringType();
                        // Matches when the upper-cased string type contains TEMP after its first
                        // character, e.g. android.sensor.ambient_temperature; a string type that
                        // starts with TEMP does not match.
                        if (!TextUtils.isEmpty(stringType) && stringType.toUpperCase().indexOf("TEMP") > 0) {
                            this.tempSensor = sensor;
                            continueLoop = false;
                        }
                    }
                }
                result = this.tempSensor;
            }
        } else {
            result = this.sensorManager.getDefaultSensor(sensorType);
        }
        return result;
    }

    /**
     * Single listener for every sensor that switchMode registers; it runs on the sensor thread and
     * keeps the orientation state shared by the heading and dispatch paths.
     */
    public final class SensorListenerImpl implements SensorEventListener {
        /**
         * Latest pitch, roll and heading in degrees, written by updateOrientation and read by
         * dispatchSensorEvent for its periodic orientation push.
         */
        private final OrientationAngles orientationData;
        /**
         * Elapsed-realtime ms of the last orientation push; 0 lets the first push through.
         */
        private long lastDispatchTime;
        /**
         * Refers to the latest accelerometer event's own values array, or to the initial zero
         * array before one arrives.
         */
        private float[] gravityValues;
        /**
         * Refers to the latest calibrated magnetometer values array; uncalibrated events overwrite
         * its first three entries in place with bias-corrected values.
         */
        private float[] magnetValues;
        private final float[] orientationDegrees;
        private final float[] orientationRadians;
        /**
         * Nanosecond timestamp of the last game-rotation event that passed the 95 ms throttle; 0
         * before the first.
         */
        private long lastRotationTime;
        private final float[] rotationMatrix;
        private final float[] rotationMatrixBackup;
        private float[] lastOrientation;
        private final float[] rotationMatrixM;
        private final float[] orientationBackup;
        /**
         * Six-slot buffers reused for every event. Slots 0 to 2 hold the values passed as
         * calibrated, and slots 3 to 5 hold the raw values or the constant 1000.
         */
        private final float[] acceInput;
        private final float[] gyroInput;
        private final float[] magneticInput;
        /**
         * Wall-clock ms of the last orientation push, starting at construction; used to compute
         * frameDelta.
         */
        private long lastFrameTime;

        @Override
        public final void onAccuracyChanged(Sensor sensor, int accuracy) {}

        /**
         * Processing order: a heading update for any non-zero mode, sample forwarding only in mode
         * 2, then temperature and pressure, which are handled whatever the mode.
         */
        @Override
        public final void onSensorChanged(SensorEvent event) {
            // Guards the handler mode reads below.
            if (sensorHandler == null) {
                return;
            }
            try {
                long now = SystemClock.elapsedRealtime();
                if (SensorProxy.this.sensorHandler.mode != 0) {
                    this.updateOrientation(event, now);
                }
                if (SensorProxy.this.sensorHandler.mode == 2) {
                    this.dispatchSensorEvent(event, now);
                }
                int type = event.sensor.getType();
                if (type == Sensor.TYPE_TEMPERATURE || type == Sensor.TYPE_AMBIENT_TEMPERATURE) {
                    SensorProxy.this.temperature = event.values[0];
                }
                if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
                    // Android reports pressure in hPa; multiplying by 100 gives Pa, e.g. 1013.25
                    // becomes 101325.0.
                    double pressure = event.values[0] * 100.0F;
                    if (PosEngineWrapper.started && !PosEngineWrapper.isPaused() && !PosEngineWrapper.isSensorSuppressed(LocationSensorType.LOCATION_SENSOR_TYPE_AIR_PRESSURE) && !LocatorState.getInstance().isReplaying() && !PosEngineWrapper.gameRotationOnly) {
                        LocManager.setPressure(pressure, now);
                    }
                }
            } catch (Exception e) {
                // Any exception is logged and the event dropped, so it never propagates out of the
                // callback.
                LogUtil.logException(e);
            }
        }

        /**
         * Publishes heading, pitch and roll at most once per 100 ms of elapsed realtime. Both
         * branches send the compass to the engine, run the first-heading handling and update
         * azimuth and lastUpdateTime.
         */
        private void updateOrientation(SensorEvent sensorEvent, long now) {
            SensorProxy parent = SensorProxy.this;
            // With FusedHeading enabled and supported the heading is fused from accelerometer and
            // magnetometer, as switchMode registers them; otherwise only orientation-sensor events
            // update it.
            if (FusedHeading.isEnabled() && FusedHeading.isSupported()) {
                if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    this.gravityValues = sensorEvent.values;
                } else if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                    this.magnetValues = sensorEvent.values;
                } else if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED && this.magnetValues != null && this.magnetValues.length >= 3 && sensorEvent.values != null) {
                    this.magnetValues[0] = sensorEvent.values[0] - sensorEvent.values[3];
                    this.magnetValues[1] = sensorEvent.values[1] - sensorEvent.values[4];
                    this.magnetValues[2] = sensorEvent.values[2] - sensorEvent.values[5];
                }

                // Throttle: with lastUpdateTime at 1000, an event at 1080 is ignored and one at
                // 1100 passes; 0 means no heading yet.
                if (parent.lastUpdateTime == 0L || now - parent.lastUpdateTime >= 100L) {
                    try {
                        SensorManager.getRotationMatrix(this.rotationMatrix, null, this.gravityValues, this.magnetValues);
                        SensorManager.getOrientation(this.rotationMatrix, this.orientationRadians);
                        // getOrientation gives azimuth from -180 to 180 degrees; negative values
                        // are wrapped, e.g. -90 becomes 270, giving a 0 to 360 range.
                        this.orientationDegrees[0] = (float) Math.toDegrees(this.orientationRadians[0]);
                        if (this.orientationDegrees[0] < 0.0f) {
                            this.orientationDegrees[0] += 360.0f;
                        } else if (this.orientationDegrees[0] > 360.0f) {
                            this.orientationDegrees[0] = 360.0f;
                        }

                        // Mirror the pitch when the device faces down
                        if (this.orientationRadians[1] > 0.0f) {
                            if (this.gravityValues[2] > 0.0f) {
                                // For example, a pitch of 0.3 rad with positive gravity z becomes
                                // about 2.84 rad.
                                this.orientationRadians[1] = (float) (Math.PI - this.orientationRadians[1]);
                            }
                        } else if (this.gravityValues[2] > 0.0f) {
                            this.orientationRadians[1] = (float) (-Math.PI - this.orientationRadians[1]);
                        }

                        // Pitch is reflected about plus or minus pi before conversion. A value of
                        // 2.84 rad gives pi - 2.84 = 0.3 rad, about 17.2 degrees; -0.5 rad gives
                        // -pi + 0.5, about -151.4 degrees.
                        this.orientationDegrees[1] = (float) Math.toDegrees((this.orientationRadians[1] > 0.0f ? Math.PI : -Math.PI) - this.orientationRadians[1]);
                        if (this.orientationDegrees[1] < -180.0f) {
                            this.orientationDegrees[1] = -180.0f;
                        } else if (this.orientationDegrees[1] > 180.0f) {
                            this.orientationDegrees[1] = 180.0f;
                        }

                        // Roll is negated, then values beyond plus or minus 90 are folded back,
                        // e.g. 120 becomes 60 and -150 becomes -30; the clamp below catches
                        // anything still outside.
                        this.orientationDegrees[2] = -((float) Math.toDegrees(this.orientationRadians[2]));
                        if (this.orientationDegrees[2] > 90.0f) {
                            this.orientationDegrees[2] = 180.0f - this.orientationDegrees[2];
                        } else if (this.orientationDegrees[2] < -90.0f) {
                            this.orientationDegrees[2] = -180.0f - this.orientationDegrees[2];
                        }

                        if (this.orientationDegrees[2] < -90.0f) {
                            this.orientationDegrees[2] = -90.0f;
                        } else if (this.orientationDegrees[2] > 90.0f) {
                            this.orientationDegrees[2] = 90.0f;
                        }
                    } catch (Exception e) {
                        // On an exception the arrays keep whatever they last held, and those
                        // values are still published below.
                        LogUtil.logException(e);
                    }

                    float orientationValue = this.orientationDegrees[0];
                    if (parent.usePadLayout) {
                        orientationValue = applyDisplayRotation(parent, orientationValue);
                    }

                    this.orientationData.pitch = this.orientationDegrees[1];
                    this.orientationData.roll = this.orientationDegrees[2];
                    this.orientationData.heading = orientationValue;

                    // The first heading that passes this gate cancels LocatorState's
                    // applyHeldLocation callback, pushes the held location through applyLocation
                    // and sets firstHeadingHandled, so that happens once until the flag is cleared.
                    if (PosEngineWrapper.started && !PosEngineWrapper.isPaused() && !LocatorState.getInstance().isReplaying() && !PosEngineWrapper.gameRotationOnly) {
                        if (!PosEngineWrapper.firstHeadingHandled) {
                            LocatorState locator = LocatorState.getInstance();
                            Location location = locator.held.location;
                            if (location != null) {
                                locator.mainHandler.removeCallbacks(locator.applyHeldLocation);
                                PosEngineWrapper.applyLocation(location);
                            }
                            PosEngineWrapper.firstHeadingHandled = true;
                        }
                        // Stored on the wrapper and sent as the compass heading in degrees with
                        // the elapsed-realtime stamp.
                        PosEngineWrapper.lastHeading = orientationValue;
                        LocManager.setCompass(orientationValue, now);
                    }

                    // Set even when the engine gate blocks, so the 100 ms throttle keeps running
                    // while the engine is stopped or paused.
                    parent.azimuth = orientationValue;
                    parent.lastUpdateTime = now;
                }
            } else if (sensorEvent.sensor.getType() == Sensor.TYPE_ORIENTATION && (parent.lastUpdateTime == 0L || now - parent.lastUpdateTime >= 100L)) {
                float value = sensorEvent.values[0];
                if (parent.usePadLayout) {
                    value = applyDisplayRotation(parent, value);
                }

                double degrees = value;
                if (PosEngineWrapper.started && !PosEngineWrapper.isPaused() && !LocatorState.getInstance().isReplaying() && !PosEngineWrapper.gameRotationOnly) {
                    if (!PosEngineWrapper.firstHeadingHandled) {
                        LocatorState locator = LocatorState.getInstance();
                        Location location = locator.held.location;
                        if (location != null) {
                            locator.mainHandler.removeCallbacks(locator.applyHeldLocation);
                            PosEngineWrapper.applyLocation(location);
                        }
                        PosEngineWrapper.firstHeadingHandled = true;
                    }
                    PosEngineWrapper.lastHeading = degrees;
                    LocManager.setCompass(degrees, now);
                }

                parent.azimuth = value;
                parent.lastUpdateTime = now;
                this.orientationData.pitch = sensorEvent.values[1];
                this.orientationData.roll = sensorEvent.values[2];
                this.orientationData.heading = degrees;
            }
        }

        /**
         * Runs only in mode 2. It filters empty events, packs each motion or magnetic event into a
         * six-value sample for its filter, sends game rotation straight to the engine, then pushes
         * the current orientation at most every 37 ms.
         */
        private void dispatchSensorEvent(SensorEvent sensorEvent, long now) {
            if (sensorEvent == null || sensorEvent.sensor == null) {
                return;
            }

            boolean shouldDispatch = false;
            // Uncalibrated gyro events need six values. Gyro events pass even when all zero, and
            // any other type is dropped when its first three values are all zero, e.g. an
            // accelerometer reading of 0,0,0.
            if (sensorEvent.sensor.getType() != Sensor.TYPE_GYROSCOPE_UNCALIBRATED || sensorEvent.values.length >= 6) {
                if (sensorEvent.sensor.getType() == Sensor.TYPE_GYROSCOPE || sensorEvent.sensor.getType() == Sensor.TYPE_GYROSCOPE_UNCALIBRATED) {
                    shouldDispatch = true;
                } else if (sensorEvent.values[0] != 0.0f || (sensorEvent.values.length >= 3 && (sensorEvent.values[1] != 0.0f || sensorEvent.values[2] != 0.0f))) {
                    shouldDispatch = true;
                }
            }

            if (!shouldDispatch) {
                return;
            }

            switch (sensorEvent.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    // Acceleration in units of standard gravity
                    this.acceInput[0] = sensorEvent.values[0] / SensorManager.GRAVITY_EARTH;
                    this.acceInput[1] = sensorEvent.values[1] / SensorManager.GRAVITY_EARTH;
                    this.acceInput[2] = sensorEvent.values[2] / SensorManager.GRAVITY_EARTH;
                    // This type is forwarded without separate raw values; its raw slots get the
                    // constant 1000, as in the calibrated magnetometer and gyroscope cases.
                    this.acceInput[3] = 1000.0f;
                    this.acceInput[4] = 1000.0f;
                    this.acceInput[5] = 1000.0f;
                    // The timestamp stays in nanoseconds; AcceListener converts it to ms.
                    acceFilter.add(sensorEvent.timestamp, this.acceInput);
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    // Only one of the two magnetometer types is registered in mode 2, so sharing
                    // magneticInput with the uncalibrated case never mixes the two.
                    this.magneticInput[0] = sensorEvent.values[0];
                    this.magneticInput[1] = sensorEvent.values[1];
                    this.magneticInput[2] = sensorEvent.values[2];
                    this.magneticInput[3] = 1000.0f;
                    this.magneticInput[4] = 1000.0f;
                    this.magneticInput[5] = 1000.0f;
                    magneticFilter.add(sensorEvent.timestamp, this.magneticInput);
                    break;
                case Sensor.TYPE_GYROSCOPE:
                    this.gyroInput[0] = sensorEvent.values[0];
                    this.gyroInput[1] = sensorEvent.values[1];
                    this.gyroInput[2] = sensorEvent.values[2];
                    this.gyroInput[3] = 1000.0f;
                    this.gyroInput[4] = 1000.0f;
                    this.gyroInput[5] = 1000.0f;
                    gyroFilter.add(sensorEvent.timestamp, this.gyroInput);
                    break;
                // Throttled by sensor timestamps to about one event per 95 ms; the first event has
                // a delta of 0 and passes.
                case Sensor.TYPE_GAME_ROTATION_VECTOR:
                    // Any exception inside drops only this event, without logging.
                    try {
                        if (this.lastRotationTime == 0L) {
                            this.lastRotationTime = sensorEvent.timestamp;
                        }
                        int timeDeltaMs = (int) ((sensorEvent.timestamp - this.lastRotationTime) / 1000000L);
                        // For example, with the last event accepted at 1000000000 ns, an event at
                        // 1050000000 gives 50 ms and is skipped, while one at 1100000000 gives 100
                        // ms and is sent with that delta.
                        if (timeDeltaMs != 0 && timeDeltaMs < 95) {
                            break;
                        }
                        this.lastRotationTime = sensorEvent.timestamp;
                        // rotationMatrixBackup and rotationMatrixM are the same array (see the
                        // constructor), as are lastOrientation and orientationBackup.
                        for (int i = 0; i < rotationMatrixM.length; i++) {
                            rotationMatrixBackup[i] = rotationMatrixM[i];
                        }
                        for (int i = 0; i < orientationBackup.length; i++) {
                            lastOrientation[i] = orientationBackup[i];
                        }
                        // Converts the rotation vector to a 3x3 matrix, then to azimuth, pitch and
                        // roll in radians; azimuth and pitch are negated before conversion to
                        // degrees, roll is not.
                        SensorManager.getRotationMatrixFromVector(rotationMatrixBackup, sensorEvent.values);
                        lastOrientation = SensorManager.getOrientation(rotationMatrixBackup, lastOrientation);
                        lastOrientation[0] = -lastOrientation[0];
                        lastOrientation[1] = -lastOrientation[1];
                        float heading = (float) (lastOrientation[0] * 180.0f / Math.PI);
                        float pitch = (float) (lastOrientation[1] * 180.0f / Math.PI);
                        float roll = (float) (lastOrientation[2] * 180.0f / Math.PI);
                        // The first three rotation-vector components, sent alongside the angles.
                        float qx = sensorEvent.values[0];
                        float qy = sensorEvent.values[1];
                        float qz = sensorEvent.values[2];
                        long timestampMs = sensorEvent.timestamp / 1000000L;
                        // Unlike the other feeds, this gate does not check gameRotationOnly, so
                        // game rotation still reaches the engine in that mode.
                        if (PosEngineWrapper.started && !PosEngineWrapper.isPaused() && !PosEngineWrapper.isSensorSuppressed(LocationSensorType.LOCATION_SENSOR_TYPE_GAME_ROTATION) && !LocatorState.getInstance().isReplaying()) {
                            LocManager.setGameRotation(3, pitch, roll, heading, qx, qy, qz, timeDeltaMs, timestampMs);
                        }
                    } catch (Exception ignored) {
                    }
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED:
                    // Slots 0 to 2 get raw minus bias and slots 3 to 5 the raw values; e.g. raw 45
                    // with bias 5 gives 40 and 45.
                    this.magneticInput[0] = sensorEvent.values[0] - sensorEvent.values[3];
                    this.magneticInput[1] = sensorEvent.values[1] - sensorEvent.values[4];
                    this.magneticInput[2] = sensorEvent.values[2] - sensorEvent.values[5];
                    this.magneticInput[3] = sensorEvent.values[0];
                    this.magneticInput[4] = sensorEvent.values[1];
                    this.magneticInput[5] = sensorEvent.values[2];
                    magneticFilter.add(sensorEvent.timestamp, this.magneticInput);
                    break;
                case Sensor.TYPE_GYROSCOPE_UNCALIBRATED:
                    // Same layout for the gyroscope, with event slots 3 to 5 as drift estimates;
                    // e.g. raw 0.12 with drift 0.02 gives 0.10 and 0.12.
                    this.gyroInput[0] = sensorEvent.values[0] - sensorEvent.values[3];
                    this.gyroInput[1] = sensorEvent.values[1] - sensorEvent.values[4];
                    this.gyroInput[2] = sensorEvent.values[2] - sensorEvent.values[5];
                    this.gyroInput[3] = sensorEvent.values[0];
                    this.gyroInput[4] = sensorEvent.values[1];
                    this.gyroInput[5] = sensorEvent.values[2];
                    gyroFilter.add(sensorEvent.timestamp, this.gyroInput);
                    break;
                default:
                    break;
            }

            // Orientation push throttle on elapsed realtime, triggered by any dispatched event:
            // after a push at 1000 the next comes no earlier than 1037.
            if (lastDispatchTime == 0L || now - lastDispatchTime >= 37L) {
                lastDispatchTime = now;
                // frameDelta is wall-clock ms since the previous push, or since construction for
                // the first push.
                int frameDelta = (int) (System.currentTimeMillis() - lastFrameTime);
                lastFrameTime = System.currentTimeMillis();
                if (orientationData != null) {
                    float pitch = (float) orientationData.pitch;
                    float roll = (float) orientationData.roll;
                    float heading = (float) orientationData.heading;
                    if (PosEngineWrapper.started && !PosEngineWrapper.isPaused() && !PosEngineWrapper.isSensorSuppressed(LocationSensorType.LOCATION_SENSOR_TYPE_ORIENTATION) && !LocatorState.getInstance().isReplaying() && !PosEngineWrapper.gameRotationOnly) {
                        LocManager.setOrientation(4, frameDelta, pitch, roll, heading, now);
                    }
                }
            }
        }

        /**
         * The zero-filled gravity and magnet arrays let the fused path run before both sensors
         * have reported.
         */
        private SensorListenerImpl() {
            this.magnetValues = new float[3];
            this.gravityValues = new float[3];
            this.orientationData = new OrientationAngles();
            this.lastDispatchTime = 0;
            this.orientationDegrees = new float[3];
            this.orientationRadians = new float[3];
            this.rotationMatrix = new float[9];
            this.acceInput = new float[6];
            this.gyroInput = new float[6];
            this.magneticInput = new float[6];
            this.lastFrameTime = System.currentTimeMillis();
            // Identity matrix.
            this.rotationMatrixM = new float[]{1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f};
            this.orientationBackup = new float[]{0.0f, 0.0f, 0.0f};
            // These are aliases, not copies: the backup matrix and last-orientation fields start
            // as the same objects as rotationMatrixM and orientationBackup.
            this.rotationMatrixBackup = rotationMatrixM;
            this.lastOrientation = orientationBackup;
        }
    }

    /**
     * Adds 90 degrees per display rotation step and wraps into 0 to 360, e.g. heading 300 with
     * rotation 1 gives 390 % 360 = 30. With no top activity, or on an exception, the heading is
     * returned unchanged.
     */
    public static float applyDisplayRotation(SensorProxy parent, float orientationValue) {
        Activity topActivity = AMapAppGlobal.getTopActivity();
        if (topActivity != null) {
            try {
                orientationValue = (orientationValue + (float) (topActivity.getWindowManager().getDefaultDisplay().getRotation() * 90)) % 360.0f;
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        }
        return orientationValue;
    }

    /**
     * Looper thread on which all sensor registration and all sensor callbacks of this proxy run.
     */
    public final class SensorThread extends HandlerThread {
        public SensorThread() {
            super("AchSensorThread");
        }

        /**
         * Runs on the new thread before its loop starts. It builds the handler, applies the parked
         * mode and registers any light request made before this point.
         */
        @Override
        public final void onLooperPrepared() {
            SensorProxy parent = SensorProxy.this;
            // Under the proxy's lock, so a mode that updateSensorMode parks is not missed.
            synchronized (parent) {
                if (parent.sensorHandler == null) {
                    parent.sensorHandler = new SensorHandler(this.getLooper());
                    // A parked mode of 0 equals the handler's initial mode, so nothing is
                    // registered.
                    parent.sensorHandler.switchMode(parent.sensorMode);
                    parent.sensorHandler.registerSceneSensors();
                    ALLog.i("sensorpxy", "handler init");
                    LogUtil.init();
                }
            }
        }
    }

    /**
     * Handles mode and scene-sensor messages on the sensor thread and tracks the active mode.
     */
    public final class SensorHandler extends Handler {
        /**
         * Active mode: 0 registers nothing, 1 heading only, 2 heading plus motion; read by
         * SensorListenerImpl on the same thread.
         */
        public int mode;

        public SensorHandler(Looper looper) {
            super(looper);
            this.mode = 0;
        }

        @Override
        public final void handleMessage(Message msg) {
            // What 1 switches mode with arg1 as the new mode, and 2 re-registers scene sensors;
            // other codes are ignored.
            switch (msg.what) {
                case 1:
                    this.switchMode(msg.arg1);
                    break;
                case 2:
                    this.registerSceneSensors();
                    break;
            }
        }

        /**
         * Does nothing when the mode is unchanged. Otherwise it removes every sensorListener
         * registration before registering the new set, so mode 0 leaves none; the light listener
         * is not touched.
         */
        public final void switchMode(int newMode) {
            if (newMode != this.mode) {
                SensorProxy.this.sensorManager.unregisterListener(SensorProxy.this.sensorListener);
                if (newMode == 1) {
                    // The fused path needs FusedHeading enabled and supported and prefers the
                    // uncalibrated magnetometer.
                    if (FusedHeading.isEnabled() && FusedHeading.isSupported()) {
                        if (SensorProxy.this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED) == null) {
                            this.registerSensor(Sensor.TYPE_MAGNETIC_FIELD, SensorManager.SENSOR_DELAY_UI, SensorProxy.this.sensorListener);
                            this.registerSensor(Sensor.TYPE_ACCELEROMETER, SensorManager.SENSOR_DELAY_UI, SensorProxy.this.sensorListener);
                        } else {
                            this.registerSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED, SensorManager.SENSOR_DELAY_UI, SensorProxy.this.sensorListener);
                            this.registerSensor(Sensor.TYPE_ACCELEROMETER, SensorManager.SENSOR_DELAY_UI, SensorProxy.this.sensorListener);
                        }
                    } else {
                        // Without the fused path, the orientation sensor supplies the heading.
                        this.registerSensor(Sensor.TYPE_ORIENTATION, SensorManager.SENSOR_DELAY_UI, SensorProxy.this.sensorListener);
                    }
                } else if (newMode == 2) {
                    // Mode 2 also needs a heading source; with the fused path on, it comes from
                    // the accelerometer and magnetometer registered below.
                    if (!FusedHeading.isEnabled() || !FusedHeading.isSupported()) {
                        this.registerSensor(Sensor.TYPE_ORIENTATION, SensorManager.SENSOR_DELAY_UI, SensorProxy.this.sensorListener);
                    }
                    // A negative motionSensorRate falls back to SENSOR_DELAY_GAME. Values above 3
                    // are read by registerListener as microseconds.
                    int rate = SensorConfig.motionSensorRate;
                    if (rate < 0) {
                        rate = SensorManager.SENSOR_DELAY_GAME;
                    }
                    this.registerSensor(Sensor.TYPE_ACCELEROMETER, rate, SensorProxy.this.sensorListener);
                    if (LocationSettings.getPreferences().getBoolean("on_off_car_enable", true)) {
                        // 100000 microseconds, about one event per 100 ms, matching the 95 ms
                        // throttle in dispatchSensorEvent. It is registered only while
                        // on_off_car_enable is true, which is its default.
                        this.registerSensor(Sensor.TYPE_GAME_ROTATION_VECTOR, 100000, SensorProxy.this.sensorListener);
                    }
                    // Prefers the uncalibrated gyroscope, whose drift estimates
                    // dispatchSensorEvent subtracts.
                    if (SensorProxy.this.sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE_UNCALIBRATED) == null) {
                        this.registerSensor(Sensor.TYPE_GYROSCOPE, rate, SensorProxy.this.sensorListener);
                    } else {
                        this.registerSensor(Sensor.TYPE_GYROSCOPE_UNCALIBRATED, rate, SensorProxy.this.sensorListener);
                    }
                    // Prefers the uncalibrated magnetometer in the same way.
                    if (SensorProxy.this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED) == null) {
                        this.registerSensor(Sensor.TYPE_MAGNETIC_FIELD, SensorManager.SENSOR_DELAY_GAME, SensorProxy.this.sensorListener);
                    } else {
                        this.registerSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED, SensorManager.SENSOR_DELAY_GAME, SensorProxy.this.sensorListener);
                    }
                    // Resolved through getSensor's string-type search; if nothing matches, nothing
                    // is registered and temperature keeps its last value.
                    this.registerSensor(Sensor.TYPE_TEMPERATURE, SensorManager.SENSOR_DELAY_GAME, SensorProxy.this.sensorListener);
                    if (Barometer.isEnabled()) {
                        this.registerSensor(Sensor.TYPE_PRESSURE, SensorManager.SENSOR_DELAY_NORMAL, SensorProxy.this.sensorListener);
                    }
                }
            }

            // Set unconditionally; a repeated mode just rewrites the same value.
            this.mode = newMode;
        }

        /**
         * Unregisters the light listener first, so calling this again re-registers each entry once
         * instead of adding duplicates.
         */
        public final void registerSceneSensors() {
            SensorProxy.this.sensorManager.unregisterListener(SensorProxy.this.lightListener);
            if (SensorProxy.this.sceneSensors.size() > 0) {
                String message = new StringBuilder("scene regist sensor:").append(SensorProxy.this.sceneSensors.toString()).toString();
                ALLog.i("sensorpxy", message);
                LogUtil.init();
                for (int i = 0; i < SensorProxy.this.sceneSensors.size(); i++) {
                    int type = SensorProxy.this.sceneSensors.keyAt(i);
                    this.registerSensor(type, SensorProxy.this.sceneSensors.get(type), SensorProxy.this.lightListener);
                }
            }
        }

        /**
         * Events are delivered on the sensor thread through sensorHandler; a sensor the device
         * lacks is skipped silently.
         */
        public final void registerSensor(int sensorType, int rate, SensorEventListener listener) {
            Sensor sensor = SensorProxy.this.getSensor(sensorType);
            if (sensor != null) {
                SensorProxy.this.sensorManager.registerListener(listener, sensor, rate, SensorProxy.this.sensorHandler);
            }
        }
    }

    /**
     * Sends each buffered gyroscope sample to the engine with the proxy's temperature field; as an
     * inner class it can read that field.
     */
    private final class GyroListener implements SensorBuffer.BufferListener {
        @Override
        public final void onBuffer(long timestamp, float[] values) {
            // Anything not six values long is dropped. temp is the latest reading of either
            // temperature sensor, or 0 if none has arrived.
            if (values != null && values.length == 6) {
                float gyroX = values[0];
                float gyroY = values[1];
                float gyroZ = values[2];
                float rawGyroX = values[3];
                float rawGyroY = values[4];
                float rawGyroZ = values[5];
                float temp = SensorProxy.this.temperature;
                // Nanoseconds to milliseconds by integer division.
                long timestampMs = timestamp / 1000000;
                if (PosEngineWrapper.started && !PosEngineWrapper.isPaused() && !PosEngineWrapper.isSensorSuppressed(LocationSensorType.LOCATION_SENSOR_TYPE_GYRO) && !LocatorState.getInstance().isReplaying() && !PosEngineWrapper.gameRotationOnly) {
                    LocManager.setGyro(4, gyroX, gyroY, gyroZ, rawGyroX, rawGyroY, rawGyroZ, temp, 40, timestampMs);
                }
            }
        }
    }
}
