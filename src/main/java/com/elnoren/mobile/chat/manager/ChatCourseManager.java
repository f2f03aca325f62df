package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.fanya.common.api.CourseApi;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Knows which chat groups are course class chats: the user's courses are loaded once in the
 * background and each class is kept under its chat group id.
 */
public class ChatCourseManager {

    private static ChatCourseManager instance;

    private final Map<String, Clazz> clazzByChatId = new HashMap<>();

    private ChatCourseManager(final Context context) {
        // The courses load once, when the singleton is made. Until that load finishes, getClazz
        // returns null for every chat.
        new AsyncTask<Void, Void, List<Course>>() {
            @Override
            protected List<Course> doInBackground(Void... voids) {
                return CourseApi.loadCourses(context, null);
            }

            @Override
            protected void onPostExecute(List<Course> courses) {
                for (Course course : courses) {
                    if (course.clazzList == null) {
                        continue;
                    }
                    for (Clazz clazz : course.clazzList) {
                        // Classes without a chat id are left out. When two classes share a chat
                        // id, the later one is kept.
                        if (clazz.chatid != null) {
                            clazzByChatId.put(clazz.chatid, clazz);
                        }
                    }
                }
            }
        }.execute();
    }

    public static synchronized ChatCourseManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChatCourseManager(context.getApplicationContext());
        }
        return instance;
    }

    /** The class whose chat group has this id, or null for a chat that is no course chat. */
    public Clazz getClazz(String chatId) {
        // Not synchronized: the map is filled in onPostExecute on the main thread, so reads there
        // see it whole.
        return clazzByChatId.get(chatId);
    }
}
