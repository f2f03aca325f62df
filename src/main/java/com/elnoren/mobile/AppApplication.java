/*
 * Sets up the app process once at start, in this order: it creates the app folders, configures
 * networking with the API base URL and a PersistentCookieJar, starts the browser engine, sets the
 * reader callback and image loader, and applies the saved night mode. It then copies which guide
 * covers were already shown into static AppConstants flags and starts AccountService. It also
 * hands out one lazily built set of overlay window params and the device's ANDROID_ID.
 */
package com.elnoren.mobile;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;

import com.elnoren.core.CoreApplication;
import com.elnoren.mobile.common.PrefsUtil;
import com.elnoren.mobile.cookie.PersistentCookieJar;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.main.NewFeatureCoverManager;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.network.NetworkConfig;
import com.elnoren.network.NetworkManager;
import com.elnoren.reader.CReader;
import com.elnoren.util.AppPaths;
import com.gartetor.AppConstants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class AppApplication extends CoreApplication {
    private WindowManager.LayoutParams layoutParams;

    @Override
    public void onCreate() {
        // The base class setup runs first, and every step below comes after it.
        super.onCreate();
        // The app's folders exist before anything writes to them (e.g. the reader's share card).
        new File(AppPaths.ROOT_PATH, "images").mkdirs();
        // mkdirs returns false when a folder already exists and throws nothing, so calling these
        // on every start is harmless.
        new File(AppPaths.CACHE_DIR).mkdirs();
        // OkHttp and the WebView share one cookie store.
        NetworkManager.init(this, new NetworkConfig.Builder()
                .setBaseUrl(ApiUrls.getBaseUrl())
                .setCookieStore(new PersistentCookieJar())
                .build());
        X5Initializer.getInstance().init(this, null);
        CReader.get().setCallback(new ReaderCallbackImpl(this));
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // When no skin has been saved yet, the mode falls back to MODE_DAY.
        NightModeHelper.setMode(PrefsUtil.getInt(this, NightModeHelper.APP_SKIN_KEY, NightModeHelper.MODE_DAY));
        // The guide covers already shown, read back for the should* checks.
        NewFeatureCoverManager covers = NewFeatureCoverManager.getInstance();
        // The flags are read once per process start; a later change to the stored state is not
        // seen through these fields unless other code assigns them again.
        AppConstants.moduleCoverShown = covers.getModuleCoverState(this);
        AppConstants.courseBootPageShown = covers.getCourseBootPageState(this);
        AppConstants.newVersionCoverShown = covers.getNewVersionCoverInModelState(this);
        AppConstants.newVersionGuideShown = covers.getNewVersionGuidePagerState(this);
        AppConstants.newVersion312CoverShown = covers.getNewVersion312CoverState(this);
        AppConstants.firstComeCourseCoverShown = covers.getFirstComeCourseCoverState(this);
        AppConstants.noteCover321Shown = covers.getNoteCover321State(this);
        AppConstants.noteCover322Shown = covers.getNoteCover322State(this);
        // HomeFragment binds the account service without creating it.
        startService(new Intent(this, AccountService.class));
    }

    /**
     * The one set of layout params shared by the floating call and record windows.
     */
    public WindowManager.LayoutParams getLayoutParams() {
        // Built on the first call and reused after that, so every caller gets the same object, and
        // a field one caller sets (e.g. x or y) is seen by the other.
        if (layoutParams == null) {
            // The window wraps its content and uses TYPE_APPLICATION_OVERLAY, which needs the
            // draw-over-other-apps permission to be added. FLAG_NOT_FOCUSABLE keeps key input
            // going to the window beneath, and the pixel format is translucent.
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            // With START and TOP gravity, x and y become offsets from the top-start corner of the
            // screen.
            layoutParams.gravity = Gravity.START | Gravity.TOP;
        }
        return layoutParams;
    }

    public String getDeviceCode() {
        // Returns the secure ANDROID_ID setting, and null if it is not set.
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
