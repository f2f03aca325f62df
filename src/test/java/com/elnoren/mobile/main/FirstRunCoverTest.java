package com.elnoren.mobile.main;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A guide cover is marked seen with the app's version name: the manifest gives one, so the mark
 * holds and the cover does not come back.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunCoverTest {

    @Test
    public void noteEditorGuideSeenOnceStaysSeen() {
        Context app = RuntimeEnvironment.getApplication();
        NewFeatureCoverManager covers = NewFeatureCoverManager.getInstance();
        // A fresh app state starts at level 0, so the later check proves that markCoverShown alone
        // moved the level.
        assertEquals(0, covers.getCoverLevel(app));
        // What the note editor does when its guide is touched away.
        covers.markCoverShown(app);
        // Read back straight after marking, so the stored mark must match what getCoverLevel
        // compares against.
        assertEquals(NewFeatureCoverManager.CODE_SHOWN, covers.getCoverLevel(app));
    }
}
