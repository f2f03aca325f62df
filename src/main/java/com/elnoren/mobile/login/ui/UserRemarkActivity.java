/*
 * Reads the person from args and prefills the remark field, closing at once if no userInfo was
 * passed. On save, the logged-in user's uid and puid, the friend's uid and puid, and the trimmed
 * remark are posted as a UTF-8 form to the friend mark URL, through a DepDataLoader run by the
 * support LoaderManager. On result 1, the remark is written to ContactCache under the friend's
 * puid and returned in an args bundle with RESULT_OK. Otherwise the server's error, or a default
 * text, is shown and the screen stays open.
 */
package com.elnoren.mobile.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseActivity;
import com.elnoren.mobile.contacts.cache.ContactCache;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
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
 * Sets the remark name the user gives a person ("userInfo" and "friendMark" in the "args"
 * bundle). Once the server took it, it is stored in ContactCache and returned as "remark".
 */
public class UserRemarkActivity extends AppBaseActivity implements View.OnClickListener {

    /**
     * A single loader slot serves every save; it is destroyed before each new save and again after
     * each result.
     */
    private static final int LOADER_ID = 1;

    private UserProfile user;
    private EditText etRemark;
    private View viewLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_remark);
        Bundle args = getIntent().getBundleExtra("args");
        // Without a person there is nothing to save, so the screen closes before any view is
        // wired.
        if (args == null || args.getSerializable("userInfo") == null) {
            finish();
            return;
        }
        user = (UserProfile) args.getSerializable("userInfo");
        findViewById(R.id.btnLeft).setOnClickListener(this);
        findViewById(R.id.btnRight).setOnClickListener(this);
        viewLoading = findViewById(R.id.viewLoading);
        etRemark = (EditText) findViewById(R.id.etRemark);
        etRemark.setText(args.getString("friendMark"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLeft) {
            finish();
        } else if (v.getId() == R.id.btnRight) {
            // The remark is trimmed; an empty remark is still sent.
            save(etRemark.getText().toString().trim());
        }
    }

    private void save(final String remark) {
        UserInfo loginUser = LoginManager.getInstance(this).getCurrentUser();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", loginUser.getId()));
        params.add(new BasicNameValuePair("puid", loginUser.getPuid()));
        params.add(new BasicNameValuePair("friendUid", user.getUid()));
        params.add(new BasicNameValuePair("friendPuid", user.getPuid()));
        params.add(new BasicNameValuePair("remark", remark));
        final UrlEncodedFormEntity entity;
        try {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            entity = new UrlEncodedFormEntity(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        Bundle loaderArgs = new Bundle();
        loaderArgs.putString("url", ApiUrls.getFriendMarkUrl());
        viewLoading.setVisibility(View.VISIBLE);
        // Destroying the loader first makes initLoader create a new one carrying this save's
        // entity. Otherwise initLoader would reuse an existing loader with the same id, along with
        // its earlier request.
        getSupportLoaderManager().destroyLoader(LOADER_ID);
        getSupportLoaderManager().initLoader(LOADER_ID, loaderArgs, new LoaderManager.LoaderCallbacks<TData<String>>() {
            @Override
            public Loader<TData<String>> onCreateLoader(int id, Bundle bundle) {
                // The entity is captured from save, so each loader posts the remark from the save
                // that created it.
                return new DepDataLoader<String>(UserRemarkActivity.this, bundle, entity, String.class, false);
            }

            @Override
            public void onLoadFinished(Loader<TData<String>> loader, TData<String> result) {
                // The slot is cleared once a result arrives, so the next save starts with an empty
                // slot.
                viewLoading.setVisibility(View.GONE);
                getSupportLoaderManager().destroyLoader(LOADER_ID);
                if (result.getResult() == 1) {
                    // Cached by puid, matching the friendPuid sent to the server.
                    ContactCache.getInstance(UserRemarkActivity.this).setFriendMark(user.getPuid(), remark);
                    Bundle args = new Bundle();
                    args.putString("remark", remark);
                    Intent data = new Intent();
                    // The remark is wrapped in an args bundle, the same extra shape this screen
                    // reads its own input from.
                    data.putExtra("args", args);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    ToastUtils2.showText(UserRemarkActivity.this,
                            StringUtils2.isEmpty(result.getErrorMsg()) ? "保存失败" : result.getErrorMsg());
                }
            }

            @Override
            public void onLoaderReset(Loader<TData<String>> loader) {
            }
        });
    }
}
