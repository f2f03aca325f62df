/*
 * Hosts a DataListLoaderFragment that has a search callback in a bare activity. It checks that the
 * title bar is gone and that a selection count passed to the fragment reaches the callback.
 */
package com.elnoren.mobile.common;

import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.elnoren.mobile.search.SearchCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DataListLoaderFragmentTest {

    /**
     * Builds a plain FragmentActivity whose content is a FrameLayout with id 1, and adds the
     * fragment there with commitNow, so its views exist when show returns.
     */
    private DataListLoaderFragment show(DataListLoaderFragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(1);
        activity.setContentView(container);
        activity.getSupportFragmentManager().beginTransaction().add(1, fragment).commitNow();
        return fragment;
    }

    @Test
    public void searchHostGetsSelectionsAndHidesTitleBar() {
        // Starts at -1 so that a callback which never runs leaves a value the assertion of 3
        // rejects.
        final int[] selected = {-1};
        DataListLoaderFragment fragment = new DataListLoaderFragment();
        fragment.setSearchListener(new SearchCallback() {
            @Override
            public void onSearchItemSelected(int count) {
                selected[0] = count;
            }

            @Override
            public void onRefresh() {
            }

            @Override
            public void onResultClicked() {
            }
        });
        show(fragment);

        assertEquals(View.GONE, fragment.titleBar.getVisibility());
        fragment.onSearchItemSelected(3);
        assertEquals(3, selected[0]);
    }
}
