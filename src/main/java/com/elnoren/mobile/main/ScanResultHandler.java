/*
 * Routes a scanned barcode or QR string to the screen that handles it. handleScanResult tests the
 * text against fixed prefixes first, then generic URLs, then text that merely contains a URL, and
 * falls back to a toast. The order matters: a string that matches an earlier prefix never reaches
 * the generic web viewer. URLs are split into query pairs. A _type of 1 with an inviteCode opens a
 * user profile or invite validation. A _type of 3 loads the course's class list on a
 * DataLoadThread and, back on the handler's thread, opens the course directly or offers a class
 * picker. Every launch goes through the host activity or fragment via getHost, getContext2 and the
 * startHost* helpers.
 */
package com.elnoren.mobile.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import androidx.fragment.app.Fragment;
import android.view.Gravity;
import android.view.View;

import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.fanya.common.api.CourseApi;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.account.LoginLauncher;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.group.ui.AddGroupByQRCodeActivity;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.ui.PersonInfoLauncher;
import com.elnoren.mobile.main.ui.ClazzSelectPopup;
import com.elnoren.mobile.main.ui.ScanQrCodeMiddleActivity;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.ResourceUtils;
import com.elnoren.mobile.resource.ui.ValidateUserCodeActivity;
import com.elnoren.mobile.scan.CaptureISBNLoading;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.reserveseat.ui.QRcodeVerifyActivity;
import com.gartetor.loader.DataLoadThread;
import com.gartetor.loader.Result;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;
import com.gartetor.util.UrlUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each constructor sets one host (activity or fragment) plus a ResourceOpener for that host's
 * activity; one instance can handle many scans.
 */
public class ScanResultHandler {

    private Activity activity;
    private Fragment fragment;
    private ResourceOpener resourceService;

    /**
     * Created with no Looper argument, so it binds to the Looper of the constructing thread.
     * Class-list results are posted back through it, so construct this object on the main thread
     * if those results touch the UI.
     */
    private Handler handler;

    public ScanResultHandler(Activity activity) {
        handler = new Handler();
        this.activity = activity;
        this.resourceService = new ResourceOpener(activity);
    }

    public ScanResultHandler(Fragment fragment) {
        handler = new Handler();
        this.fragment = fragment;
        this.resourceService = new ResourceOpener(fragment.getActivity());
    }

