/*
 * Shows the text recognized from the voice attachment passed in the "attachment" extra. onCreate
 * finishes at once when the attachment or its voice is missing. Otherwise it sends the voice's
 * objectId2 to VoiceToTextClient with the fixed arguments 16000 and "amr", then waits for the
 * callback. On success the text fills the view. On failure a toast is shown and the screen closes.
 * Tapping the root view also closes it.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.VoiceToTextResult;
import com.elnoren.mobile.chat.manager.VoiceToTextClient;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.note.bean.AttVoice;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.ToastUtils2;

public class VoiceToTextActivity extends Activity implements View.OnClickListener {

	private RelativeLayout rootView;
	private TextView textView;
	private View progressView;
	private TextView loadingText;
	private Attachment attachment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_to_text);
		// Views are bound first so the async callback can always reach them.
		initViews();
		attachment = getIntent().getParcelableExtra("attachment");
		if (attachment == null || attachment.getAtt_voice() == null) {
			finish();
			return;
		}
		rootView.setOnClickListener(this);
		AttVoice attVoice = attachment.getAtt_voice();
		VoiceToTextClient.getInstance(VoiceToTextActivity.this).recognizeAsync(null, attVoice.getObjectId2(), null, 16000, "amr", new TaskCallback() {
			@Override
			public void onPostExecute(Object result) {
				// The user may tap to close before recognition returns. The views are not touched
				// after the activity is finished.
				if (ActivityUtils.isActivityFinished(VoiceToTextActivity.this)) {
					return;
				}
				progressView.setVisibility(View.GONE);
				@SuppressWarnings("unchecked")
				TData<VoiceToTextResult> data = (TData<VoiceToTextResult>) result;
				// A result code of 1 means success, and the recognized string is shown.
				if (data.getResult() == 1) {
					textView.setText(data.getData().getResult());
				} else {
					String errorMsg = data.getErrorMsg();
					// An empty server message falls back to a generic failure text.
					if (TextUtils.isEmpty(errorMsg)) {
						errorMsg = "操作失败";
					}
					ToastUtils2.showToast(VoiceToTextActivity.this, errorMsg);
					finish();
				}
			}
		});
	}

	private void initViews() {
		rootView = (RelativeLayout) findViewById(R.id.vRoot);
		textView = (TextView) findViewById(R.id.tv_text);
		progressView = findViewById(R.id.pbWait);
		// The loading indicator is shown at start and hidden in the callback.
		progressView.findViewById(R.id.pbLoading).setVisibility(View.VISIBLE);
		loadingText = (TextView) progressView.findViewById(R.id.tvLoading);
		loadingText.setText("努力翻译中...");
	}

	@Override
	public void onClick(View v) {
		if (v == rootView) {
			finish();
		}
	}

}
