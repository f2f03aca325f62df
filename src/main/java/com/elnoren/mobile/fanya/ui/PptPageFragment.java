package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;

/**
 * The page a locked student sees for a slide show when the teacher does not share the slides
 * (view mode 0): it says that the teacher is presenting.
 */
public class PptPageFragment extends BaseFragment {

    /**
     * The arguments are kept but never read; the page text is the same for every slide show.
     */
    public static PptPageFragment newInstance(Bundle args) {
        PptPageFragment f = new PptPageFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code rather than from a layout: one centred line of text.
        TextView view = new TextView(inflater.getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(R.string.course_ppt_page);
        return view;
    }
}
