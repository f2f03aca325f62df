package com.elnoren.video.player;

import com.elnoren.mobile.app.UnavailableScreenActivity;

/**
 * The video series player (extras "SeriesInfo", "videoListString"...). Its code is not part of this checkout.
 */
public class SsvideoPlayerActivity extends UnavailableScreenActivity {
}
