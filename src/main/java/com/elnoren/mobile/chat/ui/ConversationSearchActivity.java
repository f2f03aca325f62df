/*
 * Message search screen: it shows the search bar, sets search type 6 before the base onCreate
 * runs, and supplies a MessageSearchFragment as the provider.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseGroupSearchActivity;
import com.elnoren.mobile.search.SearchFragment;

public class ConversationSearchActivity extends BaseGroupSearchActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setSearchBarVisible(true);
		searchType = 6;
		super.onCreate(savedInstanceState);
		searchInput.setHint(R.string.pcenter_message_search);
	}
	
	@Override
	protected SearchFragment createSearchProvider() {
		return new MessageSearchFragment();
	}
	
}
