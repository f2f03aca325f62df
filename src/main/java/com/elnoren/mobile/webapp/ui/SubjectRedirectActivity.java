/*
 * Fetches a redirect URL for a subject app before opening it in a web viewer, and falls back to
 * the app's own URL when the fetch yields none. onCreate reads the AppInfo from the "args" bundle
 * extra and starts a loader. handleResult parses the JSON response and calls one of the two open
 * methods; both start the viewer and finish this screen. The loading view is shown while the
 * request runs.
 */
package com.elnoren.mobile.webapp.ui;

import android.content.Intent;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.View;

import com.elnoren.core.CoreActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class SubjectRedirectActivity extends CoreActivity {

    private static final int LOADER_ID = 0;

    private View loadingView;

    private AppInfo appInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_redirect);
        loadingView = findViewById(R.id.viewLoading);
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("args");
        // Requires the caller to supply an "args" bundle holding a parcelable "appInfo"; without
        // it, this line throws.
        appInfo = bundle.getParcelable("appInfo");
        loadRedirectUrl();
    }

    public void openViewer() {
        int useClientTool = appInfo.getUseClientTool();
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(useClientTool);
        params.setUrl(appInfo.getUrl());
        params.setTitle(appInfo.getName());
        params.setShowCloseBtnOnForwardPage(1);

        Intent intent;
        // A useClientTool value of 2 selects WebAppCommonViewer; any other value, including 0,
        // selects WebAppViewerActivity.
        if (useClientTool == 2) {
            intent = new Intent(this, WebAppCommonViewer.class);
        } else {
            intent = new Intent(this, WebAppViewerActivity.class);
        }
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
        // Finishing here means that backing out of the viewer skips this redirect screen.
        finish();
    }

    public void openViewerWithUrl(String url) {
        int useClientTool = appInfo.getUseClientTool();
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(useClientTool);
        params.setUrl(url);
        // The viewer gets an empty title here, unlike openViewer, which uses the app's name.
        params.setTitle("");
        params.setShowCloseBtnOnForwardPage(1);

        Intent intent;
        if (useClientTool == 2) {
            intent = new Intent(this, WebAppCommonViewer.class);
        } else {
            intent = new Intent(this, WebAppViewerActivity.class);
        }
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
        finish();
    }

    public void loadRedirectUrl() {
        loadingView.setVisibility(View.VISIBLE);
        // Destroying first makes initLoader create a new loader with these args; otherwise an
        // existing loader with the same id would be reused with its old arguments.
        getSupportLoaderManager().destroyLoader(LOADER_ID);
        Bundle args = new Bundle();
        String uid = LoginManager.getInstance(this).getCurrentUserId();
        args.putString("apiUrl", ApiUrls.getSubjectRedirectUrl(uid, appInfo.getAid(), appInfo.getCataId()));
        getSupportLoaderManager().initLoader(LOADER_ID, args, new ResultLoaderCallbacks());
    }

    private class ResultLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleResult(loader, (Result) data);
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID) {
                // Only LOADER_ID is ever started by this class, so the null branch is not reached
                // from here.
                return new DataLoader(SubjectRedirectActivity.this, args);
            } else {
                return null;
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        public void handleResult(Loader<Result> loader, Result result) {
            // Destroyed at once so the LoaderManager does not deliver this same result a second
            // time.
            getSupportLoaderManager().destroyLoader(LOADER_ID);
            if (!StringUtils2.isEmpty(result.getRawData())) {
                try {
                    JSONObject jsonObject = new JSONObject(result.getRawData());
                    // Only result 1 counts as success. For example,
                    // {"result":1,"data":{"url":"u"}} opens u, while result 0, a missing or empty
                    // url, bad JSON or an empty response all open appInfo's own URL.
                    int code = jsonObject.optInt("result");
                    if (code == 1) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        // optJSONObject returns null when "data" is missing; that case falls back
                        // to the app's own URL.
                        String url = data == null ? "" : data.optString("url");
                        if (!StringUtils2.isEmpty(url)) {
                            openViewerWithUrl(url);
                        } else {
                            openViewer();
                        }
                    } else {
                        openViewer();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    openViewer();
                }
            } else {
                openViewer();
            }
            // Runs after either open method has already called finish, so it only hides the
            // spinner before the screen closes.
            loadingView.setVisibility(View.GONE);
        }
    }
}
