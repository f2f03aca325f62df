/*
 * Shows the home screen: a toolbar with avatar, title, flower statistics and side buttons above a
 * ViewFlipper. The flipper's first child hosts a web page and its second hosts a VR, search,
 * mirror or group-market child fragment. loadUrl is the hub: loadHomepage, onUnitLoaded and the
 * account listeners all route into it, and it chooses the content and the toolbar colors from the
 * URL's query and '#' parameters. Much of the behavior splits on isHomeMode, which is true inside
 * HomeActivity or when the fragment was created with the home flag. The account service binding,
 * EventBus registration and skin listener are set up in onActivityCreated and initViews and
 * released in onDestroyView.
 */
package com.elnoren.mobile.resource.home;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.common.utils.CommonUtils;
import com.elnoren.fanya.common.DeviceIdHelper;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.account.LoginLauncher;
import com.elnoren.mobile.app.BaseFragment3;
import com.elnoren.mobile.fanya.flower.FanyaFlowerManager;
import com.elnoren.mobile.fanya.flower.FanyaFlowerSync;
import com.elnoren.mobile.group.AvatarUrls;
import com.elnoren.mobile.group.branch.GroupMarketFragment;
import com.elnoren.mobile.group.ui.CreateNewGroupActivity;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.LoginResult;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.login.ui.LoginCallback;
import com.elnoren.mobile.login.ui.LogoutCallback;
import com.elnoren.mobile.main.Model.BackTopEvent;
import com.elnoren.mobile.main.Model.RefreshHomepageEvent;
import com.elnoren.mobile.main.NewFeatureCoverManager;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.main.branch.UserCenterFragment;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.push.PushManager;
import com.elnoren.mobile.resource.InviteUnit;
import com.elnoren.mobile.resource.ResourceSearchFragment;
import com.elnoren.mobile.resource.flower.FlowerDataCache;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.resource.flower.FlowerManager;
import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.elnoren.mobile.rss.receiver.RssReceiver;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.vr.VrFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.util.PreferenceUtil;
import com.gartetor.AppConstants;
import com.gartetor.bookstore.util.BookstoreCache;
import com.gartetor.common.JsonParser;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.DigestUtil;
import com.gartetor.util.StringUtils2;
import com.gartetor.widget.CircleImageView;
import com.gartetor.widget.ListPopup;
import com.gartetor.widget.SwipeBackLayout;
import com.google.zxing.client.android.CaptureActivity;
import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment3 implements NightModeHelper.SkinChangeListener {

    /**
     * Bundle key for the home-mode flag, used both in fragment arguments and in saved instance
     * state.
     */
    public static final String HOME_ACTIVITY_KEY = "homeActivity";
    /**
     * Request codes that tell activity results apart; onActivityResult here branches only on
     * REQUEST_UNIT, REQUEST_INVITE_SCAN and the literal code 1.
     */
    private static final int REQUEST_REALOAD_FOR_LOGIN = 992;
    private static final int REQUEST_SCAN = 991;
    private static final int REQUEST_INVITECODE = 889;
    private static final int REQUEST_INVITE_SCAN = 887;
    private static final int REQUEST_UNIT = 883;

    /**
     * Set only when the AccountService connection arrives and null until then; checkLoginRequired
     * treats null as "no login needed", so clicks made before the connection go ahead.
     */
    private AccountService.AccountBinder accountServiceBinder;
    private View toolbarView;
    private CircleImageView avatarView;
    private TextView titleView;

    private TextView rightButton;
    private LinearLayout rightLayout;

    private TextView backButton;
    private TextView leftButton2;
    private LinearLayout leftLayout;

    private TextView rightButton2;

    private StatisUserDataView flowerView;
    private RelativeLayout middleLayout;

    /**
     * Created on the first plain-web load and reused after that through reloadWithParams, so it
     * keeps the scroll listener attached at creation.
     */
    private WebAppViewerFragment webFragment;
    /**
     * Built lazily by initUnitPopup, either on a title tap or on the first back press outside home
     * mode.
     */
    private UnitSelectPopup unitPopup;
    /**
     * Shared by the avatar, the title and all toolbar buttons. It dispatches on view id after the
     * fast-click guard and after closing any home overlay, so an overlay is gone before the next
     * screen opens.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (CommonUtils.isFastClick()) {
                return;
            }

            HomeOverlayHelper.dismiss(getActivity());

            int itemId = v.getId();
            if (itemId == R.id.iv_avatar) {
                // checkLoginRequired returns true when the user has to log in first, so the user
                // center opens only when no login step is needed.
                if (!checkLoginRequired()) {
                    new UserCenterFragment();
                    startFragmentForSwipeBackActivity(new Intent(getContext(), UserCenterFragment.class));
                }

            } else if (itemId == R.id.tv_title) {
                // The unit popup exists only in home mode; opening it hides the right button and
                // shows btn_right2, which is the control that closes it.
                if (!checkLoginRequired()) {
                    if (isHomeMode()) {
                        showTitleArrowUp();
                        setButtonVisibility(View.GONE, View.VISIBLE);
                    }
                }

            } else if (itemId == R.id.btn_right) {
                showAddMenu();

            } else if (itemId == R.id.tv_left2) {
                // The tag comes from loadUrl: createCourseTag for teacher URLs, createGroupTag for
                // group URLs and 0 otherwise, in which case the tap does nothing.
                int type = (int) leftButton2.getTag();
                if (type == createCourseTag) {
                    openCreateCourse();
                } else if (type == createGroupTag) {
                    openCreateGroup();
                }
            } else if (itemId == R.id.btn_right2) {
                // Closes the popup opened from the title and brings the normal right button back.
                unitPopup.dismissPopup();
                setButtonVisibility(View.VISIBLE, View.GONE);

            } else if (itemId == R.id.tv_left) {
                getActivity().onBackPressed();
            }
        }
    };

    /**
     * Re-enables the back button that handleBackPress disabled while the popup validated the
     * cached unit.
     */
    private UnitSelectPopup.ValidationListener popupListener = new UnitSelectPopup.ValidationListener() {

        @Override
        public void onValidationDone() {
            if (backButton != null) {
                backButton.setEnabled(true);
            }
        }
    };
    /**
     * Read from saved state in onCreate and from the arguments in onCreateView; isHomeMode
     * combines it with the host activity type.
     */
    private boolean isHomeActivity;
    /**
     * Tag values placed on leftButton2 to choose between the create-course and create-group
     * actions.
     */
    private static int createCourseTag = 1;
    private static int createGroupTag = 2;
    /**
     * Starts as white, which updateToolbarColor treats as "not chosen yet" and replaces with the
     * default toolbar color; loadUrl overwrites it for every URL.
     */
    private int toolbarColor = Color.WHITE;
    private ViewFlipper viewFlipper;
    /**
     * 查询
     */
    private ResourceSearchFragment searchFragment;


    /**
     * Display height in pixels, read in onActivityCreated; the scroll threshold below is three
     * times this value.
     */
    private int screenHeight;


    /**
     * Once the web page scrolls past three screen heights (for example past 5760 px on a 1920 px
     * tall display), a pending module cover is dismissed with page index 0.
     */
    WebAppViewerFragment.OnScrollListener scrollListener = new WebAppViewerFragment.OnScrollListener() {
        @Override
        public void onScroll(WebView webView) {
            if (webView.getScrollY() > screenHeight * 3) {
                if (NewFeatureCoverManager.getInstance().shouldShowModuleCover(getContext())) {
                    NewFeatureCoverManager.getInstance().setCurrentPage(0);
                    NewFeatureCoverManager.getInstance().notifyDismiss();
                }
            }
        }
    };


    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * Creates a fragment that runs in home mode even when its host is not HomeActivity.
     */
    public static HomeFragment newInstanceWithFlag(boolean isHomeActivity) {
        HomeFragment homeFragment = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(HOME_ACTIVITY_KEY, isHomeActivity);
        homeFragment.setArguments(bundle);
        return homeFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation the flag returns from saved state; onCreateView may overwrite it
        // afterwards from the arguments.
        if (savedInstanceState != null) {
            isHomeActivity = savedInstanceState.getBoolean(HOME_ACTIVITY_KEY, false);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(HOME_ACTIVITY_KEY, isHomeActivity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments take precedence over saved state because this runs after onCreate.
        Bundle bundle = getArguments();
        if (bundle != null) {
            isHomeActivity = bundle.getBoolean(HOME_ACTIVITY_KEY, false);
        }
        // Both managers are singletons, fetched here so the flower code has them before
        // onActivityCreated starts loading.
        userFlowerManager = FlowerManager.getInstance();
        flowerCache = FlowerDataCache.getInstance();

        View contentView = inflater.inflate(R.layout.fragment_home, container, false);
        initViews(contentView);
        // In home mode the content is wrapped so a swipe goes back. Inside HomeActivity the
        // gesture is disabled, so swiping only works when the home flag was given to a fragment
        // hosted by another activity.
        if (isHomeMode()) {
            SwipeBackLayout swipeBackLayout = new SwipeBackLayout(getContext());
            swipeBackLayout.init();
            if (getActivity() instanceof HomeActivity) {
                swipeBackLayout.setEnableGesture(false);
            }
            swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
                @Override
                public void onSwipeBack() {
                    getActivity().onBackPressed();
                }
            });
            return swipeBackLayout.wrap(contentView);
        }
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Context context = getActivity();
        Intent serivceIntent = new Intent(getActivity(), AccountService.class);
        // Flags 0 leave out BIND_AUTO_CREATE, so this binding does not create AccountService;
        // serviceConnection receives the binder only if the service is created some other way.
        context.bindService(serivceIntent, serviceConnection,
                0);

        // Loading waits for this callback because it writes into the views built in onCreateView.
        reloadHomepage();
        loadFlowerData();
        // Registration activates the @Subscribe methods refreshHomepage and onBackTop;
        // onDestroyView unregisters them.
        EventBus.getDefault().register(this);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenHeight = dm.heightPixels;

        showInvitePopupIfNeeded();
    }

    /**
     * Static, so the check below runs at most once per process rather than once per fragment
     * instance.
     */
    public static boolean invitePopupShown;

    /**
     * Runs only inside MainTabActivity. The flag is set before the guest check, so a start as a
     * guest also uses up the single attempt. Any Throwable is swallowed and the home screen stays
     * as it is.
     */
    private void showInvitePopupIfNeeded() {
        try {
            if (getActivity() instanceof MainTabActivity) {
                if (invitePopupShown) {
                    return;
                }
                invitePopupShown = true;
                UserInfo userInfo = LoginManager.getInstance(getActivity()).getStoredUserOrGuest();
                // Only a non-guest user whose fragment container has no back stack gets the check.
                if (!LoginManager.isGuestUser(userInfo) && !getFragmentContainer().canGoBack()) {
                    discoveryInviteUnit(userInfo);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    private void discoveryInviteUnit(UserInfo userInfo) {
        // Reads an int from a preference file named with the user's puid; only the value 1 counts,
        // and a missing value defaults to 0.
        boolean hasUnitHp = PreferenceUtil.getInt(getActivity(), "invite_code_d_" + userInfo.getPuid(), "hasUnithp", 0) == 1;
        if (hasUnitHp) {
            // Pushes a second HomeFragment, flagged for home mode, on top of this one.
            getFragmentContainer().addFragment(newInstanceWithFlag(true), false);
        }
    }

    /**
     * 采花服务
     */
    private FlowerManager userFlowerManager;
    /**
     * Filled by loadFlowerDataAsync on a worker thread; userFlowerData holds the latest result
     * taken from it.
     */
    private FlowerDataCache flowerCache;
    private UserFlowerData userFlowerData;

    /**
     * Wires every toolbar view to clickListener. It must run before loadHomepage, which writes to
     * titleView, avatarView and the buttons.
     */
    private void initViews(View contentView) {
        if (isHomeMode()) {
            contentView.findViewById(R.id.line).setVisibility(View.GONE);
        }
        toolbarView = contentView.findViewById(R.id.toolbar);
        // A tap on empty toolbar space scrolls the web page back to the top.
        toolbarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webFragment != null) {
                    webFragment.scrollToTop();
                }
            }
        });
        avatarView = (CircleImageView) contentView.findViewById(R.id.iv_avatar);
        avatarView.setOnClickListener(clickListener);
        leftLayout = (LinearLayout) contentView.findViewById(R.id.left);
        if (isHomeMode()) {
            leftLayout.setVisibility(View.VISIBLE);
        } else {
            leftLayout.setVisibility(View.GONE);
        }
        flowerView = (StatisUserDataView) contentView.findViewById(R.id.flower_view);
        flowerView.setStarNum(5);
        middleLayout = (RelativeLayout) contentView.findViewById(R.id.middle);
        titleView = (TextView) contentView.findViewById(R.id.tv_title);
        titleView.setOnClickListener(clickListener);

        rightLayout = (LinearLayout) contentView.findViewById(R.id.right);
        rightButton = (TextView) contentView.findViewById(R.id.btn_right);
        rightButton.setOnClickListener(clickListener);

        backButton = (TextView) contentView.findViewById(R.id.tv_left);
        backButton.setOnClickListener(clickListener);

        leftButton2 = (TextView) contentView.findViewById(R.id.tv_left2);
        leftButton2.setOnClickListener(clickListener);
        rightButton2 = (TextView) contentView.findViewById(R.id.btn_right2);
        rightButton2.setOnClickListener(clickListener);

        if (isHomeMode()) {
            // 去掉首页的 扫一扫
            rightButton.setVisibility(View.GONE);
        }
        // 切换显示的view
        viewFlipper = (ViewFlipper) contentView.findViewById(R.id.vf_fragment);
        // Applies the starting color and registers for skin changes; onDestroyView removes the
        // listener.
        updateToolbarColor();
        NightModeHelper.addSkinChangeListener(this);
    }

    /**
     * Back navigation counts as available exactly when the toolbar back button is visible.
     */
    @Override
    public boolean canGoBack() {
        return backButton != null && backButton.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean onBackPressed() {
        return handleBackPress();
    }

    /**
     * In home mode the press is consumed only by finishing HomeActivity and passes through in
     * other hosts. Outside home mode, when the back button is visible and the user is logged in,
     * the button is disabled until popupListener or updateTitle re-enables it, and
     * selectCachedUnit decides whether the press is consumed. An exception leaves the press
     * unconsumed.
     */
    private boolean handleBackPress() {
        if (isHomeMode()) {
            if (getActivity() instanceof HomeActivity) {
                getActivity().finish();
                return true;
            } else {
                return false;
            }
        }
        try {
            if (unitPopup == null) {
                initUnitPopup();
            }
            if (backButton != null
                    && backButton.getVisibility() == View.VISIBLE
                    && LoginManager.getInstance(getContext()).isLoggedIn()) {
                backButton.setEnabled(false);
                return unitPopup.selectCachedUnit(getContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * v1 is meant for the right button and v2 for btn_right2; in home mode the right button stays
     * hidden whatever v1 is.
     */
    private void setButtonVisibility(int v1, int v2) {
        if (isHomeMode()) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(v1);
        }

        rightButton2.setVisibility(v2);
    }

    /**
     * Opens course creation with folderId -1 and the fixed mode value shown.
     */
    private void openCreateCourse() {
        Intent intent = new Intent(getActivity(), CreateCourseActivity.class);
        intent.putExtra("folderId", -1);
        intent.putExtra("mode", 30721);
        startActivity(intent);
    }

    /**
     * Items are matched by their display text against the to_scan and inviteCode_title strings, so
     * the string array has to contain those exact labels; any other item only closes the popup.
     */
    private void showAddMenu() {
        final List<String> menuList = new ArrayList<String>();
        menuList.addAll(Arrays.asList(getResources().getStringArray(R.array.home_popupwindow_unit)));

        final ListPopup popup = new ListPopup();
        popup.setItems(getActivity(), menuList);
        popup.show(rightButton, Gravity.RIGHT | Gravity.TOP);
        popup.setOnItemClickListener(new ListPopup.OnItemClickListener() {

            @Override
            public void onItemClick(String itemValue) {
                if (CommonUtils.isFastClick()) {
                    return;
                }

                popup.dismiss();
                if (StringUtils2.isEqual(itemValue, getString(R.string.to_scan))) {
                    openScanner();

                } else if (StringUtils2.isEqual(itemValue, getString(R.string.inviteCode_title))) {
                    // Login state 0 sends the user to log in with REQUEST_INVITE_SCAN; a RESULT_OK
                    // for that code in onActivityResult then opens the invitation screen.
                    if (LoginManager.getInstance(getActivity()).getLoginState() == 0) {
                        LoginLauncher.startLogin(getActivity(), REQUEST_INVITE_SCAN);
                    } else {
                        startInvitationCode(getActivity(), 0);
                    }
                }
            }
        });
    }

    /**
     * Logs an analytics event, then starts the scanner through the host activity, so the result
     * reaches the activity's onActivityResult rather than this fragment's.
     */
    protected void openScanner() {
        MobclickAgent.onEvent(getActivity(), "scanner");
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        getActivity().startActivityForResult(intent, REQUEST_SCAN);
    }

    /**
     * Returns false while the binder is not connected and otherwise what ensureLoggedIn reports;
     * callers skip their action on true.
     */
    private boolean checkLoginRequired() {
        return accountServiceBinder != null
                && accountServiceBinder.ensureLoggedIn(getActivity(),
                REQUEST_REALOAD_FOR_LOGIN, 0);
    }

    /**
     * Full reload: title, avatar, page URL and title arrow.
     */
    protected void reloadHomepage() {
        loadHomepage(true);
    }

    /**
     * With needLoadUrl false only the title and avatar are refreshed, as after logout. Nothing
     * happens once the fragment is finishing.
     */
    protected void loadHomepage(boolean needLoadUrl) {
        if (isFinishing()) {
            return;
        }

        String url = ApiUrls.getHomeUrl();

        // In home mode a stored invite unit can replace the default URL. With forceCustomHome off
        // and a unit weburl W, W is used; with an empty weburl, customHomeUrl is used if set, else
        // the default. With forceCustomHome on and a custom URL set, only a unit whose dwcode is
        // "000000" switches to it. Parse errors keep the default.
        if (isHomeMode()) {
            try {
                SharedPreferences sharedp = getActivity().getSharedPreferences("inviteUnit", 0);
                String inviteUnitJson = sharedp.getString("json", null);
                if (!StringUtils2.isEmpty(inviteUnitJson)) {
                    InviteUnit inviteUnit = JsonParser.getInstance().fromJson(inviteUnitJson,
                            InviteUnit.class);
                    if (StringUtils2.isBlank(AppConstants.customHomeUrl) || !AppConstants.forceCustomHome) {
                        String unitUrl = inviteUnit.getWeburl();
                        if (StringUtils2.isEmpty(unitUrl)) {
                            unitUrl = !StringUtils2.isBlank(AppConstants.customHomeUrl) ? AppConstants.customHomeUrl : url;
                        }
                        url = unitUrl;
                    } else if (!StringUtils2.isBlank(AppConstants.customHomeUrl)
                            && StringUtils2.isEqual("000000", inviteUnit.getDwcode())) {
                        url = AppConstants.customHomeUrl;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The title is reset to the app name here; updateTitle later replaces it with the unit's
        // name.
        String titleName = getResources().getString(R.string.app_name_study);
        titleView.setText(titleName);
        loadAvatar();
        // The arrow depends on toolbarColor, which loadUrl sets, so updateTitleDrawable has to
        // follow loadUrl.
        if (needLoadUrl) {
            loadUrl(url);
            updateTitleDrawable();
        }
    }

    /**
     * 根据title长度进行比例缩放
     *
     * @param length
     */
    private void setTitleTextSize(int length) {
        // Titles of up to 6 characters get 18sp, 7 to 8 get 15sp and longer ones 14sp; a
        // 7-character unit name is therefore shown at 15sp.
        if (length <= 6) {
            titleView.setTextSize(18);
        } else if (length <= 8) {
            titleView.setTextSize(15);
        } else {
            titleView.setTextSize(14);
        }
    }

    /**
     * No arrow when the custom home is forced, for guests, or outside home mode. Otherwise the
     * down arrow is blue on the default toolbar color and white on any custom color.
     */
    private void updateTitleDrawable() {
        if (AppConstants.forceCustomHome) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            boolean isGuest = LoginManager.getInstance(getActivity()).isGuest();
            if (isGuest || !isHomeMode()) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else if (toolbarColor == getResources().getColor(R.color.home_toolbar)) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.white_ic_down, 0);
            }
        }
    }

    /**
     * Opens the unit popup under the toolbar and turns the arrow up, choosing blue or white the
     * same way as updateTitleDrawable; onDismissed turns it back down.
     */
    private void showTitleArrowUp() {
        showUnitPopup(toolbarView);
        if (toolbarColor == getResources().getColor(R.color.home_toolbar)) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_up, 0);
        } else {
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.white_ic_up, 0);
        }
    }

    /**
     * Builds the popup once, with the binder as it is at that moment; a binder that connects later
     * is not handed to an already built popup. A selection goes to onUnitLoaded, and dismissal
     * restores the down arrow and the right buttons.
     */
    private void initUnitPopup() {
        if (unitPopup == null) {
            unitPopup = new UnitSelectPopup(getActivity(), getLoaderManager(), accountServiceBinder);
            unitPopup.setValidationListener(popupListener);
            unitPopup.setSelectListener(new UnitSelectPopup.UnitSelectListener() {

                @Override
                public void onUnitSelected(InviteUnit myUnit) {
                    onUnitLoaded(myUnit);
                }

                @Override
                public void onDismissed() {
                    if (toolbarColor == getResources().getColor(R.color.home_toolbar)) {
                        titleView
                                .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
                    } else {
                        titleView
                                .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.white_ic_down, 0);
                    }
                    setButtonVisibility(View.VISIBLE, View.GONE);
                }
            });
        }
    }

    /**
     * Builds the popup on first use.
     */
    private void showUnitPopup(View anchorView) {
        if (unitPopup == null) {
            initUnitPopup();
        }

        unitPopup.show2(getActivity(), anchorView);
    }

    /**
     * 外部调用方法
     *
     * @param action
     */
    @Subscribe
    public void refreshHomepage(RefreshHomepageEvent action) {
        // EventBus handler that reapplies the invite unit stored under "json" in the inviteUnit
        // preferences. An empty entry or a null parse result leaves the page as it is.
        if (isFinishing()) {
            return;
        }
        SharedPreferences sharedp = getActivity().getSharedPreferences("inviteUnit", 0);
        String inviteUnitJson = sharedp.getString("json", "");
        if (!StringUtils2.isEmpty(inviteUnitJson)) {
            InviteUnit inviteUnit = JsonParser.getInstance().fromJson(inviteUnitJson,
                    InviteUnit.class);
            if (inviteUnit != null) {
                onUnitLoaded(inviteUnit);
            }
        }
    }

    /**
     * In home mode the unit's title and page are shown in place; otherwise HomeActivity is started
     * instead.
     */
    private void onUnitLoaded(InviteUnit myUnit) {
        if (isHomeMode()) {
            updateTitle(myUnit);
            loadUrl(myUnit.getWeburl());
        } else {
            startActivity(new Intent(getActivity(), HomeActivity.class));
        }
    }

    /**
     * 更新标题和返回按钮的状态和内容
     */
    private void updateTitle(InviteUnit myUnit) {
        // Unit code "000000" gets an empty title, other units their display name, and no unit the
        // tab_home string. Whatever the earlier steps set on the back button, the last check makes
        // it visible in home mode and hidden otherwise, and outside home mode the title is always
        // tab_home.
        String unitTitle = null;
        if (myUnit != null) {
            if ("000000".equals(myUnit.getDwcode())) {
                unitTitle = "";
                backButton.setVisibility(View.GONE);
            } else {
                unitTitle = myUnit.getDisplayname();
                backButton.setVisibility(View.VISIBLE);
            }
        }

        if (unitTitle == null) {
            unitTitle = getResources().getString(R.string.tab_home);
            backButton.setVisibility(View.GONE);
        }
        if (!isHomeMode()) {
            backButton.setVisibility(View.GONE);
            unitTitle = getResources().getString(R.string.tab_home);
        }
        if (isHomeMode()) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }
        setTitleTextSize(unitTitle.length());
        titleView.setText(unitTitle);
        // Re-enables the button that handleBackPress disabled while a cached unit was being
        // selected.
        backButton.setEnabled(true);
    }


    /**
     * 根据地址加载首页内容
     *
     * @param url
     */
    private void loadUrl(String url) {
        // A forced custom home wins over any URL passed in; an empty URL falls back to the default
        // home URL.
        if (AppConstants.forceCustomHome && !StringUtils2.isBlank(AppConstants.customHomeUrl)) {
            url = AppConstants.customHomeUrl;
        } else if (StringUtils2.isEmpty(url)) {
            url = ApiUrls.getHomeUrl();
        }

        String inCode = null;
        String type = null;
        String customizeColor = null;
        // Only the first value of incode, ch_type and customizecolor is kept; a malformed URL
        // leaves all three null.
        try {
            URL connectecdUrl = new URL(url);
            Map<String, List<String>> params = FileDownloader.getQueryParams(connectecdUrl);
            Iterator<Entry<String, List<String>>> it = params.entrySet()
                    .iterator();
            while (it.hasNext()) {
                Entry<String, List<String>> entry = it.next();
                if (StringUtils2.isEqual(entry.getKey(), "incode")) {
                    List<String> list = entry.getValue();
                    if (list != null && !list.isEmpty()) {
                        inCode = list.get(0);
                    }
                } else if (StringUtils2.isEqual(entry.getKey(), "ch_type")) {
                    List<String> list = entry.getValue();
                    if (list != null && !list.isEmpty()) {
                        type = list.get(0);
                    }
                } else if (StringUtils2.isEqual(entry.getKey(), "customizecolor")) {
                    List<String> list = entry.getValue();
                    if (list != null && !list.isEmpty()) {
                        customizeColor = list.get(0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The default color is set first, so a missing or bad customizecolor leaves it in place.
        toolbarColor = getResources().getColor(R.color.home_toolbar);
        if (!StringUtils2.isEmpty(customizeColor)) {
            try {
                customizeColor = customizeColor.replace("", "");
                customizeColor = customizeColor.trim().toUpperCase();
                // The hex text is parsed as RGB and the alpha byte forced to ff: "3A8BFF" gives
                // 0x3A8BFF | 0xFF000000 = 0xFF3A8BFF. Eight digits such as "FF3A8BFF" exceed int,
                // throw, and keep the default color.
                toolbarColor = Integer.parseInt(customizeColor, 16) | 0xff000000;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!url.contains("customizecolor")) {

            if (url.contains("?")) {
                url += "&customizecolor=" + String.format("",
                        toolbarColor & 0xffffff);
            } else {
                url += "?customizecolor=" + String.format("",
                        toolbarColor & 0xffffff);
            }
        }
        // Colors are applied directly only in mode 0; in other modes the skin resources set by
        // updateToolbarColor stay. On the default color the text is dark gray with dark icons; on
        // a custom color it is white with the light icons.
        if (NightModeHelper.getMode() == 0) {
            toolbarView.setBackgroundColor(this.toolbarColor);
            avatarView.setBackgroundColor(this.toolbarColor);

            if (toolbarColor == getResources().getColor(R.color.home_toolbar)) {
                backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navigation_img_back, 0, 0, 0);
                leftButton2.setTextColor(0xff333333);
                titleView.setTextColor(0xff333333);
                rightButton.setTextColor(0xff333333);
                rightButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_invite_scan_black, 0, 0);
                rightButton2.setTextColor(0xff333333);
            } else {
                backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navigation_img_white, 0, 0, 0);
                leftButton2.setTextColor(0xffffffff);
                titleView.setTextColor(0xffffffff);
                rightButton.setTextColor(0xffffffff);
                rightButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_invite_scan, 0, 0);
                rightButton2.setTextColor(0xffffffff);
            }
        }
        // Reset so an earlier create action cannot fire when the new page is neither a teacher nor
        // a group page.
        leftButton2.setTag(0);
        // The previous search fragment is removed before the new content is picked;
        // showWebOrMirror may add the same instance again.
        if (searchFragment != null) {
            getChildFragmentManager().beginTransaction().remove(searchFragment).commitAllowingStateLoss();
        }
        // The checks run in this order, so a URL with a matching config model goes to the VR view
        // even if it would also pass the teacher or group check. These three branches use flipper
        // child 1; plain pages use child 0.
        if (hasConfigModel(url)) {
            showVrFragment(url);
            leftLayout.setVisibility(View.GONE);
        } else if (isTeacherUrl(url)) {
            avatarView.setVisibility(View.GONE);
            showWebOrMirror(url, toolbarColor);
            leftButton2.setTag(createCourseTag);
        } else if (isGroupUrl(url)) {
            showGroupMarket();
            leftLayout.setVisibility(View.VISIBLE);
            leftButton2.setText("");
            leftButton2.setTag(createGroupTag);

        } else {
            leftLayout.setVisibility(View.GONE);
            WebViewerParams params = new WebViewerParams();
            params.setUrl(url);
            params.setUseClientTool(0);
            params.setCanPull(true);
            // The web fragment is created once; later URLs reload it with new params instead of
            // replacing it.
            if (webFragment == null) {
                webFragment = WebAppViewerFragment.newInstance(params);
                webFragment.setScrollListener(scrollListener);
                getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, webFragment).commitAllowingStateLoss();
            } else {
                webFragment.reloadWithParams(params);
            }
            viewFlipper.setDisplayedChild(0);
        }
    }

    /**
     * Guests and users with no avatar URL get the placeholder. URLs containing the host checked
     * below go through AvatarUrls.getSizedAvatarUrl before loading, with the placeholder also used
     * while loading.
     */
    protected void loadAvatar() {
        if (LoginManager.getInstance(getActivity()).isGuest()) {
            avatarView.setImageResource(R.drawable.icon_user_head_portrait);
        } else {
            UserInfo userInfo = LoginManager.getInstance(getActivity()).getCurrentUser();
            String picUrl = userInfo.getAvatarUrl();
            if (StringUtils2.isEmpty(picUrl)) {
                avatarView.setImageResource(R.drawable.icon_user_head_portrait);
            } else {
                if (picUrl.contains("photo.example")) {
                    picUrl = AvatarUrls.getSizedAvatarUrl(getActivity(), picUrl);
                } else {
                    picUrl = picUrl + "";
                }
                ActivityUtils.loadImage(getActivity(),
                        picUrl, avatarView, R.drawable.icon_user_head_portrait);
            }
        }
    }

    /***************************************************************
     * 采花服务内容
     * ******************************************************************
     */

    private void loadFlowerData() {
        // Loads the flower config; on success it resets the view and reads cached data in the
        // background. On failure flowerRetryCount 0 and 1 cause another attempt and 2 stops, so at
        // most two retries follow the first try. Nothing in this class resets the counter, so the
        // limit spans the fragment's life. Callbacks arriving after detach are ignored.
        FlowerManager.getInstance().loadConfig(getActivity(), new FlowerManager.FlowerListener() {
            @Override
            public void onLoaded(int remainNum) {
                if (!isAdded()) {
                    return;
                }
                flowerView.reset();
                loadFlowerDataAsync(true);
            }

            @Override
            public void onFailed() {
                if (!isAdded()) {
                    return;
                }
                if (flowerRetryCount < 2) {
                    loadFlowerData();
                    flowerRetryCount++;
                }
            }
        });
    }

    /**
     * Loads the cache on a new thread, then posts updateFlowerView to flowerView's queue after
     * 2000 ms, so the view is touched on the UI thread. userFlowerData is written from the worker
     * thread. With needPostDelay false the data is only loaded into the cache.
     */
    private void loadFlowerDataAsync(final boolean needPostDelay) {
        final Context appContext = getActivity().getApplicationContext();
        new Thread() {
            @Override
            public void run() {
                flowerCache.load(appContext);
                userFlowerData = flowerCache.getData();

                if (needPostDelay) {
                    // Skips the post when the fragment is finishing or no data was found.
                    if (isFinishing() || flowerView == null
                            || userFlowerData == null) {
                        return;
                    }
                    flowerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateFlowerView(userFlowerData);
                        }
                    }, 2000);
                }
            }
        }.start();
    }

    /**
     * Counts retries made by loadFlowerData's failure path.
     */
    int flowerRetryCount = 0;

    /**
     * Skips guests and a missing current user. On success the first result's state drives the
     * create-course button (1 shows it); errors change nothing.
     */
    private void loadUserFlower() {
        if (LoginManager.getInstance(getActivity()).isGuest()) {
            return;
        }
        UserInfo userInfo = LoginManager.getInstance(getActivity()).getCurrentUser();
        if (userInfo == null) {
            return;
        }
        userFlowerManager.loadUserFlowers(getActivity(), getLoaderManager(),
                userInfo.getId(), userInfo.getId(), "",
                new FlowerManager.FlowerCallback() {

                    @Override
                    public void onLoaded(List<UserFlower> resultList) {
                        if (resultList != null && !resultList.isEmpty()) {
                            UserFlower userFlower = resultList.get(0);
                            int count = userFlower.getState();
                            updateCreateCourseButton(count);
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        StringUtils2.isEmpty(errorMsg);
                    }
                });

    }

    /**
     * Separate retry counter for the Fanya config, with the same limit of two retries.
     */
    int fanyaRetryCount = 0;

    /**
     * Same retry scheme as loadFlowerData; on success the sync runs on a background thread.
     */
    private void loadFanyaFlower() {
        FanyaFlowerManager.getInstance().loadConfig(getActivity(), new FanyaFlowerManager.FlowerListener() {

            @Override
            public void onLoaded(int remainNum) {
                refreshFanyaFlower();
            }

            @Override
            public void onFailed() {
                if (!isAdded()) {
                    return;
                }
                if (fanyaRetryCount < 2) {
                    loadFanyaFlower();
                    fanyaRetryCount++;
                }
            }
        });
    }

    private void refreshFanyaFlower() {
        new Thread() {

            @Override
            public void run() {
                FanyaFlowerSync.getInstance(getContext()).sync();
            }
        }.start();
    }

    /**
     * Null data, or a total of 0 returned by bindData, hides the flower view. The current user
     * object gets its puid from DeviceIdHelper before binding. Margins are recomputed afterwards
     * in every case.
     */
    private void updateFlowerView(UserFlowerData flowerData) {
        userFlowerData = flowerData;
        if (flowerData == null) {
            flowerView.setVisibility(View.GONE);
        } else {
            UserInfo userInfo = LoginManager.getInstance(getActivity()).getCurrentUser();
            userInfo.setPuid(DeviceIdHelper.getPuid(getActivity()));
            int totalCount = flowerView.bindData(flowerData, userInfo);
            if (totalCount == 0) {
                flowerView.setVisibility(View.GONE);
            } else {
                flowerView.setVisibility(View.VISIBLE);
            }
        }

        updateMargins();
    }

    /**
     * Gives the middle layout equal left and right margins, set to the wider side, so the title
     * stays centered; left 120 px and right 80 px give 120 px on both sides.
     */
    private void updateMargins() {
        int leftWidth = measureWidth(leftLayout);
        int rightWidth = measureWidth(rightLayout);

        int margin = Math.max(leftWidth, rightWidth);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) middleLayout.getLayoutParams();
        params.leftMargin = margin;
        params.rightMargin = margin;
        middleLayout.setLayoutParams(params);
    }

    /**
     * Measures with UNSPECIFIED specs, so the result is the view's natural width, independent of
     * any parent constraint.
     */
    private int measureWidth(View view) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        return view.getMeasuredWidth();
    }

    /**
     * 登录后同步采花数据
     **/
    private void onAccountRefresh() {
        // Runs after login: the view is always reset, but the config is reloaded only when
        // FlowerManager reports nothing loaded.
        boolean hasValidCache = userFlowerManager.isLoaded(getActivity());

        flowerView.reset();

        if (!hasValidCache) {
            loadFlowerData();
        }
    }

    /**
     * Registers the three account listeners as soon as the binder arrives; onDestroyView removes
     * them and unbinds, but only when the binder was received.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            accountServiceBinder = (AccountService.AccountBinder) service;
            accountServiceBinder.addLoginCallback(accountListener);
            accountServiceBinder.addLogoutCallback(loginListener);
            accountServiceBinder.addStateListener(accountStateListener);
        }

        public void onServiceDisconnected(ComponentName className) {
        }
    };

    /**
     * On login the push binding is renewed and the flower data refreshed; cancel and error change
     * nothing.
     */
    private LoginCallback accountListener = new LoginCallback() {
        @Override
        public void onLoginSuccess(UnitInfo unitInfo, UserInfo userInfo) {
            if (isFinishing()) {
                return;
            }
            PushManager.getInstance().bind(getActivity());
            onAccountRefresh();
        }

        @Override
        public void onLoginCancel() {

        }

        @Override
        public void onLoginError(LoginResult loginResult) {

        }
    };

    /**
     * After logout only the title and avatar are reloaded; the page URL stays as it was.
     */
    private LogoutCallback loginListener = new LogoutCallback() {
        @Override
        public void onLogout() {
            loadHomepage(false);
        }
    };

    /**
     * A needInputCode value of 1 opens the code screen with mustBindHome set to 1.
     */
    public void checkInvitationCode() {
        if (LoginManager.getInstance(getActivity()).getCurrentUser().getNeedInputCode() == 1) {
            startInvitationCode(getActivity(), 1);
        }
    }

    /**
     * Started through the given activity, so results for REQUEST_INVITECODE reach that activity's
     * onActivityResult.
     */
    public static void startInvitationCode(Activity activity, int mustBind) {
        Intent intent = new Intent(activity, InvitationCodeActivity.class);
        intent.putExtra("fromWhere", "home_update");
        intent.putExtra("mustBindHome", mustBind);
        activity.startActivityForResult(intent, REQUEST_INVITECODE);
    }

    /**
     * Any account state change reloads the whole homepage unless the fragment is finishing.
     */
    private AccountService.StateListener accountStateListener = new AccountService.StateListener() {

        @Override
        public void onStateChanged() {
            if (isFinishing()) {
                return;
            }
            reloadHomepage();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // REQUEST_UNIT with resultCode 1 reopens the unit popup, always with the white up arrow
        // whatever the toolbar color. Request code 1 is forwarded to the web fragment only on
        // RESULT_OK.
        if (requestCode == REQUEST_UNIT) {
            if (resultCode == 1) {
                showPopupAndArrow(toolbarView);
            }
        } else if (requestCode == REQUEST_INVITE_SCAN) {
            if (resultCode == Activity.RESULT_OK) {
                startInvitationCode(getActivity(), 0);
            }
        } else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && webFragment != null) {
                webFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void showPopupAndArrow(View view) {
        showUnitPopup(view);
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.white_ic_up, 0);
    }

    /**
     * Starts login when the user is not logged in and returns true in that case, so true tells the
     * caller to stop.
     */
    private boolean checkLoggedIn() {
        LoginManager lm = LoginManager.getInstance(getActivity());
        boolean loggedIn = lm.isLoggedIn();
        if (!loggedIn) {
            LoginLauncher.startLogin(getActivity());
        }

        return !loggedIn;
    }

    /**
     * Reads the "config" parameter after the '#' as JSON and returns true when its model equals
     * the value compared here. Any decoding or JSON error gives false.
     */
    private boolean hasConfigModel(String url) {

        try {
            // model方式
            Map<String, String> params = parseUrlParams(url);
            Iterator<Entry<String, String>> paramIt = params.entrySet().iterator();
            while (paramIt.hasNext()) {
                Entry<String, String> paramEntry = paramIt.next();
                if (StringUtils2.isEqual(paramEntry.getKey(), "config")) {
                    String configJson = paramEntry.getValue();
                    JSONObject jo = new JSONObject(configJson);
                    String model = jo.optString("model");
                    if (StringUtils2.isEqual(model, "")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true only when a digest of the URL text before the last '#' matches a lowercased
     * value from the config and the model is "teacher". A mismatched digest lets the loop
     * continue; without any '#' the digest check is skipped and the result is false. Errors also
     * give false.
     */
    private boolean isTeacherUrl(String url) {
        try {
            Map<String, String> params = parseUrlParamsAlt(url);
            Iterator<Entry<String, String>> paramIt = params.entrySet().iterator();
            while (paramIt.hasNext()) {
                Entry<String, String> paramEntry = paramIt.next();
                if (StringUtils2.isEqual(paramEntry.getKey(), "config")) {
                    String configJson = paramEntry.getValue();
                    JSONObject jo = new JSONObject(configJson);
                    String model = jo.optString("model");
                    String platform = jo.optString("");
                    int index = url.lastIndexOf("#");
                    if (index != -1) {
                        String host = url.substring(0, index);
                        String md5Host = DigestUtil.digest("" + host);
                        if (StringUtils2.isEqual(md5Host, platform.toLowerCase())) {
                            if (StringUtils2.isEqual(model, "teacher")) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Same test as isTeacherUrl, with "group" as the model that counts.
     */
    private boolean isGroupUrl(String url) {
        try {
            Map<String, String> params = parseUrlParamsAlt(url);
            Iterator<Entry<String, String>> paramIt = params.entrySet().iterator();
            while (paramIt.hasNext()) {
                Entry<String, String> paramEntry = paramIt.next();
                if (StringUtils2.isEqual(paramEntry.getKey(), "config")) {
                    String configJson = paramEntry.getValue();

                    JSONObject jo = new JSONObject(configJson);
                    String model = jo.optString("model");
                    String platform = jo.optString("");
                    int index = url.lastIndexOf("#");
                    if (index != -1) {
                        String host = url.substring(0, index);
                        String md5Host = DigestUtil.digest("" + host);
                        if (StringUtils2.isEqual(md5Host, platform.toLowerCase())) {
                            if (StringUtils2
                                    .isEqual(model, "group")) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Parses the text after the first '#'; with no '#', indexOf gives -1 and the whole URL is
     * parsed. Pairs split on '&'; the key before the first '=' and the value after it are UTF-8
     * decoded. A pair with no '=' or a leading '=' keeps its raw text as key, and an empty value
     * becomes null. "p#config=%7B%7D&flag" gives config -> "{}" and flag -> null. A repeated key
     * keeps its first position but the last value.
     */
    private Map<String, String> parseUrlParams(String url)
            throws UnsupportedEncodingException {
        int from = url.indexOf("#");
        url = url.substring(from + 1);
        String[] keyvaluearray = url.split("&");
        Map<String, String> paramsMap = new LinkedHashMap<String, String>();
        if (keyvaluearray != null) {
            for (int i = 0, len = keyvaluearray.length; i < len; i++) {
                String key;
                String value;
                String singleKeyValue = keyvaluearray[i];
                int kvIndex = singleKeyValue.indexOf("=");
                if (kvIndex > 0) {
                    key = URLDecoder.decode(
                            singleKeyValue.substring(0, kvIndex), "UTF-8");
                } else {
                    key = singleKeyValue;
                }
                if (kvIndex > 0 && singleKeyValue.length() > kvIndex + 1) {
                    value = URLDecoder.decode(
                            singleKeyValue.substring(kvIndex + 1), "UTF-8");
                } else {
                    value = null;
                }

                paramsMap.put(key, value);
            }
        }

        return paramsMap;
    }

    /**
     * Same parsing as parseUrlParams; the teacher and group checks use this copy.
     */
    private Map<String, String> parseUrlParamsAlt(String url)
            throws UnsupportedEncodingException {
        int from = url.indexOf("#");
        url = url.substring(from + 1);
        String[] keyvaluearray = url.split("&");
        Map<String, String> paramsMap = new LinkedHashMap<String, String>();
        if (keyvaluearray != null) {
            for (int i = 0, len = keyvaluearray.length; i < len; i++) {
                String key;
                String value;
                String singleKeyValue = keyvaluearray[i];
                int kvIndex = singleKeyValue.indexOf("=");
                if (kvIndex > 0) {
                    key = URLDecoder.decode(
                            singleKeyValue.substring(0, kvIndex), "UTF-8");
                } else {
                    key = singleKeyValue;
                }
                if (kvIndex > 0 && singleKeyValue.length() > kvIndex + 1) {
                    value = URLDecoder.decode(
                            singleKeyValue.substring(kvIndex + 1), "UTF-8");
                } else {
                    value = null;
                }

                paramsMap.put(key, value);
            }
        }

        return paramsMap;
    }

    /**
     * 显示动态vr对应的Fragment
     *
     * @param url
     */
    private void showVrFragment(String url) {
        // Builds a new VrFragment on every call, passes the URL under "vrUrl" and shows it in
        // flipper child 1.
        VrFragment vrFragment = new VrFragment();
        Bundle bundle = new Bundle();
        bundle.putString("vrUrl", url);
        vrFragment.setArguments(bundle);
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_container2, vrFragment).commitAllowingStateLoss();
        viewFlipper.setDisplayedChild(1);
    }

    /**
     * 加载镜像url，或者查询url
     *
     * @param url        镜像url
     * @param barBgColor 老师端搜索栏背景色
     */
    private void showWebOrMirror(String url, int barBgColor) {
        // Mirror users get a new web fragment on the mirror URL. Everyone else gets the single
        // ResourceSearchFragment, whose bar color is fixed when it is first built; later calls
        // with another color reuse it unchanged.
        boolean isMirror = LoginManager.getInstance(getContext()).getCurrentUser().isMirror();
        if (isMirror) {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(ApiUrls.getMirrorUrl());
            params.setTitle("");
            params.setUseClientTool(0);
            WebAppViewerFragment searchFragment = WebAppViewerFragment.newInstance(params);
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_container2, searchFragment).commitAllowingStateLoss();
            viewFlipper.setDisplayedChild(1);
        } else {
            if (searchFragment == null) {
                searchFragment = new ResourceSearchFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("toolBar", 2);
                bundle.putInt("searchBarBackgroundColor", barBgColor);
                searchFragment.setHomeFragment(this);
                searchFragment.setArguments(bundle);
            }
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_container2, searchFragment).commitAllowingStateLoss();
            viewFlipper.setDisplayedChild(1);
        }
    }


    /**
     * 展示群集市
     */
    private void showGroupMarket() {
        // On each call a new group market, with its own toolbar and search bar turned off,
        // replaces the content of container 2.
        GroupMarketFragment groupMarket = new GroupMarketFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("toolbarEnable", false);  // 标题栏是否显示
        bundle.putBoolean("searchbarEnable", false); // 是否显示搜索栏
        bundle.putBoolean("groupMarketEnable", true); // 显示群集市
        groupMarket.setArguments(bundle);
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_container2, groupMarket).commitAllowingStateLoss();
        viewFlipper.setDisplayedChild(1);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Closes any home overlay when the screen is left.
        HomeOverlayHelper.dismiss(getActivity());
    }

    /**
     * 页面显示时刷新网页和头像
     *
     * @param visible
     */
    @Override
    public void onVisibleChanged(boolean visible) {
        // Becoming visible refreshes the web content and reloads the avatar.
        if (visible) {
            checkRssFragment();
            loadAvatar();
        }
    }

    /**
     * 有订阅更新时刷新网页
     */
    private void checkRssFragment() {
        // A pending update time above 0 triggers a refresh and is reset to 0. Without one,
        // non-guests still get a refresh, so only guests skip it when nothing is pending. Both
        // refreshes target a WebAppViewerFragment in flContainer and do nothing if another
        // fragment, or none, is there.
        boolean flag = false;
        if (RssReceiver.getUpdateTime(getActivity()) > 0) {
            Fragment f = getChildFragmentManager().findFragmentById(R.id.flContainer);
            if (f != null && f instanceof WebAppViewerFragment) {
                ((WebAppViewerFragment) f).sendRefreshEvent(1);
                flag = true;
                RssReceiver.setUpdateTime(getActivity(), 0L);
            }
        }

        if (!flag && !LoginManager.getInstance(getContext()).isGuest()) {
            Fragment f = getChildFragmentManager().findFragmentById(R.id.flContainer);
            if (f != null && f instanceof WebAppViewerFragment) {
                ((WebAppViewerFragment) f).sendRefreshEvent(1);
            }
        }
    }


    /**
     * 监听 home 回到顶部
     *
     * @param backTopEvent
     */
    @Subscribe
    public void onBackTop(BackTopEvent backTopEvent) {
        // Only tab index 0 scrolls the web page back to the top.
        if (backTopEvent.getTabIndex() == 0 && webFragment != null) {
            webFragment.setWebScroll(0, 0);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes what onActivityCreated and initViews set up: the account callbacks and service
        // binding, the EventBus registration and the skin listener; the bookstore cache is cleared
        // as well.
        if (accountServiceBinder != null) {
            accountServiceBinder.removeLoginCallback(accountListener);
            accountServiceBinder.removeLogoutCallback(loginListener);
            accountServiceBinder.removeStateListener(accountStateListener);
            getActivity().unbindService(serviceConnection);
        }
        BookstoreCache.clear(getActivity(), "", "");
        EventBus.getDefault().unregister(this);
        NightModeHelper.removeSkinChangeListener(this);

    }

    @Override
    public void onSkinChanged() {
        updateToolbarColor();
    }

    /**
     * 切换标题栏颜色
     */
    private void updateToolbarColor() {
        // In mode 0 the stored color is used, with the starting white replaced by the default
        // toolbar color; other modes load the skin resource for the same color id.
        if (NightModeHelper.getMode() == 0) {
            if (toolbarColor == Color.WHITE) {
                toolbarColor = getResources().getColor(R.color.home_toolbar);
            }
            toolbarView.setBackgroundColor(toolbarColor);
            avatarView.setBackgroundColor(toolbarColor);
        } else {
            int toolbarSkinRes = NightModeHelper.getSkinResourceId(getActivity(), R.color.home_toolbar);
            toolbarView.setBackgroundResource(toolbarSkinRes);
            avatarView.setBackgroundResource(toolbarSkinRes);
        }
    }


    /**
     * Called with a flower state: 1 shows the left layout with the create-course label, any other
     * value hides the whole left layout.
     */
    public void updateCreateCourseButton(int state) {
        if (state == 1) {
            leftLayout.setVisibility(View.VISIBLE);
            leftButton2.setText(R.string.home_create_course);
        } else {
            leftLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Goes ahead when the binder is missing or ensureLoggedIn returns false, opening group
     * creation with folder id "0".
     */
    public void openCreateGroup() {
        if (accountServiceBinder == null
                || !accountServiceBinder.ensureLoggedIn(getActivity(),
                REQUEST_REALOAD_FOR_LOGIN, 0)) {
            Intent intent = new Intent(getActivity(), CreateNewGroupActivity.class);
            intent.putExtra("folderid", "0");
            startActivity(intent);
        }
    }


    /**
     * Evaluated on each call, so it follows the current host activity as well as the flag from
     * arguments or saved state.
     */
    private boolean isHomeMode() {
        return getActivity() instanceof HomeActivity || isHomeActivity;
    }


}
