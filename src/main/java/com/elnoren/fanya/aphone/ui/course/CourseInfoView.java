/*
 * Builds the header block of a course screen from an inflated layout, keeping the cover, the title
 * and the entries that can be toggled. A caller sets the course and the listener, then calls the
 * bind methods; bindCover and bindTitle read the course, so setCourse must come first. Each
 * entry's tap is routed by an index to one callback of the listener, and the show, hide and
 * authority methods change only visibility or transparency.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.gartetor.util.ActivityUtils;

/**
 * The head of the course management list: the course's cover and name, and its entries (course
 * data, published activities, edit, statistics, introduction).
 */
public class CourseInfoView extends LinearLayout {

    private Course course;
    private CourseInfoListener listener;
    private final ImageView coverView;
    private final TextView titleView;
    private final View examineEntry;
    private final View statisticsEntry;
    private final View commonEntries;

    public CourseInfoView(Context context) {
        super(context);
        // Inflates into this view itself, so the lookups below find children of this layout.
        inflate(context, R.layout.view_course_info, this);
        coverView = (ImageView) findViewById(R.id.iv_course_cover);
        titleView = (TextView) findViewById(R.id.tv_course_title);
        examineEntry = findViewById(R.id.tv_entry_published);
        statisticsEntry = findViewById(R.id.tv_entry_statistics);
        commonEntries = findViewById(R.id.ll_common_entries);
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    /**
     * This overloads View's method with a different parameter type, so it does not replace the
     * platform click listener of the view itself.
     */
    public void setOnClickListener(CourseInfoListener listener) {
        this.listener = listener;
    }

    public void bindCover() {
        ActivityUtils.loadImage(getContext(), course.imageurl, coverView, R.drawable.default_course);
    }

    public void bindTitle() {
        titleView.setText(course.name);
    }

    /** Ties each entry to its callback. */
    public void bindEntries() {
        bind(R.id.tv_entry_data, 0);
        bind(R.id.tv_entry_published, 1);
        bind(R.id.tv_entry_edit, 2);
        bind(R.id.tv_entry_statistics, 3);
        bind(R.id.tv_entry_introduce, 4);
    }

    /**
     * The entry index is captured per click listener; the listener field is read at tap time, so a
     * listener set after binding still gets the calls.
     */
    private void bind(int id, final int entry) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (entry == 0) {
                    listener.onOpenCourseData();
                } else if (entry == 1) {
                    listener.onShowPublished();
                } else if (entry == 2) {
                    listener.onEditCourse();
                } else if (entry == 3) {
                    listener.onShowStatistics();
                } else {
                    listener.onEditIntroduce();
                }
            }
        });
    }

    public void showExamineEntry() {
        examineEntry.setVisibility(VISIBLE);
    }

    public void hideExamineEntry() {
        examineEntry.setVisibility(GONE);
    }

    public void showStatisticsEntry() {
        statisticsEntry.setVisibility(VISIBLE);
    }

    public void hideStatisticsEntry() {
        statisticsEntry.setVisibility(GONE);
    }

    public void showCommonEntries() {
        commonEntries.setVisibility(VISIBLE);
    }

    /** Without the course-setting right the edit entries are dimmed (a tap says so). */
    public void applyAuthority(CourseAuthority authority) {
        // A null authority counts as full rights; only a courseset value of 0 dims the two entries
        // to 0.4.
        float alpha = authority != null && authority.getCourseset() == 0 ? 0.4f : 1f;
        // Only alpha changes; the click listeners stay, so taps still reach the callbacks.
        findViewById(R.id.tv_entry_edit).setAlpha(alpha);
        findViewById(R.id.tv_entry_introduce).setAlpha(alpha);
    }

    public interface CourseInfoListener {
        void onOpenCourseData();

        void onShowPublished();

        void onEditCourse();

        void onShowStatistics();

        void onEditIntroduce();
    }
}
