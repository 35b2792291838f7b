/*
 * Replays signal recordings through LocationReplay and checks what reaches LocManager, whose calls
 * list records each engine call with its arguments. Each test builds SQLite files from the
 * replay_schema.sql resource and fills rows with insert. replay starts playback, waits on a latch
 * the listener counts down on finish or error, then idles the replay handler's looper so queued
 * calls land before the assertions. calls splits the record into the fix stream, the four
 * FIX_CALLS names, and the sensor stream, each in call order. The tests cover row conversion and
 * pacing, failure reports, the per-recording magnetic origin and cursor closing.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import com.amap.api.services.replay.ReplayDbManager;
import com.amap.api.services.replay.LocatorState;
import com.autonavi.jni.ae.pos.GpsInfo;
import com.autonavi.jni.ae.pos.LocBluetooth;
import com.autonavi.jni.ae.pos.LocDoorIn;
import com.autonavi.jni.ae.pos.LocGSVData;
import com.autonavi.jni.ae.pos.LocManager;
import com.autonavi.jni.ae.pos.LocNemaInfo;
import com.autonavi.jni.ae.pos.LocNetworkPoiInfo;
import com.autonavi.jni.ae.pos.LocOverheadResultInfo;
import com.autonavi.jni.ae.pos.LocSatellites;
import com.autonavi.jni.ae.pos.LocSoftGnssAttachment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationReplayTest {
    /**
     * The calls that make up the fix stream: each GPS fix arrives with a door-in call and, when a
     * row matches, a parking or soft GNSS call.
     */
    private static final List<String> FIX_CALLS = Arrays.asList("setDoorIn", "setNetworkPoiInfo", "setSoftGnssAttachment", "setGpsInfo");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> events = new ArrayList<>();
    /**
     * Replaced on each replay because a latch counts down only once.
     */
    private CountDownLatch done = new CountDownLatch(1);
    private final LocationReplay.ReplayListener listener = new LocationReplay.ReplayListener() {
        @Override
        public void onStart() {
            // Records how many engine calls came before start, expected 0, and whether
            // LocatorState already reports replaying.
            events.add("start " + LocManager.calls.size() + " replaying " + LocatorState.getInstance().isReplaying());
        }

        @Override
        public void onFinish() {
            events.add("finish");
            done.countDown();
        }

        @Override
        public void onError(String message) {
            events.add("error " + message);
            done.countDown();
        }
    };

    @Before
    public void setUp() {
        LocManager.calls.clear();
        // The singleton keeps this between replays; null makes the next recording decide again.
        LocationReplay.getInstance().magneticSupported = null;
    }

    /** A database made from the shipped schema; dropTable leaves one table out. */
    static SQLiteDatabase makeDatabase(File file, String dropTable) throws Exception {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try (InputStream in = LocationReplayTest.class.getResourceAsStream("/replay_schema.sql")) {
            // Splits on every semicolon, so the schema must keep them out of its statements' text;
            // blank pieces such as the one after the last semicolon are skipped.
            for (String statement : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
                // Matching "TABLE name " with the trailing space leaves out the named table's
                // CREATE without hitting a table whose name only starts with it.
                if (!statement.trim().isEmpty() && (dropTable == null || !statement.contains("TABLE " + dropTable + " "))) {
                    db.execSQL(statement);
                }
            }
        }
        return db;
    }

    static void insert(SQLiteDatabase db, String table, Object... values) {
        // Builds one placeholder per value, e.g. three values give "?,?,?"; at least one value is
        // needed since repeat rejects a negative count.
        db.execSQL("INSERT INTO " + table + " VALUES (" + "?,".repeat(values.length - 1) + "?)", values);
    }

    private static void gps(SQLiteDatabase db, long local, long source, int type, int subType, int coorSys, double speed, long utcTick) {
        // Fills a full 21-column GPS row; the fixed coordinate string splits into lon 116500000
        // and lat 39750000, and the fixed angle 90 and satellite count 8 are what the assertions
        // read back.
        insert(db, "GPS", local, source, 0, type, subType, coorSys, "116500000,39750000", 90.0, speed, 50.0, 5.0, 3.0, 8, 1, 0.0, 0.0, 2, 60, utcTick, 0, 0);
    }

    private void replay(File file) throws Exception {
        replay(file, false);
    }

    private void replay(File file, boolean loop) throws Exception {
        done = new CountDownLatch(1);
        // startReplay reports whether playback could begin; a false here fails before waiting.
        assertTrue(LocationReplay.getInstance().startReplay(file, loop, listener));
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Runs work the replay left queued on its handler's looper so every engine call is
        // recorded before asserting.
        shadowOf(LocationReplay.getInstance().handler.getLooper()).idle();
    }

    private static List<LocManager.Call> calls(boolean fixSide) {
        List<LocManager.Call> result = new ArrayList<>();
        for (LocManager.Call call : LocManager.calls) {
            // True keeps only FIX_CALLS names, false keeps the rest; order is kept.
            if (FIX_CALLS.contains(call.name) == fixSide) {
                result.add(call);
            }
        }
        return result;
    }

    private static List<String> names(List<LocManager.Call> calls) {
        List<String> names = new ArrayList<>();
        for (LocManager.Call call : calls) {
            names.add(call.name);
        }
        return names;
    }

    @Test
    public void replayFeedsEveryRowToTheEngineInTimeOrder() throws Exception {
        File file = folder.newFile("signals.db");
        SQLiteDatabase db = makeDatabase(file, null);
        // local_ticktime (pacing) 1000.., source_ticktime 5000..; the tables are read GPS first, so the sort decides.
        insert(db, "CPS", 1000, 5000, 45.5);
        gps(db, 1001, 5040, 0, 0, 0, 36.0, 1700000000000L);
        gps(db, 1002, 5080, 0, 0, 1, 18.0, 1700000000100L);
        // The DIN row below carries this fix's UTC tick 1700000001000, and the door-in sent with
        // this fix is that row.
        gps(db, 1003, 5120, 1, -6, 0, 0.0, 1700000001000L);
        insert(db, "DIN", 900, 1700000001000L, "116250000,39875000", 3, "B001");
        // Source ticks past 2^31 ms still match their satellite status and parking rows.
        gps(db, 1004, 3000005160L, 1, 0, 0, 0.0, 0);
        insert(db, "NPO", 900, 3000005165L, 2000, 1, "[{\"a\":500,\"b\":250,\"c\":3,\"d\":1,\"f\":\"L1\",\"g\":[{\"a\":20,\"b\":90,\"c\":1,\"d\":\"E1\"}]}]", "", 0, "mall");
        gps(db, 1005, 3000005200L, 2, 0, 0, 0.0, 0);
        insert(db, "SGA", 900, 3000005201L, 12, 9, 2, 1);
        // A type 7 row produces no fix: six GPS rows give five setGpsInfo calls.
        gps(db, 1005, 5200, 7, 0, 0, 0.0, 0);
        insert(db, "APR", 1006, 5240, 1013.25);
        insert(db, "GYR", 1007, 5280, 4, 40, 30.5, "0.1,0.2,0.3", "");
        insert(db, "GYR", 1007, 5280, 4, 40, 30.5, "", "0.4,0.5,0.6");
        insert(db, "A3D", 1008, 5320, 4, 40, "1,2,3", "[4, 5, 6]");
        insert(db, "MGC", 1009, 5360, 4, 40, "10,20,30", null);
        insert(db, "ORT", 1010, 5400, 4, 40, "1.5,2.5,3.5");
        insert(db, "LIT", 1011, 5440, 120, 500);
        insert(db, "OHR", 1012, 5480, 1, 80);
        insert(db, "GSI", 1013, 5520, 3, 100, "0.1,0.2,0.3", "0.4,0.5,0.6");
        insert(db, "NMA", 1014, 5560, "$GPGGA,1");
        insert(db, "GSV", 1015, 5600, 2, 1, "3,5", "10,20", "30,40", "35,40");
        insert(db, "SAT", 1016, 5640, "3,5", "1,0", "35.5,40", "10,20", "30,40", "1,1", "true,false", "1,1", "0,0", "0,0");
        insert(db, "SH", 1017, 5680, 1, 2, 3, 4, 5);
        insert(db, "BLT", 1018, 5720, "car,phone", "1,2", "11,12", "-50,-60", "1,0", "1,1", "0,0", "5700,5710");
        db.close();
        // The assertions expect the replay's start tick to be the elapsed realtime rounded down to
        // a multiple of 40; the sensor and fix ticks checked below are that plus the row's source
        // tick less the first one, 5000.
        long baseTick = SystemClock.elapsedRealtime() / 40 * 40;

        replay(file);

        // No engine call came before onStart, and the replay state was already set.
        assertEquals(Arrays.asList("start 0 replaying true", "finish"), events);
        List<LocManager.Call> sensors = calls(false);
        assertEquals(Arrays.asList("setCompass", "setPressure", "setGyro", "setGyro", "setAcce", "setMagnetic", "setOrientation",
                "setLight", "setOverheadResultInfo", "setGameRotation", "setLocNemaInfo", "setGSVData", "setSatellites",
                "sendLocationGuarder", "setBluetooth"), names(sensors));
        // The compass row has the earliest source tick, 5000, so it lands on baseTick; pressure at
        // 5240 lands 240 later.
        assertArrayEquals(new Object[]{45.5, baseTick}, sensors.get(0).args);
        assertArrayEquals(new Object[]{1013.25, baseTick + 240}, sensors.get(1).args);
        // A gyro row with one triplet empty sends zeros for it.
        assertArrayEquals(new Object[]{4, 0.1F, 0.2F, 0.3F, 0.0F, 0.0F, 0.0F, 30.5F, 40, baseTick + 280}, sensors.get(2).args);
        assertArrayEquals(new Object[]{4, 0.0F, 0.0F, 0.0F, 0.4F, 0.5F, 0.6F, 30.5F, 40, baseTick + 280}, sensors.get(3).args);
        // The bracketed, spaced list "[4, 5, 6]" is read like "1,2,3".
        assertArrayEquals(new Object[]{4, 1F, 2F, 3F, 4F, 5F, 6F, 40, baseTick + 320}, sensors.get(4).args);
        // A null magnetic origin becomes -999 for each axis.
        assertArrayEquals(new Object[]{4, 40, 10F, 20F, 30F, -999F, -999F, -999F, baseTick + 360}, sensors.get(5).args);
        assertArrayEquals(new Object[]{4, 40, 1.5F, 2.5F, 3.5F, baseTick + 400}, sensors.get(6).args);
        assertArrayEquals(new Object[]{120F, 500, baseTick + 440}, sensors.get(7).args);
        LocOverheadResultInfo overhead = (LocOverheadResultInfo) sensors.get(8).args[0];
        assertEquals("1 80 " + (baseTick + 480), overhead.overheadState + " " + overhead.confidence + " " + overhead.tickTime);
        assertArrayEquals(new Object[]{3, 0.1F, 0.2F, 0.3F, 0.4F, 0.5F, 0.6F, 100, baseTick + 520}, sensors.get(9).args);
        LocNemaInfo nmea = (LocNemaInfo) sensors.get(10).args[0];
        assertEquals("$GPGGA,1", nmea.pNemaInfo);
        LocGSVData gsv = (LocGSVData) sensors.get(11).args[0];
        assertEquals(1, gsv.nType);
        assertEquals(2, gsv.nNum);
        assertArrayEquals(new int[]{3, 5}, gsv.nRPN);
        assertArrayEquals(new int[]{30, 40}, gsv.nAzimuth);
        assertArrayEquals(new int[]{35, 40}, gsv.nSNR);
        LocSatellites satellites = (LocSatellites) sensors.get(12).args[0];
        assertEquals(2, satellites.count);
        assertArrayEquals(new boolean[]{true, false}, satellites.usedInFix);
        assertArrayEquals(new float[]{35.5F, 40F}, satellites.snr, 0F);
        assertArrayEquals(new boolean[]{true, false}, satellites.hasEphemeris);
        Object[] guarder = sensors.get(13).args;
        // The guarder time is on the wall clock like the NMEA time, 680 ms and 14 ms after the start.
        assertEquals(666L, (long) guarder[0] - nmea.tickTime);
        assertArrayEquals(new Object[]{1, 2, 3, 4, 5}, Arrays.copyOfRange(guarder, 1, 6));
        LocBluetooth bluetooth = (LocBluetooth) sensors.get(14).args[0];
        assertEquals(baseTick + 720, bluetooth.tickTime);
        assertEquals(2, bluetooth.bluetoothListCnt);
        assertEquals("phone", bluetooth.bluetoothList[1].name);
        assertEquals(-60, bluetooth.bluetoothList[1].rssi);
        assertFalse(bluetooth.bluetoothList[1].isConnected);
        // Per-device ticks map like row ticks: 5710 gives baseTick + 710.
        assertEquals(baseTick + 710, bluetooth.bluetoothList[1].tickTime);

        List<LocManager.Call> fixes = calls(true);
        // Every fix is preceded by setDoorIn, null for the first fix; matched NPO and SGA rows go
        // between it and setGpsInfo.
        assertEquals(Arrays.asList("setDoorIn", "setGpsInfo", "setDoorIn", "setGpsInfo", "setDoorIn", "setGpsInfo",
                "setDoorIn", "setNetworkPoiInfo", "setGpsInfo", "setDoorIn", "setSoftGnssAttachment", "setGpsInfo"), names(fixes));
        GpsInfo gps = (GpsInfo) fixes.get(1).args[0];
        assertNull(fixes.get(0).args[0]);
        assertEquals(116500000, gps.lon);
        assertEquals(39750000, gps.lat);
        assertEquals(39.0, gps.speed, 1e-4);
        assertEquals(90F, gps.angle, 0F);
        assertEquals(8, gps.satnum);
        assertEquals(0, gps.coorSys);
        assertEquals(baseTick + 40, gps.ticktime);
        // 26 ms is the fix's source offset 40 (5040 less 5000) minus the NMEA row's 14 ms on the
        // same wall clock.
        assertEquals(26L, gps.utcTickTime - nmea.tickTime);
        GpsInfo gcj = (GpsInfo) fixes.get(3).args[0];
        assertEquals(18.0, gcj.speed, 1e-4);
        // coorSys 1 is passed on and the fix is marked encrypted, with coordinates unchanged.
        assertEquals("116500000 39750000 1 1", gcj.lon + " " + gcj.lat + " " + gcj.coorSys + " " + gcj.encrypted);
        LocDoorIn doorIn = (LocDoorIn) fixes.get(4).args[0];
        assertEquals("116250000 39875000 B001 3", doorIn.lon + " " + doorIn.lat + " " + doorIn.poiId + " " + doorIn.floor);
        GpsInfo indoor = (GpsInfo) fixes.get(5).args[0];
        // This fix takes the door-in coordinates and coorSys 1.
        assertEquals("116250000 39875000 1", indoor.lon + " " + indoor.lat + " " + indoor.coorSys);
        LocNetworkPoiInfo poi = (LocNetworkPoiInfo) fixes.get(7).args[0];
        assertEquals("1 2000 mall", poi.parkingNum + " " + poi.parkingAcc + " " + poi.semantic);
        assertEquals("3 L1 1 E1", poi.parkingInfoList[0].type + " " + poi.parkingInfoList[0].poiId + " "
                + poi.parkingInfoList[0].exitNum + " " + poi.parkingInfoList[0].exitInfoList[0].poiId);
        // The type 1 and type 2 rows come out as sourtype 1 and 2.
        assertEquals(1, ((GpsInfo) fixes.get(8).args[0]).sourtype);
        LocSoftGnssAttachment soft = (LocSoftGnssAttachment) fixes.get(10).args[0];
        assertEquals("12 9 2.0 1", soft.totalSatNum + " " + soft.validSatNumSpeed + " " + soft.gpsSpeedAcc + " " + soft.softGnssType);
        assertEquals(2, ((GpsInfo) fixes.get(11).args[0]).sourtype);
    }

    @Test
    public void unopenableEmptyAndBrokenDatabasesReachOnError() throws Exception {
        // The message for a replay that could not read its database; it is expected for the
        // missing file and for the missing CPS table.
        String failed = "error 信号回放失败，请尝试删除数据库文件内的索引、视图、触发器后再进行回放";
        // A file in a missing directory cannot be opened: startReplay returns false and the
        // listener still gets the failure.
        assertFalse(LocationReplay.getInstance().startReplay(new File(folder.getRoot(), "none/signals.db"), false, listener));
        File empty = folder.newFile("empty.db");
        makeDatabase(empty, null).close();
        replay(empty);
        // A looped replay of nothing reports it once and ends.
        replay(empty, true);
        // Gives a looped replay time to report again; the event list shows it reported only once.
        Thread.sleep(100);
        LocationReplay.getInstance().stopRequested = true;
        File noCompass = folder.newFile("nocompass.db");
        // Without the CPS table the whole recording fails, even though its APR row is valid.
        SQLiteDatabase db = makeDatabase(noCompass, "CPS");
        insert(db, "APR", 1000, 5000, 1013.25);
        db.close();
        replay(noCompass);

        assertEquals(Arrays.asList(failed, "error 回放数据为空", "error 回放数据为空", failed), events);
        // None of these replays reached the engine.
        assertTrue(LocManager.calls.isEmpty());
    }

    @Test
    public void eachRecordingDecidesItsOwnMagneticOrigin() throws Exception {
        File withOrigin = folder.newFile("new.db");
        SQLiteDatabase db = makeDatabase(withOrigin, null);
        insert(db, "MGC", 1000, 5000, 4, 40, "10,20,30", "1,2,3");
        db.close();
        File withoutOrigin = folder.newFile("old.db");
        db = makeDatabase(withoutOrigin, null);
        insert(db, "MGC", 1000, 5000, 4, 40, "10,20,30", null);
        db.close();

        // Replaying the file with an origin first shows the decision is not carried into the next
        // file.
        replay(withOrigin);
        replay(withoutOrigin);

        List<LocManager.Call> magnetic = calls(false);
        // Arguments 5 to 7 hold the origin: the recorded one, or -999 each when the column is
        // null.
        assertEquals(Arrays.asList(1F, 2F, 3F), Arrays.asList(magnetic.get(0).args).subList(5, 8));
        assertEquals(Arrays.asList(-999F, -999F, -999F), Arrays.asList(magnetic.get(1).args).subList(5, 8));
    }

    @Test
    public void readingARecordingClosesEveryCursor() throws Exception {
        File file = folder.newFile("signals.db");
        makeDatabase(file, null).close();
        List<Cursor> cursors = new ArrayList<>();
        ReplayDbManager manager = new ReplayDbManager();
        // The cursor factory records every cursor the manager opens.
        manager.db = SQLiteDatabase.openDatabase(file.getPath(), (database, driver, table, query) -> {
            Cursor cursor = new SQLiteCursor(driver, table, query);
            cursors.add(cursor);
            return cursor;
        }, SQLiteDatabase.OPEN_READONLY);

        manager.readAllRecords();

        // Reading an empty recording still opens 18 cursors, and each must be closed afterwards.
        assertEquals(18, cursors.size());
        for (Cursor cursor : cursors) {
            assertTrue(cursor.isClosed());
        }
    }
}
