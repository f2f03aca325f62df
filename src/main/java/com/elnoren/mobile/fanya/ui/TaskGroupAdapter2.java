/*
 * Binds a list of TaskGroup names into rows with a selection icon. The icon comes from the
 * listener's isGroupSelected answer, and row taps go to the listener with the position and group.
 * The adapter keeps its own list, filled by setGroups and addGroup, which do not notify, so
 * callers refresh the view themselves; setSelectedPosition triggers a full rebind.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.TaskGroup;

import java.util.ArrayList;
import java.util.List;

public class TaskGroupAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private List<TaskGroup> groups = new ArrayList<>();

    private GroupSelectListener listener;

    private int selectedPosition;

    public TaskGroupAdapter2(Context context) {
        this.context = context;
    }

    /**
     * Copies the given groups into the adapter's own list; null just empties it.
     */
    public void setGroups(List<TaskGroup> groups) {
        this.groups.clear();
        if (groups != null) {
            this.groups.addAll(groups);
        }
    }

    public void addGroup(TaskGroup group) {
        this.groups.add(group);
    }

    /**
     * Returns the internal list itself, so changes made through it show after the next notify.
     */
    public List<TaskGroup> getGroups() {
        return groups;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_activity_setting_group_list, parent,false);
        return new GroupViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final TaskGroup group = groups.get(position);
        final GroupViewHolder viewHolder = (GroupViewHolder) holder;
        viewHolder.nameView.setText(group.getName());
        // With no listener the icon is not touched and keeps whatever image the view already had.
        if (listener != null) {
            if (listener.isGroupSelected(group)) {
                viewHolder.selectView.setImageResource(R.drawable.folder_selected);
            } else {
                // Resource id 0 clears the image for an unselected group.
                viewHolder.selectView.setImageResource(0);
            }
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // position is the one captured when the row was last bound.
                    listener.onGroupClick(position, group);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private ImageView selectView;

        public GroupViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tvGroupName);
            selectView = (ImageView) itemView.findViewById(R.id.ivSelect);
        }
    }

    public interface GroupSelectListener {

        void onGroupClick(int position, TaskGroup group);

        boolean isGroupSelected(TaskGroup group);
    }

    public void setGroupSelectListener(GroupSelectListener listener){
        this.listener = listener;
    }

    /**
     * Stores the position and rebinds every row, so each icon is recomputed from isGroupSelected.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }
}
