package com.bailongma.android.alc.api;

import java.util.Map;

/**
 * The app's action log (ALC).
 */
public interface IAlcService {
    void addALCLog(String type, Map<String, String> params);
}
