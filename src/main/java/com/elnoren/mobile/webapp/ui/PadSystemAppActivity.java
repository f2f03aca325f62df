/*
 * Shows a fixed list of eight shortcuts to common device apps and launches the one the user taps.
 * onCreate fills systemApps first and then builds the views, so the adapter receives the complete
 * list. The adapter holds that same list and reports taps back through a listener, and openApp
 * dispatches on the item's AppType. Six launchers look up an installed package whose name contains
 * a substring and start its launch intent, showing a toast when none is found; the gallery and
 * settings entries use system intents instead. Every launcher catches any exception and only
 * prints it, so a failed launch leaves the screen unchanged.
 */
package com.elnoren.mobile.webapp.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.webapp.SystemApp;

import java.util.ArrayList;
import java.util.List;

public class PadSystemAppActivity extends BaseActivity2 {
    /**
     * Backing list shared by reference with AppAdapter; its order is the on-screen order, and it
     * is filled once in onCreate.
     */
    private List<SystemApp> systemApps = new ArrayList<>();

    /**
     * MIME filter for the gallery picker; the wildcard accepts any image subtype.
     */
    private final String imageMimeType = "image/*";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pad_system_app);
        // Must run before initViews: the adapter is built over systemApps, and no code here
        // notifies it of later changes.
        loadSystemApps();
        initViews();
    }

    /**
     * 加载常用的系统APP
     */
    private void loadSystemApps() {
        // Each entry pairs a localized title, an icon resource and the AppType that openApp
        // switches on; a new entry also needs a matching case there, or tapping it does nothing.
        systemApps.add(new SystemApp(this.getResources().getString(R.string.system_app_office),
                R.drawable.system_app_office,
                SystemApp.AppType.SYSTEM_APP_OFFICE));

        systemApps.add(new SystemApp(this.getResources().getString(R.string.system_app_email),
                R.drawable.system_app_email,
                SystemApp.AppType.SYSTEM_APP_EMAIL));

        systemApps.add(new SystemApp(this.getResources().getString(R.string.system_app_calculator),
                R.drawable.system_app_calculator,
                SystemApp.AppType.SYSTEM_APP_CALCULATOR));

        systemApps.add(new SystemApp(this.getResources().getString(R.string.system_app_browser),
                R.drawable.system_app_browser,
                SystemApp.AppType.SYSTEM_APP_BROWSER));

        systemApps.add(new SystemApp(this.getResources().getString(R.string.system_app_record),
                R.drawable.system_app_record,
                SystemApp.AppType.SYSTEM_APP_RECORD));

        systemApps.add(new SystemApp(this.getResources().getString(R.string.system_app_gallery),
                R.drawable.system_app_gallery,
                SystemApp.AppType.SYSTEM_APP_GALLERY));

        systemApps.add(new SystemApp(this.getResources().getString(R.string.system_app_camera),
                R.drawable.system_app_camera,
                SystemApp.AppType.SYSTEM_APP_CAMERA));

        systemApps.add(new SystemApp(this.getResources().getString(R.string.system_app_setting),
                R.drawable.system_app_setting,
                SystemApp.AppType.SYSTEM_APP_SETTING));
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        TextView titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(this.getResources().getString(R.string.commen_used_app));

        View backView = findViewById(R.id.btnLeft);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title-bar back button behaves exactly like the system back key.
                onBackPressed();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_app);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        final AppAdapter appAdapter = new AppAdapter(this, systemApps);
        recyclerView.setAdapter(appAdapter);
        // Set after setAdapter; this works because the adapter reads the listener when a row is
        // clicked, not when it is bound.
        appAdapter.setOnItemClickListener(new AppAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SystemApp systemApp) {
                openApp(systemApp);
            }
        });
    }

    /**
     * 打开某个应用
     *
     * @param app 应用
     */
    private void openApp(SystemApp app) {
        // Types without a case here fall out of the switch, and the tap does nothing.
        switch (app.getAppType()) {
            case SYSTEM_APP_OFFICE:
                openOffice();
                break;
            case SYSTEM_APP_EMAIL:
                openEmail();
                break;
            case SYSTEM_APP_CALCULATOR:
                openCalculator();
                break;
            case SYSTEM_APP_BROWSER:
                openBrowser();
                break;
            case SYSTEM_APP_RECORD:
                openSoundRecorder();
                break;
            case SYSTEM_APP_GALLERY:
                openGallery();
                break;
            case SYSTEM_APP_CAMERA:
                openCamera();
                break;
            case SYSTEM_APP_SETTING:
                openSettings();
                break;
        }

    }

    /**
     * 打开浏览器
     */
    private void openBrowser() {
        try {
            // Takes the first installed package whose name contains "browser" (the same substring
            // is passed for both variants) and starts its launch intent; any failure in starting
            // it is caught below and only printed.
            PackageInfo browserPackage = findInstalledPackage(PadSystemAppActivity.this, "browser", "browser");
            if (browserPackage != null) {
                Intent browser = new Intent();
                browser = getPackageManager().getLaunchIntentForPackage(browserPackage.packageName);
                startActivity(browser);
            } else {
                Toast.makeText(PadSystemAppActivity.this, "未找到浏览器", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 录音
     */
    private void openSoundRecorder() {
        try {
            // Any package name containing "soundrecord" counts as the recorder.
            PackageInfo recorderPackage = findInstalledPackage(PadSystemAppActivity.this, "soundrecord", "soundrecord");
            if (recorderPackage != null) {
                Intent record = new Intent();
                record = getPackageManager().getLaunchIntentForPackage(recorderPackage.packageName);
                startActivity(record);
            } else {
                Toast.makeText(PadSystemAppActivity.this, "未找到录音软件", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开相机
     */
    private void openCamera() {

        try {
            // Both capitalizations are passed because the substring match is case-sensitive; for
            // example, a package named com.android.camera2 matches the second one.
            PackageInfo cameraPackage = findInstalledPackage(PadSystemAppActivity.this, "Camera", "camera");
            if (cameraPackage != null) {
                Intent camera = new Intent();
                camera = getPackageManager().getLaunchIntentForPackage(cameraPackage.packageName);
                startActivity(camera);
            } else {
                Toast.makeText(PadSystemAppActivity.this, "未找到相机", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开媒体库
     */
    private void openGallery() {
        try {
            // Uses the system picker for openable content instead of a specific gallery app, so
            // there is no package lookup and no not-found toast.
            Intent selectImageIntent = new Intent();
            selectImageIntent.addCategory(Intent.CATEGORY_OPENABLE);
            selectImageIntent.setType(imageMimeType);
            // ACTION_OPEN_DOCUMENT exists only from API 19 (KITKAT), so older devices use
            // ACTION_GET_CONTENT; both take the openable category and the image type set above.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                selectImageIntent.setAction(Intent.ACTION_GET_CONTENT);
            } else {
                selectImageIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            }
            // Started without a request code, so the chosen image is not returned to this
            // activity.
            startActivity(selectImageIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开设置
     */
    private void openSettings() {
        try {
            // Opens the system Settings screen through its standard action, so no package lookup
            // is needed.
            Intent settings = new Intent(android.provider.Settings.ACTION_SETTINGS);
            startActivity(settings);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开计算器
     */
    private void openCalculator() {
        try {
            // Matches a package containing "Calculator" or "calculator"; if several match, the one
            // the package manager lists first wins.
            PackageInfo calculatorPackage = findInstalledPackage(PadSystemAppActivity.this, "Calculator", "calculator");
            if (calculatorPackage != null) {
                Intent calculator = new Intent();
                calculator = getPackageManager().getLaunchIntentForPackage(calculatorPackage.packageName);
                startActivity(calculator);
            } else {
                Toast.makeText(PadSystemAppActivity.this, "未找到计算器", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开邮件
     */
    private void openEmail() {
        try {
            PackageInfo emailPackage = findInstalledPackage(PadSystemAppActivity.this, "Email", "email");
            if (emailPackage != null) {
                Intent email = new Intent();
                email = getPackageManager().getLaunchIntentForPackage(emailPackage.packageName);
                startActivity(email);
            } else {
                Toast.makeText(PadSystemAppActivity.this, "未找到邮件", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开Office
     */
    private void openOffice() {
        try {
            // Looks for the office suite by its package-name prefix, in two capitalizations.
            PackageInfo officePackage = findInstalledPackage(PadSystemAppActivity.this, "Cn.wps.moffice", "cn.wps.moffice");
            if (officePackage != null) {
                Intent office = new Intent();
                office = getPackageManager().getLaunchIntentForPackage(officePackage.packageName);
                startActivity(office);
            } else {
                Toast.makeText(PadSystemAppActivity.this, "未找到office软件", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据包名匹配
     *
     * @param context 上下文
     * @param text    包名中要包含的文字
     * @param text2   包名中要包含的另一段文字
     * @return 第一个匹配的应用包信息，未找到时返回null
     */
    public PackageInfo findInstalledPackage(Context context, String text, String text2) {
        PackageManager packageManager = context.getPackageManager();
        // Flag 0 requests only basic PackageInfo; the list order comes from the package manager
        // and decides which package wins when several match.
        List<PackageInfo> allPackageList = packageManager.getInstalledPackages(0);
        for (int i = 0; i < allPackageList.size(); i++) {
            PackageInfo packageInfo = allPackageList.get(i);
            // String.contains is case-sensitive, which is why callers pass two spellings of the
            // same word.
            if (packageInfo.packageName.contains(text) || packageInfo.packageName.contains(text2)) {
                return packageInfo;
            }
        }
        // A null return tells each caller to show its not-found toast.
        return null;
    }


    /**
     * 应用适配器
     */
    private static class AppAdapter extends RecyclerView.Adapter {

        /**
         * Used only to obtain a LayoutInflater for the item views.
         */
        private Context context;
        private List<SystemApp> apps;
        /**
         * Null until setOnItemClickListener is called; taps before that are ignored.
         */
        private OnItemClickListener itemClickListener;

        public AppAdapter(Context context, List<SystemApp> apps) {
            this.context = context;
            this.apps = apps;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.system_app_item, null);
            return new AppViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder comes from onCreateViewHolder as an AppViewHolder, so this check always
            // passes.
            if (holder instanceof AppViewHolder) {
                bindItem((AppViewHolder) holder, position);
            }
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }

        private void bindItem(AppViewHolder holder, int position) {
            // Captured as final so the click listener reports the item bound at this moment;
            // rebinding a recycled holder replaces the listener with one for the new item.
            final SystemApp app = apps.get(position);
            holder.titleView.setText(app.getTitle());
            // The icon is drawn at its own size to the left of the title, so a single TextView
            // renders the whole row.
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(app.getIcon(), 0, 0, 0);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(app);
                    }
                }
            });
        }

        /**
         * Replaces any earlier listener; passing null turns item taps off.
         */
        public void setOnItemClickListener(OnItemClickListener listener) {
            this.itemClickListener = listener;
        }

        /**
         * 点击回调
         */
        public interface OnItemClickListener {
            /**
             * Receives the tapped SystemApp itself rather than its position.
             */
            void onItemClick(SystemApp app);
        }

        private class AppViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;

            public AppViewHolder(View itemView) {
                super(itemView);
                // Finds the label once per holder, so binding does not search the view tree again.
                titleView = (TextView) itemView.findViewById(R.id.tv_label);
            }
        }
    }

}
