/*
 * Keeps one process-wide copy of the signed-in user's activity counts. load asks getUserFlowers
 * with that user as both viewer and target, and getData returns the counts of the first list entry
 * from the last successful load. getData returns null until a load succeeds; a missing, failed or
 * empty answer leaves the previous value in place.
 */
package com.elnoren.mobile.resource.flower;

import android.content.Context;

import com.elnoren.mobile.ApiUrls;
import com.gartetor.common.JsonParser;
import com.gartetor.to.TDataList;
import com.gartetor.util.FileDownloader;

import java.util.List;

/**
 * The signed-in user's own activity counts, loaded from the flower service (call load off the
 * main thread); the home tab shows them.
 */
public class FlowerDataCache {

    private static FlowerDataCache instance;

    /**
     * This is volatile because load runs on a background thread while main-thread code reads the
     * value through getData.
     */
    private volatile UserFlowerData data;

    public static synchronized FlowerDataCache getInstance() {
        if (instance == null) {
            instance = new FlowerDataCache();
        }
        return instance;
    }

    public UserFlowerData getData() {
        return data;
    }

    public void load(Context context) {
        String uid = ApiUrls.getUid(context);
        String body = FileDownloader.getString(ApiUrls.buildUrl("getUserFlowers", "uid", uid, "touid", uid, "topuid", ""));
        if (body == null) {
            return;
        }
        TDataList<UserFlower> result = JsonParser.getInstance().fromJson(body, TDataList.getType(UserFlower.class));
        if (result != null && result.getResult() == 1 && result.getData() != null) {
            List<UserFlower> list = result.getData().getList();
            if (list != null && !list.isEmpty()) {
                data = list.get(0).getCount();
            }
        }
    }
}
