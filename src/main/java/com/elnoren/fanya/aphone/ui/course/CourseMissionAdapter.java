/*
 * Turns a mixed list of items into two row kinds for a RecyclerView: group headers and mission
 * rows. Each item's own type value picks the kind, and binding then branches on the holder class
 * made for it. Taps are passed out to one listener with the tapped item, so folding or opening
 * happens outside the adapter. The list is held by reference, so the caller changes it and then
 * notifies.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.fanya.common.model.CourseMissionItem;
import com.elnoren.fanya.common.model.StudentMission;
import com.elnoren.mobile.R;

import java.util.List;

/**
 * Rows of a student's mission list: group headers (tap to fold the group) and missions with
 * their kind, names and an unread mark.
 */
public class CourseMissionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Compared with each item's getType(); an item of any other type is drawn as a mission row.
     */
    private static final int TYPE_GROUP = 24720;

    private Context context;
    private List<CourseMissionItem> itemList;
    private OnItemClickListener onItemClickListener;

    public CourseMissionAdapter(Context context, List<CourseMissionItem> itemList) {
        this.context = context;
        this.itemList = itemList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type goes straight to RecyclerView, so items with equal types share recycled
        // holders.
        return itemList.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_GROUP) {
            return new GroupHolder(inflater.inflate(R.layout.item_course_mission_group, parent, false));
        }
        // Every non-group type gets the mission layout.
        return new MissionHolder(inflater.inflate(R.layout.item_course_mission, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CourseMissionItem item = itemList.get(position);

        // The branch follows the holder class, which onCreateViewHolder chose from the same type,
        // so a group item always arrives with a GroupHolder.
        if (holder instanceof GroupHolder) {
            ((GroupHolder) holder).nameView.setText(item.getGroup().getName());
            // The listener is set anew on each bind, so a recycled row always reports the item now
            // bound to it; the listener field is read at tap time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onGroupClick(item);
                    }
                }
            });
        } else {
            MissionHolder missionHolder = (MissionHolder) holder;
            StudentMission mission = item.getMission();

            missionHolder.typeView.setText(getTypeName(mission.getActiveType()));
            missionHolder.nameOneView.setText(mission.getNameOne());
            missionHolder.nameTwoView.setText(mission.getNameTwo());
            // An isLook of 0 shows the unread mark; any other value hides it, which also clears
            // the mark on a recycled row.
            missionHolder.unreadView.setVisibility(mission.getIsLook() == 0 ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(item);
                    }
                }
            });
        }
    }

    /** The kinds StudentMissionFragment opens in their own way; the rest are web activities. */
    private static String getTypeName(int activeType) {
        // Five type codes have labels of their own, e.g. 17 gives the second label, while a code
        // such as 6 falls to the default.
        switch (activeType) {
            case 5:
                return "话题";
            case 17:
                return "直播";
            case 27:
                return "互动";
            case 31:
                return "知识点";
            case 34:
                return "通知";
            default:
                return "活动";
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Views are looked up once per holder and reused on each bind.
     */
    static class GroupHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        GroupHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_group_name);
        }
    }

    static class MissionHolder extends RecyclerView.ViewHolder {
        TextView typeView;
        TextView nameOneView;
        TextView nameTwoView;
        View unreadView;

        MissionHolder(View itemView) {
            super(itemView);
            typeView = (TextView) itemView.findViewById(R.id.tv_mission_type);
            nameOneView = (TextView) itemView.findViewById(R.id.tv_name_one);
            nameTwoView = (TextView) itemView.findViewById(R.id.tv_name_two);
            unreadView = itemView.findViewById(R.id.iv_unread);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(CourseMissionItem item);

        void onGroupClick(CourseMissionItem item);
    }
}
