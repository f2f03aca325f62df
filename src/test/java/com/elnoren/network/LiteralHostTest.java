/*
 * Checks that a reader sync URL built by SyncApi, which names a fixed host, is sent to the local
 * server when the host property points there. ApiClient's get reports through an OkHttp Callback
 * on another thread. A CountDownLatch and an int array carry the result back to the test thread.
 */
package com.elnoren.network;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.reader.epub.api.ApiClient;
import com.elnoren.reader.epub.api.SyncApi;
import com.elnoren.stub.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LiteralHostTest {
    private LocalServer server;

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    @Test
    public void readerSyncRequestToLiteralHostReachesTheStandIn() throws Exception {
        server = new LocalServer(null);
        server.put("/apis/font/getBookFont", "{\"result\":1}");
        System.setProperty(ApiUrls.HOST_PROPERTY, server.url());
        // Counted down on both failure and response, so await returns either way. On failure code
        // stays 0 and the 200 check fails.
        final CountDownLatch done = new CountDownLatch(1);
        final int[] code = new int[1];
        // SyncApi names the blanked host https://reader-sync.example/ literally.
        ApiClient.getInstance().get(SyncApi.buildBookFontUrl("u1", 1, 10), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                done.countDown();
            }

            @Override
            public void onResponse(Call call, Response response) {
                code[0] = response.code();
                // Closing releases the connection.
                response.close();
                done.countDown();
            }
        });
        // Waits at most 10 s; false means neither callback ran.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(200, code[0]);
        // buildBookFontUrl("u1", 1, 10) yields the query puid=u1&page=1&pageSize=10 in that order.
        assertEquals("GET /apis/font/getBookFont?puid=u1&page=1&pageSize=10", server.requests().get(0).trim());
    }
}
