/*
 * Only the GCJ-02 to WGS-84 direction is public. toGcj02 builds offsets from polynomial and sine
 * terms in x and y, the distances in degrees from 105°E and 35°N. It then scales them into degrees
 * with the meridian and prime-vertical radii derived from A and EE. gcj02ToWgs84 inverts the
 * forward map by fixed-point iteration.
 */
package com.amap.location.support.util;

/**
 * Converts between WGS-84 and GCJ-02, the offset datum of maps in mainland China (the published
 * transform on the Krasovsky ellipsoid). Outside China both are the same.
 */
public final class CoordUtils {
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    /** GCJ-02 to WGS-84 by iterating the forward transform; the result is within about 1 cm. */
    public static void gcj02ToWgs84(double lat, double lon, double[] outLat, double[] outLon) {
        double wgsLat = lat;
        double wgsLon = lon;
        for (int i = 0; i < 10; i++) {
            double[] gcj = toGcj02(wgsLat, wgsLon);
            wgsLat += lat - gcj[0];
            wgsLon += lon - gcj[1];
        }
        outLat[0] = wgsLat;
        outLon[0] = wgsLon;
    }

    private static double[] toGcj02(double lat, double lon) {
        // Points outside this latitude and longitude box are returned as they are, with no offset.
        if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[]{lat, lon};
        }
        double x = lon - 105.0;
        double y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        // The meridian radius A(1-EE)/magic^1.5 turns the latitude offset into degrees; the
        // prime-vertical radius A/sqrt(magic), times cos(lat), does the same for longitude.
        dLat = dLat * 180.0 / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLon = dLon * 180.0 / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat + dLat, lon + dLon};
    }
}
