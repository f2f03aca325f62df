/*
 * Renders punch records as a vertical timeline in a RecyclerView, one row per record in list
 * order. Each row shows the address, the WiFi name and a clock time whose label format alternates
 * with row position, and the connector line and divider are hidden at the ends of the list. Only
 * the last row can show an update button, and only when its record is from today and the owner has
 * not hidden it; a click on it reports the row position through PunchRecordClickListener.
 */
package com.elnoren.mobile.wifi;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.util.ListUtils;
import com.gartetor.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 描述:打卡记录管理适配器
 */
public class PunchRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<WifiPunchRecord> records = new ArrayList<>();
    private PunchRecordClickListener recordClickListener;
    private boolean hideUpdateButton;

    /**
     * The list is used as given, not copied, and must be non-null because getItemCount calls
     * size() on it.
     */
    public PunchRecordAdapter(List<WifiPunchRecord> records) {
        this.records = records;
    }

    /**
     * Takes effect on the next bind; it does not refresh any rows itself.
     */
    public void setHideUpdateButton(boolean hideUpdateButton) {
        this.hideUpdateButton = hideUpdateButton;
    }


    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_punch_card, viewGroup, false);
        return new PunchRecordViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        PunchRecordViewHolder holder = (PunchRecordViewHolder) viewHolder;
        if (!ListUtils.isEmpty(records)) {
            WifiPunchRecord record = records.get(i);
            holder.locationTv.setText(record.getAddress());
            holder.wifiNameTv.setText(record.getWifiName());

            if (i == 0) {
                holder.upLineIv.setVisibility(View.GONE);
                holder.dividerView.setVisibility(View.VISIBLE);
            } else {
                holder.upLineIv.setVisibility(View.VISIBLE);
                holder.dividerView.setVisibility(View.VISIBLE);
            }
            // The update button and icon are reset before the last-row check because a recycled
            // holder may still carry last-row state from an earlier bind.
            holder.updateTv.setVisibility(View.GONE);
            holder.circleIv.setImageResource(R.drawable.punch_record_icon);
            // In a one-record list, row 0 is also the last row, so both upLineIv and the divider
            // end up hidden.
            if (i == records.size() - 1) {
                holder.dividerView.setVisibility(View.GONE);
                if (WifiPunchUtils.isSameDay(record.getClockDate()) && !hideUpdateButton) {
                    // The tag stores the adapter position that updateClickListener reads back.
                    holder.updateTv.setTag(i);
                    holder.updateTv.setOnClickListener(updateClickListener);
                    holder.updateTv.setVisibility(View.VISIBLE);
                    holder.circleIv.setImageResource(R.drawable.punch_wifi_last);
                } else {
                    holder.updateTv.setVisibility(View.GONE);
                    holder.circleIv.setImageResource(R.drawable.punch_record_icon);
                }
            }
            // A null or empty WiFi name selects the no-WiFi icon.
            holder.wifiIconIv.setImageResource(StringUtils2.isEmpty(record.getWifiName()) ? R.drawable.punch_not_wifi_icon : R.drawable.wifi_icon);

            // Positions alternate: i = 0, 2, 4 give an odd (i + 1) and use punch_card_time, while
            // i = 1, 3 use punch_after_work_time; only the record's datetime fills the format.
            if ((i + 1) % 2 != 0) {
                holder.clockTimeTv.
                        setText(String.format(holder.rowView.getContext().getResources().getString(R.string.punch_card_time),
                                WifiPunchUtils.formatHourMinute(record.getDatetime())));
            } else {
                holder.clockTimeTv.
                        setText(String.format(holder.rowView.getContext().getResources().getString(R.string.punch_after_work_time),
                                WifiPunchUtils.formatHourMinute(record.getDatetime())));
            }
        }
    }

    /**
     * Reads the position stored in the view tag; only the last row's update button is given both
     * the tag and this listener.
     */
    private View.OnClickListener updateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if (recordClickListener != null) {
                recordClickListener.onUpdateClick(position);
            }
        }
    };

    public void setOnRecordClickListener(PunchRecordClickListener recordClickListener) {
        this.recordClickListener = recordClickListener;
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    public class PunchRecordViewHolder extends RecyclerView.ViewHolder {

        private TextView wifiNameTv;
        private TextView locationTv;
        private TextView updateTv;
        private ImageView upLineIv;
        private View dividerView;
        private TextView clockTimeTv;
        private ImageView circleIv;
        private ImageView locationIconIv;
        private ImageView wifiIconIv;
        private View rowView;

        public PunchRecordViewHolder(View rowView) {
            super(rowView);
            this.rowView = rowView;
            wifiNameTv = rowView.findViewById(R.id.wifiNameTv);
            locationTv = rowView.findViewById(R.id.locationTv);
            upLineIv = rowView.findViewById(R.id.iv_upLine);
            dividerView = rowView.findViewById(R.id.divider_bottom);
            clockTimeTv = rowView.findViewById(R.id.clockDateTimeTv);
            circleIv = rowView.findViewById(R.id.iv_circle);
            wifiIconIv = rowView.findViewById(R.id.wifiIcon);
            locationIconIv = rowView.findViewById(R.id.locationIcon);
            updateTv = rowView.findViewById(R.id.updatePunchTv);
        }
    }


    /**
     * onUpdateClick receives the position tagged on the update button.
     */
    public interface PunchRecordClickListener {
        void onItemClick(int position);

        void onUpdateClick(int position);
    }

}
