/*
 * Maps each CourseManageItem to a row of item_course_manage and wires the row's controls to a
 * ManageListener. getItemViewType groups the item type codes into the ItemType kinds, and
 * onBindViewHolder reads the type code again to choose the text, whether the add link shows (which
 * also depends on authority) and whether the switch shows (with its state taken from course). The
 * listener, course and authority are set after construction through setters and are read at bind
 * or click time.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.CourseManageItem;

import java.util.List;

/**
 * The rows of the course management list: the team headers with their "add" link, the team
 * members, and the action rows (the chapter number switch among them).
 */
public class CourseManageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** The row kinds; a row's view type is its kind's ordinal. */
    public enum ItemType {
        ITEM_TYPE_TEAM_HEADER, ITEM_TYPE_COURSE_TEACHER, ITEM_TYPE_CHAPTER, ITEM_TYPE_ACTION
    }

    private final List<CourseManageItem> items;
    private final Context context;
    /**
     * May stay null; clicks and switch changes are then ignored.
     */
    private ManageListener listener;
    private Course course;
    private CourseAuthority authority;

    public CourseManageAdapter(List<CourseManageItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setListener(ManageListener listener) {
        this.listener = listener;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public void setAuthority(CourseAuthority authority) {
        this.authority = authority;
    }

    public CourseManageItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Codes 17922 and 17923 map to the team header, 17925 to a course teacher, 17926 to the
        // chapter row, and every other code to an action row.
        int type = items.get(position).getType();
        if (type == 17922 || type == 17923) {
            return ItemType.ITEM_TYPE_TEAM_HEADER.ordinal();
        } else if (type == 17925) {
            return ItemType.ITEM_TYPE_COURSE_TEACHER.ordinal();
        } else if (type == 17926) {
            return ItemType.ITEM_TYPE_CHAPTER.ordinal();
        }
        return ItemType.ITEM_TYPE_ACTION.ordinal();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every kind shares one layout, so the view type only keeps recycled rows apart; each bind
        // sets the controls for its row.
        View view = LayoutInflater.from(context).inflate(R.layout.item_course_manage, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final CourseManageItem item = items.get(position);
        TextView nameView = (TextView) holder.itemView.findViewById(R.id.tv_manage_name);
        TextView addView = (TextView) holder.itemView.findViewById(R.id.tv_manage_add);
        Switch switchView = (Switch) holder.itemView.findViewById(R.id.sw_manage);
        // Both controls are hidden first because rows are recycled and may still show them from an
        // earlier item.
        addView.setVisibility(View.GONE);
        switchView.setVisibility(View.GONE);
        // The old listener is removed before setChecked below, so a recycled row's listener does
        // not fire for the new item.
        switchView.setOnCheckedChangeListener(null);
        int type = item.getType();
        if (type == 17922 || type == 17923) {
            // 17922 shows the teacher team title and 17923 the assistant team title.
            nameView.setText(type == 17922 ? R.string.course_team_teacher : R.string.course_team_assistant);
            // Adding members needs the course-setting right (none given means full rights).
            if (authority == null || authority.getCourseset() == 1) {
                addView.setVisibility(View.VISIBLE);
                addView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.addMember(item);
                        }
                    }
                });
            }
        } else {
            // Every non-header row shows the course teacher's name, or empty text when the item
            // has none.
            nameView.setText(item.getCourseTeacher() == null ? "" : item.getCourseTeacher().getPersonName());
            if (type == 17926) {
                switchView.setVisibility(View.VISIBLE);
                // The switch is on when the course's bulletformat is exactly "Number", and off
                // when course has not been set.
                switchView.setChecked(course != null && "Number".equals(course.bulletformat));
                switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (listener != null) {
                            listener.setCourseHidden(isChecked);
                        }
                    }
                });
            }
        }
    }

    /**
     * Callbacks from the rows: the chapter switch's new state and the team header whose add link
     * was tapped.
     */
    public interface ManageListener {
        void setCourseHidden(boolean hidden);

        void addMember(CourseManageItem item);
    }
}
