/*
 * Shows a full-screen popup of file-type choices over an anchor view and reports the choice
 * through FileTypeListener. Each call to show inflates a new layout and PopupWindow. Each of the
 * five type labels calls its matching listener method and then dismisses, while the close icon
 * only dismisses. The click handlers read the listener field when tapped, so setListener can be
 * called before or after show.
 */
package com.elnoren.mobile.clouddisk;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;

public class FileTypePopup {
    private View anchorView;
    private Context context;
    /**
     * Optional; with no listener, tapping a type does nothing and the popup stays open, because
     * the dismiss is inside the null check.
     */
    private FileTypeListener listener;


    public FileTypePopup(Context context, View v) {
        this.anchorView = v;
        this.context = context;
    }

    /**
     * Each call creates a separate window; an earlier one is not closed by this method.
     */
    public void show() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.cloud_file_type_view, null);
        // MATCH_PARENT in both directions makes the popup cover the screen.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView closePopupWindow = (ImageView) contentView.findViewById(R.id.close);
        TextView all = (TextView) contentView.findViewById(R.id.all);
        TextView picture = (TextView) contentView.findViewById(R.id.picture);
        TextView music = (TextView) contentView.findViewById(R.id.music);
        TextView video = (TextView) contentView.findViewById(R.id.video);
        TextView document = (TextView) contentView.findViewById(R.id.document);
        closePopupWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without telling the listener.
                popupWindow.dismiss();
            }
        });

        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAllSelected();
                    popupWindow.dismiss();
                }
            }
        });
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPictureSelected();
                    popupWindow.dismiss();
                }
            }
        });
        music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMusicSelected();
                    popupWindow.dismiss();
                }
            }
        });
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onVideoSelected();
                    popupWindow.dismiss();
                }
            }
        });
        document.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDocumentSelected();
                    popupWindow.dismiss();
                }
            }
        });
        // A background drawable, together with outside-touchable and focusable, lets outside taps
        // and the back key dismiss the window.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        // Bottom gravity with zero offsets; the anchor supplies the window token.
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        DialogManager.getInstance().register(popupWindow);
    }

    public void setListener(FileTypeListener listener) {
        this.listener = listener;
    }

    public interface FileTypeListener {
        void onAllSelected();

        void onPictureSelected();

        void onMusicSelected();

        void onVideoSelected();

        void onDocumentSelected();
    }
}
