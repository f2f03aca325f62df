// Stand-in for the CC (bokecc) live-class SDK, which can't be had: only the members the app calls.
package com.bokecc.sdk.mobile.live.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * The room's slide document. The stand-in room shows no slides: a blank white page.
 */
public class DocView extends View {

    public DocView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
    }
}
