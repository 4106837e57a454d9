package com.zaltatro.fanxing.core.protocol;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.lang.reflect.Type;

/**
 * The parameters of a protocol call, and its reply data read into entities.
 */
public final class ProtocolData {

    /** Alternating keys and values; null values are left out. */
    public static JSONObject params(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                json.putOpt((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /** The data as the given type; null when it does not read as one. */
    public static <T> T parse(String data, Type type) {
        try {
            return new Gson().fromJson(data, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
