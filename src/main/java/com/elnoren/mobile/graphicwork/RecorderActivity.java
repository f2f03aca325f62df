/*
 * Records microphone audio to a timestamped file while a speech recognizer transcribes the same
 * speech, then returns the file to the caller as an activity result. Recognizer callbacks are
 * turned into messages for SpeechMessageHandler, which owns every UI update: hint text, the
 * volume-driven animation, the seconds counter and the appended transcript. A long press on the
 * start button starts the recorder, timer, recognizer and animation together, and lifting that
 * finger stops the recorder and returns the result. The handler weighs partial results against
 * delivered text, so an end of speech with nothing recognized returns the result at once.
 */
package com.elnoren.mobile.graphicwork;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.CoreActivity;
import com.elnoren.mobile.R;
import com.elnoren.util.AppPaths;
import com.gartetor.document.ChineseWordInfo;
import com.gartetor.document.SpeechInfo;
import com.gartetor.document.WordInfo;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecorderActivity extends CoreActivity {

	private static final String TAG = RecorderActivity.class.getSimpleName();

	/**
	 * Message codes routed through handler; each must stay distinct from the others because
	 * handleMessage dispatches on msg.what, and MSG_TIMER is the only one posted with a delay.
	 */
	private static final int MSG_VOLUME = 0;
	private static final int MSG_TIMER = 1;
	public static final int MSG_PARTIAL_RESULT = 5;
	public static final int MSG_BEGIN_SPEECH = 6;
	public static final int MSG_RESULT = 7;
	public static final int MSG_END_SPEECH = 4;

	private SpeechRecognizer recognizer;
	private MediaRecorder recorder;

	private Button startButton;
	private Button endButton;
	private TextView timeCountText;
	private HeartBeatShapeView1 heartBeatView;
	private TextView contentText;
	private TextView downSpeakHint;
	/**
	 * True from startListening until the recognizer reports end of speech or an error; the volume
	 * branch shows the recognizing hint only while it is set.
	 */
	private boolean listening;
	/**
	 * Both the MediaRecorder output and the path handed back to the caller; it is named after
	 * timeStamp with an .mp3 suffix under audio_temp.
	 */
	private File audioFile;

	private InitListener initListener = new InitListener() {

		@Override
		public void onInit(int code) {
			Log.d(TAG, "SpeechRecognizer init() code = " + code);
		}
	};

	/**
	 * Set by the long-click listener so that the touch listener acts only on the ACTION_UP that
	 * ends a long press; a short tap leaves it false and nothing is returned.
	 */
	private boolean longPressed = false;
	/**
	 * Whole seconds copied from the MSG_TIMER tick count, so a press held for 2.7 s reports 2.
	 */
	private long audioLength = 0L;

	private RecognizerListener recognizerListener = new RecognizerListener() {

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			// The int volume is boxed into msg.obj and unboxed by the MSG_VOLUME branch.
			handler.obtainMessage(MSG_VOLUME, volume).sendToTarget();
		}

		@Override
		public void onBeginOfSpeech() {
			Log.i(TAG, "onBeginOfSpeech");
			handler.sendEmptyMessage(MSG_BEGIN_SPEECH);
		}

		@Override
		public void onEndOfSpeech() {
			Log.i(TAG, "onEndOfSpeech");
			handler.sendEmptyMessage(MSG_END_SPEECH);
			listening = false;
		}

		@Override
		public void onResult(RecognizerResult result, boolean isLast) {
			String text = "";
			// A non-final result posts MSG_PARTIAL_RESULT before MSG_RESULT, so pendingResults
			// rises and then falls by one; the final callback only signals end of speech and its
			// text is not shown.
			if (!isLast) {
				handler.sendEmptyMessage(MSG_PARTIAL_RESULT);
				SpeechInfo info = parseResult(result.getResultString());
				lastSpeechInfo = info;
				if (info != null) {
					// Appends every candidate of every word in order; words [[a],[b,c]] give
					// "abc", so each alternative candidate is appended as well.
					for (WordInfo word : info.getWords()) {
						for (ChineseWordInfo chineseWordInfo : word
								.getChineseWordInfos()) {
							text += chineseWordInfo.getWord();
							Log.d(TAG, "onResult " + chineseWordInfo.getWord()
									+ ", " + chineseWordInfo.getScore());
						}
					}
				}

				// The text may be empty, which leaves hasRecognized unchanged.
				handler.obtainMessage(MSG_RESULT, text).sendToTarget();
			} else {
				handler.sendEmptyMessage(MSG_END_SPEECH);
			}
			Log.i(TAG, "onResult " + result.getResultString() + ", isLast "
					+ isLast);
		}

		// Maps the result JSON (sn, ls, bg, end, and ws[].bg with ws[].cw[].w and sc) onto
		// SpeechInfo; the opt getters give 0, false or "" for absent keys. The SpeechInfo is
		// created before parsing, so a JSONException still returns an empty or partly filled
		// object, not null.
		private SpeechInfo parseResult(String result) {
			SpeechInfo speechInfo = null;
			try {
				speechInfo = new SpeechInfo();
				JSONObject resultObj = new JSONObject(result);
				speechInfo.setNumberOfSententce(resultObj.optInt("sn"));
				speechInfo.setLastSententce(resultObj.optBoolean("ls"));
				speechInfo.setBegin(resultObj.optInt("bg"));
				speechInfo.setEnd(resultObj.optInt("end"));
				JSONArray wsArray = resultObj.optJSONArray("ws");
				for (int i = 0; i < wsArray.length(); i++) {
					JSONObject wsObj = (JSONObject) wsArray.opt(i);
					WordInfo wordInfo = new WordInfo();
					wordInfo.setBegin(wsObj.optInt("bg"));
					JSONArray cwArray = wsObj.optJSONArray("cw");
					for (int j = 0; j < cwArray.length(); j++) {
						ChineseWordInfo chineseWordInfo = new ChineseWordInfo();
						JSONObject cwObj = (JSONObject) cwArray.opt(j);
						chineseWordInfo.setWord(cwObj.optString("w"));
						chineseWordInfo.setScore(cwObj.optInt("sc"));
						wordInfo.addChineseWordInfos(chineseWordInfo);
					}
					speechInfo.addWords(wordInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return speechInfo;
		}

		@Override
		public void onError(SpeechError error) {
			Log.i(TAG, "onError " + error.getPlainDescription(true));
			// An error is handled like end of speech, so the handler may return the result
			// straight away.
			handler.sendEmptyMessage(MSG_END_SPEECH);
			listening = false;
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recorder);

		initViews();
		// Must run before startRecorder and configureRecognizer, which read audioFile and
		// timeStamp.
		prepareAudioFile();

		// The recognizer is built once per activity and reused for every press.
		if (null == recognizer) {
			SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");
			recognizer = SpeechRecognizer.createRecognizer(this, initListener);
		}

		startRecorder();
	}

	private void prepareAudioFile() {
		// Shared with configureRecognizer, so the .mp3 and .wav files carry the same base name.
		timeStamp = String.valueOf(System.currentTimeMillis());
		audioFile = new File(AppPaths.ROOT_PATH, File.separator + "audio_temp"
				+ File.separator + timeStamp + ".mp3");
		if (!audioFile.getParentFile().exists()) {
			audioFile.getParentFile().mkdirs();
		}
		// Removes a stale file of the same name so the recording starts from an empty file.
		if (audioFile.exists()) {
			audioFile.delete();
		}
	}

	/**
	 * The speech engine saves its own audio to a separate wav file beside audioFile.
	 */
	public void configureRecognizer() {
		// 清空参数
		recognizer.setParameter("params", null);
		// 设置语言
		recognizer.setParameter("language", "zh_cn");
		// 语言区域
		recognizer.setParameter("accent", "mandarin");
		// 设置语音前端点
		recognizer.setParameter("vad_bos", "4000");
		// 设置语音后端点
		recognizer.setParameter("vad_eos", "1000");
		// 设置标点符号
		recognizer.setParameter("asr_ptt", "1");

		// 设置音频保存格式
		recognizer.setParameter("audio_format", "wav");
		// 设置听写音频保存路径
		recognizer.setParameter("asr_audio_path",
				new File(audioFile.getParentFile(), timeStamp + ".wav").getAbsolutePath());
	}

	/**
	 * Starts the one-second timer, marks listening, applies the recognizer parameters, then posts
	 * the actual start 100 ms later on the pressed view's queue.
	 */
	private void startListening(View view) {
		startTimer();
		listening = true;
		Log.i(TAG, "startListening");
		// 启动语音识别
		configureRecognizer();
		// 延迟启动识别
		view.postDelayed(new Runnable() {

			@Override
			public void run() {
				recognizer.startListening(recognizerListener);
			}
		}, 100);

	}

	private void initViews() {

		startButton = (Button) findViewById(R.id.btnStartSpeech);
		endButton = (Button) findViewById(R.id.btnEndSpeech);
		timeCountText = (TextView) findViewById(R.id.time_count);
		heartBeatView = (HeartBeatShapeView1) findViewById(R.id.myHeartBeatShapeView);
		contentText = (TextView) findViewById(R.id.tvContent);
		downSpeakHint = (TextView) findViewById(R.id.tv_down_speak);

		bindListeners();
	}

	private void bindListeners() {
		startButton.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View paramView) {
				// Lets the touch listener end the recording when this press is released.
				longPressed = true;
				downSpeakHint.setVisibility(View.GONE);
				// 启动录音
				startRecorder();
				// 启动定时器
				startListening(paramView);
				heartBeatView.startAnimation();
				// Returning true consumes the long click, so no ordinary click follows it.
				return true;
			}
		});
		startButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (longPressed) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						stopRecorder();
						returnResult();
						longPressed = false;
					}
				}
				// Returning false leaves the button's normal touch handling in place, and
				// long-click detection depends on it.
				return false;
			}
		});
		endButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops recording without returning a result or finishing.
				stopRecorder();
			}
		});
	}

	/**
	 * reset() puts a reused recorder back in its initial state so the setters can run in the order
	 * MediaRecorder requires: source, format, encoder settings, output file, prepare, start. An
	 * IOException from prepare is only printed.
	 */
	private void startRecorder() {
		timeCountText.setVisibility(View.VISIBLE);

		if (null == recorder) {
			recorder = new MediaRecorder();
		}

		try {
			recorder.reset();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioChannels(2);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setAudioEncodingBitRate(16);
			recorder.setAudioSamplingRate(44100);
			recorder.setOutputFile(audioFile.getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * stop() can throw IllegalStateException, and catching it lets release still run; clearing the
	 * field makes a second call a no-op and makes startRecorder build a new recorder.
	 */
	private void stopRecorder() {
		if (null != recorder) {
			try {
				recorder.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
			// The empty callback replaces one installed by MSG_END_SPEECH, so the animation ending
			// no longer finishes the activity.
			heartBeatView.setEndCallback(new HeartBeatShapeView1.HeartBeatEndCallback() {

				@Override
				public void onEnd() {
				}
			});
			// Drops the pending timer tick and any queued recognizer messages, which freezes the
			// counter.
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Packs path, name and seconds into a Serializable under "recorder" inside an "args" bundle,
	 * sets RESULT_OK and finishes; both the touch-up path and MSG_END_SPEECH reach it.
	 */
	private void returnResult() {
		// This local shadows the recorder field.
		UploadRecorderInfo recorder = new UploadRecorderInfo();
		recorder.setAudioPath(audioFile.getAbsolutePath());
		recorder.setAudioName(audioFile.getName());
		recorder.setAudioLegth(audioLength);
		Intent intent = new Intent();
		Bundle ex = new Bundle();
		ex.putSerializable("recorder", recorder);
		intent.putExtra("args", ex);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * Counts timer ticks from the first startTimer; nothing shown resets it.
	 */
	private long elapsedSeconds = 0;
	String timeStamp;
	protected SpeechInfo lastSpeechInfo;

	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the activity, so
	 * handleMessage runs there.
	 */
	private Handler handler = new SpeechMessageHandler();

	private class SpeechMessageHandler extends Handler {

		private static final int MSG_IDLE = 2;

		/**
		 * Set by any non-empty MSG_RESULT and cleared only at begin of speech while no text is
		 * shown yet.
		 */
		private boolean hasRecognized;

		private int volumeHits = 0;

		/**
		 * Partial results whose text has not yet arrived.
		 */
		private int pendingResults = 0;

		@Override
		public void handleMessage(Message msg) {
			// 获取已识别的文本
			String existContent = contentText.getText().toString();
			switch (msg.what) {
			case MSG_BEGIN_SPEECH:
				if (existContent == null || existContent.equals("")) {
					hasRecognized = false;
					volumeHits = 0;
					contentText.setHint("请开始讲话");
				}
				heartBeatView.startAnimation();
				break;
			case MSG_END_SPEECH:
				// Returns at once only when nothing was recognized and no partial result is still
				// waiting for its text; otherwise the animation end callback finishes, and only
				// when some text is shown.
				if (!hasRecognized && pendingResults == 0) {
					contentText.setHint("未识别出您的语音。");
					returnResult();
				}
				heartBeatView.setEndCallback(new HeartBeatShapeView1.HeartBeatEndCallback() {

					@Override
					public void onEnd() {
						String content = contentText.getText().toString();
						if (content == null || content.equals("")) {
							return;
						}
						finish();
					}
				});
				break;
			case MSG_PARTIAL_RESULT:
				++pendingResults;
				break;
			case MSG_RESULT:
				String msgResult = (String) msg.obj;
				if (msgResult != null && !msgResult.equals("")) {
					hasRecognized = true;
				}
				// Appends to the text already shown instead of replacing it.
				contentText
						.setText(existContent + msgResult);
				--pendingResults;
				break;
			case MSG_VOLUME:
				int volume = (Integer) msg.obj;
				// Samples above 10 are counted, so the hint changes on the sixth loud sample while
				// listening and with no text shown.
				if (volume > 10) {
					++volumeHits;
				}
				if (volumeHits > 5 && listening
						&& (existContent == null || existContent.equals(""))) {
					contentText.setHint("正在识别...");
				}
				heartBeatView.setVolume(volume);
				break;

			case MSG_TIMER:
				elapsedSeconds++;
				audioLength = elapsedSeconds;
				timeCountText.setText(TimeFormatter.format(audioLength));
				// Re-arms the one-second tick; the chain ends only when stopRecorder clears the
				// handler's queue.
				startTimer();
				break;

			default:
				break;

			}
			super.handleMessage(msg);
		}

	}

	public void startTimer() {
		handler.sendEmptyMessageDelayed(MSG_TIMER, 1000);
	}

	@Override
	protected void onDestroy() {
		// Releases the recorder and cancels any recognition still running before the activity goes
		// away.
		stopRecorder();
		if (null != recognizer) {
			recognizer.cancel();
		}
		super.onDestroy();
	}

}
