/*
 * Adapts a list of ScheduleLabelInfo to RecyclerView rows that show each label's name, on top of a
 * swipe-capable adapter base class.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.util.ListUtils;

import java.util.List;

public class ScheduleLabelAdapter extends com.daimajia.swipe.adapters.RecyclerSwipeAdapter<RecyclerView.ViewHolder>{

    public List<ScheduleLabelInfo> labels;
    public Context context;

    public ScheduleLabelAdapter(Context context,List<ScheduleLabelInfo> labels){
        this.context = context;
        this.labels = labels;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout and holder type, which is why onBindViewHolder can cast
        // any holder to LabelViewHolder.
        View view = View.inflate(parent.getContext(), R.layout.item_schedule_label, null);
        RecyclerView.ViewHolder holder = new LabelViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ScheduleLabelInfo label = labels.get(position);
        ((LabelViewHolder)holder).labelNameView.setText(label.getLabelName());
    }

    @Override
    public int getItemCount() {
        // Returns 0 whenever ListUtils.isEmpty reports the list empty, so size() is read only
        // otherwise.
        return ListUtils.isEmpty(labels) ? 0 : labels.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int pos) {
        // 直接返回位置
        return pos;
    }

    public class LabelViewHolder extends RecyclerView.ViewHolder{

        public TextView labelNameView;

        /**
         * Looks up the name view once per row, so binding only has to set the text.
         */
        public LabelViewHolder(View itemView) {
            super(itemView);
            labelNameView = itemView.findViewById(R.id.label_name);
        }
    }
}
