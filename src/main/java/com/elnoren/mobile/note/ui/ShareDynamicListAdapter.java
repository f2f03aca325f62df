/*
 * Binds a mixed list of Parcelable feed items to a ListView. getItemViewType sorts each item by
 * its class and, for DynamicDataInfo, by its numeric type. getView uses that ordinal to reuse or
 * create the matching row view, then pushes the adapter's shared settings into it: tag, title
 * type, flags and listeners. Most setters only store state, which takes effect on the next bind.
 * setRecommendLoading and setHasMoreData also redraw at once. setData keeps the caller's list by
 * reference, so the caller must notify after changing it.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.DynamicRecommendList;
import com.elnoren.mobile.note.DynamicItemListener;
import com.elnoren.mobile.note.widget.DynamicChapterView;
import com.elnoren.mobile.note.widget.DynamicRecommendTopView;
import com.elnoren.mobile.note.widget.DynamicSubjectView;
import com.elnoren.mobile.note.widget.NoteListListener;
import com.elnoren.mobile.note.widget.DynamicRecommendView;
import com.elnoren.mobile.note.widget.ShareDynamicItemView;

import java.util.List;

public class ShareDynamicListAdapter extends BaseAdapter {
    /**
     * Both default to empty strings and are passed to every subject, chapter, note and topic row
     * on each bind.
     */
    private String tag = "";
    private String titleType = "";
    private String currentUid;
    private List<Parcelable> items;
    private DynamicItemListener contentItemListener;
    private DynamicRecommendView.RecommendListener recommendListener;
    private NoteListListener.Callback noteListListener;
    private boolean recommendLoading;
    private boolean fromNoteBook = false;
    private boolean fromHomeDynamic = true;
    /**
     * Holds the type of the last DynamicRecommendList that was bound. getView resets the
     * recommend-list row whenever a bound list's type differs from this value, then stores the new
     * type.
     */
    private int recommendType = 200000001;
    private NoteListListener.OnLoadMoreDataListener loadMoreListener;
    private boolean hasMoreData;

    public ShareDynamicListAdapter(Context context) {
        currentUid = ApiUrls.getUid(context);
    }

    /**
     * Only stores the reference and does not notify; getCount treats a null list as zero rows.
     */
    public void setData(List<Parcelable> items) {
        this.items = items;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setDynamicType(String titleType) {
        this.titleType = titleType;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public Parcelable getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The ordinal from getItemViewType picks the branch below, so the cast in each branch
        // matches the class that method tested.
        int type = getItemViewType(position);
        if (type == ViewType.DYNAMIC_SUBJECT.ordinal()) {
            DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) getItemAt(position);
            DynamicSubjectView dynamicSubjectView = null;
            // A recycled view is reused only when it is the matching class; otherwise a new one is
            // built for this row.
            if (convertView == null || !(convertView instanceof DynamicSubjectView)) {
                dynamicSubjectView = new DynamicSubjectView(parent.getContext());
            } else {
                dynamicSubjectView = (DynamicSubjectView) convertView;
            }
            dynamicSubjectView.setTag(tag);
            dynamicSubjectView.setTitle_type(titleType);
            dynamicSubjectView.setDynamicRecommendInfo(dynamicDataInfo);
            convertView = dynamicSubjectView;
            return convertView;
        }
        // Same pattern as the subject branch, but with DynamicChapterView.
        if (type == ViewType.DYNAMIC_CHAPTER.ordinal()) {
            DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) getItemAt(position);
            DynamicChapterView dynamicChapterView = null;
            if (convertView == null || !(convertView instanceof DynamicChapterView)) {
                dynamicChapterView = new DynamicChapterView(parent.getContext());
            } else {
                dynamicChapterView = (DynamicChapterView) convertView;
            }
            dynamicChapterView.setTag(tag);
            dynamicChapterView.setTitle_type(titleType);
            dynamicChapterView.setDynamicRecommendInfo(dynamicDataInfo);
            convertView = dynamicChapterView;
            return convertView;
        }

        // Note and topic rows share ShareDynamicItemView and identical setup; only the view-type
        // id differs.
        if (type == ViewType.DYNAMIC_NOTE.ordinal()) {
            DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) getItemAt(position);
            ShareDynamicItemView shareDynamicItemView = null;
            if (convertView == null || !(convertView instanceof ShareDynamicItemView)) {
                shareDynamicItemView = new ShareDynamicItemView(parent.getContext());
            } else {
                shareDynamicItemView = (ShareDynamicItemView) convertView;
            }

            shareDynamicItemView.setFromNoteBook(fromNoteBook);
            shareDynamicItemView.setFromHomeDynamic(fromHomeDynamic);
            shareDynamicItemView.setTag(tag);
            shareDynamicItemView.setTitle_type(titleType);
            shareDynamicItemView.setDynamicDataInfo(dynamicDataInfo);
            shareDynamicItemView.setContentItemListener(contentItemListener);
            // refreshView runs after every setter, so the row redraws with this item's data and
            // the current flags rather than the recycled ones.
            shareDynamicItemView.refreshView();
            convertView = shareDynamicItemView;
            return convertView;
        }

        if (type == ViewType.DYNAMIC_TOPIC.ordinal()) {
            DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) getItemAt(position);
            ShareDynamicItemView shareDynamicItemView = null;
            if (convertView == null || !(convertView instanceof ShareDynamicItemView)) {
                shareDynamicItemView = new ShareDynamicItemView(parent.getContext());
            } else {
                shareDynamicItemView = (ShareDynamicItemView) convertView;
            }
            shareDynamicItemView.setFromNoteBook(fromNoteBook);
            shareDynamicItemView.setFromHomeDynamic(fromHomeDynamic);
            shareDynamicItemView.setTag(tag);
            shareDynamicItemView.setTitle_type(titleType);
            shareDynamicItemView.setDynamicDataInfo(dynamicDataInfo);
            shareDynamicItemView.setContentItemListener(contentItemListener);
            shareDynamicItemView.refreshView();
            convertView = shareDynamicItemView;
        } else if (type == ViewType.DYNAMIC_RECOMMEND_TOP.ordinal()) {
            DynamicRecommendTopView dynamicRecmdView = null;
            if (convertView == null || !(convertView instanceof DynamicRecommendTopView)) {
                dynamicRecmdView = new DynamicRecommendTopView(parent.getContext());
            } else {
                dynamicRecmdView = (DynamicRecommendTopView) convertView;
            }
            DynamicRecommend info = (DynamicRecommend) getItemAt(position);
            dynamicRecmdView.setDynamicRecommendInfo(info);
            convertView = dynamicRecmdView;
        } else if (type == ViewType.DYNAMIC_RECOMMEND_LIST.ordinal()) {
            // Despite its name, NoteListListener is used here as the row view class for a
            // recommend list.
            NoteListListener dynamicRecmdView = null;
            if (convertView == null || !(convertView instanceof NoteListListener)) {
                dynamicRecmdView = new NoteListListener(parent.getContext());
            } else {
                dynamicRecmdView = (NoteListListener) convertView;
            }
            DynamicRecommendList info = (DynamicRecommendList) getItemAt(position);
            dynamicRecmdView.setDynamicRecommendInfo(info);
            // For example, if the last bound list had type A and this one has type B,
            // recommendType becomes B and the view is reset. Binding another type-B list
            // afterwards keeps the view's state.
            if (recommendType != info.getType()) {
                recommendType = info.getType();
                dynamicRecmdView.reset();
            }
            dynamicRecmdView.setRecommendListener(recommendListener);
            dynamicRecmdView.setCallback(noteListListener);
            // Loading and has-more state are re-applied on every bind, which is why their setters
            // call notifyDataSetChanged.
            dynamicRecmdView.setRecommendLoading(recommendLoading);
            dynamicRecmdView.setOnLoadMoreDataListener(loadMoreListener);
            dynamicRecmdView.setHasMoreData(hasMoreData);
            convertView = dynamicRecmdView;
        }
        // The topic, recommend-top and recommend-list branches fall through to here with the
        // configured view.
        return convertView;
    }

    public void setItemListener(DynamicItemListener contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

    public void setRecommendListener(DynamicRecommendView.RecommendListener recommendListener) {
        this.recommendListener = recommendListener;
    }

    public void setNoteListListener(NoteListListener.Callback noteListListener) {
        this.noteListListener = noteListListener;
    }

    /**
     * Redraws at once, so the recommend list row shows whether a page is loading.
     */
    public void setRecommendLoading(boolean recommendLoading) {
        this.recommendLoading = recommendLoading;
        notifyDataSetChanged();
    }

    public void setLoadMoreListener(NoteListListener.OnLoadMoreDataListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setFromNoteBook(boolean fromNoteBook) {
        this.fromNoteBook = fromNoteBook;
    }

    public void setFromHomeDynamic(boolean fromHomeDynamic) {
        this.fromHomeDynamic = fromHomeDynamic;
    }

    /**
     * Redraws at once, so the recommend-list row picks up the new has-more state.
     */
    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Six types, one per ViewType constant, so every ordinal 0 to 5 that getItemViewType
        // returns lies inside the range ListView expects.
        return ViewType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // DynamicDataInfo type 1 maps to topic, 2 to note, 3 to subject and 4 to chapter. Any
        // other number, such as 7, and any item of another class fall back to the note row type.
        Parcelable item = getItemAt(position);
        if (item instanceof DynamicRecommend) {
            return ViewType.DYNAMIC_RECOMMEND_TOP.ordinal();
        } else if (item instanceof DynamicRecommendList) {
            return ViewType.DYNAMIC_RECOMMEND_LIST.ordinal();
        } else if (item instanceof DynamicDataInfo) {
            int type = ((DynamicDataInfo) item).getType();
            if (type == 1) {
                return ViewType.DYNAMIC_TOPIC.ordinal();
            } else if (type == 2) {
                return ViewType.DYNAMIC_NOTE.ordinal();
            } else if (type == 3) {
                return ViewType.DYNAMIC_SUBJECT.ordinal();
            } else if (type == 4) {
                return ViewType.DYNAMIC_CHAPTER.ordinal();
            }
        }
        return ViewType.DYNAMIC_NOTE.ordinal();
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids shift whenever items are inserted or removed.
        return position;
    }

    /**
     * The ordinals serve as the view-type ids. Adding a constant changes getViewTypeCount
     * automatically through values().
     */
    private enum ViewType {
        DYNAMIC_RECOMMEND_TOP,
        DYNAMIC_RECOMMEND_LIST,
        DYNAMIC_NOTE,
        DYNAMIC_TOPIC,
        DYNAMIC_SUBJECT,
        DYNAMIC_CHAPTER
    }
}
