/*
 * Runs the teacher's course management screen: a course-info header, a list of team teachers and
 * assistants with swipe menus, and a footer of publish, clone and delete actions. The course and
 * its authority come from the launching intent, and a null authority gets every header entry and
 * the swipe menus. Each server call takes one path: destroy the loader id, then init it with a
 * bundle holding "apiUrl" and a new CourseLoaderCallbacks. CourseCompleteListener then parses the
 * raw JSON into the Result for that id, and dispatchResult passes it to a handler that updates
 * items, course, transMode or the footer.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.aphone.AphoneLauncher;
import com.elnoren.fanya.aphone.ui.course.CourseInfoView;
import com.elnoren.fanya.aphone.ui.course.CourseManageFooter;
import com.elnoren.fanya.aphone.ui.course.TeacherCourseDataActivity;
import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.CourseCloneJson;
import com.elnoren.mobile.fanya.CourseManageItem;
import com.elnoren.mobile.fanya.CourseTeacher;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.ui.PersonInfoLauncher;
import com.elnoren.mobile.common.PrefsUtil;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.widget.PopupMenuDialog;
import com.gartetor.common.JsonParser;
import com.gartetor.loader.DataLoader;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.ScreenUtil;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老师进入课程的管理页面
 */
public class TeacherCourseMangeActivity extends BaseActivity2 {
    /**
     * Loader ids pick both the parser in CourseCompleteListener and the handler in dispatchResult,
     * so each must stay distinct and appear in both switches.
     */
    private static final int LOADER_TEACHERS = 35216;
    private static final int LOADER_DELETE_COURSE = 35217;
    private static final int LOADER_DELETE_TEACHER = 35218;
    private static final int LOADER_HIDE_COURSE = 35219;
    private static final int LOADER_COURSE_DETAIL = 35220;
    private static final int LOADER_PUBLISH_MODE = 35221;

    /**
     * Request codes that onActivityResult compares to decide whether to take back an edited course
     * or reload the team list.
     */
    private static final int REQUEST_EDIT_COURSE = 34960;
    private static final int REQUEST_EDIT_INTRO = 34961;
    private static final int REQUEST_ADD_MEMBER = 34962;

    private TextView titleView;
    private Button leftButton;
    private SwipeMenuRecyclerView recyclerView;
    private View loadingView;
    private Course course;
    private CourseManageAdapter adapter;
    private UserInfo userInfo;
    /**
     * Stays null until parseCloneInfo finds clonecourse == 1 in the team list response;
     * forwardCourse and cloneCourse pass it on as it stands.
     */
    private CourseCloneJson cloneJson;
    private CourseInfoView courseInfoView;
    private CourseManageFooter courseToolView;
    /**
     * May be null; each check below treats null as full permission, while a non-null value gates
     * the edit entry, the swipe menus and the header entries.
     */
    private CourseAuthority authority;

    /**
     * The same list instance is handed to the adapter, so it is changed in place (clear and
     * addAll) and never reassigned; a new list would leave the adapter showing the old rows.
     */
    private List<CourseManageItem> items = new ArrayList<>();
    /**
     * -1 means no mode is known yet; because the menu only asks for modes 1 and 2, the first
     * choice always reaches the server.
     */
    private int transMode = -1;

    /**
     * The "course" extra is required, because the loads started here and almost every handler read
     * course.id; the team list and course detail load in parallel and both show the shared loading
     * view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_course_mange);
        course = (Course) getIntent().getParcelableExtra("course");
        authority = getIntent().getParcelableExtra("authority");
        userInfo = LoginManager.getInstance(this).getCurrentUser();
        initViews();
        loadTeachers();
        loadCourseDetail();
    }

    /**
     * With an authority, the examine and statistics entries show only when their flags equal 1.
     * The common entries always show, and bindEntries runs after every show/hide call, so it sees
     * the final visibility.
     */
    private void initCourseInfoView() {
        courseInfoView = new CourseInfoView(this);
        courseInfoView.setCourse(course);
        courseInfoView.bindCover();
        courseInfoView.bindTitle();
        if (authority != null) {
            if (authority.getExamine() == 1) {
                courseInfoView.showExamineEntry();
            } else {
                courseInfoView.hideExamineEntry();
            }
            courseInfoView.showCommonEntries();
            if (authority.getStatistics() == 1) {
                courseInfoView.showStatisticsEntry();
            } else {
                courseInfoView.hideStatisticsEntry();
            }
            courseInfoView.bindEntries();
            courseInfoView.applyAuthority(authority);
        } else {
            courseInfoView.showExamineEntry();
            courseInfoView.showCommonEntries();
            courseInfoView.showStatisticsEntry();
            courseInfoView.bindEntries();
            courseInfoView.applyAuthority(authority);
        }
    }

