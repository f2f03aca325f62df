/*
 * Implements the app's CookieStore on top of CookieHelper, so OkHttp cookies live in the same
 * store as WebView cookies. Saving turns each OkHttp Cookie into its header string and hands the
 * list to setCookies. Loading reads the url's cookie string and parses each ';'-separated part
 * back into Cookie objects. Both directions run through AsyncRunner.
 */
package com.elnoren.mobile.cookie;

import com.elnoren.network.http.CookieStore;
import com.elnoren.util.AsyncRunner;
import com.elnoren.util.ResultTask;
import com.gartetor.util.StringUtil;
import com.elnoren.util.Task;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class PersistentCookieJar implements CookieStore{

  /**
   * {@inheritDoc}
   */
  @Override public void saveCookies(final HttpUrl url,final List<Cookie> cookies) {
      AsyncRunner.run(new Task() {
          @Override
          public void run() {
              // A null url or list skips the save, and Cookie.toString gives the Set-Cookie form
              // with attributes such as path and expiry, which setCookie accepts.
              if(url!=null && cookies!=null) {
                  List<String> strings = new ArrayList<>();
                  for (Cookie cookie : cookies) {
                      strings.add(cookie.toString());
                  }
                  CookieHelper.setCookies(url.toString(), strings);
              }
          }
      });
  }

  /**
   * {@inheritDoc}
   */
  @Override public List<Cookie> loadCookies(final HttpUrl url) {
      // The empty list passed as the first argument to runForResult goes in alongside the task,
      // and the list built in compute is what the caller gets.
      return AsyncRunner.runForResult(new ArrayList<Cookie>(), new ResultTask<List<Cookie>>() {
          @Override
          public List<Cookie> compute() {
              List<Cookie> cookies = new ArrayList<>();
              String cookieStr = CookieHelper.getCookie2(url.toString());
              // An empty cookie string yields an empty list.
              if (StringUtil.isNotEmpty(cookieStr)) {
                  // For "a=1; b=2" the parts "a=1" and " b=2" are each parsed against the request
                  // url. Cookie.parse returns null for a part it cannot read, and such parts are
                  // skipped.
                  for (String str : cookieStr.split(";")) {
                      Cookie parse = Cookie.parse(url, str);
                      if(parse!=null)
                          cookies.add(parse);
                  }
              }
              return cookies;
          }
      });

  }

}
