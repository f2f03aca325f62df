/*
 * Hosts a WebAppViewerFragment for a web app and connects it to the rest of the activity system.
 * onCreate builds WebViewerParams from a parcelable extra or from loose url/title extras, sets the
 * orientation, attaches the fragment and registers a broadcast receiver that refreshes the page;
 * onDestroy unregisters it. A back press goes first to the page's history, then to an optional
 * press-twice-to-exit rule. Activity results are handed to the fragment, passed up the chain of
 * viewers, or used to answer a page's pending file-upload request.
 */
package com.elnoren.mobile.webapp.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;

import com.elnoren.core.CoreApplication;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.fanya.ScreenCastManager;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.video.log.Logger2;
import com.gartetor.util.ToastUtils2;
import com.gartetor.util.ActivityUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class WebAppViewerActivity extends BaseActivity2 {

    protected WebViewerParams viewerParams;
    private WebAppViewerFragment viewerFragment;

    /**
     * Counts presses toward the two-press exit; a timer resets it to 0 2000 ms after the first
     * press.
     */
    private int backPressCount;
    /**
     * Replaced on each first press, because a cancelled java.util.Timer cannot schedule new tasks.
     */
    private Timer exitTimer = new Timer();
    private Handler handler = new Handler();
    private ViewerReloadReceiver viewerReceiver;
    /**
     * Any broadcast with this action makes every viewer that is still registered reload its page.
     */
    public static final String ACTION_VIEWER = "com.elnoren.mobile.webapp.ui.MapWebAppViewerActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_app_viewer);

        viewerReceiver = new ViewerReloadReceiver();

        // The parcelable params are preferred; the loose extras below are read only when they are
        // absent.
        viewerParams = getIntent().getParcelableExtra("webViewerParams");


        if (viewerParams == null) {
            String url = getIntent().getStringExtra("url");
            // Without a URL, no params are built, so no fragment is attached, though the receiver
            // is still registered below.
            if (!TextUtils.isEmpty(url)) {
                String extras = getIntent().getStringExtra("extras");
                String title = getIntent().getStringExtra("title");

                viewerParams = new WebViewerParams();
                viewerParams.setUrl(url);
                viewerParams.setTitle(title);
                viewerParams.setExtras(extras);
                viewerParams.setUseClientTool(getIntent().getIntExtra("useClientTool", 0));
            }
        }

        if (viewerParams != null) {
            // Flag 1 switches a portrait screen to landscape and leaves a landscape screen alone;
            // any other value locks portrait.
            if (viewerParams.getAutoRotateFlag() == 1) {
                int currentOrientation = getResources().getConfiguration().orientation;
                if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }


            viewerFragment = createFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, viewerFragment).commit();
        }

        registerViewerReceiver();
    }

    @Override
    public boolean interceptBack() {
        // Reports back as handled while the page has history or audio is playing.
        if (viewerFragment != null && (viewerFragment.canGoBack() || viewerFragment.isAudioPlaying())) {
            return true;
        } else {
            return super.interceptBack();
        }
    }

    /**
     * Protected so a subclass can supply another fragment; it runs only when viewerParams is
     * non-null.
     */
    protected WebAppViewerFragment createFragment() {
        return WebAppViewerFragment.newInstance(viewerParams);
    }

    @Override
    public void onBackPressed() {
        View currentFocus = getCurrentFocus();
        if (null == currentFocus) {
            // A new, unattached View is used when nothing has focus, so hideSoftInput never
            // receives null.
            currentFocus = new View(this);
        }

        // Runs before the null checks below; skipped when viewerParams is null.
        if (viewerParams != null) {
            ScreenCastManager.getInstance().castTypeForUrl(this, 2, viewerParams.getUrl());
        }
        ActivityUtils.hideSoftInput(this, currentFocus);
        // Order matters: page history is unwound first, then the two-press exit applies when
        // systemBtnCanBack is 1, and only otherwise does audio stop and the activity go back
        // normally.
        if (viewerFragment != null && !viewerFragment.isFinishing() && viewerFragment.canGoBack()) {
            viewerFragment.onBackPressed();
        } else if (viewerParams != null && viewerParams.getSystemBtnCanBack() == 1) {
            handleExitPress();
        } else {
            if (viewerFragment != null && !viewerFragment.isFinishing()) {
                viewerFragment.stopAudio();
            }
            super.onBackPressed();
        }
    }

    /**
     * 如果在一定时间内按了两次返回键，则退出软件
     */
    private void handleExitPress() {
        backPressCount++;
        // Example: presses at 0 ms and 1500 ms exit the app, but a second press at 2500 ms finds
        // the count already reset by the timer and only shows the toast again.
        if (backPressCount >= 2) {
            CoreApplication app = (CoreApplication) getApplication();
            app.exitApp();
            backPressCount = 0;
        } else {
            ToastUtils2.showToast(WebAppViewerActivity.this, R.string.hint_app_exit);
            exitTimer.cancel();
            exitTimer = new Timer();
            exitTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    backPressCount = 0;
                }
            }, 2000);
        }
    }

    @Override
    public void finish() {
        // Every finish call, including those from onActivityResult, is ignored while the fragment
        // reports that its protocols are not ready.
        if (viewerFragment != null && !viewerFragment.allProtocolsReady()) {
            return;
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode >> 16) == 0 && viewerFragment != null) {
            // Started by a page's protocol through this activity: the fragment hands it to them.
            viewerFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 20565) {
            if (data != null) {
                int level = data.getIntExtra("level", -1);
                // A missing level reads as -1. A positive level is decremented and passed up as
                // this viewer finishes: with level 2, this viewer returns 1, its caller returns 0,
                // and the viewer that receives 0 stays open.
                if (level != -1) {
                    if (level > 0) {
                        data.putExtra("level", level - 1);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                } else {
                    String value = data.getStringExtra("value");
                    if (value != null && viewerFragment != null) {
                        // Passes the returned value to the page through callJs under the name
                        // CLIENT_WEB_EXTRAINFO.
                        viewerFragment.callJs("CLIENT_WEB_EXTRAINFO", value);
                    }
                    Boolean goBack = data.getBooleanExtra("goBack", false);
                    if (goBack) {
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
            }
        } else if (requestCode == 34928) {
            // This result is forwarded unchanged to this viewer's caller, and this screen
            // finishes.
            setResult(RESULT_OK, data);
            finish();
        }

        // 网页选择文件或拍照后的返回
        if (requestCode == 12) {
            // The web client holds the page's pending upload callback; null means no upload is
            // waiting.
            ValueCallback callback = viewerFragment.getWebClient().getUploadCallback();
            if (callback == null) {
                return;
            }
            Uri uri = null;
            // A resultCode of -1 is the value of RESULT_OK.
            if ((data != null) && (resultCode == -1)) { // 本地文件返回结果
                uri = data.getData();
            }
            // A camera capture returns no data intent, so the photo is read from the file path
            // held by the web client.
            if ((uri == null) && (data == null) && (resultCode == RESULT_OK)) { // 摄像头返回结果
                File file = new File(viewerFragment.getWebClient().getCameraFilePath() == null ? "" : viewerFragment.getWebClient().getCameraFilePath());
                if (file.exists()) {
                    uri = Uri.fromFile(file);
                    Intent intentBc = new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                    // The media scan makes the new photo visible to other apps.
                    this.sendBroadcast(intentBc);
                }
            }
            Logger2.log(WebAppViewerActivity.class.getSimpleName(), "path:" + viewerFragment.getWebClient().getCameraFilePath() + ", " + uri);
            // The callback receives null when nothing was picked or the photo file is missing, and
            // is then cleared so the next chooser request can set a new one.
            callback.onReceiveValue(uri);
            viewerFragment.getWebClient().setUploadCallback((com.tencent.smtt.sdk.ValueCallback) null);
        }
    }

    public void registerViewerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_VIEWER);
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(viewerReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(viewerReceiver);
    }

    class ViewerReloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 收到广播时刷新网页数据
            if (viewerFragment != null && viewerFragment.webClient != null) {
                // Reloads the page and then notifies it with refresh event 1.
                viewerFragment.webClient.refresh();
                viewerFragment.sendRefreshEvent(1);
            }
        }
    }
}
