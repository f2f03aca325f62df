/*
 * Copies the course, class and chapter list out of CourseHolder each time its view is built,
 * appends a page for ChapterHolder.chapterId when the list lacks it, and shows the list in a
 * ViewPager. The adapter builds a CardContentFragment per position from the chapter at that index
 * and hands every page the same LoadingView, laid over the pager.
 */
package com.elnoren.fanya.aphone.ui.chapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.common.widget.LoadingView;
import com.elnoren.fanya.common.model.Card;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseHolder;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.app.BaseFragment;
import com.gartetor.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapters of the course in CourseHolder, one card page (CardContentFragment) each, swiped in course order; it opens
 * on the chapter in ChapterHolder.chapterId. Argument "from" tells who opened it ("student").
 */
public class KnowledgePagerFragment extends BaseFragment {

    private final List<Knowledge> chapters = new ArrayList<>();
    private Course course;
    private Clazz clazz;
    private LoadingView loadingView;

    public static KnowledgePagerFragment newInstance(String from) {
        // The from argument survives re-creation of the fragment and is passed on to each card
        // page.
        KnowledgePagerFragment fragment = new KnowledgePagerFragment();
        Bundle args = new Bundle();
        args.putString("from", from);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        course = CourseHolder.course;
        clazz = CourseHolder.clazz;
        // Cleared first so a rebuilt view starts from the holder's current list instead of adding
        // to the old one.
        chapters.clear();
        if (course != null && course.chapterList != null) {
            chapters.addAll(course.chapterList);
        }
        // A chapter missing from the course list (e.g. opened from a mission) gets a page alone.
        int current = indexOf(ChapterHolder.chapterId);
        // Example: list [a, b] and chapterId c give index -1, so a Knowledge with id c is appended
        // and current becomes 2; an empty chapterId adds nothing.
        if (current < 0 && !StringUtils2.isEmpty(ChapterHolder.chapterId)) {
            Knowledge knowledge = new Knowledge();
            knowledge.id = ChapterHolder.chapterId;
            chapters.add(knowledge);
            current = chapters.size() - 1;
        }

        FrameLayout root = new FrameLayout(inflater.getContext());
        ViewPager viewPager = new ViewPager(inflater.getContext());
        // A pager of fragments needs a view id so the fragment manager can attach pages to it.
        viewPager.setId(View.generateViewId());
        loadingView = new LoadingView(inflater.getContext());
        root.addView(viewPager);
        // Added last, so the FrameLayout draws it above the pages.
        root.addView(loadingView);
        viewPager.setAdapter(new ChapterPagerAdapter());
        // -1 (no chapter to open) falls back to the first page.
        viewPager.setCurrentItem(Math.max(current, 0));
        return root;
    }

    private int indexOf(String chapterId) {
        for (int i = 0; i < chapters.size(); i++) {
            if (StringUtils2.isEqual(chapters.get(i).id, chapterId)) {
                return i;
            }
        }
        return -1;
    }

    /** One card page per chapter, the chapter's page at its first card. */
    private class ChapterPagerAdapter extends FragmentStatePagerAdapter {

        ChapterPagerAdapter() {
            // Pages live in this fragment's child manager, so they go away with it.
            super(getChildFragmentManager());
        }

        @Override
        public int getCount() {
            return chapters.size();
        }

        @Override
        public Fragment getItem(int position) {
            Card card = new Card();
            card.knowledgeid = chapters.get(position).id;
            card.title = chapters.get(position).name;
            // With no class or course, the ids become empty strings and isMirror 0.
            return new CardContentFragment(card, clazz == null ? "" : clazz.id, course == null ? "" : course.id,
                    loadingView, null, getArguments() == null ? null : getArguments().getString("from"), 0,
                    course == null ? 0 : course.isMirror);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return chapters.get(position).name;
        }
    }
}
