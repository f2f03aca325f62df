/*
 * Lets the user report something. onCreate builds one tappable row for each entry of the
 * type_report string array; tapping a row marks it and stores its text as the reason. The right
 * header button runs submit, which requires a reason, builds a UTF-8 form from the "args" bundle,
 * the reason and the remark, and posts it to the report URL through a DepDataLoader. On result 1
 * it shows the server's message or a default and closes the screen. Otherwise it shows the error
 * and the user can submit again.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseActivity;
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
 * Reports a user or a resource: the user picks a reason and may add text. The "args" bundle names
 * the reporter (uid, puid), what is reported (type, sourceId or sourceIdstr) and, optionally, its
 * content (sourceContent).
 */
public class GroupReportActivity extends AppBaseActivity implements View.OnClickListener {

    /**
     * submit reuses this id and destroys the loader before initLoader, so a retry after a failure
     * posts again instead of receiving the old result.
     */
    private static final int LOADER_ID = 1;

    private Bundle args;
    private LinearLayout llReportType;
    private EditText etInputText;
    private View viewLoading;
    private String reportType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_report);
        args = getIntent().getBundleExtra("args");
        if (args == null) {
            finish();
            return;
        }
        findViewById(R.id.btnLeft).setOnClickListener(this);
        findViewById(R.id.btnRight).setOnClickListener(this);
        llReportType = (LinearLayout) findViewById(R.id.llReportType);
        etInputText = (EditText) findViewById(R.id.etInputText);
        viewLoading = findViewById(R.id.viewLoading);
        // Rows are inflated against llReportType without being attached, so their layout params
        // fit that container. The row's own text later becomes the reason, so the array entries
        // are exactly what the server receives.
        for (String type : getResources().getStringArray(R.array.type_report)) {
            View row = LayoutInflater.from(this).inflate(R.layout.item_reporttype_view, llReportType, false);
            ((TextView) row.findViewById(R.id.tvReport)).setText(type);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectReportType(v);
                }
            });
            llReportType.addView(row);
        }
    }

    /**
     * A single choice: every row's check mark is hidden except the tapped one's. reportType is
     * overwritten each time, so only the last tap counts.
     */
    private void selectReportType(View selected) {
        for (int i = 0; i < llReportType.getChildCount(); i++) {
            View row = llReportType.getChildAt(i);
            row.findViewById(R.id.ivReport).setVisibility(row == selected ? View.VISIBLE : View.GONE);
        }
        reportType = ((TextView) selected.findViewById(R.id.tvReport)).getText().toString();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLeft) {
            finish();
        } else if (v.getId() == R.id.btnRight) {
            submit();
        }
    }

    private void submit() {
        // reportType stays null until a row is tapped, so a submit before any choice only shows a
        // prompt.
        if (StringUtils2.isEmpty(reportType)) {
            ToastUtils2.showText(this, "请先选择举报的原因");
            return;
        }
        // sourceIdstr wins whenever its key is present, even with a null value. Otherwise the int
        // sourceId is used, and a missing one gives "0".
        String sourceId = args.containsKey("sourceIdstr") ? args.getString("sourceIdstr")
                : String.valueOf(args.getInt("sourceId"));
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", args.getString("uid")));
        params.add(new BasicNameValuePair("puid", args.getString("puid")));
        params.add(new BasicNameValuePair("type", args.getString("type")));
        params.add(new BasicNameValuePair("sourceId", sourceId));
        // sourceContent defaults to "" when absent. The remark is sent untrimmed and may be empty.
        params.add(new BasicNameValuePair("sourceContent", args.getString("sourceContent", "")));
        params.add(new BasicNameValuePair("reason", reportType));
        params.add(new BasicNameValuePair("remark", etInputText.getText().toString()));
        final UrlEncodedFormEntity entity;
        try {
            entity = new UrlEncodedFormEntity(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        Bundle loaderArgs = new Bundle();
        loaderArgs.putString("url", ApiUrls.getReportUrl());
        viewLoading.setVisibility(View.VISIBLE);
        getSupportLoaderManager().destroyLoader(LOADER_ID);
        getSupportLoaderManager().initLoader(LOADER_ID, loaderArgs, new LoaderManager.LoaderCallbacks<TData<String>>() {
            @Override
            public Loader<TData<String>> onCreateLoader(int id, Bundle bundle) {
                return new DepDataLoader<String>(GroupReportActivity.this, bundle, entity, String.class, false);
            }

            @Override
            public void onLoadFinished(Loader<TData<String>> loader, TData<String> result) {
                viewLoading.setVisibility(View.GONE);
                // Dropping the loader before branching keeps a finished result from being
                // delivered again, for example after a configuration change.
                getSupportLoaderManager().destroyLoader(LOADER_ID);
                if (result.getResult() == 1) {
                    ToastUtils2.showText(GroupReportActivity.this,
                            StringUtils2.isEmpty(result.getMsg()) ? "举报成功" : result.getMsg());
                    finish();
                } else {
                    ToastUtils2.showText(GroupReportActivity.this,
                            StringUtils2.isEmpty(result.getErrorMsg()) ? "举报失败" : result.getErrorMsg());
                }
            }

            @Override
            public void onLoaderReset(Loader<TData<String>> loader) {
            }
        });
    }
}
