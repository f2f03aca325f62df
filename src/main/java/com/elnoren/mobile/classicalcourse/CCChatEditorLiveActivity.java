/*
 * Shows the chat text handed in, with the cursor where the caller had it, and returns the text,
 * cursor and flag. Both send and back finish with RESULT_OK, so the caller tells them apart only
 * by flag.
 */
package com.elnoren.mobile.classicalcourse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseActivity;

/**
 * The full chat editor of the CC live screen: opened with "content" and "focus_position", it
 * answers "input_content", "focus_position" and "flag" ("1" send, "0" back with the text kept).
 */
public class CCChatEditorLiveActivity extends AppBaseActivity {

    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cc_chat_editor);
        input = findViewById(R.id.chat_input);
        CharSequence content = getIntent().getCharSequenceExtra("content");
        input.setText(content);
        // Clamped to the text length: a position of 10 with 4 characters puts the cursor at 4, and
        // a missing extra gives 0.
        input.setSelection(Math.min(getIntent().getIntExtra("focus_position", 0), input.length()));
        findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith("1");
            }
        });
    }

    @Override
    public void onBackPressed() {
        finishWith("0");
    }

    private void finishWith(String flag) {
        Intent data = new Intent();
        // The Editable goes back as a CharSequence, so the caller receives the text as it stands,
        // even when empty.
        data.putExtra("input_content", input.getText());
        data.putExtra("focus_position", input.getSelectionStart());
        data.putExtra("flag", flag);
        setResult(RESULT_OK, data);
        finish();
    }
}
