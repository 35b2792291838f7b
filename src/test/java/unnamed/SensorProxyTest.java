/*
 * Checks that SensorProxy turns Android sensor events into calls on LocManager, which records each
 * call's name and arguments in its static calls list. Setup switches off the proxy that app start
 * already made, adds six Robolectric shadow sensors, clears the singleton and runs the app's
 * onCreate again so that a fresh proxy registers against those sensors, then clears the recorded
 * calls. Tests push events with send and read what reached the engine with calls. Before anything
 * is checked, ready makes the proxy's handler run its queued work. The replaying flag of
 * LocatorState is shared static state, so it is reset after every test.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.amap.api.services.replay.LocatorState;
import com.autonavi.jni.ae.pos.LocManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class SensorProxyTest {
    /**
     * Sensor event timestamps are in nanoseconds, so T is one second and MS one millisecond; T is
     * expected to reach the engine as 1000L and T + 40 * MS as 1040L.
     */
    private static final long T = 1000000000L;
    private static final long MS = 1000000L;

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private SensorManager sensorManager;
    private ShadowSensorManager shadowSensors;
    private SensorProxy proxy;

    @Before
    public void startAppWithSensors() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowSensors = shadowOf(sensorManager);
        // The proxy that this test's (or an earlier test's) app start made is switched off.
        SensorProxy earlier = ready(SensorProxy.getInstance());
        // Mode 0 is expected to drop the sensor listener, as the last test checks. The light
        // listener is unregistered directly as well, so that only the new proxy hears the sensors
        // added below.
        earlier.updateSensorMode(0);
        // Runs the mode change on the earlier proxy's handler before any sensors exist, so that
        // proxy does not register with them.
        ready(earlier);
        sensorManager.unregisterListener(earlier.lightListener);
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE,
                Sensor.TYPE_PRESSURE, Sensor.TYPE_AMBIENT_TEMPERATURE, Sensor.TYPE_LIGHT}) {
            shadowSensors.addSensor(ShadowSensor.newInstance(type));
        }
        // The app's start again, now that the device has sensors.
        SensorProxy.instance = null;
        app.onCreate();
        // ready waits for the fresh proxy's handler, so its registrations have run before the
        // tests check them.
        proxy = ready(SensorProxy.instance);
        // LocManager.calls is static, so calls from app start or from earlier tests would
        // otherwise stay in the list.
        LocManager.calls.clear();
    }

    /**
     * Waits at most 500 × 10 ms = 5 s for sensorHandler to appear; if it is still null, getLooper
     * throws and the test fails. Idling that looper runs every message already queued on it, such
     * as the re-registration after a mode change.
     */
    private static SensorProxy ready(SensorProxy sensorProxy) throws InterruptedException {
        for (int i = 0; i < 500 && sensorProxy.sensorHandler == null; i++) {
            Thread.sleep(10);
        }
        shadowOf(sensorProxy.sensorHandler.getLooper()).idle();
        return sensorProxy;
    }

    @After
    public void endReplay() {
        LocatorState.getInstance().replaying = false;
    }

    /**
     * The shadow manager delivers the event synchronously to each listener registered for the
     * default sensor of that type, so the calls list can be checked right after.
     */
    private void send(int type, long timestamp, float... values) {
        Sensor sensor = sensorManager.getDefaultSensor(type);
        shadowSensors.sendSensorEventToListeners(new SensorEvent(sensor, SensorManager.SENSOR_STATUS_ACCURACY_HIGH, timestamp, values), sensor);
    }

    /**
     * Returns the argument arrays of recorded calls with this name, in the order the calls were
     * made.
     */
    private static List<Object[]> calls(String name) {
        List<Object[]> result = new ArrayList<>();
        for (LocManager.Call call : LocManager.calls) {
            if (call.name.equals(name)) {
                result.add(call.args);
            }
        }
        return result;
    }

    @Test
    public void appStartFeedsConvertedSensorReadingsToTheEngine() {
        assertTrue(shadowSensors.hasListener(proxy.sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)));
        assertTrue(shadowSensors.hasListener(proxy.lightListener, sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT)));

        // Magnetic field pointing along -x with the device flat: the heading is 90 degrees.
        send(Sensor.TYPE_MAGNETIC_FIELD, T, -30F, 0F, -40F);
        // Moves the clock 100 ms before now is read. setCompass, setPressure and setLight are
        // expected to carry this elapsedRealtime, not the event timestamp.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        long now = SystemClock.elapsedRealtime();
        // These are readings of 1 g, 2 g and 1 g along z, 20 ms apart. The first setAcce call is
        // expected with z = 1.5, which is the mean of the first two in g, (1 + 2) / 2, stamped
        // 1000 ms.
        send(Sensor.TYPE_ACCELEROMETER, T, 0F, 0F, 9.80665F);
        send(Sensor.TYPE_ACCELEROMETER, T + 20 * MS, 0F, 0F, 19.6133F);
        send(Sensor.TYPE_ACCELEROMETER, T + 40 * MS, 0F, 0F, 9.80665F);
        // The reading is in hPa; the engine is expected to get 1013.25 × 100 = 101325.0 as a
        // double.
        send(Sensor.TYPE_PRESSURE, T, 1013.25F);
        // Each setGyro call is expected with the temperature that was sent after that gyro
        // reading: the 0.1 reading at 1000 ms comes with 25, and the 0.3 reading at 1040 ms comes
        // with 0.
        send(Sensor.TYPE_GYROSCOPE, T, 0.1F, 0F, 0F);
        send(Sensor.TYPE_AMBIENT_TEMPERATURE, T, 25F);
        send(Sensor.TYPE_GYROSCOPE, T + 40 * MS, 0.3F, 0F, 0F);
        // A reading of 0 degrees is a temperature too.
        send(Sensor.TYPE_AMBIENT_TEMPERATURE, T, 0F);
        send(Sensor.TYPE_GYROSCOPE, T + 80 * MS, 0F, 0F, 0F);
        // The first light reading is expected as {120, 0, now}. The second comes after 500 ms of
        // clock and is expected as {80, 500, now + 500}, so its middle value matches the time
        // between the two.
        send(Sensor.TYPE_LIGHT, T, 120F);
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        send(Sensor.TYPE_LIGHT, T, 80F);

        List<Object[]> compass = calls("setCompass");
        Object[] heading = compass.get(compass.size() - 1);
        assertEquals(90.0, (double) heading[0], 0.01);
        assertEquals(now, heading[1]);
        // Raw field values pass through unchanged, and the nanosecond timestamp T arrives as 1000
        // ms.
        assertArrayEquals(new Object[]{4, 40, -30F, 0F, -40F, 1000F, 1000F, 1000F, 1000L}, calls("setMagnetic").get(0));
        assertArrayEquals(new Object[]{4, 0F, 0F, 1.5F, 1000F, 1000F, 1000F, 40, 1000L}, calls("setAcce").get(0));
        assertArrayEquals(new Object[]{101325.0, now}, calls("setPressure").get(0));
        List<Object[]> gyro = calls("setGyro");
        assertArrayEquals(new Object[]{4, 0.1F, 0F, 0F, 1000F, 1000F, 1000F, 25F, 40, 1000L}, gyro.get(0));
        assertArrayEquals(new Object[]{4, 0.3F, 0F, 0F, 1000F, 1000F, 1000F, 0F, 40, 1040L}, gyro.get(1));
        List<Object[]> light = calls("setLight");
        assertArrayEquals(new Object[]{120F, 0, now}, light.get(0));
        assertArrayEquals(new Object[]{80F, 500, now + 500}, light.get(1));
    }

    @Test
    public void aReplayThatThrowsLetsTheLiveFeedInAgain() throws Exception {
        File file = folder.newFile("older.db");
        SQLiteDatabase db = LocationReplayTest.makeDatabase(file, null);
        LocationReplayTest.insert(db, "MGC", 1000, 5000, 4, 40, "10,20,30", "1,2,3");
        // The first MGC row had origin_magnetic values: this one, without them, throws in the MGC cast.
        LocationReplayTest.insert(db, "MGC", 1001, 5040, 4, 40, "10,20,30", null);
        db.close();
        // The latch opens when the replay starts. The test waits up to 10 s for it, then up to 5 s
        // for replaying to end after the bad row throws, so the light event below is sent once the
        // live feed is open again.
        CountDownLatch started = new CountDownLatch(1);
        LocationReplay.getInstance().startReplay(file, false, new LocationReplay.ReplayListener() {
            @Override
            public void onStart() {
                started.countDown();
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onError(String message) {
            }
        });
        assertTrue(started.await(10, TimeUnit.SECONDS));
        for (int i = 0; i < 500 && LocatorState.getInstance().isReplaying(); i++) {
            Thread.sleep(10);
        }

        // If replaying were still on, the event would be dropped and get(0) would throw on an
        // empty list.
        send(Sensor.TYPE_LIGHT, T, 42F);
        assertEquals(42F, calls("setLight").get(0)[0]);
    }

    @Test
    public void withoutAMagnetometerTheOrientationSensorGivesTheHeading() throws Exception {
        shadowSensors.removeSensor(sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
        shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        // Mode 1 makes the proxy register again. With no magnetometer, the orientation sensor is
        // expected to get the sensor listener.
        proxy.updateSensorMode(1);
        ready(proxy);
        assertTrue(shadowSensors.hasListener(proxy.sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION)));

        // values[0] of TYPE_ORIENTATION is the azimuth in degrees, so 123 is expected as the
        // heading unchanged.
        send(Sensor.TYPE_ORIENTATION, T, 123F, 5F, 6F);
        assertEquals(123.0, (double) calls("setCompass").get(0)[0], 0.01);
    }

    @Test
    public void nothingIsForwardedDuringAReplayAndModeZeroStopsTheSensors() throws Exception {
        LocatorState.getInstance().replaying = true;
        send(Sensor.TYPE_MAGNETIC_FIELD, T, -30F, 0F, -40F);
        send(Sensor.TYPE_PRESSURE, T, 1013.25F);
        send(Sensor.TYPE_LIGHT, T, 120F);
        // While replaying, no call of any kind reaches LocManager, not even light.
        assertTrue(LocManager.calls.isEmpty());

        proxy.updateSensorMode(0);
        ready(proxy);
        // hasListener without a sensor argument checks registration with any sensor.
        assertFalse(shadowSensors.hasListener(proxy.sensorListener));
    }
}
