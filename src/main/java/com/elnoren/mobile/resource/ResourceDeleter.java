package com.elnoren.mobile.resource;

import android.app.Activity;
import android.net.Uri;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.resource.dao.ResourceDao2;
import com.gartetor.loader.Result;
import com.gartetor.util.FileDownloader;

import org.json.JSONObject;

/**
 * Changes which of the user's stored resources sit where.
 */
public class ResourceDeleter {

    public interface DeleteCallback {
        default void onStart() {
        }

        default void onFinished(Result result) {
        }

        /** delete: the resource could not be read or the server could not be reached. */
        default void onError(String resInfo, String text2Show) {
        }

        /** delete: the server's answer, status 1 when the resource was removed. */
        default void onResult(String resInfo, Result result) {
        }
    }

    /**
     * Removes the resource a page names (JSON with cataid and key) from the current user's
     * subscriptions, on the server and then in the local store. The callback runs on the main
     * thread.
     */
    public static void delete(final Activity activity, final String resInfo, final DeleteCallback callback) {
        // The owner is read on the caller's thread before the worker starts. With no signed-in
        // user this throws here, and no callback runs.
        final String owner = LoginManager.getInstance(activity).getCurrentUser().getId();
        new Thread() {
            @Override
            public void run() {
                final Result result = new Result();
                String error = null;
                try {
                    JSONObject object = new JSONObject(resInfo);
                    String cataid = object.optString("cataid");
                    // optString gives "" for a missing key, so a resInfo without cataid or key
                    // still goes to the server with empty values.
                    String key = object.optString("key");
                    JSONObject answer = new JSONObject(FileDownloader.getString(ApiUrls.buildUrl(
                            "removeResource", "uid", owner, "cataid", cataid, "key", Uri.encode(key))));
                    result.setStatus(answer.optInt("result"));
                    result.setMessage(answer.optString("msg"));
                    // The local row is removed only after the server answers status 1. Any other
                    // status reaches onResult unchanged and the local store is untouched.
                    if (result.getStatus() == 1) {
                        ResourceDao2.getInstance(activity).delete2(owner, cataid, key);
                    }
                } catch (Exception e) {
                    error = "删除失败";
                }
                final String text2Show = error;
                // Both callbacks are posted back, so onError and onResult always run on the main
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (text2Show != null) {
                            callback.onError(resInfo, text2Show);
                        } else {
                            callback.onResult(resInfo, result);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Stores res for the current user inside folder (null = the top level), on top of that
     * folder's list. The result has status 1 when it was stored.
     */
    public static void addToFolder(Activity activity, Resource folder, Resource res, DeleteCallback callback) {
        // Everything here, including the database insert, runs on the calling thread. onStart and
        // onFinished are called before this method returns.
        callback.onStart();
        ResourceDao2 dao = ResourceDao2.getInstance(activity);
        res.setOwner(LoginManager.getInstance(activity).getCurrentUser().getId());
        // cfid 0 stands for the top level. A folder's own cfid comes from its content JSON.
        res.setCfid(folder == null ? 0 : ResourceUtils.parseFolderInfo(folder).getCfid());
        res.setOrder(dao.nextOrder());
        Result result = new Result();
        if (dao.insert(res)) {
            result.setStatus(1);
            result.setMessage("已收藏");
        } else {
            result.setMessage("收藏失败");
        }
        callback.onFinished(result);
    }
}
