/*
 * Turns a recorded SQLite capture back into an in-memory list of ReplayRecord objects.
 * readAllRecords is the entry point. It first loads three auxiliary tables into the shared lists:
 * DIN into poiRecords, NPO into parkingRecords through readParkingRecords, and SGA into
 * satelliteRecords. It then walks the GPS table, building one location per row and attaching and
 * removing the first auxiliary record that matches it. After that it appends satellite, NMEA,
 * sensor and guarder rows table by table, and finishes with readBltRecords and readGsiRecords. The
 * db field must be assigned before any read, and the three lists hold state that only lasts for
 * one readAllRecords call.
 */
package com.amap.api.services.replay;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.util.CoordUtils;
import com.amap.location.type.location.Location;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ParkingExit;
import unnamed.ParkingInfo;
import unnamed.ParkingLot;

/**
 * Keeps an open database handle plus three work lists that readAllRecords fills before it reads
 * locations and empties as it matches rows to them. Because the lists are instance fields, two
 * reads running at once on the same object would share them.
 */
public final class ReplayDbManager {
   /**
    * Static slot for a shared instance. It is volatile, so a write made by one thread is seen by
    * others without extra locking.
    */
   public static volatile ReplayDbManager instance;
   /**
    * Must point at an open capture database before any read method is called. readAllRecords
    * checks it and throws when it is null. The other methods dereference it directly.
    */
   public SQLiteDatabase db;
   /**
    * Indoor rows from DIN, in local_ticktime order. A GPS row of an indoor sub type consumes the
    * first entry whose utcTickTime equals the location's UTC time, and that entry is removed so no
    * later location can reuse it.
    */
   public final ArrayList<IndoorPoiRecord> poiRecords = new ArrayList<>();
   /**
    * Parking and semantics rows from NPO, refilled by readParkingRecords. A network location
    * consumes the first entry whose tickTime falls in the same bucket of ten ticks as its own
    * source tick.
    */
   public final ArrayList<NetworkPoiRecord> parkingRecords = new ArrayList<>();
   /**
    * Satellite status rows from SGA. An agnss location consumes the first entry in its ten-tick
    * bucket and copies the satellite fields onto itself.
    */
   public final ArrayList<SatelliteStatusRecord> satelliteRecords = new ArrayList<>();

   /**
    * Appends one BluetoothRecord per BLT row to the caller's list, with one BluetoothDeviceRecord
    * per scanned device. Each column holds a serialized list, and ValueParser turns it into an
    * array. Any exception ends the read without a signal to the caller, and records already
    * appended stay in the list.
    */
   public final void readBltRecords(ArrayList<ReplayRecord> records) {
      // Ordering by local_ticktime keeps the appended Bluetooth records in capture order within
      // their group.
      String blt = String.format("select * from %s order by local_ticktime", "BLT");

      try {
         Cursor cursor = this.db.rawQuery(blt, null);
         if (cursor != null) {
            if (cursor.moveToFirst()) {
               do {
                  long localTickTime = cursor.getLong(cursor.getColumnIndexOrThrow("local_ticktime"));
                  long sourceTickTime = cursor.getLong(cursor.getColumnIndexOrThrow("source_ticktime"));
                  String names = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                  String types = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                  String ids = cursor.getString(cursor.getColumnIndexOrThrow("id"));
                  String rssis = cursor.getString(cursor.getColumnIndexOrThrow("rssi"));
                  String connectedFlags = cursor.getString(cursor.getColumnIndexOrThrow("is_connected"));
                  String pairFlags = cursor.getString(cursor.getColumnIndexOrThrow("has_pair"));
                  String utcTimes = cursor.getString(cursor.getColumnIndexOrThrow("utc_time"));
                  String tickTimes = cursor.getString(cursor.getColumnIndexOrThrow("tick_time"));
                  // The record carries both tick times. Its device list is filled below, and the
                  // record is added only if at least one device name was parsed.
                  BluetoothRecord bluetoothRecord = new BluetoothRecord(
                     sourceTickTime, localTickTime
                  );
                  // The columns are parallel lists: index i of every parsed array describes the
                  // same device. The name array decides how many devices are read, and the other
                  // arrays are indexed with the same i.
                  String[] nameArray = ValueParser.parseStringArray(names);
                  int[] typeArray = ValueParser.parseIntArray(types);
                  long[] idArray = ValueParser.parseLongArray(ids);
                  int[] rssiArray = ValueParser.parseIntArray(rssis);
                  boolean[] connectedArray = ValueParser.parseBooleanArray(connectedFlags);
                  boolean[] pairArray = ValueParser.parseBooleanArray(pairFlags);
                  long[] utcTimeArray = ValueParser.parseLongArray(utcTimes);
                  long[] tickTimeArray = ValueParser.parseLongArray(tickTimes);
                  // A row whose name list parses to null or to nothing produces no record at all,
                  // so empty scans leave no trace in the output.
                  if (nameArray != null && nameArray.length > 0) {
                     for (int i = 0; i < nameArray.length; ++i) {
                        BluetoothDeviceRecord item = new BluetoothDeviceRecord();
                        item.name = nameArray[i];
                        item.type = typeArray[i];
                        item.id = idArray[i];
                        item.rssi = rssiArray[i];
                        item.connected = connectedArray[i];
                        item.paired = pairArray[i];
                        long utcTime = utcTimeArray[i];
                        item.tickTime = tickTimeArray[i];
                        bluetoothRecord.devices.add(item);
                     }

                     // The record is added once per row, after its whole device list has been
                     // built.
                     records.add(bluetoothRecord);
                  }
               } while (cursor.moveToNext());
            }
            cursor.close();
         }
      } catch (Exception e) {
      }
   }

