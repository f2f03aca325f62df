package com.elnoren.mobile.helper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * Reads a response body into a generic wrapper such as TMsg&lt;CataPersons&gt; or
 * TMsgList&lt;ContactsDepartmentInfo&gt;; null when the body is not that JSON.
 */
public class ResponseDecoder {

    public static <T> T parse(HttpEntity entity, Class wrapperCls, Class itemCls) {
        try {
            // The body is read as UTF-8 unless the entity names its own charset.
            String json = EntityUtils.toString(entity, "UTF-8");
            // The parameterized type makes Gson build the items as itemCls instead of generic
            // maps.
            return new Gson().fromJson(json, TypeToken.getParameterized(wrapperCls, itemCls).getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
