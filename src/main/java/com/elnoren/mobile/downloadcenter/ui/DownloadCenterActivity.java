/*
 * Shows two lists for the signed-in user, both queried and bound again in each onResume: course
 * records from CCCourseInfoDbHelper and chapter records from CCChapterDao, each filtered by that
 * user's puid. Rebinding on every resume lets the lists show changes made on other screens.
 */
package com.elnoren.mobile.downloadcenter.ui;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseActivity;
import com.elnoren.mobile.classicalcourse.CCChapterDao;
import com.elnoren.mobile.classicalcourse.CCCourseInfoDbHelper;
import com.elnoren.mobile.classicalcourse.CCOffLineCourseAdapter;
import com.elnoren.mobile.classicalcourse.DownloadAdapter;
import com.elnoren.mobile.login.LoginManager;

import android.database.DatabaseUtils;

/**
 * The user's downloads: the classical courses kept for offline viewing, and the chapters still
 * downloading (tap to start or pause).
 */
public class DownloadCenterActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_center);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // sqlEscapeString wraps the value in single quotes and doubles any quote inside it, so the
        // puid can be placed into the where clauses below as a literal.
        String puid = DatabaseUtils.sqlEscapeString(String.valueOf(
                LoginManager.getInstance(this).getCurrentUser().getPuid()));
        bind(R.id.rv_offline_courses, new CCOffLineCourseAdapter(this,
                CCCourseInfoDbHelper.getInstance(this).query("puid=" + puid)));
        // Leaves out chapters whose download_status is 2.
        bind(R.id.rv_downloading, new DownloadAdapter(this,
                CCChapterDao.getInstance(this).query("puid=" + puid + " and download_status<>2")));
    }

    /**
     * A new linear layout manager and adapter replace whatever the list held before.
     */
    private void bind(int id, RecyclerView.Adapter adapter) {
        RecyclerView list = findViewById(id);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }
}
