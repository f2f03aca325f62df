package com.elnoren.fanya.aphone.ui.chapter;

import com.elnoren.fanya.common.model.VideoBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands a chapter card's video to the video player: the card stores it by chapter and object id,
 * the player loads it. allowMobileData: the student let videos play over mobile data in this run.
 */
public class ChapterHelper {
    /**
     * Static and not saved, so it resets only when the process restarts.
     */
    public static boolean allowMobileData;
    private static final Map<String, VideoBean> videos = new HashMap<String, VideoBean>();

    public static void saveVideoBean(VideoBean video, String knowledgeId) {
        synchronized (videos) {
            // Keyed "knowledgeId/objectid"; a second video with the same pair replaces the first.
            videos.put(knowledgeId + "/" + video.getObjectid(), video);
        }
    }

    /** The stored video, or null. */
    public static VideoBean loadVideoBean(String objectid, String knowledgeId) {
        synchronized (videos) {
            return videos.get(knowledgeId + "/" + objectid);
        }
    }
}
