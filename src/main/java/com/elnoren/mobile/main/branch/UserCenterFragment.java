/*
 * Builds the user's own page in code instead of from a layout: a centred column with a round
 * avatar and a name line under it. Both are filled once, when the view is created, from the login
 * manager's current user, so a later change of user shows only after the view is built again.
 */
package com.elnoren.mobile.main.branch;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils2;
import com.gartetor.widget.CircleImageView;

/**
 * The signed-in user's own page: avatar and name.
 */
public class UserCenterFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Sizes below are in dp and are turned into pixels with this factor: at density 2.0 the 72
        // dp avatar becomes 144 px and the 32 dp top padding 64 px.
        float density = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(0, (int) (32 * density), 0, 0);

        CircleImageView avatarView = new CircleImageView(getContext());
        int size = (int) (72 * density);
        root.addView(avatarView, new LinearLayout.LayoutParams(size, size));
        TextView nameView = new TextView(getContext());
        nameView.setTextSize(18);
        nameView.setPadding(0, (int) (12 * density), 0, 0);
        root.addView(nameView);

        UserInfo user = LoginManager.getInstance(getContext()).getCurrentUser();
        // With nobody logged in the URL is null, and the portrait resource is shown, as it is for
        // an empty URL.
        String avatarUrl = user == null ? null : user.getAvatarUrl();
        if (StringUtils2.isEmpty(avatarUrl)) {
            avatarView.setImageResource(R.drawable.icon_user_head_portrait);
        } else {
            // The same portrait resource is passed as the image to show while loading or when the
            // load fails.
            ActivityUtils.loadImage(getActivity(), avatarUrl, avatarView, R.drawable.icon_user_head_portrait);
        }
        if (user != null) {
            // The real name wins; the account name is used only when the real name is empty. With
            // no user the name line stays blank.
            nameView.setText(StringUtils2.isEmpty(user.getRealName()) ? user.getName() : user.getRealName());
        }
        return root;
    }
}
