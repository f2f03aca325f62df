package com.gartetor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.CookieManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;

/**
 * The app's plain HTTP helper. Requests carry the user agent and the cookies of the shared web
 * cookie jar (CookieManager), and cookies the server sets go back into it, so HTTP calls and web
 * pages share one session.
 */
public class FileDownloader {
    /**
     * Sent on every request, both as a header and as the client's default.
     */
    public static final String USER_AGENT = "Mozilla/5.0 (Linux; Android) ElnorenMobile";
    private static final int CONNECT_TIMEOUT = 20000;
    private static final int READ_TIMEOUT = 30000;

    /** Reads a response: status is 1 for HTTP 200, else the HTTP status code. */
    public interface ResponseHandler {
        Object handleResponse(int status, HttpEntity entity);
    }

    public static void addDefaultHeaders(HttpRequest request) {
        addHeaders(request);
    }

    /** Puts the user agent and the cookies for the request's URL on request. */
    public static void addHeaders(HttpRequest request) {
        request.setHeader("User-Agent", USER_AGENT);
        if (request instanceof HttpUriRequest) {
            // Cookies are looked up for the full request URL, so the jar's domain and path rules
            // apply.
            String cookie = CookieManager.getInstance().getCookie(((HttpUriRequest) request).getURI().toString());
            if (cookie != null) {
                // No Cookie header when the jar has none for the URL.
                request.setHeader("Cookie", cookie);
            }
        }
    }

    /** Stores the Set-Cookie headers of response in the cookie jar for url. */
    public static void saveCookies(String url, HttpResponse response) {
        CookieManager cookieManager = CookieManager.getInstance();
        // Each Set-Cookie header is stored under the url, keeping HTTP calls and web pages on one
        // session.
        for (Header header : response.getHeaders("Set-Cookie")) {
            cookieManager.setCookie(url, header.getValue());
        }
    }

