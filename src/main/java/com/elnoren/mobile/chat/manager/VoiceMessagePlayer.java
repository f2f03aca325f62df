/*
 * Plays chat voice messages one at a time through a single shared MediaPlayer, and turns buffered
 * microphone audio into text. playVoiceMessage works as a toggle: tapping the playing message
 * stops it, and tapping another message stops the current one first. Received messages play only
 * when their file is on disk; otherwise a download may be started. startPlayback holds a proximity
 * wake lock, mutes the microphone, and marks the message read and listened. When playback finishes
 * it schedules a delayed unlistened event and then calls stopPlayback, which undoes that audio
 * state. All fields are static, so every caller shares one playback session, and playingMessageId
 * marks whether a session is active.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.event.PlaybackStateEvent;
import com.elnoren.mobile.chat.event.VoiceTextEvent;
import com.elnoren.mobile.chat.util.VoiceRecordBuffer;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskListener;
import com.gartetor.util.ToastUtils2;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class VoiceMessagePlayer {
    private static PowerManager.WakeLock wakeLock;
    private static final int MSG_UNLISTENED = 1;
    /**
     * Id of the message now playing, or null when idle. playVoiceMessage uses it to choose between
     * toggling off and switching messages, and stopPlayback returns early when it is null.
     */
    public static String playingMessageId;
    private static MediaPlayer player;
    private static Runnable resumeTask;

    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that first
     * initializes this class. Delayed unlistened events and the pause auto-resume run there.
     */
    private static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UNLISTENED:
                    String msgId = (String) msg.obj;
                    if (!TextUtils.isEmpty(msgId)) {
                        //未听广播
                        EventBus.getDefault().post(new VoiceTextEvent(msgId));
                    }
                    break;
            }
        }
    };


    public static void playVoiceMessage(final Context context, final EMMessage message) {
        // Cancels an unlistened event still pending from a playback that just finished, so it
        // cannot fire after the user has moved on to a new tap.
        handler.removeMessages(MSG_UNLISTENED);

        boolean isDownloadFailed = false;
        String is_download_voice_click_later = context.getResources().getString(R.string.is_download_voice_click_later);
        // Example: if A is playing, tapping A stops it and returns, while tapping B stops A and
        // then goes on to play B.
        if (playingMessageId != null) {
            if (playingMessageId.equals(message.getMsgId())) {
                stopPlayback(context);
                return;
            }
            stopPlayback(context);
        }

        final EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) message.getBody();
        // Sent messages skip the status checks and play from their local path. startPlayback
        // returns quietly if that file is gone.
        if (message.direct() == EMMessage.Direct.SEND) {
            startPlayback(context, message, voiceBody.getLocalUrl());
        } else {
            if (message.status() == EMMessage.Status.SUCCESS) {
                final File file = new File(voiceBody.getLocalUrl());
                // A SUCCESS status with no file on disk is treated as a failed download, so the
                // attachment is fetched again below.
                if (file.exists() && file.isFile()) {
                    startPlayback(context, message, voiceBody.getLocalUrl());
                } else {
                    isDownloadFailed = true;
                    System.err.println("file not exist");
                    Toast.makeText(context, is_download_voice_click_later, Toast.LENGTH_SHORT).show();
                }
            } else if (message.status() == EMMessage.Status.INPROGRESS) {
                Toast.makeText(context, is_download_voice_click_later, Toast.LENGTH_SHORT).show();
            } else if (message.status() == EMMessage.Status.FAIL) {
                isDownloadFailed = true;
                Toast.makeText(context, is_download_voice_click_later, Toast.LENGTH_SHORT).show();
            }

            if (isDownloadFailed) {
                // The download runs off the main thread. onPostExecute posts another state change
                // after doInBackground returns, so listeners can refresh the item.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        EMClient.getInstance().chatManager().downloadAttachment(message);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        postPlaybackStateChanged();
                    }
                }.execute();
            }
        }
        // Posted on every path, including after playback starts, so listeners always see the
        // latest playingMessageId.
        postPlaybackStateChanged();
    }

    private static void startPlayback(final Context context, final EMMessage message, String voiceFilePath) {
        if (!new File(voiceFilePath).exists()) {
            return;
        }

        // Playback is refused while a voice call is active, so the call's audio routing is left
        // alone.
        if (VoiceCallManager.isCallActive()) {
            ToastUtils2.showToast(context, R.string.on_voice_call);
            return;
        }

        // The proximity wake lock is created once and then reused. While held, it turns the screen
        // off when the phone is near the ear.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "playMessageVoice");
        }
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }

        // Set before the player is prepared, so if preparation throws, the id stays set and the
        // next tap goes through stopPlayback.
        playingMessageId = message.getMsgId();

        // Captured before setVoiceMessageListened runs below. The completion listener therefore
        // still knows whether this was the first listen.
        final boolean listened = message.isListened();
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        player = new MediaPlayer();
        // Speakerphone is turned off and the microphone is muted for the length of playback;
        // stopPlayback unmutes it.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMicrophoneMute(true);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            player.setDataSource(voiceFilePath);
            player.prepare();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    player.release();
                    player = null;

                    if (!listened) {
                        Message msg = new Message();
                        msg.what = MSG_UNLISTENED;
                        // Read while playingMessageId still holds this message, because
                        // stopPlayback clears it on the next line. The event is delivered 1000 ms
                        // later, unless a new playVoiceMessage call removes it first.
                        msg.obj = playingMessageId;
                        handler.sendMessageDelayed(msg, 1000);
                    }
                    stopPlayback(context);
                }
            });
            player.start();
            // One-to-one messages are acked through the chat client and group messages through
            // GroupMessageAcker. If acking throws, the message is flagged as not acked.
            if (message.direct() == EMMessage.Direct.RECEIVE) {
                try {
                    if (!message.isAcked()) {
                        if (message.getChatType() != EMMessage.ChatType.GroupChat) {
                            EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
                        } else {
                            GroupMessageAcker.sendGroupReadAck(context, message);
                        }
                    }
                } catch (Exception e) {
                    message.setAcked(false);
                }
                if (!listened) {
                    EMClient.getInstance().chatManager().setVoiceMessageListened(message);
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Pauses, rewinds 50 ms, and schedules an automatic resume after 1700 ms. Example: a pause at
     * 1200 ms seeks to 1150, and a pause at 30 ms seeks to 0.
     */
    public static void pausePlayback() {
        try {
            if (player != null && player.isPlaying()) {
                player.pause();
                int pausePos = player.getCurrentPosition();
                if (pausePos > 50) {
                    pausePos -= 50;
                } else {
                    pausePos = 0;
                }

                player.seekTo(pausePos);

                // Kept in a field so stopPlayback can cancel the resume if playback is stopped
                // during the 1700 ms wait.
                handler.postDelayed(resumeTask = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (player != null && !player.isPlaying()) {
                                player.start();
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }, 1700);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * True whenever a player exists but is not playing, which covers the window after
     * pausePlayback. After completion the player is null, so this returns false.
     */
    public static boolean isPaused() {
        if (player != null && !player.isPlaying()) {
            return true;
        }

        return false;
    }

    /**
     * Uploads the file as 8000 Hz PCM, with null user id and session key.
     */
    private static void recognizeVoice(Context context, String voicePath, TaskListener listener) {
        VoiceToTextClient client = VoiceToTextClient.getInstance(context);
        client.recognizeAsync(null, null, new File(voicePath), 8000, "pcm", listener);
    }

    /**
     * 保存麦克风采集的声音
     */
    public static void saveRecordingAndRecognize(final Context context, final String fileBase, final TaskListener listener) {
        final VoiceRecordBuffer recordBuffer = VoiceRecordBuffer.getInstance();
        recordBuffer.setFilePath(fileBase);
        recordBuffer.stopRecording();
        recordBuffer.setOnRecordDataListener(new VoiceRecordBuffer.RecordDataListener() {
            @Override
            public void onRecordData(ArrayList<byte[]> data) {
                boolean hasData = false;
                if (data != null) {
                    // The buffered chunks are written in order into one raw PCM file named
                    // fileBase plus ".pcm".
                    final File pcmFile = new File(fileBase + ".pcm");
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(pcmFile);
                        for (byte[] d : data) {
                            fos.write(d);
                        }
                        fos.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Recognition starts only when the file exists and is non-empty. The PCM file
                    // is deleted after the caller's listener receives the result.
                    if (pcmFile.isFile() && pcmFile.length() > 0) {
                        hasData = true;
                        recognizeVoice(context, pcmFile.getPath(), new TaskCallback() {
                            public void onPreExecute() {
                                if (listener != null)
                                    listener.onPreExecute();
                            }

                            public void onPostExecute(Object result) {
                                if (listener != null)
                                    listener.onPostExecute(result);

                                pcmFile.delete();
                            }
                        });
                    }
                }

                // The buffer is released as soon as recognition has been started, without waiting
                // for its result.
                recordBuffer.release();
                // Example: null data, or a write that left the file empty, means hasData stays
                // false, so the listener gets a null result right away.
                if (!hasData && listener != null)
                    listener.onPostExecute(null);
            }
        });
        recordBuffer.requestRecordData();
    }

    /**
     * The wake lock release and the microphone unmute happen on every call, even when idle. The
     * player teardown below runs only while a message is marked playing.
     */
    public static void stopPlayback(Context context) {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMicrophoneMute(false);

        if (playingMessageId == null) {
            return;
        }

        // A paused player is released here as well, and its pending resume is dropped.
        if (resumeTask != null) {
            handler.removeCallbacks(resumeTask);
        }
        // After normal completion the completion listener has already released the player and set
        // it to null, so only the id is cleared here.
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }


        playingMessageId = null;

        // Tells listeners that no message is playing any more.
        postPlaybackStateChanged();
    }

    private static void postPlaybackStateChanged() {
        EventBus.getDefault().post(new PlaybackStateEvent());
    }
}
