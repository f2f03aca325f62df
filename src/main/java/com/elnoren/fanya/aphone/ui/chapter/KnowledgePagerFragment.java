package com.elnoren.fanya.aphone.ui.chapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnoren.fanya.common.api.ApiUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseHolder;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapters of the course in CourseHolder, one web page each, swiped in course order; it opens
 * on the chapter in ChapterHolder.chapterId. Argument "from" tells who opened it ("student").
 */
public class KnowledgePagerFragment extends BaseFragment {

    private final List<Knowledge> chapters = new ArrayList<>();
    private Course course;
    private Clazz clazz;
    private String puid;

    public static KnowledgePagerFragment newInstance(String from) {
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
        UserInfo user = LoginManager.getInstance(getActivity()).getCurrentUser();
        puid = user == null ? "" : user.getPuid();
        if (course != null && course.chapterList != null) {
            chapters.addAll(course.chapterList);
        }
        // A chapter missing from the course list (e.g. opened from a mission) gets a page alone.
        int current = indexOf(ChapterHolder.chapterId);
        if (current < 0 && !StringUtils2.isEmpty(ChapterHolder.chapterId)) {
            Knowledge knowledge = new Knowledge();
            knowledge.id = ChapterHolder.chapterId;
            chapters.add(knowledge);
            current = chapters.size() - 1;
        }

        ViewPager viewPager = new ViewPager(inflater.getContext());
        viewPager.setAdapter(new ChapterPagerAdapter());
        viewPager.setCurrentItem(Math.max(current, 0));
        return viewPager;
    }

    private int indexOf(String chapterId) {
        for (int i = 0; i < chapters.size(); i++) {
            if (StringUtils2.isEqual(chapters.get(i).id, chapterId)) {
                return i;
            }
        }
        return -1;
    }

    private class ChapterPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return chapters.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            WebView webView = new WebView(container.getContext());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(ApiUrls.getChapterUrl(course == null ? "" : course.id,
                    clazz == null ? "" : clazz.id, chapters.get(position).id, puid));
            container.addView(webView);
            return webView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            WebView webView = (WebView) object;
            container.removeView(webView);
            webView.destroy();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return chapters.get(position).name;
        }
    }
}
