/*
 * Shows the device's most recent last-known coordinates and, when the button is pressed, returns
 * them to the caller as a single map-location attachment. The position is looked up once in
 * onCreate and kept in location, which sendLocation reads. No location updates are requested, so
 * the shown value does not change while the screen is open.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.chat.bean.AttMapLocation;
import com.elnoren.mobile.group.Attachment;
import com.gartetor.util.ToastUtils2;
import java.util.ArrayList;

/**
 * Picks the user's current position to attach: the last position the device knows (GPS or
 * network). Sending returns it as a location attachment in "attachmentList"; the location's id
 * is "latitude,longitude".
 */
public class MyLocationMapActivity extends BaseActivity {

    private Location location;
    private TextView positionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 16 dp converted to pixels; for example, a density of 2.0 gives 32 px of padding.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        positionView = new TextView(this);
        root.addView(positionView);
        Button sendButton = new Button(this);
        sendButton.setText(R.string.ok);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendLocation();
            }
        });
        root.addView(sendButton);
        setContentView(root);
        // The lookup runs after the views exist so its result can be written to positionView at
        // once. A null result shows the fallback text.
        location = findLastLocation();
        positionView.setText(location == null ? "无法获取当前位置"
                : location.getLatitude() + ", " + location.getLongitude());
    }

    /** The newest last-known position of the device's providers, or null without permission. */
    private Location findLastLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // getProviders(true) returns only enabled providers. Each cached fix is compared by
            // its timestamp, so a newer network fix wins over an older GPS fix.
            for (String provider : manager.getProviders(true)) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            // A null result leads to the fallback text and makes sendLocation refuse to send.
            return null;
        }
        return best;
    }

    private void sendLocation() {
        // A null location was decided in onCreate and is never retried, so this toast shows on
        // every press.
        if (location == null) {
            ToastUtils2.showText(this, "无法获取当前位置");
            return;
        }
        AttMapLocation mapLocation = new AttMapLocation();
        // The id uses the doubles' default string form; for example, 31.2304 and 121.4737 give
        // "31.2304,121.4737".
        mapLocation.setId(location.getLatitude() + "," + location.getLongitude());
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(Attachment.TYPE_MAP_LOCATION);
        attachment.setAtt_map_location(mapLocation);
        ArrayList<Attachment> list = new ArrayList<>();
        list.add(attachment);
        Intent data = new Intent();
        data.putParcelableArrayListExtra("attachmentList", list);
        setResult(RESULT_OK, data);
        finish();
    }
}
