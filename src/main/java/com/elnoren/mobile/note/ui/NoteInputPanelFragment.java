/*
 * Builds a four-column grid of attachment entries from a fixed list of string resources, shows the
 * resolved text of each entry and reports the tapped entry's resource id to a listener set with
 * setListener. The grid is created in onCreateView and kept in a field so that showPage can scroll
 * it later. Grid positions map one to one onto the MENU array, so reordering that array changes
 * both what is shown and which id a tap reports.
 */
package com.elnoren.mobile.note.ui;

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

/**
 * The attachment panel under the note editor, in pages of eight entries. Each entry is named by
 * a string resource, and a tap reports that resource id to the listener.
 */
public class NoteInputPanelFragment extends Fragment {

    /**
     * Entries per page. The grid has half as many columns, so a page is two rows of four.
     */
    private static final int PAGE_SIZE = 8;
    /**
     * Order matters: grid position i shows and reports MENU[i]. Sixteen entries make two pages of
     * eight.
     */
    private static final int[] MENU = {R.string.attach_take_pic, R.string.attach_picture, R.string.attach_video,
            R.string.attach_voice, R.string.attach_note, R.string.attach_my, R.string.attach_yun_pan,
            R.string.attach_local_file, R.string.attach_linker, R.string.attach_qa, R.string.attach_sign_in,
            R.string.attach_live, R.string.attach_red_packet, R.string.attach_remind, R.string.attach_group,
            R.string.attach_chat_group};

    private OnMenuClickListener listener;
    private GridView grid;

    public interface OnMenuClickListener {
        /**
         * @param menuId the string resource id of the tapped entry
         */
        void onMenuClick(int menuId);
    }

    public void setListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    /**
     * Scrolls the panel to the page (0 is the first).
     */
    public void showPage(int page) {
        // The grid is null until onCreateView has run, so a call made earlier is silently ignored.
        if (grid != null) {
            // Selection is by item index, so page 1 selects item 8, which is the first entry of
            // the second page.
            grid.setSelection(page * PAGE_SIZE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Labels are resolved once per view creation and in MENU order, so adapter positions line
        // up with MENU indexes.
        String[] labels = new String[MENU.length];
        for (int i = 0; i < MENU.length; i++) {
            labels[i] = getString(MENU[i]);
        }
        grid = new GridView(inflater.getContext());
        // 8 / 2 gives 4 columns.
        grid.setNumColumns(PAGE_SIZE / 2);
        grid.setAdapter(new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The stock simple_list_item_1 layout has a TextView root, which is what makes
                // this cast hold. The superclass binds the label and reuses convertView.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setGravity(Gravity.CENTER);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap made before setListener is dropped.
                if (listener != null) {
                    listener.onMenuClick(MENU[position]);
                }
            }
        });
        return grid;
    }
}
