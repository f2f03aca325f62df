package com.elnoren.mobile.resource;

import android.app.Activity;

import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.resource.dao.ResourceDao2;
import com.gartetor.loader.Result;

/**
 * Changes which of the user's stored resources sit where.
 */
public class ResourceDeleter {

    public interface DeleteCallback {
        void onStart();

        void onFinished(Result result);
    }

    /**
     * Stores res for the current user inside folder (null = the top level), on top of that
     * folder's list. The result has status 1 when it was stored.
     */
    public static void addToFolder(Activity activity, Resource folder, Resource res, DeleteCallback callback) {
        callback.onStart();
        ResourceDao2 dao = ResourceDao2.getInstance(activity);
        res.setOwner(LoginManager.getInstance(activity).getCurrentUser().getId());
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
