package com.elnoren.reader;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.elnoren.core.CoreActivity;
import com.elnoren.reader.document.BitmapData;

/**
 * Shows an image of a book full screen (the book reader hands it over in {@link #image}).
 */
public class ReaderImageActivity extends CoreActivity {
    /**
     * Static: set before this activity starts, and it keeps the data after the activity finishes.
     */
    public static BitmapData image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView view = new ImageView(this);
        // With no image the screen stays blank; a tap anywhere still closes it.
        if (image != null && !image.isEmpty()) {
            view.setImageBitmap(BitmapFactory.decodeByteArray(image.data, 0, image.data.length));
        }
        view.setOnClickListener(v -> finish());
        setContentView(view);
    }
}
