/*
 * Turns response text into the app's transfer objects in two stages: readHead fills result, msg,
 * errorMsg and the raw JSON and returns the parsed object, then each public method reads the
 * payload from it. parseMsg reads its own header, because its payload sits under "msg". Nothing is
 * thrown: a null or non-JSON response sets errorMsg and skips the payload, and an unconvertible
 * payload also sets result 0.
 */
package com.gartetor.loader;

import com.gartetor.common.JsonParser;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.to.TMsg;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Reads the server's {"result": n, "msg": ..., "errorMsg": ..., "data": ...} answers into
 * TData, TDataList and TMsg. A missing or unreadable answer gives result 0 with an errorMsg.
 */
public class TDataParser {
    static final String NETWORK_ERROR = "网络请求失败，请稍后再试";
    static final String PARSE_ERROR = "数据解析失败";

    /** "data" read as one dataClass (a String keeps the JSON text as it is). */
    public static <T> TData<T> parseData(String raw, Class<T> dataClass) {
        TData<T> result = new TData<T>();
        JSONObject json = readHead(raw, result);
        if (json != null) {
            try {
                result.setData(readValue(json.opt("data"), dataClass));
            } catch (Exception e) {
                e.printStackTrace();
                result.setResult(0);
                result.setErrorMsg(PARSE_ERROR);
            }
        }
        return result;
    }

    /** "data" read as a page: {"list": [...], "allCount": n}, or the bare array of items. */
    public static <T> TDataList<T> parseDataList(String raw, Class<T> dataClass) {
        TDataList<T> result = new TDataList<T>();
        JSONObject json = readHead(raw, result);
        if (json != null) {
            try {
                Object data = json.opt("data");
                TList<T> list;
                // The bare-array form is wrapped in a fresh TList that carries only the items. The
                // page-object form is read whole by Gson, with TList parameterized by dataClass so
                // that its items come out as dataClass objects.
                if (data instanceof JSONArray) {
                    list = new TList<T>();
                    list.setList((List<T>) JsonParser.getInstance().fromJson(data.toString(),
                            TypeToken.getParameterized(List.class, dataClass).getType()));
                } else if (data instanceof JSONObject) {
                    list = JsonParser.getInstance().fromJson(data.toString(),
                            TypeToken.getParameterized(TList.class, dataClass).getType());
                } else {
                    // A missing, null or scalar "data" leaves the data null rather than an empty
                    // page, so callers must check for it.
                    list = null;
                }
                result.setData(list);
            } catch (Exception e) {
                e.printStackTrace();
                result.setResult(0);
                result.setErrorMsg(PARSE_ERROR);
            }
        }
        return result;
    }

    /** "msg" read as the payload, of msgClass. */
    public static <T> TMsg<T> parseMsg(String raw, Class<T> msgClass) {
        TMsg<T> result = new TMsg<T>();
        if (raw == null) {
            result.setErrorMsg(NETWORK_ERROR);
            return result;
        }
        try {
            JSONObject json = new JSONObject(raw);
            // optInt gives 0 when "result" is missing or not numeric, so such answers read as
            // failure.
            result.setResult(json.optInt("result"));
            result.setErrorMsg(json.optString("errorMsg", null));
            result.setMsg(readValue(json.opt("msg"), msgClass));
        } catch (Exception e) {
            e.printStackTrace();
            result.setResult(0);
            result.setErrorMsg(PARSE_ERROR);
        }
        return result;
    }

    /**
     * Stores the raw text before parsing, so json is set even when the text turns out not to be
     * JSON. Returns null to tell the caller to skip the payload.
     */
    private static JSONObject readHead(String raw, TData<?> result) {
        if (raw == null) {
            result.setErrorMsg(NETWORK_ERROR);
            return null;
        }
        try {
            result.setJson(raw);
            JSONObject json = new JSONObject(raw);
            result.setResult(json.optInt("result"));
            result.setMsg(json.optString("msg", null));
            result.setErrorMsg(json.optString("errorMsg", null));
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            result.setErrorMsg(PARSE_ERROR);
            return null;
        }
    }

    private static <T> T readValue(Object value, Class<T> cls) {
        // An absent key and an explicit JSON null both yield null instead of reaching Gson.
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        // A String target gets the value's text as it is: an object or array gives its JSON text,
        // and a JSON string gives its characters.
        if (cls == String.class) {
            return (T) value.toString();
        }
        return JsonParser.getInstance().fromJson(value.toString(), cls);
    }
}
