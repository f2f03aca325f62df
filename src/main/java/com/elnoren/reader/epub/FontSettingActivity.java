/*
 * Shows the reader's font list and returns the chosen font's object id to the caller. On creation
 * it parses a cached JSON list and, if the user is logged in, requests an online list whose parsed
 * result also overwrites the cache. Both parse paths post a BookFont list to FontListHandler. On
 * the main thread, the handler replaces the list, prepends a default entry, preselects the font
 * named by the incoming extra, and refreshes the adapter. Picking index 0 returns an empty id.
 */
package com.elnoren.reader.epub;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.elnoren.reader.CReader;
import com.elnoren.reader.R;
import com.elnoren.reader.epub.api.ApiClient;
import com.elnoren.reader.epub.api.SyncApi;
import com.elnoren.reader.util.CollectionUtils;
import com.elnoren.reader.util.FontUtil;
import com.elnoren.reader.util.LoginUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class FontSettingActivity extends AppCompatActivity {
	/**
	 * Intent extra naming the currently chosen font's object id, used to preselect its row.
	 */
	public static final String FONT_OBJECT_ID_EXTRA = "font_object_id";

	private static final String TAG = "FontSettingActivity";
	/**
	 * An online response is only used when its msg field equals this value.
	 */
	private static final String SUCCESS_MSG = "success";

	private FontListHandler handler;
	private RecyclerView recyclerView;
	private FontDownloadAdapter adapter;
	private View loadingView;

	/**
	 * Changed in place by the handler. The selection listener indexes into it, so once a list has
	 * arrived, index 0 is the default entry.
	 */
	private List<BookFont> fonts = new ArrayList<>();
	private String objectId;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lib_reader_font_settings);
		initViews();
		loadOnlineFonts();
	}

	/**
	 * Adds a name-only entry at index 0. It runs after each list replacement, which keeps the
	 * default entry first.
	 */
	private void addDefaultFont() {
		BookFont font = new BookFont();
		font.setName(getResources().getString(R.string.lib_reader_default_font));
		fonts.add(0, font);
	}

	private void initViews() {
		// Null when the extra is absent, in which case findSelectedPosition returns 0.
		objectId = getIntent().getStringExtra(FONT_OBJECT_ID_EXTRA);
		loadingView = findViewById(R.id.pb_loading);
		// Must exist before loadLocalFonts runs below, because parsing sends its result through
		// this handler.
		handler = new FontListHandler(this);

		findViewById(R.id.ib_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		//标题
		((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.lib_reader_font_settings));

		//recycler view
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		//adapter
		loadLocalFonts();
		// The cached list parsed just above arrives as a queued handler message after onCreate
		// returns, so the adapter created here is already set when the message is handled.
		float density = getResources().getDisplayMetrics().density;
		adapter = new FontDownloadAdapter(fonts, density);
		recyclerView.setAdapter(adapter);
		adapter.setFontSelectListener(new FontDownloadAdapter.FontSelectListener() {
			@Override
			public void onFontSelected(int index) {
				BookFont font = fonts.get(index);
				// The default entry has no object id, so an empty string is returned for it.
				if (index == 0) {
					finishWithFontId("");
				} else {
					finishWithFontId(font.getObjectId());
				}
			}
		});

	}

	/**
	 * Returns the id under the "fontId" key with RESULT_OK and closes the screen.
	 */
	private void finishWithFontId(String fontId) {
		Intent data = new Intent();
		data.putExtra("fontId", fontId);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Skipped when the user is not logged in. The URL is built from the user puid and the
	 * arguments 1 and 10. OkHttp runs the callback on a background thread, so parsing happens off
	 * the main thread and results reach the UI through the handler.
	 */
	private void loadOnlineFonts() {
		if (!LoginUtils.isLoggedIn(this)) {
			return;
		}

		loadingView.setVisibility(View.VISIBLE);
		String url = SyncApi.buildBookFontUrl(CReader.get().getUserPuid(), 1, 10);
		ApiClient.getInstance().get(url, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String json = response.body().string();
				parseOnlineFonts(json);
			}
		});
	}

	private void loadLocalFonts() {
		String json = FontUtil.loadFontListKey(this);
		parseLocalFonts(json);
	}

	/**
	 * Each entry needs downloadLink, name, suffix, id, objectId and fileSize, while image_2x and
	 * image_3x are optional. A missing required key throws, which drops the whole list and hides
	 * the loading view.
	 */
	private void parseLocalFonts(String json) {
		if (TextUtils.isEmpty(json)) {
			return;
		}
		try {
			JSONArray array = new JSONArray(json);
			List<BookFont> fonts = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);

				BookFont font = new BookFont();
				font.setDownloadLink(object.getString("downloadLink"));
				font.setName(object.getString("name"));
				font.setSuffix(object.getString("suffix"));
				font.setId(object.getInt("id"));
				if (object.has("image_2x")) {
					font.setImage_2x(object.getString("image_2x"));
				}
				if (object.has("image_3x")) {
					font.setImage_3x(object.getString("image_3x"));
				}
				font.setObjectId(object.getString("objectId"));
				font.setFileSize(object.getInt("fileSize"));

				fonts.add(font);
			}

			Message m = handler.obtainMessage();
			m.obj = fonts;
			m.sendToTarget();
		} catch (Exception e) {
			loadingView.setVisibility(View.GONE);
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}

	/**
	 * Expects a msg field plus a data field that holds a JSON string, whose list field is itself a
	 * JSON array string. Entries use the same keys as the cached format.
	 */
	private void parseOnlineFonts(String json) {
		if (TextUtils.isEmpty(json)) {
			return;
		}
		try {
			JSONObject root = new JSONObject(json);
			String msg = root.getString("msg");
			if (msg.equals(SUCCESS_MSG)) {
				JSONObject data = new JSONObject(root.getString("data"));
				String values = data.getString("list");
				JSONArray array = new JSONArray(values);
				List<BookFont> fonts = new ArrayList<>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);

					BookFont font = new BookFont();
					font.setDownloadLink(object.getString("downloadLink"));
					font.setName(object.getString("name"));
					font.setSuffix(object.getString("suffix"));
					font.setId(object.getInt("id"));
					if (object.has("image_2x")) {
						font.setImage_2x(object.getString("image_2x"));
					}
					if (object.has("image_3x")) {
						font.setImage_3x(object.getString("image_3x"));
					}
					font.setObjectId(object.getString("objectId"));
					font.setFileSize(object.getInt("fileSize"));

					fonts.add(font);
				}

				// Caches the raw list string, in the shape parseLocalFonts reads, only after every
				// entry has parsed.
				FontUtil.saveFontListKey(this, values);

				Message m = handler.obtainMessage();
				m.obj = fonts;
				m.sendToTarget();
			}
		} catch (Exception e) {
			// Parsing runs on the network thread, so the loading view is hidden on the main thread.
			runOnUiThread(() -> loadingView.setVisibility(View.GONE));
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}

	/**
	 * Returns the list index of the font matching objectId, or 0 when there is no id, no fonts or
	 * no match. With the default entry first, a match on the third row returns 2.
	 */
	private int findSelectedPosition() {
		if (TextUtils.isEmpty(objectId)) {
			return 0;
		}
		if (CollectionUtils.isEmpty(fonts)) {
			return 0;
		}
		for (int i = 0; i < fonts.size(); i++) {
			if (objectId.equals(fonts.get(i).getObjectId())) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * The weak reference keeps a queued message from holding the activity. Messages are dropped
	 * when the activity is gone or finishing, and empty lists leave the current list and loading
	 * view unchanged.
	 */
	public static class FontListHandler extends Handler {
		WeakReference<FontSettingActivity> activityRef;

		public FontListHandler(FontSettingActivity activity) {
			activityRef = new WeakReference<FontSettingActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			FontSettingActivity activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}

			List<BookFont> fonts = (List<BookFont>) msg.obj;
			if (CollectionUtils.isEmpty(fonts)) {
				return;
			}

			activity.fonts.clear();
			activity.fonts.addAll(fonts);
			activity.addDefaultFont();
			activity.adapter.setSelectedIndex(activity.findSelectedPosition());
			activity.adapter.notifyDataSetChanged();
			activity.loadingView.setVisibility(View.GONE);
		}
	}
}
