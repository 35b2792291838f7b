/*
 * Replays a recorded SQLite capture of location fixes, sensor readings, satellite, NMEA, Bluetooth
 * and other rows into LocManager as if it were live input. startReplay opens the file read-only,
 * then on a new thread reads and sorts every record and hands the list to replayRecords, once or
 * repeatedly until stopRequested is set. replayRecords sleeps between records to reproduce their
 * recorded spacing, rebases each timestamp onto the current clocks and dispatches by table name,
 * posting location fixes to a HandlerThread as ApplyLocationTask. applyLocation is the static
 * conversion of one AmapLocation into a GpsInfo plus door-in, network POI and soft-GNSS side data.
 * State shared across these steps lives on the singleton: stopRequested, listener, handler and
 * magneticSupported.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.amap.api.services.replay.SatelliteViewRecord;
import com.amap.api.services.replay.LocationDimChecker;
import com.amap.api.services.replay.LocatorState;
import com.amap.api.services.replay.NmeaRecord;
import com.amap.api.services.replay.LocationGuarderRecord;
import com.amap.api.services.replay.LogUtil;
import com.amap.api.services.replay.SatelliteRecord;
import com.amap.api.services.replay.SensorRecord;
import com.amap.api.services.replay.ValueParser;
import com.amap.api.services.replay.ReplayDbManager;
import com.amap.api.services.replay.LocationRecord;
import com.amap.api.services.replay.GcjUtils;
import com.amap.api.services.replay.BluetoothRecord;
import com.amap.api.services.replay.LocalTickTimeComparator;
import com.amap.api.services.replay.BluetoothDeviceRecord;
import com.amap.api.services.replay.ApplyLocationTask;
import com.amap.api.services.replay.ReplayRecord;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.log.ALLog;
import com.autonavi.common.utils.DebugConstant;
import com.autonavi.jni.ae.pos.GpsInfo;
import com.autonavi.jni.ae.pos.LocBluetooth;
import com.autonavi.jni.ae.pos.LocBluetoothObj;
import com.autonavi.jni.ae.pos.LocDoorIn;
import com.autonavi.jni.ae.pos.LocGSVData;
import com.autonavi.jni.ae.pos.LocManager;
import com.autonavi.jni.ae.pos.LocNemaInfo;
import com.autonavi.jni.ae.pos.LocNetworkPoiInfo;
import com.autonavi.jni.ae.pos.LocOverheadResultInfo;
import com.autonavi.jni.ae.pos.LocParkingExitInfo;
import com.autonavi.jni.ae.pos.LocParkingInfo;
import com.autonavi.jni.ae.pos.LocSatellites;
import com.autonavi.jni.ae.pos.LocSoftGnssAttachment;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The replay state sits in plain instance fields, so a second startReplay call resets
 * stopRequested, listener and magneticSupported for any replay still running on an earlier thread.
 */
public final class LocationReplay {
    private static final String TAG = "LocationReplayManager";
    /**
     * Key of the optional location attribute that holds parking data as JSON text in a byte array.
     */
    private static final String PARK_INFO = "parkInfo";

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * partly constructed object.
     */
    public static volatile LocationReplay instance;
    /**
     * Created on the first startReplay and kept for every later replay; it stays null until a
     * replay has been started, and replayRecords posts to it without a check.
     */
    public Handler handler = null;
    /**
     * Three states: null until the first MGC record of the current replay has been read, then true
     * or false for the rest of that replay.
     */
    public Boolean magneticSupported = null;

    /**
     * onError runs on the caller's thread when the file cannot be opened and on the replay thread
     * for later failures; onStart and onFinish run on the replay thread once per pass over the
     * records.
     */
    public interface ReplayListener {
        void onStart();
        void onFinish();
        void onError(String message);
    }

    /**
     * The outer check skips locking once the instance exists; the inner check under the class lock
     * stops two racing callers from both creating one.
     */
    public static LocationReplay getInstance() {
        if (instance == null) {
            synchronized (LocationReplay.class) {
                if (instance == null) {
                    instance = new LocationReplay();
                }
            }
        }
        return instance;
    }

    /**
     * Converts a boxed number of any of the four types to float. Any other value, including null
     * or a String, yields 0, so a missing orientation value reaches the engine as 0.
     */
    public static float toFloat(Object value) {
        if (value instanceof Float) {
            return (Float) value;
        }
        if (value instanceof Double) {
            return ((Double) value).floatValue();
        }
        if (value instanceof Integer) {
            return ((Integer) value).floatValue();
        }
        if (value instanceof Long) {
            return ((Long) value).floatValue();
        }
        return 0f;
    }

