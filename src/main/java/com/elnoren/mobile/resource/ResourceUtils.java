package com.elnoren.mobile.resource;

import android.content.Context;

import com.gartetor.common.JsonParser;

/**
 * Helpers around Resource: the typed object its content JSON describes, chosen by cataid, and
 * lookups of Android resource ids by name.
 */
public class ResourceUtils {

    public static FolderInfo parseFolderInfo(Resource res) {
        return JsonParser.getInstance().fromJson(res.getContent(), FolderInfo.class);
    }

    /**
     * The id of the resource named name of the given type ("layout", "id", "style"...), 0 if none.
     */
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return getResourceId(context, "drawable", name);
    }
}
