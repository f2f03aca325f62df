/*
 * Static entry points for opening schedule screens and running schedule logic from elsewhere in
 * the app. Detail, list and alert screens are started with intent extras, and alarm work is handed
 * to ScheduleDao2. Counts and alert lists come from ScheduleDao for the logged-in user's puid.
 * openChatFromAttachment resolves a chat message stored in an attachment back to a course or plain
 * chat screen, but only when both the conversation and the message still exist.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.AttChatMessage;
import com.elnoren.mobile.chat.manager.ChatContactManager;
import com.elnoren.mobile.chat.manager.ChatCourseManager;
import com.elnoren.mobile.chat.ui.ChattingForSearchActivity;
import com.elnoren.mobile.chat.ui.CourseChatForSearchActivity;
import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.login.LoginManager;
import com.gartetor.util.ToastUtils2;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于从外部打开日程相关界面
 * 也可用于从外部启动日程的相关逻辑
 */
public class ScheduleNavigator {

    /**
     * 查看日程详情界面
     *
     */
    public static boolean openDetailWithContent(Context curActivity, int mCurrentResourceType, String attString) {
        // Passes the attachment JSON under attContent with typeFrom 1, and the result is always
        // true.
        Intent intent = new Intent(curActivity, ScheduleDetailActivity.class);
        intent.putExtra("typeFrom",1);
        intent.putExtra("attContent",attString);
        curActivity.startActivity(intent);
        return true;
    }

    public static void openScheduleDetail(Context context, ScheduleInfo schedule) {
        Intent intent = new Intent(context, ScheduleDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("cardInfo", schedule);
        // Hands over the whole schedule as a Parcelable with typeFrom -2, unlike the 1 used for
        // attachment content.
        intent.putExtra("typeFrom", -2);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void openScheduleList(Context context) {
        Intent intent = new Intent(context, ScheduleListActivity.class);
        context.startActivity(intent);
    }

    public static int countPendingSchedules(Context context) {
        String puid = LoginManager.getInstance(context).getCurrentUserId();
        return ScheduleDao.getInstance(context).countUnreadSchedules(puid);
    }

    public static int showRemindAlerts(Context context) {
        String puid = LoginManager.getInstance(context).getCurrentUserId();
        // The count and the list come from two separate queries, so the returned count need not
        // equal the number of alert screens opened.
        int count = ScheduleDao.getInstance(context).countDueReminders(puid);
        List<ScheduleInfo> list = ScheduleDao.getInstance(context).queryByDoneStateByPosition(1, puid);
        List<Intent> toActivites = new ArrayList<>();
        // There is one alert screen per schedule; startActivities stacks them so the last
        // schedule's alert is on top and each back press reveals the one before.
        for (int i = 0; i < list.size(); i++) {
            Intent intent = new Intent(context, ScheduleRemindAlertActivity.class);
            Bundle b = new Bundle();
            b.putParcelable("scheduleInfo", list.get(i));
            intent.putExtras(b);
            toActivites.add(intent);
        }
        if (!toActivites.isEmpty()) {
            if (!(context instanceof Activity)) {
                // A context that is not an Activity has no task to start into, so the first intent
                // of the stack needs FLAG_ACTIVITY_NEW_TASK.
                toActivites.get(0).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivities(toActivites.toArray(new Intent[toActivites.size()]));
        }
        // Shows the number of schedules found, as text.
        ToastUtils2.showText(context, list.size() + "");
        return count;
    }

    public static void rescheduleAlarms(Context context, String ymd) {
        ScheduleDao2.create(context).rescheduleForDate(ymd);
    }

    public static void cancelAllAlarms(Context context) {
        ScheduleDao2.create(context).cancelAllReminders();
    }

    public static void openChatFromAttachment(Context ctx, Attachment attachment) {
        if (attachment == null) {
            return;
        }
        AttChatMessage attChatMessage = attachment.getAtt_chat_message();
        if (attChatMessage == null) {
            return;
        }
        //判断会话或消息是否已被删除，会话和消息同时存在时才能进入聊天界面
        String conversationId = attChatMessage.getConversationId();
        String messageId = attChatMessage.getMessageId();
        // A group conversation also needs the group itself present locally before its message is
        // looked up; otherwise message stays null.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
        EMMessage message = null;
        if (conversation != null) {
            if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
                EMGroup emGroup = EMClient.getInstance().groupManager().getGroup(conversationId);
                if (emGroup != null) {
                    message = conversation.getMessage(messageId, false);
                }
            } else {
                message = conversation.getMessage(messageId, false);
            }
        }
        // A null message covers a missing conversation, a missing group and a missing message, so
        // past this point conversation is known to be non-null.
        if (message == null) {
            ToastUtils2.showToast(ctx, R.string.message_not_exist);
            return;
        }
        Intent intent = null;
        // A conversation id that maps to a course class opens the course chat screen with its
        // course info, and any other id opens the plain chat screen.
        Clazz clazz = ChatCourseManager.getInstance(ctx).getClazz(conversationId);
        if (clazz != null) {
            intent = new Intent(ctx, CourseChatForSearchActivity.class);
            intent.putExtra("chatCourseInfo", ChatContactManager.toChatCourseInfo(clazz));
        } else {
            intent = new Intent(ctx, ChattingForSearchActivity.class);

        }
        intent.putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_SCHEDULE);
        // The conversation id goes under imGroupName for groups and imUsername otherwise, and
        // firstMsgTime carries the message's time.
        if (conversation.isGroup()) {
            intent.putExtra("imGroupName", conversation.conversationId());
        } else {
            intent.putExtra("imUsername", conversation.conversationId());
        }
        intent.putExtra("firstMsgTime", message.getMsgTime());
        ctx.startActivity(intent);
    }
}
