/*
 * Lists WiFi networks in a RecyclerView, followed by one extra row for adding a network. The item
 * count is the list size plus one, and getItemViewType marks exactly position size() as the add
 * row, so onCreateViewHolder inflates a different layout for it. Each network row shows its name
 * and MAC, with a connected icon when its name matches the selected network. Only the add row is
 * clickable, and it reports its position through WifiItemClickListener.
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
 * 描述:wifi列表适配器
 */
public class WifiListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_ITEM = 0;
    public static final int TYPE_ADD = 1;
    /**
     * Replaced by the constructor argument, which is used as given and must be non-null because
     * getItemCount and getItemViewType call size() on it.
     */
    private List<WifiItem> wifiList = new ArrayList<>();
    private WifiItemClickListener itemClickListener;
    private WifiItem selectedWifi;


    public WifiListAdapter(List<WifiItem> records) {
        this.wifiList = records;
    }

    /**
     * Redraws every row, since the icon of any row may change with the selection.
     */
    public void setSelectedWifi(WifiItem selectedWifi) {
        this.selectedWifi = selectedWifi;
        notifyDataSetChanged();
    }


    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_ADD) {
            View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_add_wifi, viewGroup, false);
            return new AddWifiViewHolder(rowView);
        } else if (viewType == TYPE_ITEM) {
            View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_wifi_list, viewGroup, false);
            return new WifiItemViewHolder(rowView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof WifiListAdapter.WifiItemViewHolder) {
            WifiItemViewHolder holder = (WifiItemViewHolder) viewHolder;
            if (!ListUtils.isEmpty(wifiList)) {
                WifiItem item = wifiList.get(i);
                holder.macTv.setText(item.getWifiMac());
                holder.nameTv.setText(item.getWifiName());
                // Matching is by name only and ignores case, so two networks with the same name
                // but different MACs both show the connected icon.
                if (!StringUtils2.isEmpty(item.getWifiName()) && selectedWifi != null && item.getWifiName().equalsIgnoreCase(selectedWifi.getWifiName())) {
                    holder.iconView.setImageResource(R.drawable.wifi_connected_icon);
                } else {
                    holder.iconView.setImageResource(R.drawable.wifi_icon);
                }
            }
        } else if (viewHolder instanceof AddWifiViewHolder) {
            AddWifiViewHolder holder = (AddWifiViewHolder) viewHolder;
            // The tag is the add row's position, which always equals wifiList.size().
            holder.addView.setOnClickListener(rowClickListener);
            holder.addView.setTag(i);
        }
    }

    /**
     * Bound only to the add row, so the reported position is the list size at bind time.
     */
    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if (itemClickListener != null) {
                itemClickListener.onAddWifiClick(position);
            }
        }
    };

    public void setItemClickListener(WifiItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Example: with 3 networks, positions 0 to 2 are TYPE_ITEM and position 3 is TYPE_ADD; an
     * empty list yields a single add row at position 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == this.wifiList.size()) {
            return TYPE_ADD;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return wifiList.size() + 1;
    }

    public class WifiItemViewHolder extends RecyclerView.ViewHolder {

        TextView nameTv;
        TextView macTv;
        ImageView iconView;
        View rowView;

        public WifiItemViewHolder(View rowView) {
            super(rowView);
            this.rowView = rowView;
            iconView = rowView.findViewById(R.id.wifiIcon);
            nameTv = rowView.findViewById(R.id.wifiName);
            macTv = rowView.findViewById(R.id.wifiMacAddress);
        }
    }


    public class AddWifiViewHolder extends RecyclerView.ViewHolder {

        private View addView;

        public AddWifiViewHolder(View rowView) {
            super(rowView);
            this.addView = rowView;
        }
    }


    public interface WifiItemClickListener {
        void onItemClick(int position);

        void onAddWifiClick(int position);
    }
}
