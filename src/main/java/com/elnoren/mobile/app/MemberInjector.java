/*
 * Sets each @Inject field of an activity by reflection, walking up its superclass chain; each
 * value comes new from provide, which answers by @Named name first and then by exact field type.
 */
package com.elnoren.mobile.app;

import android.app.Activity;
import android.provider.Settings;

import com.elnoren.dao.BookDao;
import com.elnoren.dao.RecentBookDao;
import com.elnoren.dao.ShelfDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.http.HttpClientProvider;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Fills a screen's {@code @Inject} fields (what a RoboGuice injector did): the reader's DAOs, an
 * HTTP client provider, the device's unique id ({@code @Named("uniqueId")}) and the app's files
 * folder ({@code @Named("homeFolder")}).
 */
public class MemberInjector {

    public static void injectMembers(Activity activity) {
        // The walk stops before BaseActivity, so fields declared there or above stay unset; for a
        // class outside that hierarchy it ends after Object.
        for (Class<?> c = activity.getClass(); c != BaseActivity.class && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getAnnotation(Inject.class) == null) {
                    continue;
                }
                Named named = field.getAnnotation(Named.class);
                Object value = provide(activity, field.getType(), named == null ? null : named.value());
                try {
                    // This lets private fields be set; an access failure becomes an unchecked
                    // IllegalStateException.
                    field.setAccessible(true);
                    field.set(activity, value);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static Object provide(Activity activity, Class<?> type, String name) {
        // Names are checked before types, so a @Named field gets its named value whatever its
        // declared type.
        if ("uniqueId".equals(name)) {
            return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if ("homeFolder".equals(name)) {
            // getExternalFilesDir returns null when external storage is unavailable, and the
            // internal files folder is used then.
            File dir = activity.getExternalFilesDir(null);
            return dir != null ? dir : activity.getFilesDir();
        }
        if (type == BookDao.class) {
            return new SqliteBookDao();
        }
        if (type == RecentBookDao.class) {
            return new RecentBookDao();
        }
        if (type == ShelfDao.class) {
            return new ShelfDao();
        }
        if (type == HttpClientProvider.class) {
            return new HttpClientProvider();
        }
        // An unmatched type or name stops the injection, and fields already set keep their values.
        throw new IllegalArgumentException("nothing to inject for " + type.getName() + (name == null ? "" : " " + name));
    }
}
