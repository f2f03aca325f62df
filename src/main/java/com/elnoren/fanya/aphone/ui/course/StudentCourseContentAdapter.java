/*
 * Binds a list of Content rows into a RecyclerView, each row showing a left text and a right text.
 * The row's item type picks its style: getItemViewType hands the type to RecyclerView, and
 * onCreateViewHolder makes the left text bold only for label rows.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.fanya.common.model.Content;
import com.elnoren.mobile.R;

import java.util.List;

/**
 * Rows of a student's course details: bold label rows (a detail's title) and the plain content
 * rows under them.
 */
public class StudentCourseContentAdapter extends RecyclerView.Adapter<StudentCourseContentAdapter.ViewHolder> {

    private Context context;
    private List<Content> contentList;

    /**
     * The list is kept as given, so after changing it the caller must notify the adapter.
     */
    public StudentCourseContentAdapter(Context context, List<Content> contentList) {
        this.context = context;
        this.contentList = contentList;
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView only reuses a holder for rows of the same type, so the style fixed when the
        // holder is created stays right after recycling.
        return contentList.get(position).getItemType();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_student_course_content, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // The type is compared with the enum's ordinal, so getItemType must return that ordinal;
        // any other value gives a plain row.
        boolean label = viewType == Content.ItemType.ITEM_LABEL.ordinal();
        holder.leftView.setTypeface(label ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Content content = contentList.get(position);
        holder.leftView.setText(content.getLeft());
        holder.rightView.setText(content.getRight());
    }

    @Override
    public int getItemCount() {
        return contentList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView leftView;
        TextView rightView;

        ViewHolder(View itemView) {
            super(itemView);
            leftView = (TextView) itemView.findViewById(R.id.tv_left);
            rightView = (TextView) itemView.findViewById(R.id.tv_right);
        }
    }
}
