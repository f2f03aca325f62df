package com.gartetor.common;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * The app's one Gson, and JSON reading and writing through it.
 */
public class JsonParser {
    /**
     * Gson is thread-safe, so this one instance serves every caller.
     */
    private static final Gson gson = new Gson();
    private static final JsonParser instance = new JsonParser();

    public static JsonParser getInstance() {
        return instance;
    }

    public static Gson getGson() {
        return gson;
    }

    public <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public String toJson(Object obj) {
        return gson.toJson(obj);
    }

    public String toJson(Object obj, Type type) {
        return gson.toJson(obj, type);
    }

    /** Undoes the HTML escaping the server puts on JSON held in a text field. */
    public String normalizeJson(String json) {
        // &amp; is undone last, so "&amp;quot;" becomes "&quot;" and is not decoded a second time.
        // json must not be null.
        return json.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&amp;", "&");
    }
}
