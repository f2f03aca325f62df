/*
 * Checks three headers on requests from the OkHttp client built by
 * ClientFactory.createClientWithInterceptors. The cookie stored in CookieCache for the URL must
 * arrive, as must an Accept-Language equal to NetworkManager.getLocale() and whatever the
 * configured ClientInterceptor adds. NetworkManager is global, so tearDown re-initialises it with
 * a null config. A network interceptor added through newBuilder captures the request as it leaves,
 * after all application interceptors have run.
 */
package com.elnoren.network;

import com.elnoren.network.cookie.CookieCache;
import com.elnoren.stub.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ClientFactoryTest {
    private LocalServer server;

    @After
    public void tearDown() {
        server.stop();
        NetworkManager.init(RuntimeEnvironment.getApplication(), null);
    }

    @Test
    public void clientSendsHeadersCookiesAndInterceptor() throws Exception {
        server = new LocalServer(null);
        server.put("/ping", "{}");
        String url = server.url() + "/ping";
        NetworkManager.init(RuntimeEnvironment.getApplication(), new NetworkConfig.Builder()
                .setClientConfig(new ClientConfigProvider() {
                    @Override
                    public ClientInterceptor getInterceptorChain() {
                        // header() replaces any X-Client value already present rather than adding
                        // a second one.
                        return chain -> chain.proceed(chain.request().newBuilder().header("X-Client", "1").build());
                    }
                })
                .build());
        // Stored under this exact URL before the call, so the client can find it for the request.
        CookieCache.put(url, Collections.singletonList("sid=abc"));

        // A one-element array lets the lambda hand the request out, since captured locals must be
        // effectively final.
        final Request[] sent = new Request[1];
        OkHttpClient client = ClientFactory.createClientWithInterceptors().create().newBuilder()
                .addNetworkInterceptor(chain -> {
                    sent[0] = chain.request();
                    return chain.proceed(chain.request());
                }).build();
        // try-with-resources closes the response body and frees the connection.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, response.code());
        }

        assertEquals("sid=abc", sent[0].header("Cookie"));
        assertEquals(NetworkManager.getLocale(), sent[0].header("Accept-Language"));
        assertEquals("1", sent[0].header("X-Client"));
        assertEquals("GET /ping", server.requests().get(0).trim());
    }
}
