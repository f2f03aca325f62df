/*
 * Picks a destination folder on the cloud disk and, depending on mode, moves or copies the
 * caller's items there or just returns the folder. Each screen lists one level of folders through
 * a loader, starting at the top, where a root row is added. Opening a subfolder pushes another
 * instance that inherits the token, items, source path and mode. A RESULT_OK from any level closes
 * each screen in turn back to the caller. The moved items' names and srcPath decide which rows are
 * blocked as clashes. Without a token, one is fetched on a worker thread first, and the listing
 * starts when it arrives.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.CloudDiskFileAdapter;
import com.elnoren.mobile.clouddisk.FileNameHolder;
import com.elnoren.mobile.login.LoginManager;
import com.gartetor.common.JsonParser;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudFolderListActivity extends BaseActivity2 implements View.OnClickListener {
    //创建文件夹
    public static final int REQUEST_CREATE_FOLDER = 0x7401;
    //移动文件或者文件夹
    public static final int REQUEST_MOVE_FOLDER = 0x7402;
    //模式为移动文件
    public static final int MODE_MOVE_FILES = 0x00;
    //模式为复制文件
    public static final int MODE_COPY_FILES = 0x01;
    //模式为选择文件夹
    public static final int MODE_CHOOSE_FOLDER = 0x02;

    /**
     * Name of the root row that parseFileList puts first on the top-level list. Row names are
     * compared with it to recognise that row in the clash checks and when building destinations.
     */
    public static final String ROOT_FOLDER_LABEL = "根目录";

    // 开始加载文件夹列表
    private static final int LOADER_FOLDER_LIST = 0x8401;
    // 复制文件或文件夹
    private static final int LOADER_COPY = 0x8402;
    // 移动文件或文件夹
    private static final int LOADER_MOVE = 0x8403;

    //重新加载
    private static final int MESSAGE_RELOAD = -1;

    /**
     * Rows shown by folderAdapter. The same list object is passed to it, so handleListResult
     * refreshes the screen by clearing and refilling it in place.
     */
    private List<CloudDiskFile1> folders = new ArrayList<>();

    private CloudDiskFileAdapter folderAdapter;

    /**
     * Handed unchanged to each subfolder screen. Only whether it is null, and its name, are read,
     * both in the clash checks.
     */
    private CloudDiskFile1 parentItem;

    //文件夹路径
    private String parentPath;

    //cloudDisk token
    private String token;

    private Button btnLeft, btnRight;
    private ListView listView;
    private TextView titleText;
    private View loadingView;

    //别移动   或则   别复制的文件列表
    private List<CloudDiskFile1> moveList = new ArrayList<>();

    //当前移动文件夹的父目录
    private String srcPath;

    //模式
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_folder);
        Intent intent = getIntent();
        if (intent != null) {
            token = intent.getStringExtra("token");
            parentPath = intent.getStringExtra("parentPath");
            parentItem = intent.getParcelableExtra("parentItem");
            srcPath = intent.getStringExtra("srcPath");
            mode = intent.getIntExtra("mode", 0);
            // moveList, srcPath and mode come from the caller and are passed unchanged to each
            // subfolder screen by openSubFolder.
            moveList = intent.getParcelableArrayListExtra("moveList");
        }
        initViews();

        //避免token为空
        if (StringUtils2.isEmpty(token)) {
            // Without a token the listing cannot be requested. One is fetched first on a worker
            // thread and posted to handler, so the listing starts on the main thread.
            String url = ApiUrls.getCloudTokenUrl(LoginManager.getInstance(CloudFolderListActivity.this).getCurrentUser().getPuid());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The field is written from the worker thread. If the fetch throws, no
                        // message is sent and the list stays empty.
                        token = FileDownloader.getString(url);
                        Message message = handler.obtainMessage();
                        message.what = MESSAGE_RELOAD;
                        message.obj = token;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            loadFileList();
        }
    }

    /**
     * Created with no looper argument while the activity is constructed, so it is bound to the
     * main thread's looper and handleMessage runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //重新加载
                case MESSAGE_RELOAD: {
                    // This local shadows the field but carries the same fetched value. An empty
                    // token skips the listing.
                    String token = (String) msg.obj;
                    if (StringUtils2.isEmpty(token)) {
                        return;
                    } else
                        loadFileList();
                    break;
                }
            }
        }
    };


    /**
     * Requests the folder list for the current path through LOADER_FOLDER_LIST and shows the
     * overlay until handleResult hides it.
     */
    private void loadFileList() {
        // The old loader is destroyed first because initLoader reuses an existing loader with the
        // same id, keeping its old arguments and result instead of fetching again.
        getSupportLoaderManager().destroyLoader(LOADER_FOLDER_LIST);
        try {
            String url;
            // The top level asks with an empty path. Deeper paths are URL-encoded, so "/a b" is
            // sent as "%2Fa+b".
            if (parentPath == null) {
                url = ApiUrls.getCloudFolderListUrl("", token);
            } else
                url = ApiUrls.getCloudFolderListUrl(URLEncoder.encode(parentPath, "utf-8"), token);
            Bundle b = new Bundle();
            b.putString("apiUrl", url);
            // The listing passes no form body and no target row.
            getSupportLoaderManager().initLoader(LOADER_FOLDER_LIST, b, new FilesLoaderCallback(null));
            loadingView.setVisibility(View.VISIBLE);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    private void initViews() {
        btnLeft = findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(this);

        btnRight = findViewById(R.id.btnRight);
        btnRight.setOnClickListener(this);
        titleText = findViewById(R.id.tvTitle);
        // Only the title differs between modes; move and copy share the same label.
        if (mode == MODE_CHOOSE_FOLDER) {
            titleText.setText("选择目录");

        } else {
            titleText.setText(getString(R.string.sub_moveToFolder));
        }

        btnRight.setVisibility(View.VISIBLE);
        // The right button becomes the create-folder action handled in onClick.
        btnRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.create_folder, 0, 0, 0);

        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);

        listView = findViewById(R.id.listView);
        folderAdapter = new CloudDiskFileAdapter(this, folders);
        listView.setAdapter(folderAdapter);
        folderAdapter.setListener(adapterListener);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * 设置点击事件
     */
    private CloudDiskFileAdapter.FileActionListener adapterListener = new CloudDiskFileAdapter.FileActionListener() {
        @Override
        public void onFolderClick(CloudDiskFile1 file) {
            openSubFolder(file);
        }

        @Override
        public boolean isSelectable(CloudDiskFile1 file) {
            return !isDuplicateName(file);
        }

        @Override
        public boolean hasNextButton(CloudDiskFile1 file) {
            if (isValidTarget(file)) {
                return true;
            }
            return false;
        }
    };

    /**
     * 判断是否合法
     *
     * @return true可点击  false重置为不可点击
     */
    private boolean isValidTarget(CloudDiskFile1 file) {
        // A row is rejected when it shares a name with a moved item and the items' source folder
        // matches. The match is checked against the row's own parent path when no parentItem was
        // passed, and against the screen's parentPath otherwise. For srcPath "/a" and a moved item
        // "b", a row "b" listed under "/a" is rejected. In MODE_CHOOSE_FOLDER every row is
        // accepted before moveList is read.
        if (mode == MODE_CHOOSE_FOLDER) {
            return true;
        }
        for (CloudDiskFile1 item : moveList) {
            if (parentItem == null) {
                if (StringUtils2.isEqual(srcPath, file.getParentPath()) && StringUtils2.isEqual(item.getName(), file.getName())) {
                    return false;
                }
            } else {
                if (StringUtils2.isEqual(srcPath, parentPath) && StringUtils2.isEqual(item.getName(), file.getName())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * item点击回调
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The clash check runs before any mode, so a blocked row only shows a toast.
            CloudDiskFile1 file = (CloudDiskFile1) adapterView.getItemAtPosition(position);
            if (isDuplicateName(file)) {
                ToastUtils2.showText(CloudFolderListActivity.this, "文件已存在该文件夹中");
                return;
            }
            // Modes other than move and copy, including MODE_CHOOSE_FOLDER, return the tapped
            // folder.
            if (mode == MODE_MOVE_FILES) {
                moveToFolder(file);
            } else if (mode == MODE_COPY_FILES) {
                copyToFolder(file);
            } else {
                returnSelectedFolder(file);
            }
        }
    };

    /**
     * 将文件详情返回
     */
    private void returnSelectedFolder(CloudDiskFile1 file) {
        // The folder goes back under "folder". From a nested screen it travels up through each
        // parent's onActivityResult.
        Intent intent = new Intent();
        intent.putExtra("folder", file);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 是否是名字重复
     *
     * @return true为重复
     */
    private boolean isDuplicateName(CloudDiskFile1 file) {
        //选择目录模式不过滤
        if (mode == MODE_CHOOSE_FOLDER)
            return false;
        // Stops at the first match and finds nothing when moveList is empty. Without parentItem,
        // only rows whose parent path equals srcPath are checked. In the top folder (empty
        // srcPath), the root row clashes, as does a row named like a moved item; elsewhere only
        // the name match counts. With parentItem, a screen outside srcPath blocks the row named
        // like parentItem, and the screen at srcPath blocks rows named like a moved item.
        for (CloudDiskFile1 item : moveList) {
            if (parentItem == null) {
                if (!StringUtils2.isEqual(srcPath, file.getParentPath())) {
                    continue;
                }
                if (StringUtils2.isEmpty(srcPath)) {
                    if (StringUtils2.isEqual(ROOT_FOLDER_LABEL, file.getName())) {
                        return true;
                    }
                    if (StringUtils2.isEqual(item.getName(), file.getName())) {
                        return true;
                    }
                    continue;
                }
                if (StringUtils2.isEqual(item.getName(), file.getName())) {
                    return true;
                }
            } else {
                if (!StringUtils2.isEqual(srcPath, parentPath)) {
                    if (StringUtils2.isEqual(parentItem.getName(), file.getName())) {
                        return true;
                    }
                } else if (StringUtils2.isEqual(item.getName(), file.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 文件复制
     */
    private void copyToFolder(CloudDiskFile1 file) {
        try {
            getSupportLoaderManager().destroyLoader(LOADER_COPY);
            MultipartEntity multipartEntity = new MultipartEntity();
            // The copy form carries the same type, token, source and destination fields as the
            // move form, plus a "client" field set to true.
            multipartEntity.addPart("type", new StringBody("2", Charset.forName("UTF-8")));
            multipartEntity.addPart("token", new StringBody(token, Charset.forName("UTF-8")));
            // The sources sent are the parent paths of all items, comma-separated.
            multipartEntity.addPart("s", new StringBody(joinMovePaths(), Charset.forName("UTF-8")));
            // For the destination, the root row maps to "/", a top-level row to "/name", and a
            // deeper row to its parent path plus its name. For row "c" on the "/a" screen that is
            // "/a/c", since parseFileList set its parent path to "/a".
            if (StringUtils2.isEqual(ROOT_FOLDER_LABEL, file.getName())) {
                multipartEntity.addPart("d", new StringBody("/", Charset.forName("UTF-8")));
            } else if (parentPath == null) {
                multipartEntity.addPart("d", new StringBody("/" + file.getName(), Charset.forName("UTF-8")));
            } else {
                multipartEntity.addPart("d", new StringBody(file.getParentPath() + "/" + file.getName(),
                        Charset.forName("UTF-8")));
            }
            multipartEntity.addPart("client", new StringBody("true", Charset.forName("UTF-8")));
            String url = ApiUrls.getCloudCopyUrl();
            Bundle b = new Bundle();
            b.putString("apiUrl", url);
            // The target row travels with the callback so handleOperationResult can report where
            // the items went.
            getSupportLoaderManager().initLoader(LOADER_COPY, b, new FilesLoaderCallback(multipartEntity, file));
            loadingView.setVisibility(View.VISIBLE);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 移动文件或者文件夹
     */
    private void moveToFolder(CloudDiskFile1 file) {
        try {
            getSupportLoaderManager().destroyLoader(LOADER_MOVE);
            // Same fields and destination rules as the copy form, without "client", posted to the
            // move URL.
            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("type", new StringBody("2", Charset.forName("UTF-8")));
            multipartEntity.addPart("token", new StringBody(token, Charset.forName("UTF-8")));
            multipartEntity.addPart("s", new StringBody(joinMovePaths(), Charset.forName("UTF-8")));
            if (StringUtils2.isEqual(ROOT_FOLDER_LABEL, file.getName())) {
                multipartEntity.addPart("d", new StringBody("/", Charset.forName("UTF-8")));
            } else if (parentPath == null) {
                multipartEntity.addPart("d", new StringBody("/" + file.getName(), Charset.forName("UTF-8")));
            } else
                multipartEntity.addPart("d", new StringBody(file.getParentPath() + "/" + file.getName(), Charset.forName("UTF-8")));
            String url = ApiUrls.getCloudMoveUrl();
            Bundle b = new Bundle();
            b.putString("apiUrl", url);
            getSupportLoaderManager().initLoader(LOADER_MOVE, b, new FilesLoaderCallback(multipartEntity, file));
            loadingView.setVisibility(View.VISIBLE);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 得到多个路径
     */
    private String joinMovePaths() {
        // Joins each moved item's parent path with commas, with no trailing comma. Parents "/a"
        // and "/b" give "/a,/b"; an empty moveList gives an empty string.
        String paths = "";
        for (int i = 0; i < moveList.size(); i++) {
            if (i == moveList.size() - 1) {
                paths += moveList.get(i).getParentPath();
            } else {
                paths += moveList.get(i).getParentPath() + ",";
            }
        }
        return paths;
    }

    /**
     * 打开子目录
     */
    private void openSubFolder(CloudDiskFile1 subItem) {
        // Each level is a new instance of this activity, and the path grows by one segment: from
        // null to "/docs", then "/docs/x".
        Intent intent = new Intent(CloudFolderListActivity.this, CloudFolderListActivity.class);
        intent.putExtra("parentItem", parentItem);
        intent.putExtra("token", token);
        // The cast needs moveList to be an ArrayList; the list read with
        // getParcelableArrayListExtra is one.
        intent.putParcelableArrayListExtra("moveList", (ArrayList<? extends Parcelable>) moveList);
        intent.putExtra("srcPath", srcPath);
        intent.putExtra("mode", mode);
        if (parentPath == null)
            intent.putExtra("parentPath", "/" + subItem.getName());
        else
            intent.putExtra("parentPath", parentPath + "/" + subItem.getName());
        // A RESULT_OK from the child closes this screen as well, in onActivityResult.
        startActivityForResult(intent, REQUEST_MOVE_FOLDER);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.btnLeft) {
            finish();
        } else if (vid == R.id.btnRight) {
            //创建文件夹
            createFolder();
        }
    }

    /**
     * 创建文件夹
     */
    private void createFolder() {
        // The create screen gets the folder to create in (empty at the top level) and mode 0. Its
        // RESULT_OK reloads this list.
        Intent intent = new Intent(CloudFolderListActivity.this, CloudCreateAndEditActivity.class);
        if (parentPath == null) {
            intent.putExtra("path", "");
        } else
            intent.putExtra("path", parentPath);
        intent.putExtra("mode", 0);
        intent.putExtra("token", token);
        startActivityForResult(intent, REQUEST_CREATE_FOLDER);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new folder only refreshes this screen. A finished move, copy or choice in a child is
        // passed up with its data, so the whole chain of folder screens closes.
        if (requestCode == REQUEST_CREATE_FOLDER) {
            if (resultCode == RESULT_OK) {
                loadFileList();
            }
        } else if (requestCode == REQUEST_MOVE_FOLDER) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    /**
     * For the listing, parseFileList fills in the status, message and list that handleListResult
     * reads from the same Result. Copy and move results go to DataParser.parseResultStatus.
     */
    private class CompleteListener implements DataLoader.OnCompleteListener {
        @Override
        public void onCompleteInBackground(Context context, int loaderId, Result result) {
            switch (loaderId) {
                case LOADER_FOLDER_LIST:
                    parseFileList(result);
                    break;
                case LOADER_COPY:
                case LOADER_MOVE:
                    handleParseStatus(result);
                    break;
            }
        }
    }

    /**
     * Routes by loader id; only copy and move need the target row.
     */
    private void dispatchResult(int loaderId, Result result, CloudDiskFile1 file) {
        switch (loaderId) {
            case LOADER_FOLDER_LIST:
                handleListResult(result);
                break;
            case LOADER_COPY:
            case LOADER_MOVE:
                handleOperationResult(result, file);
        }
    }

    /**
     * 处理复制或者移动操作的返回结果
     */
    private void handleOperationResult(Result result, CloudDiskFile1 file) {
        // On status 1, a FileNameHolder is posted with a path taken from the target row. The root
        // row gives its own empty parent path, a top-level row gives "/name", and a deeper row
        // gives its parent path, which is the folder on screen rather than the target itself. The
        // screen then closes with RESULT_OK, which closes each parent screen in turn.
        if (result.getStatus() == 1) {
            if (StringUtils2.isEmpty(file.getParentPath())) {
                if (StringUtils2.isEqual(ROOT_FOLDER_LABEL, file.getName())) {
                    FileNameHolder holder = new FileNameHolder(file.getParentPath());
                    EventBus.getDefault().post(holder);
                } else {
                    FileNameHolder holder = new FileNameHolder("/" + file.getName());
                    EventBus.getDefault().post(holder);
                }
            } else {
                FileNameHolder holder = new FileNameHolder(file.getParentPath());
                EventBus.getDefault().post(holder);
            }
            setResult(RESULT_OK);
            finish();
        } else {
            // Any other status leaves the screen open and shows the server's message.
            ToastUtils2.showText(CloudFolderListActivity.this, result.getMessage());
        }
    }

    /**
     * 处理返回数据
     */
    private void handleListResult(Result result) {
        // Rows are replaced in place only on status 1. On failure the old rows stay and the
        // message is shown.
        if (result.getStatus() == 1) {
            folders.clear();
            // parseFileList stored the data as a list of CloudDiskFile1, which this cast matches.
            List<CloudDiskFile1> files = (List<CloudDiskFile1>) result.getData();
            folders.addAll(files);
            folderAdapter.notifyDataSetChanged();
        } else
            ToastUtils2.showText(CloudFolderListActivity.this, result.getMessage());
    }

    private void handleParseStatus(Result result) {
        DataParser.parseResultStatus(CloudFolderListActivity.this, result);
    }

    private class FilesLoaderCallback implements LoaderManager.LoaderCallbacks<Result> {
        /**
         * Form body for copy and move; null for the listing.
         */
        private MultipartEntity entity;
        private CloudDiskFile1 file;

        public FilesLoaderCallback(MultipartEntity entity) {
            this.entity = entity;
        }

        public FilesLoaderCallback(MultipartEntity entity, CloudDiskFile1 file) {
            this.entity = entity;
            this.file = file;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // Each loader gets the bundle's apiUrl and this callback's form body, plus a
            // CompleteListener for the parsing step.
            DataLoader dataLoader = new DataLoader(CloudFolderListActivity.this, args, entity);
            dataLoader.setOnCompleteListener(new CompleteListener());
            return dataLoader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            handleResult(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }

        public void handleResult(Loader<Result> loader, Result result) {
            int id = loader.getId();
            // The overlay is hidden and the loader destroyed before dispatching, so the next
            // request with the same id builds a fresh loader.
            loadingView.setVisibility(View.GONE);
            getSupportLoaderManager().destroyLoader(id);
            dispatchResult(id, result, file);
        }
    }

    private void parseFileList(Result result) {
        String raw = result.getRawData();
        // An empty response leaves the Result as the loader produced it.
        if (StringUtils2.isEmpty(raw)) {
            return;
        }
        try {
            JSONObject dataObject = new JSONObject(raw);
            int resultStatus = dataObject.optInt("result");
            // Any result value other than 1 is a failure. An empty list, status 0 and the server's
            // errorMsg are stored instead.
            if (resultStatus == 1) {
                //获取文件列表
                JSONArray docsArray = dataObject.optJSONArray("files");
                List<CloudDiskFile1> fileList = (List<CloudDiskFile1>) JsonParser.getInstance().fromJson(docsArray.toString(),
                        new TypeToken<List<CloudDiskFile1>>() {
                        }.getType());
                //设置parentPath
                for (CloudDiskFile1 item : fileList) {
                    // Rows get the screen's path as their parent path, empty at the top. The clash
                    // checks and destination building read it.
                    if (parentPath == null) {
                        item.setParentPath("");
                    } else {
                        item.setParentPath(parentPath);
                    }
                }
                //首页加个文件夹根目录
                if (parentPath == null) {
                    // Only the top level gets the root row, placed first so it heads the list.
                    CloudDiskFile1 allFolder = createRootFolder();
                    fileList.add(0, allFolder);
                }
                // handleListResult reads this status and list.
                result.setStatus(1);
                result.setData(fileList);
            } else {
                List<CloudDiskFile1> fileList = new ArrayList<>();
                String resultMsg = dataObject.optString("errorMsg");
                result.setStatus(0);
                result.setMessage(resultMsg);
                result.setData(fileList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建根目录文件夹元素
     */
    private CloudDiskFile1 createRootFolder() {
        // The root row has an empty parent path like top-level rows, so the clash checks treat it
        // as part of the top folder.
        CloudDiskFile1 folder = new CloudDiskFile1();
        folder.setName(ROOT_FOLDER_LABEL);
        folder.setParentPath("");
        folder.setIsempty(true);
        return folder;
    }
}
