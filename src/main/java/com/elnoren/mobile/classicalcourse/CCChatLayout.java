/*
 * Inflates view_cc_chat and wires a RecyclerView of CCChatItem lines and an input line to an
 * OnChatListener. The owning screen adds messages through addMessage or setMessages and hears
 * about sends and input touches through the listener. The input never takes typing itself: touches
 * are swallowed and reported, and text set through setContent, for example from the full editor,
 * is what the send button sends.
 */
package com.elnoren.mobile.classicalcourse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.sdk.mobile.live.pojo.ChatMessage;
import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat of a CC class under the video: the messages, and an input line whose touch opens the
 * full editor and whose send button sends the text.
 */
public class CCChatLayout extends RelativeLayout {

    /**
     * Set through setOnChatListener; with none set, sends still clear the input and touches do
     * nothing.
     */
    public interface OnChatListener {
        void onMessageSent(String message);

        void onInputTouched();
    }

    private final RecyclerView chatList;
    private final LinearLayout inputLayout;
    private final EditText input;
    private final ChatAdapter adapter = new ChatAdapter();
    private OnChatListener listener;

    public CCChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_cc_chat, this, true);
        chatList = findViewById(R.id.chat_list);
        chatList.setLayoutManager(new LinearLayoutManager(context));
        chatList.setAdapter(adapter);
        inputLayout = findViewById(R.id.chat_input_layout);
        input = findViewById(R.id.chat_input);
        input.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
                    listener.onInputTouched();
                }
                // Returning true consumes every touch, so the field neither takes focus nor opens
                // the keyboard; only the release is reported.
                return true;
            }
        });
        findViewById(R.id.chat_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage(String.valueOf(input.getText()));
            }
        });
    }

    public void setOnChatListener(OnChatListener listener) {
        this.listener = listener;
    }

    /** Sends a non-empty text and clears the input. */
    public void sendMessage(String message) {
        // Null, empty or blank text such as "  " is dropped and left in the input.
        if (message == null || message.trim().length() == 0) {
            return;
        }
        if (listener != null) {
            listener.onMessageSent(message);
        }
        // Cleared after the listener runs, so the listener still sees the input unchanged.
        input.setText("");
    }

    public void addMessage(ChatMessage message) {
        // The time is turned into text, but the adapter shows only the name and content.
        adapter.items.add(new CCChatItem(message.getUserName(), message.getMessage(), String.valueOf(message.getTime())));
        // The list is changed directly, so the insert notice and the scroll to the new last row
        // must follow it.
        adapter.notifyItemInserted(adapter.items.size() - 1);
        chatList.scrollToPosition(adapter.items.size() - 1);
    }

    public void setMessages(List<CCChatItem> messages) {
        adapter.items.clear();
        adapter.items.addAll(messages);
        adapter.notifyDataSetChanged();
        // An empty list skips the scroll, which would otherwise target position -1.
        if (!messages.isEmpty()) {
            chatList.scrollToPosition(messages.size() - 1);
        }
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public RecyclerView getChatRecyclerView() {
        return chatList;
    }

    public LinearLayout getInputLayout() {
        return inputLayout;
    }

    public void setContent(CharSequence content) {
        input.setText(content);
    }

    public CharSequence getContent() {
        return input.getText();
    }

    public void setSelection(int index) {
        // Clamped to the text length, so a position past the end puts the cursor at the end.
        input.setSelection(Math.min(index, input.length()));
    }

    public int getSelection() {
        return input.getSelectionStart();
    }

    private static class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Owned and changed by the outer layout, and every change must be followed by a notify
         * call.
         */
        final List<CCChatItem> items = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cc_chat, parent, false);
            // ViewHolder is abstract, so an empty anonymous subclass wraps the view.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The item layout's root is cast to TextView, so it must be a TextView; a row reads as
            // "name: content".
            CCChatItem item = items.get(position);
            ((TextView) holder.itemView).setText(item.getName() + ": " + item.getContent());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
