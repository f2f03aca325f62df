package com.elnoren.mobile.resource;

/**
 * Groups of resource category ids (cataid) whose content is of one kind.
 */
public class ResourceTypes {

    /** Light apps (0), subjects (100000001) and 100000006: the content is an AppInfo. */
    public static boolean isAppType(String cataid) {
        // The literal comes first, so a null cataid gives false. parseContents relies on these ids
        // to choose AppInfo.
        return "0".equals(cataid) || "100000001".equals(cataid) || "100000006".equals(cataid);
    }

    /**
     * Subscribed channels, newspapers (100000005), RSS (100000008), video series (100000011) and
     * audio (100000012): the content is an RssChannelInfo.
     */
    public static boolean isChannelType(String cataid) {
        // Adding an id here makes parseContents read that kind's content as an RssChannelInfo.
        return "100000005".equals(cataid) || "100000008".equals(cataid)
                || "100000011".equals(cataid) || "100000012".equals(cataid);
    }
}
