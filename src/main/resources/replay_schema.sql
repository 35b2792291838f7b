-- Tables of a recorded signal database, as ReplayDbManager.readAllRecords reads them.
-- Times are ms: source_ticktime is the sensor's or fix's own tick, local_ticktime the recorder's clock
-- (the replay is paced by it). Lists are comma-separated text, e.g. '1,2,3'. Positions are
-- "lon,lat" in integer micro-degrees. Speeds are km/h.
-- APR.hpa goes to the engine as it stands, and the engine takes pascals (the live feed scales the
-- sensor's hPa by 100), so a recording holds e.g. 101325.0 despite the column's name.
-- NPO.parking_info is a JSON array of lots: {"a": length, "b": width, "c": type (int), "d": status,
-- "e": (unread), "f": lot id, "g": [exits]}, each exit {"a": distance, "b": direction, "c": state, "d": exit id}.
-- A lot or exit's position is not recorded (0 on the engine's side).
CREATE TABLE GPS (local_ticktime INTEGER, source_ticktime INTEGER, utc_time INTEGER, source_type INTEGER,
  sub_source_type INTEGER, coor_sys INTEGER, raw_pos TEXT, azi REAL, spd REAL, alt REAL, acc REAL,
  pos_vertical_acc REAL, satellite_num INTEGER, is_precision_position INTEGER, spd_acc REAL, course_acc REAL,
  scene INTEGER, scene_confidence INTEGER, utc_ticktime INTEGER, iod INTEGER, iod_confidence INTEGER);
CREATE TABLE DIN (local_ticktime INTEGER, source_ticktime INTEGER, pos TEXT, floor INTEGER, poi TEXT);
CREATE TABLE NPO (local_ticktime INTEGER, source_ticktime INTEGER, parking_acc INTEGER, parking_num INTEGER,
  parking_info TEXT, indoor_poiid TEXT, indoor_floor INTEGER, semantic TEXT);
CREATE TABLE SGA (local_ticktime INTEGER, source_ticktime INTEGER, total_sat_num INTEGER,
  valid_sat_num_speed INTEGER, gps_speed_acc INTEGER, soft_gnss_type INTEGER);
CREATE TABLE GSV (local_ticktime INTEGER, source_ticktime INTEGER, satellite_num INTEGER, sys_type INTEGER,
  prn TEXT, elevation TEXT, azimuth TEXT, snr TEXT);
CREATE TABLE SAT (local_ticktime INTEGER, source_ticktime INTEGER, svid TEXT, usedInFix TEXT, snr TEXT,
  elevation TEXT, azimuth TEXT, systemType TEXT, hasEphemeris TEXT, hasAlmanac TEXT,
  hasCarrierFrequencyHz TEXT, carrierFrequencyHz TEXT);
CREATE TABLE NMA (local_ticktime INTEGER, source_ticktime INTEGER, nmea TEXT);
CREATE TABLE CPS (local_ticktime INTEGER, source_ticktime INTEGER, azi REAL);
CREATE TABLE APR (local_ticktime INTEGER, source_ticktime INTEGER, hpa REAL);
CREATE TABLE GYR (local_ticktime INTEGER, source_ticktime INTEGER, axis INTEGER, interval INTEGER,
  temperature REAL, gyro TEXT, origin_gyro TEXT);
CREATE TABLE A3D (local_ticktime INTEGER, source_ticktime INTEGER, axis INTEGER, interval INTEGER,
  acceleration TEXT, origin_acceleration TEXT);
CREATE TABLE MGC (local_ticktime INTEGER, source_ticktime INTEGER, axis INTEGER, interval INTEGER,
  magnetic TEXT, origin_magnetic TEXT);
CREATE TABLE ORT (local_ticktime INTEGER, source_ticktime INTEGER, axis INTEGER, interval INTEGER, orientation TEXT);
CREATE TABLE LIT (local_ticktime INTEGER, source_ticktime INTEGER, light_value INTEGER, interval INTEGER);
CREATE TABLE OHR (local_ticktime INTEGER, source_ticktime INTEGER, overhead_state INTEGER, confidence INTEGER);
CREATE TABLE SH (local_ticktime INTEGER, source_ticktime INTEGER, type INTEGER, error_code INTEGER,
  satellite_code INTEGER, authorization_code INTEGER, status_code INTEGER);
CREATE TABLE BLT (local_ticktime INTEGER, source_ticktime INTEGER, name TEXT, type TEXT, id TEXT, rssi TEXT,
  is_connected TEXT, has_pair TEXT, utc_time TEXT, tick_time TEXT);
CREATE TABLE GSI (local_ticktime INTEGER, source_ticktime INTEGER, axis INTEGER, interval INTEGER,
  game_rotation TEXT, originData TEXT);
