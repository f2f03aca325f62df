package com.elnoren.video.player;

import com.elnoren.mobile.app.UnavailableScreenActivity;

/**
 * The audio book player (extra "audioInfo"). Its code is not part of this checkout.
 */
public class AudioPlayerActivity3 extends UnavailableScreenActivity {
}
