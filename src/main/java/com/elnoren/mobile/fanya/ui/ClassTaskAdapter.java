/*
 * Turns a flat list of ClassTaskItem entries into RecyclerView rows of three layouts: plain group
 * headers, foldable label-group headers and task rows. getItemViewType maps each item to an
 * ItemType ordinal, onCreateViewHolder inflates the matching layout, and onBindViewHolder picks a
 * bind method by holder class. Every click handler reads the single listener field when the click
 * happens, and setListener or setClassTaskListener fills it. Until a listener is set, clicks do
 * nothing.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.CourseMissionItem;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.ClassTaskItem;
import com.elnoren.mobile.fanya.TaskGroup;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils2;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class ClassTaskAdapter extends RecyclerView.Adapter {

    private SparseArray cache = new SparseArray();
    /**
     * Held as passed to the constructor, with no copy; each adapter position is an index into this
     * list.
     */
    private List<ClassTaskItem> items;
    private Context context;
    /**
     * Null until a setter runs; every click handler checks it and ignores the click while it is
     * null.
     */
    private TaskClickListener listener;

    /**
     * The ordinals serve as RecyclerView view type ints, so getItemViewType and onCreateViewHolder
     * must both go through ordinal() for the two sides to agree.
     */
    enum ItemType {
        ITEM_TYPE_GROUP,
        ITEM_TYPE_TASK,
        ITEM_TYPE_TASK_UN_START,
        ITEM_TYPE_TASK_GROUP;
    }

    public ClassTaskAdapter(Context context, List<ClassTaskItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Both task view types share one layout and holder; keeping them apart as view types only
        // makes not-started rows recycle separately from the others.
        if (viewType == ItemType.ITEM_TYPE_TASK.ordinal() || viewType == ItemType.ITEM_TYPE_TASK_UN_START.ordinal()) {
            view = LayoutInflater.from(context).inflate(R.layout.class_task_item, null);
            return new TaskHolder(view);
        } else if (viewType == ItemType.ITEM_TYPE_GROUP.ordinal()){
            view = LayoutInflater.from(context).inflate(R.layout.item_task_group, null);
            return new GroupHolder(view);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_task_label_group, null);
            return new LabelGroupHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a TASK item whose ClassTask has status 0 gives ordinal 2; a TASK item with a
        // null ClassTask gives ordinal 1; an item type that is neither GROUP nor TASK gives
        // ordinal 3.
        ClassTaskItem item = items.get(position);
        if (item.getItemType() == ClassTaskItem.ITEM_TYPE_GROUP) {
            return ItemType.ITEM_TYPE_GROUP.ordinal();
        } else if (item.getItemType() == ClassTaskItem.ITEM_TYPE_TASK){
            if(item.getClassTask() != null && item.getClassTask().getStatus() == 0){
                return ItemType.ITEM_TYPE_TASK_UN_START.ordinal();
            }
            return ItemType.ITEM_TYPE_TASK.ordinal();
        } else {
            return ItemType.ITEM_TYPE_TASK_GROUP.ordinal();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ClassTaskItem item = items.get(position);
        // Both task view types produce a TaskHolder, so both reach bindTask, which dereferences
        // the task and so needs getClassTask to be non-null.
        if (holder instanceof TaskHolder) {
            bindTask((TaskHolder) holder, item.getClassTask());
        } else if (holder instanceof GroupHolder) {
            bindGroup((GroupHolder) holder, item.getTaskGroup());
        } else if (holder instanceof LabelGroupHolder) {
            bindLabelGroup((LabelGroupHolder) holder, item , position);
        }
    }

    /**
     * Expects getTaskGroup to be non-null. A folded group shows the open drawable and an unfolded
     * one the close drawable. The position passed to onGroupClick is the one captured at this
     * bind.
     */
    private void bindLabelGroup(LabelGroupHolder holder, final ClassTaskItem item, final int position) {
        // Reset on each bind because holders are recycled and may come from a row where the view
        // was hidden.
        holder.foldView.setVisibility(View.VISIBLE);
        if(item.getTaskGroup().isFold()){
            holder.foldView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mission_group_open, 0, 0, 0);
        }else{
            holder.foldView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mission_group_close, 0, 0, 0);
        }
        holder.foldView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGroupClick(item, position);
                }
            }
        });
        holder.titleView.setText(item.getTaskGroup().getName());
    }

    private void bindGroup(final GroupHolder holder, TaskGroup group) {
        // Only the group with this id shows the fold view, and its click always reports true to
        // onHideClick.
        if (group.getId() == 30579L) {
            holder.foldView.setVisibility(View.VISIBLE);
            holder.foldView.setText(context.getString(R.string.hide_task));
            holder.foldView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onHideClick(true);
                    }
                }
            });
        } else {
            // Hidden for every other group so that a recycled holder does not keep the view from
            // the special group.
            holder.foldView.setVisibility(View.GONE);
        }
        holder.titleView.setText(group.getName());
    }

    private void bindTask(TaskHolder holder, final ClassTask task) {
        // Example: an empty type title with a task title of Quiz gives the text [Quiz].
        String title = task.getTypeTitle();
        if (StringUtils2.isEmpty(title)) {
            title = "[" + task.getTitle() + "]";
        }
        holder.titleView.setText(title);
        // Status 0 hides the whole content block, status 1 shows the content without a time, and
        // any other status shows both content and the start and end text.
        if (task.getStatus() == 0) {
            holder.contentLayout.setVisibility(View.GONE);
        } else if (task.getStatus() == 1) {
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.contentView.setText(task.getTjTitle());
            // Cleared as well as hidden so that a recycled row never keeps a time from an earlier
            // task.
            holder.timeView.setText("");
            holder.timeView.setVisibility(View.GONE);
        } else {
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.contentView.setText(task.getTjTitle());
            holder.timeView.setText(task.getStartends());
            holder.timeView.setVisibility(View.VISIBLE);
        }
        // 二维码静/动图标
        bindTaskActions(holder, task);

        // 标记任务是否完成按钮
        bindStatusButton(holder, task);

        // Only the two default drawables let the task logo replace them. The logo is loaded
        // through ActivityUtils.loadImage with that default id in both image slots. Any other icon
        // id is set directly, which also overwrites a logo left on a recycled holder.
        int iconId = CourseMissionItem.getMissionIcon(task.getStatus(), task.getActiveType());
        if (iconId == R.drawable.course_task_default_gray) {
            if (StringUtils2.isEmpty(task.getLogo()))
                holder.iconView.setImageResource(iconId);
            else {
                ActivityUtils.loadImage(context, task.getLogo(), holder.iconView, iconId, iconId);
            }
        } else if (iconId == R.drawable.course_task_default_normal) {
            if (StringUtils2.isEmpty(task.getLogo()))
                holder.iconView.setImageResource(iconId);
            else {
                ActivityUtils.loadImage(context, task.getLogo(), holder.iconView, iconId, iconId);
            }
        } else {
            holder.iconView.setImageResource(iconId);
        }
    }

    private void bindStatusButton(TaskHolder holder, final ClassTask task) {
        // Whatever the status, the view ends up GONE here. For statuses other than 2 it still gets
        // text (begin for 0, end for 1, unchanged otherwise) and a handler that forwards to
        // onTaskButtonClick.
        if (task.getStatus() == 2) {
            holder.statusView.setVisibility(View.GONE);
        } else {
            holder.statusView.setVisibility(View.GONE);
            if (task.getStatus() == 0) {
                holder.statusView.setText(context.getResources().getString(R.string.mission_begin));
            } else if (task.getStatus() == 1) {
                holder.statusView.setText(context.getResources().getString(R.string.mission_end));
            }
            holder.statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTaskButtonClick(task);
                    }
                }
            });
        }
    }

    private void bindTaskActions(TaskHolder holder, final ClassTask task) {
        // Both icons start hidden, so a recycled holder never shows an icon from its earlier task.
        holder.code1View.setVisibility(View.GONE);
        holder.code2View.setVisibility(View.GONE);
        // Transfer mode 2 shows code1 for status 2 and code2 for any other status; with other
        // modes both icons stay hidden.
        if (task.getStatus() == 2) {
            if (task.getActivityTranMode() == 2) {
                holder.code1View.setVisibility(View.VISIBLE);
            } else {
                holder.code1View.setVisibility(View.GONE);
            }
        } else {
            if (task.getActivityTranMode() == 2) {
                holder.code2View.setVisibility(View.VISIBLE);

            } else {
                holder.code2View.setVisibility(View.GONE);
            }
        }

        // The click handlers are set whatever the visibility, and both icons report the same
        // onTaskClick with this row's task.
        holder.code2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTaskClick(task);
                }
            }
        });
        holder.code2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTaskClick(task);
                }
            }
        });
        holder.code1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTaskClick(task);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns null only when the list itself is null; a position outside the list still throws
     * from List.get.
     */
    public ClassTaskItem getItem(int position) {
        if (items == null) {
            return null;
        }
        return items.get(position);
    }

    private class PlainHolder extends RecyclerView.ViewHolder {
        public PlainHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up its two views once at creation; the label-group holder uses the same ids inside its
     * own layout.
     */
    private class GroupHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView foldView;

        public GroupHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_group);
            foldView = (TextView) itemView.findViewById(R.id.tv_fold);
        }
    }

    private class LabelGroupHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView foldView;

        public LabelGroupHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_group);
            foldView = (TextView) itemView.findViewById(R.id.tv_fold);
        }
    }

    /**
     * Every child view is found once when the holder is created, so binding does no view lookups.
     * A missing id leaves its field null.
     */
    public static class TaskHolder extends RecyclerView.ViewHolder {

        RoundedImageView iconView;
        TextView titleView;
        TextView contentView;
        TextView timeView;
        TextView statusView;
        View contentLayout;
        ImageView code1View;
        ImageView code2View;

        public TaskHolder(View itemView) {
            super(itemView);
            iconView = (RoundedImageView) itemView.findViewById(R.id.iv_task);
            titleView = (TextView) itemView.findViewById(R.id.tv_task_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_task_content);
            timeView = (TextView) itemView.findViewById(R.id.tv_task_time);
            statusView = (TextView) itemView.findViewById(R.id.tv_status);
            contentLayout = itemView.findViewById(R.id.rl_content);
            code1View = (ImageView) itemView.findViewById(R.id.iv_code1);
            code2View = (ImageView) itemView.findViewById(R.id.iv_code2);
        }
    }

    /**
     * Replaces any earlier listener. Rows that are already bound pick up the new one too, because
     * their handlers read this field at click time.
     */
    public void setListener(TaskClickListener listener) {
        this.listener = listener;
    }

    /**
     * The task board's listener: its callbacks are this adapter's clicks under the board's names.
     */
    public void setClassTaskListener(final ClassTaskListener classTaskListener) {
        // The pairs are: icon clicks go to onTaskOpen, the status view goes to onTaskAction, the
        // hide click goes to onFoldChanged, and label-group fold clicks go to onGroupToggle.
        setListener(new TaskClickListener() {
            @Override
            public void onTaskClick(ClassTask task) {
                classTaskListener.onTaskOpen(task);
            }

            @Override
            public void onTaskButtonClick(ClassTask task) {
                classTaskListener.onTaskAction(task);
            }

            @Override
            public void onHideClick(boolean hide) {
                classTaskListener.onFoldChanged(hide);
            }

            @Override
            public void onGroupClick(ClassTaskItem item, int position) {
                classTaskListener.onGroupToggle(item, position);
            }
        });
    }

    /**
     * Within this adapter, onFoldChanged is reached only through onHideClick, which bindGroup
     * always calls with true.
     */
    public interface ClassTaskListener {
        void onFoldChanged(boolean fold);

        void onGroupToggle(ClassTaskItem classTaskItem, int position);

        void onTaskOpen(ClassTask item);

        void onTaskAction(ClassTask item);
    }

    /**
     * The callbacks run from View click handlers, so they arrive on the main thread.
     */
    public interface TaskClickListener {
        void onTaskClick(ClassTask task);

        void onTaskButtonClick(ClassTask task);

        void onHideClick(boolean hide);

        void onGroupClick(ClassTaskItem item, int position);
    }
}
