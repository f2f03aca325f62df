// Stands in for DragSortListView (com.mobeta.android.dslv, not served): only its drop listener,
// under the short name the app implements.
package com.mobeta.android.dslv;

public class DragSortListView {

    /** Told when a dragged row is dropped from one position to another. */
    public interface h {
        void a_(int from, int to);
    }
}