    private static DefaultHttpClient newClient(int timeout) {
        // A new client for each request; nothing is pooled between calls.
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, timeout > 0 ? timeout : CONNECT_TIMEOUT);
        // A given timeout covers both connecting and reading, e.g. 5000 sets both to 5 s; 0 or
        // less uses 20 s and 30 s.
        HttpConnectionParams.setSoTimeout(params, timeout > 0 ? timeout : READ_TIMEOUT);
        HttpProtocolParams.setUserAgent(params, USER_AGENT);
        return client;
    }

    /** Runs request and returns the body of a 200 reply, else null. */
    private static String execute(HttpUriRequest request) throws IOException {
        addHeaders(request);
        HttpResponse response = newClient(0).execute(request);
        // Cookies are saved whatever the status, so a non-200 reply still updates the jar.
        saveCookies(request.getURI().toString(), response);
        HttpEntity entity = response.getEntity();
        // The body is read before the status check, so the entity is consumed either way.
        String body = entity == null ? null : EntityUtils.toString(entity, "UTF-8");
        return response.getStatusLine().getStatusCode() == 200 ? body : null;
    }

    public static String downloadString(String url) {
        return getString(url);
    }

    /** GETs url; the body of a 200 reply, else null (also on a failed connection). */
    public static String getString(String url) {
        try {
            return execute(new HttpGet(url));
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** GETs url and returns {body or null, HTTP status or null, exception or null}. */
    public static Object[] getWithStatus(String url) {
        Object[] result = new Object[3];
        try {
            HttpGet get = new HttpGet(url);
            addHeaders(get);
            HttpResponse response = newClient(0).execute(get);
            saveCookies(url, response);
            // Set even for a non-200 reply, whose body stays null.
            result[1] = response.getStatusLine().getStatusCode();
            if (response.getStatusLine().getStatusCode() == 200 && response.getEntity() != null) {
                result[0] = EntityUtils.toString(response.getEntity(), "UTF-8");
            }
        } catch (IOException | IllegalArgumentException e) {
            // The status slot may already hold a code when reading the body failed.
            result[2] = e;
        }
        return result;
    }

    /** POSTs params as a UTF-8 form; the body of a 200 reply, else null. */
    public static String post(String url, List<? extends NameValuePair> params) {
        try {
            // UTF-8 is always supported; the wrap only meets the checked exception.
            return post(url, new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /** POSTs entity; the body of a 200 reply, else null. */
    public static String post(String url, HttpEntity entity) {
        try {
            HttpPost post = new HttpPost(url);
            post.setEntity(entity);
            return execute(post);
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Object request(String url, boolean retry, ResponseHandler handler) throws IOException {
        return request(url, retry, 0, handler);
    }

    @SuppressWarnings("unchecked")
    public static <T> T requestWithTimeout(String url, boolean retry, int timeout, ResponseHandler handler) throws IOException {
        // Unchecked cast: a T that does not match the handler's result fails with
        // ClassCastException at the caller.
        return (T) request(url, retry, timeout, handler);
    }

    /**
     * GETs url with the given timeout (0 for the default) and hands the reply to handler; with
     * retry a failed connection is tried once more.
     */
    public static Object request(String url, boolean retry, int timeout, ResponseHandler handler) throws IOException {
        HttpGet get = new HttpGet(url);
        addHeaders(get);
        HttpResponse response;
        try {
            response = newClient(timeout).execute(get);
        } catch (IOException e) {
            if (!retry) {
                throw e;
            }
            // Retried once with the same request; a second failure propagates.
            response = newClient(timeout).execute(get);
        }
        saveCookies(url, response);
        int code = response.getStatusLine().getStatusCode();
        // 200 is passed as 1 and any other code as itself; the handler gets the entity unread.
        return handler.handleResponse(code == 200 ? 1 : code, response.getEntity());
    }

    /** Downloads url into file; the bytes written, or -1 on failure. */
    public static long download(String url, File file) {
        try {
            HttpGet get = new HttpGet(url);
            addHeaders(get);
            HttpResponse response = newClient(0).execute(get);
            // A non-200 reply or empty body leaves file untouched.
            if (response.getStatusLine().getStatusCode() != 200 || response.getEntity() == null) {
                return -1;
            }
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            long size = 0;
            // A read that fails midway leaves the partly written file and returns -1.
            try (InputStream in = response.getEntity().getContent(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    size += n;
                }
            }
            return size;
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** The value of query parameter name in url, or null. */
    public static String getUrlParam(String url, String name) {
        // The value comes back decoded; for a repeated name only the first value.
        return url == null ? null : Uri.parse(url).getQueryParameter(name);
    }

    /** All query parameters of url, decoded, in order. */
    public static Map<String, List<String>> getQueryParams(URL url) throws UnsupportedEncodingException {
        Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        String query = url.getQuery();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int idx = pair.indexOf('=');
            // A pair without '=' becomes a key with value "", e.g. a&b=2 gives a=[""], b=["2"];
            // one starting with '=' is kept whole as the key.
            String key = URLDecoder.decode(idx > 0 ? pair.substring(0, idx) : pair, "UTF-8");
            String value = idx > 0 ? URLDecoder.decode(pair.substring(idx + 1), "UTF-8") : "";
            // Repeated names collect all their values in order: a=1&a=2 gives a=[1, 2].
            List<String> values = params.get(key);
            if (values == null) {
                values = new ArrayList<String>();
                params.put(key, values);
            }
            values.add(value);
        }
        return params;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Only the active network is checked.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** True unless connected through Wi-Fi. */
    public static boolean isNotWifi(Context context) {
        return !isWifiConnected(context);
    }

    /** True when connected through a network other than Wi-Fi (mobile data). */
    public static boolean isMobileNetwork(Context context) {
        // No network at all is not mobile, while isNotWifi is true then.
        return isNetworkAvailable(context) && !isWifiConnected(context);
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service yields null, read as not connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
