/*
 * Stores the raw answer text of feed pages as UTF-8 files in a dynamic_cache folder under the app
 * cache directory, and reads it back. save writes one page. loadDynamics reads and parses a page
 * on the thread pool and hands the result to the listener on the main thread. Both paths name the
 * file through getFile, so save and loadDynamics must get the same type, group, user and page to
 * meet. save and read lock the single instance, so within the process a read never sees a
 * half-written file.
 */
package com.elnoren.mobile.note.sync;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.TDynamicRecommendData;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.gartetor.common.JsonParser;
import com.gartetor.task.TaskListener;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;

/**
 * Keeps the answers of the dynamic feed pages, one file per feed type, group, user and page, so
 * the feed shows the last pages at once (and offline) while the network loads. Recommend pages
 * are kept the same way under type RECOMMEND_TYPE and group RECOMMEND_GROUP_ID; a cached first
 * page carries the cached first recommend page.
 */
public class DynamicCacheManager {
    /**
     * Used as the type part of the recommend pages' file names, alongside RECOMMEND_GROUP_ID.
     */
    public static final int RECOMMEND_TYPE = 88;
    public static final String RECOMMEND_GROUP_ID = "recommend_groupid";
    /**
     * The parameterized Type carries the element class to fromJson, which a plain class object
     * cannot do under generic erasure.
     */
    private static final Type LIST_TYPE = TypeToken.getParameterized(TDataDynamicList.class,
            DynamicDataInfo.class).getType();
    private static final Type RECOMMEND_DATA_TYPE = TypeToken.getParameterized(
            TDynamicRecommendData.class, DynamicRecommend.class).getType();

    private static DynamicCacheManager instance;
    private final File cacheDir;

    private DynamicCacheManager(Context context) {
        cacheDir = new File(context.getApplicationContext().getCacheDir(), "dynamic_cache");
    }

    public static synchronized DynamicCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new DynamicCacheManager(context);
        }
        return instance;
    }

    /** Reads a feed page answer; null when the text is missing or unreadable. */
    public static TDataDynamicList<DynamicDataInfo> parseDynamics(String json) {
        try {
            // Any parse exception gives null, the same as missing text, so callers cannot tell an
            // unreadable cache from an empty one.
            return json == null ? null : JsonParser.getInstance().<TDataDynamicList<DynamicDataInfo>>fromJson(json, LIST_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Stores the answer text of one page. */
    public synchronized void save(int type, String groupId, String puid, int page, String json) {
        // mkdirs creates the folder on the first save and does nothing once it exists. Its result
        // is not checked, so a failure surfaces as the stream's IOException and is only logged.
        cacheDir.mkdirs();
        OutputStream out = null;
        try {
            // Opening the stream truncates an existing file, so each save replaces that page's
            // earlier text.
            out = new FileOutputStream(getFile(type, groupId, puid, page));
            out.write(json.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /**
     * Reads the stored page in the background; the callback gets a TDataDynamicList of
     * DynamicDataInfo, or null when nothing is stored.
     */
    public void loadDynamics(final int type, final String groupId, final String puid, final int page,
                             final TaskListener callback) {
        new AsyncTask<Void, Void, TDataDynamicList<DynamicDataInfo>>() {
            @Override
            protected TDataDynamicList<DynamicDataInfo> doInBackground(Void... params) {
                TDataDynamicList<DynamicDataInfo> result = parseDynamics(read(type, groupId, puid, page));
                // Recommend data is attached only to page 1, and only when that page itself was
                // found. A stored recommend page with no feed page still yields null.
                if (result != null && page == 1) {
                    String recommend = read(RECOMMEND_TYPE, RECOMMEND_GROUP_ID, puid, 1);
                    // A broken recommend file is logged, and the feed page is still returned
                    // without it.
                    try {
                        if (recommend != null) {
                            result.settDynamicRecommendData(JsonParser.getInstance()
                                    .<TDynamicRecommendData<DynamicRecommend>>fromJson(recommend, RECOMMEND_DATA_TYPE));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(TDataDynamicList<DynamicDataInfo> result) {
                // This runs on the main thread, so the listener may touch views.
                callback.onPostExecute(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private synchronized String read(int type, String groupId, String puid, int page) {
        File file = getFile(type, groupId, puid, page);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized to the file length. The loop goes on because one read may return
            // fewer bytes: a 10-byte file read as 6 and then 4 ends with n = 10. Early end-of-file
            // decodes only the n bytes read.
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            return new String(data, 0, n, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    private File getFile(int type, String groupId, String puid, int page) {
        // A null groupId or puid becomes the text "null" in the key.
        String key = type + "_" + groupId + "_" + puid + "_" + page;
        // Characters outside letters, digits, '_' and '-' become '_'. For example, type 1, group
        // "g/1", user "42", page 2 gives "1_g/1_42_2", stored as "1_g_1_42_2.json".
        return new File(cacheDir, key.replaceAll("[^A-Za-z0-9_-]", "_") + ".json");
    }

    /**
     * Close failures are logged and swallowed, so finally blocks never throw over the original
     * outcome.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
