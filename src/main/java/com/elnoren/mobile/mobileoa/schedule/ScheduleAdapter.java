/*
 * Shows a schedule list that mixes group header rows with schedule rows, all taken from one list
 * of ScheduleInfo in which flag 1 marks a header. getItemViewType sorts each entry into a type,
 * and onCreateViewHolder inflates the header or item layout from that type. onBindViewHolder then
 * fills the title, done box, priority drawable, source icon, happen time, remind icon and red dot
 * from the entry's fields. Tapping a title opens the detail screen through the host fragment,
 * while done toggles and remind-area clicks go to the ScheduleItemListener with the bound
 * position.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.content.Intent;
import android.graphics.Color;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.util.ListUtils;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.gartetor.util.StringUtils2;

import java.util.List;

public class ScheduleAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {
    public List<ScheduleInfo> items;
    /**
     * 缓存表头的View
     */
    public GroupLabelHolder groupLabelHolder;
    public ScheduleListFragment host;
    /**
     * Reassigned on every item bind, so it only points at the last bound row; the listeners below
     * use the local info and position, not this field.
     */
    public ScheduleViewHolder currentHolder;
    /**
     * Must be set before a done box changes or the remind area is clicked, as both callbacks call
     * it directly.
     */
    public ScheduleItemListener itemListener;

    public ScheduleAdapter(ScheduleListFragment host, List<ScheduleInfo> items) {
        this.items = items;
        this.host = host;
    }

    /**
     * Only swaps the reference; the caller has to notify the adapter so rows are rebound.
     */
    public void setItems(List<ScheduleInfo> items) {
        this.items = items;
    }

    public void setItemListener(ScheduleItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 is the header; types 2, 3 and 4 from getItemViewType all inflate the same item
        // layout but recycle in separate pools.
        if (viewType == 1) {
            View groupLabel = View.inflate(parent.getContext(), R.layout.layout_schedule_list_column, null);
            return new GroupLabelHolder(groupLabel);
        } else {
            View item = View.inflate(parent.getContext(), R.layout.item_oa_schedule, null);
            return new ScheduleViewHolder(item);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
        if (getItemViewType(i) == 1) {
            groupLabelHolder = (GroupLabelHolder) holder;
            groupLabelHolder.groupLabel.setText(items.get(i).getTitle());
        } else {
            currentHolder = (ScheduleViewHolder) holder;
            final ScheduleInfo info = items.get(i);
            //类型
            if (StringUtils2.isEmpty(info.getAttContent())) {
                currentHolder.typeIcon.setVisibility(View.GONE);
            } else {
                currentHolder.typeIcon.setVisibility(View.VISIBLE);
                // Attachment type 8 picks among three icons by its notice source type (1000, 4000,
                // anything else), and types 42 and 2 each have a single icon.
                Attachment attachment = Attachment.getAttachmentFromJson(info.getAttContent());
                if (attachment != null && attachment.getAttachmentType() == 8) {
                    if (attachment.getAtt_notice().getSourceType() == 1000) {
                        currentHolder.typeIcon.setImageResource(R.drawable.schedule_onekey_type_zhannei);
                    } else if (attachment.getAtt_notice().getSourceType() == 4000) {
                        currentHolder.typeIcon.setImageResource(R.drawable.schedule_onekey_type_shenpi);
                    } else {
                        currentHolder.typeIcon.setImageResource(R.drawable.schedule_onekey_type_notice);
                    }
                } else if (attachment != null && attachment.getAttachmentType() == 42) {
                    currentHolder.typeIcon.setImageResource(R.drawable.schedule_onekey_type_xiaoxi);
                } else if (attachment != null && attachment.getAttachmentType() == 2) {
                    currentHolder.typeIcon.setImageResource(R.drawable.schedule_onekey_type_note);
                }
            }

            currentHolder.title.setText(info.getTitle());
            // Done entries (donestate 1) are drawn in #999999, all others in #333333.
            currentHolder.title.setTextColor(Color.parseColor(info.getDonestate()
                    == 1 ? "#999999" : "#333333"));

            currentHolder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(host.getContext(), ScheduleDetailActivity.class);
                    i.putExtra("scheduleID", info.getId());
                    // Request code 0 lets the fragment's onActivityResult see when the detail
                    // screen returns.
                    host.startActivityForResult(i, 0);
                }
            });

            // The priority drawable applies only to open entries, where priority 2 and 1 each get
            // their own box; done entries always use the no-priority box, whatever their priority.
            if (info.getDonestate() == 0) {
                if (info.getPriority() == 2) {
                    currentHolder.doneCheck.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.selector_schedule_priority_high_cb, 0, 0, 0);
                } else if (info.getPriority() == 1) {
                    currentHolder.doneCheck.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.selector_schedule_priority_mid_cb, 0, 0, 0);
                } else {
                    currentHolder.doneCheck.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.selector_schedule_priority_no_cb, 0, 0, 0);
                }
            } else {
                currentHolder.doneCheck.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.selector_schedule_priority_no_cb, 0, 0, 0);
            }

            // The old listener left by a recycled holder is cleared before setChecked, so it does
            // not fire with that holder's position.
            currentHolder.doneCheck.setOnCheckedChangeListener(null);
            currentHolder.doneCheck.setChecked(info.getDonestate() == 1);
            currentHolder.doneCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The position passed is the one captured at bind time, so after any list
                    // change the rows must be rebound for it to match the entry.
                    itemListener.onDoneChanged(i, isChecked);
                }
            });
            currentHolder.remindInfo.setClickable(info.getDonestate() != 1);
            currentHolder.remindInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemListener.onRemindInfoClick(i);
                }
            });
            // A happentime of 0 means no time is set, so the time row is hidden, though its text
            // is still formatted.
            currentHolder.happenTime.setVisibility(info.getHappentime() == 0 ? View.GONE : View.VISIBLE);
            currentHolder.happenTime.setText(ScheduleTimeParser.formatTime(host.getContext(),
                    info.getHappentime()));
            if (info.getDonestate() == 0) {
                // Open entries whose happentime is already past show it in #ff7061 and future ones
                // in #333333; done entries use #999999 either way.
                currentHolder.happenTime.setTextColor(
                        Color.parseColor(info.getHappentime() < System.currentTimeMillis() ? "#ff7061" :
                                "#333333"));
            } else {
                currentHolder.happenTime.setTextColor(Color.parseColor("#999999"));
            }

            currentHolder.remindIcon.setImageResource(
                    info.getDonestate() == 1 ?
                            R.drawable.schedule_clock_icon_grey :
                            R.drawable.schedule_calendar_remind_icon_checked);
            // The remind icon shows only when remindState is 1, and its image is the grey clock
            // for done entries.
            currentHolder.remindIcon.setVisibility(info.getRemindState() ==
                    1 ? View.VISIBLE : View.GONE);

            // The dot needs all four conditions: the entry is open, a time is set, readstate is
            // not 1 and that time has passed. For example, an open unread entry due an hour ago
            // shows it, while the same entry once read does not.
            if (info.getDonestate() == 0 &&
                    info.getHappentime() != 0 &&
                    info.getReadstate() != 1 &&
                    info.getHappentime() < System.currentTimeMillis())   //时间已到，但是未读
                currentHolder.redDot.setVisibility(View.VISIBLE);
            else
                currentHolder.redDot.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return ListUtils.isEmpty(items) ? 0 : items.size();
    }


    @Override
    public int getItemViewType(int position) {
        // The checks run in order, so a header (flag 1) wins over any done state and done wins
        // over remindState; flag 0, donestate 1 and remindState 0 gives type 2.
        if (items.get(position).getFlag() == 1) return 1;
        else if (items.get(position).getDonestate() == 1) return 2;
        else if (items.get(position).getRemindState() == 0) return 3;
        else return 4;
    }

    public class ScheduleViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public CheckBox doneCheck;
        public LinearLayout remindInfo;
        public TextView happenTime;
        public ImageView remindIcon;
        public ImageView typeIcon;
        public ImageView redDot;

        public ScheduleViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.schedule_title);
            doneCheck = (CheckBox) itemView.findViewById(R.id.schedule_done_state);
            remindInfo = (LinearLayout) itemView.findViewById(R.id.schedule_remind_info);
            happenTime = (TextView) itemView.findViewById(R.id.schedule_happen_time);
            remindIcon = (ImageView) itemView.findViewById(R.id.schedule_remind_icon);
            typeIcon = (ImageView) itemView.findViewById(R.id.onr_key_type);
            redDot = (ImageView) itemView.findViewById(R.id.schedule_red_dot);
        }
    }

    public class GroupLabelHolder extends RecyclerView.ViewHolder {
        public TextView groupLabel;

        public GroupLabelHolder(View itemView) {
            super(itemView);
            groupLabel = (TextView) itemView.findViewById(R.id.schedule_group_lab);
        }
    }

    /**
     * Positions given here index into items as they were bound; the implementer maps them back to
     * the entry.
     */
    public interface ScheduleItemListener {
        void onDoneChanged(int pos, boolean checked);

        void onRemindInfoClick(int pos);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return position;
    }
}
