package com.elnoren.mobile.resource;

import android.content.Context;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.bean.MicroCourse;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.gartetor.common.JsonParser;

/**
 * Helpers around Resource: the typed object its content JSON describes, chosen by cataid, and
 * lookups of Android resource ids by name.
 */
public class ResourceUtils {

    /** An app as a Resource: its cataid and app id, with the app itself as the content JSON. */
    public static Resource fromAppInfo(AppInfo appInfo) {
        Resource res = new Resource();
        res.setCataid(appInfo.getCataId());
        res.setKey(appInfo.getAppId());
        res.setCataName(appInfo.getName());
        // The whole AppInfo is stored as content. parseContents reads it back as an AppInfo only
        // when the cataid is one it maps to AppInfo.
        res.setContent(JsonParser.getInstance().toJson(appInfo));
        return res;
    }

    public static FolderInfo parseFolderInfo(Resource res) {
        // Does not check cataid. Unlike parseContents, a parse error is not caught here and
        // reaches the caller.
        return JsonParser.getInstance().fromJson(res.getContent(), FolderInfo.class);
    }

    /**
     * The object the content describes, by cataid: a group, notebook, app, channel, course, web
     * link, region, cloud file, topic, note, folder or micro course; null for other kinds or an
     * unreadable content.
     */
    public static Object parseContents(Resource res) {
        String cataid = res.getCataid();
        Class<?> type = null;
        // A null cataid matches no branch and ends in null. Each id appears in only one branch, so
        // the order of the checks does not change the result.
        if ("100000013".equals(cataid) || "100000024".equals(cataid)) {
            type = Group.class;
        } else if ("100000023".equals(cataid)) {
            type = NoteBook.class;
        } else if ("100000009".equals(cataid) || "100000003".equals(cataid)
                || ResourceTypes.isAppType(cataid)) {
            type = AppInfo.class;
        } else if (ResourceTypes.isChannelType(cataid)) {
            type = RssChannelInfo.class;
        } else if ("100000002".equals(cataid)) {
            type = Course.class;
        } else if ("100000015".equals(cataid)) {
            type = ResWeb.class;
        } else if ("100000018".equals(cataid)) {
            type = Region.class;
        } else if ("100000019".equals(cataid)) {
            type = YunPan.class;
        } else if ("100000020".equals(cataid)) {
            type = ResTopic.class;
        } else if ("100000021".equals(cataid)) {
            type = ResNote.class;
        } else if ("100000014".equals(cataid) || "100000017".equals(cataid)) {
            type = FolderInfo.class;
        } else if ("100000026".equals(cataid)) {
            type = MicroCourse.class;
        }
        // Null content returns null without calling the parser.
        if (type == null || res.getContent() == null) {
            return null;
        }
        try {
            return JsonParser.getInstance().fromJson(res.getContent(), type);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A teacher's course entry (cataid 100000002). */
    public static Course parseCourse(Resource res) {
        // Shares cataid 100000002 with parseClazz. The caller chooses which reading applies, while
        // parseContents always gives a Course.
        return JsonParser.getInstance().fromJson(res.getContent(), Course.class);
    }

    /** A student's course entry (cataid 100000002): the class, with its course inside. */
    public static Clazz parseClazz(Resource res) {
        return JsonParser.getInstance().fromJson(res.getContent(), Clazz.class);
    }

    /**
     * The id of the resource named name of the given type ("layout", "id", "style"...), 0 if none.
     */
    public static int getResourceId(Context context, String type, String name) {
        // getIdentifier returns 0 when nothing of that name and type exists in this package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        // name is the bare drawable name, the same as after R.drawable.
        return getResourceId(context, "drawable", name);
    }
}
