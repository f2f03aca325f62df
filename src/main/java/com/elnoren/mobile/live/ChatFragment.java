package com.elnoren.mobile.live;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.live.event.AddDanmakuEvent;
import com.elnoren.mobile.live.event.ChatForbiddenEvent;
import com.elnoren.mobile.live.event.ChatForbiddenToggleEvent;
import com.elnoren.mobile.live.event.PraiseCountEvent;
import com.elnoren.mobile.live.event.PraiseEvent;
import com.elnoren.mobile.live.event.SendDanmakuEvent;
import com.elnoren.mobile.live.event.SendMessageEvent;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.ndk.cxim.CXIMMessage;
import com.ndk.cxim.messageBody.CXIMMessageBody;
import com.ndk.cxim.messageBody.CXIMTextMessageBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The live's chat room (LiveParams' chat room id) under the player: its messages and an input.
 * The lines others post are read from the room every 3 s while the chat is shown.
 * A message goes to the room with its danmaku time (BarrageDelay, seconds into the live), which a
 * replay shows it at; a message typed here also shows as danmaku on the full-screen player, whose
 * own chat bar and quick remarks arrive as SendDanmakuEvent / SendMessageEvent. The room also
 * counts praise and switches chat off for everyone when its anchor (type 1) asks.
 */
public class ChatFragment extends Fragment {

    /** The player's position as danmaku time. */
    public interface ChatTimeProvider {
        String getDanmakuTime();
    }

    private ChatTimeProvider chatTimeProvider;
    private LiveParams liveParams;
    private UserInfo user;
    private ArrayAdapter<String> adapter;
    private EditText input;
    private View sendButton;
    private int praiseCount;
    private String lastMessageId = "0";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable roomReader = new Runnable() {
        @Override
        public void run() {
            showRoomMessages();
            handler.postDelayed(this, 3000);
        }
    };

    public void setChatTimeProvider(ChatTimeProvider chatTimeProvider) {
        this.chatTimeProvider = chatTimeProvider;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_chat, container, false);
        liveParams = getArguments().getParcelable(LiveActivity.EXTRA_LIVE_PARAMS);
        user = LoginManager.getInstance(getContext()).getCurrentUser();
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        ((ListView) view.findViewById(R.id.lv_live_chat)).setAdapter(adapter);
        input = view.findViewById(R.id.et_live_chat_input);
        sendButton = view.findViewById(R.id.btn_live_chat_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (text.trim().length() > 0 && send(text)) {
                    EventBus.getDefault().post(new AddDanmakuEvent(user.getRealName() + "：" + text));
                    input.setText("");
                }
            }
        });
        EventBus.getDefault().register(this);
        handler.post(roomReader);
        return view;
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(roomReader);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private boolean send(CharSequence text) {
        if (!sendButton.isEnabled()) {
            return false;
        }
        CXIMMessage message = new CXIMMessage(user.getId(), new CXIMTextMessageBody(text.toString()));
        String time = chatTimeProvider == null ? "" : chatTimeProvider.getDanmakuTime();
        message.setStringAttribute("BarrageDelay", time);
        ChatManager.getInstance(getContext()).getImManager()
                .sendChatroomMessage(String.valueOf(liveParams.getChatRoomId()), message);
        adapter.add(user.getRealName() + "：" + text);
        return true;
    }

    /** Lists the room's lines from others after the last one read; the user's own are listed as sent. */
    private void showRoomMessages() {
        for (CXIMMessage message : ChatManager.getInstance(getContext()).getImManager()
                .LoadNumbersChatroomOfMessagesAfterMessageId(String.valueOf(liveParams.getChatRoomId()), 50, lastMessageId)) {
            lastMessageId = message.getMessageId();
            CXIMMessageBody[] bodies = message.getMessageBodys();
            if (!TextUtils.equals(user.getId(), message.getSendUid()) && bodies.length > 0
                    && bodies[0] instanceof CXIMTextMessageBody) {
                ContactPersonInfo person = ContactManager.getInstance(getContext()).getContact(message.getSendUid());
                String name = person == null || person.getName() == null ? "" : person.getName();
                adapter.add(name + "：" + ((CXIMTextMessageBody) bodies[0]).getTextContent());
            }
        }
    }

    @Subscribe
    public void onSendDanmaku(SendDanmakuEvent event) {
        send(event.getContent());
    }

    @Subscribe
    public void onSendMessage(SendMessageEvent event) {
        send(event.getContent());
    }

    @Subscribe
    public void onPraise(PraiseEvent event) {
        EventBus.getDefault().post(new PraiseCountEvent(String.valueOf(++praiseCount)));
    }

    @Subscribe
    public void onChatForbiddenToggle(ChatForbiddenToggleEvent event) {
        // The anchor's own input and send stay enabled while the chat is silenced.
        if (getArguments().getInt(LiveActivity.EXTRA_TYPE) == 1) {
            EventBus.getDefault().post(new ChatForbiddenEvent(event.isForbidden()));
        }
    }
}
