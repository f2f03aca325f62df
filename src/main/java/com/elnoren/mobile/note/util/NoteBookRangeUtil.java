/*
 * Keeps a notebook's introduce text in step with its sharing targets. For a notebook with
 * openedState 2, applyShareRange compares the number of comma-separated names in introduce with
 * the number of friend-group and circle ids. When the two counts differ, buildRangeText rebuilds
 * the text from the current group names and saves the notebook. If circle names are needed but
 * GroupManager has no groups cached, the groups are loaded first and the rebuild runs in the load
 * callback.
 */
package com.elnoren.mobile.note.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.PersonGroup;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.NoteBookDao;

import java.util.List;

public class NoteBookRangeUtil {

    public static void applyShareRange(NoteBook needUseAttr, Context context) {
        // Only notebooks whose openedState is 2 are handled, and a null notebook is ignored.
        if (needUseAttr == null || needUseAttr.getOpenedState() != 2) return;
        int introduceCount = 0;
        String introduce = needUseAttr.getIntroduce();
        Log.i("NoteBookRangeUseUtil", "introduce==" + introduce);
        if (!TextUtils.isEmpty(introduce)) {
            introduceCount = introduce.split(",").length;
        }
        int shareLength = 0;
        String[] array1 = null;
        String gids = needUseAttr.getFriendsGroupIds();
        if (!TextUtils.isEmpty(gids)) {
            // One trailing comma is removed, so "11,12," is counted as 2 ids.
            if (gids.endsWith(",")) {
                gids = gids.substring(0, gids.length() - 1);
            }
            Log.i("NoteBookRangeUseUtil", "gids==" + gids);
            if (!TextUtils.isEmpty(gids)) {
                array1 = gids.split(",");
                shareLength += array1.length;
            }
        }

        String[] array2 = null;
        String circleIds = needUseAttr.getCircleGroupIds();
        if (!TextUtils.isEmpty(circleIds)) {
            if (circleIds.endsWith(",")) {
                circleIds = circleIds.substring(0, circleIds.length() - 1);
            }
            Log.i("NoteBookRangeUseUtil", "circleIds==" + circleIds);
            if (!TextUtils.isEmpty(circleIds)) {
                array2 = circleIds.split(",");
                shareLength += array2.length;
            }
        }

        // Equal counts are taken to mean the text is already current. For example, introduce "A,B"
        // with friend ids "11,12," and no circle ids gives 2 against 2, so nothing changes.
        if (introduceCount == shareLength) return;

        final String[] friendIds = array1;
        final String[] circleIds2 = array2;

        List<Group> list = GroupManager.getInstance(context).getGroups();
        // Groups are loaded first only when circle ids exist and the cache is empty. The rebuild
        // then runs later, and only if the load succeeds.
        if (circleIds2 != null && list.isEmpty()) {
            GroupManager.getInstance(context).loadGroups(context, new GroupManager.LoadCallback() {
                @Override
                public void onComplete(boolean success, String loginId) {
                    if (success) {
                        buildRangeText(context, friendIds, circleIds2, needUseAttr);
                    }
                }

                @Override
                public void onStart() {
                }

            });
        } else {
            buildRangeText(context, friendIds, circleIds2, needUseAttr);
        }
    }

    /**
     * Friend-group names come first, then circle names, each followed by a comma. Ids that are
     * empty or no longer resolve are skipped. If an id no longer resolves, the saved text has
     * fewer names than there are ids, so the count check in applyShareRange fails again and the
     * text is rebuilt on every call.
     */
    public static String buildRangeText(Context context, String[] friendIds, String[] circleIds, NoteBook needUseAttr) {
        String shareRange = "";
        ContactManager manager = ContactManager.getInstance(context);
        NoteBookDao noteBookDao = NoteBookDao.getInstance(context);
        StringBuilder sb = new StringBuilder();
        if (friendIds != null) {
            for (String cid : friendIds) {
                if (!TextUtils.isEmpty(cid)) {
                    PersonGroup group = manager.getPersonGroup(cid);
                    if (group != null) {
                        sb.append(group.getName());
                        sb.append(",");
                    }
                }
            }
        }
        if (circleIds != null) {
            for (String gid : circleIds) {
                if (!TextUtils.isEmpty(gid)) {
                    Group group = GroupManager.getInstance(context).getGroup(gid);
                    if (group != null) {
                        sb.append(group.getName());
                        sb.append(",");
                    }
                }
            }
        }
        // The trailing comma is dropped, so the names "Family", "Work" and "Club" become
        // "Family,Work,Club". The notebook is changed and saved only when at least one name was
        // found. Otherwise an empty string is returned and nothing is written.
        if (sb.length() > 0) {
            shareRange = sb.substring(0, sb.length() - 1);
            needUseAttr.setGroupInfos("");
            needUseAttr.setIntroduce(shareRange);
            noteBookDao.updateNoteBook(needUseAttr);
            Log.i("NoteBookRangeUseUtil", "shareRange==" + shareRange);
        }
        return shareRange;
    }

}
