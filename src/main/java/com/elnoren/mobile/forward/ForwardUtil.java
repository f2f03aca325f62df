package com.elnoren.mobile.forward;

import android.app.Activity;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.resource.CourseQrCode;

/**
 * Forwards a course's class invitation: the class QR code picture, through the forward screen.
 */
public class ForwardUtil {

    public static void forwardCourseQrCode(Activity activity, Course course, CourseQrCode qrCode) {
        // Only the QR image's URL is known, so no local path is given, and request code 0 is used.
        ForwardHelper.forwardImage(activity, null, qrCode.getCls2dbcurl(), 0);
    }
}
