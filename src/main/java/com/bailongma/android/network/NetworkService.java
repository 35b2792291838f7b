/*
 * Turns a JSON request description into one HttpURLConnection exchange off the caller's thread.
 * fetch starts a new thread per request; send builds the form, the optional signature and the
 * connection, and the callback receives a FetchResult. Form fields keep insertion order: body
 * fields first, then the three common fields, then sign. A body field with the same name as a
 * common field keeps its position but gets the common value. IO, JSON and digest failures go to
 * CrashReporter and become status 0 with no body.
 */
package com.bailongma.android.network;

import android.content.Context;

import com.autonavi.amap.app.AMapAppGlobal;
import com.bailongma.android.network.api.INetworkService;
import com.bailongma.android.network.api.bean.FetchResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CrashReporter;
import unnamed.DeviceInfo;
import unnamed.ResultCallback;

/**
 * Sends each request over HttpURLConnection on a thread of its own. A POST carries the body's
 * fields as a form, with the common fields _yy_eid (the device id), _yy_ts (seconds now) and
 * channel (the "channel" setting of the app's "network" preferences); with aosSign, the field
 * "sign" is the MD5 hex of the named fields' values, joined in the given order.
 */
public class NetworkService implements INetworkService {
    @Override
    public void fetch(String requestSpec, ResultCallback<FetchResult> callback) {
        // No pool or queue: concurrent fetches run on separate threads, and the callback runs on
        // the worker thread, not the caller's.
        new Thread(() -> callback.onResult(send(requestSpec)), "fetch").start();
    }

    private static FetchResult send(String requestSpec) {
        try {
            JSONObject spec = new JSONObject(requestSpec);
            Map<String, String> form = new LinkedHashMap<>();
            // A missing body still leaves the three common fields in the form.
            JSONObject body = spec.has("body") ? spec.getJSONObject("body") : new JSONObject();
            for (Iterator<String> names = body.keys(); names.hasNext(); ) {
                String name = names.next();
                form.put(name, body.getString(name));
            }
            form.put("_yy_eid", DeviceInfo.create().getDeviceId());
            form.put("_yy_ts", String.valueOf(System.currentTimeMillis() / 1000));
            form.put("channel", AMapAppGlobal.getApplication().getSharedPreferences("network", Context.MODE_PRIVATE).getString("channel", ""));
            // The signature is computed after the common fields are added, so they can be signed,
            // and before sign itself is put.
            JSONObject aosSign = spec.optJSONObject("aosSign");
            if (aosSign != null) {
                JSONArray signed = aosSign.getJSONArray("sign");
                StringBuilder values = new StringBuilder();
                for (int i = 0; i < signed.length(); i++) {
                    // Values are joined in the listed order with no separator. A listed name
                    // missing from the form appends the text "null": with sign ["_yy_ts",
                    // "channel"], ts 1700000000 and channel "abc", the signed text is
                    // "1700000000abc".
                    values.append(form.get(signed.getString(i)));
                }
                form.put("sign", md5(values.toString()));
            }
            StringBuilder encoded = new StringBuilder();
            for (Map.Entry<String, String> field : form.entrySet()) {
                // URLEncoder form-encodes each name and value, so a space becomes "+" and "&"
                // becomes "%26".
                encoded.append(encoded.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
            // A missing url throws JSONException, which yields status 0.
            HttpURLConnection connection = (HttpURLConnection) new URL(spec.getString("url")).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Defaults to GET; upper-casing with Locale.ROOT lets "post" match the POST check
            // below under any device locale.
            String method = spec.optString("method", "GET").toUpperCase(Locale.ROOT);
            connection.setRequestMethod(method);
            JSONObject headers = spec.has("headers") ? spec.getJSONObject("headers") : new JSONObject();
            for (Iterator<String> names = headers.keys(); names.hasNext(); ) {
                String name = names.next();
                connection.setRequestProperty(name, headers.getString(name));
            }
            try {
                // Only POST writes the form as the body. setDoOutput must come before
                // getOutputStream, and this Content-Type replaces any caller header of that name
                // because it is set afterwards.
                if ("POST".equals(method)) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(encoded.toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
                int status = connection.getResponseCode();
                // Statuses of 400 or more read the error stream, which may be null, in which case
                // the response text is null.
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                return new FetchResult(status, in == null ? null : read(in));
            } finally {
                // Runs on both the success and the exception paths, releasing the connection
                // before send returns.
                connection.disconnect();
            }
        } catch (IOException | JSONException | GeneralSecurityException e) {
            CrashReporter.logException(e);
            return new FetchResult(0, null);
        }
    }

    private static String md5(String text) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // BigInteger(1, …) treats the digest as positive, and %032x pads leading zeros to 32
        // lowercase hex digits, so a digest starting with byte 0x0a yields "0a…".
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read returns -1 at the end of the stream, and closes the stream through
            // the try-with-resources.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }
}
