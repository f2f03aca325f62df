package com.elnoren.mobile.clouddisk.ui;

import android.app.Activity;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;

/**
 * Batch-edit screen for cloud files. It sets up the title bar, the list and the delete and move
 * actions. Selection state lives in allFiles and selectedFiles.
 */
public class CloudFileBatchEditActivity extends Activity{
	
	private SwipeMenuRecyclerView fileRecyclerView;
	
	private TextView titleText;
	
	private Button btnLeft,btnSelectAll,btnRight;
	
	private TextView moveText,deleteText;
	
	private View loadingView;

	private List<CloudDiskFile1> allFiles;

	private List<CloudDiskFile1> selectedFiles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_file_batch_edit);
		initViews();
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
		
		deleteText = findViewById(R.id.tv_delete);
		deleteText.setOnClickListener(clickListener);
		
		moveText = findViewById(R.id.tv_move);
		moveText.setOnClickListener(clickListener);
		
		loadingView = findViewById(R.id.loading_transparent);
		loadingView.setVisibility(View.GONE);
		
	}
	
	/**
	 * An empty list never counts as all selected, so the button cannot show "cancel select all"
	 * when there is nothing to select.
	 */
	private boolean isAllSelected(){
		return !allFiles.isEmpty() && selectedFiles.size()==allFiles.size();
	}
	
	/**
	 * Syncs the select-all label and the enabled state and colours of the select-all, delete and
	 * move controls with the current selection. Call it after every change to selectedFiles.
	 */
	private void updateButtons() {
		if (isAllSelected()) {
			btnSelectAll.setText(R.string.public_cancel_select_all);
		} else {
			btnSelectAll.setText(R.string.public_select_all);
		}
		// With no files, select-all is greyed out and disabled, but it stays visible.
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
			// Taps that come in too quickly are dropped, so one tap cannot toggle the box twice.
			if (CommonUtils.isFastClick()) {
				return;
			}
			// This only flips the row's checkbox. selectedFiles is not touched here.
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
                // Works as a toggle. Selecting all replaces the list contents instead of
                // appending, so no file is added twice.
                case R.id.btnLeft2:
                    if (isAllSelected())
                        selectedFiles.clear();
                    else {
                        selectedFiles.clear();
                        selectedFiles.addAll(allFiles);
                    }
                    updateButtons();
                    break;
            }
        }
    };
	
}
