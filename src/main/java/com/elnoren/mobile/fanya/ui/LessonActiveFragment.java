/*
 * Shows one activity of a lesson as a page: a 4:3 preview image across the screen width with a
 * "position/total" indicator, built in onCreateView from the "active", "offset" and "totalCount"
 * arguments. Tapping the image opens the activity by its type. Type "26" opens the preview picture
 * in the image viewer, and type "5" opens a topic or an app page from the activity's other info.
 * Every other type opens its link in the web viewer with the current user's ids appended. The
 * remaining lifecycle overrides only log under "fragment2".
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.util.DisplayUtil;
import com.elnoren.fanya.common.model.ActiveTopic;
import com.elnoren.fanya.common.model.LessonActive;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.group.branch.AppLauncher;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.group.ui.TopicOpener;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class LessonActiveFragment extends BaseFragment {

    private ImageView pptImage;
    private TextView indicatorText;
    private LessonActive lessonActive;

    private int offset;

    private int totalCount;

    /**
     * Host activity kept from onAttach(Activity); the type "5" branch starts screens through it,
     * and the web branch reads the login state with it.
     */
    private Activity activity;


    public static LessonActiveFragment newInstance(Bundle extras) {

        LessonActiveFragment f = new LessonActiveFragment();
        f.setArguments(extras);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }


    @Override
    @Nullable
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Returns no view when there is no container or no arguments, so the page stays empty
        // instead of failing on missing data.
        if (container == null) {
            return null;
        }

        Bundle extras = getArguments();
        if (extras == null) {
            return null;
        }
        // From here on the "active" argument is required, because initViews reads its preview path
        // directly.
        lessonActive = (LessonActive) extras.getParcelable("active");
        offset = extras.getInt("offset");
        totalCount = extras.getInt("totalCount");

        View view = inflater.inflate(R.layout.activity_ppt_live,container,false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        pptImage = view.findViewById (R.id.iv_ppt);
        indicatorText = view.findViewById(R.id.tvIndicator);
        // offset is zero-based, so offset 0 of totalCount 5 shows "1/5"; missing ints read as 0
        // and show "1/0".
        indicatorText.setText((offset + 1) + "/" + totalCount);
        indicatorText.setVisibility(View.VISIBLE);

        loadPreviewImage(lessonActive.getViewPicPath());
        pptImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils2.equals(lessonActive.getActive_type(), "26")) {
                    String url = lessonActive.getViewPicPath();
                    // A blank preview path opens nothing.
                    if (!StringUtils2.isBlank(url)) {
                        List<String> list = new ArrayList<String>();
                        list.add(url);
                        TopicImageViewerActivity.startWithFlag(getActivity(), list, 0, false);
                    }
                }
                else if (StringUtils2.equals(lessonActive.getActive_type(), "5")) {
                    ActiveTopic activeTopic = lessonActive.getOtherinfo();
                    if (activeTopic != null) {
                        String topicId = activeTopic.getXzid();
                        String groupId = activeTopic.getHtid();
                        activeTopic.getType();
                        // getSfbt() of 1 opens the topic detail, with the group id parsed as a
                        // decimal int (a non-numeric "htid" throws NumberFormatException). Any
                        // other value opens the app page with its right button hidden.
                        if (activeTopic.getSfbt() == 1) {
                            Intent topicDetail = TopicOpener.getTopicIntent(activity, null, topicId, null,
                                    Integer.valueOf(groupId));
                            activity.startActivity(topicDetail);
                        }
                        else {
                            Intent appDetail = AppLauncher.createIntent(activity, null, topicId, null);
                            appDetail.putExtra("hideRight", true);
                            startActivity(appDetail);
                        }
                    }
                }
                else {
                    WebViewerParams params = new WebViewerParams();
                    params.setUseClientTool(2);
                    String jurl = lessonActive.getJurl();
                    // A blank link opens nothing.
                    if (!StringUtils2.isBlank(jurl)) {
                        LoginManager loginManager = LoginManager.getInstance(activity);
                        String tuid = loginManager.getCurrentUserId();
                        String puid = loginManager.getPuid2();
                        String url = jurl;
                        // Appends the ids with "&" when the link already has a query and with "?"
                        // otherwise, where T is the current user id and P the puid: "page?a=1"
                        // becomes "page?a=1&tid=T&uid=P", and "page" becomes "page?tid=T&uid=P".
                        if (jurl.contains("?")) {
                            url = url + "&";
                        }
                        else {
                            url = url + "?";
                        }
                        url = url + "tid=" + tuid + "&uid=" + puid;
                        params.setUrl(url);
                        params.setTitle("");
                        Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
                        intent.putExtra("webViewerParams", params);
                        getActivity().startActivity(intent);
                    }

                }
            }
        });

    }

    private void loadPreviewImage(String url) {
        int screenWidth = DisplayUtil.getScreenWidth(getActivity());
        int width = screenWidth;
        // Height is three quarters of the width in integer math: a 1080-pixel screen gives 810,
        // and a 1081-pixel one also gives 810.
        int height = width * 3 / 4;

        ViewGroup.LayoutParams lp0 = pptImage.getLayoutParams();
        lp0.width = width;
        lp0.height = height;
        pptImage.setLayoutParams(lp0);
        ActivityUtils.loadImage(getActivity(), url, pptImage, R.drawable.default_course);
    }

    private static final String LOG_TAG = "fragment2";
    @Override
    public void onAttach(Context context) {
        Log.d(LOG_TAG, "onAttach: ");
        super.onAttach(context);
    }

    @Override
    public void onStart() {
        Log.d(LOG_TAG, "onStart: ");
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.d(LOG_TAG, "onResume: ");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(LOG_TAG, "onPause: ");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.d(LOG_TAG, "onStop: ");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Log.d(LOG_TAG, "onDestroyView: ");
        super.onDestroyView();
    }
}
