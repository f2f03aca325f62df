/*
 * Tracks whether each one-time guide overlay has been shown, and passes overlay page and dismiss
 * events between screens through one shared instance. It keeps two kinds of state side by side.
 * The should* checks read static flags in AppConstants. The get*State methods read
 * SharedPreferences through PrefsUtil. Most mark* methods write the preference and also set the
 * matching flag to CODE_SHOWN, so later checks in the same process agree without reading storage.
 * An overlay is stored either as an int mark or as the app version name, where any non-blank
 * stored string counts as shown. isGestureGuidePending must run before setGestureGuide, because
 * only it captures the context that setGestureGuide writes with.
 */
package com.elnoren.mobile.main;

import android.content.Context;

import com.elnoren.mobile.common.PrefsUtil;
import com.gartetor.AppConstants;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils2;

/**
 * Comparisons against the AppConstants flags use != CODE_SHOWN, so any value other than 1,
 * including the int default 0, reads as not yet shown. The int marks are MARK_SHOWN 1 and
 * MARK_HIDDEN 0, which numerically match CODE_SHOWN and CODE_HIDDEN, so getters may mix the two
 * sets of constants.
 */
public class NewFeatureCoverManager {
    /**打开*/
    public static final int CODE_SHOWN = 1;
    /**关闭*/
    public static final int CODE_HIDDEN = 0;
    /**显示新手引导蒙层的标记 SharePreference key*/
    private static final String KEY_MODULE_COVER = "moduleCover";
    /**课程模块 新手引导蒙层key */
    private static final String KEY_COURSE_BOOT_PAGE = "course_boot_page";
    /**进入新版本显示蒙层的标记 SharePreference key*/
    private static final String KEY_NEW_VERSION_COVER_IN_MODEL = "newVersionCoverInModel";

    /**新的版本 新手引导蒙层key */
    private static final String KEY_MODULE_NEW_VERSION_COVER = "moduleNewversionCover";
    /**新的版本 引导界面的key */
    private static final String KEY_NEW_VERSION_GUIDE_PAGER = "newVersionGuidePager00";
    /**新的版本 新手引导蒙层key */
    private static final String KEY_NEW_VERSION_312 = "newVersion_3.1.2";
    /**第一次进课程的新手蒙层*/
    private static final String KEY_FIRST_COME_COURSE_COVER = "firstComeCourseCoverView";
    /**第一次创建笔记的新手蒙层*/
    private static final String KEY_FIRST_CREATE_NOTE_COVER = "firstCreateNoteCoverView";
    /**3.2.1版本笔记新手蒙层*/
    private static final String KEY_NOTE_COVER_321 = "newNoteCoverView_3.2.1";
    /**3.2.2版本笔记新手蒙层*/
    private static final String KEY_NOTE_COVER_322 = "newNoteCoverView_3.2.2";

    /**动态列表手势引导 key*/
    private static final String KEY_DYNAMIC_GESTURE_GUIDE = "dynamicGestureGuide";
    /**手势引导在蒙层中的页*/
    private static final int PAGE_GESTURE_GUIDE = 2;

    /**标记 显示 */
    private static final int MARK_SHOWN = 1;
    /**标记 不显示 */
    private static final int MARK_HIDDEN = 0;

    /**
     * Created lazily by getInstance; the listeners and currentPage below live on it, so every
     * caller shares them.
     */
    private static NewFeatureCoverManager instance;

    /**
     * Holds one listener at a time; setListener replaces it and notifyDismiss calls it.
     */
    private DismissListener dismissListener;
	private PageChangeListener pageChangeListener;
    /**
     * Last page given to showCover or setCurrentPage; read back only through getCurrentPage.
     */
    private int currentPage;
    /**
     * Application context captured by isGestureGuidePending; it stays null until that method runs,
     * and setGestureGuide writes with it.
     */
    private Context appContext;

	/**
	 * Private so that instances come only from getInstance.
	 */
	private NewFeatureCoverManager() {
    }

    /**
     * get instance
     * @return
     */
    public static NewFeatureCoverManager getInstance() {
        if (instance == null) {
            synchronized (NewFeatureCoverManager.class) {
                // Re-checked under the class lock so a thread that waited for the lock reuses the
                // instance another thread has just made.
                if (instance == null) {
                    instance = new NewFeatureCoverManager();
                }
            }
        }
        return instance;
    }

    /**
     * 是否显示 课程蒙层
     * @param context
     * @return
     */
    public boolean shouldShowModuleCover(Context context) {
        // Looks only at the in-memory flag; the context is not read. The stored mark is available
        // separately through getModuleCoverState.
        return AppConstants.moduleCoverShown != CODE_SHOWN;
    }

    /** 首页模块课程蒙层状态
     * @param context
     */
    public void markModuleCoverShown(Context context) {
        // The preference is written first and the flag second, so both views report shown after
        // this call.
        PrefsUtil.putInt(context, KEY_MODULE_COVER, MARK_SHOWN);
        AppConstants.moduleCoverShown = CODE_SHOWN;
    }

