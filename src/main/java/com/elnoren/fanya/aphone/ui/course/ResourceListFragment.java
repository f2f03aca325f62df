/*
 * Shows a course's data web page inside a fragment. onCreateView builds a JavaScript-enabled
 * WebView, starts the first load through refresh(), and calls back into the hosting
 * StudentCourseActivity after each finished page. refresh() reads the course, class and signed-in
 * user from shared holders on every call, so calling it again after they change loads the new
 * page.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.elnoren.fanya.common.api.ApiUrls;
import com.elnoren.fanya.common.model.CourseHolder;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;

/**
 * The data (资料) tab of the student course screen: the data page of the course and class in
 * CourseHolder. refresh() reloads it and ends the screen's pull-to-refresh when it has loaded.
 */
public class ResourceListFragment extends BaseFragment {

    private WebView webView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every finished load, not only the first; in any other activity it
                // does nothing.
                if (getActivity() instanceof StudentCourseActivity) {
                    ((StudentCourseActivity) getActivity()).onMissionRefresh();
                }
            }
        });
        refresh();
        return webView;
    }

    public void refresh() {
        // Before onCreateView, or with no course chosen, there is nothing to load, so the call
        // does nothing.
        if (webView == null || CourseHolder.course == null) {
            return;
        }
        UserInfo user = LoginManager.getInstance(getActivity()).getCurrentUser();
        // Fills the template in order with the course id, class id, 0 and puid; a missing class or
        // user gives an empty string rather than the text null.
        webView.loadUrl(String.format(ApiUrls.getDatumUrl(), CourseHolder.course.id,
                CourseHolder.clazz == null ? "" : CourseHolder.clazz.id, 0,
                user == null ? "" : user.getPuid()));
    }

    @Override
    public void onDestroyView() {
        webView.destroy();
        super.onDestroyView();
    }
}
