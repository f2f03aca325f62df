package com.elnoren.mobile;

import com.elnoren.stub.LocalServer;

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
import static org.junit.Assert.assertTrue;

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

        assertTrue(new FileDownloadTask().downloadFiles(server.url() + "/file", target.getPath()));

        assertEquals("{\"name\":\"book\"}", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8).trim());
        assertFalse(new File(target.getPath() + ".temp").exists());
        // No URL: nothing is tried.
        assertFalse(new FileDownloadTask().downloadFiles("", target.getPath()));
    }
}
