package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;

/**
 * The entry row above a student's course details. Every entry starts hidden; the apply* calls
 * show the ones the class and course allow (Q&A kind, mirror course, class chat).
 */
public class CourseMenuView extends LinearLayout implements View.OnClickListener {

    private OnMenuClickListener menuClickListener;

    private View questionsView;
    private View webViewerView;
    private View discussionView;
    private View resourcesView;
    private View branchView;
    private View clazzView;

    public CourseMenuView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_course_menu, this, true);
        // RecyclerView layout params, full width and its own height, as the view is laid out as a
        // RecyclerView item.
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * This takes an OnMenuClickListener, so it does not replace View's own click listener.
     */
    public void setOnClickListener(OnMenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    /** Finds the entries and hides them all until the apply* calls. */
    public void initItems() {
        // Must run before any apply* call or click, since the entry fields are null until then.
        questionsView = initItem(R.id.tv_menu_questions);
        webViewerView = initItem(R.id.tv_menu_web_viewer);
        discussionView = initItem(R.id.tv_menu_discussion);
        resourcesView = initItem(R.id.tv_menu_resources);
        branchView = initItem(R.id.tv_menu_branch);
        clazzView = initItem(R.id.tv_menu_clazz);
    }

    private View initItem(int id) {
        View item = findViewById(id);
        item.setOnClickListener(this);
        // Every entry starts hidden. The apply* calls only show entries, except applyWithoutChat.
        item.setVisibility(GONE);
        return item;
    }

    /** Q&A on the third-party page (the course web viewer). */
    public void applyThirdAq() {
        webViewerView.setVisibility(VISIBLE);
    }

    /** Q&A on the course's own questions page. */
    public void applyDefaultAq() {
        questionsView.setVisibility(VISIBLE);
    }

    /** A mirror course discusses in its own class but keeps the source course's resources. */
    public void applyMirror() {
        discussionView.setVisibility(VISIBLE);
    }

    /**
     * Has the same effect as applyNormalExtras: only the branch entry is shown.
     */
    public void applyMirrorExtras() {
        branchView.setVisibility(VISIBLE);
    }

    public void applyNormal() {
        discussionView.setVisibility(VISIBLE);
        resourcesView.setVisibility(VISIBLE);
    }

    public void applyNormalExtras() {
        branchView.setVisibility(VISIBLE);
    }

    public void applyWithChat() {
        clazzView.setVisibility(VISIBLE);
    }

    /**
     * The only call that hides an entry again, so the chat entry can follow a change of class.
     */
    public void applyWithoutChat() {
        clazzView.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        if (menuClickListener == null) {
            return;
        }
        // Matched by identity against the views kept in initItems; a click on any other view does
        // nothing.
        if (v == questionsView) {
            menuClickListener.onQuestionsClick();
        } else if (v == webViewerView) {
            menuClickListener.onWebViewerClick();
        } else if (v == discussionView) {
            menuClickListener.onDiscussionClick();
        } else if (v == resourcesView) {
            menuClickListener.onResourcesClick();
        } else if (v == branchView) {
            menuClickListener.onBranchClick();
        } else if (v == clazzView) {
            menuClickListener.onClazzInfoClick();
        }
    }

    public interface OnMenuClickListener {
        void onQuestionsClick();

        void onBranchClick();

        void onClazzInfoClick();

        void onDiscussionClick();

        void onResourcesClick();

        void onWebViewerClick();
    }
}
