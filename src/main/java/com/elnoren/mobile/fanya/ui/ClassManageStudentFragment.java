/*
 * Shows and manages the students of one class group, in a normal list screen or in a search
 * screen. Arguments pick the mode, and the list is filled page by page from the server through
 * loaders. Row callbacks from the adapter lead to delete or move-out requests, score changes,
 * group changes, or other screens. Each server reply arrives in StudentLoaderCallbacks, which
 * updates the shared students list, the group count, the title and the empty view. The changed
 * flag records any edit so that a back press can report it to the calling activity.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.aphone.AphoneLauncher;
import com.elnoren.fanya.common.api.ApiUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.fanya.ClassManageParser;
import com.elnoren.mobile.fanya.OnFooterClickListener;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.elnoren.mobile.fanya.model.ClassManageStudent;
import com.elnoren.mobile.fanya.model.StudentIntegralEvent;
import com.elnoren.mobile.fanya.view.NumberPickerDialog;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.ListData;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.gartetor.widget.MenuPopup;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * The fragment needs the "class" and "course" arguments, and outside search mode also "classInfo"
 * and "group"; without them the host activity is finished. It registers with EventBus in onCreate
 * and unregisters in onDestroy.
 */
public class ClassManageStudentFragment extends BaseFragment {
    /**
     * Each request type has its own loader id. The methods that start a request destroy the old
     * loader with that id first, because initLoader would otherwise reuse the existing loader and
     * its old arguments instead of sending a new request.
     */
    private static final int LOADER_STUDENTS = 0xff00;
    private static final int LOADER_MORE_STUDENTS = 0xff01;
    private static final int LOADER_DELETE = 0xff02;
    private static final int LOADER_INTEGRAL = 0xff03;
    private static final int LOADER_MOVE_OUT = 0xff04;


    /**
     * Request codes for screens started from here; onActivityResult tells their results apart by
     * these values.
     */
    private static final int REQUEST_ADD_MEMBER = 0xfe00;
    private static final int REQUEST_CHOOSE_GROUP = 0xfe01;
    private static final int REQUEST_SEARCH = 0xfe02;
    private static final int REQUEST_BATCH_EDIT = 0xfe03;

    /**
     * Argument key whose int is stored in mode; FROM_KEY's int is stored in from, and from == 1
     * means search mode.
     */
    public static final String SEARCH_MORE_KEY = "searchMore";
    public static final String FROM_KEY = "from";
    /**
     * Number of students asked for per page in both the list and the search requests.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Holds the mode value that makes the row action a delete rather than a move out.
     */
    static class Constants {
        public final static int DEFAULT_MODE = 1;
    }

    //from 0 默认添加  1 搜索跳转过来
    private int from;
    /**
     * Compared with Constants.DEFAULT_MODE to choose the row action, and also passed to the list
     * and search URL builders.
     */
    private int mode;
    //from搜索
    private String keyword;
    //架构数据
    private Clazz clazz;
    private Course course;
    private ClassManageGroup group;
    private ClassManageInfo classInfo;

    private View titleBar;
    private TextView titleView;
    private View leftButton;
    private Button rightButton;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private View progressBar;

