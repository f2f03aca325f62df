package com.elnoren.mobile.app;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * Stand-in base for the screens that resources and apps open but whose code is not part of this
 * checkout (book store, content center, players...): it shows the intent's "title" and says the
 * screen is not in this build. Each subclass is a stand-in for one such screen.
 */
public class UnavailableScreenActivity extends BaseActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without "title" the screen keeps its default title.
        if (getIntent().getStringExtra("title") != null) {
            setTitle(getIntent().getStringExtra("title"));
        }
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText(R.string.screen_not_in_build);
        // A subclass calling setContentView after super.onCreate replaces this text.
        setContentView(textView);
    }
}
