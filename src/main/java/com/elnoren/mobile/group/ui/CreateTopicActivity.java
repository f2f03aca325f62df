/*
 * Collects a title and text for a group topic and posts them as a UTF-8 form to the create-topic
 * URL through a DepDataLoader. onCreate reads the group and an optional topic id from the "args"
 * bundle and wires the two header buttons. The right button runs send, which checks the input,
 * builds the form, shows the loading view and restarts the loader. The loader callback hides the
 * loading view and drops the loader. On result 1 it asks DynamicRefreshManager to refresh and
 * returns RESULT_OK; otherwise it shows the server's error or a default message.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseActivity;
import com.elnoren.mobile.group.DynamicRefreshManager;
import com.elnoren.mobile.group.Group;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a topic in a group: a title and a text sent to the server. The "args" bundle names the
 * group ("groupInfo") and, when a topic is edited, its "topicId". On success the feeds are asked
 * to reload and RESULT_OK is returned.
 */
public class CreateTopicActivity extends AppBaseActivity implements View.OnClickListener {

    /**
     * One id serves every send, and send destroys the loader before initLoader. Each tap therefore
     * builds a new loader with the current form instead of reattaching to a finished one.
     */
    private static final int LOADER_ID = 1;

    private Group group;
    private String topicId;
    private EditText etTitle;
    private EditText etContent;
    private View viewLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getBundleExtra("args");
        // Without a group there is nothing to post to, so the screen closes before any layout is
        // set. topicId may stay null; send turns that into an empty string.
        group = args == null ? null : (Group) args.getParcelable("groupInfo");
        if (group == null) {
            finish();
            return;
        }
        topicId = args.getString("topicId");
        setContentView(R.layout.activity_create_topic);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        findViewById(R.id.btnRight).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvTitle)).setText(group.getName());
        etTitle = (EditText) findViewById(R.id.etTitle);
        etContent = (EditText) findViewById(R.id.etContent);
        viewLoading = findViewById(R.id.viewLoading);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLeft) {
            finish();
        } else if (v.getId() == R.id.btnRight) {
            send();
        }
    }

    private void send() {
        String title = etTitle.getText().toString().trim();
        String content = etContent.getText().toString().trim();
        // Only a topic with both fields blank is refused, so a title alone or a text alone is
        // sent. Both are trimmed first, so input made only of whitespace counts as blank.
        if (StringUtils2.isEmpty(title) && StringUtils2.isEmpty(content)) {
            ToastUtils2.showText(this, "请输入话题内容");
            return;
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", ApiUrls.getUid(this)));
        params.add(new BasicNameValuePair("puid", ApiUrls.getPuid(this)));
        params.add(new BasicNameValuePair("circleId", group.getId()));
        // An empty topicId goes out for a new topic; a value from the args marks an edit of that
        // topic.
        params.add(new BasicNameValuePair("topicId", topicId == null ? "" : topicId));
        params.add(new BasicNameValuePair("title", title));
        params.add(new BasicNameValuePair("content", content));
        final UrlEncodedFormEntity entity;
        try {
            // Java guarantees the UTF-8 charset, so the catch exists only to satisfy the checked
            // exception.
            entity = new UrlEncodedFormEntity(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        Bundle loaderArgs = new Bundle();
        loaderArgs.putString("url", ApiUrls.getCreateTopicUrl());
        viewLoading.setVisibility(View.VISIBLE);
        getSupportLoaderManager().destroyLoader(LOADER_ID);
        getSupportLoaderManager().initLoader(LOADER_ID, loaderArgs, new LoaderManager.LoaderCallbacks<TData<String>>() {
            @Override
            public Loader<TData<String>> onCreateLoader(int id, Bundle bundle) {
                // The POST body is the entity captured from send; the url comes from the bundle
                // passed to initLoader.
                return new DepDataLoader<String>(CreateTopicActivity.this, bundle, entity, String.class, false);
            }

            @Override
            public void onLoadFinished(Loader<TData<String>> loader, TData<String> result) {
                viewLoading.setVisibility(View.GONE);
                // Dropping the loader here keeps this result from being delivered again later, for
                // example after a configuration change.
                getSupportLoaderManager().destroyLoader(LOADER_ID);
                // Result 1 is success. The shared refresh runs before RESULT_OK and finish.
                if (result.getResult() == 1) {
                    DynamicRefreshManager.getInstance().refresh();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtils2.showText(CreateTopicActivity.this,
                            StringUtils2.isEmpty(result.getErrorMsg()) ? "发表失败" : result.getErrorMsg());
                }
            }

            @Override
            public void onLoaderReset(Loader<TData<String>> loader) {
            }
        });
    }
}
