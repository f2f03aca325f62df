/*
 * Builds its only view in code: a black, fit-centred ImageView that closes the screen when tapped.
 * It then loads the image URL from the "args" bundle into that view.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.elnoren.mobile.app.AppBaseActivity;
import com.gartetor.util.ActivityUtils;

/**
 * Shows a user's avatar (the "imageUrl" of the "args" bundle) full screen; a tap closes it.
 */
public class UserAvatarViewerActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        // FIT_CENTER scales the whole image to fit inside the view, keeping its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(0xFF000000);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(imageView);
        Bundle args = getIntent().getBundleExtra("args");
        // Without the bundle the screen stays black until it is tapped.
        if (args != null) {
            ActivityUtils.loadImage(this, args.getString("imageUrl"), imageView);
        }
    }
}
