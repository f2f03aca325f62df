package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Link picker: the user enters a web address, the page is fetched and its title, description and
 * image are read from the HTML. Returns RESULT_OK with the extras "title", "text", "img" and
 * "linker_url" (only "linker_url" when the page could not be read).
 */
public class NoteLinkerActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * DOTALL lets a title span lines; the lazy group stops at the first closing tag.
     */
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private EditText urlEdit;
    private View progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_linker);
        urlEdit = (EditText) findViewById(R.id.et_url);
        progressView = findViewById(R.id.pb_loading);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String url = urlEdit.getText().toString().trim();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Input without a scheme is treated as plain http.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        progressView.setVisibility(View.VISIBLE);
        new PageLoader().execute(url);
    }

    /**
     * Reads the page in the background and finishes with the link data.
     */
    private class PageLoader extends AsyncTask<String, Void, Intent> {

        @Override
        protected Intent doInBackground(String... params) {
            String url = params[0];
            Intent data = new Intent();
            // Set first so the result always carries the address, even when the fetch or parsing
            // fails.
            data.putExtra("linker_url", url);
            try {
                Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
                // A response without a body is parsed as an empty page, which yields no title and
                // null meta values.
                String html = response.body() == null ? "" : response.body().string();
                Matcher title = TITLE.matcher(html);
                if (title.find()) {
                    // Html.fromHtml turns entities such as &amp; into plain characters.
                    data.putExtra("title", Html.fromHtml(title.group(1).trim()).toString());
                }
                data.putExtra("text", meta(html, "description"));
                data.putExtra("img", meta(html, "og:image"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(Intent data) {
            // The activity is already closing, so no result is set.
            if (isFinishing()) {
                return;
            }
            progressView.setVisibility(View.GONE);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * The content of the &lt;meta&gt; tag whose name or property is the given key, or null.
     */
    private static String meta(String html, String key) {
        // The key is quoted so "og:image" matches literally. Only tags whose name or property
        // comes before content match, and the value cannot contain a quote character.
        Matcher m = Pattern.compile("<meta[^>]+(?:name|property)=[\"']" + Pattern.quote(key)
                + "[\"'][^>]*content=[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE).matcher(html);
        return m.find() ? Html.fromHtml(m.group(1)).toString() : null;
    }
}
