// Stands in for WebRTC's video view (not on Maven Central): a plain SurfaceView; the stand-in
// media engine draws no frames into it.
package org.webrtc;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Unlike WebRTC's class, this has no init, setMirror or release methods.
 */
public class SurfaceViewRenderer extends SurfaceView {
    public SurfaceViewRenderer(Context context) {
        super(context);
    }
}
