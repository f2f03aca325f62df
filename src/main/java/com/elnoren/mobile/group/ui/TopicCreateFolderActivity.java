/*
 * Lets the user create a folder or rename an existing one, and hands the folder object from the
 * server back to the calling screen through setResult. onCreate reads the signed-in user, binds
 * the views, reads the intent extras (mode, source, group, folder objects) and attaches the click
 * listeners, in that order. submitFolder picks one of two loader ids: LOADER_FOLDER sends only a
 * URL, and is used for public topic folders and topic-folder renames. LOADER_UPLOAD_FOLDER also
 * sends a multipart body, and is used for private folders and resource-folder renames. DataLoader
 * reports to onCompleteInBackground, which parses the JSON into the Result by loader id.
 * FolderLoaderCallbacks then passes that Result to onTopicFolderResult or onResourceFolderResult,
 * which show a toast and may finish with RESULT_OK.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.fanya.common.DeviceIdHelper;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.topic.TopicUtils;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.common.JsonParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;
import com.umeng.analytics.MobclickAgent;

import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题创建文件夹-加载文件夹结果为TopicFolder对象数据
 */
public class TopicCreateFolderActivity extends BaseActivity2 implements DataLoader.OnCompleteListener, View.OnClickListener {


    /**
     * Values of the "from" extra. Only FROM_TOPIC is tested here: together with isCreate, it
     * decides in initFolderTypeGroup whether the public/private choice is shown.
     */
    public static final int FROM_RES_FOLDER = 61216;
    public static final int FROM_TOPIC = 61217;
    /**
     * Loader ids also act as the keys for parsing and dispatch in onCompleteInBackground and
     * handleLoadFinished. 1024 * 32 + 1 = 32769, which differs from 0, so the two request kinds
     * never share a loader slot.
     */
    private static final int LOADER_FOLDER = 0;
    private static final int LOADER_UPLOAD_FOLDER = 1024 * 32 + 1;
    /**
     * Also written as "folderType" into the result Intent: topic-folder results always carry
     * PUBLIC and resource-folder results always carry PRIVATE.
     */
    public static final int FOLDER_TYPE_PUBLIC = 1;
    public static final int FOLDER_TYPE_PRIVATE = 2;

    private Button rightButton;// 保存
    private Button leftButton;// 取消
    private TextView titleView;// 标题
    private EditText editGroupName;// 文件名
    private View progressBar;
    private InputMethodManager imm;// 输入法管理
    private Group group;
    private TopicFolder topicFolder;
    private CourseGroupClassItem courseGroupClassItem;//课程分组对象
    /**
     * URL of the latest request. It is put into the loader Bundle under "apiUrl" for DataLoader.
     */
    private String apiUrl;
    private ImageView deleteButton;
    /**
     * Comes from the intent. It stays false when there are no extras, so the screen then opens in
     * rename mode.
     */
    private boolean isCreate = false;// true：新建文件夹，false重命名文件夹
    private RadioGroup folderTypeGroup;
    private RelativeLayout publicLayout;
    private RelativeLayout privateLayout;

