package com.elnoren.mobile.resource;

import org.json.JSONObject;

/**
 * Reads a resource as a web page sends it: cataid, key and its content (an object or its JSON
 * text).
 */
public class ResourceParser {

    /**
     * @return the resource, or null when the object names no cataid
     */
    public static Resource fromJson(JSONObject object) {
        // The null fallback makes a missing cataid give null rather than "". That null is the
        // signal to reject the object.
        String cataid = object.optString("cataid", null);
        if (cataid == null) {
            return null;
        }
        Resource resource = new Resource();
        resource.setCataid(cataid);
        resource.setKey(object.optString("key", null));
        resource.setCataName(object.optString("cataName", null));
        Object content = object.opt("content");
        // An object is stored as its JSON text and a string as itself, so content always ends up
        // as text or null.
        resource.setContent(content == null ? null : content.toString());
        return resource;
    }
}
