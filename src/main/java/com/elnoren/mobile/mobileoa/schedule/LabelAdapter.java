/*
 * Shows schedule labels as rows with a name and a check box. Only rows whose id equals selectedId
 * are checked, so at most one label looks chosen when ids are unique.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.util.ListUtils;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.List;

public class LabelAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {
    public List<ScheduleLabelInfo> labels;
    public Context context;
    /**
     * Starts at 0, so no row is checked unless some label has id 0.
     */
    public int selectedId;

    public LabelAdapter(Context context, List<ScheduleLabelInfo> labels) {
        this.context = context;
        this.labels = labels;
        selectedId = 0;
    }

    /**
     * Only stores the id; the caller must refresh the rows for the check boxes to follow it.
     */
    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = View.inflate(parent.getContext(), R.layout.item_schedule_label_check, null);
        return new LabelItemHolder(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ScheduleLabelInfo labelInfo = labels.get(position);
        LabelItemHolder labelHolder = (LabelItemHolder) holder;
        labelHolder.nameText.setText(labelInfo.getLabelName());
        // Setting both text and check state on every bind keeps a recycled row from showing the
        // label it held before.
        labelHolder.checkBox.setChecked(selectedId == labelInfo.getId());
    }

    @Override
    public int getItemCount() {
        return ListUtils.isEmpty(labels) ? 0 : labels.size();
    }

    public class LabelItemHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public CheckBox checkBox;

        public LabelItemHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.label_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.label_check_cb);
        }
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 gets its own view type, which keeps it in a separate recycling pool, while
        // onCreateViewHolder still inflates the same layout for both types.
        if (position == 0) return 0;
        return 1;
    }
}