    private UserInfo currentUser;
    private int folderType = FOLDER_TYPE_PUBLIC;// 1.公开文件夹 2：私有文件夹
    /**
     * Read only in create mode, and passed to the create-folder URL builder.
     */
    private int rootFolderId = 0;//话题新建一级文件夹，参数为0
    /**
     * Read only in rename mode. It chooses between renaming the Resource in topicResFolder and
     * renaming topicFolder.
     */
    private boolean isResFolder;//true：重命名资源文件夹
    private Resource topicResFolder;
    /**
     * Defaults to 0 when the extra is absent, which matches neither FROM_ constant.
     */
    private int from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.topic_folder_create);
        // May be null. Only the private-folder create branch checks it.
        currentUser = LoginManager.getInstance(this).getCurrentUser();
        // initViews must run before initData, because initData writes into editGroupName,
        // titleView and deleteButton.
        initViews();
        initData();
        initListeners();
    }

    /**
     * Shows the radio group only when creating from a topic. It preselects the current folderType
     * and keeps folderType in step with the checked button. Otherwise the group is hidden and
     * folderType keeps its default, PUBLIC.
     */
    private void initFolderTypeGroup() {
        if (isCreate && from == FROM_TOPIC) {
            folderTypeGroup.setVisibility(View.VISIBLE);
            if (folderType == FOLDER_TYPE_PUBLIC) {
                folderTypeGroup.check(R.id.rbPublic);
            } else {
                folderTypeGroup.check(R.id.rbPrivate);
            }
            folderTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.rbPublic) {
                        folderType = FOLDER_TYPE_PUBLIC;
                    } else {
                        folderType = FOLDER_TYPE_PRIVATE;
                    }
                }
            });
        } else {
            folderTypeGroup.setVisibility(View.GONE);
        }
    }

    /**
     * 控件初始化
     */
    private void initViews() {
        editGroupName = (EditText) findViewById(R.id.editGroupName);
        // On every edit, the watcher enforces the 16-character limit and refreshes the save button
        // and the clear icon.
        editGroupName.addTextChangedListener(new GroupNameWatcher());
        progressBar = (View) findViewById(R.id.pbWait);
        progressBar.setVisibility(View.GONE);
        rightButton = (Button) findViewById(R.id.btnRight);
        leftButton = (Button) findViewById(R.id.btnLeft);
        titleView = (TextView) findViewById(R.id.tvTitle);
        rightButton.setTextSize(16);
        rightButton.setVisibility(View.VISIBLE);
        deleteButton = (ImageView) findViewById(R.id.iv_delete);

        folderTypeGroup = (RadioGroup) findViewById(R.id.rgFolderType);
        publicLayout = (RelativeLayout) findViewById(R.id.rl_public);
        privateLayout = (RelativeLayout) findViewById(R.id.rl_private);

        // Runs once while the field is still empty, so the save button starts in its empty-state
        // color.
        updateRightButton();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Without extras, every field keeps its default: rename mode, no folder, and group left
        // null.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            courseGroupClassItem = bundle.getParcelable("courseGroupClassInfo");
            isCreate = bundle.getBoolean("isCreate");
            group = (Group) bundle.getParcelable("groupInfo");
            from = bundle.getInt("from");
            // Create mode reads only rootFolderId, so topicFolder and topicResFolder stay null
            // while creating.
            if (isCreate) {
                rootFolderId = bundle.getInt("rootFolderId");
            } else {
                isResFolder = bundle.getBoolean("isResFolder");
                topicFolder = (TopicFolder) bundle.getParcelable("folder");
                topicResFolder = bundle.getParcelable("topicResFolder");
            }
        }

        imm = (InputMethodManager) getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (isCreate) {// 创建文件夹
            deleteButton.setVisibility(View.GONE);
            titleView.setText(getResources().getString(R.string.topic_create_folder));
        } else {
            titleView.setText(getResources().getString(R.string.topic_rename_folder));
            if (isResFolder) {
                if (topicResFolder != null) {
                    // The resource's contents are cast to FolderInfo to prefill the name.
                    // setSelection(length) puts the cursor after the last character.
                    editGroupName.setText(((FolderInfo) topicResFolder.getContents()).getFolderName());
                    editGroupName.setSelection(editGroupName.length());
                }

            } else if (topicFolder != null) {
                editGroupName.setText(topicFolder.getName());
                editGroupName.setSelection(editGroupName.length());
            }
            // setText above already ran the watcher, which shows the icon only for a non-empty
            // name. This line makes it visible even when the name is empty.
            deleteButton.setVisibility(View.VISIBLE);

        }
    }

    private void initListeners() {
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        publicLayout.setOnClickListener(this);
        privateLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The rl_public and rl_private rows forward taps to their radio buttons, so the whole row
        // is tappable. folderType then changes through the RadioGroup listener.
        int id = v.getId();
        if (id == R.id.btnLeft) {// 取消
            hideSoftInput();
            this.finish();
        } else if (id == R.id.btnRight) {// 保存文件夹
            submitFolder();
        } else if (id == R.id.iv_delete) {
            // Clearing the text fires the watcher, which hides this icon and switches the save
            // button to its empty-state color.
            editGroupName.setText("");
        } else if (id == R.id.rl_public) {
            folderTypeGroup.check(R.id.rbPublic);
        } else if (id == R.id.rl_private) {
            folderTypeGroup.check(R.id.rbPrivate);
        }
    }

    @SuppressWarnings("unchecked")
    private void submitFolder() {
        try {
            MobclickAgent.onEvent(this, "createFolder");
            hideSoftInput();
            // The name is trimmed, so "  " counts as empty and " abc " is sent as "abc".
            String folderName = editGroupName.getText().toString().trim();
            if (StringUtils2.isEmpty(folderName)) {
                ToastUtils2.showToast(this, "文件夹名字不能为空!!");
                return;
            }
            progressBar.setVisibility(View.VISIBLE);
            LoaderManager loaderManager = getSupportLoaderManager();
            // Destroying the loader first makes initLoader build a fresh loader with the new
            // bundle instead of reusing an existing one. Only LOADER_FOLDER is destroyed here;
            // handleLoadFinished destroys whichever id finished.
            loaderManager.destroyLoader(LOADER_FOLDER);
            Bundle bundle = new Bundle();
            if (isCreate) {// 创建文件夹
                if (folderType == FOLDER_TYPE_PUBLIC) {
                    //公共
                    apiUrl = ApiUrls.getCreateFolderUrl(this, group.getId(), folderName, rootFolderId, TopicUtils.buildCourseParams(courseGroupClassItem, 3));
                    bundle.putString("apiUrl", apiUrl);
                    LoaderManager.LoaderCallbacks callback = new FolderLoaderCallbacks(folderName);
                    loaderManager.initLoader(LOADER_FOLDER, bundle, callback);
                } else {
                    //私有
                    if (currentUser == null) {
                        return;
                    }
                    // A private folder is described by UTF-8 multipart fields: the group id as
                    // owner, DeviceIdHelper's user id as creator, and the trimmed name.
                    MultipartEntity entity = new MultipartEntity();
                    entity.addPart("ownertype", new StringBody("1", Charset.forName("UTF-8")));
                    entity.addPart("ownerId", new StringBody(group.getId(), Charset.forName("UTF-8")));
                    entity.addPart("creatorId", new StringBody(DeviceIdHelper.getUserId(this), Charset.forName("UTF-8")));
                    entity.addPart("cfname", new StringBody(folderName, Charset.forName("UTF-8")));
                    entity.addPart("pid", new StringBody("-1", Charset.forName("UTF-8")));
                    apiUrl = ApiUrls.getCreatePrivateFolderUrl();
                    bundle.putString("apiUrl", apiUrl);
                    LoaderManager.LoaderCallbacks callback = new FolderLoaderCallbacks(entity, folderName);
                    loaderManager.initLoader(LOADER_UPLOAD_FOLDER, bundle, callback);
                }
            } else {// 重命名文件夹
                // An unchanged topic-folder name closes the screen with no request and no result
                // set. Only topicFolder is compared, so when it is null the request is sent even
                // if the name is unchanged.
                if (topicFolder != null && folderName.equals(topicFolder.getName())) {
                    this.finish();
                    return;
                } else if (!isResFolder) {
                    // The topic folder id is turned into a String by concatenation for the URL
                    // builder.
                    apiUrl = ApiUrls.getRenameFolderUrl(this, topicFolder.getId() + "", folderName, group.getId());
                    bundle.putString("apiUrl", apiUrl);
                    LoaderManager.LoaderCallbacks callback = new FolderLoaderCallbacks(folderName);
                    loaderManager.initLoader(LOADER_FOLDER, bundle, callback);
                } else {//资源重命名
                    MultipartEntity entity = new MultipartEntity();
                    entity.addPart("ownertype", new StringBody("1", Charset.forName("UTF-8")));
                    entity.addPart("ownerId", new StringBody(group.getId(), Charset.forName("UTF-8")));
                    entity.addPart("cfname", new StringBody(folderName, Charset.forName("UTF-8")));
                    // The resource folder is identified by the cfid of the FolderInfo inside
                    // topicResFolder.
                    entity.addPart("folderId", new StringBody(((FolderInfo) topicResFolder.getContents()).getCfid() + "", Charset.forName("UTF-8")));
                    apiUrl = ApiUrls.getRenameResFolderUrl();
                    bundle.putString("apiUrl", apiUrl);

                    LoaderManager.LoaderCallbacks callback = new FolderLoaderCallbacks(entity, folderName);
                    loaderManager.initLoader(LOADER_UPLOAD_FOLDER, bundle, callback);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏输入软件窗口
     */
    public void hideSoftInput() {
        // imm is assigned in initData, so this works only after onCreate has run.
        imm.hideSoftInputFromWindow(editGroupName.getWindowToken(), 0);
    }

    /**
     * 解析加载结果
     */
    @Override
    public void onCompleteInBackground(Context ctx, int id, Result result) {
        if (StringUtils2.isBlank(result.getRawData())) {//不满足加载数据源条件，直接返回
            return;
        }

        switch (id) {
            case LOADER_FOLDER:
                parseTopicFolderResult(result);
                break;
            case LOADER_UPLOAD_FOLDER:
                parseResourceResult(result);
                break;
            default:
                break;
        }
    }

    /**
     * 解析资源文件夹结果
     */
    private void parseResourceResult(Result result) {
        String rawStirng = result.getRawData();
        if (StringUtils2.isBlank(rawStirng)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(rawStirng);
            int resultStatus = json.optInt("result");
            String message = json.optString("msg");
            if (resultStatus == 1) {
                Resource data = JsonParser.getInstance().fromJson(json.getString("data"),
                        Resource.class);
                result.setStatus(1);
                result.setData(data);
                result.setMessage(message);
            } else {
                String errorMsg = json.optString("errorMsg");
                result.setStatus(0);
                result.setMessage(errorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 创建、编辑文件夹
     */
    private void parseTopicFolderResult(Result result) {
        String rawStirng = result.getRawData();
        if (StringUtils2.isBlank(rawStirng)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(rawStirng);
            int resultStatus = json.optInt("result");
            if (resultStatus == 1) {
                TopicFolder data = JsonParser.getInstance().fromJson(json.getString("data"),
                        TopicFolder.class);
                String message = json.optString("msg");
                result.setStatus(1);
                result.setData(data);
                result.setMessage(message);
            } else {
                String errorMsg = json.optString("errorMsg");
                result.setStatus(0);
                result.setMessage(errorMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回资源库文件夹结果
     */

    @SuppressWarnings("unchecked")
    private void onResourceFolderResult(Result result) {
        if (result.getStatus() == 1) {
            ToastUtils2.showToast(this, result.getMessage());
            if (result.getData() != null) {
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("topicResFolder", (Resource) result.getData());
                bundle.putInt("folderType", FOLDER_TYPE_PRIVATE);
                data.putExtras(bundle);
                this.setResult(RESULT_OK, data);
                this.finish();
            }
        } else {
            ToastUtils2.showToast(this, result.getMessage());
        }
    }

    /**
     * 返回话题文件夹结果
     */

    @SuppressWarnings("unchecked")
    private void onTopicFolderResult(Result result) {
        if (result.getStatus() == 1) {
            ToastUtils2.showToast(this, result.getMessage());
            if (result.getData() != null) {
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("topicFolder", (TopicFolder) result.getData());
                bundle.putInt("folderType", FOLDER_TYPE_PUBLIC);
                data.putExtras(bundle);
                this.setResult(RESULT_OK, data);
                this.finish();
            }
        } else {
            ToastUtils2.showToast(this, result.getMessage());
        }
    }

    /**
     * submitFolder creates a new instance on each submit. For the upload id, it carries the
     * multipart entity that onCreateLoader hands to DataLoader.
     */
    private class FolderLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        private String name;
        private MultipartEntity entity;

        public FolderLoaderCallbacks(String name) {
            this.name = name;
        }

        public FolderLoaderCallbacks(MultipartEntity entity,
                                     String name) {
            this.entity = entity;
            this.name = name;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = null;
            if (id == LOADER_UPLOAD_FOLDER) {
                loader = new DataLoader(TopicCreateFolderActivity.this, args, entity);
                loader.setOnCompleteListener(TopicCreateFolderActivity.this);

            } else {
                loader = new DataLoader(TopicCreateFolderActivity.this, args);
                loader.setOnCompleteListener(TopicCreateFolderActivity.this);

            }
            return loader;
        }

        public void handleLoadFinished(Loader<Result> loader, Result result) {
            // Destroying the loader after delivery keeps the old result from being delivered
            // again. It also lets the next submit with the same id start a new request.
            getSupportLoaderManager().destroyLoader(loader.getId());
            //创建、编辑文件夹完成时隐藏等待进度
            progressBar.setVisibility(View.GONE);
            switch (loader.getId()) {
                case LOADER_FOLDER:
                    onTopicFolderResult(result);
                    break;
                case LOADER_UPLOAD_FOLDER:
                    onResourceFolderResult(result);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            // The callbacks are declared with the raw LoaderCallbacks type, so data arrives as an
            // Object and is cast back to Result.
            handleLoadFinished(loader, (Result) data);
        }

    }


    // 根据输入内容更新保存按钮
    private void updateRightButton() {
        // The button is always visible and only its color changes. It counts the raw length, so
        // whitespace-only text gets the non-empty color, and submitFolder still rejects it.
        rightButton.setText(R.string.common_save_en_done);
        if (editGroupName.getText().length() > 0) {
            rightButton.setTextColor(Color.parseColor("#0099FF"));
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setTextColor(Color.parseColor("#999999"));
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    class GroupNameWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // 获取字符的长度
            int len = s.toString().trim().length();
            // 判断字符是否超过可输入长度，最多输入长度为16
            if (len > 16) {
                // Triggered when the trimmed length exceeds 16. For example, 17 characters are cut
                // to the first 16 of the untrimmed text. The nested setText call re-enters this
                // method with a length of 16, so it does not cut again.
                String ns = s.toString().substring(0, 16);
                editGroupName.setText(ns);
                editGroupName.setSelection(16);
                ToastUtils2.showToast(TopicCreateFolderActivity.this, "最多输入16个字哦");
            }
            updateRightButton();
            // The clear icon follows the trimmed length, so a field holding only spaces hides it.
            if (len > 0) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

    }

}
