package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.DynamicRecommendList;
import com.gartetor.util.ScreenUtil;

import java.util.List;

/**
 * The feed row of recommendations: a title with a "change batch" button over a horizontal strip
 * of DynamicRecommendView cards. Reaching the end of the strip asks for more
 * (OnLoadMoreDataListener) while more data is expected; the Callback hears "change batch" and
 * when the cards are laid out.
 */
public class NoteListListener extends LinearLayout {
    private TextView titleView;
    private TextView reloadView;
    private HorizontalScrollView scrollView;
    private LinearLayout cardsView;
    private DynamicRecommendView.RecommendListener recommendListener;
    private Callback callback;
    private OnLoadMoreDataListener onLoadMoreDataListener;
    private boolean hasMoreData;
    private boolean loading;

    public NoteListListener(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = ScreenUtil.dp2px(context, 12.0F);
        RelativeLayout header = new RelativeLayout(context);
        header.setPadding(padding, padding, padding, 0);
        titleView = new TextView(context);
        titleView.setTextSize(15);
        header.addView(titleView);
        reloadView = new TextView(context);
        reloadView.setTextSize(13);
        reloadView.setText("换一批");
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        header.addView(reloadView, lp);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        cardsView = new LinearLayout(context);
        cardsView.setOrientation(HORIZONTAL);
        scrollView.addView(cardsView);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        reloadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while setRecommendLoading(true) is in effect.
                if (callback != null && !loading) {
                    callback.reloadRecommend();
                }
            }
        });
        scrollView.setOnScrollChangeListener(new OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // At the end once the visible right edge reaches the strip's full width.
                boolean atEnd = scrollX + scrollView.getWidth() >= cardsView.getWidth();
                // Only a rightward scroll at the end asks for more, and only while hasMoreData is
                // set and nothing is loading. The caller sets loading to stop repeated requests as
                // scrolling goes on.
                if (atEnd && scrollX > oldScrollX && hasMoreData && !loading
                        && onLoadMoreDataListener != null) {
                    onLoadMoreDataListener.onLoadMoreData();
                }
            }
        });
    }

    /** Shows the recommendations of the block: people (type 200000001) or groups (5). */
    public void setDynamicRecommendInfo(DynamicRecommendList info) {
        // Type 5 is titled as groups; any other type is titled as friends.
        titleView.setText(info.getType() == 5 ? "推荐小组" : "推荐好友");
        // Cards are rebuilt on each call, and each new card gets the current recommendListener.
        cardsView.removeAllViews();
        List<DynamicRecommend> list = info.getList();
        if (list != null) {
            for (DynamicRecommend recommend : list) {
                DynamicRecommendView card = new DynamicRecommendView(getContext());
                card.setDynamicRecommend(recommend);
                card.setRecommendListener(recommendListener);
                cardsView.addView(card);
            }
        }
        // Called even when the list is null or empty.
        if (callback != null) {
            callback.onPagePrepared();
        }
    }

    /** Back to the start of the strip, for a block of another type. */
    public void reset() {
        // setDynamicRecommendInfo keeps the scroll position; only this method moves it back.
        scrollView.scrollTo(0, 0);
    }

    public void setRecommendListener(DynamicRecommendView.RecommendListener recommendListener) {
        this.recommendListener = recommendListener;
        // Cards already in the strip are updated too, so this may be called before or after
        // setDynamicRecommendInfo.
        for (int i = 0; i < cardsView.getChildCount(); i++) {
            ((DynamicRecommendView) cardsView.getChildAt(i)).setRecommendListener(recommendListener);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setOnLoadMoreDataListener(OnLoadMoreDataListener onLoadMoreDataListener) {
        this.onLoadMoreDataListener = onLoadMoreDataListener;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    /** While recommendations load, "change batch" reads as loading and does nothing. */
    public void setRecommendLoading(boolean loading) {
        this.loading = loading;
        reloadView.setText(loading ? "加载中…" : "换一批");
    }

    public interface Callback {
        /** The user asked for another batch of recommendations. */
        void reloadRecommend();

        /** The cards of a block have been laid out. */
        void onPagePrepared();
    }

    public interface OnLoadMoreDataListener {
        void onLoadMoreData();
    }
}
