/*
 * Checks that the SimpleResource returned by a NetworkQuery subclass's doInBackground reaches the
 * LiveData from execute. The test polls up to 1500 times at 10 ms, idling the main looper, until a
 * value appears.
 */
package com.elnoren.network;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkQueryTest {

    @Test
    public void backgroundResultReachesLiveData() throws Exception {
        NetworkQuery<String, String> query = new NetworkQuery<String, String>() {
            @Override
            protected SimpleResource<String> doInBackground(String params) {
                // For "a" the result is "a!".
                return SimpleResource.success(params + "!");
            }
        };
        LiveData<SimpleResource<String>> data = query.execute("a");
        for (int i = 0; i < 1500 && data.getValue() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(data.getValue().isSuccess());
        assertEquals("a!", data.getValue().data);
    }
}
