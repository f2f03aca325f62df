/*
 * Shows a course or class QR code with its invite code, and lets the user copy the code, share the
 * QR code or rename the class. The "from" extra chooses the data source: after class creation the
 * class, QR code and course all come from intent extras, while from a resource the course comes
 * from the resource and the QR data is fetched through a loader. In the fetch path, loadQrCode
 * starts a DataLoader, CompleteListener turns the raw response into a CourseQrCode, and
 * handleLoadResult passes it to onQrCodeLoaded. showQrCode then downloads the image on a worker
 * thread and posts the Glide load back through the handler.
 */
package com.elnoren.mobile.resource.ui;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.fanya.ui.CreateClassActivity;
import com.elnoren.mobile.forward.ForwardUtil;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceOpener;
import com.gartetor.common.JsonParser;
import com.gartetor.loader.DataLoader;
import com.gartetor.loader.Result;
import com.gartetor.util.HttpUtil;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastUtils2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程，班级二维码
 */
public class CourseQrCodeActivity extends BaseActivity {
    /**
     * Loader id; both callback classes compare against it, so only this loader's result is parsed
     * and shown.
     */
    private static final int COURSE_QR_LOADER_ID = 0x7090;
    /**
     * Request code for the rename screen; onActivityResult acts only on this code combined with
     * RESULT_OK.
     */
    private static final int REQUEST_EDIT_CLASS = 0xFF00;

    /**
     * Values of the "from" extra; they decide where the data comes from and what the finish button
     * does.
     */
    public static final int FROM_RESOURCE = 0;// 从资料夹中打开
    public static final int FROM_CREATE_CLASS = 1;// 创建班级之后打开

    private TextView titleView;
    private Button leftButton;
    private Button rightButton;
    private Button finishButton;

    private TextView inviteCodeView;

    private RelativeLayout containerLayout;
    private ImageView qrCodeImage;

    private View loadingView;

    private TextView createTipView;

    private TextView classNameView;
    private TextView editNameView;

    private Handler handler = new Handler();

    private Course course;
    private Resource resource;

    /**
     * Stays null until supplied by the intent or the loader; sharing does nothing while it is
     * null.
     */
    private CourseQrCode qrCode;
    private Clazz clazz;

    /**
     * Stays FROM_RESOURCE when the intent carries no "from" extra.
     */
    private int from = FROM_RESOURCE;

