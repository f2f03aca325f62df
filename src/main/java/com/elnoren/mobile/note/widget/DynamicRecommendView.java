/*
 * Builds in code a vertical card with an avatar, a one-line name and an action button.
 * setDynamicRecommend binds a DynamicRecommend, and a person takes precedence over a group when
 * both are present. The card tap and the button tap both read the currently bound item at click
 * time and call the RecommendListener. Both ignore taps until a listener and an item have been
 * set.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicGroup;
import com.elnoren.mobile.group.DynamicPersonInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.ScreenUtil;
import com.gartetor.widget.CircleImageView;

/**
 * One card of the feed's recommend row: a recommended person (add as friend) or group (join).
 * Tapping the card opens the person or group; the button and the taps go to the
 * RecommendListener.
 */
public class DynamicRecommendView extends LinearLayout {
    private CircleImageView avatarView;
    private TextView nameView;
    private Button actionButton;
    /**
     * The last item passed to setDynamicRecommend; null before the first bind.
     */
    private DynamicRecommend recommend;
    private RecommendListener recommendListener;

    public DynamicRecommendView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // The card has 8 dp of padding on every side and a 48 dp square avatar.
        int padding = ScreenUtil.dp2px(context, 8.0F);
        setPadding(padding, padding, padding, padding);
        avatarView = new CircleImageView(context);
        int size = ScreenUtil.dp2px(context, 48.0F);
        addView(avatarView, new LayoutParams(size, size));
        nameView = new TextView(context);
        nameView.setGravity(Gravity.CENTER);
        nameView.setSingleLine(true);
        nameView.setTextSize(13);
        // The name is held to one line within a fixed 80 dp width.
        addView(nameView, new LayoutParams(ScreenUtil.dp2px(context, 80.0F), LayoutParams.WRAP_CONTENT));
        actionButton = new Button(context);
        actionButton.setTextSize(12);
        addView(actionButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps that come before a listener or an item is set.
                if (recommendListener == null || recommend == null) {
                    return;
                }
                // The person is checked first, matching the precedence used when binding.
                if (recommend.getDynamicPersonInfo() != null) {
                    recommendListener.openPersonInfo(recommend.getDynamicPersonInfo());
                } else if (recommend.getDynamicGroup() != null) {
                    recommendListener.openGroup(recommend.getDynamicGroup());
                }
            }
        });
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recommendListener == null || recommend == null) {
                    return;
                }
                if (recommend.getDynamicPersonInfo() != null) {
                    recommendListener.validateFriend(recommend.getDynamicPersonInfo());
                } else if (recommend.getDynamicGroup() != null && !recommend.getDynamicGroup().isJoin()) {
                    recommendListener.joinGroup(recommend.getDynamicGroup());
                }
            }
        });
    }

    /**
     * recommend must be non-null, because it is dereferenced at once. If it has neither a person
     * nor a group, the name, avatar and button keep whatever they showed before.
     */
    public void setDynamicRecommend(DynamicRecommend recommend) {
        this.recommend = recommend;
        DynamicPersonInfo person = recommend.getDynamicPersonInfo();
        DynamicGroup group = recommend.getDynamicGroup();
        if (person != null) {
            nameView.setText(person.getName());
            ActivityUtils.loadImage(getContext(), person.getPic(), avatarView, R.drawable.icon_user_head_portrait);
            actionButton.setText("加好友");
            // The friend button is always enabled for a person.
            actionButton.setEnabled(true);
        } else if (group != null) {
            nameView.setText(group.getName());
            ActivityUtils.loadImage(getContext(), group.getLogo(), avatarView, R.drawable.icon_user_head_portrait);
            // A joined group gets a different label and a disabled button.
            actionButton.setText(group.isJoin() ? "已加入" : "加入");
            actionButton.setEnabled(!group.isJoin());
        }
    }

    /**
     * Read at tap time, so it can be set before or after binding.
     */
    public void setRecommendListener(RecommendListener recommendListener) {
        this.recommendListener = recommendListener;
    }

    /** What the user does with a recommended person or group. */
    public interface RecommendListener {
        /**
         * Called from the button when the card shows a person.
         */
        void validateFriend(DynamicPersonInfo info);

        void joinGroup(DynamicGroup info);

        /**
         * Called from a tap on the card when it shows a person.
         */
        void openPersonInfo(DynamicPersonInfo info);

        void openGroup(DynamicGroup group);
    }
}
