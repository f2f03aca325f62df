/*
 * Binds a list of user arrays to rows of four cells, one array per row. Each cell shows the
 * matching user's name and avatar. When the array has no user at that index, the cell is made
 * invisible instead. Rows are inflated once and then reused through convertView.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.PraiseUser;
import com.gartetor.util.ActivityUtils;

import java.util.List;

/**
 * The users who liked something, four to a row: avatar and name in each cell, empty cells hidden.
 */
public class PraiseUserAdapter extends BaseAdapter {

    /**
     * Cell i of a row shows element i of its array; entries past the fourth are never shown.
     */
    private static final int[] CELL_IDS = {R.id.praise_user_1, R.id.praise_user_2, R.id.praise_user_3, R.id.praise_user_4};

    private final Context context;
    private final List<PraiseUser[]> rows;

    public PraiseUserAdapter(Context context, List<PraiseUser[]> rows) {
        this.context = context;
        this.rows = rows;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public PraiseUser[] getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_praise_user_row, parent, false);
        }
        PraiseUser[] users = getItem(position);
        for (int i = 0; i < CELL_IDS.length; i++) {
            View cell = view.findViewById(CELL_IDS[i]);
            PraiseUser user = i < users.length ? users[i] : null;
            if (user == null) {
                // INVISIBLE rather than GONE keeps the cell's layout space, so a row with fewer
                // than four users keeps its cells in place.
                cell.setVisibility(View.INVISIBLE);
                continue;
            }
            // A reused row may carry cells hidden for an earlier, shorter array, so visibility is
            // set again on every bind.
            cell.setVisibility(View.VISIBLE);
            ((TextView) cell.findViewById(R.id.tv_praise_name)).setText(user.getUname());
            ActivityUtils.loadImage(context, user.getUphoto(), (ImageView) cell.findViewById(R.id.iv_praise_avatar));
        }
        return view;
    }
}
