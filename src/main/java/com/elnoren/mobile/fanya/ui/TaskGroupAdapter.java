/*
 * Binds a list of task groups to rows that show each group's name. In normal mode each row also
 * shows a delete button and a drag handle, and presses on them go to the Callback. In assign mode
 * both are hidden, and a mark appears on any group that canAssign rejects for the tasks set
 * through setClassTaskItems. The mode and the task list are read only when a row is bound, so
 * callers must notify the adapter after changing either.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ClassTaskItem;
import com.elnoren.mobile.fanya.TaskGroup;

import java.util.List;

/**
 * The task groups of a class being edited: name, a delete button and a drag handle; in assign
 * mode (39169) a group that already holds all the selected tasks is marked.
 */
public class TaskGroupAdapter extends RecyclerView.Adapter<TaskGroupAdapter.Holder> {

    private static final int MODE_ASSIGN = 39169;

    private final Context context;
    private final List<TaskGroup> groups;
    /**
     * The tasks that canAssign checks; while this is null, canAssign returns true for every group.
     */
    private List<ClassTaskItem> classTaskItems;
    private int editMode;
    private Callback callback;

    public TaskGroupAdapter(Context context, List<TaskGroup> groups) {
        this.context = context;
        this.groups = groups;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Takes effect only on rows bound afterwards; nothing is redrawn here.
     */
    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    public void setClassTaskItems(List<ClassTaskItem> classTaskItems) {
        this.classTaskItems = classTaskItems;
    }

    public TaskGroup getItem(int position) {
        return groups.get(position);
    }

    /** False when every selected task is in the group already. */
    public boolean canAssign(TaskGroup group) {
        if (classTaskItems == null) {
            return true;
        }
        // Returns true at the first task whose plan id differs from the group id, and skips tasks
        // that have no class task. Example: plan ids 5 and 7 against group 5 give true at the
        // second task. Plan ids 5 and 5 give false, and so does a non-empty list whose tasks all
        // lack a class task.
        for (ClassTaskItem item : classTaskItems) {
            if (item.getClassTask() != null && item.getClassTask().getPlanId() != group.getId()) {
                return true;
            }
        }
        // Reached only when no task differs, so an empty list still counts as assignable.
        return classTaskItems.isEmpty();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_task_group_edit, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        final TaskGroup group = groups.get(position);
        holder.nameView.setText(group.getName());
        boolean assign = editMode == MODE_ASSIGN;
        // The mark shows only in assign mode, and only when canAssign is false.
        holder.stateView.setVisibility(assign && !canAssign(group) ? View.VISIBLE : View.GONE);
        holder.deleteView.setVisibility(assign ? View.GONE : View.VISIBLE);
        holder.dragView.setVisibility(assign ? View.GONE : View.VISIBLE);
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The position is read at click time rather than captured at bind, because
                    // drags move rows without rebinding them. It can be RecyclerView.NO_POSITION
                    // while a layout update is pending.
                    callback.onDeleteClick(group, holder.getAdapterPosition());
                }
            }
        });
        holder.dragView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A drag starts on the first touch of the handle, with no long press needed;
                // returning false leaves the event unconsumed.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && callback != null) {
                    callback.onStartDrag(holder);
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    public interface Callback {
        void onDeleteClick(TaskGroup group, int position);

        void onStartDrag(Holder holder);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final View stateView;
        final View deleteView;
        final View dragView;

        Holder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tvGroupName);
            stateView = itemView.findViewById(R.id.ivSelect);
            deleteView = itemView.findViewById(R.id.tv_delete);
            dragView = itemView.findViewById(R.id.iv_drag);
        }
    }
}
