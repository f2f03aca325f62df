package com.elnoren.mobile.resource.flower;

import android.content.Context;
import android.text.TextUtils;

import androidx.loader.app.LoaderManager;

import com.elnoren.mobile.ApiUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity counts (flowers) of the users of a list, e.g. the writers of replies: loaded in one
 * request for all of them through the screen's loader manager, then looked up by uid.
 */
public class UserFlowerManager {

    private final Context context;
    private final LoaderManager loaderManager;
    /**
     * Cache by uid for the manager's lifetime; a loaded user is never requested again, while a
     * failed request stores nothing, so those users are asked for again on the next call.
     */
    private final Map<String, UserFlower> flowers = new HashMap<>();
    private OnFlowerLoadedListener onFlowerLoadedListener;

    public UserFlowerManager(Context context, LoaderManager loaderManager) {
        this.context = context;
        this.loaderManager = loaderManager;
    }

    public void setOnFlowerLoadedListener(OnFlowerLoadedListener onFlowerLoadedListener) {
        this.onFlowerLoadedListener = onFlowerLoadedListener;
    }

    /**
     * Loads the counts of the users not loaded yet; the service answers them in the order asked.
     */
    public void loadFlowers(List<String> uids) {
        final List<String> missing = new ArrayList<>();
        for (String uid : uids) {
            // Skips cached uids and repeats within the list, so each uid appears once in the
            // request and answer i belongs to missing.get(i).
            if (!flowers.containsKey(uid) && !missing.contains(uid)) {
                missing.add(uid);
            }
        }
        if (missing.isEmpty()) {
            return;
        }
        FlowerManager.getInstance().loadUserFlowers(context, loaderManager, ApiUrls.getUid(context),
                TextUtils.join(",", missing), "", new FlowerManager.FlowerCallback() {
                    @Override
                    public void onLoaded(List<UserFlower> userFlowerList) {
                        // Pairs by position; if the answer is shorter, the remaining uids stay
                        // unloaded and are requested again by the next loadFlowers.
                        for (int i = 0; i < missing.size() && i < userFlowerList.size(); i++) {
                            flowers.put(missing.get(i), userFlowerList.get(i));
                        }
                        if (onFlowerLoadedListener != null) {
                            onFlowerLoadedListener.onFlowerLoaded();
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                    }
                });
    }

    /** The counts of the user, or null when not loaded. */
    public UserFlower getUserFlower(String uid) {
        return flowers.get(uid);
    }

    public interface OnFlowerLoadedListener {
        void onFlowerLoaded();
    }
}
