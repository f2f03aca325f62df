/*
 * Handles CLIENT_OPEN_CLASSMANAGER by reading courseId, classId and classManagerTitle from the
 * JSON argument and passing them to TeacherClassManagerActivity.start. Blank input returns at
 * once.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.fanya.ui.TeacherClassManagerActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils2;

import org.json.JSONObject;

/**
 * 打开班级管理页面
 */
@JsProtocol(value = "CLIENT_OPEN_CLASSMANAGER")
public class OpenClassManagerProtocol extends BaseProtocol {
    public OpenClassManagerProtocol(Activity activity, WebClient webView) {
        super(activity, webView);
    }

    @Override
    public void handle(String data) {
        if (StringUtils2.isBlank(data)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(data);
            // optString returns an empty string for a missing key, so absent ids reach the class
            // manager screen as "" rather than null.
            String courseId = object.optString("courseId");
            String classId = object.optString("classId");

            String title  = object.optString("classManagerTitle");

            TeacherClassManagerActivity.start(activity, classId, courseId, title);
        } catch (Exception e) {
            // Unparseable input is logged and no screen opens.
            e.printStackTrace();
        }
    }
}
