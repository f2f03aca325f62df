/*
 * Hosts a ConversationFolderFragment in the fl_container of a fragment-container layout. The
 * launching intent's extras are passed through as the fragment's arguments. Once the fragment is
 * added, an "openMessageFolder" analytics event is sent. If creating the fragment throws, the
 * activity finishes at once.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.umeng.analytics.MobclickAgent;

public class ConversationListInFolderActivity extends BaseActivity2 {


	private Fragment folderFragment;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container);
		try {
			folderFragment = new ConversationFolderFragment();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (folderFragment == null) {
			finish();
			return;
		}
		Bundle arguments = getIntent().getExtras();
		folderFragment.setArguments(arguments);
		getSupportFragmentManager().beginTransaction().add(R.id.fl_container, folderFragment).commit();
		MobclickAgent.onEvent(this, "openMessageFolder");
	}
}
