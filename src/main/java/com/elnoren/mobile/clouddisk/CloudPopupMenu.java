/*
 * Shows a full-screen bottom popup built from cloud_popwindow_view, with cloud, PC cloud and
 * phone-file entries plus cancel, and forwards each entry's tap to a MenuActionListener. Call
 * setPhoneFileVisible and setListener before show or showMode, because showMode reads both fields
 * when it builds a fresh PopupWindow on each call.
 */
package com.elnoren.mobile.clouddisk;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;

public class CloudPopupMenu {
    /**
     * MODE_ALL shows every entry. MODE_LOCAL_ONLY hides the cloud entry and its divider and
     * relabels the phone-file entry. Any other value behaves like MODE_ALL.
     */
    public static final int MODE_ALL = 0;
    public static final int MODE_LOCAL_ONLY = 1;
    private View anchorView;
    private Context context;
    private MenuActionListener listener;
    /**
     * False by default, so the phone-file entry stays hidden until setPhoneFileVisible(true) is
     * called.
     */
    private boolean phoneFileVisible;
    
    public CloudPopupMenu(Context context, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
    }

    public void show() {
        showMode(MODE_ALL);
    }

    public void showMode(int mode) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.cloud_popwindow_view, null);
        // -1 is MATCH_PARENT for both sizes, so the content covers the whole window and the rlpop
        // backdrop catches taps around the menu.
        final PopupWindow popupWindow = new PopupWindow(contentView, -1, -1);
        TextView tvCloud = (TextView) contentView.findViewById(R.id.tv_cloud);
        TextView pcCloud = (TextView) contentView.findViewById(R.id.tv_pc_cloud);
        TextView tvCancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        TextView pcFileCloud = (TextView) contentView.findViewById(R.id.tv_phone_file);
        RelativeLayout rlPhoneFileContainer = (RelativeLayout) contentView.findViewById(R.id.rlPhoneFileContainer);
        View rlpop = contentView.findViewById(R.id.rlpop);

        if(!phoneFileVisible){
            pcFileCloud.setVisibility(View.GONE);
        }
        // In local-only mode the relabelled phone-file entry still stays hidden when
        // phoneFileVisible is false, which leaves only the PC cloud entry and cancel.
        if (mode == MODE_LOCAL_ONLY) {
            tvCloud.setVisibility(View.GONE);
            contentView.findViewById(R.id.cloudDivier).setVisibility(View.GONE);
            pcFileCloud.setText(context.getString(R.string.pupop_window_local_file));
        }

        tvCloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes only when a listener is set; without one, these entries do
                // nothing on tap.
                if(listener != null){
                    listener.onCloudClick();
                    popupWindow.dismiss();
                }
            }
        });
        
        pcCloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onPcCloudClick();
                    popupWindow.dismiss();
                }
            }
        });
        
        pcFileCloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onPhoneFileClick();
                    popupWindow.dismiss();
                }
            }
        });
        
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        
        rlpop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Outside touch, a background drawable and focus together let the popup take key input and
        // close on outside touches or Back.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        DialogManager.getInstance().register(popupWindow);
    }
    
    public void setPhoneFileVisible(boolean phoneFileVisible) {
        this.phoneFileVisible = phoneFileVisible;
    }
    
    public void setListener(MenuActionListener l) {
        listener = l;
    }
    
    public interface MenuActionListener {
        public void onCloudClick();
        public void onPcCloudClick();
        public void onPhoneFileClick();
    }
}
