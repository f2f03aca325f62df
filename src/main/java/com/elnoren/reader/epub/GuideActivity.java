/*
 * Runs a full-screen, two-step guide. Tapping the menu overlay swaps it for the top mark overlay,
 * and tapping that overlay records the guide as shown through LocalIdUtil and closes. Closing
 * skips the transition animation, and the back key closes without recording the guide as shown.
 */
package com.elnoren.reader.epub;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.elnoren.reader.R;
import com.elnoren.reader.util.LocalIdUtil;

public class GuideActivity extends AppCompatActivity {
	private LinearLayout menuContainer;
	private LinearLayout topMarkContainer;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes before
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.lib_reader_activity_guide);
		initViews();
	}

	private void initViews() {
		topMarkContainer = (LinearLayout) findViewById(R.id.topMarkContainer);
		menuContainer = (LinearLayout) findViewById(R.id.menuContainer);
		menuContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuContainer.setVisibility(View.GONE);
				topMarkContainer.setVisibility(View.VISIBLE);
			}
		});
		topMarkContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocalIdUtil.markGuideShown(GuideActivity.this);
				onBackPressed();
			}
		});
	}

	/**
	 * Passing 0 for both animations makes the guide vanish without a transition.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, 0);
	}

}
