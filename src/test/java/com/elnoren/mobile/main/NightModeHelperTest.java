/*
 * Checks the day and night skin switch held statically by NightModeHelper. Registered
 * SkinChangeListeners are told of a mode change once, and a second setMode to the same mode is
 * expected to stay silent. Resource lookups fall back to the day id when no night variant exists.
 * A MainTabActivity built in night mode paints its toolbar with the night colour.
 */
package com.elnoren.mobile.main;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.main.ui.MainTabActivityTest;

import com.elnoren.mobile.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NightModeHelperTest {
    /**
     * A one-element array lets the lambda below raise the count, which a captured local int could
     * not.
     */
    private final int[] changes = new int[1];
    private final NightModeHelper.SkinChangeListener listener = () -> changes[0]++;

    @After
    public void tearDown() {
        // NightModeHelper keeps its listeners and mode across tests, so both are reset here.
        // Without this, the next test would start in night mode with a stale listener counting.
        NightModeHelper.removeSkinChangeListener(listener);
        NightModeHelper.setMode(NightModeHelper.MODE_DAY);
    }

    @Test
    public void modeChangeTellsListenersAndKeepsResourcesWithoutNightVariant() {
        Context context = RuntimeEnvironment.getApplication();
        NightModeHelper.addSkinChangeListener(listener);
        NightModeHelper.setMode(NightModeHelper.MODE_NIGHT);
        NightModeHelper.setMode(NightModeHelper.MODE_NIGHT);

        // Two calls to night mode give one notification, because the repeat names the mode already
        // set.
        assertEquals(1, changes[0]);
        assertEquals(NightModeHelper.MODE_NIGHT, NightModeHelper.getMode());
        // No "night_float_color_n" exists, so the day resource is used.
        assertEquals(R.color.night_float_color,
                NightModeHelper.getSkinResourceId(context, R.color.night_float_color));
        assertEquals(context.getResources().getColor(R.color.night_float_color),
                NightModeHelper.getSkinColor(context, R.color.night_float_color));
    }

    @Test
    public void nightModeGivesTheHomeToolbarItsNightColour() {
        Context context = RuntimeEnvironment.getApplication();
        // Registers the AccountService binder first, so the activity built below can bind under
        // Robolectric.
        MainTabActivityTest.bindAccountService(context);
        // The mode is set before the activity exists, so the toolbar takes the night colour when
        // it is created.
        NightModeHelper.setMode(NightModeHelper.MODE_NIGHT);
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();

        ColorDrawable toolbar = (ColorDrawable) activity.findViewById(R.id.toolbar).getBackground();
        assertEquals(context.getResources().getColor(R.color.home_toolbar_n), toolbar.getColor());
    }
}
