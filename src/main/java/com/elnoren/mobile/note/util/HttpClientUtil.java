/*
 * Sends HTTP POST requests through Apache HttpClient and returns the response body as a string.
 * The client sends the cookies the shared CookieManager holds for the URL, adds an Accept-Language
 * header from the device locale, and can store any Set-Cookie headers back, including those from
 * redirect responses. The three public post methods all reach postInternal and differ only in the
 * cookie-saving and sharing flags. Each call builds and shuts down its own client.
 */
package com.elnoren.mobile.note.util;

import android.content.Context;

import com.elnoren.core.AppContextHolder;
import com.gartetor.util.AppUtil;
import com.gartetor.util.NetworkException;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

import java.net.HttpURLConnection;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.ProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Http请求工具
 */
public class HttpClientUtil {

    public static String USER_AGENT = "com.superlib/3.9.4.2010_ANDROID_2.6";
    /**
     * 60,000 ms, used for both the connect timeout and the read timeout.
     */
    private static int TIMEOUT_MS = 1000 * 60;

    public static String post(String url, StringEntity entity) throws Exception {
        // Saves cookies but does not share them.
        return postAndSaveCookies(url, entity, true);
    }

    public static String postEntity(boolean shareFlag, String url, StringEntity entity)
            throws Exception {
        // Always saves cookies, and shareFlag decides whether they are also passed to
        // AppUtil.syncCookies.
        return postInternal(url, entity, true, shareFlag);
    }

    public static String postAndSaveCookies(final String url, StringEntity entity,
                                            final boolean saveCookies) throws Exception {
        // Cookies are never shared from this entry point.
        return postInternal(url, entity, saveCookies, false);
    }

    public static String postInternal(final String url, StringEntity entity,
                                      final boolean saveCookies, final boolean shareFlag) throws Exception {
        String result = "";
        // A fresh client and connection manager are built for every request. The finally block
        // shuts them down so no sockets outlive the call.
        DefaultHttpClient client = createHttpClient();
        HttpPost post = new HttpPost(url);
        addLanguageHeader(post);
        try {
            post.setEntity(entity);
            CookieManager cookieManager = CookieManager.getInstance();
            String cookie = cookieManager.getCookie(url);
            // Cookies already stored for this URL, for example from an earlier login response, go
            // out with the request.
            post.addHeader("Cookie", cookie);
            // A one-element array lets the redirect handler replace the current URL from inside
            // the anonymous class.
            final String[] urls = new String[]{url};
            client.setRedirectHandler(new DefaultRedirectHandler() {

                @Override
                public URI getLocationURI(HttpResponse response, HttpContext context)
                        throws ProtocolException {
                    // Cookies from each redirect response are stored against the URL that produced
                    // them before urls[0] moves to the redirect target. The final save below
                    // therefore uses the last URL in the chain.
                    if (saveCookies) {
                        saveCookies(urls[0], response, shareFlag);
                    }
                    URI uri = super.getLocationURI(response, context);
                    urls[0] = uri.toString();
                    return uri;
                }
            });
            HttpResponse response = client.execute(post);
            int statusCode = response.getStatusLine().getStatusCode();
            // Any status other than 200 throws, with the code in the message. The body is not read
            // in that case.
            if (statusCode != HttpStatus.SC_OK) {
                throw new NetworkException("请求失败(code:" + statusCode + ")");
            }
            if (saveCookies) {
                saveCookies(urls[0], response, shareFlag);
            }
            result = EntityUtils.toString(response.getEntity());
            if (response != null && response.getEntity() != null) {
                response.getEntity().consumeContent();
            }
        } finally {
            // Aborting and shutting down run on both success and failure, which releases the
            // connection even when execute or the status check throws.
            if (!post.isAborted()) {
                post.abort();
            }
            ClientConnectionManager connectionManager = client.getConnectionManager();
            if (connectionManager != null) {
                connectionManager.shutdown();
            }
        }
        return result;
    }

    private static DefaultHttpClient createHttpClient() throws Exception {
        // The default SSL socket factory is used with the browser-compatible hostname verifier.
        // Plain http is on port 80 and https on 443.
        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
        sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", sf, 443));

        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
        // 设置读超时时间
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
        HttpProtocolParams.setUserAgent(params, USER_AGENT);

        // The thread-safe connection manager is created per client, so it is never shared between
        // calls.
        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);
        DefaultHttpClient client = new DefaultHttpClient(ccm, params);
        return client;
    }

    /**
     * @param hostURL 请求完整地址
     */
    public static void saveCookies(String hostURL, HttpResponse response, boolean flag) {
        // 保存请求的Cookies
        Header[] setCookie = response.getHeaders("Set-Cookie");
        // Nothing is stored and no sync runs when the response carries no Set-Cookie header.
        if (setCookie != null && setCookie.length > 0) {
            CookieManager cookieManager = CookieManager.getInstance();
            for (Header header : setCookie) {
                cookieManager.setCookie(hostURL, header.getValue());
            }
            if (flag) {
                // With the flag set, the same Set-Cookie headers are also handed to
                // AppUtil.syncCookies for "reader.example".
                AppUtil.syncCookies("reader.example", setCookie);
            }
            // Flushing and syncing after all headers are set writes the new cookies out at once.
            CookieManager.getInstance().flush();
            CookieSyncManager.getInstance().sync();
            CookieSyncManager.getInstance().startSync();
        }
    }

    public static void addLanguageHeader(HttpRequest request) {
        Context context = AppContextHolder.getContext();
        if (context != null) {
            // The locale is sent in Java's toString form, for example "zh_CN" for Locale.CHINA.
            // The header is skipped when no application context is held.
            request.addHeader("Accept-Language", context.getResources().getConfiguration().locale.toString());
        }
    }

    public static void addLanguageHeader(HttpURLConnection conn) {
        Context context = AppContextHolder.getContext();
        if (context != null) {
            conn.setRequestProperty("Accept-Language", context.getResources().getConfiguration().locale.toString());
        }
    }
}
