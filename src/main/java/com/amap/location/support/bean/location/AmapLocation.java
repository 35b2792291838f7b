/*
 * Extends the plain fix with provider, type and subtype, which the constructor fixes for the
 * object's life, and with indoor and semantic fields that start at 0, null or false until set.
 * Extra values live in a private map keyed by name. putOptAttr stores a value, has tests whether a
 * key is present, and getOptAttr returns the raw object. The typed getters convert numeric values
 * or fall back to the caller's default.
 */
package com.amap.location.support.bean.location;

import com.amap.location.type.location.Location;

import java.util.HashMap;
import java.util.Map;

/**
 * A fix with its provider ("gps", "network", "indoor", "agnss"), source type and subtype, indoor
 * and semantic data, and optional attributes by name.
 */
public class AmapLocation extends Location {
    private final String provider;
    private final int type;
    private final int subType;
    private int pcdType;
    private int iod;
    private int iodConfidence;
    private int floor;
    private String poiid;
    private String semantics;
    private boolean dim;
    private final Map<String, Object> optAttrs = new HashMap<>();

    public AmapLocation(String provider, int type, int subType) {
        this.provider = provider;
        this.type = type;
        this.subType = subType;
    }

    public String getProvider() {
        return provider;
    }

    public int getType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }

    /** The positioning-correction diagnosis type; 0 when none was made. */
    public int getPcdType() {
        return pcdType;
    }

    public int getIod() {
        return iod;
    }

    public void setIod(int iod) {
        this.iod = iod;
    }

    public int getIodConfidence() {
        return iodConfidence;
    }

    public void setIodConfidence(int iodConfidence) {
        this.iodConfidence = iodConfidence;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public String getPoiid() {
        return poiid;
    }

    public void setPoiid(String poiid) {
        this.poiid = poiid;
    }

    public String getSemantics() {
        return semantics;
    }

    public void setSemantics(String semantics) {
        this.semantics = semantics;
    }

    public void setDim(boolean dim) {
        this.dim = dim;
    }

    /**
     * A later put with the same key replaces the earlier value.
     */
    public void putOptAttr(String key, Object value) {
        optAttrs.put(key, value);
    }

    public Object getOptAttr(String key) {
        return optAttrs.get(key);
    }

    /**
     * Also true when the key was stored with a null value, a case that getOptAttr cannot tell
     * apart from a missing key.
     */
    public boolean has(String key) {
        return optAttrs.containsKey(key);
    }

    /**
     * Falls back to the default when the key is absent, maps to null or holds a non-Number such as
     * the String "5". A Number is narrowed by intValue, so a stored 3.9 gives 3 and a Long beyond
     * the int range wraps.
     */
    public int getOptAttrInt(String key, int defaultValue) {
        Object value = optAttrs.get(key);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public float getOptAttrFloat(String key, float defaultValue) {
        Object value = optAttrs.get(key);
        return value instanceof Number ? ((Number) value).floatValue() : defaultValue;
    }

    public double getOptAttrDouble(String key, double defaultValue) {
        Object value = optAttrs.get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : defaultValue;
    }
}
