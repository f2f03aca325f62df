package com.elnoren.video.database;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The videos played in this run of the app, by video id, with the position each stopped at, so a
 * video played again resumes there.
 */
public class PlayListManager {
    /**
     * static, so every PlayListManager and every player screen shares one list for the whole run.
     * A LinkedHashMap keeps videos in the order first added.
     */
    private static final Map<String, SSVideoPlayListBean> playList = new LinkedHashMap<String, SSVideoPlayListBean>();

    /** Adds the video; one played before keeps its stored position. */
    public void add(SSVideoPlayListBean bean) {
        SSVideoPlayListBean played = playList.get(bean.getStrVideoId());
        if (played != null) {
            // The new bean takes the stored position and then replaces the old entry under the
            // same id.
            bean.setnCurrentPlayTime(played.getnCurrentPlayTime());
        }
        playList.put(bean.getStrVideoId(), bean);
    }

    /** The stored position (ms) of the video, 0 for one not played before. */
    public int getPosition(String videoId) {
        SSVideoPlayListBean bean = playList.get(videoId);
        // An unknown id gives 0, so the video starts from the beginning.
        return bean == null ? 0 : bean.getnCurrentPlayTime();
    }
}