    /**
     * The header and footer views must be built before they are added to the recycler view, so
     * initCourseInfoView and initToolView run first.
     */
    private void initViews() {
        titleView = findViewById(R.id.tvTitle);
        titleView.setText(getResources().getString(R.string.course_manage));
        leftButton = findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(backClickListener);
        loadingView = findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);
        initCourseInfoView();
        initToolView();
        recyclerView = findViewById(R.id.rv_course_manage);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setSwipeItemClickListener(swipeItemClickListener);
        recyclerView.setSwipeMenuItemClickListener(swipeMenuClickListener);
        // Header and footer are attached through the swipe recycler view rather than the adapter,
        // so adapter positions cover only the items list.
        recyclerView.addHeaderView(courseInfoView);
        recyclerView.addFooterView(courseToolView);
        courseInfoView.setOnClickListener(infoListener);
        adapter = new CourseManageAdapter(items, TeacherCourseMangeActivity.this);
        adapter.setListener(adapterListener);
        adapter.setCourse(course);
        adapter.setAuthority(authority);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Authority, user and course are set before updateViews and updateState, so both calls see the
     * final values.
     */
    private void initToolView() {
        courseToolView = new CourseManageFooter(this);
        courseToolView.setOnClickListener(toolListener);
        courseToolView.setCourseAuthority(authority);
        courseToolView.setUser(userInfo);
        courseToolView.setCourse(course);
        courseToolView.updateViews();
        courseToolView.updateState();
    }

    /**
     * Footer actions; delete goes on only when course.role equals 1, and any other role silently
     * ignores the tap.
     */
    private CourseManageFooter.CourseFooterListener toolListener = new CourseManageFooter.CourseFooterListener() {
        @Override
        public void onPublish() {
            showPublishMenu();
        }

        @Override
        public void onClone() {
            showCloneMenu();
        }

        @Override
        public void onDelete() {
            if (course.role == 1) {
                confirmDeleteCourse();
            }
        }

        @Override
        public void onLogoSwitchChanged(CompoundButton buttonView, boolean isChecked) {
            // The preference key is per user and per course; for example puid 123 and course id
            // "456" give "show_course_logo_123_456".
            String key = "show_course_logo_" + userInfo.getPuid() + "_" + course.id;
            PrefsUtil.put(TeacherCourseMangeActivity.this, key, isChecked);
        }
    };

