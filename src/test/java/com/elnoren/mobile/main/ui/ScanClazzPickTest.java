/*
 * Scans a course join link and lets MainTabActivity fetch that course's classes from a LocalServer
 * stub. The test then picks the second class from the popup list. StudentCourseActivity must start
 * with that class and the course from the link. The host system property points ApiUrls at the
 * stub, so tearDown stops the server and also clears the property.
 */
package com.elnoren.mobile.main.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.stub.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A scanned class code of a course with several classes opens the course in the class picked. */
@RunWith(RobolectricTestRunner.class)
public class ScanClazzPickTest {
    private LocalServer server;

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    @Test
    public void pickedClassReachesTheCourse() throws Exception {
        server = new LocalServer(null);
        // /course/clazzList answers with two classes, z1 and z2, and the popup is expected to list
        // them in that order.
        server.put("/course/clazzList", "{\"data\":[{\"clazzid\":\"z1\",\"clazzname\":\"Class A\"},"
                + "{\"clazzid\":\"z2\",\"clazzname\":\"Class B\"}]}");
        // Points the API host at the stub before the cookie is set and before the activity is
        // built.
        System.setProperty(ApiUrls.HOST_PROPERTY, server.url());
        Context context = RuntimeEnvironment.getApplication();
        MainTabActivityTest.bindAccountService(context);
        UserInfo user = new UserInfo();
        user.setId("1001");
        user.setPuid("2002");
        user.setName("alice");
        user.setLoginState(1);
        CookieManager.getInstance().setCookie(ApiUrls.getBaseUrl(), "uid=1001");
        LoginManager.getInstance(context).saveUser(user);
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();

        // The scanned link carries courseId c9 and knowledgeId k1 in its query.
        activity.onActivityResult(991, Activity.RESULT_OK, new Intent().putExtra("CaptureIsbn",
                "http://learn.app.example/join?_type=3&courseId=c9&knowledgeId=k1"));
        PopupWindow picker = null;
        // The class list arrives asynchronously, so the test polls up to 1500 rounds of 10 ms
        // (about 15 s), idling the looper each round. If no popup appears, picker stays null and
        // the next line fails.
        for (int i = 0; i < 1500 && picker == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        }
        ListView classes = (ListView) picker.getContentView();
        // Position 1 is the second row, which is class z2.
        classes.performItemClick(null, 1, 1);

        Intent course = shadowOf(activity).getNextStartedActivity();
        assertEquals(StudentCourseActivity.class.getName(), course.getComponent().getClassName());
        Clazz clazz = course.getParcelableExtra("clazz");
        // The class id comes from the row that was picked, and the course id comes from the
        // scanned link.
        assertEquals("z2", clazz.id);
        assertEquals("c9", clazz.course.id);
    }
}
