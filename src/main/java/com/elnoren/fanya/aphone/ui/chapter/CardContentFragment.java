/*
 * Shows one course card in a web view and connects the page to native code. onCreateView
 * configures the view from the constructor arguments and routes JavaScript alert, confirm, prompt
 * and file-pick requests to native dialogs and an image picker. It then loads the card and builds
 * the handler list; page bridge calls reach dispatchToWebApp on the UI thread. Activity results go
 * first to a waiting file-pick callback and then to every handler. A refresh asked for through
 * setRefreshPending waits until the next onResume, which sends it to the page as a JavaScript
 * event.
 */
package com.elnoren.fanya.aphone.ui.chapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.android.common.widget.LoadingView;
import com.elnoren.core.util.DialogManager;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.aphone.ui.webapp.AccountWebAppHandler;
import com.elnoren.fanya.aphone.ui.webapp.ChapterWebAppHandler;
import com.elnoren.fanya.aphone.ui.webapp.ExamWebAppHandler;
import com.elnoren.fanya.aphone.ui.webapp.MediaWebAppHandler;
import com.elnoren.fanya.aphone.ui.webapp.NoteWebAppHandler;
import com.elnoren.fanya.aphone.ui.webapp.ProgressWebAppHandler;
import com.elnoren.fanya.aphone.ui.webapp.ShareWebAppHandler;
import com.elnoren.fanya.aphone.ui.webapp.SyncWebAppHandler;
import com.elnoren.fanya.aphone.ui.webapp.TaskWebAppHandler;
import com.elnoren.fanya.aphone.ui.webapp.ToastWebAppHandler;
import com.elnoren.fanya.aphone.ui.webapp.WebAppHandler;
import com.elnoren.fanya.aphone.ui.webapp.WebAppRegistry;
import com.elnoren.fanya.aphone.view.CardWebView;
import com.elnoren.fanya.common.CommonFlags;
import com.elnoren.fanya.common.CommonUrls;
import com.elnoren.fanya.common.model.Card;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.StringUtils2;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint is silenced for the argument constructor. Values passed through it are plain fields, so a
 * fragment rebuilt through the empty constructor has a null card and onCreateView skips all web
 * setup.
 */
@SuppressLint("ValidFragment")
public class CardContentFragment extends BaseFragment {

    /**
     * Request code shared by the three openFileChooser variants and checked in onActivityResult;
     * handlers in the list also receive results with this code.
     */
    public static final int FILE_CHOOSER_REQUEST_CODE = 1;

    private String clazzId;
    private String courseId;
    private Card card;
    private CardWebView webView;
    private LoadingView loadingView;
    private String control;
    private String comeFrom;
    private int position;
    private TextView emptyTipView;
    private boolean initialized = false;
    private LayoutInflater inflater;

    /**
     * Ordered list of page-message handlers; order matters because dispatchToWebApp stops at the
     * first handler that accepts a name.
     */
    private List<WebAppHandler> webAppHandlers;

    /**
     * Set by setRefreshPending and consumed in onResume.
     */
    private boolean refreshPending;
    /**
     * -1 is the value left after onResume has sent a refresh.
     */
    private int pendingRefreshType = -1;
    private int isMirror;
    /**
     * Callback of the file request in progress; held until onActivityResult answers it, and a new
     * request replaces it.
     */
    private ValueCallback<Uri> uploadCallback;

    /**
     * Leaves every field at its default, so card stays null and onCreateView loads nothing.
     */
    public CardContentFragment() {

    }

