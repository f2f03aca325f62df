/*
 * Singleton that records voice in segments through VoiceRecorder and supports pause and resume. It
 * appends each later segment onto the first segment's file, plays the result back, and turns it
 * into a voice attachment, either locally or after an upload that returns an objectId. The state
 * field moves between the STATE_ constants, and one AsyncTask timer reports elapsed time as
 * baseDuration plus wall-clock time since recordStartTime. init() must run before recording,
 * playing or uploading because it creates the recorder and the segment list. play, upload and
 * uploadFile first merge any queued segments in the background and are called again once the merge
 * finishes.
 */
package com.elnoren.mobile.chat.manager;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.AppApplication;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ActivityTracker;
import com.elnoren.mobile.chat.event.RecordTimeEvent;
import com.elnoren.mobile.chat.widget.RecordFloatView;
import com.elnoren.mobile.clouddisk.UploadTask;
import com.elnoren.mobile.common.ExecutorProvider;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.note.bean.AttVoice;
import com.gartetor.loader.Result;
import com.elnoren.core.util.DisplayUtil;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastUtils2;
import com.hyphenate.util.EasyUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceRecordManager {

    /**
     * Created in init. stopRecord returns a duration, where a value above zero means audio was
     * captured and 401 is treated as missing permission.
     */
    private VoiceRecorder audioRecorder;
    /**
     * Handler bound to the thread that creates the manager and handed to the recorder.
     */
    private Handler handler = new Handler();
    private RecordListener listener;
    /**
     * File of the first stored segment; later segments are appended onto it. It stays null until a
     * pause or stop stores audio, and clearState sets it back to null.
     */
    private File voiceFile;
    private File segmentFile;
    // 记录状态
    private int state = 0;
    /**
     * Wall-clock start of the current timer run. Both recording and playback reset it, and it is
     * also used as the attachment's create time.
     */
    public long recordStartTime = 0;
    /**
     * Sum of the positive durations returned by stopRecord across all segments; sent as the voice
     * length.
     */
    private long totalDuration = 0;
    /**
     * Segments recorded after the first, waiting to be appended to voiceFile by mergeSegments.
     */
    private List<File> segmentFiles;

    private String timeStamp;

    /**
     * One timer shared by recording and playback; startTimer cancels any previous run before
     * creating a new one.
     */
    private AsyncTask<Void, Long, Void> timerTask;

    private static UploadTask uploadTask;

    private MediaPlayer player;

    /**
     * Executor shared by the timer and merge tasks.
     */
    private static Executor executor = ExecutorProvider.getExecutor();

    /**
     * Stops upload() from starting a second upload while one is running; every upload outcome sets
     * it back to false.
     */
    private boolean uploading = false;

    // 录音浮层
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams floatLayoutParams = null;

    // 悬浮框
    private RecordFloatView floatView = null;

    /**
     * Last time value published by the timer, in milliseconds.
     */
    long elapsedTime = 0;
    /**
     * Time already counted before the current timer run, so a resumed recording keeps counting
     * from its previous total; it is reset to zero for playback.
     */
    private long baseDuration = 0;

    private AsyncTask<Void, Void, Void> mergeTask;
    /**
     * Set on the background thread while segments are appended; a second mergeSegments call is
     * ignored while it is true.
     */
    private boolean merging = false;

    private String fileExtension = "";

    private boolean sendAfterRecord = false;// 如果为true，则录音完成后直接发送文件；如果为false，则录音完成后就上传

    /**
     * init sets this format to GMT so that a millisecond duration formats as a clock value; for
     * example, 3,725,000 ms gives "1:02:05".
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm:ss");

    /**
     * Values for state: recording moves it to RECORDING, pause to PAUSE, stop to RECORDED or NONE,
     * play to PLAYING, and stopPlaying back to RECORDED.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_RECORDING = 1;
    public static final int STATE_RECORDED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSE = 4;

    /**
     * A ringing or off-hook call pauses an active recording or playback; any other call state
     * changes nothing.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (VoiceRecordManager.this.state == VoiceRecordManager.STATE_RECORDING) {
                        pauseRecording();
                    } else if (VoiceRecordManager.this.state == VoiceRecordManager.STATE_PLAYING) {
                        player.pause();
                    }

                default:
                    break;
            }
        }
    };

    protected Context context;

    /**
     * Private, so instances come only from getInstance.
     */
    private VoiceRecordManager(Context context) {
        this.context = context;
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return totalDuration;
    }

    public File getVoiceFile() {
        return voiceFile;
    }

    public String getFilePath() {
        // Before any segment has been stored, this returns the recorder's current output path.
        return voiceFile == null ? audioRecorder.getFilePath() : voiceFile.getPath();
    }

    private static VoiceRecordManager instance;

    /**
     * The first caller's application context is kept, so the singleton does not hold on to an
     * Activity.
     */
    public static VoiceRecordManager getInstance(Context c) {
        if (instance == null) {
            instance = new VoiceRecordManager(c.getApplicationContext());
        }

        return instance;
    }

    /**
     * Each call creates a new recorder, empties the segment list without deleting those files, and
     * registers the phone-state listener.
     */
    public void init() {
        audioRecorder = new VoiceRecorder(handler);
        if (segmentFiles == null) {
            segmentFiles = new ArrayList<File>();
        } else {
            segmentFiles.clear();
        }

        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Service.TELEPHONY_SERVICE);
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * 播放录音
     */
    public void play() {
        // Queued segments are merged first; the merge's onPostExecute calls play again once
        // voiceFile holds all the audio.
        if (!segmentFiles.isEmpty()) {
            mergeSegments(false, true);
            return;
        }

        if (!voiceFile.exists()) {
            return;
        }
        // Playback is refused while a voice call is active.
        if (VoiceCallManager.isCallActive()) {
            ToastUtils2.showToast(context, R.string.on_voice_call);
            return;
        }

        // A player that is still alive from a paused playback is reused, so playback continues
        // from where it paused. If setup throws, the player is released and playback does not
        // start.
        if (player == null) {
            player = new MediaPlayer();
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Mode 0 is AudioManager.MODE_NORMAL, and with the speakerphone off the audio plays on
            // the music stream.
            am.setMode(0);

            am.setSpeakerphoneOn(false);

            player.setAudioStreamType(AudioManager.STREAM_MUSIC);

            try {
                FileInputStream fis = new FileInputStream(voiceFile);
                player.setDataSource(fis.getFD());
                player.prepare();

                player.setOnCompletionListener(new OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stopPlaying();
                    }
                });

                player.setOnErrorListener(new OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        stopPlaying();
                        return false;
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                player.release();
                player = null;
                return;
            }
        }

        state = STATE_PLAYING;
        // Playback time counts from zero rather than continuing from the recorded length.
        baseDuration = 0;
        startTimer();
        if (listener != null) {
            listener.onPlayStart();
        }
        player.start();
    }

    private void startTimer() {
        // Both recording and playback call this, and it always resets the start time.
        recordStartTime = System.currentTimeMillis();
        if (timerTask != null && !timerTask.isCancelled()) {
            timerTask.cancel(true);
        }
        timerTask = new AsyncTask<Void, Long, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Runs on the executor and publishes elapsed time about once a second until
                // cancelled; it also posts a RecordTimeEvent on EventBus while the floating view
                // exists.
                while (!isCancelled()) {
                    publishProgress(baseDuration + System.currentTimeMillis() - recordStartTime);

                    if (floatView != null) {
                        EventBus.getDefault().post(
                                new RecordTimeEvent(baseDuration + System.currentTimeMillis() - recordStartTime));
                    }
                    SystemClock.sleep(1000);
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Long... values) {
                if (!isCancelled()) {
                    elapsedTime = values[0];
                    if (listener != null) {
                        listener.onTimeChanged(elapsedTime);
                    }

                    // The limit is 5*60*60*1000 = 18,000,000 ms. When a recording reaches it, the
                    // recording is paused and the dialog offers to upload what was recorded.
                    if (state == STATE_RECORDING && elapsedTime >= 5 * 60 * 60 * 1000) {
                        pauseRecording();
                        showTimeLimitDialog();
                    }
                }
            }
        };
        timerTask.executeOnExecutor(executor);

    }

    /**
     * 暂停录音
     */
    public void pauseRecording() {
        // Pausing stores the segment that was just recorded and stops the timer; calling
        // startRecording again begins a new segment.
        int duration = 0;
        try {
            duration = audioRecorder.stopRecord();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Resources resources = context.getResources();
        String noPermission = resources.getString(R.string.recording_without_permission);
        String tooShort = resources.getString(R.string.the_recording_time_is_too_short);
        // The state becomes PAUSE even when stopRecord failed or returned no audio.
        state = STATE_PAUSE;
        if (timerTask != null) {
            timerTask.cancel(true);
        }

        // The first positive segment becomes voiceFile. Later segments are queued and merged at
        // once, with no upload or play afterwards.
        if (duration > 0) {
            totalDuration += duration;

            if (voiceFile == null) {
                voiceFile = new File(audioRecorder.getFilePath());// 用于merge数据
            } else {
                segmentFile = new File(audioRecorder.getFilePath());// 用于merge数据
                segmentFiles.add(segmentFile);
                mergeSegments(false, false);
            }
            // The displayed time carries over; for example, a pause at 65,000 ms makes the resumed
            // timer start from 65,000.
            baseDuration = elapsedTime;
        } else if (totalDuration > 0) {
            // 401：没有录音权限
            if (duration == 401) {
                ToastUtils2.showToast(context, noPermission);
            }
        }

        if (floatView != null) {
            floatView.setPause(true);
            floatView.stopTiming();
        }

        if (listener != null) {
            listener.onRecordPause();
        }

    }

    /**
     * The dialog shows only while the app is in the foreground and the top activity is alive and
     * not finishing.
     */
    private void showTimeLimitDialog() {
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        boolean appRunningForeground = EasyUtils.isAppRunningForeground(context);
        if (!appRunningForeground || activity == null || activity.isFinishing()) {
            return;
        }

        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessage("录音时间达到5小时上限，已停止录音。");
        dialog.setNegativeButton(R.string.ok, null);
        dialog.setPositiveButton(R.string.record_upload, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (voiceFile != null && voiceFile.exists()) {
                    upload();
                }
            }
        });
        dialog.show();
    }

    /**
     * 开始录音
     */
    public void startRecording() {
        // The title is set once per session and kept across pauses until clearState, while
        // timeStamp is renewed for every segment so each segment gets its own file.
        if (TextUtils.isEmpty(fileTitle)) {
            fileTitle = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        }
        timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        if (floatView != null) {
            floatView.setPause(false);
            floatView.startTiming();
        }
        try {
            audioRecorder.startRecord(null, timeStamp, context);
            // If the recorder did not start, the state, timer and listener are left unchanged.
            if (!audioRecorder.isRecording()) {
                ToastUtils2.showToast(context, "请检查是否开启录音权限!");
                return;
            }
            // baseDuration is left as it is here, so resumed segments keep counting from the
            // running total.
            startTimer();
            state = STATE_RECORDING;
            if (listener != null) {
                listener.onRecordStart();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils2.showToast(context, "请检查是否开启录音权限!");
        }
    }

    /**
     * 检查录音权限
     */
    public boolean checkRecordPermission() {
        //检测录音权限
        int SAMPLE_RATE = 44100;
        int channelConfig = AudioFormat.CHANNEL_IN_STEREO; // 立体声
        int format = AudioFormat.ENCODING_PCM_16BIT; // 16bit
        // Permission is probed by starting a 44.1 kHz stereo 16-bit AudioRecord at the minimum
        // buffer size. If it does not reach RECORDSTATE_RECORDING, the method shows a toast and
        // returns false.
        int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, channelConfig, format);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                channelConfig, format, minBufferSize);
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            ToastUtils2.showToast(context, "请检查是否开启录音权限!");
            return false;
        }
        audioRecord.stop();
        audioRecord.release();
        return true;
    }

    /**
     * 停止录音
     */
    public void stopRecording() {
        // Stopping ends the whole recording. It stores the last segment when that segment has
        // audio, then reports success or resets the state to NONE.
        int duration = 0;
        try {
            duration = audioRecorder.stopRecord();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Resources resources = context.getResources();
        String noPermission = resources.getString(R.string.recording_without_permission);
        String tooShort = resources.getString(R.string.the_recording_time_is_too_short);

        if (duration > 0) {
            totalDuration += duration;
        }
        timerTask.cancel(true);
        // Success depends on the total from all segments, so a final segment with no audio still
        // ends in RECORDED when earlier segments held audio.
        if (totalDuration > 0) {

            if (voiceFile == null) {
                voiceFile = new File(audioRecorder.getFilePath());// 用于merge数据
            } else if (duration > 0) {
                segmentFile = new File(audioRecorder.getFilePath());// 用于merge数据
                segmentFiles.add(segmentFile);
                mergeSegments(false, false);
            }
            baseDuration = elapsedTime;
            state = STATE_RECORDED;
            if (listener != null) {
                listener.onRecordSuccess();
            }
        } else {
            // 401：没有录音权限
            if (duration == 401) {
                ToastUtils2.showToast(context, noPermission);
            }
            state = STATE_NONE;
        }

        // onRecordStop fires in every case, after onRecordSuccess when audio exists.
        if (listener != null) {
            listener.onRecordStop();
        }
    }

    /**
     * Appends each queued segment onto voiceFile in order, deletes it and repeats until the queue
     * is empty. On the UI thread it then runs the requested follow-up, which is an upload or send
     * first and then playback.
     */
    private void mergeSegments(final boolean upload, final boolean play) {
        if (merging) {
            return;
        }

        mergeTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                merging = true;
                while (!isCancelled()) {
                    try {
                        FileOutputStream out = new FileOutputStream(voiceFile, true);
                        RandomAccessFile temp = null;
                        while (segmentFiles.size() > 0) {
                            temp = new RandomAccessFile(segmentFiles.get(0), "r");
                            // Per the inline note, the first 9 bytes of each later segment are its
                            // file header, so only voiceFile keeps a header.
                            temp.seek(9);// 跳过片段文件头
                            byte[] buff = new byte[8192];
                            int n;
                            while ((n = temp.read(buff)) != -1) {
                                out.write(buff, 0, n);
                            }
                            // The segment is removed from the queue and its file is deleted only
                            // after all of its bytes have been written.
                            segmentFiles.remove(0).delete();
                        }
                        
                        if (temp != null) {
                            temp.close();
                        }
                        out.close();
                        if (segmentFiles.isEmpty()) {
                            merging = false;
                            return null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        merging = false;
                        // Cancelling means AsyncTask skips onPostExecute, so the requested upload
                        // or playback does not run after a failed merge.
                        cancel(false);
                        return null;
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                merging = false;
                // With sendAfterRecord, upload() runs, including its cellular size check;
                // otherwise uploadFile is called directly on the merged file.
                if (upload) {
                    if (sendAfterRecord) {
                        VoiceRecordManager.this.upload();
                    } else {
                        uploadFile(voiceFile);
                    }
                }
                if (play) {
                    VoiceRecordManager.this.play();
                }
            }
        };
        mergeTask.executeOnExecutor(executor);
    }

    /**
     * 停止播放
     */
    public void stopPlaying() {
        // Resets the state to RECORDED so the recording can be played or uploaded again.
        timerTask.cancel(true);
        // The player is stopped if it is still playing, and released in any state.
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
        state = STATE_RECORDED;
        if (listener != null) {
            listener.onPlayStop();
        }
    }

    public void removeFloatView() {
        if (floatView != null) {
            windowManager.removeView(floatView);
            floatView = null;
        }
    }

    /**
     * 显示录音浮层
     */
    public void showFloatView() {
        // Any existing overlay is removed first, so at most one floating view is attached.
        if (floatView != null) {
            removeFloatView();
        }

        floatView = new RecordFloatView(context);
        // The starting text uses the same formula as the timer, so it shows the current elapsed
        // time.
        floatView.setText(formatDuration(baseDuration + System.currentTimeMillis() - recordStartTime));
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping while paused resumes recording. Otherwise the overlay is removed, and
                // when sendAfterRecord is set the recording is also paused before the listener
                // hears about it.
                if (state == STATE_PAUSE) {
                    startRecording();
                } else {
                    windowManager.removeView(floatView);
                    floatView = null;
                    if (sendAfterRecord) {
                        pauseRecording();
                    }
                    if (listener != null) {
                        listener.onFloatViewMinimized();
                    }
                }

            }
        });

        windowManager = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        // The layout params come from the application object, so the stored context must be an
        // AppApplication.
        floatLayoutParams = ((AppApplication) context).getLayoutParams();
        floatLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE; // 可以在任何界面显示
        floatLayoutParams.format = PixelFormat.RGBA_8888; // 支持透明
        floatLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL; // 焦点
        floatLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // The icon sits 68dp from the right edge and is 72dp wide; for example, on a 1080 px
        // screen at density 3 this gives x = 1080 - 204 = 876.
        floatLayoutParams.x = DisplayUtil.getScreenWidth(context) - DisplayUtil.dp2px(context, 68);
        floatLayoutParams.y = DisplayUtil.dp2px(context, 60);
        // 图标的宽高
        floatLayoutParams.width = DisplayUtil.dp2px(context, 72);
        floatLayoutParams.height = DisplayUtil.dp2px(context, 72);
        if (state == STATE_PAUSE) {
            floatView.setPause(true);
        } else {
            floatView.setPause(false);
        }
        windowManager.addView(floatView, floatLayoutParams);
    }

    /**
     * Durations of an hour or more use H:mm:ss; shorter ones use mm:ss, so 125,000 ms gives
     * "02:05".
     */
    private String formatDuration(long duration) {
        String time = "";
        if (duration >= 60 * 60 * 1000) {
            timeFormat.applyPattern("H:mm:ss");
            time = timeFormat.format(duration);
        } else {
            timeFormat.applyPattern("mm:ss");
            time = timeFormat.format(duration);
        }
        return time;
    }

    /**
     * Besides stopping the timer, this removes the listener and discards the recording state,
     * segment files, player and overlay.
     */
    public void release() {
        if (timerTask != null) {
            timerTask.cancel(true);
        }
        listener = null;
        clearState();
    }

    /**
     * Sending locally is guarded only by the cellular size check. Uploading also requires no
     * upload to be running and a network connection.
     */
    public void upload() {
        if (!segmentFiles.isEmpty()) {
            mergeSegments(true, false);
            return;
        }

        if (sendAfterRecord) {
            if (FileDownloader.isMobileNetwork(context)) {
                // Files of 2 * 1024 * 1024 = 2,097,152 bytes or more need confirmation on mobile
                // data before they are sent.
                if (voiceFile != null && voiceFile.length() >= 2 * 1024 * 1024) {
                    showCellularWarning(voiceFile.length());
                    return;
                }
            }
            sendVoiceAttachment();
        } else {
            if (uploading) {
                return;
            }
            if (!FileDownloader.isNetworkAvailable(context)) {
                ToastUtils2.showToast(context, "网络已断开");
                return;
            }

            if (FileDownloader.isMobileNetwork(context)) {
                if (voiceFile != null && voiceFile.length() >= 2 * 1024 * 1024) {
                    showCellularWarning(voiceFile.length());

                    return;
                }
            }
            // Set before the transfer starts and cleared by every outcome in uploadFile, including
            // a missing file.
            uploading = true;
            uploadFile(voiceFile);
        }

    }

    /**
     * Finishes any queued merge with upload enabled. Without queued segments it sends only in
     * sendAfterRecord mode; otherwise it does nothing.
     */
    public void sendPendingRecording() {
        if (!segmentFiles.isEmpty()) {
            mergeSegments(true, false);
            return;
        }

        if (sendAfterRecord) {
            sendVoiceAttachment();
        }
    }

    private void sendVoiceAttachment() {
        if (voiceFile != null && voiceFile.exists()) {
            // A local attachment has empty URL and object IDs and carries the file's absolute path
            // instead.
            AttVoice attVoice = new AttVoice();
            attVoice.setCreateTime(recordStartTime);
            attVoice.setFileLength(voiceFile.length());
            attVoice.setVoiceLength(totalDuration);
            attVoice.setUrl("");
            attVoice.setObjectId("");
            attVoice.setObjectId2("");
            attVoice.setFileTitle(fileTitle);
            attVoice.setLocal_Path(voiceFile.getAbsolutePath());
            Attachment att = new Attachment();
            // 26 is the attachment type that every voice attachment built in this class uses.
            att.setAttachmentType(26);
            att.setAtt_voice(attVoice);
            // The state is cleared before the callback, so the listener already sees a reset
            // manager while the attachment keeps the path it copied.
            clearState();
            if (listener != null) {
                listener.onAttachmentCreated(att);
            }
        }
    }

    private void showCellularWarning(final long size) {
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        // Confirming sends or uploads without checking the size again; cancelling leaves the
        // recording unsent.
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessage("正在使用非WiFi环境，上传将消耗" + formatSize(size) + "流量，是否继续上传?");
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.record_upload, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (sendAfterRecord) {
                    sendVoiceAttachment();
                } else {
                    uploading = true;
                    uploadFile(voiceFile);
                }
            }
        });
        dialog.show();
    }

    /**
     * Shows one decimal digit, truncated. For example, 3,407,872 bytes gives 3 MB plus
     * 262,144*10/1,048,576 = 2, so "3.2MB"; 1536 bytes gives "1.5KB"; 500 bytes gives "500B".
     */
    protected String formatSize(long size) {
        long kb = size / 1024;
        if (kb > 0) {
            long mb = size / (1024 * 1024);
            if (mb > 0) {
                return mb + "." + (size % (1024 * 1024)) * 10 / (1024 * 1024) + "MB";
            } else {
                return kb + "." + (size % 1024) * 10 / 1024 + "KB";
            }
        } else {
            return size + "B";
        }
    }

    private void uploadFile(final File file) {
        // Queued segments are merged first, and the merge calls back into the upload path once
        // voiceFile is complete.
        if (!segmentFiles.isEmpty()) {
            mergeSegments(true, false);
            return;
        }
        if (file == null || !file.exists()) {
            uploading = false;
            return;
        }

        if (listener != null) {
            listener.onUploadStart();
        }
        uploadTask = new UploadTask(file,
                this.context);

        String path = file.getPath();
        // The extension is the text after the last '/' and then after the last '.';
        // ".../voice.amr" gives "amr", and a name with no dot is used whole.
        String realName = path.substring(path.lastIndexOf("/") + 1, path.length());
        fileExtension = realName.substring(realName.lastIndexOf(".") + 1, realName.length());
        uploadTask.setUploadListener(new UploadTask.UploadListener() {
            @Override
            public void onPreUpload() {
            }

            @Override
            public void onComplete(Result result) {
                // Success needs a non-empty JSON response whose boolean "result" is true and whose
                // "objectId" is non-empty. Every other outcome calls onUploadFailed, clears the
                // uploading flag and shows a toast.
                String response = result.getRawData();
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject j = new JSONObject(response);
                        if (j.optBoolean("result")) {
                            String objectId = j.optString("objectId");
                            if (StringUtil.isEmpty(objectId)) {
                                if (listener != null) {
                                    listener.onUploadFailed();
                                }
                                uploading = false;
                                ToastUtils2.showToast(context, "上传失败!");
                                return;

                            }
                            uploading = false;

                            AttVoice voice = new AttVoice();
                            voice.setCreateTime(recordStartTime);
                            voice.setFileLength(file.length());
                            voice.setVoiceLength(totalDuration);
                            voice.setUrl("");
                            voice.setObjectId("");
                            // The server's objectId is stored in objectId2, and unlike a local
                            // attachment no local path is set.
                            voice.setObjectId2(objectId);
                            voice.setFileTitle(fileTitle);
                            voice.setType(fileExtension);
                            Attachment att = new Attachment();
                            att.setAttachmentType(26);
                            att.setAtt_voice(voice);
                            // The state is cleared before notifying, as in the local send path.
                            clearState();
                            if (listener != null) {
                                listener.onAttachmentCreated(att);
                            }

                            return;
                        }
                        if (listener != null) {
                            listener.onUploadFailed();
                        }
                        uploading = false;
                        ToastUtils2.showToast(context, "上传失败!");
                        return;

                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onUploadFailed();
                        }
                        uploading = false;
                        ToastUtils2.showToast(context, "上传失败!");
                    }
                } else {
                    if (listener != null) {
                        listener.onUploadFailed();
                    }
                    uploading = false;
                    ToastUtils2.showToast(context, "上传失败!");
                    return;
                }
            }

            @Override
            public void onProgress(int progress, int max) {
            }
        });
        uploadTask.execute();
    }

    /**
     * Resets the manager for a new recording. It drops the file references without deleting
     * voiceFile, deletes each queued segment file, cancels a pending merge, and releases the
     * player and overlay.
     */
    private void clearState() {
        if (voiceFile != null) {
            voiceFile = null;
        }
        if (segmentFile != null) {
            segmentFile = null;
        }

        for (File file : segmentFiles) {
            if (file != null && file.exists()) {
                file.delete();
            }
        }

        state = STATE_NONE;
        recordStartTime = 0;
        totalDuration = 0;
        elapsedTime = 0;
        baseDuration = 0;
        merging = false;
        fileTitle = "";
        timeStamp = "";

        // A merge task that is not yet cancelled is cancelled here.
        if (mergeTask != null && !mergeTask.isCancelled()) {
            mergeTask.cancel(true);
        }

        if (player != null) {
            player.release();
            player = null;
        }

        if (floatView != null) {
            windowManager.removeView(floatView);
            floatView = null;
        }
    }

    /**
     * Title given to the attachment, created on the first startRecording after a reset.
     */
    private String fileTitle;

    /**
     * Returns the live queue, not a copy.
     */
    public List<File> getSegmentFiles() {
        return segmentFiles;
    }

    public boolean isUploading() {
        return uploading;
    }

    /**
     * When true, a finished recording becomes a local attachment; when false, it is uploaded and
     * the attachment is built from the server's response.
     */
    public void setSendAfterRecord(boolean sendAfterRecord) {
        this.sendAfterRecord = sendAfterRecord;
    }

    /**
     * Timer and merge callbacks arrive through AsyncTask's UI-thread methods; the others fire on
     * whichever thread calls the manager method that raises them.
     */
    public static interface RecordListener {
        /**
         * 开始录音
         */
        public void onRecordStart();

        /**
         * 录音时长变化
         */
        public void onTimeChanged(long duration);

        /**
         * 录音成功
         */
        public void onRecordSuccess();

        /**
         * 录音结束
         */
        public void onRecordStop();

        /**
         * 文件上传
         */
        public void onUploadStart();

        /**
         * 文件上传失败
         */
        public void onUploadFailed();

        /**
         * 播放录音
         */
        public void onPlayStart();

        /**
         * 停止播放
         */
        public void onPlayStop();

        /**
         * 最小化录音浮层
         */
        public void onFloatViewMinimized();

        /**
         * 暂停录音
         */
        public void onRecordPause();

        /**
         * 生成语音附件
         */
        public void onAttachmentCreated(Attachment att);
    }

}