   /**
    * Returns location, satellite, NMEA, sensor, guarder and BLT records grouped table by table. Each
    * group is in local_ticktime order, but the whole list is not sorted across tables. DIN, NPO
    * and SGA rows are not returned on their own; they only enrich locations.
    */
   public final ArrayList<ReplayRecord> readAllRecords() {
      // Local copy used for the null check and for the DIN query. Later queries read the field
      // again.
      SQLiteDatabase db = this.db;
      if (db != null) {
         ArrayList<ReplayRecord> records = new ArrayList<>();
         // Clearing first stops DIN rows left over from an earlier call, ones that no location
         // consumed, from matching locations in this call.
         this.poiRecords.clear();
         // DIN must be loaded before the GPS loop because indoor locations look up their POI and
         // floor in poiRecords.
         String din = String.format("select * from %s order by local_ticktime", "DIN");
         Cursor cursor = db.rawQuery(din, null);
         if (cursor != null) {
            if (cursor.moveToFirst()) {
               do {
                  long localTickTime = cursor.getLong(cursor.getColumnIndexOrThrow("local_ticktime"));
                  long sourceTickTime = cursor.getLong(cursor.getColumnIndexOrThrow("source_ticktime"));
                  // positions are stored as integer micro-degrees: [longitude, latitude]
                  int[] position = ValueParser.parseIntArray(cursor.getString(cursor.getColumnIndexOrThrow("pos")));
                  double longitude;
                  double latitude;
                  // A missing or too-short position does not fail the row; it gives 0.0 for both
                  // coordinates. For example, [116397000, 39908000] becomes longitude 116.397 and
                  // latitude 39.908.
                  if (position != null && position.length >= 2) {
                     latitude = position[1] / 1E06;
                     longitude = position[0] / 1E06;
                  } else {
                     longitude = 0.0;
                     latitude = 0.0;
                  }

                  int floor = cursor.getInt(cursor.getColumnIndexOrThrow("floor"));
                  String poi = cursor.getString(cursor.getColumnIndexOrThrow("poi"));
                  IndoorPoiRecord indoorPoiRecord = new IndoorPoiRecord(sourceTickTime, localTickTime);
                  // The DIN source_ticktime is stored as utcTickTime because indoor matching
                  // compares it for exact equality with the GPS row's utc_ticktime, which is set
                  // on the location below.
                  indoorPoiRecord.utcTickTime = sourceTickTime;
                  indoorPoiRecord.gcjLat = latitude;
                  indoorPoiRecord.gcjLng = longitude;
                  indoorPoiRecord.floor = floor;
                  indoorPoiRecord.poiId = poi;
                  // Every DIN row is buffered, including rows with the 0.0 fallback position.
                  this.poiRecords.add(indoorPoiRecord);
               } while (cursor.moveToNext());
            }
            cursor.close();
         }

         // Refills parkingRecords from NPO before the GPS loop needs it.
         this.readParkingRecords();
         // Cleared for the same reason as poiRecords, so unmatched SGA rows from a previous call
         // cannot attach to new locations.
         this.satelliteRecords.clear();
         String sga = String.format("select * from %s order by local_ticktime", "SGA");
         Cursor sgaCursor = this.db.rawQuery(sga, null);
         if (sgaCursor != null) {
            if (sgaCursor.moveToFirst()) {
               do {
                  long localTickTime = sgaCursor.getLong(sgaCursor.getColumnIndexOrThrow("local_ticktime"));
                  long sourceTickTime = sgaCursor.getLong(sgaCursor.getColumnIndexOrThrow("source_ticktime"));
                  int totalSatNum = sgaCursor.getInt(sgaCursor.getColumnIndexOrThrow("total_sat_num"));
                  int validSatNumSpeed = sgaCursor.getInt(sgaCursor.getColumnIndexOrThrow("valid_sat_num_speed"));
                  // The column is read with getInt and then widened to double, so the confidence
                  // keeps only the integer part of whatever the column holds.
                  double gpsSpeedAcc = sgaCursor.getInt(sgaCursor.getColumnIndexOrThrow("gps_speed_acc"));
                  int softGnssType = sgaCursor.getInt(sgaCursor.getColumnIndexOrThrow("soft_gnss_type"));
                  SatelliteStatusRecord satelliteStatusRecord = new SatelliteStatusRecord(sourceTickTime, localTickTime);
                  // tickTime is the value the agnss match divides by ten. It must be the source
                  // tick, the same clock as the GPS row's source_ticktime.
                  satelliteStatusRecord.tickTime = sourceTickTime;
                  // The counts are narrowed to short. They keep their value only up to 32767;
                  // larger numbers wrap.
                  satelliteStatusRecord.satelliteCount = (short) totalSatNum;
                  satelliteStatusRecord.validSatelliteCount = (short) validSatNumSpeed;
                  satelliteStatusRecord.speedConfidence = gpsSpeedAcc;
                  satelliteStatusRecord.softGnssType = (short) softGnssType;
                  this.satelliteRecords.add(satelliteStatusRecord);
               } while (sgaCursor.moveToNext());
            }
            sgaCursor.close();
         }

         // Main pass: each GPS row becomes a LocationRecord, enriched from the buffered DIN, NPO
         // or SGA rows, and only rows with a recognised source type are added.
         String gps = String.format("select * from %s order by local_ticktime", "GPS");
         Cursor gpsCursor = this.db.rawQuery(gps, null);
         if (gpsCursor != null) {
            if (gpsCursor.moveToFirst()) {
               do {
                  long localTickTime = gpsCursor.getLong(gpsCursor.getColumnIndexOrThrow("local_ticktime"));
                  long sourceTickTime = gpsCursor.getLong(gpsCursor.getColumnIndexOrThrow("source_ticktime"));
                  long utcTime = gpsCursor.getLong(gpsCursor.getColumnIndexOrThrow("utc_time"));
                  int sourceType = gpsCursor.getInt(gpsCursor.getColumnIndexOrThrow("source_type"));
                  int subSourceType = gpsCursor.getInt(gpsCursor.getColumnIndexOrThrow("sub_source_type"));
                  int coordSystem = gpsCursor.getInt(gpsCursor.getColumnIndexOrThrow("coor_sys"));
                  String rawPos = gpsCursor.getString(gpsCursor.getColumnIndexOrThrow("raw_pos"));
                  // raw_pos is indexed without a check, so it must parse to at least two integers.
                  // Otherwise the exception leaves readAllRecords, because this loop has no catch.
                  int[] rawPosition = ValueParser.parseIntArray(rawPos);
                  double latitude = rawPosition[1] / 1E06;
                  double longitude = rawPosition[0] / 1E06;
                  float bearing = gpsCursor.getFloat(gpsCursor.getColumnIndexOrThrow("azi"));
                  float speed = gpsCursor.getFloat(gpsCursor.getColumnIndexOrThrow("spd"));
                  double altitude = gpsCursor.getDouble(gpsCursor.getColumnIndexOrThrow("alt"));
                  float accuracy = gpsCursor.getFloat(gpsCursor.getColumnIndexOrThrow("acc"));
                  float verticalAccuracy = gpsCursor.getFloat(gpsCursor.getColumnIndexOrThrow("pos_vertical_acc"));
                  int satelliteNum = gpsCursor.getInt(gpsCursor.getColumnIndexOrThrow("satellite_num"));
                  int isPrecisionPosition = gpsCursor.getInt(gpsCursor.getColumnIndexOrThrow("is_precision_position"));
                  float speedAccuracy = gpsCursor.getFloat(gpsCursor.getColumnIndexOrThrow("spd_acc"));
                  float courseAccuracy = gpsCursor.getFloat(gpsCursor.getColumnIndexOrThrow("course_acc"));
                  int scene = gpsCursor.getInt(gpsCursor.getColumnIndexOrThrow("scene"));
                  int sceneConfidence = gpsCursor.getInt(gpsCursor.getColumnIndexOrThrow("scene_confidence"));
                  long utcTickTime = gpsCursor.getLong(gpsCursor.getColumnIndexOrThrow("utc_ticktime"));
                  int iod = gpsCursor.getInt(gpsCursor.getColumnIndexOrThrow("iod"));
                  int iodConfidence = gpsCursor.getInt(gpsCursor.getColumnIndexOrThrow("iod_confidence"));
                  LocationRecord locationRecord = new LocationRecord(sourceTickTime, localTickTime);
                  // location stays null only for an unrecognised source type, and such a row is
                  // dropped at the null check below.
                  locationRecord.location = null;
                  // Source type mapping: 0, 14 and 15 give "gps". Type 1 gives "network", or
                  // "indoor" when the sub type is -8, -6, -9, -10 or 50. Type 2 gives "agnss". For
                  // example, source 1 with sub type -9 becomes indoor, and source 1 with sub type
                  // 3 becomes network.
                  if (sourceType != 0) {
                     if (sourceType == 1) {
                        if (subSourceType != -8
                           && subSourceType != -6
                           && subSourceType != -9
                           && subSourceType != -10
                           && subSourceType != 50) {
                           locationRecord.location =
                              new AmapLocation("network", sourceType, subSourceType);
                        } else {
                           locationRecord.location =
                              new AmapLocation("indoor", sourceType, subSourceType);
                        }
                     } else if (sourceType == 2) {
                        locationRecord.location = new AmapLocation("agnss", sourceType, subSourceType);
                     } else if (sourceType != 14 && sourceType != 15) {
                        // Unknown types are only logged. No location is made, so the row does not
                        // appear in the output.
                        String message = StringUtil.concat("unknow source_type:", sourceType);
                        ALLog.w("ReplayDBManager", message);
                        LogUtil.init();
                     } else {
                        locationRecord.location = new AmapLocation("gps", sourceType, subSourceType);
                     }
                  } else {
                     locationRecord.location = new AmapLocation("gps", sourceType, subSourceType);
                  }

                  Location location = locationRecord.location;
                  if (location != null) {
                     // The source tick is multiplied by 1,000,000 before it is stored; a tick of
                     // 1234 becomes 1,234,000,000. The long product overflows only for ticks above
                     // about 9.2e12.
                     location.setLocationTickTime(
                        sourceTickTime * 1000000L
                     );
                     // The UTC time comes from utc_ticktime, and the indoor match compares DIN
                     // rows against this value, so both must use the same clock.
                     locationRecord.location.setLocationUtcTime(utcTickTime);
                     // Dim is cleared only when is_precision_position is exactly 1; 0, 2 or any
                     // other value marks the fix as dim.
                     locationRecord.location.setDim(isPrecisionPosition != 1);
                     // coor_sys 1 marks coordinates stored in GCJ-02. They are converted to WGS-84
                     // through one-element out arrays, and the original pair is kept as gcjlat and
                     // gcjlng with hasgcj set. Any other value is used unchanged.
                     if (coordSystem == 1) {
                        double[] convertedLatitude = new double[1];
                        double[] convertedLongitude = new double[1];
                        CoordUtils.gcj02ToWgs84(latitude, longitude, convertedLatitude, convertedLongitude);
                        double wgsLatitude = convertedLatitude[0];
                        double wgsLongitude = convertedLongitude[0];
                        locationRecord.location.setLatitude(wgsLatitude);
                        locationRecord.location.setLongitude(wgsLongitude);
                        locationRecord.location.putOptAttr("hasgcj", Boolean.TRUE);
                        locationRecord.location.putOptAttr("gcjlat", latitude);
                        locationRecord.location.putOptAttr("gcjlng", longitude);
                     } else {
                        locationRecord.location.setLatitude(latitude);
                        locationRecord.location.setLongitude(longitude);
                     }

                     locationRecord.location.setBearing(bearing);
                     // Speed and speed accuracy are divided by 3.6 to turn km/h into m/s; a stored
                     // 36 becomes 10.
                     locationRecord.location.setSpeed(speed / 3.6F);
                     locationRecord.location.setSpeedAccuracyMetersPerSecond(speedAccuracy / 3.6F);
                     locationRecord.location.setAltitude(altitude);
                     locationRecord.location.setAccuracy(accuracy);
                     locationRecord.location.setVerticalAccuracyMeters(verticalAccuracy);
                     // The satellite count from the GPS row is only a default. For agnss locations
                     // a matched SGA row overwrites this key below.
                     locationRecord.location.putOptAttr("satelliteCount", satelliteNum);
                     locationRecord.location.setBearingAccuracyDegrees(courseAccuracy);
                     locationRecord.location.putOptAttr("scence", scene);
                     locationRecord.location.putOptAttr("confidence", sceneConfidence);
                     locationRecord.location.setIod(iod);
                     locationRecord.location.setIodConfidence(iodConfidence);
                     // attach the first matching auxiliary record, if any, and consume it
                     matching:
                     {
                        // The branches follow the same type split as the construction above:
                        // network sub types search parking rows, indoor sub types search DIN rows,
                        // and agnss searches SGA rows. The gps types 0, 14 and 15 get no auxiliary
                        // data.
                        if (sourceType == 1) {
                           if (subSourceType != -8
                              && subSourceType != -6
                              && subSourceType != -9
                              && subSourceType != -10
                              && subSourceType != 50) {
                              // The search takes the first parking row in list order whose tick,
                              // divided by ten, equals this row's source tick divided by ten.
                              // Ticks 1234 and 1239 both give 123 and match, while 1239 and 1240
                              // give 123 and 124 and do not.
                              Iterator<NetworkPoiRecord> iterator = this.parkingRecords.iterator();
                              NetworkPoiRecord parkingRecord;

                              do {
                                 if (!iterator.hasNext()) {
                                    // With no match, control jumps past the labelled block and the
                                    // location is still added, just without parking data.
                                    break matching;
                                 }

                                 parkingRecord = iterator.next();
                              } while (parkingRecord.tickTime / 10L
                                 != sourceTickTime / 10L);

                              byte[] parkInfo = parkingRecord.parkInfo;
                              // parkInfo is null when the NPO parking JSON was empty, malformed or
                              // held no lots, so the attribute is only set for rows that parsed
                              // into at least one lot.
                              if (parkInfo != null) {
                                 locationRecord.location.putOptAttr("parkInfo", parkInfo);
                              }

                              // Semantics are attached only when non-empty. An empty string would
                              // otherwise replace whatever the location already carries.
                              if (!TextUtils.isEmpty(parkingRecord.semantics)) {
                                 locationRecord.location.setSemantics(
                                    parkingRecord.semantics
                                 );
                              }

                              // The matched row is removed so that a later location in the same
                              // ten-tick bucket matches the next row rather than this one.
                              this.parkingRecords.remove(parkingRecord);
                           } else {
                              // Indoor matching is exact: the DIN row's utcTickTime must equal the
                              // location's UTC time, with no bucketing.
                              Iterator<IndoorPoiRecord> iterator = this.poiRecords.iterator();
                              IndoorPoiRecord indoorPoiRecord;

                              do {
                                 if (!iterator.hasNext()) {
                                    break matching;
                                 }

                                 indoorPoiRecord = iterator.next();
                              } while (indoorPoiRecord.utcTickTime
                                 != locationRecord.location.getLocationUtcTime());

                              locationRecord.location.setPoiid(
                                 indoorPoiRecord.poiId
                              );
                              locationRecord.location.setFloor(indoorPoiRecord.floor);
                              // These keys overwrite any gcjlat and gcjlng written by the coor_sys
                              // branch, so an indoor match replaces the converted position's GCJ
                              // pair with the DIN position.
                              locationRecord.location.putOptAttr("hasgcj", Boolean.TRUE);
                              locationRecord.location.putOptAttr("gcjlat", indoorPoiRecord.gcjLat);
                              locationRecord.location.putOptAttr("gcjlng", indoorPoiRecord.gcjLng);
                              // Consumed DIN rows are removed so that each one attaches to at most
                              // one location.
                              this.poiRecords.remove(indoorPoiRecord);
                           }
                        } else if (sourceType == 2) {
                           // Same ten-tick bucket rule as parking matching, applied to the SGA
                           // buffer.
                           Iterator<SatelliteStatusRecord> iterator = this.satelliteRecords.iterator();
                           SatelliteStatusRecord satelliteStatusRecord;

                           do {
                              if (!iterator.hasNext()) {
                                 break matching;
                              }

                              satelliteStatusRecord = iterator.next();
                           } while (
                              satelliteStatusRecord.tickTime / 10L
                                 != sourceTickTime / 10L
                           );

                           // This replaces the satellite count put from the GPS row earlier, so
                           // SGA takes precedence for agnss fixes.
                           locationRecord.location.putOptAttr("satelliteCount", satelliteStatusRecord.satelliteCount);
                           locationRecord.location.putOptAttr("satunms", satelliteStatusRecord.validSatelliteCount);
                           locationRecord.location.putOptAttr("chipSpeedConfidence", satelliteStatusRecord.speedConfidence);
                           locationRecord.location.putOptAttr("softGnssType", satelliteStatusRecord.softGnssType);
                           // Removing the SGA row keeps each one tied to a single location.
                           this.satelliteRecords.remove(satelliteStatusRecord);
                        }
                     }

                     // Reached only when location is non-null, whether or not a match was found.
                     records.add(locationRecord);
                  }
               } while (gpsCursor.moveToNext());
            }
            gpsCursor.close();
         }

         // GSV rows are copied through as raw strings. The prn, elevation, azimuth and snr lists
         // are not parsed here.
         String gsv = String.format("select * from %s order by local_ticktime", "GSV");
         Cursor gsvCursor = this.db.rawQuery(gsv, null);
         if (gsvCursor != null) {
            if (gsvCursor.moveToFirst()) {
               do {
                  long localTickTime = gsvCursor.getLong(gsvCursor.getColumnIndexOrThrow("local_ticktime"));
                  long sourceTickTime = gsvCursor.getLong(gsvCursor.getColumnIndexOrThrow("source_ticktime"));
                  int satelliteNum = gsvCursor.getInt(gsvCursor.getColumnIndexOrThrow("satellite_num"));
                  int sysType = gsvCursor.getInt(gsvCursor.getColumnIndexOrThrow("sys_type"));
                  String prn = gsvCursor.getString(gsvCursor.getColumnIndexOrThrow("prn"));
                  String elevation = gsvCursor.getString(gsvCursor.getColumnIndexOrThrow("elevation"));
                  String azimuth = gsvCursor.getString(gsvCursor.getColumnIndexOrThrow("azimuth"));
                  String snr = gsvCursor.getString(gsvCursor.getColumnIndexOrThrow("snr"));
                  SatelliteViewRecord satelliteViewRecord = new SatelliteViewRecord(sourceTickTime, localTickTime);
                  satelliteViewRecord.satelliteNum = satelliteNum;
                  satelliteViewRecord.sysType = sysType;
                  satelliteViewRecord.prn = prn;
                  satelliteViewRecord.elevation = elevation;
                  satelliteViewRecord.azimuth = azimuth;
                  satelliteViewRecord.snr = snr;
                  records.add(satelliteViewRecord);
               } while (gsvCursor.moveToNext());
            }
            gsvCursor.close();
         }

         // SAT fields, including the flag columns, stay as unparsed strings for the consumer to
         // split.
         String sat = String.format("select * from %s order by local_ticktime", "SAT");
         Cursor satCursor = this.db.rawQuery(sat, null);
         if (satCursor != null) {
            if (satCursor.moveToFirst()) {
               do {
                  long localTickTime = satCursor.getLong(satCursor.getColumnIndexOrThrow("local_ticktime"));
                  long sourceTickTime = satCursor.getLong(satCursor.getColumnIndexOrThrow("source_ticktime"));
                  String svid = satCursor.getString(satCursor.getColumnIndexOrThrow("svid"));
                  String usedInFix = satCursor.getString(satCursor.getColumnIndexOrThrow("usedInFix"));
                  String snr = satCursor.getString(satCursor.getColumnIndexOrThrow("snr"));
                  String elevation = satCursor.getString(satCursor.getColumnIndexOrThrow("elevation"));
                  String azimuth = satCursor.getString(satCursor.getColumnIndexOrThrow("azimuth"));
                  String systemType = satCursor.getString(satCursor.getColumnIndexOrThrow("systemType"));
                  String hasEphemeris = satCursor.getString(satCursor.getColumnIndexOrThrow("hasEphemeris"));
                  String hasAlmanac = satCursor.getString(satCursor.getColumnIndexOrThrow("hasAlmanac"));
                  String hasCarrierFrequencyHz = satCursor.getString(satCursor.getColumnIndexOrThrow("hasCarrierFrequencyHz"));
                  String carrierFrequencyHz = satCursor.getString(satCursor.getColumnIndexOrThrow("carrierFrequencyHz"));
                  SatelliteRecord satelliteRecord = new SatelliteRecord(sourceTickTime, localTickTime);
                  satelliteRecord.svid = svid;
                  satelliteRecord.usedInFix = usedInFix;
                  satelliteRecord.snr = snr;
                  satelliteRecord.elevation = elevation;
                  satelliteRecord.azimuth = azimuth;
                  satelliteRecord.systemType = systemType;
                  satelliteRecord.hasEphemeris = hasEphemeris;
                  satelliteRecord.hasAlmanac = hasAlmanac;
                  satelliteRecord.hasCarrierFrequencyHz = hasCarrierFrequencyHz;
                  satelliteRecord.carrierFrequencyHz = carrierFrequencyHz;
                  records.add(satelliteRecord);
               } while (satCursor.moveToNext());
            }
            satCursor.close();
         }

         // Each NMA row carries one stored NMEA string, passed on unchanged.
         String nma = String.format("select * from %s order by local_ticktime", "NMA");
         Cursor nmaCursor = this.db.rawQuery(nma, null);
         if (nmaCursor != null) {
            if (nmaCursor.moveToFirst()) {
               do {
                  long localTickTime = nmaCursor.getLong(nmaCursor.getColumnIndexOrThrow("local_ticktime"));
                  long sourceTickTime = nmaCursor.getLong(nmaCursor.getColumnIndexOrThrow("source_ticktime"));
                  String nmea = nmaCursor.getString(nmaCursor.getColumnIndexOrThrow("nmea"));
                  NmeaRecord nmeaRecord = new NmeaRecord(sourceTickTime, localTickTime);
                  nmeaRecord.nmea = nmea;
                  records.add(nmeaRecord);
               } while (nmaCursor.moveToNext());
            }
            nmaCursor.close();
         }

         // Compass rows fill only values[0] with the azimuth.
         String cps = String.format("select * from %s order by local_ticktime", "CPS");
         Cursor cpsCursor = this.db.rawQuery(cps, null);
         if (cpsCursor != null) {
            if (cpsCursor.moveToFirst()) {
               do {
                  long localTickTime = cpsCursor.getLong(cpsCursor.getColumnIndexOrThrow("local_ticktime"));
                  long sourceTickTime = cpsCursor.getLong(cpsCursor.getColumnIndexOrThrow("source_ticktime"));
                  double azimuth = cpsCursor.getDouble(cpsCursor.getColumnIndexOrThrow("azi"));
                  SensorRecord sensorRecord = new SensorRecord(sourceTickTime, localTickTime, "CPS");
                  sensorRecord.values[0] = azimuth;
                  records.add(sensorRecord);
               } while (cpsCursor.moveToNext());
            }
            cpsCursor.close();
         }

         // Pressure rows fill only values[0] with the hpa column.
         String apr = String.format("select * from %s order by local_ticktime", "APR");
         Cursor aprCursor = this.db.rawQuery(apr, null);
         if (aprCursor != null) {
            if (aprCursor.moveToFirst()) {
               do {
                  long localTickTime = aprCursor.getLong(aprCursor.getColumnIndexOrThrow("local_ticktime"));
                  long sourceTickTime = aprCursor.getLong(aprCursor.getColumnIndexOrThrow("source_ticktime"));
                  double pressure = aprCursor.getDouble(aprCursor.getColumnIndexOrThrow("hpa"));
                  SensorRecord sensorRecord = new SensorRecord(sourceTickTime, localTickTime, "APR");
                  sensorRecord.values[0] = pressure;
                  records.add(sensorRecord);
               } while (aprCursor.moveToNext());
            }
            aprCursor.close();
         }

         // GYR layout in values: [0] axis, [1] interval, [2] temperature, [3..5] gyro, [6..8]
         // origin_gyro. A slot is written only when its source array parsed to at least three
         // entries.
         String gyr =
            String.format("select * from %s order by local_ticktime", "GYR");
         Cursor gyrCursor = this.db.rawQuery(gyr, null);
         if (gyrCursor != null) {
            if (gyrCursor.moveToFirst()) {
               do {
                  long localTickTime = gyrCursor.getLong(gyrCursor.getColumnIndexOrThrow("local_ticktime"));
                  long sourceTickTime = gyrCursor.getLong(gyrCursor.getColumnIndexOrThrow("source_ticktime"));
                  int axis = gyrCursor.getInt(gyrCursor.getColumnIndexOrThrow("axis"));
                  int interval = gyrCursor.getInt(gyrCursor.getColumnIndexOrThrow("interval"));
                  float temperature = gyrCursor.getFloat(gyrCursor.getColumnIndexOrThrow("temperature"));
                  String gyro = gyrCursor.getString(gyrCursor.getColumnIndexOrThrow("gyro"));
                  String originGyro = gyrCursor.getString(gyrCursor.getColumnIndexOrThrow("origin_gyro"));
                  SensorRecord sensorRecord = new SensorRecord(sourceTickTime, localTickTime, "GYR");
                  sensorRecord.values[0] = axis;
                  sensorRecord.values[1] = interval;
                  sensorRecord.values[2] = temperature;
                  double[] doubleArray = ValueParser.parseDoubleArray(gyro);
                  if (doubleArray != null && doubleArray.length >= 3) {
                     // Each component is narrowed to float before it is stored, so it keeps only
                     // float precision.
                     sensorRecord.values[3] = (float) doubleArray[0];
                     sensorRecord.values[4] = (float) doubleArray[1];
                     sensorRecord.values[5] = (float) doubleArray[2];
                  }

                  double[] originArray = ValueParser.parseDoubleArray(originGyro);
                  if (originArray != null && originArray.length >= 3) {
                     sensorRecord.values[6] = (float) originArray[0];
                     sensorRecord.values[7] = (float) originArray[1];
                     sensorRecord.values[8] = (float) originArray[2];
                  }

                  records.add(sensorRecord);
               } while (gyrCursor.moveToNext());
            }
            gyrCursor.close();
         }

         // A3D layout in values: [0] axis, [1] interval, [2..4] acceleration, [5..7]
         // origin_acceleration. The origin triple is parsed with parseFloatArray rather than
         // parseDoubleArray.
         String a3d = String.format("select * from %s order by local_ticktime", "A3D");
         Cursor a3dCursor = this.db.rawQuery(a3d, null);
         if (a3dCursor != null) {
            if (a3dCursor.moveToFirst()) {
               do {
                  long localTickTime = a3dCursor.getLong(a3dCursor.getColumnIndexOrThrow("local_ticktime"));
                  long sourceTickTime = a3dCursor.getLong(a3dCursor.getColumnIndexOrThrow("source_ticktime"));
                  int axis = a3dCursor.getInt(a3dCursor.getColumnIndexOrThrow("axis"));
                  int interval = a3dCursor.getInt(a3dCursor.getColumnIndexOrThrow("interval"));
                  String acceleration = a3dCursor.getString(a3dCursor.getColumnIndexOrThrow("acceleration"));
                  String origin = a3dCursor.getString(a3dCursor.getColumnIndexOrThrow("origin_acceleration"));
                  SensorRecord sensorRecord = new SensorRecord(sourceTickTime, localTickTime, "A3D");
                  sensorRecord.values[0] = axis;
                  sensorRecord.values[1] = interval;
                  double[] doubleArray = ValueParser.parseDoubleArray(acceleration);
                  if (doubleArray != null && doubleArray.length >= 3) {
                     sensorRecord.values[2] = (float) doubleArray[0];
                     sensorRecord.values[3] = (float) doubleArray[1];
                     sensorRecord.values[4] = (float) doubleArray[2];
                  }

                  float[] floatArray = ValueParser.parseFloatArray(origin);
                  if (floatArray != null && floatArray.length >= 3) {
                     sensorRecord.values[5] = floatArray[0];
                     sensorRecord.values[6] = floatArray[1];
                     sensorRecord.values[7] = floatArray[2];
                  }

                  records.add(sensorRecord);
               } while (a3dCursor.moveToNext());
            }
            a3dCursor.close();
         }

         // MGC layout matches A3D: [0] axis, [1] interval, [2..4] magnetic, [5..7]
         // origin_magnetic.
         String mgc = String.format("select * from %s order by local_ticktime", "MGC");
         Cursor mgcCursor = this.db.rawQuery(mgc, null);
         if (mgcCursor != null) {
            if (mgcCursor.moveToFirst()) {
               do {
                  long localTickTime = mgcCursor.getLong(mgcCursor.getColumnIndexOrThrow("local_ticktime"));
                  long sourceTickTime = mgcCursor.getLong(mgcCursor.getColumnIndexOrThrow("source_ticktime"));
                  int axis = mgcCursor.getInt(mgcCursor.getColumnIndexOrThrow("axis"));
                  int interval = mgcCursor.getInt(mgcCursor.getColumnIndexOrThrow("interval"));
                  String magnetic = mgcCursor.getString(mgcCursor.getColumnIndexOrThrow("magnetic"));

                  // getColumnIndexOrThrow throws IllegalArgumentException when the column is
                  // absent. The catch logs it and substitutes an empty string, so captures without
                  // origin_magnetic still load.
                  String originMagnetic;
                  try {
                     originMagnetic = mgcCursor.getString(
                        mgcCursor.getColumnIndexOrThrow("origin_magnetic")
                     );
                  } catch (Exception e) {
                     ALLog.e("parseMGCSensor", e);
                     LogUtil.init();
                     originMagnetic = "";
                  }

                  SensorRecord sensorRecord = new SensorRecord(sourceTickTime, localTickTime, "MGC");
                  sensorRecord.values[0] = axis;
                  sensorRecord.values[1] = interval;
                  double[] doubleArray = ValueParser.parseDoubleArray(magnetic);
                  // The origin triple is parsed only when the magnetic column parsed to a non-null
                  // array; a null magnetic value leaves slots 2 to 7 untouched.
                  if (doubleArray != null) {
                     if (doubleArray.length >= 3) {
                        sensorRecord.values[2] = (float) doubleArray[0];
                        sensorRecord.values[3] = (float) doubleArray[1];
                        sensorRecord.values[4] = (float) doubleArray[2];
                     }

                     float[] floatArray = ValueParser.parseFloatArray(originMagnetic);
                     if (floatArray != null && floatArray.length >= 3) {
                        sensorRecord.values[5] = floatArray[0];
                        sensorRecord.values[6] = floatArray[1];
                        sensorRecord.values[7] = floatArray[2];
                     }
                  }

                  records.add(sensorRecord);
               } while (mgcCursor.moveToNext());
            }
            mgcCursor.close();
         }

         // ORT layout: [0] axis, [1] interval, [2..4] orientation.
         String ort = String.format("select * from %s order by local_ticktime", "ORT");
         Cursor ortCursor = this.db.rawQuery(ort, null);
         if (ortCursor != null) {
            if (ortCursor.moveToFirst()) {
               do {
                  long localTickTime = ortCursor.getLong(ortCursor.getColumnIndexOrThrow("local_ticktime"));
                  long sourceTickTime = ortCursor.getLong(ortCursor.getColumnIndexOrThrow("source_ticktime"));
                  int axis = ortCursor.getInt(ortCursor.getColumnIndexOrThrow("axis"));
                  int interval = ortCursor.getInt(ortCursor.getColumnIndexOrThrow("interval"));
                  String orientation = ortCursor.getString(ortCursor.getColumnIndexOrThrow("orientation"));
                  SensorRecord sensorRecord = new SensorRecord(sourceTickTime, localTickTime, "ORT");
                  sensorRecord.values[0] = axis;
                  sensorRecord.values[1] = interval;
                  double[] doubleArray = ValueParser.parseDoubleArray(orientation);
                  if (doubleArray != null && doubleArray.length >= 3) {
                     sensorRecord.values[2] = (float) doubleArray[0];
                     sensorRecord.values[3] = (float) doubleArray[1];
                     sensorRecord.values[4] = (float) doubleArray[2];
                  }

                  records.add(sensorRecord);
               } while (ortCursor.moveToNext());
            }
            ortCursor.close();
         }

         // LIT layout: [0] light_value, [1] interval.
         String lit = String.format("select * from %s order by local_ticktime", "LIT");
         Cursor litCursor = this.db.rawQuery(lit, null);
         if (litCursor != null) {
            if (litCursor.moveToFirst()) {
               do {
                  long localTickTime = litCursor.getLong(litCursor.getColumnIndexOrThrow("local_ticktime"));
                  long sourceTickTime = litCursor.getLong(litCursor.getColumnIndexOrThrow("source_ticktime"));
                  int lightValue = litCursor.getInt(litCursor.getColumnIndexOrThrow("light_value"));
                  int interval = litCursor.getInt(litCursor.getColumnIndexOrThrow("interval"));
                  SensorRecord sensorRecord = new SensorRecord(sourceTickTime, localTickTime, "LIT");
                  sensorRecord.values[0] = lightValue;
                  sensorRecord.values[1] = interval;
                  records.add(sensorRecord);
               } while (litCursor.moveToNext());
            }
            litCursor.close();
         }

         // OHR layout: [0] overhead_state, [1] confidence.
         String ohr = String.format("select * from %s order by local_ticktime", "OHR");
         Cursor ohrCursor = this.db.rawQuery(ohr, null);
         if (ohrCursor != null) {
            if (ohrCursor.moveToFirst()) {
               do {
                  long localTickTime = ohrCursor.getLong(ohrCursor.getColumnIndexOrThrow("local_ticktime"));
                  long sourceTickTime = ohrCursor.getLong(ohrCursor.getColumnIndexOrThrow("source_ticktime"));
                  int overheadState = ohrCursor.getInt(ohrCursor.getColumnIndexOrThrow("overhead_state"));
                  int confidence = ohrCursor.getInt(ohrCursor.getColumnIndexOrThrow("confidence"));
                  SensorRecord sensorRecord = new SensorRecord(sourceTickTime, localTickTime, "OHR");
                  sensorRecord.values[0] = overheadState;
                  sensorRecord.values[1] = confidence;
                  records.add(sensorRecord);
               } while (ohrCursor.moveToNext());
            }
            ohrCursor.close();
         }

         // SH reading has its own catch-all. A missing table or column, which makes rawQuery or
         // getColumnIndexOrThrow throw, ends this table only; rows already added stay, and the BLT
         // and GSI reads still run.
         try {
            String sh = String.format("select * from %s order by local_ticktime", "SH");
            Cursor shCursor = this.db.rawQuery(sh, null);
            if (shCursor != null && shCursor.moveToFirst()) {
               do {
                  long localTickTime = shCursor.getLong(shCursor.getColumnIndexOrThrow("local_ticktime"));
                  long sourceTickTime = shCursor.getLong(shCursor.getColumnIndexOrThrow("source_ticktime"));
                  int type = shCursor.getInt(shCursor.getColumnIndexOrThrow("type"));
                  int errorCode = shCursor.getInt(shCursor.getColumnIndexOrThrow("error_code"));
                  int satelliteCode = shCursor.getInt(
                     shCursor.getColumnIndexOrThrow("satellite_code")
                  );
                  int authorizationCode = shCursor.getInt(
                     shCursor.getColumnIndexOrThrow("authorization_code")
                  );
                  int statusCode = shCursor.getInt(shCursor.getColumnIndexOrThrow("status_code"));
                  LocationGuarderRecord guarderRecord = new LocationGuarderRecord(sourceTickTime, localTickTime);
                  guarderRecord.type = type;
                  guarderRecord.errorCode = errorCode;
                  guarderRecord.satelliteCode = satelliteCode;
                  guarderRecord.authorizationCode = authorizationCode;
                  guarderRecord.statusCode = statusCode;
                  records.add(guarderRecord);
               } while (shCursor.moveToNext());
            }
            if (shCursor != null) {
               shCursor.close();
            }
         } catch (Exception e) {
         }

         // BLT and GSI are appended last, each behind its own catch-all, so a failure in either
         // cannot stop the list from being returned.
         this.readBltRecords(records);
         this.readGsiRecords(records);
         return records;
      } else {
         // Thrown before any table is touched, so the shared lists keep whatever an earlier call
         // left in them.
         throw new RuntimeException("ReplayDBManager not init");
      }
   }