    public CardContentFragment(Card card, String clazzId, String courseId,
                               LoadingView loadingView, String control, String comeFrom, int postion, int isMirror) {
        this.card = card;
        this.clazzId = clazzId;
        this.courseId = courseId;
        this.loadingView = loadingView;
        this.control = control;
        this.comeFrom = comeFrom;
        this.position = postion;
        this.isMirror = isMirror;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        View contentView = inflater.inflate(
                R.layout.course_card_content_fragment, null);
        webView = (CardWebView) contentView.findViewById(R.id.wvCard);
        // All configuring and loading of the page depends on a card; without one the view stays
        // blank but still gets the handlers and bridge below.
        if (card != null) {
            webView.setKnowledgeId(card.knowledgeid);

            webView.setClazzId(clazzId);
            webView.setCourseId(courseId);
            webView.setCard(card);
            webView.setControl(control);
            webView.setComeFrom(comeFrom);
            webView.setIsMirror(isMirror);

            // Page requests carry the same user agent string as FileDownloader.
            String ua = FileDownloader.USER_AGENT;

            webView.getSettings().setUserAgentString(ua);
            // Third-party cookies are turned on only from Lollipop on; older versions skip the
            // call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }

            // The view reports load state: false ends the shared loading indicator, true starts
            // it.
            webView.setLoadingListener(new CardWebView.LoadingListener() {
                @Override
                public void onload(boolean bShow) {
                    if (!bShow)
                        loadingView.loadEnd(true, null);
                    else
                        loadingView.loadBegin();

                }
            });

            webView.setWebChromeClient(new WebChromeClient() {
                // Returning true tells the view the alert is handled here. The dialog can't be
                // cancelled, so OK is the only way to confirm the result and let the page
                // continue.
                @Override
                public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                    ConfirmDialog cd = new ConfirmDialog(view.getContext());
                    cd.setMessage(message);
                    cd.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });
                    cd.setCancelable(false);
                    cd.show();
                    return true;
                }

                // Both buttons and the cancel listener answer the result, so the page's confirm
                // gets an answer whichever way the dialog closes.
                @Override
                public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
                    AlertDialog.Builder localBuilder = new AlertDialog.Builder(view.getContext());
                    localBuilder.setMessage(message).setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            result.confirm();
                        }
                    }).setNeutralButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            result.cancel();
                        }
                    });
                    localBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialogInterface) {
                            result.cancel();
                        }
                    });
                    // Returning true consumes every key, Back included, so keys can't close the
                    // dialog; they are only logged.
                    localBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        public boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent) {
                            Log.v("onJsConfirm", "keyCode==" + paramInt + "event=" + paramKeyEvent);
                            return true;
                        }
                    });
                    AlertDialog d = localBuilder.create();
                    d.show();
                    DialogManager.getInstance().register(d);
                    return true;
                }

                // Same shape as onJsConfirm, with a single-line field prefilled with defaultValue;
                // OK returns the typed text, while Cancel or cancelling returns no value.
                @Override
                public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
                    AlertDialog.Builder localBuilder = new AlertDialog.Builder(view.getContext());
                    localBuilder.setMessage(message);
                    final EditText editText = new EditText(view.getContext());
                    editText.setSingleLine();
                    editText.setText(defaultValue);
                    localBuilder.setView(editText).setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            result.confirm(editText.getText().toString());
                        }
                    }).setNeutralButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            result.cancel();
                        }
                    });
                    localBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialogInterface) {
                            result.cancel();
                        }
                    });
                    localBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        public boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent) {
                            Log.v("onJsPrompt", "keyCode==" + paramInt + "event=" + paramKeyEvent);
                            return true;
                        }
                    });
                    AlertDialog d = localBuilder.create();
                    d.show();
                    DialogManager.getInstance().register(d);
                    return true;
                }

                // 网页请求选择文件时，打开图片选择
                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                    // Stored so onActivityResult can hand the chosen image back; it replaces any
                    // earlier callback.
                    CardContentFragment.this.uploadCallback = uploadMsg;
                    // Picks only from images in external media, whatever acceptType asks for.
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    i.setType("image/*");
                    startActivityForResult(Intent.createChooser(i, "完成操作需要使用"), FILE_CHOOSER_REQUEST_CODE);
                }

                @Override
                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                    // Same as the two-argument variant; acceptType and capture are not used.
                    CardContentFragment.this.uploadCallback = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    i.setType("image/*");
                    startActivityForResult(Intent.createChooser(i, "完成操作需要使用"), FILE_CHOOSER_REQUEST_CODE);
                }

                public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                    // Variant with no type; behaves like the others.
                    CardContentFragment.this.uploadCallback = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    i.setType("image/*");
                    startActivityForResult(Intent.createChooser(i, "完成操作需要使用"), FILE_CHOOSER_REQUEST_CODE);
                }
            });

            // Mirror cards render the card's own description HTML, with the base URL chosen by the
            // global mirror flag; other cards load by position. Only the mirror path can show the
            // empty tip.
            if (isMirror == 1) {
                if (CommonFlags.isMirrorEnabled)
                    webView.loadDescription(card.description, CommonUrls.MIRROR_URL, null);
                else
                    webView.loadDescription(card.description, CommonUrls.DEFAULT_URL, null);

                updateEmptyTip(contentView, true);
            } else {
                webView.loadByPosition(position);
                updateEmptyTip(contentView, false);
            }
        }
        // Handlers are built even when card is null; each gets the activity and this view.
        webAppHandlers = new ArrayList<WebAppHandler>();
        webAppHandlers.add(new ChapterWebAppHandler(getActivity(), webView, comeFrom));
        webAppHandlers.add(new NoteWebAppHandler(getActivity(), webView));
        webAppHandlers.add(new SyncWebAppHandler(getActivity(), webView));
        webAppHandlers.add(new MediaWebAppHandler(getActivity(), webView));
        webAppHandlers.add(new ShareWebAppHandler(getActivity(), webView));
        webAppHandlers.add(new ExamWebAppHandler(getActivity(), webView));
        webAppHandlers.add(new TaskWebAppHandler(getActivity(), webView));
        webAppHandlers.add(new ProgressWebAppHandler(getActivity(), webView));
        webAppHandlers.add(new ToastWebAppHandler(getActivity(), webView));
        webAppHandlers.add(new AccountWebAppHandler(getActivity(), webView));


        // Page scripts reach the bridge under the name androidjsbridge and call postNotification
        // on it.
        webView.addJavascriptInterface(new JsInterfaceBridge(), "androidjsbridge");
        return contentView;
    }

    /**
     * Does nothing when isVisible is false. Otherwise shows the tip if there is no card or its
     * description is empty, with text chosen by comeFrom; other comeFrom values keep the layout's
     * text. A card with a description hides the tip.
     */
    public void updateEmptyTip(View contentView, boolean isVisible) {
        if (isVisible) {
            emptyTipView = (TextView) contentView.findViewById(R.id.tvEmptyTip);
            if (card == null || StringUtils2.isEmpty(card.description)) {
                emptyTipView.setVisibility(View.VISIBLE);
                if (StringUtils2.isEqual(comeFrom, "teacher")) {
                    emptyTipView.setText(R.string.teacher_chapter_empty);
                } else if (StringUtils2.isEqual(comeFrom, "student")) {
                    emptyTipView.setText(R.string.student_chapter_empty);
                }
            } else {
                emptyTipView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 将返回结果分发给各个 WebApp 处理器
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The picked image goes to the waiting page callback; a non-OK result or a missing intent
        // sends null, meaning no file. Clearing the field keeps a later result with code 1 from
        // reaching the same callback again.
        if (requestCode == FILE_CHOOSER_REQUEST_CODE && uploadCallback != null) {
            uploadCallback.onReceiveValue(resultCode == android.app.Activity.RESULT_OK && intent != null ? intent.getData() : null);
            uploadCallback = null;
        }
        // Every handler then sees every result, including file-picker ones.
        for (WebAppHandler handler : webAppHandlers) {
            handler.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Once pendingRefreshType holds 0 it is kept until onResume resets it. For example, set(true,
     * 0) then set(true, 2) still sends type 0, while set(true, 2) then set(true, 0) also ends with
     * 0. Passing pending as false clears the flag but leaves the type.
     */
    public void setRefreshPending(boolean pending, int type) {
        refreshPending = pending;
        if (pendingRefreshType != 0) {
            pendingRefreshType = type;
        }
    }

    /**
     * Exposed to page scripts; the page calls postNotification with a message name and text.
     */
    public class JsInterfaceBridge {
        @JavascriptInterface
        public void postNotification(String name, String text) {
            android.util.Log.d(CardContentFragment.class.getSimpleName(),
                    "jsBridge" + " : " + name + " : " + text);
            // Bridge calls arrive off the UI thread, so handling is posted to the activity's UI
            // thread.
            getActivity()
                    .runOnUiThread(new DealNotificationRunnable(name, text));
        }
    }

    /**
     * Carries one name and value pair to dispatchToWebApp on the UI thread.
     */
    class DealNotificationRunnable implements Runnable {

        protected String name;
        protected String value;

        public DealNotificationRunnable(String name, String value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public void run() {
            dispatchToWebApp(name, value);
        }

    }

    /**
     * Hands the text to the first handler in list order whose canHandle accepts name. Later
     * handlers are not asked, and a name that no handler accepts is dropped.
     */
    public void dispatchToWebApp(String name, String text) {
        for (WebAppHandler handler : webAppHandlers) {
            if (handler.canHandle(name)) {
                handler.handle(text);
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A refresh saved while the fragment was paused is sent now, then the flag and type are
        // reset so it fires once.
        if (refreshPending) {
            triggerRefreshEvent(pendingRefreshType);
            refreshPending = false;
            pendingRefreshType = -1;
        }
        // Registered on each resume and removed only in onDestroy.
        WebAppRegistry.getInstance().register(this);
    }

    /**
     * 通知网页刷新，type 为刷新类型
     */
    public void triggerRefreshEvent(int type) {
        // For example, type 2 gives data {"type":2}, sent as event CLIENT_REFRESH_EVENT.
        try {
            JSONObject data = new JSONObject();
            data.put("type", type);
            triggerJsEvent("CLIENT_REFRESH_EVENT", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void triggerJsEvent(String name, String text) {
        // text is inserted unquoted, so it must be a valid JavaScript expression such as JSON;
        // name goes inside single quotes. The example above becomes
        // javascript:jsBridge.trigger('CLIENT_REFRESH_EVENT', {"type":2}).
        String js = String.format("jsBridge.trigger('%s', %s)", name, text);
        // Skipped when the view was never created.
        if (webView != null) {
            webView.loadUrl("javascript:" + js);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the web view before the fragment leaves the registry.
        webView.destroy();
        WebAppRegistry.getInstance().unregister(this);
    }

}
