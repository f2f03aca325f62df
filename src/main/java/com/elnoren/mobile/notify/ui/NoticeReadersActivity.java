package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseActivity;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.NoticeSendAuthInfo;
import com.elnoren.mobile.common.PrefsUtil;
import com.gartetor.task.HttpTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.ToastUtils2;

public class NoticeReadersActivity extends AppBaseActivity {
    private RadioGroup headGroup;
    private RadioButton leftTab, rightTab;
    private ViewPager viewPager;
    private NoticeInfo notice;
    private TextView remindView;
    private Button readButton;
    private ReadersPagerAdapter pageAdapter;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_readers);
        Intent intent = getIntent();
        notice = intent.getParcelableExtra("notice");
        bindViews();
        if (notice.getSourceType() == 10000) {
            rightTab.setVisibility(View.GONE);
            leftTab.setBackgroundResource(0);
        } else {
            rightTab.setVisibility(View.VISIBLE);
        }

    }

    private void bindViews() {
        headGroup = (RadioGroup) findViewById(R.id.rg_head);
        leftTab = (RadioButton) findViewById(R.id.rb_notice_tab_left);
        rightTab = (RadioButton) findViewById(R.id.rb_notice_tab_right);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        loadingView = findViewById(R.id.viewLoading);
        readButton = (Button)findViewById(R.id.bt_read);
        readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NoticeReadersActivity.this, NoticeUnreadActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("notice", notice);
                bundle.putBoolean("read", false);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        remindView = (TextView)findViewById(R.id.tv_remind);
        remindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NoticeReadersActivity.this, NoticeUnreadActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("notice",notice);
                bundle.putBoolean("read",false);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        viewPager.setAdapter(new ReadersPagerAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (notice.getSourceType() == 10000) {
                    headGroup.check(leftTab.getId());
                } else {
                    if (position == 0) {
                        headGroup.check(leftTab.getId());
                        remindView.setVisibility(View.GONE);
                        readButton.setVisibility(View.GONE);
                    } else {
                        headGroup.check(rightTab.getId());
                        loadReaders();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        leftTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
                remindView.setVisibility(View.GONE);
                readButton.setVisibility(View.GONE);
            }
        });
        rightTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
                loadReaders();
            }
        });
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadReaders() {
        String channalId = null;
        String ds = PrefsUtil.getString(this,"ds",null);
        if(!FileDownloader.isNetworkAvailable(this)){
            ToastUtils2.showNoNetwork(this);
            return;
        }
        if(LoginManager.getInstance(this).getCurrentUser()==null){
            ToastUtils2.showText(this,"未登录");
            return;
        }
        if(!TextUtils.isEmpty(ds)){
            channalId= "14";
        }
        loadingView.setVisibility(View.VISIBLE);
        String  url= ApiUrls.getNoticeSendAuthUrl(this,channalId,""+notice.getId());
        new HttpTask<NoticeSendAuthInfo>(this,url,NoticeSendAuthInfo.class,new TaskCallback(){
            @Override
            public void onPostExecute(Object tData) {
                TData<NoticeSendAuthInfo> data =(TData<NoticeSendAuthInfo>)tData;
                loadingView.setVisibility(View.GONE);
                if (data.getResult()==1){
                    NoticeSendAuthInfo authInfo = data.getData();
                    if (authInfo.getShowEmailRemindSet()==0&&authInfo.getShowSmsRemindSet()==0&&authInfo.getShowVoiceRemindSet()==0){
                        remindView.setVisibility(View.GONE);
                        readButton.setVisibility(View.GONE);
                    }else{
                        if (notice.getSourceType()<=4002) {
                            if (notice.getSend_sign() == 1 && notice.getStatus() != 1) {
                                if (notice.getCount_read() == notice.getCount_all()) {
                                    remindView.setVisibility(View.GONE);
                                    readButton.setVisibility(View.GONE);
                                } else {
                                    remindView.setVisibility(View.GONE);
                                    readButton.setVisibility(View.VISIBLE);
                                }
                            }else{
                                remindView.setVisibility(View.GONE);
                                readButton.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                else
                    ToastUtils2.showText(NoticeReadersActivity.this,data.getErrorMsg());
            }
        }).execute(new String[0]);
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        super.finish();
    }

    private class ReadersPagerAdapter extends FragmentStatePagerAdapter {

        public ReadersPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (notice.getSourceType() == 10000) {
                Fragment fragment = new ReadersFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("notice", notice);
                bundle.putBoolean("read", true);
                fragment.setArguments(bundle);
                return fragment;
            } else {
                if (position == 0) {
                    Fragment fragment = new ReadersFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("notice", notice);
                    bundle.putBoolean("read", true);
                    fragment.setArguments(bundle);
                    return fragment;
                } else {
                    Fragment fragment =  new ReadersFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("notice", notice);
                    bundle.putBoolean("read", false);
                    fragment.setArguments(bundle);
                    return fragment;
                }
            }
        }

        @Override
        public int getCount() {
            if (notice.getSourceType() == 10000) {
                return 1;
            } else {
                return 2;
            }
        }
    }


    public void setReadCount(int readCount) {
        if (readCount <= 0) {
            leftTab.setText(getString(R.string.pcenter_contents_Readed) + "(0)");
        } else {
            leftTab.setText(getString(R.string.pcenter_contents_Readed) + "("
                    + readCount + ")");
        }
    }

    public void setUnreadCount(int unreadCount) {
        rightTab.setText(getString(R.string.pcenter_contents_Unread) + "("
                + unreadCount + ")");
    }
}
