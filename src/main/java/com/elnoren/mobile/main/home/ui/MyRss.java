package com.elnoren.mobile.main.home.ui;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.UnavailableScreenActivity;
import com.elnoren.mobile.coverFlow.AutoCoverFlowFragment;
import com.elnoren.mobile.coverFlow.RssCoverFlowFragment;
import com.elnoren.mobile.rss.RssChannelInfo;

/**
 * The user's RSS subscriptions: the RSS channels' covers rotate on top, and the channel tapped is
 * named in the title. The subscription list and the channel screen are not part of this checkout.
 */
public class MyRss extends UnavailableScreenActivity implements AutoCoverFlowFragment.OnCoverClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout covers = new FrameLayout(this);
        // The container needs this fixed id so that the fragment restored after recreation finds
        // it again.
        covers.setId(R.id.rss_cover_flow);
        addContentView(covers, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Added only on first creation. After recreation the fragment manager restores the
        // fragment itself, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.rss_cover_flow, RssCoverFlowFragment.newInstance()).commit();
        }
    }

    @Override
    public void onCoverSelected(Object info) {
        // Assumes the cover flow reports RssChannelInfo, otherwise the cast throws
        // ClassCastException.
        setTitle(((RssChannelInfo) info).getChannel());
    }

    @Override
    public void onCoverClick() {
    }
}
