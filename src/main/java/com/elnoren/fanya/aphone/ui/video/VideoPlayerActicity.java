/*
 * Plays one course video from a VideoBean looked up by the intent's object and knowledge ids, with
 * subtitles, pop-up quiz questions, line, quality and speed pickers, and progress reports.
 * Start-up is a chain: onCreate builds the player and quiz overlay, the subtitle loader's result
 * starts the quiz loader, and that result starts loadLocalOrRemoteVideo, which plays a cached mp4
 * or builds lineMap and plays the selected line. During playback onProgressChanged drives
 * subtitles, quiz pop-ups, the stored play time and throttled reports. Reports are signed and sent
 * on worker threads by commitPlayProgress and fetchPlayUrl, which hands each server reply to the
 * bean's WebView. lineIndex, qualityIndex and speedIndex are shared by the pickers, the retry
 * dialog and playCurrentLine.
 */
package com.elnoren.fanya.aphone.ui.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.content.AsyncLoader;
import com.android.common.utils.CommonUtils;
import com.android.common.utils.HttpUtils;
import com.android.common.utils.LogUtils;
import com.gartetor.util.NetworkUtils;
import com.elnoren.core.util.DialogManager;
import com.elnoren.core.util.DisplayUtil;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.aphone.ui.VerifyCodeActivity;
import com.elnoren.fanya.aphone.ui.chapter.ChapterHelper;
import com.elnoren.fanya.aphone.ui.chapter.ChapterManager;
import com.elnoren.fanya.common.CourseDialogHelper;
import com.elnoren.fanya.common.DeviceIdHelper;
import com.elnoren.fanya.common.api.ApiUrls;
import com.elnoren.fanya.common.api.CourseApi;
import com.elnoren.fanya.common.model.VideoBean;
import com.elnoren.fanya.common.model.VideoTest;
import com.elnoren.fanya.subtitle.SubtitleData;
import com.elnoren.fanya.subtitle.SubtitleEntry;
import com.elnoren.fanya.subtitle.SubtitleParser;
import com.elnoren.mobile.fanya.MenuPopupWindow;
import com.elnoren.mobile.fanya.ScreenCastManager;
import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.DocumentMode;
import com.elnoren.video.player.BasePlayerActivity;
import com.elnoren.video.log.Logger2;
import com.elnoren.video.util.VideoCacheManager;
import com.elnoren.video.util.VideoExecutor;
import com.elnoren.video.util.VideoStorage;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TDataListOld;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.EncryptUtils;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.StringUtils2;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the base player activity, overriding its lifecycle and playback hooks so that pauses,
 * seeks, drags, stops and the end of playback each send a progress report of a matching type.
 */
public class VideoPlayerActicity extends BasePlayerActivity {

	public static final String TAG = "VideoPlayerActicity";
	/**
	 * Set to the activity itself in onCreate; loaders, tasks and dialogs use it as their Context,
	 * and showOnlyOneClientDialog casts it back to Activity.
	 */
	private Context appContext;
	/**
	 * Read from the intent and passed to CourseApi.fetchVideoTests by the quiz loader.
	 */
	private String initDataUrl;
	private ChapterManager chapterManager;
	/**
	 * Extra attempts made by fetchPlayUrl after a failed first GET; the loop stops at 2, so one
	 * call makes at most three requests, and it is reset to 0 at the end of every call.
	 */
	private int fetchRetryCount = 0;
	private BroadcastReceiver closeReceiver;
	private BroadcastReceiver homeKeyReceiver;
	/**
	 * Line name mapped to quality name mapped to VideoLineBean; linked maps keep insertion order,
	 * so a position in keySet matches lineIndex and the adapter positions.
	 */
	private Map<String, Map<String, VideoLineBean>> lineMap = new LinkedHashMap<String, Map<String, VideoLineBean>>();
	/**
	 * Separate loader ids let the subtitle and quiz loaders be destroyed and re-created on their
	 * own without one replacing the other's callbacks.
	 */
	private static final int LOADER_VIDEO_INFO = 0x8020;
	private static final int LOADER_VIDEO_TESTS = 0x8021;
	/**
	 * While true, the next successful report reply hides the loading view; a failed report sets it
	 * back to true so the reply after a retry hides it again.
	 */
	private boolean progressPending = true;

	private VideoBean videoBean;
	private Handler mainHandler = new Handler();
	/**
	 * Position in milliseconds where the last drag began, so a type-1 report can send the range
	 * "start-end".
	 */
	private int dragStartPosition = 0;
	private String clazzId, knowledgeId, mid;
	/**
	 * Both slide animations are loaded lazily, on the first hideOverlays call.
	 */
	private Animation slideInAnimation = null;
	private Animation slideOutAnimation = null;

	/**
	 * Shown when a progress report cannot be sent after all attempts; built once and reused.
	 */
	private AlertDialog networkErrorDialog;
	/**
	 * Prompt to retry on the next line when loading takes too long; built once in
	 * showNetworkErrorDialog and dismissed by onAnswerSubmitted.
	 */
	private AlertDialog playTipsDialog;

	protected String comeFrom;

	/**
	 * One Timer is kept for the activity; networkTimerTask is replaced each time a line starts.
	 */
	private Timer networkTimer;
	private TimerTask networkTimerTask;
	/**
	 * While true, onTouchEvent keeps touches from the base handler and a touch on the left half
	 * closes the panel.
	 */
	private boolean panelSlidOut;

	/**
	 * When the subtitle fetch returns exactly this text, onSubtitleLoaded stops the start-up
	 * chain, so neither the quizzes nor the video are loaded.
	 */
	public static final String VERIFY_CODE_MARK = "yanzhengma";
	
	/**
	 * Base delay of 5 s; the line watchdog waits six times this (30 s) and pausePlayback queues
	 * message 2 after it.
	 */
	private static final int LOADING_DELAY = 5 * 1000;

