package com.elnoren.mobile.resource.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elnoren.mobile.resource.Resource;
import com.gartetor.common.JsonParser;

/**
 * The resources on each user's home list (the home_resource table): a course the user created is
 * kept there, not among the subscriptions of ResourceDao2.
 */
public class ResourceDao extends HomeResourceDao {

    public ResourceDao(Context context) {
        super(context);
    }

    public static ResourceDao getInstance(Context context) {
        // Returns a new instance each call. Each construction reruns the CREATE TABLE IF NOT
        // EXISTS.
        return new ResourceDao(context.getApplicationContext());
    }

    public boolean isSubscribed(String owner, String cataId, String key) {
        // Any existing row for the triple counts as subscribed.
        Cursor cursor = dbHelper.getWritableDb().query("home_resource", null,
                "userId = ? AND cataid = ? AND key = ?", new String[]{owner, cataId, key}, null, null, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /** Stores the resource's new JSON in its home list row. */
    public boolean updateResource(Resource resource) {
        ContentValues values = new ContentValues();
        // The whole Resource is stored as JSON. The row is matched by owner, cataid and key.
        values.put("resourceJson", JsonParser.getInstance().toJson(resource));
        // Returns false when no row matched. Nothing is inserted in that case.
        return dbHelper.getWritableDb().update("home_resource", values, "userId = ? AND cataid = ? AND key = ?",
                new String[]{resource.getOwner(), resource.getCataid(), resource.getKey()}) > 0;
    }
}
