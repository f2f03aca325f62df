package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.chat.ImInviteCodeInfo;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.ConversationNewGroupDetailActivity;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.SelPersonInfo;
import com.gartetor.common.JsonParser;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.FileDownloader;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Starts a chat with the selected people: one person gets a one-to-one chat, more get a new
 * group chat; or adds them to an existing group. The callback gets Integer 1 on success and 0 on
 * failure (a face-to-face create gets the group's invite code info instead of 1).
 */
public class ChatCreator {

    private final Context context;
    private final SelPersonInfo selection;
    private final TaskCallback callback;

    public ChatCreator(Context context, SelPersonInfo selection, TaskCallback callback) {
        this.context = context;
        this.selection = selection;
        this.callback = callback;
    }

    /**
     * Everything here runs on the caller's thread, including the group creation.
     */
    public void create() {
        callback.onPreExecute();
        List<String> uids = getSelectedUids();
        // A one-to-one chat needs exactly one chosen person and no chosen groups. One person plus
        // any groups still makes a new group.
        if (uids.size() == 1 && selection.list_group.isEmpty()) {
            Intent intent = new Intent(context, ChattingActivity.class);
            intent.putExtra("imUsername", uids.get(0));
            context.startActivity(intent);
            callback.onPostExecute(1);
            return;
        }
        // With no selected uids, a group is still created, with only the user in it.
        openGroup(createGroup(null, uids));
        callback.onPostExecute(1);
    }

    /**
     * Creates a group with the selected people, no member but the user, when inviteCode is set:
     * others join it with the invite code, which the callback then gets (or 0 when the server
     * gives none).
     */
    public void create(String groupName, boolean inviteCode, final int qrType) {
        if (!inviteCode) {
            create();
            return;
        }
        callback.onPreExecute();
        // This path ignores the selection: the group starts with no member but the user.
        EMGroup group = createGroup(groupName, new ArrayList<String>());
        List<String> pics = ChatContactManager.getInstance(context).getGroupPics(group, new ArrayList<String>());
        final String groupId = group.getGroupId();
        final String url;
        try {
            url = ApiUrls.getGroupInviteCodeUrl(group.getGroupId(), ApiUrls.getUid(context), pics, qrType);
        } catch (JSONException e) {
            callback.onPostExecute(0);
            return;
        }
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                String json = FileDownloader.getString(url);
                // The callback tells failure from success by type: Integer 0 versus an
                // ImInviteCodeInfo.
                if (json == null) {
                    return 0;
                }
                TData<ImInviteCodeInfo> data = JsonParser.getInstance().fromJson(json,
                        new TypeToken<TData<ImInviteCodeInfo>>() {
                        }.getType());
                // Any result code other than 1 counts as failure, even when data is present.
                if (data.getResult() != 1 || data.getData() == null) {
                    return 0;
                }
                // The code is for the group just created, whether or not the answer names it.
                if (TextUtils.isEmpty(data.getData().getChatgroupId())) {
                    data.getData().setChatgroupId(groupId);
                }
                return data.getData();
            }

            @Override
            protected void onPostExecute(Object result) {
                callback.onPostExecute(result);
            }
        }.execute();
    }

    /**
     * Starts a new group chat with the people of the chat parentId (the members of that group, or
     * the other person of a one-to-one chat) and the selected people.
     */
    public void createForGroup(String parentId) {
        callback.onPreExecute();
        // The set drops people already in the parent chat and keeps the parent's members first.
        Set<String> uids = new LinkedHashSet<>();
        EMGroup parent = ChatGroupManager.getGroup(parentId);
        if (parent != null) {
            uids.addAll(parent.getMembers());
        } else {
            // When there is no local group with this id, parentId is taken as the other person's
            // uid.
            uids.add(parentId);
        }
        uids.addAll(getSelectedUids());
        openGroup(createGroup(null, new ArrayList<>(uids)));
        callback.onPostExecute(1);
    }

    /** Adds the selected people to the group. */
    public void addToGroup(String groupId) {
        callback.onPreExecute();
        List<String> uids = getSelectedUids();
        try {
            // An empty selection still calls the server, with no users.
            EMClient.getInstance().groupManager().addUsersToGroup(groupId, uids.toArray(new String[0]));
            callback.onPostExecute(1);
        } catch (HyphenateException e) {
            e.printStackTrace();
            callback.onPostExecute(0);
        }
    }

    private EMGroup createGroup(String groupName, List<String> uids) {
        String owner = ApiUrls.getUid(context);
        // The user is the owner, so is left out of the member ids. This removes from the list the
        // caller passed in.
        uids.remove(owner);
        return EMClient.getInstance().groupManager().createGroup(owner,
                groupName == null ? "" : groupName, null, uids.toArray(new String[0]));
    }

    /** Opens the new group's chat with its info page on top, where the user names it. */
    private void openGroup(EMGroup group) {
        Intent intent = new Intent(context, ChattingActivity.class);
        intent.putExtra("imGroupName", group.getGroupId());
        Intent info = new Intent(context, ConversationNewGroupDetailActivity.class);
        info.putExtra("imGroupName", group.getGroupId());
        // The info page opens on top of the chat, so going back from it lands in the chat.
        context.startActivities(new Intent[]{intent, info});
    }

    /** The chat ids of the selected people; people without one (not yet users) are left out. */
    private List<String> getSelectedUids() {
        List<String> uids = new ArrayList<>();
        for (ContactPersonInfo person : selection.list_person) {
            // Duplicate uids are dropped, keeping the first occurrence and the selection order.
            if (!TextUtils.isEmpty(person.getUid()) && !uids.contains(person.getUid())) {
                uids.add(person.getUid());
            }
        }
        return uids;
    }
}
