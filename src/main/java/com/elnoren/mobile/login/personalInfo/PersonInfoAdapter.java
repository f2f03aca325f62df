/*
 * Joins a subclass's rows and an optional footer in one RecyclerView adapter. Data rows take
 * positions 0 to getDataCount()-1, and the footer, when set, takes the last position. Subclasses
 * supply the count and create and bind the data rows; the footer is only wrapped in a holder and
 * never bound here.
 */
package com.elnoren.mobile.login.personalInfo;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter of a PersonInfoListFragment: the subclass's rows, then the load-more footer.
 */
public abstract class PersonInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Data rows always get type 0, so onCreateDataHolder always sees viewType 0 and -1 marks only
     * the footer.
     */
    private static final int TYPE_FOOTER = -1;

    private View footer;

    public void setFooter(View footer) {
        this.footer = footer;
        notifyDataSetChanged();
    }

    public int getFooterCount() {
        return footer == null ? 0 : 1;
    }

    protected abstract int getDataCount();

    protected abstract RecyclerView.ViewHolder onCreateDataHolder(ViewGroup parent, int viewType);

    protected abstract void onBindDataHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public int getItemCount() {
        return getDataCount() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 data rows and a footer, positions 0 to 2 are type 0 and position 3 is the footer.
        return position >= getDataCount() ? TYPE_FOOTER : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // The same footer view is wrapped each time it is needed. A null footer adds no row,
            // so this branch is reached only after setFooter.
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        return onCreateDataHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < getDataCount()) {
            onBindDataHolder(holder, position);
        }
    }
}
