/*
 * Opens a full-screen black view that shows the image at the "imgUrl" extra, scaled to fit, and
 * closes itself on any tap.
 */
package com.elnoren.mobile.rss.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shows the image at the "imgUrl" extra full screen; a tap closes it.
 */
public class RssImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Opaque black, so the bars left by FIT_CENTER around the image are black.
        imageView.setBackgroundColor(0xFF000000);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(imageView);
        // Glide.with(this) ties the load to this activity's lifecycle.
        Glide.with(this).load(getIntent().getStringExtra("imgUrl")).into(imageView);
    }
}
