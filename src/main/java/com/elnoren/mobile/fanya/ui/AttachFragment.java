/*
 * A grid of activity labels for a class, built from the string ids in ITEMS. Each of the three
 * events (item tap, library row, tap on the backdrop) is passed to both optional listeners,
 * OnAttachListener first and then AttachListener. Either listener, or both, may be left unset;
 * events with no listener set are dropped.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The panel of activities a teacher adds to a class (sign-in, vote, quiz, live...), over the
 * dimmed screen: a tap reports the item's string id, the library row opens the activity library,
 * a tap outside dismisses the panel.
 */
public class AttachFragment extends BaseFragment {

    /**
     * Grid order follows this array: grid position n reports ITEMS[n]. Reordering it changes both
     * the panel and the ids that listeners get for each cell.
     */
    private static final int[] ITEMS = {R.string.attach_sign_in, R.string.attach_vote,
            R.string.attach_vote_question, R.string.attach_preemptive_answer, R.string.attach_sel_person,
            R.string.attach_discuss_mission, R.string.attach_group_mission, R.string.attach_grade,
            R.string.attach_live, R.string.attach_test_mission, R.string.attach_missions,
            R.string.attach_thesis, R.string.attach_mission_ppt, R.string.attach_knowledge,
            R.string.attach_datum, R.string.attach_ppt};

    /**
     * Both listeners are optional and independent; setting one does not clear the other.
     */
    private OnAttachListener listener;
    private AttachListener attachListener;

    public void setOnAttachListener(OnAttachListener listener) {
        this.listener = listener;
    }

    /** The old mission board's listener, under its names. */
    public void setAttachListener(AttachListener attachListener) {
        this.attachListener = attachListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_attach, container, false);
        // Labels are resolved again each time the view is created, so they follow the current
        // locale.
        List<String> names = new ArrayList<>();
        for (int item : ITEMS) {
            names.add(getString(item));
        }
        GridView grid = (GridView) view.findViewById(R.id.gv_attach);
        // With no field id given, ArrayAdapter needs item_attach to be a bare TextView.
        grid.setAdapter(new ArrayAdapter<>(inflater.getContext(), R.layout.item_attach, names));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (listener != null) {
                    // For example, a tap on the third cell reports R.string.attach_vote_question.
                    listener.onAttachItemClicked(ITEMS[position]);
                }
                if (attachListener != null) {
                    attachListener.onMenuClick(ITEMS[position]);
                }
            }
        });
        view.findViewById(R.id.tv_attach_library).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAttachLibrary();
                }
                if (attachListener != null) {
                    attachListener.onOpenLibrary();
                }
            }
        });
        // A click on the root view itself, outside the grid and library row, counts as a request
        // to dismiss the panel.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAttachDismissed();
                }
                if (attachListener != null) {
                    attachListener.onClose();
                }
            }
        });
        return view;
    }

    /**
     * The same three events under other names: onMenuClick gets the id that onAttachItemClicked
     * gets, onClose matches onAttachDismissed, and onOpenLibrary matches onAttachLibrary.
     */
    public interface AttachListener {
        void onMenuClick(int menuResId);

        void onClose();

        void onOpenLibrary();
    }

    public interface OnAttachListener {
        void onAttachItemClicked(int stringRes);

        void onAttachDismissed();

        void onAttachLibrary();
    }
}