    /**
     * The publish menu shares popupListener with the clone menu; the listener tells them apart
     * only by comparing the chosen text with string resources.
     */
    private void showPublishMenu() {
        PopupMenuDialog popupMenuDialog = new PopupMenuDialog();
        List<String> strings = new ArrayList<>();
        strings.addAll(Arrays.asList(getResources().getStringArray(R.array.course_publish_task_menu)));
        popupMenuDialog.setData(this, strings);
        popupMenuDialog.setPopupMenuListener(popupListener);
        popupMenuDialog.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private CourseInfoView.CourseInfoListener infoListener = new CourseInfoView.CourseInfoListener() {
        @Override
        public void onOpenCourseData() {
            openCourseData();
        }

        @Override
        public void onShowPublished() {
            showPublished();
        }

        @Override
        public void onEditCourse() {
            // A courseset flag of 0 blocks editing, and both a null authority and any other value
            // allow it; the same rule repeats for the item type 17920 row.
            if (authority != null && authority.getCourseset() == 0) {
                ToastUtils2.showText(TeacherCourseMangeActivity.this, getString(R.string.no_permission));
            } else {
                editCourse();
            }
        }

        @Override
        public void onShowStatistics() {
            showStatistics();
        }

        @Override
        public void onEditIntroduce() {
            editIntroduce();
        }
    };

    /**
     * The statistics page URL takes the course id and the first class id. With no classes an empty
     * string is formatted in instead.
     */
    private void showStatistics() {
        AphoneLauncher launcher = AphoneLauncher.getInstance();
        String title = getResources().getString(R.string.course_statistics);
        String clazzId = "";
        if (course.clazzList != null && !course.clazzList.isEmpty()) {
            clazzId = course.clazzList.get(0).id;
        }
        launcher.openWebPage(
                this,
                title,
                2,
                String.format(FanyaUrls.getStatisticsUrlFormat(), course.id, clazzId), course);
    }

    /**
     * Opens the published-items page for this course through the shared web launcher, using the
     * course id as the only URL argument.
     */
    private void showPublished() {
        AphoneLauncher.getInstance().openWebPage(this, "已发放", 1, String.format(FanyaUrls.getPublishedUrlFormat(), course.id));
    }

    private void openCourseData() {
        Intent intent = new Intent(this, TeacherCourseDataActivity.class);
        intent.putExtra("courseId", course.id);
        intent.putExtra("courseName", course.name);
        startActivity(intent);
    }

    /**
     * The swipe menu order comes from swipeMenuCreator: position 0 is the settings button, and any
     * other position is treated as delete.
     */
    private SwipeMenuItemClickListener swipeMenuClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge swipeMenuBridge) {
            // Quick repeat taps are dropped so one swipe cannot open two screens or two dialogs.
            if (CommonUtils.isFastClick()) {
                return;
            }
            int menuPosition = swipeMenuBridge.getPosition();
            final CourseManageItem item = adapter.getItem(swipeMenuBridge.getAdapterPosition());
            if (menuPosition == 0) {
                openTeacherSettings(item);
                swipeMenuBridge.closeMenu();
            } else {
                confirmDeleteTeacher(item);
                swipeMenuBridge.closeMenu();
            }
        }
    };

    /**
     * Role 1 picks the teacher wording for the message, and any other role picks the assistant
     * wording. Deletion starts only from the positive button.
     */
    private void confirmDeleteTeacher(final CourseManageItem item) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        int msgId;
        if (item.getCourseTeacher().getRole() == 1) {
            msgId = R.string.delete_course_teacehr;
        } else {
            msgId = R.string.delete_course_assistant;
        }
        dialog.setMessage(getResources().getString(msgId));
        dialog.setPositiveButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteTeacher(item);
            }
        });
        dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Bridges adapter row events back into this activity's methods of the same names.
     */
    private CourseManageAdapter.ManageListener adapterListener = new CourseManageAdapter.ManageListener() {
        @Override
        public void setCourseHidden(boolean hidden) {
            TeacherCourseMangeActivity.this.setCourseHidden(hidden);
        }

        @Override
        public void addMember(CourseManageItem item) {
            TeacherCourseMangeActivity.this.addMember(item);
        }
    };

    /**
     * @param hidden true "开启"  false "关闭"
     */
    private void setCourseHidden(boolean hidden) {
        try {
            // The request sends isHiddenVal as the text of !hidden, so hidden true posts "false".
            // The hidden flag rides in the callbacks object and reaches onBulletFormatResult.
            getLoaderManager().destroyLoader(LOADER_HIDE_COURSE);
            Bundle bundle = new Bundle();
            bundle.putString("apiUrl", ApiUrls.getCourseHiddenSettingUrl());
            MultipartEntity entityMultipart = new MultipartEntity();
            entityMultipart.addPart("courseId", new StringBody(course.id, Charset.forName("UTF-8")));
            entityMultipart.addPart("isHiddenVal", new StringBody("" + !hidden, Charset.forName("UTF-8")));
            getLoaderManager().initLoader(LOADER_HIDE_COURSE, bundle, new CourseLoaderCallbacks(entityMultipart, hidden));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void openTeacherSettings(final CourseManageItem item) {
        final CourseTeacher teacher = item.getCourseTeacher();
        // Mirror courses (isMirror == 1) edit a teacher's rights in a web page built from the
        // course and person ids; other courses use the native settings activity.
        if (course.isMirror == 1) {
            String url = FanyaUrls.getTeacherAuthorityUrl(course.id, teacher.getPersonId());
            WebViewerParams params = new WebViewerParams();
            params.setUrl(url);
            params.setUseClientTool(1);
            params.setToolbarType(2);
            Intent intent = new Intent(this, WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, CourseAuthoritySettingActivity.class);
            intent.putExtra("course", (Parcelable) course);
            intent.putExtra("teacher", teacher);
            startActivity(intent);
        }
    }

    private void deleteTeacher(final CourseManageItem item) {
        CourseTeacher teacher = item.getCourseTeacher();
        // A loader with the same id is destroyed first, because initLoader would otherwise reuse
        // an existing loader and its old bundle instead of sending a new request.
        getLoaderManager().destroyLoader(LOADER_DELETE_TEACHER);
        Bundle bundle = new Bundle();
        String url = ApiUrls.getDeleteTeacherUrl(course.id, teacher.getId());
        bundle.putString("apiUrl", url);
        getLoaderManager().initLoader(LOADER_DELETE_TEACHER,
                bundle, new CourseLoaderCallbacks(null));
    }

    /**
     * Only teacher rows get swipe buttons. When an authority is present, its courseset flag must
     * equal 1, and a null authority gets both buttons. Settings is added before delete, matching
     * the position check in swipeMenuClickListener.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            if (viewType == CourseManageAdapter.ItemType.ITEM_TYPE_COURSE_TEACHER.ordinal()) {
                if (authority != null && authority.getCourseset() != 1) {
                    return;
                }
                SwipeMenuItem settingItem = createSwipeButton(
                        getString(R.string.common_setting),
                        getResources().getColor(R.color.common_stick));
                rightMenu.addMenuItem(settingItem);
                SwipeMenuItem deleteItem = createSwipeButton(
                        getString(R.string.delete_resource),
                        getResources().getColor(R.color.common_delete));
                rightMenu.addMenuItem(deleteItem);
            }
        }
    };

    private void deleteCourse() {
        getLoaderManager().destroyLoader(LOADER_DELETE_COURSE);
        Bundle bundle = new Bundle();
        // The delete URL takes the course id plus an empty string and two zeros as its other
        // arguments.
        String url = ApiUrls.getDeleteCourseUrl(course.id, "", 0, 0);
        bundle.putString("apiUrl", url);
        getLoaderManager().initLoader(LOADER_DELETE_COURSE,
                bundle, new CourseLoaderCallbacks(null));
    }

    private void editCourse() {
        Intent intent = new Intent(this, CreateCourseActivity.class);
        // Mode 30722 is passed to CreateCourseActivity with the course; the edited course comes
        // back under REQUEST_EDIT_COURSE.
        intent.putExtra("mode", 30722);
        intent.putExtra("course", (Parcelable) course);
        startActivityForResult(intent, REQUEST_EDIT_COURSE);
    }

    /**
     * The authority goes along so the intro editor gets the same permissions, and the result comes
     * back under REQUEST_EDIT_INTRO.
     */
    private void editIntroduce() {
        Intent intent = new Intent(this, EditCourseIntroduceActivity.class);
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("courseAuthority", authority);
        startActivityForResult(intent, REQUEST_EDIT_INTRO);
    }

    /**
     * Opens the profile by the teacher's user id, not the person id used for the authority page.
     */
    private void openUserProfile(CourseManageItem item) {
        PersonInfoLauncher.openUserInfo(this, item.getCourseTeacher().getUserId());
    }

    /**
     * 添加团队成员或教学助理
     */
    private void addMember(CourseManageItem item) {
        Bundle args = new Bundle();
        args.putString("courseId", course.id);
        args.putString("classId", "");
        // Header type 17922 maps to memberType 1 and 17923 to memberType 2. Any other type adds no
        // memberType to the bundle.
        if (item.getType() == 17922) {
            args.putInt("memberType", 1);
        } else if (item.getType() == 17923) {
            args.putInt("memberType", 2);
        }
        args.putBoolean("needVerification", false);
        args.putString("title", getResources().getString(R.string.pcenter_notes_group_new_member));
        Intent intent = new Intent(this, AddStudentActivity.class);
        intent.putExtra("args", args);
        startActivityForResult(intent, REQUEST_ADD_MEMBER);
    }

    private SwipeMenuItem createSwipeButton(String title, int color) {
        textPaint.setTextSize(ScreenUtil.sp2px(this, 16));
        // Button width is the title's pixel width at 16sp plus 24dp of padding. For example, a
        // title measuring 64 px on a density-3 screen gives 64 + 72 = 136 px.
        int width = ((int) textPaint.measureText(title)) + ScreenUtil.dpToPx(this, 24);
        SwipeMenuItem item = new SwipeMenuItem(this)
                .setBackgroundColor(color)
                .setText(title).setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(-1);
        return item;
    }

    /**
     * Declared below its first use but set at construction, so it exists before any swipe menu is
     * built; every button reuses it.
     */
    private Paint textPaint = new Paint();

    private SwipeItemClickListener swipeItemClickListener = new SwipeItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            if (CommonUtils.isFastClick()) {
                return;
            }
            // Rows are taken straight from items by the given position. Types with no branch here,
            // such as the 17922 and 17923 headers and 17926, do nothing on tap.
            CourseManageItem item = items.get(position);
            if (item.getType() == 17920) {
                if (authority != null && authority.getCourseset() == 0) {
                    ToastUtils2.showText(TeacherCourseMangeActivity.this, getString(R.string.no_permission));
                } else {
                    editCourse();
                }
            } else if (item.getType() == 17921) {
                editIntroduce();
            } else if (item.getType() == 17925) {
                openUserProfile(item);
            } else if (item.getType() == 17924) {
                // As in the footer, the delete row asks for confirmation only when course.role is
                // 1.
                if (course.role == 1) {
                    confirmDeleteCourse();
                }
            } else if (item.getType() == 17927) {
                showCloneMenu();
            }
        }
    };


    /**
     * Labels are matched against the current string resources, so each menu array must hold the
     * exact same texts. Publish-to-student maps to mode 1 and the QR-code entry to mode 2.
     */
    private PopupMenuDialog.PopupMenuListener popupListener = new PopupMenuDialog.PopupMenuListener() {
        @Override
        public void onItemSelected(String item) {
            if (StringUtils2.isEqual(item, getString(R.string.course_clone_self))) {
                cloneCourse();
            } else if (StringUtils2.isEqual(item, getString(R.string.course_clone_other))) {
                forwardCourse();
            } else if (StringUtils2.isEqual(item, getString(R.string.course_task_publish_to_student))) {
                loadPublishMode(1);
            } else if (StringUtils2.isEqual(item, getString(R.string.course_task_publish_qr_code))) {
                loadPublishMode(2);
            }
        }
    };

    private void loadPublishMode(int mode) {
        // Choosing the mode already in effect sends no request; transMode changes only after a
        // successful response.
        if (mode == transMode) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        getLoaderManager().destroyLoader(LOADER_PUBLISH_MODE);
        Bundle bundle = new Bundle();
        String url = FanyaUrls.getSetTransModeUrl(course.id, mode);
        bundle.putString("apiUrl", url);
        getLoaderManager().initLoader(LOADER_PUBLISH_MODE, bundle,
                new CourseLoaderCallbacks(mode));
    }

    /**
     * Built the same way as the publish menu, but from the clone menu array; the choice is handled
     * by the shared popupListener.
     */
    private void showCloneMenu() {
        PopupMenuDialog popupMenuDialog = new PopupMenuDialog();
        List<String> strings = new ArrayList<>();
        strings.addAll(Arrays.asList(getResources().getStringArray(R.array.course_clone_menu)));
        popupMenuDialog.setData(this, strings);
        popupMenuDialog.setPopupMenuListener(popupListener);
        popupMenuDialog.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * The course is deleted only from the positive button; cancel just closes the dialog.
     */
    private void confirmDeleteCourse() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(getResources().getString(R.string.delete_course));
        dialog.setPositiveButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteCourse();
            }
        });
        dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Forwards the course with whatever clone data parseCloneInfo stored, which may still be null.
     */
    private void forwardCourse() {
        ForwardHelper.forwardCourse(this, course, cloneJson, 0);
    }

    /**
     * The course and clone data go in the extras bundle rather than an "args" extra, with mode
     * 30723, and no result is awaited.
     */
    private void cloneCourse() {
        Intent intent = new Intent(this, CreateCourseActivity.class);
        Bundle args = new Bundle();
        args.putInt("mode", 30723);
        args.putParcelable("course", course);
        args.putParcelable("cloneData", cloneJson);
        intent.putExtras(args);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The current course, including edits made on this screen, is returned even on back,
        // although the result code is RESULT_CANCELED.
        Intent intent = new Intent();
        intent.putExtra("course", (Parcelable) course);
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Course and intro edits both replace the course with the returned one and rebind the
        // header. A missing intent or a non-OK code keeps the current course.
        if (requestCode == REQUEST_EDIT_COURSE) {
            if (resultCode == RESULT_OK && data != null) {
                course = data.getParcelableExtra("course");
                refreshCourseViews();
            }
        } else if (requestCode == REQUEST_EDIT_INTRO) {
            if (resultCode == RESULT_OK && data != null) {
                course = data.getParcelableExtra("course");
                refreshCourseViews();
            }
        } else if (requestCode == REQUEST_ADD_MEMBER) {
            // Once a member is added, the whole team list is loaded again rather than the new row
            // being inserted locally.
            if (resultCode == RESULT_OK) {
                loadTeachers();
            }
        }
    }

    /**
     * Rebinds only the header view from the current course; the adapter and footer keep their
     * earlier course reference.
     */
    private void refreshCourseViews() {
        courseInfoView.setCourse(course);
        courseInfoView.bindTitle();
        courseInfoView.bindCover();
        courseInfoView.bindEntries();
    }

    /**
     * Marks the first type 17921 row as not empty and stops there; it then gives the adapter the
     * current course and redraws every row.
     */
    private void updateEmptyState() {
        for (CourseManageItem item : items) {
            if (item.getType() == 17921) {
                item.setEmpty(false);
                break;
            }
        }
        adapter.setCourse(course);
        adapter.notifyDataSetChanged();
    }

    /**
     * The course detail response is parsed by parsePublishMode, so this load only yields the
     * current transfer mode for the footer.
     */
    private void loadCourseDetail() {
        loadingView.setVisibility(View.VISIBLE);
        getLoaderManager().destroyLoader(LOADER_COURSE_DETAIL);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", FanyaUrls.getCourseDetailUrl(course.id));
        getLoaderManager().initLoader(LOADER_COURSE_DETAIL, bundle,
                new CourseLoaderCallbacks());
    }

    /**
     * Also called after a member is added or a teacher is deleted, so the list always reflects the
     * server and not a local edit.
     */
    private void loadTeachers() {
        loadingView.setVisibility(View.VISIBLE);
        getLoaderManager().destroyLoader(LOADER_TEACHERS);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", FanyaUrls.getCourseTeamUrl(course.id));
        getLoaderManager().initLoader(LOADER_TEACHERS, bundle,
                new CourseLoaderCallbacks(null));
    }

    /**
     * Maps each loader id to a parser that turns the raw JSON into status, message and data on the
     * same Result. The handler chosen in dispatchResult then reads those fields; an unknown id
     * leaves the Result as it is.
     */
    private class CourseCompleteListener implements DataLoader.OnCompleteListener {
        @Override
        public void onCompleteInBackground(int loaderId, Result result) {
            switch (loaderId) {
                case LOADER_TEACHERS:
                    parseTeacherList(result);
                    break;
                case LOADER_DELETE_COURSE:
                    parseGenericStatus(result);
                    break;
                case LOADER_DELETE_TEACHER:
                    parseStatusMessage(result);
                    break;
                case LOADER_HIDE_COURSE:
                    parseChapterSetting(result);
                    break;
                case LOADER_COURSE_DETAIL:
                    parsePublishMode(result);
                    break;
                case LOADER_PUBLISH_MODE:
                    DataParser.parseResultStatus(TeacherCourseMangeActivity.this, result);
                    break;
            }
        }
    }

    /**
     * A new instance is made for every request, so its fields hold only that request's values: a
     * multipart body or null, a publish mode, and a hidden flag. The no-argument and int
     * constructors leave entity null.
     */
    private class CourseLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        private MultipartEntity entity;
        private int mode;
        private boolean hidden;

        public CourseLoaderCallbacks() {

        }

        public CourseLoaderCallbacks(MultipartEntity entity) {
            this.entity = entity;
        }

        public CourseLoaderCallbacks(MultipartEntity entity, boolean hidden) {
            this.hidden = hidden;
            this.entity = entity;
        }

        public CourseLoaderCallbacks(int mode) {
            this.mode = mode;
        }

        @Override
        public Loader onCreateLoader(int id, Bundle bundle) {
            // Each loader gets the bundle with "apiUrl" plus this request's body, if any, and its
            // own completion listener for parsing.
            DataLoader dataLoader = new DataLoader(TeacherCourseMangeActivity.this, bundle, entity);
            dataLoader.setOnCompleteListener(new CourseCompleteListener());
            return dataLoader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object o) {
            dispatchResult(loader, (Result) o);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

        /**
         * Any finished request hides the shared loading view, even if another request is still
         * running.
         */
        public void dispatchResult(Loader<Result> loader, Result result) {
            loadingView.setVisibility(View.GONE);
            // The finished loader is destroyed so the next request with the same id starts fresh
            // and this result is not handed back again.
            getLoaderManager().destroyLoader(loader.getId());
            switch (loader.getId()) {
                case LOADER_TEACHERS:
                    onTeachersLoaded(result);
                    break;
                case LOADER_DELETE_COURSE:
                    onDeleteCourseResult(result);
                    break;
                case LOADER_DELETE_TEACHER:
                    onDeleteTeacherResult(result);
                    break;
                case LOADER_HIDE_COURSE:
                    onBulletFormatResult(result, hidden);
                    break;
                case LOADER_COURSE_DETAIL:
                    onTransModeResult(result);
                    break;
                case LOADER_PUBLISH_MODE:
                    onPublishModeResult(result, mode);
                    break;
            }
        }
    }


    /**
     * 发放方式设置结果
     */
    private void onPublishModeResult(Result result, int mode) {
        // On status 1 the mode is stored and the footer label updated. On failure the server
        // message is shown and transMode keeps its previous value.
        if (result.getStatus() == 1) {
            transMode = mode;
            courseToolView.setTvPublish(transMode);
        } else {
            ToastUtils2.showText(this, result.getMessage());
        }
    }

    /**
     * 课程详情中的传送方式
     */
    private void onTransModeResult(Result result) {
        // parsePublishMode sets data only when the response's result is 1. For example, data
        // {"activityTranMode":2} makes transMode 2, and a later QR-code choice then sends nothing.
        if (result.getData() != null) {
            transMode = (int) result.getData();
            onPublishModeResult(result, transMode);
        }
    }

    /**
     * 章节设置
     */
    private void onBulletFormatResult(Result result, boolean visiable) {
        // Status 0 shows the message. Any other status sets bulletformat to "Number" when the flag
        // is true and "Dot" when false, then redraws the list with the course.
        if (result.getStatus() == 0) {
            ToastUtils2.showText(this, result.getMessage());
        } else {
            if (visiable) {
                course.bulletformat = "Number";
            } else {
                course.bulletformat = "Dot";
            }
            adapter.setCourse(course);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Success reloads the team list, and the server message is shown whether the delete worked or
     * not.
     */
    private void onDeleteTeacherResult(Result result) {
        if (result.getStatus() == 1) {
            loadTeachers();
            ToastUtils2.showText(this, result.getMessage());
        } else {
            ToastUtils2.showText(this, result.getMessage());
        }
    }

    /**
     * 删除课程
     */
    private void onDeleteCourseResult(Result result) {
        // On success the shared resource list is refreshed and RESULT_OK is set before finishing,
        // unlike the back path, which returns the course with RESULT_CANCELED.
        if (result.getStatus() == 1) {
            ResourceManager.getInstance().refresh(this);
            ToastUtils2.showText(this, getResources().getString(R.string.show_delete_course_in_end));
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtils2.showText(this, "删除课程出错了");
        }
    }

    /**
     * Only status 1 changes anything. A failed load leaves the old rows and the footer actions as
     * they were, and shows no message.
     */
    private void onTeachersLoaded(Result result) {
        if (result.getStatus() == 1) {
            @SuppressWarnings("unchecked")
            List<CourseManageItem> items = (List<CourseManageItem>) result.getData();
            // The local list shadows the field; the field is refilled in place because the adapter
            // holds that same instance.
            this.items.clear();
            this.items.addAll(items);
            adapter.notifyDataSetChanged();
            courseToolView.showActions();
            // Clone data is read from the same raw team list response, not from the course detail.
            parseCloneInfo(result);
        }
    }

    /**
     * Any parse failure is printed and swallowed, leaving cloneJson and the clone button as they
     * were.
     */
    private void parseCloneInfo(Result result) {
        try {
            JSONObject object = new JSONObject(result.getRawData());
            int clonecourse = object.optInt("clonecourse");
            // clonecourse == 1 stores the parsed clone data and shows the clone button. Any other
            // value, or a missing key (optInt gives 0), hides it.
            if (clonecourse == 1) {
                String cloneJsonText = object.optString("cloneJson");
                cloneJson = JsonParser.getInstance().fromJson(cloneJsonText, CourseCloneJson.class);
                courseToolView.showCloneButton();
            } else {
                courseToolView.hideCloneButton();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty body leaves the Result unchanged. Otherwise "result" == 1 gives status 1, the "msg"
     * text and the transfer mode as data; anything else gives status 0 with "errorMsg".
     */
    private void parsePublishMode(Result result) {
        String json = result.getRawData();
        if (StringUtils2.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.optInt("result");
            String msg = jsonObject.optString("msg");
            JSONObject dataObj = jsonObject.optJSONObject("data");
            // A missing "data" object gives mode 0 instead of failing.
            int transMode = dataObj == null ? 0 : dataObj.optInt("activityTranMode");
            if (status == 1) {
                result.setStatus(1);
                result.setMessage(msg);
                result.setData(transMode);
            } else {
                String errorMsg = jsonObject.optString("errorMsg");
                result.setStatus(0);
                result.setMessage(errorMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The hide-course response reports success in a boolean "succ". On failure an empty "msg" is
     * replaced by a fixed Chinese fallback, so the toast is never blank.
     */
    private void parseChapterSetting(Result result) {
        String json = result.getRawData();
        if (StringUtils2.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            boolean status = jsonObject.optBoolean("succ");
            if (status) {
                result.setStatus(1);
            } else {
                String msg = jsonObject.optString("msg");
                result.setStatus(0);
                if (StringUtils2.isEmpty(msg)) {
                    msg = "设置章节序号状态失败";
                }
                result.setMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The teacher delete response uses a boolean "status". Success takes its text from "msg" and
     * failure from "errorMsg".
     */
    private void parseStatusMessage(Result result) {
        String json = result.getRawData();
        if (StringUtils2.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            boolean status = jsonObject.optBoolean("status");
            if (status) {
                result.setStatus(1);
                String msg = jsonObject.optString("msg");
                result.setMessage(msg);
            } else {
                String msg = jsonObject.optString("errorMsg");
                result.setMessage(msg);
                result.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty body is left untouched; otherwise the shared DataParser fills in the status.
     */
    private void parseGenericStatus(Result result) {
        String json = result.getRawData();
        if (StringUtils2.isEmpty(json)) {
            return;
        }
        DataParser.parseResultStatus(this, result);
    }

    /**
     * Builds rows in a fixed order: a 17922 header, one 17925 row per team teacher, a 17923
     * header, then one 17925 row per assistant. For example, 2 teachers and no assistants give 4
     * rows, with the 17923 header marked empty.
     */
    private void parseTeacherList(Result result) {
        String json = result.getRawData();
        if (StringUtils2.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.optInt("result");
            if (status == 1) {
                result.setStatus(1);
                List<CourseManageItem> list = new ArrayList<>();
                JSONObject dataObject = jsonObject.optJSONObject("data");
                // Each header's empty flag comes from its array length, so the adapter can tell an
                // empty section from a filled one.
                JSONArray teamArray = dataObject.optJSONArray("teamTeacherList");

                // 负责人的title栏
                CourseManageItem centerTitle = new CourseManageItem();
                centerTitle.setType(17922);
                if (teamArray.length() > 0) {
                    centerTitle.setEmpty(false);
                } else {
                    centerTitle.setEmpty(true);
                }
                list.add(centerTitle);

                // Each element goes back to a string and through JsonParser into a CourseTeacher,
                // so the element keys must match CourseTeacher's fields.
                for (int i = 0; i < teamArray.length(); i++) {
                    String teacherJson = teamArray.get(i).toString();
                    CourseTeacher teacher = JsonParser.getInstance().fromJson(teacherJson, CourseTeacher.class);
                    CourseManageItem managerItem = new CourseManageItem();
                    managerItem.setType(17925);
                    managerItem.setCourseTeacher(teacher);
                    list.add(managerItem);
                }

                JSONArray assistantArray = dataObject.optJSONArray("teamAssistantList");

                // teach assistant title
                CourseManageItem centerhelper = new CourseManageItem();
                centerhelper.setType(17923);
                if (assistantArray.length() > 0) {
                    centerhelper.setEmpty(false);
                } else {
                    centerhelper.setEmpty(true);
                }
                list.add(centerhelper);

                for (int i = 0; i < assistantArray.length(); i++) {
                    String assistantJson = assistantArray.get(i).toString();
                    CourseTeacher assistant = JsonParser.getInstance().fromJson(assistantJson, CourseTeacher.class);
                    CourseManageItem assistantItem = new CourseManageItem();
                    assistantItem.setType(17925);
                    assistantItem.setCourseTeacher(assistant);
                    list.add(assistantItem);
                }

                // Data is set only on success; a non-1 result gives status 0 and no list, so
                // onTeachersLoaded skips it.
                result.setData(list);
            } else {
                result.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a type 17927 row whose only content is a CourseTeacher carrying the clone label as
     * its name; tapping such a row opens the clone menu.
     */
    private CourseManageItem createCloneItem() {
        CourseTeacher teacher = new CourseTeacher();
        teacher.setPersonName(getResources().getString(R.string.course_clone));
        CourseManageItem managerItem = new CourseManageItem();
        managerItem.setType(17927);
        managerItem.setCourseTeacher(teacher);
        return managerItem;
    }

    private CourseManageItem createChapterItem() {
        CourseTeacher teacher = new CourseTeacher();
        teacher.setPersonName(getResources().getString(R.string.course_chapter_number));
        CourseManageItem managerItem = new CourseManageItem();
        managerItem.setType(17926);
        managerItem.setCourseTeacher(teacher);
        return managerItem;
    }

    private CourseManageItem createDeleteItem() {
        CourseTeacher teacher = new CourseTeacher();
        teacher.setPersonName(getResources().getString(R.string.course_delete));
        CourseManageItem managerItem = new CourseManageItem();
        managerItem.setType(17924);
        managerItem.setCourseTeacher(teacher);
        return managerItem;
    }

    /**
     * The id check keeps this listener acting only for the title bar's left button, which then
     * takes the same path as the system back key.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btnLeft) {
                onBackPressed();
            }
        }
    };
}
