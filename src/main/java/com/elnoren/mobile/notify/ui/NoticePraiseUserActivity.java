package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.content.AsyncLoader;
import com.android.common.utils.LogUtils;
import com.gartetor.util.NetworkUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.ui.GroupInfoFooter;
import com.elnoren.mobile.group.ui.PraiseUserAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticePraiseUserActivity extends BaseActivity2{
    private int pageFlag = 0;             //请求分页时附带的参数
    private static final int PAGE_SIZE = 40;    //每页获取多少个用户
    private int totalPages;         //下一次请求的页码
    private int serverPageCount = 1;    //服务器端的总页数，初始值赋为1
    private int totalCount;         //总人数
    private int noticeId;   //通知id
    private int praiseCount;   //点赞人数
    private Button backButton;
    private TextView titleView;
    private Button rightButton;
    private Context context;
    private PraiseLoadTask loadTask;
    private ArrayList<PraiseUser> praiseUsers;
    private PraiseUserAdapter adapter;
    private ListView listView;
    private View loadingView;  //获取数据时显示的加载view
    private View secondLoadingView;
    private View reloadView; //重新加载view
    private GroupInfoFooter footerView;
    private List<PraiseUser[]> rows;
    private String errorMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_praise_user);
        context = this;
        Intent intent = getIntent();
        noticeId = intent.getIntExtra("noticeId", -1);
        praiseCount = intent.getIntExtra("praiseCount", -1);

        backButton = (Button) findViewById(R.id.btnLeft);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(praiseCount+"人觉得这个通知很赞");
        rightButton = (Button) findViewById(R.id.btnRight);

        listView = (ListView) findViewById(R.id.lvPraiseUser);
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        rows = new ArrayList<>();
        adapter = new PraiseUserAdapter(context, rows);

        loadingView = findViewById(R.id.viewLoading);
        secondLoadingView = findViewById(R.id.viewLoading1);
        reloadView = findViewById(R.id.viewReload);
        footerView = createFooter();
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);

        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadView.setVisibility(View.GONE);
                loadPraiseUsers();
            }
        });
        praiseUsers = new ArrayList<>();
        loadPraiseUsers();
    }

    private GroupInfoFooter createFooter() {
        GroupInfoFooter footer = new GroupInfoFooter(context);
        footer.setGroupInfoFooterListener(new GroupInfoFooter.GroupInfoFooterListener() {

            @Override
            public void onExtraAction() {
            }

            @Override
            public void onSecondaryAction() {
            }

            @Override
            public void onLoadMore() {
                loadPraiseUsers();
            }
        });
        return footer;
    }

    private class PraiseLoadTask extends AsyncLoader {

        @Override
        protected Object doInBackground(Object[] params) {
            String result = parseResponse((String[])params);
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            updateView((String)result);
        }

        @Override
        protected boolean onPreExecute() {
            if(isFinishing()){
                LogUtils.d("isFinishing()");
                return false;
            }
            if(isRunning()){
                LogUtils.d("isRunning");
                return false;
            }
            if(!NetworkUtils.isNetworkAvailable(context)){
                LogUtils.d("无网络");
                updateView(null);
                return false;
            }
            return true;
        }

        protected void updateView(String result){
            loadTask = null;
            loadingView.setVisibility(View.GONE);
            if("success".equals(result)){
                List<PraiseUser[]> row = new ArrayList<>();
                int index = 0;
                for (int i = 0; i < praiseUsers.size(); i = index) {  //需要4个用户的数组
                    PraiseUser[] user = new PraiseUser[4];
                    int j = index = i;
                    for (int c = 0; j < index + 4
                            && j < praiseUsers.size(); j++) {
                        user[c] = praiseUsers
                                .get(j);
                        c++;
                    }
                    row.add(user);
                    index += 4;
                }
                rows.clear();
                rows.addAll(row);
                adapter.notifyDataSetChanged();
                row.clear();

                if (praiseUsers.isEmpty()) {
                    footerView.setLoadMoreEnabled(false);
                    footerView.showEmpty();
                } else {
                    if (praiseUsers.size() >= totalCount)
                        footerView.setLoadMoreEnabled(false);
                    else
                        footerView.setLoadMoreEnabled(true);
                }

            }else if("error".equals(result)){
                ToastUtils2.showText(context, errorMessage);
                if (praiseUsers.isEmpty()) reloadView.setVisibility(View.VISIBLE);
            }else{
                ToastUtils2.showText(context, "获取信息失败");
                if (praiseUsers.isEmpty()) reloadView.setVisibility(View.VISIBLE);
            }
        }

        protected String parseResponse(String... params) {
            try {
                String resultJson = FileDownloader.downloadString(params[0]);
                JSONObject jsonObject = new JSONObject(resultJson);
                int result = jsonObject.optInt("result");
                if (result == 1) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    totalCount = data.optInt("allCount");   //点赞总人数
                    serverPageCount = data.optInt("pageCount");

                    JSONArray jUsers = data.getJSONArray("list");
                    for (int i = 0; i < jUsers.length(); i++) {
                        PraiseUser user = new PraiseUser();
                        JSONObject jUser = jUsers.getJSONObject(i);
                        user.setPuid(jUser.optInt("createrPuid"));
                        user.setUname(jUser.optString("createUserName"));
                        user.setUphoto(jUser.optString("uphoto"));

                        praiseUsers.add(user);
                    }
                    return "success";
                } else {
                    errorMessage = jsonObject.optString("errorMsg");
                    return "error";
                }
            } catch (Exception e) {
                LogUtils.e(e.toString(), e);
            }
            return null;
        }
    }

    private void loadPraiseUsers(){
        totalPages = ((praiseUsers.size() + PAGE_SIZE - 1) / PAGE_SIZE) + 1;
        if (totalPages == 1) {
            loadingView.setVisibility(View.VISIBLE);
        }

        if(totalPages > serverPageCount){
            footerView.setLoadMoreEnabled(false);
            return;
        }
        String url = ApiUrls.getNoticePraiseUsersUrl(this,""+noticeId, totalPages, PAGE_SIZE, pageFlag);
        loadTask = new PraiseLoadTask();
        loadTask.execute(new String[]{url});
    }
}
