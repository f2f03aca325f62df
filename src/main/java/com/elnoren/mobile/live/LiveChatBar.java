/*
 * Inflates its own layout into this LinearLayout, holds the input and four buttons, and routes all
 * their clicks through one onClick to a single listener. The listener interface has only default
 * no-op methods, so a caller overrides just the events it needs. This class never calls onGift,
 * onEmotionButtonClick or onVoiceButtonClick. setSilent locks typing and sending, and the
 * forbidden switch can be hidden.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;

/**
 * The chat line over a full-screen live or replay: the input with its send button, praise and
 * reward buttons, and the anchor's chat-forbidden switch. A listener overrides the events it
 * takes; the live view names the send onSend, the replay view onSendMessage.
 */
public class LiveChatBar extends LinearLayout implements View.OnClickListener {

    public interface OnLiveChatBarListener {
        default void onSend(CharSequence text) {
        }

        default void onSendMessage(CharSequence text) {
        }

        default void onInputClick() {
        }

        default void onPraise(Button button) {
        }

        default void onReward(Button button) {
        }

        default void onGift(Button button) {
        }

        default void onEmotionButtonClick(Button button) {
        }

        default void onVoiceButtonClick(Button button) {
        }

        default void onChatForbiddenButtonClick(Button button) {
        }
    }

    private final EditText editText;
    private final Button btnSend;
    private final Button btnPraise;
    private final Button btnReward;
    private final Button btnChatForbidden;
    private OnLiveChatBarListener listener;

    public LiveChatBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true makes the layout's views children of this bar. The findViewById calls
        // below depend on that and must come after the inflate.
        LayoutInflater.from(context).inflate(R.layout.view_live_chat_bar, this, true);
        editText = findViewById(R.id.et_live_chat);
        btnSend = findViewById(R.id.btn_live_send);
        btnPraise = findViewById(R.id.btn_live_praise);
        btnReward = findViewById(R.id.btn_live_bar_reward);
        btnChatForbidden = findViewById(R.id.btn_chat_forbidden);
        editText.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        btnPraise.setOnClickListener(this);
        btnReward.setOnClickListener(this);
        btnChatForbidden.setOnClickListener(this);
    }

    public void setOnLiveChatBarListener(OnLiveChatBarListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener every click does nothing.
        if (listener == null) {
            return;
        }
        if (v == editText) {
            listener.onInputClick();
        } else if (v == btnSend) {
            CharSequence text = editText.getText();
            // Empty or whitespace-only text is not sent. Text that passes is sent untrimmed.
            if (text.toString().trim().length() > 0) {
                // Both send callbacks get the same string, so a listener that overrides only one
                // of them sees each send once. The input is left as it is, and callers clear it
                // with reset.
                listener.onSend(text.toString());
                listener.onSendMessage(text.toString());
            }
        } else if (v == btnPraise) {
            listener.onPraise(btnPraise);
        } else if (v == btnReward) {
            listener.onReward(btnReward);
        } else if (v == btnChatForbidden) {
            listener.onChatForbiddenButtonClick(btnChatForbidden);
        }
    }

    public EditText getEditText() {
        return editText;
    }

    /** Clears the input. */
    public void reset() {
        editText.setText("");
    }

    /** While silent (chat forbidden) nothing can be typed or sent. */
    public void setSilent(boolean silent) {
        // Disabled views take no clicks, so a silenced bar neither reports input clicks nor sends.
        editText.setEnabled(!silent);
        btnSend.setEnabled(!silent);
    }

    public Button getChatForbiddenBtn() {
        return btnChatForbidden;
    }

    public void setChatForbiddenBtnVisible(boolean visible) {
        // GONE also frees the button's space in the bar.
        btnChatForbidden.setVisibility(visible ? VISIBLE : GONE);
    }
}