    /**
     * Builds a GpsInfo from one fix, pushes door-in, network POI and soft-GNSS side data to
     * LocManager first, and calls setGpsInfo last so that every override made along the way is
     * included in what is sent.
     */
    public static void applyLocation(AmapLocation location) {
        GpsInfo gpsInfo = new GpsInfo();
        // Starts true and is cleared only in the branch without GCJ coordinates when the adcode is
        // judged mainland.
        boolean encrypted = true;
        AdcodeService adcodeService = ServiceLocator.getService(AdcodeService.class);
        // The adcode is looked up from the raw, unconverted longitude and latitude, and the same
        // value is reused for the door-in, the mainland check and gpsInfo.adcode.
        int adcode = adcodeService.getAdcode(location.getLongitude(), location.getLatitude());
        gpsInfo.sourtype = location.getType();
        gpsInfo.subSourType = location.getSubType();
        // An "agnss" provider forces source type 2 and replaces whatever getType returned.
        if ("agnss".equals(location.getProvider())) {
            gpsInfo.sourtype = 2;
        }
        if ("gps".equals(location.getProvider())) {
            // The satellite count is read only for the "gps" provider; for other providers satnum
            // keeps the GpsInfo default.
            gpsInfo.satnum = location.getOptAttrInt("satelliteCount", 0);
        }
        gpsInfo.diagnosisType = location.getPcdType();
        LocDoorIn locDoorIn = null;
        if ("indoor".equals(location.getProvider())) { //检测到室内信号，设置doorin
            try {
                // A null result means no converted coordinates are available, and no door-in is
                // built, so setDoorIn below receives null.
                double[] gcjLatLng = GcjUtils.getGcjLatLng(location);
                if (null != gcjLatLng) {
                    locDoorIn = new LocDoorIn();
                    // Degrees are scaled by one million and truncated to int, e.g. longitude
                    // 116.3971285 becomes 116397128.
                    locDoorIn.lon = (int) (gcjLatLng[1] * 1E06);
                    locDoorIn.lat = (int) (gcjLatLng[0] * 1E06);
                    locDoorIn.poiId = location.getPoiid();
                    locDoorIn.floor = "" + location.getFloor();
                    locDoorIn.zLevel = 0;
                    locDoorIn.ticktime = location.getLocationUtcTime();
                    locDoorIn.coorSys = 1;
                    locDoorIn.adcode = adcode;
                    // A zero or missing loc_code leaves locDoorIn.code at its default instead of
                    // writing 0.
                    int locCode = location.getOptAttrInt("loc_code", 0);
                    if (locCode != 0) {
                        locDoorIn.code = locCode;
                    }
                    if (DebugConstant.DEBUG) {
                        LogUtil.debug(TAG, "setDoorIn:" + JSON.toJSONString(locDoorIn));
                    }
                }
            } catch (Exception e) {
                LogUtil.error(TAG, e);
            }
        }
        // Called for every fix, including non-indoor ones, where the argument is null.
        LocManager.setDoorIn(locDoorIn);

        // The calendar uses the device's default time zone, so the date fields are local time even
        // though utcTickTime holds the raw UTC milliseconds; Calendar months count from 0, hence
        // the +1.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(location.getLocationUtcTime());
        gpsInfo.year = calendar.get(Calendar.YEAR);
        gpsInfo.month = calendar.get(Calendar.MONTH) + 1;
        gpsInfo.day = calendar.get(Calendar.DAY_OF_MONTH);
        gpsInfo.hour = calendar.get(Calendar.HOUR_OF_DAY);
        gpsInfo.minute = calendar.get(Calendar.MINUTE);
        gpsInfo.second = calendar.get(Calendar.SECOND);
        gpsInfo.utcTickTime = location.getLocationUtcTime();
        // Raw coordinates are scaled the same way; they are replaced by the converted ones further
        // down when GcjUtils returns a result.
        gpsInfo.lon = (int) (location.getLongitude() * 1E06);
        gpsInfo.lat = (int) (location.getLatitude() * 1E06);
        gpsInfo.accuracy = location.getAccuracy();
        gpsInfo.alt = location.getAltitude();
        gpsInfo.angle = location.getBearing();
        // Metres per second to km/h, e.g. 10 m/s gives 36.0; the speed accuracy is converted the
        // same way.
        gpsInfo.speed = location.getSpeed() * 3.6D;
        gpsInfo.spdAccuracy = location.getSpeedAccuracyMetersPerSecond() * 3.6F;
        gpsInfo.courseAccuracy = location.getBearingAccuracyDegrees();
        gpsInfo.verticalAccuracy = location.getVerticalAccuracyMeters();
        gpsInfo.lateralAccuracy = location.getOptAttrFloat("lateralAccuracy", 0.0F);
        gpsInfo.longitudinalAccuracy = location.getOptAttrFloat("longitudinalAccuracy", 0.0F);
        // At or above 30 km/h the reported speed is raised by 3, so 36.0 becomes 39.0 while 29.9
        // stays as it is.
        if (Double.compare(gpsInfo.speed, 30.0D) >= 0) {
            gpsInfo.speed += 3.0D;
        }
        // replayRecords stores the tick time in nanoseconds (milliseconds times 1,000,000), so
        // this division returns milliseconds, e.g. 12377000000 gives 12377.
        gpsInfo.ticktime = location.getLocationTickTime() / 1000000;//当定位结果的timetick为0时，使用当前时间；当为AmapLocationNetwork时，使用当前时间
        if (gpsInfo.ticktime == 0L || location instanceof AmapLocationNetwork) {
            gpsInfo.ticktime = SystemClock.elapsedRealtime();
        }
        // The hemisphere letters are fixed to N and E whatever the sign of the coordinates.
        gpsInfo.ns = 'N';
        gpsInfo.ew = 'E';
        // The stored key is "hodp" as written; each precision value defaults to 0.9 when its key
        // is absent.
        gpsInfo.hdop = location.getOptAttrDouble("hodp", 0.9D);
        gpsInfo.vdop = location.getOptAttrDouble("vdop", 0.9D);
        gpsInfo.pdop = location.getOptAttrDouble("pdop", 0.9D);
        gpsInfo.status = 'A';
        gpsInfo.mode = 'N';
        // When GcjUtils.getGcjLatLng returns coordinates, index 1 is used as longitude and index 0 as
        // latitude, and they replace the raw position.
        double[] gcjLatLng = GcjUtils.getGcjLatLng(location);
        if (null != gcjLatLng) {
            gpsInfo.lon = (int) (gcjLatLng[1] * 1E06);
            gpsInfo.lat = (int) (gcjLatLng[0] * 1E06);
            gpsInfo.encrypted = 1;
            gpsInfo.coorSys = 1;
        } else {
            // Reached only without converted coordinates: a mainland adcode gives encrypted 0, any
            // other adcode keeps 1, and coorSys is 0 either way.
            MainlandChecker mainlandChecker = ServiceLocator.getService(MainlandChecker.class);
            if (mainlandChecker.isMainland(adcode)) {
                encrypted = false;
            }
            gpsInfo.encrypted = (byte) (encrypted ? 1 : 0);
            gpsInfo.coorSys = 0;
        }
        gpsInfo.adcode = adcode;
        // These high* attributes are applied after the 30 km/h adjustment, so a highspeed of 10
        // m/s replaces the speed with exactly 36.0 and gets no extra 3.
        if (location.has("highspeed")) {
            gpsInfo.speed = location.getOptAttrFloat("highspeed", location.getSpeed()) * 3.6;
        }
        if (location.has("highang")) {
            gpsInfo.angle = location.getOptAttrFloat("highang", location.getBearing());
        }
        if (location.has("highacc")) {
            gpsInfo.accuracy = location.getOptAttrFloat("highacc", location.getAccuracy());
        }
        if (location.has("highalt")) {
            gpsInfo.alt = location.getOptAttrDouble("highalt", location.getAltitude());
        }
        // Scene and confidence default to -1 and are replaced only when their keys exist; "scence"
        // is the stored key as written.
        gpsInfo.scene = -1;
        gpsInfo.sceneConfidence = -1;
        if (location.has("scence")) {
            gpsInfo.scene = location.getOptAttrInt("scence", -1);
        }
        if (location.has("confidence")) {
            gpsInfo.sceneConfidence = location.getOptAttrInt("confidence", -1);
        }

        gpsInfo.iod = location.getIod();
        gpsInfo.iodConfidence = location.getIodConfidence();

        // Set to the inverse of the dimming checker's current state, not from anything in the fix.
        gpsInfo.isPrecisionPosition = !LocationDimChecker.getInstance().isLocationDim();
        // Any failure in the POI or soft-GNSS steps is logged here and the method still reaches
        // setGpsInfo.
        try {
            LocNetworkPoiInfo locNetworkPoiInfo = null;
            if (!(location instanceof AmapLocationNetwork)) {
                // For ordinary fixes setNetworkPoiInfo is called only when semantics or parking
                // data exist; its ticktime is the current elapsed time, not the fix's tick time.
                if (!TextUtils.isEmpty(location.getSemantics()) || location.has(PARK_INFO)) { //设置停车场信息
                    try {
                        LocNetworkPoiInfo poiInfo = new LocNetworkPoiInfo();
                        if (location.has(PARK_INFO)) {
                            // The attribute is cast without a type check, so a value that is not a
                            // byte array throws and the catch below drops the whole POI update for
                            // this fix.
                            byte[] data = (byte[]) location.getOptAttr(PARK_INFO);
                            if (data != null) {
                                // Bytes are decoded with the platform default charset before JSON
                                // parsing.
                                String parkingInfoJson = new String(data);
                                if (!TextUtils.isEmpty(parkingInfoJson)) {
                                    ParkingInfo parkingInfo = JSON.parseObject(parkingInfoJson, ParkingInfo.class);
                                    if (parkingInfo != null) {
                                        // The count is the list size cast to short, and 0 when the
                                        // parsed JSON has no parking list.
                                        poiInfo.parkingNum = (short) (null == parkingInfo.getParkingList() ?
                                                0 : parkingInfo.getParkingList().size());
                                        poiInfo.parkingAcc = (short) parkingInfo.getParkingAcc();
                                        poiInfo.parkingInfoList = toParkingInfoArray(parkingInfo.getParkingList());
                                    }
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(location.getSemantics())) {
                            poiInfo.semantic = location.getSemantics();
                        }
                        poiInfo.ticktime = SystemClock.elapsedRealtime();
                        if (DebugConstant.DEBUG) {
                            LogUtil.info(TAG, "setNetworkPoiInfo:" + JSON.toJSONString(poiInfo));
                        }
                        LocManager.setNetworkPoiInfo(poiInfo);
                    } catch (Throwable throwable) {
                        LogUtil.error(TAG, throwable);
                    }
                }
            } else { //子poi信息
                try {
                    // Network fixes check the attribute's type first, so a wrong type just skips
                    // the parking part and the semantics, floor and POI id steps still run.
                    if (location.has(PARK_INFO) && (location.getOptAttr(PARK_INFO) instanceof byte[])) {
                        byte[] data = (byte[]) location.getOptAttr(PARK_INFO);
                        String parkingInfoJson = new String(data);
                        if (!TextUtils.isEmpty(parkingInfoJson)) {
                            ParkingInfo parkingInfo = JSON.parseObject(parkingInfoJson, ParkingInfo.class);
                            if (parkingInfo != null) {
                                locNetworkPoiInfo = new LocNetworkPoiInfo();
                                locNetworkPoiInfo.parkingNum = (short) (null == parkingInfo.getParkingList() ?
                                        0 : parkingInfo.getParkingList().size());
                                locNetworkPoiInfo.parkingAcc = (short) parkingInfo.getParkingAcc();
                                locNetworkPoiInfo.parkingInfoList = toParkingInfoArray(parkingInfo.getParkingList());
                            }
                        }
                    }
                } catch (Throwable throwable) {
                    LogUtil.error(TAG, throwable);
                }
                // Each of the next steps creates the POI object only when it has something to
                // store, so locNetworkPoiInfo stays null when the fix carries nothing.
                try {
                    String semantic = ((AmapLocationNetwork) location).getSemantics();
                    if (!TextUtils.isEmpty(semantic)) {
                        if (locNetworkPoiInfo == null) {
                            locNetworkPoiInfo = new LocNetworkPoiInfo();
                        }
                        locNetworkPoiInfo.semantic = semantic;
                    }
                } catch (Throwable throwable) {
                    LogUtil.error(TAG, throwable);
                }
                // The floor is turned into text with string concatenation before the emptiness
                // test.
                String indoorFloor = "" + location.getFloor();
                if (!TextUtils.isEmpty(indoorFloor)) {
                    if (locNetworkPoiInfo == null) {
                        locNetworkPoiInfo = new LocNetworkPoiInfo();
                    }
                    locNetworkPoiInfo.indoorFloor = indoorFloor;
                }
                String indoorPoiId = ((AmapLocationNetwork) location).getPoiid();
                if (!TextUtils.isEmpty(indoorPoiId)) {
                    if (locNetworkPoiInfo == null) {
                        locNetworkPoiInfo = new LocNetworkPoiInfo();
                    }
                    locNetworkPoiInfo.indoorPoiId = indoorPoiId;
                }
                // Sent only when at least one of parking data, semantics, floor or POI id was
                // found.
                if (locNetworkPoiInfo != null) {
                    locNetworkPoiInfo.ticktime = SystemClock.elapsedRealtime();
                    if (DebugConstant.DEBUG) {
                        LogUtil.info(TAG, "setNetworkPoiInfo:" + JSON.toJSONString(locNetworkPoiInfo));
                    }
                    LocManager.setNetworkPoiInfo(locNetworkPoiInfo);
                    //停车场精度为2000时，以固定的来源类型、速度和角度上报
                    if (locNetworkPoiInfo.parkingAcc == 2000) {
                        gpsInfo.sourtype = 0;
                        gpsInfo.subSourType = 768;
                        gpsInfo.speed = 10D;
                        gpsInfo.angle = 0;
                    }
                }
            }

            // Only the "agnss" provider gets a soft-GNSS attachment; missing attributes give 0 for
            // the satellite count and type and -1 for the speed-related values.
            if ("agnss".equals(location.getProvider())) {
                LocSoftGnssAttachment locSoftGnssAttachment = new LocSoftGnssAttachment();
                locSoftGnssAttachment.totalSatNum = (short) (byte) location.getOptAttrInt("satelliteCount", 0);
                locSoftGnssAttachment.validSatNumSpeed = (short) location.getOptAttrInt("satunms", -1);
                locSoftGnssAttachment.gpsSpeedAcc = location.getOptAttrDouble("chipSpeedConfidence", -1.0D);
                locSoftGnssAttachment.ticktime = SystemClock.elapsedRealtime();
                locSoftGnssAttachment.softGnssType = (short) location.getOptAttrInt("softGnssType", 0);
                if (DebugConstant.DEBUG) {
                    LogUtil.info(TAG, "setSoftGnssAttachment:" + JSON.toJSONString(locSoftGnssAttachment));
                }
                LocManager.setSoftGnssAttachment(locSoftGnssAttachment);
            }
        } catch (Throwable throwable) {
            LogUtil.error(TAG, throwable);
        }
        LocManager.setGpsInfo(gpsInfo);
    }

    /**
     * Converts parsed parking lots into engine structures; returns null for a null or empty list,
     * so parkingInfoList is then null while parkingNum is 0.
     */
    public static LocParkingInfo[] toParkingInfoArray(List<ParkingLot> parkingLotList) {
        if (parkingLotList != null && parkingLotList.size() > 0) {
            LocParkingInfo[] array = new LocParkingInfo[parkingLotList.size()];
            for (int i = 0; i < parkingLotList.size(); i++) {
                ParkingLot parkingLot = parkingLotList.get(i);
                LocParkingInfo info = new LocParkingInfo();
                // A null lot still yields an entry with default fields, so the array length always
                // matches the list size.
                if (parkingLot != null) {
                    info.lon = parkingLot.getLon();
                    info.lat = parkingLot.getLat();
                    // The type is parsed as an int; a non-numeric or null type throws, and the
                    // callers' catch blocks then drop the POI info for that fix.
                    info.type = Integer.parseInt(parkingLot.getType());
                    info.acc = (short) parkingLot.getAcc();
                    info.exitNum = (short) (parkingLot.getExitList() == null ?
                            0 : parkingLot.getExitList().size());
                    info.poiId = parkingLot.getId();
                    List<ParkingExit> parkingExitList = parkingLot.getExitList();
                    if (parkingExitList != null && parkingExitList.size() > 0) {
                        info.exitInfoList = new LocParkingExitInfo[parkingExitList.size()];
                        for (int j = 0; j < parkingExitList.size(); j++) {
                            ParkingExit parkingExit = parkingExitList.get(j);
                            LocParkingExitInfo exitInfo = new LocParkingExitInfo();
                            // A null exit likewise leaves a default entry in its slot.
                            if (parkingExit != null) {
                                exitInfo.lon = parkingExit.getLon();
                                exitInfo.lat = parkingExit.getLat();
                                exitInfo.acc = (short) parkingExit.getAcc();
                                exitInfo.poiId = parkingExit.getId();
                            }
                            info.exitInfoList[j] = exitInfo;
                        }
                    } else {
                        // Lots with no exits get a null exit array, matching exitNum 0.
                        info.exitInfoList = null;
                    }
                }
                array[i] = info;
            }
            return array;
        }
        return null;
    }

    /**
     * Checked before each record in replayRecords and between loop passes in startReplay; setting
     * it true ends a replay after the current record, and only startReplay clears it again.
     */
    public volatile boolean stopRequested = false;
    /**
     * Read by the replay thread on each callback, so it always refers to the callback of the most
     * recent startReplay.
     */
    public ReplayListener listener;

    /**
     * Returns false at once only when the file cannot be opened; true means a replay thread was
     * started, and any later failure, including an empty recording, arrives through the listener.
     */
    public final boolean startReplay(File path, boolean loop, ReplayListener callback) {

        // These are reset on each start so that a previous stop does not immediately end the new
        // replay, and magnetic support is decided from this recording's own MGC rows.
        stopRequested = false;
        magneticSupported = null;
        listener = callback;
        // The database manager is a lazily created singleton, and the opened database is stored on
        // it for readAllRecords to use on the replay thread.
        if (ReplayDbManager.instance == null) {
            synchronized (ReplayDbManager.class) {
                if (ReplayDbManager.instance == null) {
                    ReplayDbManager.instance = new ReplayDbManager();
                }
            }
        }
        ReplayDbManager replayDb = ReplayDbManager.instance;
        boolean opened;
        try {
            replayDb.db = SQLiteDatabase.openDatabase(path.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
            opened = true;
        } catch (Exception e) {
            ALLog.e("ReplayDBManager", e);
            LogUtil.init();
            opened = false;
        }
        // The open-failure error is reported on the caller's thread before any thread is started.
        if (!opened) {
            callback.onError("信号回放失败，请尝试删除数据库文件内的索引、视图、触发器后再进行回放");
            return false;
        }

        // Location records are applied on this thread's looper, so applyLocation calls run in
        // order on one thread. Later replays reuse it.
        if (handler == null) {
            HandlerThread thread = new HandlerThread("location_replay");
            thread.start();
            handler = new Handler(thread.getLooper());
        }

        // Each call starts a fresh thread, so reading and pacing never block the caller.
        new Thread() {
            @Override
            public  void run() {
                ArrayList<ReplayRecord> list;
                try {
                    if (ReplayDbManager.instance == null) {
                        synchronized (ReplayDbManager.class) {
                            if (ReplayDbManager.instance == null) {
                                ReplayDbManager.instance = new ReplayDbManager();
                            }
                        }
                    }
                    list = ReplayDbManager.instance.readAllRecords();
                }
                catch (SQLiteException e) {
                    ALLog.e(TAG, e);
                    LogUtil.init();
                    // The read failure is reported through the listener field, and replaying is
                    // never set on this path.
                    if (listener != null) listener.onError("信号回放失败，请尝试删除数据库文件内的索引、视图、触发器后再进行回放");
                    return;
                }
                // Records are sorted before any pacing is computed; replayRecords derives its
                // sleeps from localTickTime, and a record earlier than the one before it just runs
                // without sleeping.
                Collections.sort(list, new LocalTickTimeComparator());
                // Live sensor readings stay out of the engine while the recording plays.
                LocatorState.getInstance().replaying = true;
                try {
                    if (loop && !list.isEmpty()) {
                        // Each pass calls replayRecords again, which re-reads the clocks, so looped
                        // passes restart on fresh time bases. An empty list is reported once.
                        while (!stopRequested)
                            replayRecords(list);
                    }
                    else {
                        replayRecords(list);
                    }
                } finally { // a replay that throws lets the live feed in again too
                    LocatorState.getInstance().replaying = false;
                }
            }
        }.start();

        return true;
    }

    /**
     * Plays one pass over the sorted records, pacing by localTickTime and rebasing timestamps onto
     * clocks read at the start of the pass.
     */
    public final void replayRecords(ArrayList<ReplayRecord> list) {

        // An empty list gets onError and neither onStart nor onFinish.
        if (list.size() == 0) {
            if (listener != null)
                listener.onError("回放数据为空");
            return;
        }

        // Called once per pass, so a looped replay reports onStart again on every pass.
        if (listener != null)
            listener.onStart();

        // Wall-clock and elapsed times are sampled once per pass and anchor every rebased
        // timestamp below.
        long startUtc = System.currentTimeMillis();
        long startElapsed = SystemClock.elapsedRealtime();
        // Sensor ticks are rebased onto a 40 ms grid: an elapsed time of 12345 ms gives baseTick
        // 12320. firstTime is floored the same way (e.g. 1000017 becomes 1000000), so a record with
        // source tick 1000057 maps to tick 12377.
        long baseTick = startElapsed / 40L * 40L;
        long delay = 0L;
        long firstTime;
        long firstElapsed;
        // For NMA and DIN records, localTickTime supplies both the time origin and the elapsed
        // origin. For every other type, sourceTickTime is the origin for mapped timestamps and
        // localTickTime is the origin for pacing.
        if (!list.get(0).table.equals("NMA") && !list.get(0).table.equals("DIN")) {
            firstTime = list.get(0).sourceTickTime;
            firstElapsed = list.get(0).localTickTime;
        } else {
            firstTime = list.get(0).localTickTime;
            firstElapsed = list.get(0).localTickTime;
        }

        firstTime = firstTime / 40L * 40L;
        long lastElapsed = 0L;
        Iterator<ReplayRecord> iterator = list.iterator();

        while(iterator.hasNext() && !stopRequested) {
            ReplayRecord record = iterator.next();
            // The first record never sleeps because lastElapsed starts at 0. After a record with
            // localTickTime > 0 has been seen, the delay is recomputed from localTickTime. Until
            // then the previous delay (initially 0) is reused.
            if (lastElapsed > 0L) {
                // Example: firstElapsed 5000, record localTickTime 5800 and 300 ms already elapsed
                // in this pass give a sleep of 500 ms, so the record runs 800 ms after the pass
                // began.
                delay = record.localTickTime - firstElapsed - (SystemClock.elapsedRealtime() - startElapsed);
            }

            // A delay of 0 or less, from falling behind or from an out-of-order record, runs the
            // record at once; an interrupt only cuts the current sleep short and the loop carries
            // on.
            if (delay > 0L) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException ignored) {
                }
            }

            lastElapsed = record.localTickTime;
            // GPS rows count only when the record object is a LocationRecord with a location; any
            // table whose name and record type do not match a branch is skipped after its sleep.
            if ("GPS".equals(record.table) && record instanceof LocationRecord) {
                LocationRecord locationRecord = (LocationRecord) record;
                if (locationRecord.location != null) {
                    // Example: firstTime 1000000, sourceTickTime 1002000 and startUtc 1700 give a
                    // UTC time of 3700; the tick time is the baseTick-based value in nanoseconds.
                    locationRecord.location.setLocationUtcTime(record.sourceTickTime - firstTime + startUtc);
                    locationRecord.location.setLocationTickTime((record.sourceTickTime - firstTime + baseTick) * 1000000L);
                    // The location object itself is modified and then posted, so in looped replays
                    // each pass overwrites the times on the same object before reposting it.
                    handler.post(new ApplyLocationTask(this, record));
                }
            } else if ("CPS".equals(record.table) && record instanceof SensorRecord) {
                // Sensor values are cast to exact boxed types; a value of another type throws
                // ClassCastException, which ends the replay thread without onFinish while
                // startReplay's finally still clears replaying.
                LocManager.setCompass((Double) ((SensorRecord) record).values[0], record.sourceTickTime - firstTime + baseTick);
            } else if ("APR".equals(record.table) && record instanceof SensorRecord) {
                LocManager.setPressure((Double) ((SensorRecord) record).values[0], record.sourceTickTime - firstTime + baseTick);
            } else if ("GYR".equals(record.table) && record instanceof SensorRecord) {
                SensorRecord sensor = (SensorRecord) record;
                // The record columns are passed in a fixed order: values 3 to 8, then value 2,
                // then value 1, then the rebased tick.
                LocManager.setGyro((Integer) sensor.values[0], (Float) sensor.values[3], (Float) sensor.values[4], (Float) sensor.values[5], (Float) sensor.values[6], (Float) sensor.values[7], (Float) sensor.values[8], (Float) sensor.values[2], (Integer) sensor.values[1], record.sourceTickTime - firstTime + baseTick);
            } else if ("GSI".equals(record.table) && record instanceof SensorRecord) {
                SensorRecord sensor = (SensorRecord) record;
                LocManager.setGameRotation((Integer) sensor.values[0], (Float) sensor.values[2], (Float) sensor.values[3], (Float) sensor.values[4], (Float) sensor.values[5], (Float) sensor.values[6], (Float) sensor.values[7], (Integer) sensor.values[1], record.sourceTickTime - firstTime + baseTick);
            } else if ("A3D".equals(record.table) && record instanceof SensorRecord) {
                SensorRecord sensor = (SensorRecord) record;
                LocManager.setAcce((Integer) sensor.values[0], (Float) sensor.values[2], (Float) sensor.values[3], (Float) sensor.values[4], (Float) sensor.values[5], (Float) sensor.values[6], (Float) sensor.values[7], (Integer) sensor.values[1], record.sourceTickTime - firstTime + baseTick);
            } else if ("MGC".equals(record.table) && record instanceof SensorRecord) {
                // Support is decided once, from the first MGC record seen. startReplay resets the
                // field, so the result carries over to later loop passes of this replay only.
                if (this.magneticSupported == null) {
                    // Support is decided from column 5 alone: an Integer -999 there marks the
                    // recording as having no magnetic data.
                    Object value = ((SensorRecord) record).values[5];
                    if (value instanceof Integer && (Integer) value == -999) {
                        this.magneticSupported = false;
                    } else {
                        this.magneticSupported = true;
                    }
                }

                if (this.magneticSupported) {
                    SensorRecord sensor = (SensorRecord) record;
                    LocManager.setMagnetic((Integer) sensor.values[0], (Integer) sensor.values[1], (Float) sensor.values[2], (Float) sensor.values[3], (Float) sensor.values[4], (Float) sensor.values[5], (Float) sensor.values[6], (Float) sensor.values[7], record.sourceTickTime - firstTime + baseTick);
                } else {
                    SensorRecord sensor = (SensorRecord) record;
                    // Without magnetic support, the last three values are sent as -999 for every
                    // MGC record, whatever the record holds.
                    LocManager.setMagnetic((Integer) sensor.values[0], (Integer) sensor.values[1], (Float) sensor.values[2], (Float) sensor.values[3], (Float) sensor.values[4], -999.0F, -999.0F, -999.0F, record.sourceTickTime - firstTime + baseTick);
                }
            } else if ("ORT".equals(record.table) && record instanceof SensorRecord) {
                SensorRecord sensor = (SensorRecord) record;
                // Axis and interval accept any of the four numeric types, truncating floats and
                // narrowing longs to int; any other value gives 0.
                Object axisValue = sensor.values[0];
                int axis = 0;
                if (axisValue instanceof Integer) {
                    axis = (Integer) axisValue;
                } else if (axisValue instanceof Long) {
                    axis = ((Long) axisValue).intValue();
                } else if (axisValue instanceof Float) {
                    axis = ((Float) axisValue).intValue();
                } else if (axisValue instanceof Double) {
                    axis = ((Double) axisValue).intValue();
                }

                Object intervalValue = sensor.values[1];
                int interval = 0;
                if (intervalValue instanceof Integer) {
                    interval = (Integer) intervalValue;
                } else if (intervalValue instanceof Long) {
                    interval = ((Long) intervalValue).intValue();
                } else if (intervalValue instanceof Float) {
                    interval = ((Float) intervalValue).intValue();
                } else if (intervalValue instanceof Double) {
                    interval = ((Double) intervalValue).intValue();
                }

                // The three readings go through toFloat, so missing or non-numeric values reach
                // the engine as 0.
                LocManager.setOrientation(axis, interval, toFloat(sensor.values[2]), toFloat(sensor.values[3]), toFloat(sensor.values[4]), record.sourceTickTime - firstTime + baseTick);
            } else if ("LIT".equals(record.table) && record instanceof SensorRecord) {
                SensorRecord sensor = (SensorRecord) record;
                LocManager.setLight((Integer) sensor.values[0], (Integer) sensor.values[1], record.sourceTickTime - firstTime + baseTick);
            } else if ("OHR".equals(record.table) && record instanceof SensorRecord) {
                LocOverheadResultInfo overheadInfo = new LocOverheadResultInfo();
                SensorRecord sensor = (SensorRecord) record;
                // Overhead state and confidence must be Integers; the tick is rebased like the
                // sensor rows.
                overheadInfo.overheadState = (Integer) sensor.values[0];
                overheadInfo.confidence = (Integer) sensor.values[1];
                overheadInfo.tickTime = record.sourceTickTime - firstTime + baseTick;
                LocManager.setOverheadResultInfo(overheadInfo);
            } else if ("NMA".equals(record.table) && record instanceof NmeaRecord) {
                LocNemaInfo nemaInfo = new LocNemaInfo();
                // The local tick is sent as 0 and only the rebased tickTime carries timing.
                nemaInfo.localTickTime = 0L;
                nemaInfo.pNemaInfo = ((NmeaRecord) record).nmea;
                // NMEA ticks come from localTickTime and are anchored to startUtc (wall clock)
                // rather than baseTick, unlike the sensor records below.
                nemaInfo.tickTime = record.localTickTime - firstElapsed + startUtc;
                LocManager.setLocNemaInfo(nemaInfo);
            } else if ("GSV".equals(record.table) && record instanceof SatelliteViewRecord) {
                SatelliteViewRecord gsvRecord = (SatelliteViewRecord) record;
                int type = gsvRecord.sysType;
                int num = gsvRecord.satelliteNum;
                // Each column is text parsed into an int array by ValueParser; the satellite count
                // is passed as recorded, not derived from the arrays.
                int[] prn = ValueParser.parseIntArray(gsvRecord.prn);
                int[] elevation = ValueParser.parseIntArray(gsvRecord.elevation);
                int[] azimuth = ValueParser.parseIntArray(gsvRecord.azimuth);
                int[] snr = ValueParser.parseIntArray(gsvRecord.snr);
                LocGSVData gsvData = new LocGSVData();
                gsvData.nType = type;
                gsvData.nNum = num;
                gsvData.nRPN = prn;
                gsvData.nElevation = elevation;
                gsvData.nAzimuth = azimuth;
                gsvData.nSNR = snr;
                gsvData.ticktime = record.sourceTickTime - firstTime + baseTick;
                LocManager.setGSVData(gsvData);
            } else if ("SAT".equals(record.table) && record instanceof SatelliteRecord) {
                SatelliteRecord satelliteRecord = (SatelliteRecord) record;
                int[] svid = ValueParser.parseIntArray(satelliteRecord.svid);
                boolean[] usedInFix = ValueParser.parseBooleanArray(satelliteRecord.usedInFix);
                float[] snr = ValueParser.parseFloatArray(satelliteRecord.snr);
                float[] elevation = ValueParser.parseFloatArray(satelliteRecord.elevation);
                float[] azimuth = ValueParser.parseFloatArray(satelliteRecord.azimuth);
                int[] systemType = ValueParser.parseIntArray(satelliteRecord.systemType);
                boolean[] hasEphemeris = ValueParser.parseBooleanArray(satelliteRecord.hasEphemeris);
                boolean[] hasAlmanac = ValueParser.parseBooleanArray(satelliteRecord.hasAlmanac);
                boolean[] hasCarrierFrequency = ValueParser.parseBooleanArray(satelliteRecord.hasCarrierFrequencyHz);
                float[] carrierFrequency = ValueParser.parseFloatArray(satelliteRecord.carrierFrequencyHz);
                // A record with no satellite ids is skipped; the count given to LocSatellites
                // comes from svid, and the other arrays are attached as parsed, with no length
                // check against it.
                if (svid != null && svid.length > 0) {
                    LocSatellites satellites = new LocSatellites(record.sourceTickTime - firstTime + baseTick, svid.length);
                    satellites.svid = svid;
                    satellites.usedInFix = usedInFix;
                    satellites.snr = snr;
                    satellites.elevation = elevation;
                    satellites.azimuth = azimuth;
                    satellites.systemType = systemType;

                    satellites.hasEphemeris = hasEphemeris;
                    satellites.hasAlmanac = hasAlmanac;
                    satellites.hasCarrierFrequencyHz = hasCarrierFrequency;
                    satellites.carrierFrequencyHz = carrierFrequency;

                    LocManager.setSatellites(satellites);
                }
            } else if ("SH".equals(record.table) && record instanceof LocationGuarderRecord) {
                LocationGuarderRecord guarderRecord = (LocationGuarderRecord) record;
                // The guarder time is rebased onto startUtc, the wall clock, rather than baseTick.
                LocManager.sendLocationGuarder(guarderRecord.sourceTickTime - firstTime + startUtc, guarderRecord.type, guarderRecord.errorCode, guarderRecord.satelliteCode, guarderRecord.authorizationCode, guarderRecord.statusCode);
            } else if ("BLT".equals(record.table) && record instanceof BluetoothRecord) {
                LocBluetooth bluetooth = new LocBluetooth();
                bluetooth.tickTime = record.sourceTickTime - firstTime + baseTick;
                BluetoothRecord bluetoothRecord = (BluetoothRecord) record;
                // The list length follows the number of recorded devices, and one engine object is
                // built for each.
                bluetooth.bluetoothListCnt = bluetoothRecord.devices.size();
                bluetooth.bluetoothList = new LocBluetoothObj[bluetooth.bluetoothListCnt];

                for(int i = 0; i < bluetooth.bluetoothListCnt; ++i) {
                    BluetoothDeviceRecord device = bluetoothRecord.devices.get(i);
                    LocBluetoothObj bluetoothObj = new LocBluetoothObj();
                    // Each device's own tick time is shifted by the same offset into both UTC and
                    // tick time, so one device's two times stay consistent.
                    long offset = device.tickTime - firstTime;
                    bluetoothObj.utcTime = offset + startUtc;
                    bluetoothObj.tickTime = offset + baseTick;
                    bluetoothObj.name = device.name;
                    bluetoothObj.type = device.type;
                    bluetoothObj.id = device.id;
                    bluetoothObj.rssi = device.rssi;
                    bluetoothObj.isConnected = device.connected;
                    bluetoothObj.hasPair = device.paired;
                    bluetooth.bluetoothList[i] = bluetoothObj;
                }

                LocManager.setBluetooth(bluetooth);
            }
        }

        // onFinish is called whether the pass ran to the end or stopRequested cut it short.
        if (listener != null)
            listener.onFinish();
    }
}
