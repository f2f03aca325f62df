package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Topic;

import java.util.List;

/**
 * The header of the mission list that leads to the class's topic board, with the latest topic
 * and the topic count once the recent topics are loaded.
 */
public class StudentTopicLabel extends LinearLayout {

    private TextView titleView;
    private TextView countView;

    public StudentTopicLabel(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_student_topic_label, this, true);
        titleView = (TextView) findViewById(R.id.tv_topic_title);
        countView = (TextView) findViewById(R.id.tv_topic_count);
        // It sits in a RecyclerView, which expects RecyclerView.LayoutParams on its children.
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Hidden until the class's board answers, so classes without a board never show it.
        setVisibility(GONE);
    }

    /**
     * This overloads View.setOnClickListener. The whole label is clickable, and the listener gets
     * no view.
     */
    public void setOnClickListener(final LabelClickListener listener) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLabelClick();
            }
        });
    }

    public void setData(GroupRecentData data) {
        // Any answer shows the label, even one with no topics. In that case the title is blank and
        // the count still shows.
        setVisibility(VISIBLE);
        List<Topic> list = data.getList();
        // The first entry is taken as the latest topic.
        titleView.setText(list == null || list.isEmpty() ? "" : list.get(0).getTitle());
        // For example, allCount 12 fills the count string's placeholder with 12.
        countView.setText(getContext().getString(R.string.student_topic_count, data.getAllCount()));
    }

    public interface LabelClickListener {
        void onLabelClick();
    }

    /** The "data" of the recent-topic API: the newest topics of the class board and their count. */
    public static class GroupRecentData {
        private int allCount;
        private List<Topic> list;

        public int getAllCount() {
            return allCount;
        }

        public List<Topic> getList() {
            return list;
        }
    }
}
