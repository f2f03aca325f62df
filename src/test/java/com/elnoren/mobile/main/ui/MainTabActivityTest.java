/*
 * Drives MainTabActivity under Robolectric. The launcher intent resolves to it with HomeFragment
 * shown, and the tab bar's children switch the page hosted in main_tab_content. Scanner results
 * handed to onActivityResult start the screen that matches the scanned text. A recreated activity
 * ends with exactly one visible page. shownPage takes the first non-hidden fragment in
 * main_tab_content, so the checks depend on inactive pages being hidden. Other tests call
 * bindAccountService before building the activity.
 */
package com.elnoren.mobile.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;

import androidx.fragment.app.Fragment;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.AppApplication;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.AddGroupByQRCodeActivity;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.note.ui.ShareGroupListFragment;
import com.elnoren.mobile.notify.ui.NoticeListFragment2;
import com.elnoren.mobile.resource.home.HomeFragment;
import com.elnoren.mobile.user.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    @Test
    public void launcherShowsHomeAndTabsSwitchPages() {
        Context context = RuntimeEnvironment.getApplication();
        bindAccountService(context);
        // The package's launch intent must name MainTabActivity, and the activity is then built
        // from that same intent.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainTabActivity.class.getName(), launch.getComponent().getClassName());
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class, launch).setup().get();
        // Confirms that the application class declared for the app is the one running the
        // activity.
        assertEquals(AppApplication.class, activity.getApplication().getClass());
        assertTrue(shownPage(activity) instanceof HomeFragment);

        ViewGroup tabBar = activity.findViewById(R.id.main_tab_bar);
        // Tab indexes map to pages: 1 to ShareGroupListFragment, 3 to NoticeListFragment2, and 0
        // back to HomeFragment.
        tabBar.getChildAt(1).performClick();
        // Runs pending main-looper work, so the page switch is applied before shownPage reads the
        // fragments.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownPage(activity) instanceof ShareGroupListFragment);
        tabBar.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownPage(activity) instanceof NoticeListFragment2);
        // A re-tap takes the notices back to the top and leaves the app on its tabs.
        tabBar.getChildAt(3).performClick();
        assertFalse(activity.isFinishing());

        tabBar.getChildAt(0).performClick();
        assertTrue(shownPage(activity) instanceof HomeFragment);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void scannedCodeOpensItsScreen() {
        Context context = RuntimeEnvironment.getApplication();
        bindAccountService(context);
        // A saved user with id 1001, puid 2002 and login state 1, plus a uid cookie on the API
        // base URL, so the activity starts signed in.
        UserInfo user = new UserInfo();
        user.setId("1001");
        user.setPuid("2002");
        user.setName("alice");
        user.setLoginState(1);
        CookieManager.getInstance().setCookie(ApiUrls.getBaseUrl(), "uid=1001");
        LoginManager.getInstance(context).saveUser(user);
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();

        // HomeFragment starts the scanner from the activity with request 991.
        activity.onActivityResult(991, Activity.RESULT_OK, new Intent().putExtra("CaptureIsbn", "GROUP:g7"));
        // A GROUP: text starts AddGroupByQRCodeActivity, and the whole scanned text is passed on
        // unchanged in CaptureIsbn.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddGroupByQRCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("GROUP:g7", next.getStringExtra("CaptureIsbn"));

        // For a userInfoQR: text, the part after the prefix (3003) becomes the uid extra for
        // LoginInfoActivity.
        activity.onActivityResult(991, Activity.RESULT_OK, new Intent().putExtra("CaptureIsbn", "userInfoQR:3003"));
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3003", next.getStringExtra("uid"));
    }

    @Test
    public void recreatedHostShowsOnePage() {
        bindAccountService(RuntimeEnvironment.getApplication());
        // setup runs create, start and resume. Tab 1 is then selected before the recreate below.
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        ((ViewGroup) controller.get().findViewById(R.id.main_tab_bar)).getChildAt(1).performClick();
        // A rotation: the fragment manager brings back the pages it held.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Counts every visible fragment in the content container, because the restored pages and
        // any newly added ones could otherwise show together.
        int shown = 0;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden() && fragment.getId() == R.id.main_tab_content) {
                shown++;
            }
        }
        assertEquals(1, shown);
        // After recreation the visible page is HomeFragment, even though tab 1 was selected
        // before.
        assertTrue(shownPage(controller.get()) instanceof HomeFragment);
    }

    /** What the system does for a bindService call: hands over the running service's binder. */
    public static void bindAccountService(Context context) {
        // Creates the real service and registers its onBind binder for that component name. A
        // later bindService for AccountService then receives this binder.
        Intent intent = new Intent(context, AccountService.class);
        AccountService service = Robolectric.buildService(AccountService.class, intent).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, AccountService.class), service.onBind(intent));
    }

    /**
     * Returns the first fragment in main_tab_content that is not hidden, or null when none is
     * visible. Callers test it with instanceof, which is false for null, so a missing page fails
     * their assertion.
     */
    private static Fragment shownPage(MainTabActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden() && fragment.getId() == R.id.main_tab_content) {
                return fragment;
            }
        }
        return null;
    }
}
