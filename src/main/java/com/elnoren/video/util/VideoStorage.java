package com.elnoren.video.util;

import com.elnoren.util.AppPaths;

/**
 * Folders of the video module.
 */
public class VideoStorage {
    /** Downloaded course videos, "<objectid>.mp4", plain or encrypted (see VideoCacheManager). */
    public static final String VIDEO_CACHE_DIR = AppPaths.ROOT_PATH + "/video/cache";
}