   /**
    * Rebuilds parkingRecords from NPO with one NetworkPoiRecord per row, whether or not its
    * parking JSON parses. A parsed lot list is turned into a ParkingInfo bean and stored as UTF-8
    * fastjson bytes in parkInfo.
    */
   public final void readParkingRecords() {
      parkingRecords.clear();
      String npo =
         String.format("select * from %s order by local_ticktime", "NPO");
      Cursor cursor =
         this.db.rawQuery(npo, null);
      if (cursor != null) {
         if (cursor.moveToFirst()) {
            do {
               long localTickTime = cursor.getLong(cursor.getColumnIndexOrThrow("local_ticktime"));
               long sourceTickTime = cursor.getLong(cursor.getColumnIndexOrThrow("source_ticktime"));
               int parkingAcc = cursor.getInt(cursor.getColumnIndexOrThrow("parking_acc"));
               int parkingNum = cursor.getInt(cursor.getColumnIndexOrThrow("parking_num"));
               String parkingInfo = cursor.getString(cursor.getColumnIndexOrThrow("parking_info"));
               String indoorPoiId = cursor.getString(cursor.getColumnIndexOrThrow("indoor_poiid"));
               int indoorFloor = cursor.getInt(cursor.getColumnIndexOrThrow("indoor_floor"));
               String semantic = cursor.getString(cursor.getColumnIndexOrThrow("semantic"));
               NetworkPoiRecord parkingRecord = new NetworkPoiRecord(sourceTickTime, localTickTime);
               // tickTime holds the source tick that the GPS loop divides by ten when it looks for
               // a match.
               parkingRecord.tickTime = sourceTickTime;
               // An empty or null parking_info skips parsing; the record keeps a null parkInfo but
               // still carries its semantics.
               if (!TextUtils.isEmpty(parkingInfo)) {
                  // malformed parking info leaves the record without parkInfo
                  try {
                     ParkingInfo parkingInfoBean = new ParkingInfo();
                     parkingInfoBean.setParkingAcc(parkingAcc);
                     ArrayList<ParkingLot> lots = new ArrayList<>();
                     JSONArray lotArray = new JSONArray(parkingInfo);
                     // A valid but empty JSON array also leaves parkInfo null, since the bean is
                     // serialized only inside this branch.
                     if (lotArray.length() > 0) {
                        for (int lotIndex = 0; lotIndex < lotArray.length(); ++lotIndex) {
                           // Lot keys: a is length, b width, c type, d status, f id and g the exit
                           // list. A missing numeric key reads as 0 and a missing id as an empty
                           // string.
                           JSONObject lotObject = lotArray.optJSONObject(lotIndex);
                           int lotLength = lotObject.optInt("a");
                           int lotWidth = lotObject.optInt("b");
                           int lotType = lotObject.optInt("c");
                           int lotStatus = lotObject.optInt("d");
                           lotObject.optInt("e");
                           String lotId = lotObject.optString("f");
                           JSONArray exitArray = lotObject.optJSONArray("g");
                           ArrayList<ParkingExit> exits = new ArrayList<>();
                           if (exitArray != null && exitArray.length() > 0) {
                              for (int exitIndex = 0; exitIndex < exitArray.length(); ++exitIndex) {
                                 // Exit keys: a is distance, b direction, c state and d id.
                                 JSONObject exitObject = exitArray.optJSONObject(exitIndex);
                                 int distance = exitObject.optInt("a");
                                 int direction = exitObject.optInt("b");
                                 int state = exitObject.optInt("c");
                                 String exitId = exitObject.optString("d");
                                 ParkingExit parkingExit = new ParkingExit();
                                 parkingExit.setId(exitId);
                                 parkingExit.setDirection(direction);
                                 parkingExit.setDistance(distance);
                                 parkingExit.setState(state);
                                 exits.add(parkingExit);
                              }
                           }

                           ParkingLot parkingLot = new ParkingLot();
                           parkingLot.setWidth(lotWidth);
                           parkingLot.setLength(lotLength);
                           // The integer lot type is stored as text; a c value of 3 becomes "3".
                           parkingLot.setType(String.valueOf(lotType));
                           parkingLot.setStatus(lotStatus);
                           parkingLot.setId(lotId);
                           parkingLot.setExitList(exits);
                           lots.add(parkingLot);
                        }

                        parkingInfoBean.setParkingList(lots);
                        // The bean is serialized with fastjson and stored as UTF-8 bytes, which
                        // the GPS loop copies into the parkInfo attribute.
                        parkingRecord.parkInfo = JSON.toJSONString(parkingInfoBean)
                           .getBytes(StandardCharsets.UTF_8);
                     }
                  } catch (JSONException e) {
                  }
               }

               // Semantics are stored whatever happened to the parking JSON; the GPS loop attaches
               // them only when non-empty.
               parkingRecord.semantics = semantic;
               parkingRecords.add(parkingRecord);
            } while (cursor.moveToNext());
         }
         cursor.close();
      }
   }

