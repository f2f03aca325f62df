package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnoren.mobile.R;

/**
 * The idle state of the chat record search, shown while the keyword is empty: a hint to type one.
 */
public class ChatRecordSearchHintFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView hintView = new TextView(inflater.getContext());
        hintView.setGravity(Gravity.CENTER);
        hintView.setText(R.string.chat_record_search_hint);
        return hintView;
    }
}
