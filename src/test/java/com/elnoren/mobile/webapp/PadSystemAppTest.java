/*
 * Builds the tablet device-app screen and taps its entries by label in a RecyclerView that is laid
 * out by hand. The 计算器 entry is tapped twice. The first tap, with no matching package, must toast;
 * the second comes after a package with a launcher activity is registered in the shadow package
 * manager, and must start that package. The 设置 entry must start the system settings action.
 */
package com.elnoren.mobile.webapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.ui.PadSystemAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The tablet's device apps: each entry opens the installed app whose package name matches, or
 * says none was found.
 */
@RunWith(RobolectricTestRunner.class)
public class PadSystemAppTest {

    @Test
    public void entriesOpenTheMatchingDeviceApp() {
        Activity screen = Robolectric.buildActivity(PadSystemAppActivity.class).setup().get();
        tap(screen, "计算器");
        // No package is registered yet, so the toast is expected.
        assertEquals("未找到计算器", ShadowToast.getTextOfLatestToast());

        PackageInfo calculator = new PackageInfo();
        calculator.packageName = "com.example.calculator";
        shadowOf(screen.getPackageManager()).installPackage(calculator);
        ComponentName main = new ComponentName("com.example.calculator", "com.example.calculator.Main");
        // Besides the package, a MAIN/LAUNCHER activity is registered, which gives the package a
        // launch entry.
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(main,
                new android.content.IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        tap(screen, "计算器");
        // Only the package of the started intent is checked, not its component.
        assertEquals("com.example.calculator", shadowOf(screen).getNextStartedActivity().getPackage());

        tap(screen, "设置");
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }

    private static void tap(Activity screen, String title) {
        RecyclerView list = screen.findViewById(R.id.rv_app);
        // Measured and laid out by hand so its rows exist as children; rows beyond the 2000-pixel
        // height would not be created and could not be tapped.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            // Each row whose label matches is clicked; if none matches, nothing happens, and the
            // test fails only at the next assertion.
            if (title.contentEquals(((TextView) item.findViewById(R.id.tv_label)).getText())) {
                item.performClick();
            }
        }
    }
}
