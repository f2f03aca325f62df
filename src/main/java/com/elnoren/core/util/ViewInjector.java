package com.elnoren.core.util;

import android.app.Activity;
import android.view.View;

import com.elnoren.core.annotation.ViewId;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Puts an activity's views in its fields: a field marked {@link ViewId} gets the view of that id
 * name, a public view field without one the view whose id is the field's name.
 */
public class ViewInjector {

    public static void inject(Activity activity) {
        // Only fields declared by the activity's own class; superclass fields are not filled.
        for (Field field : activity.getClass().getDeclaredFields()) {
            ViewId viewId = field.getAnnotation(ViewId.class);
            if (!View.class.isAssignableFrom(field.getType())
                    || (viewId == null && !Modifier.isPublic(field.getModifiers()))) {
                continue;
            }
            String name = viewId != null ? viewId.value() : field.getName();
            // Looked up by name in the app's package; 0 means there is no such id.
            int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
            View view = id == 0 ? null : activity.findViewById(id);
            // A missing id or view leaves the field as it was, without an error.
            if (view == null) {
                continue;
            }
            try {
                // Needed for non-public ViewId fields.
                field.setAccessible(true);
                field.set(activity, view);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
