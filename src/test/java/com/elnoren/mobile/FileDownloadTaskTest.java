/*
 * Runs a FileDownloadTask against a local server that serves a small JSON body, and pumps the main
 * looper until the task's listener gets its result. It then checks the downloaded file's content,
 * that no ".temp" file is left beside the target, and that downloadFiles returns false for an
 * empty URL.
 */
package com.elnoren.mobile;

import android.os.Looper;

import com.elnoren.stub.LocalServer;
import com.gartetor.task.TaskListener;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadsToPathAndLeavesNoTempFile() throws Exception {
        server = new LocalServer(null);
        server.put("/file", "{\"name\":\"book\"}");
        File target = new File(folder.getRoot(), "book.json");

        // A one-slot array lets the anonymous listener hand its result to the test; it stays null
        // until onPostExecute runs.
        final Object[] result = new Object[1];
        FileDownloadTask task = new FileDownloadTask();
        task.setListener(new TaskListener() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Object rs) {
                result[0] = rs;
            }

            @Override
            public void onUpdateProgress(Object progress) {
            }
        });
        task.startTask(server.url() + "/file", target.getPath());
        // Polls up to 1500 rounds of 10 ms, about 15 s, and idles the main looper each round so
        // the task's post-execute callback can be delivered. It stops as soon as a result arrives.
        for (int i = 0; i < 1500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Boolean.TRUE, result[0]);

        assertEquals("{\"name\":\"book\"}", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8).trim());
        assertFalse(new File(target.getPath() + ".temp").exists());
        // No URL: nothing is tried.
        assertFalse(new FileDownloadTask().downloadFiles("", target.getPath()));
    }
}
