package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchActivity;
import com.elnoren.mobile.search.SearchFragment;
import com.gartetor.util.StringUtils2;

/**
 * Search screen for chat records. Two fragments share one container: the provider fragment shows
 * results and a ChatRecordSearchHintFragment shows the idle state, and switchFragment keeps exactly one of them
 * visible.
 */
public class ChatRecordSearchActivity extends BaseSearchActivity
{
    protected ChatRecordSearchHintFragment searchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // These fields must be set before super.onCreate, because the base class reads them while
        // it builds the screen.
        setSearchBarVisible(false);
        searchType = 36;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupFragments()
    {
        searchProvider = createSearchProvider();
        Bundle args = getIntent().getExtras();
        if (args == null) {
            args = new Bundle();
        }
        if (searchProvider != null) {
            searchProvider.setSearchHost(this);
            providerFragment = (Fragment) searchProvider;
            providerFragment.setArguments(args);
        }
        // This add assumes createSearchProvider returned a fragment. This class always returns
        // one, but a subclass returning null would leave providerFragment unset here.
        getSupportFragmentManager().beginTransaction().add(R.id.container, providerFragment).commit();
        searchFragment = new ChatRecordSearchHintFragment();
        // The same Bundle is also the provider's arguments, so searchType becomes visible to both
        // fragments.
        args.putInt("searchType", searchType);
        searchFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.container, searchFragment).commit();
        switchFragment(keyword);
    }

    @Override
    protected void switchFragment(String keyword)
    {
        // An empty keyword shows the idle ChatRecordSearchHintFragment. Any text shows the provider's results.
        Fragment fragmentToShow = StringUtils2.isEmpty(keyword) ? searchFragment : providerFragment;
        Fragment fragmentToHide = StringUtils2.isEmpty(keyword) ? providerFragment : searchFragment;
        getSupportFragmentManager().beginTransaction().hide(fragmentToHide).commit();
        getSupportFragmentManager().beginTransaction().show(fragmentToShow).commit();
    }

    @Override
    protected SearchFragment createSearchProvider()
    {
        return new ChatRecordSearchFragment();
    }

}
