package com.elnoren.mobile.group;

import com.gartetor.common.JsonParser;
import com.google.gson.JsonParseException;

import org.json.JSONException;

/**
 * Reads JSON text into an object of the given class.
 */
public class JsonMapper {

    public static <T> T fromJson(String json, Class<T> clazz) throws JSONException {
        try {
            return JsonParser.getInstance().fromJson(json, clazz);
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage());
        }
    }
}