   /**
    * Appends GSI rows as SensorRecords with layout [0] axis, [1] interval, [2..4] game_rotation,
    * [5..7] originData. Any exception, such as a missing table or column, ends the read without a
    * signal to the caller, and rows already appended stay.
    */
   public final void readGsiRecords(ArrayList<ReplayRecord> records) {
      try {
         String gsi = String.format("select * from %s order by local_ticktime", "GSI");
         Cursor cursor = this.db.rawQuery(gsi, null);
         if (cursor != null && cursor.moveToFirst()) {
            do {
               long localTickTime = cursor.getLong(cursor.getColumnIndexOrThrow("local_ticktime"));
               long sourceTickTime = cursor.getLong(cursor.getColumnIndexOrThrow("source_ticktime"));
               int axis = cursor.getInt(cursor.getColumnIndexOrThrow("axis"));
               int interval = cursor.getInt(cursor.getColumnIndexOrThrow("interval"));
               String gameRotation = cursor.getString(cursor.getColumnIndexOrThrow("game_rotation"));
               String originData = cursor.getString(cursor.getColumnIndexOrThrow("originData"));
               SensorRecord sensorRecord = new SensorRecord(sourceTickTime, localTickTime, "GSI");
               // Both arrays are parsed before the slots are written. Each triple is copied only
               // when its array has at least three entries, so one bad column leaves the other
               // triple intact.
               double[] doubleArray = ValueParser.parseDoubleArray(gameRotation);
               double[] originArray = ValueParser.parseDoubleArray(originData);
               sensorRecord.values[0] = axis;
               sensorRecord.values[1] = interval;
               if (doubleArray != null && doubleArray.length >= 3) {
                  sensorRecord.values[2] = (float) doubleArray[0];
                  sensorRecord.values[3] = (float) doubleArray[1];
                  sensorRecord.values[4] = (float) doubleArray[2];
               }

               if (originArray != null && originArray.length >= 3) {
                  sensorRecord.values[5] = (float) originArray[0];
                  sensorRecord.values[6] = (float) originArray[1];
                  sensorRecord.values[7] = (float) originArray[2];
               }

               records.add(sensorRecord);
            } while (cursor.moveToNext());
         }
         if (cursor != null) {
            cursor.close();
         }

         return;
      } catch (Exception e) {
      }
   }
}
