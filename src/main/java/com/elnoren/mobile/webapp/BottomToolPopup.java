/*
 * Builds a horizontally scrolling row of buttons, one per BottomTool, and shows it in a
 * PopupWindow across the bottom of the WebClient's web view. Each button reports its tool to the
 * ToolClickListener set at the time of the click. The focus and outside-touch behaviour given to
 * the constructor applies to every popup shown, and dismiss closes the one most recently shown.
 */
package com.elnoren.mobile.webapp;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.gartetor.ui.WebClient;

import java.util.List;

/**
 * The attach bar a web page asks for: one button a tool (its title, its logo drawable when the app
 * has one), shown at the bottom of the page.
 */
public class BottomToolPopup {

    public interface ToolClickListener {
        void onToolClick(BottomTool bottomTool);
    }

    private final boolean focusable;
    private final boolean outsideTouchable;
    private ToolClickListener toolClickListener;
    /**
     * Replaced by each show call, so dismiss closes only the most recently shown popup.
     */
    private PopupWindow popupWindow;

    public BottomToolPopup(boolean focusable, boolean outsideTouchable) {
        this.focusable = focusable;
        this.outsideTouchable = outsideTouchable;
    }

    public void setToolClickListener(ToolClickListener toolClickListener) {
        this.toolClickListener = toolClickListener;
    }

    public void show(Activity activity, WebClient webClient, List<BottomTool> tools) {
        LinearLayout row = new LinearLayout(activity);
        row.setBackgroundColor(Color.WHITE);
        for (final BottomTool tool : tools) {
            Button button = new Button(activity);
            ToolInfo info = tool.getInfo();
            // A tool without a ToolInfo shows its raw name; with one, its title.
            button.setText(info == null ? tool.getName() : info.getTitle());
            // getIdentifier gives 0 when the app has no drawable of that name, and 0 means no
            // icon.
            int icon = info == null || info.getLogo() == null ? 0 : activity.getResources()
                    .getIdentifier(info.getLogo(), "drawable", activity.getPackageName());
            // Places the icon above the text.
            button.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time, so a listener set after show still receives clicks.
                    if (toolClickListener != null) {
                        toolClickListener.onToolClick(tool);
                    }
                }
            });
            row.addView(button);
        }
        HorizontalScrollView content = new HorizontalScrollView(activity);
        content.addView(row);
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, focusable);
        popupWindow.setOutsideTouchable(outsideTouchable);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Anchored to the web view's window and pinned to its bottom edge at full width.
        popupWindow.showAtLocation(webClient.getWebView(), Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        // Safe to call before any show; nothing happens until a popup exists.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
