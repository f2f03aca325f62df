package com.elnoren.mobile.main;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewFeatureCoverManagerTest {

    @Test
    public void remembersAShownCover() {
        Context context = RuntimeEnvironment.getApplication();
        NewFeatureCoverManager manager = NewFeatureCoverManager.getInstance();
        assertEquals(NewFeatureCoverManager.CODE_HIDDEN, manager.getModuleCoverState(context));

        manager.markModuleCoverShown(context);

        assertFalse(manager.shouldShowModuleCover(context));
        // The mark is kept in the preferences, so the next start reads it back.
        assertEquals(NewFeatureCoverManager.CODE_SHOWN, manager.getModuleCoverState(context));
        assertTrue(manager.shouldShowNoteCover321());
    }
}
