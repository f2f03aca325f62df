/*
 * Shows a course's data page in a WebView, filtered by a keyword search. The page loads only when
 * a non-empty keyword is submitted, and the URL is built from the intent's course id, the role and
 * the current user.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.fanya.common.api.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.util.StringUtils2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Searches the data (资料) of a course: the course's data page filtered by the typed keyword.
 * Extras "courseId", "isTeacher" (the role the page is shown for) and "searchType".
 */
public class ResourceDataSearchActivity extends BaseActivity2 {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_search);
        webView = new WebView(this);
        // With a plain WebViewClient set, links load inside this WebView instead of being handed
        // to another app.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        ((FrameLayout) findViewById(R.id.fl_course_search)).addView(webView);

        EditText searchInput = (EditText) findViewById(R.id.et_course_search);
        searchInput.setHint(R.string.resource_data_search_hint);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(v.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
    }

    private void search(String keyword) {
        // An empty keyword (already trimmed by the caller) loads nothing and leaves the current
        // page.
        if (StringUtils2.isEmpty(keyword)) {
            return;
        }
        UserInfo user = LoginManager.getInstance(this).getCurrentUser();
        // Role is 1 for a teacher and 0 otherwise; an absent extra counts as 0.
        int role = getIntent().getBooleanExtra("isTeacher", false) ? 1 : 0;
        try {
            // The template gets, in order, the course id, an empty value, the role and the user's
            // puid, which is empty when nobody is logged in; the keyword is appended encoded, e.g.
            // "a b" becomes "&keyword=a+b".
            String url = String.format(ApiUrls.getDatumUrl(), getIntent().getStringExtra("courseId"), "",
                    role, user == null ? "" : user.getPuid())
                    + "&keyword=" + URLEncoder.encode(keyword, "utf-8");
            webView.loadUrl(url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super so its resources are freed with the activity.
        webView.destroy();
        super.onDestroy();
    }
}
