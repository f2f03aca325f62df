// Stand-in for com.daimajia.swipe:library:1.2.0 (AndroidSwipeLayout), which is not served: only
// the adapter base class its callers extend, as a plain RecyclerView adapter.
package com.daimajia.swipe.adapters;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Unlike the library's class, this stub has no item manager, so opened swipe items aren't tracked.
 */
public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    /** The id of the SwipeLayout in the item at position. */
    public abstract int getSwipeLayoutResourceId(int position);
}
