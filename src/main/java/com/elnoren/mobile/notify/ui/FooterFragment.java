/*
 * Builds the menu in onCreateView as a four-column GridView of labels. It picks the full or the
 * two-entry list once, from the arguments, and keeps that array so a tap turns its grid position
 * back into a string resource id. The host registers a Callback with setCallback. onHiddenChanged
 * and onResume both tell it the panel is shown, so it hears of this whether the fragment is
 * revealed by show/hide or resumes while visible. setFooterState acts on the grid returned as the
 * fragment's view, so it does nothing before onCreateView has run.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.ExtraConstants;

/**
 * The attachment menu under the notice composer. Each entry is named by a string resource, and a
 * tap reports that resource id to the callback. With the "UI_FLAG" argument
 * ExtraConstants.TOPIC_EDITOR only the picture entries are offered.
 */
public class FooterFragment extends Fragment {

    /**
     * Order matters: the grid shows these entries in this order, four per row, so the 20 entries
     * fill five rows, and a tap at position i reports MENU[i].
     */
    private static final int[] MENU = {R.string.attach_take_pic, R.string.attach_picture, R.string.attach_video,
            R.string.attach_voice, R.string.attach_note, R.string.attach_my, R.string.attach_yun_pan,
            R.string.attach_local_file, R.string.attach_vote, R.string.attach_qa, R.string.attach_sign_in,
            R.string.attach_preemptive_answer, R.string.attach_sel_person, R.string.attach_red_packet,
            R.string.attach_live, R.string.attach_remind, R.string.attach_group, R.string.attach_chat_group,
            R.string.attach_location, R.string.attach_microcourse};
    /**
     * Picked when UI_FLAG equals ExtraConstants.TOPIC_EDITOR; its two entries fill half of the
     * first row.
     */
    private static final int[] EDITOR_MENU = {R.string.attach_take_pic, R.string.attach_picture};

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 0 shows the menu from its first entry again.
     */
    public void setFooterState(int state) {
        // getView returns the GridView built in onCreateView, so null means the view is not made
        // yet or is gone; any state other than 0 is ignored.
        GridView grid = (GridView) getView();
        if (grid != null && state == 0) {
            grid.setSelection(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without arguments the flag is 0, and getInt also gives 0 when the key is absent.
        int uiFlag = getArguments() != null ? getArguments().getInt("UI_FLAG") : 0;
        // Final so the click listener below reads the same array the labels came from, which keeps
        // positions and resource ids in step.
        final int[] items = uiFlag == ExtraConstants.TOPIC_EDITOR ? EDITOR_MENU : MENU;
        String[] labels = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            labels[i] = getString(items[i]);
        }
        GridView grid = new GridView(inflater.getContext());
        grid.setNumColumns(4);
        // The root of simple_list_item_1 is a TextView, which is why the cast in getView holds;
        // each label is centred in its cell.
        grid.setAdapter(new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setGravity(Gravity.CENTER);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callback != null) {
                    // Reports the resource id, not the position: a tap on the third cell of the
                    // full menu passes R.string.attach_video.
                    callback.onAttachItemClick(items[position]);
                }
            }
        });
        return grid;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the change to visible is reported; hiding the panel tells the callback nothing.
        if (!hidden && callback != null) {
            callback.onFooterPanelShown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers the first showing and a return to the screen, where onHiddenChanged is not
        // called.
        if (!isHidden() && callback != null) {
            callback.onFooterPanelShown();
        }
    }

    public interface Callback {
        /**
         * @param position the string resource id of the tapped entry
         */
        void onAttachItemClick(int position);

        void onFooterPanelShown();
    }
}