    /**
     * One listener serves every clickable view and dispatches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.btnRight) {
                // 邀请入班
                forwardQrCode();
            } else if (id == R.id.btn_finish){
                // 完成
                if(from == FROM_CREATE_CLASS){
                    // After class creation the screen just closes.
                    finish();
                }else{
                    // When opened from a resource, the finish button opens that resource and then
                    // closes this screen.
                    openResourceAndFinish();
                }
            }else if(id == R.id.tv_invite_code){
                // 复制
                copyInviteCode();
            }else if(id == R.id.tvEditName){
                // 编辑
                editClassName(clazz);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_qr_code);

        Intent intent = getIntent();
        if (intent != null) {
            // Read in both modes because openResourceAndFinish needs it.
            resource = intent.getParcelableExtra("resource");
            from = intent.getIntExtra("from",FROM_RESOURCE);
            if(from == FROM_CREATE_CLASS){
                // In create-class mode all three objects arrive ready-made, so no network fetch
                // for QR data is made.
                clazz = intent.getParcelableExtra("classInfo");
                qrCode = intent.getParcelableExtra("ClassQRCode");
                course = intent.getParcelableExtra("courseInfo");
            }
        }

        if(from != FROM_CREATE_CLASS){
            if (resource != null && !StringUtil.isEmpty(resource.getContent())) {
                // The resource's parsed contents are cast to Course, and only when its raw content
                // is non-empty.
                course = (Course) resource.getContents();
                parseClazzFromResource();
            }
        }

        // Without a course there is nothing to show and no id to build the QR URL from, so the
        // activity closes before any view is set up.
        if (course == null) {
            finish();
            return;
        }

        initViews();
        bindData();
    }

    /**
     * Builds a Clazz only when the JSON content has a non-blank clazzId. For example,
     * {"clazzName":"A","clazzId":"12"} gives a class named A with id 12, while {"clazzName":"A"}
     * leaves clazz null; malformed JSON is only logged.
     */
    private void parseClazzFromResource() {
        String content = resource.getContent();
        if (StringUtil.isBlank(content)) {
            return;
        }

        try {
            JSONObject jsonObj = new JSONObject(content);

            String name = jsonObj.optString("clazzName");
            String id = jsonObj.optString("clazzId");

            if(StringUtil.isBlank(id)){
                return;
            }

            Clazz clazz = new Clazz();
            clazz.name = name;
            clazz.id = id;

            this.clazz = clazz;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadQrCode() {
        // The loading view is hidden again in handleLoadResult once the loader delivers.
        loadingView.setVisibility(View.VISIBLE);
        // initLoader reuses an existing loader with the same id, so destroying it first forces a
        // fresh load with the new bundle.
        getLoaderManager().destroyLoader(COURSE_QR_LOADER_ID);
        Bundle bundle = new Bundle();
        // DataLoader receives the request URL under the "apiUrl" key, built from the course id.
        bundle.putString("apiUrl", ApiUrls.getCourseQrCodeUrl(course.id));
        getLoaderManager().initLoader(COURSE_QR_LOADER_ID, bundle, new QrCodeLoaderCallbacks());
    }

    /** 设置视图相关 */
    private void initViews() {
        // 界面初始化
        titleView = (TextView) this.findViewById(R.id.tvTitle);
        leftButton = (Button) this.findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(clickListener);
        rightButton = (Button) this.findViewById(R.id.btnRight);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.group_shared, 0, 0, 0);
        rightButton.setOnClickListener(clickListener);
        rightButton.setVisibility(View.VISIBLE);
        finishButton = (Button)this.findViewById(R.id.btn_finish);
        finishButton.setOnClickListener(clickListener);

        inviteCodeView = (TextView) this.findViewById(R.id.tv_invite_code);
        inviteCodeView.setOnClickListener(clickListener);
        qrCodeImage = (ImageView) this.findViewById(R.id.ivQRCode);
        loadingView = this.findViewById(R.id.loading);
        createTipView = (TextView)this.findViewById(R.id.tvCreateTip);
        classNameView = (TextView)this.findViewById(R.id.tvClassName);
        editNameView = (TextView)this.findViewById(R.id.tvEditName);

        editNameView.setOnClickListener(clickListener);
        // The class-name row starts hidden; bindData reveals it only in resource mode when a class
        // was parsed.
        classNameView.setVisibility(View.GONE);
        editNameView.setVisibility(View.GONE);

    }

    private void bindData(){
        // Create-class mode shows the passed QR code directly, and the share button appears only
        // when one was passed.
        if(from == FROM_CREATE_CLASS){
            if(clazz != null) {
                titleView.setText(clazz.name);
            }

            if(qrCode != null){
                showQrCode();
                rightButton.setVisibility(View.VISIBLE);
            }else{
                rightButton.setVisibility(View.GONE);
            }

            titleView.setText(clazz.name);
            createTipView.setText(R.string.create_class_success);

        }else{
            // Resource mode titles the screen with the course name and fetches the QR code
            // asynchronously.
            titleView.setText(course.name);
            loadQrCode();

            if(clazz != null){
                editNameView.setText(clazz.name);
                classNameView.setVisibility(View.VISIBLE);
                editNameView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Opens CreateClassActivity under a rename title; the edited class comes back through
     * onActivityResult.
     */
    private void editClassName(Clazz clazz){
        final Intent intent = new Intent(this, CreateClassActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("courseInfo", course);
        bundle.putParcelable("classInfo", clazz);

        bundle.putString("title", getString(R.string.common_rename));
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_EDIT_CLASS);

    }

    private void copyInviteCode(){
        // 复制
        ClipboardManager myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Copies whatever the invite-code view shows, which is empty until showQrCode has run.
        myClipboard.setText(inviteCodeView.getText().toString());
        ToastUtils2.showToast(this, R.string.copy_tip);
    }

    private void openResourceAndFinish(){
        // 完成
        new ResourceOpener(this).openResource(resource);
        finish();
    }

    private void forwardQrCode(){
        // 邀请入班

        if(qrCode == null){
            return;
        }
        // Reached only with a loaded or passed QR code, because of the null check above.
        ForwardUtil.forwardCourseQrCode(this, course, qrCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled edit, missing data or missing "clazz" extra leaves the current class and its
        // displayed name unchanged.
        if(requestCode == REQUEST_EDIT_CLASS && resultCode == RESULT_OK){
            // 编辑班级名称
            if(data != null){
                Clazz clazz = data.getParcelableExtra("clazz");

                if(clazz != null){
                    this.clazz = clazz;

                    editNameView.setText(clazz.name);
                }
            }
        }
    }

    private void onQrCodeLoaded(Result result){
        // A null result or missing data, for example an empty "data" array, hides the share
        // button; any earlier qrCode is kept.
        if(result == null || result.getData() == null){
            rightButton.setVisibility(View.GONE);
        }else{
            qrCode = (CourseQrCode) result.getData();
            showQrCode();
            rightButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Downloads the image bytes on a new thread and posts the Glide call to the handler, which was
     * created on the thread that built the activity. The invite code is set right away without
     * waiting for the download.
     */
    private void showQrCode(){
        new Thread(){
            @Override
            public void run() {
                // This check runs before the download; the posted Glide call checks again, since
                // the activity may finish while bytes are downloading.
                if (isFinishing()) {
                    return;
                }
                try {
                   final byte[] imageBytes = HttpUtil.downloadBytes(qrCode.getCls2dbcurl());

                   handler.post(new Runnable() {
                       @Override
                       public void run() {
                           if (isFinishing()) {
                               return;
                           }
                           // Disk and memory caching are both turned off, so each call shows the
                           // freshly downloaded bytes.
                           RequestOptions requestOptions = RequestOptions
                                   .diskCacheStrategyOf(DiskCacheStrategy.NONE)
                                   .skipMemoryCache(true);

                           Glide.with(CourseQrCodeActivity.this)
                                   .applyDefaultRequestOptions(requestOptions)
                                   .load(imageBytes)
                                   .into(qrCodeImage);
                       }
                   });

                } catch (Exception e) {
                    // A failed download is only logged; the image view keeps its previous content.
                    e.printStackTrace();
                }
            }
        }.start();

        String code = qrCode.getInvitecode();
        inviteCodeView.setText(code);
    }

    /**
     * Fills the Result from the first element of the "data" array. For {"data":[a,b]}, a becomes
     * the CourseQrCode with status 1; a missing or empty array sets status 0 with an error
     * message; empty raw data or malformed JSON leaves the result untouched.
     */
    private void parseQrCodeResult(Result result) {
        if (StringUtil.isEmpty(result.getRawData())) {
            return;
        }

        try {
            JSONObject jsonObj = new JSONObject(result.getRawData());
            JSONArray array = jsonObj.optJSONArray("data");
            if (array != null && array.length() > 0) {
                Object obj = array.get(0);
                CourseQrCode info = JsonParser.getInstance().fromJson(obj.toString(), CourseQrCode.class);
                result.setStatus(1);
                result.setData(info);
            } else {
                result.setStatus(0);
                result.setMessage("获取课程二维码出错");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the DataLoader and routes its delivered result back into the activity.
     */
    private class QrCodeLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        @Override
        public void onLoadFinished(Loader loader, Object data) {
            // The loader is typed as delivering a Result, so the cast matches what onCreateLoader
            // returns.
            handleLoadResult(loader, (Result) data);
        }

        @Override
        public Loader<Result> onCreateLoader(int loaderId, Bundle bundle) {
            // Built from the bundle prepared in loadQrCode, with the completion listener that
            // parses the response.
            DataLoader loader = new DataLoader(CourseQrCodeActivity.this, bundle);
            loader.setOnCompleteListener(new CompleteListener());
            return loader;
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        public void handleLoadResult(Loader<Result> loader, Result result) {
            // Destroying the loader after delivery lets a later loadQrCode reuse the id, and the
            // loading view is hidden before the id check.
            CourseQrCodeActivity.this.getLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);

            if (loader.getId() != COURSE_QR_LOADER_ID) {
                return;
            }

            onQrCodeLoaded(result);
        }
    }

    private class CompleteListener implements DataLoader.OnCompleteListener {
        @Override
        public void onCompleteInBackground(int id, Result result) {
            // Only this loader's raw response is parsed into a CourseQrCode.
            if (id == COURSE_QR_LOADER_ID) {
                parseQrCodeResult(result);
            }
        }
    }
}