    private List<ClassManageStudent> students = new ArrayList<>();
    private StudentListAdapter adapter;
    //自定义加载更多
    private LoadMoreFooter loadMoreView;
    /**
     * Page number reported by the last successful load; 0 until the first page arrives. The next
     * request asks for pageIndex + 1.
     */
    private int pageIndex;
    /**
     * Created on the fragment's thread, so the delayed checkLoadMore in onStudentsLoaded runs
     * there.
     */
    private Handler handler = new Handler();
    /**
     * Footer clicks passed on by the adapter start another page load through the footer's own
     * loadMore.
     */
    private OnFooterClickListener actionListener = new OnFooterClickListener() {
        @Override
        public void onClick(View view) {
            if (view != null && view instanceof LoadMoreFooter) {
                LoadMoreFooter footer = (LoadMoreFooter) view;
                footer.loadMore();
            }
        }
    };
    /**
     * Runs on the loader's background thread before onLoadFinished, so each result is parsed by
     * loader id before it reaches the main thread: both list ids into a list of
     * ClassManageStudent, and the other ids into a status.
     */
    private DataLoader.OnCompleteListener loadCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            switch (id) {
                case LOADER_STUDENTS:
                case LOADER_MORE_STUDENTS:
                    DataParser.parseList(context, result, ClassManageStudent.class);
                    break;
                case LOADER_DELETE:
                    ClassManageParser.getInstance().parseStatus(result);
                    break;
                case LOADER_INTEGRAL:
                    DataParser.parseResultStatus(context, result);
                    break;
                case LOADER_MOVE_OUT:
                    DataParser.parseResultStatus(context, result);
                    break;
            }
        }
    };
    /**
     * Connects the adapter's row events to this fragment. Most handlers ignore a null student;
     * onAvatarClick does not check for null.
     */
    private StudentListAdapter.StudentListListener adapterListener = new StudentListAdapter.StudentListListener() {
        @Override
        public ClassManageInfo getClassInfo() {
            return classInfo;
        }

        // The three group callbacks do nothing on this screen.
        @Override
        public void onGroupDelete(ClassManageGroup group) {

        }

        @Override
        public void onGroupEdit(ClassManageGroup group) {

        }

        @Override
        public void onGroupClick(ClassManageGroup group) {

        }

        @Override
        public void onStudentClicked(ClassManageStudent student) {
            if (student == null) {
                return;
            }
            openStudentPage(student);
        }

        @Override
        public void onChooseGroup(ClassManageStudent student) {
            if (student == null) {
                return;
            }
            chooseGroup(student);
        }

        // The same row button deletes the student from the class when mode equals DEFAULT_MODE,
        // and in any other mode moves the student out of this group.
        @Override
        public void onActionClick(ClassManageStudent student) {
            if (student == null) {
                return;
            }
            if (mode == Constants.DEFAULT_MODE) {
                confirmDelete(student);
            } else {
                confirmMoveOut(student);
            }
        }

        @Override
        public void onAvatarClick(ClassManageStudent student) {
            openUserInfo(student.getUid());
        }

        @Override
        public void onIntegralClick(ClassManageStudent student) {
            if (student == null) {
                return;
            }
            showIntegralPicker(student);
        }

        // The label must match the action chosen in onActionClick. In the non-default mode an
        // empty label is returned for group id 0, which is the no-group bucket that parseArguments
        // can create.
        @Override
        public String getActionText() {
            if (mode == Constants.DEFAULT_MODE) {
                return getString(R.string.common_delete);
            } else {
                if (group.getGroupId() == 0) {
                    return "";
                }
                return getString(R.string.move_out);
            }
        }
    };

    /**
     * Creates the fragment and stores args; they are read later, in parseArguments, when the view
     * is made.
     */
    public static ClassManageStudentFragment newInstance(Bundle args) {
        ClassManageStudentFragment fragment = new ClassManageStudentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that updateStudentIntegral receives StudentIntegralEvent posts; it is undone
        // in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When the arguments are incomplete the host activity is closed and no view is returned,
        // so none of the later setup runs.
        if (!parseArguments()) {
            getActivity().finish();
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_class_manage_studentlist, null);
        bindViews(view);
        initList();
        bindListeners();
        return view;
    }

    /**
     * Fills the model fields from the arguments and returns false when a required one is missing.
     * Search mode with mode 0 needs a group; any other search mode falls back to a new group with
     * id 0 named as "no group". The normal mode needs both classInfo and group.
     */
    private boolean parseArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return false;
        }
        clazz = args.getParcelable("class");
        course = args.getParcelable("course");
        group = args.getParcelable("group");
        classInfo = args.getParcelable("classInfo");
        mode = args.getInt(SEARCH_MORE_KEY);
        from = args.getInt(FROM_KEY);
        // Class and course ids go into every request URL and form, so both are required in every
        // mode.
        if (clazz == null || course == null) {
            return false;
        }
        if (isSearchMode()) {
            if (mode == 0 && group == null) {
                return false;
            }
            // The fallback group is used only in search mode; its id 0 makes the requests ask for
            // students without a group.
            if (group == null) {
                group = new ClassManageGroup();
                group.setGroupName(getString(R.string.class_manager_no_group));
                group.setGroupId(0);
                group.setType(2);
            }
        } else {
            if (classInfo == null) {
                return false;
            }
            if (group == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Looks up the views and sets up the title bar. Progress and empty views start hidden until a
     * request or an empty result shows them.
     */
    private void bindViews(View view) {
        //titlebar
        titleBar = view.findViewById(R.id.titleBar);
        if (isSearchMode()) {
            titleBar.setVisibility(View.GONE);
        }
        leftButton = view.findViewById(R.id.btnLeft);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        rightButton = (Button) view.findViewById(R.id.btnRight);
        // For group id 0 the right button shows a batch edit text, matching TitleBarClickListener,
        // which opens the batch editor directly for that group. Other groups get an add icon and
        // open the action menu.
        if (group.getGroupId() == 0) {
            rightButton.setText(R.string.common_batch_edit);
            rightButton.setTextColor(Color.parseColor("#0099FF"));
        } else {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_add, 0, 0, 0);
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.rvStudnetlist);
        progressBar = view.findViewById(R.id.pbWait);
        progressBar.setVisibility(View.GONE);
        emptyView = (TextView) view.findViewById(R.id.tvEmptyMessage);
        emptyView.setVisibility(View.GONE);
    }


    /**
     * Set by any successful edit or by an OK result from a child screen; onBackPressed then
     * returns RESULT_OK with "isChanged".
     */
    private boolean changed = false;

    /**
     * Puts the group name in the title with the count appended, for example a count of 5 gives
     * "Name(5人)". A count of 0 shows only the name.
     */
    private void showTitleCount(int count) {
        if (isSearchMode()) {
            //搜索取消显示数量
            return;
        }
        if (count == 0) {
            titleView.setText(group.getGroupName());
        } else {
            titleView.setText(group.getGroupName() + "(" + count + "人)");
        }
    }

    /**
     * The header and footer are added before setAdapter so they are in place on the first layout.
     * Only normal mode loads the first page here; search mode waits for search(keyword).
     */
    private void initList() {
        adapter = new StudentListAdapter(getActivity(), null, students);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // In search mode with mode 1 the rows are not editable.
        if (isSearchMode() && mode == 1) {
            adapter.setEditable(false);
        }
        if (!isSearchMode()) {
            addSearchHeader();
        }
        initLoadMore();
        recyclerView.setAdapter(adapter);
        if (!isSearchMode()) {
            //普通模式下展示人数
            showTitleCount(group.getGroupStudentCount());
            // The right button is made visible only when at least one menu action applies to this
            // class and group.
            List<String> actions = buildActionList();
            if (actions != null && !actions.isEmpty()) {
                rightButton.setVisibility(View.VISIBLE);
            }
            loadStudents(true);
        }
    }

    /**
     * A tap on the search bar header opens the search screen, which may later return OK and cause
     * a reload.
     */
    private void addSearchHeader() {
        View search = LayoutInflater.from(getActivity()).inflate(R.layout.search_bar_normal_parent, null);
        search.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        //搜索
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });
        adapter.addHeaderView(search);
    }


    /**
     * The footer starts disabled; onStudentsLoaded turns it on after the first page. Its load more
     * request follows the screen mode: search requests or list requests.
     */
    private void initLoadMore() {
        loadMoreView = new LoadMoreFooter(getActivity());
        loadMoreView.setOnLoadMoreListener(new LoadMoreFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (isSearchMode()) {
                    searchStudents();
                } else {
                    loadStudents(false);
                }
            }
        });
        loadMoreView.setLoadEnable(false);
        adapter.addFooterView(loadMoreView);
    }


    private void bindListeners() {
        //titlebar
        leftButton.setOnClickListener(new TitleBarClickListener());
        rightButton.setOnClickListener(new TitleBarClickListener());
        adapter.setOnFooterClickListener(actionListener);
        adapter.setStudentListListener(adapterListener);
        // Each scroll state change checks again whether the no more footer should stay enabled.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                checkLoadMore();
            }
        });
    }

    /**
     * Acts only when the footer status is 2. visibleCount is last minus first visible position;
     * for example, positions 0 to 9 give 9. If the data count (20, say) is greater than that, the
     * footer is enabled and set to no more. Otherwise the footer is disabled.
     */
    private void checkLoadMore() {
        if (loadMoreView.getStatus() != 2) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int visibleCount = lastPosition - firstPosition;
        int dataSize = adapter.getDataCount();
        if (dataSize > visibleCount) {
            loadMoreView.setLoadEnable(true);
            loadMoreView.showNoMore();
        } else {
            loadMoreView.setLoadEnable(false);
        }
    }

    /**
     * from comes from FROM_KEY; the value 1 is set by openSearch.
     */
    private boolean isSearchMode() {
        return from == 1;
    }

    /**
     * 搜索
     */
    private void openSearch() {
        Bundle args = new Bundle();
        args.putParcelable("class", clazz);
        args.putParcelable("course", course);
        args.putParcelable("classInfo", classInfo);
        args.putParcelable("group", group);
        args.putInt(SEARCH_MORE_KEY, 0);
        args.putInt(FROM_KEY, 1);
        ClassManageSearchActivity.start(getActivity(), args, REQUEST_SEARCH);
    }

    /**
     * Called from outside with a new keyword; resetting pageIndex makes the request start again at
     * page 1.
     */
    public void search(String keyword) {
        this.keyword = keyword;
        pageIndex = 0;
        searchStudents();
    }

    /**
     * Does nothing while the keyword is empty. The keyword is URL-decoded before the URL is built.
     * Page 1 is requested with the progress bar when pageIndex is below 1; otherwise the page
     * after pageIndex is requested, so after page 3 it asks for page 4.
     */
    private void searchStudents() {
        if (StringUtils2.isEmpty(keyword)) {
            return;
        }
        try {
            String url = null;
            // A decoding failure is caught below, and no request is sent.
            String kw = URLDecoder.decode(keyword, "utf-8");
            getLoaderManager().destroyLoader(LOADER_STUDENTS);
            Bundle args = new Bundle();
            int load = 0;
            if (pageIndex < 1) {
                progressBar.setVisibility(View.VISIBLE);
                load = 1;
            } else {
                load = pageIndex + 1;
            }
            url = ApiUrls.buildSearchStudentsUrl(course.id, clazz.id, kw, group.getGroupId(), load, PAGE_SIZE, mode);
            args.putString("apiUrl", url);
            getLoaderManager().initLoader(LOADER_STUDENTS, args, new StudentLoaderCallbacks());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * load == true always restarts at page 1 and shows the progress bar, which is how the
     * refreshes after edits work. When load is false, page pageIndex + 1 is requested, or page 1
     * before any page has loaded.
     */
    private void loadStudents(boolean load) {
        getLoaderManager().destroyLoader(LOADER_MORE_STUDENTS);
        Bundle args = new Bundle();
        String url = null;
        int page = 0;
        if (pageIndex < 1 || load) {
            page = 1;
            progressBar.setVisibility(View.VISIBLE);
        } else {
            page = pageIndex + 1;
        }
        url = ApiUrls.buildStudentsUrl(course.id, clazz.id, group.getGroupId(), page, PAGE_SIZE, mode);
        args.putString("apiUrl", url);
        getLoaderManager().initLoader(LOADER_MORE_STUDENTS, args, new StudentLoaderCallbacks());
    }


    /**
     * On status 1 with a student, the student is removed locally by personId and the title is set
     * to the remaining list size. Any other status shows the server message. The empty view is not
     * updated here.
     */
    private void onMoveOutResult(ClassManageStudent student, Result result) {
        if (result.getStatus() == 1) {
            if (student != null) {
                changed = true;
                removeStudent(student);
                showTitleCount(students.size());
                adapter.notifyDataSetChanged();
            }
        } else {
            ToastUtils2.show(getActivity(), result.getMessage());
        }
    }

    /**
     * Like onMoveOutResult, but it also refreshes the empty view, because removing the last
     * student must show the empty message.
     */
    private void onRemoveResult(Result result, ClassManageStudent student) {
        if (result.getStatus() == 1) {
            if (student != null) {
                changed = true;
                removeStudent(student);
                showTitleCount(students.size());
                adapter.notifyDataSetChanged();
                updateEmptyView();
            }
        } else {
            ToastUtils2.show(getActivity(), result.getMessage());
        }
    }

    /**
     * A successful score change is applied to the local row without reloading the list.
     */
    private void onIntegralResult(Result result, ClassManageStudent student, String value) {
        if (result.getStatus() == 1) {
            changed = true;
            //update data changed
            updateLocalIntegral(student, value);
        } else {
            ToastUtils2.show(getActivity(), result.getMessage());
        }
    }

    /**
     * Adds the picked delta to the matching row's score; for example, 12 with the value "-3"
     * becomes 9. Only the first row with the same uid is changed. A value that does not parse
     * throws an exception, which is caught, and the row is left as it was.
     */
    private void updateLocalIntegral(ClassManageStudent student, String value) {
        if (student == null || StringUtils2.isEmpty(value)) {
            return;
        }
        try {
            for (ClassManageStudent localStudent : students) {
                if (StringUtils2.equals(localStudent.getUid(), student.getUid())) {
                    localStudent.setIntegral(localStudent.getIntegral() + Integer.parseInt(value));
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives score updates posted through EventBus. The event content must be JSON with "uid"
     * and "integral", and the score is set to that value, not added to it. A missing integral
     * gives "" from optString; parseInt then throws, and the exception is caught and ignored.
     */
    @Subscribe
    public void updateStudentIntegral(StudentIntegralEvent event) {
        if (StringUtils2.isEmpty(event.content) || isFinishing()) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(event.content);
            String uid = jsonObject.optString("uid");
            String integral = jsonObject.optString("integral");
            for (ClassManageStudent student : students) {
                if (StringUtils2.equals(student.getUid(), uid)) {
                    student.setIntegral(Integer.parseInt(integral));
                    adapter.notifyDataSetChanged();
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches by personId, the same id the delete form sends. Only the first match is removed, and
     * the group's count drops by one only when a row is found.
     */
    private void removeStudent(ClassManageStudent student) {
        for (int i = 0; i < students.size(); i++) {
            if (StringUtils2.equals(students.get(i).getPersonId(), student.getPersonId())) {
                students.remove(i);
                group.setGroupStudentCount(group.getGroupStudentCount() - 1);
                break;
            }
        }
    }

    /**
     * On status 1 the group count and pageIndex come from the server. A page of 1 or less replaces
     * the list, and any later page is appended. A null ListData leaves everything unchanged.
     */
    private void onStudentsLoaded(int loadId, Result result) {
        if (result.getStatus() == 1) {
            ListData<ClassManageStudent> listData = (ListData<ClassManageStudent>) result.getData();
            if (listData == null) {
                return;
            }
            group.setGroupStudentCount(listData.getAllCount());
            List<ClassManageStudent> list = listData.getList();
            pageIndex = listData.getPage();
            if (pageIndex <= 1) {
                students.clear();
            }
            students.addAll(list);
            showTitleCount(listData.getAllCount());
            adapter.notifyDataSetChanged();
            updateEmptyView();
            // When more pages remain, the footer offers load more. On the last page it is set to
            // no more, and checkLoadMore runs again 100 ms later, after the new rows have had time
            // to be laid out.
            if (pageIndex < listData.getPageCount()) {
                loadMoreView.setLoadEnable(true);
                loadMoreView.showLoadMore();
            } else {
                loadMoreView.setLoadEnable(true);
                loadMoreView.showNoMore();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkLoadMore();
                    }
                }, 100);
            }
        } else {
            if (!StringUtils2.isEmpty(result.getMessage())) {
                ToastUtils2.show(getActivity(), result.getMessage());
            }
        }
    }

    /**
     * Shown only for an empty list. Search mode shows a no-result text. When the class allows
     * adding students and the group is a real group, the text ends in a clickable part that opens
     * the add member screen. Otherwise the text depends on whether the group is the no-group
     * bucket.
     */
    private void updateEmptyView() {
        if (students.isEmpty()) {
            if (isSearchMode()) {
                emptyView.setText(R.string.common_no_search_result);
            } else {
                if (classInfo != null && classInfo.getAddStudentBycouseSet() == 1
                        && group.getGroupId() != 0) {
                    String tips = getString(R.string.class_manage_add_member_tips_1);
                    // The span runs from the first place where the link text appears in the full
                    // tip to the end of the tip.
                    int start = tips.indexOf(getString(R.string.class_manage_add_member_tips_1_1));
                    SpannableString spannableString = new SpannableString(tips);
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            openAddMember();
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                            ds.setColor(Color.parseColor("#0099ff"));
                        }
                    };
                    spannableString.setSpan(clickableSpan, start, tips.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    emptyView.setMovementMethod(LinkMovementMethod.getInstance());
                    emptyView.setText(spannableString);
                } else {
                    if (group.getGroupId() == 0) {
                        emptyView.setText(R.string.class_manager_class_group_no_extra_member);
                    } else {
                        emptyView.setText(R.string.class_manager_class_group_no_member);
                    }

                }
            }
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

    }

    /**
     * Offers the 21 values from -10 to 10, with the selection at index 21 / 2 = 10, which is "0".
     * An empty pick sends nothing.
     */
    private void showIntegralPicker(final ClassManageStudent student) {
        final List<String> integrals = buildIntegralOptions();
        NumberPickerDialog dialog = new NumberPickerDialog(getActivity());
        dialog.setVisibleItemCount(3);
        dialog.setItems(integrals);
        dialog.setSelection(integrals.size() / 2);
        dialog.setPickerListener(new NumberPickerDialog.PickerListener() {
            @Override
            public void onPicked(int position, String value) {
                //提交积分
                if (StringUtils2.isEmpty(value)) {
                    return;
                }
                submitIntegral(student, value);

            }

            @Override
            public void onCancel() {

            }
        });
        dialog.showPicker();
    }

    /**
     * end is exclusive, so the loop yields the strings "-10" through "10".
     */
    private List<String> buildIntegralOptions() {
        List<String> values = new ArrayList<>();
        int start = -10;
        int end = 11;
        for (int i = start; i < end; i++) {
            values.add(i + "");
        }
        return values;
    }

    /**
     * The student and the picked value are stored in the callbacks so that onIntegralResult can
     * update the right row after the request ends. The current user's puid is part of the URL.
     */
    private void submitIntegral(ClassManageStudent student, String value) {
        getLoaderManager().destroyLoader(LOADER_INTEGRAL);
        Bundle args = new Bundle();
        String apiUrl = null;
        String puid = LoginManager.getInstance(getActivity()).getCurrentUser().getPuid();
        apiUrl = ApiUrls.buildIntegralUrl(clazz.id, course.id, puid, student.getUid(), value);
        args.putString("apiUrl", apiUrl);
        progressBar.setVisibility(View.VISIBLE);
        getLoaderManager().initLoader(LOADER_INTEGRAL, args, new StudentLoaderCallbacks(student, value));
    }

    /**
     * Goes on only when the student has a URL, but opens a profile URL built from the class, the
     * course and the student's uid.
     */
    private void openStudentPage(ClassManageStudent student) {
        if (StringUtils2.isEmpty(student.getUrl())) {
            return;
        }
        AphoneLauncher launcher = AphoneLauncher.getInstance();
        String url = ApiUrls.buildStudentProfileUrl(clazz.id, course.id, student.getUid(), "t");
        launcher.launch((Context) getActivity(), "", 2, url);
    }

    private void openStudentProfile(final ClassManageStudent student) {
        AphoneLauncher launcher = AphoneLauncher.getInstance();
        String url = ApiUrls.buildStudentInfoUrl(clazz.id, student.getUid());
        launcher.launch((Context) getActivity(), "", 2, url);

    }

    /**
     * Deletion starts only after the user confirms; cancel does nothing.
     */
    private void confirmDelete(final ClassManageStudent student) {
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setMessage(R.string.course_delete_student_message);
        dialog.setPositiveButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteStudent(student);
            }
        }).setNegativeButton(getString(R.string.comment_cancle), null);
        dialog.show();
    }

    /**
     * Move out also waits for confirmation and leaves the list alone on cancel.
     */
    private void confirmMoveOut(final ClassManageStudent student) {
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setMessage("确定将学生移出该组吗？");
        dialog.setPositiveButton(getString(R.string.move_out), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                moveOutStudent(student);
            }
        }).setNegativeButton(getString(R.string.comment_cancle), null);
        dialog.show();
    }

    /**
     * Posts a multipart form that puts the student into group "0", the no-group bucket. The
     * student and the form go into the callbacks, and the form is handed to the DataLoader in
     * onCreateLoader.
     */
    private void moveOutStudent(final ClassManageStudent student) {
        try {
            getLoaderManager().destroyLoader(LOADER_MOVE_OUT);
            String url = ApiUrls.buildMoveOutUrl();
            Bundle args = new Bundle();
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("courseId", new StringBody(course.id, Charset.forName("utf-8")));
            entity.addPart("classId", new StringBody(clazz.id, Charset.forName("utf-8")));
            entity.addPart("userId", new StringBody(student.getUid(), Charset.forName("utf-8")));
            //移出未分组
            entity.addPart("groupId", new StringBody("0", Charset.forName("utf-8")));
            args.putString("apiUrl", url);
            getLoaderManager().initLoader(LOADER_MOVE_OUT, args, new StudentLoaderCallbacks(student, entity));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * The form identifies the student by personId, the same key removeStudent uses once the server
     * replies.
     */
    private void deleteStudent(final ClassManageStudent student) {
        try {
            getLoaderManager().destroyLoader(LOADER_DELETE);
            String url = ApiUrls.buildRemoveStudentUrl();
            Bundle args = new Bundle();
            args.putString("apiUrl", url);
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("courseId", new StringBody(course.id, Charset.forName("utf-8")));
            entity.addPart("classId", new StringBody(clazz.id, Charset.forName("utf-8")));
            entity.addPart("personId", new StringBody(student.getPersonId(), Charset.forName("utf-8")));
            progressBar.setVisibility(View.VISIBLE);
            getLoaderManager().initLoader(LOADER_DELETE, args, new StudentLoaderCallbacks(student, entity));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens group selection for this student. An OK result with "userId" removes that row from
     * this group's list.
     */
    private void chooseGroup(ClassManageStudent student) {
        Bundle args = new Bundle();
        args.putParcelable("class", clazz);
        args.putParcelable("course", course);
        args.putParcelable("group", group);
        args.putString("userId", student.getUid());
        ClassManageChooseGroupActivity.start(getActivity(), args, REQUEST_CHOOSE_GROUP);
    }

    /**
     * Nothing is shown when no actions apply. The popup closes before the chosen action runs.
     */
    private void showActionMenu() {
        List<String> list = buildActionList();
        if (list == null || list.isEmpty()) {
            return;
        }
        final MenuPopup popup = new MenuPopup();
        popup.create(getActivity(), list);
        popup.showAtGravity(rightButton, Gravity.RIGHT | Gravity.TOP);
        popup.setOnMenuItemClickListener(new MenuPopup.OnMenuItemClickListener() {
            @Override
            public void onItemClick(String action) {
                popup.dismiss();
                onActionSelected(action);
            }
        });
    }

    /**
     * Returns null when there is no classInfo. When getAddStudentBycouseSet() is 1, a real group
     * (id not 0) gets "add member" and "batch edit", while group 0 gets only "batch edit". Any
     * other setting gives an empty list.
     */
    private List<String> buildActionList() {
        if (classInfo == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        if (classInfo.getAddStudentBycouseSet() == 1 && group.getGroupId() != 0) {
            list.add(getString(R.string.class_manager_add_member));
        }
        if (classInfo.getAddStudentBycouseSet() == 1) {
            list.add(getString(R.string.common_batch_edit));
        }
        return list;
    }

    /**
     * Actions are matched by the same strings that buildActionList put into the menu.
     */
    private void onActionSelected(String action) {
        if (StringUtils2.equals(action, getString(R.string.class_manager_add_member))) {
            openAddMember();
        } else if (StringUtils2.equals(action, getString(R.string.common_batch_edit))) {
            openBatchEditor();
        }
    }

    /**
     * Opens ClassMemberSelectActivity with mode 2; any OK result reloads page 1.
     */
    private void openBatchEditor() {
        Bundle args = new Bundle();
        args.putParcelable("class", clazz);
        args.putParcelable("course", course);
        args.putParcelable("group", group);
        args.putInt("mode", 2);
        Intent intent = new Intent(getActivity(), ClassMemberSelectActivity.class);
        intent.putExtras(args);
        startFragmentForResult(intent, REQUEST_BATCH_EDIT);
    }

    /**
     * Opens the same selection screen with mode 1; an OK result reloads page 1.
     */
    private void openAddMember() {
        Bundle args = new Bundle();
        args.putParcelable("class", clazz);
        args.putParcelable("course", course);
        args.putParcelable("group", group);
        args.putInt("mode", 1);
        Intent intent = new Intent(getActivity(), ClassMemberSelectActivity.class);
        intent.putExtras(args);
        startFragmentForResult(intent, REQUEST_ADD_MEMBER);
    }


    private void openUserInfo(String puid) {
        Intent intent = new Intent(getActivity(), LoginInfoActivity.class);
        intent.putExtra("puid", puid);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Closes the host activity every time, and returns RESULT_OK with "isChanged" only when
     * something was changed.
     */
    @Override
    public boolean onBackPressed() {
        if (changed) {
            Intent intent = new Intent();
            intent.putExtra("isChanged", changed);
            getActivity().setResult(Activity.RESULT_OK, intent);
        }
        getActivity().finish();
        return true;
    }

    /**
     * Add member, search and batch edit all reload from page 1. Choose group removes only the
     * moved student locally. Every accepted result sets changed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ADD_MEMBER) {
            if (resultCode == Activity.RESULT_OK) {
                loadStudents(true);
                changed = true;
            }
        } else if (requestCode == REQUEST_CHOOSE_GROUP) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String person = data.getStringExtra("userId");
                if (!StringUtils2.isEmpty(person)) {
                    changed = true;
                    removeStudentByUid(person);
                    showTitleCount(students.size());
                    updateEmptyView();
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == REQUEST_SEARCH) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                changed = true;
                loadStudents(true);
            }
        } else if (requestCode == REQUEST_BATCH_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                changed = true;
                loadStudents(true);
            }
        }
    }

    /**
     * Matches by uid, the id the choose group screen sends back, and updates the group count like
     * removeStudent.
     */
    private void removeStudentByUid(String uid) {
        for (int i = 0; i < students.size(); i++) {
            if (StringUtils2.equals(students.get(i).getUid(), uid)) {
                students.remove(i);
                group.setGroupStudentCount(group.getGroupStudentCount() - 1);
                break;
            }
        }
    }

    /**
     * One instance per request. It carries the student, form and score value that the result
     * handlers need; the list requests use the empty constructor.
     */
    private class StudentLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        private ClassManageStudent student;
        private MultipartEntity entity;
        private String integralValue;

        public StudentLoaderCallbacks() {
        }

        public StudentLoaderCallbacks(ClassManageStudent student, String value) {
            this.student = student;
            integralValue = value;
        }

        public StudentLoaderCallbacks(ClassManageStudent student, MultipartEntity entity) {
            this.student = student;
            this.entity = entity;
        }

        @NonNull
        @Override
        public Loader<Result> onCreateLoader(int id, @Nullable Bundle args) {
            // The list loaders send no form. All other ids get the stored entity, which is null
            // for the score request because that constructor does not set it.
            DataLoader loader;
            if (id == LOADER_STUDENTS || id == LOADER_MORE_STUDENTS) {
                loader = new DataLoader(getActivity(), args);
            } else {
                loader = new DataLoader(getActivity(), args, entity);
            }
            loader.setOnCompleteListener(loadCompleteListener);
            return loader;
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Result> loader, Result result) {
            // The loader is destroyed once its result has arrived, so a later request with the
            // same id builds a new loader.
            progressBar.setVisibility(View.GONE);
            int id = loader.getId();
            getLoaderManager().destroyLoader(id);
            // Each id goes to its result handler, which receives the student and value this
            // instance stored.
            switch (id) {
                case LOADER_STUDENTS:
                case LOADER_MORE_STUDENTS:
                    onStudentsLoaded(id, result);
                    break;
                case LOADER_DELETE:
                    onMoveOutResult(student, result);
                    break;
                case LOADER_INTEGRAL:
                    onIntegralResult(result, student, integralValue);
                    break;
                case LOADER_MOVE_OUT:
                    onRemoveResult(result, student);
                    break;
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Result> loader) {

        }
    }

    /**
     * One listener serves both title buttons, and they are told apart by view id.
     */
    private class TitleBarClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnLeft) {
                onBackPressed();
            } else if (v.getId() == R.id.btnRight) {
                // The right button opens the batch editor directly for the no-group bucket,
                // matching the text set in bindViews; any other group gets the action menu.
                if (group.getGroupId() == 0) {
                    openBatchEditor();
                } else {
                    showActionMenu();
                }
            }
        }
    }
}
