package com.gartetor.loader;

import android.content.Context;

import com.gartetor.common.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Turns the raw response of a Result into its status, message and data. The server answers
 * {"result": 1 | true, "msg" or "errorMsg": ..., "data": ...}; some services say "status"
 * instead of "result".
 */
public class DataParser {

    /**
     * Reads status and message only; returns the parsed JSON, or null when the raw data is not
     * JSON (status 0 then).
     */
    public static JSONObject parseResultStatus(Context context, Result result) {
        try {
            JSONObject json = new JSONObject(result.getRawData());
            // "result" is used over "status" when both are present, so {"status": 1} alone still
            // gives status 1.
            Object status = json.has("result") ? json.opt("result") : json.opt("status");
            // true and false map to 1 and 0. A number is cut to an int (1.0 gives 1). A missing or
            // other value gives 0.
            if (status instanceof Boolean) {
                result.setStatus((Boolean) status ? 1 : 0);
            } else if (status instanceof Number) {
                result.setStatus(((Number) status).intValue());
            } else {
                result.setStatus(0);
            }
            String msg = json.optString("msg", null);
            // "errorMsg" is used only when "msg" is missing or empty.
            if (msg == null || msg.length() == 0) {
                msg = json.optString("errorMsg", null);
            }
            result.setMessage(msg);
            return json;
        } catch (Exception e) {
            // Any failure to read the body, including malformed JSON, ends as status 0 with the
            // parse-error text.
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage("数据解析失败");
            return null;
        }
    }

    /**
     * Status plus "data" read as one object of dataClass.
     */
    public static void parseObject(Context context, Result result, Class<?> dataClass) {
        JSONObject json = parseResultStatus(context, result);
        // Data is read only when the status is exactly 1; any other status leaves data null.
        if (json == null || result.getStatus() != 1) {
            return;
        }
        String data = json.optString("data", null);
        try {
            result.setData(data == null ? null : JsonParser.getInstance().fromJson(data, dataClass));
        } catch (Exception e) {
            e.printStackTrace();
            // A "data" that does not fit dataClass turns the server's status 1 into 0.
            result.setStatus(0);
            result.setMessage("数据解析失败");
        }
    }

    /**
     * Status plus "data" read as a ListData of dataClass. "data" may be the page object
     * ({"list": [...], "allCount": n, ...}) or the bare array of items.
     */
    public static void parseList(Context context, Result result, Class<?> dataClass) {
        JSONObject json = parseResultStatus(context, result);
        if (json == null || result.getStatus() != 1) {
            return;
        }
        try {
            Object data = json.opt("data");
            ListData listData;
            // A bare array becomes a ListData with only list set, so counts and pages stay 0. A
            // page object is read whole. Anything else gives an empty ListData with a null list.
            if (data instanceof JSONArray) {
                listData = new ListData();
                listData.setList((List) JsonParser.getInstance().fromJson(data.toString(),
                        TypeToken.getParameterized(List.class, dataClass).getType()));
            } else if (data instanceof JSONObject) {
                listData = JsonParser.getInstance().fromJson(data.toString(),
                        TypeToken.getParameterized(ListData.class, dataClass).getType());
            } else {
                listData = new ListData();
            }
            result.setData(listData);
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage("数据解析失败");
        }
    }
}