    /**
     * 首页模块蒙层 显示状态
     * @param context
     * @return
     */
    public int getModuleCoverState(Context context) {
        // Returns MARK_HIDDEN (0) when the key has never been written.
        return PrefsUtil.getInt(context, KEY_MODULE_COVER, MARK_HIDDEN);
    }

    /** 记录课程模块蒙层状态
     * @param context
     */
    public void markCourseBootPageShown(Context context) {
        PrefsUtil.putInt(context,KEY_COURSE_BOOT_PAGE, MARK_SHOWN);
        AppConstants.courseBootPageShown = CODE_SHOWN;
    }

    /**
     * 课程模块蒙层 显示状态
     * @param context
     * @return
     */
    public int getCourseBootPageState(Context context) {
        // Same rule as getModuleCoverState: 0 until markCourseBootPageShown has stored MARK_SHOWN.
        return PrefsUtil.getInt(context,KEY_COURSE_BOOT_PAGE, MARK_HIDDEN);
    }

    /**
     * 显示进入新版本设置蒙层
     * @param context
     * @return
     */
    public boolean shouldShowNewVersionCover(Context context) {
        return AppConstants.newVersionCoverShown != CODE_SHOWN;
    }

    /**
     * 记录进入新版本设置蒙层
     *@param context
     */
    public void markNewVersionCoverShown(Context context) {
        // Stores the running version name instead of an int, so getNewVersionCoverInModelState
        // reports shown once any non-blank name is present.
        PrefsUtil.putString(context, KEY_NEW_VERSION_COVER_IN_MODEL, ActivityUtils.getVersionName(context));
        AppConstants.newVersionCoverShown = CODE_SHOWN;
    }

    /**
     * 记录引导界面显示的状态
     * @param context
     * @param version
     */
    public void markNewVersionGuideShown(Context context, int version) {
        // Records the version name under the guide key and raises the flag that
        // shouldShowNewVersionGuide checks.
        PrefsUtil.putString(context,KEY_NEW_VERSION_GUIDE_PAGER, ActivityUtils.getVersionName(context));
        AppConstants.newVersionGuideShown = CODE_SHOWN;
    }

    /**
     * 记录笔记新手引导蒙层
     * @param context
     */
    public void markCoverShown(Context context){
        // Unlike the other string marks, this sets no AppConstants flag, so only getCoverLevel
        // reflects it.
        PrefsUtil.putString(context, KEY_FIRST_CREATE_NOTE_COVER, ActivityUtils.getVersionName(context));
    }

    /**
     * 获得笔记新手引导蒙层状态
     * @param context
     * @return
     */
    public int getCoverLevel(Context context){
        // Yields 1 if a non-blank version name is stored and 0 otherwise; for example, when
        // nothing is stored the "" default is blank and the result is 0.
        return !StringUtils2.isBlank(PrefsUtil.getString(context, KEY_FIRST_CREATE_NOTE_COVER,""))
                ? CODE_SHOWN:MARK_HIDDEN;
    }

    /**
     * 引导界面显示的状态
     * @param context
     * @return
     */
    public int getNewVersionGuidePagerState(Context context) {
        return !StringUtils2.isBlank(PrefsUtil.getString(context,KEY_NEW_VERSION_GUIDE_PAGER,""))
                ? CODE_SHOWN:MARK_HIDDEN;
    }

    /**
     * 是否显示引导界面显示的状态
     * @return
     */
    public boolean shouldShowNewVersionGuide() {
        return AppConstants.newVersionGuideShown != CODE_SHOWN;
    }

    /**
     * 进入新版本设置显示的状态
     * @param context
     * @return
     */
    public int getNewVersionCoverInModelState(Context context) {
        // Reads the key written by markNewVersionCoverShown; a blank or missing value gives 0.
        return !StringUtils2.isBlank(PrefsUtil.getString(context, KEY_NEW_VERSION_COVER_IN_MODEL, ""))
                ? CODE_SHOWN : MARK_HIDDEN;
    }

    /**
     * 是否显示 312版本的蒙层
     * @return boolean
     */
    public boolean shouldShowNewVersion312Cover() {
        return AppConstants.newVersion312CoverShown != CODE_SHOWN;
    }

    /**
     * 获取 312蒙层状态
     * @param context
     * @return
     */
    public int getNewVersion312CoverState(Context context) {
        // Blank or missing gives CODE_HIDDEN (0); any stored version name gives CODE_SHOWN (1).
        return StringUtils2.isBlank(PrefsUtil.getString(context, KEY_NEW_VERSION_312,""))
                ?CODE_HIDDEN:CODE_SHOWN;
    }

    /**
     * 标记显示
     * @param context
     */
    public void markNewVersion312CoverShown(Context context) {
        // The stored value is the current version name; its content is not compared anywhere, only
        // whether it is blank.
        PrefsUtil.putString(context,KEY_NEW_VERSION_312,ActivityUtils.getVersionName(context));
        AppConstants.newVersion312CoverShown = CODE_SHOWN;
    }

    /**
     * 是否显示 第一次进课程的新手蒙层
     * @return boolean
     */
    public boolean shouldShowFirstComeCourseCover() {
        return AppConstants.firstComeCourseCoverShown != CODE_SHOWN;
    }

