/*
 * Shows a popup list of text items and reports taps through OnMenuItemClickListener. The window is
 * built by showWithWidth, which showWithItems and showWithItemList also reach, and it appears only
 * when showAtAnchor or showAtLocation is called, so those calls must come after a build call. The
 * item list is one instance shared by this class and the adapter, and checkedPositions controls
 * which row is drawn highlighted.
 */
package com.elnoren.mobile.fanya;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;
import com.gartetor.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MenuPopupWindow {

    private Context context;
    private PopupWindow popupWindow;
    private ListView listView;
    /**
     * Mutated in place rather than replaced, because the adapter keeps a reference to this same
     * list.
     */
    private List<String> items = new ArrayList<String>();
    private MenuAdapter menuAdapter;
    private SparseBooleanArray checkedPositions = new SparseBooleanArray();
    private OnMenuItemClickListener itemClickListener;

    public void showAtAnchor(View anchor, int widget) {
        // Places the popup at the given gravity with no horizontal offset and a 50dp vertical
        // offset.
        showAtLocation(anchor, widget, ScreenUtil.dp2px(anchor.getContext(), 0.0F),
                ScreenUtil.dp2px(anchor.getContext(), 50.0F));
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
        DialogManager.getInstance().register(popupWindow);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void showWithItems(Context context, String... items) {
        List<String> itemList = new ArrayList<String>();
        Collections.addAll(itemList, items);
        showWithItemList(context, itemList);
    }

    public void showWithItemList(Context context, List<String> items) {
        // The default width is 100dp, converted to pixels for the current screen density.
        showWithWidth(context, items, ScreenUtil.dp2px(context, 100.0F));
    }

    public void showWithWidth(Context context, List<String> items, int width) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }

        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.pw_menu, null);
        // A new window and adapter are created on every call. The true flag makes the window
        // focusable, and with a background drawable set and outside touch enabled, a tap outside
        // dismisses it.
        popupWindow = new PopupWindow(contentView, width,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.video_line_bg));
        popupWindow.setOutsideTouchable(true);

        listView = (ListView) contentView.findViewById(R.id.lvMenu);
        menuAdapter = new MenuAdapter(context, this.items);
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    // The item text comes from the adapter, so position and item refer to the same
                    // row.
                    String item = (String) parent.getItemAtPosition(position);
                    itemClickListener.onMenuItemClick(position, item);
                }
            }
        });
    }

    public boolean isShowing() {
        return popupWindow == null ? false : popupWindow.isShowing();
    }

    public void setBackground(Context context, int resId) {
        // Has an effect only after a build call has created the window.
        if (popupWindow != null)
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(resId));
    }

    public void setItems(List<String> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);

            if (menuAdapter != null)
                menuAdapter.notifyDataSetChanged();
        }
    }

    public void refresh() {
        if (menuAdapter != null) menuAdapter.notifyDataSetChanged();
    }

    public void setCheckedPosition(int position) {
        // Keeps at most one checked row. The adapter is not notified here, so call refresh to
        // redraw the highlight.
        checkedPositions.clear();
        checkedPositions.append(position, true);
    }

    private final class MenuAdapter extends ArrayAdapter<String> {
        private LayoutInflater inflater;

        public MenuAdapter(Context context, List<String> items) {
            super(context, R.layout.item_pw_video_menu, items);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call, and convertView is not reused.
            View view = inflater.inflate(R.layout.item_pw_video_menu, null);

            TextView tvMenu = (TextView) view.findViewById(R.id.tvMenu);

            // The checked row is drawn in blue and every other row in white.
            if (checkedPositions.get(position)) {
                tvMenu.setTextColor(Color.parseColor("#0099ff"));
            } else {
                tvMenu.setTextColor(Color.parseColor("#ffffff"));
            }
            tvMenu.setText(getItem(position));
            return view;
        }
    }

    public void setOnItemClickListener(OnMenuItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, String item);
    }

}
