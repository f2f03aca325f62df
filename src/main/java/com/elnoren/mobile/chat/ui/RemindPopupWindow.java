/*
 * Builds a popup of four full-width buttons in code and forwards a tap to one optional listener.
 * Each button captures its own index, and onClick maps that index to one listener method, so the
 * order of texts and the if-chain must change together. A tap dismisses the popup even when no
 * listener is set.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;

/**
 * The ways to remind the members who have not read a message: in-app message, SMS, e-mail or
 * call. A choice closes the popup and goes to the listener.
 */
public class RemindPopupWindow extends PopupWindow {

    public interface RemindOptionListener {
        void onEmailRemind();

        void onSmsRemind();

        void onCallRemind();

        void onInAppRemind();
    }

    private RemindOptionListener listener;

    public RemindPopupWindow(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // onClick relies on this index order: 0 in-app, 1 SMS, 2 e-mail, 3 call.
        int[] texts = {R.string.remind_in_app, R.string.remind_sms, R.string.remind_email, R.string.remind_call};
        for (int i = 0; i < texts.length; i++) {
            // The anonymous listener needs a final copy of the loop index.
            final int option = i;
            Button button = new Button(context);
            button.setText(texts[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed before the listener runs, whichever option was
                    // chosen.
                    dismiss();
                    if (listener == null) {
                        return;
                    }
                    if (option == 0) {
                        listener.onInAppRemind();
                    } else if (option == 1) {
                        listener.onSmsRemind();
                    } else if (option == 2) {
                        listener.onEmailRemind();
                    } else {
                        // Any index other than 0 to 2 lands here, and with four texts that can
                        // only be 3.
                        listener.onCallRemind();
                    }
                }
            });
            layout.addView(button);
        }
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Making the popup focusable and giving it a background drawable lets a touch outside it
        // or the back key dismiss it.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setRemindOptionListener(RemindOptionListener listener) {
        this.listener = listener;
    }
}
