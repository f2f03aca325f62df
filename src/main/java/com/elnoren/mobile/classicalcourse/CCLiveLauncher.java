/*
 * Opens the live or replay screen only after LiveLoginHelper reports a successful login for the
 * user and room in CCParams; on failure its message is shown as a toast. For a replay it also
 * checks the local chapter table and tells the replay activity whether a finished download is
 * present.
 */
package com.elnoren.mobile.classicalcourse;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;

import com.gartetor.util.ToastUtils2;

import java.util.List;

public class CCLiveLauncher {
    /**
     * The params object is passed unchanged as the "params" extra once login succeeds, so the live
     * activity gets the same user, room and ids used to log in.
     */
    public static void launchLive(final Context context, final CCParams params){
        LiveLoginHelper loginHelper = new LiveLoginHelper(context);
        loginHelper.loginLive(params.getUserId(), params.getRoomId(), new LiveLoginHelper.LoginCallback() {
            @Override
            public void onLoginSuccess() {
                Intent intent = new Intent(context, CCLivePlayActivity.class);
                intent.putExtra("params", params);
                context.startActivity(intent);
            }

            @Override
            public void onLoginError(String message) {
                ToastUtils2.showText(context,message);
            }
        });
    }

    /**
     * puid is taken separately from params because it is used only for the local chapter lookup,
     * not for the replay login itself.
     */
    public static void launchReplay(final Context context, final String puid, final CCParams params) {
        LiveLoginHelper loginHelper = new LiveLoginHelper(context);
        loginHelper.loginReplay(params.getUserId(), params.getRoomId(), params.getLiveId(),
                params.getRecordId(), new LiveLoginHelper.LoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                        Intent intent = new Intent(context, CCLiveReplayActivity.class);
                        intent.putExtra("params", params);
                        // Each value is quoted by sqlEscapeString, so puid 42 becomes '42'. Only
                        // rows with download_status 2 count as a match.
                        StringBuilder query = new StringBuilder("puid=")
                                .append(DatabaseUtils.sqlEscapeString(String.valueOf(puid)))
                                .append(" and course_id=")
                                .append(DatabaseUtils.sqlEscapeString(String.valueOf(params.getCourseId())))
                                .append(" and id=")
                                .append(DatabaseUtils.sqlEscapeString(String.valueOf(params.getChapterId())))
                                .append(" and download_status=2");
                        List<CCChapterEntity> entities = CCChapterDao.getInstance(context).
                                query(query.toString());
                        // is_local is true when at least one stored chapter matches this user,
                        // course and chapter; otherwise it is false.
                        if (entities != null && entities.size() > 0) {
                            intent.putExtra("is_local", true);
                        } else {
                            intent.putExtra("is_local", false);
                        }
                        context.startActivity(intent);
                    }

                    @Override
                    public void onLoginError(String message) {
                        ToastUtils2.showText(context, message);
                    }
                });
    }
}