    public void handleScanResult(String url) {
        // A null scan is ignored without any message.
        if (url == null) {
            return;
        }

        // 读取ISBN等条形码
        Intent capinisbn = new Intent(getContext2(), CaptureISBNLoading.class);
        // This intent is built for every scan but launched only by the borrow-machine branch
        // below.
        capinisbn.putExtra("CaptureIsbn", url);
        // Uses contains rather than startsWith, so the marker may appear anywhere in the text. The
        // screen is launched for a result with request code 993, which the host has to match in
        // onActivityResult.
        if (url.contains("BORROWMACHINE:") || url.contains("GEDE:")) {
            startHostActivityForResult(getHost(), capinisbn, 993);
        } else if (url.startsWith("GROUP:")) {
            Intent groupQR = new Intent(getContext2(), AddGroupByQRCodeActivity.class);
            groupQR.putExtra("CaptureIsbn", url);
            startHostActivity(getHost(), groupQR);
        } else if (url.startsWith("userInfoQR:")) { // 扫二维码跳转进入个人信息
            // ensureLoggedIn returns true after starting the login screen; the scan is then
            // dropped, not resumed after login.
            if (ensureLoggedIn(getContext2())) {
                return;
            }
            // replace removes every occurrence of the prefix, for example "userInfoQR:12345"
            // becomes uid "12345".
            String uid = url.replace("userInfoQR:", "");
            PersonInfoLauncher.openUserInfo(getContext2(), uid);
        } else if (url.startsWith("userInviteCodeQR:")) { // 扫二维码邀请码跳转
            if (ensureLoggedIn(getContext2())) {
                return;
            }
            // Keeps everything after the prefix as the invite code.
            String codeInfo = url.substring("userInviteCodeQR:".length());
            Intent codeIntent = new Intent(getContext2(), ValidateUserCodeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("inviteCode", codeInfo);
            codeIntent.putExtra("args", bundle);
            startHostActivity(getHost(), codeIntent);
        } else if (url.startsWith("SIGNIN:")) { // 扫二维码协助签到
            try {
                WebViewerParams tParams = new WebViewerParams();
                UserInfo userInfo = LoginManager.getInstance(getContext2()).getCurrentUser();
                // The whole scanned text, prefix included, is URL-encoded as UTF-8 and sent with
                // the current user's puid; this branch has no login check.
                String signUrl = ApiUrls.getSignInUrl(URLEncoder.encode(url, "utf-8"), userInfo.getPuid());
                // This branch uses client tool 0 and toolbar type 2 in WebAppCommonViewer; the
                // generic URL branch uses client tool 1 in WebAppViewerActivity.
                tParams.setUseClientTool(0);
                tParams.setToolbarType(2);
                tParams.setUrl(signUrl);
                Intent intent = new Intent(getContext2(), WebAppCommonViewer.class);
                intent.putExtra("webViewerParams", tParams);
                startHostActivity(getHost(), intent);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("seatQR:")) {
            // 扫二维码获取座位信息
            String codeInfo = url.replace("seatQR:", "");
            Intent codeIntent = new Intent(getContext2(), QRcodeVerifyActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("codeInfo", codeInfo);
            codeIntent.putExtra("args", bundle);
            startHostActivity(getHost(), codeIntent);
        } else if (url.startsWith("http://weixin.qq.com/q")) { // 微信二维码
            // This check comes before the generic URL test so these links open the middle screen
            // instead of the in-app web viewer.
            Intent intent = new Intent(getContext2(), ScanQrCodeMiddleActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("codeUrl", url);
            intent.putExtras(bundle);
            intent.putExtra("animType", -1);
            startHostActivity(getHost(), intent);
        } else if (StringUtils2.isUrl(url)) {
            String[] params = extractQueryParams(url);
            int typeForClazz = parseTypeParam(params);
            String inviteCode = extractInviteCode(params);
            // Type 1 also needs a non-empty invite code; type 1 without one falls through to the
            // web viewer.
            if (typeForClazz == 1 && !StringUtils2.isEmpty(inviteCode)) {
                // 二维码查询、添加好友
                if (ensureLoggedIn(getContext2())) {
                    return;
                }
                String[] userInfos = extractUserParams(params);
                // If either uid or puid is non-empty, the profile opens. Otherwise, when there is
                // no params pair or its JSON lacks both fields, the invite code is validated
                // instead.
                if (userInfos != null && (!StringUtils2.isEmpty(userInfos[0]) || !StringUtils2.isEmpty(userInfos[1]))) {
                    PersonInfoLauncher.launch(getContext2(), userInfos[0], userInfos[1]);
                } else {
                    Intent intent = new Intent(getContext2(), ValidateUserCodeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("inviteCode", inviteCode);
                    intent.putExtra("args", bundle);
                    startHostActivity(getHost(), intent);
                }
            } else if (typeForClazz == 3) {
                // 跳转课堂
                if (ensureLoggedIn(getContext2())) {
                    return;
                }
                String courseId = extractCourseId(params);
                String knowledgeId = extractKnowledgeId(params);
                queryClazzAndOpen(getContext2(), courseId, knowledgeId);
            } else {
                // Any URL that is neither type 1 with a code nor type 3 opens as a plain web page.
                WebViewerParams tParams = new WebViewerParams();
                tParams.setUseClientTool(1);
                tParams.setUrl(url);
                Intent intent = new Intent(getContext2(), WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", tParams);
                startHostActivity(getHost(), intent);
            }
        } else if (UrlUtils.findUrl(url) != null) {
            // Reached by text that is not itself a URL but contains one. The full scanned text
            // goes into the AppInfo description, and the result is opened through ResourceOpener.
            AppInfo appInfo = new AppInfo();
            appInfo.setCataId("100000009");
            appInfo.setAppId(getContext2().getString(R.string.site_id_scan));
            appInfo.setResourceType(0);
            appInfo.setAvailable(1);
            appInfo.setNeedLogin(1);
            appInfo.setLoginId(1);
            appInfo.setDescription(url);
            if (resourceService != null) {
                resourceService.openResource(ResourceUtils.fromAppInfo(appInfo));
            }
        } else {
            // Nothing matched, so the user gets a message that the scan cannot be handled.
            ToastUtils2.show(getContext2(), R.string.scan_result_cannot_process);
        }
    }

    /**
     * Returns true when the user was not logged in and login was started, which tells the caller
     * to stop.
     */
    private boolean ensureLoggedIn(Context context) {
        if (!LoginManager.getInstance(context).isLoggedIn()) {
            // 未登录时跳转登录页面
            LoginLauncher.startLogin(context);
            return true;
        }
        return false;
    }

    private String[] extractQueryParams(String url) {
        if (StringUtils2.isEmpty(url)) {
            return null;
        }

        // With no "?", indexOf returns -1, so +1 gives 0 and the whole string is split; for
        // example "a=1&b=2" gives ["a=1","b=2"].
        String keyStr = url.substring(url.indexOf("?") + 1);
        return keyStr.split("&");
    }

    /**
     * -50 marks that no usable type was found; it matches neither 1 nor 3.
     */
    private int parseTypeParam(String[] params) {
        if (params == null) {
            return -50;
        }

        for (String param : params) {
            // Matches by substring, so any key containing "_type" counts. The value after the last
            // "=" is used, for example "_type=3" gives 3.
            if (param.indexOf("_type") != -1) {
                String typeValue = param.substring(param.lastIndexOf("=") + 1);
                if (!StringUtils2.isEmpty(typeValue)) {
                    try {
                        // The first value that parses wins; a non-numeric value is skipped and the
                        // loop continues.
                        return Integer.parseInt(typeValue);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return -50;
    }

    private void queryClazzAndOpen(final Context context, final String courseId, final String knowledgeId) {
        Bundle bundle = new Bundle();
        UserInfo userInfo = LoginManager.getInstance(context).getCurrentUser();
        // The format fills courseId, an empty string and the user's puid into the class-list URL
        // template. The caller has already passed ensureLoggedIn, so a current user is expected.
        bundle.putString("apiUrl", String.format(CourseApi.getClazzListUrl(), courseId, "", userInfo.getPuid()));

        // The loader reads the request URL from the bundle's "apiUrl" entry; load type is 0.
        DataLoadThread mClasssLoader = new DataLoadThread(context, 0, bundle);
        mClasssLoader.setOnCompleteListener(new DataLoadThread.OnCompleteListener() {
            @Override
            public void onCompleteInBackground(Context loaderContext, boolean hasLoadNext, int loadType, final Result result) {
                // Builds the class list in the loader's callback and posts only the UI decision
                // through the handler.
                String json = result.getRawData();
                List<Clazz> clazzList = new ArrayList<>();

                if (!StringUtils2.isEmpty(json)) {
                    try {
                        JSONObject jsonObj = new JSONObject(json);
                        JSONArray dataMap = jsonObj.optJSONArray("data");
                        // Each array item adds a Clazz from clazzid and clazzname; optString gives
                        // "" when a key is missing.
                        if (dataMap != null && dataMap.length() > 0) {
                            for (int i = 0; i < dataMap.length(); i++) {
                                JSONObject obj = dataMap.getJSONObject(i);
                                String clazzid = obj.optString("clazzid");
                                String clazzName = obj.optString("clazzname");
                                Clazz clazz = new Clazz();
                                clazz.id = clazzid;
                                clazz.name = clazzName;
                                clazzList.add(clazz);
                            }
                        }
                        // Status is 1 even for an empty or missing "data" array, so such a reply
                        // still opens the course.
                        result.setStatus(1);
                        result.setData(clazzList);
                    } catch (JSONException e) {
                        // Malformed JSON sets status 0 with no data, so the posted runnable does
                        // nothing.
                        result.setStatus(0);
                        e.printStackTrace();
                    }
                } else {
                    result.setStatus(0);
                    result.setData(clazzList);
                }

                // The course screen or picker is opened on the handler's thread rather than the
                // loader's.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped if the host is finishing by the time the result arrives.
                        if (!ActivityUtils.isFinishing(context)) {
                            if (result.getStatus() == 1 && result.getData() != null) {
                                List<Clazz> dataList = (List<Clazz>) result.getData();
                                // With 0 or 1 classes, the course opens with a new empty Clazz;
                                // the single fetched class is not passed on.
                                if (dataList.size() <= 1) { // 只有一个班级，直接显示课程首页
                                    openStudentCourse(context, knowledgeId, courseId, null);
                                } else { // 有多个班级，弹框选择
                                    showClazzPicker(context, knowledgeId, courseId
                                            , dataList);
                                }
                            }
                        }
                    }
                });

            }
        });
        // Returns at once; everything after this happens in the callbacks above.
        mClasssLoader.start();
    }

    private void showClazzPicker(final Context context, final String knowledgeId, final String courseId, List<Clazz> clazzList) {
        View parent = null;
        // The picker needs an Activity's decor view as its anchor; with any other context the
        // method returns and nothing opens.
        if (context instanceof Activity) {
            parent = ((Activity) context).getWindow().getDecorView();
        }
        if (parent == null) {
            return;
        }

        final ClazzSelectPopup dialog = new ClazzSelectPopup();
        dialog.setData(context, clazzList);
        dialog.show(parent, Gravity.TOP);
        // The selection listener is attached after the popup is shown; picking a class opens the
        // course and then closes the popup.
        dialog.setOnClazzSelectListener(new ClazzSelectPopup.OnClazzSelectListener() {
            @Override
            public void onClazzSelected(Clazz clazz) {
                openStudentCourse(context, knowledgeId, courseId, clazz);
                dialog.dismiss();
            }
        });
    }

    /**
     * chapterId is the knowledgeId taken from the scanned URL.
     */
    private void openStudentCourse(Context context, String chapterId, String courseId, Clazz picked) {
        Course course = new Course();
        course.id = courseId;

        // A picked Clazz is changed in place: its knowledgeId and course are overwritten before it
        // is sent.
        Clazz clazz = picked != null ? picked : new Clazz();
        clazz.knowledgeId = chapterId;
        clazz.course = course;

        Intent intent = new Intent(context, StudentCourseActivity.class);
        intent.putExtra("clazz", (Parcelable) clazz);
        intent.putExtra("knowledgeId", clazz.knowledgeId);
        // The "from" value is whatever comeFrom the Clazz holds; a new Clazz carries its default
        // value.
        intent.putExtra("from", clazz.comeFrom);
        // Started from the given context rather than through the host helpers.
        context.startActivity(intent);
    }

    private String extractInviteCode(String[] keyStrs) {
        if (keyStrs == null) {
            return null;
        }

        String inviteCode = null;
        for (String param : keyStrs) {
            // extractInviteCode, extractCourseId and extractKnowledgeId share one rule: take the
            // first pair whose text contains the key and return what follows its last "=", or null
            // if no pair matches. For example "inviteCode=AB12" gives "AB12", while a bare
            // "inviteCode" gives the whole pair because -1 + 1 = 0.
            if (param.indexOf("inviteCode") != -1) {
                inviteCode = param.substring(param.lastIndexOf("=") + 1);
                break;
            }
        }
        return inviteCode;
    }

    private String extractCourseId(String[] keyStrs) {
        if (keyStrs == null) {
            return null;
        }

        String courseId = null;
        for (String param : keyStrs) {
            if (param.indexOf("courseId") != -1) {
                courseId = param.substring(param.lastIndexOf("=") + 1);
                break;
            }
        }
        return courseId;
    }

    private String extractKnowledgeId(String[] keyStrs) {
        if (keyStrs == null) {
            return null;
        }

        String knowledgeId = null;
        for (String param : keyStrs) {
            if (param.indexOf("knowledgeId") != -1) {
                knowledgeId = param.substring(param.lastIndexOf("=") + 1);
                break;
            }
        }
        return knowledgeId;
    }

    private String[] extractUserParams(String[] keyStrs) {
        String[] infos = null;
        if (keyStrs == null) {
            return infos;
        }

        for (String param : keyStrs) {
            // The params value is URL-decoded and parsed as JSON; slot 0 receives uid and slot 1
            // receives puid.
            if (param.indexOf("params") != -1) {
                String infosStr = param.substring(param.lastIndexOf("=") + 1);
                infos = new String[2];
                try {
                    String decodeStr = URLDecoder.decode(infosStr, "UTF-8");
                    JSONObject jsonObject = new JSONObject(decodeStr);
                    infos[0] = jsonObject.optString("uid");
                    infos[1] = jsonObject.optString("puid");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                } catch (Exception e) {
                }
                // Only the first pair containing "params" is read.
                break;
            }
        }
        return infos;
    }

    /**
     * Returns the activity when constructed with one, else the fragment, else null.
     */
    private Object getHost() {
        if (activity != null) {
            return activity;
        }
        if (fragment != null) {
            return fragment;
        }
        return null;
    }

    private android.content.Context getContext2() {
        Object host = getHost();
        if (host instanceof Activity) {
            return (Activity) host;
        }
        if (host instanceof Fragment) {
            // An androidx fragment returns null here when it is not attached to a context.
            return ((Fragment) host).getContext();
        }
        if (host instanceof android.app.Fragment) {
            return ((android.app.Fragment) host).getActivity();
        }
        return null;
    }

    /**
     * When there is no host, or the host is of another type, the intent is dropped without notice.
     */
    private void startHostActivityForResult(Object host, Intent intent, int requestCode) {
        if (host instanceof Activity) {
            ((Activity) host).startActivityForResult(intent, requestCode);
        } else if (host instanceof Fragment) {
            ((Fragment) host).startActivityForResult(intent, requestCode);
        } else if (host instanceof android.app.Fragment) {
            ((android.app.Fragment) host).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Same dispatch as startHostActivityForResult, without a request code.
     */
    private void startHostActivity(Object host, Intent intent) {
        if (host instanceof Activity) {
            ((Activity) host).startActivity(intent);
        } else if (host instanceof Fragment) {
            ((Fragment) host).startActivity(intent);
        } else if (host instanceof android.app.Fragment) {
            ((android.app.Fragment) host).startActivity(intent);
        }
    }
}