    /**
     * 获取状态 第一次进课程的新手蒙层
     * @param context
     * @return
     */
    public int getFirstComeCourseCoverState(Context context) {
        // Same blank test as the other string-based getters, on the first-course key.
        return StringUtils2.isBlank(PrefsUtil.getString(context, KEY_FIRST_COME_COURSE_COVER, ""))
                ?CODE_HIDDEN:CODE_SHOWN;
    }

    /**
     * 标记 第一次进课程的新手蒙层
     * @param context
     */
    public void markFirstComeCourseCoverShown(Context context) {
        PrefsUtil.putString(context,KEY_FIRST_COME_COURSE_COVER,ActivityUtils.getVersionName(context));
        AppConstants.firstComeCourseCoverShown = CODE_SHOWN;
    }

    /**
     * 是否显示3.2.1版本的笔记蒙层
     * @return
     */
    public boolean shouldShowNoteCover321() {
        return AppConstants.noteCover321Shown != CODE_SHOWN;
    }

    /**
     * 获取状态 3.2.1版本的笔记蒙层
     * @param context
     * @return
     */
    public int getNoteCover321State(Context context) {
        // The 3.2.1 and 3.2.2 note overlays use separate keys and flags, so marking one leaves the
        // other pending.
        return StringUtils2.isBlank(PrefsUtil.getString(context, KEY_NOTE_COVER_321, ""))
                ?CODE_HIDDEN:CODE_SHOWN;
    }

    /**
     * 标记3.2.1版本的笔记蒙层
     * @param context
     */
    public void markNoteCover321Shown(Context context) {
        PrefsUtil.putString(context,KEY_NOTE_COVER_321,ActivityUtils.getVersionName(context));
        AppConstants.noteCover321Shown = CODE_SHOWN;
    }

    /**
     * 是否显示3.2.2版本的笔记蒙层
     * @return
     */
    public boolean shouldShowNoteCover322() {
        return AppConstants.noteCover322Shown != CODE_SHOWN;
    }

    /**
     * 获取状态 3.2.2版本的笔记蒙层
     * @param context
     * @return
     */
    public int getNoteCover322State(Context context) {
        return StringUtils2.isBlank(PrefsUtil.getString(context, KEY_NOTE_COVER_322, ""))
                ?CODE_HIDDEN:CODE_SHOWN;
    }

    /**
     * 标记3.2.2版本的笔记蒙层
     * @param context
     */
    public void markNoteCover322Shown(Context context) {
        PrefsUtil.putString(context,KEY_NOTE_COVER_322,ActivityUtils.getVersionName(context));
        AppConstants.noteCover322Shown = CODE_SHOWN;
    }

    /**
     * 显示蒙层的第 page 页: 通知蒙层监听者
     */
    public void showCover(int page) {
        // The page is recorded before the listener runs, so a listener that calls getCurrentPage
        // sees the new page.
        setCurrentPage(page);
        if (pageChangeListener != null) {
            // Without a registered listener, only the page is recorded.
            pageChangeListener.onPageChanged(page);
        }
    }

    /**
     * 动态列表的手势引导是否还未显示
     */
    public boolean isGestureGuidePending(Context context) {
        appContext = context.getApplicationContext();
        // The default MARK_SHOWN makes a missing value count as pending; after setGestureGuide(0)
        // the read returns 0 and this returns false.
        return PrefsUtil.getInt(appContext, KEY_DYNAMIC_GESTURE_GUIDE, MARK_SHOWN) == MARK_SHOWN;
    }

    /**
     * 记录手势引导状态 (0 已显示)
     */
    public void setGestureGuide(int state) {
        // Uses the application context saved by isGestureGuidePending; the comment above gives 0
        // as the value for already shown.
        PrefsUtil.putInt(appContext, KEY_DYNAMIC_GESTURE_GUIDE, state);
    }

    public void showGestureGuide() {
        // Page 2 (PAGE_GESTURE_GUIDE) is the gesture-guide page of the overlay.
        showCover(PAGE_GESTURE_GUIDE);
    }

	/**
     * 监听
     */
	public void setPageChangeListener(PageChangeListener pageChangeListener) {
		// A single listener; setting a new one replaces the previous one.
		this.pageChangeListener = pageChangeListener;
	}
	/**
     * 通知改变
     */
	public void notifyPageChanged(int page) {
		// Notifies without touching currentPage, unlike showCover, and calls the listener
		// directly, so one has to be set first.
		pageChangeListener.onPageChanged(page);
	}
	/**
     * 设置当前页
     */
	public void setCurrentPage(int page) {
		this.currentPage = page;
	}

    public int getCurrentPage() {
        return currentPage;
    }

    public interface PageChangeListener{
        void onPageChanged(int page);
    }

    public void notifyDismiss(){
        // With no listener registered, the dismiss event is dropped.
        if(dismissListener!=null){
            dismissListener.onFeatureCoverChanged();
        }
    }
    public interface DismissListener{
        void onFeatureCoverChanged();
    }
    public void setListener(DismissListener dismissListener){
        this.dismissListener = dismissListener;
    }
}
