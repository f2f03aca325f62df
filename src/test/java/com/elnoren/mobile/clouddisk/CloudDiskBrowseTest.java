package com.elnoren.mobile.clouddisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CloudDetailsActivity;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.stub.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud disk browser, opened by its own launcher, signs in to the disk (token, then user
 * rights) and lists the signed-in user's files from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDiskBrowseTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(null);
        System.setProperty(ApiUrls.HOST_PROPERTY, server.url());
        UserInfo user = new UserInfo();
        user.setId("1001");
        user.setPuid("2002");
        user.setLoginState(1);
        LoginManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
        server.put("/api/token/uservalidate", "{\"_token\":\"t1\"}");
        server.put("/api/share/userauth", "{\"result\":true,\"data\":{\"isSuperAdmin\":false}}");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    @Test
    public void listsTheUsersFiles() throws Exception {
        server.put("/api/getMyDirAndFiles", "{\"result\":true,\"data\":["
                + "{\"resid\":\"1\",\"name\":\"Lecture notes\",\"isfile\":false},"
                + "{\"resid\":\"2\",\"name\":\"slides.pdf\",\"isfile\":true,\"suffix\":\"pdf\",\"size\":\"1024\"}]}");
        Activity disk = openDisk();

        List<String> texts = waitForText(disk, "slides.pdf");
        assertTrue(texts.toString(), texts.contains("Lecture notes"));
        assertTrue(server.requests().toString(),
                server.requests().toString().contains("getMyDirAndFiles?puid=2002"));
    }

    @Test
    public void aFolderOpensItsFilesAndAFileItsDetails() throws Exception {
        server.put("/api/getMyDirAndFiles", "{\"result\":true,\"data\":["
                + "{\"resid\":\"1\",\"name\":\"Lecture notes\",\"isfile\":false}]}");
        Activity disk = openDisk();
        waitForText(disk, "Lecture notes");

        server.put("/api/getMyDirAndFiles", "{\"result\":true,\"data\":["
                + "{\"resid\":\"2\",\"name\":\"week1.pdf\",\"isfile\":true,\"suffix\":\"pdf\"}]}");
        row(disk.getWindow().getDecorView(), "Lecture notes").performClick();
        waitForText(disk, "week1.pdf");
        assertTrue(server.requests().toString(), server.requests().toString().contains("fldid=1"));

        row(disk.getWindow().getDecorView(), "week1.pdf").performClick();
        Intent details = shadowOf(disk).getNextStartedActivity();
        assertEquals(CloudDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("week1.pdf", ((CloudDiskFile1) details.getParcelableExtra("cloudFile")).getName());
    }

    /** The cloud disk as its own launcher opens it. */
    static Activity openDisk() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CloudFileListActivity.launchDefault(caller, -1);
        Intent started = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(CloudFileListActivity.class, started).setup().get();
    }

    /** The clickable list row that shows text. */
    static View row(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            View row = view;
            while (!row.hasOnClickListeners()) {
                row = (View) row.getParent();
            }
            return row;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static List<String> waitForText(Activity activity, String text) throws InterruptedException {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 100 && !texts.contains(text); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            texts.clear();
            collect(activity.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
