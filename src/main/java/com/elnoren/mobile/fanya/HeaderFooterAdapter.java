/*
 * Wraps a subclass's body list with header and footer views by splitting one flat position range
 * into three parts: headers, then body, then footers. Each added header or footer gets its own
 * view type (20000 or 25000 plus its index). That view type lets onCreateViewHolder hand back the
 * stored view, and lets the grid and staggered layouts give it a full row. Subclasses implement
 * body count, type, creation and binding, and receive positions that already start at zero.
 */
package com.elnoren.mobile.fanya;

import androidx.annotation.NonNull;
import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

/**
 * 带头部和尾部布局的适配器。
 * 头尾通过getItemViewType()判断，当viewType属于头尾时，返回FixedViewHolder
 * 使用当前adapter创建GridLayoutManager时，onAttachedToRecyclerView()让头尾占满一行
 * 使用当前adapter创建StaggeredGridLayoutManager时，onViewAttachedToWindow()让头尾占满一行
 */
public abstract class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Despite the name, onClick is called from onBindViewHolder each time a footer is bound, with
     * that footer's view, not on a user tap.
     */
    public interface OnFooterClickListener {
        void onClick(View footer);
    }

    //头部布局viewType的基值，添加1个头部会+1
    private static final int HEADER_BASE_TYPE = 20000;
    //尾部布局viewType的基值，添加1个尾部会+1
    private static final int FOOTER_BASE_TYPE = 25000;
    //存在头部的viewType
    private SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();
    //存在尾部的viewType
    private SparseArrayCompat<View> footerViews = new SparseArrayCompat<>();
    //尾部布局绑定时的回调
    private OnFooterClickListener footerClickListener;

    /**
     * 创建viewHolder
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View-type lookup is tried for headers, then footers, before the body. A hit wraps the
        // single stored View instance and inflates nothing.
        if (headerViews.get(viewType) != null) {
            return new FixedViewHolder(headerViews.get(viewType));
        }
        if (footerViews.get(viewType) != null) {
            return new FixedViewHolder(footerViews.get(viewType));
        }
        return onCreateBodyViewHolder(parent, viewType);
    }

    /**
     * 绑定viewHolder，只有当不是头尾布局时才会回调onBindBodyViewHolder()
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (isHeaderPosition(position)) {
            return;
        }
        if (isFooterPosition(position)) {
            if (footerClickListener != null) {
                // The footer index is found by removing headers and body. With 2 headers and 5
                // body items, position 8 maps to footer index 8 - 2 - 5 = 1.
                footerClickListener.onClick(footerViews.valueAt(position - getHeaderCount() - getBodyCount()));
            }
            return;
        }
        onBindBodyViewHolder(holder, position - getHeaderCount());
    }

    /**
     * 获取列表大小
     */
    @Override
    public int getItemCount() {
        return getHeaderCount() + getBodyCount() + getFooterCount();
    }

    /**
     * 获取viewType
     * @param position 当前所在位置
     * @return 头尾返回对应的布局类型
     */
    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            // keyAt(position) gives the right header because keys are added in rising order
            // (20000, 20001, ...) and the sparse array keeps them sorted.
            return headerViews.keyAt(position);
        }
        if (isFooterPosition(position)) {
            return footerViews.keyAt(position - getHeaderCount() - getBodyCount());
        }
        // Body positions are shifted by the header count: with 2 headers, adapter position 2
        // becomes body position 0.
        return getBodyItemViewType(position - getHeaderCount());
    }

    /**
     * 添加一个头部布局
     */
    public void addHeaderView(View headerView) {
        // The key is the base plus the current count, so the first header gets 20000 and the
        // second 20001. No notify call is made here, so a list already on screen is not refreshed
        // by this call.
        headerViews.put(HEADER_BASE_TYPE + getHeaderCount(), headerView);
    }

    /**
     * 添加一个尾部布局
     */
    public void addFooterView(View footerView) {
        footerViews.put(FOOTER_BASE_TYPE + getFooterCount(), footerView);
    }

    /**
     * 获取头部数量，每加一个头部viewType+1
     */
    public int getHeaderCount() {
        return headerViews.size();
    }

    /**
     * 获取尾部数量，每加一个尾部viewType+1
     */
    public int getFooterCount() {
        return footerViews.size();
    }

    /**
     * 指定位置是否是头部
     */
    public boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    /**
     * 指定位置是否是尾部
     */
    public boolean isFooterPosition(int position) {
        // Every position at or beyond headers plus body counts as a footer.
        return position >= getHeaderCount() + getBodyCount();
    }

    public void setOnFooterClickListener(OnFooterClickListener footerClickListener) {
        this.footerClickListener = footerClickListener;
    }

    /**
     * 当前adapter设置到recyclerView时会回调该方法
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridManager.getSpanSizeLookup();
            // Wraps the layout manager's existing lookup. Header and footer types take the whole
            // row (for example 3 of 3 spans). Body items defer to the previous lookup, or take 1
            // span when there was none.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Goes through getItemViewType, so body positions reach the old lookup with
                    // the header offset still included.
                    int viewType = getItemViewType(position);
                    if (headerViews.get(viewType) != null) {
                        return gridManager.getSpanCount();
                    } else if (footerViews.get(viewType) != null) {
                        return gridManager.getSpanCount();
                    } else {
                        if (spanSizeLookup != null) {
                            return spanSizeLookup.getSpanSize(position);
                        } else {
                            return 1;
                        }
                    }
                }
            });
            gridManager.setSpanCount(gridManager.getSpanCount());
        }
    }

    /**
     * 固定类View的Holder
     */
    private class FixedViewHolder extends RecyclerView.ViewHolder {
        public FixedViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * item被绑到recyclerView时回调该方法
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            // Only staggered-grid layout params get full span; other layouts are left as they are,
            // and the grid case is handled in onAttachedToRecyclerView.
            if (params != null && params instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams statLayoutId = (StaggeredGridLayoutManager.LayoutParams) params;
                statLayoutId.setFullSpan(true);
            }
        }
    }

    /**
     * 获取数据数量
     */
    public abstract int getBodyCount();

    /**
     * 获取数据布局类型
     */
    public abstract int getBodyItemViewType(int position);

    /**
     * 创建数据布局的holder
     */
    public abstract RecyclerView.ViewHolder onCreateBodyViewHolder(@NonNull ViewGroup parent, int viewType);

    /**
     * 绑定数据布局的holder
     */
    public abstract void onBindBodyViewHolder(@NonNull RecyclerView.ViewHolder holder, int position);
}
