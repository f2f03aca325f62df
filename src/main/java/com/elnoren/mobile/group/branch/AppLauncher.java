package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.webapp.WebViewerParams;

import java.util.ArrayList;

/**
 * Opens the group ("小组") pages: a group, a folder of groups, a topic folder inside a group and
 * the groups app. They are server pages, shown in the web viewer with its title bar.
 */
public class AppLauncher {

    private static final String VIEWER_CLASS = "com.elnoren.mobile.webapp.ui.WebAppViewerActivity";

    private AppLauncher() {
    }

    /**
     * The intent for a group's home page.
     */
    public static Intent createIntent(Context context, String bbsid, String groupId, String groupName) {
        return viewerIntent(context, groupName, ApiUrls.buildUrl("group/home", "groupId", groupId, "bbsid", bbsid));
    }

    /**
     * The intent for a course's group; branch is 1 for the course's forum, 0 for its discussion
     * group. The page finds the course's classes from courseId.
     */
    public static Intent createIntent(Context context, String bbsid, String groupId, String groupName,
                                      String courseId, int branch, int flag, ArrayList<?> clazzList) {
        return viewerIntent(context, groupName, ApiUrls.buildUrl("group/home", "groupId", groupId, "bbsid", bbsid,
                "courseId", courseId, "branch", branch, "flag", flag));
    }

    public static void openGroup(Context context, String groupId, String bbsid, String groupName) {
        // createIntent takes bbsid before groupId, the reverse of this method's own parameters.
        start(context, createIntent(context, bbsid, groupId, groupName));
    }

    public static void openGroup(Activity activity, Group group) {
        // The context is an Activity, so start adds no NEW_TASK flag.
        openGroup(activity, group.getId(), group.getBbsid(), group.getName());
    }

    /**
     * A folder that holds groups.
     */
    public static void openFolder(Activity activity, Group folder) {
        start(activity, viewerIntent(activity, folder.getName(),
                ApiUrls.buildUrl("group/folder", "folderId", folder.getId())));
    }

    /**
     * A topic folder inside the group groupId.
     */
    public static void openFolder(Context context, String groupId, int folderId, String folderName, String bbsid) {
        start(context, viewerIntent(context, folderName, ApiUrls.buildUrl("group/topicFolder",
                "groupId", groupId, "folderId", folderId, "bbsid", bbsid)));
    }

    /**
     * The groups app of the given app id, on the group groupId when one is given.
     */
    public static void startGroupApp(Activity activity, String appId, String groupId, String title) {
        start(activity, viewerIntent(activity, title, ApiUrls.buildUrl("group/app", "appId", appId, "groupId", groupId)));
    }

    private static Intent viewerIntent(Context context, String title, String url) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setTitle(title);
        params.setUseClientTool(1);
        // Named rather than referenced, so this class builds apart from the web viewer's sources.
        Intent intent = new Intent();
        intent.setClassName(context, VIEWER_CLASS);
        // This key and VIEWER_CLASS are plain strings, so a rename on the viewer's side breaks the
        // launch only at run time.
        intent.putExtra("webViewerParams", params);
        return intent;
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a context that is not an Activity, such as the application
        // context, fails unless FLAG_ACTIVITY_NEW_TASK is set.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
