package com.elnoren.fanya.aphone.ui.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.fanya.aphone.ui.chapter.ChapterHolder;
import com.elnoren.fanya.aphone.ui.chapter.KnowledgePagerActivity;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseHolder;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.gartetor.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapter tab of the student course screen: the course's chapters; a tap opens the chapter
 * pager on that chapter. Arguments "course", "knowledgeId" (a chapter to show at once) and "from".
 */
public class KnowledgeFragment extends BaseFragment {

    private Course course;
    private RecyclerView recyclerView;
    private View emptyTip;
    private KnowledgeAdapter adapter;
    private final List<Knowledge> knowledges = new ArrayList<>();

    public static KnowledgeFragment newInstance(Bundle args) {
        KnowledgeFragment fragment = new KnowledgeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // "course" must be among the arguments, or the list stays empty.
        course = getArguments().getParcelable("course");
        View view = inflater.inflate(R.layout.teacher_knowledge_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.lv_knowledge);
        emptyTip = view.findViewById(R.id.tv_empty_list_tip);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter shares this list. onShown refills it in place and then notifies.
        adapter = new KnowledgeAdapter(getActivity(), knowledges);
        adapter.setOnKnowledgeClickListener(new KnowledgeAdapter.OnKnowledgeClickListener() {
            @Override
            public void onKnowledgeClick(Knowledge knowledge) {
                openKnowledge(knowledge);
            }
        });
        recyclerView.setAdapter(adapter);
        // Runs before the knowledgeId lookup below, which searches the list filled here.
        onShown();

        // A chapter named by the caller (e.g. a scanned code) is opened once, on first show.
        String knowledgeId = getArguments().getString("knowledgeId");
        // Only on a first creation, so restoring from saved state does not open the chapter again.
        // An id not in the list opens nothing.
        if (savedInstanceState == null && !StringUtils2.isEmpty(knowledgeId)) {
            for (Knowledge knowledge : knowledges) {
                if (StringUtils2.isEqual(knowledge.id, knowledgeId)) {
                    openKnowledge(knowledge);
                    break;
                }
            }
        }
        return view;
    }

    /**
     * Shows the chapters again; the course screen calls it when the tab is selected, the course
     * in CourseHolder being the last one loaded.
     */
    public void onShown() {
        // A call before the view exists does nothing.
        if (recyclerView == null) {
            return;
        }
        // The holder's course is taken only when its id matches; the holder may hold another
        // course. Otherwise the argument course stays.
        if (CourseHolder.course != null && course != null
                && StringUtils2.isEqual(CourseHolder.course.id, course.id)) {
            course = CourseHolder.course;
        }
        knowledges.clear();
        if (course != null && course.chapterList != null) {
            knowledges.addAll(course.chapterList);
        }
        adapter.notifyDataSetChanged();
        emptyTip.setVisibility(knowledges.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Scrolls to a chapter (a search result) and marks it. */
    public void locateKnowledge(Knowledge knowledge) {
        // A null chapter, or one not in the list, leaves the selection and scroll as they were.
        if (knowledge == null) {
            return;
        }
        for (int i = 0; i < knowledges.size(); i++) {
            if (StringUtils2.isEqual(knowledges.get(i).id, knowledge.id)) {
                adapter.setSelectedId(knowledge.id);
                recyclerView.scrollToPosition(i);
                return;
            }
        }
    }

    private void openKnowledge(Knowledge knowledge) {
        // The pager reads the chapter from the static ChapterHolder, so the id must be set before
        // the activity starts.
        ChapterHolder.chapterId = knowledge.id;
        Intent intent = new Intent(getContext(), KnowledgePagerActivity.class);
        intent.putExtra("from", "student");
        startActivity(intent);
    }
}
