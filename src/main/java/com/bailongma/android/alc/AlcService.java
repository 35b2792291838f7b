package com.bailongma.android.alc;

import android.util.Log;

import com.bailongma.android.alc.api.IAlcService;

import java.util.Map;

/**
 * Writes the action log to the system log, tagged with the log type.
 */
public class AlcService implements IAlcService {
    @Override
    public void addALCLog(String type, Map<String, String> params) {
        Log.i(type, String.valueOf(params));
    }
}
