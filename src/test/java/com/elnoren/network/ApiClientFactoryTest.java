/*
 * Checks that ApiClientFactory turns an interface declared with the project's retrofit annotations
 * into working calls. Each call returns a LiveData that moves from loading to a Resource2 holding
 * the converted body and the HTTP code. A LocalServer answers a fixed body per path and records
 * each raw request. The host system property sends the literal base URL to it, and tearDown clears
 * that property. await polls while idling the main looper, which runs queued tasks only when a
 * test idles it.
 */
package com.elnoren.network;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.network.retrofit.Field;
import com.elnoren.network.retrofit.GET;
import com.elnoren.network.retrofit.POST;
import com.elnoren.network.retrofit.Query;
import com.elnoren.stub.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApiClientFactoryTest {
    private LocalServer server;

    interface TokenApi {
        @GET("token")
        LiveData<Resource2<String>> getToken(@Query("puid") String puid, @Query("unused") String unused);

        @POST("files/delete")
        LiveData<Resource2<String>> delete(@Field("id") int id);
    }

    /**
     * Clearing the property keeps later tests in the same JVM from being redirected.
     */
    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    /**
     * At most 1500 polls of 10 ms, about 15 s. The last value is returned even if it is still null
     * or loading, so a stuck call fails an assertion instead of hanging.
     */
    private static <T> Resource2<T> await(LiveData<Resource2<T>> data) throws InterruptedException {
        for (int i = 0; i < 1500 && (data.getValue() == null || data.getValue().isLoading()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return data.getValue();
    }

    @Test
    public void apiCallsReachTheServerAndComeBackConverted() throws Exception {
        server = new LocalServer(null);
        server.put("/token", "{\"_token\":\"t1\"}");
        server.put("/files/delete", "{\"result\":1}");
        // The cloud disk names its host literally; the host setting points it at the stand-in.
        System.setProperty(ApiUrls.HOST_PROPERTY, server.url());
        // The converter replaces the whole body with the captured group: {"_token":"t1"} becomes
        // t1. A body with no match, such as {"result":1}, passes through unchanged.
        TokenApi api = ApiClientFactory.createBuilder()
                .converter(body -> body.string().replaceAll(".*\"_token\":\"([^\"]*)\".*", "$1"))
                .baseUrl("https://disk.example/")
                .create(TokenApi.class);

        Resource2<String> token = await(api.getToken("42", null));
        assertTrue(token.isSuccess());
        assertEquals("t1", token.data);
        assertEquals(200, token.code);

        assertTrue(await(api.delete(7)).isSuccess());
        // trim() drops the trailing line breaks; the null query is absent from the URL.
        assertEquals("GET /token?puid=42", server.requests().get(0).trim());
        // The request line is followed by the form-encoded body.
        assertEquals("POST /files/delete\nid=7", server.requests().get(1).trim());
    }
}
