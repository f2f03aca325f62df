/*
 * Shows a list of cloud files passed in the intent, with a checkbox per row, and deletes or moves
 * the checked ones in bulk. The checked set lives in selectedFiles. Row callbacks and the
 * select-all button change it, and the adapter reads it back through isItemChecked. updateButtons
 * must run after each change so the bar buttons match. Delete sends one request per file, starting
 * each next request from the previous one's callback. Move hands the set to the folder picker and
 * closes this screen when the picker reports RESULT_OK.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.CloudDiskSelection;
import com.elnoren.mobile.clouddisk.api.CloudApi;
import com.elnoren.mobile.clouddisk.bean.CloudBaseResponse;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.network.ApiClientFactory;
import com.elnoren.network.Resource2;
import com.elnoren.network.retrofit.ResponseConverter;
import com.gartetor.common.JsonParser;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import org.greenrobot.eventbus.EventBus;

public class CloudFileBatchEditActivity extends Activity{
	
	private SwipeMenuRecyclerView fileRecyclerView;
	
	private TextView titleText;
	
	private Button btnLeft,btnSelectAll,btnRight;
	
	private TextView moveText,deleteText;
	
	private View loadingView;

	/**
	 * Rows shown by the adapter. The same list object is given to it, so entries removed here
	 * vanish from the screen after notifyDataSetChanged.
	 */
	private List<CloudDiskFile1> allFiles;

	/**
	 * Checked files. add, remove and contains rely on CloudDiskFile1 equality, and the adapter
	 * learns each row's box state by calling isItemChecked.
	 */
	private List<CloudDiskFile1> selectedFiles = new ArrayList<>();

	private CloudDiskFileAdapter fileAdapter;

	private CloudDiskFile1 folder;

	private String token;

	/**
	 * Request code for the folder picker, matched in onActivityResult.
	 */
	private static final int REQUEST_MOVE = 0x5095;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_file_batch_edit);
		// The extras are read before initViews because the adapter is built on allFiles, and
		// updateButtons needs the views that initViews looks up.
		folder = getIntent().getParcelableExtra("folder");
		token = getIntent().getStringExtra("token");
		allFiles = getIntent().getParcelableArrayListExtra("list");
		initViews();
		updateButtons();
	}
	private void initViews(){
		btnLeft = findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(clickListener);
		
		btnSelectAll = findViewById(R.id.btnLeft2);
		btnSelectAll.setOnClickListener(clickListener);

		titleText = findViewById(R.id.tvTitle);
		titleText.setText(R.string.bookCollections_longclick);
		
		btnRight = findViewById(R.id.btnRight);
		btnRight.setOnClickListener(clickListener);
		
		fileRecyclerView = findViewById(R.id.rv_cloud);
		fileRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		fileRecyclerView.setSwipeItemClickListener(itemClickListener);
		fileAdapter = new CloudDiskFileAdapter(this, allFiles) {
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
				// The row tap looks the box up as cb_select; the adapter keeps its own reference.
				holder.itemView.findViewById(R.id.cb_selector).setId(R.id.cb_select);
				return holder;
			}
		};
		fileAdapter.setEditMode(1);
		fileAdapter.setOnFileActionListener(fileListener);
		fileRecyclerView.setAdapter(fileAdapter);
		
		deleteText = findViewById(R.id.tv_delete);
		deleteText.setOnClickListener(clickListener);
		
		moveText = findViewById(R.id.tv_move);
		moveText.setOnClickListener(clickListener);
		
		loadingView = findViewById(R.id.loading_transparent);
		// The overlay stays hidden until a delete starts.
		loadingView.setVisibility(View.GONE);
		
	}
	
	private boolean isAllSelected(){
		// Compares counts only, so 3 checked of 3 rows gives true. An empty list never counts as
		// all selected, so the button keeps its select-all label then.
		return !allFiles.isEmpty() && selectedFiles.size()==allFiles.size();
	}
	
	/**
	 * Syncs the bar with the selection. The select-all label flips, the button is disabled only
	 * when there are no rows, and move and delete get their action colors only while something is
	 * checked. The colors are only a cue: both click handlers check for an empty selection
	 * themselves.
	 */
	private void updateButtons() {
		if (isAllSelected()) {
			btnSelectAll.setText(R.string.public_cancel_select_all);
		} else {
			btnSelectAll.setText(R.string.public_select_all);
		}
		if (allFiles.isEmpty()) {
			btnSelectAll.setTextColor(0xFF999999);
			btnSelectAll.setEnabled(false);
		} else {
			btnSelectAll.setTextColor(0xFF0099FF);
			btnSelectAll.setEnabled(true);
		}
		btnSelectAll.setVisibility(View.VISIBLE);
		
		if (selectedFiles.isEmpty()) {
			deleteText.setTextColor(0xFF999999);
			deleteText.setBackgroundColor(0xFFF5F6F8);
			
			moveText.setTextColor(0xFF999999);
			moveText.setBackgroundColor(0xFFF5F6F8);
			
		} else {
			deleteText.setTextColor(0xFFFFFFFF);
			deleteText.setBackgroundColor(getResources().getColor(R.color.common_delete));
			
			moveText.setTextColor(0xFFFFFFFF);
			moveText.setBackgroundColor(getResources().getColor(R.color.common_move));
		}
		
		
	}
	
	
	
	private SwipeItemClickListener itemClickListener = new SwipeItemClickListener() {
		
		@Override
		public void onItemClick(View view, int position) {
			// Taps that CommonUtils.isFastClick flags as too quick are ignored.
			if (CommonUtils.isFastClick()) {
				return;
			}
			// The box is found by the id rewritten in onCreateViewHolder; a row without that id is
			// left alone.
			CheckBox cb = view.findViewById(R.id.cb_select);
            if (cb != null) {
                cb.setChecked(!cb.isChecked());
            }
		}
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (CommonUtils.isFastClick()) {
                return;
            }
            switch (view.getId()) {
                case R.id.btnLeft:
                    onBackPressed();
                    break;
                case R.id.btnLeft2:
                    // Toggles: a full selection is cleared, and anything less becomes every row.
                    if (isAllSelected())
                        selectedFiles.clear();
                    else {
                        selectedFiles.clear();
                        selectedFiles.addAll(allFiles);
                    }
                    updateButtons();
                    // Redraws all rows so each box picks up its new state from isItemChecked.
                    fileAdapter.notifyDataSetChanged();
                    break;
                case R.id.tv_delete:
                    // A copy is passed because deleteFiles consumes its argument, while
                    // selectedFiles must stay whole to work out which files were already deleted
                    // if one fails. With nothing checked the copy is empty and deleteFiles returns
                    // at once.
                    deleteFiles(new ArrayList<>(selectedFiles));
                    break;
                case R.id.tv_move:
                    if (!selectedFiles.isEmpty()) {
                        // The cloud list's move: the folder picker moves the files and posts the reload.
                        Intent intent = new Intent(CloudFileBatchEditActivity.this, CloudChooseFolderActivity.class);
                        intent.putParcelableArrayListExtra("moveList", new ArrayList<>(selectedFiles));
                        intent.putExtra("parentItem", folder);
                        intent.putExtra("token", token);
                        // The picker gets the current folder as its parent item. On RESULT_OK,
                        // onActivityResult closes this screen as well.
                        startActivityForResult(intent, REQUEST_MOVE);
                    }
                    break;
            }
        }
    };

	private CloudDiskFileAdapter.OnFileActionListener fileListener = new CloudDiskFileAdapter.OnFileActionListener() {
		@Override
		public void onItemChecked(boolean isChecked, CloudDiskFile1 file) {
			// Called with the box's new state. The bar is refreshed right after, so its buttons
			// follow every check.
			if (isChecked) {
				selectedFiles.add(file);
			} else {
				selectedFiles.remove(file);
			}
			updateButtons();
		}

		@Override
		public boolean isItemChecked(CloudDiskFile1 file) {
			return selectedFiles.contains(file);
		}

		@Override
		public void onItemLongClick(CloudDiskFile1 file) {
		}

		@Override
		public void onParentFolderClick(CloudDiskFile1 file) {
		}
	};

	/**
	 * Sends the cloud list's delete for each file in turn; once all are deleted the list reloads
	 * and the screen returns RESULT_OK. A failed delete stops there and keeps the screen open; the
	 * files already deleted leave the list (which reloads) and a toast says the delete failed.
	 */
	private void deleteFiles(final List<CloudDiskFile1> files) {
		// End of the chain: every file in the list has been sent.
		if (files.isEmpty()) {
			loadingView.setVisibility(View.GONE);
			// An empty selection here means delete was tapped with nothing checked, so there is
			// nothing to report.
			if (selectedFiles.isEmpty()) {
				return;
			}
			EventBus.getDefault().post(new CloudDiskSelection());
			setResult(RESULT_OK);
			finish();
			return;
		}
		// The overlay stays up through the whole chain and is hidden only at the end or on a
		// failure.
		loadingView.setVisibility(View.VISIBLE);
		// Takes the head of the list; the callback then recurses on what remains. For [A, B, C], A
		// is sent first, then deleteFiles([B, C]) runs, then [C], then [].
		final CloudDiskFile1 file = files.remove(0);
		ApiClientFactory.createBuilder().converter(new ResponseConverter() {
			@Override
			public Object convert(ResponseBody body) throws IOException {
				return JsonParser.getInstance().fromJson(body.string(), CloudBaseResponse.class);
			}
		}).baseUrl("https://disk.example/").create(CloudApi.class).deletePersonalFile(LoginManager.getInstance(this)
				.getCurrentUser().getPuid(), file.getResid(), token).observeForever(new Observer() {
			@Override
			public void onChanged(Object response) {
				Resource2<CloudBaseResponse> resource = (Resource2<CloudBaseResponse>) response;
				// A delete counts only when the request succeeded and the body's result flag is
				// true. A success status with a false flag is handled as a failure.
				if (resource.isSuccess() && resource.data != null && resource.data.getResult()) {
					deleteFiles(files);
				} else if (!resource.isLoading()) {
					loadingView.setVisibility(View.GONE);
					// The files already deleted are the selection minus those not yet sent and
					// minus the one that just failed. For a selection [A, B, C] failing at B,
					// files is [C] and file is B, so deleted is [A].
					List<CloudDiskFile1> deleted = new ArrayList<>(selectedFiles);
					deleted.removeAll(files);
					deleted.remove(file);
					// If the very first file fails, nothing changed, so only the toast shows.
					if (!deleted.isEmpty()) {
						allFiles.removeAll(deleted);
						selectedFiles.removeAll(deleted);
						fileAdapter.notifyDataSetChanged();
						updateButtons();
						EventBus.getDefault().post(new CloudDiskSelection());
						// The result is set without finish, so the caller still gets RESULT_OK
						// when the user backs out after a partial delete.
						setResult(RESULT_OK);
					}
					Toast.makeText(CloudFileBatchEditActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A completed move closes this screen too; any other result leaves the selection as it
		// was.
		if (requestCode == REQUEST_MOVE && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

}
