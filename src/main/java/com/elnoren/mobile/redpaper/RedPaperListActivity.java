/*
 * Shows a count taken from the intent and a plain list of rows, each with a giver and an amount.
 * onCreate sets up the adapter. A background AsyncTask then builds the request from the extras,
 * downloads the data and parses it. onPostExecute fills the adapter on the main thread.
 */
package com.elnoren.mobile.redpaper;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseActivity;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.ListData;
import com.gartetor.loader.Result;
import com.gartetor.util.FileDownloader;

/**
 * The red packets given to one source (extras "byUid", "byPuid", "category", "sid" and their
 * count "redPaperCount"), loaded from the server's red-packet list.
 */
public class RedPaperListActivity extends AppBaseActivity {

    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_paper_list);
        // The caller must supply these extras. They are read here and again inside the background
        // task.
        final Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.tv_red_paper_count)).setText(
                getString(R.string.red_paper_count, extras.getInt("redPaperCount")));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.lv_red_paper)).setAdapter(adapter);
        new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(Void... voids) {
                String uid = extras.getString("byUid");
                // byUid takes precedence; byPuid is used only when byUid is absent.
                String url = ApiUrls.getRedPaperListUrl(uid == null ? extras.getString("byPuid") : uid,
                        extras.getInt("category"), extras.getString("sid"), 1, 3);
                Result result = new Result<>();
                result.setRawData(FileDownloader.getString(url));
                // Parsing runs on the background thread too; onPostExecute only reads what it
                // leaves in result.
                DataParser.parseList(RedPaperListActivity.this, result, RedPaper.class);
                return result;
            }

            @Override
            protected void onPostExecute(Result result) {
                // Any status other than 1 leaves the list empty. The isFinishing check avoids
                // filling the adapter of a screen that is closing.
                if (result.getStatus() != 1 || isFinishing()) {
                    return;
                }
                for (Object item : ((ListData) result.getData()).getList()) {
                    RedPaper redPaper = (RedPaper) item;
                    // Each row is the name and the money separated by two spaces; name "A" with
                    // money "5" gives "A  5".
                    adapter.add(redPaper.getName() + "  " + redPaper.getMoney());
                }
            }
        }.execute();
    }
}
