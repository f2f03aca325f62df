package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The small pop-up an editor shows above its input bar with the picture just taken ("the picture
 * you may want to send"). Tapping it hands the picture's path to the listener and closes it.
 */
public class ChatUiHelper extends PopupWindow {

    public final ImageView imageView;
    private String imagePath;
    private OnImageClickListener onImageClickListener;

    public ChatUiHelper(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        int padding = (int) (4 * density);
        content.setPadding(padding, padding, padding, padding);
        TextView tip = new TextView(context);
        tip.setText("你可能要发送的图片：");
        tip.setTextSize(11);
        content.addView(tip);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int size = (int) (72 * density);
        content.addView(imageView, new LinearLayout.LayoutParams(size, size));
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onImageClickListener != null && imagePath != null) {
                    onImageClickListener.onImageClick(imagePath);
                }
            }
        });
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }

    public interface OnImageClickListener {
        /** path: the local path of the picture shown. */
        void onImageClick(String path);
    }
}
