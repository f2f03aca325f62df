/*
 * Opens a web page for the course passed as the parcelable "course" extra, with the signed-in
 * user's puid, in a WebView that fills the screen.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnoren.fanya.common.api.ApiUrls;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;

/**
 * The chapters of a course as its teacher edits them: the course knowledge page (role 1) of the
 * "course" extra.
 */
public class TeacherCourseKnowledgeActivity extends BaseActivity2 {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Course course = getIntent().getParcelableExtra("course");
        // Without the extra the screen closes at once and webView stays null, which is why
        // onDestroy checks it.
        if (course == null) {
            finish();
            return;
        }
        setTitle(course.name);
        UserInfo user = LoginManager.getInstance(this).getCurrentUser();
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain client keeps links opening inside this view instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        // Template arguments in order: course id, an empty class id, puid (empty when signed out)
        // and 1.
        webView.loadUrl(String.format(ApiUrls.getKnowledgeUrl(), course.id, "",
                user == null ? "" : user.getPuid(), 1));
        setContentView(webView);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
