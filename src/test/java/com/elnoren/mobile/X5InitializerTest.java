/*
 * Checks that X5Initializer.init, after one main-looper pass, reports both initialised states and
 * calls the init listener and an added callback once each. It also checks that advancing the clock
 * four more seconds brings no second listener call.
 */
package com.elnoren.mobile;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class X5InitializerTest {

    @Test
    public void initReleasesListenerOnce() {
        // Index 0 counts init-listener calls and index 1 counts added-callback calls.
        final int[] calls = new int[2];
        X5Initializer x5 = X5Initializer.getInstance();
        x5.init(RuntimeEnvironment.getApplication(), () -> calls[0]++);
        x5.addCallback(() -> calls[1]++);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(x5.isInitialized());
        assertTrue(x5.isViewInitialized());
        assertEquals(1, calls[0]);
        assertEquals(1, calls[1]);
        // The 3 s timeout was cancelled, so nobody is told twice.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertEquals(1, calls[0]);
    }
}
