/*
 * Hosts a CloudSelectionFragment for browsing cloud files and offers static launchers that pack
 * its options into the intent extras, which onCreate hands to the fragment unchanged. Back presses
 * go to the fragment first. Once the fragment declines, the files it reports as selected go back
 * to the caller, or the screen closes normally when there are none. Each launcher takes reqOrMode:
 * -1 starts the screen plainly and any other value is used as a request code.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CloudFileListActivity extends BaseActivity2 {

    private CloudSelectionFragment fileFragment;

    /**
     * Refilled from the fragment on each back press that reaches the result step.
     */
    private List<CloudDiskFile1> selectedFiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        // An analytics event is sent each time the activity is created, including after
        // recreation.
        MobclickAgent.onEvent(this, "openMyCloudList");

        Intent intent = getIntent();
        // After recreation the fragment manager already holds the fragment, so it is looked up
        // first. Adding a new one then would stack a second copy in the container.
        fileFragment = (CloudSelectionFragment) getSupportFragmentManager().findFragmentById(R.id.flContainer);
        if (fileFragment == null) {
            fileFragment = CloudSelectionFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.flContainer, fileFragment).commit();
        }
    }
    
    @Override
    public boolean canGoBack() {
    	// Defers wholly to the fragment's own answer.
    	return fileFragment.canGoBack();
    }

    @Override
    public void onBackPressed() {
        // A true return means the fragment handled the press itself, so the activity stays open.
        if (fileFragment.onBackPressed()) {
            return;
        }
        selectedFiles = fileFragment.getSelectedFiles();
        if (selectedFiles.isEmpty()) {
            super.onBackPressed();
        } else {
            Intent retData = new Intent();
            Bundle data = new Bundle();
            ArrayList<CloudDiskFile1> list = new ArrayList<>();
            list.addAll(selectedFiles);
            data.putParcelableArrayList("selectedCloudList", list);
            retData.putExtra("data", data);
            // Selected files come back with RESULT_CANCELED. A caller must look for the "data"
            // bundle and its "selectedCloudList" list rather than test for RESULT_OK.
            setResult(Activity.RESULT_CANCELED, retData);
            finish();
        }
    }

    /**
     * Starts with editMode 0, folders enabled, title clicks off, up to 10 picks and an empty
     * supports list. When reqOrMode is a request code but the context is not an Activity, nothing
     * is started.
     */
    public static void launchDefault(Context context, int reqOrMode) {
        Intent intent = new Intent(context, CloudFileListActivity.class);
        Bundle data = new Bundle();
        data.putInt("editMode", 0);
        data.putInt("folderEnable", 1);
        data.putInt("titleClickAble", 0);
        data.putInt("maxSelect", 10);
        data.putStringArrayList("supports", new ArrayList<String>());
        intent.putExtras(data);
        if (reqOrMode == -1) {
            context.startActivity(intent);
        } else {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, reqOrMode);
            }
        }
    }

    /**
     * Same as launchDefault, but with editMode 1 and the folder and title flags chosen by the
     * caller.
     */
    public static void launchEditMode(Context context, int folderEnable, int titleClickAble, int reqOrMode) {
        Intent intent = new Intent(context, CloudFileListActivity.class);
        Bundle data = new Bundle();
        data.putInt("editMode", 1);
        data.putInt("maxSelect", 10);
        data.putInt("folderEnable", folderEnable);
        data.putInt("titleClickAble", titleClickAble);
        data.putStringArrayList("supports", new ArrayList<String>());
        intent.putExtras(data);
        if (reqOrMode == -1) {
            context.startActivity(intent);
        } else {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, reqOrMode);
            }
        }
    }

    /**
     * supports is cast to ArrayList, so the caller must pass an ArrayList; any other List type
     * throws ClassCastException. The folder is stored as null and comeFrom as 0.
     */
    public static void launchWithSupports(Context context,
                                          int editMode,
                                          int maxSelect,
                                          int folderEnable,
                                          int titleClickAble,
                                          List<String> supports,
                                          int reqOrMode) {
        Intent intent = new Intent(context, CloudFileListActivity.class);
        Bundle data = new Bundle();
        data.putInt("editMode", editMode);
        data.putParcelable("folder", null);
        data.putInt("maxSelect", maxSelect);
        data.putInt("folderEnable", folderEnable);
        data.putInt("titleClickAble", titleClickAble);
        data.putStringArrayList("supports", (ArrayList<String>) supports);
        data.putInt("comeFrom", 0);
        intent.putExtras(data);
        if (reqOrMode == -1) {
            context.startActivity(intent);
        } else {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, reqOrMode);
            }
        }
    }

    /**
     * Builds the same bundle as launchWithSupports, except that maxSelect is fixed at 10.
     */
    public static void launchWithFolder(Context context,
                                        int editMode,
                                        int folderEnable,
                                        int titleClickAble,
                                        List<String> supports,
                                        int reqOrMode) {
        Intent intent = new Intent(context, CloudFileListActivity.class);
        Bundle data = new Bundle();
        data.putInt("editMode", editMode);
        data.putParcelable("folder", null);
        data.putInt("maxSelect", 10);
        data.putInt("folderEnable", folderEnable);
        data.putInt("titleClickAble", titleClickAble);
        data.putStringArrayList("supports", (ArrayList<String>) supports);
        data.putInt("comeFrom", 0);
        intent.putExtras(data);
        if (reqOrMode == -1) {
            context.startActivity(intent);
        } else {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, reqOrMode);
            }
        }
    }

    /**
     * Unlike the other launchers, this one casts the context to Activity in both branches. A
     * non-Activity context therefore throws ClassCastException instead of being skipped. supports
     * must again be an ArrayList.
     */
    public static void launchFromFolder(Context context,
                                        CloudDiskFile1 folder,
                                        int editMode,
                                        int maxSelect,
                                        int folderEnable,
                                        int titleClickAble,
                                        List<String> supports,
                                        int comeFrom,
                                        int reqOrMode) {
        Intent intent = new Intent(context, CloudFileListActivity.class);
        Bundle data = new Bundle();
        data.putInt("editMode", editMode);
        data.putParcelable("folder", folder);
        data.putInt("maxSelect", maxSelect);
        data.putInt("folderEnable", folderEnable);
        data.putInt("titleClickAble", titleClickAble);
        data.putStringArrayList("supports", (ArrayList<String>) supports);
        data.putInt("comeFrom", comeFrom);
        intent.putExtras(data);
        if (reqOrMode == -1) {
            ((Activity) context).startActivity(intent);
        } else {
            ((Activity) context).startActivityForResult(intent, reqOrMode);
        }
    }

}