	/**
	 * Handles the check-answer and continue buttons of the quiz overlay, comparing the choice with
	 * the right answers collected by checkTestQuestions.
	 */
	class AnswerClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The complaint button ids are matched only to be ignored.
			if (v.getId() == com.elnoren.video.R.id.video_btn_complain
					|| v.getId() == com.elnoren.mobile.R.id.frame_btn_complain
					|| v.getId() == com.elnoren.mobile.R.id.btnComplain) {
				// complaint buttons are ignored
			} else if (v.getId() == com.elnoren.mobile.R.id.check_answer) {// 回答问题
				// For multiple choice the two lists must contain each other, so order does not
				// matter: right [A, C] with selected [C, A] passes, while selected [A] fails
				// because C is missing.
				if (multiRightAnswers != null) {
					// A correct answer hides the check button and shows continue; nothing is
					// submitted in this case.
					if (multiRightAnswers.containsAll(selectedAnswers)
							&& selectedAnswers.containsAll(multiRightAnswers)) {
						checkAnswerButton.setVisibility(View.GONE);
						checkRightButton.setVisibility(View.VISIBLE);
						rightAnswerView.setVisibility(View.VISIBLE);
						wrongAnswerView.setVisibility(View.GONE);

					} else {
						rightAnswerView.setVisibility(View.GONE);
						wrongAnswerView.setVisibility(View.VISIBLE);
						// A wrong answer is submitted, and the check button stays visible so the
						// user can try again.
						commitAnswer();
					}
				}
				// Single choice and true/false both use singleRightAnswer; a null selectedAnswer
				// never equals it and takes the wrong branch.
				if (singleRightAnswer != null) {
					if (singleRightAnswer.equals(selectedAnswer)) {
						checkAnswerButton.setVisibility(View.GONE);
						checkRightButton.setVisibility(View.VISIBLE);
						rightAnswerView.setVisibility(View.VISIBLE);
						wrongAnswerView.setVisibility(View.GONE);

					} else {
						rightAnswerView.setVisibility(View.GONE);
						wrongAnswerView.setVisibility(View.VISIBLE);
						commitAnswer();
					}

				}

			} else if (v.getId() == com.elnoren.mobile.R.id.check_right) {// 继续学习
				// Continue closes the overlay, turns back on the prev, next and quality controls
				// that checkTestQuestions turned off, and clears all answer state so the next
				// question starts empty.
				rightAnswerView.setVisibility(View.GONE);
				wrongAnswerView.setVisibility(View.GONE);
				testLayout.setVisibility(View.GONE);
				getPrevButton().setEnabled(true);
				getNextButton().setEnabled(true);
				qualityText.setEnabled(true);
				
				checkAnswerButton.setVisibility(View.VISIBLE);
				checkRightButton.setVisibility(View.GONE);
				currentTest = null;

				selectedAnswer = null;
				singleRightAnswer = null;
				multiRightAnswers = null;
				// Removing the list from itself empties it while keeping the same list object.
				if(selectedAnswers!=null)
					selectedAnswers.removeAll(selectedAnswers);

				// The base resume is wrapped by this class's override, which also sends a type-3
				// report when the player ends up in state 2.
				resumePlayback();
			}
		}

	}

	private TextView testTitleView, testQuestionView;
	private Button checkAnswerButton, checkRightButton;
	private TextView rightAnswerView, wrongAnswerView;
	/**
	 * Both pickers are SwipeMenuRecyclerViews inside qualityView; their adapters are built in
	 * setupVideoLines.
	 */
	private SwipeMenuRecyclerView qualityRecyclerView;
	private SwipeMenuRecyclerView lineRecyclerView;
	private VideoSelectorAdapter    qualityAdapter;
	private VideoSelectorAdapter    lineAdapter;

	private View optionRightLayout;
	private TextView speedText;

	private View lineLayout;
	private TextView qualityText;
	private View qualityView;
	private ListView testListView;
	/**
	 * Rebuilt for each question that pops up; its answerStates hold the check state of each
	 * option.
	 */
	private VideoOptionAdapter optionAdapter;

	private View speedView;

	private RadioGroup speedGroup;
	private RadioButton speed01Button;
	private RadioButton speed02Button;
	private RadioButton speed03Button;
	private RadioButton speed04Button;
	private RadioButton speed05Button;

	private AnswerSubmitTask answerTask;
	private UrlFetchTask urlFetchTask;
	/**
	 * Names of the options ticked in a multiple-choice question; a fresh list is made when such a
	 * question opens.
	 */
	private ArrayList<String> selectedAnswers;
	/**
	 * Names of every option marked "right" in a multiple-choice question; null for other question
	 * types.
	 */
	private ArrayList<String> multiRightAnswers;
	private String selectedAnswer;
	private String singleRightAnswer;

	/**
	 * Quiz questions from the quiz loader; each has a start second at which playback pauses and
	 * the question appears.
	 */
	private ArrayList<VideoTest> videoTests;
	private VideoTest currentTest;

	private RelativeLayout testLayout;

	/**
	 * Full length in seconds, read before setupPlayer narrows the bean's duration to the clip;
	 * reports send this value.
	 */
	private int duration;
	/**
	 * Clip as "begin_end" in seconds, sent in the report URL and in the signed content.
	 */
	private String clipRange;
	
	/**
	 * True when the cached file was encrypted and is played from a decrypted copy;
	 * clearCachedVideo releases the temp path only when it is set.
	 */
	private boolean hasLocalCache;
	private String localVideoPath;
	private SubtitleData subtitleData;
	
	private String clipEnd;

	private String clipStart;

	/**
	 * Set when the activity is sent to the background, so prepareLocalCache can reuse the
	 * decrypted copy instead of decrypting again.
	 */
	private boolean leftForBackground;

	/**
	 * From the intent's isMirror extra; 1 shows a single line button with a popup menu in place of
	 * the inline line list.
	 */
	private int mirrorMode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = this;

		chapterManager = ChapterManager.getInstance();
		IntentFilter closeFilter = new IntentFilter("com.elnoren.fanya.aphone.bcr.close.video");

		Intent intent = getIntent();
		String objectid = intent.getStringExtra("objectid");

		knowledgeId = intent.getStringExtra("knowledgeId");
		clazzId = intent.getStringExtra("clazzId");
		mid = intent.getStringExtra("mid");
		initDataUrl = intent.getStringExtra("initDataUrl");
		comeFrom = intent.getStringExtra("comeFrom");

		// 是否镜像模式（0或1）
		mirrorMode = intent.getIntExtra("isMirror", 0);
		
		// Without a bean nothing can play, so the activity closes before any receiver is
		// registered; onDestroy checks both receivers for null.
		videoBean = ChapterHelper.loadVideoBean(objectid, knowledgeId);
		if (videoBean == null) {
			finish();
			return;
		}

		// A close broadcast finishes the activity; the finish is posted to the main handler so it
		// runs after onReceive returns.
		closeReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						finish();
					}
				});
			}
		};
		registerReceiver(closeReceiver, closeFilter);

		// Mode 1 is used for lines played by URL; playLocalVideo switches it to 0 for a cached
		// file.
		playMode = 1;

		// Must run after videoBean is loaded, since it builds playListBean from the bean, and
		// before playCurrentLine writes the URL and start time into it.
		setupPlayer();
		setDocumentMode(DocumentMode.DOCUMENT_MODE_ONLINE);
		controlBar.setVisibility(View.GONE);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		AnswerClickListener listener = new AnswerClickListener();

		panelSlidOut = false;

		// The quiz layout is inflated without a parent; only its testLayout is put into the video
		// frame below, hidden until a question is due.
		View view = layoutInflater.inflate(com.elnoren.mobile.R.layout.vedio_test, null);
		// The header holds the question type and text; as a list header it shifts every option
		// down one position.
		View headerView = layoutInflater.inflate(com.elnoren.mobile.R.layout.video_test_header, null);

		testTitleView = (TextView) headerView.findViewById(com.elnoren.mobile.R.id.test_tv_title);
		testQuestionView = (TextView) headerView.findViewById(com.elnoren.mobile.R.id.test_tv_question);
		checkAnswerButton = (Button) view.findViewById(com.elnoren.mobile.R.id.check_answer);
		checkRightButton = (Button) view.findViewById(com.elnoren.mobile.R.id.check_right);
		rightAnswerView = (TextView) view.findViewById(com.elnoren.mobile.R.id.tv_right_answer);
		wrongAnswerView = (TextView) view.findViewById(com.elnoren.mobile.R.id.tv_wrong_answer);
		testLayout = (RelativeLayout) view.findViewById(com.elnoren.mobile.R.id.rl_video_test);

		speedView = findViewById(com.elnoren.video.R.id.speed_view);

		speedGroup = (RadioGroup) speedView.findViewById(com.elnoren.video.R.id.rg_speeds);
		speed01Button = (RadioButton) findViewById(com.elnoren.video.R.id.rb_01);
		speed02Button = (RadioButton) findViewById(com.elnoren.video.R.id.rb_02);
		speed03Button = (RadioButton) findViewById(com.elnoren.video.R.id.rb_03);
		speed04Button = (RadioButton) findViewById(com.elnoren.video.R.id.rb_04);
		speed05Button = (RadioButton) findViewById(com.elnoren.video.R.id.rb_05);

		// The quality and speed panels start hidden and open only when their labels are tapped.
		qualityView = findViewById(com.elnoren.video.R.id.quality_view);
		qualityView.setVisibility(View.GONE);
		lineLayout = qualityView.findViewById(com.elnoren.video.R.id.ll_line);

		speedView.setVisibility(View.GONE);

		lineRecyclerView = (SwipeMenuRecyclerView) qualityView.findViewById(com.elnoren.video.R.id.rv_video_line);
		qualityRecyclerView = (SwipeMenuRecyclerView) qualityView.findViewById(com.elnoren.video.R.id.rv_quality);

		optionRightLayout = findViewById(com.elnoren.video.R.id.ll_option_right);
		speedText = (TextView) optionRightLayout.findViewById(com.elnoren.video.R.id.tv_speed);
		qualityText = (TextView) optionRightLayout.findViewById(com.elnoren.video.R.id.tv_quality);
		// Its listener opens the popup line menu; playCurrentLine shows it only in mirror mode.
		lineButton = (TextView) findViewById(com.elnoren.video.R.id.btn_video_line);
		lineButton.setOnClickListener(lineClickListener);

		testListView = (ListView) testLayout.findViewById(com.elnoren.mobile.R.id.lv_test);

		// The header is added before any adapter is set, as older Android versions require.
		testListView.addHeaderView(headerView);
		testListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header row yields a null item, so taps on it return below.
				Map<String, String> options = (Map<String, String>) testListView.getItemAtPosition(position);
				VideoOptionAdapter.OptionViewHolder holder = (VideoOptionAdapter.OptionViewHolder) view.getTag();

				if (options == null) {
					return;
				}

				// The question type is read from each option map; multiple choice toggles the
				// tapped box, and position - 1 turns the list position into the adapter index.
				if ("多选题".equals(options.get("questionType"))) {
					holder.optionCheckBox.toggle();
					optionAdapter.answerStates.put(position - 1, holder.optionCheckBox.isChecked());

					if (holder.optionCheckBox.isChecked()) {
						// selectedAnswers exists only after checkTestQuestions opened a
						// multiple-choice question.
						selectedAnswers.add(options.get("name"));
					} else {
						selectedAnswers.remove(options.get("name"));
					}

					optionAdapter.notifyDataSetChanged();
				} else {
					// Single choice and true/false clear every state first, so only the tapped
					// option is checked and its name replaces any earlier choice.
					optionAdapter.initAnswerStates();
					selectedAnswer = options.get("name");
					optionAdapter.answerStates.put(position - 1, true);
					optionAdapter.notifyDataSetChanged();
				}
			}
		});

		((FrameLayout) findViewById(com.elnoren.video.R.id.video_frame)).addView(testLayout);

		checkAnswerButton.setOnClickListener(listener);
		checkRightButton.setOnClickListener(listener);

		// First step of the start-up chain: subtitles, then quizzes, then the video.
		loadVideoInfo(mid);
		registerHomeKeyReceiver();
	}


	/**
	 * The old loader is destroyed first so initLoader builds a new one and runs it, instead of
	 * handing back a result kept from an earlier run.
	 */
	private void loadVideoInfo(String mid) {
		getSupportLoaderManager().destroyLoader(LOADER_VIDEO_INFO);
		Bundle args = new Bundle();
		args.putString("apiUrl", String.format(ApiUrls.getVideoInfoUrl(), mid));
		getSupportLoaderManager().initLoader(LOADER_VIDEO_INFO, args, new SubtitleLoaderCallbacks());
	}

	/**
	 * Runs on the loader's background thread and sets status 1 for the verification mark, for
	 * parsed subtitles and for a null fetch, and status 0 only when the text cannot be parsed.
	 */
	public class SubtitleLoadingListener implements DataLoader.OnLoadingListener {

		@Override
		public void onLoadingInBackground(DataLoader loader, Result result) {
			String rawData = CourseApi.fetchSubtitle(appContext, mid, progressListener);
			if (rawData != null) {
				if(rawData.equals(VERIFY_CODE_MARK)){
					result.setRawData(rawData);
					result.setStatus(1);
				}
				else{
					SubtitleData data = SubtitleParser.parse(rawData);
					
					if (data != null) {
						result.setStatus(1);
						result.setData(data);
					} else {
						result.setStatus(0);
					}
				}
			} else {
				result.setRawData(rawData);
				result.setStatus(1);
			}
		}
	}

	/**
	 * Loader callbacks that turn the subtitle result into the next start-up step.
	 */
	private final class SubtitleLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

		@Override
		public Loader<Result> onCreateLoader(int id, Bundle args) {
			DataLoader loader = new DataLoader(appContext, args);
			loader.setOnLoadingListener(new SubtitleLoadingListener());
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Result> loader, Result result) {
			onSubtitleLoaded(loader, result);
		}

		@Override
		public void onLoaderReset(Loader<Result> loader) {
		}

		public void onSubtitleLoaded(Loader<Result> loader, Result result) {
			// Destroying the finished loader keeps it from delivering the same result again.
			getSupportLoaderManager().destroyLoader(loader.getId());
			String rawData = result.getRawData();

			// Stops the chain here; neither the quizzes nor the video are loaded after the mark.
			if (rawData != null && rawData.equals(VERIFY_CODE_MARK)) {
				return;
			}

			// Status 0 means the subtitle text could not be parsed; the video still loads without
			// subtitles, as it does for a null fetch, which is reported as status 1.
			if (result.getStatus() != 1) {
				loadVideoTests();
				return;
			}

			SubtitleData subtitle = (SubtitleData) result.getData();
			// A status-1 result without data leaves any earlier subtitleData in place.
			if (subtitle != null) {
				subtitleData = subtitle;
			}

			loadVideoTests();
		}
	}
	
	/**
	 * Runs on the loader's background thread; the result data is the list returned by the fetch,
	 * or null.
	 */
	public class VideoTestLoadingListener implements DataLoader.OnLoadingListener {

		@Override
		public void onLoadingInBackground(DataLoader loader, Result result) {
			result.setData(CourseApi.fetchVideoTests(appContext, initDataUrl, progressListener));
		}
	}

	private final class VideoTestLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

		@Override
		public Loader<Result> onCreateLoader(int id, Bundle args) {
			DataLoader loader = new DataLoader(appContext, args);
			loader.setOnLoadingListener(new VideoTestLoadingListener());
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Result> loader, Result result) {
			onVideoTestsLoaded(loader, result);
		}

		@Override
		public void onLoaderReset(Loader<Result> loader) {
		}

		/**
		 * A missing list or one whose isResult is true leads on to the video, keeping the
		 * questions only when a list came back; a list with isResult false stops here and nothing
		 * plays.
		 */
		public void onVideoTestsLoaded(Loader<Result> loader, Result result) {
			TDataListOld tests = (TDataListOld) result.getData();

			if (tests == null || tests.isResult()) {
				if (tests != null) {
					videoTests = (ArrayList<VideoTest>) tests.getData();
				}

				loadLocalOrRemoteVideo();
			}
			getSupportLoaderManager().destroyLoader(loader.getId());
		}
	}

	/**
	 * The args are empty, since the listener takes its URL from initDataUrl.
	 */
	private void loadVideoTests() {
		getSupportLoaderManager().destroyLoader(LOADER_VIDEO_TESTS);
		Bundle args = new Bundle();
		getSupportLoaderManager().initLoader(LOADER_VIDEO_TESTS, args, new VideoTestLoaderCallbacks());
	}

	private void clearPlaybackState() {
	}

	private void clearTestState() {
	}

	/**
	 * Popup for picking a line in mirror mode; built on first use.
	 */
	private MenuPopupWindow linePicker;
	/**
	 * Index into lineMap's keys; changed by the line pickers and by the retry button of the line
	 * prompt.
	 */
	private int lineIndex = 0;
	/**
	 * Last valid line index, set in playCurrentLine; the retry button wraps past it back to 0.
	 */
	private int maxLineIndex = 0;
	/**
	 * Index into the quality names of the first line.
	 */
	private int qualityIndex = 0;
	/**
	 * Speed picker index, from 0 for 0.75x to 4 for 2.0x; 1 is 1.0x.
	 */
	private int speedIndex = 1;
	
	private String currentLineName;
	private String currentQuality;

	/**
	 * Opens the line popup when the line button is tapped.
	 */
	private View.OnClickListener lineClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == com.elnoren.video.R.id.btn_video_line) {
				showLineDialog();
			}
		}
	};
	private TextView lineButton;
	private VideoLineBean currentLine;

	private String speedLabel;

	/**
	 * Groups the bean's lines into lineMap, fills both pickers, wires the quality and speed labels
	 * and starts the first line; with no lines it returns and nothing is played.
	 */
	private void setupVideoLines() {
		clearPlaybackState();
		ArrayList<VideoLineBean> videoLines = videoBean.getVideoLines();
		if (videoLines == null || videoLines.size() == 0) {
			return;
		}

		// Entries sharing a line name go into one quality map: A/hd, A/sd, B/hd gives {A: {hd,
		// sd}, B: {hd}}. A repeated line and quality pair keeps the later entry.
		for (VideoLineBean line : videoLines) {
			if (lineMap.containsKey(line.getLine())) {
				Map<String, VideoLineBean> qualityMap = lineMap.get(line.getLine());
				qualityMap.put(line.getPx(), line);
			} else {
				Map<String, VideoLineBean> qualityMap = new LinkedHashMap<String, VideoLineBean>();
				qualityMap.put(line.getPx(), line);
				lineMap.put(line.getLine(), qualityMap);

			}
		}

		List<String> urlList = new ArrayList<String>(lineMap.keySet());
		// Quality names come from the first line only; playCurrentLine falls back when another
		// line lacks the chosen name.
		List<String> qualityList = new ArrayList<String>(
				lineMap.get(videoLines.get(0).getLine()).keySet());
		
		lineAdapter = new VideoSelectorAdapter(VideoPlayerActicity.this, urlList);
		qualityAdapter = new VideoSelectorAdapter(VideoPlayerActicity.this, qualityList);
		//初始化VideoSelectorAdapter-专门用于标记选中位置
		lineAdapter.setSelected(lineIndex);
		qualityAdapter.setSelected(qualityIndex);

		lineRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		lineRecyclerView.setSwipeItemClickListener(new SwipeItemClickListener() {
			@Override
			public void onItemClick(View itemView, int position) {
				lineIndex = position;
				lineAdapter.setSelected(position);
				qualityView.setVisibility(View.GONE);
				playCurrentLine();
			}
		});
		lineRecyclerView.setAdapter(lineAdapter);
		
		// Columns equal the larger list size, capped at 3: sizes 0 or 1 give 1 column, 2 gives 2,
		// and 4 qualities with 2 lines give 3.
		int maxCount = 0;
		if ((qualityList != null && !qualityList.isEmpty()) 
				|| (urlList != null && !urlList.isEmpty())) {
            maxCount = qualityList.size() > urlList.size() ? qualityList.size() : urlList.size();
        }
		int spanCount = (maxCount > 3 ? 3 : maxCount);
		
        if (maxCount <= 1) {
            spanCount = 1;
        } else if (maxCount > 1 && maxCount <= 2) {
            spanCount = 2;
        }
		qualityRecyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
		qualityRecyclerView.setSwipeItemClickListener(new SwipeItemClickListener() {
			@Override
			public void onItemClick(View itemView, int position) {
				// Picking a quality updates its label, closes the panel and restarts on the same
				// line.
				qualityIndex = position;
				qualityAdapter.setSelected(position);
				qualityText.setText(qualityAdapter.getItemText(position));

				qualityView.setVisibility(View.GONE);

				playCurrentLine();
			}
		});
		qualityRecyclerView.setAdapter(qualityAdapter);

		optionRightLayout.setVisibility(View.VISIBLE);
		qualityText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setQualityPanelVisible(true);
			}

		});

		speedText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setSpeedPanelVisible(true);
			}
		});

		// playCurrentLine runs before setSpeedPanelVisible, so the first speed call shows the
		// adaptive label; the speed button is then checked before its listener is attached, which
		// keeps that first check from re-applying the speed.
		setQualityPanelVisible(false);
		playCurrentLine();
		setSpeedPanelVisible(false);
	}

	/**
	 * Lists the line names in a popup anchored to the line button; picking one updates lineIndex,
	 * the button text and playback. Nothing opens while lineMap is empty.
	 */
	private void showLineDialog() {
		if (lineMap.isEmpty()) {
			return;
		}

		List<String> urls = new ArrayList<String>(lineMap.keySet());

		if (linePicker == null) {
			linePicker = new MenuPopupWindow();
		}

		linePicker.showWithItemList(appContext, urls);
		linePicker.setCheckedPosition(lineIndex);
		linePicker.setOnItemClickListener(new MenuPopupWindow.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, String url) {
				currentLineName = url;
				lineIndex = position;
				linePicker.setCheckedPosition(position);
				linePicker.refresh();
				linePicker.dismiss();
				lineButton.setText(currentLineName);
				playCurrentLine();
			}
		});

		linePicker.showAtAnchor(lineButton, Gravity.RIGHT | Gravity.TOP);
	}

	/**
	 * Needs the adapters from setupVideoLines, since refreshSelectors touches both.
	 */
	private void setQualityPanelVisible(boolean visible) {
		if (visible) {
			qualityView.setVisibility(View.VISIBLE);
		} else {
			qualityView.setVisibility(View.GONE);
		}

		refreshSelectors();
	}

	/**
	 * Writes lineIndex and qualityIndex back into the adapters so the panel marks the current
	 * choices.
	 */
	private void refreshSelectors() {
		lineAdapter.setSelected(lineIndex);
		lineAdapter.notifyDataSetChanged();
		qualityAdapter.setSelected(qualityIndex);
		qualityAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Turns the chosen line and quality into a URL for playListBean, rewinds to just before the
	 * saved play time, applies the speed and starts the 30-second loading watchdog.
	 */
	public void playCurrentLine() {
		networkCheckPaused = false;
		
		// Null when qualityIndex is outside the adapter's items; the method then returns before
		// touching lineMap.
		currentQuality = qualityAdapter.getItemText(qualityIndex);
		if (!lineMap.isEmpty()) {
			List<String> urls = new ArrayList<String>(lineMap.keySet());
			maxLineIndex = urls.size() - 1;
			// Mirror mode swaps the inline line list for the single line button and shows the line
			// name on it.
			if(mirrorMode != 1){
				currentLineName = urls.get(lineIndex);
				lineButton.setVisibility(View.GONE);
				lineLayout.setVisibility(View.VISIBLE);
			}else{
				lineButton.setVisibility(View.VISIBLE);
				lineLayout.setVisibility(View.GONE);
				currentLineName = urls.get(lineIndex);
				lineButton.setText(currentLineName);
			}
		}

		// Starts 5 seconds before the saved play time, never below 0: a play time of 100 s gives
		// 95000 ms, and 3 s gives -2000, clamped to 0.
		int startTime = (videoBean.getPlayTime() - 5) * 1000;
		if (startTime < 0)
			startTime = 0;
		
		startPosition = startTime;
		
		if (currentQuality == null)
			return;

		// currentLineName is set above only when lineMap is non-empty. A line that does not offer
		// the selected quality name falls back to its first quality.
		currentLine = lineMap.get(currentLineName).get(currentQuality);
		if (currentLine == null)
			currentLine = lineMap.get(currentLineName).values().iterator().next();

		playListBean.setStrVideoRemoteUrl(currentLine.getLineUrl());
		loadingView.setVisibility(View.VISIBLE);
		playListBean.setnCurrentPlayTime(startPosition);
		// seekPending and message 3 are the same steps playLocalVideo takes after setting its
		// source.
		seekPending = true;
		setPlaybackSpeed(speedIndex);
		playerHandler.sendEmptyMessage(3);
		scheduleNetworkCheck();
	}
	
	/**
	 * Queues a check that shows the line prompt after LOADING_DELAY * 6 = 30000 ms; the earlier
	 * task is cancelled so only the latest line's check can fire.
	 */
	private void scheduleNetworkCheck() {
		if (networkTimer == null)
			networkTimer = new Timer();
		
		if (networkTimerTask != null)
			networkTimerTask.cancel();
		
		// prompts for another line unless the check was paused in the meantime
		networkTimerTask = new TimerTask() {
			
			@Override
			public void run() {
				// Runs on the Timer thread, so the dialog is posted to the UI thread and skipped
				// once the activity is finishing; showNetworkErrorDialog also needs the loading
				// view still visible.
				if (networkCheckPaused)
					return;
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (!isFinishing())
							showNetworkErrorDialog();
					}
				});
			}
		};
		
		networkTimer.schedule(networkTimerTask, LOADING_DELAY * 6);
	}
    private boolean firstSpeedSet = true;//用于设置“自适应”值，确保不会多次触发“自适应”的显示。
	/**
	 * Shows or hides the speed panel, checks the radio button for speedIndex, colours it blue and
	 * the rest white, and attaches the listener that applies a new pick.
	 */
	private void setSpeedPanelVisible(boolean visible) {
		if (visible) {
			speedView.setVisibility(View.VISIBLE);
		} else {
			speedView.setVisibility(View.GONE);
		}

		switch (speedIndex) {
		case 0:
			speed01Button.setChecked(true);
			speed01Button.setTextColor(getResources().getColor(com.elnoren.mobile.R.color.elnorenBlue));
			speed02Button.setTextColor(getResources().getColor(com.gartetor.core.R.color.white));
			speed03Button.setTextColor(getResources().getColor(com.gartetor.core.R.color.white));
			speed04Button.setTextColor(getResources().getColor(com.gartetor.core.R.color.white));
			speed05Button.setTextColor(getResources().getColor(com.gartetor.core.R.color.white));
			break;
		case 1:
			speed02Button.setChecked(true);
			speed01Button.setTextColor(getResources().getColor(com.gartetor.core.R.color.white));
			speed02Button.setTextColor(getResources().getColor(com.elnoren.mobile.R.color.elnorenBlue));
			speed03Button.setTextColor(getResources().getColor(com.gartetor.core.R.color.white));
			speed04Button.setTextColor(getResources().getColor(com.gartetor.core.R.color.white));
			speed05Button.setTextColor(getResources().getColor(com.gartetor.core.R.color.white));
			break;
		case 2:
			speed03Button.setChecked(true);
			speed01Button.setTextColor(getResources().getColor(com.gartetor.core.R.color.white));
			speed02Button.setTextColor(getResources().getColor(com.gartetor.core.R.color.white));
			speed03Button.setTextColor(getResources().getColor(com.elnoren.video.R.color.elnoren_blue));
			speed04Button.setTextColor(getResources().getColor(com.gartetor.core.R.color.white));
			speed05Button.setTextColor(getResources().getColor(com.gartetor.core.R.color.white));
			break;
		case 3:
			speed04Button.setChecked(true);
			speed01Button.setTextColor(getResources().getColor(com.gartetor.core.R.color.white));
			speed02Button.setTextColor(getResources().getColor(com.gartetor.core.R.color.white));
			speed03Button.setTextColor(getResources().getColor(com.gartetor.core.R.color.white));
			speed04Button.setTextColor(getResources().getColor(com.elnoren.video.R.color.elnoren_blue));
			speed05Button.setTextColor(getResources().getColor(com.gartetor.core.R.color.white));
			break;
		case 4:
			speed05Button.setChecked(true);
			speed01Button.setTextColor(getResources().getColor(com.gartetor.core.R.color.white));
			speed02Button.setTextColor(getResources().getColor(com.gartetor.core.R.color.white));
			speed03Button.setTextColor(getResources().getColor(com.gartetor.core.R.color.white));
			speed04Button.setTextColor(getResources().getColor(com.gartetor.core.R.color.white));
			speed05Button.setTextColor(getResources().getColor(com.elnoren.video.R.color.elnoren_blue));
			break;
		}

		speedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps each radio id to its index 0 to 4, then closes the panel and applies the
				// speed.
				switch (checkedId) {
				case com.elnoren.video.R.id.rb_01:
					speedIndex = 0;
					break;
				case com.elnoren.video.R.id.rb_02:
					speedIndex = 1;
					break;
				case com.elnoren.video.R.id.rb_03:
					speedIndex = 2;
					break;
				case com.elnoren.video.R.id.rb_04:
					speedIndex = 3;
					break;
				case com.elnoren.video.R.id.rb_05:
					speedIndex = 4;
					break;
				}
				speedView.setVisibility(View.GONE);
				setPlaybackSpeed(speedIndex);
			}
		});
	}

	@Override
	protected void setupPlayer() {
		playListBean = new SSVideoPlayListBean();

		// The head offset is stored in seconds; checkStartTime compares positions in milliseconds.
		headOffsetMillis = videoBean.getHeadOffset() * 1000;

		playListBean.setnVideoType(1);
		playListBean.setStrVideoId(videoBean.getObjectid());
		playListBean.setStrSeriesId(videoBean.getObjectid());
		playListBean.setStrVideoFileName(videoBean.getTitle());
		fastForwardEnabled = videoBean.isFastforward();
		duration = videoBean.getDuration();
		// With a non-zero end, the bean's duration becomes the clip length and clipRange keeps
		// both bounds: begin 30 and end 330 give 300 and "30_330". The duration field above keeps
		// the full value.
		if (String.valueOf(videoBean.getVend()).length() > 0 && 
				String.valueOf(videoBean.getVbegin()).length() > 0 && videoBean.getVend() != 0) {
			int newDuration = videoBean.getVend() - videoBean.getVbegin();
			videoBean.setDuration(newDuration);
			clipRange = videoBean.getVbegin() + "_" + videoBean.getVend();

		} else {
			clipRange = "0_" + duration;

		}

		// This compares against the bean's duration after the clip change above.
		if (videoBean.getVbegin() != 0 || videoBean.getVend() != videoBean.getDuration()) {
			clipStart = videoBean.getVbegin() + "";
		}

		// Within 10 seconds of the end, playback starts over: duration 300 with play time 295
		// resets to 0.
		if (videoBean.getDuration() - videoBean.getPlayTime() < 10) {
			videoBean.setPlayTime(0);
		}

		// Only when not opened by a student is the item added to the play list and the resume
		// position taken from the base class.
		if(!StringUtils2.equals("student", comeFrom)){
			playListManager.add(playListBean);
			startPosition = getResumePosition();
		}

		ScreenCastManager.getInstance().castUrl(this, videoBean.getUrl(), getSupportLoaderManager(), 3);
	}

	@Override
	protected void hideOverlays(int timeout) {
		super.hideOverlays(timeout);
		controlBar.setVisibility(View.GONE);

		if (slideInAnimation == null)
			slideInAnimation = AnimationUtils.loadAnimation(appContext, com.elnoren.mobile.R.anim.slide_alpha_in_right);

		if (slideOutAnimation == null)
			slideOutAnimation = AnimationUtils.loadAnimation(appContext, com.elnoren.mobile.R.anim.slide_alpha_out_right);

		if (qualityView != null && qualityView.getVisibility() == View.VISIBLE)
			qualityView.setVisibility(View.GONE);

		if (speedView != null && speedView.getVisibility() == View.VISIBLE)
			speedView.setVisibility(View.GONE);

		if (linePicker != null && linePicker.isShowing())
			linePicker.dismiss();
	}
	
	/**
	 * Stores the position in whole seconds as the bean's play time and raises its head offset to
	 * the furthest second reached: 125400 ms gives 125.
	 */
	private void updatePlayTime(int progress) {
		int seconds = (int) (progress / 1000);
		videoBean.setPlayTime(seconds);
		if (seconds > videoBean.getHeadOffset()) {
			videoBean.setHeadOffset(seconds);
		}
	}

	/**
	 * Sends the chosen answer of the current question as a GET; only for students, only with
	 * member info, and skipped on a fast repeat click.
	 */
	private void commitAnswer() {
		if(CommonUtils.isFastClick())
			return;
		
		if(!StringUtils2.equals("student", comeFrom))
			return;

		if (currentTest == null || currentTest.memberinfo == null) {
			return;
		}

		StringBuilder sb = new StringBuilder();
		
		// Multiple choice joins the names with commas; the last comma is removed, so [A, C]
		// becomes "A,C". Otherwise the single choice is sent.
		if (selectedAnswers != null && selectedAnswers.size() > 0) {
			for (String answer : selectedAnswers) {
				sb.append(answer + ",");
			}
			
			sb.deleteCharAt(sb.length() - 1);
		} else if (selectedAnswer != null){
			sb.append(selectedAnswer);
		}

		String url = currentTest.errorReportUrl + "?memberinfo=" + currentTest.memberinfo + "&eventid="
				+ currentTest.resourceId + "&answerContent="+ sb.toString()+"&classid="+clazzId;
		urlFetchTask = new UrlFetchTask();
		urlFetchTask.execute(new String[]{url});
	}

	/**
	 * While the side panel is out, touches are kept from the base handler; a touch on the left
	 * half of the screen also closes it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (panelSlidOut) {
			int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
			// a touch on the left half closes the panel
			if (event.getX() < width / 2) {
				panelSlidOut = false;
				togglePanel(false);
			}
			return false;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Background task that submits an answer through CourseApi with the three params; failures are
	 * logged and give null.
	 */
	private class AnswerSubmitTask extends AsyncLoader {

		protected String queryAnswer(String... params) {
			try {
				return CourseApi.submitAnswer(appContext, params[0], params[1], params[2], progressListener);
			} catch (Exception e) {
				LogUtils.e(e.toString(), e);
				return null;
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			return queryAnswer((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			String answer = (String) result;
			onAnswerSubmitted(answer);
		}

		/**
		 * Returning false cancels the run; without network the result is reported at once as null,
		 * so the panel still closes.
		 */
		@Override
		protected boolean onPreExecute() {
			if (isFinishing()) {
				LogUtils.d("isFinishing()");
				return false;
			}

			if (isRunning()) {
				LogUtils.d("isRunning");
				return false;
			}

			if (!NetworkUtils.isNetworkAvailable(appContext)) {
				LogUtils.d("无网络");
				onAnswerSubmitted(null);
				return false;
			}
			
			showNetworkErrorDialog();
			return true;
		}

		/**
		 * Dismisses the prompt shown before the task ran, clears the task reference, shows a toast
		 * for "success" or failure, and closes the panel.
		 */
		protected void onAnswerSubmitted(String result) {
			playTipsDialog.dismiss();
			answerTask = null;

			Log.d(TAG, result);
			if ("success".equals(result)) {
				Toast.makeText(appContext, "提交成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(appContext, "提交失败", Toast.LENGTH_SHORT).show();
			}

			togglePanel(false);
		}
	}

	/**
	 * Background GET of the first param; the reply is not read and only the task reference is
	 * cleared.
	 */
	private class UrlFetchTask extends AsyncLoader {

		protected String fetchUrl(String... params) {
			try {
				return HttpUtils.httpGet(params[0], null);
			} catch (Exception e) {
				LogUtils.e(e.toString(), e);
				return null;
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			
			return fetchUrl((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			String res = (String) result;
			onUrlFetched(res);
		}

		/**
		 * Same gate as AnswerSubmitTask: no run while finishing, already running or offline, and
		 * offline still calls onUrlFetched.
		 */
		@Override
		protected boolean onPreExecute() {
			if (isFinishing()) {
				LogUtils.d("isFinishing()");
				return false;
			}

			if (isRunning()) {
				LogUtils.d("isRunning");
				return false;
			}

			if (!NetworkUtils.isNetworkAvailable(appContext)) {
				LogUtils.d("无网络");
				onUrlFetched(null);
				return false;
			}

			return true;
		}

		protected void onUrlFetched(String result) {
			urlFetchTask = null;
		}
	}

	/**
	 * Panel width is 300 dp; opening drops any pending message 2 so it cannot fire while the panel
	 * is out, and closing hides the soft keyboard and queues message 2 again after 5 s.
	 */
	private void togglePanel(boolean show) {
		int panelWidth = DisplayUtil.dp2px(this, 300.0F);

		if (show) {
			playerHandler.removeMessages(2);
			slideInPanel(panelWidth, 500);
			slideLeftPanel(panelWidth, 500);
		} else {
			slideOutPanel(panelWidth, 500);
			slideRightPanel(panelWidth, 500);

			if (getCurrentFocus() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
			playerHandler.sendEmptyMessageDelayed(2, 5000);
		}
	}

	/**
	 * Builds a slide from the panel width to 0; the flag is set at once as well as on animation
	 * end, so touches count as panel-out straight away.
	 */
	private void slideInPanel(int width, long duration) {
		Animation animation = new TranslateAnimation(width, 0, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(duration);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				panelSlidOut = true;
			}
		});
		panelSlidOut = true;
	}

	/**
	 * Builds a slide back out by the panel width and clears the flag at once, so the next touch
	 * goes to the base handler.
	 */
	private void slideOutPanel(int width, long duration) {
		Animation animation = new TranslateAnimation(0, width, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(duration);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				panelSlidOut = false;
			}
		});

		panelSlidOut = false;
	}

	/**
	 * Builds a slide left by the panel width over the given duration, holding its end position.
	 */
	private void slideLeftPanel(int width, long duration) {
		Animation animation = new TranslateAnimation(0, -width, 0, 0);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		animation.setFillAfter(true);
		animation.setDuration(duration);
	}

	/**
	 * Builds a slide right by the panel width over the given duration, holding its end position.
	 */
	private void slideRightPanel(int width, long duration) {
		Animation animation = new TranslateAnimation(0, width, 0, 0);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		animation.setFillAfter(true);
		animation.setDuration(duration);
	}

	/**
	 * Types used here: 0 periodic, 1 drag end, 2 pause, stop or home key, 3 first report, resume
	 * or seek, 4 end of video. A negative position or empty job id skips the report, though type 4
	 * still finishes.
	 */
	private void submitProgress(final int type, final int progress) {
		if (progress < 0 || StringUtils2.isEmpty(videoBean.getJobid())) {
			if (type == 4) {
				finish();
			}
			return;
		}

		if (isBusy) {
			return;
		}

		// The play time is stored on the calling thread; the report itself runs on a new thread
		// because it makes blocking HTTP calls.
		updatePlayTime(progress);
		new Thread() {
			@Override
			public void run() {
				commitPlayProgress(type, progress, dragStartPosition);
			}
		}.start();
	}

	/**
	 * Wall-clock time of the last periodic report; 0 marks that none has been sent yet.
	 */
	private long lastReportTime = 0;
	/**
	 * Second and type of the last report; together they drop a repeat of the same report.
	 */
	private int lastCommittedSecond = -1;
	private int lastCommitType = -1;
	/**
	 * Builds the signed report URL and sends it through fetchPlayUrl, then finishes on type 4; the
	 * URL is sent only for students, with a report URL, when a device id can be read.
	 */
	private void commitPlayProgress(int type, int progress, int dragStartPosition) {
		Log.d("PlayerActivity", "commitPlayProgress:" + progress);

		int seconds = progress / 1000;
		if (DeviceIdHelper.isAvailable(this)) {
			// Same second and type are sent once: type 3 at 12300 ms and again at 12900 ms sends
			// only the first, while type 0 and type 3 in the same second both go out.
			if (seconds == lastCommittedSecond && type == lastCommitType) {
				return;
			} else {
				lastCommittedSecond = seconds;
				lastCommitType = type;
			}

			String playingTime = "" + seconds;
			// A drag report sends its range in seconds: a drag from 40000 to 75000 ms gives
			// "40-75".
			if (type == 1) {
				playingTime = dragStartPosition / 1000 + "-" + playingTime;
			}
			
			String reportUrl = videoBean.getReportUrl();
			if (!StringUtils2.isBlank(reportUrl) 
					&& StringUtils2.equals("student", comeFrom)) {
				String serialNumber = DeviceIdHelper.getDeviceId(appContext);
				String salt = "YOUR_ENC_SALT";

				// request signature over the reported values
				String content =  "[" + clazzId + "]" 
						+ "[" + serialNumber + "]" 
						+ "[" + videoBean.getJobid() + "]" 
						+ "[" + videoBean.getObjectid() + "]" 
						+ "[" + seconds * 1000 + "]" 
						+ "[" + salt + "]" 
						+ "[" + duration * 1000 + "]" 
						+ "[" + clipRange + "]";

				// The bracketed fields are joined in a fixed order and encoded into enc, sent with
				// the query below.
				String enc = EncryptUtils.encode(content);

				// duration and isdrag are integers; isdrag carries the report type.
				String query = "?otherInfo=nodeId_%s" + // knowledgeId
						"&playingTime=%s" + // playingTime
						"&duration=%d" + //
						"&akid=null" + //
						"&jobid=%s" + // jobid
						"&clipTime=%s" + //
						"&clazzId=%s" + //
						"&objectId=%s" + //
						"&userid=%s" + //
						"&isdrag=%d" + //
						"&enc=%s" + //
						"&dtype=Video" + //
						"&view=json";

				String u = reportUrl + String.format(query, knowledgeId, playingTime, Integer.valueOf(duration),
						videoBean.getJobid(), clipRange, clazzId, videoBean.getObjectid(), serialNumber,
						Integer.valueOf(type), enc);

				fetchPlayUrl(u);
			}
		}

		// Finishing comes after the report has been sent.
		if (type == 4) {
			finish();
		}
	}

	/**
	 * Shows the line prompt only while the loading view is still visible and the prompt is not
	 * already up; it is built once and registered with DialogManager each time it is shown.
	 */
	public void showNetworkErrorDialog() {
		if (isFinishing()) {
			return;
		}

		if (playTipsDialog == null) {
			playTipsDialog = new AlertDialog.Builder(this).setTitle(com.elnoren.mobile.R.string.video_play_tips)
					.setMessage(com.elnoren.mobile.R.string.please_check_network_or_change_line)
					.setPositiveButton(com.elnoren.mobile.R.string.video_retry, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Retry moves to the next line and wraps: with three lines the last
							// index is 2, so 2 becomes 0.
							lineIndex++;
							if (lineIndex > maxLineIndex) {
								lineIndex = 0;
							}

							playCurrentLine();
						}
					}).setNegativeButton(com.gartetor.core.R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							onBackPressed();
						}
					}).setCancelable(false).create();
		}

		if (!playTipsDialog.isShowing()) {
			if (loadingView.getVisibility() == View.VISIBLE) {
				if (isFinishing()) {
					return;
				}

				playTipsDialog.show();
				DialogManager.getInstance().register(playTipsDialog);
			}
		}
	}

	@Override
	public void onPlaybackLoaded() {
		// The player is started as soon as the base class finishes its load handling.
		super.onPlaybackLoaded();
		player.start();
		clearTestState();
	}

	@Override
	protected void onStatusChanged(String status) {
		super.onStatusChanged(status);
	}

	@Override
	public void onPlayerUpdate() {
		super.onPlayerUpdate();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onPlayStateChanged(int state) {
		super.onPlayStateChanged(state);
		Log.d("tag", "pause2");
	}

	@Override
	protected void onDragStart(int dragPosition) {
		super.onDragStart(dragPosition);
		// Saved so the type-1 report sent at drag end can state where the drag began.
		dragStartPosition = dragPosition;
		player.onSeekStart();
		Log.d("tag", "startdrag");
	}
	@Override
	protected void onDragEnd(int dragPosition) {
		super.onDragEnd(dragPosition);
		submitProgress(1, dragPosition);
		Log.d("tag", "enddrag");
	}

	/**
	 * With an empty bean URL no final report is sent and the activity stays open; otherwise the
	 * type-4 report finishes it.
	 */
	@Override
	public void onPlaybackEnded() {
		player.onPlaybackComplete();
		if(StringUtils2.isEmpty(videoBean.getUrl())){
			return;
		}
		submitProgress(4, player.getPlayedPosition());
	}

	/**
	 * Runs on a worker thread. It sends the report, then on failure pauses and offers a retry
	 * dialog, on an error reply opens the verification screen, and otherwise passes the reply to
	 * the bean's WebView.
	 */
	private void fetchPlayUrl(final String url) {
		String text = HttpUtils.httpGet(url, null);

		if (text == null) {
			while (fetchRetryCount < 2) {
				text = HttpUtils.httpGet(url, null);
				if (text != null) {
					break;
				}

				fetchRetryCount++;
			}
		}
		
		if (text == null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (player.isPlaying()) {
						// Uses the base pause directly, since this class's override would queue
						// another progress report.
						VideoPlayerActicity.super.pausePlayback();
					}
					progressPending = true;
					// Retry shows the loading view and runs the request again on a new thread;
					// back leaves the activity.
					if (networkErrorDialog == null) {
						AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerActicity.this)
								.setTitle(com.elnoren.mobile.R.string.tip_title)
								.setMessage(com.elnoren.mobile.R.string.please_check_network)
								.setPositiveButton(com.gartetor.core.R.string.retry, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										loadingView.setVisibility(View.VISIBLE);
										new Thread() {
											@Override
											public void run() {
												fetchPlayUrl(url);
											}
										}.start();

									}
								}).setNegativeButton(com.elnoren.mobile.R.string.back, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										onBackPressed();
									}
								}).setCancelable(false);
						networkErrorDialog = builder.create();
					}

					if (networkErrorDialog.isShowing() == false && !isFinishing()) {
						networkErrorDialog.show();
						DialogManager.getInstance().register(networkErrorDialog);
					}
					loadingView.setVisibility(View.GONE);
				}
			});
		} else {
			JSONObject object;
			try {
				object = new JSONObject(text);
				String error = object.optString("error");
				// Any error field pauses playback and opens the verification screen with the
				// reply's fields; onActivityResult resumes when it returns with OK.
				if (!StringUtils2.isEmpty(error)) {
					// the server asks for a verification code
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// This goes through the override, so a type-2 report is queued too.
							pausePlayback();
						}
					});
					
					String description = object.optString("error_description");
					String path = object.optString("unlock_form_path");
					String name = object.optString("unlock_form_ucodename");
					String imgUrl = object.optString("verify_png_path");
					Intent intent = new Intent(appContext, VerifyCodeActivity.class);
					intent.putExtra("description", description);
					intent.putExtra("path", path);
					intent.putExtra("imgUrl", imgUrl);
					intent.putExtra("name", name);
					startActivityForResult(intent, 26744);

				} else {
					final String response = object.toString();
					// The JavaScript call runs on the WebView's own thread with the bean's JSON
					// and the reply as its two arguments.
					videoBean.getWebView().post(new Runnable() {
						@Override
						public void run() {
							String script = String.format("javascript:proxy_completed(%s,%s);", videoBean.getJsonStr(), response);
							videoBean.getWebView().loadUrl(script);
						}
					});
					// Only the first success after a pending state hides the loading view.
					if (progressPending) {
						progressPending = false;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								loadingView.setVisibility(View.GONE);
								Logger2.log("commitProgress");
							}
						});
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Runs on every path, so the next call starts with the full number of attempts.
		fetchRetryCount = 0;
	}

	@Override
	protected void onStopPlayback() {
		// A type-2 report is sent only when the play state is 1.
		if (player.getPlayState() == 1) {
			submitProgress(2, player.getCurrentPosition());
			Log.d("tag", "stop");
		}
		super.onStopPlayback();
	}

	@Override
	protected void pausePlayback() {
		// The report is taken before the base pause, at the current position; message 2 is then
		// queued after LOADING_DELAY.
		submitProgress(2, player.getCurrentPosition());
		super.pausePlayback();
		playerHandler.sendEmptyMessageDelayed(2, LOADING_DELAY);
		Log.d("tag", "pause");
	}

	@Override
	protected void resumePlayback() {
		super.resumePlayback();
		// A type-3 report follows only if the player ends up in state 2 after resuming.
		if (player.getState() == 2) {
			submitProgress(3, player.getCurrentPosition());
		}
	}
	
	@Override
	protected void onSeekComplete(){
		super.onSeekComplete();
		// Every finished seek sends a type-3 report at the new position.
		submitProgress(3, player.getCurrentPosition());		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both this and onUserLeaveHint mark that the activity went to the background.
		leftForBackground = true;
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		leftForBackground = true;
	}

	/**
	 * Plays VIDEO_CACHE_DIR/<objectid>.mp4 if it exists, otherwise sets up the online lines.
	 * Decryption runs on the video executor and playback is posted back to the UI thread; an
	 * exception is only logged and nothing plays.
	 */
	private void loadLocalOrRemoteVideo() {
		String videoId = videoBean.getObjectid();
		final File cachedVideo = new File(VideoStorage.VIDEO_CACHE_DIR + File.separator + videoId + ".mp4");
		if (cachedVideo.exists()) {
			VideoExecutor.execute(new Runnable() {

				@Override
				public void run() {
					try {
						localVideoPath = cachedVideo.getAbsolutePath();
						prepareLocalCache();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								playLocalVideo(localVideoPath);
							}
						});
					} catch (Exception e) {
						Log.e(TAG, Log.getStackTraceString(e));
					}
				}
			});
		} else {
			setupVideoLines();
		}
	}
	
	private void prepareLocalCache() {
		VideoCacheManager cacheManager = VideoCacheManager.getInstance();
		// Encrypted caches are decrypted to a playable path. If this activity already decrypted
		// the cache and was sent to the background, the fixed temp path is reused instead of
		// decrypting again.
		// clearCachedVideo releases that path on destroy only when hasLocalCache is true.
		if (cacheManager.isEncrypted(localVideoPath)) {
			if (leftForBackground && hasLocalCache)
				localVideoPath = Environment.getExternalStorageDirectory() + "/.temp/a1b2c3d4e5f6g7h8j9k0x";
			else
				localVideoPath = cacheManager.decrypt(localVideoPath);
			// Only an encrypted source sets the flag, which later lets the temp copy be reused or
			// released.
			hasLocalCache = true;
		} else
			hasLocalCache = false;
	}

	/**
	 * Switches to local mode and points playListBean at the file, using the same 5-second rewind
	 * from the saved play time as playCurrentLine.
	 */
	private void playLocalVideo(String path) {
		clearPlaybackState();
		playMode = 0;
		playListBean.setnVideoType(0);
		playListBean.setStrVideoLocalPath(path);
		int startTime = (videoBean.getPlayTime() - 5) * 1000;
		startPosition = startTime < 0 ? 0 : startTime;
		playListBean.setnCurrentPlayTime(startPosition);
		seekPending = true;
		playerHandler.sendEmptyMessage(3);
	}
	
	/**
	 * Releases the fixed decrypted path through VideoCacheManager only when that file exists and
	 * this activity played from it.
	 */
	private void clearCachedVideo() {
		String cacheVideoPath = Environment.getExternalStorageDirectory() + "/.temp/a1b2c3d4e5f6g7h8j9k0x";
		if (!StringUtils2.isEmpty(cacheVideoPath)) {
			File cacheVideo = new File(cacheVideoPath);
			if (cacheVideo.exists() && hasLocalCache)
				VideoCacheManager.getInstance().release(cacheVideoPath);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Students register for chapter events before the base resume; a client conflict opens
		// showOnlyOneClientDialog.
		if (StringUtils2.equals("student", comeFrom))
			chapterManager.register(getApplication(), chapterListener, progressListener);
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Teardown order: stop listening, reset casting, drop both receivers, stop playback (which
		// may send a final report) unless the play state is 3, then release the decrypted copy.
		chapterManager.unregister(chapterListener);
		ScreenCastManager.getInstance().castType(this, 3);

		if (closeReceiver != null) {
			unregisterReceiver(closeReceiver);
		}

		if (homeKeyReceiver != null) {
			unregisterReceiver(homeKeyReceiver);
		}

		if (player != null && player.getPlayState() != 3) {
			onStopPlayback();
		}

		clearCachedVideo();
		Log.d("tag..........", "ondestroy");
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Stopping first lets the stop report go out before the activity closes.
		if (player != null && player.getPlayState() != 3) {
			onStopPlayback();
		}

		Log.d("tag.........", "finish");
		super.finish();
	}

	/**
	 * Listens for system-dialog close broadcasts; with reason "homekey" it stops chapter events,
	 * which onResume re-registers, and sends a type-2 report unless the play state is 2.
	 */
	public void registerHomeKeyReceiver() {
		IntentFilter homeKeyFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
		homeKeyReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, final Intent intent) {
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
							String reason = intent.getStringExtra("reason");
							if (StringUtils2.equals(reason, "homekey")) {
								chapterManager.unregister(chapterListener);
								Log.d("KnowledgePagerActivity", "homeKey press");
								if (player != null && player.getPlayState() != 2) {
									submitProgress(2, player.getCurrentPosition());
									Log.d("tag", "pause");
								}
							}
						}
					}
				});
			}
		};
		registerReceiver(homeKeyReceiver, homeKeyFilter);
	}

	/**
	 * Once the position reaches the head offset and fast-forward is off, speed is forced to index
	 * 1 (1.0x) and the speed label is disabled and greyed; with a 120 s offset that happens at
	 * 120000 ms.
	 */
	private void checkStartTime(int currentPos) {
		if (currentPos >= headOffsetMillis && !fastForwardEnabled) {
			setPlaybackSpeed(1);
			speedText.setEnabled(false);
			speedText.setTextColor(getResources().getColor(com.elnoren.mobile.R.color.color_555555));
		} else {
			speedText.setEnabled(true);
			speedText.setTextColor(getResources().getColor(com.gartetor.core.R.color.white));
		}
	}

	/**
	 * Scans the cues in the map's order for the first whose start and end, both inclusive, hold
	 * the position; every cue already passed clears the view, so between cues 0 to 2000 and 3000
	 * to 5000 a position of 2500 leaves the view cleared.
	 */
	private void updateSubtitle(int currentPos) {
		if (subtitleData == null) {
			return;
		}

		SubtitleEntry entry = null;
		
		for (SubtitleEntry subtitle : subtitleData.entries.values()) {
			if (currentPos >= subtitle.startTime.millis && currentPos <= subtitle.endTime.millis) {
				entry = subtitle;
				break;
			} else {
				if (currentPos > subtitle.endTime.millis) {
					clearSubtitle(null);
				}
			}
		}

		if (entry == null) {
			return;
		}

		subtitleView.setText(Html.fromHtml(entry.text));
		subtitleView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onProgressChanged(int currentPos) {
		// While the line prompt is showing, every progress tick pauses again.
		super.onProgressChanged(currentPos);
		
		if (playTipsDialog != null && playTipsDialog.isShowing())
			pausePlayback();

		if(isBusy) {
			return;
		} 
		
		updateSubtitle(currentPos);
		checkTestQuestions();
		
		updatePlayTime(currentPos);
		long now = System.currentTimeMillis();
		// Reports are throttled by wall-clock time: the first tick sends type 3, and later ticks
		// send type 0 once the bean's interval in seconds has passed, so an interval of 60 gives
		// about one per minute.
		if (now - lastReportTime >= videoBean.getReportTimeInterval() * 1000) {
			if (lastReportTime == 0)
				submitProgress(3, currentPos);
			else
				submitProgress(0, currentPos);
			lastReportTime = now;
		}
		checkStartTime(currentPos);
	}

	/**
	 * Opens any question whose start second matches the position, then asks before playing further
	 * over mobile data when no cached file exists, Wi-Fi is off and mobile data was not yet
	 * allowed.
	 */
	private void checkTestQuestions() {
		if (videoTests != null && videoTests.size() != 0) {
			int currentTime = player.getCurrentPosition();

			for (int i = 0; i < videoTests.size(); i++) {
				VideoTest test = videoTests.get(i);
				// A start of 0 is moved to 1 on the test itself, so the question opens in the
				// second second of playback.
				if (test.startTime == 0) {
					test.startTime = 1;
				}
				int startTime = test.startTime;

				int endTime = startTime + 1;
				// The window is one second wide: a start of 90 opens the question from 90000 to
				// 90999 ms.
				double time = Math.floor(currentTime / 1000);
				if (time >= startTime && time < endTime) {
					Log.d(TAG, "setTest: " + System.currentTimeMillis() + startTime + "-" + endTime);
					currentTest = test;
					pausePlayback();
					testLayout.setVisibility(View.VISIBLE);
					testTitleView.setText(currentTest.questionType + ":");

					testQuestionView.setText(currentTest.description);
					hideOverlays(0);
					
					getPrevButton().setEnabled(false);
					getNextButton().setEnabled(false);
					qualityText.setEnabled(false);

					ArrayList<Map<String, String>> opts = currentTest.options;
					optionAdapter = new VideoOptionAdapter(opts);
					testListView.setAdapter(optionAdapter);

					// Single choice and true/false keep the first option marked "right"; multiple
					// choice collects all of them and starts a fresh selection list.
					if ("单选题".equals(currentTest.questionType)) {
						for (int j = 0; j < opts.size(); j++) {
							Map<String, String> opt = opts.get(j);
							if ("right".equals(opt.get("answer"))) {
								singleRightAnswer = opt.get("name");
								break;
							}
						}
					} else if ("多选题".equals(currentTest.questionType)) {
						multiRightAnswers = new ArrayList<String>();
						selectedAnswers = new ArrayList<String>();
						for (int j = 0; j < opts.size(); j++) {
							Map<String, String> opt = opts.get(j);
							if ("right".equals(opt.get("answer"))) {
								multiRightAnswers.add(opt.get("name"));
							}
						}

					} else if ("判断题".equals(currentTest.questionType)) {
						for (int j = 0; j < opts.size(); j++) {
							Map<String, String> opt = opts.get(j);
							if ("right".equals(opt.get("answer"))) {
								singleRightAnswer = opt.get("name");
								break;
							}
						}
					}
				}
			}
		}
		
		String videoId = videoBean.getObjectid();
		File cachedVideo = new File(VideoStorage.VIDEO_CACHE_DIR + File.separator + videoId + ".mp4");
		
		localVideoPath = cachedVideo.getAbsolutePath();
		// 跳过2G/3G/4G提示
		if (cachedVideo.exists() || FileDownloader.isWifiConnected(appContext) || ChapterHelper.allowMobileData) {
			return;
		}

		pausePlayback();

		ConfirmDialog builder = new ConfirmDialog(appContext);
		builder.setMessage("当前为2G/3G/4G网络，是否允许继续播放？").setPositiveButton(com.gartetor.core.R.string.dialog_network_allow, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The allow flag lives on ChapterHelper, so it carries over to later checks and
				// other screens that read it.
				ChapterHelper.allowMobileData = true;
				resumePlayback();
			}
		}).setNegativeButton(com.gartetor.core.R.string.dialog_network_forbid, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				onBackPressed();
			}
		});
		builder.show();
	}

	/**
	 * Options of one question for the quiz list; answerStates maps each option index to its check
	 * state and is reset to all false by initAnswerStates.
	 */
	public class VideoOptionAdapter extends BaseAdapter {

		public HashMap<Integer, Boolean> answerStates;

		public VideoOptionAdapter(List<Map<String, String>> options) {
			this.options = options;
			initAnswerStates();
		}

		private void initAnswerStates() {
			answerStates = new HashMap<Integer, Boolean>();
			for (int i = 0; i < options.size(); i++) {
				answerStates.put(i, false);
			}
		}

		private List<Map<String, String>> options = null;

		@Override
		public int getCount() {
			return options.size();
		}

		@Override
		public Object getItem(int position) {

			return options.get(position);
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		/**
		 * Reuses rows through the holder, sets the button look by question type and the text
		 * "name、description", and restores the check state from answerStates.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			OptionViewHolder optionViewHolderHolder = null;

			if (convertView == null) {
				convertView = LayoutInflater.from(appContext).inflate(com.elnoren.mobile.R.layout.item_video_test, null);
				optionViewHolderHolder = new OptionViewHolder();
				optionViewHolderHolder.optionCheckBox = (CheckBox) convertView.findViewById(com.elnoren.mobile.R.id.cb_answer);

				convertView.setTag(optionViewHolderHolder);
			} else {
				optionViewHolderHolder = (OptionViewHolder) convertView.getTag();
			}

			Map<String, String> option = options.get(position);
			if ("单选题".equals(option.get("questionType"))) {
				optionViewHolderHolder.optionCheckBox.setButtonDrawable(com.elnoren.mobile.R.drawable.button_answer);
				optionViewHolderHolder.optionCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

				optionViewHolderHolder.optionCheckBox
						.setText(option.get("name") + "、" + option.get("description"));
			} else if ("多选题".equals(option.get("questionType"))) {
				optionViewHolderHolder.optionCheckBox.setButtonDrawable(com.elnoren.mobile.R.drawable.checkbox_answer);
				optionViewHolderHolder.optionCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

				optionViewHolderHolder.optionCheckBox
						.setText(option.get("name") + "、" + option.get("description"));

			} else if ("判断题".equals(option.get("questionType"))) {
				optionViewHolderHolder.optionCheckBox.setButtonDrawable(com.elnoren.mobile.R.drawable.button_answer);
				optionViewHolderHolder.optionCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

				optionViewHolderHolder.optionCheckBox
						.setText(option.get("name") + "、" + option.get("description"));

			}

			// answerStates holds a key for each index from 0 to the option count minus one, so the
			// unboxing here finds a value for every row.
			optionViewHolderHolder.optionCheckBox.setChecked(answerStates.get(position));

			return convertView;
		}

		class OptionViewHolder {
			CheckBox optionCheckBox;
		}

	}

	/**
	 * Called by ChapterManager when another client takes over; it pauses and asks the user to
	 * leave.
	 */
	private ChapterManager.ChapterListener chapterListener = new ChapterManager.ChapterListener() {

		@Override
		public void onClientConflict() {
			showOnlyOneClientDialog();
		}
	};
	
	/**
	 * A non-cancelable dialog whose only button leaves the activity; playback is paused first,
	 * which also sends a type-2 report.
	 */
	public void showOnlyOneClientDialog() {
		pausePlayback();
		AlertDialog dialog = new AlertDialog.Builder(appContext).setCancelable(false)
			.setTitle(android.R.string.dialog_alert_title).setMessage(com.elnoren.mobile.R.string.page_only_one_client)
			.setPositiveButton(com.elnoren.mobile.R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					((Activity) appContext).onBackPressed();
				}
			}).create();
		dialog.show();
		DialogManager.getInstance().register(dialog);
	}
	
	/**
	 * Results can arrive off the main thread, so they are posted to it, and dropped once the
	 * activity has finished.
	 */
	private CourseApi.CourseCallback progressListener = new CourseApi.CourseCallback() {

		@Override
		public void onResult(final JSONObject result, final boolean success) {
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					if (ActivityUtils.isActivityFinished(VideoPlayerActicity.this))
						return;
					CourseDialogHelper.showDialog(VideoPlayerActicity.this, result, success);
				}
			});
		}
	};


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the verification screen, opened with this request code in
		// fetchPlayUrl, resumes playback.
		if(requestCode == 26744 && resultCode == RESULT_OK){
			resumePlayback();
		}
	}

	/**
	 * Maps index 0 to 4 to a label and a rate from 0.75x to 2.0x; an unknown index keeps the
	 * previous label and plays at 1.0f. The first call shows the adaptive-speed string instead of
	 * the label.
	 */
	private void setPlaybackSpeed(int position) {
		speedIndex = position;
		switch(position){
			case 0:
				speedLabel = "0.75x";
				break;
			case 1:
				speedLabel = "1.0x";
				break;
			case 2:
				speedLabel = "1.25x";
				break;
			case 3:
				speedLabel = "1.5x";
				break;
			case 4:
				speedLabel = "2.0x";
				break;
		}
		if(firstSpeedSet){
			speedText.setText(getResources().getString(com.gartetor.core.R.string.video_adjustment_speed));
			firstSpeedSet = false;
		}else{
			speedText.setText(speedLabel);
		}
		
		float speed = 1.0f;
		switch(position){
		case 0:
			speed = 0.75f;
			break;
		case 1:
			speed = 1.0f;
			break;
		case 2:
			speed = 1.25f;
			break;
		case 3:
			speed = 1.5f;
			break;
		case 4:
			speed = 2f;
			break;
		}
		
		player.getMediaPlayer().setSpeed(speed);
	}

}
